package viva.ch.meta.topicfeed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 关注话题的用户（头像列表中的一项）
 */
public class TopicUserModel implements Serializable {

    private static final long serialVersionUID = 6120447810032L;

    private int uid;
    private String nickName;
    private String headIcon;
    private int status;

    public TopicUserModel() {
    }

    public TopicUserModel(JSONObject json) {
        uid = json.optInt("uid");
        nickName = json.optString("nickName");
        headIcon = json.optString("headIcon");
        status = json.optInt("status");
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

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
