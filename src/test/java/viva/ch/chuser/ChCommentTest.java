package viva.ch.chuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ChCommentActivity;
import viva.ch.activity.ChMyCommentActivity;
import viva.ch.activity.ChReportActivity;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.util.ChUrlHelper;

/** A comment posted on a venue shows in "my comments"; reporting a comment; the comment screen. */
@RunWith(RobolectricTestRunner.class)
public class ChCommentTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/**
	 * Linear scan over records(coll): the field must exist and its string form must equal value;
	 * no match returns null, which the wait conditions read as not stored yet.
	 */
	private static JsonObject record(String coll, String field, String value) throws Exception {
		for (JsonObject o : StandInListener.start().records(coll)) {
			if (o.has(field) && value.equals(o.get(field).getAsString())) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void aPostedCommentShowsInMyComments() throws Exception {
		Ui.login("13800000001", "secret1");
		Bundle b = new Bundle();
		// The venue page is opened for id 202, the same URL the comment row must later hand back.
		b.putString("url", ChUrlHelper.VENUE_DETAIL_URL + 202);
		ChVenueDetailActivity venue = Robolectric.buildActivity(ChVenueDetailActivity.class,
				new Intent().putExtras(b)).setup().get();
		Ui.waitShows(venue, "Culture Hall");
		Ui.type(venue, R.id.comment_editext, "Quiet rooms, good light");
		Ui.tap(venue, R.id.comment_input);
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return record("comments", "content", "Quiet rooms, good light") != null;
			}
		});

		ChMyCommentActivity mine = Ui.open(Ui.mineTab(), R.id.mine_comment);
		Ui.waitShows(mine, "Quiet rooms, good light");
		assertTrue(Ui.shows(mine.getWindow().getDecorView(), "Quiet rooms, good light"));
		assertTrue(Shown.rows(mine.findViewById(R.id.mycomment_listview)));
		assertTrue(Ui.shows(mine.getWindow().getDecorView(), "Culture Hall"));
		assertTrue(Ui.shows(mine.getWindow().getDecorView(), "@Zhou see you at the gate"));
		assertFalse(Ui.shows(mine.getWindow().getDecorView(), "Glad you came"));
		// a touch on the row opens the commented hall
		ListView rows = (ListView) mine.findViewById(R.id.mycomment_listview);
		int i = 0;
		// The scan stops only at a matching row; it has no bound, so a missing row runs into
		// children past the last one.
		while (!Ui.shows(rows.getChildAt(i), "Quiet rooms, good light")) {
			i++;
		}
		// a user with no picture has the default head
		assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.mycomment_head)).getDrawable());
		Shown.tap(rows.getChildAt(i).findViewById(R.id.mycomment_click));
		Intent hall = shadowOf(mine).getNextStartedActivity();
		assertEquals(ChVenueDetailActivity.class.getName(), hall.getComponent().getClassName());
		// The started intent must carry the same venue URL the comment was posted from.
		assertEquals(ChUrlHelper.VENUE_DETAIL_URL + 202, hall.getStringExtra("url"));
	}

	@Test
	public void reportingACommentNeedsAReasonAndIsStored() throws Exception {
		Ui.login("13800000001", "secret1");
		Bundle b = new Bundle();
		b.putInt("type", 2);
		// Type 2 and comment id 604 go in as extras; the id is also the key used to find the
		// stored report.
		b.putString("commentId", "604");
		b.putString("commentContent", "Glad you came");
		ChReportActivity a = Robolectric.buildActivity(ChReportActivity.class, new Intent().putExtras(b)).setup().get();
		Shown.tap(a.findViewById(R.id.report_submit));
		assertEquals(a.getString(R.string.report_reason_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Once the abuse reason is chosen, submit finishes the screen at once, so the stored
		// report is waited for afterwards.
		Ui.tap(a, R.id.report_abuse_rb);
		Ui.tap(a, R.id.report_submit);
		assertTrue(a.isFinishing());
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return record("reports", "commentId", "604") != null;
			}
		});
		// The abuse choice must be stored as reason 3.
		assertEquals("3", record("reports", "commentId", "604").get("reason").getAsString());

		// The comment screen is only built and checked to exist.
		assertNotNull(Robolectric.buildActivity(ChCommentActivity.class).setup().get());
	}
}
