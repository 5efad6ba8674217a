/*
 * Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk), which no registry serves. A push
 * service stand-in: calls succeed and nothing is sent; the command names are those a
 * MiPushCommandMessage carries.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static String sRegId;

    private MiPushClient() {
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }

    /** The registration id; null while not registered. */
    public static String getRegId(Context context) {
        return sRegId;
    }
}
