/*
 * Holds a list of feed items with two long timestamps named for the newest and oldest bounds. The
 * list reference is stored and returned as given, without copying.
 */
package viva.ch.mine.bean;

import java.util.List;

public class PersonalDynamicListBean {
	private long newTimestamp;
	private long oldTimestamp;
	private List<PersonalDynamicItem> feedlist;
	public long getNewTimestamp() {
		return newTimestamp;
	}
	public void setNewTimestamp(long newTimestamp) {
		this.newTimestamp = newTimestamp;
	}
	public long getOldTimestamp() {
		return oldTimestamp;
	}
	public void setOldTimestamp(long oldTimestamp) {
		this.oldTimestamp = oldTimestamp;
	}
	public List<PersonalDynamicItem> getFeedlist() {
		return feedlist;
	}
	public void setFeedlist(List<PersonalDynamicItem> feedlist) {
		this.feedlist = feedlist;
	}
}
