/*
 * Holds the user's settings as read once from a JSON object in the constructor and exposed only
 * through getters. A null object skips all parsing and leaves every field at its Java default.
 */
package viva.ch.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户设置：资料（手机、地区、生日）、资料完整度和推送开关（1 开，0 关）.
 */
public class UserSettingModel implements Serializable {

    private static final long serialVersionUID = 3311582906507L;

    private String phone;
    private String area;
    private String birthday;
    private int integarlity;
    private int master;
    private int dynamic;
    private int sys;

    public UserSettingModel(JSONObject json) {
        // On a null object the push switches stay 0 (off), unlike the default of 1 used when only
        // the keys are absent.
        if (json == null) {
            return;
        }
        // For a non-null object, optString gives "" for a missing key, so phone, area and birthday
        // are empty strings rather than null.
        phone = json.optString("phone");
        // The area is read from the "address" key, not "area".
        area = json.optString("address");
        birthday = json.optString("birthday");
        integarlity = json.optInt("integrality");
        // 推送开关未下发时按开启处理
        master = json.optInt("master", 1);
        dynamic = json.optInt("dynamic", 1);
        sys = json.optInt("sys", 1);
    }

    public String getPhone() {
        return phone;
    }

    public String getArea() {
        return area;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getIntegarlity() {
        return integarlity;
    }

    public int getMaster() {
        return master;
    }

    public int getDynamic() {
        return dynamic;
    }

    public int getSys() {
        return sys;
    }
}
