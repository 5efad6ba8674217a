package viva.ch.ch_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.activity.ChGuidanceExActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.fragment.guidance.ChGuidanceGiftFragmentCh;
import viva.ch.fragment.tab.ChHomeFragment;
import viva.ch.util.GuideShowJudgementUtil;

/**
 * The start: the launcher shows the guide on a first run (and asks for the shortcut), a tap on the
 * last guide page opens the tabs on the home tab; a second start goes straight to the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ChStartTest {

    @Test
    public void firstStartShowsGuideThenTabsAndSecondStartGoesStraightOn() throws Exception {
        ChGuidanceExActivity first = Robolectric.buildActivity(ChGuidanceExActivity.class).setup().get();
        ChGuidanceGiftFragmentCh guide = (ChGuidanceGiftFragmentCh)
                first.getSupportFragmentManager().findFragmentById(R.id.guidance);
        assertTrue(guide != null && guide.isVisible());
        boolean shortcut = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
        }
        assertTrue(shortcut);

        ViewPager pager = (ViewPager) first.findViewById(R.id.fragment_gradence_gift_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(first).getNextStartedActivity();
        assertEquals(ChTabActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(first.isFinishing());
        ChTabActivity tabs = Robolectric.buildActivity(ChTabActivity.class, home).setup().get();
        assertTrue(tabs.getVisibleFragment() instanceof ChHomeFragment);
        assertTrue(!GuideShowJudgementUtil.getIsFirstToApp(tabs));

        ChGuidanceExActivity second = Robolectric.buildActivity(ChGuidanceExActivity.class).setup().get();
        assertNull(second.getSupportFragmentManager().findFragmentById(R.id.guidance));
        assertEquals(ChTabActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());

        // each start logs the visitor in (LoginTask in the background): both end within the test
        int logins = 0;
        for (int i = 0; i < 200 && logins < 2; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            logins = 0;
            for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                logins += "update_launcher_action".equals(b.getAction()) ? 1 : 0;
            }
        }
        assertEquals(2, logins);
    }

}
