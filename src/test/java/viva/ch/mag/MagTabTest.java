package viva.ch.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.home.MagazineActivity;

/** The magazine tab: its subscription sets from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MagTabTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	@Test
	public void magazineTabListsTheSubscriptionSets() throws Exception {
		final MagazineActivity tab = Robolectric.buildActivity(MagazineActivity.class).setup().get();
		final ViewPager pager = (ViewPager) tab.findViewById(R.id.activity_magazine_container);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) tab.findViewById(R.id.discover_mag_list);
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
			}
		});
		System.out.println("PAGES " + pager.getAdapter().getCount());
		ListView l = (ListView) tab.findViewById(R.id.discover_mag_list);
		System.out.println("ROWS " + (l == null ? null : l.getAdapter()));
	}
}
