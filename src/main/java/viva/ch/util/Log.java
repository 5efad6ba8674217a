/*
 * Offers static v, i, d, w and e methods with empty bodies. Classes in this package that call Log
 * without importing android.util.Log use this class.
 */
package viva.ch.util;

/***
 * 
 * 日志类，所有方法均不输出日志
 */
public class Log {

	public static void v(String tag, String msg) {
	}

	public static final void i(String ref, String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void d(String tag, Object msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void w(String tag, Object msg) {
	}

	public static void e(String tag, String msg) {
	}
}
