package viva.ch.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solnorix.activity.LivePushActivity;
import com.solnorix.activity.LivePushPersonalVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;

/**
 * Live push: the anchor's verification page hands its rtmp:// address to LivePushActivity, which
 * pushes through the streaming stand-in (com.tencent.rtmp.TXLivePusher).
 */
@RunWith(RobolectricTestRunner.class)
public class LivePushTest {

	@Test
	public void theVerifiedAddressIsPushedAndOnlyRtmpIsAccepted() throws Exception {
		Activity verify = Robolectric.buildActivity(LivePushPersonalVerifyActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1/x1/api/live/verify")).setup().get();
		WebView web = (WebView) ((android.view.ViewGroup) verify.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "rtmp://127.0.0.1/live/push/1###rtmp://backup/1"));
		assertTrue(verify.isFinishing());
		Intent intent = shadowOf(verify).getNextStartedActivity();
		assertEquals(LivePushActivity.class.getName(), intent.getComponent().getClassName());

		LivePushActivity push = Robolectric.buildActivity(LivePushActivity.class, intent).setup().get();
		View capture = push.findViewById(R.id.captureView);
		ImageView control = (ImageView) push.findViewById(R.id.iv_control);
		push.findViewById(R.id.layout_control).performClick();
		assertEquals(View.VISIBLE, capture.getVisibility());
		assertEquals(R.drawable.player_record_stop, shadowOf(control.getDrawable()).getCreatedFromResId());
		push.findViewById(R.id.layout_control).performClick();
		assertEquals(View.GONE, capture.getVisibility());
		assertEquals(R.drawable.player_record_start, shadowOf(control.getDrawable()).getCreatedFromResId());

		// an address that is not rtmp:// is refused and nothing is pushed
		LivePushActivity bad = Robolectric.buildActivity(LivePushActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1/live/push/1")).setup().get();
		bad.findViewById(R.id.layout_control).performClick();
		assertEquals("推流地址不合法，目前支持rtmp推流!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bad.findViewById(R.id.captureView).getVisibility());
	}
}
