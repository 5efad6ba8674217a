/*
 * Runs the login request on a background thread and tells the launcher the outcome through a
 * broadcast. doInBackground refreshes message status and may commit cached subscriptions before
 * logging in. On success it stores the user, creates that user's magazine table and, if the stored
 * copy state allows, copies the anonymous user's download list. onPostExecute then broadcasts
 * "update_launcher_action" with isSuccess set to the result.
 */
package viva.ch.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.db.SqlLiteUtil;
import viva.ch.meta.Login;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.network.HttpHelper;
import viva.ch.util.GuideShowJudgementUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.VivaHttpUtil;

public class LoginTask extends AsyncTask<String, Void, Boolean> {
	private Context context;
	/**
	 * Counts tasks constructed since the last successful login: each constructor call adds one,
	 * and a successful onPostExecute resets it to DEFAULT_RELOGIN_TIMES, which is 0.
	 */
	public static int loginCount = 0;
	public static final int DEFAULT_RELOGIN_TIMES = 0;
	boolean isLoginRight = false;

	public LoginTask(Context context) {
		this.context = context;
		loginCount++;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {

		VivaHttpUtil.getMessagesStatus(false);

		// 非首次进入app, 或已有登录id时, 提交用户订阅缓存
		if (!GuideShowJudgementUtil.getIsFirstToApp(context)) {
			Login.commitUserSubCache(context);
		} else {
			if (Login.getLoginId(context) != 0) {
				Login.commitUserSubCache(context);
			}
		}

		viva.ch.network.Result<Login> vr = (new HttpHelper()).login(new AuthorizeModel());

		// A result code of 0 is the only success case; any other code leaves isLoginRight false
		// and sends the failure broadcast.
		if (vr.getCode() == 0) {
			VivaApplication.setUser(vr.getData());

			// 获取当前登录用户数据并创建杂志表
			UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
			SqlLiteUtil.instance().createTableMag(context, userInfo.getId());

			// 用户类型大于1且尚未拷贝过时, 拷贝匿名用户的下载列表
			if (userInfo.getUser_type() > 1
			        && !SharedPreferencesUtil.getCopyState(context)) {
				UserInfoModel vistorInfo = DAOFactory.getUserDAO().getVistor();
				if (vistorInfo != null) {
					boolean state = DAOFactory.getDownloadDAO().copyDownloadListFromAnonymity(
					        vistorInfo.getId() + "");
					SharedPreferencesUtil.setCopyState(context, state);
				}
			}
			isLoginRight = true;
		} else {
			// On failure the table name is still set from the stored login id, so id 123 gives
			// "viva_mag_123", but no table is created here.
			SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(context);
		}

		return isLoginRight;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (!result) {
			fail();
		} else {
			loginCount = DEFAULT_RELOGIN_TIMES;
			Intent intent = new Intent("update_launcher_action");
			intent.putExtra("isSuccess", true);
			context.sendBroadcast(intent);
		}
	}

	private void fail() {
		Intent intent = new Intent("update_launcher_action");
		intent.putExtra("isSuccess", false);
		context.sendBroadcast(intent);
	}
}
