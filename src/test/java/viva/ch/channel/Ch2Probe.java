package viva.ch.channel;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Ch2Probe.RealTabActivity.class, Ch2Probe.RealTabHost.class, Ch2Probe.RealTabSpec.class, Ch2Probe.NoSandbox.class})
public class Ch2Probe {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {}
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@org.robolectric.annotation.Implementation
		protected static boolean isSdkSandboxActivityIntent(android.content.Context c, android.content.Intent i) { return false; }
	}

	@Test
	public void probe() throws Exception {
		viva.ch.StandInListener.start();
		Object at = org.robolectric.util.ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
		org.robolectric.util.ReflectionHelpers.setField(at, "mSystemContext", ((android.content.ContextWrapper) org.robolectric.RuntimeEnvironment.getApplication()).getBaseContext());
		org.robolectric.android.controller.ActivityController<viva.ch.activity.TabHome> c = Robolectric.buildActivity(viva.ch.activity.TabHome.class);
		TabActivity a = c.get();
		try { c.setup(); } catch (Throwable t) { t.printStackTrace(System.out); }
		for (int k = 0; k < 5; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(200); }
		for (int t = 0; t < a.getTabHost().getTabWidget().getTabCount(); t++) {
			try { a.getTabHost().setCurrentTab(t); } catch (Throwable e) { e.printStackTrace(System.out); }
			for (int k = 0; k < 5; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(200); }
			System.out.println("=== TAB " + t + " " + a.getTabHost().getCurrentTabTag() + " " + a.getLocalActivityManager().getCurrentActivity());
			dump(a.getWindow().getDecorView(), "");
		}
	}
	static void dump(View v, String ind) {
		String id = "";
		try { id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = Integer.toHexString(v.getId()); }
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "") + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "") + " h=" + v.getHeight());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
}
