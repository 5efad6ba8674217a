/*
 * Serializable holder for one article, with an optional list of nested Article items. The JSON
 * constructor reads eleven keys with org.json's opt methods. tagId, shareurl, check and list are
 * not parsed; they are only filled through setters. A null JSON object leaves every field at its
 * Java default.
 */
package viva.ch.recordset.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 文集中的一篇文章
 */
public class Article implements Serializable {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 3878093348007L;

    private String id;
    private int type;
    private String title;
    private String desc;
    private String img;
    private String url;
    private String editurl;
    private int status;
    private long time;
    private String uid;
    private String videoUrl;
    private String tagId;
    private String shareurl;
    /**
     * A selection flag kept only on the object. It is set through setCheck and never read from
     * JSON.
     */
    private boolean check;
    /**
     * The nested articles. This stays null until setList is called, because neither constructor
     * creates it.
     */
    private ArrayList<Article> list;

    public Article() {
    }

    public Article(JSONObject json) {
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
        status = json.optInt("status");
        // time uses optLong, so a missing or non-numeric value gives 0.
        time = json.optLong("time");
        uid = json.optString("uid");
        videoUrl = json.optString("videoUrl");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public String getEditurl() {
        return editurl;
    }

    public void setEditurl(String editurl) {
        this.editurl = editurl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public ArrayList<Article> getList() {
        return list;
    }

    public void setList(ArrayList<Article> list) {
        this.list = list;
    }
}
