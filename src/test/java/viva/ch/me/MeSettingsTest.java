package viva.ch.me;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.Callable;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.ch.R;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.MessagesActivity;
import viva.ch.activity.SettingActivity;

/** Settings, account binding, feedback and messages of the personal centre against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {

	@Test
	public void settingsOpenTheBoundAccountsWithTheMaskedPhone() throws Exception {
		Me.login("13800000001");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.setting_account_bind_layout).performClick();
		View root = a.getWindow().getDecorView();
		Me.waitShows(root, "138****0001");
		assertTrue(Me.shows(root, "138****0001"));
		assertTrue(Me.shows(root, "更换手机号"));
	}

	@Test
	public void feedbackIsStoredByTheStandIn() throws Exception {
		Me.login("13800000001");
		Intent i = new Intent().putExtra("toIndexView", 6);
		MeHandleFragmentActivity a = Robolectric.buildActivity(MeHandleFragmentActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.feedback_edittext)).setText("夜间模式的字太小了");
		Me.waitRow(a.findViewById(R.id.feedback_list), "希望增加夜间模式");
		a.findViewById(R.id.feedback_commit).performClick();
		Me.waitFor(Me.stored("feedback", "content", "夜间模式的字太小了"));
	}

	@Test
	public void messagesShowTheUsersSystemMessage() throws Exception {
		Me.login("13800000001");
		final MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		a.findViewById(R.id.message_system_rb).performClick();
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.system_listview) != null;
			}
		});
		final View list = a.findViewById(R.id.system_listview);
		Me.waitRow(list, "欢迎来到个人中心");
		assertTrue(Me.row(list, "欢迎来到个人中心"));
	}
}
