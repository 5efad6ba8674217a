/*
 * Stand-in for the Youzan shop SDK's YouzanSDK (com.youzan.sdk), which no registry serves. A shop
 * service stand-in: registration succeeds (on the main thread) for a user with a user id, as a new
 * shop user who has bought and paid nothing; logout forgets the user. Nothing leaves the device.
 */
package com.youzan.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

public class YouzanSDK {

    private static YouzanUser sUser;

    private YouzanSDK() {
    }

    public static void asyncRegisterUser(final YouzanUser user, final OnRegister callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.getUserId() == null || user.getUserId().length() == 0) {
                    callback.onFailed(new QueryError("用户信息不完整"));
                } else {
                    sUser = user;
                    callback.onSuccess();
                }
            }
        });
    }

    public static void userLogout(Context context) {
        sUser = null;
    }
}
