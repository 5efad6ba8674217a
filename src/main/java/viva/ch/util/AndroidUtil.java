/*
 * Converts between dp and pixels using the display density, and shows or hides the soft keyboard
 * through InputMethodManager. When no view is given, it falls back to the focused view of an
 * Activity context.
 */
package viva.ch.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 尺寸换算与软键盘的显示、隐藏。
 */
public class AndroidUtil {

	/** dp 转为像素（四舍五入）。 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative values to nearest: 10 dp at density
		// 2.75 is 27.5, plus 0.5 gives 28.
		return (int) (dipValue * scale + 0.5f);
	}

	/** 像素转为 dp（四舍五入）。 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// 28 px at density 2.75 is about 10.18, plus 0.5 truncates to 10.
		return (int) (pxValue / scale + 0.5f);
	}

	/** 让 view 取得焦点并弹出软键盘。 */
	public static void showSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (view != null) {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Only an Activity has a current focus; any other context goes straight to the toggle.
			View focus = context instanceof android.app.Activity
					? ((android.app.Activity) context).getCurrentFocus() : null;
			if (focus != null) {
				imm.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
			} else {
				// toggleSoftInput flips the keyboard's current state, so if it is already showing
				// this call may hide it.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
	}

	/** 切换软键盘为显示状态（没有指定输入框时）。 */
	public static void showSoftInput(Context context) {
		showSoftInput(context, null);
	}

	/** 隐藏软键盘；view 为空时用当前界面的焦点窗口。 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else if (context instanceof android.app.Activity) {
			View focus = ((android.app.Activity) context).getCurrentFocus();
			// With no focused view nothing is hidden.
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
	}
}
