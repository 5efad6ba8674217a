/*
 * Checks the mine tab's four collection screens: lists filled from stored collects, a campaign
 * collected in the app showing up in the list, and the content screen's first tab and survival
 * across recreation. The last test pages the content screen's video list. It seeds eleven videos
 * through direct HTTP requests to the collect endpoint, then calls the page's load-more listener
 * by reflection and watches the adapter grow from 10 to 11. Outcomes are read from what the
 * windows and adapters show.
 */
package viva.ch.chuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.activity.ChMineCollectCampaignActivity;
import viva.ch.activity.ChMineCollectContentActivity;
import viva.ch.activity.ChMineCollectTopicActivity;
import viva.ch.activity.ChMineCollectVenueActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.fragment.collect.ChCollectContextVideoFragment;
import viva.ch.util.ChUrlHelper;

/** The four collection screens of the mine tab, on the collects of stubs/data and one made in the app. */
@RunWith(RobolectricTestRunner.class)
public class ChCollectTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	@Test
	public void collectedCampaignsVenuesContentAndTopicsShow() throws Exception {
		Ui.login("13800000001", "secret1");
		ChTabActivity tabs = Ui.mineTab();
		ChMineCollectCampaignActivity campaigns = Ui.open(tabs, R.id.mine_collect_campaign);
		// Each screen is checked the same way: the expected title is waited for, must appear in
		// the window's views, and the list must show rows.
		Ui.waitShows(campaigns, "Spring lantern walk");
		assertTrue(Ui.shows(campaigns.getWindow().getDecorView(), "Spring lantern walk"));
		assertTrue(Shown.rows(campaigns.findViewById(R.id.search_venue_listview)));

		ChMineCollectVenueActivity venues = Ui.open(tabs, R.id.mine_collect_venue);
		Ui.waitShows(venues, "City Museum");
		assertTrue(Ui.shows(venues.getWindow().getDecorView(), "City Museum"));
		assertTrue(Shown.rows(venues.findViewById(R.id.search_venue_listview)));

		ChMineCollectContentActivity content = Ui.open(tabs, R.id.mine_collect_context);
		Ui.waitShows(content, "Museum night opens in May");
		assertTrue(Ui.shows(content.getWindow().getDecorView(), "Museum night opens in May"));
		assertTrue(Shown.rows(content.findViewById(R.id.search_venue_listview)));
		Ui.switchesPages(content, R.id.collect_context_viewpager, R.id.collect_context_btn_first,
				R.id.collect_context_btn_second, R.id.collect_context_btn_three);
		ViewPager pager = (ViewPager) content.findViewById(R.id.collect_context_viewpager);
		// setCurrentItem with false jumps without an animation; pages count from 0, so 1 and 2 are
		// the second and third tabs.
		pager.setCurrentItem(1, false);
		Ui.waitShows(content, "Lanterns of the old town");
		assertTrue(Ui.shows(content.getWindow().getDecorView(), "Lanterns of the old town"));
		pager.setCurrentItem(2, false);
		Ui.waitShows(content, "Folk music evening (video)");
		assertTrue(Ui.shows(content.getWindow().getDecorView(), "Folk music evening (video)"));

		ChMineCollectTopicActivity topics = Ui.open(tabs, R.id.mine_collect_topic);
		// The topics screen is only checked for its title text.
		assertTrue(Ui.shows(topics.getWindow().getDecorView(), "收藏的专题"));
	}

	@Test
	public void collectedContentOpensOnItsFirstTabChecked() throws Exception {
		Ui.login("13800000001", "secret1");
		ChMineCollectContentActivity content = Ui.open(Ui.mineTab(), R.id.mine_collect_context);
		// The first radio button must already be checked when the screen opens, before any tap.
		assertTrue(((RadioButton) content.findViewById(R.id.collect_context_btn_first)).isChecked());
	}

	@Test
	public void collectedContentSurvivesRotation() throws Exception {
		Ui.login("13800000001", "secret1");
		ActivityController<ChMineCollectContentActivity> content = Robolectric.buildActivity(ChMineCollectContentActivity.class).setup();
		Ui.waitShows(content.get(), "Museum night opens in May");
		// recreate() rebuilds the activity as a rotation does; the collected title must show again
		// in the new instance.
		content.recreate();
		Ui.waitShows(content.get(), "Museum night opens in May");
		assertTrue(Ui.shows(content.get().getWindow().getDecorView(), "Museum night opens in May"));
	}

	@Test
	public void aCampaignCollectedInTheAppIsListed() throws Exception {
		// A separate user is logged in, so the campaign collected below does not mix with the
		// first user's collects.
		Ui.login("13800000002", "secret2");
		Bundle b = new Bundle();
		// The detail URL is the campaign detail prefix with id 102 appended.
		b.putString("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + 102);
		ChCampaignDetailActivity detail = Robolectric.buildActivity(ChCampaignDetailActivity.class,
				new Intent().putExtras(b)).setup().get();
		Ui.waitShows(detail, "收藏");
		Ui.tap(detail, R.id.campaign_detail_LL_collect);
		// The collect control's text must change to the collected label before the list is opened,
		// so the collect has been sent by then.
		Ui.waitShows(detail, "已收藏");

		ChMineCollectCampaignActivity campaigns = Ui.open(Ui.mineTab(), R.id.mine_collect_campaign);
		Ui.waitShows(campaigns, "Calligraphy workshop");
		assertTrue(Ui.shows(campaigns.getWindow().getDecorView(), "Calligraphy workshop"));
	}

	@Test
	public void collectedVideosLoadTheirSecondPageAfterTheFirst() throws Exception {
		Ui.login("13800000003", "secret3");
		// eleven collected videos: a page (pageindex from 0) of ten and one more
		for (int i = 0; i < 11; i++) {
			// Each request collects one object, ids 7000 to 7010 with type 10005, action 1 and
			// titles Clip0 to Clip10; the stream is opened only to send the request, and its body
			// is ignored.
			new URL(ChUrlHelper.getDoCollectUrl() + "&objectId=" + (7000 + i) + "&objectType=10005&action=1&title=Clip"
					+ i).openStream().close();
		}
		ChMineCollectContentActivity content = Ui.open(Ui.mineTab(), R.id.mine_collect_context);
		((ViewPager) content.findViewById(R.id.collect_context_viewpager)).setCurrentItem(2, false);
		Ui.waitShows(content, "Clip");
		View page = null;
		// The video page is found among the support fragments by type; the last match wins, and
		// with none, page stays null and the lookup below throws.
		for (Fragment f : content.getSupportFragmentManager().getFragments()) {
			page = f instanceof ChCollectContextVideoFragment ? f.getView() : page;
		}
		final ListView list = (ListView) page.findViewById(R.id.collect_video_lv);
		// The first page must hold 10 of the 11 videos.
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(Shown.rows(list));
		View row = list.getChildAt(0); // the video's picture shows, its time and author side by side under it
		assertTrue(Shown.beside(row.findViewById(R.id.video_list_TV_time), row.findViewById(R.id.video_list_TV_author)));
		// The row's thumbnail must have a non-zero height, so the picture takes space above the
		// time and author.
		assertTrue(((cn.jzvd.JZVideoPlayerStandard) row.findViewById(R.id.player_list_video)).thumbImageView.getHeight() > 0);
		// a pull up on the list (the load-more listener the page set)
		SmartRefreshLayout pull = (SmartRefreshLayout) page.findViewById(R.id.smartLayout);
		// The load-more listener is read by reflection from SmartRefreshLayout's private
		// mLoadmoreListener field and called directly; if the library renames that field,
		// getDeclaredField throws NoSuchFieldException.
		Field listener = SmartRefreshLayout.class.getDeclaredField("mLoadmoreListener");
		listener.setAccessible(true);
		((OnLoadmoreListener) listener.get(pull)).onLoadmore(pull);
		// Waits for the count to pass 10, then requires exactly 11: the second page adds only the
		// one remaining video.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 10;
			}
		});
		assertEquals(11, list.getAdapter().getCount());
	}
}
