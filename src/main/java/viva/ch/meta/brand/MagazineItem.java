/*
 * Serializable magazine issue, built either from JSON or from a TopicItem. Fields are read through
 * getters, and only id and vmagtype can be changed afterwards.
 */
package viva.ch.meta.brand;

import java.io.Serializable;

import org.json.JSONObject;

import viva.ch.meta.topic.TopicItem;

/**
 * 一期杂志
 */
public class MagazineItem implements Serializable {

    private static final long serialVersionUID = 27923616007L;

    private String id;
    private int type;
    private int vmagtype;
    private String brandname;
    /**
     * "catpion" is the spelling of both the field and the JSON key.
     */
    private String catpion;
    private String nodename;
    private String desc;
    private String img;
    private String url;
    private long time;

    public MagazineItem() {
    }

    public MagazineItem(JSONObject json) {
        if (json == null) {
            // A null json leaves strings null and numbers 0.
            return;
        }
        id = json.optString("id");
        type = json.optInt("type");
        vmagtype = json.optInt("vmagtype");
        brandname = json.optString("brandname");
        catpion = json.optString("catpion");
        nodename = json.optString("nodename");
        desc = json.optString("desc");
        img = json.optString("img");
        url = json.optString("url");
        // time is read as a long, so values beyond int range are kept.
        time = json.optLong("time");
    }

    /**
     * Converts a topic item: its URL becomes the id, its stypeid the type, and its title catpion.
     * vmagtype, brandname, nodename and url are not set, so they stay 0 or null. item must not be
     * null.
     */
    public MagazineItem(TopicItem item) {
        id = item.getUrl();
        type = item.getStypeid();
        catpion = item.getTitle();
        desc = item.getDesc();
        img = item.getImg();
        time = item.getTime();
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

    public int getVmagtype() {
        return vmagtype;
    }

    public void setVmagtype(int vmagtype) {
        this.vmagtype = vmagtype;
    }

    public String getBrandname() {
        return brandname;
    }

    public String getCatpion() {
        return catpion;
    }

    public String getNodename() {
        return nodename;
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

    public long getTime() {
        return time;
    }
}
