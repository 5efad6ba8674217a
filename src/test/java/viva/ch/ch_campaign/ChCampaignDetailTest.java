package viva.ch.ch_campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.activity.ChCampaignMapAcivity;
import viva.ch.ch_home.ChHomeTabTest;
import viva.ch.util.ChUrlHelper;

/**
 * Campaign detail: introduction, host introduction and the other campaigns at the same hall; a
 * comment is posted and shown, collect is stored, share opens the dialog, the address opens the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ChCampaignDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInListener.start();
    }

    @Test
    public void sectionsCommentCollectShareAndMap() throws Exception {
        // Logs in first, so the comment and collect below are made as this user.
        ChHomeTabTest.login("13800000002", "secret2");
        // The screen loads from the URL in its "url" extra, here the detail address with the id
        // 102 appended.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChCampaignDetailActivity.class)
                .putExtra("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + 102);
        ChCampaignDetailActivity a = Robolectric.buildActivity(ChCampaignDetailActivity.class, intent).setup().get();
        View root = a.getWindow().getDecorView();
        assertTrue(ChHomeTabTest.waitForText(root, "Calligraphy workshop"));
        assertTrue(ChHomeTabTest.hasText(root, "Culture Hall keeps a small library and two studios."));
        assertTrue(ChHomeTabTest.hasText(root, "活动对象：Beginners aged 12 and over"));
        assertTrue(ChHomeTabTest.hasText(root, "Folk music evening"));

        a.findViewById(R.id.campaign_detail_LL_comment).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_detail_comment_part).getVisibility());
        // Counted before posting, e.g. 2 earlier records mean 3 are expected after.
        int comments = StandInListener.start().count("comments", "content", "Count me in");
        ((EditText) a.findViewById(R.id.comment_editext)).setText("Count me in");
        a.findViewById(R.id.comment_input).performClick();
        // The new comment must show in the comment list, not only reach the store.
        assertTrue(ChHomeTabTest.waitForText(a.findViewById(R.id.venue_detail_seven_LV), "Count me in"));
        assertTrue(Shown.rows(a.findViewById(R.id.venue_detail_seven_LV)));
        assertEquals(comments + 1, StandInListener.start().count("comments", "content", "Count me in"));

        int collects = StandInListener.start().count("collects", "objectId", "102");
        a.findViewById(R.id.campaign_detail_LL_collect).performClick();
        // The collect control's label turns to 已收藏 once the collect has gone through.
        assertTrue(ChHomeTabTest.waitForText(root, "已收藏"));
        assertEquals(collects + 1, StandInListener.start().count("collects", "objectId", "102"));

        a.findViewById(R.id.campaign_detail_IV_share).performClick();
        // Idling lets the share dialog's posted work run before the dialog is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        a.findViewById(R.id.campaign_detail_address_ll).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(ChCampaignMapAcivity.class.getName(), map.getComponent().getClassName());
        // Location permission is granted before the map screen is built, so it can work out the
        // distance.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ChCampaignMapAcivity m = Robolectric.buildActivity(ChCampaignMapAcivity.class, map).setup().get();
        TextView distance = (TextView) m.findViewById(R.id.map_distance);
        // Polls every 25 ms, running the main looper each time, until the distance shows or the
        // deadline passes.
        for (long end = Shown.deadline(); distance.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // One kilometre and a fraction, e.g. "1.3km".
        assertTrue(distance.getText().toString().matches("1\\.\\d+km"));
    }
}
