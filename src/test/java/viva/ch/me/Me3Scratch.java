package viva.ch.me;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import viva.ch.R;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.fragment.me.FeedBackFragment;

@RunWith(RobolectricTestRunner.class)
public class Me3Scratch {
	@Test
	public void fb() throws Exception {
		Me.login("13800000001");
		viva.ch.network.Result r = new viva.ch.network.HttpHelper().feedback();
		System.out.println("ME3 code=" + r.getCode() + " msg=" + r.getMsg() + " data=" + r.getData());
		Intent i = new Intent().putExtra("toIndexView", 6);
		MeHandleFragmentActivity a = Robolectric.buildActivity(MeHandleFragmentActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.feedback_edittext)).setText("夜间模式的字太小了");
		View commit = a.findViewById(R.id.feedback_commit);
		FeedBackFragment f = null;
		for (android.support.v4.app.Fragment x : a.getSupportFragmentManager().getFragments()) { System.out.println("ME3 frag " + x); if (x instanceof FeedBackFragment) f = (FeedBackFragment) x; }
		java.lang.reflect.Field o = FeedBackFragment.class.getDeclaredField("isOpen"); o.setAccessible(true);
		java.lang.reflect.Field c = FeedBackFragment.class.getDeclaredField("iscommit"); c.setAccessible(true);
		for (int k = 0; k < 30; k++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20);
			if (k % 5 == 0) System.out.println("ME3 k=" + k + " open=" + o.get(f) + " commit=" + c.get(f)); }
		commit.performClick();
		for (int k = 0; k < 30; k++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20);}
		System.out.println("ME3 stored=" + viva.ch.StandInListener.start().records("feedback"));
	}
}
