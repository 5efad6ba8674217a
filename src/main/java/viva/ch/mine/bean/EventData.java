/*
 * Carries a user id plus one payload: a subscription flag, a string or an integer. Which one
 * depends on the constructor called, and the other fields keep their defaults. There are no
 * setters, so values are fixed once built.
 */
package viva.ch.mine.bean;

public class EventData {
	private int uid;
	private boolean isSubscribed;
	private String eventStr;
	private int eventInt;
	
	
	
	
	public int getUid() {
		return uid;
	}


	public boolean getIsSubscribed() {
		return isSubscribed;
	}


	/**
	 * Null unless the object was built through the string constructor.
	 */
	public String getEventStr() {
		return eventStr;
	}


	public int getEventInt() {
		return eventInt;
	}


	public EventData(int uid, boolean isSubscribed) {
		super();
		this.uid = uid;
		this.isSubscribed = isSubscribed;
	}
	
	
	public EventData(int uid, String eventStr) {
		super();
		this.uid = uid;
		this.eventStr = eventStr;
	}
	
	
	public EventData(int uid, int eventInt) {
		super();
		this.uid = uid;
		this.eventInt = eventInt;
	}
}
