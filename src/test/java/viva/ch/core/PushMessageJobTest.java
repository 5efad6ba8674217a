/*
 * Drives PushReceiver with a JPush custom-message intent built by message() and reads what reaches
 * Robolectric's NotificationManager shadow. One test stamps the message with the current time and
 * expects exactly one notification whose title comes from the payload. The other stamps it just
 * over a day old and expects none. notifications() polls instead of reading once, so a
 * notification posted after onReceive returns is still counted.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;
import viva.ch.receiver.PushReceiver;
import viva.ch.Shown;

/** 推送的自定义消息变成通知栏里的一条通知，标题与正文来自消息；过期（24 小时前）的不显示。 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

	/**
	 * Builds the broadcast in the form JPush delivers a custom message: the body goes in
	 * EXTRA_MESSAGE and the metadata goes in EXTRA_EXTRA as a JSON string. Only title and pushTime
	 * vary between tests; the other keys are fixed values.
	 */
	private Intent message(String title, long pushTime) throws Exception {
		JSONObject extra = new JSONObject();
		extra.put("id", 7);
		extra.put("action", 101);
		extra.put("stypeid", 1);
		extra.put("title", title);
		extra.put("url", "101");
		extra.put("pushTime", pushTime);
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "正文");
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
		return intent;
	}

	/**
	 * Idles the main looper every 30 ms until the first notification appears or the time from
	 * Shown.deadline() passes, then returns the count. On timeout it returns 0 instead of failing,
	 * which leaves the assertion to the caller.
	 */
	private int notifications(Context context) throws Exception {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (long end = Shown.deadline(); System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			if (!Shadows.shadowOf(nm).getAllNotifications().isEmpty()) {
				break;
			}
			Thread.sleep(30);
		}
		return Shadows.shadowOf(nm).getAllNotifications().size();
	}

	@Test
	public void customMessageBecomesNotification() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new PushReceiver().onReceive(context, message("新文章", System.currentTimeMillis()));
		assertEquals(1, notifications(context));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新文章", Shadows.shadowOf(n).getContentTitle().toString());
	}

	@Test
	public void expiredMessageIsDropped() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// pushTime is 86400000 ms plus 1000 ms before now, so the message is one second past the
		// 24-hour limit.
		new PushReceiver().onReceive(context, message("旧文章", System.currentTimeMillis() - 86400000L - 1000));
		// There is nothing to wait for here, so the test sleeps a fixed 300 ms and idles once.
		// This gives a late notification its chance to appear before asserting that none exists.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertTrue(Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}
}
