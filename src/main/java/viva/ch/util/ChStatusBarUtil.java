/*
 * Switches the status bar to light mode, which gives dark icons and text, by adding a system UI
 * flag on the window's decor view. It acts only for type 3 on Android 6.0 (API 23) or later; every
 * other input returns false and leaves the window unchanged.
 */
package viva.ch.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 状态栏文字颜色。type 1 为 MIUI、2 为 Flyme（这两种靠各自系统的窗口标志，这里没有），
 * 3 为 Android 6.0 及以上的系统做法：浅色状态栏、深色文字。
 */
public class ChStatusBarUtil {

    /** 返回是否已设成浅色状态栏（深色文字） */
    public static boolean StatusBarLightMode(Activity activity, int type) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older systems fall through
        // to false.
        if (type == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            View decor = window.getDecorView();
            // OR-ing the new flag into the current value keeps any system UI flags that were
            // already set, such as fullscreen or layout flags.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return true;
        }
        return false;
    }
}
