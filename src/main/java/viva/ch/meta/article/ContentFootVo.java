package viva.ch.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文章底部的标签
 */
public class ContentFootVo implements Serializable {

    private static final long serialVersionUID = 3680239685007L;

    private int id;
    private String name;

    public ContentFootVo() {
    }

    public ContentFootVo(JSONObject json) {
        if (json == null) {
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
