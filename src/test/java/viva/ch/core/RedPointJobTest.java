package viva.ch.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.Config;
import viva.ch.app.VivaApplication;
import viva.ch.util.RedPointBR;
import viva.ch.util.SharedPreferencesUtil;

/** 红点：TabHome 注册的 RedPointBR 收到广播后按未读数和活动、奖品的点击状态刷新两个红点。 */
@RunWith(RobolectricTestRunner.class)
public class RedPointJobTest {

	@Test
	public void broadcastRefreshesCountAndDot() {
		Context app = RuntimeEnvironment.getApplication();
		TextView count = new TextView(app);
		View dot = new View(app);
		app.registerReceiver(new RedPointBR(count, dot, 5), new IntentFilter(Config.THREE_VIEW_HEADER_BROADCAST_FINAL));

		VivaApplication.config.setSysMsgCount(3);
		VivaApplication.config.setDynamicMessageCount(4);
		VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(true);
		ShadowLooper.idleMainLooper();
		assertEquals(" 7 ", count.getText().toString());
		assertEquals(View.VISIBLE, dot.getVisibility());

		// 活动和奖品都点过、没有未读：两个红点都消失
		SharedPreferencesUtil.setAwardIdClicked(true);
		SharedPreferencesUtil.setLatestActivityTitleClicked(true);
		VivaApplication.config.setSysMsgCount(0);
		VivaApplication.config.setDynamicMessageCount(0);
		VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(false);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, count.getVisibility());
		assertEquals(View.GONE, dot.getVisibility());
	}
}
