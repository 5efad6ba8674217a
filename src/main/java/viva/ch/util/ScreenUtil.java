/*
 * Reads the screen height in pixels and the system status bar height from the context's resources.
 */
package viva.ch.util;

import android.content.Context;

/**
 * 屏幕高度与状态栏高度。
 */
public class ScreenUtil {

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度（像素），取系统的 status_bar_height。 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource does not exist, and this method then returns
		// 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
