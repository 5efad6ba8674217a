package viva.ch;

import android.view.View;
import android.view.ViewGroup;

/** Whether the user sees a list's rows on the default screen: the list and its first row are laid out with a height. */
public final class Shown {

	private Shown() {
	}

	/** Lays the window out again (as the next frame would), then tells whether the list shows at least one row. */
	public static boolean rows(View list) {
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		if (!list.isShown() || list.getHeight() <= 0 || !(list instanceof ViewGroup)) {
			return false;
		}
		ViewGroup g = (ViewGroup) list;
		for (int i = 0; i < g.getChildCount(); i++) {
			View row = g.getChildAt(i);
			if (row.getVisibility() == View.VISIBLE && row.getHeight() > 0 && row.getTop() < g.getHeight()) {
				return true;
			}
		}
		return false;
	}
}
