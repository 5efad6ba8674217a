/*
 * Robolectric tests of the reader screens: topic and activity lists, search results and their
 * "more" page, channel subscription, brand pages, the category page and its channel search,
 * magazine sets, the guide and time line fragments, two adapters' rebinding, and the discovery
 * menu. Most tests build the page from the intent its own invoke helper or a tap starts. They then
 * poll the main looper through waitFor until some text shows, because loading finishes on other
 * threads. Stored effects are read back from StandInListener.start() records. Layout is checked
 * with the Shown helpers and with raw window positions.
 */
package viva.ch.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.BrandActivity;
import viva.ch.activity.CategoryActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.MediaSearchActivity;
import viva.ch.activity.MoreSearchResultActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.ResultBrandActivity;
import viva.ch.activity.SearchActivity;
import viva.ch.activity.discover.DiscoverDetailActivity;
import viva.ch.adapter.InterestListAdapter;
import viva.ch.adapter.MagListBrandAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.GuideFragment;
import viva.ch.fragment.TimerLineFragment;
import viva.ch.fragment.discover.DiscoverTotalFragment;
import viva.ch.home.MagazineActivity;
import viva.ch.home.UpdateHuodongActivity;
import viva.ch.meta.Login;
import viva.ch.meta.brand.BrandGroupItem;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.guidance.SubscriptionSet;
import viva.ch.meta.search.SearchResultModel;
import viva.ch.meta.topic.TopicItem;

