package viva.ch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.shadows.ShadowLooper;

/** Whether the user sees a list's rows on the default screen: the list and its first row are laid out with a height. */
public final class Shown {

	private Shown() {
	}

	/** Lays the window out again (as the next frame would), then tells whether the list shows at least one row. */
	public static boolean rows(View list) {
		laidOut(list);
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

	/** A wait's end: 30 s from now, long enough for a busy machine (a wait stops as soon as what it waits for holds). */
	public static long deadline() {
		return System.currentTimeMillis() + 30000;
	}

	/** Taps v as a user would (then runs what the tap posted): scrolled into view, it must be shown with a size on its window and a touch at its centre must reach it (waited for, as a user waits for a control that listens only once its page or request has answered). */
	public static void tap(View v) {
		ShadowLooper.idleMainLooper(); // the frame that lays out what the last step showed
		laidOut(v);
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled to, as a user would
		for (long end = deadline(); !reaches(laidOut(v), v); ShadowLooper.idleMainLooper()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(v.getResources().getResourceEntryName(v.getId()) + " is not where a tap reaches it");
			}
			LockSupport.parkNanos(25000000L); // the background requests run meanwhile
		}
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lays the window out again, then tells whether a tap would reach v: shown with a size on its window, and the first clickable view under its centre (it may listen only once its page has loaded). */
	public static boolean reachable(View v) {
		return reaches(laidOut(v), v);
	}

	private static boolean reaches(View root, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && hit(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2) == v;
	}

	/** Touches an input field (a user must see it: wide, with a hint) and types text in it. */
	public static void type(View field, String text) {
		tap(field);
		TextView e = (TextView) field;
		if (e.getWidth() < e.getRootView().getWidth() / 2 || e.getHint() == null) {
			throw new AssertionError(e.getResources().getResourceEntryName(e.getId()) + " is " + e.getWidth() + " px wide, hint " + e.getHint());
		}
		e.setText(text);
	}

	/** Whether bar lies above list on their window (a title bar over its list, not under it). */
	public static boolean above(View bar, View list) {
		int[] b = new int[2], l = new int[2];
		bar.getLocationInWindow(b);
		list.getLocationInWindow(l);
		return bar.getHeight() > 0 && b[1] + bar.getHeight() <= l[1];
	}

	/** Lays the window out again, then tells whether b stands right of a on a's row (its middle within a's height). */
	public static boolean beside(View a, View b) {
		laidOut(a);
		int[] l = new int[2], r = new int[2];
		a.getLocationInWindow(l);
		b.getLocationInWindow(r);
		int mid = r[1] + b.getHeight() / 2;
		return a.getWidth() > 0 && b.getWidth() > 0 && l[0] + a.getWidth() <= r[0] && mid >= l[1] && mid < l[1] + a.getHeight();
	}

	/** A finger's touch (down, up) at the centre of v, sent to its window as laid out (a grid's cell or a row listens through its parent), then what it posted runs. */
	public static void touch(View v) {
		View root = laidOut(v);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	/** Lays the window out again, then tells the text a user reads just before control on its row (its label): the nearest shown TextView left of it whose middle lies within its height. */
	public static String label(View control) {
		View root = laidOut(control);
		int[] c = new int[2];
		control.getLocationInWindow(c);
		TextView t = before(root, control, c, null);
		return t == null ? null : t.getText().toString();
	}

	private static TextView before(View v, View control, int[] c, TextView best) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int mid = at[1] + v.getHeight() / 2;
		if (v != control && v instanceof TextView && v.isShown() && v.getWidth() > 0 && at[0] + v.getWidth() <= c[0]
				&& mid >= c[1] && mid < c[1] + control.getHeight() && (best == null || right(best) < at[0] + v.getWidth())) {
			best = (TextView) v;
		}
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			best = before(((ViewGroup) v).getChildAt(i), control, c, best);
		}
		return best;
	}

	/** Whether v's dialog lies on a panel: its layout's root (or, having no background, its window) has an opaque colour or solid picture, and each shown text of it (a list's rows aside) reads on it (contrast 3:1 or more, a see-through text as drawn on it). */
	public static boolean onPanel(View v) {
		View root = ((ViewGroup) v.getRootView().findViewById(android.R.id.content)).getChildAt(0);
		return panel(root, root.getBackground() != null ? root.getBackground() : v.getRootView().getBackground());
	}

	/** Whether a popup's words lie on a panel: its content's root has an opaque colour and each shown text reads on it. */
	public static boolean onPanel(PopupWindow p) {
		return panel(p.getContentView(), p.getContentView().getBackground());
	}

	private static boolean panel(View root, Drawable back) {
		Bitmap solid = back instanceof BitmapDrawable ? ((BitmapDrawable) back).getBitmap() : null;
		int ground = back instanceof ColorDrawable ? ((ColorDrawable) back).getColor() : solid != null ? solid.getPixel(solid.getWidth() / 2, solid.getHeight() / 2) : 0;
		return Color.alpha(ground) == 255 && reads(root, ground);
	}

	private static boolean reads(View v, int ground) {
		if (v instanceof TextView && v.isShown() && ColorUtils.calculateContrast(((TextView) v).getCurrentTextColor(), ground) < 3) {
			return false;
		}
		for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) {
			if (!reads(((ViewGroup) v).getChildAt(i), ground)) {
				return false;
			}
		}
		return true;
	}

	private static int right(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[0] + v.getWidth();
	}

	/** Lays v's window out again (as the next frame would); its root. */
	private static View laidOut(View v) {
		View root = v.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		return root;
	}

	/** The clickable view that a touch at (x, y) of the window reaches first (the last drawn one under it). */
	private static View hit(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View h = hit(((ViewGroup) v).getChildAt(i), x, y);
			if (h != null) {
				return h;
			}
		}
		return v.isClickable() ? v : null;
	}
}
