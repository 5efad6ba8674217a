/*
 * A self-media category id and name, filled from JSON or by setters.
 */
package viva.ch.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 自媒体分类
 */
public class SelfMediaCategoryEntry implements Serializable {

    private static final long serialVersionUID = 3268958222007L;

    private int id;
    private String name;

    public SelfMediaCategoryEntry() {
    }

    public SelfMediaCategoryEntry(JSONObject json) {
        if (json == null) {
            // Null JSON leaves id 0 and name null; missing keys read as 0 and an empty name.
            return;
        }
        id = json.optInt("id");
        name = json.optString("name");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
