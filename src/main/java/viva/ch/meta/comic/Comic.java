/*
 * Reads one comic's fields from a JSON object with the opt* getters, so a missing key yields an
 * empty string or 0 instead of an exception. ComicListModel builds one per array element, and
 * ComicDetailModel builds one for its "comicInfo" block.
 */
package viva.ch.meta.comic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 漫画
 */
public class Comic implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String cover;
    private String description;
    private String authorName;
    private String themes;
    private long lastTime;
    private int isEnd;// 1 完结
    private int isNew;// 1 新, 2 更新
    /**
     * Not read from JSON; it is false after construction and changes only through setIsread.
     */
    private boolean isread;

    public Comic(JSONObject jso) {
        id = jso.optString("id");
        name = jso.optString("name");
        cover = jso.optString("cover");
        description = jso.optString("description");
        authorName = jso.optString("authorName");
        themes = jso.optString("themes");
        // Kept as the raw number from the response, and 0 when the key is absent.
        lastTime = jso.optLong("lastTime");
        isEnd = jso.optInt("isEnd");
        isNew = jso.optInt("isNew");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getThemes() {
        return themes;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public int getIsNew() {
        return isNew;
    }

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }
}
