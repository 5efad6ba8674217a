/*
 * Decides from the default SharedPreferences whether guide pages should appear. A first launch is
 * read from the "isFirst" flag, which defaults to true until setIsFirstToApp clears it. An update
 * is detected by comparing the app's version code with the one stored by saveVersionCodeToSP. The
 * main guide also requires the stored "guideVersion" to be below the constant in
 * isGuideVersionDifferent, while the day-label guide shows on any update.
 */
package viva.ch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import viva.ch.app.VivaApplication;

/**
 * 控制引导页的显示的工具类
 */
public class GuideShowJudgementUtil {
    public static void setIsFirstToApp(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isFirst", false).apply();
    }

    public static boolean getIsFirstToApp(Context context) {
        // Only this method falls back to the application context; the other methods use whatever
        // context they are given.
        if (context == null) {
            context = VivaApplication.getAppContext();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("isFirst", true);
    }

    public static boolean isNeedShowGuide(Context context) {
        return getIsFirstToApp(context) || (isJustUpdated(context) && isGuideVersionDifferent(context));
    }

    public static boolean isNeedShowDayLabelGuide(Context context) {
        return getIsFirstToApp(context) || isJustUpdated(context);
    }

    /**
     * 返回是当前新引导页是否与上一版本不同,以防有可能更新，但是引导页不改的情况
     */
    private static boolean isGuideVersionDifferent(Context context) {
        // With no stored value, the default 0 makes this compare 1 > 0 and return true.
        int currentGuideVersion = 1;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int lastVersion = sp.getInt("guideVersion", 0);
        return currentGuideVersion > lastVersion;
    }

    public static boolean isJustUpdated(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Until saveVersionCodeToSP runs, the default 0 makes any real version code count as just
        // updated.
        int versionCode = sp.getInt("versionCode", 0);
        int currentVersionCode = VivaApplication.getVersionCode(context);
        return currentVersionCode > versionCode;
    }

    public static void saveVersionCodeToSP(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        int versionCode = VivaApplication.getVersionCode(VivaApplication.getAppContext());
        editor.putInt("versionCode", versionCode);
        editor.apply();
    }
}
