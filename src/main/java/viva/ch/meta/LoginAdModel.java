/*
 * Caches one login-screen ad. The JSON constructor reads the id, expiry, image and exposure URL
 * and writes each of them to the app's default shared preferences. getAdModel later rebuilds a
 * model from those saved values, and the two paths are linked only by the preference keys below.
 */
package viva.ch.meta;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAdModel {
	private int id;
	private long overdue;//失效时间
	private String image;
	private String showurl;
	
	private static final String AD_ID = "ad_id";
	private static final String AD_OVERDUE = "ad_overdue";
	private static final String AD_IMAGE = "ad_image";
	private static final String AD_SHOWURL = "ad_showurl";
	private static final String AD_EX = "ad_ex";
	
	/**
	 * All four reads happen before any write, so a missing or mistyped key throws before anything
	 * is saved and leaves earlier stored values untouched; the exception is printed and swallowed.
	 */
	public LoginAdModel(JSONObject jobj,Context context){
		try {
			id = jobj.getInt("id");
			overdue = jobj.getLong("overdue");
			image = jobj.getString("pic1280_720");
			showurl = jobj.getString("exposureMonitor");
			// Each value is committed synchronously in its own separate edit.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AD_ID, id).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(AD_OVERDUE, overdue).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AD_IMAGE, image).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AD_SHOWURL, showurl).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public LoginAdModel() {
		
	}


	public static LoginAdModel getAdModel(Context context){
		LoginAdModel model = new LoginAdModel();
		// If nothing was saved, the defaults apply: id and overdue come back as 0, and image and
		// showurl come back as null.
		model.setId(PreferenceManager.getDefaultSharedPreferences(context).getInt(AD_ID, 0));
		model.setImage(PreferenceManager.getDefaultSharedPreferences(context).getString(AD_IMAGE, null));
		model.setOverdue(PreferenceManager.getDefaultSharedPreferences(context).getLong(AD_OVERDUE, 0));
		model.showurl = PreferenceManager.getDefaultSharedPreferences(context).getString(AD_SHOWURL, null);
		return model;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getOverdue() {
		return overdue;
	}
	public void setOverdue(long overdue) {
		this.overdue = overdue;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getShowurl() {
		return showurl;
	}
	
}
