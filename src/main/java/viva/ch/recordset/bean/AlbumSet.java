/*
 * Serializable holder for an album set, parsed from a JSON object. The JSON constructor reads ten
 * keys with org.json's opt methods, so missing keys give empty strings and zeros instead of
 * errors. itemType and selected are not in the JSON; callers set them.
 */
package viva.ch.recordset.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文集 / 杂志（合辑）
 */
public class AlbumSet implements Serializable {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 823668851007L;

    private String id;
    private int type;
    private String title;
    private String subtitle;
    private String img;
    private int count;
    private String createName;
    private String tagId;
    private long time;
    private int usable;
    private int itemType;
    private boolean selected;

    public AlbumSet() {
    }

    public AlbumSet(JSONObject json) {
        // A null object leaves every field at its Java default, so the strings stay null. A parsed
        // object with missing keys gives empty strings instead.
        if (json == null) {
            return;
        }
        id = json.optString("id");
        type = json.optInt("type");
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        img = json.optString("img");
        count = json.optInt("count");
        createName = json.optString("createName");
        tagId = json.optString("tagId");
        // time is read as a long, so values beyond int range are kept.
        time = json.optLong("time");
        usable = json.optInt("usable");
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getTagId() {
        return tagId;
    }

    public long getTime() {
        return time;
    }

    public int getUsable() {
        return usable;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
