/*
 * Drives the campaign enrolment screen under Robolectric and checks what the server behind
 * StandInListener stores under enrolments. form() builds the screen from the campaign 101 detail
 * JSON fetched from VivaApplication.SERVER. enrol() fills and submits the form, then
 * waitForEnrolment() polls the main looper until a record with the given name appears or
 * Shown.deadline() passes. Stored records are read back through StandInListener.start().records.
 * Each test therefore takes the newest record, or filters by a name or phone that only that test
 * uses.
 */
package viva.ch.ch_campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.activity.ChCampaignEnrollActivity;
import viva.ch.app.VivaApplication;
import viva.ch.application.ChUserInfor;
import viva.ch.ch_home.ChHomeTabTest;
import viva.ch.util.ChUrlHelper;
import viva.ch.Shown;

/**
 * Enrolment: the form with the campaign detail posts name, phone, tickets, the typed code and the first session;
 * the stand-in stores it and the detail then reads as enrolled; an empty name stops before any post.
 */
@RunWith(RobolectricTestRunner.class)
public class ChCampaignEnrollTest {

    /**
     * Returns only the started activity; use form() when the controller itself is needed, for
     * example for recreate().
     */
    private static ChCampaignEnrollActivity open() throws Exception {
        return form().get();
    }

    private static ActivityController<ChCampaignEnrollActivity> form() throws Exception {
        // The enrolment screen is given the campaign detail as a json string extra, so the detail
        // of campaign 101 is fetched first over a blocking stream.
        InputStream in = new URL(VivaApplication.SERVER + "/ch/rally/101").openStream();
        // The \\A delimiter matches only at the start of input, so next() returns the whole body
        // as one token; an empty body would throw NoSuchElementException.
        String detail = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        Intent intent = new Intent(VivaApplication.getAppContext(), ChCampaignEnrollActivity.class);
        intent.putExtra("json", detail);
        // setup() runs create, start, postCreate, resume and visible, so the form is laid out
        // before the caller touches its views.
        return Robolectric.buildActivity(ChCampaignEnrollActivity.class, intent).setup();
    }

