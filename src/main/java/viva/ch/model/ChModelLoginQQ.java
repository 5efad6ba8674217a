/*
 * Carries a nickname and an icon string from a QQ profile, and ChModelLoginWeiBo and
 * ChModelLoginWeiXin reuse it unchanged as empty subclasses.
 */
package viva.ch.model;

/**
 * QQ 授权后 ShareSDK 导出的用户资料（ChGsonUtil 解析）
 */
public class ChModelLoginQQ {

    private String nickname;
    private String icon;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
