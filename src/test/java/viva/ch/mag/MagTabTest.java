package viva.ch.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import viva.ch.R;
import viva.ch.RealTabs;
import viva.ch.Shown;
import viva.ch.ads.StartAds;
import viva.ch.StandInListener;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ChGuidanceExActivity;
import viva.ch.activity.TabHome;
import viva.ch.app.VivaApplication;
import viva.ch.home.MagazineActivity;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.recordset.activity.RecordSetActivity;

/**
 * The magazine tab (MagazineActivity) against the stand-in: the subscription sets of
 * MagRemitFragment (MagRoutes.SETS) and the subscription manager InterestFragmentForMag opened by
 * its "+". Its fragments drive TabHome's bars, so the reader home TabHome runs under it (with the
 * real tab shadows of RealTabs); TabHome itself adds no magazine tab and nothing in the app
 * opens MagazineActivity, so it is started by its manifest entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MagTabTest extends RealTabs {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/** A finger dragged slowly from the bottom of the screen 400 px up (past the fold of a page's header). */
	static void dragUp(Activity a) {
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, 160, 450 - Math.min(i, 10) * 40, 0));
		}
		ShadowLooper.idleMainLooper();
	}

	/** Draws the window in frames 400 ms apart, as a device does: a page's smooth scroll runs in them. */
	static void frames(Activity a) {
		View root = a.getWindow().getDecorView();
		for (int i = 0; i < 3; i++, ShadowSystemClock.advanceBy(Duration.ofMillis(400))) {
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void anIssueOpensFromTheYearRowOfItsMagazinesPage() throws Exception {
		systemContext();
		// a new user's start: the launcher logs the visitor in (LoginTask) before the tabs
		Robolectric.buildActivity(ChGuidanceExActivity.class).setup();
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return VivaApplication.getUser(RuntimeEnvironment.getApplication()).getUid() != 0;
			}
		});
		final MagazineActivity tab = Robolectric.buildActivity(MagazineActivity.class).setup().get();
		final ListView sets = (ListView) tab.findViewById(R.id.discover_mag_list);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sets.getAdapter() != null && sets.getAdapter().getCount() > 1;
			}
		});
		Shown.tap(((android.view.ViewGroup) tab.findViewById(R.id.activity_magazine_maincotains_secondary_categroy)).getChildAt(0));
		frames(tab);
		// the hot set's first cover, the magazine 时尚周刊 (6), opens its page of issues by year
		Shown.tap(sets.findViewById(R.id.left_mag));
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		final ExpandableListView years = (ExpandableListView) page.findViewById(R.id.scroll);
		final View avatar = page.findViewById(R.id.user_head_icon);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the years, and the magazine's info: its avatar listens only once that has come (a second request)
				return Shown.rows(years) && years.getExpandableListAdapter().getGroupCount() > 0 && Shown.reachable(avatar);
			}
		});
		// the magazine's avatar opens its picture
		Shown.tap(avatar);
		assertEquals(viva.ch.activity.VPlayerGalleryActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// two drags up the screen: the first folds the page's header, the second scrolls its list to the year's row
		dragUp(page);
		dragUp(page);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = years.findViewById(R.id.item_recycler_listview);
				return Shown.rows(years) && row != null && ((RecyclerView) row).getChildCount() == 2;
			}
		});
		// its two issues of 2024 (3001, 3002 of stubs/data) lie side by side on the screen
		RecyclerView row = (RecyclerView) years.findViewById(R.id.item_recycler_listview);
		View first = row.getChildAt(0), second = row.getChildAt(1);
		assertTrue(first.getTop() == second.getTop() && first.getRight() <= second.getLeft() && second.getRight() <= row.getWidth());
		Shown.tap(second.findViewById(R.id.magazine_list_item_cover_img));
		RecordSetActivity issue = Robolectric.buildActivity(RecordSetActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		final ViewPager pager = (ViewPager) issue.findViewById(R.id.record_pager);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		// the issue's pages (cover, catalog, back cover) from the stand-in, the cover showing
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(Shown.rows(pager));
		assertEquals(View.GONE, issue.findViewById(R.id.record_progress_container).getVisibility());
	}

	@Test
	public void magazineTabListsTheSubscriptionSets() throws Exception {
		systemContext();
		StartAds.loaded(); // the ads the app's start loads in the background
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		final MagazineActivity tab = Robolectric.buildActivity(MagazineActivity.class).setup().get();
		final ViewPager pager = (ViewPager) tab.findViewById(R.id.activity_magazine_container);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) tab.findViewById(R.id.discover_mag_list);
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
			}
		});
		// the tab pages: 杂志汇 (the sets) and the user's own; the sets under the banner of the
		// magazine articles (a tap opens the article): the hot ones, then each category
		assertEquals(2, pager.getAdapter().getCount());
		// it opens on the second page, named, with the rows of the stand-in's channel -2
		final ListView liked = (ListView) tab.findViewById(R.id.fragment_homepage_maincontains_refreshlistview);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the page's first load
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return liked.getCount() > liked.getHeaderViewsCount() + liked.getFooterViewsCount();
			}
		});
		assertEquals(1, pager.getCurrentItem());
		assertEquals("猜你喜欢", ((TextView) ((android.widget.RadioGroup) tab
				.findViewById(R.id.activity_magazine_maincotains_secondary_categroy)).getChildAt(1)).getText().toString());
		android.view.ViewGroup labels = (android.view.ViewGroup) tab.findViewById(R.id.activity_magazine_maincotains_secondary_categroy);
		assertTrue(labels.getChildAt(0).getTop() == labels.getChildAt(1).getTop() // one row
				&& labels.getChildAt(0).getLeft() < labels.getChildAt(1).getLeft());
		assertTrue(Shown.rows(liked) && liked.getChildCount() > liked.getHeaderViewsCount());
		ListView sets = (ListView) tab.findViewById(R.id.discover_mag_list);
		assertEquals(1, sets.getHeaderViewsCount());
		// the tab's first button shows the sets under their banner
		((android.widget.RadioGroup) tab.findViewById(R.id.activity_magazine_maincotains_secondary_categroy)).getChildAt(0)
				.performClick();
		frames(tab);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(Shown.rows(sets));
		assertTrue(Shown.rows(tab.findViewById(R.id.discover_banner_gallery)));
		((AdapterView<?>) tab.findViewById(R.id.discover_banner_gallery)).performItemClick(null, 0, 0);
		assertEquals("1002", shadowOf(tab).getNextStartedActivity().getStringExtra(ArticleActivity.KEY_ID));
		// laid out, the banner's pictures are 0.48 of the screen width tall
		Gallery banner = (Gallery) tab.findViewById(R.id.discover_banner_gallery);
		banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		banner.layout(0, 0, 1080, banner.getMeasuredHeight());
		assertEquals((int) (VivaApplication.config.getWidth() * 0.48f), banner.getChildAt(0).getHeight());
		assertEquals(4, sets.getAdapter().getCount());
		// the set 城市, scrolled to: its first entry is a brand, so its row is shorter (0.46 of the width)
		sets.setSelection(3);
		Shown.rows(sets);
		View row = sets.getChildAt(3 - sets.getFirstVisiblePosition());
		assertEquals("城市", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("城市画报", ((TextView) row.findViewById(R.id.left_mag_title)).getText().toString());

		// subscribing to it with a tap on its 订阅 box reaches the stand-in
		Shown.tap(row.findViewById(R.id.left_mag_sub));
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return StandInListener.start().records("usersubs").size() > 0;
			}
		});
		JsonObject stored = StandInListener.start().records("usersubs").get(0);
		assertEquals("5", stored.get("subId").getAsString());
		// the brand's page, opened from its cover, counts the new subscriber as the row does
		final String counted = ((TextView) row.findViewById(R.id.left_mag_desc)).getText().toString();
		Shown.tap(row.findViewById(R.id.left_mag));
		final TextView readers = (TextView) Robolectric.buildActivity(PersonalHomePageActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get().findViewById(R.id.tv_activity_personal_home_page_reader_count);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return counted.equals(readers.getText() + "人订阅");
			}
		});
		assertEquals(counted, readers.getText() + "人订阅");

		// the "+" opens the magazine subscription manager over the tab
		tab.findViewById(R.id.activity_magazine_maincontains_openorder_button).performClick();
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView g = (GridView) tab.findViewById(R.id.no_order_interest_gridView);
				return g != null && g.getAdapter().getCount() > 0;
			}
		});
		assertEquals(View.GONE, home.titleBar.getVisibility());
		assertEquals("编辑", ((TextView) tab.findViewById(R.id.mag_book_eidt_iv)).getText().toString());
		GridView recommended = (GridView) tab.findViewById(R.id.no_order_interest_gridView);
		// the recommended magazines of the stand-in that the user has not subscribed to
		assertEquals(1, recommended.getAdapter().getCount());
		// shown on the screen under the subscribed ones
		assertTrue(Shown.rows(recommended) && recommended.getGlobalVisibleRect(new android.graphics.Rect()));
		View item = recommended.getAdapter().getView(0, null, recommended);
		assertEquals("时尚周刊", ((TextView) item.findViewById(R.id.tv_interest_item)).getText().toString());
		// a touch adds it to my magazines, a touch there opens its page
		Shown.touch(recommended.getChildAt(0));
		GridView mine = (GridView) tab.findViewById(R.id.dgv_interest);
		View added = mine.getChildAt(mine.getCount() - 1);
		assertEquals("时尚周刊", ((TextView) added.findViewById(R.id.tv_interest_item)).getText().toString());
		assertTrue(added.getHeight() > 0 && added.getBottom() <= mine.getHeight()); // whole, not cut off
		Shown.touch(added);
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(mine.getCount() - 1, pager.getCurrentItem());
	}
}
