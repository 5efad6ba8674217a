/*
 * Copies one search result from a JSON object into package-visible fields that are read through
 * getters. It expects a non-null object and maps missing keys to "" or 0.
 */
package viva.ch.meta.search;

import org.json.JSONObject;

/**
 * 搜索结果里的一篇文章（图集、视频），由 TopicItem.toJson() 的数据构造
 */
public class SearchResultTwoModel {
	String url;
	String title;
	String img;
	String source;
	String ext;
	String fileUrl;
	int stypeid;
	int hot;
	long subCount;
	long time;

	public SearchResultTwoModel(JSONObject json) {
		url = json.optString("url");
		title = json.optString("title");
		img = json.optString("img");
		source = json.optString("source");
		ext = json.optString("ext");
		// The key is the lower-case "fileurl" that TopicItem.toJson writes, while the field and
		// getter use fileUrl.
		fileUrl = json.optString("fileurl");
		stypeid = json.optInt("stypeid");
		hot = json.optInt("hot");
		// subCount is read as a long, although TopicItem writes it as an int.
		subCount = json.optLong("subCount");
		time = json.optLong("time");
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getSource() {
		return source;
	}

	public String getExt() {
		return ext;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public int getStypeid() {
		return stypeid;
	}

	public int getHot() {
		return hot;
	}

	/** 视频的时长（秒）也放在这里 */
	public long getSubCount() {
		return subCount;
	}

	public long getTime() {
		return time;
	}
}
