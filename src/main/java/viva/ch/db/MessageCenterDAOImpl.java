/*
 * Stores message-center entries for the logged-in user through the content provider and reads them
 * back newest first, page by page. The model's own id is kept in the message column, and status
 * updates, the existence check and single deletes match on it together with user_id. Status is
 * stored as the model carries it on insert, becomes 1 through the bulk read update (only for rows
 * at 0) and 2 for a single message. Reads clear the caller's list and fill it through
 * getMessageCenter, which queryCount also uses to count rows.
 */
package viva.ch.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.meta.me.MessageCenterModel;
import viva.ch.store.VivaDBContract;

public class MessageCenterDAOImpl implements MessageCenterDAO {

	@Override
	public boolean addMessage(MessageCenterModel messageCenterModel,Context ctx) {
		Context ctx1 = VivaApplication.getAppContext();
		
		// The current user's id, as a string for the user_id column and the selection arguments.
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(ctx1)).getId()+"";
		
		ContentValues values = new ContentValues();
		values.put("message", messageCenterModel.getId());
		values.put("user_id",  userId);
		values.put("message_action", messageCenterModel.getAction());
		values.put("message_title", messageCenterModel.getTitle());
		values.put("message_desc", messageCenterModel.getDesc());
		values.put("message_subtitle", messageCenterModel.getSubtitle());
		values.put("message_img", messageCenterModel.getImg());
		values.put("message_url", messageCenterModel.getUrl());
		values.put("message_time", messageCenterModel.getTime());
		// Status is stored as the model gives it; only rows stored at 0 are later changed by
		// updataMessageReadStatus.
		values.put("message_status", messageCenterModel.getStatus());
		values.put("type", messageCenterModel.getType());
		
		Uri uri = ctx1.getContentResolver().insert(
				VivaDBContract.MESSAGE_CENTER_URI, values);
		
