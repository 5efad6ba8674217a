package viva.ch.chuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.activity.ChLoginActivity;
import viva.ch.application.ChUserInfor;

/**
 * Password login against the API stand-in: the login screen stores the user (ChUserInfor, read by
 * the mine tab) and closes; a wrong password keeps the screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChLoginTest {

	/** Runs the main looper until cond holds (xutils answers on a pool thread, then posts to main). */
	static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
	}

	private static ChLoginActivity login(String phone, String password) {
		ActivityController<ChLoginActivity> c = Robolectric.buildActivity(ChLoginActivity.class).setup();
		ChLoginActivity a = c.get();
		((EditText) a.findViewById(R.id.login_account_et)).setText(phone);
		((EditText) a.findViewById(R.id.login_password_et)).setText(password);
		a.findViewById(R.id.login_login_btn).performClick();
		return a;
	}

	@Test
	public void passwordLoginStoresTheUserAndCloses() throws Exception {
		final ChLoginActivity a = login("13800000001", "secret1");
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertTrue(a.isFinishing());
		assertEquals("Lin", ChUserInfor.instance().getData().getName());
		assertEquals(1, ChUserInfor.instance().getData().getUid());
		assertNotEquals(1, ChUserInfor.instance().getData().getRegisterType());
	}

	@Test
	public void wrongPasswordKeepsTheScreen() throws Exception {
		final ChLoginActivity a = login("13800000001", "wrong");
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("登录失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}
}
