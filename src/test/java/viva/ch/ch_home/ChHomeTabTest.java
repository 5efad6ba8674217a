/*
 * Tests the home tab of ChTabActivity against the server's home data, and holds view helpers that
 * other test classes reuse. The helpers wait by polling the main looper while requests run in the
 * background. Text lookups walk a view tree and also the rows an adapter can build. Sign-in goes
 * through the real password screen. The tests reach each home section through the header views the
 * list's adapter returns. They tap views there and check which activity class the tab screen was
 * asked to start.
 */
package viva.ch.ch_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ChCampaignClassifyActivity;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.activity.ChLoginActivity;
import viva.ch.activity.ChSearchActivity;
import viva.ch.activity.ChVenueAllActivity;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.activity.TabHome;
import viva.ch.model.ChModelHome;
import viva.ch.widget.homewidget.ChHomeBanner;
import viva.ch.widget.homewidget.ChHomeGVCampaign;
import viva.ch.widget.homewidget.ChHomeGradualPortfolio;
import viva.ch.widget.homewidget.ChHomeGridFunction;
import viva.ch.widget.homewidget.ChHomeRVConsult;
import viva.ch.widget.homewidget.ChHomeRVVenue;
import viva.ch.activity.ChTabActivity;

/**
 * The home tab loads /ch/index from the stand-in: its campaigns fill the list below the header
 * sections, and a tap on a campaign opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ChHomeTabTest {

    /** Runs the main looper until the view shows text, while the request runs in the background. */
    public static boolean waitForText(View root, String text) throws InterruptedException {
        // Checks every 25 ms until Shown.deadline(). The looper is drained before each check so
        // that callbacks posted by the request have already run.
        for (long end = Shown.deadline(); System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (hasText(root, text)) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    public static boolean hasText(View v, String text) {
        // Depth-first search for a TextView whose whole text equals the string; partial matches do
        // not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // A ListView's children are only its laid-out rows, so rows are also built fresh from the
        // adapter to reach rows not on screen. The null check skips a list without an adapter. The
        // ListView then falls through to the child walk below as well.
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (hasText(lv.getAdapter().getView(i, null, lv), text)) {
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Signs in through the password screen. */
    public static void login(String phone, String password) throws InterruptedException {
        // Uses a new login screen on each call and treats its finishing as the sign-in being done;
        // a timeout passes silently.
        ChLoginActivity a = Robolectric.buildActivity(ChLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_account_et)).setText(phone);
        ((EditText) a.findViewById(R.id.login_password_et)).setText(password);
        a.findViewById(R.id.login_login_btn).performClick();
        for (long end = Shown.deadline(); !a.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void homeTabShowsCampaignsFromTheServerAndOpensOne() throws Exception {
        ChTabActivity tabs = Robolectric.buildActivity(ChTabActivity.class).setup().get();
        View root = tabs.findViewById(R.id.home_framelayout_container);
        assertTrue(waitForText(root, "Folk music evening"));

        ListView list = (ListView) tabs.findViewById(R.id.firstpage_listview);
        // Header views come first in the list's adapter, so campaign rows start at index headers;
        // three rows are expected from the home data.
        int headers = list.getHeaderViewsCount();
        assertEquals(3, list.getAdapter().getCount() - headers);
        assertTrue(Shown.rows(list));
        // Clicks the first campaign row as the adapter builds it; the intent started next must
        // target the campaign detail.
        list.getAdapter().getView(headers, null, list).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ChCampaignDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theFunctionAreaShowsANinthEntryAndItsBuiltInCellsOpen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Builds nine entries as a JSON array, each with no 0, names f1 to f9 and an empty imgs,
        // then parses them into the bean array the widget takes.
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 9; i++) {
            json.append(i > 1 ? "," : "").append("{\"no\": 0, \"name\": \"f").append(i).append("\", \"imgs\": \"\"}");
        }
        ChModelHome.DataBean.FuncAreaLinkListBean[] nine = new Gson().fromJson(json.append("]").toString(),
                ChModelHome.DataBean.FuncAreaLinkListBean[].class);
        // nine entries from the server: the ninth gets its cell (it crashed past the eight built-in icons)
        GridView grid = (GridView) new ChHomeGridFunction(activity, Arrays.asList(nine)).findViewById(R.id.first_gridview_two);
        // Index 8 is the ninth cell; its label must read f9.
        View ninth = grid.getAdapter().getView(8, null, grid);
        assertEquals("f9", ((TextView) ninth.findViewById(R.id.first_grid_two_txt)).getText().toString());
        // no entries: the built-in 培训 cell opens the campaign classes (it crashed on the missing entry)
        GridView builtIn = (GridView) new ChHomeGridFunction(activity).findViewById(R.id.first_gridview_two);
        // Clicking the built-in cell at position 4 of the grid made without entries must start
        // ChCampaignClassifyActivity.
        builtIn.getAdapter().getView(4, null, builtIn).performClick();
        assertEquals(ChCampaignClassifyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks, drains the looper once and returns the class of the next started activity. If
     * nothing was started, getNextStartedActivity gives null and this throws NullPointerException,
     * which fails the test at that tap.
     */
    private static String tap(ChTabActivity tabs, View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(tabs).getNextStartedActivity().getComponent().getClassName();
    }

    /** The first item of a header's recycler view, bound as the list shows it. */
    static View firstItem(View header, int id) {
        RecyclerView rv = (RecyclerView) header.findViewById(id);
        // Creates and binds a holder straight through the adapter, so the item exists even though
        // the recycler view was never laid out; the adapter must hold at least one item.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(0));
        rv.getAdapter().bindViewHolder(h, 0);
        return h.itemView;
    }

    @Test
    public void homeSectionsOpenTheirScreensAndRandomCampaignsRefresh() throws Exception {
        ChTabActivity tabs = Robolectric.buildActivity(ChTabActivity.class).setup().get();
        ListView list = (ListView) tabs.findViewById(R.id.firstpage_listview);
        assertTrue(waitForText(list, "Folk music evening"));
        Map<Class<?>, View> headers = new HashMap<Class<?>, View>();
        // Keys each header view by its class. Two headers of one class would keep only the last,
        // so seven keys means seven distinct header classes.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View h = list.getAdapter().getView(i, null, list);
            headers.put(h.getClass(), h);
        }
        assertEquals(7, headers.size());

        assertEquals(ChSearchActivity.class.getName(), tap(tabs, tabs.findViewById(R.id.first_IV_search)));
        GridView grid = (GridView) headers.get(ChHomeGridFunction.class).findViewById(R.id.first_gridview_two);
        // Eight cells are expected in the function grid; the cell at position 3 must open the full
        // venue list.
        assertEquals(8, grid.getAdapter().getCount());
        assertTrue(Shown.rows(grid));
        assertEquals(ChVenueAllActivity.class.getName(), tap(tabs, grid.getAdapter().getView(3, null, grid)));
        assertEquals(ChVenueDetailActivity.class.getName(),
                tap(tabs, firstItem(headers.get(ChHomeRVVenue.class), R.id.first_recycleview_six)
                        .findViewById(R.id.first_recycle_item_six_linearlayout)));
        assertEquals(ChCampaignDetailActivity.class.getName(), tap(tabs,
                firstItem(headers.get(ChHomeRVConsult.class), R.id.first_recycleview_four).findViewById(R.id.first_recycle_item_four_img)));
        assertEquals(TabHome.class.getName(),
                tap(tabs, headers.get(ChHomeGradualPortfolio.class).findViewById(R.id.portfolio_bt)));
        ViewGroup marquee = (ViewGroup) headers.get(ChHomeGradualPortfolio.class).findViewById(R.id.marqueeView);
        assertEquals(ArticleActivity.class.getName(), tap(tabs, marquee.getChildAt(0)));
        // the banner's current page is its first record (action 10002, a campaign)
        ViewPager pager = (ViewPager) headers.get(ChHomeBanner.class).findViewById(R.id.viewPager);
        // instantiateItem builds the view for the current page, so it can be touched without
        // laying out the pager.
        View page = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        long t = SystemClock.uptimeMillis();
        // Sends a lone ACTION_UP at point 1,1; the banner page is expected to open the campaign
        // detail on it.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(ChCampaignDetailActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        GridView random = (GridView) headers.get(ChHomeGVCampaign.class).findViewById(R.id.first_gridview_five);
        assertEquals(ChCampaignDetailActivity.class.getName(), tap(tabs, random.getAdapter().getView(0, null, random)));
        // Keeps the old adapter object: the refresh is detected by the grid getting a new adapter,
        // not by changed content.
        Object before = random.getAdapter();
        headers.get(ChHomeGVCampaign.class).findViewById(R.id.home_hot_rally_refresh).performClick();
        // Polls until the adapter is replaced or the deadline passes; the assertion below reports
        // a timeout.
        for (long end = Shown.deadline(); random.getAdapter() == before && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(random.getAdapter() != before);
        // the next batch (page 2) comes round to the stand-in's one page of three campaigns
        assertEquals(3, random.getAdapter().getCount());
    }
}
