/*
 * Adds a title, level, status and worn goods to the base uid, nickname and avatar. The superclass
 * constructor reads the base three before this class reads its own keys.
 */
package viva.ch.meta.community;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区用户
 */
public class CommunityUserModel extends CommunityUser {

    private static final long serialVersionUID = 2852370715007L;

    private String title;
    private int lvl;
    private int status;
    private ArrayList<Goods> goods;

    public CommunityUserModel() {
    }

    public CommunityUserModel(JSONObject json) {
        super(json);
        // Repeated because the superclass's early return does not stop this constructor; without
        // it, optString on null would throw NullPointerException.
        if (json == null) {
            return;
        }
        title = json.optString("title");
        lvl = json.optInt("lvl");
        status = json.optInt("status");
        // goods is non-null after parsing non-null input, and empty when the array is missing; the
        // null path and the no-argument constructor leave it null. Non-object entries are skipped.
        goods = new ArrayList<Goods>();
        JSONArray goodsArray = json.optJSONArray("goods");
        if (goodsArray != null) {
            for (int i = 0; i < goodsArray.length(); i++) {
                JSONObject item = goodsArray.optJSONObject(i);
                if (item != null) {
                    goods.add(new Goods(item));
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

    public ArrayList<Goods> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<Goods> goods) {
        this.goods = goods;
    }
}
