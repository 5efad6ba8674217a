package viva.ch.meta.vote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票中的一个选项
 */
public class VoteInputModel {

    int id;
    String name;
    int count;

    /**
     * Needs "id" and "name"; "count" (the votes so far) is optional.
     */
    public VoteInputModel(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("id");
        name = jsonObject.getString("name");
        count = jsonObject.optInt("count");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
