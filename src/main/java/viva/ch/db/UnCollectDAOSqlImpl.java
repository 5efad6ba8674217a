/*
 * Implements UnCollectDAO through the application context's ContentResolver. Inserts, deletes and
 * queries all go against VivaDBContract.UNCOLLECTION_URI, and each provider result is turned into
 * a boolean.
 */
package viva.ch.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import viva.ch.app.VivaApplication;
import viva.ch.store.VivaDBContract;

public class UnCollectDAOSqlImpl implements UnCollectDAO {

    private SqlLiteUtil sqlUtil;
    private SQLiteDatabase db;

    @Override
    public boolean addUnCollect(String articleId, String delectId, String catTypeId) {
        ContentValues values = new ContentValues();
        long result = -1;
        // Both ids must be non-null; otherwise nothing is inserted, result stays -1 and false
        // comes back. Only article_id and delect_id are stored.
        if (articleId != null && delectId != null) {
            values.put("article_id", articleId);
            values.put("delect_id", delectId);
            Uri uri = VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.UNCOLLECTION_URI, values);
            // The insert counts only when the provider returns a Uri whose trailing id parses to
            // something other than -1.
            if (uri != null && ContentUris.parseId(uri) != -1) {
                result = ContentUris.parseId(uri);
                return true;
            }
        }
        if (result == -1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean deleteUnCollect(String delectId) {
        boolean result = false;
        // True only when at least one row with this delect_id was deleted; a null id or no
        // matching row gives false.
        if (delectId != null) {
            long deletedRows = VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.UNCOLLECTION_URI,
                    "delect_id =?",
                    new String[] {delectId});
            if (deletedRows > 0) {
                result = true;
            }
        }
        return result;

    }

    @Override
    public boolean selectUnCollect(String delectId) {
        Cursor cursor = null;
        boolean result = false;
        // Works as an existence check: true when the query returns one or more rows. Any exception
        // is printed and leaves false, and the finally block closes the cursor on every path.
        try {
            cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.UNCOLLECTION_URI, null,
                    "delect_id =?",
                    new String[] {delectId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

}
