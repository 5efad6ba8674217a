package viva.ch.meta.community;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import viva.ch.meta.article.CommentListNewModel;

/**
 * 一条评论（或回复）
 */
public class CommentList implements Serializable {

    private static final long serialVersionUID = 3771899005007L;

    private int uid;
    private String nickName;
    private String commentContent;
    private String communityCommentId;
    private int grade;
    private int replyUid;
    private String replyName;
    private List<CommentListNewModel.ContentMeta> contentMeta;

    public CommentList() {
    }

    public CommentList(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optInt("uid");
        nickName = json.optString("nickName");
        commentContent = json.optString("commentContent");
        communityCommentId = json.optString("communityCommentId");
        grade = json.optInt("grade");
        replyUid = json.optInt("replyUid");
        replyName = json.optString("replyName");
        contentMeta = CommentListNewModel.ContentMeta.parse(json.optString("contentMeta"));
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommunityCommentId() {
        return communityCommentId;
    }

    public void setCommunityCommentId(String communityCommentId) {
        this.communityCommentId = communityCommentId;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public List<CommentListNewModel.ContentMeta> getContentMeta() {
        return contentMeta;
    }

    public void setContentMeta(List<CommentListNewModel.ContentMeta> contentMeta) {
        this.contentMeta = contentMeta;
    }
}
