/*
 * Checks ad sharing under Robolectric. The FOOT_BAN ad of channel 1.5 is taken from the ad server
 * and converted to a share model whose title and link come from it. The ad is then shared from a
 * bare AdInterActivity host, and the recorded start is built into AdShareActivity, whose first
 * fragment must be the share menu. closeAdWindow must then clear the screen's static instance.
 */
package viva.ch.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solnorix.activity.AdInterActivity;
import com.solnorix.model.AdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.ad.AdShareActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.meta.ShareModel;

/** Sharing an ad: GetAd.adShare opens AdShareActivity, which shows the share menu for the ad. */
@RunWith(RobolectricTestRunner.class)
public class AdShareActivityTest {

	@Test
	public void sharingAnAdShowsTheShareMenuWithTheAdsTitleAndLink() {
		VivaApplication.config.initSDKCount = 0;
		GetAd.instance().initAdSdkAppId("");
		Activity host = Robolectric.buildActivity(AdInterActivity.class).setup().get();
		// The server's FOOT_BAN ad of channel 1.5 is plan 3, so the share link ends in id=3.
		AdData ad = GetAd.instance().getAdDataByChannelAndTypeV2(host, "1.5", "FOOT_BAN").get(0);
		ShareModel model = GetAd.instance().adDataToShareModel(ad);
		assertEquals("Concert tickets", model.title);
		assertEquals(VivaApplication.SERVER + "/corps/ad?id=3", model.link);

		GetAd.instance().adShare(host, ad);
		// adShare only records a start on the host; the real AdShareActivity is built from that
		// intent.
		Intent intent = shadowOf(host).getNextStartedActivity();
		AdShareActivity share = Robolectric.buildActivity(AdShareActivity.class, intent).setup().get();
		// Idling lets work the screen posted while starting run before its static instance and
		// fragments are read.
		ShadowLooper.idleMainLooper();
		assertNotNull(AdShareActivity.instance);
		assertTrue(share.getSupportFragmentManager().getFragments().get(0) instanceof ShareMenuFragment);
		GetAd.instance().closeAdWindow();
		assertNull(AdShareActivity.instance);
	}
}
