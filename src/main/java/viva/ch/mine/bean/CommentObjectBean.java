/*
 * Holds one comment's id, text and mention data with its target's id, type, title, image and
 * type-specific keys; with only getters, values must arrive by reflection-based parsing.
 */
package viva.ch.mine.bean;

/**
 * 被评论的对象（文章、图集、视频、话题、动漫等，由 objectType 区分）及评论本身.
 */
public class CommentObjectBean {
	private String communityMessageId;//评论id
	private String content;//评论内容
	/**
	 * For example "0:5:42" marks the content from offset 0 to offset 5 as a mention of user 42.
	 */
	private String contentMeta;//@用户："起:止:uid"，逗号分隔
	private String objectId;//对象id
	private int objectType;//对象类型
	private String objectTitle;//对象标题
	private String objectImg;//对象图片
	private String tagId;
	private String magId;//杂志id
	/**
	 * Primitive fields such as this one read 0 unless assigned.
	 */
	private int pageNum;//杂志页码
	private String videoId;//视频地址
	private long videoDuration;//视频时长
	private String linkId;//动漫id

	public String getCommunityMessageId() {
		return communityMessageId;
	}

	public String getContent() {
		return content;
	}

	public String getContentMeta() {
		return contentMeta;
	}

	public String getObjectId() {
		return objectId;
	}

	public int getObjectType() {
		return objectType;
	}

	public String getObjectTitle() {
		return objectTitle;
	}

	public String getObjectImg() {
		return objectImg;
	}

	public String getTagId() {
		return tagId;
	}

	public String getMagId() {
		return magId;
	}

	public int getPageNum() {
		return pageNum;
	}

	public String getVideoId() {
		return videoId;
	}

	public long getVideoDuration() {
		return videoDuration;
	}

	public String getLinkId() {
		return linkId;
	}
}
