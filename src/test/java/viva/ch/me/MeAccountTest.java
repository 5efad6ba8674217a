package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.FeedbackActivity;
import viva.ch.activity.PersonalSettingsActivity;
import viva.ch.activity.SettingActivity;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.meta.Login;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.mine.activity.EditPersonalHomePageInfoActivity;
import viva.ch.mine.activity.PersonalIntroActivity;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.mine.fragment.ChangePhoneFragment;
import viva.ch.mine.fragment.ChangeSexDialog;
import viva.ch.mine.fragment.PhoneVerifyDialog;
import viva.ch.network.HttpHelper;
import viva.ch.util.LoginUtil;

/** Login, settings, bound accounts, profile edits and feedback against the API stand-in (new users by SMS login). */
@RunWith(RobolectricTestRunner.class)
public class MeAccountTest {

	@Test
	public void smsLoginLogsUserOneIn() throws Exception {
		Me.login("13800000001");
		assertEquals(1, Login.getLoginId(org.robolectric.RuntimeEnvironment.getApplication()));
	}

	/** The personal settings, opened from the settings page's user entry. */
	private static ActivityController<PersonalSettingsActivity> personalSettings() throws Exception {
		// The sleep lets the settings page finish its posted work before the user entry is tapped.
		// The activity that the tap started is then built and set up from its recorded Intent,
		// since Robolectric does not launch it.
		SettingActivity s = Me.start(SettingActivity.class, new Intent());
		Me.sleep();
		Shown.tap(s.findViewById(R.id.setting_usersetting_layout));
		return Robolectric.buildActivity(PersonalSettingsActivity.class, shadowOf(s).getNextStartedActivity()).setup();
	}

