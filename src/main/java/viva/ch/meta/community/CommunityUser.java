package viva.ch.meta.community;

import java.io.Serializable;

/**
 * 动态卡片上的用户（由 Gson 随 PersonalDynamicListBean 解析）.
 */
public class CommunityUser implements Serializable {

    private static final long serialVersionUID = 7730218564107L;

    private int uid;//用户id
    private String nickName;//昵称
    private String headIcon;//头像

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
}
