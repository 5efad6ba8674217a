package viva.ch.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.google.gson.JsonObject;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;
import com.solnorix.utils.Utils;

import viva.ch.R;
import viva.ch.RealTabs;
import viva.ch.Shown;
import viva.ch.ads.StartAds;
import viva.ch.StandInListener;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.CategoryActivity;
import viva.ch.activity.ChGuidanceExActivity;
import viva.ch.activity.ChLoginActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.activity.HotArticlePushActivity;
import viva.ch.activity.InterestManagerActivity;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.SearchActivity;
import viva.ch.activity.TabHome;
import viva.ch.fragment.search.SearchResultExFragment;
import viva.ch.home.ChannelMineFragment;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.SelfMediaActivity;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.util.SystemBarTintManager;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.widget.Template10001View;
import viva.ch.widget.Template101View;
import viva.ch.widget.XListView;
import viva.ch.widget.ballAnim.BallSurfaceView;
import viva.ch.widget.flowlayout.DragFlowLayout;
import viva.ch.widget.homewidget.ChHomeGradualPortfolio;
import viva.ch.widget.Template10002View;
import viva.ch.mine.activity.MeActivityMe;

/**
 * The reader home (TabHome and its tabs, with the real tab shadows of RealTabs) and the discovery /
 * hot-article screens against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderHomeTest extends RealTabs {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/** Runs the main looper (and its clock) until text shows under root. */
	private static boolean waitFor(View root, String text) throws Exception {
		for (long end = Shown.deadline(); System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (shows(root, text)) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	private static boolean shows(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The first visible view of type under v, or null. */
	private static <T extends View> T first(View v, Class<T> type) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = first(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void tabHomeShowsTheChannelFeedWithItsAdsThenTheVideoAndMeTabs() throws Exception {
		systemContext();
		StartAds.loaded(); // the ads the app's start loads in the background
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		View root = home.getWindow().getDecorView();
		// the "资讯" channel's blocks (Template101/103 views) from the stand-in
		assertTrue(waitFor(root, "本周封面故事"));
		assertTrue(shows(root, "专题：城市漫步"));
		Template101View story = first(root, Template101View.class); // the cover story's picture shows above its title, not under it
		assertTrue(story.getTipGallery().getHeight() > 2 * story.findViewById(R.id.template101_title).getHeight());
		// its head ad (first row) and its direct ad (after the second block) merged in
		assertTrue(first(root, Template10002View.class) != null);
		assertTrue(first(root, Template10001View.class) != null);
		// the head ad shows its picture (served from the stand-in's files)
		android.widget.ImageView ad = first(first(root, Template10002View.class), android.widget.ImageView.class);
		for (long end = Shown.deadline(); (ad.getDrawable() == null || ad.getDrawable() instanceof ColorDrawable) && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue(ad.getDrawable() != null && !(ad.getDrawable() instanceof ColorDrawable)); // not the placeholder

		home.getTabHost().setCurrentTab(1);
		assertTrue(waitFor(root, "手作纸灯笼"));
		// the tab's own bar (返回 / 原创) lies whole below the status-bar strips, its own and TabHome's
		Activity video = home.getLocalActivityManager().getCurrentActivity();
		View bar = video.findViewById(R.id.me_header);
		assertTrue(belowStrip(bar, home.getTintManager()) && belowStrip(bar, ((BaseFragmentActivity) video).getTintManager()));
		// a video row plays in the floating player over the feed
		assertTrue(waitFor(root, "街舞短片"));
		VivaPlayerFeedView row = first(root, VivaPlayerFeedView.class);
		View cover = row.findViewById(Utils.getId(home, "iv_cover")); // spans the row at a video's height
		assertTrue(cover.getWidth() == ((View) row.getParent()).getWidth() && cover.getHeight() >= cover.getWidth() / 2);
		// under it its title, then its collect and share
		View card = (View) row.getParent(), title = card.findViewById(R.id.template152_title);
		assertTrue(Shown.above(row, title) && Shown.above(title, card.findViewById(R.id.template_collect_button)));
		row.findViewById(Utils.getId(home, "iv_start")).performClick();
		ShadowLooper.idleMainLooper();
		VivaPlayerView player = first(root, VivaPlayerView.class);
		assertTrue(player.getWidth() > 0); // and its video takes the player's width
		assertEquals(player.getWidth(), player.findViewById(Utils.getId(home, "layout_video")).getWidth());

		home.getTabHost().setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof MeActivityMe);
		assertTrue(belowStrip(home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_layout_sign), home.getTintManager()));
	}

	/** Whether v lies below the status-bar strip of tint (when it shows), not under it. */
	private static boolean belowStrip(View v, SystemBarTintManager tint) {
		View strip = tint.getStatusBarTintView();
		return !strip.isShown() || Shown.above(strip, v);
	}

	/** The visible view showing text under v, or null. */
	private static View find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the feed row showing text and returns the screen it started. */
	private static String tap(TabHome home, String text) {
		View v = find(home.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		Intent next = Shadows.shadowOf((Activity) home).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void aTapOnAFeedItemOpensTheArticleTopicMagazineOrLive() throws Exception {
		systemContext();
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		assertTrue(waitFor(home.getWindow().getDecorView(), "时尚周刊"));
		assertEquals(ArticleActivity.class.getName(), tap(home, "街头穿搭指南"));
		assertEquals(ReflashListActivity.class.getName(), tap(home, "专题：城市漫步"));
		assertEquals(PersonalHomePageActivity.class.getName(), tap(home, "时尚周刊"));
		assertEquals(LiveDetailActivity.class.getName(), tap(home, "穿搭直播间"));
	}

	@Test
	public void aTapOnAPersonalPageItemWhoseIdIsNotANumberOpensNothing() throws Exception {
		TopicItem item = new TopicItem();
		item.setAction(13);
		item.setStypeid(2);
		item.setUrl("6 ");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		TopicItemClickUtil.onFocusClick(item, from, 0, false, "");
		assertNull(Shadows.shadowOf(from).getNextStartedActivity());
	}

	@Test
	public void channelManagerOverTabHomeSubscribesATappedRecommendedChannel() throws Exception {
		systemContext();
		Robolectric.buildActivity(TabHome.class).setup();
		InterestManagerActivity manager = Robolectric.buildActivity(InterestManagerActivity.class).setup().get();
		View root = manager.getWindow().getDecorView();
		assertTrue(waitFor(root, "旅行"));
		// a tap on a recommended channel subscribes to it: the server stores it, the list above shows it
		View v = find(root, "旅行");
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		assertTrue(waitFor(first(root, DragFlowLayout.class), "旅行"));
		boolean stored = false;
		for (long end = Shown.deadline(); !stored && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			for (com.google.gson.JsonObject o : StandInListener.start().records("usersubs")) {
				stored |= "2".equals(o.get("subId").getAsString());
			}
		}
		assertTrue(stored);
	}

	@Test
	public void theBallOverTabHomeOpensTheHotArticles() throws Exception {
		systemContext();
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		// the ball TabHome puts in its title bar
		View ball = home.findViewById(R.id.ball_view);
		assertTrue(ball instanceof BallSurfaceView);
		ball.performClick();
		Intent next = Shadows.shadowOf((Activity) home).getNextStartedActivity();
		assertEquals(HotArticlePushActivity.class.getName(), next.getComponent().getClassName());
		HotArticlePushActivity activity = Robolectric.buildActivity(HotArticlePushActivity.class, next).setup().get();
		View root = activity.getWindow().getDecorView();
		assertTrue(waitFor(root, "街头穿搭指南"));
		assertTrue(shows(root, "海边小城三日游"));
		assertTrue(Shown.rows(activity.findViewById(R.id.activity_hot_article_ListView)));
	}

	@Test
	public void searchFromTabHomeShowsTheHotKeysAndATappedKeysResults() throws Exception {
		systemContext();
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		home.findViewById(R.id.activity_tab_search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				Shadows.shadowOf((Activity) home).getNextStartedActivity()).setup().get();
		View root = search.getWindow().getDecorView();
		// SearchKeyExFragment: the hot keys; a tap on one searches it (SearchResultExFragment)
		assertTrue(waitFor(root, "旅行"));
		GridView keys = (GridView) search.findViewById(R.id.search_key_grid);
		assertEquals(2, keys.getAdapter().getCount());
		assertTrue(Shown.rows(keys));
		Shadows.shadowOf(keys).performItemClick(0);
		assertEquals("穿搭", text(root, R.id.search_activity_inputkeyword));
		assertTrue(waitFor(root, "街头穿搭指南"));
		assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.search_fragment)
				instanceof SearchResultExFragment);
		assertTrue(Shown.rows(search.findViewById(R.id.search_result_list)));
		// an article-only result asks the next page at the list's end: none, not its article again
		Fragment first = search.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		TextView words = (TextView) search.findViewById(R.id.search_activity_inputkeyword);
		Shown.type(words, "指南");
		words.onEditorAction(words.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
		for (long end = Shown.deadline(); search.getSupportFragmentManager().findFragmentById(R.id.search_fragment) == first && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		SearchResultExFragment result = (SearchResultExFragment) search.getSupportFragmentManager()
				.findFragmentById(R.id.search_fragment);
		assertNotSame(first, result); // the key searched anew
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) result.getView()
				.findViewById(R.id.search_result_list);
		result.onScroll(list, 0, list.getCount(), list.getCount());
		result.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		for (long end = Shown.deadline(); list.getFooterViewsCount() > 0 && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void discoveryShowsTheCategoriesAndTheFirstCategorysSubscriptions() throws Exception {
		CategoryActivity channels = ChannelPartTest.channelCategories();
		View root = channels.getWindow().getDecorView();
		assertTrue(waitFor(root, "潮流"));
		assertTrue(waitFor(root, "旅行"));

		SelfMediaActivity selfMedia = Robolectric.buildActivity(SelfMediaActivity.class).setup().get();
		assertTrue(waitFor(selfMedia.getWindow().getDecorView(), "旅行者小李"));
	}

	@Test
	public void theNewsPageHidesAndShowsItsTitleBar() throws Exception {
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		InterestPageFragmentActivity page = (InterestPageFragmentActivity) home.getLocalActivityManager()
				.getCurrentActivity();
		page.hiddenHeader();
		assertFalse(page.findViewById(R.id.me_center_title).isShown());
		page.showHeader();
		assertTrue(page.findViewById(R.id.me_center_title).isShown());
	}

	@Test
	public void theSelfMediaOrderButtonOpensItsOrderPage() throws Exception {
		Robolectric.buildActivity(TabHome.class).setup(); // the reader home it opens from
		SelfMediaActivity selfMedia = Robolectric.buildActivity(SelfMediaActivity.class).setup().get();
		View root = selfMedia.getWindow().getDecorView();
		assertTrue(waitFor(root, "旅行者小李"));
		selfMedia.findViewById(R.id.activity_homepage_maincontains_openorder_button).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// the order page lists the subscribed tags, the fixed 发现 among them
		assertTrue(waitFor(first(root, DragFlowLayout.class), "发现"));
	}

	@Test
	public void aChannelAddedInTheOrderPageGetsItsTabAndMineFeed() throws Exception {
		systemContext();
		StartAds.loaded(); // the ads the app's start loads in the background
		// signed in, the user holds the subscriptions of the login answer (the fixed "资讯")
		ChLoginActivity login = Robolectric.buildActivity(ChLoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_account_et)).setText("13800000001");
		((TextView) login.findViewById(R.id.login_password_et)).setText("secret1");
		login.findViewById(R.id.login_login_btn).performClick();
		for (long end = Shown.deadline(); !login.isFinishing() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue(login.isFinishing());
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		View root = home.getWindow().getDecorView();
		assertTrue(waitFor(root, "本周封面故事"));
		InterestPageFragmentActivity page = (InterestPageFragmentActivity) home.getLocalActivityManager()
				.getCurrentActivity();
		page.findViewById(R.id.activity_homepage_maincontains_openorder_button).performClick();
		// the order page: a tap on the recommended "我的频道" adds it to the subscribed channels
		assertTrue(waitFor(root, "我的频道"));
		View v = find(root, "我的频道");
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		assertTrue(waitFor(first(root, DragFlowLayout.class), "我的频道"));
		// closed by its switch, the pages are the news and the new channel: ChannelMineFragment with channel 143's feed
		Shown.tap(page.findViewById(R.id.iv_interest_switch));
		// a swipe to the next page
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ViewPager pager = (ViewPager) page.findViewById(R.id.activity_homepage_container);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertTrue(waitFor(root, "关注的人新作"));
		Fragment mine = null;
		for (Fragment f : page.getSupportFragmentManager().getFragments()) {
			mine = f instanceof ChannelMineFragment && f.isResumed() ? f : mine;
		}
		assertTrue(mine != null);
		// its list header: the user's name, level and counts of the stored relations, and the newest pageant's line
		View header = ((XListView) mine.getView().findViewById(R.id.fragment_homepage_maincontains_refreshlistview_mine)).mMineHeaderView;
		assertTrue(waitFor(header, "本周精选：海边小城三日游"));
		int fans = 0;
		int collects = 0;
		for (JsonObject o : StandInListener.start().records("follows")) {
			fans += "1".equals(o.get("objectId").getAsString()) ? 1 : 0;
		}
		for (JsonObject o : StandInListener.start().records("collects")) {
			collects += "1".equals(o.get("uid").getAsString()) ? 1 : 0;
		}
		// the user's info comes by its own request
		assertTrue(waitFor(header, StandInListener.start().records("users").get(0).get("nickName").getAsString())); // user 1
		assertEquals("LV1", text(header, R.id.xlistview_mine_information_lv));
		assertEquals(String.valueOf(fans), text(header, R.id.xlistview_mine_information_reader));
		assertEquals(String.valueOf(collects), text(header, R.id.xlistview_mine_information_collection));
		// pulled down, the header shows the entries; let go past its refresh row, they open over the page
		XListView list = (XListView) mine.getView().findViewById(R.id.fragment_homepage_maincontains_refreshlistview_mine);
		for (int y = 60; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 60 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 160, y, 0));
		}
		Shown.rows(list); // the next frame
		int[] top = new int[2];
		header.getLocationInWindow(top);
		for (String entry : new String[] {"收藏", "订阅", "读者"}) {
			View label = find(header, entry);
			int[] at = new int[2];
			label.getLocationInWindow(at);
			assertTrue(entry, label.getHeight() > 0 && at[1] + label.getHeight() <= top[1] + header.getHeight());
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 160, 400, 0));
		View over = null;
		for (View w : ((ShadowWindowManagerImpl) Shadow.extract(page.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			over = w.findViewById(R.id.xlistview_mine_information_collection_lay) != null ? w : over;
		}
		Shown.tap(over.findViewById(R.id.xlistview_mine_information_collection_lay));
		Intent collections = Shadows.shadowOf((Activity) page).getNextStartedActivity();
		assertEquals(MeHandleFragmentActivity.class.getName(), collections.getComponent().getClassName());
		assertEquals(1, collections.getIntExtra("toIndexView", 0));
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void aVisitorFromTheLauncherOpensTheOrderPageWithTheNewsSubscribed() throws Exception {
		systemContext();
		StartAds.loaded(); // the ads the app's start loads in the background
		// never signed in: the launcher logs the visitor in (LoginTask) before the tabs
		Robolectric.buildActivity(ChGuidanceExActivity.class).setup();
		Intent done = null;
		for (long end = Shown.deadline(); done == null && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			for (Intent b : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				done = "update_launcher_action".equals(b.getAction()) ? b : done;
			}
			Thread.sleep(50);
		}
		assertTrue(done != null && done.getBooleanExtra("isSuccess", false));
		// the tabs' home: the portfolio button opens TabHome
		ChTabActivity tabs = Robolectric.buildActivity(ChTabActivity.class).setup().get();
		ListView list = (ListView) tabs.findViewById(R.id.firstpage_listview);
		View portfolio = null;
		for (long end = Shown.deadline(); portfolio == null && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			for (int h = 0; h < list.getHeaderViewsCount(); h++) {
				View v = list.getAdapter().getView(h, null, list);
				portfolio = v instanceof ChHomeGradualPortfolio ? v.findViewById(R.id.portfolio_bt) : portfolio;
			}
			Thread.sleep(50);
		}
		portfolio.performClick();
		TabHome home = Robolectric.buildActivity(TabHome.class, Shadows.shadowOf((Activity) tabs)
				.getNextStartedActivity()).setup().get();
		View root = home.getWindow().getDecorView();
		assertTrue(waitFor(root, "本周封面故事"));
		// 资讯's "+": the order page lists the subscribed channels, 资讯 among them
		home.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.activity_homepage_maincontains_openorder_button).performClick();
		assertTrue(waitFor(root, "推荐"));
		assertTrue(shows(first(root, DragFlowLayout.class), "资讯"));
	}

	private static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}
}
