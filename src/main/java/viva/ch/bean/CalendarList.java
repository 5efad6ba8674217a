/*
 * One page of calendar entries parsed from JSON, plus two timestamp strings from "ot" and "nt"
 * that hold "0" before parsing.
 */
package viva.ch.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarList implements Serializable{
	public String oldTimeStamp = "0"; 
	public String newTimeStamp = "0";
	public List<CalendarBean> calendarBeanList; // 单页列表
	
	public void parseJson(JSONObject json) throws JSONException {
		// The list is rebuilt on each call, so a second parse discards earlier entries, and a
		// missing "feedlist" leaves it empty, not null.
		calendarBeanList = new ArrayList<CalendarBean>();
		JSONArray array = json.optJSONArray("feedlist");
		if (null != array) {
			for (int j = 0; j < array.length(); j++) {
				CalendarBean cb = new CalendarBean();
				cb.parseJson(array.optJSONObject(j));
				calendarBeanList.add(cb);
			}
		}
		// A missing key here replaces the "0" default with an empty string.
		oldTimeStamp = json.optString("ot");
		newTimeStamp = json.optString("nt");
	}
}
