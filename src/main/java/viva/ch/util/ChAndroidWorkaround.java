/*
 * Decides whether the screen shows an on-screen navigation bar. It prefers the system's own bool
 * resource and only falls back to checking for hardware keys when that resource can't be found.
 */
package viva.ch.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * 设备差异的处理：判断手机是否有屏幕底部的虚拟导航栏。
 */
public class ChAndroidWorkaround {

    /** 有虚拟导航栏时为 true：系统资源 config_showNavigationBar，没有时看有无实体返回/菜单键。 */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // getIdentifier looks the framework resource up by name and returns 0 when this build of
        // the system doesn't define it, which sends control to the key-based fallback.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return rs.getBoolean(id);
        }
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // The fallback treats a device with neither a permanent menu key nor a back key as one
        // that must draw its navigation bar on screen.
        return !hasMenuKey && !hasBackKey;
    }
}
