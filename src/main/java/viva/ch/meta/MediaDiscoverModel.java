/*
 * Turns a JSON array of subscription sources into Subscription objects. Each object is tagged with
 * the current login id and the given subscription type. The total count and sort id passed in are
 * stored alongside the list.
 */
package viva.ch.meta;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.meta.guidance.Subscription;

public class MediaDiscoverModel implements Serializable{
	
	private ArrayList<Subscription> mData;
	public int mAllNum;
	public int sortId;

	/**
	 * 
	 * @param _mJsonArray 订阅源数据
	 * @param _mAllNum 总数
	 * @param sort_Id 分类id
	 * @param type 订阅类型
	 */
	public MediaDiscoverModel(JSONArray _mJsonArray,int _mAllNum,int sort_Id,int type) {
		sortId = sort_Id;
		mAllNum=_mAllNum;
		mData = new ArrayList<Subscription>();
		int uId = Login.getLoginId(VivaApplication.getAppContext());
		try {
			JSONObject jobj;
			for (int i = 0; i < _mJsonArray.length(); i++) {
				jobj = _mJsonArray.getJSONObject(i);
				Subscription sub=VivaApplication.getUser(VivaApplication.getAppContext()).newSubscription(jobj.optInt("id"), type,uId, jobj);
				sub.setId(jobj.optInt("id"));
				sub.setName(jobj.optString("name"));
				sub.setDesc(jobj.optString("desc"));
				sub.setLogo(jobj.optString("icon"));
				if(TextUtils.isEmpty(sub.getLogo())) { // icon 为空时取 logo
					sub.setLogo(jobj.optString("logo"));
				}
				sub.setSubcount(jobj.optInt("subCount"));
				sub.setUid(uId);
				sub.setUser_id(uId);
				sub.setType(type);
				// A missing 'subscribed' key reads as 0, so the item counts as not subscribed; any
				// nonzero value, such as 1 or 2, counts as subscribed.
				if(jobj.optInt("subscribed")==0){
					sub.setIssubscribed(false);
				}else{
					sub.setIssubscribed(true);
				}
				mData.add(sub);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public ArrayList<Subscription> getModel(){
		return mData;
	}
}
