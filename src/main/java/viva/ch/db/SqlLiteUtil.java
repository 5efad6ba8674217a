/*
 * Provides one lazily created shared instance with helpers for the SQLite database behind
 * VivaProvider. createTableMag makes a per-user magazine table and points the static
 * MAG_TABLE_NAME at it, so code that reads that field afterwards uses the user's table.
 * getDBFrom4X opens an old database file read-only, and closeDB closes what it returned.
 */
package viva.ch.db;

import android.content.ContentProviderClient;
import android.content.ContentProvider;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import viva.ch.app.VivaApplication;
import viva.ch.store.VivaDBContract;
import viva.ch.store.VivaProvider;

/**
 * 数据库的辅助操作：当前用户的杂志表、旧版（4.X）数据库的打开与关闭。
 */
public class SqlLiteUtil {

	/** 当前用户的杂志表名，登录后为 "viva_mag_" + 用户 id */
	public static String MAG_TABLE_NAME = "viva_magazine";

	private static SqlLiteUtil sInstance;

	private SqlLiteUtil() {
	}

	/**
	 * The method is synchronized so that two threads calling at once cannot each create an
	 * instance.
	 */
	public static synchronized SqlLiteUtil instance() {
		if (sInstance == null) {
			sInstance = new SqlLiteUtil();
		}
		return sInstance;
	}

	/**
	 * 为用户建自己的杂志表（列与 viva_magazine 相同，已存在时不动），并把 MAG_TABLE_NAME 指向它。
	 */
	public void createTableMag(Context context, int userId) {
		// For example, userId 42 gives "viva_mag_42".
		String table = "viva_mag_" + userId;
		ContentProviderClient client = context.getContentResolver()
				.acquireContentProviderClient(VivaDBContract.AUTHORITY);
		if (client != null) {
			try {
				// The database is reached only when the provider runs in this process as a
				// VivaProvider; otherwise no table is created.
				ContentProvider provider = client.getLocalContentProvider();
				if (provider instanceof VivaProvider) {
					SQLiteDatabase db = ((VivaProvider) provider).getWritableDatabase();
					// "WHERE 0" selects no rows, so the new table copies the columns but starts
					// empty.
					db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " AS SELECT * FROM "
							+ VivaDBContract.TABLE_MAGAZINE + " WHERE 0");
				}
			} finally {
				// Released in finally so that the client is returned even if execSQL throws.
				client.release();
			}
		}
		// The name is set even when the provider was not reached.
		MAG_TABLE_NAME = table;
	}

	/**
	 * 打开旧版（4.X）留下的数据库（databases 目录下的 "uuid.db"）；没有时返回 null。
	 */
	public SQLiteDatabase getDBFrom4X(String uuid) {
		if (uuid == null) {
			return null;
		}
		File file = VivaApplication.getAppContext().getDatabasePath(uuid + ".db");
		if (!file.exists()) {
			return null;
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public void closeDB(SQLiteDatabase db) {
		// A null or already closed database is skipped.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
