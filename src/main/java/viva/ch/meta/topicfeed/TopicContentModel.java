/*
 * Reads a topic card's fields from a JSON object in the constructor and exposes them read-only. It
 * is wrapped by TopicListItemModel and by TopicItem's content-model constructor.
 */
package viva.ch.meta.topicfeed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 专题内容
 */
public class TopicContentModel implements Serializable {

    private static final long serialVersionUID = 2097331852L;

    private String url;
    private int action;
    /** 话题卡片上显示的内容：话题 id 在 url 中 */
    private String title;
    private String content;
    private String img;
    private int type;
    private int followCount;
    private int commentCount;

    /**
     * Requires a non-null object. Missing string keys become "" and missing numbers become 0.
     */
    public TopicContentModel(JSONObject json) {
        url = json.optString("url");
        action = json.optInt("action");
        title = json.optString("title");
        content = json.optString("content");
        img = json.optString("img");
        // An absent type reads as 0, so callers cannot tell it apart from an explicit 0.
        type = json.optInt("type");
        followCount = json.optInt("followCount");
        commentCount = json.optInt("commentCount");
    }

    public String getUrl() {
        return url;
    }

    public int getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public int getType() {
        return type;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
