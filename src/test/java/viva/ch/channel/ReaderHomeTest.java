package viva.ch.channel;

import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import viva.ch.StandInListener;
import viva.ch.activity.CategoryActivity;
import viva.ch.activity.HotArticlePushActivity;
import viva.ch.activity.TabHome;
import viva.ch.home.SelfMediaActivity;
import viva.ch.mine.activity.MeActivityMe;

/**
 * The reader home (TabHome and its tabs) and the discovery / hot-article screens against the
 * API stand-in. Robolectric's own TabActivity/TabHost shadows fake the tabs; the shadows below
 * put the framework's real code back, so each tab's activity really starts inside TabHome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ReaderHomeTest.RealTabActivity.class, ReaderHomeTest.RealTabHost.class,
		ReaderHomeTest.RealTabSpec.class, ReaderHomeTest.NoSdkSandbox.class })
public class ReaderHomeTest {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** LocalActivityManager starts tab activities through ActivityThread, which asks this. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/** Runs the main looper (and its clock) until text shows under root. */
	private static boolean waitFor(View root, String text) throws Exception {
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (shows(root, text)) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	private static boolean shows(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void tabHomeShowsTheChannelFeedThenTheVideoAndMeTabs() throws Exception {
		Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"),
				"currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext",
				((ContextWrapper) RuntimeEnvironment.getApplication()).getBaseContext());
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		View root = home.getWindow().getDecorView();
		// the "资讯" channel's blocks (Template101/103 views) from the stand-in
		assertTrue(waitFor(root, "本周封面故事"));
		assertTrue(shows(root, "专题：城市漫步"));

		home.getTabHost().setCurrentTab(1);
		assertTrue(waitFor(root, "手作纸灯笼"));

		home.getTabHost().setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof MeActivityMe);
	}

	@Test
	public void hotArticlePushListsTheHotArticles() throws Exception {
		HotArticlePushActivity activity = Robolectric.buildActivity(HotArticlePushActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		assertTrue(waitFor(root, "街头穿搭指南"));
		assertTrue(shows(root, "海边小城三日游"));
	}

	@Test
	public void discoveryShowsTheCategoriesAndTheFirstCategorysSubscriptions() throws Exception {
		Bundle b = new Bundle();
		b.putInt("managetypekey", 101);
		CategoryActivity channels = Robolectric.buildActivity(CategoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtras(b)).setup().get();
		View root = channels.getWindow().getDecorView();
		assertTrue(waitFor(root, "潮流"));
		assertTrue(waitFor(root, "旅行"));

		SelfMediaActivity selfMedia = Robolectric.buildActivity(SelfMediaActivity.class).setup().get();
		assertTrue(waitFor(selfMedia.getWindow().getDecorView(), "旅行者小李"));
	}
}
