/*
 * Holds one message-center entry parsed from JSON, each value with a getter and setter: an id,
 * type and action codes, title texts, image and link strings, a time and a status.
 */
package viva.ch.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息中心的一条消息
 */
public class MessageCenterModel implements Serializable {

    private static final long serialVersionUID = 3247779373007L;

    /**
     * long rather than int, matching optLong in the constructor, so ids above the int range
     * survive.
     */
    private long id;
    private int type;
    private int action;
    private String title;
    private String subtitle;
    private String desc;
    private String img;
    private String url;
    private long time;
    private int status;

    public MessageCenterModel() {
    }

    /**
     * Each field comes from the key of the same name; absent keys give 0 or an empty string, while
     * a null json keeps strings null and numbers 0.
     */
    public MessageCenterModel(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        // Stored as raw integer codes without validation, so unknown values pass through
        // unchanged.
        type = json.optInt("type");
        action = json.optInt("action");
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        desc = json.optString("desc");
        img = json.optString("img");
        url = json.optString("url");
        // optLong keeps the full value; reading it with optInt would truncate large numbers.
        time = json.optLong("time");
        status = json.optInt("status");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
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

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
