/*
 * Reads one newest-list entry's id, title, cover and time from JSON; missing strings become empty
 * and a missing time becomes 0.
 */
package viva.ch.meta.comic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 最新漫画列表项
 */
public class NewestListItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String cover;
    /**
     * The field is boxed, but autoboxing the result of optLong always fills it, so it is never
     * null after construction.
     */
    private Long lastTime;

    public NewestListItem(JSONObject jso) {
        id = jso.optString("id");
        title = jso.optString("title");
        cover = jso.optString("cover");
        lastTime = jso.optLong("lastTime");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public Long getLastTime() {
        return lastTime;
    }
}
