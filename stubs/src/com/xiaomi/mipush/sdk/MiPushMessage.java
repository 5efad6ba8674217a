/*
 * Stand-in for Xiaomi push's MiPushMessage (com.xiaomi.mipush.sdk), which no registry serves: one
 * pushed message, read by PushMessageReceiver from a broadcast's extras. The app reads its extra
 * fields as a JSONObject (viva.ch.meta.PushMessageModel).
 */
package com.xiaomi.mipush.sdk;

import org.json.JSONObject;

public class MiPushMessage {

    private final int mPassThrough;
    private final JSONObject mExtra;

    MiPushMessage(int passThrough, JSONObject extra) {
        mPassThrough = passThrough;
        mExtra = extra;
    }

    /** 1 for a pass-through message, 0 for a notification. */
    public int getPassThrough() {
        return mPassThrough;
    }

    public JSONObject getExtra() {
        return mExtra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{passThrough=" + mPassThrough + ", extra=" + mExtra + "}";
    }
}
