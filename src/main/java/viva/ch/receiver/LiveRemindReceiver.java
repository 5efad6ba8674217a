/*
 * Handles a live-room reminder broadcast that carries a LiveInfoModel under the extra
 * "liveInfoModel". onReceive first asks isApplicationBroughtToBackground whether another package's
 * activity is on top of the most recent task. If so, setNotify posts a system notification that
 * opens LiveDetailActivity; otherwise the model goes to AdShareActivity.instance while the app is
 * in front.
 */
package viva.ch.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import viva.ch.R;
import viva.ch.ad.AdShareActivity;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.liveroom.bean.LiveInfoModel;

public class LiveRemindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isApplicationBroughtToBackground(context)) {
			setNotify(context, (LiveInfoModel) intent.getSerializableExtra("liveInfoModel"));
		} else {
			AdShareActivity.instance(context, (LiveInfoModel) intent.getSerializableExtra("liveInfoModel"));
		}
	}

	/**
	 * When the application is in the background, will return true.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is inspected. An empty list counts as foreground, so the
		// method returns false and onReceive takes the in-app path.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;

			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	public void setNotify(Context context, LiveInfoModel liveInfoModel) {
		Intent intent = LiveDetailActivity.getIntentToLiveDetailActivity(context, liveInfoModel);
		NotificationCompat.Builder builder;
		// The live id is both the PendingIntent request code and the notification id, so each live
		// room gets its own notification and a second reminder for the same room replaces the
		// first. A non-numeric liveId makes Integer.valueOf throw NumberFormatException.
		int liveId = Integer.valueOf(liveInfoModel.liveId);
		String contentText = String.format(context.getResources().getString(R.string.live_remind_notice_str),liveInfoModel.liveTitle);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND)
				.setContentText(contentText).setPriority(Notification.PRIORITY_MAX);
		// When a pending intent with this request code already exists, FLAG_UPDATE_CURRENT
		// replaces its extras with the new intent's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, liveId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		notificationManager.notify(liveId, notification);
	}

}
