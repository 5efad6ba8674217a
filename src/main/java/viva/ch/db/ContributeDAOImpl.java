/*
 * Stores the signed-in user's contribution counters as a row keyed by user_id in a
 * content-provider table, with MyContributeModel carrying the values in and out. addContribute
 * inserts one row, updataContribute replaces by deleting the user's rows and then calling
 * addContribute, and getContributeModel copies the first matching row back into a new model. Each
 * method looks up the user id from the login id through DAOFactory's UserDAO and uses the
 * application context instead of the passed one.
 */
package viva.ch.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.meta.me.MyContributeModel;
import viva.ch.store.VivaDBContract;

public class ContributeDAOImpl implements ContributeDAO
{
    SqlLiteUtil sqlUtil;

    @Override
    public boolean addContribute(MyContributeModel thisContribute, Context context)
    {
        Context mContext = VivaApplication.getAppContext();

        // Starts true and is flipped only by the insert check below.
        boolean result = true;
        ContentValues values = new ContentValues();
        // The id is stored as a string through + "", matching the string selection arguments used
        // by the update and query.
        values.put("user_id",
                DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId() + "");
        values.put("contribute_today_count", thisContribute.getTodayContr());
        values.put("contribute_read_count", thisContribute.getReadCount());
        values.put("contribute_read_cuntr", thisContribute.getReadContr());
        values.put("contribute_collect_count", thisContribute.getCollectCount());
        values.put("contribute_collect_cuntr", thisContribute.getCollectContr());
        values.put("contribute_share_count", thisContribute.getShareCount());
        values.put("contribute_share_cuntr", thisContribute.getShareContr());
        values.put("contribute_comment_count", thisContribute.getCommentCount());
        values.put("contribute_comment_cuntr", thisContribute.getCommentContr());
        values.put("contribute_heat_count", thisContribute.getHeatCount());
        values.put("contribute_heat_cuntr", thisContribute.getHeatContr());
        values.put("contribute_tote_count", thisContribute.getTotelContr());

        // addContribute never checks for an existing row, so calling it twice for one user inserts
        // two rows; updates must go through updataContribute.
        Uri uri = mContext.getContentResolver().insert(VivaDBContract.CONTRIBUTE_URI, values);

        // 确定是否存入成功
        if (uri == null || ContentUris.parseId(uri) == -1)
        {
            result = false;
        }
        return result;
    }

    @Override
    public boolean updataContribute(MyContributeModel thisContribute, Context context)
    {
        Context mContext = VivaApplication.getAppContext();
        boolean result = true;
        String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId() + "";
        // The delete count is ignored; if the following insert then fails, the user is left with
        // no contribution row at all.
        mContext.getContentResolver().delete(VivaDBContract.CONTRIBUTE_URI,
                "user_id =?", new String[]
                {
                    userId
                });
        result = addContribute(thisContribute, mContext);
        return result;
    }

    @Override
    public MyContributeModel getContributeModel(Context context)
    {
        Context mContext = VivaApplication.getAppContext();
        // Returned as-is with default field values when no row matches or the query throws, so
        // callers never receive null.
        MyContributeModel mContribute = new MyContributeModel();
        // 先根据loginID 查询user
        String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId() + "";
        Cursor cursor = null;
        try
        {
            cursor = mContext.getContentResolver().query(VivaDBContract.CONTRIBUTE_URI, null,
                    "user_id =?", new String[]
                    {
                        userId
                    }, null);
            if (cursor != null)
            {
                // getMessageFromCursor fills the model in place rather than returning a new one.
                getMessageFromCursor(mContribute, cursor);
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
        return mContribute;
    }

    private void getMessageFromCursor(MyContributeModel mContribute, Cursor cursor)
    {
        // Only the first row is read; the query passes no sort order, so with several rows for one
        // user which one is read is not fixed.
        if (cursor.moveToNext())
        {
            mContribute.setCollectContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_collect_cuntr")));
            mContribute.setCollectCount(cursor.getInt(cursor
                    .getColumnIndex("contribute_collect_count")));
            mContribute.setCommentContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_comment_cuntr")));
            mContribute.setCommentCount(cursor.getInt(cursor
                    .getColumnIndex("contribute_comment_count")));
            mContribute.setHeatContr(cursor.getInt(cursor.getColumnIndex("contribute_heat_cuntr")));
            mContribute
                    .setHeatCount(cursor.getInt(cursor.getColumnIndex("contribute_heat_count")));
            mContribute.setReadContr(cursor.getInt(cursor.getColumnIndex("contribute_read_cuntr")));
            mContribute.setReadCount(cursor.getInt(cursor.getColumnIndex("contribute_read_count")));
            mContribute.setShareContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_share_cuntr")));
            mContribute
                    .setShareCount(cursor.getInt(cursor.getColumnIndex("contribute_share_count")));
            mContribute.setTodayContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_today_count")));
            mContribute
                    .setTotelContr(cursor.getInt(cursor.getColumnIndex("contribute_tote_count")));
        }
    }
}
