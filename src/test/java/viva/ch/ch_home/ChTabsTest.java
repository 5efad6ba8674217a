package viva.ch.ch_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ChTabActivity;

/** The video, venue and mine tabs of the start screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChTabsTest {

    static ChTabActivity tab(int index) {
        ChTabActivity tabs = Robolectric.buildActivity(ChTabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tab_first_page)).getTabAt(index).select();
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    /** A finger drag of dy pixels on v (down > 0 pulls to refresh, up < 0 loads more). */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
    }

    @Test
    public void videoTabShowsChannelsUnderABannerRefreshesAndOpensAVideo() throws Exception {
        ChTabActivity tabs = tab(1);
        View root = tabs.findViewById(R.id.home_framelayout_container);
        assertTrue(ChHomeTabTest.waitForText(root, "Making paper lanterns"));
        ViewGroup rows = (ViewGroup) tabs.findViewById(R.id.seeheard_LL);
        assertEquals(3, rows.getChildCount());

        View before = rows.getChildAt(1);
        drag(tabs.findViewById(R.id.smartLayout), 600);
        for (int i = 0; i < 200 && (rows.getChildCount() < 3 || rows.getChildAt(1) == before); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(rows.getChildAt(1) != before);
        assertEquals(3, rows.getChildCount());

        GridView grid = (GridView) rows.getChildAt(1).findViewById(R.id.seeheard_item_grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(ArticleActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }
}
