/*
 * Holds profile data for a user, filled from a server JSON object either as the current user or as
 * another user. The two-argument constructor picks one of two parsers; both read the same counts
 * and link strings, then place up to two item entries into the mUpper and mMiddle slots. The
 * org.json opt calls give 0, "" or false for absent keys, so missing scalar fields do not throw.
 */
package viva.ch.fragment.me.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeUserInfo implements Serializable {
	public String mImgUrl; // 头像
	public int mLevel; // 等级
	public String mTitle; // 称谓
	/**
	 * Read from the "status" key by both parsers.
	 */
	public int mType;// 用户状态
	public String mNickname; // 昵称
	/**
	 * Set, together with mSignin, mCurrency, mExperence, popularize and isLimited, only by the
	 * current-user parser; the other-user path leaves them at their defaults.
	 */
	public boolean mIsSigned; // 是否已签到
	public int mSignin;//签到月份
	public int mExperence;// 经验
	public int mCurrency; // 金币
	public String popularize;
	public int isLimited;//我的页面可见属性
	public String mBgUrl;//背景图片
	/**
	 * Only the other-user parser sets this, from the top-level "friends" key.
	 */
	public int isFriend;
	private int uid;//用户id
	/**
	 * Filled only by the other-user parser, from the nested "user" object.
	 */
	private int userType;//用户类型
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	private int subscribeCount;//订阅数
	public int getSubscribeCount() {
		return subscribeCount;
	}
	public void setSubscribeCount(int subscribeCount) {
		this.subscribeCount = subscribeCount;
	}
	public int getReaderCount() {
		return readerCount;
	}
	public void setReaderCount(int readerCount) {
		this.readerCount = readerCount;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getSubscribe() {
		return subscribe;
	}
	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	private int readerCount;//粉丝数
	private int sex;//性别
	private int subscribe;//是否订阅
	private String summary;//简介
	private int articleCount;//点滴数
	public int getArticleCount() {
		return articleCount;
	}
	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}
	public int getArticleGatherCount() {
		return articleGatherCount;
	}
	public void setArticleGatherCount(int articleGatherCount) {
		this.articleGatherCount = articleGatherCount;
	}
	public int getDynamicCount() {
		return dynamicCount;
	}
	public void setDynamicCount(int dynamicCount) {
		this.dynamicCount = dynamicCount;
	}
	public String getArticle() {
		return article;
	}
	public void setArticle(String article) {
		this.article = article;
	}
	public String getArticleUrl() {
		return articleUrl;
	}
	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}
	public String getArticleGather() {
		return articleGather;
	}
	public void setArticleGather(String articleGather) {
		this.articleGather = articleGather;
	}
	public String getArticleGatherUrl() {
		return articleGatherUrl;
	}
	public void setArticleGatherUrl(String articleGatherUrl) {
		this.articleGatherUrl = articleGatherUrl;
	}
	public String getMagazine() {
		return magazine;
	}
	public void setMagazine(String magazine) {
		this.magazine = magazine;
	}
	public String getMagazineUrl() {
		return magazineUrl;
	}
	public void setMagazineUrl(String magazineUrl) {
		this.magazineUrl = magazineUrl;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	private int articleGatherCount; //合辑数量
	private int dynamicCount; //动态数量
	private String article; //点滴
	private String articleUrl;
	private String articleGather; //合辑
	private String articleGatherUrl;
	private String magazine; //杂志
	private String magazineUrl;
	private String comment; //评论
	private String shareUrl;
	/**
	 * Two display slots for the user's items, allocated here so both parsers can write into them
	 * directly; which entry lands in which slot depends on the parser and on the array length.
	 */
	public PropertyItemBean mUpper = new PropertyItemBean();
	public PropertyItemBean mMiddle = new PropertyItemBean();
	
	/**
	 * Leaves every field at its default, with mUpper and mMiddle as freshly built beans.
	 */
	public MeUserInfo() {
		
	}
	
	/**
	 * isMineUser true reads the flat current-user layout; false reads the layout with a nested
	 * "user" object.
	 */
	public MeUserInfo(JSONObject json, boolean isMineUser) {
		if (isMineUser) {
			setMeUserInfo(json);
		}  else {
			setOtherUserInfo(json);
		}
	}
	
	/**
	 * 从json加载我的用户信息
	 * 
	 * @param json
	 */
	private void setMeUserInfo(JSONObject json) {
		// Every key on this path is read from the top level of json.
		uid=json.optInt("uid");
		mType = json.optInt("status");
		mCurrency = json.optInt("currency");
		mSignin=json.optInt("signin");
		mExperence = json.optInt("experience");
		mImgUrl = json.optString("headIcon");
		mLevel = json.optInt("lvl");
		mTitle = json.optString("title");
		mNickname = json.optString("nickName");
		mIsSigned = json.optBoolean("isSigned");
		popularize = json.optString("popularize");
		isLimited = json.optInt("isLimited");
		mBgUrl = json.optString("background");
		//粉丝、订阅、点滴等信息
		subscribeCount = json.optInt("subscribeCount");
		readerCount = json.optInt("readerCount");
		sex = json.optInt("sex");
		subscribe = json.optInt("subscribe");
		summary = json.optString("summary");
		articleCount = json.optInt("articleCount");
		articleGatherCount = json.optInt("articleGatherCount");
		dynamicCount = json.optInt("dynamicCount");
		article = json.optString("article");
		articleUrl = json.optString("articleUrl");
		articleGather = json.optString("articleGather");
		articleGatherUrl = json.optString("articleGatherUrl");
		magazine = json.optString("magazine");
		magazineUrl = json.optString("magazineUrl");
		comment = json.optString("comment");
		shareUrl = json.optString("shareUrl");
		// Expects json to carry a "props" array, because its length is read directly.
		JSONArray propsJA = json.optJSONArray("props");
		int count = propsJA.length();
		// Both slots are cleared to "" and 0 first, so with zero or more than two props they stay
		// empty.
		mUpper.mPropertyId = "";
		mUpper.mName = "";
		mUpper.mImageUrl = "";
		mUpper.mType = 0;
		mMiddle.mPropertyId = "";
		mMiddle.mName = "";
		mMiddle.mImageUrl = "";
		mMiddle.mType = 0;
		// A single prop goes to mUpper only when its type is 1; any other type fills mMiddle, e.g.
		// {id:7,type:2} gives mMiddle.mPropertyId "7" and leaves mUpper empty.
		if (count == 1) {
			JSONObject prop = propsJA.optJSONObject(0);
			if (prop.optInt("type") == 1) {
				mUpper.mPropertyId = "" + prop.optInt("id");
				mUpper.mName = prop.optString("name");
				mUpper.mImageUrl = prop.optString("image");
				mUpper.mType = prop.optInt("type");
			} else {
				mMiddle.mPropertyId = "" + prop.optInt("id");
				mMiddle.mName = prop.optString("name");
				mMiddle.mImageUrl = prop.optString("image");
				mMiddle.mType = prop.optInt("type");
			}
		} else if (count == 2) {
			JSONObject prop = propsJA.optJSONObject(0);
			mUpper.mPropertyId = "" + prop.optInt("id");
			mUpper.mName = prop.optString("name");
			mUpper.mImageUrl = prop.optString("image");
			mUpper.mType = prop.optInt("type");
			prop = propsJA.optJSONObject(1);
			mMiddle.mPropertyId = "" + prop.optInt("id");
			mMiddle.mName = prop.optString("name");
			mMiddle.mImageUrl = prop.optString("image");
			mMiddle.mType = prop.optInt("type");
		}
	}

	private void setOtherUserInfo(JSONObject json) {
		// Identity fields and the goods array come from the nested "user" object, which must be
		// present, while friends, background, counts and links come from the top level.
		JSONObject subJson = json.optJSONObject("user");
		uid = subJson.optInt("uid");
		mNickname = subJson.optString("nickName");
		mLevel = subJson.optInt("lvl");
		mImgUrl = subJson.optString("headIcon");
		mTitle = subJson.optString("title");
		mType = subJson.optInt("status");
		userType = subJson.optInt("userType");
		isFriend = json.optInt("friends");
		mBgUrl = json.optString("background");
		//粉丝、订阅、点滴等信息
		subscribeCount = json.optInt("subscribeCount");
		readerCount = json.optInt("readerCount");
		sex = json.optInt("sex");
		subscribe = json.optInt("subscribe");
		summary = json.optString("summary");
		articleCount = json.optInt("articleCount");
		articleGatherCount = json.optInt("articleGatherCount");
		dynamicCount = json.optInt("dynamicCount");
		article = json.optString("article");
		articleUrl = json.optString("articleUrl");
		articleGather = json.optString("articleGather");
		articleGatherUrl = json.optString("articleGatherUrl");
		magazine = json.optString("magazine");
		magazineUrl = json.optString("magazineUrl");
		comment = json.optString("comment");
		shareUrl = json.optString("shareUrl");
		// Goods use the "img" key and carry no name, so mName is set on this path only in the
		// default branch.
		JSONArray goodsJA = subJson.optJSONArray("goods");
		switch (goodsJA.length()) {
		// Two goods: index 1 fills mMiddle, then control falls into case 1 so index 0 fills
		// mUpper.
		case 2: {
			JSONObject prop = goodsJA.optJSONObject(1);
			mMiddle.mPropertyId = "" + prop.optInt("id");
			mMiddle.mImageUrl = prop.optString("img");
			mMiddle.mType = prop.optInt("type");
		}
		// falls through to also fill mUpper
		case 1: {
			JSONObject prop = goodsJA.optJSONObject(0);
			mUpper.mPropertyId = "" + prop.optInt("id");
			mUpper.mImageUrl = prop.optString("img");
			mUpper.mType = prop.optInt("type");
		}
			break;
		// Zero or more than two goods clears both slots to "" and 0.
		default:
			mUpper.mPropertyId = "";
			mUpper.mName = "";
			mUpper.mImageUrl = "";
			mUpper.mType = 0;
			mMiddle.mPropertyId = "";
			mMiddle.mName = "";
			mMiddle.mImageUrl = "";
			mMiddle.mType = 0;
		}
	}
}
