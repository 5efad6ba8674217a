package viva.ch.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.ch.meta.community.Goods;

/**
 * 联系人（社区用户）
 */
public class ContactsInfo implements Serializable {

    private static final long serialVersionUID = 871044970007L;

    private int uid;
    private String nickName;
    private String headIcon;
    private String title;
    private int lvl;
    private int status;
    private List<Goods> goods;

    public ContactsInfo() {
    }

    public ContactsInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optInt("uid");
        nickName = json.optString("nickName");
        headIcon = json.optString("headIcon");
        title = json.optString("title");
        lvl = json.optInt("lvl");
        status = json.optInt("status");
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

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }
}
