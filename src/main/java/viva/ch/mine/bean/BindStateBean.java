/*
 * Copies three integer flags and a phone string out of a JSON object; absent keys give the
 * org.json opt defaults instead of throwing.
 */
package viva.ch.mine.bean;

import org.json.JSONObject;

public class BindStateBean {
	public int qq;
	public int sina;
	public int wechat;
	public	String  phone;
	public void parseJson(JSONObject obj) {

		qq = obj.optInt("qq");
		sina = obj.optInt("sina");
		wechat = obj.optInt("wechat");		
		phone = obj.optString("phone");
	}
}
