/*
 * Wraps three log levels so that output happens only when BuildConfig.DEBUG is true;
 * String.valueOf turns a null message into "null" before the platform call.
 */
package viva.ch.util;

import viva.ch.BuildConfig;

/**
 * 调试日志：只在调试版本输出到 android.util.Log。
 */
public class VivaLog {

	private static final boolean DEBUG = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}
}
