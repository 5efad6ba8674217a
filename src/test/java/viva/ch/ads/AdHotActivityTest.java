/*
 * Drives AdHotActivity against the ad server run by StandInListener. Each test resets the SDK
 * start count, sets GetAd up again, builds the screen and waits until its open-ad view has been
 * added to the splash half before reading it. The first test checks the plan shown, that the
 * picture fills the window, and that the screen closes between two and four seconds of looper
 * time. The second starts the home first, skips the ad and follows the launcher it hands over to,
 * checking that nothing it starts targets the home again.
 */
package viva.ch.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solnorix.utils.Utils;
import com.solnorix.view.AdOpenView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import viva.ch.R;
import viva.ch.activity.AdHotActivity;
import viva.ch.activity.ChGuidanceExActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.Shown;

/** The open-screen ad on a return to the app: AdHotActivity shows the service's F_OPEN ad, then the app again. */
@RunWith(RobolectricTestRunner.class)
public class AdHotActivityTest {

	@Before
	public void setUp() {
		// Zeroing the shared config's count before initAdSdkAppId keeps a test from inheriting
		// what an earlier test in the same process left behind.
		VivaApplication.config.initSDKCount = 0;
		GetAd.instance().initAdSdkAppId("");
	}

	/**
	 * Polls in 20 ms steps, idling the main looper each round, until the splash half has a child
	 * or Shown.deadline() passes. On a timeout, getChildAt(0) gives null, so the caller fails at
	 * its first use of the view rather than here.
	 */
	private static AdOpenView openView(AdHotActivity activity) throws InterruptedException {
		ViewGroup half = (ViewGroup) activity.findViewById(R.id.splash_half);
		for (long end = Shown.deadline(); half.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return (AdOpenView) half.getChildAt(0);
	}

	@Test
	public void showsTheOpenAdAndClosesAfterItsSeconds() throws Exception {
		AdHotActivity activity = Robolectric.buildActivity(AdHotActivity.class).setup().get();
		AdOpenView view = openView(activity);
		assertEquals(1, view.getAdData().planId);
		ViewGroup container = (ViewGroup) view.findViewById(Utils.getId(activity, "layout_container"));
		assertEquals(1, container.getChildCount());
		View picture = container.getChildAt(0); // the ad's picture fills the screen
		ShadowLooper.idleMainLooper();
		assertEquals(picture.getRootView().getWidth() + "x" + picture.getRootView().getHeight(),
				picture.getWidth() + "x" + picture.getHeight());
		// The two idles of two seconds each bracket the close: the screen is still open at two
		// seconds and finishing by four, so its countdown must end between them.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(activity.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void skipClosesAtOnceBackToTheRunningHome() throws Exception {
		Robolectric.buildActivity(ChTabActivity.class).setup(); // the app's home, left and come back to
		AdHotActivity activity = Robolectric.buildActivity(AdHotActivity.class).setup().get();
		AdOpenView view = openView(activity);
		view.findViewById(Utils.getId(activity, "tv_skip")).performClick();
		assertTrue(activity.isFinishing());
		// it hands over to the launcher, which closes at once over the running home: no second home
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChGuidanceExActivity.class.getName(), next.getComponent().getClassName());
		ChGuidanceExActivity launcher = Robolectric.buildActivity(ChGuidanceExActivity.class, next).setup().get();
		assertTrue(launcher.isFinishing());
		// Walks every start the launcher recorded, beginning with the handed-over intent itself,
		// and fails if any of them names ChTabActivity.
		for (Intent i = next; i != null; i = shadowOf(launcher).getNextStartedActivity()) {
			assertNotEquals(new ComponentName(launcher, ChTabActivity.class), i.getComponent());
		}
	}
}
