/*
 * Holds one login authorization record, filled from JSON or through setters: login type,
 * third-party share id, display name, image, token, refresh token and a time value.
 */
package viva.ch.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 登录授权信息：登录方式、第三方账号与令牌
 */
public class AuthorizeModel implements Serializable {

    private static final long serialVersionUID = 1093906089007L;

    private int type;
    private String share_id;
    private String name;
    private String image;
    private String token;
    /**
     * The JSON key uses the same spelling, refreshToke, so changing the key string stops the value
     * being read.
     */
    private String refreshToke;
    private long time;

    public AuthorizeModel() {
    }

    /**
     * A null json leaves every string null and type and time 0; a present object with missing keys
     * gives empty strings instead, so callers may see either.
     */
    public AuthorizeModel(JSONObject json) {
        if (json == null) {
            return;
        }
        type = json.optInt("type");
        share_id = json.optString("share_id");
        name = json.optString("name");
        image = json.optString("image");
        token = json.optString("token");
        refreshToke = json.optString("refreshToke");
        // Read with optLong, so values beyond int range are kept intact.
        time = json.optLong("time");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToke() {
        return refreshToke;
    }

    public void setRefreshToke(String refreshToke) {
        this.refreshToke = refreshToke;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
