/*
 * Serializable brand reference with id, name and icon URL, filled either from JSON or through
 * setters.
 */
package viva.ch.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文章所属的杂志品牌
 */
public class NewMeta_Brand_Mag implements Serializable {

    private static final long serialVersionUID = 3274336775007L;

    private String id;
    private String name;
    private String iconUrl;

    public NewMeta_Brand_Mag() {
    }

    public NewMeta_Brand_Mag(JSONObject json) {
        // With a null json the three fields stay null, as with the no-argument constructor. From
        // JSON, missing keys give empty strings instead.
        if (json == null) {
            return;
        }
        id = json.optString("id");
        name = json.optString("name");
        iconUrl = json.optString("iconUrl");
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
