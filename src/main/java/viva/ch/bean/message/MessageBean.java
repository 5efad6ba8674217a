/*
 * Holds one message as read from a JSON object. Every field is filled from the JSON key with the
 * same name, and plain getters and setters expose the values afterwards; nothing is checked or
 * derived. Numbers use optInt or optLong and text uses optString, so a reply with missing keys
 * still builds an object, just with default values in place of the missing ones.
 */
package viva.ch.bean.message;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条消息（评论、回复、点赞、系统消息）
 */
public class MessageBean implements Serializable {

    /**
     * Fixed so serialized messages keep reading back as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 3725932451007L;

    private int id;
    private String messageId;
    /**
     * Read with optInt: a missing value reads as 0, and a numeric string such as "42" is converted
     * to 42.
     */
    private int uid;
    private int type;
    private int category;
    private int status;
    private int corner;
    private int objectType;
    /**
     * Read with optString: a numeric value such as 123 becomes the text "123", and a missing key
     * becomes an empty string.
     */
    private String objectId;
    private String objectContent;
    private String objectImg;
    private String content;
    private String commentId;
    private String commentContent;
    private String secondCommentId;
    private String secondCommentContent;
    /**
     * Numeric like uid, so a missing value reads as 0 and cannot be told apart from a real 0.
     */
    private int relevantUid;
    private String relevantUserName;
    private String relevantHeadIcon;
    private String linkId;
    private String magId;
    private String tagId;
    /**
     * Kept as text, so a number in the JSON is stored in its string form.
     */
    private String pageNum;
    private String videoUrl;
    private String videoDuration;
    /**
     * Read with optLong: 0 when the key is missing, the same as a real 0.
     */
    private long createTime;

    public MessageBean() {
    }

    public MessageBean(JSONObject json) {
        // With no JSON every field keeps its Java default: numbers 0 and strings null, unlike a
        // missing key, which gives an empty string.
        if (json == null) {
            return;
        }
        // Keys must match exactly, case included; a key spelled differently in the JSON yields the
        // default without any error.
        id = json.optInt("id");
        messageId = json.optString("messageId");
        uid = json.optInt("uid");
        type = json.optInt("type");
        category = json.optInt("category");
        status = json.optInt("status");
        corner = json.optInt("corner");
        objectType = json.optInt("objectType");
        objectId = json.optString("objectId");
        objectContent = json.optString("objectContent");
        objectImg = json.optString("objectImg");
        content = json.optString("content");
        commentId = json.optString("commentId");
        commentContent = json.optString("commentContent");
        secondCommentId = json.optString("secondCommentId");
        secondCommentContent = json.optString("secondCommentContent");
        relevantUid = json.optInt("relevantUid");
        relevantUserName = json.optString("relevantUserName");
        relevantHeadIcon = json.optString("relevantHeadIcon");
        linkId = json.optString("linkId");
        magId = json.optString("magId");
        tagId = json.optString("tagId");
        pageNum = json.optString("pageNum");
        videoUrl = json.optString("videoUrl");
        // videoDuration is kept as text as well, so a number arrives in its string form and any
        // parsing is left to the reader.
        videoDuration = json.optString("videoDuration");
        createTime = json.optLong("createTime");
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCorner() {
        return corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectContent() {
        return objectContent;
    }

    public void setObjectContent(String objectContent) {
        this.objectContent = objectContent;
    }

    public String getObjectImg() {
        return objectImg;
    }

    public void setObjectImg(String objectImg) {
        this.objectImg = objectImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setSecondCommentId(String secondCommentId) {
        this.secondCommentId = secondCommentId;
    }

    public String getSecondCommentContent() {
        return secondCommentContent;
    }

    public void setSecondCommentContent(String secondCommentContent) {
        this.secondCommentContent = secondCommentContent;
    }

    public int getRelevantUid() {
        return relevantUid;
    }

    public void setRelevantUid(int relevantUid) {
        this.relevantUid = relevantUid;
    }

    public String getRelevantUserName() {
        return relevantUserName;
    }

    public void setRelevantUserName(String relevantUserName) {
        this.relevantUserName = relevantUserName;
    }

    public String getRelevantHeadIcon() {
        return relevantHeadIcon;
    }

    public void setRelevantHeadIcon(String relevantHeadIcon) {
        this.relevantHeadIcon = relevantHeadIcon;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
