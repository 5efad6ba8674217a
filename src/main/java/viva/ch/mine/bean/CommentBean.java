/*
 * Adds a head icon, mention metadata and a group position to the inherited comment reply; the
 * first two are read from JSON in the constructor, while the position is set only through its
 * setter.
 */
package viva.ch.mine.bean;

import org.json.JSONObject;

import viva.ch.meta.community.BaseCommentReply;

/**
 * 个人动态中的一条评论回复
 */
public class CommentBean extends BaseCommentReply {

    private static final long serialVersionUID = 461460972007L;

    private String headicon;
    private String contentMeta;
    private int groupPosition;

    public CommentBean() {
    }

    public CommentBean(JSONObject json) {
        super(json);
        // The superclass constructor still receives the null object; only this class's own fields
        // are skipped and stay null.
        if (json == null) {
            return;
        }
        // optString yields an empty string, not null, when a key is absent.
        headicon = json.optString("headicon");
        contentMeta = json.optString("contentMeta");
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public String getContentMeta() {
        return contentMeta;
    }

    public void setContentMeta(String contentMeta) {
        this.contentMeta = contentMeta;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}
