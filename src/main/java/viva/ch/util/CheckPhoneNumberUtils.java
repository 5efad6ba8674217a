/*
 * Validates phone numbers, verification codes and user names typed into forms, and turns server
 * JSON replies into result codes or local database rows. The verify* methods report failure by
 * shaking the given view and, for malformed input, showing a toast. checkNumber instead returns a
 * message string. parseUserInfo reads the data object of a code-0 reply and updates the miter
 * (props) rows and then the user row through the content resolver.
 */
package viva.ch.util;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.store.VivaDBContract;
import viva.ch.widget.ToastUtils;

/**
 * 手机号码验证
 *
 */
public class CheckPhoneNumberUtils {
	/**
	 * 判断是否为手机号.
	 *
	 * @param mobiles the mobiles
	 * @return true, if is mobile num
	 */
	public static boolean isMobileNum(String mobiles) { 

		// Accepts exactly 11 digits: a leading 1 followed by a digit from 1 to 9. For example,
		// 12345678901 matches, while 10345678901 and 1234567890 do not. Pattern.matcher throws on
		// a null argument.
		Pattern p = Pattern.compile("^((1[1-9]))\\d{9}$"); 
		Matcher m = p.matcher(mobiles); 
		return m.matches(); 
	} 
	
	
	/**
	 * check number
	 * @param number
	 * @return reason
	 */
	public static String checkNumber(String number){
		
		// Returns null when the number is valid. Otherwise it returns a prompt: one for empty
		// input and another for a malformed number.
		if(!TextUtils.isEmpty(number)){
			if(isMobileNum(number)){
				return null;
			}else{
				return "请输入正确的手机号";
			}
		}else{
			return "请输入手机号";
		}
		
	}
	
