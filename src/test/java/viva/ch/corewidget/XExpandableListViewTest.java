package viva.ch.corewidget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SimpleExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import viva.ch.widget.XExpandableListView;

/** The pull-to-refresh list: a pull past the header's height refreshes, a short one does not; the footer loads more. */
@RunWith(RobolectricTestRunner.class)
public class XExpandableListViewTest {

	private int refreshes;
	private int loads;

	@Test
	public void pullRefreshesOnlyPastHeaderAndFooterLoadsMore() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		XExpandableListView list = new XExpandableListView(activity);
		list.setXListViewListener(new XExpandableListView.IXListViewListener() {
			@Override
			public void onRefresh(XExpandableListView view) {
				refreshes++;
			}

			@Override
			public void onLoadMore(XExpandableListView view) {
				loads++;
			}
		});
		list.setPullLoadEnable(true);
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		groups.add(Collections.singletonMap("t", "g"));
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		children.add(new ArrayList<Map<String, String>>());
		list.setAdapter(new SimpleExpandableListAdapter(activity, groups, android.R.layout.simple_list_item_1,
				new String[] { "t" }, new int[] { android.R.id.text1 }, children, android.R.layout.simple_list_item_1,
				new String[] { "t" }, new int[] { android.R.id.text1 }));
		activity.setContentView(list);
		ShadowLooper.idleMainLooper();

		// header is 60dp; a 50px drag grows it by about 28px: no refresh
		pull(list, 50);
		assertEquals(0, refreshes);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// a 400px drag grows it past its height: refresh
		pull(list, 400);
		assertEquals(1, refreshes);

		list.mFooterView.performClick();
		assertEquals(1, loads);
	}

	private static void pull(View v, float distance) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + distance / 2, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}
}
