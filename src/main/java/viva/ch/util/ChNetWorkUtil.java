/*
 * Reduces ConnectivityManager's active-network info to one of three int codes. Only an active,
 * connected Wi-Fi or mobile network produces a non-negative code.
 */
package viva.ch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型：1 为 Wi-Fi，0 为移动数据，-1 为没有网络（ChBaseActivity.isNetConnect 按此判断）。
 */
public class ChNetWorkUtil {

    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case is treated as having no network.
        if (cm == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network can be active but not yet connected, for example while it is still
        // establishing, and that also reports NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        // Any other connected transport type, such as Ethernet or Bluetooth, is reported as
        // NETWORK_NONE.
        return NETWORK_NONE;
    }
}
