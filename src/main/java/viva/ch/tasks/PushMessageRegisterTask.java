/*
 * Sends push-related user settings to the server in the background and copies the returned
 * switches into the viva_setting preferences. When the master switch is off, it also stops push
 * delivery unless the request carried the second or third argument.
 */
package viva.ch.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushClient;

import viva.ch.app.VivaApplication;
import viva.ch.meta.me.UserSettingModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;

public class PushMessageRegisterTask extends
		AsyncTask<String, Void, Result<UserSettingModel>> {
	private UserSettingModel settingModel;
	/**
	 * Cleared when either the second or third argument is non-empty; only while it stays true does
	 * a disabled master switch stop the push services.
	 */
	private boolean isPush=true;
	private int count=0;
	@Override
	protected Result<UserSettingModel> doInBackground(String... push) {
		if(!TextUtils.isEmpty(push[1])||!TextUtils.isEmpty(push[2])){
			isPush = false;
		}
		 return new HttpHelper().SetOrGetUserinfo(-1, "", "", "-1", push[0],
				push[1],push[2],push[3],true);
	}

	@Override
	protected void onPostExecute(Result<UserSettingModel> result) {
		settingModel = result.getData();
		if (settingModel != null) {
			SharedPreferences.Editor editor = VivaApplication.getAppContext()
					.getSharedPreferences("viva_setting.xml", Activity.MODE_PRIVATE).edit();
			if (settingModel.getMaster() == 1) {
				editor.putBoolean("key_push_able", true).apply();
			} else {
				editor.putBoolean("key_push_able", false).apply();
				if(isPush){
					// On MI phones the MiPush registration is dropped and JPush is initialised
					// before being stopped; elsewhere JPush is just stopped.
					if(VivaApplication.isMiPhone()){
						MiPushClient.unregisterPush(VivaApplication.getAppContext());
						JPushInterface.init(VivaApplication.getAppContext());
						JPushInterface.stopPush(VivaApplication.getAppContext());
					}else{
						JPushInterface.stopPush(VivaApplication.getAppContext());
					}
				}
			}
			// Each switch maps 1 to true and every other value to false.
			if (settingModel.getDynamic() == 1) {
				editor.putBoolean("setting_dynamic_remind", true).apply();
			} else {
				editor.putBoolean("setting_dynamic_remind", false).apply();
			}
			if (settingModel.getSys() == 1) {
				editor.putBoolean("setting_system_remind", true).apply();
			} else {
				editor.putBoolean("setting_system_remind", false).apply();
			}
		}
	}
}
