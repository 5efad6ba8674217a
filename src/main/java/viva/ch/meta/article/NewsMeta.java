/*
 * Serializable article summary, parsed from JSON or built with setters; most fields have both a
 * getter and a setter. The constructor maps JSON keys to fields one to one, but several names
 * differ, so its key list is the reference when the server format changes.
 */
package viva.ch.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文章信息
 */
public class NewsMeta implements Serializable {

    private static final long serialVersionUID = 2440924320007L;

    private String id;
    private String type;
    /**
     * sid is read from the JSON key "stringId" and has only a setter.
     */
    private String sid;
    /**
     * uid and time are longs read with optLong, so values beyond int range are kept.
     */
    private long uid;
    private String title;
    private String img;
    private String url;
    private String priurl;
    private String shareUrl;
    private String resouce;
    private int hot;
    private int commentCount;
    private int magType;
    private long time;
    /**
     * The video fields come from the camelCase keys "videoId", "videoType" and "videoDuration".
     */
    private String video_id;
    private int video_type;
    private int video_duration;
    /**
     * position is never read from JSON; it stays 0 until setPosition is called.
     */
    private int position;

    public NewsMeta() {
    }

    public NewsMeta(JSONObject json) {
        // A null json leaves strings null and numbers 0, the same as the no-argument constructor.
        if (json == null) {
            return;
        }
        id = json.optString("id");
        type = json.optString("type");
        sid = json.optString("stringId");
        uid = json.optLong("uid");
        title = json.optString("title");
        img = json.optString("img");
        url = json.optString("url");
        priurl = json.optString("priurl");
        shareUrl = json.optString("shareUrl");
        // Both the key and the field are spelled "resouce", so the server key must match that
        // spelling exactly.
        resouce = json.optString("resouce");
        hot = json.optInt("hot");
        commentCount = json.optInt("commentCount");
        magType = json.optInt("magType");
        time = json.optLong("time");
        video_id = json.optString("videoId");
        video_type = json.optInt("videoType");
        // Missing numeric keys give 0. An article without video therefore has video_type and
        // video_duration of 0 and an empty video_id.
        video_duration = json.optInt("videoDuration");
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

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPriurl() {
        return priurl;
    }

    public void setPriurl(String priurl) {
        this.priurl = priurl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getResouce() {
        return resouce;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getMagType() {
        return magType;
    }

    public void setMagType(int magType) {
        this.magType = magType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
