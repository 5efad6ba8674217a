package viva.ch.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.util.LoginUtil;
import viva.ch.mine.activity.UserLoginActivityNew;

/** What the personal centre's tests share: waiting on the stand-in, finding text, the phone login. */
final class Me {

	private Me() {
	}

	/** Runs the main looper until cond holds (requests answer on pool threads, then post to main); fails after 30 s. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// moves the clock on so that frames (layout passes) run too
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("not reached in 30 s: " + cond);
	}

	/** The SMS codes the stand-in sent to phone, oldest first. */
	static List<String> codes(String phone) throws Exception {
		List<String> out = new java.util.ArrayList<String>();
		for (JsonObject o : StandInListener.start().records("smscodes")) {
			if (phone.equals(o.get("phone").getAsString())) {
				out.add(o.get("code").getAsString());
			}
		}
		return out;
	}

	/** Whether the stand-in holds a record of coll with field = value. */
	static Callable<Boolean> stored(final String coll, final String field, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (JsonObject o : StandInListener.start().records(coll)) {
					if (o.has(field) && value.equals(o.get(field).getAsString())) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/** Lets posted work and requests run for a moment. */
	static void sleep() throws Exception {
		waitFor(new Callable<Boolean>() {
			long end = System.currentTimeMillis() + 300;

			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Whether a TextView under v shows text (contains it). */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static void waitShows(final View root, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// lays the screen out so that lists make their rows
				root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 720, 4000);
				return shows(root, text);
			}
		});
	}

	/** Logs in on the login screen with the phone and the SMS code the stand-in sent; returns the screen. */
	static UserLoginActivityNew login(final String phone) throws Exception {
		StandInListener.start();
		final UserLoginActivityNew a = Robolectric.buildActivity(UserLoginActivityNew.class).setup().get();
		((EditText) a.findViewById(R.id.new_fragment_me_login_input_phone_number_et)).setText(phone);
		final int sent = codes(phone).size();
		a.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return codes(phone).size() > sent;
			}
		});
		List<String> codes = codes(phone);
		String code = codes.get(codes.size() - 1);
		((EditText) a.findViewById(R.id.new_fragment_me_login_input_check_mark)).setText(code);
		a.findViewById(R.id.new_fragment_me_login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LoginUtil.isLogin(a);
			}
		});
		return a;
	}

	/** Whether a row that the list's adapter makes (children of an expandable list too) shows text. */
	static boolean row(View list, String text) {
		if (list instanceof android.widget.ExpandableListView) {
			android.widget.ExpandableListAdapter a = ((android.widget.ExpandableListView) list).getExpandableListAdapter();
			for (int g = 0; a != null && g < a.getGroupCount(); g++) {
				for (int c = 0; c < a.getChildrenCount(g); c++) {
					if (shows(a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, (ViewGroup) list), text)) {
						return true;
					}
				}
			}
			return false;
		}
		android.widget.ListAdapter a = ((android.widget.AdapterView<?>) list).getAdapter() instanceof android.widget.ListAdapter
				? (android.widget.ListAdapter) ((android.widget.AdapterView<?>) list).getAdapter() : null;
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (shows(a.getView(i, null, (ViewGroup) list), text)) {
				return true;
			}
		}
		return false;
	}

	static void waitRow(final View list, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, text);
			}
		});
	}
}
