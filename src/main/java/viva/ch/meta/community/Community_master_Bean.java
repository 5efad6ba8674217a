/*
 * Parses a page of friend-list users and the timestamp that bounds it, building one
 * Community_friendsList for each object entry.
 */
package viva.ch.meta.community;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区好友列表的一页
 */
public class Community_master_Bean implements Serializable {

    private static final long serialVersionUID = 2481648433007L;

    private long oldTimeStamp;
    private ArrayList<Community_friendsList> friendsList;

    public Community_master_Bean() {
    }

    public Community_master_Bean(JSONObject json) {
        if (json == null) {
            return;
        }
        oldTimeStamp = json.optLong("oldTimeStamp");
        // Created only for non-null input: the no-argument constructor and the null path leave
        // friendsList null, while a missing array gives an empty list.
        friendsList = new ArrayList<Community_friendsList>();
        JSONArray array = json.optJSONArray("friendsList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (item != null) {
                    friendsList.add(new Community_friendsList(item));
                }
            }
        }
    }

    public long getOldTimeStamp() {
        return oldTimeStamp;
    }

    public ArrayList<Community_friendsList> getFriendsList() {
        return friendsList;
    }
}
