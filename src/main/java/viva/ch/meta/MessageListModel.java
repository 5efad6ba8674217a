/*
 * Parses a message-list response. The constructor reads 'messageList', count, status, the two
 * timestamps and the unread count with strict getters, then getArrayList turns each entry into a
 * MessageBean. The steps run in order, so a missing key stops parsing at that point: later fields
 * keep their defaults and messageList stays null.
 */
package viva.ch.meta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.bean.message.MessageBean;

/**
 * 
 * @Description: 消息返回
 *
 */

public class MessageListModel {



	private int count;
	private int status;
	private long oldTimestamp;
	private long newTimestamp;
	private int unreadCount;
	private ArrayList<MessageBean> messageList;
	
	
	
	/**
	 * The raw 'messageList' array is read first, so a missing list aborts parsing before any other
	 * field is set.
	 */
	private JSONArray array;
	
	
	
	/**
	 * A JSONException from any strict getter is printed and swallowed, so callers receive a partly
	 * filled model instead of an error.
	 */
	public MessageListModel(JSONObject jobj) {
		
		try {

			array = jobj.getJSONArray("messageList");
			setCount(jobj.getInt("count"));
			setStatus(jobj.getInt("status"));
			setOldTimestamp(jobj.getLong("oldTimestamp"));
			setNewTimestamp(jobj.getLong("newTimestamp"));
			setUnreadCount(jobj.getInt("unreadCount"));
			/**
			 *    开始解析 消息列表
			 */
			if(array!=null){
				getArrayList(array);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * Builds a fresh list on each call, replacing any previous one. Array slots that are not JSON
	 * objects are skipped, so the list can be shorter than the array. Missing keys inside an entry
	 * fall back to the optX defaults: 0 for numbers and an empty string for strings.
	 */
	private void getArrayList(JSONArray array){
		
		messageList=new ArrayList<MessageBean>();
		for(int i=0;i<array.length();i++){
			MessageBean bean=new MessageBean();
			JSONObject jobj=array.optJSONObject(i);
			if (jobj != null) {
				bean.setId(jobj.optInt("id"));
				bean.setMessageId(jobj.optString("messageId"));
				bean.setContent(jobj.optString("content"));
				bean.setCategory(jobj.optInt("category"));
				bean.setType(jobj.optInt("type"));
				bean.setObjectId(jobj.optString("objectId"));
				bean.setObjectType(jobj.optInt("objectType"));
				bean.setCommentId(jobj.optString("commentId"));
				bean.setSecondCommentId(jobj.optString("secondCommentId"));
				bean.setObjectContent(jobj.optString("objectContent"));
				bean.setCommentContent(jobj.optString("commentContent"));
				bean.setSecondCommentContent(jobj.optString("secondCommentContent"));
				bean.setUid(jobj.optInt("uid"));
				bean.setRelevantUid(jobj.optInt("relevantUid"));
				bean.setRelevantUserName(jobj.optString("relevantUserName"));
				bean.setRelevantHeadIcon(jobj.optString("relevantHeadIcon"));
				bean.setCreateTime(jobj.optLong("createTime"));
				bean.setStatus(jobj.optInt("status"));
				bean.setTagId(jobj.optString("tagId"));
				bean.setLinkId(jobj.optString("linkId"));
				bean.setMagId(jobj.optString("magId"));
				bean.setPageNum(jobj.optString("pageNum"));
				bean.setCorner(jobj.optInt("corner"));
				bean.setObjectImg(jobj.optString("objectImg"));
				bean.setVideoUrl(jobj.optString("videoUrl"));
				bean.setVideoDuration(jobj.optString("videoDuration"));
				
				messageList.add(bean);
	
				
				
			}
			
		}
		
	}

	/**
	 * Stays null unless the constructor reaches getArrayList.
	 */
	public ArrayList<MessageBean> getMessageList() {
		return messageList;
	}

	public void setMessageList(ArrayList<MessageBean> messageList) {
		this.messageList = messageList;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getOldTimestamp() {
		return oldTimestamp;
	}

	public void setOldTimestamp(long oldTimestamp) {
		this.oldTimestamp = oldTimestamp;
	}

	public long getNewTimestamp() {
		return newTimestamp;
	}

	public void setNewTimestamp(long newTimestamp) {
		this.newTimestamp = newTimestamp;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	

}
