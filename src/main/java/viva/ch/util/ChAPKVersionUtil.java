/*
 * Reads this app's own versionName from the PackageManager and turns both a missing package entry
 * and a null name into an empty string.
 */
package viva.ch.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 安装包版本信息.
 */
public class ChAPKVersionUtil {

	/** 当前安装包的 versionName，取不到时返回空串. */
	public static String getVersionName(Context context) {
		try {
			// Flag 0 asks for the basic PackageInfo only, which is enough for versionName.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
