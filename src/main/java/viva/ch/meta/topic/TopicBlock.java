/*
 * Models one content block of a feed and parses it from a JSON block object. Parsing keeps its id,
 * name, template code, counts, links and title, plus a list of either TopicItem entries or
 * AlbumSet entries. The two JSON constructors read optional fields only when present and build
 * TopicItems through one of two paths, chosen by the template code. They can also pass each item
 * to a caller-supplied ChangeTemplate. The boolean constructor instead fills every field with
 * defaults and builds either album sets or ad/magazine items. The TEMPLATE_ constants are the
 * template codes compared against templet.
 */
package viva.ch.meta.topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.meta.topicfeed.TopicContentModel;
import viva.ch.recordset.bean.AlbumSet;

public class TopicBlock implements Serializable {
	
	private static final long serialVersionUID = 100035757L;
	
	/*********  频道------模板  ************/
	/** 多图 */
	public static final int TEMPLATE_101 = 101;
	/** 消息 */
	public static final int TEMPLATE_102 = 102;
	/**大图子模块 */
	public static final int TEMPLATE_121 = 121;
	public static final int TEMPLATE_120 = 120;
	public static final int TEMPLATE_122 = 122;
	/** 频道滚动 */
	public static final int TEMPLATE_103 = 103;
	/** 杂志广告*/
	public static final int TEMPLATE_104 = 104;
	/** 聚合模块 */
	public static final int TEMPLATE_206 = 206;
	public static final int TEMPLATE_207 = 207;
	/** 影视 + 音乐 含*/
	public static final int TEMPLATE_136 = 136;
	
	/**************  专题  频道内   ***************/
	public static final int TEMPLATE_20000 = 20000;  //精选--订阅包含频道
	
	public static final int TEMPLATE_10001 = 10001;         //图片+文字类
	public static final int TEMPLATE_10002 = 10002;         //视频+图片+文字类
	public static final int TEMPLATE_10003 = 10003;			//视频+图片+文字类
	public static final int TEMPLATE_20001 = 20001;         //图片+文字类
	public static final int TEMPLATE_20002 = 20002;			//视频+图片+文字类
	public static final int TEMPLATE_20003 = 20003;			//视频+图片+文字类
	public static final int TEMPLATE_20005 = 20005;			//视频包含频道
	
	
	/*
	 * 合辑列表
	 */
	public static final int TEMPLATE_160 = 160;
	
	/** 
	 * 视频合辑，横板大图样式，仅支持一行一个item，item显示图片和标题;服务端用来聚合其他频道，无数据展现
	 */
	public static final int TEMPLATE_151 = 151; 	
	
	/*
	 *电视台 电台 模版
	 */
	public static final int TEMPLATE_154 = 154;
	/*
	 *电视台 电台直播排列
	 */
	public static final int TEMPLATE_153 = 153;
	/*
	 *电视台 电台分类
	 */
	public static final int TEMPLATE_152 = 152;
	
	
	/********* 直播  **********/
	/** 专辑/录音列表 */
	public static final int TEMPLATE_148 = 148;
	/** 电台列表 */
	public static final int TEMPLATE_147 = 147;
	/** 配台 */
	public static final int TEMPLATE_146 = 146;
	/** 双列item */
	public static final int TEMPLATE_145 = 145;
	/** 单列item */
	public static final int TEMPLATE_144 = 144;
	/** 单列大图item */
	public static final int TEMPLATE_143 = 143;
	
	/********* 精选模板  *********/
	//首页
	public static final int TEMPLATE_210 = 210;
	public static final int TEMPLATE_208 = 208;
	public static final int TEMPLATE_214 = 214;
	public static final int TEMPLATE_216 = 216;
	//杂志
	public static final int TEMPLATE_204 = 204;
	public static final int TEMPLATE_205 = 205;
	public static final int TEMPLATE_217 = 217;
	public static final int TEMPLATE_218 = 218;
	//订阅频道
	public static final int TEMPLATE_201 = 201;
	public static final int TEMPLATE_202 = 202;
	public static final int TEMPLATE_219 = 219;
	public static final int TEMPLATE_220 = 220;
	public static final int TEMPLATE_221 = 221;
	//推荐频道
	public static final int TEMPLATE_213 = 213;
	
	//title 模块
	public static final int TEMPLATE_212 = 212;
	
	//视频模块
	public static final int TEMPLATE_117 = 117;
	public static final int TEMPLATE_119 = 119;
	public static final int TEMPLATE_116 = 116;
	
	//图文模块
	public static final int TEMPLATE_115 = 115;
	public static final int TEMPLATE_222 = 222;
	
	//多图模块
	public static final int TEMPLATE_106 = 106;
	public static final int TEMPLATE_203 = 203;
	public static final int TEMPLATE_211 = 211;
	
