/*
 * Turns the topicBlockList array into TopicBlock objects, skipping entries that are not objects;
 * json must not be null, since it is read without a check.
 */
package viva.ch.meta.me;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.ch.meta.topic.TopicBlock;

/**
 * 个性化推荐的模块
 */
public class PersonalizedInfo implements Serializable {

    private static final long serialVersionUID = 7730412265L;

    /**
     * Public and never null after construction; empty when the key is missing.
     */
    public ArrayList<TopicBlock> mTopicBlocks;

    public PersonalizedInfo(JSONObject json) {
        mTopicBlocks = new ArrayList<TopicBlock>();
        JSONArray array = json.optJSONArray("topicBlockList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject block = array.optJSONObject(i);
                if (block != null) {
                    mTopicBlocks.add(new TopicBlock(block, null));
                }
            }
        }
    }
}
