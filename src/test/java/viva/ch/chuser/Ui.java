package viva.ch.chuser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.activity.ChLoginActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelUserInfo;

/** What the tests of the ch_user part do again and again: wait, look for text, follow a tap. */
final class Ui {

	private Ui() {
	}

	/** Runs the main looper until cond holds (xutils answers on a pool thread, then posts to main). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = Shown.deadline();
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
	}

	/** Whether a visible TextView under v shows text (contains it). */
	static boolean shows(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static void waitShows(final Activity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(a.getWindow().getDecorView(), text);
			}
		});
	}

	static void waitFinishing(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Touches each tab (RadioButton) of a pager's tabs, twice round: only it stays checked and the pager shows its page. */
	static void switchesPages(Activity a, int pager, int... tabs) {
		for (int n = 0; n < 2 * tabs.length; n++) {
			int i = tabs.length - 1 - n % tabs.length;
			Shown.tap(a.findViewById(tabs[i]));
			for (int t = 0; t < tabs.length; t++) {
				if (((RadioButton) a.findViewById(tabs[t])).isChecked() != (t == i)) {
					throw new AssertionError("after a touch on tab " + i + ", tab " + t + " checked: " + !(t == i));
				}
			}
			if (((ViewPager) a.findViewById(pager)).getCurrentItem() != i) {
				throw new AssertionError("tab " + i + " shows page " + ((ViewPager) a.findViewById(pager)).getCurrentItem());
			}
		}
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void tap(View root, int id) {
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Starts the screen that a started (the intent it sent), as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Taps id on a and starts the screen the tap opens. */
	static <T extends Activity> T open(Activity a, int id) throws Exception {
		tap(a, id);
		return next(a);
	}

	/** The program's start screen on its mine tab. */
	static ChTabActivity mineTab() {
		ChTabActivity tabs = Robolectric.buildActivity(ChTabActivity.class).setup().get();
		((TabLayout) tabs.findViewById(R.id.tab_first_page)).getTabAt(3).select();
		ShadowLooper.idleMainLooper();
		return tabs;
	}

	/** No one signed in (what the app holds before any login, or after a logout). */
	static void loggedOut() {
		ChModelUserInfo.DataBean d = new ChModelUserInfo.DataBean();
		d.setRegisterType(1);
		d.setUpgradeInfoVo(new ChModelUserInfo.DataBean.UpgradeInfoVoBean());
		ChUserInfor.instance().setData(d);
	}

	/** Signs in through the password screen. */
	static void login(String phone, String password) throws Exception {
		ChLoginActivity a = Robolectric.buildActivity(ChLoginActivity.class).setup().get();
		type(a, R.id.login_account_et, phone);
		type(a, R.id.login_password_et, password);
		tap(a, R.id.login_login_btn);
		waitFinishing(a);
	}
}
