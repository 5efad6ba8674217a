/*
 * Holds the uid, nickname and avatar that the community user classes share. Subclasses call the
 * protected JSON constructor first and then read their own keys. The public no-argument
 * constructor and the setters let other code populate an instance directly.
 */
package viva.ch.meta.community;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 动态卡片上的用户（由 Gson 随 PersonalDynamicListBean 解析）；
 * 也是社区里其他用户类共有的 uid、昵称、头像三项.
 */
public class CommunityUser implements Serializable {

    private static final long serialVersionUID = 7730218564107L;

    private int uid;//用户id
    private String nickName;//昵称
    private String headIcon;//头像

    public CommunityUser() {
    }

    /** 读 uid、nickName、headIcon 三项；json 为 null 时都留空. */
    protected CommunityUser(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing keys give 0 or an empty string, not null.
        uid = json.optInt("uid");
        nickName = json.optString("nickName");
        headIcon = json.optString("headIcon");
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
}
