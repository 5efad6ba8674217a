/*
 * Serializable chapter detail parsed from JSON once; only hot can be changed afterwards.
 */
package viva.ch.meta.comic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 章节详情
 */
public class ChapterDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private int type;
    private int count;// 图片总数
    private int hot;

    /**
     * jso must not be null, or the first optString call throws NullPointerException. Missing keys
     * give empty strings or 0.
     */
    public ChapterDetail(JSONObject jso) {
        id = jso.optString("id");
        title = jso.optString("title");
        type = jso.optInt("type");
        count = jso.optInt("count");
        hot = jso.optInt("hot");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getHot() {
        return hot;
    }

    /**
     * The only setter in the class, for updating hot after parsing.
     */
    public void setHot(int hot) {
        this.hot = hot;
    }
}
