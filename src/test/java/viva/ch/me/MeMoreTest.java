package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import viva.ch.R;
import viva.ch.Shown;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.AuthorityActivity;
import viva.ch.activity.ChMineSettingActivity;
import viva.ch.activity.GoodSoftRecommendActivity;
import viva.ch.activity.MyOrderActivity;
import viva.ch.activity.MyPersonalityActivity;
import viva.ch.activity.SettingActivity;
import viva.ch.activity.TestActivity;
import viva.ch.activity.YouzanActivity;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.me.AboutFragment;
import viva.ch.fragment.me.ContributeFragment;
import viva.ch.fragment.me.MyContributeFragment;
import viva.ch.fragment.me.RecommendSoftFragment;
import viva.ch.fragment.me.WonderfulPartyFragment;
import viva.ch.mine.activity.BrowsingHistoryActivity;
import viva.ch.mine.activity.SecretActivity;
import viva.ch.mine.activity.SubscriptionAndReaderActivity;

/** Collections, history, contributions, follows, about, privacy, author application, shop and more (user 1). */
@RunWith(RobolectricTestRunner.class)
public class MeMoreTest {

	@Test
	public void collectionsHistoryContributionsFollowsAndTopics() throws Exception {
		Me.login("13800000001");
		android.view.ViewGroup c = (android.view.ViewGroup) Me.host(1).findViewById(R.id.listview);
		Me.waitRow(c, "How to hold a brush");
		View row = null;
		for (int i = 0; i < c.getChildCount(); i++) {
			row = Me.shows(c.getChildAt(i), "How to hold a brush") ? c.getChildAt(i) : row;
		}
		while (!row.isLongClickable()) { // the row's view that takes the long touch
			row = ((android.view.ViewGroup) row).getChildAt(0);
		}
		row.performLongClick(); // asks, as wide as a dialog, its question above 取消/确定 side by side, 48dp
		org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the frame that lays it out
		android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View ok = ask.findViewById(R.id.ok_btn);
		assertTrue(Shown.beside(ask.findViewById(R.id.cancel_btn), ok) && Shown.onPanel(ok) && Me.shows(ok.getRootView(), "确定取消收藏吗？"));
		assertTrue(ok.getRootView().getWidth() >= 240 && ok.getHeight() == viva.ch.util.AndroidUtil.dip2px(ok.getContext(), 48));
		Shown.tap(ok);
		assertEquals("已取消收藏", org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // what happened, not 取消收藏失败
		View h = Me.start(BrowsingHistoryActivity.class, new Intent()).findViewById(R.id.history_listview);
		Me.waitRow(h, "A short history of lanterns");
		Me.waitRow(h, "城市画报 2024年第1期"); // a read magazine (type 2) is titled from its issue
		Me.waitShows(Me.root(Me.host(ContributeFragment.newInstance())), "阅读 120 篇");
		Activity f = Me.start(SubscriptionAndReaderActivity.class, new Intent().putExtra("subscriptionOrReader", 0).putExtra("uid", 1));
		Me.waitRow(f.findViewById(R.id.lv_activity_subscription_and_reader_subscription), "Zhou");
		Activity t = Me.start(MyPersonalityActivity.class, new Intent().putExtra("TYPE", 3)); // the mine header's comment entry
		assertEquals("我的评论", ((TextView) t.findViewById(R.id.title)).getText().toString());
		Me.waitShows(Me.root(t), "museum night");
	}

	@Test
	public void aReadArticleInTheHistoryOpensTheArticle() throws Exception {
		Me.login("13800000001");
		Activity a = Me.start(BrowsingHistoryActivity.class, new Intent());
		android.view.ViewGroup h = (android.view.ViewGroup) a.findViewById(R.id.history_listview);
		Me.waitRow(h, "A short history of lanterns");
		View row = null;
		for (int i = 0; i < h.getChildCount(); i++) {
			row = Me.shows(h.getChildAt(i), "A short history of lanterns") ? h.getChildAt(i) : row;
		}
		while (!row.hasOnClickListeners()) { // the row's view that takes the tap
			row = ((android.view.ViewGroup) row).getChildAt(0);
		}
		assertEquals(48, row.getHeight()); // a 48dp row, its title centred
		Shown.tap(row);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("501", next.getStringExtra(ArticleActivity.KEY_ID));
		new viva.ch.network.HttpHelper().reportRead("504", "1", ""); // read today: the row shows its time
		Me.waitFor(Me.stored("reads", "objectId", "504"));
		android.view.ViewGroup t = (android.view.ViewGroup) Me.start(BrowsingHistoryActivity.class, new Intent()).findViewById(R.id.history_listview);
		Me.waitRow(t, "Paper for lanterns");
		View today = null;
		for (int i = 0; i < t.getChildCount(); i++) {
			today = Me.shows(t.getChildAt(i), "Paper for lanterns") ? t.getChildAt(i) : today;
		}
		View time = today.findViewById(R.id.template214_time_vertical), title = today.findViewById(R.id.template214_title);
		assertTrue(time.isShown() && Shown.beside(time, title)); // the time at the row's left, the title beside it
		assertEquals(48, ((View) time.getParent()).getHeight()); // and the row 48dp
	}

	@Test
	public void aboutPrivacyAndTheAuthorApplication() throws Exception {
		Me.login("13800000001");
		Activity s = Me.start(SettingActivity.class, new Intent());
		Shown.tap(s.findViewById(R.id.setting_about_layout));
		Me.waitShows(Me.root(s), "版本号");
		assertTrue(((SettingActivity) s).getSupportFragmentManager().findFragmentById(R.id.activity_me_setting_framelayout) instanceof AboutFragment);
		// the title bar (返回/关于) sits over the page; 返回 goes back to the settings, then closes them
		assertTrue(Shown.above(s.findViewById(R.id.me_title), s.findViewById(R.id.activity_me_setting_framelayout)));
		Shown.tap(s.findViewById(R.id.me_title));
		Shown.tap(s.findViewById(R.id.me_title));
		assertTrue(s.isFinishing());
		Activity m = Me.start(ChMineSettingActivity.class, new Intent());
		Shown.tap(m.findViewById(R.id.rl_app_secret));
		assertTrue(Me.shows(Me.root(Me.start(SecretActivity.class, shadowOf(m).getNextStartedActivity())), "隐私协议"));
		final Activity a = Me.start(AuthorityActivity.class, new Intent());
		((EditText) a.findViewById(R.id.authority_reason)).setText("写博物馆的稿");
		Shown.tap(a.findViewById(R.id.authority_submit));
		Me.waitFor(Me.stored("authapplies", "content", "count=5&reason=写博物馆的稿"));
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing(); // closes once the stand-in took it
			}
		});
	}

	@Test
	public void shopOpensOnTheStandInsShopPage() throws Exception {
		Me.login("13800000001");
		Activity a = Me.start(YouzanActivity.class, new Intent());
		final WebView w = (WebView) a.findViewById(R.id.webview);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(w).getLastLoadedUrl() != null;
			}
		});
		assertEquals(VivaApplication.SERVER + "/x1/h5/shop", shadowOf(w).getLastLoadedUrl());
		// one title bar; 关闭 shows once 返回 has gone back a page, and closes the shop
		View back = a.findViewById(R.id.tv_back), close = a.findViewById(R.id.tv_close);
		assertFalse(close.isShown());
		assertEquals(back.getTop(), a.findViewById(R.id.tv_share).getTop());
		shadowOf(w).pushEntryToHistory(VivaApplication.SERVER + "/x1/h5/shop"); // a link followed in the shop
		shadowOf(w).pushEntryToHistory(VivaApplication.SERVER + "/x1/h5/shop/goods/1");
		Shown.tap(back);
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		Shown.tap(close);
		assertEquals(back.getTop(), close.getTop());
		assertTrue(a.isFinishing());
	}

	@Test
	public void softListItsBackButtonAndTheNotificationPage() throws Exception {
		ListView soft = (ListView) Me.start(GoodSoftRecommendActivity.class, new Intent()).findViewById(R.id.goodsoft_list);
		assertEquals(10, soft.getAdapter().getCount());
		assertTrue(Me.row(soft, "真好用"));
		Activity r = Me.host(new RecommendSoftFragment());
		Shown.tap(r.findViewById(R.id.goodsoft_back));
		assertTrue(r.isFinishing());
		Intent push = new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "展讯").putExtra(JPushInterface.EXTRA_ALERT, "新展开幕");
		assertTrue(Me.shows(Me.root(Me.start(TestActivity.class, push)), "Content : 新展开幕"));
	}

	@Test
	public void notificationPageOpensWithoutExtras() throws Exception {
		assertTrue(Me.shows(Me.root(Me.start(TestActivity.class, new Intent())), "用户自定义打开的Activity"));
	}

	@Test
	public void wonderfulPartiesListTheStandInsParties() throws Exception {
		// nothing in the app opens this page: it is shown in the settings host, whose title button it takes
		Activity a = Me.host(new WonderfulPartyFragment());
		Me.waitRow(a.findViewById(R.id.wonderful_party_listview), "夏日音乐节");
		assertEquals("精彩活动", ((TextView) a.findViewById(R.id.me_title)).getText().toString());
		// nor this one, whose layout is empty: it shows its title alone
		Activity c = Me.host(new MyContributeFragment());
		assertEquals("我的投稿", ((TextView) c.findViewById(R.id.me_title)).getText().toString());
	}

	@Test
	public void orderPageStartsFromItsManifestEntry() throws Exception {
		// nothing opens it and it sets no layout of its own: it starts and stays open
		assertFalse(Me.start(MyOrderActivity.class, new Intent()).isFinishing());
	}
}
