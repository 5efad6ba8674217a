/*
 * Holds the fields that a comment and a reply share: the author, the text, the comment id, a grade
 * and the user being answered. Subclasses pass their JSON to the protected constructor and then
 * read their own extra keys. The public no-argument constructor and the setters allow building an
 * instance field by field.
 */
package viva.ch.meta.community;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条评论（或回复）共有的各项：CommentList 与个人动态中的 CommentBean 共用.
 */
public class BaseCommentReply implements Serializable {

    private static final long serialVersionUID = 6205173318020L;

    private int uid;
    private String nickName;
    private String commentContent;
    private String communityCommentId;
    private int grade;
    /**
     * replyUid and replyName identify the user this entry answers; a missing key gives 0 and an
     * empty string respectively.
     */
    private int replyUid;
    private String replyName;

    public BaseCommentReply() {
    }

    /** 读上面七项；json 为 null 时都留空. */
    protected BaseCommentReply(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing key gives 0 for an int and an empty string for a string, so non-null input
        // never leaves a string field null.
        uid = json.optInt("uid");
        nickName = json.optString("nickName");
        commentContent = json.optString("commentContent");
        communityCommentId = json.optString("communityCommentId");
        grade = json.optInt("grade");
        replyUid = json.optInt("replyUid");
        replyName = json.optString("replyName");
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
}
