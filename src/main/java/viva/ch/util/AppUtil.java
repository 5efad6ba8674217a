/*
 * Static helpers that share process-wide state: two single-thread background queues whose threads
 * run at background priority, and the timestamp behind isFastClick. Runnables handed to the same
 * queue run one after another in the order given. The fragment helpers build one transaction each
 * and commit it allowing state loss. The version checks compare SDK_INT against a release
 * constant.
 */
package viva.ch.util;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import viva.ch.R;
import viva.ch.fragment.LoadingDialogFragment;

/**
 * 后台任务的启动、Fragment 的切换与返回、系统版本判断、防连点。
 */
public class AppUtil {

	/** 两次点击至少相隔的毫秒数 */
	private static final long FAST_CLICK_INTERVAL = 800;
	/**
	 * Shared by every caller, so an accepted click on one control also blocks a click on another
	 * within the interval.
	 */
	private static long lastClickTime;

	/**
	 * Each queue runs its tasks one at a time in order, so one long task delays everything queued
	 * after it.
	 */
	private static final ExecutorService UN_IMPORT_EXECUTOR = Executors.newSingleThreadExecutor(
			backgroundFactory("viva-unimport"));
	private static final ExecutorService UNN_ONMER_IMPORT_EXECUTOR = Executors.newSingleThreadExecutor(
			backgroundFactory("viva-unnonmerimport"));

	private static ThreadFactory backgroundFactory(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(final Runnable r) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						// Set inside the new thread's own run, because setThreadPriority(int)
						// applies to the calling thread.
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						r.run();
					}
				}, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	/** 并行执行一个 AsyncTask（不排在其它任务后面）。 */
	@SafeVarargs
	public static <Params, Progress, Result> void startTask(AsyncTask<Params, Progress, Result> task,
			Params... params) {
		// THREAD_POOL_EXECUTOR lets the task run alongside others; AsyncTask.execute would queue
		// it behind earlier tasks on the serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/** 不重要的后台工作：按顺序在一个低优先级线程上执行。 */
	public static void startUnImportTask(Runnable runnable) {
		UN_IMPORT_EXECUTOR.execute(runnable);
	}

	/** 另一条低优先级的后台队列，与 startUnImportTask 互不等待。 */
	public static void startUnnOnmerImportTask(Runnable runnable) {
		UNN_ONMER_IMPORT_EXECUTOR.execute(runnable);
	}

	/**
	 * 返回键：回退栈里有页面时退回一页并返回 false；没有可退的页面时返回 true（调用方关闭界面）。
	 */
	public static boolean back(FragmentManager fm) {
		if (fm != null && fm.getBackStackEntryCount() > 0) {
			// popBackStack is asynchronous, so the page is removed after this method returns.
			fm.popBackStack();
			return false;
		}
		return true;
	}

	public static void addFrament(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack) {
		addFramentWithTag(containerId, fm, fragment, addToBackStack, null);
	}

	public static void addFramentWithTag(int containerId, FragmentManager fm, Fragment fragment,
			boolean addToBackStack, String tag) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(containerId, fragment, tag);
		if (addToBackStack) {
			// The tag doubles as the back stack entry name; addFrament passes null.
			ft.addToBackStack(tag);
		}
		// Commits even after the activity has saved its state, though such a change can be lost if
		// that state is restored.
		ft.commitAllowingStateLoss();
	}

	/** 替换容器里的页面，新页从右侧滑入。 */
	public static void replaceFrament(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		// The order is enter, exit, popEnter, popExit: the new page slides in, and on back the
		// page leaves with page_right_out.
		ft.setCustomAnimations(R.anim.right_in, 0, 0, R.anim.page_right_out);
		ft.replace(containerId, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}

	public static void replaceFrament_NoAnimation(int containerId, FragmentManager fm, Fragment fragment,
			boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerId, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}

	public static void removeFragmentById(FragmentManager fm, int containerId) {
		Fragment fragment = fm.findFragmentById(containerId);
		if (fragment != null) {
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	/** 显示一个加载框并返回它，调用方用完后关闭。 */
	public static DialogFragment showLoadingDialog(FragmentManager fm) {
		LoadingDialogFragment dialog = LoadingDialogFragment.getLoadingDialogInstance();
		dialog.show(fm, "loading");
		return dialog;
	}

	/** 距上次放行的点击已超过间隔时返回 true 并记下这次；太快的重复点击返回 false。 */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		// With lastClickTime 10,000, a click at 10,500 is refused and leaves the time unchanged,
		// so a click at 10,900 is accepted. Refused clicks never extend the wait.
		if (now - lastClickTime < FAST_CLICK_INTERVAL) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean hasMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean hasNougat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
}
