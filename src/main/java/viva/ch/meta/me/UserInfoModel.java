/*
 * Holds the logged-in user's account data, filled from a JSON object by key name or field by field
 * through setters. Fields cover identity (id, sid, share id, name, image, nickname) and two
 * counters. They also hold a login token, two document flags, gift and update booleans, a
 * promotion string, and an access token with its expiry. No value is validated or derived; each
 * getter returns exactly what was parsed or last set.
 */
package viva.ch.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 登录用户的信息（本地保存于用户表）
 */
public class UserInfoModel implements Serializable {

    private static final long serialVersionUID = 343770015007L;

    /**
     * 0 both for a missing key and for a null json, so it cannot tell an absent id from an id of
     * 0.
     */
    private int id;
    private String sid;
    private int user_type;
    private String share_id;
    private String user_name;
    private String user_image;
    private String nickName;
    /**
     * user_sub_count and defHotCount are stored as parsed; they change only through their setters.
     */
    private int user_sub_count;
    private int defHotCount;
    private String loginToken;
    /**
     * doc and docsProtocolRead are int codes stored as parsed, with no check of their range.
     */
    private int doc;
    private int docsProtocolRead;
    /**
     * The two booleans default to false when missing, and optBoolean also accepts the strings
     * "true" and "false".
     */
    private boolean hasGiftPacks;
    private boolean update;
    private String popularize;
    private String user_assesstoken;
    /**
     * long and read with optLong, so values beyond int range are kept.
     */
    private long user_expires_in;

    /**
     * Used when the fields are filled one by one through setters instead of from JSON.
     */
    public UserInfoModel() {
    }

    /**
     * Each key matches its field name exactly, including user_assesstoken, so renaming a field
     * does not change parsing but renaming a key string does. Missing keys give 0, false or an
     * empty string; a null json returns early and keeps nulls instead.
     */
    public UserInfoModel(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        sid = json.optString("sid");
        user_type = json.optInt("user_type");
        share_id = json.optString("share_id");
        user_name = json.optString("user_name");
        user_image = json.optString("user_image");
        nickName = json.optString("nickName");
        user_sub_count = json.optInt("user_sub_count");
        defHotCount = json.optInt("defHotCount");
        loginToken = json.optString("loginToken");
        doc = json.optInt("doc");
        docsProtocolRead = json.optInt("docsProtocolRead");
        hasGiftPacks = json.optBoolean("hasGiftPacks");
        update = json.optBoolean("update");
        popularize = json.optString("popularize");
        user_assesstoken = json.optString("user_assesstoken");
        user_expires_in = json.optLong("user_expires_in");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUser_sub_count() {
        return user_sub_count;
    }

    public void setUser_sub_count(int user_sub_count) {
        this.user_sub_count = user_sub_count;
    }

    public int getDefHotCount() {
        return defHotCount;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public int getDoc() {
        return doc;
    }

    public void setDoc(int doc) {
        this.doc = doc;
    }

    public int getDocsProtocolRead() {
        return docsProtocolRead;
    }

    public void setDocsProtocolRead(int docsProtocolRead) {
        this.docsProtocolRead = docsProtocolRead;
    }

    public boolean isHasGiftPacks() {
        return hasGiftPacks;
    }

    public void setHasGiftPacks(boolean hasGiftPacks) {
        this.hasGiftPacks = hasGiftPacks;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getPopularize() {
        return popularize;
    }

    public String getUser_assesstoken() {
        return user_assesstoken;
    }

    public long getUser_expires_in() {
        return user_expires_in;
    }

    public void setUser_assesstoken(String user_assesstoken) {
        this.user_assesstoken = user_assesstoken;
    }

    public void setUser_expires_in(long user_expires_in) {
        this.user_expires_in = user_expires_in;
    }

    public void setDefHotCount(int defHotCount) {
        this.defHotCount = defHotCount;
    }

    public void setPopularize(String popularize) {
        this.popularize = popularize;
    }
}
