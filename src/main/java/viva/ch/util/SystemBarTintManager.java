/*
 * Colors the status bar on KitKat and later by making it translucent and adding a view as tall as
 * the status bar to the top of the decor view; that view's background becomes the bar color.
 * createSytemBarTintManager is the entry point: it sets the translucent flag first, then builds
 * the manager and enables the tint. setStatusBarTintEnabled keeps the tint view's visibility and
 * the content's top padding in step. The attach listener reruns it once the window's parent is
 * known.
 */
package viva.ch.util;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色: 状态栏设为半透明后, 在窗口顶部放一个与状态栏等高的 View, 用它的背景色作为状态栏颜色.
 */
public class SystemBarTintManager {

	private final View mStatusBarTintView;
	private final View mContentView;
	private boolean mStatusBarTintEnabled;
	/** 窗口嵌在另一个窗口里 (如 TabHome 的标签页), 状态栏由外层窗口着色. */
	private boolean mEmbedded;

	public SystemBarTintManager(Activity activity) {
		final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		mContentView = decorView.findViewById(android.R.id.content);
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		// Added after the content, so it draws over the content's top edge; it stays GONE until
		// setStatusBarTintEnabled shows it.
		decorView.addView(mStatusBarTintView);
		mStatusBarTintView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// A top-level decor view's parent is the view root, not a View, so a View parent
				// means this window sits inside another window's view tree.
				mEmbedded = decorView.getParent() instanceof View;
				// Re-applies the stored state, because any call made before attach saw mEmbedded
				// as false.
				setStatusBarTintEnabled(mStatusBarTintEnabled);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
	}

	/**
	 * 状态栏半透明并开启着色; 低于 4.4 的系统不能着色, 返回 null.
	 */
	public static SystemBarTintManager createSytemBarTintManager(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return null;
		}
		setTranslucentStatus(activity, true);
		SystemBarTintManager manager = new SystemBarTintManager(activity);
		manager.setStatusBarTintEnabled(true);
		return manager;
	}

	/** 打开或关闭状态栏半透明 (全屏时关闭). */
	public static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/** dark 为 true 时状态栏文字用深色 (6.0 起), 否则恢复浅色. */
	public static void changeStatusBarTextColor(Activity activity, boolean dark) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		if (dark) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
		boolean shown = enabled && !mEmbedded;
		mStatusBarTintView.setVisibility(shown ? View.VISIBLE : View.GONE);
		// 内容从着色条下方开始 (同 fitsSystemWindows), 不被它盖住
		if (mContentView != null) {
			// The top padding equals the bar height while the tint view is shown, e.g. a 72 px bar
			// gives 72 px of padding; hiding it sets the padding to 0, which drops any top padding
			// the layout gave the content.
			mContentView.setPadding(mContentView.getPaddingLeft(),
					shown ? mStatusBarTintView.getLayoutParams().height : 0,
					mContentView.getPaddingRight(), mContentView.getPaddingBottom());
		}
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}

	public View getStatusBarTintView() {
		return mStatusBarTintView;
	}

	private static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is missing, and the tint view then gets zero
		// height.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
