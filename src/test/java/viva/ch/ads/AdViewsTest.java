/*
 * Exercises each ad view the screens place, against the ad server run by StandInListener. setUp
 * sets GetAd up again and builds a bare AdInterActivity that serves as the views' context and as
 * the activity whose recorded starts are read back. The banner test also waits for the server's
 * adshows records and follows the tap into the landing page. The other tests check the hot and
 * magazine ads, which body a feed view picks, a focus ad inside the channel banner's gallery, and
 * how forwardAdDetail treats an app-page target and a plain link.
 */
package viva.ch.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.activity.AdDetailActivity;
import com.solnorix.activity.AdInterActivity;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdFeedMediaView;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdView;
import com.solnorix.widget.CustomerBigImgView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import viva.ch.StandInListener;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.widget.Template101View;
import viva.ch.widget.TipGallery;
import viva.ch.Shown;

/** The ad views show the service's ads where the screens place them, and a tap opens the ad. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

	private Activity mActivity;
	/**
	 * Filled only by the banner test's share listener; JUnit makes a new test instance per test,
	 * so the list starts empty each time.
	 */
	private final List<AdData> mShared = new ArrayList<AdData>();

	@Before
	public void setUp() {
		VivaApplication.config.initSDKCount = 0;
		GetAd.instance().initAdSdkAppId("");
		mActivity = Robolectric.buildActivity(AdInterActivity.class).setup().get();
	}

	/**
	 * A down and, 50 ms later, an up at (1,1), dispatched straight to v rather than through a
	 * window, so v needs no place on a screen.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * The show report reaches the server asynchronously, so this sleeps in 50 ms steps until coll
	 * holds at least size records or Shown.deadline() passes. It never fails itself; a timeout
	 * shows up in the caller's next assertion.
	 */
	private static void waitFor(String coll, int size) throws Exception {
		for (long end = Shown.deadline(); StandInListener.start().records(coll).size() < size && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
	}

	@Test
	public void footBannerShowsTheAdAndATapOpensItsLandingPage() throws Exception {
		// The record count before the banner is made; the new show record is the one at this
		// index, whatever earlier tests stored.
		int shows = StandInListener.start().records("adshows").size();
		// as the article screen places its banner
		AdData data = GetAd.instance().getAdDataByChannelAndTypeV2(mActivity, "1.5", "FOOT_BAN").get(0);
		AdView banner = AdView.getAdViewByAdViewType(mActivity, data.type);
		banner.setAdData(data);
		banner.setShareListener(new OnShareListener() {
			@Override
			public void onShare(AdData shareData) {
				mShared.add(shareData);
			}

			@Override
			public void onJumpApp(Context context, AdData adData) {
			}
		});
		banner.create();
		ViewGroup container = (ViewGroup) banner.findViewById(Utils.getId(mActivity, "layout_container"));
		assertTrue(container.getChildAt(0) instanceof ImageView);
		waitFor("adshows", shows + 1);
		assertEquals(3, StandInListener.start().records("adshows").get(shows).get("planId").getAsInt());

		tap(banner.getChildAt(0));
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(AdDetailActivity.class.getName(), next.getComponent().getClassName());

		// the landing page: the ad's target, with share and back
		AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, next).setup().get();
		ViewGroup webFrame = (ViewGroup) detail.findViewById(Utils.getId(detail, "webview"));
		// The landing page's WebView is the first child of the frame with id webview; its shadow
		// gives the last URL loaded, which must be the ad's target on the server.
		String url = shadowOf((WebView) webFrame.getChildAt(0)).getLastLoadedUrl();
		assertEquals(VivaApplication.SERVER + "/corps/ad?id=3", url);
		View share = detail.findViewById(Utils.getId(detail, "tv_share"));
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		assertSame(data, mShared.get(0));
		detail.findViewById(Utils.getId(detail, "tv_back")).performClick();
		assertTrue(detail.isFinishing());
		assertNull(AdManager.getInstance(detail).mCurrentShareListener);
	}

	@Test
	public void heatAndMagazineViewsShowTheirAds() {
		AdView hot = GetAd.instance().getHotView(mActivity, "1.5", null, null);
		assertNotNull(hot);
		assertEquals(4, hot.getAdData().planId);
		List<AdData> mag = GetAd.instance().getMagData(mActivity, "77");
		assertEquals(2, mag.get(0).mag_page);
		AdView page = GetAd.instance().getMagView(mActivity, mag.get(0));
		ViewGroup container = (ViewGroup) page.findViewById(Utils.getId(mActivity, "layout_container"));
		assertTrue(container.getChildAt(0) instanceof ImageView);
		tap(page.getChildAt(0));
		assertEquals(AdDetailActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedViewPicksItsBodyByThemeOrVideoStyle() {
		// as the channel list's feed item places it
		AdData data = GetAd.instance().getAdDataByChannelAndTypeV2(mActivity, "1.5", "FEED").get(0);
		// The server's FEED ad gets the big-picture body.
		AdFeedView feed = new AdFeedView(mActivity);
		feed.setAdData(data);
		feed.create();
		ViewGroup container = (ViewGroup) feed.findViewById(Utils.getId(mActivity, "layout_container"));
		assertTrue(container.getChildAt(0) instanceof CustomerBigImgView);

		// A hand-made ad with only a type, the MP4 style and a content title is enough for
		// create() to pick the media body and show that title in tv_name.
		AdData video = new AdData();
		video.type = "FEED";
		video.style_code = "MP4";
		video.content = new AdData.Content();
		video.content.title = "Dance film";
		AdFeedView videoFeed = new AdFeedView(mActivity);
		videoFeed.setAdData(video);
		videoFeed.create();
		container = (ViewGroup) videoFeed.findViewById(Utils.getId(mActivity, "layout_container"));
		AdFeedMediaView media = (AdFeedMediaView) container.getChildAt(0);
		assertEquals("Dance film", ((TextView) media.findViewById(Utils.getId(mActivity, "tv_name"))).getText().toString());
	}

	@Test
	public void focusAdInTheChannelBannerShowsAndATapOpensIt() {
		// as the channel list adds its T_FOCUS ads to the banner block (ChannelFragment)
		TopicItem item = new TopicItem();
		item.setAdData(GetAd.instance().getAdDataByChannelAndTypeV2(mActivity, "1.5", "T_FOCUS").get(0));
		item.setTemplate(201);
		// The item and its block both carry template 201; the adapter's view for the block is a
		// Template101View whose TipGallery holds the ad as its first page.
		TopicBlock banner = new TopicBlock();
		banner.setTemplate(201);
		banner.setTopicItems(new ArrayList<TopicItem>(Arrays.asList(item)));
		TopicInfoListAdapter adapter = new TopicInfoListAdapter(mActivity, Arrays.asList(banner), "1");
		TipGallery gallery = ((Template101View) adapter.getView(0, null, new ListView(mActivity))).getTipGallery();
		View ad = gallery.getAdapter().getView(0, null, gallery);
		ViewGroup container = (ViewGroup) ad.findViewById(Utils.getId(mActivity, "layout_container"));
		assertTrue(container.getChildAt(0) instanceof ImageView);
		// performItemClick goes through the gallery's item click handling, as a tap on the page
		// would.
		gallery.performItemClick(ad, 0, 0);
		assertEquals(AdDetailActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAppPageTargetGoesToTheAppAndAnAdWithoutActionStays() {
		final List<AdData> jumped = new ArrayList<AdData>();
		OnShareListener listener = new OnShareListener() {
			@Override
			public void onShare(AdData shareData) {
			}

			@Override
			public void onJumpApp(Context context, AdData adData) {
				jumped.add(adData);
			}
		};
		// A CALL action with a JSON target: forwardAdDetail hands the ad to onJumpApp and returns
		// true.
		AdData app = new AdData();
		app.action_code = "CALL";
		app.target = "{\"id\":5,\"action\":1,\"url\":\"5\"}";
		assertTrue(GetAd.instance().forwardAdDetail(mActivity, app, listener));
		assertSame(app, jumped.get(0));
		// A link target with no action code makes forwardAdDetail return false, and no screen is
		// started.
		AdData none = new AdData();
		none.target = "http://127.0.0.1/x";
		assertFalse(GetAd.instance().forwardAdDetail(mActivity, none, listener));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}
}
