/*
 * Serializable related-magazine entry with id, caption, image, download type and list URL, parsed
 * from JSON or set through setters; only id and img have getters.
 */
package viva.ch.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文章的相关杂志
 */
public class NewMeta_Mag implements Serializable {

    private static final long serialVersionUID = 1419943489007L;

    private String id;
    private String caption;
    private String img;
    private String downType;
    private String listUrl;

    public NewMeta_Mag() {
    }

    public NewMeta_Mag(JSONObject json) {
        // A null json leaves every field null.
        if (json == null) {
            return;
        }
        id = json.optString("id");
        caption = json.optString("caption");
        img = json.optString("img");
        downType = json.optString("downType");
        // listUrl is filled from the JSON key "url", not "listUrl", so renaming either side breaks
        // the mapping.
        listUrl = json.optString("url");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setDownType(String downType) {
        this.downType = downType;
    }

    public void setListUrl(String listUrl) {
        this.listUrl = listUrl;
    }
}
