/*
 * Parses one friend-list user: the shared uid, nickname and avatar through the superclass, then
 * the title, summary, level, status, a friends value and the goods the user wears. Unlike
 * CommunityUserModel, each item becomes a Community_friendsList_Goods, and only its id, type and
 * img are kept.
 */
package viva.ch.meta.community;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区好友列表中的一位用户
 */
public class Community_friendsList extends CommunityUser {

    private static final long serialVersionUID = 1246218051007L;

    private String title;
    private String summary;
    private int lvl;
    private int status;
    private int friends;
    private ArrayList<Community_friendsList_Goods> goods;

    public Community_friendsList() {
    }

    public Community_friendsList(JSONObject json) {
        super(json);
        // Needed despite the same check in the superclass, because that return leaves only the
        // superclass constructor.
        if (json == null) {
            return;
        }
        title = json.optString("title");
        summary = json.optString("summary");
        lvl = json.optInt("lvl");
        status = json.optInt("status");
        friends = json.optInt("friends");
        goods = new ArrayList<Community_friendsList_Goods>();
        JSONArray goodsArray = json.optJSONArray("goods");
        if (goodsArray != null) {
            for (int i = 0; i < goodsArray.length(); i++) {
                JSONObject item = goodsArray.optJSONObject(i);
                if (item != null) {
                    // Pulls id, type and img straight out of each item. Missing keys give 0 or an
                    // empty string, and non-object entries are skipped.
                    goods.add(new Community_friendsList_Goods(item.optInt("id"), item.optInt("type"), item.optString("img")));
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * summary has only a getter, so unlike this class's other own fields it cannot change after
     * parsing.
     */
    public String getSummary() {
        return summary;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public ArrayList<Community_friendsList_Goods> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<Community_friendsList_Goods> goods) {
        this.goods = goods;
    }
}
