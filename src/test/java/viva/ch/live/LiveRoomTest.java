package viva.ch.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaOnairPlayerView;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.websocket.model.Message;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.app.VivaApplication;
import viva.ch.liveroom.ChatFragment;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.DataTools;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.widget.emjio.EmjioFragment;

/**
 * The live room against the API stand-in (stubs/data/lives.json: live 1 on air in chat room 101;
 * livemessages.json: its history) and its STOMP chat endpoint (LiveChat).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/**
	 * The condition is checked before each wait, so one that already holds returns at once.
	 * Otherwise each round moves the main looper's clock 50 ms and sleeps 50 ms of real time for
	 * background threads, until Shown.deadline() passes.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean reached = false;
		for (long end = Shown.deadline(); !(reached = condition.call()) && System.currentTimeMillis() < end; ) {
			// the looper's time passes as the wait does, so the room's retries (3 s later) come
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// reached keeps the last result of the condition, so a condition that turns true on the
		// final check still passes; one that never held fails with this message.
		assertTrue("condition not reached", reached);
	}

	/**
	 * Takes one "key=value" pair: the text before the first '=' names the record field, and the
	 * text after it, up to any further '=', is the value. An argument without '=' throws
	 * ArrayIndexOutOfBoundsException. Returns the first livemessages record whose field's string
	 * equals the value, or null.
	 */
	static JsonObject stored(String content) throws Exception {
		for (JsonObject o : StandInListener.start().records("livemessages")) {
			if (o.has(content.split("=")[0]) && o.get(content.split("=")[0]).getAsString().equals(content.split("=")[1])) {
				return o;
			}
		}
		return null;
	}

	static ListView list(LiveDetailActivity activity, int tab) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Matches the ChatFragment whose "type" argument is the tab constant and whose view
			// has been created; a fragment with no view yet is passed over, so the result can be
			// null while the room loads.
			if (f instanceof ChatFragment && f.getArguments().getInt("type") == tab && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.live_chat_list);
			}
		}
		return null;
	}

	static boolean shows(ListView list, String text) {
		// A null list reads as not shown, which lets waitFor poll before the tab exists; items are
		// compared by the exact content of each Message.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (text.equals(((Message) list.getAdapter().getItem(i)).content)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aLiveTopicItemOpensTheRoomWhereASentMessageComesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The stored chat message is later expected to carry user id 2, the value put here.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastId", 2).commit();
		TopicItem item = new TopicItem();
		item.setAction(115);
		item.setUrl("1");
		item.setFollowCount(0);
		item.setStypeid(18);
		android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The click starts an activity from the plain host rather than opening the room itself, so
		// the intent is taken off the host's started-activity queue.
		TopicItemClickUtil.onFocusClick(item, from, 0, false, "");
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(LiveDetailActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<LiveDetailActivity> room = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup();
		final LiveDetailActivity activity = room.get();
		final RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.activity_live_tags);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both tabs and for the history message in the LIVE tab; only then is
				// the list checked for visible rows.
				return tabs.getChildCount() == 2 && shows(list(activity, LiveDetailActivity.LIVE), "Welcome to the gallery");
			}
		});
		assertTrue(Shown.rows(list(activity, LiveDetailActivity.LIVE)));
		// the first tag, checked from the start, reads apart from the other
		assertNotEquals(((TextView) tabs.getChildAt(0)).getCurrentTextColor(), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		// details of lives.json record 1: on air, 12 watching, the player in the video area
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_live_state).getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.activity_live_online_num)).getText().toString().contains("12"));
		RelativeLayout video = (RelativeLayout) activity.findViewById(R.id.layout_onair);
		VivaOnairPlayerView player = (VivaOnairPlayerView) video.getChildAt(0);
		// on Wi-Fi a tap on the player's start plays the live stream of the record
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Registers the stream URL with the shadow MediaPlayer as 600000 ms long, so the player
		// has media to prepare for that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VivaApplication.SERVER + "/live/stream/1.flv"),
				new ShadowMediaPlayer.MediaInfo(600000, 100));
		View start = player.findViewById(R.id.layout_start);
		// on mobile data the first start asks first: its words read against the dark dialog
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
		// Mobile data (type MOBILE, subtype 13) is active, so this first click shows a prompt
		// instead of playing. The assertion then needs the luminance of the prompt's text to
		// exceed that of the theme background by more than 0.5.
		start.performClick();
		android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.util.TypedValue bg = new android.util.TypedValue();
		ask.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, bg, true);
		assertTrue(android.graphics.Color.luminance(((TextView) ask.findViewById(R.id.magshow_resit_photo_tv)).getCurrentTextColor())
				- android.graphics.Color.luminance(bg.data) > 0.5f);
		ask.dismiss();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		start.performClick();
		// 1.5 s of looper time lets the player prepare and start before isPlaying is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(VivaPlayerInstance.isPlaying());
		assertEquals(View.GONE, start.getVisibility());

		// the chat: wait for the subscription to room 101, then send from the comment bar
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// mSubscription is private, so it is read by reflection; the room counts as
				// subscribed once the manager exists and its subscription has an id.
				WebSocketManager m = WebSocketManager.getWebSocket();
				Field f = WebSocketManager.class.getDeclaredField("mSubscription");
				f.setAccessible(true);
				Object s = m == null ? null : f.get(m);
				return s != null && ((cn.fullstacks.websocket.Subscription) s).getId() != null;
			}
		});
		Thread.sleep(200);
		activity.mArticleCommentBar.getEditText().setText("Hello from the test");
		activity.findViewById(R.id.comment_menu_commit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(list(activity, LiveDetailActivity.CHAT), "Hello from the test");
			}
		});
		JsonObject sent = stored("content=Hello from the test");
		assertEquals("101", sent.get("roomId").getAsString());
		assertEquals("2", sent.getAsJsonObject("user").get("userId").getAsString());

		// the comment bar's emoji button opens the emoji page; a tap on a cell sends that emoji to the room
		activity.findViewById(R.id.comment_add_image).performClick();
		// Idles 200 ms so the emoji page opened by the button is attached before the fragments are
		// searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(activity.mArticleCommentBar.pageShow());
		GridView grid = null;
		// The grid is the EmjioFragment's root view; if several are present, the last one wins.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof EmjioFragment) {
				grid = (GridView) f.getView();
			}
		}
		assertTrue(Shown.rows(grid));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stored("messageImageId=01") != null;
			}
		});
		assertEquals("1", stored("messageImageId=01").get("messageImagePackageId").getAsString());
		room.pause().stop().destroy(); // leaves the chat (WebSocketManager.logout)
	}

	@Test
	public void aSwitchedLineOfAnAliRoomIsPlayedAgainAfterARestart() {
		Context app = RuntimeEnvironment.getApplication();
		// Wi-Fi is active, so starting the player does not go through the mobile-data prompt.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String line2 = VivaApplication.SERVER + "/live/stream/line2.flv";
		// Only line2's source is registered with the shadow player; line1, the record's own URL,
		// is not.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(line2), new ShadowMediaPlayer.MediaInfo(600000, 100));
		VivaOnAirVideo video = new VivaOnAirVideo();
		video.videoStatus = "STARTED";
		video.liveRoomType = VivaPlayerConfigUtil.ROOM_TYPE_ALI;
		video.aliLiveRtmpUrl = VivaApplication.SERVER + "/live/stream/line1.flv";
		VivaOnairPlayerView player = new VivaOnairPlayerView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		player.setVivaOnAirVideo(video);
		player.startPlay();
		player.switchOnAir(line2, VivaPlayerConfigUtil.ROOM_TYPE_ALI);
		// backToInit returns the player to its initial state after the switch, and the following
		// startPlay must then play again.
		player.backToInit();
		player.startPlay();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(VivaPlayerInstance.isPlaying());
	}

	@Test
	public void anOnlineCountOf195MillionReadsAsTwoHundredMillion() {
		// 1.95亿 rounds to one decimal: 2亿
		assertEquals("2亿", DataTools.getLivePersonNum(195000000));
	}
}
