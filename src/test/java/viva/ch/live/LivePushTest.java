package viva.ch.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solnorix.activity.LivePushActivity;
import com.solnorix.activity.LivePushPersonalVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
		// The WebView is taken as the first child of the content frame, so this lookup depends on
		// the page keeping it there.
		WebView web = (WebView) ((android.view.ViewGroup) verify.findViewById(android.R.id.content)).getChildAt(0);
		// The URL holds two rtmp addresses joined by ###. A true result shows the client took over
		// the load instead of letting the WebView fetch it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "rtmp://127.0.0.1/live/push/1###rtmp://backup/1"));
		assertTrue(verify.isFinishing());
		// This started intent is reused to build LivePushActivity, so the address pushed is
		// whatever the verification page passed on.
		Intent intent = shadowOf(verify).getNextStartedActivity();
		assertEquals(LivePushActivity.class.getName(), intent.getComponent().getClassName());

		LivePushActivity push = Robolectric.buildActivity(LivePushActivity.class, intent).setup().get();
		View capture = push.findViewById(R.id.captureView);
		ImageView control = (ImageView) push.findViewById(R.id.iv_control);
		// The first tap starts pushing, which shows the capture view and switches to the stop
		// image; the second tap reverses both.
		push.findViewById(R.id.layout_control).performClick();
		assertEquals(View.VISIBLE, capture.getVisibility());
		assertEquals(R.drawable.player_record_stop, shadowOf(control.getDrawable()).getCreatedFromResId());
		push.findViewById(R.id.layout_control).performClick();
		assertEquals(View.GONE, capture.getVisibility());
		assertEquals(R.drawable.player_record_start, shadowOf(control.getDrawable()).getCreatedFromResId());

		// an address that is not rtmp:// is refused and nothing is pushed
		LivePushActivity bad = Robolectric.buildActivity(LivePushActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1/live/push/1")).setup().get();
		// The same control refuses to start with a non-rtmp url: the toast appears and the capture
		// view stays hidden.
		bad.findViewById(R.id.layout_control).performClick();
		assertEquals("推流地址不合法，目前支持rtmp推流!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bad.findViewById(R.id.captureView).getVisibility());
	}

	@Test
	public void aCallThatEndsOnScreenCancelsTheAutoClose() throws Exception {
		ActivityController<LivePushActivity> controller = Robolectric.buildActivity(LivePushActivity.class,
				new Intent().putExtra("url", "rtmp://127.0.0.1/live/push/1")).setup();
		LivePushActivity push = controller.get();
		push.findViewById(R.id.layout_control).performClick();
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) push.getSystemService(Context.TELEPHONY_SERVICE));
		// Ringing then idle is a call that ended while the screen was in front; mTimer being null
		// afterwards shows no auto-close timer is left pending.
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING);
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(ReflectionHelpers.getField(push, "mTimer"));

		// in the background the auto-close stays armed across a call; coming back cancels it
		controller.pause().stop();
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING);
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNotNull(ReflectionHelpers.getField(push, "mTimer"));
		// restart and resume bring the screen back, and returning is what clears mTimer.
		controller.restart().resume();
		assertNull(ReflectionHelpers.getField(push, "mTimer"));
	}

	@Test
	public void aCallAfterTheScreenIsClosedArmsNoAutoClose() throws Exception {
		ActivityController<LivePushActivity> controller = Robolectric.buildActivity(LivePushActivity.class,
				new Intent().putExtra("url", "rtmp://127.0.0.1/live/push/1")).setup();
		LivePushActivity push = controller.get();
		push.findViewById(R.id.layout_close).performClick();
		// Confirming the close dialog and then idling the main looper lets the close finish before
		// the activity is destroyed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		// Only ringing is sent here, and after destroy it must not create a timer.
		shadowOf((TelephonyManager) push.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertNull(ReflectionHelpers.getField(push, "mTimer"));
	}
}