	//轮播模块
	public static final int TEMPLATE_107 = 107;
	
	
	
	
	
	
	
	//合辑
	public static final int TEMPLATE_141 = 141;//电影
	public static final int TEMPLATE_149 = 149;//音乐
	public static final int TEMPLATE_209 = 209;//综艺
	
	private int id;
	
	private String name;
	
	/**
	 * Read with optInt, so a missing or non-numeric templet yields 0, which matches none of the
	 * constants.
	 */
	private int templet;
	
	private int count;
	
	private int updatecount;
	
	private String more;
	
	/**
	 * Null when built by a two- or three-argument constructor from JSON without an items key, and
	 * null after the record-set path.
	 */
	private ArrayList<TopicItem> topicItems;
	
	/**
	 * Set only by the record-set path; null otherwise.
	 */
	private List<AlbumSet> albumSetList;
	
	private String linkUrl;
	
	/**
	 * Filled only by the boolean constructor; the other constructors leave it 0.
	 */
	private long time;
	
	private String title;
	
	private int tagId;
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTemplate() {
		return templet;
	}

	public void setTemplate(int templet) {
		this.templet = templet;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public ArrayList<TopicItem> getTopicItems() {
		return topicItems;
	}

	public void setTopicItems(ArrayList<TopicItem> topicItems) {
		this.topicItems = topicItems;
	}

	public int getUpdateCount() {
		return updatecount;
	}

	public List<AlbumSet> getAlbumSetList() {
		return albumSetList;
	}

	public TopicBlock() {
	}

	/**
	 * Fields absent from the JSON keep their defaults (null strings, 0 numbers), except id and
	 * templet, which optInt always sets. The changeTemplate argument may be null.
	 */
	public TopicBlock(JSONObject blockItem, ChangeTemplate changeTemplate) {
		try {
			this.setId(blockItem.optInt("id"));
			if (blockItem.has("name")) 
				this.setName(blockItem.optString("name"));
			this.setTemplate(blockItem
					.optInt("templet"));
			if (blockItem.has("updatecount"))
				this.updatecount = blockItem
					.optInt("updatecount");
			if (blockItem.has("more")) 
				this.setMore(blockItem.optString("more"));
			if (blockItem.has("count"))
				this.count = blockItem
					.optInt("count");
			if (blockItem.has("linkUrl"))
				this.linkUrl = blockItem.optString("linkUrl");
			if (blockItem.has("title")) {
				this.title = blockItem.optString("title");
			}
			// The list is created only when items exists, so callers see null for a block without
			// items and an empty list for an empty array.
			if (blockItem.has("items")) {
				JSONArray channelItemsArray = blockItem
						.getJSONArray("items");
				topicItems = new ArrayList<TopicItem>();
				// Only pre-sizes the backing array; more than 80 items are still added.
				topicItems.ensureCapacity(80);
				if (channelItemsArray == null)
					return;
				int length = channelItemsArray.length();
				for (int j = 0; j < length; j++) {
					JSONObject channelItem;
					TopicItem topicItem = null;
					// Live-list templates 143 to 146 parse through TopicContentModel and copy its
					// url, action and the block template onto the item. Other templates pass the
					// raw item plus the block's name, more, id as a string and count to TopicItem.
					if (this.getTemplate() == TopicBlock.TEMPLATE_143 || this.getTemplate() == TopicBlock.TEMPLATE_144 
							|| this.getTemplate() == TopicBlock.TEMPLATE_145 || this.getTemplate() == TopicBlock.TEMPLATE_146) {
						TopicContentModel topicContentModel = new TopicContentModel(channelItemsArray.getJSONObject(j));
						topicItem = new TopicItem(topicContentModel);
						topicItem.setUrl(topicContentModel.getUrl());
						topicItem.setAction(topicContentModel.getAction());
						topicItem.setTemplate(this.getTemplate());
					} else {
						channelItem = channelItemsArray.getJSONObject(j);
						topicItem = new TopicItem(channelItem,
								this.getTemplate(), this.getName(), this
										.getMore(), String.valueOf(this.getId()), this.getCount());
					}
					// The callback runs after the item is fully built and before it is added, so
					// it can change any field the list will expose.
					if (changeTemplate != null)
						changeTemplate.changeTemplate(topicItem);
					topicItems.add(topicItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same parsing as the two-argument constructor, but it also records tagId and hands it to
	 * every item built on either path.
	 */
	public TopicBlock(JSONObject blockItem, ChangeTemplate changeTemplate, int tagId) {
		
		try {
			this.setId(blockItem.optInt("id"));
			// Set before the items loop because both item paths read getTagId.
			this.setTagId(tagId);
			if (blockItem.has("name")) 
				this.setName(blockItem.optString("name"));
			this.setTemplate(blockItem
					.optInt("templet"));
			if (blockItem.has("updatecount"))
				this.updatecount = blockItem
					.optInt("updatecount");
			if (blockItem.has("more")) 
				this.setMore(blockItem.optString("more"));
			if (blockItem.has("count"))
				this.count = blockItem
					.optInt("count");
			if (blockItem.has("linkUrl"))
				this.linkUrl = blockItem.optString("linkUrl");
			if (blockItem.has("title")) {
				this.title = blockItem.optString("title");
			}
			if (blockItem.has("items")) {
				JSONArray channelItemsArray = blockItem
						.getJSONArray("items");
				topicItems = new ArrayList<TopicItem>();
				topicItems.ensureCapacity(80);
				if (channelItemsArray == null)
					return;
				int length = channelItemsArray.length();
				for (int j = 0; j < length; j++) {
					JSONObject channelItem;
					TopicItem topicItem = null;
					if (this.getTemplate() == TopicBlock.TEMPLATE_143 || this.getTemplate() == TopicBlock.TEMPLATE_144 
							|| this.getTemplate() == TopicBlock.TEMPLATE_145 || this.getTemplate() == TopicBlock.TEMPLATE_146) {
						TopicContentModel topicContentModel = new TopicContentModel(channelItemsArray.getJSONObject(j));
						topicItem = new TopicItem(topicContentModel);
						topicItem.setTagId(this.getTagId());
						topicItem.setUrl(topicContentModel.getUrl());
						topicItem.setAction(topicContentModel.getAction());
						topicItem.setTemplate(this.getTemplate());
					} else {
						channelItem = channelItemsArray.getJSONObject(j);
						topicItem = new TopicItem(channelItem,
								this.getTemplate(), this.getName(), this
										.getMore(), String.valueOf(this.getId()), this.getCount(), this.getTagId());
					}
					if (changeTemplate != null)
						changeTemplate.changeTemplate(topicItem);
					topicItems.add(topicItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Picks the album-set path when isRecordSet is true and the ad/magazine item path otherwise;
	 * exactly one of albumSetList and topicItems ends up non-null.
	 */
	public TopicBlock(JSONObject blockItem,boolean isRecordSet) {
		if (isRecordSet) {
			setRecordSetData(blockItem);
		} else {
			setAdOrMagListData(blockItem);
		}
	}
	
	/**
	 * Uses optString and optInt for every field, so missing strings become empty strings rather
	 * than null, unlike the other JSON constructors. albumSetList is always created, empty when
	 * items is missing or not an array.
	 */
	private void setRecordSetData(JSONObject blockItem) {
		this.setId(blockItem.optInt("id"));
		this.setName(blockItem.optString("name"));
		this.setTemplate(blockItem.optInt("templet"));
		this.setMore(blockItem.optString("more"));
		this.linkUrl = blockItem.optString("linkUrl");
		this.count = blockItem.optInt("count");
		this.updatecount = blockItem.optInt("updatecount");
		this.time = blockItem.optLong("time");
		this.title = blockItem.optString("title");
		JSONArray albumsetJsonArray = blockItem.optJSONArray("items");
		albumSetList = new ArrayList<AlbumSet>();
		if (albumsetJsonArray != null) {
			for (int i = 0; i< albumsetJsonArray.length();i++) {
				JSONObject object = albumsetJsonArray.optJSONObject(i);
				AlbumSet albumSet = new AlbumSet(object);
				albumSetList.add(albumSet);
			}
		}
	}

	/**
	 * topicItems is always created here, empty when items is missing or not an array.
	 */
	private void setAdOrMagListData(JSONObject blockItem) {
		this.setId(blockItem.optInt("id"));
		this.setName(blockItem.optString("name"));
		this.setTemplate(blockItem.optInt("templet"));
		this.setMore(blockItem.optString("more"));
		this.linkUrl = blockItem.optString("linkUrl");
		this.count = blockItem.optInt("count");
		this.updatecount = blockItem.optInt("updatecount");
		this.time = blockItem.optLong("time");
		this.title = blockItem.optString("title");
		//多合一模块
		JSONArray itemsJsonArray = blockItem.optJSONArray("items");
		topicItems = new ArrayList<TopicItem>();
		TopicItem topicItem = null;
		JSONObject object = null;
		if (itemsJsonArray != null) {
			for (int i = 0; i< itemsJsonArray.length();i++) {
				object = itemsJsonArray.optJSONObject(i);
				// A non-object entry gives a null object from optJSONObject, which is passed on to
				// TopicItem as is.
				topicItem = new TopicItem(object, this.getTemplate(), String.valueOf(id));
				topicItems.add(topicItem);
			}
		}
	}
	
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Caller hook run on each TopicItem built by the two JSON constructors.
	 */
	public static interface ChangeTemplate {
		public void changeTemplate(TopicItem topicItem);
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

}
