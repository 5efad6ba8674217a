/*
 * Checks two broadcast paths that update the UI. The first test registers a RedPointBR on the
 * application context for THREE_VIEW_HEADER_BROADCAST_FINAL and sets message counts and click
 * flags through VivaApplication.config and SharedPreferencesUtil. It then sends the broadcast via
 * VivaApplication and reads the count text and dot visibility. The second test starts
 * ChGuidanceExActivity, removes the active network and sends CONNECTIVITY_ACTION, expecting a
 * no-network toast.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.ch.Config;
import viva.ch.activity.ChGuidanceExActivity;
import viva.ch.app.VivaApplication;
import viva.ch.util.RedPointBR;
import viva.ch.util.SharedPreferencesUtil;

/** 广播刷新界面：TabHome 注册的 RedPointBR 按未读数和活动、奖品的点击状态刷新两个红点；网络变化提示在当前页。 */
@RunWith(RobolectricTestRunner.class)
public class RedPointJobTest {

	@Test
	public void broadcastRefreshesCountAndDot() {
		Context app = RuntimeEnvironment.getApplication();
		TextView count = new TextView(app);
		View dot = new View(app);
		// The receiver is handed the two views directly, so the assertions can read them without
		// any layout or activity.
		app.registerReceiver(new RedPointBR(count, dot, 5), new IntentFilter(Config.THREE_VIEW_HEADER_BROADCAST_FINAL));

		VivaApplication.config.setSysMsgCount(3);
		VivaApplication.config.setDynamicMessageCount(4);
		VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(true);
		// Registered receivers are delivered on the main looper, so the views change only after it
		// is idled.
		ShadowLooper.idleMainLooper();
		// 3 system messages plus 4 dynamic messages give 7, shown padded with one space on each
		// side.
		assertEquals(" 7 ", count.getText().toString());
		assertEquals(View.VISIBLE, dot.getVisibility());

		// 活动和奖品都点过、没有未读：两个红点都消失
		SharedPreferencesUtil.setAwardIdClicked(true);
		SharedPreferencesUtil.setLatestActivityTitleClicked(true);
		VivaApplication.config.setSysMsgCount(0);
		VivaApplication.config.setDynamicMessageCount(0);
		VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(false);
		ShadowLooper.idleMainLooper();
		// With both counts at 0 the count view is hidden rather than showing a zero.
		assertEquals(View.GONE, count.getVisibility());
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void netChangeReachesTheLatestScreen() {
		// 清单里的 ChNetBroadcastReceiver 把网络变化交给最近创建的 ChBaseActivity（这里是启动页）
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ChGuidanceExActivity.class).setup();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active NetworkInfo is what ConnectivityManager reports with no connection, and
		// that is the case that produces the 当前无网络 toast.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
	}
}
