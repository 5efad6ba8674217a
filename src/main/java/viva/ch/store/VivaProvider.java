/*
 * Exposes the local SQLite tables through a ContentProvider. A static UriMatcher maps each table
 * URI to its index in VivaDBContract.TABLES, and table() turns a URI back into the table name.
 * Every operation passes selection, arguments and sort order through to SQLiteDatabase unchanged.
 * After a write that changed at least one row, it notifies observers of the table URI. Query
 * cursors watch that same URI, so their observers see those notifications.
 */
package viva.ch.store;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 本地数据库 viva.db 的 ContentProvider：VivaDBContract 的每个地址对应 VivaSQLiteOpenHelper 建的一张表，
 * 查询、插入、更新、删除都按调用方给的条件和参数原样交给 SQLite。
 */
public class VivaProvider extends ContentProvider {

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// The match code is the array index, which table() relies on to look the name back up.
		for (int i = 0; i < VivaDBContract.TABLES.length; i++) {
			MATCHER.addURI(VivaDBContract.AUTHORITY, VivaDBContract.TABLES[i], i);
		}
	}

	private VivaSQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = VivaSQLiteOpenHelper.getInstance(this);
		return true;
	}

	/** 供 SqlLiteUtil 在同一连接上建表。 */
	public SQLiteDatabase getWritableDatabase() {
		return mHelper.getWritableDatabase();
	}

	private static String table(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return VivaDBContract.TABLES[match];
	}

	private void notifyChange(Uri uri) {
		// With no context attached, the write still happens but nobody is notified.
		if (getContext() != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No GROUP BY or HAVING; a null selection returns every row.
		Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null,
				null, sortOrder);
		if (getContext() != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// For viva_user this gives vnd.android.cursor.dir/vnd.viva.viva_user.
		return "vnd.android.cursor.dir/vnd.viva." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure; the caller gets null and no notification is
		// sent.
		if (id == -1) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = table(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = 0;
		// All inserts share one commit. A row whose insert fails returns -1, is skipped and not
		// counted, while the other rows still commit.
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				if (db.insert(table, null, v) != -1) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// One notification per batch rather than per row.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row in the table.
		int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}
}
