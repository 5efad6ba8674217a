package viva.ch.mine.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 个人动态中的一条评论回复
 */
public class CommentBean implements Serializable {

    private static final long serialVersionUID = 461460972007L;

    private int uid;
    private String nickName;
    private String headicon;
    private String commentContent;
    private String communityCommentId;
    private String contentMeta;
    private int grade;
    private int replyUid;
    private String replyName;
    private int groupPosition;

    public CommentBean() {
    }

    public CommentBean(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optInt("uid");
        nickName = json.optString("nickName");
        headicon = json.optString("headicon");
        commentContent = json.optString("commentContent");
        communityCommentId = json.optString("communityCommentId");
        contentMeta = json.optString("contentMeta");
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

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommunityCommentId(String communityCommentId) {
        this.communityCommentId = communityCommentId;
    }

    public String getContentMeta() {
        return contentMeta;
    }

    public void setContentMeta(String contentMeta) {
        this.contentMeta = contentMeta;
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

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}
