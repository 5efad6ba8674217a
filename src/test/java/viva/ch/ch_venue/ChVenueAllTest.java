package viva.ch.ch_venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.activity.ChMapActivity;
import viva.ch.activity.ChVenueActivity;
import viva.ch.activity.ChVenueAllActivity;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.ch_home.ChHomeTabTest;

/**
 * All venues: the menu lists the categories that have halls, the list their halls; a tap opens
 * the hall's detail. ChVenueActivity (opened by nothing, started through its manifest entry)
 * hosts the venue page, whose banner's map button opens the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ChVenueAllTest {

    @Test
    public void categoriesWithHallsAndTapOpensDetail() throws Exception {
        ChVenueAllActivity a = Robolectric.buildActivity(ChVenueAllActivity.class).setup().get();
        ListView home = (ListView) a.findViewById(R.id.lv_home);
        assertTrue(ChHomeTabTest.waitForText(home, "Culture Hall"));
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_menu)).getAdapter().getCount());
        assertEquals(2, home.getAdapter().getCount());
        assertTrue(Shown.rows(home) && Shown.rows(a.findViewById(R.id.lv_menu)));
        home.performItemClick(null, 1, 0);
        assertEquals(ChVenueDetailActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void venueActivityHostsTheVenuePage() throws Exception {
        ChVenueActivity a = Robolectric.buildActivity(ChVenueActivity.class).setup().get();
        assertTrue(ChHomeTabTest.waitForText(a.findViewById(R.id.venue_container), "Culture Hall"));
        a.findViewById(R.id.first_IV_notify).performClick();
        assertEquals(ChMapActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
