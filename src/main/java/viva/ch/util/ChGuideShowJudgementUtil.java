/*
 * Compares the guide version stored in default SharedPreferences with GUIDANCE_VERSION to decide
 * whether the guide screen should open. Bumping the constant makes the guide show again for
 * everyone who saved an older value.
 */
package viva.ch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 判断启动时是否显示引导页（ChGuidanceExActivity）.
 * ChGuidanceGiftFragmentCh 显示引导页时把当前引导页版本以字符串保存在 "guidanceVersion" 中，
 * 保存的版本与当前版本不同（包括第一次启动，还没有保存）时显示引导页.
 */
public class ChGuideShowJudgementUtil {

    /** 当前引导页版本，与 ChGuidanceGiftFragmentCh 保存的值相同 */
    public static final String GUIDANCE_VERSION = "1.0";

    public static boolean isNeedShowGuide(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never saved yields null, which never equals the constant, so the method
        // returns true.
        return !GUIDANCE_VERSION.equals(sp.getString("guidanceVersion", null));
    }
}
