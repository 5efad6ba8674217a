/*
 * Extends CommunityUser with one extra status field, read from the same JSON object after the
 * superclass constructor has parsed it.
 */
package viva.ch.meta.topicfeed;

import org.json.JSONObject;

import viva.ch.meta.community.CommunityUser;

/**
 * 关注话题的用户（头像列表中的一项）
 */
public class TopicUserModel extends CommunityUser {

    private static final long serialVersionUID = 6120447810032L;

    private int status;

    public TopicUserModel() {
    }

    public TopicUserModel(JSONObject json) {
        super(json);
        // A missing status reads as 0.
        status = json.optInt("status");
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
