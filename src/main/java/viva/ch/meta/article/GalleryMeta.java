/*
 * Serializable gallery summary parsed from JSON in its only constructor. Every field has a getter,
 * and hot is the only value that can be changed afterwards.
 */
package viva.ch.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图集信息
 */
public class GalleryMeta implements Serializable {

    private static final long serialVersionUID = 2837203689007L;

    private String id;
    private String type;
    private String title;
    private String cover;
    private String source;
    private String author;
    private String tag;
    private String url;
    private String priurl;
    private String time;
    private int count;
    private int hot;

    public GalleryMeta(JSONObject json) {
        // A null json leaves all strings null and count and hot at 0. With no no-argument
        // constructor, this is the only way to get an empty instance.
        if (json == null) {
            return;
        }
        // Missing string keys become an empty string, so an instance parsed from a non-null object
        // has no null strings.
        id = json.optString("id");
        type = json.optString("type");
        title = json.optString("title");
        cover = json.optString("cover");
        source = json.optString("source");
        author = json.optString("author");
        tag = json.optString("tag");
        url = json.optString("url");
        priurl = json.optString("priurl");
        time = json.optString("time");
        // count and hot come from optInt, so a missing key or a value that cannot be read as a
        // number gives 0.
        count = json.optInt("count");
        hot = json.optInt("hot");
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getSource() {
        return source;
    }

    public String getAuthor() {
        return author;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getPriurl() {
        return priurl;
    }

    public String getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public int getHot() {
        return hot;
    }

    /**
     * Lets the caller update hot locally after parsing.
     */
    public void setHot(int hot) {
        this.hot = hot;
    }
}
