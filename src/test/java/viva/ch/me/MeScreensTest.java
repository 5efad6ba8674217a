package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.activity.AwardidInfoAcitivty;
import viva.ch.activity.GoodSoftRecommendActivity;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.TaskInfomationActivity;
import viva.ch.activity.TestActivity;
import viva.ch.activity.YouzanActivity;
import viva.ch.fragment.me.CallCenterFragment;
import viva.ch.fragment.me.RecommendSoftFragment;
import viva.ch.fragment.me.VbFragment;

/** Sign-in, awards, help, shop and the other screens of the personal centre against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

	private static MeHandleFragmentActivity host(int index) {
		return Robolectric.buildActivity(MeHandleFragmentActivity.class, new Intent().putExtra("toIndexView", index)).setup().get();
	}

	private static MeHandleFragmentActivity host(Fragment f) {
		MeHandleFragmentActivity a = host(0);
		a.getSupportFragmentManager().beginTransaction().replace(R.id.activity_me_setting_framelayout, f).commitNow();
		return a;
	}

	@Test
	public void todaysCellOfTheCalendarSignsIn() throws Exception {
		Me.login("13900000081");
		MeHandleFragmentActivity a = host(2);
		final GridView days = (GridView) a.findViewById(R.id.sigen_gridview_center);
		Me.waitRow(days, "签到");
		ListAdapter d = days.getAdapter();
		for (int i = 0; i < d.getCount(); i++) {
			View cell = d.getView(i, null, days);
			if (Me.shows(cell, "签到")) {
				cell.performClick();
			}
		}
		Me.waitFor(Me.stored("signins", "uid", "" + viva.ch.meta.Login.getLoginId(a)));
		Me.waitRow(days, "已签");
	}

	@Test
	public void awardFormSendsTheWinnersAddress() throws Exception {
		Me.login("13900000082");
		Activity a = Robolectric.buildActivity(AwardidInfoAcitivty.class,
				new Intent().putExtra("sign", "sign").putExtra("awardtypeSign", "2")).setup().get();
		((EditText) a.findViewById(R.id.awardid_input_phone_number_et_name)).setText("LinWei");
		((EditText) a.findViewById(R.id.awardid_input_phone_number_et_phone_number)).setText("13900000082");
		((EditText) a.findViewById(R.id.awardid_input_phone_number_et_address)).setText("Room1");
		a.findViewById(R.id.awardid_btn).performClick();
		Me.waitFor(Me.stored("signins", "address", "Room1"));
		assertTrue(Me.stored("signins", "name", "LinWei").call());
	}

	@Test
	public void helpTasksAndVCoinsShowTheirPages() throws Exception {
		Me.login("13800000001");
		Me.waitShows(host(4).getWindow().getDecorView(), "使用指南");
		TaskInfomationActivity t = Robolectric.buildActivity(TaskInfomationActivity.class).setup().get();
		assertTrue(shadowOf((WebView) t.findViewById(R.id.user_helper_wb)).getLastLoadedUrl().endsWith("mission-android.html"));
		assertEquals("我的V币", ((Button) host(new VbFragment()).findViewById(R.id.me_title)).getText().toString());
		MeHandleFragmentActivity c = host(CallCenterFragment.newInstance());
		c.findViewById(R.id.iv_wx_icon).performClick();
		ClipboardManager cb = (ClipboardManager) c.getSystemService(Activity.CLIPBOARD_SERVICE);
		assertTrue(cb.getPrimaryClip().getItemAt(0).getText().length() > 0);
	}

	@Test
	public void shopOpensOnTheStandInsShopPage() throws Exception {
		Me.login("13800000001");
		YouzanActivity y = Robolectric.buildActivity(YouzanActivity.class).setup().get();
		final WebView w = (WebView) y.findViewById(R.id.webview);
		Me.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(w).getLastLoadedUrl() != null;
			}
		});
		assertEquals(VivaApplication.SERVER + "/x1/h5/shop", shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void softListNotificationPageAndLivePushVerify() throws Exception {
		GoodSoftRecommendActivity g = Robolectric.buildActivity(GoodSoftRecommendActivity.class).setup().get();
		assertEquals(10, ((android.widget.ListView) g.findViewById(R.id.goodsoft_list)).getAdapter().getCount());
		assertTrue(Me.row(g.findViewById(R.id.goodsoft_list), "真好用"));
		MeHandleFragmentActivity r = host(new RecommendSoftFragment());
		r.findViewById(R.id.goodsoft_back).performClick();
		assertTrue(r.isFinishing());

		Intent push = new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "展讯").putExtra(JPushInterface.EXTRA_ALERT, "新展开幕");
		TestActivity t = Robolectric.buildActivity(TestActivity.class, push).setup().get();
		assertTrue(Me.shows(t.getWindow().getDecorView(), "Content : 新展开幕"));
	}
}
