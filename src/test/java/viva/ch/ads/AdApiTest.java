package viva.ch.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solnorix.model.AdData;
import com.solnorix.view.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import viva.ch.StandInListener;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;

/** The ad API: GetAd starts the ad SDK against the ad stand-in (SERVER + "/corps") and hands out its ads. */
@RunWith(RobolectricTestRunner.class)
public class AdApiTest {

	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		VivaApplication.config.initSDKCount = 0;
		GetAd.instance().initAdSdkAppId("");
	}

	@Test
	public void initLoadsTheAdsOfTheServiceByTypeAndChannel() {
		List<AdData> foot = GetAd.instance().getAdDataByChannelAndTypeV2(mContext, "1.5", "FOOT_BAN");
		assertEquals(1, foot.size());
		assertEquals(3, foot.get(0).planId);
		assertEquals("Concert tickets", foot.get(0).content.title);
		// the feed ad is placed in channel 1.5 only
		assertEquals(1, GetAd.instance().getAdDataByChannelAndTypeV2(mContext, "1.5", "FEED").size());
		assertTrue(GetAd.instance().getAdDataByChannelAndTypeV2(mContext, "2.9", "FEED").isEmpty());
		// GetAd refuses channels without a type
		assertNull(GetAd.instance().getAdDataByChannelAndTypeV2(mContext, "15", "FEED"));
	}

	@Test
	public void aClickIsReportedToTheService() throws Exception {
		int before = StandInListener.start().records("adclicks").size();
		assertTrue(AdView.uploadClickOrShow(mContext, "3", "foot1", "0", "", false, "a1", "10.0.0.2"));
		assertEquals(before + 1, StandInListener.start().records("adclicks").size());
		assertEquals("foot1", StandInListener.start().records("adclicks").get(before).get("pid").getAsString());
		// source 0 needs a plan and a space
		assertFalse(AdView.uploadClickOrShow(mContext, "", "foot1", "0", "", false, "a1", "10.0.0.2"));
	}
}
