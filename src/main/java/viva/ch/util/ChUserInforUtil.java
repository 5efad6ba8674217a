/*
 * Moves server user data into the app's in-memory and persisted user state. cacheUserInfor copies
 * a model's code, message and data into the ChUserInfor singleton, then writes that singleton as
 * JSON under the key "userinfor". synchUserInfo parses a raw JSON reply into a Login; only when
 * the reply's code is 0 does it install that Login as the current user and reset the per-user
 * counters. synchUserAttribute patches the nickname and image on whichever user VivaApplication
 * currently holds.
 */
package viva.ch.util;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.application.ChUserInfor;
import viva.ch.meta.Login;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.model.ChModelUserInfo;
import viva.ch.network.Result;

/**
 * 用户信息工具类.
 */
public class ChUserInforUtil {
	/**
	 * 缓存用户信息.
	 * 
	 * @param context
	 *            上下文对象.
	 * @param modelUserInfo
	 *            用户信息对象.
	 */
	public static void cacheUserInfor(Context context, ChModelUserInfo modelUserInfo) {
		ChUserInfor.instance().setCode(modelUserInfo.getCode());
		ChUserInfor.instance().setMessage(modelUserInfo.getMessage());
		ChUserInfor.instance().setData(modelUserInfo.getData());
		// Serialization runs after all three setters, so the stored JSON holds the new code,
		// message and data together.
		ChLocalUtil.saveStrToLocal(context, new Gson().toJson(ChUserInfor
				.instance()), "userinfor", false);
	}

	public static void synchUserInfo(String result,
			AuthorizeModel authorizeModel) {

		// 解析用户数据，只有解析成功才使用结果
		Result<Login> authResult = null;
		if (result != null) {
			Result<Login> parsedResult = new Result<Login>();
			JSONObject json;
			try {
				json = new JSONObject(result);
				try {
					ChUrlHelper.parserResult(parsedResult, json);
					if (json.has("data")) {
						Login user = new Login(json.getJSONObject("data"),
								VivaApplication.getAppContext(), authorizeModel);
						parsedResult.setData(user);
					}
					// authResult is assigned only after parsing and Login construction both
					// succeed. Any exception leaves it null, and then the login branch below is
					// skipped.
					authResult = parsedResult;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 登录
		boolean suc = false;
		// Only code 0 counts as a successful login. A null reply, an unparsable reply or any other
		// code changes nothing.
		if (authResult != null && authResult.getCode() == 0) {
			suc = true;
		}
		if (suc) {
			Login user = authResult.getData();
			VivaApplication.setUser(user);
			VivaApplication.getUser(VivaApplication.getAppContext());
			SharedPreferencesUtil.setIsFirstOpenInterest(VivaApplication.getAppContext(), true);
			// 初始化信息个数
			VivaApplication.config.setSysMsgCount(0);
			VivaApplication.config.setDynamicMessageCount(0);

			// 登录完成，根据userId恢复红点状态
			SharedPreferencesUtil.restoreRedsState(
					VivaApplication.getAppContext(), "" + Login.getLoginId(VivaApplication.getAppContext()));
		}
		
		
	}

	public static void synchUserAttribute(String nickName, String imagePath){
		
		Login user  = VivaApplication.getUser(VivaApplication.getAppContext());
		if(user != null && user.getmUserInfo() != null){
			// A null or empty argument keeps the existing value, so either field can be updated on
			// its own. Nothing happens if no user or user info is loaded.
			if(nickName != null && !"".equals(nickName)){
				user.getmUserInfo().setNickName(nickName);
			}
			if(imagePath != null && !"".equals(imagePath)){
				user.getmUserInfo().setUser_image(imagePath);
			}
		}
		
	}
}
