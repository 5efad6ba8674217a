package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.solnorix.activity.LivePushActivity;
import com.solnorix.activity.LivePushPersonalVerifyActivity;
import viva.ch.R;
import viva.ch.activity.AuthorityActivity;
import viva.ch.activity.ChMineSettingActivity;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.MyPersonalityActivity;
import viva.ch.activity.SettingActivity;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.me.ContributeFragment;
import viva.ch.mine.activity.BrowsingHistoryActivity;
import viva.ch.mine.activity.MeActivityMe;
import viva.ch.mine.activity.SubscriptionAndReaderActivity;

/** Collections, history, contributions, follows, about, privacy, the author application and live verify (user 1). */
@RunWith(RobolectricTestRunner.class)
public class MeCollectTest {

	private static Activity start(Class<? extends Activity> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void collectionsHistoryContributionsAndFollowsShowUserOnesRecords() throws Exception {
		Me.login("13800000001");
		Me.waitRow(start(MeHandleFragmentActivity.class, new Intent().putExtra("toIndexView", 1)).findViewById(R.id.listview), "How to hold a brush");
		Activity h = start(BrowsingHistoryActivity.class, new Intent());
		Me.waitRow(h.findViewById(R.id.history_listview), "A short history of lanterns");
		assertTrue(Me.row(h.findViewById(R.id.history_listview), "A short history of lanterns"));
		MeHandleFragmentActivity c = start2(ContributeFragment.newInstance());
		Me.waitShows(c.getWindow().getDecorView(), "阅读 120 篇");
		Activity f = start(SubscriptionAndReaderActivity.class, new Intent().putExtra("subscriptionOrReader", 1).putExtra("uid", 1));
		Me.waitRow(f.findViewById(R.id.lv_activity_subscription_and_reader_subscription), "Zhou");
		assertEquals("我的话题", ((android.widget.TextView) start(MyPersonalityActivity.class, new Intent().putExtra("TYPE", 5)).findViewById(R.id.title)).getText().toString());
	}

	private static MeHandleFragmentActivity start2(android.support.v4.app.Fragment f) {
		MeHandleFragmentActivity a = (MeHandleFragmentActivity) start(MeHandleFragmentActivity.class, new Intent());
		a.getSupportFragmentManager().beginTransaction().replace(R.id.activity_me_setting_framelayout, f).commitNow();
		return a;
	}

	@Test
	public void aboutPrivacyAndTheAuthorApplication() throws Exception {
		Me.login("13800000001");
		Activity s = start(SettingActivity.class, new Intent());
		s.findViewById(R.id.setting_about_layout).performClick();
		Me.waitShows(s.getWindow().getDecorView(), "版本号");
		Activity m = start(ChMineSettingActivity.class, new Intent());
		m.findViewById(R.id.rl_app_secret).performClick();
		Activity p = start(viva.ch.mine.activity.SecretActivity.class, shadowOf(m).getNextStartedActivity());
		assertTrue(Me.shows(p.getWindow().getDecorView(), "隐私协议"));
		Activity a = start(AuthorityActivity.class, new Intent());
		((EditText) a.findViewById(R.id.authority_reason)).setText("写博物馆的稿");
		a.findViewById(R.id.authority_submit).performClick();
		Me.waitFor(Me.stored("authapplies", "content", "count=5&reason=写博物馆的稿"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void liveEntryOpensTheVerifyPageWhichHandsAnRtmpAddressToThePusher() throws Exception {
		Me.login("13800000001");
		MeActivityMe me = (MeActivityMe) start(MeActivityMe.class, new Intent());
		me.findViewById(R.id.me_layout_live).performClick();
		Intent v = shadowOf(me).getNextStartedActivity();
		assertTrue(v.getStringExtra("url").startsWith(VivaApplication.SERVER + "/x1/api/live/verify?"));
		Activity page = start(LivePushPersonalVerifyActivity.class, v);
		WebView w = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "rtmp://127.0.0.1/live/1");
		Intent push = shadowOf(page).getNextStartedActivity();
		assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("rtmp://127.0.0.1/live/1", push.getStringExtra("url"));
	}
}
