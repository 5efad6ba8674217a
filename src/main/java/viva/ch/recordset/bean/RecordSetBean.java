/*
 * Serializable holder for one page of a record set, parsed from JSON. The constructor copies
 * fifteen keys, and this bean uses the lowercase key "tagid" where the other beans use "tagId".
 * Only collected and subscribed have setters, so the other fields are fixed once the object is
 * built.
 */
package viva.ch.recordset.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文集（杂志）中的一页：封面 101、目录 102、封底 103，其余类型为文章（1 文章，4 视频文章）
 */
public class RecordSetBean implements Serializable {

    private static final long serialVersionUID = 5217750623140891L;

    private String id;
    private int type;
    private String title;
    private String desc;
    private String img;
    /* 页面地址 */
    private String url;
    /* 编辑页地址 */
    private String editurl;
    /* 作者名称 */
    private String author;
    /* 作者 uid */
    private String uid;
    private String tagid;
    /* 1 已收藏 0 未收藏 */
    private int collected;
    /* 1 已关注 0 未关注 */
    private int subscribed;
    private String videoUrl;
    /* 视频时长 */
    private long videoDuration;
    /* 内容有更新时为 true，页面不用缓存 */
    private boolean change;

    public RecordSetBean() {
    }

    public RecordSetBean(JSONObject json) {
        // A null object leaves every field at its Java default, with strings null and numbers 0.
        if (json == null) {
            return;
        }
        id = json.optString("id");
        type = json.optInt("type");
        title = json.optString("title");
        desc = json.optString("desc");
        img = json.optString("img");
        url = json.optString("url");
        editurl = json.optString("editurl");
        author = json.optString("author");
        uid = json.optString("uid");
        tagid = json.optString("tagid");
        // Both values are read as ints. A missing key gives 0, the not-collected and
        // not-subscribed state.
        collected = json.optInt("collected");
        subscribed = json.optInt("subscribed");
        videoUrl = json.optString("videoUrl");
        // optLong gives 0 when the key is missing or not numeric.
        videoDuration = json.optLong("videoDuration");
        // optBoolean accepts true or the string "true". A missing key gives false.
        change = json.optBoolean("change");
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getEditurl() {
        return editurl;
    }

    public String getAuthor() {
        return author;
    }

    public String getUid() {
        return uid;
    }

    public String getTagid() {
        return tagid;
    }

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public boolean isChange() {
        return change;
    }
}
