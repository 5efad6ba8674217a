/*
 * Parses a topic's detail from JSON into getter-only fields: id, text, article URL, creator,
 * status, anonymity and an optional nested follow-info object. The no-argument constructor leaves
 * every field at its default, including a null followInfoModel.
 */
package viva.ch.meta.topicfeed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 话题详情：话题网页地址、创建者、状态与关注信息（HttpHelper.getTopicData）
 */
public class TopicGetContentModel implements Serializable {

    private static final long serialVersionUID = 6120447810031L;

    private String topicId;
    private String title;
    private String content;
    private String img;
    private String topicArticleUrl;
    private int creatorUid;
    /** 3 表示话题已删除 */
    private int status;
    private int isAnonymous;
    private TopicFollowInfoModel followInfoModel;

    public TopicGetContentModel() {
    }

    public TopicGetContentModel(JSONObject json) {
        // "topicId" wins when present; otherwise "id" is read as a string. For example, {"id":42}
        // yields "42", and with neither key the result is "".
        topicId = json.optString("topicId", json.optString("id"));
        title = json.optString("title");
        content = json.optString("content");
        img = json.optString("img");
        topicArticleUrl = json.optString("topicArticleUrl");
        creatorUid = json.optInt("creatorUid");
        // Missing status reads as 0.
        status = json.optInt("status");
        isAnonymous = json.optInt("isAnonymous");
        // followInfoModel stays null when the key is missing or not an object, so callers must
        // check it before reading follow state.
        JSONObject follow = json.optJSONObject("followInfoModel");
        if (follow != null) {
            followInfoModel = new TopicFollowInfoModel(follow);
        }
    }

    public String getTopicId() {
        return topicId;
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

    public String getTopicArticleUrl() {
        return topicArticleUrl;
    }

    public int getCreatorUid() {
        return creatorUid;
    }

    public int getStatus() {
        return status;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public TopicFollowInfoModel getFollowInfoModel() {
        return followInfoModel;
    }
}
