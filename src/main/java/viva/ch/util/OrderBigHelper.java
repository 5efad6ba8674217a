/*
 * Stores name-to-jid pairs in one SQLite table, mcheck, in node_name.db, and reads a jid back by
 * name. Each helper method opens the writable database, runs one statement and closes it again, so
 * the methods share no open handle and can be called in any order.
 */
package viva.ch.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderBigHelper extends SQLiteOpenHelper{

	public OrderBigHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		
	}
    public static final int VERSION = 2;// 数据库版本
    public static final String DBNAME = "node_name.db";// 数据库名称
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows get an autoincrement id ahead of jid and name, so in a selected row jid sits at
		// column index 1.
		db.execSQL("create table if not exists mcheck("
				+ "id integer primary key autoincrement,"// id
				+ "jid integer,"
				+ "name varchar(100)"
				+ ") ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	public void insert(int jid, String name){// 插入
		ContentValues values=new ContentValues();
		values.put("jid", jid);
		values.put("name", name);
		SQLiteDatabase db=getWritableDatabase();
		db.beginTransaction();
		try {
			// An exception here is only printed and leaves the transaction unmarked, so
			// endTransaction rolls the insert back.
			db.insert("mcheck", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	public void delete() {// 清空表
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from mcheck");
		db.close();
	}
	
	public int select(String name) {// 按名称查询jid,未找到时返回15
		int jid = 15;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from mcheck where name=?", new String[] { String.valueOf(name) });
		// If several rows share the name, each pass overwrites jid, so the last row read wins.
		while (cursor.moveToNext()) {
			jid = cursor.getInt(1);
		}
		cursor.close();
		db.close();
		return jid;
	}
}
