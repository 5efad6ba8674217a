/*
 * Brand header parsed from JSON together with its content blocks: each element of "topicBlockList"
 * that is a JSON object becomes a TopicBlock. Only subcount can be changed after parsing.
 */
package viva.ch.meta.brand;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.ch.meta.topic.TopicBlock;

/**
 * 品牌（杂志品牌、专题）：头部信息与它的内容块
 */
public class Brand implements Serializable {

    private static final long serialVersionUID = 20931647003L;

    private int id;
    private int type;
    private String name;
    private String logo;
    private String logoUrl;
    private String desc;
    private int subcount;
    private int publishStatus;
    /**
     * After JSON parsing list is never null, but it stays null with the no-argument constructor or
     * a null json.
     */
    private ArrayList<TopicBlock> list;

    public Brand() {
    }

    public Brand(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        type = json.optInt("type");
        name = json.optString("name");
        logo = json.optString("logo");
        logoUrl = json.optString("logoUrl");
        desc = json.optString("desc");
        // subcount comes from the key "subCount", which has a capital C unlike the field.
        subcount = json.optInt("subCount");
        publishStatus = json.optInt("publishStatus");
        // The list is created before the array is checked, so a missing "topicBlockList" gives an
        // empty list, not null.
        list = new ArrayList<TopicBlock>();
        JSONArray blocks = json.optJSONArray("topicBlockList");
        if (blocks != null) {
            for (int i = 0; i < blocks.length(); i++) {
                JSONObject block = blocks.optJSONObject(i);
                // Elements that are not objects are skipped, and each TopicBlock gets null as its
                // second argument.
                if (block != null) {
                    list.add(new TopicBlock(block, null));
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getSubcount() {
        return subcount;
    }

    /**
     * The only setter in the class, so subcount can be adjusted after parsing without parsing
     * again.
     */
    public void setSubcount(int subcount) {
        this.subcount = subcount;
    }

    /** 出版状态：0 出版中，2 停刊 */
    public int getPublishStatus() {
        return publishStatus;
    }

    public ArrayList<TopicBlock> getList() {
        return list;
    }
}
