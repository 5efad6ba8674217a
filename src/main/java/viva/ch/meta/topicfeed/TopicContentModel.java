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

    public TopicContentModel(JSONObject json) {
        url = json.optString("url");
        action = json.optInt("action");
    }

    public String getUrl() {
        return url;
    }

    public int getAction() {
        return action;
    }
}
