/*
 * Robolectric tests of the venue detail screen, opened with an intent whose "url" extra is
 * ChUrlHelper.VENUE_DETAIL_URL plus a venue path. After a login, the first test checks that the
 * section widgets come in a fixed order. It then drives like, collect, comment, share, ticket and
 * video, checking the records counted through StandInListener.start() and the intents started. The
 * second test opens a url that loads no venue and checks that the same buttons throw nothing and
 * start nothing.
 */
package viva.ch.ch_venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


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
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.ch_home.ChHomeTabTest;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.venuedetailwidget.ChVenueDetaiComment;
import viva.ch.widget.venuedetailwidget.ChVenueDetailFive;
import viva.ch.widget.venuedetailwidget.ChVenueDetailFour;
import viva.ch.widget.venuedetailwidget.ChVenueDetailSix;
import viva.ch.widget.venuedetailwidget.ChVenueDetailThree;
import viva.ch.widget.venuedetailwidget.ChVenueDetailVideo;

/**
 * Venue detail: its sections in order with the video and the comments; like, collect and comment
 * are stored, share opens the dialog, the ticket button dials the hall, the video opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChVenueDetailTest {

    /**
     * Runs once before the tests; the later start() calls in the tests are used only to reach its
     * records.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInListener.start();
    }

    @Test
    public void sectionsInOrderAndEveryAction() throws Exception {
        // Like, collect and comment belong to a user, so each test logs in before the activity is
        // built.
        ChHomeTabTest.login("13800000002", "secret2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChVenueDetailActivity.class)
                .putExtra("url", ChUrlHelper.VENUE_DETAIL_URL + 201);
        ChVenueDetailActivity a = Robolectric.buildActivity(ChVenueDetailActivity.class, intent).setup().get();
        ViewGroup sections = (ViewGroup) a.findViewById(R.id.venue_detail_LL);
        // Waiting for a text from the loaded venue makes sure the sections have been added before
        // their order is read.
        assertTrue(ChHomeTabTest.waitForText(sections, "Worth a visit."));
        Class<?>[] order = {ChVenueDetailThree.class, ChVenueDetailFour.class, ChVenueDetailFive.class,
                ChVenueDetailSix.class, ChVenueDetailVideo.class, ChVenueDetaiComment.class};
        // A subsequence check: at advances only when a child is an instance of the next expected
        // class. Other views may sit between the sections, but their order must hold. For example,
        // children Three, X, Four, Five, Six, Video, Comment end with at = 6, which equals
        // order.length.
        int at = 0;
        for (int i = 0; i < sections.getChildCount() && at < order.length; i++) {
            at += order[at].isInstance(sections.getChildAt(i)) ? 1 : 0;
        }
        assertEquals(order.length, at);

        // The counts are read before the clicks, so the +1 checks hold even if venue 201 already
        // has like or collect records.
        int likes = StandInListener.start().count("likes", "thumbsId", "201");
        int collects = StandInListener.start().count("collects", "objectId", "201");
        a.findViewById(R.id.venue_detail_like).performClick();
        a.findViewById(R.id.venue_detail_collect).performClick();
        // The collect label changing to "已收藏" shows that the collect answer has been handled.
        assertTrue(ChHomeTabTest.waitForText(a.findViewById(R.id.venue_detail_collect_txt), "已收藏"));
        // Polls every 25 ms until the like count moves or the deadline passes. The equality assert
        // after the loop reports a miss.
        for (long end = Shown.deadline(); StandInListener.start().count("likes", "thumbsId", "201") == likes && System.currentTimeMillis() < end; Thread.sleep(25)) {
            ShadowLooper.idleMainLooper(); // the like is a request of its own, which may answer after the collect
        }
        assertEquals(likes + 1, StandInListener.start().count("likes", "thumbsId", "201"));
        assertEquals(collects + 1, StandInListener.start().count("collects", "objectId", "201"));

        // The comment flow opens the input, fills comment_editext and sends. The new text must
        // then appear in the venue_detail_seven_LV list.
        a.findViewById(R.id.venue_detail_comment).performClick();
        ((EditText) a.findViewById(R.id.comment_editext)).setText("Go early");
        a.findViewById(R.id.comment_input).performClick();
        assertTrue(ChHomeTabTest.waitForText(a.findViewById(R.id.venue_detail_seven_LV), "Go early"));
        assertTrue(Shown.rows(a.findViewById(R.id.venue_detail_seven_LV)));

        a.findViewById(R.id.venue_detail_IV_share).performClick();
        ShadowLooper.idleMainLooper();
        // The share dialog is shown after a posted step, so the looper is idled once before the
        // latest dialog is read.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        a.findViewById(R.id.venue_detail_buy_ticket).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in. The number comes from the
        // loaded venue.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:01000000001", call.getDataString());

        a.findViewById(R.id.venue_detail_video_img).performClick();
        // The video image must open ArticleActivity, read as the next started activity after the
        // dial intent was taken off the queue.
        assertEquals(ArticleActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void actionsOnADetailThatFailedToLoadDoNotCrash() throws Exception {
        // The "201/none" url loads no venue, so no data reaches the buttons. The clicks must not
        // throw, and the ticket button must not start a dial intent, so the queue stays empty.
        ChHomeTabTest.login("13800000002", "secret2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChVenueDetailActivity.class)
                .putExtra("url", ChUrlHelper.VENUE_DETAIL_URL + "201/none");
        ChVenueDetailActivity a = Robolectric.buildActivity(ChVenueDetailActivity.class, intent).setup().get();
        a.findViewById(R.id.venue_detail_like).performClick();
        a.findViewById(R.id.venue_detail_collect).performClick();
        a.findViewById(R.id.venue_detail_buy_ticket).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
