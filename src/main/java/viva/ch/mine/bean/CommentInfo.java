/*
 * Pairs a comment total with a list of CommentBean entries; the total can be set, while the list
 * has only a getter.
 */
package viva.ch.mine.bean;

import java.util.List;

/**
 * 动态的评论：评论总数和（最多几条）评论列表.
 */
public class CommentInfo {
	private int commentCount;//评论数
	private List<CommentBean> commentList;//评论列表

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<CommentBean> getCommentList() {
		return commentList;
	}
}
