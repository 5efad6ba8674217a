package viva.ch.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;

/** The open-screen ad on a return to the app: AdHotActivity shows the service's F_OPEN ad. */
@RunWith(RobolectricTestRunner.class)
public class AdHotActivityTest {

	@Before
	public void setUp() {
		VivaApplication.config.initSDKCount = 0;
		GetAd.instance().initAdSdkAppId("");
	}

	private static AdOpenView openView(AdHotActivity activity) throws InterruptedException {
		ViewGroup half = (ViewGroup) activity.findViewById(R.id.splash_half);
		for (int i = 0; i < 200 && half.getChildCount() == 0; i++) {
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
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(activity.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void skipClosesAtOnce() throws Exception {
		AdHotActivity activity = Robolectric.buildActivity(AdHotActivity.class).setup().get();
		AdOpenView view = openView(activity);
		view.findViewById(Utils.getId(activity, "tv_skip")).performClick();
		assertTrue(activity.isFinishing());
	}
}
