/*
 * Tests the interstitial screen against the ad server run by StandInListener. setUp sets GetAd up
 * again, marks the interstitial valid and builds a bare AdInterActivity as host. One test has
 * GetAd start the interstitial from that host, rebuilds the recorded intent as a real screen, taps
 * its picture and times its close. The other leaves the intent-less host for thirty seconds of
 * looper time to show that only its close button finishes it.
 */
package viva.ch.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnorix.activity.AdDetailActivity;
import com.solnorix.activity.AdInterActivity;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;

/** The interstitial: GetAd shows the service's INTER ad in AdInterActivity, which closes on its timer. */
@RunWith(RobolectricTestRunner.class)
public class AdInterActivityTest {

	private Activity mHost;

	@Before
	public void setUp() {
		VivaApplication.config.initSDKCount = 0;
		GetAd.instance().initAdSdkAppId("");
		GetAd.instance().setInterValid(true);
		mHost = Robolectric.buildActivity(AdInterActivity.class).setup().get();
	}

	@Test
	public void imageInterstitialShowsTheAdOpensItOnTapAndClosesAfterItsSeconds() {
		GetAd.instance().showInterView(mHost, new OnShareListener() {
			@Override
			public void onShare(AdData shareData) {
			}

			@Override
			public void onJumpApp(Context context, AdData adData) {
			}
		});
		// The host's shadow only records the start, so the interstitial is built here from that
		// recorded intent.
		Intent intent = shadowOf(mHost).getNextStartedActivity();
		AdInterActivity inter = Robolectric.buildActivity(AdInterActivity.class, intent).setup().get();
		ViewGroup container = (ViewGroup) inter.findViewById(Utils.getId(inter, "layout_container"));
		// The ad's picture is the first child of the SDK's layout_container; a click on it must
		// start AdDetailActivity.
		ImageView image = (ImageView) container.getChildAt(0);
		image.performClick();
		assertEquals(AdDetailActivity.class.getName(),
				shadowOf(inter).getNextStartedActivity().getComponent().getClassName());
		// the ad's "second" is 5
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertFalse(inter.isFinishing());
		// Four seconds leave it open and two more close it, so the close falls after the fourth
		// second and by the sixth.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(inter.isFinishing());
	}

	@Test
	public void withoutAdDataTheScreenWaitsForTheCloseButton() {
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertFalse(mHost.isFinishing());
		mHost.findViewById(Utils.getId(mHost, "layout_close")).performClick();
		assertTrue(mHost.isFinishing());
	}
}
