package viva.ch.mine.bean;

/**
 * 自己的动态：发布或更新了文章（type 1、4 视频）、直播分享（18）、文集更新（20）.
 */
public class PersonalDynamicArticleUpdateBean {
	private int uid;//动态所属用户
	private int type;//对象类型
	private int option;//2 发布，其余为更新
	private String objId;//对象id
	private String title;//标题
	private String img;//封面
	private String author;//作者
	private String url;//文章地址
	private String videoUrl;//视频地址
	private long videoDuration;//视频时长
	private int count;//文集的文章数
	private String dynamicMessage;//动态描述

	public int getUid() {
		return uid;
	}

	public int getType() {
		return type;
	}

	public int getOption() {
		return option;
	}

	public String getObjId() {
		return objId;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getAuthor() {
		return author;
	}

	public String getUrl() {
		return url;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public long getVideoDuration() {
		return videoDuration;
	}

	public int getCount() {
		return count;
	}

	public String getDynamicMessage() {
		return dynamicMessage;
	}
}
