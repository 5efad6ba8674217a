package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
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
import viva.ch.mine.fragment.PersonalAlbumSetFragment;
import viva.ch.mine.fragment.PersonalArticleFragment;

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
		PersonalHomePageActivity p = Me.start(PersonalHomePageActivity.class, home);
		Me.waitShows(Me.root(p), "likes museums");
		Me.waitRow(p.findViewById(R.id.scroll), "博物馆一日"); // the dynamics tab
		View articles = null; // the articles tab beside it
		View sets = null; // and the record-set tab: the newest set on top, the older ones below
		for (Fragment f : p.getSupportFragmentManager().getFragments()) {
			articles = f instanceof PersonalArticleFragment ? f.getView().findViewById(R.id.scroll) : articles;
			sets = f instanceof PersonalAlbumSetFragment ? f.getView().findViewById(R.id.scroll) : sets;
		}
		Me.waitRow(articles, "Notes on ink");
		Me.waitRow(sets, "Lantern nights");
		Me.waitRow(sets, "Brush basics");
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
	public void messagesOpenOnTheTopicTabWithWhoFollowedTheUser() throws Exception {
		Me.login("13800000001");
		// what the reader home's message entry (activity_tab_news) starts: no extras, the topic tab
		MessagesActivity a = Me.start(MessagesActivity.class, new Intent());
		Me.waitRow(a.findViewById(R.id.messagecommunity_listview), "Zhou");
		assertTrue(Me.row(a.findViewById(R.id.messagecommunity_listview), "关注了你"));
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
