/*
 * Serializable bundle of what a share action needs: a share type taken from the constants below,
 * article or tag ids, text, link and image locations, and an optional thumbnail bitmap. The bitmap
 * is transient, so serialization drops it and it must be set again afterwards. String fields start
 * empty, except id, type and the two ArticleRecordSetMag ids, which start null.
 */
package viva.ch.meta;

import android.graphics.Bitmap;

import java.io.Serializable;

import viva.ch.util.Log;

public class ShareModel implements Serializable{
	/**
	 *    分享的类型 1代表分享文章   2代表分享图片
	 */
	/**
	 * 文章
	 */
	public static final int SHARE_TYPE_ARTICLE = 1;
	/**
	 * 图片
	 */
	public static final int SHARE_TYPE_PICTURE = 2;
	/**
	 * 拼图域
	 */
	public static final int SHARE_TYPE_CUT_FIGURE = 3;
	/**
	 * 其他人主页
	 */
	public static final int SHARE_TYPE_OTHER_HOME_PAGE = 4;

	private static final long serialVersionUID = -3045628663057268349L;
	/**
	 * Kept separate from mShareType and changed only through its own setter.
	 */
	private int qqShareType;
	/**
	 * 分享的类型
	 */
	private int mShareType;
	/**
	 * 分享的文章id
	 */
	private String id;
	/**
	 * 微信缩略图
	 */
	private transient Bitmap mThumbBmp;
	/**
	 * 上次的类型
	 */
	private String type;
	/**
	 * 标题
	 */
	public String title = "";

	/**
	 * 文章内容
	 */
	public String content = "";

	/**
	 * 本地图片地址内容
	 */
	public String picPath = "";

	/**
	 *      链接文字
	 */
	public String link = "";

	/**
	 * 文章或者图片的地址
	 */
	public String imageUrl = "";

	/**
	 * 标签id，点击标签内容跳转到另外一个标签
	 */
	private String tagId = "";
	
	/**
	 *  每日分享标签图片的url
	 */
	private String dayLabelUrl="";
	
	
	/**
	 *    对应 ArticleRecordSetMag 分享类型
	 */
	private int articleRecordSetMagType;
	
	/**
	 *      对应ArticleRecordSetMag 里面的 articleId
	 */  
	private String  articleRecordSetMagArticleId;
	
	/**
	 *     对应  ArticleRecordSetMag 里面的  magId;
	 */
	private String articleRecordSetMagId;
	
	public int getQqShareType() {
		return qqShareType;
	}

	public void setQqShareType(int qqShareType) {
		this.qqShareType = qqShareType;
	}

	public Bitmap getThumbBmp() {
		return mThumbBmp;
	}

	public void setThumbBmp(Bitmap thumbBmp) {
		this.mThumbBmp = thumbBmp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * This is the only constructor, so every model has a share type from the start; the value is
	 * not checked against the constants.
	 */
	public ShareModel(int shareType) {
		this.mShareType = shareType;
	}

	public int getShareType() {
		return mShareType;
	}

	public void setShareType(int shareType) {
		this.mShareType = shareType;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getDayLabelUrl() {
		return dayLabelUrl;
	}

	public void setDayLabelUrl(String dayLabelUrl) {
		this.dayLabelUrl = dayLabelUrl;
	}

	public int getArticleRecordSetMagType() {
		return articleRecordSetMagType;
	}

	public void setArticleRecordSetMagType(int articleRecordSetMagType) {
		this.articleRecordSetMagType = articleRecordSetMagType;
	}

	public String getArticleRecordSetMagArticleId() {
		return articleRecordSetMagArticleId;
	}

	public void setArticleRecordSetMagArticleId(String articleRecordSetMagArticleId) {
		this.articleRecordSetMagArticleId = articleRecordSetMagArticleId;
	}

	public String getArticleRecordSetMagId() {
		return articleRecordSetMagId;
	}

	public void setArticleRecordSetMagId(String articleRecordSetMagId) {
		this.articleRecordSetMagId = articleRecordSetMagId;
	}

	/**
	 * Also writes the text to the debug log under 'WX-INFO' each time it is called, so any string
	 * concatenation of the model logs it as well. tagId, dayLabelUrl and the ArticleRecordSetMag
	 * fields are left out, and the getter values repeat fields already printed.
	 */
	@Override
	public String toString() {
		String msg = "ShareModel [qqShareType=" + qqShareType + ", mShareType="
				+ mShareType + ", id=" + id + ", mThumbBmp=" + mThumbBmp
				+ ", type=" + type + ", title=" + title + ", content="
				+ content + ", picPath=" + picPath + ", link=" + link
				+ ", imageUrl=" + imageUrl + ", getQqShareType()="
				+ getQqShareType() + ", getThumbBmp()=" + getThumbBmp()
				+ ", getId()=" + getId() + ", getType()=" + getType()
				+ ", getShareType()=" + getShareType() + "]";
		Log.d("WX-INFO", msg);
		return msg;
	}

	
}
