/*
 * Keeps the signed-in user's collected articles in a content-provider table keyed by user_id and
 * article_id, and mirrors each change to the server through HttpHelper. addCollect toggles: when
 * getCollect finds a local row it sends an un-collect request and deletes the row on success,
 * otherwise it sends a collect request and inserts a row. deleteCollect, getCollect and isCollect
 * each look up the user id from the login id through DAOFactory's UserDAO and use the application
 * context rather than the passed one. synCollectFrom4X reads favourites from a separate legacy
 * SQLite database and uploads them in one batch.
 */
package viva.ch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.network.HttpHelper;
import viva.ch.store.VivaDBContract;

/**
 * 收藏的DAO对象，主要用于对收藏表 
 */
public class CollectDAOSqlImpl implements CollectDAO
{
    /**
     * Set and closed within each synCollectFrom4X call; it holds the legacy database only while
     * that method runs.
     */
    private SQLiteDatabase db;

    private SqlLiteUtil sqlUtil;

    @Override
    public boolean addCollect(String articleId, String channelId,
            Context context,boolean isDelete,String refer_id)
    {
        // The Context argument is ignored; all provider access below goes through the application
        // context.
        Context mContext = VivaApplication.getAppContext();
        boolean result = false;
        boolean mCollect = true;
        // an existing record means this call removes the collect
        if (getCollect(mContext, articleId).size() != 0)
        {
            mCollect = false;
        }

        String[] collectDetails = new String[1];
        collectDetails[0] = HttpHelper.buildCollectDetail(articleId, channelId, mCollect,refer_id);
        // result turns true only when the server answers code 0, and the local table is touched
        // only after that, so a failed request leaves local state unchanged.
        if (new HttpHelper().collect(collectDetails).getCode() == 0)
        {
            result = true;
        }

        if (result)
        {
            if (mCollect)
            {
                ContentValues values = new ContentValues();
                values.put("article_id", articleId);
                values.put("stype_id", channelId);
                values.put("article_tagid", refer_id);
                values.put("user_id", DAOFactory.getUserDAO()
                        .getUser(Login.getLoginId(mContext)).getId());
                // isDelete false stores action 1; getCollect later rebuilds such a row with a
                // false flag, because it passes action == 0.
                values.put("action", !isDelete ? 1 : 0);
                mContext.getContentResolver().insert(
                        VivaDBContract.COLLECTION_URI, values);
            }
            else
            {
                // result now reflects the local delete, so it is false when no row was removed
                // even though the server accepted the request.
                result = deleteCollect(articleId, mContext);
            }
        }
        return result;
    }

    @Override
    public boolean deleteCollect(String articleId, Context context)
    {
        Context appContext = VivaApplication.getAppContext();
        String userId = String.valueOf(DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId());
        int deletedCount;
        // With a null articleId every row of this user is deleted, not just one article.
        if (null != articleId)
        {
            deletedCount = appContext.getContentResolver().delete(
                    VivaDBContract.COLLECTION_URI,
                    "user_id =? AND article_id =?",
                    new String[]
                    {
                        userId, articleId
                    });
        }
        else
        {
            deletedCount = appContext.getContentResolver().delete(
                    VivaDBContract.COLLECTION_URI, "user_id =?",
                    new String[]
                    {
                        userId
                    });
        }
        /**  判断删除的数据数 大于0 为成功删除 */
        return deletedCount > 0 ? true : false;
    }

    @Override
    public List<String> getCollect(Context context, String articleId)
    {
        Context appContext = VivaApplication.getAppContext();
        // 组装返回的带Collect信息的List的String
        List<String> stringList = new ArrayList<String>();
        // 通过UserId和articleId联合查询
        String userId = String.valueOf(DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId());
        Cursor cursor = null;
        try
        {
            // A null articleId returns every collected row of the user; otherwise at most the rows
            // for that article.
            if (null != articleId)
            {
                cursor = appContext.getContentResolver().query(
                        VivaDBContract.COLLECTION_URI,
                        null,
                        "user_id =? AND article_id =?",
                        new String[]
                        {
                            userId, articleId
                        }, null);
            }
            else
            {
                cursor = appContext.getContentResolver().query(
                        VivaDBContract.COLLECTION_URI, null,
                        "user_id =?", new String[]
                        {
                            userId
                        }, null);
            }
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // Each row becomes one detail string; for example a row with action 1 is
                    // rebuilt with a false third argument, a row with action 0 with true.
                    stringList.add(HttpHelper.buildCollectDetail(cursor.getString(cursor
                            .getColumnIndex("article_id")), cursor.getString(cursor
                            .getColumnIndex("stype_id")), cursor.getInt(cursor
                            .getColumnIndex("action")) == 0, cursor.getString(cursor
                            .getColumnIndex("article_tagid"))));
                }
            }
        }
        catch (SQLiteException e)
        {
            // The error is only printed, and the rows gathered before it are still returned,
            // possibly an empty list.
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return stringList;
    }

    public boolean isCollect(Context context, String mArticleId)
    {
        boolean mCollect = false;
        Cursor cursor = null;
        Context appContext = VivaApplication.getAppContext();
        String userId = String.valueOf(DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId());
        try
        {
            cursor = appContext.getContentResolver().query(
                    VivaDBContract.COLLECTION_URI,
                    null,
                    "user_id =? AND article_id =?",
                    new String[]
                    {
                            userId, mArticleId
                    },
                    null);
            // True when at least one row matches; any exception during the query leaves the result
            // false.
            if (cursor != null && cursor.getCount() > 0)
            {
                mCollect = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return mCollect;
    }

    public boolean synCollectFrom4X(String uuid)
    {
        List<String> stringList = new ArrayList<String>();
        try
        {
            db = SqlLiteUtil.instance().getDBFrom4X(uuid);
            if (db == null)
            {
                // No legacy database means nothing to migrate, which is reported as success.
                return true;
            }
            String sql = "SELECT * FROM tb_favor";
            Cursor cursor = db.rawQuery(sql, null);
            try
            {
            while (cursor.moveToNext())
            {
                String id = cursor.getString(cursor.getColumnIndex("vmagid"));
                String page_temp = cursor.getString(cursor.getColumnIndex("page"));
                // pages in the 4.X database are zero-based
                if (page_temp != null && !"".equals(page_temp))
                {
                    // A non-numeric page throws here and is caught by the outer catch, which
                    // returns true without uploading anything; a page of "4" becomes "5".
                    int page_int = Integer.valueOf(page_temp);
                    page_temp = String.valueOf(page_int + 1);
                }
                // Each legacy favourite is sent as "vmagid:page" with channel "2", the flag true
                // and an empty refer id.
                stringList.add(HttpHelper.buildCollectDetail(id + ":" + page_temp, "2", true, ""));
            }
            }
            finally
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            // Any failure while reading the legacy table discards the rows read so far and still
            // returns true.
            return true;
        }
        finally
        {
            if (db != null)
            {
                SqlLiteUtil.instance().closeDB(db);
            }
        }
        // An existing but empty legacy table returns false, unlike the missing-database case
        // above, which returns true.
        if (stringList.isEmpty())
        {
            return false;
        }
        String[] collectDetails = new String[stringList.size()];
        stringList.toArray(collectDetails);
        // All rows go to the server in a single request; the method returns true only when it
        // answers code 0.
        if (new HttpHelper().collect(collectDetails).getCode() == 0)
        {
            return true;
        }
        return false;
    }
}
