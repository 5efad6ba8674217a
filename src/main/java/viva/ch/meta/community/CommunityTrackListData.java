/*
 * Parses a page of footprint entries and the cursor for the next page.
 */
package viva.ch.meta.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区足迹的一页：足迹列表及下一页的起点 ot（本页最早一条的时间）
 */
public class CommunityTrackListData implements Serializable {

    private static final long serialVersionUID = 5527301946500L;

    private long ot;
    private List<CommunityTrack> list;

    public CommunityTrackListData() {
        list = new ArrayList<CommunityTrack>();
    }

    public CommunityTrackListData(JSONObject json) {
        // Chaining to the no-argument constructor keeps list non-null even when json is null or
        // has no "list".
        this();
        if (json == null) {
            return;
        }
        // Read as given, and 0 when the key is missing.
        ot = json.optLong("ot");
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Non-object entries are skipped.
                if (item != null) {
                    list.add(new CommunityTrack(item));
                }
            }
        }
    }

    public long getOt() {
        return ot;
    }

    public List<CommunityTrack> getList() {
        return list;
    }
}
