/*
 * Stand-in for MobTech's com.mob.tools.utils.DeviceHelper (shipped with ShareSDK), which no
 * registry serves. Only getApplication(): the running process's Application object.
 */
package com.mob.tools.utils;

import android.app.Application;

public class DeviceHelper {

    private DeviceHelper() {
    }

    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