		// True only when the provider returned a Uri whose trailing id is not -1.
		return uri != null && ContentUris.parseId(uri) != -1;
	}
	
	@Override
	public boolean updataMessageStatus(int id, Context ctx) {
		Context ctx1 = VivaApplication.getAppContext();
		
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(ctx1)).getId()+"";

		ContentValues values = new ContentValues();
		// Status 2 marks one message as read; the where clause matches the message column, the
		// model's id, not a row id.
		values.put("message_status", 2);

		int updatedRows = ctx1.getContentResolver().update(VivaDBContract.MESSAGE_CENTER_URI, values, 
				"message =? AND user_id =?", 
				new String[] {id+"",userId});
		
		return updatedRows > 0;
	}
	
	@Override
	public ArrayList<MessageCenterModel> getMessages(ArrayList<MessageCenterModel> messages,Context ctx, int start, int number) {
		Context ctx1 = VivaApplication.getAppContext();
		
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(ctx1)).getId()+"";

		if(messages != null){
			
			
			
			Cursor cursor = null;
			try {
				 // Paging rides on the sort string: start 0 and number 20 give " message_time DESC
				 // LIMIT 0,20", the 20 newest messages of the user.
				 cursor = ctx1.getContentResolver().query(
						VivaDBContract.MESSAGE_CENTER_URI, null,"user_id =?",
						new String[] {userId},
						" message_time DESC" +
								" LIMIT "+start+","+number);
				 if (cursor != null) {
					 // The list is cleared only once a cursor exists, so a null cursor or a query
					 // that throws leaves the caller's previous contents in place.
					 messages.clear();
					 getMessageFromCursor(messages,cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return messages;
	}
	
	private void getMessageFromCursor(ArrayList<MessageCenterModel> messages,Cursor cursor){
		
		// Appends one model per remaining cursor row, in the cursor's order.
		while (cursor.moveToNext()) {
			
			MessageCenterModel messageCenterModel = new MessageCenterModel();
			messages.add(getMessageCenter(cursor));
			
		}
	}
	
	/**
	 * Maps the stored columns back onto a new model; user_id is not copied.
	 */
	private MessageCenterModel getMessageCenter(Cursor cursor){
		MessageCenterModel messageCenterModel = new MessageCenterModel();
		messageCenterModel.setId(cursor.getLong(cursor.getColumnIndex("message")));
		messageCenterModel.setAction(cursor.getInt(cursor.getColumnIndex("message_action")));
		messageCenterModel.setDesc(cursor.getString(cursor.getColumnIndex("message_desc")));
		messageCenterModel.setImg(cursor.getString(cursor.getColumnIndex("message_img")));
		messageCenterModel.setSubtitle(cursor.getString(cursor.getColumnIndex("message_subtitle")));
		messageCenterModel.setStatus(cursor.getInt(cursor.getColumnIndex("message_status")));
		messageCenterModel.setTime(cursor.getLong(cursor.getColumnIndex("message_time")));
		messageCenterModel.setTitle(cursor.getString(cursor.getColumnIndex("message_title")));
		messageCenterModel.setUrl(cursor.getString(cursor.getColumnIndex("message_url")));
		messageCenterModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
		
		return messageCenterModel;
	}

	@Override
	public boolean updataMessageReadStatus(Context ctx) {

		Context ctx1 = VivaApplication.getAppContext();
		
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(ctx1)).getId()+"";
		
		ContentValues values = new ContentValues();
		values.put("message_status", 1);

		// Moves every status-0 message of the user to status 1; returns false when there were
		// none.
		int updatedRows = ctx1.getContentResolver().update(VivaDBContract.MESSAGE_CENTER_URI, values,"message_status =? AND "+ 
				"user_id =?", new String[] { 0+"",userId });
		return updatedRows > 0;
	}
	
	/**
	 * 检查消息是否存在，不存在时返回true
	 */
	@Override
	public boolean checkMessage(long id, Context ctx) {
		Context ctx1 = VivaApplication.getAppContext();
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(ctx1)).getId()+"";
		
		// Starts at true, so a null cursor or a failed query reports the message as absent.
		boolean result = true;
		
		Cursor cursor = null;
		try {
			cursor = ctx1.getContentResolver().query(
					VivaDBContract.MESSAGE_CENTER_URI, null,"message =? AND "+ 
							"user_id =?",
							new String[] { id+"",userId },null);
			if (cursor != null) {
				if (cursor.getCount()>0) {
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 删除所有消息
	 */
	public int deleteAll(int userId){
		Context ctx = VivaApplication.getAppContext();
	       // Deletes every message row of the given user and returns how many were removed.
	       return ctx.getContentResolver().delete(VivaDBContract.MESSAGE_CENTER_URI, "user_id =?", new String[] {userId+""});
	    }
		
	/**
	 * 根据id删除某条消息
	 */
	public int  deleteById(long id, int userId){
		Context ctx = VivaApplication.getAppContext();
		 // The id is matched against the message column, which holds the model's own id.
		 return ctx.getContentResolver().delete(VivaDBContract.MESSAGE_CENTER_URI, 
				 "message =? AND user_id =?", new String[] {String.valueOf(id),String.valueOf(userId)});
	    }
	
	/**
	 * 根据用户查询消息数量
	 */
	public int queryCount(int userId) {
		Context ctx = VivaApplication.getAppContext();
		int count = 0;
		Cursor cursor = null;
		ArrayList<MessageCenterModel> messageCenters = null;
		try {
			// Counts by loading every row of the user into a list through getMessage and taking
			// its size; 0 when the cursor is null or the query fails.
			cursor = ctx.getContentResolver().query(
					VivaDBContract.MESSAGE_CENTER_URI, null, "user_id =?", new String[]{userId+""}, null);
			if (cursor != null) {
				messageCenters = getMessage(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return messageCenters== null ? count : messageCenters.size();
	} 
	
	private ArrayList<MessageCenterModel> getMessage(Cursor cursor) {
		ArrayList<MessageCenterModel> messageCenters = new ArrayList<MessageCenterModel>();
		
		while (cursor.moveToNext()) {
			MessageCenterModel messageCenterModel = new MessageCenterModel();
			messageCenterModel = getMessageCenter(cursor);
			messageCenters.add(messageCenterModel);
			
		}
		return messageCenters;
	}
}
