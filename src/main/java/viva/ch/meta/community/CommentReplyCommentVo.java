/*
 * Holds a snapshot of the comment being replied to: its author's id, name and avatar, its text and
 * its creation time. These are read once from JSON and exposed only through getters.
 */
package viva.ch.meta.community;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 被回复的评论
 */
public class CommentReplyCommentVo implements Serializable {

    private static final long serialVersionUID = 2373979095007L;

    private int uid;
    private String nickName;
    private String headIcon;
    private String commentContent;
    private long createdAt;

    public CommentReplyCommentVo() {
    }

    /**
     * Null input leaves strings null and numbers 0; this happens when the enclosing post has no
     * such object. A present object that lacks a key gives an empty string or 0 instead.
     */
    public CommentReplyCommentVo(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optInt("uid");
        nickName = json.optString("nickName");
        headIcon = json.optString("headIcon");
        commentContent = json.optString("commentContent");
        createdAt = json.optLong("createdAt");
    }

    public int getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
