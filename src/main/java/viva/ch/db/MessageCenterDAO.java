/*
 * Declares the storage operations for message-center entries: adding one, setting one message's
 * status, paging messages into a caller's list from offset 0, marking unread ones in bulk, and
 * checking an id.
 */
package viva.ch.db;

import android.content.Context;

import java.util.ArrayList;

import viva.ch.meta.me.MessageCenterModel;

public interface MessageCenterDAO {
	// 新增消息
	public boolean addMessage(MessageCenterModel messageCenterModel, Context ctx);
	
	// 更新消息状态
	public boolean updataMessageStatus(int id, Context ctx);
	
	// 查询消息
	public ArrayList<MessageCenterModel> getMessages(ArrayList<MessageCenterModel> messages,Context ctx, int start, int number);  // 从0開始
	
	// 更新为已读
	public boolean updataMessageReadStatus(Context ctx);
	
	// 检查
	public boolean checkMessage(long id, Context ctx);

}
