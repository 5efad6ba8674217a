/*
 * Holds whether the current user follows a topic, the follower count and a list of follower users.
 * The JSON constructor fills the list from "userModelList" and skips entries that are not objects.
 * The no-argument constructor and setters let callers build or update the model in code.
 */
package viva.ch.meta.topicfeed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题的关注信息：当前用户是否关注、关注人数与关注者头像
 */
public class TopicFollowInfoModel implements Serializable {

    private static final long serialVersionUID = 6120447810033L;

    /** 1 已关注，0 未关注 */
    private int follow;
    private int followCount;
    /**
     * Initialized eagerly so the list is empty, not null, when the JSON lacks the array or the
     * empty constructor is used. setUserModelList can still replace it with any list, including
     * null.
     */
    private ArrayList<TopicUserModel> userModelList = new ArrayList<TopicUserModel>();

    public TopicFollowInfoModel() {
    }

    public TopicFollowInfoModel(JSONObject json) {
        follow = json.optInt("follow");
        // The count is the server's total and is not derived from the size of userModelList.
        followCount = json.optInt("followCount");
        JSONArray array = json.optJSONArray("userModelList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    userModelList.add(new TopicUserModel(item));
                }
            }
        }
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public ArrayList<TopicUserModel> getUserModelList() {
        return userModelList;
    }

    public void setUserModelList(ArrayList<TopicUserModel> userModelList) {
        this.userModelList = userModelList;
    }
}
