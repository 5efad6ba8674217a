/*
 * Parses the full interest-tag response into recommended subscriptions and a list of tags, each
 * tag carrying its own subscriptions. The constructor reads the application context, current user
 * and login id once. It then hands every subscription object in both sections to the shared
 * subscriptions helper, so all of them are built for the same uid.
 */
package viva.ch.meta.guidance;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;

/**
 * 全部兴趣标签：hot 为推荐（热门）订阅，other 为其余标签，每个标签带着它下面的订阅
 * （subscriptionList）。订阅经 Login 的订阅缓存构造，属于当前登录用户。
 */
public class AllTagModel implements Serializable {

    private static final long serialVersionUID = 4105982236L;

    private ArrayList<Subscription> hot;
    private ArrayList<OtherTagModel> other;

    public AllTagModel() {
    }

    public AllTagModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // Resolved once, so every subscription in hot and in each tag is built with the same user
        // and uid.
        Context context = VivaApplication.getAppContext();
        Login login = VivaApplication.getUser(context);
        int uid = Login.getLoginId(context);
        JSONArray hotArray = json.optJSONArray("hot");
        // A missing or non-array "hot" leaves hot null rather than empty, so callers must check
        // for null.
        if (hotArray != null) {
            hot = subscriptions(hotArray, login, uid, context);
        }
        JSONArray otherArray = json.optJSONArray("other");
        if (otherArray != null) {
            other = new ArrayList<OtherTagModel>();
            for (int i = 0; i < otherArray.length(); i++) {
                JSONObject item = otherArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                OtherTagModel tag = new OtherTagModel(item);
                JSONArray subs = item.optJSONArray("subscriptionList");
                // A tag without a subscriptionList still gets an empty list, so
                // getSubscriptionList is non-null for tags built here.
                tag.setSubscriptionList(subs == null ? new ArrayList<Subscription>()
                        : subscriptions(subs, login, uid, context));
                other.add(tag);
            }
        }
    }

    /**
     * Keeps array order and skips entries that are not objects or for which newSubscription
     * returns null; e.g. three entries with one null yield two items.
     */
    private static ArrayList<Subscription> subscriptions(JSONArray array, Login login, int uid, Context context) {
        ArrayList<Subscription> list = new ArrayList<Subscription>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Subscription sub = login.newSubscription(item, uid, false, context);
            if (sub != null) {
                list.add(sub);
            }
        }
        return list;
    }

    public ArrayList<Subscription> getHot() {
        return hot;
    }

    public void setHot(ArrayList<Subscription> hot) {
        this.hot = hot;
    }

    public ArrayList<OtherTagModel> getOther() {
        return other;
    }

    public void setOther(ArrayList<OtherTagModel> other) {
        this.other = other;
    }
}
