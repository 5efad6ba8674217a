/*
 * Builds a vote title from a JSON object, reading its "id", "title" and the "inputs" array, each
 * element of which becomes a VoteInputModel kept in array order.
 */
package viva.ch.meta.vote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteInputTitleModel {

    int id;
    String title;
    ArrayList<VoteInputModel> voteInputModels;


    /**
     * A missing key or a wrong type makes the org.json getters throw JSONException, so the
     * constructor fails instead of returning a partly filled object; an empty "inputs" array gives
     * an empty list.
     */
    public VoteInputTitleModel(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getInt("id"));
        setTitle(jsonObject.getString("title"));
        voteInputModels=new ArrayList<>();
        JSONArray array=jsonObject.getJSONArray("inputs");
        for (int i=0;i<array.length();i++){
            VoteInputModel voteInputModel=new VoteInputModel(array.getJSONObject(i));
            voteInputModels.add(voteInputModel);
        }

    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<VoteInputModel> getVoteInputModels() {
        return voteInputModels;
    }

    public void setVoteInputModels(ArrayList<VoteInputModel> voteInputModels) {
        this.voteInputModels = voteInputModels;
    }


}
