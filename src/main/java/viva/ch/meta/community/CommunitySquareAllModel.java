/*
 * Assembles one post from five nested JSON objects, handing each one to its own model's
 * constructor. Every child constructor accepts null and then returns an empty instance, so after
 * JSON parsing all five getters return non-null objects even when a key is missing. Only the
 * no-argument constructor leaves them null.
 */
package viva.ch.meta.community;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 社区中的一条动态：所评论的对象、发布人、评论（含回复）、点赞，以及它所回复的评论
 * （列表缓存用 Java 序列化，所持有的类都须可序列化）
 */
public class CommunitySquareAllModel implements Serializable {

    private static final long serialVersionUID = 4410278351200L;

    private CommentObjectModel commentObject;
    private CommunityUserModel communityUser;
    private CommunityCommentInfo communityCommentInfo;
    private LikeInfo likeInfo;
    private CommentReplyCommentVo commentReplyCommentVo;

    public CommunitySquareAllModel() {
    }

    public CommunitySquareAllModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // optJSONObject yields null for a missing or non-object value, so an absent part shows up
        // as a child with empty fields, not as a null child. Callers must check its fields, not
        // null, to detect absence.
        commentObject = new CommentObjectModel(json.optJSONObject("commentObject"));
        communityUser = new CommunityUserModel(json.optJSONObject("communityUser"));
        communityCommentInfo = new CommunityCommentInfo(json.optJSONObject("communityCommentInfo"));
        likeInfo = new LikeInfo(json.optJSONObject("likeInfo"));
        commentReplyCommentVo = new CommentReplyCommentVo(json.optJSONObject("commentReplyCommentVo"));
    }

    public CommentObjectModel getCommentObject() {
        return commentObject;
    }

    public void setCommentObject(CommentObjectModel commentObject) {
        this.commentObject = commentObject;
    }

    public CommunityUserModel getCommunityUser() {
        return communityUser;
    }

    public void setCommunityUser(CommunityUserModel communityUser) {
        this.communityUser = communityUser;
    }

    public CommunityCommentInfo getCommunityCommentInfo() {
        return communityCommentInfo;
    }

    public void setCommunityCommentInfo(CommunityCommentInfo communityCommentInfo) {
        this.communityCommentInfo = communityCommentInfo;
    }

    public LikeInfo getLikeInfo() {
        return likeInfo;
    }

    public void setLikeInfo(LikeInfo likeInfo) {
        this.likeInfo = likeInfo;
    }

    /**
     * This part has no setter, unlike the other four, so only the JSON constructor can set it.
     */
    public CommentReplyCommentVo getCommentReplyCommentVo() {
        return commentReplyCommentVo;
    }
}
