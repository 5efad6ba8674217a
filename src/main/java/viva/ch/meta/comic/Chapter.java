/*
 * Serializable comic chapter parsed from JSON in its only constructor, with read-only getters
 * afterwards.
 */
package viva.ch.meta.comic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 漫画章节
 */
public class Chapter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private int imageTotal;
    private int isNew;// 1 新

    /**
     * jso must not be null. Missing string keys give an empty string and missing numbers give 0,
     * so isNew is 0 unless the server sends 1.
     */
    public Chapter(JSONObject jso) {
        id = jso.optString("id");
        name = jso.optString("name");
        imageTotal = jso.optInt("imageTotal");
        isNew = jso.optInt("isNew");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImageTotal() {
        return imageTotal;
    }

    public int getIsNew() {
        return isNew;
    }
}
