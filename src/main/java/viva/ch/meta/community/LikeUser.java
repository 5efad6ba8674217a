/*
 * Holds one user from a like list, filled from JSON by key name; a null object leaves uid and
 * status 0 and headIcon null, while a missing key gives 0 or an empty string.
 */
package viva.ch.meta.community;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 点赞的用户
 */
public class LikeUser implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1715839155007L;

    private int uid;
    private String headIcon;
    private int status;

    public LikeUser() {
    }

    public LikeUser(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optInt("uid");
        headIcon = json.optString("headIcon");
        status = json.optInt("status");
    }

    public void setUid(int uid) {
        this.uid = uid;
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