/**
 * The reader home's jobs against the API stand-in (stubs/data: channels, subscriptions, tags,
 * feeditems, searchkeys, brands, magazines, categories).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPartTest {

	/**
	 * Runs once before any test; later start() calls in the tests only read its records.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/** Runs the main looper until the condition holds (tasks finish on their own threads). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round idles the main looper before checking, so results posted by background tasks
		// are applied first. On timeout it returns quietly, leaving the caller's next assert to
		// fail.
		for (long end = Shown.deadline(); System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** Whether a visible TextView under v shows exactly text. */
	private static boolean shows(View v, String text) {
		// A view that is not VISIBLE ends the search for its whole subtree. Only views from v
		// downward are checked, not v's parents.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The match is on the whole text, not a substring.
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return true;
		}
		// Depth-first over the children in index order, stopping at the first match.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Wraps shows in a Callable so waitFor can poll it; each call searches the tree again from
	 * root.
	 */
	private static Callable<Boolean> showing(final View root, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shows(root, text);
			}
		};
	}

	@Test
	public void topicPageOpenedWithCode104ShowsTheTopicsItems() throws Exception {
		// A blank activity only acts as the caller of the invoke helper, whose started intent is
		// then used to build the real page.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Code 104 and section "2001" travel in the intent; getSectionId below confirms the id
		// arrived, and the title given here must be shown.
		ReflashListActivity.invoke(from, 104, "2001", false, "城市漫步");
		Intent intent = shadowOf(from).getNextStartedActivity();
		ReflashListActivity activity = Robolectric.buildActivity(ReflashListActivity.class, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		waitFor(showing(root, "老街咖啡馆"));
		assertTrue(shows(root, "老街咖啡馆"));
		assertTrue(shows(root, "城市漫步"));
		assertTrue(Shown.rows(activity.findViewById(R.id.fragment_homepage_maincontains_refreshlistview)));
		assertEquals("2001", activity.getSectionId());
		// its live row (template 148): the title beside the picture, within the screen
		View img = activity.findViewById(R.id.template148_imageview), title = activity.findViewById(R.id.template148_title);
		// Positions are window coordinates. The title must start at or right of the image's right
		// edge, start above the image's bottom, and end within the root's width. For example, an
		// image at x 20 with width 100 needs the title at x 120 or more.
		int[] i = new int[2], t = new int[2];
		img.getLocationInWindow(i);
		title.getLocationInWindow(t);
		assertTrue(img.getHeight() > 0 && t[0] >= i[0] + img.getWidth() && t[1] < i[1] + img.getHeight()
				&& t[0] + title.getWidth() <= root.getWidth());
		// its three-picture row (template 149): the pictures side by side, its title under them, the heat beside its icon
		View three = activity.findViewById(R.id.template149_imagethree), row = (View) three.getParent().getParent();
		assertTrue(Shown.beside(activity.findViewById(R.id.template149_imageone), three)
				&& Shown.above(three, activity.findViewById(R.id.template149_textview))
				&& Shown.beside(row.findViewById(R.id.template_hot_count_textViewString), row.findViewById(R.id.template_hot_count_textView)));
	}

	@Test
	public void theActivityListShowsTheExcitingActivitiesAndATapOpensOne() throws Exception {
		// No intent extras are needed: the page loads its list by itself.
		UpdateHuodongActivity activity = Robolectric.buildActivity(UpdateHuodongActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		waitFor(showing(root, "夏日音乐节"));
		ListView list = (ListView) activity.findViewById(R.id.update_huodong_list);
		assertTrue(Shown.rows(list));
		// The first laid-out row must carry the first activity's title before it is tapped; the
		// tap must open ReflashListActivity.
		View row = list.getChildAt(0);
		assertTrue(shows(row, "夏日音乐节"));
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReflashListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void moreLivesOfASearchOpenTheFullLiveList() throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Calling the key handler directly runs a search for the keyword, as a tap on a suggested
		// key would.
		search.onSearchKeyItemClick("直播");
		final View root = search.getWindow().getDecorView();
		waitFor(showing(root, "相关直播"));
		// a live row's state and cover lie on the screen
		assertTrue(Shown.rows(search.findViewById(R.id.search_result_list)));
		// Each view is the first with that id in the window. It must have a size and its right
		// edge must not pass the window's width.
		for (int id : new int[] {R.id.live_state_or_hot_text, R.id.template154_img}) {
			View v = root.findViewById(id);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			assertTrue(v.getWidth() > 0 && v.getHeight() > 0 && at[0] + v.getWidth() <= root.getWidth());
		}
		View more = root.findViewById(R.id.search_result_title_more);
		assertEquals("相关直播", Shown.label(more)); // in one row with its group's title, at its right
		Shown.tap(more);
		// The more tap's intent builds MoreSearchResultActivity, so the result page gets exactly
		// the extras the search page sends.
		Intent intent = shadowOf(search).getNextStartedActivity();
		MoreSearchResultActivity activity = Robolectric.buildActivity(MoreSearchResultActivity.class, intent)
				.setup().get();
		View list = activity.getWindow().getDecorView();
		assertTrue(shows(list, "相关直播"));
		assertTrue(shows(list, "穿搭直播间"));
		ListView lives = (ListView) activity.findViewById(R.id.search_more_result_listview);
		assertTrue(Shown.rows(lives));
		// a row: its cover, under it its title, then its state and collect
		View row = lives.getChildAt(0), title = row.findViewById(R.id.template154_title);
		assertTrue(Shown.above(row.findViewById(R.id.template154_relativelayout), title)
				&& Shown.above(title, row.findViewById(R.id.template_collect_button)));
		// After the scroll, Shown.rows is called again with its result unused, before the last
		// live's title is looked for.
		lives.setSelection(lives.getCount() - 1); // scrolled to its end
		Shown.rows(lives);
		assertTrue(shows(list, "直播：配饰小课"));
		Shown.tap(activity.findViewById(R.id.back)); // 返回, in the bar with the title, leaves the page
		// isFinishing turns true once finish() has been called, which is what the back tap must
		// do.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchResultPutsTheFirstThreeArticlesFirstWhenOtherKindsAreFound() throws Exception {
		StringBuilder items = new StringBuilder();
		// Builds five article items with titles a1 to a5, for example
		// {"id":1,"title":"a1","url":"1"}, joined by commas.
		for (int i = 1; i <= 5; i++) {
			items.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"a").append(i)
					.append("\",\"url\":\"").append(i).append("\"}");
		}
		// Both groups use templet 102. Only the article group has more than three items, so the
		// model must split it.
		JSONObject json = new JSONObject("{\"articleSearchs\":[{\"templet\":102,\"items\":[" + items + "]}],"
				+ "\"liveSearchs\":[{\"templet\":102,\"items\":[{\"id\":9,\"title\":\"live\",\"url\":\"9\"}]}]}");
		SearchResultModel model = new SearchResultModel(json, RuntimeEnvironment.getApplication());
		// the first three articles (0), then lives (4), then the other articles (1)
		assertEquals(Arrays.asList(0, 4, 1), model.getResultList());
		// Worked split: 5 articles give 3 in getThreeActiclesSearchs, led by a1, and the remaining
		// 2 in getArticlesSearchs. The result map stores 3 under key 0, the first-three group.
		assertEquals(3, model.getThreeActiclesSearchs().size());
		assertEquals("a1", model.getThreeActiclesSearchs().get(0).getTitle());
		assertEquals(2, model.getArticlesSearchs().size());
		assertEquals(3, (int) model.getResultMap().get(0));
	}

	@Test
	public void subscribingAndUnsubscribingAChannelAreStoredAndShown() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The first two arguments, 2 and 1, are what reappear as subId "2" and subType "1" in the
		// usersubs records checked below.
		InterestActivity.invoke(from, 2, 1, 0, 0, "", "旅行");
		Intent intent = shadowOf(from).getNextStartedActivity();
		InterestActivity activity = Robolectric.buildActivity(InterestActivity.class, intent).setup().get();
		TextView order = (TextView) activity.findViewById(R.id.activity_interest_order_textView);
		// The first tap subscribes; the label must then switch to "取消订阅".
		order.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return subscribed("2", "1");
			}
		});
		assertTrue(subscribed("2", "1"));
		assertEquals("取消订阅", order.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the local store's delayed write
		// a second tap unsubscribes: the server drops it, and the page opened again offers "订阅"
		order.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !subscribed("2", "1");
			}
		});
		assertTrue(!subscribed("2", "1"));
		// A fresh page from the same intent must read the stored state, so "订阅" here checks what
		// was stored, not only the first page's label.
		InterestActivity again = Robolectric.buildActivity(InterestActivity.class, intent).setup().get();
		assertEquals("订阅", ((TextView) again.findViewById(R.id.activity_interest_order_textView)).getText().toString());
	}

	/**
	 * Scans every usersubs record and compares subId and subType as text. Each record is expected
	 * to hold both fields.
	 */
	private static boolean subscribed(String subId, String subType) throws Exception {
		for (com.google.gson.JsonObject o : StandInListener.start().records("usersubs")) {
			if (subId.equals(o.get("subId").getAsString()) && subType.equals(o.get("subType").getAsString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void brandPageShowsTheBrandFromTheServer() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens brand 5 through the page's own invoke helper. The brand's name and a line from its
		// data must both show.
		ResultBrandActivity.invoke(from, 5, 8, 1);
		Intent intent = shadowOf(from).getNextStartedActivity();
		ResultBrandActivity activity = Robolectric.buildActivity(ResultBrandActivity.class, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		waitFor(showing(root, "城市生活品牌"));
		assertTrue(shows(root, "城市画报"));
		assertTrue(shows(root, "城市生活品牌"));
		assertTrue(Shown.rows(activity.findViewById(R.id.result_fragment_brand_listview)));
	}

	@Test
	public void brandPageOfAMissingBrandSaysSoAndItsShareDoesNothing() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ResultBrandActivity.invoke(from, 999, 8, 1); // no such brand on the server
		final ResultBrandActivity activity = Robolectric.buildActivity(ResultBrandActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// The missing brand is reported only by a toast with the magnotexsit string, so the latest
		// toast text is polled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.magnotexsit).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// the header's share button stays: a tap has no brand to share
		activity.findViewById(R.id.template_zhuanti_header_recommendbutton).performClick();
		// The tap must not throw or leave the page; the share button is still shown afterwards.
		assertTrue(activity.findViewById(R.id.template_zhuanti_header_recommendbutton).isShown());
	}

	/** Nothing in the app opens BrandActivity: Android starts it through its manifest entry. */
	@Test
	public void brandActivityShowsTheBrandAndItsIssuesByYear() throws Exception {
		// The extras go in a Bundle under subid, subtype and userid, the same values
		// ResultBrandActivity.invoke receives in the earlier brand test.
		Bundle b = new Bundle();
		b.putInt("subid", 5);
		b.putInt("subtype", 8);
		b.putInt("userid", 1);
		BrandActivity activity = Robolectric.buildActivity(BrandActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtras(b)).setup().get();
		View root = activity.getWindow().getDecorView();
		waitFor(showing(root, "2024年第1期"));
		assertTrue(shows(root, "城市画报"));
		assertTrue(shows(root, "2024年第1期"));
		// the brand's two issues (magazines 5001, 5002) grouped by their year, newest first
		ExpandableListView years = (ExpandableListView) activity.findViewById(R.id.scroll);
		// Sums the issues over every year group, so the count of 2 holds however the issues are
		// split between years.
		int issues = 0;
		for (int i = 0; i < years.getExpandableListAdapter().getGroupCount(); i++) {
			issues += ((BrandGroupItem) years.getExpandableListAdapter().getGroup(i)).getMagaList().size();
		}
		assertEquals(2, issues);
		assertTrue(Shown.rows(years));
		// Group 0 is the newest year, and its first issue must carry the caption waited for above.
		assertEquals("2024年第1期",
				((BrandGroupItem) years.getExpandableListAdapter().getGroup(0)).getMagaList().get(0).getCatpion());
	}

	/** The category page of the channels (management type 101). */
	static CategoryActivity channelCategories() {
		Bundle b = new Bundle();
		// Management type 101 selects the channel categories for every test that calls this
		// helper.
		b.putInt(CategoryActivity.MANAGETYPEKEY, 101);
		return Robolectric.buildActivity(CategoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtras(b)).setup().get();
	}

	@Test
	public void aVolumeKeyLeavesTheCategoryPageOpen() throws Exception {
		CategoryActivity category = channelCategories();
		// Only a key down is sent. A volume key must not act like back and close the page.
		category.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(category.isFinishing());
	}

	@Test
	public void channelSearchFromTheCategoryPageListsOnlyTheMatchingChannels() throws Exception {
		CategoryActivity category = channelCategories();
		// The search box tap starts MediaSearchActivity; that intent is reused to build the search
		// page.
		category.findViewById(R.id.media_search_tv).performClick();
		Intent intent = shadowOf(category).getNextStartedActivity();
		MediaSearchActivity search = Robolectric.buildActivity(MediaSearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.search_content)).setText("旅行");
		search.findViewById(R.id.search_activity_search).performClick();
		final ListView list = (ListView) search.findViewById(R.id.media_dis_list_fg);
		// Waits for any result, then demands exactly one, so a second match on the keyword would
		// fail the test.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// the channel "旅行", not the self-media "旅行者小李"
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("旅行", ((Subscription) list.getAdapter().getItem(0)).getName());
		assertTrue(Shown.rows(list));
	}

	@Test
	public void aChannelTappedInTheCategoryPageOpensItsChannelFeed() throws Exception {
		CategoryActivity category = channelCategories();
		final ListView list = (ListView) category.findViewById(R.id.media_dis_list_fg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than one row is needed before position 1 is read below.
				return list.getAdapter().getCount() > 1;
			}
		});
		// the row of the channel "旅行" (category 1's second)
		assertEquals("旅行", ((Subscription) list.getAdapter().getItem(1)).getName());
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the page shows its lists 200 ms after they load
		assertTrue(Shown.rows(list));
		// The row for position 1 is built from the adapter and clicked directly. It must start
		// InterestActivity for that channel.
		list.getAdapter().getView(1, null, list).performClick();
		Intent intent = shadowOf(category).getNextStartedActivity();
		assertEquals(InterestActivity.class.getName(), intent.getComponent().getClassName());
		InterestActivity page = Robolectric.buildActivity(InterestActivity.class, intent).setup().get();
		View root = page.getWindow().getDecorView();
		// The channel feed loads by itself and must show one of its items.
		waitFor(showing(root, "海边小城三日游"));
		assertTrue(shows(root, "海边小城三日游"));
		assertTrue(Shown.rows(page.findViewById(R.id.fragment_homepage_maincontains_refreshlistview)));
	}

	@Test
	public void moreOfAMagazineSetOpensItsDetailWithTheSetsMagazines() throws Exception {
		final MagazineActivity tab = Robolectric.buildActivity(MagazineActivity.class).setup().get();
		// The list or its adapter may be missing before the first data arrives, so both are
		// checked for null before the count.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) tab.findViewById(R.id.discover_mag_list);
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 1;
			}
		});
		ListView sets = (ListView) tab.findViewById(R.id.discover_mag_list);
		// the set of category 1 ("潮流", after the banner and the hot set): its "more"
		View row = sets.getAdapter().getView(2, null, sets);
		// The more button must be visible on that set's row before its tap is expected to open
		// DiscoverDetailActivity.
		assertEquals(View.VISIBLE, row.findViewById(R.id.more).getVisibility());
		row.findViewById(R.id.more).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		DiscoverDetailActivity detail = Robolectric.buildActivity(DiscoverDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.detail_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); // a frame lays the rows out
		// The detail page's title is the set's category name, and its list must contain one of
		// that category's magazines.
		assertEquals("潮流", ((TextView) detail.findViewById(R.id.discover_title)).getText().toString());
		assertTrue(shows(list, "时尚周刊"));
		assertTrue(Shown.rows(list));
	}

	/** Nothing opens these two: the article guide over a plain host, and the time line's hours. */
	@Test
	public void articleGuideStoresItsVersionAndClosesAndTheTimeLineReportsTheTouchedHour() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager fm = host.getSupportFragmentManager();
		GuideFragment guide = new GuideFragment();
		Bundle args = new Bundle();
		// G_ARTICLE_OPEN selects the article guide, whose text must be the artile_open_text
		// string.
		args.putInt("guide_key", GuideFragment.G_ARTICLE_OPEN);
		guide.setArguments(args);
		// The guide is put on the back stack so its close can be checked: the tap must pop it,
		// leaving no entries and nothing under TAG.
		fm.beginTransaction().add(android.R.id.content, guide, GuideFragment.TAG).addToBackStack(null).commit();
		fm.executePendingTransactions();
		assertEquals(host.getString(R.string.artile_open_text),
				((TextView) guide.getView().findViewById(R.id.guide_layout_text)).getText().toString());
		int version = host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionCode;
		// A default of -1 makes a missing value fail. The stored value must equal the app's own
		// versionCode.
		assertEquals(version, host.getSharedPreferences("guild_perference_i", 0).getInt("g_article_open_i", -1));
		guide.getView().performClick(); // a tap anywhere on the guide closes it
		// Idling the main looper lets a posted removal run before the back stack is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, fm.getBackStackEntryCount());
		assertNull(fm.findFragmentByTag(GuideFragment.TAG));

		TimerLineFragment line = new TimerLineFragment();
		final List<Integer> hours = new ArrayList<Integer>();
		line.setTimeLineListener(new TimerLineFragment.OnTimeLineSelectListener() {
			public void onCloseTimeLine(int nextHour) {
				hours.add(nextHour);
			}
		});
		// commitNow attaches the fragment at once, so its view and mSeekView exist for the next
		// lines.
		fm.beginTransaction().add(android.R.id.content, line).commitNow();
		View seek = line.getView().findViewById(R.id.fragment_homepage_time_seek);
		assertSame(line.mSeekView, seek);
		seek.layout(0, 0, 100, 240); // 24 rows of 10 px
		// At 10 px per row, y 5 falls in row 0, y 55 in row 5 and y 235 in row 23. Each ACTION_UP
		// must report one hour to the listener, in tap order.
		for (int y : new int[] { 5, 55, 235 }) {
			long t = SystemClock.uptimeMillis();
			// The event is dispatched straight to the seek view, so x 10 and y are in its own
			// coordinates, inside its 100 by 240 bounds.
			seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		}
		// the first and last rows (no label) are hours 1 and 24, the others their label (row 5: "6")
		assertEquals(Arrays.asList(1, 6, 24), hours);
	}

	/** The subscription list's edit mode (InterestFragment's adapter): a row bound again keeps its checks. */
	@Test
	public void aChannelCheckedForDeletionStaysCheckedWhenItsRowIsBoundAgain() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Subscription> subs = new ArrayList<Subscription>();
		// Eight channels give the row's grid several cells; only the first cell's checkbox is
		// used.
		for (int id = 1; id <= 8; id++) {
			subs.add(new Subscription(1, "频道" + id, id, 0));
		}
		InterestListAdapter list = new InterestListAdapter(a, subs, null, null);
		// Edit mode is what shows the delete checkboxes in the grid cells.
		list.setmEditAble(true);
		ListView parent = new ListView(a);
		View row = list.getView(0, null, parent);
		GridView grid = (GridView) row.findViewById(R.id.interest_item_gridview);
		((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.fragment_order_grid_item_delete_checkbox))
				.setChecked(true);
		list.getView(0, row, parent); // bound again, as on a scroll or a data change
		// The cell is requested again from the grid's adapter with no recycled view. The check
		// therefore reads the state the adapter keeps, not the checkbox that was clicked.
		assertTrue(((CheckBox) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.fragment_order_grid_item_delete_checkbox)).isChecked());
	}

	/** A brand row of template 217: subscribed from its box, it still shows subscribed when bound again. */
	@Test
	public void aBrandSubscribedFromItsRowShowsSubscribedWhenTheRowIsBoundAgain() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TopicItem brand = new TopicItem();
		brand.setUrl("9217");
		brand.setStypeid(2);
		brand.setTitle("品牌");
		ArrayList<TopicItem> items = new ArrayList<TopicItem>();
		items.add(brand);
		MagListBrandAdapter adapter = new MagListBrandAdapter(a, items, 100, 133);
		// The holder is created and bound by hand, as a RecyclerView would do, with a plain
		// LinearLayout as parent.
		MagListBrandAdapter.MagListBrandViewHolder holder = adapter.onCreateViewHolder(new LinearLayout(a), 0);
		adapter.onBindViewHolder(holder, 0);
		View order = holder.itemView.findViewById(R.id.tempalte217_magazine_order_button);
		order.performClick();
		adapter.onBindViewHolder(holder, 0); // scrolled away and back
		// The background must come from feed_mag_sub after the rebind, showing that the subscribed
		// state survived it.
		assertEquals(R.drawable.feed_mag_sub, shadowOf(order.getBackground()).getCreatedFromResId());
	}

	/** A menu set of the discovery page: children of one kind of the stand-in's subscriptions. */
	private static JSONObject set(int id, String name, JSONArray children) throws Exception {
		// Each set is a JSON object holding its id, its name and a children array.
		return new JSONObject().put("id", id).put("name", name).put("children", children);
	}

	/**
	 * Nothing opens the discovery page: its menu (channels, magazines by category, brands) built
	 * from the stand-in's subscriptions and categories, as the app builds its sets.
	 */
	@Test
	public void discoveryMenuShowsItsSetsAndATapShowsTheSetsList() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		JSONArray channels = new JSONArray();
		JSONArray brands = new JSONArray();
		JSONArray categories = new JSONArray();
		// Splits the subscription records by their type text: "1" goes to channels and "8" to
		// brands. Type "2" magazines are grouped by category in the next loop.
		for (com.google.gson.JsonObject s : StandInListener.start().records("subscriptions")) {
			String type = s.get("type").getAsString();
			if ("1".equals(type)) {
				channels.put(new JSONObject(s.toString()));
			} else if ("8".equals(type)) {
				brands.put(new JSONObject(s.toString()));
			}
		}
		// For each category, collects the type "2" subscriptions whose category equals the
		// category id, compared as strings. Records without a category field are left out.
		for (com.google.gson.JsonObject c : StandInListener.start().records("categories")) {
			JSONArray mags = new JSONArray();
			for (com.google.gson.JsonObject s : StandInListener.start().records("subscriptions")) {
				if ("2".equals(s.get("type").getAsString()) && s.has("category")
						&& c.get("id").getAsString().equals(s.get("category").getAsString())) {
					mags.put(new JSONObject(s.toString()));
				}
			}
			categories.put(set(c.get("id").getAsInt(), c.get("name").getAsString(), mags));
		}
		// Every set gets the same user, login id, host and 1000.
		Login user = VivaApplication.getUser(host);
		int uid = Login.getLoginId(host);
		ArrayList<SubscriptionSet> data = new ArrayList<SubscriptionSet>();
		data.add(new SubscriptionSet(set(1, "频道", channels), uid, user, host, 1000));
		data.add(new SubscriptionSet(set(2, "杂志", categories), uid, user, host, 1000));
		data.add(new SubscriptionSet(set(8, "品牌", brands), uid, user, host, 1000));
		// newInstance receives the three sets in menu order; commitNow attaches the fragment
		// before the looper is idled.
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, DiscoverTotalFragment.newInstance(data, false)).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); // a frame lays the rows out

		ListView menu = (ListView) host.findViewById(R.id.menu_list);
		// Each set's name must be visible in the menu, in a row laid out on screen.
		assertTrue(shows(menu, "频道") && shows(menu, "杂志") && shows(menu, "品牌"));
		assertTrue(Shown.rows(menu));
		// the first set (channels) is listed flat
		ListView flat = (ListView) host.findViewById(R.id.detail_list);
		ExpandableListView groups = (ExpandableListView) host.findViewById(R.id.detail_list_expandable);
		assertEquals(View.VISIBLE, host.findViewById(R.id.detail_list_layout).getVisibility());
		assertEquals(View.GONE, groups.getVisibility());
		// With the first set selected, the flat list is shown and the expandable one is gone. Its
		// first item must be the first channel.
		assertEquals("时尚", ((Subscription) flat.getAdapter().getItem(0)).getName());
		assertTrue(Shown.rows(flat));

		// magazines: their categories as groups, the first opened on its magazines
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		// The second menu row swaps the flat list for the expandable one. Group 0 is the first
		// category, already expanded, with its first magazine as child 0,0.
		assertEquals(View.VISIBLE, groups.getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.detail_list_layout).getVisibility());
		assertEquals("潮流", ((SubscriptionSet) groups.getExpandableListAdapter().getGroup(0)).getName());
		assertTrue(groups.isGroupExpanded(0));
		assertEquals("时尚周刊", ((Subscription) groups.getExpandableListAdapter().getChild(0, 0)).getName());
		assertTrue(Shown.rows(groups));

		// brands: the flat list again, now with the brands
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertEquals(View.VISIBLE, host.findViewById(R.id.detail_list_layout).getVisibility());
		assertEquals(View.GONE, groups.getVisibility());
		// Exactly one item remains after the brand tap, so the flat list's items were replaced,
		// not added to.
		assertEquals(1, flat.getAdapter().getCount());
		assertEquals("城市画报", ((Subscription) flat.getAdapter().getItem(0)).getName());
	}
}
