/*
 * Stores hot-article blocks and their items through the app's content provider, per logged-in
 * user, and reads them back in pages. A block row goes to the topic table and each of its items to
 * the hot-article table with block_id pointing back at the block, so reads first page the blocks
 * by time and then query items block by block. Item status is 0 on insert, becomes 1 through the
 * bulk read-status update and 2 when a single item is marked, and getTopicItem turns that number
 * into the item's new or read flag. Methods without a user id argument look up the current user
 * through the user DAO on each call.
 */
package viva.ch.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.store.VivaDBContract;

public class HotArticleDaoSqlImpl implements HotArticleDAO{
	
	@Override
	public boolean addHotArticle(TopicBlock topicBlock, Context ctx) {
		Context appContext = VivaApplication.getAppContext();
		// The logged-in user's id is turned into a string because it is written to user_id and
		// passed in selection arguments as a string.
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId()+"";
		
		ContentValues values = new ContentValues();
		values.put("id", topicBlock.getId());
		values.put("user_id", userId);
		values.put("template", topicBlock.getTemplate());
		values.put("count", topicBlock.getCount());
		values.put("name", topicBlock.getName());
		values.put("more", topicBlock.getMore());
		// The block row's time is taken from its first item, and getHotArticle sorts blocks by
		// this column.
		values.put("time", topicBlock.getTopicItems().get(0).getTime());
		
		Uri uri = appContext.getContentResolver().insert(
				VivaDBContract.TOPIC_URI, values);
		
		// The block insert counts as successful only when the provider returns a Uri whose
		// trailing id is not -1; item rows are written only after that.
		boolean isok = uri != null && ContentUris.parseId(uri) != -1;
		
		if(isok){
			ArrayList<TopicItem> items = topicBlock.getTopicItems();
			if (items != null && items.size()>0) {
				for (TopicItem item : items) {
					values = new ContentValues();
					values.put("id", item.getId());
					values.put("user_id", userId);
					values.put("bigimg", item.getBigimg());
					values.put("desc", item.getDesc());
			        values.put("block_id", topicBlock.getId());
			        values.put("ext", item.getExt());
			        values.put("img", item.getImg());
			        values.put("mimg", item.getMimg());
			        values.put("source", item.getSource());
			        values.put("stypename", item.getStypename());
			        values.put("subtitle", item.getSubtitle());
			        values.put("title", item.getTitle());
			        values.put("url", item.getUrl());
					values.put("action", item.getAction());
					values.put("hot", item.getHot());
					values.put("imgheight", item.getImgheight());
					values.put("imgwidth", item.getImgwidth());
					values.put("piccount", item.getPiccount());
					// New items start at status 0, the unread state that
					// updataHotArticleReadStatus later moves to 1.
					values.put("status", 0);
					values.put("stypeid", item.getStypeid());
					values.put("template", item.getTemplate());
					values.put("time", item.getTime());
					
					// The Uri from each item insert is not checked, so the method's result
					// reflects only the block insert.
					appContext.getContentResolver().insert(
							VivaDBContract.HOT_ARTICLE_URI, values);
				}
				return isok;
			}
		}
		
		// Reached when the block insert yielded no row id, in which case no item rows are written.
		return false;
	}
	
	@Override
	public boolean updataHotArticleStatus(int id, Context ctx) {

		Context appContext = VivaApplication.getAppContext();
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId()+"";

		ContentValues values = new ContentValues();
		// Status 2 is the read state, which getTopicItem maps to setIsread(true).
		values.put("status", 2);

		int updatedRows = appContext.getContentResolver().update(VivaDBContract.HOT_ARTICLE_URI, values,
				"id =? AND " +
				"user_id =?",
				new String[] { id+"", userId });
		// False when no item with this id belongs to the current user.
		return updatedRows > 0;
	}
	
