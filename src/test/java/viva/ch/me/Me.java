package viva.ch.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.network.NetworkManager;
import viva.ch.util.LoginUtil;
import viva.ch.mine.activity.UserLoginActivityNew;

/** What the personal centre's tests share: starting screens, waiting on the stand-in, finding text, the SMS login. */
final class Me {

	private Me() {
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The settings host with the page of toIndexView index. */
	static MeHandleFragmentActivity host(int index) {
		return start(MeHandleFragmentActivity.class, new Intent().putExtra("toIndexView", index));
	}

	/** The settings host showing f (for pages nothing in the app opens). */
	static MeHandleFragmentActivity host(Fragment f) {
		MeHandleFragmentActivity a = host(0);
		a.getSupportFragmentManager().beginTransaction().replace(R.id.activity_me_setting_framelayout, f).commitNow();
		return a;
	}

	/** The title bar: 返回 at the left of the title, on one row; a touch on it closes the screen. */
	static void leavesByBack(Activity a) {
		View back = a.findViewById(R.id.me_title), title = a.findViewById(R.id.me_center_title);
		Shown.tap(back);
		if (!Shown.beside(back, title) || !a.isFinishing()) {
			throw new AssertionError("返回 is not beside the title, or does not leave");
		}
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Runs the main looper (and its frames) until cond holds; fails after Shown.deadline (30 s). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (long end = Shown.deadline(); System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (cond.call()) {
				return;
			}
		}
		throw new AssertionError("not reached in 30 s");
	}

	/**
	 * Runs r with the app's requests sent and answered on this thread, each exp/gold request
	 * answered status 200 and its connection then dropped before the (chunked) body.
	 */
	static void expGoldCut(Context context, Runnable r) throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cut.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, 0);
				throw new IOException("dropped");
			}
		});
		cut.start();
		final Proxy to = new Proxy(Proxy.Type.HTTP, cut.getAddress());
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getPath().endsWith("/user/expgold") ? to : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		Field one = NetworkManager.class.getDeclaredField("sInstance");
		Constructor<NetworkManager> make = NetworkManager.class.getDeclaredConstructor(Context.class, Handler.class, ExecutorService.class);
		one.setAccessible(true);
		make.setAccessible(true);
		Object manager = one.get(null);
		one.set(null, make.newInstance(context, null, MoreExecutors.newDirectExecutorService()));
		try {
			r.run();
		} finally {
			one.set(null, manager);
			ProxySelector.setDefault(proxies);
			cut.stop(0);
		}
	}

	/** Lets posted work and requests run for a moment. */
	static void sleep() throws Exception {
		final long end = System.currentTimeMillis() + 300;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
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

	/** The SMS codes the stand-in sent to phone, oldest first. */
	static List<String> codes(String phone) throws Exception {
		List<String> out = new ArrayList<String>();
		for (JsonObject o : StandInListener.start().records("smscodes")) {
			if (phone.equals(o.get("phone").getAsString())) {
				out.add(o.get("code").getAsString());
			}
		}
		return out;
	}

	/** Whether a TextView under v shows text (contains it). */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the laid-out screen shows text. */
	static void waitShows(final View root, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 720, 4000);
				return shows(root, text);
			}
		});
	}

	/** Types digits into a CustomInputEditText key by key, as the number keyboard does. */
	static void type(View field, String digits) {
		for (char c : digits.toCharArray()) {
			int code = KeyEvent.KEYCODE_0 + c - '0';
			field.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		}
	}

	/** Logs in on the login screen with the phone and the SMS code the stand-in sent to it. */
	static void login(final String phone) throws Exception {
		StandInListener.start();
		final UserLoginActivityNew a = start(UserLoginActivityNew.class, new Intent());
		Shown.type(a.findViewById(R.id.new_fragment_me_login_input_phone_number_et), phone);
		final int sent = codes(phone).size();
		Shown.tap(a.findViewById(R.id.new_fragment_me_login_get_check_mark_btn));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return codes(phone).size() > sent;
			}
		});
		Shown.type(a.findViewById(R.id.new_fragment_me_login_input_check_mark), codes(phone).get(sent));
		a.findViewById(R.id.new_fragment_me_login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LoginUtil.isLogin(a);
			}
		});
	}

	/** Whether a row that the list's adapter makes (groups and children of an expandable list too) shows text. */
	static boolean row(View list, String text) {
		if (list instanceof android.widget.ExpandableListView) {
			android.widget.ExpandableListAdapter a = ((android.widget.ExpandableListView) list).getExpandableListAdapter();
			for (int g = 0; a != null && g < a.getGroupCount(); g++) {
				if (shows(a.getGroupView(g, true, null, (ViewGroup) list), text)) {
					return true;
				}
				for (int c = 0; c < a.getChildrenCount(g); c++) {
					if (shows(a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, (ViewGroup) list), text)) {
						return true;
					}
				}
			}
			return false;
		}
		android.widget.Adapter a = ((android.widget.AdapterView<?>) list).getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (shows(a.getView(i, null, (ViewGroup) list), text)) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the list holds a row showing text and shows a row on the default screen. */
	static void waitRow(final View list, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, text) && Shown.rows(list);
			}
		});
	}
}
