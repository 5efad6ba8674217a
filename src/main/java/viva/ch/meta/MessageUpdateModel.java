/*
 * Reads two unread counters from a JSON object: 'h' goes into hotcount and 's' into systemcount. A
 * null object or a missing key leaves that count at 0.
 */
package viva.ch.meta;

import org.json.JSONObject;

public class MessageUpdateModel {

	private int hotcount;
	
	private int systemcount;

	public int getHotcount() {
		return hotcount;
	}

	public void setHotcount(int hotcount) {
		this.hotcount = hotcount;
	}

	public int getSystemcount() {
		return systemcount;
	}

	public void setSystemcount(int systemcount) {
		this.systemcount = systemcount;
	}
	
	public MessageUpdateModel(JSONObject jobj){
		
		if(jobj!=null){
			
			setHotcount(jobj.optInt("h"));
			setSystemcount(jobj.optInt("s"));
			
			
		}
		
	}
}
