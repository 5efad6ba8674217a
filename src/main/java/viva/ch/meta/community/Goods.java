/*
 * Reads a worn item's id, type, status and image address from JSON; missing keys give 0 or an
 * empty string, and null input leaves the defaults. Every field has a setter, but only type and
 * img can be read back.
 */
package viva.ch.meta.community;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户佩戴的物品
 */
public class Goods implements Serializable {

    private static final long serialVersionUID = 817359091007L;

    private int id;
    private int type;
    private int status;
    private String img;

    public Goods() {
    }

    public Goods(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        type = json.optInt("type");
        status = json.optInt("status");
        img = json.optString("img");
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public String getImg() {
        return img;
    }
}