	/**
	 * 解析数据--结果.
	 * 
	 * @param context
	 *            上下文对象.
	 * @param result
	 *            返回数据.
	 */
	public static int mathCheckMarkResult(Context context, String result) {
		// Stays -1 if the text is not JSON or has no integer code field.
		int code = -1;
		JSONObject json;
		try {
			json = new JSONObject(result);
			code = json.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * 
	 * random user account
	 * @return
	 */
	private static String randomUserName(int number){
		
		String[] names = {"时尚达人", "畅读达人"};
		StringBuilder builder = new StringBuilder();
		
		// Picks one of the two prefixes at random and appends the number, so 7 gives a prefix
		// followed by 7.
		builder.append(names[new Random().nextInt(names.length)]);
		builder.append(number);
		
		return builder.toString();
	
	}
	
	/**
	 * parse user info
	 * @param context
	 * @param result
	 */
	public static void parseUserInfo(Context context, String result){
	
		
		int id = 0;
		int status = 0;
		int currency = 0;
		int signin = 0;
		int experience = 0;
		String headIcon = ""; 
		int lvl = 0;
		String title = "";
		String nickName = "";
		
		int haCount = 0;
		int smCount =0 ;
		int todayHotCount = 0;
		int totalHotCount = 0;
		int readConDays = 0;
		int readTotalDays = 0;
		int todayReadCount = 0;
		
		String popularize = "";
		String sid = "";
		
		JSONObject json;
		try {
			json = new JSONObject(result);
			// A non-zero code writes nothing. A missing field anywhere in data throws
			// JSONException, which is only logged, so rows updated before the failure stay
			// updated.
			if(json.getInt("code") == 0){
				
			
				ContentValues cv = new ContentValues();
				JSONObject dataObject = json.getJSONObject("data");
				
				id = dataObject.getInt("id");
				status = dataObject.getInt("status");
				currency = dataObject.getInt("currency");
				signin = dataObject.getInt("signin");
				experience = dataObject.getInt("experience");	
				headIcon = dataObject.getString("headIcon");
				
				JSONArray props = dataObject.getJSONArray("props");
				for (int i = 0; i < props.length(); i++) {
					
					JSONObject item = (JSONObject)props.get(i);
					int pid = item.getInt("id");
					String pName = item.getString("name");
					String pImage = item.getString("image");
					int pType = item.getInt("type");
					
					ContentValues miterCV = new ContentValues();
					miterCV.put("user_id", id);
					miterCV.put("miter_id", pid);
					miterCV.put("miter_name", pName);
					miterCV.put("miter_url", pImage);
					miterCV.put("miter_type", pType);
					
					// Props are written one at a time, before the user row, each keyed by the user
					// id and the prop's own id.
					context.getContentResolver().update(VivaDBContract.MITER_URI, miterCV,
							"user_id =? and miter_id =?",
							new String[] { id + "", pid + "" });
					
				}
				
				lvl = dataObject.getInt("lvl");
				title = dataObject.getString("title");
				nickName = dataObject.getString("nickName");
				cv.put("user_id", id);
				cv.put("user_type", status);
				cv.put("currency", currency);
				cv.put("sig_days", signin);
				cv.put("exp_scores", experience);
				cv.put("user_image", headIcon);
				cv.put("lvl", lvl);
				cv.put("user_title", title);
				cv.put("nickname", nickName);
				
				haCount = dataObject.getInt("haCount");
				smCount = dataObject.getInt("smCount");
				todayHotCount = dataObject.getInt("todayHotCount");
				totalHotCount = dataObject.getInt("totalHotCount");
				readConDays = dataObject.getInt("readConDays");
				readTotalDays = dataObject.getInt("readTotalDays");
				popularize = dataObject.getString("popularize");
				sid = dataObject.getString("sid");
				todayReadCount = dataObject.getInt("todayReadCount");
				
				cv.put("user_haCount", haCount);
				cv.put("user_smCount", smCount);
				cv.put("todayHotCount", todayHotCount);
				cv.put("totalHotCount", totalHotCount);
				cv.put("readConDays", readConDays);
				cv.put("readTotalDays", readTotalDays);
				cv.put("popularize", popularize);
				cv.put("user_sid", sid);
				cv.put("todayReadCount", todayReadCount);
				
				context.getContentResolver().update(VivaDBContract.USER_URI, cv,
						"user_id =?",
						new String[] { id + "" });
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 验证验证码.
	 *
	 * @param result the result
	 * @param interpolationAnimator the interpolation animator
	 * @return true, if successful
	 */
	public static boolean verifyCodeAndStartAnimation(String result, View interpolationAnimator) {
		
		// Empty input only shakes the view, while a too-short code also shows a toast. Any code of
		// 4 or more characters passes with no further check, so "abcd" returns true.
		if(StringUtil.isEmpty(result)) {
			if(interpolationAnimator != null) {
				AnimaUtils.startShakeAnimator(interpolationAnimator);		
			}
			return false;		
		}
		
		if(result.length() < 4) {
			if(interpolationAnimator != null) {
				AnimaUtils.startShakeAnimator(interpolationAnimator);		
			}	
			ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), R.string.verify_code_error);	
			return false;
		}		
		return true;
	}
	
	/**
	 * 验证手机号.
	 *
	 * @param result the result
	 * @param interpolationAnimator the interpolation animator
	 * @return true, if successful
	 */
	public static boolean verifyPhoneAndStartAnimation(String result, View interpolationAnimator) {
		
		// Same flow as the code check, but the format test is isMobileNum.
		if(StringUtil.isEmpty(result)) {
			if(interpolationAnimator != null) {
				AnimaUtils.startShakeAnimator(interpolationAnimator);		
			}
			return false;	
		}else if(!isMobileNum(result)){
			if(interpolationAnimator != null) {
				AnimaUtils.startShakeAnimator(interpolationAnimator);		
			}
			ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), R.string.enter_the_correct_phone_number);	
			return false;
		}
		return true;
	}
	
	/**
	 * 用户名验证.只允许汉字、字母、数字、下划线
	 * @param str
	 * @return
	 */
	public static boolean verifyInput(String str) {
		Pattern p = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$"); 
		Matcher m = p.matcher(str); 
		return m.matches();
	}
}
