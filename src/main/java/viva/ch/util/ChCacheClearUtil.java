/*
 * Measures and deletes the app's on-device data: the fixed databases and shared_prefs directories,
 * the cache and files directories under the app, and the external cache directory when external
 * storage is mounted. getTotalCacheSize resolves those directories into static fields, sums their
 * sizes recursively with getFolderSize and formats the total with getFormatSize. clearAllCache
 * deletes the same directories, so it must run after getTotalCacheSize has set the fields;
 * otherwise deleteDir receives null and returns false. The result is reported to the listener by a
 * Runnable posted on a static Handler with a one-second delay.
 */
package viva.ch.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;

import viva.ch.R;

public class ChCacheClearUtil {
	private static final String CACHE_DATA_DB = "/data/data/com.gtafe.zhpj/databases";
	private static final String CACHE_DATA_SF = "/data/data/com.gtafe.zhpj/shared_prefs";
	private static final String CACHE_DATA_CACHE = "cache";
	/**
	 * Set only by getTotalCacheSize and read by clearAllCache; null until the first size query.
	 */
	private static File lFileDB;
	private static File lFileSF;
	private static File lFileC;

	/**
	 * 获取总缓存
	 * 
	 * @param pContext
	 * @return
	 * @throws Exception
	 */
	public static String getTotalCacheSize(Context pContext) throws Exception {
		lFileDB = new File(CACHE_DATA_DB);
		lFileSF = new File(CACHE_DATA_SF);
		// Resolved from the data directory the framework reports, unlike the two fixed paths
		// above.
		lFileC = new File(pContext.getApplicationInfo().dataDir, CACHE_DATA_CACHE);

		long lCacheSize = getFolderSize(lFileDB) + getFolderSize(lFileSF)
				+ getFolderSize(lFileC) + getFolderSize(pContext.getFilesDir());// 内部存储的文件

		// 外部存储的文件
		if (Environment.getExternalStorageState().equals("mounted")) {
			lCacheSize += getFolderSize(pContext.getExternalCacheDir());
		}

		return getFormatSize(lCacheSize);
	}

	/**
	 * 删除所有文件夹
	 * 
	 * @param pContext
	 */
	public static void clearAllCache(Context pContext, ShowClearResultListener listener) {
		// Calling again before the callback fires replaces the stored listener; the two posted
		// runnables then invoke it only once, because the first one clears modifyDialog.
		ChCacheClearUtil.mListener = listener;
		// Schedules the delayed result callback first; the deletions below then run synchronously
		// on the calling thread.
		showWaitingDialog(pContext);
		// Each assignment overwrites the previous one, so the reported flag reflects the last
		// directory deleted.
		isClearSuccess = deleteDir(lFileDB);
		isClearSuccess = deleteDir(lFileSF);
		isClearSuccess = deleteDir(lFileC);
		isClearSuccess = deleteDir(pContext.getFilesDir());// 内部存储的文件

		if (Environment.getExternalStorageState().equals("mounted")) {
			isClearSuccess = deleteDir(pContext.getExternalCacheDir());// 外部存储的文件
		}
	}

	/**
	 * 删除文件夹
	 * 
	 * @param pDir
	 * @return
	 */
	private static boolean deleteDir(File pDir) {
		// Empties a directory depth-first, stopping at the first child that cannot be deleted,
		// then deletes the directory itself; a plain file skips the loop and is deleted directly.
		if (pDir != null && pDir.isDirectory()) {
			String[] children = pDir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(pDir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// Null input returns false; otherwise the result is File.delete, which fails for a
		// directory that still has entries.
		return pDir != null ? pDir.delete() : false;
	}

	/**
	 * 获取文件大小
	 * 
	 * @param paramFile
	 * @return
	 * @throws Exception
	 */

	public static long getFolderSize(File paramFile) throws Exception {
		long folderSize = 0L;
		try {
			// listFiles returns null for a non-directory or unreadable path, and a null paramFile
			// throws here; the exception is caught below, so such input contributes 0.
			File[] arrayOfFile = paramFile.listFiles();
			for (int i = 0; i < arrayOfFile.length; i++) {
				Log.d("test11", "file" + i + " = "
						+ arrayOfFile[i].toString());
				if (arrayOfFile[i].isDirectory()) {
					folderSize += getFolderSize(arrayOfFile[i]);
				} else {
					// Only regular file lengths are added; directories contribute just the sizes
					// of what they contain.
					folderSize += arrayOfFile[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return folderSize;
	}

	/**
	 * 格式化文件大小
	 * 
	 * @param pSize
	 * @return
	 */
	public static String getFormatSize(double pSize) {
		// Each step divides by 1024; for example, 1,572,864 bytes gives 1536 KB, then 1.5 MB, so
		// the result is "1.50MB". Anything under 1024 bytes reports "0.0M".
		double lKiloByte = pSize / 1024;
		if (lKiloByte < 1) {
			return "0.0M";
		}

		double lMegaByte = lKiloByte / 1024;
		if (lMegaByte < 1) {
			// Going through Double.toString gives BigDecimal the short decimal form, so HALF_UP
			// rounding to two places acts on the printed digits rather than the full binary
			// expansion.
			BigDecimal lResult1 = new BigDecimal(Double.toString(lKiloByte));
			return lResult1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double lGigaByte = lMegaByte / 1024;
		if (lGigaByte < 1) {
			BigDecimal lResult2 = new BigDecimal(Double.toString(lMegaByte));
			return lResult2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double lTeraBytes = lGigaByte / 1024;
		if (lTeraBytes < 1) {
			BigDecimal lResult3 = new BigDecimal(Double.toString(lGigaByte));
			return lResult3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}

		BigDecimal lResult4 = new BigDecimal(lTeraBytes);
		return lResult4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	/**
	 * Created when the class loads, so it binds to the Looper of the thread that first touches
	 * this class.
	 */
	static Handler mHandler = new Handler();
	static boolean isClearSuccess = true; // 是否清理缓存成功

	public static void showWaitingDialog(Context context) {
		popupConfirmDialog(context, "清除中...",
				R.mipmap.ch_logo_qq);
	}

	private static void popupConfirmDialog(Context context, String message,
			int resId) {
		// 对话框不会显示，只用于延时后回调清理结果
		modifyDialog = new Dialog(context);

		sleepToWaitClear();

	}

	private static Dialog modifyDialog;
	/**
	 * The null check plus the reset of modifyDialog make the listener fire once per pending dialog
	 * even if several runnables are posted. mListener must be set, as clearAllCache does before
	 * posting.
	 */
	private static Runnable mRunnableDialogDismiss = new Runnable() {
		@Override
		public void run() {
			if (modifyDialog != null) {
				modifyDialog.dismiss();
				modifyDialog = null;

				mListener.Clear(isClearSuccess);
			}

		}
	};

	private static void sleepToWaitClear() {
		// 用Handler来postDelayed()
		mHandler.postDelayed(mRunnableDialogDismiss, 1 * 1000);
	}

	public interface ShowClearResultListener {
		void Clear(boolean isSuccess);
	}

	static ShowClearResultListener mListener;
}
