/*
 * Wraps one list entry by parsing the whole JSON object into a TopicContentModel, which is its
 * only state.
 */
package viva.ch.meta.topicfeed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 专题列表中的一项
 */
public class TopicListItemModel implements Serializable {

    private static final long serialVersionUID = 2097331853L;

    private TopicContentModel model;

    public TopicListItemModel(JSONObject json) {
        model = new TopicContentModel(json);
    }

    public TopicContentModel getModel() {
        return model;
    }
}
