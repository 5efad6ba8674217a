/*
 * Parses one page of search results from JSON into typed lists: topics, channels (tag, magazine
 * and self-media entries merged), articles and lives. While parsing, the constructor builds
 * resultList, the order of sections to show, and resultMap, the number of rows each section shows.
 * When more than one section is present, up to three articles move into a separate preview list
 * that is listed first. parserChannels reads the logged-in user from the application and the user
 * DAO, so it needs a login to exist. All lists start empty and are never null after construction.
 */
package viva.ch.meta.search;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;

public class SearchResultModel {
	int type;
	ArrayList<Subscription> channelSearchs;
	ArrayList<SearchResultTwoModel> threeActiclesSearchs;
	ArrayList<SearchResultTwoModel> articlesSearchs;
	ArrayList<TopicItem> livesSearchs;
	ArrayList<TopicItem> topicSearchs;
	/**
	 * Maps a section code from resultList to the row count for that section; topic, channel and
	 * live rows are capped at 2, article sections use their full list size.
	 */
	HashMap<Integer, Integer> resultMap;
	/**
	 * Section codes in display order: 0 for the three-article preview, 1 for articles, 2 for
	 * topics, 3 for channels, 4 for lives; each code appears at most once.
	 */
	ArrayList<Integer> resultList;
	private int pageCount;
	private int pageIndex;

	
	public SearchResultModel(JSONObject result,Context context ) throws JSONException{
		resultMap = new HashMap<Integer, Integer>();
		threeActiclesSearchs = new ArrayList<SearchResultTwoModel>();
		channelSearchs = new ArrayList<Subscription>();
		articlesSearchs  = new ArrayList<SearchResultTwoModel>();
		topicSearchs = new ArrayList<TopicItem>();
		livesSearchs = new ArrayList<TopicItem>();
		resultList = new ArrayList<Integer>();
		// 分别将各个搜索结果的id放入list中
		//添加分页信息
		if ( result.has("pageCount") ) {
			pageCount = result.optInt("pageCount");
		}
		if ( result.has("pageIndex") ) {
			pageIndex =result.optInt("pageIndex");
		}
		//添加专题
		if (result.has("topicSearchs")) {
			// getJSONArray throws when the value is not an array, and each entry must be a JSON
			// object or the cast fails.
			JSONArray topicSearchsArr = result.getJSONArray("topicSearchs");
			if (topicSearchsArr != null) {
				for (int i = 0; i < topicSearchsArr.length(); i++) {
					JSONObject topicSearchsObj = (JSONObject) topicSearchsArr.get(i);
					TopicBlock topics = new TopicBlock(topicSearchsObj, null);
					this.topicSearchs.addAll(topics.getTopicItems());
				}
				if (topicSearchs.size() > 0 && articlesSearchs.size() > 0 && livesSearchs.size() > 0) {
					resultList.add(2, 2);
				} else if (topicSearchs.size() > 0) {
					resultList.add(2);
				}
			}
		}
		//添加频道
		if (result.has("tagSearchs")) {
			// Tag, magazine and self-media results all append to channelSearchs; the contains(3)
			// checks keep a single channel section however many of these keys are present.
			parserChannels("tagSearchs", result, context);
			if (channelSearchs.size() > 0 && articlesSearchs.size() > 0 && topicSearchs.size() > 0 && livesSearchs.size() > 0) {
				if (!resultList.contains(3)) {
					resultList.add(3, 3);
				}
			} else if (channelSearchs.size() > 0 &&!resultList.contains(3)){
				resultList.add(3);
			}
		}
		//添加杂志
		if (result.has("magSearchs")) {
			parserChannels("magSearchs", result, context);
			if (channelSearchs.size() > 0 && articlesSearchs.size() > 0 && topicSearchs.size() > 0 && livesSearchs.size() > 0) {
				if (!resultList.contains(3)) {
					resultList.add(3, 3);
				} 
			} else  if (channelSearchs.size() > 0 &&!resultList.contains(3)){
				resultList.add(3);
			}
		}
		//添加自媒体
		if (result.has("selfmediaSearchs")) {
			parserChannels("selfmediaSearchs", result, context);
			if (channelSearchs.size() > 0 && articlesSearchs.size() > 0 && topicSearchs.size() > 0 && livesSearchs.size() > 0) {
				if (!resultList.contains(3)) {
					resultList.add(3, 3);
				} 
			} else if (channelSearchs.size() > 0 && !resultList.contains(3)){
				resultList.add(3);
			}
		}
		//添加文章
		if (result.has("articleSearchs")) {
			// Each article item is turned back into JSON and re-parsed as a SearchResultTwoModel;
			// items whose title is empty are dropped.
			JSONArray articleSearchsArr =result.optJSONArray("articleSearchs");
			if (articleSearchsArr != null) {
				for (int j = 0; j < articleSearchsArr.length(); j++) {
					JSONObject articleSearchsObj =(JSONObject) articleSearchsArr.get(j);
					TopicBlock articles = new TopicBlock(articleSearchsObj, null);
					ArrayList<TopicItem> items = articles.getTopicItems();
					for (TopicItem topicItem : items) {
						JSONObject jsonObject =topicItem.toJson();
						SearchResultTwoModel searchResultTwoModel =new SearchResultTwoModel(jsonObject);
						if (!TextUtils.isEmpty(searchResultTwoModel.getTitle())) {
							articlesSearchs.add(searchResultTwoModel);
						}
					}
				
				}
				if (articlesSearchs.size() > 0 && !resultList.contains(1)) {
					resultList.add(1);
				}
			}
		}
		//添加直播
		if (result.has("liveSearchs")) {
			JSONArray liveSearchsArr = result.optJSONArray("liveSearchs");
			if (liveSearchsArr != null) {
				for (int k = 0; k < liveSearchsArr.length(); k++) {
					JSONObject liveSearchsObj = (JSONObject) liveSearchsArr.get(k);
					TopicBlock liveItems = new TopicBlock(liveSearchsObj, null);
					livesSearchs.addAll(liveItems.getTopicItems());
				}
				if (livesSearchs.size() > 0 && !resultList.contains(4)) {
					// Inserted at index 0, so the live section comes before topics, channels and
					// articles.
					resultList.add(0, 4);
				}
			}
		}
		//添加三篇文章搜索
		if (resultList.size() > 1) {
			if (articlesSearchs.size() > 3) {
				for (int i = 0; i < 3; i++) {
					threeActiclesSearchs.add(articlesSearchs.get(i));
				}
				articlesSearchs.removeAll(threeActiclesSearchs);
				resultList.add(0,0);
			} else  if(articlesSearchs.size() > 0){
				threeActiclesSearchs.addAll(articlesSearchs);
				resultList.add(0,0); 
				articlesSearchs.clear();
			}
		}
		
		//只有一种数据
		
		if (resultList.size() == 1) {
			switch (resultList.get(0)) {
			case 1:
				resultMap.put(1, articlesSearchs.size());
				break;
			case 2: 
				if (topicSearchs.size() > 2) {
					resultMap.put(2, 2);
				} else {
					resultMap.put(2, topicSearchs.size());
				}
				
				break;
			case 3:
				if (channelSearchs.size() > 2) {
					resultMap.put(3, 2);
				} else {
					resultMap.put(3, channelSearchs.size());
				}
				break;
			case 4: 
				if (livesSearchs.size() > 2) {
					resultMap.put(4, 2);
				} else  {
					resultMap.put(4, livesSearchs.size());
				}
				break;

			default:
				break;
			}
		} else if (resultList.size() > 1) {
			//多种数据源
			for (Integer i : resultList) {
				switch (i) {
				case 0:
					resultMap.put(0, threeActiclesSearchs.size());
					break;
				case 1:
					resultMap.put(1, articlesSearchs.size());
					break;
				case 2: 
					if (topicSearchs.size() > 2) {
						resultMap.put(2, 2);
					} else {
						resultMap.put(2, topicSearchs.size());
					}
					
					break;
				case 3:
					if (channelSearchs.size() > 2) {
						resultMap.put(3, 2);
					} else {
						resultMap.put(3, channelSearchs.size());
					}
					break;
				case 4: 
					if (livesSearchs.size() > 2) {
						resultMap.put(4, 2);
					} else {
						resultMap.put(4, livesSearchs.size());
					}
					break;

				default:
					break;
				}
			}
		}
		
	}
	/**
	 * Reads the array under the given key and turns every item into a Subscription through the
	 * application user. The item's url is parsed as the integer id, along with its stypeid and the
	 * logged-in user's id. A url that is not a decimal integer throws NumberFormatException out of
	 * the constructor. A missing key or a non-array value adds nothing.
	 */
	private void parserChannels(String str, JSONObject result, Context context) throws JSONException {
		JSONArray channelSearchsList = result.optJSONArray(str);
		if (null == channelSearchsList)
			return;
		for (int i = 0; i < channelSearchsList.length(); i++) {
			JSONObject sra = (JSONObject) channelSearchsList.get(i);
			TopicBlock topicBlock = new TopicBlock(sra, null);
			ArrayList<TopicItem> topicItems = topicBlock.getTopicItems();
			for (TopicItem topicItem : topicItems) {
				Subscription sub = VivaApplication.getUser(VivaApplication.getAppContext()).newSubscription(Integer.valueOf(topicItem.getUrl()).intValue(),  topicItem.getStypeid(),  DAOFactory.getUserDAO().getUser(Login.getLoginId(context)).getId());
				sub.setSubcount(topicItem.getSubCount());
				sub.setName(topicItem.getTitle());
				// Description and logo come from the item only when the new subscription has none
				// of its own.
				if (TextUtils.isEmpty(sub.getDesc())) {
					sub.setDesc(topicItem.getDesc());
				}
				if (TextUtils.isEmpty(sub.getLogo())) {
					sub.setLogo(topicItem.getImg());
				}
				// The name was just set from the item title, so untitled items are skipped.
				if (!TextUtils.isEmpty(sub.getName())) {
					channelSearchs.add(sub);
				}
			}
		}
		
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public ArrayList<Subscription> getChannelSearchs() {
		return channelSearchs;
	}
	public void setChannelSearchs(ArrayList<Subscription> channelSearchs) {
		this.channelSearchs = channelSearchs;
	}
	public ArrayList<SearchResultTwoModel> getThreeActiclesSearchs() {
		return threeActiclesSearchs;
	}
	public void setThreeActiclesSearchs(
			ArrayList<SearchResultTwoModel> threeActiclesSearchs) {
		this.threeActiclesSearchs = threeActiclesSearchs;
	}
	public ArrayList<SearchResultTwoModel> getArticlesSearchs() {
		return articlesSearchs;
	}
	public void setArticlesSearchs(ArrayList<SearchResultTwoModel> articlesSearchs) {
		this.articlesSearchs = articlesSearchs;
	}
	public ArrayList<TopicItem> getLivesSearchs() {
		return livesSearchs;
	}
	public void setLivesSearchs(ArrayList<TopicItem> livesSearchs) {
		this.livesSearchs = livesSearchs;
	}
	public HashMap<Integer, Integer> getResultMap() {
		return resultMap;
	}
	public void setResultMap(HashMap<Integer, Integer> resultMap) {
		this.resultMap = resultMap;
	}

	public ArrayList<Integer> getResultList() {
		return resultList;
	}
	public void setResultList(ArrayList<Integer> resultList) {
		this.resultList = resultList;
	}
	public ArrayList<TopicItem> getTopicSearchs() {
		return topicSearchs;
	}
	public void setTopicSearchs(ArrayList<TopicItem> topicSearchs) {
		this.topicSearchs = topicSearchs;
	}
	public int getPageCount() {
		return pageCount;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
