/*
 * Serializable calendar entry whose public fields are filled from one JSON object by parseJson.
 */
package viva.ch.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CalendarBean implements Serializable {
	public int id; // 主键
	public String content; // 内容
	public String autor; // 作者
	public String coverUrl; // 封面
	public String date; // 公历日期
	public String lunar; // 农历日期
	public int isUrl;	//所指引的url是否打开链接1是
	public String url;
	public int action; //0：原来  1:默认文章
	public String articleId;  //文章id
	public long accessId;
	
	/**
	 * Every field uses an opt getter, so a missing key gives 0 or an empty string instead of an
	 * exception; JSON names differ from field names, e.g. coverUrl comes from "picurl" and date
	 * from "rdate".
	 */
	public void parseJson(JSONObject json){
		id = json.optInt("id");
		content = json.optString("content");
		autor = json.optString("author");
		coverUrl = json.optString("picurl");
		date = json.optString("rdate");
		lunar = json.optString("lunarDate");
		isUrl = json.optInt("isUrl");
		url = json.optString("url");
		action = json.optInt("action");//0：原来  1:默认文章
		articleId = json.optString("articleId");
		accessId = json.optLong("accessId");
	}
}
