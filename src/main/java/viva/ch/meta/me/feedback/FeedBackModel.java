/*
 * Parses one feedback entry from JSON, falling back to alternate keys for the image and the time,
 * and exposes the values through getters only. A null object leaves every field at its default.
 */
package viva.ch.meta.me.feedback;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条意见反馈及客服的回复（replyAt 为 0 表示尚未回复），时间为毫秒.
 */
public class FeedBackModel implements Serializable {

    private static final long serialVersionUID = 6114038271907L;

    private int id;
    private String content;
    private String url;
    private long createAt;
    private String replyContent;
    private long replyAt;

    public FeedBackModel(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        content = json.optString("content");
        // 提交时图片以 image 参数上传
        url = json.optString("url", json.optString("image"));
        // Same fallback for the time: "createAt" first, then "time", else 0.
        createAt = json.optLong("createAt", json.optLong("time"));
        replyContent = json.optString("replyContent");
        // A missing reply time reads as 0, the value that marks an unanswered entry.
        replyAt = json.optLong("replyAt");
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public long getReplyAt() {
        return replyAt;
    }
}
