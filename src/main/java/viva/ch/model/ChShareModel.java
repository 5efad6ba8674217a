/*
 * Carries one share as seven strings that are fixed in the constructor and only read afterwards.
 * It implements Serializable, so it can be put into an Intent or Bundle as a whole.
 */
package viva.ch.model;

import java.io.Serializable;

/**
 * 分享内容：链接、图片、标题、文字及上报用的 id、类型、标签
 */
public class ChShareModel implements Serializable {

    /**
     * Keep this value unchanged; a different one makes already serialized instances fail to read
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 103150658007L;

    private String address;
    private String img;
    private String title;
    private String txt;
    private String id;
    private String type;
    private String tagId;

    /**
     * All seven parameters are Strings, so swapping two of them, such as title and txt, still
     * compiles; keep the order address, img, title, txt, id, type, tagId.
     */
    public ChShareModel(String address, String img, String title, String txt, String id, String type, String tagId) {
        this.address = address;
        this.img = img;
        this.title = title;
        this.txt = txt;
        this.id = id;
        this.type = type;
        this.tagId = tagId;
    }

    public String getAddress() {
        return address;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getTxt() {
        return txt;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTagId() {
        return tagId;
    }
}
