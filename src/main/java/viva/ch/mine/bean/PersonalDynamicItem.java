/*
 * One entry of a personal feed, identified by an id, an integer type code and a long timestamp. It
 * holds two payload beans, an article update and a message card. Nothing here links the type code
 * to which payload is set, so callers choose which getter to read.
 */
package viva.ch.mine.bean;

public class PersonalDynamicItem {

	private int dynamicId;//该条动态的id
	private int dynamicType;//动态类型
	private long timestamp;//时间戳
	private PersonalDynamicArticleUpdateBean myDynamic;
	private PersonalDynamicCommentBean communityMessageCardVo;
	public int getDynamicId() {
		return dynamicId;
	}
	public void setDynamicId(int dynamicId) {
		this.dynamicId = dynamicId;
	}
	public int getDynamicType() {
		return dynamicType;
	}
	public void setDynamicType(int dynamicType) {
		this.dynamicType = dynamicType;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * Null until setMyDynamic is called.
	 */
	public PersonalDynamicArticleUpdateBean getMyDynamic() {
		return myDynamic;
	}
	public void setMyDynamic(PersonalDynamicArticleUpdateBean myDynamic) {
		this.myDynamic = myDynamic;
	}
	public PersonalDynamicCommentBean getCommunityMessageCardVo() {
		return communityMessageCardVo;
	}
	public void setCommunityMessageCardVo(PersonalDynamicCommentBean communityMessageCardVo) {
		this.communityMessageCardVo = communityMessageCardVo;
	}

	
}
