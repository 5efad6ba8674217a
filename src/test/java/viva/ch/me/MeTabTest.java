package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.ch.R;
import viva.ch.mine.activity.MeActivityMe;
import viva.ch.mine.activity.PersonalHomePageActivity;

/** The me tab and the personal home page of user 1 (stubs/data/users.json) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Test
	public void meTabShowsTheUsersNameGoldAndLevelAndOpensTheHomePage() throws Exception {
		Me.login("13800000001");
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		final View root = me.getWindow().getDecorView();
		Me.waitShows(root, "金币：40");
		assertEquals("Lin", ((TextView) me.findViewById(R.id.me_layout_new_user_name)).getText().toString());
		assertEquals("金币：40", ((TextView) me.findViewById(R.id.me_layout_new_user_gold)).getText().toString());
		assertEquals("Lv1", ((TextView) me.findViewById(R.id.me_layout_new_user_lv)).getText().toString());

		me.findViewById(R.id.me_layout_me).performClick();
		Intent home = shadowOf(me).getNextStartedActivity();
		assertEquals(PersonalHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("user_id", 0));
	}

	@Test
	public void homePageShowsTheUsersSummary() throws Exception {
		Me.login("13800000001");
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		me.findViewById(R.id.me_layout_me).performClick();
		Intent home = shadowOf(me).getNextStartedActivity();
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class, home).setup().get();
		Me.waitShows(page.getWindow().getDecorView(), "likes museums");
		assertTrue(Me.shows(page.getWindow().getDecorView(), "likes museums"));
	}
}
