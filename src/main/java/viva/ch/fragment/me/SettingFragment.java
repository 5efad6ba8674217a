/*
 * Builds the settings screen: it fills the host activity's shared header, binds three push
 * toggles, and wires rows that open other screens, clear the image cache or open account pages
 * after a login check. Toggle states live in the private viva_setting.xml preferences. Each resume
 * runs HttpTask, which fetches the server's user settings, writes their push flags into those
 * preferences through updatePushState and refreshes the toggles, while also measuring the cache
 * folder. Toggle changes pressed by the user are reported by pingback and sent on through
 * PushMessageRegisterTask.
 */
package viva.ch.fragment.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import viva.ch.R;
import viva.ch.activity.PersonalSettingsActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.UpdateActivity;
import viva.ch.fragment.article.ArticleSettingFragment;
import viva.ch.meta.Login;
import viva.ch.meta.me.UpdateInfoModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.me.UserSettingModel;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.mine.fragment.BindAccountFragment;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.tasks.PushMessageRegisterTask;
import viva.ch.util.AppUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.widget.ToastUtils;

public class SettingFragment extends BaseFragment implements OnClickListener, OnCheckedChangeListener {

	public static final String TAG = "SettingFragment";
	private Button back_image;
	private TextView cacheTotal;
	private UserInfoModel userInfo;
	/**
	 * Last user settings returned by HttpTask; it stays null until a fetch brings data, and the
	 * personal settings row passes it on even when null.
	 */
	private UserSettingModel settingModel;
	/**
	 * Same preferences file that updatePushState and isPushNotification open; it holds
	 * key_push_able, setting_dynamic_remind and setting_system_remind.
	 */
	private SharedPreferences mSharedPreferences;

