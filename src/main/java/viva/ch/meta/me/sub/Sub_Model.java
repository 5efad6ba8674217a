/*
 * Parses a two-element JSON array of subscription groups into a SubDataNew from element 0 and a
 * SubDataAll from element 1. For each group the header fields are copied straight into the
 * package-private SubData fields, then each object in its subscribes array becomes one SubNew or
 * SubAll entry through the setters. Parsing stops at the first JSONException, which is only
 * printed, so any group built before that point is kept and the rest stay null.
 */
package viva.ch.meta.me.sub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订阅集合实体类
 */
public class Sub_Model {
	/** 新的刊登实体 */
	private SubDataNew subDataNew;
	/** 所有刊登实体 */
	private SubDataAll subDataAll;
	/** 是否已订阅 */
	private boolean isSub = true;

	/**
	 * This flag defaults to true; the constructor never touches it, and only setSub changes it.
	 */
	public boolean isSub() {
		return isSub;
	}

	public void setSub(boolean isSub) {
		this.isSub = isSub;
	}

	public SubDataNew getSubDataNew() {
		return subDataNew;
	}

	public void setSubDataNew(SubDataNew subDataNew) {
		this.subDataNew = subDataNew;
	}

	public SubDataAll getSubDataAll() {
		return subDataAll;
	}

	public void setSubDataAll(SubDataAll subDataAll) {
		this.subDataAll = subDataAll;
	}

	public Sub_Model(JSONArray jsonArray) {
		// A null array leaves both groups null.
		if (jsonArray != null) {
			try {
				/** 获取新刊登 */
				JSONObject subscribedes = jsonArray.getJSONObject(0);
				if (subscribedes != null) {

					subDataNew = new SubDataNew();

					subDataNew.id = subscribedes.getInt("id");
					subDataNew.childrenCount = subscribedes.getInt("childrenCount");
					subDataNew.name = subscribedes.getString("name");
					subDataNew.seq = subscribedes.getInt("seq");

					// The list is attached before it is filled, so if an entry fails halfway the
					// group keeps the entries parsed so far.
					ArrayList<SubNew> list = new ArrayList<SubNew>();
					subDataNew.setNewList(list);
					JSONArray subscribes = subscribedes.getJSONArray("subscribes");
					for (int i = 0; i < subscribes.length(); i++) {
						JSONObject subscribe = subscribes.getJSONObject(i);
						SubNew mu = new SubNew();
						 // Every key is read with a strict getter, so one missing or mistyped key,
						 // such as isMark given as a number, throws and ends parsing of this group
						 // and the next.
						 mu.setId(subscribe.getInt("id"));
						 mu.setType(subscribe.getInt("type"));
						 mu.setUid(subscribe.getInt("uid"));
						 mu.setSubCount(subscribe.getInt("subCount"));
						 mu.setCreatedAt(subscribe.getInt("createdAt"));
						 mu.setLastUpdate(subscribe.getInt("lastUpdate"));
						 mu.setMagId(subscribe.getInt("magId"));
						 mu.setSubscribed(subscribe.getBoolean("isSubscribed"));
						 mu.setUpdated(subscribe.getBoolean("isUpdated"));
						 mu.setMark(subscribe.getBoolean("isMark"));
						 mu.setName(subscribe.getString("name"));
						 mu.setCover(subscribe.getString("cover"));
						 mu.setLogo(subscribe.getString("logo"));
						 mu.setDesc(subscribe.getString("desc"));
						 mu.setCaption(subscribe.getString("caption"));
						 mu.setDownType(subscribe.getString("downType"));
						 mu.setUrl(subscribe.getString("url"));
						list.add(mu);
					}
				}

				/** 获取所有刊登 */
				JSONObject subscribedesNot = jsonArray.getJSONObject(1);
				// Reaching here means element 0 parsed fully; with a one-element array the lookup
				// above throws instead, leaving subDataAll null while subDataNew keeps its
				// entries.
				if (subscribedesNot != null) {

					subDataAll = new SubDataAll();
					subDataAll.id = subscribedesNot.getInt("id");
					subDataAll.childrenCount = subscribedesNot.getInt("childrenCount");
					subDataAll.name = subscribedesNot.getString("name");
					subDataAll.seq = subscribedesNot.getInt("seq");

					ArrayList<SubAll> list = new ArrayList<SubAll>();
					subDataAll.setAllList(list);
					JSONArray subscribes = subscribedesNot.getJSONArray("subscribes");
					for (int i = 0; i < subscribes.length(); i++) {
						JSONObject subscribe = subscribes.getJSONObject(i);
						SubAll mu = new SubAll();
						 mu.setId(subscribe.getInt("id"));
						 mu.setType(subscribe.getInt("type"));
						 mu.setUid(subscribe.getInt("uid"));
						 mu.setSubCount(subscribe.getInt("subCount"));
						 mu.setCreatedAt(subscribe.getInt("createdAt"));
						 mu.setLastUpdate(subscribe.getInt("lastUpdate"));
						 mu.setMagId(subscribe.getInt("magId"));
						 mu.setSubscribed(subscribe.getBoolean("isSubscribed"));
						 mu.setUpdated(subscribe.getBoolean("isUpdated"));
						 mu.setMark(subscribe.getBoolean("isMark"));
						 mu.setName(subscribe.getString("name"));
						 mu.setCover(subscribe.getString("cover"));
						 mu.setLogo(subscribe.getString("logo"));
						 mu.setDesc(subscribe.getString("desc"));
						 mu.setCaption(subscribe.getString("caption"));
						 mu.setDownType(subscribe.getString("downType"));
						 mu.setUrl(subscribe.getString("url"));
						list.add(mu);
					}
				}

			} catch (JSONException e) {
				// Errors are only printed, so the constructor still completes and callers must
				// check each group for null.
				e.printStackTrace();
			}
		}
	}
}
