/*
 * Reads one search-box ad word from JSON. The constructor needs a non-null object and maps missing
 * keys to 0 or "".
 */
package viva.ch.meta.search;

import org.json.JSONObject;

/**
 * 搜索框里的广告词：ad 为显示的词，showurl 为展示上报地址
 */
public class SearchAdModel {
	int id;
	String ad;
	String showurl;

	public SearchAdModel(JSONObject json) {
		id = json.optInt("id");
		ad = json.optString("ad");
		showurl = json.optString("showurl");
	}

	public int getId() {
		return id;
	}

	public String getAd() {
		return ad;
	}

	public String getShowurl() {
		return showurl;
	}
}
