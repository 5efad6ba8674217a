/*
 * Flattens a community post's JSON into one object: the post's own text, metadata and timestamps,
 * an optional image with its size, and the fields that identify and open the thing it points at.
 * Every key is read with an opt* getter, so an absent key leaves an empty string or 0. Null input
 * leaves every field at its Java default, with strings null. Only getters are exposed, so an
 * instance is read-only after construction.
 */
package viva.ch.meta.community;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import viva.ch.meta.article.CommentListNewModel;

/**
 * 社区动态所评论的对象：动态本身（id、内容、@ 信息、发布时间）及其指向的文章、杂志页、图集、
 * 话题、漫画或视频（objectType 区分，objectId、magId:pageNum、linkId 等用来打开它）
 */
public class CommentObjectModel implements Serializable {

    private static final long serialVersionUID = 7305528818100L;

    private String communityMessageId;
    private String content;
    private List<CommentListNewModel.ContentMeta> contentMeta;
    /**
     * issueTime and createTime are raw numbers from the response, and 0 when missing.
     */
    private long issueTime;
    private long createTime;
    private int stamp;
    private int isSysComment;
    private int template;
    private int status;
    /**
     * objectType, objectId, objectTitle and objectImg are read independently; nothing here checks
     * that the id fields a given type needs are present.
     */
    private int objectType;
    private String objectId;
    private String objectTitle;
    private String objectImg;
    /**
     * image, imageWidth and imageHeight belong together. Width and height are 0 when missing, so a
     * caller that computes an aspect ratio must guard against dividing by zero.
     */
    private String image;
    private int imageWidth;
    private int imageHeight;
    private String tagId;
    private String magId;
    /**
     * Read with optString, so a numeric value in the response is converted to its string form; the
     * same holds for magId.
     */
    private String pageNum;
    private String linkId;
    private String videoId;
    /**
     * Read as a long and 0 when missing; this class does not fix its unit.
     */
    private long videoDuration;

    public CommentObjectModel() {
    }

    /**
     * Null input returns at once and leaves every field at its default, contentMeta included as
     * null.
     */
    public CommentObjectModel(JSONObject json) {
        if (json == null) {
            return;
        }
        communityMessageId = json.optString("communityMessageId");
        content = json.optString("content");
        // Parsed from a string value by ContentMeta.parse, not from a nested JSON array.
        contentMeta = CommentListNewModel.ContentMeta.parse(json.optString("contentMeta"));
        issueTime = json.optLong("issueTime");
        createTime = json.optLong("createTime");
        stamp = json.optInt("stamp");
        isSysComment = json.optInt("isSysComment");
        template = json.optInt("template");
        status = json.optInt("status");
        objectType = json.optInt("objectType");
        objectId = json.optString("objectId");
        objectTitle = json.optString("objectTitle");
        objectImg = json.optString("objectImg");
        image = json.optString("image");
        imageWidth = json.optInt("imageWidth");
        imageHeight = json.optInt("imageHeight");
        tagId = json.optString("tagId");
        magId = json.optString("magId");
        pageNum = json.optString("pageNum");
        linkId = json.optString("linkId");
        videoId = json.optString("videoId");
        videoDuration = json.optLong("videoDuration");
    }

    public String getCommunityMessageId() {
        return communityMessageId;
    }

    public String getContent() {
        return content;
    }

    public List<CommentListNewModel.ContentMeta> getContentMeta() {
        return contentMeta;
    }

    public long getIssueTime() {
        return issueTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStamp() {
        return stamp;
    }

    public int getIsSysComment() {
        return isSysComment;
    }

    public int getTemplate() {
        return template;
    }

    public int getStatus() {
        return status;
    }

    public int getObjectType() {
        return objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectTitle() {
        return objectTitle;
    }

    public String getObjectImg() {
        return objectImg;
    }

    public String getImage() {
        return image;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getTagId() {
        return tagId;
    }

    public String getMagId() {
        return magId;
    }

    public String getPageNum() {
        return pageNum;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getVideoId() {
        return videoId;
    }

    public long getVideoDuration() {
        return videoDuration;
    }
}
