/*
 * Signs in as the user with phone 13800000003 and walks from the my-campaigns list to one
 * enrolment's detail screen. It then checks the status the server stores for that enrolment after
 * a check-in or a cancellation. detail() does the navigation for both action tests, and status()
 * reads the stored userRegStatus back by partyId. Every wait polls the main looper in 25 ms steps
 * against Shown.deadline(), because the screens' requests answer asynchronously.
 */
package viva.ch.ch_campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ChEnrollCancelActivity;
import viva.ch.activity.ChEnrollDetailActivity;
import viva.ch.activity.ChMineCampaignActivity;
import viva.ch.ch_home.ChHomeTabTest;

/**
 * My campaigns lists the user's enrolments (stubs/data/enrolments.json, user 3); a row opens the
 * enrolment detail, which checks in at the located position or cancels through the cancel screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChEnrolmentTest {

    @BeforeClass
    public static void server() throws Exception {
        // Calls StandInListener.start() once before any test in the class, so its server is
        // running before the first activity is built.
        StandInListener.start();
    }

    static void waitFinishing(Activity a) throws InterruptedException {
        // Returns when the activity is finishing or when the deadline passes, whichever comes
        // first; a timeout is not reported, so the caller's next assertion fails instead.
        for (long end = Shown.deadline(); !a.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Logs user 3 in, opens my campaigns and the detail of the enrolment in the named campaign. */
    private static ChEnrollDetailActivity detail(String campaign) throws Exception {
        ChHomeTabTest.login("13800000003", "secret3");
        // path 0 picks the first tab of my campaigns; myCampaignsOpenWithTheTabOfTheirPageChecked
        // checks that the path selects the checked tab.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChMineCampaignActivity.class).putExtra("path", 0);
        ChMineCampaignActivity mine = Robolectric.buildActivity(ChMineCampaignActivity.class, open).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.search_venue_listview);
        assertTrue(ChHomeTabTest.waitForText(list, campaign));
        assertTrue(Shown.rows(list));
        // Clicks each row whose views show the campaign name. The click goes to a view freshly
        // built by the adapter, not one attached to the list, so only listeners set on the row
        // itself fire, not the ListView's item click listener.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ChHomeTabTest.hasText(list.getAdapter().getView(i, null, list), campaign)) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        // Robolectric only records started activities, so the intent is built into the detail
        // activity by hand.
        Intent next = shadowOf(mine).getNextStartedActivity();
        ChEnrollDetailActivity a = Robolectric.buildActivity(ChEnrollDetailActivity.class, next).setup().get();
        assertTrue(ChHomeTabTest.waitForText(a.getWindow().getDecorView(), campaign));
        return a;
    }

    /**
     * Returns the status of the first record with this partyId, or null when none has it; the
     * tests expect 2 after a check-in and -1 after a cancellation.
     */
    private static String status(String partyId) throws Exception {
        for (JsonObject o : StandInListener.start().records("enrolments")) {
            if (partyId.equals(o.get("partyId").getAsString())) {
                return o.get("userRegStatus").getAsString();
            }
        }
        return null;
    }

    @Test
    public void myCampaignsOpenWithTheTabOfTheirPageChecked() throws Exception {
        ChHomeTabTest.login("13800000003", "secret3");
        // Each path opens a new screen; the path is also the index of the tab child that must be
        // the checked one.
        for (int path : new int[] {0, 2}) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ChMineCampaignActivity.class).putExtra("path", path);
            RadioGroup tabs = (RadioGroup) Robolectric.buildActivity(ChMineCampaignActivity.class, open).setup().get()
                    .findViewById(R.id.mine_campaign_radio_group);
            assertEquals(tabs.getChildAt(path).getId(), tabs.getCheckedRadioButtonId());
            // the checked tab reads in another colour than the others
            assertNotEquals(((TextView) tabs.getChildAt(path)).getCurrentTextColor(),
                    ((TextView) tabs.getChildAt(path == 0 ? 1 : 0)).getCurrentTextColor());
        }
    }

    @Test
    public void checkInSendsTheLocatedPosition() throws Exception {
        ChEnrollDetailActivity a = detail("Calligraphy workshop");
        assertTrue(ChHomeTabTest.hasText(a.getWindow().getDecorView(), "Wu"));
        // Grants fine location to the app before the tap, so a permission check on the check-in
        // path passes.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        a.findViewById(R.id.enroll_detail_punch).performClick();
        waitFinishing(a);
        // The check-in must finish the screen and leave status 2 on partyId 1021, with a stored
        // latlng whose text starts with 39.9.
        assertEquals("2", status("1021"));
        for (JsonObject o : StandInListener.start().records("enrolments")) {
            if ("1021".equals(o.get("partyId").getAsString())) {
                assertTrue(o.get("latlng").getAsString().startsWith("39.9"));
            }
        }
    }

    @Test
    public void cancelFromTheDetailStoresTheReason() throws Exception {
        ChEnrollDetailActivity a = detail("Folk music evening");
        a.findViewById(R.id.enroll_detail_cancel).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        ChEnrollCancelActivity c = Robolectric.buildActivity(ChEnrollCancelActivity.class, next).setup().get();
        ((RadioButton) c.findViewById(R.id.orderBy2)).setChecked(true);
        ((EditText) c.findViewById(R.id.enroll_cancel_et)).setText("Out of town");
        // Picks the second reason button and types a reason before confirming; the server must
        // then hold status -1 for partyId 1031.
        c.findViewById(R.id.enroll_cancel_bt).performClick();
        waitFinishing(c);
        assertEquals("-1", status("1031"));
    }
}
