/*
 * Exercises the video, venue and mine tabs of ChTabActivity, and the video list screen, against
 * the server reached through StandInListener and ApiServer. tab() builds the tab screen and
 * selects a tab by index. drag() fakes a vertical finger drag on a page's smartLayout, which
 * triggers a refresh or a next-page load. The tests wait by polling the main looper against
 * Shown.deadline(). Navigation is checked through the intents the tab screen starts: their target
 * class and, for the mine tab, the path extra.
 */
package viva.ch.ch_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ChLoginActivity;
import viva.ch.activity.ChMineCampaignActivity;
import viva.ch.activity.FeedbackActivity;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.TaskAcitvity;
import viva.ch.app.VivaApplication;
import viva.ch.application.ChUserInfor;
import viva.ch.mine.activity.BrowsingHistoryActivity;
import viva.ch.model.ChModelUserInfo;
import viva.ch.activity.ChTabActivity;
import viva.ch.activity.ChVenueAllActivity;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.home.AudiovisualActivity;
import standin.ApiServer;

/** The video, venue and mine tabs of the start screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChTabsTest {

    static ChTabActivity tab(int index) {
        ChTabActivity tabs = Robolectric.buildActivity(ChTabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tab_first_page)).getTabAt(index).select();
        // One looper pass lets work posted by the tab selection run before the caller reads the
        // visible page.
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    /** A finger drag of dy pixels on v (down > 0 pulls to refresh, up < 0 loads more). */
    static void drag(View v, float dy) {
        // Down at y 400, two moves to halfway and then the full dy, then up at the end point, all
        // within 100 ms; for dy 600 the finger goes 400, 700, 1000.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
    }

    @Test
    public void videoTabShowsChannelsUnderABannerRefreshesAndOpensAVideo() throws Exception {
        ChTabActivity tabs = tab(1);
        View root = tabs.findViewById(R.id.home_framelayout_container);
        assertTrue(ChHomeTabTest.waitForText(root, "Making paper lanterns"));
        ViewGroup rows = (ViewGroup) tabs.getVisibleFragment().getView().findViewById(R.id.seeheard_LL);
        // Three section rows are expected once the first text shows.
        assertEquals(3, rows.getChildCount());

        // Keeps the second row to tell a rebuilt list from the old one. The loop waits until three
        // rows are back and the second is a new view.
        View before = rows.getChildAt(1);
        drag(tabs.getVisibleFragment().getView().findViewById(R.id.smartLayout), 600);
        for (long end = Shown.deadline(); (rows.getChildCount() < 3 || rows.getChildAt(1) == before) && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(rows.getChildAt(1) != before);
        assertEquals(3, rows.getChildCount());

        GridView grid = (GridView) rows.getChildAt(1).findViewById(R.id.seeheard_item_grid);
        assertTrue(Shown.rows(grid));
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(ArticleActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // 更多 on the second section (直播) opens the videos titled 直播, with that channel's rows
        Shown.tap(rows.getChildAt(2).findViewById(R.id.seeheard_item_LL_getmore));
        AudiovisualActivity more = Robolectric.buildActivity(AudiovisualActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        assertEquals("直播", ((TextView) more.findViewById(R.id.me_center_title)).getText().toString());
        View list = more.findViewById(R.id.activity_audiovisual_container); // its first load runs 100 ms after the page
        // Each pass moves the looper clock 100 ms ahead so the delayed first load is reached, then
        // sleeps 25 ms of real time for the answer.
        for (long end = Shown.deadline(); !ChHomeTabTest.hasText(list, "灯会现场回放") && System.currentTimeMillis() < end; Thread.sleep(25)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(ChHomeTabTest.hasText(list, "灯会现场回放"));
    }

    @Test
    public void videosResumedAfterTwentyMinutesAwayLoadTheirPageAgain() throws Exception {
        // Opens the video screen directly on currentIndex 1, without going through the tabs.
        ActivityController<AudiovisualActivity> c = Robolectric.buildActivity(AudiovisualActivity.class,
                new Intent().putExtra("currentIndex", 1)).setup();
        View list = c.get().findViewById(R.id.activity_audiovisual_container); // its first load runs 100 ms after the page
        for (long end = Shown.deadline(); !ChHomeTabTest.hasText(list, "灯会现场回放") && System.currentTimeMillis() < end; Thread.sleep(25)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // After its first load the screen is expected to keep exactly one entry in firstLoadMap.
        assertTrue(c.get().firstLoadMap.size() == 1);
        c.pause();
        // Set between pause and resume so that resume sees an absence of 21 minutes, past the
        // twenty in the test name.
        VivaApplication.lastLeaveTime = System.currentTimeMillis() - 21 * 60 * 1000; // left 21 minutes ago
        c.resume();
        assertTrue(c.get().firstLoadMap.isEmpty()); // each page loads again as on its first visit
    }

    @Test
    public void venueTabShowsItsSectionsAndPagesTheHallList() throws Exception {
        ChTabActivity tabs = tab(2);
        View page = tabs.getVisibleFragment().getView();
        assertTrue(ChHomeTabTest.waitForText(page, "Culture Hall"));
        ListView list = (ListView) page.findViewById(R.id.venue_listview);
        // Four headers come before the hall rows, and ten halls are expected on the first page.
        assertEquals(4, list.getHeaderViewsCount());
        assertEquals(10, list.getAdapter().getCount() - 4);
        assertTrue(Shown.rows(list));
        // headers: banner, categories, recommended halls, nearby halls
        ChHomeTabTest.firstItem(list.getAdapter().getView(1, null, list), R.id.venue_recycleview_two).performClick();
        // A click on the first item of the categories header must open the full venue list.
        assertEquals(ChVenueAllActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        list.setSelection(2); // the recommended halls
        assertTrue(Shown.rows(list.getAdapter().getView(2, null, list).findViewById(R.id.g_venue_three_LV)));
        // Each triple holds a header position, the list id inside that header and the id of the
        // clickable view in that list's first item.
        int[][] halls = {{2, R.id.g_venue_three_LV, R.id.venue_three_RL}, {3, R.id.venue_four_LV, R.id.item_LL_venue_four}};
        for (int[] h : halls) {
            ListView lv = (ListView) list.getAdapter().getView(h[0], null, list).findViewById(h[1]);
            lv.getAdapter().getView(0, null, lv).findViewById(h[2]).performClick();
            assertEquals(ChVenueDetailActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        }

        // Scrolls to the last row so that the upward drag is taken as a load of the next page
        // rather than a scroll.
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        drag(page.findViewById(R.id.smartLayout), -600);
        assertTrue(ChHomeTabTest.waitForText(list, "Village Hall 9"));
        // The next page adds one hall, giving eleven rows below the headers.
        assertEquals(11, list.getAdapter().getCount() - 4);

        // Position 4 is the first hall row, just past the four headers.
        list.getAdapter().getView(4, null, list).performClick();
        assertEquals(ChVenueDetailActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineTabOnAFirstStartOffersTheLogin() throws Exception {
        ChModelUserInfo.DataBean fresh = new ChModelUserInfo.DataBean(); // what ChUserInfor holds before any login
        fresh.setUpgradeInfoVo(new ChModelUserInfo.DataBean.UpgradeInfoVoBean());
        // Replaces the shared user data with an empty bean that still carries an upgrade info
        // object; the mine page must then show the logged-out name.
        ChUserInfor.instance().setData(fresh);
        ChTabActivity tabs = tab(3);
        View page = tabs.getVisibleFragment().getView();
        TextView name = (TextView) page.findViewById(R.id.mine_username);
        assertEquals("未登录", name.getText().toString());
        shadowOf(tabs).clearNextStartedActivities(); // the home tab's location permission request
        page.findViewById(R.id.mine_task).performClick();
        // Without a login the task entry must start nothing and show a toast instead.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Tapping the logged-out name must open the login screen.
        name.performClick();
        assertEquals(ChLoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineTabShowsTheLoggedInUserAndOpensMyCampaigns() throws Exception {
        ChHomeTabTest.login("13800000001", "secret1");
        ChTabActivity tabs = tab(3);
        View page = tabs.getVisibleFragment().getView();
        assertTrue(ChHomeTabTest.waitForText(page, "40积分"));
        assertEquals("Lin", ((TextView) page.findViewById(R.id.mine_username)).getText().toString());
        // Signed in as the user with phone 13800000001, the page must show 40积分, the name Lin, and
        // keep this header view gone.
        assertEquals(View.GONE, page.findViewById(R.id.me_layout_new_header_upper_miter).getVisibility());

        page.findViewById(R.id.mine_campaign_join).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ChMineCampaignActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ChMineCampaignActivity.class, next).setup();

        int[] ids = {R.id.mine_campaign_getmore, R.id.mine_campaign_enroll, R.id.mine_campaign_cancel,
                R.id.mine_campaign_unjoin, R.id.mine_task, R.id.mine_shop, R.id.mine_history, R.id.mine_feedback};
        Class<?>[] screens = {ChMineCampaignActivity.class, ChMineCampaignActivity.class, ChMineCampaignActivity.class,
                ChMineCampaignActivity.class, TaskAcitvity.class, MeHandleFragmentActivity.class,
                BrowsingHistoryActivity.class, FeedbackActivity.class};
        // Parallel arrays: each view id, the screen it must start and the path extra expected. -1
        // is also getIntExtra's default here, so for those screens it accepts either no path extra
        // or one equal to -1.
        int[] paths = {0, 2, 3, 4, -1, -1, -1, -1};
        for (int i = 0; i < ids.length; i++) {
            page.findViewById(ids[i]).performClick();
            next = shadowOf(tabs).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(paths[i], next.getIntExtra("path", -1));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mineTabLeftBeforeTheProfileAnswersWhileTheCrownIsWorn() throws Exception {
        // ApiServer's coll method is private, so it is reached by reflection; a field set on a
        // returned record shows in the server's later answers.
        Method coll = ApiServer.class.getDeclaredMethod("coll", String.class); // the stand-in's live records
        coll.setAccessible(true);
        // The first user record is taken as the one signed in below.
        JsonObject lin = ((List<JsonObject>) coll.invoke(StandInListener.start(), "users")).get(0);
        ChHomeTabTest.login("13800000001", "secret1");
        lin.addProperty("wear", "1"); // the crown, a prop with a picture (stubs/data/goods.json); taken off below
        try {
            ActivityController<ChTabActivity> c = Robolectric.buildActivity(ChTabActivity.class).setup();
            ((TabLayout) c.get().findViewById(R.id.tab_first_page)).getTabAt(3).select();
            assertTrue(ChHomeTabTest.waitForText(c.get().findViewById(R.id.home_framelayout_container), "40积分"));
            c.pause().resume().pause().stop().destroy(); // a new profile request is on its way
            // Runs the looper for a fixed two seconds with no assertion; the test passes if
            // handling the late answer on the destroyed page throws nothing.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(25)) {
                ShadowLooper.idleMainLooper(); // its answer comes to the page that has left
            }
        } finally {
            // Removing wear in finally restores the shared record even when the test fails.
            lin.remove("wear");
        }
    }
}
