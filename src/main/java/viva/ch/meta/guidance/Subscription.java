/*
 * Models one subscribable item, built from JSON, from a topic, or from fixed values for special
 * tabs. Identity is id plus type: equals and hashCode use only those two fields. Lists and hash
 * sets therefore treat two instances as the same subscription even when user, subscribed flag or
 * counts differ.
 */
package viva.ch.meta.guidance;

import java.io.Serializable;

import org.json.JSONObject;

import viva.ch.meta.topic.TopicItem;

/**
 * 订阅（频道、杂志、自媒体等标签）。同一 id 与 type 视为同一订阅。
 */
public class Subscription implements Serializable {

    private static final long serialVersionUID = 1638204571L;

    private int id;
    private int type;
    private int user_id;
    /**
     * Separate from user_id; no constructor fills it, only setUid.
     */
    private int uid;
    private String name;
    private String logo;
    private String desc;
    private String coverUrl;
    private int subcount;
    private boolean issubscribed;
    private boolean isupdated;
    private int specialType;
    private int specialIndex;
    private int isVivaCity;
    private int corner;
    private int bannerSequence;
    private int topSequence;
    /**
     * Boxed so it can be null; no constructor sets it, so it stays null until setTagId.
     */
    private Integer tagId;

    public Subscription() {
    }

    /**
     * 杂志页的“猜你喜欢”标签
     */
    public Subscription(int user_id) {
        // Negative sentinel id with type 1 marks this tab; since equality uses id and type, every
        // instance from this constructor equals every other.
        this.id = -2;
        this.type = 1;
        this.user_id = user_id;
        this.name = "猜你喜欢";
    }

    /**
     * 杂志页的“杂志汇”标签
     */
    public Subscription(int user_id, String name) {
        // Uses sentinel -6 rather than -2, so it never equals the tab from the one-argument
        // constructor, whatever name is given.
        this.id = -6;
        this.type = 1;
        this.user_id = user_id;
        this.name = name;
    }

    public Subscription(int user_id, String name, int id) {
        // type is not set here and stays 0, so this only equals another subscription with the same
        // id and type 0.
        this.id = id;
        this.user_id = user_id;
        this.name = name;
    }

    public Subscription(int type, String name, int id, int user_id) {
        this.type = type;
        this.name = name;
        this.id = id;
        this.user_id = user_id;
    }

    /**
     * 自媒体订阅
     */
    public Subscription(TopicItem topic) {
        // user_id stays 0 and both flags false; topic must not be null.
        this.id = topic.getId();
        // Type 10 keeps these distinct from a subscription of another type that has the same id.
        this.type = 10;
        this.name = topic.getTitle();
        this.coverUrl = topic.getImg();
        this.subcount = topic.getSubCount();
    }

    /**
     * @param json 订阅数据
     * @param user_id 用户id
     * @param issubscribed 是否为用户已订阅的数据
     */
    public Subscription(JSONObject json, int user_id, boolean issubscribed) {
        // json must not be null: it is read without a check, unlike the other models. Missing keys
        // give 0, false or an empty string.
        this.user_id = user_id;
        this.issubscribed = issubscribed;
        id = json.optInt("id");
        type = json.optInt("type");
        name = json.optString("name");
        logo = json.optString("logo");
        desc = json.optString("desc");
        coverUrl = json.optString("coverUrl");
        // JSON keys differ in case from the fields: subCount fills subcount and isUpdated fills
        // isupdated.
        subcount = json.optInt("subCount");
        isupdated = json.optBoolean("isUpdated");
        specialType = json.optInt("specialType");
        specialIndex = json.optInt("specialIndex");
        isVivaCity = json.optInt("isVivaCity");
        corner = json.optInt("corner");
        bannerSequence = json.optInt("bannerSequence");
        topSequence = json.optInt("topSequence");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getSubcount() {
        return subcount;
    }

    public void setSubcount(int subcount) {
        this.subcount = subcount;
    }

    public boolean isIssubscribed() {
        return issubscribed;
    }

    public void setIssubscribed(boolean issubscribed) {
        this.issubscribed = issubscribed;
    }

    public boolean isIsupdated() {
        return isupdated;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public int getSpecialType() {
        return specialType;
    }

    public void setIsupdated(boolean isupdated) {
        this.isupdated = isupdated;
    }

    public int getUid() {
        return uid;
    }

    public void setBannerSequence(int bannerSequence) {
        this.bannerSequence = bannerSequence;
    }

    public void setTopSequence(int topSequence) {
        this.topSequence = topSequence;
    }

    public int getSpecialIndex() {
        return specialIndex;
    }

    public void setSpecialIndex(int specialIndex) {
        this.specialIndex = specialIndex;
    }

    public int getIsVivaCity() {
        return isVivaCity;
    }

    public int getCorner() {
        return corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public int getBannerSequence() {
        return bannerSequence;
    }

    public int getTopSequence() {
        return topSequence;
    }

    public Integer getTagId() {
        return tagId;
    }

    public void setTagId(Integer tagId) {
        this.tagId = tagId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Subscription)) {
            return false;
        }
        Subscription other = (Subscription) o;
        // tagId, uid and user_id are ignored, so changing them never alters equality.
        return id == other.id && type == other.type;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal objects share a hash; e.g.
        // id 5 and type 1 give 5*31+1 = 156. Large ids wrap around in int arithmetic, which keeps
        // it consistent.
        return id * 31 + type;
    }
}
