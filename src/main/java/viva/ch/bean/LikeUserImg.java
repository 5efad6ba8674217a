/*
 * One liker's avatar: a head icon and a status value, read from JSON.
 */
package viva.ch.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 点赞用户头像
 */
public class LikeUserImg implements Serializable {

    private static final long serialVersionUID = 1709979271007L;

    private String headIcon;
    private int status;

    public LikeUserImg() {
    }

    public LikeUserImg(JSONObject json) {
        if (json == null) {
            // Null JSON leaves headIcon null and status 0; missing keys give "" and 0.
            return;
        }
        headIcon = json.optString("headIcon");
        status = json.optInt("status");
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public int getStatus() {
        return status;
    }
}
