/*
 * Parses server JSON responses into app models. parsePersonInfo fills a MeUserInfo from the "data"
 * object and derives two prop slots from the "props" array. It then writes a subset of those
 * values to the user row in the content provider for the current login id. The two category
 * parsers append id and name entries to a list supplied by the caller. Every method catches and
 * prints any exception, so callers get no error signal and may be left with a partly filled object
 * or list.
 */
package viva.ch.util;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.bean.SelfMediaCategoryEntry;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.meta.Login;
import viva.ch.store.VivaDBContract;

public class JsonDataParser {

	/**
	 * Fields are assigned in order, so an exception stops parsing at that point. userinfo keeps
	 * the values set so far, and the database update at the end is skipped.
	 */
	public static void parsePersonInfo(String json,MeUserInfo userinfo) {
		
		JSONArray jsonArray;
		JSONObject upper_json = null;
		JSONObject middle_json = null;
		try {
			

			JSONObject jobject = new JSONObject(json);
			// optJSONObject returns null if "data" is missing or is not an object; the next line
			// then throws, and the catch block ends parsing.
			JSONObject juser = jobject.optJSONObject("data");
			userinfo.mCurrency = juser.optInt("currency");
			userinfo.mSignin = juser.optInt("signin");
			userinfo.mExperence = juser.optInt("experience");
			userinfo.mImgUrl = juser.optString("headIcon");
			userinfo.mLevel = juser.optInt("lvl");
			userinfo.mTitle = juser.optString("title");
			userinfo.mNickname = juser.optString("nickName");
			userinfo.mIsSigned = juser.optBoolean("isSigned");
			userinfo.popularize = juser.optString("popularize");
			userinfo.isLimited = juser.optInt("isLimited");
			userinfo.mBgUrl = juser.optString("background");
			userinfo.setSubscribeCount(juser.optInt("subscribeCount"));
			userinfo.setReaderCount(juser.optInt("readerCount"));
			userinfo.setSex(juser.optInt("sex"));
			userinfo.setSubscribe(juser.optInt("subscribe"));
			userinfo.setSummary(juser.optString("summary"));
			userinfo.setArticleCount(juser.optInt("articleCount"));
			userinfo.setArticleGatherCount(juser.optInt("articleGatherCount"));
			userinfo.setDynamicCount(juser.optInt("dynamicCount"));
			userinfo.setArticle(juser.optString("article"));
			userinfo.setArticleUrl(juser.optString("articleUrl"));
			userinfo.setArticleGather(juser.optString("articleGather"));
			userinfo.setArticleGatherUrl(juser.optString("articleGatherUrl"));
			userinfo.setMagazine(juser.optString("magazine"));
			userinfo.setMagazineUrl(juser.optString("magazineUrl"));
			userinfo.setComment(juser.optString("comment"));
			
			// getJSONArray throws when "props" is missing. That happens after the scalar fields
			// are set but before the prop slots are reset or anything is stored.
			jsonArray = juser.getJSONArray("props");

			
			int creditLength = jsonArray.length();
			
			// Both slots are cleared first, so an array with 0 or more than 2 entries leaves them
			// empty.
			userinfo.mUpper.mPropertyId = "";
			userinfo.mUpper.mName = "";
			userinfo.mUpper.mImageUrl = "";
			userinfo.mUpper.mType = 0;
			userinfo.mMiddle.mPropertyId = "";
			userinfo.mMiddle.mName = "";
			userinfo.mMiddle.mImageUrl = "";
			userinfo.mMiddle.mType = 0;
			// With one prop, type 1 goes to the upper slot and any other type goes to the middle
			// slot. With two props, the first is upper and the second is middle, and their types
			// are not checked.
			if (creditLength == 1) {

				JSONObject json_credit = jsonArray.getJSONObject(0);
				if (json_credit.getInt("type") == 1) {
					upper_json = json_credit;
					middle_json = null;
				}else {
					middle_json = json_credit;
					upper_json = null;
				}
			}else if (creditLength == 2) {
				JSONObject json_credit1 = jsonArray.getJSONObject(0);
				JSONObject json_credit2 = jsonArray.getJSONObject(1);
				upper_json = json_credit1;
				middle_json = json_credit2;
				
			}

			if (upper_json != null) {

				// getInt and getString throw if a key is missing, which leaves the slot partly
				// filled and skips the database update.
				userinfo.mUpper.mPropertyId = upper_json.getInt("id")+"";
				userinfo.mUpper.mName = upper_json.getString("name");
				userinfo.mUpper.mImageUrl = upper_json.getString("image");
				userinfo.mUpper.mType = upper_json.getInt("type");
			}

			if (middle_json != null) {

				userinfo.mMiddle.mPropertyId = middle_json.getInt("id")+"";
				userinfo.mMiddle.mName = middle_json.getString("name");
				userinfo.mMiddle.mImageUrl = middle_json.getString("image");
				userinfo.mMiddle.mType = middle_json.getInt("type");
			}
			
			
			ContentValues cv = new ContentValues();
			cv.put("currency", userinfo.mCurrency);
			cv.put("sig_days", userinfo.mSignin);
			cv.put("exp_scores", userinfo.mExperence);
			
			// Image, nickname and popularize are put only when non-empty, so an empty value leaves
			// the stored column unchanged instead of blanking it.
			if (!TextUtils.isEmpty(userinfo.mImgUrl)) {
				cv.put("user_image", userinfo.mImgUrl);
			}

			cv.put("lvl", userinfo.mLevel);
			cv.put("user_title", userinfo.mTitle);
			
			if (!TextUtils.isEmpty(userinfo.mNickname)) {
				cv.put("nickname", userinfo.mNickname);
			}

			// The boolean is stored as 1 or 0.
			if (userinfo.mIsSigned) {
				cv.put("signed", 1);
			}else {
				cv.put("signed", 0);
			}
			
			// This branch checks the JSON object rather than the slot fields; when there is no
			// upper prop it writes empty strings and type 0.
			if (upper_json != null) {
				cv.put("miter_up_id", userinfo.mUpper.mPropertyId);
				cv.put("miter_up_name", userinfo.mUpper.mName);
				cv.put("miter_up_url", userinfo.mUpper.mImageUrl);
				cv.put("miter_up_type", userinfo.mUpper.mType);
			}else {
				cv.put("miter_up_id", "");
				cv.put("miter_up_name", "");
				cv.put("miter_up_url", "");
				cv.put("miter_up_type", 0);
			}

			if (middle_json != null) {
				cv.put("miter_middle_id", userinfo.mMiddle.mPropertyId);
				cv.put("miter_middle_name", userinfo.mMiddle.mName);
				cv.put("miter_middle_url", userinfo.mMiddle.mImageUrl);
				cv.put("miter_middle_type", userinfo.mMiddle.mType);
				
			}else {
				cv.put("miter_middle_id", "");
				cv.put("miter_middle_name", "");
				cv.put("miter_middle_url", "");
				cv.put("miter_middle_type", 0);
			}
			
			if (!TextUtils.isEmpty(userinfo.popularize)) {
				cv.put("popularize", userinfo.popularize);
			}
			
			// Column names are used as they stand: isLimited goes into "cur_user" as a string, and
			// the background URL goes into "password".
			cv.put("cur_user", userinfo.isLimited+"");
			cv.put("password", userinfo.mBgUrl);
			
			String uuid = "" + Login.getLoginId(VivaApplication.getAppContext());
			// Updates only the rows whose user_id equals the current login id; if no such row
			// exists, nothing is written.
			VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI , cv, "user_id =?", new String[]{ uuid});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends to categoryList without clearing it. If parsing fails partway, the entries already
	 * added stay and the error is printed. A missing id reads as 0 and a missing name as
	 * "".
	 */
	public static void parseSelfmediaCategoryEntry(String json,List<SelfMediaCategoryEntry> categoryList) {
		try {

			JSONObject jObj = new JSONObject(json);
			JSONArray jArr = jObj.getJSONArray("data");
			for(int i = 0;i < jArr.length();i++){
				SelfMediaCategoryEntry category = new SelfMediaCategoryEntry();
				JSONObject arr = jArr.getJSONObject(i);
				category.setId(arr.optInt("id"));
				category.setName(arr.optString("name"));
				categoryList.add(category);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}
	
	/**
	 * Also appends without clearing. "data" must be an object holding an "mtlist" array; if either
	 * key is missing, the list is left unchanged.
	 */
	public static void parseMagCategoryEntry(String json,List<SelfMediaCategoryEntry> categoryList) {
		JSONArray jArr ;
		try {

			JSONObject jObj = new JSONObject(json);
			if (jObj.has("data")) {
				JSONObject arr = jObj.getJSONObject("data");
				if (arr.has("mtlist")) {
					// The inner try keeps the entries already appended if parsing fails partway
					// through mtlist. The outer try covers malformed JSON or a "data" value that
					// is not an object.
					try {
						jArr = arr.getJSONArray("mtlist");
						if (jArr != null) {
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject categoryJson = jArr.getJSONObject(i);
								SelfMediaCategoryEntry category = new SelfMediaCategoryEntry();
								// optInt and optString give 0 and "" when id or name is missing.
								category.setId(categoryJson.optInt("id"));
								category.setName(categoryJson.optString("name"));
								categoryList.add(category);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
