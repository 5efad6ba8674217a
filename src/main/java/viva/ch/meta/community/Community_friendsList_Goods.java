/*
 * Immutable holder for a worn item's id, type and image address. All three are fixed in the only
 * constructor, and only getters are exposed.
 */
package viva.ch.meta.community;

import java.io.Serializable;

/**
 * 好友列表中用户佩戴的物品
 */
public class Community_friendsList_Goods implements Serializable {

    private static final long serialVersionUID = 6623017745L;

    private int id;
    private int type;
    private String img;

    public Community_friendsList_Goods(int id, int type, String img) {
        this.id = id;
        this.type = type;
        this.img = img;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getImg() {
        return img;
    }
}
