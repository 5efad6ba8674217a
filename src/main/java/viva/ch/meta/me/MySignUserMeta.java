/*
 * Holds one day cell of the sign-in calendar; both fields start as empty strings, so a no-argument
 * or null-json instance never returns null.
 */
package viva.ch.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 签到日历中的一天：日期 yyyyMMdd，状态 "1" 已签、"0" 未签。无参构造的是月初前的空白格（日期为空）.
 */
public class MySignUserMeta implements Serializable {

    private static final long serialVersionUID = 4280917735107L;

    private String mDate = "";
    private String mStatus = "";

    public MySignUserMeta() {
    }

    public MySignUserMeta(JSONObject json) {
        if (json == null) {
            return;
        }
        mDate = json.optString("date");
        mStatus = json.optString("status");
    }

    public String getmDate() {
        return mDate;
    }

    public String getmStatus() {
        return mStatus;
    }

    /**
     * The only setter, so status can change while the date stays fixed.
     */
    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }
}
