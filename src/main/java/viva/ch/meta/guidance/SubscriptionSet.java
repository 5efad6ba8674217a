/*
 * Builds a tree of subscription groups from JSON. Each child with a "children" key becomes a
 * nested SubscriptionSet built by this same constructor, and the others become Subscription
 * objects through Login. The group type passes down unchanged, so nested groups without an id also
 * take it as their id.
 */
package viva.ch.meta.guidance;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import viva.ch.meta.Login;

/**
 * 发现页的一组订阅（精品杂志、自媒体分类等）。子项是订阅，或者（带 children 的）下一级分组；
 * 订阅经 Login 的订阅缓存构造。
 */
public class SubscriptionSet implements Serializable {

    private static final long serialVersionUID = 1638204572L;

    private int id;
    private String name;
    private int childCount;
    /**
     * Raw list mixing Subscription and SubscriptionSet items in source order; callers must check
     * each element's type.
     */
    private ArrayList children;

    /**
     * @param type 分组类型（1001 精品杂志，1000 自媒体），数据中没有 id 时作为分组 id
     */
    public SubscriptionSet(JSONObject json, int uid, Login login, Context context, int type) {
        id = json.optInt("id", type);
        name = json.optString("name");
        children = new ArrayList();
        JSONArray array = json.optJSONArray("children");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // has checks only that the key is present: a "children" value that is not an array
                // yields an empty nested group.
                if (item.has("children")) {
                    children.add(new SubscriptionSet(item, uid, login, context, type));
                    continue;
                }
                Subscription sub = login.newSubscription(item, uid, false, context);
                if (sub != null) {
                    children.add(sub);
                }
            }
        }
        // Falls back to the count left after skipping; e.g. three entries, one not an object and
        // one rejected by newSubscription, give childCount 1.
        childCount = json.optInt("childCount", children.size());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public ArrayList getChildren() {
        return children;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }
}
