/*
 * Drives the live-reminder flow from end to end under Robolectric. A click on the room's reminder
 * view queues a start of LiveRemindService, which the test then runs itself; it reads the alarm
 * the service scheduled from the shadow AlarmManager and fires it by hand. The shadow
 * ActivityManager's task list decides which branch the fired alarm takes, so each branch's tasks
 * are set just before its fire. A second test starts the service with a null intent and expects
 * nothing to be scheduled. remindService drains the shadow application's started-service queue, so
 * it must be called after the click whose start it looks for.
 */
package viva.ch.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.ad.AdShareActivity;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.liveroom.bean.LiveInfoModel;
import viva.ch.service.LiveRemindService;

/**
 * Live reminders: in the room of live 2 (stubs/data/lives.json, not started) the reminder switch
 * starts LiveRemindService, whose alarm reaches LiveRemindReceiver: a notification when the app is
 * in the background, the live's share page when it is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRemindTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/** The next LiveRemindService start (the app also starts other services, e.g. ping-back). */
	static Intent remindService(Application app) {
		// Each call takes one intent off the queue, so starts of other services met on the way are
		// discarded and a later call sees only what came after the match; the loop ends when the
		// queue returns null.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (LiveRemindService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		// Reached only when the queue ran dry without a LiveRemindService start.
		throw new AssertionError("LiveRemindService not started");
	}

	@Test
	public void theReminderSwitchSetsAnAlarmThatPostsTheNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LiveInfoModel model = new LiveInfoModel();
		model.liveId = "2";
		ActivityController<LiveDetailActivity> room = Robolectric.buildActivity(LiveDetailActivity.class,
				LiveDetailActivity.getIntentToLiveDetailActivity(app, model)).setup();
		final LiveDetailActivity activity = room.get();
		final View remind = activity.findViewById(R.id.activity_live_notice);
		// The click is made only once the view shows; waitFor advances the main looper while it
		// polls.
		LiveRoomTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return remind.getVisibility() == View.VISIBLE;
			}
		});
		remind.performClick();
		assertTrue(remind.isSelected());
		Intent start = remindService(app);
		// A switch-on carries true here; the default of false makes a missing extra fail the
		// assertion.
		assertTrue(start.getBooleanExtra("liveRemindState", false));
		// Robolectric does not run queued service starts by itself, so the test builds the service
		// from the captured intent and delivers it as start id 1.
		Robolectric.buildService(LiveRemindService.class, start).create().startCommand(0, 1);

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// Expected trigger: 4102444800000 − 5 × 60 × 1000 = 4102444800000 − 300000 = 4102444500000
		// ms.
		assertEquals(4102444800000L - 5 * 60 * 1000, alarm.getTriggerAtMs());

		// another app in front: the alarm posts the notification, which opens this live's room
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("org.other", "org.other.Main");
		// With a foreign package as the only top task, the app counts as in the background, which
		// selects the notification branch.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		shadowOf(alarms).fireAlarm(alarm);
		// Polls because the alarm's work may finish after fireAlarm returns; the notification is
		// looked up by id 2.
		LiveRoomTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
						.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2) != null;
			}
		});
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertTrue(shadowOf(n).getContentText().toString().contains("Autumn concert"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LiveDetailActivity.class.getName(), open.getComponent().getClassName());
		// The notification's intent carries the LiveInfoModel as a serializable extra, so the room
		// it opens is the one for the same live id.
		assertEquals("2", ((LiveInfoModel) open.getSerializableExtra("liveInfoModel")).liveId);

		// the app in front: the same alarm opens the share page of the live instead
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				Collections.<ActivityManager.RunningTaskInfo>emptyList());
		// An empty task list leaves the app in front; the service runs again, as start id 2, to
		// schedule a fresh alarm for this branch.
		Robolectric.buildService(LiveRemindService.class, start).create().startCommand(0, 2);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		LiveRoomTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Drains started activities until the share page appears; intents without a
				// component are skipped, and every intent checked is consumed.
				for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
					if (next.getComponent() != null && AdShareActivity.class.getName().equals(next.getComponent().getClassName())) {
						return true;
					}
				}
				return false;
			}
		});

		// switching off cancels the alarm
		Robolectric.buildService(LiveRemindService.class, start).create().startCommand(0, 4);
		// The second click toggles the reminder off and queues a new start, which remindService
		// picks up and the service runs as start id 3.
		remind.performClick();
		Robolectric.buildService(LiveRemindService.class, remindService(app)).create().startCommand(0, 3);
		// An empty schedule shows that the switch-off removed the alarm set by the earlier starts.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		room.pause().stop().destroy();
	}

	@Test
	public void aStickyRestartWithoutIntentSetsNoAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		// the system restarts the sticky service after killing the process: the intent is null
		Robolectric.buildService(LiveRemindService.class).create().get().onStartCommand(null, 0, 1);
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}
}
