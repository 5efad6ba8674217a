package viva.ch.util;

import android.content.Context;

/**
 * 控件尺寸换算: dp 与 px 互换, 按屏幕密度四舍五入.
 */
public class ChWidgetUtil {

	/** dp 转 px, e.g. 19dp at density 2 gives 38px. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** px 转 dp, e.g. 720px at density 2 gives 360dp. */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
