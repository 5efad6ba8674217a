package viva.ch;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots the app under Robolectric with its real manifest and application class, starts the launcher
 * (or -Dactivity=class), taps (a touch at the centre of) the views named by -Dtap=id1,id2 (an id, also inside the current tab's screen, or a
 * shown text such as a tab's label), and after each step prints the screen's view tree and saves a PNG
 * (-Dshot=prefix). Services the screens start are run; a screen that closes goes back to the one under it. TabHome
 * runs with the real tab shadows of RealTabs. The API stand-in runs on a free local port with -Ddata=folder.
 * Run: mvn -B test -Dtest=StartExample [-Dactivity=…] [-Dtap=…] [-Dshot=…] [-Ddata=…]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends RealTabs {

	@Test
	public void start() throws Exception {
		StandInListener.start();
		systemContext();
		Intent intent = new Intent();
		String name = System.getProperty("activity", "");
		if (name.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("viva.ch");
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
			name = found.isEmpty() ? launcherFromManifest() : found.get(0).activityInfo.name;
		}
		intent.setComponent(new ComponentName("viva.ch", name));
		Activity activity = show(intent);
		Deque<Activity> under = new ArrayDeque<Activity>();
		String taps = System.getProperty("tap", "");
		for (String id : taps.isEmpty() ? new String[0] : taps.split(",")) {
			int res = activity.getResources().getIdentifier(id.trim(), "id", "viva.ch");
			View v = res == 0 ? null : onScreen(activity.getWindow().getDecorView(), res, null); // not a pager's page beside
			if (v == null && res != 0) {
				v = activity.findViewById(res);
			}
			// a tab's screen is another activity's window, which findViewById does not enter
			Activity tab = activity instanceof ActivityGroup
					? ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() : null;
			if (v == null && res != 0 && tab != null) {
				v = tab.findViewById(res);
			}
			if (v == null) {
				v = onScreen(activity.getWindow().getDecorView(), 0, id.trim()); // or a text on the screen (a tab's label)
			}
			System.out.println("== tap " + id + (v == null ? ": no such view on this screen" : ""));
			if (v == null) {
				continue;
			}
			touch(v); // a finger at the view's centre: a label's touch reaches the cell or row that listens
			settle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				under.push(activity);
				activity = show(next);
			} else if ((activity.isFinishing() || tab != null && tab.isFinishing()) && !under.isEmpty()) {
				// back to the screen under the one that closed (a closing tab closes its host)
				activity = under.pop();
				System.out.println("== back");
				print(activity, screens++);
			} else {
				print(activity, screens++);
			}
		}
	}

	/** A touch (down, up) at the centre of v (scrolled into view), sent to its window as a finger's; says so when v is not on screen. */
	private static void touch(View v) {
		v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled to first, as a user would
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
			System.out.println("== " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1] + ": a finger can't reach it");
		}
		long now = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
			root.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private String launcherFromManifest() throws PackageManager.NameNotFoundException {
		for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("viva.ch", PackageManager.GET_ACTIVITIES).activities) {
			if (info.name.endsWith("ChGuidanceExActivity")) {
				return info.name;
			}
		}
		throw new IllegalStateException("no launcher");
	}

	private int screens;

	private Activity show(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		settle();
		Activity activity = controller.get();
		print(activity, screens++);
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && activity.isFinishing()) {
			System.out.println("== " + cls.getSimpleName() + " opened " + next.getComponent().getClassName());
			return show(next);
		}
		return activity;
	}

	/**
	 * Runs the services the screens started, as Android would (Robolectric only records them), and lets the
	 * background work they and the screen started come back to the main looper for about a second.
	 */
	private void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			pass(50);
			Intent s;
			while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				System.out.println("== service " + s.getComponent().getClassName());
				Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s)
						.create().startCommand(0, 1);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Lets ms of the device's time go by on the main looper a millisecond at a time, as a device's clock runs on
	 * while it works: work that reposts itself at once (a Gallery's fling scroll) moves on with the clock instead of
	 * holding a paused looper's idle at one instant for ever.
	 */
	private static void pass(long ms) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < ms; t++) {
			for (int i = 0; i < 100 && !main.isIdle(); i++) {
				main.runOneTask();
			}
			if (main.isIdle()) {
				ShadowLooper.idleMainLooper();
			}
			ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
		}
	}

	private void print(Activity activity, int n) throws Exception {
		System.out.println("== screen " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// frames 400 ms apart, as a device draws them: a first draw starts the cross-fade of each loaded picture
		// (Glide), the scroll back of a list's refresh header (XListView.computeScroll) and the decoding of a
		// zoomable picture's tiles (SubsamplingScaleImageView, in the background); the last shows them done
		for (int frame = 0; frame < 3; frame++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
			bitmap.eraseColor(0);
			root.draw(new Canvas(bitmap));
			Thread.sleep(50); // between frames the main looper runs what the background work posted
			pass(400);
		}
		dump(root, "");
		String file = System.getProperty("shot", "target/screen") + "-" + n + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + file);
	}

	/** The first shown view with this id (or, with id 0, this text) whose centre lies inside the window. */
	private static View onScreen(View v, int id, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
		boolean named = id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText());
		if (named && x >= 0 && y >= 0 && x < v.getRootView().getWidth() && y < v.getRootView().getHeight()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = onScreen(((ViewGroup) v).getChildAt(i), id, text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private void dump(View v, String indent) {
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception e) {
				line.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		line.append(" ").append(v.getWidth()).append('x').append(v.getHeight());
		if (v.getVisibility() != View.VISIBLE) {
			line.append(v.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
