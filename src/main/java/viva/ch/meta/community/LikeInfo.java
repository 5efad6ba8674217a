/*
 * Parses a post's like count, a liked flag and the listed liking users, building one LikeUser for
 * each object entry.
 */
package viva.ch.meta.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞信息
 */
public class LikeInfo implements Serializable {

    private static final long serialVersionUID = 543115181007L;

    private int likeCount;
    private boolean liked;
    private List<LikeUser> likeUser;

    public LikeInfo() {
    }

    public LikeInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // Read on its own, not derived from likeUser, so the count can be larger than the list.
        likeCount = json.optInt("likeCount");
        // optBoolean gives false when the key is missing.
        liked = json.optBoolean("liked");
        // Non-null after parsing non-null input, and empty when the array is absent; the null path
        // and the no-argument constructor leave it null. Non-object entries are skipped.
        likeUser = new ArrayList<LikeUser>();
        JSONArray array = json.optJSONArray("likeUser");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    likeUser.add(new LikeUser(item));
                }
            }
        }
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public List<LikeUser> getLikeUser() {
        return likeUser;
    }

    public void setLikeUser(List<LikeUser> likeUser) {
        this.likeUser = likeUser;
    }
}
