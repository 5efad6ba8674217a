/*
 * Push message parsed from a JSON object in its constructor. Every field has a getter, and only
 * the message text can be changed afterwards.
 */
package viva.ch.meta;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推送消息
 */
public class PushMessageModel implements Serializable {

    private static final long serialVersionUID = 266392555007L;

    private int id;
    private int action;
    private int stypeid;
    private int tid;
    private String title;
    private String message;
    private String image;
    private String url;
    private long pushTime;

    public PushMessageModel() {
    }

    public PushMessageModel(JSONObject json) {
        // A null json leaves every field at its default: numbers 0 and strings null.
        if (json == null) {
            return;
        }
        // optInt and optLong give 0 for a missing key, and optString gives an empty string, so a
        // missing key looks the same as an empty value.
        id = json.optInt("id");
        action = json.optInt("action");
        stypeid = json.optInt("stypeid");
        tid = json.optInt("tid");
        title = json.optString("title");
        message = json.optString("message");
        image = json.optString("image");
        url = json.optString("url");
        // pushTime is read as a long, so values beyond int range are kept.
        pushTime = json.optLong("pushTime");
    }

    public int getId() {
        return id;
    }

    public int getAction() {
        return action;
    }

    public int getStypeid() {
        return stypeid;
    }

    public int getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * message is the only field with a setter, so it can be rewritten after parsing.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public long getPushTime() {
        return pushTime;
    }
}
