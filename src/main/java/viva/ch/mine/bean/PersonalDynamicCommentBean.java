/*
 * Mutable holder for one community message card. It groups the commented object, the liking user
 * and like data, the comment content, a reply and a sequence number. Every field starts null or
 * zero and is filled only through setters, so readers must check which parts a given card actually
 * carries before using them.
 */
package viva.ch.mine.bean;

import viva.ch.meta.community.CommunityUser;
import viva.ch.meta.community.LikeInfo;

public class PersonalDynamicCommentBean {
	private CommentObjectBean commentObject;//被评论对象
	private CommunityUser communityUser;//赞的用户
	private LikeInfo likeInfo;//赞
	private CommentInfo communityCommentInfo;//评论的内容
	private ReplyCommentVo replyCommentVo;//回复
	private int seq;//序列号

	public CommentObjectBean getCommentObject() {
		return commentObject;
	}

	public void setCommentObject(CommentObjectBean commentObject) {
		this.commentObject = commentObject;
	}

	public CommunityUser getCommunityUser() {
		return communityUser;
	}

	public void setCommunityUser(CommunityUser communityUser) {
		this.communityUser = communityUser;
	}

	public LikeInfo getLikeInfo() {
		return likeInfo;
	}

	public void setLikeInfo(LikeInfo likeInfo) {
		this.likeInfo = likeInfo;
	}

	public CommentInfo getCommunityCommentInfo() {
		return communityCommentInfo;
	}

	public void setCommunityCommentInfo(CommentInfo communityCommentInfo) {
		this.communityCommentInfo = communityCommentInfo;
	}

	public ReplyCommentVo getReplyCommentVo() {
		return replyCommentVo;
	}

	public void setReplyCommentVo(ReplyCommentVo replyCommentVo) {
		this.replyCommentVo = replyCommentVo;
	}

	/**
	 * Zero unless setSeq was called; nothing in this class orders cards by it.
	 */
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