	@Test
	public void aPushToggleIsStoredAndReadBackOnTheNextVisit() throws Exception {
		Me.login("13900000077");
		SettingActivity s = Me.start(SettingActivity.class, new Intent());
		ToggleButton dynamic = (ToggleButton) s.findViewById(R.id.setting_dynamic_remind_checkbox);
		assertTrue(dynamic.isChecked());
		// Pressed state brackets the click as a finger's tap would, rather than a bare
		// programmatic click.
		dynamic.setPressed(true); // a tap
		dynamic.performClick();
		dynamic.setPressed(false);
		Me.waitFor(Me.stored("users", "dynamic", "0"));
		final SettingActivity again = Me.start(SettingActivity.class, new Intent());
		// A fresh settings page is waited on until its cache label reads 可清除…, then its toggle
		// must show the stored value rather than the default checked state.
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) again.findViewById(R.id.setting_clear_total)).getText().toString().startsWith("可清除");
			}
		});
		assertFalse(((ToggleButton) again.findViewById(R.id.setting_dynamic_remind_checkbox)).isChecked());
	}

	@Test
	public void settingsTogglesHaveTheirLabels() throws Exception {
		SettingActivity s = Me.start(SettingActivity.class, new Intent());
		assertEquals("消息推送", Shown.label(s.findViewById(R.id.setting_remind_checkbox)));
		assertEquals("动态评论", Shown.label(s.findViewById(R.id.setting_dynamic_remind_checkbox)));
		assertEquals("系统消息", Shown.label(s.findViewById(R.id.setting_system_remind_checkbox)));
		// No sign-in is needed here; the about row is asserted at 48 pixels.
		assertEquals(48, s.findViewById(R.id.setting_about_layout).getHeight());
	}

	@Test
	public void personalSettingsHaveTheTitleBarOnTopAndEachLabelBesideItsValue() throws Exception {
		Me.login("13900000083");
		PersonalSettingsActivity p = personalSettings().get();
		assertTrue(Shown.above(p.findViewById(R.id.me_title), p.findViewById(R.id.personal_name_icon)));
		assertEquals("生日", Shown.label(p.findViewById(R.id.personal_birthday_tv)));
		assertEquals("所在地区", Shown.label(p.findViewById(R.id.personal_address_tv)));
		View birthday = p.findViewById(R.id.personal_birthday_layout);
		// Both rows are asserted at 48 pixels, the height of a 48dp row at density 1.
		assertEquals(48, birthday.getHeight()); // the label fills its 48dp row
		assertEquals(48, p.findViewById(R.id.personal_address_layout).getHeight());
		Shown.tap(birthday);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("生日", ((TextView) picker.findViewById(R.id.select_title)).getText().toString());
		assertTrue(Shown.onPanel(picker.findViewById(R.id.select_title))); // the picker on a panel
		// The picker is closed with its own close view so the back-button check below acts on the
		// settings screen itself.
		picker.findViewById(R.id.city_close).performClick();
		Me.leavesByBack(p);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a button of a device's size
	public void logoutIsAFullWidthButtonThatLogsTheUserOut() throws Exception {
		Me.login("13900000084");
		final PersonalSettingsActivity p = personalSettings().get();
		View logout = p.findViewById(R.id.personal_logout);
		// Full width means the button is as wide as the window's decor view; NATIVE graphics give
		// that view a device's size.
		assertEquals(Me.root(p).getWidth(), logout.getWidth());
		assertEquals(48, logout.getHeight());
		Shown.tap(logout);
		View alert = p.getSupportFragmentManager().findFragmentByTag("alert").getView();
		TextView q = (TextView) alert.findViewById(R.id.dialog_content_text1);
		// A first line starting right of the text view's left edge means the question is centred
		// rather than left-aligned.
		assertTrue(Shown.onPanel(q) && Shown.above(q, alert.findViewById(R.id.dialog_button_right)) && q.getPaddingTop() > 0 && q.getLayout().getLineLeft(0) > 0); // the question padded and centred above its buttons, on a panel
		Shown.tap(alert.findViewById(R.id.dialog_button_right));
		// Confirming logs out and closes the screen; once it is finishing, the stored login must
		// be gone.
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p.isFinishing();
			}
		});
		assertFalse(LoginUtil.isLogin(p));
	}

	@Test
	public void addressPickerOfCityJsonIsSavedOnLeaving() throws Exception {
		Me.login("13900000071");
		ActivityController<PersonalSettingsActivity> c = personalSettings();
		Shown.tap(c.get().findViewById(R.id.personal_address_layout));
		assertEquals("所在地区", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.select_title)).getText().toString());
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city_list);
		Me.waitRow(cities, "北京");
		// Index 0 is the first city; after the tap the same list holds that city's districts, so
		// the second click at index 0 picks a district.
		cities.performItemClick(null, 0, 0); // 北京
		// Views with ids 1 and 2 are expected side by side in the dialog.
		assertTrue(Shown.beside(ShadowDialog.getLatestDialog().findViewById(1), ShadowDialog.getLatestDialog().findViewById(2))); // the tabs in a row
		cities.performItemClick(null, 0, 0); // 东城区
		assertEquals("北京-东城区", ((TextView) c.get().findViewById(R.id.personal_address_tv)).getText().toString());
		Shown.type(c.get().findViewById(R.id.personal_phoneno_tv), "13900000081");
		// Pausing the activity is what sends the edits: both the address and the typed phone must
		// then reach the user's record.
		c.pause();
		Me.waitFor(Me.stored("users", "address", "北京-东城区"));
		Me.waitFor(Me.stored("users", "phone", "13900000081"));
	}

	@Test
	public void nicknameDialogRenamesTheUser() throws Exception {
		Me.login("13900000076");
		PersonalSettingsActivity p = personalSettings().get();
		Shown.tap(p.findViewById(R.id.personal_name_icon));
		View rename = ShadowDialog.getLatestDialog().findViewById(R.id.me_person_change_nickname);
		assertTrue(Shown.onPanel(rename)); // the choices on a panel
		// The height is read after the tap, from the choice view that opened the rename dialog.
		Shown.tap(rename);
		assertEquals(48, rename.getHeight()); // the choice is a 48dp row
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("修改昵称", ((TextView) d.findViewById(R.id.me_person_name_title)).getText().toString());
		assertTrue(Shown.beside(d.findViewById(R.id.me_nickname_cancel), d.findViewById(R.id.me_nickname_save))); // side by side, under the field
		assertTrue(Shown.above(d.findViewById(R.id.me_nickname_ed), d.findViewById(R.id.me_nickname_save)));
		Shown.type(d.findViewById(R.id.me_nickname_ed), "墨客");
		assertTrue(Shown.onPanel(d.findViewById(R.id.me_nickname_ed))); // the field and its actions on a panel
		Shown.tap(d.findViewById(R.id.me_nickname_save));
		Me.waitFor(Me.stored("users", "nickName", "墨客"));
		Me.waitShows(Me.root(p), "墨客");
	}

	/** Waits, as a user does, until the app has the code request's answer: its countdown holds the button (else the answer could start the countdown on a page already closed). */
	static void codeCame(final View getCode) throws Exception {
		// The get-code button is disabled while its countdown runs, so a disabled button means the
		// answer has been handled.
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !getCode.isEnabled();
			}
		});
	}

	/** Whether the field, as drawn, shows its typed digits as that many marks, all on its window, under a shown label saying what to type. */
	private static boolean readable(View field, int digits, String label) {
		// The label is taken as the field's previous sibling; for a first child the index is -1,
		// getChildAt returns null, and the instanceof test below fails.
		ViewGroup p = (ViewGroup) field.getParent();
		View above = p.getChildAt(p.indexOfChild(field) - 1);
		int[] at = new int[2];
		field.getLocationInWindow(at);
		// The bitmap covers only the part of the field inside the window: a 200-pixel field at x =
		// 600 in a 720-pixel window gives a 120-pixel bitmap, so digits drawn past the edge are
		// not counted.
		Bitmap b = Bitmap.createBitmap(Math.min(field.getWidth(), field.getRootView().getWidth() - at[0]), field.getHeight(), Bitmap.Config.ARGB_8888);
		field.draw(new Canvas(b));
		int marks = 0;
		boolean was = false;
		// A column counts as ink if any pixel in it is not fully transparent; a mark starts at
		// each ink column that follows a blank one. Columns blank, ink, ink, blank, ink give 2
		// marks, so touching digits would merge into one.
		for (int x = 0; x < b.getWidth(); x++) {
			boolean ink = false;
			for (int y = 0; y < b.getHeight(); y++) {
				ink |= Color.alpha(b.getPixel(x, y)) > 0;
			}
			marks += ink && !was ? 1 : 0; // a digit's first column
			was = ink;
		}
		// All must hold: the mark count equals the typed digit count, and the label is a shown
		// TextView with the expected text, placed above the field.
		return marks == digits && above instanceof TextView && above.isShown() && label.equals(((TextView) above).getText().toString()) && Shown.above(above, field);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // digits drawn as a device draws them
	public void boundAccountsChangeThePhoneWithTheNewNumbersCode() throws Exception {
		Me.login("13900000072");
		SettingActivity s = Me.start(SettingActivity.class, new Intent());
		Shown.tap(s.findViewById(R.id.setting_account_bind_layout));
		// The bound number appears masked, with its middle four digits as stars.
		Me.waitShows(Me.root(s), "139****0072");
		Shown.tap(s.findViewById(R.id.rl_bind_phone));
		Me.sleep();
		assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.activity_me_setting_framelayout) instanceof ChangePhoneFragment);
		Me.type(s.findViewById(R.id.et_input_current_phone), "13900000072");
		Me.type(s.findViewById(R.id.et_input_new_phone), "13900000073");
		// Eleven digits in each number field must be drawn as eleven separate marks under their
		// labels.
		assertTrue(readable(s.findViewById(R.id.et_input_current_phone), 11, "请输入当前手机号") && readable(s.findViewById(R.id.et_input_new_phone), 11, "请输入新手机号"));
		Shown.tap(s.findViewById(R.id.me_account_bind_get_verify_code_btn));
		Me.waitFor(Me.stored("smscodes", "phone", "13900000073"));
		codeCame(s.findViewById(R.id.me_account_bind_get_verify_code_btn));
		// The first code sent to the new number is typed; six digits must show as six marks.
		Me.type(s.findViewById(R.id.et_input_verify_code), Me.codes("13900000073").get(0));
		assertTrue(readable(s.findViewById(R.id.et_input_verify_code), 6, "请输入验证码"));
		Shown.tap(s.findViewById(R.id.me_account_bind_confirm_button));
		Me.waitFor(Me.stored("users", "phone", "13900000073"));
	}

	@Test
	public void homeInfoEditSavesTheSexAndTheIntro() throws Exception {
		Me.login("13900000074");
		MeUserInfo info = new HttpHelper().getUserInfo(true, 0, false).getData();
		final EditPersonalHomePageInfoActivity e = Me.start(EditPersonalHomePageInfoActivity.class, new Intent().putExtra("userInfo", info));
		View icon = e.findViewById(R.id.personal_info_icon); // 更换头像, no avatar yet: the placeholder at its size
		assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
		Shown.tap(icon); // a chooser: the album, or the camera, which writes the shot through the app's file provider
		ShadowActivity sa = shadowOf(e);
		// The avatar tap starts a chooser for a result: its main intent picks content, and its
		// first extra initial intent is the camera.
		Intent chooser = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Playing the camera, the test writes a 4 by 4 PNG to the output URI the app supplied;
		// then an OK result with no data hands control back to the app.
		OutputStream out = e.getContentResolver().openOutputStream(shot); // the camera chosen, a picture taken
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		sa.receiveResult(chooser, Activity.RESULT_OK, null);
		// The app is expected to crop the same URI it gave the camera.
		Intent crop = sa.getNextStartedActivityForResult().intent; // the shot handed to the crop
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());
		// The crop's OK result must lead to an upload recorded under the signed-in user's id.
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent()); // cropped into the same file, then uploaded
		Me.waitFor(Me.stored("uploads", "uid", String.valueOf(Login.getLoginId(e))));
		Shown.tap(e.findViewById(R.id.personal_info_sex));
		Me.sleep();
		ChangeSexDialog d = (ChangeSexDialog) e.getSupportFragmentManager().findFragmentByTag("alert");
		ListView sexes = (ListView) d.getView().findViewById(R.id.list_view);
		assertTrue(Shown.rows(sexes));
		// Shown.rows was checked first, so at least the laid-out rows exist; the fourth row (index
		// 3) is touched, and the value stored below is 3.
		Shown.touch(sexes.getChildAt(3)); // 喵星人's row, by a finger: its box alone ticked
		int ticked = 0;
		for (int i = 0; i < sexes.getChildCount(); i++) {
			ticked += ((CheckBox) sexes.getChildAt(i).findViewById(R.id.item_cb)).isChecked() ? 1 : 0;
		}
		// Exactly one box must be ticked after the touch, and it must be the touched row's.
		assertTrue(ticked == 1 && ((CheckBox) sexes.getChildAt(3).findViewById(R.id.item_cb)).isChecked());
		Button save = (Button) d.getView().findViewById(R.id.dialog_left_button);
		assertEquals(e.getString(R.string.confirm), save.getText().toString());
		Shown.tap(save);
		Me.waitFor(Me.stored("users", "sex", "3"));
		Me.waitFor(new Callable<Boolean>() { // the page follows the stand-in's answer, on the main thread
			public Boolean call() {
				return "喵星人".equals(((TextView) e.findViewById(R.id.personal_info_sex)).getText().toString());
			}
		});
		e.findViewById(R.id.personal_info_intro).performClick();
		// The intro editor is started from the Intent the click recorded.
		Activity p = Me.start(PersonalIntroActivity.class, shadowOf(e).getNextStartedActivity());
		Shown.type(p.findViewById(R.id.personal_intro_edit), "画宋画的人");
		p.findViewById(R.id.bt_clear).performClick();
		Me.waitFor(Me.stored("users", "summary", "画宋画的人"));
		Me.leavesByBack(p);
		Me.leavesByBack(e);
	}

	@Test
	public void introEditorOpensForAUserWithoutAnIntro() throws Exception {
		Me.login("13800000002");
		// A null String extra is put explicitly, so the editor meets a present-but-null intro.
		String none = null; // the summary of a user who never wrote one, as the home-info page passes it on
		Activity p = Me.start(PersonalIntroActivity.class, new Intent().putExtra("userId", 2).putExtra("intro", none));
		// The editor must start empty, with a counter of 0 out of 100.
		assertEquals("", ((EditText) p.findViewById(R.id.personal_intro_edit)).getText().toString());
		assertEquals("0/100", ((TextView) p.findViewById(R.id.personal_intro_content_num)).getText().toString());
	}

	@Test
	public void feedbackIsPostedOnceTheEarlierFeedbackHasLoaded() throws Exception {
		Me.login("13800000001");
		Activity a = Me.host(6);
		((EditText) a.findViewById(R.id.feedback_edittext)).setText("夜间模式的字太小了");
		// The text is filled in first, but commit is clicked only after the earlier feedback shows
		// as a row.
		Me.waitRow(a.findViewById(R.id.feedback_list), "希望增加夜间模式");
		a.findViewById(R.id.feedback_commit).performClick();
		Me.waitFor(Me.stored("feedback", "content", "夜间模式的字太小了"));
		Activity f = Me.start(FeedbackActivity.class, new Intent()); // the me tab's feedback entry
		((EditText) f.findViewById(R.id.feedback_input_content)).setText("收藏夹打不开");
		f.findViewById(R.id.feedback_input_commit).performClick();
		Me.waitFor(Me.stored("feedback", "content", "收藏夹打不开"));
	}

	/** User 4 (no phone; QQ and WeChat bound) signed in with what a QQ sign-in hands the login screen. */
	private static SettingActivity bindScreenOfUserFour() throws Exception {
		StandInListener.start(); // the stand-in this test's sandbox writes to and reads from
		final UserLoginActivityNew a = Me.start(UserLoginActivityNew.class, new Intent());
		AuthorizeModel qq = new AuthorizeModel();
		qq.setType(3);
		qq.setShare_id("qq-openid-4");
		a.changeLogin(qq, a);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LoginUtil.isLogin(a);
			}
		});
		final SettingActivity s = Me.start(SettingActivity.class, new Intent());
		// The bind page is ready once WeChat's unbound view is gone, meaning the bound state has
		// loaded.
		s.findViewById(R.id.setting_account_bind_layout).performClick();
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View wxNo = s.findViewById(R.id.wx_no_bind); // WeChat stays bound
				return wxNo != null && wxNo.getVisibility() == View.GONE;
			}
		});
		return s;
	}

	/** The dialog now under the tag "alert" other than before, once its view is made. */
	private static PhoneVerifyDialog dialog(final SettingActivity s, final PhoneVerifyDialog before) throws Exception {
		// A one-element array lets the anonymous Callable hand back the dialog it found.
		final PhoneVerifyDialog[] d = new PhoneVerifyDialog[1];
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				d[0] = (PhoneVerifyDialog) s.getSupportFragmentManager().findFragmentByTag("alert");
				// A dialog counts only if it differs from before and already has a view; with
				// before null, any dialog with a view qualifies.
				return d[0] != null && d[0] != before && d[0].getView() != null;
			}
		});
		return d[0];
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // digits drawn as a device draws them
	public void userWithoutPhoneBindsOneWithTheCodeTheStandInSent() throws Exception {
		SettingActivity s = bindScreenOfUserFour();
		// User 4 has no phone, so the field starts empty.
		assertEquals("", ((TextView) s.findViewById(R.id.user_phone)).getText().toString());
		Shown.tap(s.findViewById(R.id.rl_bind_phone));
		assertEquals(48, s.findViewById(R.id.rl_bind_phone).getHeight());
		PhoneVerifyDialog enter = dialog(s, null);
		assertTrue(Shown.beside(enter.getView().findViewById(R.id.dialog_left_button), enter.getView().findViewById(R.id.dialog_right_button)));
		Me.type(enter.getView().findViewById(R.id.et_input_verify_phone), "13900000075");
		assertTrue(readable(enter.getView().findViewById(R.id.et_input_verify_phone), 11, "请输入手机号"));
		enter.getView().findViewById(R.id.dialog_right_button).performClick();
		// Pressing the right button replaces the number prompt with a new dialog under the same
		// tag; waiting for a different instance skips the old one.
		PhoneVerifyDialog verify = dialog(s, enter);
		Shown.tap(verify.getView().findViewById(R.id.me_account_bind_get_verify_code_btn));
		Me.waitFor(Me.stored("smscodes", "phone", "13900000075"));
		codeCame(verify.getView().findViewById(R.id.me_account_bind_get_verify_code_btn));
		Me.type(verify.getView().findViewById(R.id.et_input_verify_code), Me.codes("13900000075").get(0));
		assertTrue(readable(verify.getView().findViewById(R.id.et_input_verify_code), 6, "请输入验证码"));
		verify.getView().findViewById(R.id.dialog_right_button).performClick();
		Me.waitFor(Me.stored("users", "phone", "13900000075"));
		// The bound number must be stored and then shown masked on the bind screen.
		Me.waitShows(Me.root(s), "139****0075");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a button of a device's size
	public void unbindingQqTakesItOffTheUsersRecord() throws Exception {
		final SettingActivity s = bindScreenOfUserFour();
		View qq = s.findViewById(R.id.qq_bind_button);
		// When QQ is bound, its button reads 解绑 and its row is 48 pixels tall; Weibo shows the
		// unbound labels.
		assertEquals("QQ", Shown.label(qq)); // bound: its name beside its 解绑, one 48dp row
		assertEquals("解绑", ((Button) qq).getText().toString());
		assertEquals(48, ((View) qq.getParent()).getHeight());
		assertEquals("未绑定", Shown.label(s.findViewById(R.id.wb_bind_button)));
		assertEquals("绑定", ((Button) s.findViewById(R.id.wb_bind_button)).getText().toString());
		assertEquals("新浪微博", Shown.label(s.findViewById(R.id.wb_no_bind)));
		Shown.tap(qq);
		PhoneVerifyDialog ask = dialog(s, null);
		TextView question = (TextView) ask.getView().findViewById(R.id.accout_bound_hint_dialog);
		assertEquals("确定解除绑定吗？", question.getText().toString());
		// A first line starting right of the left edge shows the question is centred.
		assertTrue(question.getLayout().getLineLeft(0) > 0); // centred on the dialog, as the code sets it
		assertTrue(Shown.onPanel(question)); // its words read on the dialog's panel
		ask.getView().findViewById(R.id.dialog_right_button).performClick();
		// Confirming must store 0 for qq on the record; the unbound view then appears and the
		// button reads 绑定.
		Me.waitFor(Me.stored("users", "qq", "0"));
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.findViewById(R.id.qq_no_bind).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("QQ", Shown.label(s.findViewById(R.id.qq_no_bind)));
		assertEquals("绑定", ((Button) s.findViewById(R.id.qq_bind_button)).getText().toString());
	}

	@Test
	public void aPhonePromptOpenWhenTheScreenTurnsDoesNotComeBackDead() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The dialog is shown with empty texts and null listeners, as nothing is tapped before
		// recreation.
		PhoneVerifyDialog.newInstance().showView(c.get().getSupportFragmentManager(), PhoneVerifyDialog.UNBIND_CONFIRM_DIALOG,
				"", "", "", "", "", null, null);
		ShadowLooper.idleMainLooper();
		// After the activity is recreated, as on a screen turn, the test expects no dialog to come
		// back under the tag.
		c.recreate();
		ShadowLooper.idleMainLooper();
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag("alert"));
	}

	@Test
	public void aSexPickerOpenWhenTheScreenTurnsDoesNotComeBackDead() {
		// An empty MeUserInfo is enough to open the page and its sex picker.
		ActivityController<EditPersonalHomePageInfoActivity> c = Robolectric.buildActivity(EditPersonalHomePageInfoActivity.class,
				new Intent().putExtra("userInfo", new MeUserInfo())).setup();
		Shown.tap(c.get().findViewById(R.id.personal_info_sex));
		// After recreation the sex picker must not be restored either.
		c.recreate();
		ShadowLooper.idleMainLooper();
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag("alert"));
	}
}
