/*
 * Parses the 'skinList' array of a JSON object into SkinBean entries, each holding a start time,
 * an end time and a file path. skinList stays null if the array is missing or if the no-argument
 * constructor is used.
 */
package viva.ch.meta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.bean.SkinBean;

/**
 * 
 * 
 *解析皮肤
 */

public class SkinListModel {
	
	private ArrayList<SkinBean> skinList;
	
	private JSONArray array;
	
	
	public SkinListModel() {
		
	}
	
	public SkinListModel(JSONObject jobj) {
		try {

			array=jobj.getJSONArray("skinList");
			
			/**
			 *    开始解析 皮肤列表
			 */
			if(array!=null){
				getArrayList(array);
			}
		}catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Each entry is parsed in its own try block, so an entry missing any of the three keys is
	 * skipped while the rest are still added.
	 */
	private void getArrayList(JSONArray array){
		
		skinList=new ArrayList<SkinBean>();
		for(int i=0;i<array.length();i++){
			try {
				SkinBean bean = new SkinBean();
				bean.setRealStartTime(array.getJSONObject(i).getLong(
						"realStartTime"));
				bean.setRealEndTime((array.getJSONObject(i).getLong(
						"realEndTime")));
				bean.setFilePath((array.getJSONObject(i).getString("filePath")));
				skinList.add(bean);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public ArrayList<SkinBean> getSkinList() {
		return skinList;
	}
}
