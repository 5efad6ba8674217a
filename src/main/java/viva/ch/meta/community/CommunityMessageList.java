/*
 * Parses one page of community posts together with its paging timestamps and its new-post count.
 * The JSON constructor goes through the no-argument one, so the post list is non-null after either
 * constructor, even for null input or a missing array.
 */
package viva.ch.meta.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区动态的一页（广场、好友圈、个人主页）：动态列表、本页最早与最新的时间戳（再取更早的一页时
 * 以 oldTimeStamp 为界，为 0 表示没有更早的了）、自上次刷新以来的新动态数
 */
public class CommunityMessageList implements Serializable {

    private static final long serialVersionUID = 9036120577300L;

    private List<CommunitySquareAllModel> communitySquareAllModels;
    private long oldTimeStamp;
    private long newTimeStamp;
    private int updateCount;

    public CommunityMessageList() {
        communitySquareAllModels = new ArrayList<CommunitySquareAllModel>();
    }

    public CommunityMessageList(JSONObject json) {
        this();
        if (json == null) {
            return;
        }
        // The boundaries are copied as given. When absent they read as 0, which the class comment
        // treats as meaning there is no older page.
        oldTimeStamp = json.optLong("oldTimeStamp");
        newTimeStamp = json.optLong("newTimeStamp");
        updateCount = json.optInt("updateCount");
        JSONArray array = json.optJSONArray("communitySquareAllModels");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Non-object entries are skipped, so the list can be shorter than the JSON array.
                if (item != null) {
                    communitySquareAllModels.add(new CommunitySquareAllModel(item));
                }
            }
        }
    }

    public List<CommunitySquareAllModel> getCommunitySquareAllModels() {
        return communitySquareAllModels;
    }

    public long getOldTimeStamp() {
        return oldTimeStamp;
    }

    public long getNewTimeStamp() {
        return newTimeStamp;
    }

    public int getUpdateCount() {
        return updateCount;
    }
}
