/*
 * Holds the user's contribution statistics as read from JSON: today's and the total contribution,
 * plus a count and the contribution it earned for each of reading, commenting, sharing, collecting
 * and heat. Every value is taken as given; nothing is summed or checked here, so the total need
 * not equal the parts.
 */
package viva.ch.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 我的贡献值统计
 */
public class MyContributeModel implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3113275784007L;

    private int todayContr;
    /**
     * Both the field and its JSON key use the spelling totelContr, so the key string must stay as
     * is to match the data.
     */
    private int totelContr;
    /**
     * Each Count and Contr pair below holds how many times an action happened and the contribution
     * from it, e.g. readCount and readContr.
     */
    private int readCount;
    private int readContr;
    private int commentCount;
    private int commentContr;
    private int shareCount;
    private int shareContr;
    private int collectCount;
    private int collectContr;
    private int heatCount;
    private int heatContr;

    public MyContributeModel() {
    }

    /**
     * A null json leaves all twelve values 0, the same as a JSON object missing every key, so zero
     * cannot tell absent data from a real zero.
     */
    public MyContributeModel(JSONObject json) {
        if (json == null) {
            return;
        }
        todayContr = json.optInt("todayContr");
        totelContr = json.optInt("totelContr");
        readCount = json.optInt("readCount");
        readContr = json.optInt("readContr");
        commentCount = json.optInt("commentCount");
        commentContr = json.optInt("commentContr");
        shareCount = json.optInt("shareCount");
        shareContr = json.optInt("shareContr");
        collectCount = json.optInt("collectCount");
        collectContr = json.optInt("collectContr");
        // Non-numeric values also become 0 through optInt rather than throwing.
        heatCount = json.optInt("heatCount");
        heatContr = json.optInt("heatContr");
    }

    public int getTodayContr() {
        return todayContr;
    }

    public void setTodayContr(int todayContr) {
        this.todayContr = todayContr;
    }

    public int getTotelContr() {
        return totelContr;
    }

    public void setTotelContr(int totelContr) {
        this.totelContr = totelContr;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadContr() {
        return readContr;
    }

    public void setReadContr(int readContr) {
        this.readContr = readContr;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentContr() {
        return commentContr;
    }

    public void setCommentContr(int commentContr) {
        this.commentContr = commentContr;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getShareContr() {
        return shareContr;
    }

    public void setShareContr(int shareContr) {
        this.shareContr = shareContr;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getCollectContr() {
        return collectContr;
    }

    public void setCollectContr(int collectContr) {
        this.collectContr = collectContr;
    }

    public int getHeatCount() {
        return heatCount;
    }

    public void setHeatCount(int heatCount) {
        this.heatCount = heatCount;
    }

    public int getHeatContr() {
        return heatContr;
    }

    public void setHeatContr(int heatContr) {
        this.heatContr = heatContr;
    }
}
