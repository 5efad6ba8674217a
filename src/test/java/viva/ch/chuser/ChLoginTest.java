/*
 * Drives the sign-in screens under Robolectric against StandInListener, which is started once
 * before any test. Each test builds its screen, types and taps through Shown, then uses the Ui
 * helpers to pump the main looper until the app's late answer shows up as a finishing activity, a
 * toast or changed text. Results are read back from the ChUserInfor singleton. Tests that need
 * nobody signed in first call Ui.loggedOut. Layout is checked as relations between views, such as
 * side by side, above, or full width, not as pixel positions.
 */
package viva.ch.chuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ChBindAccountActivity;
import viva.ch.activity.ChLoginActivity;
import viva.ch.activity.ChLoginPhoneActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.application.ChUserInfor;

/**
 * Sign-in against the API stand-in: by password (the user is stored in ChUserInfor, read by the
 * mine tab, and the screen closes; a wrong password keeps it open), by phone and SMS code, by a
 * third party (the sign-in stand-in answers "cancelled"), and the bind-account screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChLoginTest {

	/**
	 * Runs once for the class, before any test, because every sign-in below sends its request to
	 * StandInListener.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/**
	 * Builds a fresh, resumed login screen, fills in the account and password, and taps the login
	 * button. It returns at once without waiting for the answer, unlike Ui.login, so each caller
	 * waits for a finishing screen or a toast itself.
	 */
	private static ChLoginActivity login(String phone, String password) {
		ChLoginActivity a = Robolectric.buildActivity(ChLoginActivity.class).setup().get();
		Shown.type(a.findViewById(R.id.login_account_et), phone);
		Shown.type(a.findViewById(R.id.login_password_et), password);
		Shown.tap(a.findViewById(R.id.login_login_btn));
		return a;
	}

	@Test
	public void passwordLoginStoresTheUserAndCloses() throws Exception {
		// By the asserts below, account 13800000001 with secret1 signs in as user 1, named Lin.
		final ChLoginActivity a = login("13800000001", "secret1");
		View button = a.findViewById(R.id.login_login_btn), phone = a.findViewById(R.id.login_phonelogin);
		// The register, phone-login and recover-password links must lie in one row, with phone
		// login in the middle.
		assertTrue(Shown.beside(a.findViewById(R.id.login_register_tv), phone) && Shown.beside(phone, a.findViewById(R.id.login_getpasswordback_TV)));
		assertTrue(Shown.above(a.findViewById(R.id.login_password_et), button));
		assertEquals(button.getRootView().getWidth(), button.getWidth());
		// Finishing is the only success signal: the reply is posted back to the main looper, so
		// the looper is pumped until then.
		Ui.waitFinishing(a);
		assertTrue(a.isFinishing());
		assertEquals("Lin", ChUserInfor.instance().getData().getName());
		assertEquals(1, ChUserInfor.instance().getData().getUid());
		// Ui.loggedOut sets registerType 1, so any other value shows that the signed-in user's
		// data replaced the logged-out data.
		assertNotEquals(1, ChUserInfor.instance().getData().getRegisterType());
	}

	@Test
	public void titleBarIsOneFullRowWithBackLeftOfTheTitle() throws Exception {
		ChLoginActivity a = Robolectric.buildActivity(ChLoginActivity.class).setup().get();
		View back = a.findViewById(R.id.toolbar_left_IV), title = a.findViewById(R.id.toolbar_title);
		// Back is tapped before the layout asserts; finishing only marks the activity, so its
		// views can still be measured afterwards.
		Shown.tap(back);
		assertTrue(a.isFinishing());
		assertTrue(Shown.beside(back, title));
		// The back icon's parent row spans the whole window width.
		assertEquals(back.getRootView().getWidth(), ((View) back.getParent()).getWidth());
	}

	@Test
	public void wrongPasswordKeepsTheScreen() throws Exception {
		final ChLoginActivity a = login("13800000001", "wrong");
		// Waits for any toast, since a failure is reported only through one. Ui.waitFor returns
		// quietly at its deadline, so a missing toast fails at the assertEquals below instead.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("登录失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void phoneLoginFromTheMineTabWithSmsCodeAndCountdown() throws Exception {
		// Signs out first: the test expects a tap on the mine tab's user name to open
		// ChLoginActivity.
		Ui.loggedOut();
		ChTabActivity tabs = Ui.mineTab();
		// Ui.open taps the view and builds whichever activity the tap's intent names, so the
		// generic type is only a cast. A different target would fail at this assignment with
		// ClassCastException.
		ChLoginActivity login = Ui.open(tabs, R.id.mine_username);
		final ChLoginPhoneActivity a = Ui.open(login, R.id.login_phonelogin);
		Shown.type(a.findViewById(R.id.phonelogin_phoneNum_et), "13800000002");
		Shown.tap(a.findViewById(R.id.phonelogin_get_verification_tv));
		final TextView label = (TextView) a.findViewById(R.id.phonelogin_get_verification_tv);
		// The countdown is checked only once the app reports the code as sent, through this toast.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// While counting down, the label holds the remaining seconds as a bare number and does not
		// take taps.
		int left = Integer.parseInt(label.getText().toString());
		assertFalse(label.isClickable());
		// Advancing the looper's clock by 5 seconds runs the countdown's posted ticks, so the
		// number must now be lower.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(Integer.parseInt(label.getText().toString()) < left);

		// Reads the code the app asked for from StandInListener's smscodes records; the last
		// record is the one sent just now.
		List<JsonObject> codes = StandInListener.start().records("smscodes");
		String code = codes.get(codes.size() - 1).get("code").getAsString();
		Shown.type(a.findViewById(R.id.phonelogin_verification_et), code);
		Ui.tap(a, R.id.phonelogin_login);
		Ui.waitFinishing(a);
		assertTrue(a.isFinishing());
		// Phone 13800000002 with its SMS code signs in as user 2, Zhou.
		assertEquals(2, ChUserInfor.instance().getData().getUid());
		assertEquals("Zhou", ChUserInfor.instance().getData().getName());
	}

	@Test
	public void thirdPartyLoginCancelledKeepsTheUserOut() throws Exception {
		Ui.loggedOut();
		ChLoginActivity a = Robolectric.buildActivity(ChLoginActivity.class).setup().get();
		View weibo = a.findViewById(R.id.weibo_IV), weixin = a.findViewById(R.id.weixin_IV), qq = a.findViewById(R.id.qq_IV);
		// Tapped before the layout asserts; the cancelled answer only arrives later, on the main
		// looper.
		Shown.tap(weibo);
		// the icons in one row, below the fields and 登录 that lie under the title bar
		assertTrue(Shown.beside(weibo, weixin) && Shown.beside(weixin, qq));
		assertTrue(Shown.above(a.findViewById(R.id.login_login_btn), weibo));
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// registerType is still the 1 that Ui.loggedOut set, so no user was stored.
		assertEquals(1, ChUserInfor.instance().getData().getRegisterType());
	}

	@Test
	public void bindAccountScreenShowsItsTitle() throws Exception {
		ChBindAccountActivity a = Robolectric.buildActivity(ChBindAccountActivity.class).setup().get();
		// Ui.shows searches only visible views and matches any TextView whose text contains the
		// title.
		assertTrue(Ui.shows(a.findViewById(R.id.bind_account_linearlayout), "绑定账号"));
	}
}
