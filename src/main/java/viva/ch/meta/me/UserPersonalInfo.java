/*
 * Holds a user's profile-page data: avatar, level, status, title, tag name, currency, experience,
 * sign-in flag, activity counts and a feed share link. The JSON constructor fills every field by
 * key name, and each field can then be changed through its own setter without parsing again.
 */
package viva.ch.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 个人主页的用户信息与计数
 */
public class UserPersonalInfo implements Serializable {

    private static final long serialVersionUID = 2596517007007L;

    private int uid;
    private String headIcon;
    /**
     * Level as an int code; 0 when the key is missing.
     */
    private int lvl;
    private int status;
    private String title;
    private String tagName;
    /**
     * currency and exp are plain ints with no bound checks; any value from JSON or a setter is
     * stored.
     */
    private int currency;
    private int exp;
    /**
     * An int flag from JSON rather than a boolean, read with optInt, so any non-numeric value
     * becomes 0.
     */
    private int isSignin;
    /**
     * The counts below are taken as parsed and never recomputed here; e.g. likeCount only changes
     * through setLikeCount.
     */
    private int collectCount;
    private int commentCount;
    private int fansCount;
    private int friendsCount;
    private int likeCount;
    /**
     * Stored as given; an empty string means the key was missing.
     */
    private String feedShareUrl;

    public UserPersonalInfo() {
    }

    /**
     * A null json returns early, leaving numbers 0 and strings null; a present object missing keys
     * gives 0 or an empty string, so headIcon, title and feedShareUrl may be either.
     */
    public UserPersonalInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optInt("uid");
        headIcon = json.optString("headIcon");
        lvl = json.optInt("lvl");
        status = json.optInt("status");
        title = json.optString("title");
        tagName = json.optString("tagName");
        currency = json.optInt("currency");
        exp = json.optInt("exp");
        isSignin = json.optInt("isSignin");
        collectCount = json.optInt("collectCount");
        commentCount = json.optInt("commentCount");
        fansCount = json.optInt("fansCount");
        friendsCount = json.optInt("friendsCount");
        likeCount = json.optInt("likeCount");
        feedShareUrl = json.optString("feedShareUrl");
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setIsSignin(int isSignin) {
        this.isSignin = isSignin;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getFeedShareUrl() {
        return feedShareUrl;
    }

    public void setFeedShareUrl(String feedShareUrl) {
        this.feedShareUrl = feedShareUrl;
    }
}
