/*
 * Holds the monthly sign-in reward, read-only after parsing; every value is kept as a string.
 */
package viva.ch.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 本月连续签到的奖励：名称、类型（"2" 为限量实物，redCount 为剩余数量）和图片.
 */
public class MySignAward implements Serializable {

    private static final long serialVersionUID = 9023551840207L;

    private String mName;
    private String mType;
    private String mRedCount;
    private String mImageUrl;

    public MySignAward(JSONObject json) {
        if (json == null) {
            return;
        }
        mName = json.optString("name");
        mType = json.optString("type");
        // Defaults to "0" only when the key is missing; a null json leaves it null instead, so
        // callers comparing counts must handle both.
        mRedCount = json.optString("redCount", "0");
        mImageUrl = json.optString("imageUrl");
    }

    public String getmName() {
        return mName;
    }

    public String getmType() {
        return mType;
    }

    public String getmRedCount() {
        return mRedCount;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }
}
