/*
 * Process-wide singleton for toasts and a single loading dialog. All UI work runs on the main
 * thread. show runs inline when it is already on the main thread and otherwise posts to a
 * main-looper Handler, while the cancel and dialog methods always post. Keeping one mToast and one
 * mLoadingDialog lets each new one close the previous one. Every showTextToast overload only
 * resolves the text and context and then passes them to show.
 */
package viva.ch.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import viva.ch.app.VivaApplication;

/**
 * 全局提示：同一时刻只显示一条 Toast，新的替换旧的；可在任何线程调用。
 * 另外管理一个简单的加载框（下载开始前的等待）。
 */
public class ToastUtils {

	private static ToastUtils sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Toast mToast;
	private Dialog mLoadingDialog;

	private ToastUtils() {
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls still end up with one instance.
	 */
	public static synchronized ToastUtils instance() {
		if (sInstance == null) {
			sInstance = new ToastUtils();
		}
		return sInstance;
	}

	private void show(final Context context, final CharSequence text, final int duration) {
		if (text == null) {
			return;
		}
		// The application context is used, so the toast does not hold on to an activity. With no
		// context it falls back to VivaApplication's. Null text or no context at all shows
		// nothing.
		final Context ctx = context != null ? context.getApplicationContext() : VivaApplication.getAppContext();
		if (ctx == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The previous toast is cancelled before a new one is made, so a burst of calls
				// shows only the latest instead of queuing them.
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(ctx, text, duration);
				mToast.show();
			}
		};
		// On the main thread the toast appears immediately. From any other thread it is posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	/**
	 * Resolves a string resource, or returns null when no context exists, which show then ignores.
	 */
	private static CharSequence text(Context context, int resId) {
		Context ctx = context != null ? context : VivaApplication.getAppContext();
		return ctx == null ? null : ctx.getText(resId);
	}

	public void showTextToast(String text) {
		show(null, text, Toast.LENGTH_SHORT);
	}

	public void showTextToast(int resId) {
		show(null, text(null, resId), Toast.LENGTH_SHORT);
	}

	public void showTextToast(int resId, int duration) {
		show(null, text(null, resId), duration);
	}

	public void showTextToast(String text, int duration) {
		show(null, text, duration);
	}

	public void showTextToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public void showTextToast(Context context, int resId) {
		show(context, text(context, resId), Toast.LENGTH_SHORT);
	}

	/** 网页里调用的提示。 */
	public void showTextH5Toast(String text) {
		show(null, text, Toast.LENGTH_SHORT);
	}

	/** 选图超过上限时的提示。 */
	public void showMaxSelectCount(int max) {
		show(null, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT);
	}

	public void cancelToast() {
		// Always posted, even from the main thread, so it runs after any show that was already
		// posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}
			}
		});
	}

	/** 同 cancelToast。 */
	public void cancle() {
		cancelToast();
	}

	/** 在 context（一个界面）上显示加载框；已有的先关掉。 */
	public void showLoadingDialog(final Context context) {
		// Needs the screen's own context, not the application context. Any earlier dialog is
		// dismissed first, so only one is ever tracked. If creating or showing fails, the field is
		// left null.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissNow();
				try {
					mLoadingDialog = new Dialog_Progress.Builder(context).create();
					mLoadingDialog.show();
				} catch (RuntimeException e) {
					// 界面已经关闭时不再显示
					mLoadingDialog = null;
				}
			}
		});
	}

	public void dismissLoadingDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissNow();
			}
		});
	}

	/**
	 * Runs only from posted runnables, so it is on the main thread. A failing dismiss is
	 * swallowed, and the reference is cleared either way so a later show starts from empty.
	 */
	private void dismissNow() {
		if (mLoadingDialog != null) {
			try {
				mLoadingDialog.dismiss();
			} catch (RuntimeException e) {
				// 界面已经关闭
			}
			mLoadingDialog = null;
		}
	}
}