    private static void waitForEnrolment(String name) throws Exception {
        // Checks every 25 ms and drains the main looper each time so the request's callback can
        // run. It stops once a record with this name exists or the deadline passes. A timeout
        // returns silently and leaves the caller's assertions to fail.
        for (long end = Shown.deadline(); enrolments(name) == 0 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    private static int enrolments(String name) throws Exception {
        int n = 0;
        for (JsonObject o : StandInListener.start().records("enrolments")) {
            // Counts stored enrolments whose name equals the given one; Gson's get returns null
            // for a missing name field, so such a record would throw here.
            n += name.equals(o.get("name").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** Fills the form with the first session, sends it, and returns the enrolment the stand-in stored. */
    private static JsonObject enrol(String name, String phone, int tickets, String code) throws Exception {
        ChCampaignEnrollActivity a = open();
        ((EditText) a.findViewById(R.id.campaign_enroll_username)).setText(name);
        ((EditText) a.findViewById(R.id.campaign_enroll_userphone)).setText(phone);
        // Each click adds one ticket; formIsPostedAndStored expects nums 2 after two clicks.
        for (int i = 0; i < tickets; i++) {
            a.findViewById(R.id.campaign_enroll_add_ticket).performClick();
        }
        ((EditText) a.findViewById(R.id.campaign_enroll_validate_num)).setText(code);
        a.findViewById(R.id.compaign_enroll_comfirm).performClick();
        waitForEnrolment(name);
        List<JsonObject> all = StandInListener.start().records("enrolments");
        // Returns the last stored record, which is the one waited for as long as no other
        // enrolment is stored in between.
        return all.get(all.size() - 1);
    }

    @Test
    public void formIsPostedAndStored() throws Exception {
        // Two tickets in the first session of campaign 101: the record is expected to hold partyId
        // 1011, nums 2 and rallyId 101, each compared as a string.
        JsonObject rec = enrol("Wang Fang", "13800000009", 2, "123456");
        assertEquals("Wang Fang", rec.get("name").getAsString());
        assertEquals("1011", rec.get("partyId").getAsString());
        assertEquals("2", rec.get("nums").getAsString());
        assertEquals("101", rec.get("rallyId").getAsString());
        // Waits for the toast the same way as for the record, because the message is posted to the
        // main looper only after the answer arrives.
        for (long end = Shown.deadline(); ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast()); // the stand-in's message, in the app's language
        // Opens the campaign detail afresh from its URL, so the enrolled label must come from a
        // new fetch and not from the enrolment screen.
        Intent detail = new Intent(VivaApplication.getAppContext(), ChCampaignDetailActivity.class)
                .putExtra("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + 101);
        ChCampaignDetailActivity d = Robolectric.buildActivity(ChCampaignDetailActivity.class, detail).setup().get();
        assertTrue(ChHomeTabTest.waitForText(d.findViewById(R.id.campaign_detail_TV_enroll), "已报名"));
    }

    @Test
    public void ticketsAreCutToTheLimitOfTheSessionPickedLater() throws Exception {
        ChCampaignEnrollActivity a = open();
        ((EditText) a.findViewById(R.id.campaign_enroll_username)).setText("Zhao Lei");
        ((EditText) a.findViewById(R.id.campaign_enroll_userphone)).setText("13800000007");
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.campaign_enroll_add_ticket).performClick(); // up to the first session's 3
        }
        a.findViewById(R.id.campaign_enroll_one).performClick(); // the second session takes 2
        ((EditText) a.findViewById(R.id.campaign_enroll_validate_num)).setText("123456");
        a.findViewById(R.id.compaign_enroll_comfirm).performClick();
        waitForEnrolment("Zhao Lei");
        List<JsonObject> all = StandInListener.start().records("enrolments");
        // Three tickets fit the first session; picking the second session afterwards must cut the
        // count to 2, stored with partyId 1012.
        assertEquals("1012", all.get(all.size() - 1).get("partyId").getAsString());
        assertEquals("2", all.get(all.size() - 1).get("nums").getAsString());
    }

    @Test
    public void theTypedCodeIsPostedWithTheForm() throws Exception {
        // Shifts the cached user's uid by 1000 for this test only; the finally block restores it
        // so later tests see the original user even when an assertion fails.
        int uid = ChUserInfor.instance().getData().getUid();
        ChUserInfor.instance().getData().setUid(uid + 1000); // a caller not yet enrolled in the first session
        try {
            JsonObject rec = enrol("Sun Li", "13800000006", 1, "654321");
            // has() guards the lookup, so a record without a code fails the assertion with null
            // instead of throwing.
            assertEquals("654321", rec.has("code") ? rec.get("code").getAsString() : null);
        } finally {
            ChUserInfor.instance().getData().setUid(uid);
        }
    }

    @Test
    public void emptyNameIsNotPosted() throws Exception {
        ChCampaignEnrollActivity a = open();
        ((EditText) a.findViewById(R.id.campaign_enroll_userphone)).setText("13800000008");
        a.findViewById(R.id.campaign_enroll_add_ticket).performClick();
        ((EditText) a.findViewById(R.id.campaign_enroll_validate_num)).setText("123456");
        a.findViewById(R.id.compaign_enroll_comfirm).performClick();
        // No record is expected, so there is nothing to poll for. The fixed 300 ms wait and one
        // looper pass give a wrongly sent request time to land.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Matches on the phone number, which only this test uses, because the name is empty; any
        // stored record with it means the empty-name form was posted.
        for (JsonObject o : StandInListener.start().records("enrolments")) {
            assertEquals(false, "13800000008".equals(o.get("phoneNo").getAsString()));
        }
    }

    @Test
    public void aDateWheelOpenWhenTheScreenTurnsDoesNotComeBackDead() throws Exception {
        // Keeps the controller so the same activity can be recreated, as on a screen turn.
        ActivityController<ChCampaignEnrollActivity> c = form();
        c.get().findViewById(R.id.campaign_enroll_date_chose).performClick();
        ShadowLooper.idleMainLooper();
        // recreate() saves the instance state, destroys the activity and builds a new one from
        // that state, so fragments kept by the fragment manager come back in the new instance.
        c.recreate();
        ShadowLooper.idleMainLooper();
        // After the recreation, no fragment may be restored under the empty tag that the opened
        // date wheel is looked up by.
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag(""));
    }
}
