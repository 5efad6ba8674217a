package viva.ch.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import android.content.Intent;
import viva.ch.activity.TabHome;

@RunWith(RobolectricTestRunner.class)
public class Core2ScratchTest {
	@Test
	public void t() throws Exception {
		TabHome a = Robolectric.buildActivity(TabHome.class).setup().get();
		Intent i;
		while ((i = Shadows.shadowOf(a).getNextStartedService()) != null) System.err.println("DBG svc " + i);
		System.err.println("DBG red " + a.findViewById(viva.ch.R.id.activity_tab_news_num));
	}
}
