/*
 * Plain mutable record of one reply in a comment thread. It holds the author's uid, nickname and
 * head icon, the text, the parent comment id, and the id and user being answered. It also keeps
 * the nesting grade and creation time. Comment ids are strings while user ids, grade and creation
 * time are ints, and every field stays null or zero until its setter runs.
 */
package viva.ch.mine.bean;

public class ReplyCommentVo {
	private int uid;//uid
	private String nickName;//昵称
	private String headicon;//头像
	private String commentContent;//评论内容
	private String communityCommentId;//上一级评论
	private String replyId;//要回复的id
	private int replyUid;//被回复uid
	private String replyName;//被回复姓名
	private int grade;//多级回复级数
	private int createdAt;//创建时间
	public String getCommunityCommentId() {
		return communityCommentId;
	}
	public void setCommunityCommentId(String communityCommentId) {
		this.communityCommentId = communityCommentId;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadicon() {
		return headicon;
	}
	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getReplyId() {
		return replyId;
	}
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
	public int getReplyUid() {
		return replyUid;
	}
	public void setReplyUid(int replyUid) {
		this.replyUid = replyUid;
	}
	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	/**
	 * Returned as an int, unlike the long timestamps of the feed beans.
	 */
	public int getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}
}
