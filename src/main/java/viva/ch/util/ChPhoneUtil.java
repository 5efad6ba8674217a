/*
 * Opens the system dialer with a number already filled in, doing nothing when the context is null
 * or the number is empty.
 */
package viva.ch.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 拨打场馆、活动的联系电话：打开拨号界面，号码已填好。
 */
public class ChPhoneUtil {

    public static void doPhoneCall(Context context, String phoneNum) {
        if (context == null || TextUtils.isEmpty(phoneNum)) {
            return;
        }
        // ACTION_DIAL only shows the number in the dialer without placing the call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        // NEW_TASK allows a non-Activity context to start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
