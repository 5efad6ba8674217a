/*
 * A contact built on CommunityUserModel that adds a setGoods accepting any List.
 */
package viva.ch.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import viva.ch.meta.community.CommunityUserModel;
import viva.ch.meta.community.Goods;

/**
 * 联系人（社区用户）
 */
public class ContactsInfo extends CommunityUserModel {

    private static final long serialVersionUID = 871044970007L;

    public ContactsInfo() {
    }

    public ContactsInfo(JSONObject json) {
        super(json);
    }

    public void setGoods(List<Goods> goods) {
        // Hands on a new ArrayList copy, so later changes to the caller's list are not seen; null
        // stays null.
        setGoods(goods == null ? null : new ArrayList<Goods>(goods));
    }
}
