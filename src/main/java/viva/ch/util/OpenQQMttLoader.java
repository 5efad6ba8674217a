/*
 * Checks whether the com.tencent.mtt package is installed and sends a VIEW intent for a URL that
 * is pinned to that package. When starting the activity throws, the URL is handed back through the
 * callback so the caller can open it another way; success is not reported.
 */
package viva.ch.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 用 QQ 浏览器打开链接（已安装时），否则由调用方改用应用内的 WebActivity
 */
public class OpenQQMttLoader {

    public static final String MTT_PACKAGE = "com.tencent.mtt";

    /** 打开失败时的回调 */
    public interface LoadCallback {
        void onLoadFailed(String url);
    }

    public static boolean isBrowserInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(MTT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void loadUrl(Context context, String url, LoadCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // With the intent limited to one package, a missing browser causes an exception and
            // the callback instead of a chooser.
            intent.setPackage(MTT_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            if (callback != null) {
                callback.onLoadFailed(url);
            }
        }
    }
}
