/*
 * Device and app details for the ad and player code, mostly passed straight to
 * ChVivaAppConfigUtils, plus the OS version, a local IPv4 address and a night-mode mask.
 * showBlackBackground adds one mask window per activity, records it in sMasks and registers a
 * lifecycle callback. That callback, from removeMaskOnDestroy, removes the mask and unregisters
 * itself when the same activity is destroyed, so neither the map nor the callback list keeps
 * growing.
 */
package com.solnorix.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.WeakHashMap;

import viva.ch.util.ChVivaAppConfigUtils;
import viva.ch.util.SharedPreferencesUtil;

/**
 * 广告、播放模块读取的设备与应用信息。设备信息交给 viva.ch.util.ChVivaAppConfigUtils，
 * 这里只补上它没有的：系统版本、本机 IP 与夜间模式的遮罩。
 */
public class AppConfigUtils {

	/** 夜间模式遮罩的颜色（与 BaseFragmentActivity 的遮罩相同）。 */
	private static final int NIGHT_MASK_COLOR = 0xA016160E;

	/** 每个页面当前的遮罩，页面销毁时移除。 */
	private static final WeakHashMap<Activity, View> sMasks = new WeakHashMap<>();

	/**
	 * One callback per masked activity; it ignores the events of every other activity.
	 */
	private static void removeMaskOnDestroy(final Activity activity) {
		final Application app = activity.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				if (a != activity) {
					return;
				}
				// Unregisters first, so the callback acts only once for its activity.
				app.unregisterActivityLifecycleCallbacks(this);
				View mask = sMasks.remove(a);
				if (mask != null) {
					try {
						// Removes the mask synchronously as the activity is destroyed; any failure
						// is only printed.
						a.getWindowManager().removeViewImmediate(mask);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static int getScreenWidth() {
		return ChVivaAppConfigUtils.getScreenWidth();
	}

	public static int getScreenHeight() {
		return ChVivaAppConfigUtils.getScreenHeight();
	}

	public static String getAndroidId(Context context) {
		return ChVivaAppConfigUtils.getAndroidId(context);
	}

	public static String getCar(Context context) {
		return ChVivaAppConfigUtils.getCar(context);
	}

	public static String getNet(Context context) {
		return ChVivaAppConfigUtils.getNet(context);
	}

	public static String getImei(Context context) {
		return ChVivaAppConfigUtils.getImei(context);
	}

	public static String getUa(Context context) {
		return ChVivaAppConfigUtils.getUa(context);
	}

	public static String getOs() {
		return ChVivaAppConfigUtils.getOs();
	}

	/** 系统版本号，如 "9"。 */
	public static String getOsVersion(Context context) {
		// The context is unused.
		return Build.VERSION.RELEASE;
	}

	/** 本机第一个非回环的 IPv4 地址；没有网络时为空串。 */
	public static String getDeviceIp(Context context) {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// Addresses are checked in enumeration order, skipping loopback and IPv6, and the
			// first IPv4 match is returned.
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// A failure while listing gives "" as well, the same as finding nothing.
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 夜间模式时给页面盖一层不接收触摸的半透明黑色遮罩；isTransparentPages[0] 为 true 表示全屏透明页。
	 */
	public static void showBlackBackground(Activity activity, boolean... isTransparentPages) {
		// Skips a null activity, a night theme that is off, or an activity that already has a
		// mask, so each activity gets at most one.
		if (activity == null || !SharedPreferencesUtil.getTheme() || sMasks.containsKey(activity)) {
			return;
		}
		// When no flag is passed, the page counts as not transparent.
		boolean isTransparentPage = isTransparentPages.length > 0 && isTransparentPages[0];
		// These flags let touches and key input pass through to the page below the mask.
		int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		if (isTransparentPage) {
			flag |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		}
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, flag,
				PixelFormat.TRANSLUCENT);
		wmParams.gravity = Gravity.CENTER;
		View view = new View(activity);
		view.setEnabled(false);
		view.setFocusable(false);
		view.setBackgroundColor(NIGHT_MASK_COLOR);
		activity.getWindowManager().addView(view, wmParams);
		// Recorded only after addView returns, then removal on destroy is registered.
		sMasks.put(activity, view);
		removeMaskOnDestroy(activity);
	}
}
