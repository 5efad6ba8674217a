/*
 * Stand-in for Xiaomi push's PushMessageReceiver (com.xiaomi.mipush.sdk), which no registry serves.
 * The app's receiver extends it; a broadcast delivered to it becomes a call:
 * with a "command" extra, onCommandResult gets a MiPushCommandMessage ("command",
 * "commandArguments" string list, "resultCode" long, "reason"); otherwise onReceiveMessage gets a
 * MiPushMessage ("passThrough" int, the string extras as the JSONObject of getExtra()).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (extras.containsKey("command")) {
            ArrayList<String> arguments = extras.getStringArrayList("commandArguments");
            onCommandResult(context, new MiPushCommandMessage(extras.getString("command"),
                    arguments != null ? arguments : new ArrayList<String>(),
                    extras.getLong("resultCode"), extras.getString("reason")));
        } else {
            JSONObject extra = new JSONObject();
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String) {
                    try {
                        extra.put(key, extras.getString(key));
                    } catch (JSONException e) {
                        // a null key: skipped
                    }
                }
            }
            onReceiveMessage(context, new MiPushMessage(extras.getInt("passThrough"), extra));
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
