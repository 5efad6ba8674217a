/*
 * Reads display metrics from the context's resources for screen size and density, builds a device
 * identifier that is cached for the life of the process, and sets or clears the keep-screen-on
 * flag on an Activity's window. The identifier cache is the only shared state, and it is used only
 * by getIMEI.
 */
package viva.ch.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 设备信息：屏幕尺寸、密度、设备号，以及保持屏幕常亮。
 */
public class DeviceUtil {

	/**
	 * Cached identifier for the process; it is set to an empty string when neither source gave a
	 * value.
	 */
	private static String sImei;

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	public static float getDensity(Context context) {
		return getMetrics(context).density;
	}

	public static int getDensityDpi(Context context) {
		return getMetrics(context).densityDpi;
	}

	/**
	 * 设备号：能读到 IMEI 时用 IMEI，否则用 ANDROID_ID；读到后在进程内复用。
	 */
	public static String getIMEI(Context context) {
		// An empty cache is not treated as a hit, so on a device with no identifier every call
		// queries both sources again.
		if (sImei != null && sImei.length() > 0) {
			return sImei;
		}
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			// 没有权限或设备不支持时改用 ANDROID_ID
		}
		// Falls back to ANDROID_ID when the telephony call threw, returned null or returned an
		// empty string.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		sImei = id == null ? "" : id;
		return sImei;
	}

	/** 保持屏幕常亮（播放、直播时）。 */
	public static void openScreenWake(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** 取消屏幕常亮。 */
	public static void closeScreenWake(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