	/**
	 * 分页查询当前用户的热点列表
	 */
	@Override
	public ArrayList<TopicBlock> getHotArticle(ArrayList<TopicBlock> hotArticleBlocks, Context ctx, int start, int number) {
		// Blocks are appended to the caller's list without clearing it, and the item loop below
		// then reloads items for every block in the list, including ones that were already there.
		Context appContext = VivaApplication.getAppContext();
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId()+"";
		
		// A null list makes the method return null without querying.
		if(hotArticleBlocks != null){
			Cursor cursor = null;
			try {	
				// The sort string also carries the paging: with start 20 and number 10 it becomes
				// " time DESC LIMIT 20,10", which in SQLite skips the 20 newest blocks and returns
				// at most the next 10.
				cursor = appContext.getContentResolver().query(
						VivaDBContract.TOPIC_URI, null,"user_id =?",
						new String[] {userId},
						" time DESC LIMIT "+start+","+number);
				if (cursor != null) {
					getMessageFromCursor(hotArticleBlocks, cursor);
					if(hotArticleBlocks.size() != 0){
						for (TopicBlock topicBlock : hotArticleBlocks) {
							Cursor itemCursor = null;
							// Each block has its own try, so a failing item query is printed and
							// the loop moves on, leaving that block's items unchanged.
							try {
								itemCursor = appContext.getContentResolver().query(
										VivaDBContract.HOT_ARTICLE_URI, null,"block_id =? AND " +
										"user_id =?",
										new String[] { topicBlock.getId()+"",userId },null);
								getHotArticle(topicBlock, itemCursor);
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								if (itemCursor != null) {
									itemCursor.close();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// A failure of the block query is only printed; the caller gets whatever blocks
				// were added before it.
				e.printStackTrace();
			}finally{
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return hotArticleBlocks;
	}
	
	/**
	 * Replaces the block's items with a new list built from all rows of the cursor, in the order
	 * the provider returns them, since the item query passes no sort order.
	 */
	private void getHotArticle(TopicBlock topicBlock, Cursor cursor){
		
		ArrayList<TopicItem> topicItems = new ArrayList<TopicItem>();
		while (cursor.moveToNext()) {
			TopicItem topicItem = new TopicItem();
			topicItem = getTopicItem(cursor);
			topicItems.add(topicItem);
		}
		topicBlock.setTopicItems(topicItems);
	}
	
	private TopicItem getTopicItem(Cursor cursor){
		TopicItem item = new TopicItem();
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
		item.setBigimg(cursor.getString(cursor.getColumnIndex("bigimg")));
		item.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
		item.setExt(cursor.getString(cursor.getColumnIndex("ext")));
		item.setHot(cursor.getInt(cursor.getColumnIndex("hot")));
		item.setImg(cursor.getString(cursor.getColumnIndex("img")));
		item.setImgheight(cursor.getInt(cursor.getColumnIndex("imgheight")));
		item.setImgwidth(cursor.getInt(cursor.getColumnIndex("imgwidth")));
		item.setMimg(cursor.getString(cursor.getColumnIndex("mimg")));
		item.setPiccount(cursor.getInt(cursor.getColumnIndex("piccount")));
		item.setSource(cursor.getString(cursor.getColumnIndex("source")));
		item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		// Status 0 and 1 set only the new-message flag and 2 sets only the read flag, so a
		// status-2 item keeps whatever the new-message flag defaults to; any other value sets
		// neither flag.
		switch (item.getStatus()) {
			case 0: // 未读
				item.setShowNewMessage(true);
				break;
			case 1: // 已看过
				item.setShowNewMessage(false);
				break;
			case 2: // 已读
				item.setIsread(true);
				break;
			default:
				break;
		}
		item.setStypeid(cursor.getInt(cursor.getColumnIndex("stypeid")));
		item.setStypename(cursor.getString(cursor.getColumnIndex("stypename")));
		item.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
		item.setTemplate(cursor.getInt(cursor.getColumnIndex("template")));
		item.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		
		return item;
	}
	
	/**
	 * Appends one block per remaining cursor row; these blocks carry no items until getHotArticle
	 * fills them.
	 */
	private void getMessageFromCursor(List<TopicBlock> hotArticleBlocks, Cursor cursor){
		
		while (cursor.moveToNext()) {
			
			TopicBlock hotArticleBlock = new TopicBlock();
			hotArticleBlock = getMessageCenter(cursor);
			hotArticleBlocks.add(hotArticleBlock);
		}
	}
	
	/**
	 * Maps a topic-table row onto a new block; the row's time and user_id are not copied.
	 */
	private TopicBlock getMessageCenter(Cursor cursor){
		TopicBlock hotArticleBlock = new TopicBlock();
		hotArticleBlock.setId(cursor.getInt(cursor.getColumnIndex("id")));
		hotArticleBlock.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		hotArticleBlock.setMore(cursor.getString(cursor.getColumnIndex("more")));
		hotArticleBlock.setName(cursor.getString(cursor.getColumnIndex("name")));
		hotArticleBlock.setTemplate(cursor.getInt(cursor.getColumnIndex("template")));
		
		return hotArticleBlock;
	}

	@Override
	public boolean updataHotArticleReadStatus(Context ctx) {

		Context appContext = VivaApplication.getAppContext();
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId()+"";

		ContentValues values = new ContentValues();
		// Marks all of the current user's unread items (status 0) as seen (status 1); items
		// already at 2 stay read.
		values.put("status", 1);

		int updatedRows = appContext.getContentResolver().update(VivaDBContract.HOT_ARTICLE_URI, values,
				"status =? AND "+
				"user_id =?", new String[] {
						"0",
						userId});
		// False when the user had no unread items.
		return updatedRows > 0;
	}
	
	@Override
	public boolean checkHotArticle(int id, Context ctx) {
	return false;
}
	/**
	 * 删除所有列表
	 */
	public int deleteAll(int userId){
		Context appContext = VivaApplication.getAppContext();
		// Removes only this user's item rows; block rows in the topic table stay, so queryCount
		// still counts them.
		return appContext.getContentResolver().delete(
				VivaDBContract.HOT_ARTICLE_URI,
				"user_id =?", new String[]{userId + ""});
	}
		
	/**
	 * 根据id删除某条
	 */
	public int  deleteById(int id, int userId){
		Context appContext = VivaApplication.getAppContext();
		// The same id is matched against both the item table and the topic table; the return value
		// counts only deleted item rows.
		int i = appContext.getContentResolver().delete(
				VivaDBContract.HOT_ARTICLE_URI, 
				"id =? AND user_id =?", 
				new String[] {String.valueOf(id),String.valueOf(userId)});
		
		appContext.getContentResolver().delete(
				VivaDBContract.TOPIC_URI, 
				"id =? AND user_id =?", 
				new String[] {String.valueOf(id),String.valueOf(userId)});
		return i;
	}
	
	/**
	 * 根据用户查询热点数量
	 */
	public int queryCount(int userId) {
		Context appContext = VivaApplication.getAppContext();
		
		int count = 0;
		Cursor cursor = null;
		ArrayList<TopicBlock> hotArticleBlocks = null;
		
		try {
			 // Counts blocks, not items, by reading every topic row of the user into a list; a
			 // null cursor or a failed query gives 0.
			 cursor = appContext.getContentResolver().query(
					VivaDBContract.TOPIC_URI, null,"user_id =?", new String[]{userId + ""}, null);
			 if (cursor != null) {
				hotArticleBlocks =  queryByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return hotArticleBlocks == null ? count : hotArticleBlocks.size();
	}
	
	/**
	 * Builds a list of blocks from all remaining rows; queryCount uses only its size.
	 */
	private ArrayList<TopicBlock> queryByCursor(Cursor cursor){
		ArrayList<TopicBlock> hotArticleBlocks = new ArrayList<TopicBlock>();
		while (cursor.moveToNext()) {
			
			TopicBlock hotArticleBlock = new TopicBlock();
			hotArticleBlock = getMessageCenter(cursor);
			hotArticleBlocks.add(hotArticleBlock);
		}
		return hotArticleBlocks;
	}
}
