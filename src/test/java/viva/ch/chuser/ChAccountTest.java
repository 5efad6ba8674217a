package viva.ch.chuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ChAboutActivity;
import viva.ch.activity.ChGetPasswordActivity;
import viva.ch.activity.ChLoginActivity;
import viva.ch.activity.ChMineFeedbackActivity;
import viva.ch.activity.ChMineHistotyActivity;
import viva.ch.activity.ChMineSettingActivity;
import viva.ch.activity.ChPersonSettingActivity;
import viva.ch.application.ChUserInfor;
import viva.ch.meta.city.ChChildCityName;
import viva.ch.model.ChModelUserInfo;
import viva.ch.util.ChPicChooseUtil;

/**
 * Registration / password recovery, the personal settings (address picker, head icon, logout) and the
 * settings screens, from the mine tab against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChAccountTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/**
	 * Builds a condition that holds once the latest toast text equals text exactly; since the
	 * comparison is text.equals(...), a null latest toast (none shown yet) reads as false instead
	 * of throwing.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Scans the users records in order and returns the first whose field exists and whose string
	 * form equals value; no match gives null, so callers that chain .get(...) on the result fail
	 * with a NullPointerException when the record is absent.
	 */
	private static JsonObject user(String field, String value) throws Exception {
		for (JsonObject u : StandInListener.start().records("users")) {
			// has(field) is checked first because get on a missing member returns null, and
			// getAsString on it would throw.
			if (u.has(field) && value.equals(u.get(field).getAsString())) {
				return u;
			}
		}
		return null;
	}

	@Test
	public void registerANewPhoneInTwoStepsThenLogIn() throws Exception {
		Ui.loggedOut();
		ChLoginActivity login = Robolectric.buildActivity(ChLoginActivity.class).setup().get();
		final ChGetPasswordActivity a = Ui.open(login, R.id.login_register_tv);
		Shown.type(a.findViewById(R.id.getpassword_phoneNum_et), "13900000009");
		Ui.tap(a, R.id.getpassword_get_verification_tv);
		Ui.waitFor(toast("验证码已发送"));
		TextView label = (TextView) a.findViewById(R.id.getpassword_get_verification_tv);
		// After the code request the button label must consist of digits only; a label with any
		// other character fails the \d+ match.
		assertTrue(label.getText().toString().matches("\\d+"));

		// The code is read from the last smscodes record, the newest, so any earlier code in the
		// collection is ignored; an empty collection makes get(-1) throw.
		List<JsonObject> codes = StandInListener.start().records("smscodes");
		Shown.type(a.findViewById(R.id.getpassword_verification_et), codes.get(codes.size() - 1).get("code").getAsString());
		Ui.tap(a, R.id.getpassword_comfire_btn);
		final Button next = (Button) a.findViewById(R.id.getpassword_comfire_btn);
		// The confirm button's text changing marks the second step; from here the same two fields
		// are reused for the password and its repeat.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "完成".equals(next.getText().toString());
			}
		});
		// In the second step the phone field takes the password and the code field its repeat; pw9
		// against pw8 differ, so the mismatch toast must be the latest one right after the tap.
		Ui.type(a, R.id.getpassword_phoneNum_et, "pw9");
		Ui.type(a, R.id.getpassword_verification_et, "pw8");
		Ui.tap(a, R.id.getpassword_comfire_btn);
		assertEquals("两次输入密码必须一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// Only the repeat field is retyped; with pw9 in both fields the check passes and the
		// activity must finish.
		Ui.type(a, R.id.getpassword_verification_et, "pw9");
		Ui.tap(a, R.id.getpassword_comfire_btn);
		Ui.waitFinishing(a);
		assertTrue(a.isFinishing());

		Ui.login("13900000009", "pw9");
		assertEquals(user("phone", "13900000009").get("id").getAsInt(), ChUserInfor.instance().getData().getUid());
	}

	@Test
	public void personalSettingsPickAnAddressAndAHeadIconThenLogOut() throws Exception {
		Ui.login("13800000001", "secret1");
		final ChMineSettingActivity settings = Ui.open(Ui.mineTab(), R.id.mine_setting);
		Ui.waitShows(settings, "%");
		Shown.tap(settings.findViewById(R.id.setting_account_bind_layout));
		ChPersonSettingActivity a = Ui.next(settings);
		assertEquals("生日", Shown.label(a.findViewById(R.id.personal_birthday_tv)));
		assertEquals("手机号", Shown.label(a.findViewById(R.id.personal_phoneno_tv)));
		assertEquals("所在地区", Shown.label(a.findViewById(R.id.personal_address_tv)));

		Shown.tap(a.findViewById(R.id.personal_address_layout));
		// The picker is taken as the latest dialog, so this lookup must come straight after the
		// tap, before any other dialog opens.
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("所在地区", ((TextView) picker.findViewById(R.id.select_title)).getText().toString());
		ListView list = (ListView) picker.findViewById(R.id.city_list);
		assertTrue(Shown.rows(list));
		assertTrue(Shown.onPanel(list)); // the picker on a panel
		View title = picker.findViewById(R.id.select_title), tabs = picker.findViewById(R.id.city_name_contair);
		// t and r receive the window positions of the title and the tab strip; r[1] - t[1] - title
		// height is the gap between the title's bottom and the tabs' top. For example, a title at
		// y 100 with height 144 and tabs at y 246 leave 246 - 100 - 144 = 2 px, within the 4
		// allowed.
		int[] t = new int[2], r = new int[2];
		title.getLocationInWindow(t);
		tabs.getLocationInWindow(r);
		assertTrue(Shown.above(title, tabs) && r[1] - t[1] - title.getHeight() <= 4); // the tabs and list right under the title, no empty box between
		View close = picker.findViewById(R.id.city_close);
		// bar is the pixel value dip2px gives for 48 on this activity; the parents of both the
		// close view and the title must be exactly that tall.
		int bar = viva.ch.util.AndroidUtil.dip2px(a, 48);
		assertTrue(Shown.beside(close, title) && ((View) close.getParent()).getHeight() == bar && ((View) title.getParent()).getHeight() == bar); // 关闭 and the title on one 48dp bar
		// Picking row 0 of the regions is expected to add the second tab, which the side-by-side
		// check needs.
		list.performItemClick(null, 0, 0);
		assertTrue(Shown.beside(((ViewGroup) tabs).getChildAt(0), ((ViewGroup) tabs).getChildAt(1))); // the tabs side by side
		Shown.tap(((ViewGroup) tabs).getChildAt(0)); // back to the regions: the picked one shows its check
		assertTrue(Shown.rows(list));
		// The check must be shown and have a non-zero width and height, since isShown alone also
		// holds for a view laid out at zero size.
		View check = list.getChildAt(0).findViewById(R.id.dlg_city_check);
		assertTrue(check.isShown() && check.getWidth() > 0 && check.getHeight() > 0);
		// Row 0 again opens the city level, whose adapter items must be ChChildCityName; the next
		// click on row 0 picks a city and must close the picker.
		list.performItemClick(null, 0, 0);
		assertTrue(list.getAdapter().getItem(0) instanceof ChChildCityName);
		list.performItemClick(null, 0, 0);
		assertFalse(picker.isShowing());
		final String address = ((TextView) a.findViewById(R.id.personal_address_tv)).getText().toString();
		// The shown address needs text on both sides of a hyphen; the message argument is the
		// address itself, so a failure prints it.
		assertTrue(address, address.matches(".+-.+"));
		Ui.waitFor(toast("地址修改成功"));
		assertEquals(address, user("id", "1").get("area").getAsString());
		Shown.type(a.findViewById(R.id.personal_phoneno_tv), "13800000001"); // the phone field, typed in
		Ui.waitFor(toast("手机号码修改成功"));
		assertEquals("手机号码修改成功", ShadowToast.getTextOfLatestToast());
		Shown.tap(a.findViewById(R.id.personal_birthday_layout)); // 生日: 04月 then 05日, read back on a second visit
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city_list)).performItemClick(null, 3, 3);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city_list)).performItemClick(null, 4, 4);
		// Positions count from 0, so rows 3 and 4 of the two lists give the fourth month and the
		// fifth day, which is why the screen opened later must read 04月05日.
		Ui.waitFor(toast("生日修改成功"));
		// A second settings screen is opened so the birthday is read as loaded afresh, not as the
		// open personal screen last set it.
		ChMineSettingActivity again = Ui.open(Ui.mineTab(), R.id.mine_setting);
		Ui.waitShows(again, "%");
		Shown.tap(again.findViewById(R.id.setting_account_bind_layout));
		assertEquals("04月05日", ((TextView) Ui.next(again).findViewById(R.id.personal_birthday_tv)).getText().toString());
		// the nickname dialog's field (typed in with the same name, which the other tests expect)
		Shown.tap(a.findViewById(R.id.personal_name_icon));
		assertTrue(Shown.onPanel(ShadowDialog.getLatestDialog().findViewById(R.id.me_person_change_nickname))); // the choices on a panel
		Shown.tap(ShadowDialog.getLatestDialog().findViewById(R.id.me_person_change_nickname));
		Dialog names = ShadowDialog.getLatestDialog();
		Shown.type(names.findViewById(R.id.me_nickname_ed), ChUserInfor.instance().getData().getName());
		assertTrue(Shown.onPanel(names.findViewById(R.id.me_nickname_ed))); // the field and its actions on a panel
		Shown.tap(names.findViewById(R.id.me_nickname_save));
		// Saving must close the nickname dialog.
		assertFalse(names.isShowing());

		// the head icon: the picked and cropped picture is uploaded and becomes the user's
		Shown.tap(a.findViewById(R.id.personal_name_icon));
		Shown.tap(ShadowDialog.getLatestDialog().findViewById(R.id.me_person_change_image));
		// The head icon takes two activity results in order: the picture pick answered with a
		// content Uri, then the crop answered with an empty intent. Each
		// getNextStartedActivityForResult takes the next queued request, so swapping the two
		// receiveResult calls would answer the wrong request.
		ShadowActivity sa = shadowOf(a);
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pic/1")));
		// A 4x4 PNG is written to the crop temp file before the crop result is delivered, so the
		// file exists when that result is handled; close() flushes the bytes.
		FileOutputStream crop = new FileOutputStream(ChPicChooseUtil.getPicTempFile());
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, crop);
		crop.close();
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// Waits until the portrait becomes a path under /files/, and then requires it to equal the
		// headIcon stored for user id 1.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ChUserInfor.instance().getData().getPortrait().contains("/files/");
			}
		});
		assertEquals(user("id", "1").get("headIcon").getAsString(), ChUserInfor.instance().getData().getPortrait());

		Shown.tap(a.findViewById(R.id.personal_logout));
		// The logout prompt is the fragment tagged alert; if no such fragment was added, getView()
		// is called on null and throws here.
		View alert = a.getSupportFragmentManager().findFragmentByTag("alert").getView();
		assertTrue(Shown.onPanel(alert)); // the question and buttons read on the dialog's panel
		assertTrue(Shown.beside(alert.findViewById(R.id.dialog_button_left), alert.findViewById(R.id.dialog_button_right)));
		// The right button confirms; the activity must finish and the register type must read 1
		// afterwards.
		Ui.tap(alert, R.id.dialog_button_right);
		Ui.waitFinishing(a);
		assertTrue(a.isFinishing());
		assertEquals(1, ChUserInfor.instance().getData().getRegisterType());
	}

	@Test
	public void logOutBeforeTheSettingsEverLoaded() throws Exception {
		Ui.login("13800000001", "secret1");
		// settingInfor is static on ChMineSettingActivity; setting it to null reproduces settings
		// that never loaded, and the logout confirmation must still finish the personal screen.
		ChMineSettingActivity.settingInfor = null;
		ChPersonSettingActivity a = Robolectric.buildActivity(ChPersonSettingActivity.class).setup().get();
		Shown.tap(a.findViewById(R.id.personal_logout));
		Ui.tap(a.getSupportFragmentManager().findFragmentByTag("alert").getView(), R.id.dialog_button_right);
		Ui.waitFinishing(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aLogoutPromptOpenWhenTheScreenTurnsDoesNotComeBackDead() throws Exception {
		Ui.login("13800000001", "secret1");
		ActivityController<ChPersonSettingActivity> c = Robolectric.buildActivity(ChPersonSettingActivity.class).setup();
		Shown.tap(c.get().findViewById(R.id.personal_logout));
		// recreate() tears the activity down and builds a new one while the prompt is open; once
		// the main looper has run its pending work, the new instance must hold no fragment tagged
		// alert.
		c.recreate();
		ShadowLooper.idleMainLooper();
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag("alert"));
	}

	@Test
	public void settingsTogglesAndValuesStandBesideTheirLabels() throws Exception {
		ChMineSettingActivity settings = Ui.open(Ui.mineTab(), R.id.mine_setting);
		assertEquals("消息推送", Shown.label(settings.findViewById(R.id.setting_remind_checkbox)));
		assertEquals("系统消息", Shown.label(settings.findViewById(R.id.setting_system_remind_checkbox)));
		assertEquals("清除缓存", Shown.label(settings.findViewById(R.id.setting_clear_total)));
		assertEquals("关于我们", Shown.label(settings.findViewById(R.id.setting_current_version)));
		assertEquals("个人设置", Shown.label(settings.findViewById(R.id.setting_completion_tv)));
		// This compares raw pixels against 48, unlike the bar check above, which converts 48
		// through dip2px first.
		assertEquals(48, settings.findViewById(R.id.setting_clear_layout).getHeight());
	}

	@Test
	public void aboutChecksForUpdatesFeedbackAndHistoryOpen() throws Exception {
		Ui.login("13800000001", "secret1");
		ChMineSettingActivity settings = Ui.open(Ui.mineTab(), R.id.mine_setting);
		Shown.tap(settings.findViewById(R.id.setting_about_layout));
		ChAboutActivity about = Ui.next(settings);
		assertTrue(((TextView) about.findViewById(R.id.about_version_name)).getText().toString().startsWith("V"));
		Shown.tap(about.findViewById(R.id.about_check_update));
		// With no upgrade info on the user, the check must show the up-to-date toast at once,
		// without any wait.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// An upgrade record with isUpd true is set straight on the user data, so the next check
		// takes the upgrade path and asks first.
		ChUserInfor.instance().getData().setUpgradeInfoVo(new Gson().fromJson("{\"isUpd\":true,\"msg\":\"V9\"}",
				ChModelUserInfo.DataBean.UpgradeInfoVoBean.class));
		android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
		store.packageName = "com.huawei.appmarket"; // a store installed: its row and divider show
		// Installing a store package in the shadow package manager makes it appear installed,
		// which the chooser needs before it shows that store's row.
		shadowOf(about.getPackageManager()).installPackage(store);
		Ui.tap(about, R.id.about_check_update);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepting the positive button and idling the main looper let the store chooser open; it
		// is then the latest dialog.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Dialog stores = ShadowDialog.getLatestDialog();
		assertTrue(stores.isShowing());
		View yingyongbao = stores.findViewById(R.id.appstore_chose_yingyongbao);
		View huawei = stores.findViewById(R.id.appstore_chose_huawei), chooser = (View) huawei.getParent();
		// on a panel at the foot, as tall as its rows (a wrap_content divider stretched it over the page), thin dividers
		assertTrue(stores.getWindow().getAttributes().gravity == android.view.Gravity.BOTTOM && huawei.getBottom() == chooser.getHeight()
				&& chooser.getBackground() != null && stores.findViewById(R.id.line_huawei).getHeight() <= viva.ch.util.AndroidUtil.dip2px(about, 2));
		Shown.tap(yingyongbao);
		// The tapped row must be exactly 48 px high, and the tap must start an intent aimed at
		// that store's package.
		assertEquals(48, yingyongbao.getHeight());
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals("com.tencent.android.qqdownloader", market.getPackage());

		// The feedback and history screens are only built and checked to exist.
		ChMineFeedbackActivity feedback = Robolectric.buildActivity(ChMineFeedbackActivity.class).setup().get();
		assertNotNull(feedback.findViewById(R.id.feedback_commit));
		assertNotNull(Robolectric.buildActivity(ChMineHistotyActivity.class).setup().get());
	}
}
