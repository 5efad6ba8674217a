/*
 * Extends the community track entry with one description string, which has a getter but no setter
 * or parsing code in this class.
 */
package viva.ch.mine.bean;

import viva.ch.meta.community.CommunityTrack;

/**
 * 自己的动态：发布或更新了文章（type 1、4 视频）、直播分享（18）、文集更新（20）.
 * 各项与社区足迹的一条相同（uid 动态所属用户，option 2 发布、其余为更新，count 文集的文章数），另有动态描述.
 */
public class PersonalDynamicArticleUpdateBean extends CommunityTrack {
	private static final long serialVersionUID = 5316402189020L;

	private String dynamicMessage;//动态描述

	public String getDynamicMessage() {
		return dynamicMessage;
	}
}
