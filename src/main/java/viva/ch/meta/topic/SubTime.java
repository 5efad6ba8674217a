/*
 * Holds three long time values, old, new and time, behind plain getters and setters; Serializable,
 * with no logic tying the fields together.
 */
package viva.ch.meta.topic;

import java.io.Serializable;

public class SubTime implements Serializable {
	
	
	private static final long serialVersionUID = 13456768998765L;
	
	private long oldtime;
	
	private long newtime;
	
	private long time;

	public long getOldtime() {
		return oldtime;
	}

	public void setOldtime(long oldtime) {
		this.oldtime = oldtime;
	}

	public long getNewtime() {
		return newtime;
	}

	public void setNewtime(long newtime) {
		this.newtime = newtime;
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
