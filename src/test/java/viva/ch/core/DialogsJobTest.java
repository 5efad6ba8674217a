/*
 * Shows each dialog type in a bare FragmentActivity and inspects its views. Showing or dismissing
 * a DialogFragment is carried out through the main looper, so the tests idle it before looking at
 * the dialog or at callbacks. The fields record callbacks; JUnit makes a new test object for each
 * test, so they start at zero and false each time.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.fragment.AlertDialogFragment;
import viva.ch.fragment.LoadingDialogFragment;

/** 加载框显示文字、关闭时通知；提示框显示正文，点按钮关闭并回调，关闭后可再显示。 */
@RunWith(RobolectricTestRunner.class)
public class DialogsJobTest {

	/**
	 * Counts calls to onClickRight; the alert test expects exactly one after a single click.
	 */
	private int rights;
	private boolean dismissed;

	@Test
	public void loadingDialogShowsTextAndReportsDismiss() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		LoadingDialogFragment loading = LoadingDialogFragment.getLoadingDialogInstance();
		loading.setText("加载中");
		loading.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {
			@Override
			public void onDismiss() {
				dismissed = true;
			}
		});
		loading.show(activity.getSupportFragmentManager(), "loading");
		// Without idling, the show transaction is still pending and getDialog has no dialog to
		// search yet.
		ShadowLooper.idleMainLooper();
		TextView text = (TextView) loading.getDialog().findViewById(R.id.loading_text);
		assertEquals("加载中", text.getText().toString());
		loading.dismiss();
		// The dismiss listener runs only after this idle, so checking dismissed before it would
		// fail.
		ShadowLooper.idleMainLooper();
		assertTrue(dismissed);
	}

	@Test
	public void progressDialogShowsItsTextOnAPanel() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		new viva.ch.widget.Dialog_Progress.Builder(activity).setMessage("加载中").create().show();
		// The latest shown dialog is found through ShadowDialog, and Shown.onPanel is asked about
		// its message view.
		assertTrue(viva.ch.Shown.onPanel(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progressbar_tx)));
	}

	@Test
	public void alertDialogButtonDismissesAndCallsBack() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		AlertDialogFragment.OnButtonListener listener = new AlertDialogFragment.OnButtonListener() {
			@Override
			public void onClickLeft(String string) {
			}

			@Override
			public void onClickRight() {
				rights++;
			}
		};
		AlertDialogFragment alert = AlertDialogFragment.newInstance();
		// A null left-button text leaves that button hidden, as checked below; the right button
		// gets "确定".
		alert.showView(activity.getSupportFragmentManager(), "网络异常", null, "确定", listener);
		ShadowLooper.idleMainLooper();
		TextView body = (TextView) alert.getDialog().findViewById(R.id.dialog_content_text1);
		assertEquals("网络异常", body.getText().toString());
		assertFalse(alert.getDialog().findViewById(R.id.dialog_button_left).isShown());
		alert.getDialog().findViewById(R.id.dialog_button_right).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, rights);
		// After the click the fragment is no longer added, which is what lets the same instance be
		// shown again below.
		assertFalse(alert.isAdded());

		// 关闭后同一个实例可以再次显示
		alert.showView(activity.getSupportFragmentManager(), "再试一次", null, "确定", listener);
		ShadowLooper.idleMainLooper();
		assertTrue(alert.getDialog().isShowing());
	}

	@Test
	public void alertDialogOpenWhenTheScreenTurnsDoesNotComeBackEmpty() {
		// setup takes the activity through create, start and resume so a fragment can be shown.
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		new AlertDialogFragment().showView(controller.get().getSupportFragmentManager(),
				new TextView(controller.get()), "取消", "确定", null);
		ShadowLooper.idleMainLooper();
		// recreate destroys and rebuilds the activity as a screen rotation would, restoring
		// fragments from saved state.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		// Passes only if no fragment under the "alert" tag exists after recreation, so the alert
		// does not return without its content view.
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("alert"));
	}
}
