/*
 * Reads one footprint entry from JSON: who acted, the kind and action codes, when, and the
 * target's id, title, image, author, page and video addresses, plus a count. Missing keys become
 * empty strings or 0, and null input leaves strings null. Only uid can be changed after
 * construction.
 */
package viva.ch.meta.community;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 社区足迹中的一条：用户发布或更新了一篇文章、视频（type 1、4）或文集（type 20）
 */
public class CommunityTrack implements Serializable {

    private static final long serialVersionUID = 1180366254400L;

    private int uid;
    /**
     * Selects the kind of target as the class comment lists it; other values are stored unchanged.
     */
    private int type;
    /**
     * Read as a bare int and not interpreted here.
     */
    private int option;
    private long time;
    private String objId;
    private String title;
    private String img;
    private String author;
    private String url;
    /**
     * videoUrl and videoDuration are read for every entry regardless of type, so they are empty or
     * 0 when the response leaves them out.
     */
    private String videoUrl;
    private long videoDuration;
    private int count;

    public CommunityTrack() {
    }

    public CommunityTrack(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optInt("uid");
        type = json.optInt("type");
        option = json.optInt("option");
        time = json.optLong("time");
        objId = json.optString("objId");
        title = json.optString("title");
        img = json.optString("img");
        author = json.optString("author");
        url = json.optString("url");
        videoUrl = json.optString("videoUrl");
        videoDuration = json.optLong("videoDuration");
        count = json.optInt("count");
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

    public int getOption() {
        return option;
    }

    public long getTime() {
        return time;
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
}
