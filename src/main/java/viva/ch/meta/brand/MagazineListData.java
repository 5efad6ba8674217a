/*
 * Parses a brand page response into the brand header and a page of MagazineItem entries from the
 * "list" array.
 */
package viva.ch.meta.brand;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌页数据：品牌信息（brand）与一页往期杂志（list）
 */
public class MagazineListData implements Serializable {

    private static final long serialVersionUID = 33710925871L;

    private Brand brand;
    private ArrayList<MagazineItem> list;

    public MagazineListData(JSONObject json) {
        // The list is created before the null check, so getList never returns null, even when json
        // is null.
        list = new ArrayList<MagazineItem>();
        if (json == null) {
            return;
        }
        JSONObject brandJson = json.optJSONObject("brand");
        // brand stays null when the key is missing or is not an object, so callers must check
        // getBrand.
        if (brandJson != null) {
            brand = new Brand(brandJson);
        }
        JSONArray items = json.optJSONArray("list");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Elements that are not objects are skipped, so the list can be shorter than the
                // array.
                if (item != null) {
                    list.add(new MagazineItem(item));
                }
            }
        }
    }

    public Brand getBrand() {
        return brand;
    }

    public ArrayList<MagazineItem> getList() {
        return list;
    }
}
