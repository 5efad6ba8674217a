package viva.ch.db;

import android.content.Context;

import java.util.List;

public interface CollectDAO
{
    /**
     * In CollectDAOSqlImpl this toggles: an article already collected by the current user is
     * removed, not added a second time.
     */
    boolean addCollect(String articleId, String channelId,
            Context context,boolean isDelete,String referid);
    /**
     * 删除我的收藏的帖子根据 articleId移除收藏的唯一键，当articleId不为空 和 articleId为null 两种情况
     * 
     * @param articleId
     *            帖子ID
     * @return false 移除失败 true 移除成功
     */
    boolean deleteCollect(String articleId, Context context);

    boolean isCollect(Context context, String mArticleId);

    List<String> getCollect(Context context, String articleId);

    boolean synCollectFrom4X(String userKey);
}
