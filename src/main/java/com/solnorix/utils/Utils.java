/*
 * Static helpers for the ad views: resource ids looked up by name, dp/px conversion, time strings,
 * per-day show counters in one SharedPreferences file, number parsing with fallbacks, image
 * loading handed to the listener that AdManager holds, GIF HTML pages, system UI flags, DES
 * decryption of hex text and a storage-mounted check. The methods keep no state apart from the
 * shared date formatter. The per-day counters build their keys from today's date, so each calendar
 * day starts a fresh count.
 */
package com.solnorix.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solnorix.manager.AdManager;
import com.solnorix.manager.MediaManager;
import com.solnorix.model.AdData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Utils {
    /**
     * Every preference helper below opens this one file, so show counters and cache times share a
     * single store.
     */
    private static final String PREFERENCE_NAME = "Ad_SDK";
    /**
     * Gives the yyyy-MM-dd part of the per-day counter keys; one static instance is reused by
     * every call.
     */
    private static SimpleDateFormat YEARMONTHDAY = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Looks the name up among the host app's resources; Resources.getIdentifier returns 0 when no
     * resource of that type has that name, and the sibling lookups below behave the same way.
     */
    public static int getLayoutId(Context context, String id) {
        return context.getResources().getIdentifier(id, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String id) {
        return context.getResources().getIdentifier(id, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String id) {
        return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String id) {
        return context.getResources().getIdentifier(id, "style", context.getPackageName());
    }

    public static int getId(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String id) {
        return context.getResources().getIdentifier(id, "color", context.getPackageName());
    }

    public static int getArrayId(Context context, String id) {
        return context.getResources().getIdentifier(id, "array", context.getPackageName());
    }

    public static int getAnimId(Context context, String id) {
        return context.getResources().getIdentifier(id, "anim", context.getPackageName());
    }

    /**
     * Rounds half up, e.g. 10dp at density 2.0 gives 10*2+0.5 = 20.5, truncated to 20.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px, e.g. 25px at density 1.5 gives 16.67+0.5 = 17.17, truncated to 17.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 秒转换成分/时
     *
     * @param second the second
     * @return the string
     */
    public static String secToTime(long second) {
        String timeStr;
        int hour;
        int minute;
        int restSeconds;
        // intValue keeps only the low 32 bits, so a very large long can come out zero or negative
        // and then return "00:00".
        int totalSeconds = new Long(second).intValue();
        if (totalSeconds <= 0) {
            return "00:00";
        }
        // Under one hour the result is mm:ss, e.g. 125 seconds gives minute 2 and rest 5, so
        // "02:05".
        minute = totalSeconds / 60;
        if (minute < 60) {
            restSeconds = totalSeconds % 60;
            timeStr = unitFormat(minute, false) + ":" + unitFormat(restSeconds, false);
        } else {
            hour = minute / 60;
            // 100 hours or more (360000 seconds and up) is capped at a fixed string.
            if (hour > 99) {
                return "99:59:59";
            }
            minute = minute % 60;
            // Seconds left after whole hours and minutes, e.g. 3725 gives hour 1, minute 2, rest
            // 3725-3600-120 = 5, so "1:02:05", with the hour left unpadded.
            restSeconds = totalSeconds - hour * 3600 - minute * 60;
            timeStr = unitFormat(hour, true) + ":" + unitFormat(minute, false) + ":" + unitFormat(restSeconds, false);
        }
        return timeStr;
    }

    /**
     * Values 0 to 9 get a leading zero unless the flag is true; negatives and values of 10 or more
     * are printed as they are, e.g. (5,false) gives "05", (5,true) gives "5", (12,false) gives
     * "12".
     */
    public static String unitFormat(int i, boolean chaoguo99) {
        String retStr;
        if (i >= 0 && i < 10) {
            if (chaoguo99) {
                retStr = "" + Integer.toString(i);
            } else {
                retStr = "0" + Integer.toString(i);
            }
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Today's date in the device's default time zone, used as the suffix of the per-day count
     * keys.
     */
    private static String formatCurrrentDate() {
        Calendar calendar = Calendar.getInstance();    //得到日历
        return YEARMONTHDAY.format(calendar.getTime());
    }

    /**
     * Returns defaultValue when the key has never been written.
     */
    public static int getSharedPreferences(String key, Context context, int defaultValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean setSharedPreferences(String key, int value, Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static long getSharedPreferences(String key, Context context, long defaultValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static boolean setSharedPreferences(String key, long value, Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    /**
     * Stores under the same file and in the same way as the long setter; the caller picks the key.
     */
    public static boolean setCacheStareTime(String key, long cacheTime, Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putLong(key, cacheTime).commit();
    }

    /**
     * Returns 0 when nothing is stored under the key.
     */
    public static long getCacheEndTime(String key, Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_APPEND).getLong(key, 0);
    }

    /**
     * 获取今天该素材已经显示的次数
     */
    public static int getShowCountInDay(AdData data, Context context) {
        // A null ad counts as never shown.
        if (data == null) {
            return 0;
        }
        // All "INTER" ads share one counter per day keyed by type plus date; every other ad is
        // counted by its planId plus date.
        if (StringUtils.getInstance().isNullOrEmpty(data.type) == false && data.type.equals("INTER")) {
            return getSharedPreferences(data.type + formatCurrrentDate(), context, 0);
        }
        return getSharedPreferences(data.planId + formatCurrrentDate(), context, 0);
    }

    /**
     * 设置该素材今天已播放次数
     */
    public static void setShowCountInDay(AdData data, Context context) {
        if (data == null) {
            return;
        }
        int count;

        // Read, add one, then commit under the same key that getShowCountInDay reads, so a new
        // date starts again at 1.
        if (StringUtils.getInstance().isNullOrEmpty(data.type) == false && data.type.equals("INTER")) {
            String key = data.type + formatCurrrentDate();
            count = getSharedPreferences(key, context, 0);
            ++count;
            setSharedPreferences(key, count, context);
        } else {
            String key = data.planId + formatCurrrentDate();
            count = getSharedPreferences(key, context, 0);
            ++count;
            setSharedPreferences(key, count, context);
        }
    }

    public static int getInteger(String val) {
        return getInteger(val, -1);
    }

    /**
     * Null or empty input and text that Integer.valueOf rejects both give defaultVal, e.g. "12"
     * gives 12 and "abc" gives defaultVal.
     */
    public static int getInteger(String val, int defaultVal) {
        if (StringUtils.getInstance().isNullOrEmpty(val)) {
            return defaultVal;
        }
        try {
            return Integer.valueOf(val);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    public static double getDouble(String val) {
        return getDouble(val, -1);
    }

    /**
     * Same fallback rules as getInteger, but parses with Double.parseDouble.
     */
    public static double getDouble(String val, double defaultVal) {
        if (StringUtils.getInstance().isNullOrEmpty(val)) {
            return defaultVal;
        }
        try {
            return Double.parseDouble(val);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * With needDefaultImage the loader gets the night or day placeholder drawable, otherwise 0;
     * nothing happens when no image listener is registered.
     */
    public static void setImageUrl(Context context, String url, ImageView imageView, boolean needDefaultImage) {
        if (context == null || imageView == null) {
            return;
        }
        if (needDefaultImage) {
            int defaultId;
            if (AdManager.getInstance(context).isNightMode()) {
                defaultId = getDrawableId(context, "ad_bg_default_black");
            } else {
                defaultId = getDrawableId(context, "ad_bg_default");
            }
            if (AdManager.getInstance(context).getOnLoadImageListener() != null) {
                AdManager.getInstance(context).getOnLoadImageListener().loadImage(context, imageView, defaultId, url, null);
            }
            return;
        }
        if (AdManager.getInstance(context).getOnLoadImageListener() != null) {
            AdManager.getInstance(context).getOnLoadImageListener().loadImage(context, imageView, 0, url, null);
        }
    }

    /**
     * Always passes the night or day placeholder drawable and a null last argument.
     */
    public static void setImageUrl(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        int defaultId;
        if (AdManager.getInstance(context).isNightMode()) {
            defaultId = getDrawableId(context, "ad_bg_default_black");
        } else {
            defaultId = getDrawableId(context, "ad_bg_default");
        }

        if (AdManager.getInstance(context).getOnLoadImageListener() != null) {
            AdManager.getInstance(context).getOnLoadImageListener().loadImage(context, imageView, defaultId, url, null);
        }
    }

    /**
     * No placeholder (0); desc is passed through as the loader's last argument.
     */
    public static void setImageUrl(Context context, String url, ImageView imageView, String desc) {
        if (context == null || imageView == null) {
            return;
        }
        if (AdManager.getInstance(context).getOnLoadImageListener() != null) {
            AdManager.getInstance(context).getOnLoadImageListener().loadImage(context, imageView, 0, url, desc);
        }
    }

    /**
     * Loads from a local file with the given width, height and r values; a null file, context or
     * view does nothing.
     */
    public static void setImagePath(Context context, File path, ImageView imageView, int w, int h, int r) {
        if (context == null || path == null || imageView == null) {
            return;
        }
        if (AdManager.getInstance(context).getOnLoadImageListener() != null) {
            AdManager.getInstance(context).getOnLoadImageListener().loadImage(context, path, imageView, w, h, r);
        }
    }

    public static void setImageUrlWithForeverCache(Context context, String url, ImageView imageView, int defaultId, String key) {
        if (context == null || imageView == null) {
            return;
        }
        if (AdManager.getInstance(context).getOnLoadImageListener() != null) {
            // Any defaultId of 0 or below is sent as 0, and key goes in the slot where the other
            // overloads pass null or desc.
            AdManager.getInstance(context).getOnLoadImageListener().loadImage(context, imageView, defaultId > 0 ? defaultId : 0, url, key);
        }
    }

    /**
     * 将gif封装为html格式，这样浏览器就可以显示gif图片了
     *
     * @param url the url
     * @return the gif html
     */
    public static String getGifHtml(Context context, String url, boolean isFullScreen) {
        // An empty string tells callers there is nothing to show.
        if (StringUtils.getInstance().isNullOrEmpty(url)) {
            return "";
        }
        MediaManager mediaManager = new MediaManager();
        mediaManager.setMediaPath(url);
        // The local path is read before saveMedia, so the offline branch depends on a copy saved
        // by an earlier call.
        String localPath = mediaManager.getLocalPath();
        // Online: starts saving a local copy and points the img tag at the remote url.
        if (NetworkUtils.isNetworkAvailable(context)) {

            mediaManager.saveMedia();
            String gifHtmlInfo;
            // Full screen sets both width and height to 100%; otherwise only the width is set, so
            // the height follows the image.
            if (isFullScreen) {
                gifHtmlInfo = "<head> "
                        + "<meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                        + "<body " + "style=\"max-width:100%; max-height:100%;margin:0 auto\">"
                        + "<img " + "src=\"" + url + "\"" + "width=100% height=100%/>" + "</body>"
                        + "</head>\n";
            } else {
                gifHtmlInfo = "<head> " + "<meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                        + "<body " + "style=\"max-width:100%;max-height:100%;margin:0 auto\">"
                        + "<img " + "src=\"" + url + "\"" + "width=100%/>" + "</body>" + "</head>\n";
            }
            return gifHtmlInfo;
        } else if (!StringUtils.getInstance().isNullOrEmpty(localPath) && new File(localPath).exists()) {
            String gifHtmlInfo;

            if (isFullScreen) {
                gifHtmlInfo = "<head> "
                        + "<meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                        + "<body " + "style=\"max-width:100%;max-height:100%;margin:0 auto\">"
                        + "<img " + "src=\"file://" + localPath + "\"" + "width=100% height=100%/>"
                        + "" + "</body>" + "</head>\n";
            } else {
                gifHtmlInfo = "<head> " + "<meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                        + "<body " + "style=\"max-width:100%;max-height:100%;margin:0 auto\">"
                        + "<img " + "src=\"file://" + localPath + "\"" + "width=100%/>" + "" + "</body>"
                        + "</head>\n";
            }
            return gifHtmlInfo;
        }

        // Offline and with no local copy there is nothing to show.
        return "";
    }

    public static void hideSystemUI(Window window) {
        if (window != null) {
            // Dims the bars, hides the status bar and lets the layout extend beneath it.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void showSystemUI(Window window) {
        // On API 14 and above both branches clear FLAG_FULLSCREEN and reset the UI flags; below
        // API 14 the method does nothing.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        }
    }

    /**
     * DES解密
     *
     * @param encrypted 十六进制的加密数据(字母大写)
     * @return 解密后的数据
     * @throws Exception
     */
    public static String decrypt_des_ecb(String encrypted) throws Exception {
        String strKey = "DES_KEY_PLACEHOLDER";
        byte[] raw = strKey.getBytes(); // 密钥
        // The key bytes come from the fixed string above in the platform default charset;
        // DESKeySpec uses the first 8 bytes.
        DESKeySpec dks = new DESKeySpec(raw);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        // ECB mode needs no IV; PKCS5 padding is removed by doFinal, which throws if the padding
        // or key does not match.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        char[] charArray = encrypted.toCharArray();
        // Expects an even number of hex digits, with two characters per output byte.
        byte[] byteArray = new byte[charArray.length >> 1];
        for (int i = 0, j = 0; j < charArray.length; ) {
            // Each pair becomes one byte, e.g. "4A" gives 4<<4 = 64, OR 10, which is 74.
            int high4 = Character.digit(charArray[j++], 16) << 4;
            int low4 = Character.digit(charArray[j++], 16);
            byteArray[i++] = (byte) ((high4 | low4) & 255);
        }
        byte[] decrypted = cipher.doFinal(byteArray);
        // The plaintext bytes are decoded as UTF-8.
        return new String(decrypted, "utf8");
    }

    /**
     * Returns whether the SDCard is exist
     */
    public static boolean isExistSDCard() {
        // True only for MEDIA_MOUNTED; a read-only mount reports a different state and gives
        // false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { //判断sdcard是否已挂载
            return true;
        } else
            return false;   //不存在SD卡
    }
}
