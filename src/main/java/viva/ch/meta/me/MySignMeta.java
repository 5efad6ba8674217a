/*
 * Parses the month's sign-in data in one pass, exposing getters only: scalar fields first, then
 * the day list into MySignUserMeta entries and the award into MySignAward.
 */
package viva.ch.meta.me;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本月签到数据：今天（yyyyMMdd）、金币数、补签价格、每天的签到状态、奖励及是否已领取（"1" 已领）.
 */
public class MySignMeta implements Serializable {

    private static final long serialVersionUID = 1705398264307L;

    private String today;
    private int currency;
    private String mPrice;
    private List<MySignUserMeta> mList;
    private MySignAward mAward;
    private String mRecevied;

    public MySignMeta(JSONObject json) {
        if (json == null) {
            return;
        }
        today = json.optString("today");
        currency = json.optInt("currency");
        mPrice = json.optString("price");
        // Kept as a string as given; the key is "received" though the field is spelled mRecevied.
        mRecevied = json.optString("received");
        // Without a "list" array mList stays null rather than empty; entries that are not objects
        // are skipped, so the list can be shorter than the array.
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            mList = new ArrayList<MySignUserMeta>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    mList.add(new MySignUserMeta(item));
                }
            }
        }
        // mAward stays null when "award" is missing or not an object.
        JSONObject award = json.optJSONObject("award");
        if (award != null) {
            mAward = new MySignAward(award);
        }
    }

    public String getToday() {
        return today;
    }

    public int getCurrency() {
        return currency;
    }

    public String getmPrice() {
        return mPrice;
    }

    public List<MySignUserMeta> getmList() {
        return mList;
    }

    public MySignAward getmAward() {
        return mAward;
    }

    public String getmRecevied() {
        return mRecevied;
    }
}
