/*
 * Holds one interest tag, with plain getters and setters: id, name, description, two icon strings
 * and the subscriptions under it.
 */
package viva.ch.meta.guidance;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 兴趣标签及其下的订阅
 */
public class OtherTagModel implements Serializable {

    private static final long serialVersionUID = 50282873007L;

    private int id;
    private String name;
    private String desc;
    private String icon1;
    private String icon2;
    /**
     * Declared as List, so any implementation may be set; AllTagModel passes an ArrayList.
     */
    private List<Subscription> subscriptionList;

    public OtherTagModel() {
    }

    /**
     * Reads only the tag's own fields; subscriptionList is not parsed here and stays null until
     * setSubscriptionList is called, as AllTagModel does. A missing key gives 0 or an empty
     * string, while a null json leaves the strings null.
     */
    public OtherTagModel(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        name = json.optString("name");
        desc = json.optString("desc");
        icon1 = json.optString("icon1");
        icon2 = json.optString("icon2");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon1() {
        return icon1;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public List<Subscription> getSubscriptionList() {
        return subscriptionList;
    }

    public void setSubscriptionList(List<Subscription> subscriptionList) {
        this.subscriptionList = subscriptionList;
    }
}
