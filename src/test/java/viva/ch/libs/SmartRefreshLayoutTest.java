package viva.ch.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The refresh layout stand-in: a pull down at the list's top refreshes, a pull up at its end loads
 * more, each once until the app finishes it; a pull down inside a scrolled list does not refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartRefreshLayoutTest {

    private int refreshes;
    private int loads;

    @Test
    public void pullsCallListenersOnceUntilFinished() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        FrameLayout content = new FrameLayout(activity);
        ListView list = new ListView(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 50; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        content.addView(list);
        layout.addView(content);
        activity.setContentView(layout);
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshes++;
            }
        });
        layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loads++;
            }
        });
        measure(layout);

        drag(layout, 100, 130);
        assertEquals("a short pull does nothing", 0, refreshes);
        drag(layout, 100, 600);
        drag(layout, 100, 600);
        assertEquals("a second pull while refreshing is ignored", 1, refreshes);
        layout.finishRefresh();
        assertTrue(layout.autoRefresh());
        assertEquals("autoRefresh only opens the header", 1, refreshes);
        assertFalse(layout.autoRefresh());
        layout.finishRefresh();

        list.setSelection(49);
        measure(layout);
        drag(layout, 100, 600);
        assertEquals("the list scrolls instead", 1, refreshes);

        list.setSelection(49);
        measure(layout);
        drag(layout, 600, 100);
        assertEquals(1, loads);
        layout.finishLoadmore();
        list.setSelection(0);
        measure(layout);
        drag(layout, 100, 600);
        assertEquals(2, refreshes);
    }

    private static void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 240, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 240, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 240, toY, 0));
    }
}
