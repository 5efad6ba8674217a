/*
 * Reads a nickname and an unbind sid from lowercase JSON keys into public fields.
 */
package viva.ch.mine.bean;

import org.json.JSONObject;

//被解绑的账号
public class UnbindDataBean {
	
	public String nickName;
	public String unbindSid;
	public void parseJson(JSONObject obj) {

		nickName = obj.optString("nickname");
		unbindSid = obj.optString("unbindsid");
	}
}
