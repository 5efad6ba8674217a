/*
 * Like information for an item: a type, the like count and the users who liked it, parsed from
 * JSON with each list entry turned into a LikeUserImg.
 */
package viva.ch.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章的点赞信息：点赞数与点赞用户头像
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 4410259064L;

    private int type;
    private int likeCount;
    /**
     * Created empty, so getLikeUserList never returns null; it returns this live list, so changes
     * made to it change this object.
     */
    private ArrayList<LikeUserImg> likeUserList = new ArrayList<LikeUserImg>();

    public UserInfo() {
    }

    public UserInfo(JSONObject json) {
        // Unlike the other beans here, json must not be null, because the first optInt call would
        // throw.
        type = json.optInt("type");
        likeCount = json.optInt("likeCount");
        JSONArray array = json.optJSONArray("likeUserList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than added as empty images.
                if (item != null) {
                    likeUserList.add(new LikeUserImg(item));
                }
            }
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public ArrayList<LikeUserImg> getLikeUserList() {
        return likeUserList;
    }
}