	private TextView integrality;
	private ToggleButton dynamicRemindButton, systemRemindButton, isPushButton;
	private TextView dynamicRemindText, systemRemindText;
	private RelativeLayout settingSystemRemindLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These header views belong to the host activity, not to this fragment's layout, so the
		// host must contain me_header, me_title and me_center_title.
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);

		back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setClickable(true);
		back_image.setVisibility(View.VISIBLE);

		TextView titleTV = (TextView) getActivity().findViewById(R.id.me_center_title);
		titleTV.setText(R.string.me_setting);

		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_setting_main, null);

		mSharedPreferences = getActivity().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		isPushButton = (ToggleButton) rootView.findViewById(R.id.setting_remind_checkbox);
		isPushButton.setOnCheckedChangeListener(this);
		// 动态评论
		dynamicRemindButton = (ToggleButton) rootView.findViewById(R.id.setting_dynamic_remind_checkbox);
		dynamicRemindText = (TextView) rootView.findViewById(R.id.setting_dynamic_remind);
		dynamicRemindButton.setOnCheckedChangeListener(this);
		// 系统消息
		settingSystemRemindLayout = (RelativeLayout) rootView.findViewById(R.id.setting_system_remind_layout);
		systemRemindButton = (ToggleButton) rootView.findViewById(R.id.setting_system_remind_checkbox);
		systemRemindText = (TextView) rootView.findViewById(R.id.setting_system_remind);
		systemRemindButton.setOnCheckedChangeListener(this);

		// Must run after all three toggles, both labels and the system remind row are looked up,
		// because it reads and sets them; its setChecked calls are ignored by onCheckedChanged
		// since no press is involved.
		initPushButton();

		OnClickListener listener = SettingFragment.this;
		rootView.findViewById(R.id.setting_about_layout).setOnClickListener(listener);

		TextView currentVersion = (TextView) rootView.findViewById(R.id.setting_current_version);
		currentVersion.setText("当前版本v" + VivaApplication.sVersion);
		rootView.findViewById(R.id.setting_clear_layout).setOnClickListener(listener);
		// Filled later by HttpTask.onPostExecute with the measured cache size.
		cacheTotal = (TextView) rootView.findViewById(R.id.setting_clear_total);

		rootView.findViewById(R.id.setting_usersetting_layout).setOnClickListener(listener);
		rootView.findViewById(R.id.setting_account_bind_layout).setOnClickListener(listener);
		rootView.findViewById(R.id.setting_readsetting_layout).setOnClickListener(listener);

		// Filled by HttpTask with the completeness percentage from the server settings.
		integrality = (TextView) rootView.findViewById(R.id.setting_usersetting_integrality);

		return rootView;
	}

	/**
	 * Copies the saved flags onto the toggles; master push and dynamic remind count as on when
	 * their keys were never written.
	 */
	private void initPushButton() {
		isPushButton.setChecked(mSharedPreferences.getBoolean("key_push_able", true));
		dynamicRemindButton.setChecked(mSharedPreferences.getBoolean("setting_dynamic_remind", true));
		// 系统消息默认关闭
		systemRemindButton.setChecked(mSharedPreferences.getBoolean("setting_system_remind", false));

		// The system remind row is visible only while master push is on, the same rule
		// onCheckedChanged applies when the master toggle is pressed.
		if (mSharedPreferences.getBoolean("key_push_able", true)) {
			settingSystemRemindLayout.setVisibility(View.VISIBLE);
		} else {
			settingSystemRemindLayout.setVisibility(View.GONE);
		}
		updatePushTextColor();
	}

	/**
	 * A checked toggle gets the color_333333 label color, an unchecked one color_adadad; the
	 * master toggle has no label here.
	 */
	private void updatePushTextColor() {
		if (dynamicRemindButton.isChecked()) {
			dynamicRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_333333));
		} else {
			dynamicRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_adadad));
		}

		if (systemRemindButton.isChecked()) {
			systemRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_333333));
		} else {
			systemRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_adadad));
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Each row first sends a pingback with its own event code, then acts.
		switch (v.getId()) {
		case R.id.setting_about_layout:// 关于
			PingBackBean pingBackBean = new PingBackBean("011100004", "", "01110", "");
			PingBackUtil.JsonToString(pingBackBean, getActivity());
			AboutFragment fragment = AboutFragment.newInstance();
			AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), fragment, true);
			break;
		case R.id.setting_account_bind_layout:
			PingBackUtil.JsonToString(new PingBackBean("100020000", "", "01110", ""), getActivity());
			// Bind and personal settings open only for user types 2 to 5; otherwise loginMethod
			// opens login or shows a no-network toast.
			if (isLogin()) {
				BindAccountFragment bindAccountFragment = BindAccountFragment.newInstance();
				AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), bindAccountFragment, true);
			} else {
				loginMethod();
			}
			break;

		case R.id.setting_clear_layout:// 清除缓存
			PingBackUtil.JsonToString(new PingBackBean("011100006", "", "01110", ""), getActivity());
			// Clearing runs in the background, and the same tap also counts toward the developer
			// dialog in showChannel.
			AppUtil.startTask(new ClearCacheTask(), "");

			showChannel();
			break;
		case R.id.setting_readsetting_layout:// 阅读设置
			ArticleSettingFragment settingFragment = new ArticleSettingFragment();
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("anim", false);
			// Tells ArticleSettingFragment, through its arguments, that this fragment opened it,
			// with anim set to false.
			mBundle.putString("activity", TAG);
			settingFragment.setArguments(mBundle);
			AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), settingFragment, true);
			PingBackUtil.JsonToString(new PingBackBean("011100010", "", "01110", ""), getActivity());

			break;
		case R.id.setting_usersetting_layout:
			PingBackUtil.JsonToString(new PingBackBean("011100009", "", "01110", ""), getActivity());
			if (isLogin()) {
				// settingModel is null here if no HttpTask has returned data yet.
				PersonalSettingsActivity
						.invoke(getActivity(), settingModel);
			} else {
				loginMethod();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks for a new app version: shows a progress dialog, calls HttpHelper.checkUpdata in the
	 * background, then closes the dialog and passes the data to updateLogic; a null result only
	 * closes the dialog.
	 */
	public class UpdateTask extends AsyncTask<String, Void, Result<UpdateInfoModel>> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		private void showDialog() {
			VivaApplication.config.showDialogP(R.string.setting_update_message, getActivity());
		}

		@Override
		protected Result<UpdateInfoModel> doInBackground(String... params) {
			HttpHelper http = new HttpHelper();
			return http.checkUpdata();
		}

		@Override
		protected void onPostExecute(Result<UpdateInfoModel> result) {
			VivaApplication.config.dismissDialogP();
			if (result != null) {
				updateLogic(result.getData());
			}
		}
	}

	/**
	 * Tap counter for showChannel; it returns to 0 when the 5-second timer fires or the dialog
	 * opens, and the timer thread writes it under the same lock.
	 */
	private int clickCount = 0;
	/**
	 * Non-null while a 5-second tap window is open; the first tap of a window creates it.
	 */
	Timer tExit = null;

	// 5 秒内连续点击超过 10 次时显示开发者信息
	private synchronized void showChannel() {
		// Taps 1 to 11 raise the count from 0 to 11, the first of them starting the timer; a 12th
		// tap within 5 seconds of the first finds the count above 10 and opens the dialog. If the
		// timer fires first, the count drops to 0 and the next tap opens a new window.
		if (clickCount <= 10) {
			clickCount++;
			if (tExit == null) {
				tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						// Locks the fragment like the synchronized method so the reset cannot
						// interleave with a tap; the null check skips the reset once the dialog
						// branch has already cleared the timer.
						synchronized (SettingFragment.this) {
							if (tExit == null) {
								return;
							}
							clickCount = 0;
							tExit.cancel();
							tExit.purge();
							tExit = null;
						}

					}
				}, 5000);
			}
		} else {
			clickCount = 0;
			Dialog dialog = new Dialog(getActivity());

			// The dialog text is built from application fields: package name, channel, version
			// code and whether Bugly is open.
			String msg = "PackageName : " + VivaApplication.sPackageName + "\n" + "\n" + 
					"Channel：" + VivaApplication.sChannel + "\n" + "\n" + 
					"code:" + VivaApplication.getVersionCode(getActivity()) + "\n" + "\n" + 
					(VivaApplication.buglyIsOpen ? "Bugly is open" : "Bugly is close") + "\n" + "\nA环境-->：" 
					+ (("release_edition".equals("release_edition")) ? "正式环境" : (("release_edition".equals("test_edition")) ? "测试环境" : "开发环境")) + "\n"
					+ "\nS环境-->：" + "线上" + "\n" + "\n" + 
					("release_edition".equals("release_edition") ? "Error log feed back to server is open" : "Error log feed back to server is close") + "\n" + "\n" + 

					"\n" + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t" + "\t\t\t\t" + "\tAuthor : DevTeam";

			dialog.setTitle("Information for Developer");
			dialog.setContentView(R.layout.show_developer_information);

			TextView textView = (TextView) dialog.findViewById(R.id.show_developer_information_tx);
			textView.setText(msg);
			dialog.setCancelable(true);
			dialog.show();

			// Cancels the pending reset so the next tap starts a fresh window.
			tExit.cancel();
			tExit.purge();
			tExit = null;
		}

	}

	/**
	 * Clears the cache through FileUtil behind a progress dialog, then toasts success and starts
	 * HttpTask with an empty argument, which skips the server call and only remeasures the cache
	 * for the label.
	 */
	public class ClearCacheTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		private void showDialog() {
			VivaApplication.config.showDialogP(R.string.setting_clear_now, getActivity());
		}

		@Override
		protected Object doInBackground(Object... params) {
			FileUtil.instance().clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			VivaApplication.config.dismissDialogP();
			// The dialog is dismissed before this check so it closes even after the fragment has
			// left its activity.
			if (getActivity() == null) {
				return;
			}
			ToastUtils.instance().showTextToast(R.string.setting_clear_success);

			AppUtil.startTask(new HttpTask(), "");
		}
	}

	/**
	 * No model or no update flag gives an up-to-date toast while attached; data types 1 and 2 open
	 * UpdateActivity with the model under updatemodel and from_me true; any other data type does
	 * nothing.
	 */
	private void updateLogic(UpdateInfoModel u) {
		if (u == null || !u.isUpd()) {

			if (getActivity() == null) {
				return;
			}
			ToastUtils.instance().showTextToast(R.string.setting_update_isnew);
		} else if (u.getDataType() == 2 || u.getDataType() == 1) {
			Intent intent = new Intent(getActivity(), UpdateActivity.class);
			intent.putExtra("from_me", true);
			Bundle bundle = new Bundle();
			bundle.putSerializable("updatemodel", u);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Copies server flags into the preferences, where 1 means on and any other value off, then
	 * refreshes the toggles through initPushButton, which also runs when settingModel is null.
	 * Switching master push off also unregisters MiPush on Xiaomi phones or stops JPush elsewhere;
	 * switching it on only writes the flag.
	 */
	public void updatePushState() {
		if (settingModel != null) {
			// Opens the same file through the application context, in a local that hides the field
			// of the same name.
			SharedPreferences mSharedPreferences = VivaApplication.getAppContext().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			if (settingModel.getMaster() == 1) {
				// 接收push推送
				if (!mSharedPreferences.getBoolean("key_push_able", true)) {
					editor.putBoolean("key_push_able", true).apply();
				}
			} else {
				// The push SDK calls run only when the saved flag goes from on to off, so later
				// fetches with master still off do not repeat them.
				if (mSharedPreferences.getBoolean("key_push_able", true)) {
					editor.putBoolean("key_push_able", false).apply();
					if (VivaApplication.isMiPhone()) {
						MiPushClient.unregisterPush(VivaApplication.getAppContext());
					} else {
						JPushInterface.stopPush(VivaApplication.getAppContext());
					}
				}
			}

			if (settingModel.getDynamic() == 1) {
				// 动态评论接受推送
				editor.putBoolean("setting_dynamic_remind", true).apply();
			} else {
				// 动态评论不接受推送
				editor.putBoolean("setting_dynamic_remind", false).apply();
			}

			if (settingModel.getSys() == 1) {
				// 系统信息接受推送
				editor.putBoolean("setting_system_remind", true).apply();
			} else {
				// 系统信息不接受推送
				editor.putBoolean("setting_system_remind", false).apply();
			}
		}
		initPushButton();

	}

	/**
	 * 检测用户是否开启push推送
	 */

	public static boolean isPushNotification(Context context) {
		// A key never written counts as push enabled, the same default initPushButton uses.
		return context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE).getBoolean("key_push_able", true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Skips changes not made by a press, such as setChecked from initPushButton after a server
		// fetch, so syncing the toggles never sends a pingback or register task back to the
		// server.
		if (!buttonView.isPressed()) {
			return;
		}
		// Only the pressed toggle's state gets a value, 1 for on and 0 for off, and the other two
		// stay empty; pressing dynamic remind off sends "", "0", "" to PushMessageRegisterTask.
		String remindState = "", dynamicRemindState = "", systemRemindState = "";
		PingBackBean jsonBean;
		PingBackExtra extra;
		switch (buttonView.getId()) {
		case R.id.setting_remind_checkbox:
			jsonBean = new PingBackBean("011100013", "", "01110", "");
			extra = new PingBackExtra();
			if (isChecked) {
				settingSystemRemindLayout.setVisibility(View.VISIBLE);
				remindState = "1";
				extra.setMap("e88", "1");
			} else {
				settingSystemRemindLayout.setVisibility(View.GONE);
				remindState = "0";
				extra.setMap("e88", "0");
			}
			jsonBean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(jsonBean, getActivity());

			// The JPush stopped state is only logged on phones that are not Xiaomi, matching where
			// updatePushState uses JPush.
			if (!VivaApplication.isMiPhone()) {
				Log.d(TAG, "isJPushStopped：" + JPushInterface.isPushStopped(getActivity()));
			}
			break;
		case R.id.setting_dynamic_remind_checkbox:
			jsonBean = new PingBackBean("011100014", "", "01110", "");
			extra = new PingBackExtra();
			if (isChecked) {
				dynamicRemindState = "1";
				extra.setMap("e90", "1");
			} else {
				dynamicRemindState = "0";
				extra.setMap("e90", "0");
			}
			jsonBean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(jsonBean, getActivity());
			break;
		case R.id.setting_system_remind_checkbox:
			jsonBean = new PingBackBean("011100015", "", "01110", "");
			extra = new PingBackExtra();
			if (isChecked) {
				systemRemindState = "1";
				extra.setMap("e91", "1");
			} else {
				systemRemindState = "0";
				extra.setMap("e91", "0");
			}
			jsonBean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(jsonBean, getActivity());
			break;
		default:
			break;
		}
		updatePushTextColor();
		Log.e(TAG, "remindState=" + remindState + ",dynamicRemindState=" + dynamicRemindState + ",systemRemindState=" + systemRemindState);
		AppUtil.startTask(new PushMessageRegisterTask(), remindState, dynamicRemindState, systemRemindState, "");
	}

	private boolean isLogin() {
		// Looks up the stored user for the current login id and keeps it in userInfo; a null user
		// or a user type outside 2 to 5 counts as logged out.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		if (userInfo == null) {
			return false;
		}
		if (userInfo.getUser_type() == 2 || userInfo.getUser_type() == 3 || userInfo.getUser_type() == 4 || userInfo.getUser_type() == 5) {
			return true;
		}
		return false;
	}

	private void loginMethod() {
		if (!isLogin()) {
			// A login screen opens only with a network connection; without one the user just gets
			// a toast.
			boolean isNetAvailable = NetworkUtil.isNetConnected(getActivity());
			if (isNetAvailable) {
				UserLoginActivityNew.invoke(getActivity());
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}

	@Override
	public void onResume() {
		// A non-empty argument makes HttpTask fetch the server settings as well as measure the
		// cache, so toggles and completeness refresh every time the screen resumes, for example
		// after login or personal settings.
		AppUtil.startTask(new HttpTask(), "first");
		super.onResume();
	}

	class HttpTask extends AsyncTask<String, Void, Result<UserSettingModel>> {

		@Override
		protected Result<UserSettingModel> doInBackground(String... params) {
			String s = params[0];
			Result<UserSettingModel> result;
			// An empty argument skips the request and returns an empty Result, whose null data
			// leaves only the cache label to update.
			if (!TextUtils.isEmpty(s)) {
				HttpHelper httpHelper = new HttpHelper();
				result = httpHelper.SetOrGetUserinfo(0, "", "", "", "", "", "", "", false);
			} else {
				result = new Result<UserSettingModel>();
			}
			String cacheSize;
			try {
				// Size of the whcy/img folder under external storage, formatted by FileUtil; any
				// exception while measuring or formatting yields 0KB.
				cacheSize = FileUtil.FormetFileSize(FileUtil.getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/whcy/img")));
			} catch (Exception e) {
				e.printStackTrace();
				cacheSize = "0KB";
			}
			// The size text travels in the result's msg field, so one Result carries both the
			// server data and the cache size.
			result.setMsg(cacheSize);
			return result;
		}

		@Override
		protected void onPostExecute(Result<UserSettingModel> result) {
			cacheTotal.setText("可清除" + result.getMsg());
			// Push state and completeness update only when the server returned settings.
			if (result.getData() != null) {
				settingModel = result.getData();
				updatePushState();
				integrality.setText("资料完整度" + settingModel.getIntegarlity() + "%");
			}

		}
	}

}
