/*
 * Follows the app launch through ChGuidanceExActivity. On a first run it hosts the guide fragment
 * and broadcasts a shortcut request. A tap on the last guide page starts ChTabActivity and
 * finishes the launcher. The first-run flag then reads false, so the second launch in the same
 * test skips the guide, depending on the state the first one left. The other test hosts the older
 * gift guide in the same container and checks the version it stores and what its page taps start.
 */
package viva.ch.ch_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.activity.ChGuidanceExActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.fragment.guidance.ChGuidanceGiftFragmentCh;
import viva.ch.fragment.guidance.GuidanceGiftFragment;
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
        // The guide must be attached and visible right after setup.
        assertTrue(guide != null && guide.isVisible());
        boolean shortcut = false;
        // Scans every broadcast the application sent, so the shortcut request counts wherever it
        // sits in the list.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
        }
        assertTrue(shortcut);

        ViewPager pager = (ViewPager) first.findViewById(R.id.fragment_gradence_gift_pager);
        assertTrue(Shown.rows(pager));
        // Jumps to the last page without animation. The down and up at the same point 50 ms apart
        // make a tap rather than a swipe.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(first).getNextStartedActivity();
        assertEquals(ChTabActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // Builds the tabs from the intent the guide started, as a real launch would.
        ActivityController<ChTabActivity> tabsRun = Robolectric.buildActivity(ChTabActivity.class, home).setup();
        ChTabActivity tabs = tabsRun.get();
        assertTrue(tabs.getVisibleFragment() instanceof ChHomeFragment);
        // Reaching the tabs must clear the first-run flag, which the second launch below relies
        // on.
        assertTrue(!GuideShowJudgementUtil.getIsFirstToApp(tabs));
        tabsRun.pause().stop().destroy(); // the app is left before it starts again

        ChGuidanceExActivity second = Robolectric.buildActivity(ChGuidanceExActivity.class).setup().get();
        // No guide fragment this time: the launcher forwards straight to the tabs and finishes.
        assertNull(second.getSupportFragmentManager().findFragmentById(R.id.guidance));
        assertEquals(ChTabActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());

        // each start logs the visitor in (LoginTask in the background): both end within the test
        int logins = 0;
        // Recounts the update_launcher_action broadcasts on each pass, because the recorded list
        // only grows; two are expected, one per launch.
        for (long end = Shown.deadline(); logins < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            logins = 0;
            for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                logins += "update_launcher_action".equals(b.getAction()) ? 1 : 0;
            }
        }
        assertEquals(2, logins);
    }

    /** Nothing opens the older two-page guide: hosted in the launcher in place of the current one. */
    @Test
    public void olderGuideStoresItsVersionAndATapOnItsLastPageOpensTheTabs() throws Exception {
        ChGuidanceExActivity a = Robolectric.buildActivity(ChGuidanceExActivity.class).setup().get();
        GuidanceGiftFragment gift = GuidanceGiftFragment.getInstance();
        // commitNow attaches the fragment synchronously, so its view and the stored guideVersion
        // exist on the next line.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.guidance, gift).commitNow();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("guideVersion", 0));

        ViewPager pager = (ViewPager) gift.getView().findViewById(R.id.fragment_gradence_gift_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Shown.rows(pager));
        for (int page = 0; page < 2; page++) {
            // Each page gets the same down-up tap; only the tap on page 1, the last of two, may
            // start an activity.
            pager.setCurrentItem(page, false);
            long t = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            ShadowLooper.idleMainLooper();
            // a tap on the first page stays on the guide; one on the last opens the tabs
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(page == 1 ? ChTabActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
        assertTrue(a.isFinishing());
        // After the launcher has finished, getInstance must hand out a different fragment than the
        // one used here.
        assertNotSame(gift, GuidanceGiftFragment.getInstance());
    }

}
