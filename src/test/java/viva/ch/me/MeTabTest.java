package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solnorix.activity.LivePushActivity;
import com.solnorix.activity.LivePushPersonalVerifyActivity;
import viva.ch.R;
import viva.ch.activity.MessagesActivity;
import viva.ch.app.VivaApplication;
import viva.ch.mine.activity.MeActivityMe;
import viva.ch.mine.activity.PersonalHomePageActivity;

/** The me tab, the personal home page, messages and the live entry of user 1 (stubs/data/users.json). */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Test
	public void meTabShowsNameGoldAndLevelAndOpensTheHomePageWithTheSummary() throws Exception {
		Me.login("13800000001");
		MeActivityMe me = Me.start(MeActivityMe.class, new Intent());
		Me.waitShows(Me.root(me), "金币：40");
		assertEquals("Lin", ((TextView) me.findViewById(R.id.me_layout_new_user_name)).getText().toString());
		assertEquals("Lv1", ((TextView) me.findViewById(R.id.me_layout_new_user_lv)).getText().toString());
		me.findViewById(R.id.me_layout_me).performClick();
		Intent home = shadowOf(me).getNextStartedActivity();
		assertEquals(1, home.getIntExtra("user_id", 0));
		Me.waitShows(Me.root(Me.start(PersonalHomePageActivity.class, home)), "likes museums");
	}

	@Test
	public void messagesShowTheUsersSystemMessage() throws Exception {
		Me.login("13800000001");
		MessagesActivity a = Me.start(MessagesActivity.class, new Intent());
		a.findViewById(R.id.message_system_rb).performClick();
		Me.sleep();
		Me.waitRow(a.findViewById(R.id.system_listview), "欢迎来到个人中心");
	}

	@Test
	public void liveEntryOpensTheVerifyPageWhichHandsAnRtmpAddressToThePusher() throws Exception {
		Me.login("13800000001");
		MeActivityMe me = Me.start(MeActivityMe.class, new Intent());
		me.findViewById(R.id.me_layout_live).performClick();
		Intent v = shadowOf(me).getNextStartedActivity();
		assertTrue(v.getStringExtra("url").startsWith(VivaApplication.SERVER + "/x1/api/live/verify?"));
		LivePushPersonalVerifyActivity page = Me.start(LivePushPersonalVerifyActivity.class, v);
		WebView w = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "rtmp://127.0.0.1/live/1");
		Intent push = shadowOf(page).getNextStartedActivity();
		assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("rtmp://127.0.0.1/live/1", push.getStringExtra("url"));
	}
}
