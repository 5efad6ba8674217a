/*
 * Small checks used around push tags: whether a string is blank, whether it uses only the allowed
 * tag and alias characters, and whether the active network is connected.
 */
package viva.ch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 推送标签用到的小工具。
 */
public class JPushUtil {

    /** 推送标签与别名允许的字符：字母、数字、汉字和 _!@#$&*+=.| */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isEmpty(String s) {
        // Returns true for null, for "" and for strings made only of whitespace such as "  ".
        return TextUtils.isEmpty(s) || s.trim().length() == 0;
    }

    public static boolean isValidTagAndAlias(String s) {
        // Because of the + quantifier an empty string is invalid; inside the class, $, . and | are
        // literal characters.
        return s != null && TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
