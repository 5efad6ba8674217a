/*
 * Declares the storage operations for hot-article topic blocks: adding a block with its items,
 * setting the status of one item or of all unread items, paging blocks back into a list, and
 * checking an id.
 */
package viva.ch.db;

import android.content.Context;

import java.util.ArrayList;

import viva.ch.meta.topic.TopicBlock;

public interface HotArticleDAO {
	// 新增 
    public boolean addHotArticle(TopicBlock topicBlock, Context ctx);
    
    // 更新
    public boolean updataHotArticleStatus(int id, Context ctx);
    
    // 查询
    public ArrayList<TopicBlock> getHotArticle(ArrayList<TopicBlock> articles, Context ctx, int start, int number);
    
    // 更新为已读
	public boolean updataHotArticleReadStatus(Context ctx);
	
    // 检查
    public boolean checkHotArticle(int id, Context ctx);

}
