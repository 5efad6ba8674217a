/*
 * Holds device and environment values the app reports, kept in static fields so they are computed
 * once or pushed in from outside. Screen size and user-agent are plain setter/getter slots, and
 * they stay 0 or null until set. Android ID and carrier name are looked up lazily and memoized.
 * The device identifier is persisted in the machine_set.xml preferences and rebuilt through a
 * chain of fallbacks when no valid value is stored. Network type and MAC address are read fresh on
 * each call.
 */
package viva.ch.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.Random;

public class ChVivaAppConfigUtils {

    public static final String TAG = ChVivaAppConfigUtils.class.getName();

    /** 屏幕的宽. */
    private static int screenWidth;

    /** 屏幕的高. */
    private static int screenHeight;

    /** The car. */
    private static String car;

    /** The ua. */
    private static String ua;

    /** The android id. */
    private static String androidId;

    /** The imei. */
    private static String IMEI = "";

    /**
     * 获取屏幕的宽.
     * 
     * @return the screen width
     */
    public static int getScreenWidth() {
        // Width and height are 0 until a setter runs; nothing here reads them from the display.
        return screenWidth;
    }

    /**
     * 获取屏幕的高.
     * 
     * @return the screen height
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Sets the screen height.
     *
     * @param screenHeight the new screen height
     */
    public static void setScreenHeight(int screenHeight) {
        ChVivaAppConfigUtils.screenHeight = screenHeight;
    }

    /**
     * Sets the screen width.
     *
     * @param screenWidth the new screen width
     */
    public static void setScreenWidth(int screenWidth) {
        ChVivaAppConfigUtils.screenWidth = screenWidth;
    }

    /**
     * 描述：获取设备ANDROID ID.
     * 
     * @param context
     *            the context
     * @return the android id
     */
    public static String getAndroidId(Context context) {
        // isNullOrEmpty also treats "{}" as empty, so only a real cached value short-circuits. A
        // null result from Settings is stored and looked up again on the next call.
        if (!ChVivaStringUtils.getInstance().isNullOrEmpty(androidId)) {
            return androidId;
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * 获取运营商简称.
     * 
     * @param context
     *            上下文对象.
     * @return 运营商
     */
    public static String getCar(Context context) {
        if (!ChVivaStringUtils.getInstance().isNullOrEmpty(car)) {
            return car;
        }

        // 获取运营商简称
        String providerName = "";
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (operator == null) {
            return providerName;
        }
        // Any non-null operator code starts as CMCC. Codes not matched below, including an empty
        // one, therefore also return CMCC and are cached. A null code returns "" and caches
        // nothing.
        car = "CMCC";
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            car = "CMCC";
        }
        if (operator.equals("46001")) {
            car = "CUCC";
        }
        if (operator.equals("46003")) {
            car = "CTCC";
        }
        return car;
    }

    /**
     * 获取当前网络类型.
     * 
     * @param context
     *            上下文对象.
     * @return 当前网络类型（2G，3G，4G，WIFI 默认 WIFI）
     */
    public static String getNet(Context context) {
        // WIFI is both the starting value and the early return, so a disconnected device reports
        // WIFI.
        String netType = "WIFI";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return netType;
        }

        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes map to generation labels. A connected type that is neither Wi-Fi nor
            // mobile keeps WIFI.
            switch (ni.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netType = "3G";

                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = "4G";
                break;
            default:
                // Unlisted subtypes fall back to the subtype name. Three known names are
                // normalized to 3G, and any other name is passed through as is.
                String subtypeName = ni.getSubtypeName();
                if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
                        || subtypeName.equalsIgnoreCase("CDMA2000")) {
                    netType = "3G";
                } else {
                    netType = subtypeName;
                }
                break;
            }
        }
        return netType;
    }

    /**
     * 获取设备品牌.
     * 
     * @return
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 描述：获取设备唯一标识.
     * 
     * @param context
     *            the context
     * @return the imei
     */
    public static String getImei(Context context) {
        // A stored value is reused only if it is exactly 32 characters, the same length every
        // candidate below is checked against. Anything else is recomputed and overwritten.
        SharedPreferences preferences = context.getSharedPreferences("machine_set.xml", Context.MODE_PRIVATE);
        String openUDID = preferences.getString("imei", "");
        if (!ChVivaStringUtils.getInstance().isNullOrEmpty(openUDID) && openUDID.length() == 32) {
            return openUDID;
        }
        String temp = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception in this block is logged and leaves temp null, including a context that
            // cannot be cast to Activity. The code then falls through to the next source.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);

                temp = tm.getDeviceId();
            }
            else
                temp = tm.getDeviceId();


        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
        // Device IDs longer than 10 characters are hashed. Shorter ones stay raw, fail the
        // 32-length check, and fall through to the hash of Android ID plus serial.
        if (temp != null && temp.length() > 10) {
            temp = MD5.md5(temp);
        }

        if (temp == null || temp.length() != 32) {
            try {
                String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidID != null && android.os.Build.SERIAL != null) {
                    temp = MD5.md5(new StringBuilder().append(androidID).append(android.os.Build.SERIAL).toString());
                }
            } catch (Exception ex) {
                Log.w(TAG, ex);
            }
        }
        if (temp == null || temp.length() != 32) {
            // Last resort: hashes the current time plus a random term in -999999..999999, so each
            // call without a stored value yields a different ID. The preference write below pins
            // it.
            temp = MD5.md5("" + System.currentTimeMillis() + (new Random().nextInt() % 1000000));
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("imei", temp);
        editor.apply();

        // The static IMEI field is assigned only here and mirrors the value just persisted.
        IMEI = temp;
        return temp;
    }

    /**
     * 
     * 描述：获取设备的mac地址
     * 
     * @param context
     * @return
     */
    public static String getMac(Context context) {
        String strMac = null;
        // Returns null when ACCESS_WIFI_STATE is not granted instead of querying WifiManager.
        if (!accessWifi(context)) {
            return null;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo();
        strMac = info.getMacAddress();
        return strMac;
    }

    /**
     * 描述：是否具有某权限.
     * 
     * @param context
     *            the context
     * @param permission
     *            the permission
     * @return false if the permission is denied, true otherwise
     */
    private static boolean hasPermission(Context context, String permission) {
        // Only an explicit PERMISSION_DENIED returns false. Any exception from the check counts as
        // granted.
        try {
            int ret = context.checkCallingOrSelfPermission(permission);
            if (PackageManager.PERMISSION_DENIED == ret) {
                return false;
            }
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * 描述：判断是否有读取wifi net的权限.
     * 
     * @param context
     *            the context
     * @return true, if successful
     */
    private static boolean accessWifi(Context context) {
        // Unlike hasPermission, only an explicit grant returns true.
        int ret = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        if (PackageManager.PERMISSION_GRANTED == ret) {
            return true;
        }
        return false;
    }

    public static String getUa(Context context) {
        return ua;
    }

    public static void setUa(String ua) {
        ChVivaAppConfigUtils.ua = ua;
    }

    /**
     * 获取appId.
     * 
     * @return 本APP的id
     */
    public static String getAppId() {
        return "1611";
    }

    /**
     * 获取os.
     * 
     * @return os的系统名称
     */
    public static String getOs() {
        return "android";
    }

}
