package viva.ch.channel;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.activity.ReflashListActivity;
import viva.ch.home.ChannelFragment;

@RunWith(RobolectricTestRunner.class)
public class ChDbgTest {
	@BeforeClass
	public static void server() throws Exception { StandInListener.start(); }
	@Test
	public void dbg() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ReflashListActivity.invoke(from, 104, "2001", false, "城市漫步");
		Intent intent = shadowOf(from).getNextStartedActivity();
		ReflashListActivity a = Robolectric.buildActivity(ReflashListActivity.class, intent).setup().get();
		for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
		ChannelFragment f = (ChannelFragment) a.getSupportFragmentManager().findFragmentByTag(ChannelFragment.TAG);
		System.out.println("DBG fragment " + f + " view " + (f == null ? null : f.getView()));
		java.lang.reflect.Field fd = ChannelFragment.class.getDeclaredField("mShowData"); fd.setAccessible(true);
		System.out.println("DBG showData " + fd.get(f));
		java.lang.reflect.Field lv = ChannelFragment.class.getDeclaredField("mRefreshListView"); lv.setAccessible(true);
		ListView l = (ListView) lv.get(f);
		System.out.println("DBG list " + l + " adapter " + l.getAdapter() + " count " + (l.getAdapter()==null?-1:l.getAdapter().getCount()) + " children " + l.getChildCount() + " h " + l.getHeight());
		System.out.println("DBG records " + StandInListener.start().records("channels").size());
	}
}
