/*
 * Creates and migrates the app's local SQLite database "viva.db" at schema version 4 through one
 * shared helper. getInstance lazily builds a single instance from the provider's context. The
 * framework then calls onCreate for a new database, which builds every table at the latest layout,
 * or onUpgrade for an older one, which runs the per-version column additions in ascending order.
 * Each upgrade step goes through addColumn, which issues one ALTER TABLE per column. The old
 * version seen during an upgrade is kept in a static field that getOldVersion returns.
 */
package viva.ch.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import viva.ch.util.Log;
import viva.ch.util.VivaLog;

public class VivaSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "VivaSQLiteOpenHelper";
	private static final String DB_NAME = "viva.db";
	/**
	 * Raising this makes the framework call onUpgrade on existing databases, so a matching
	 * updateTable step and the same columns in createVivaTables must go with it to keep new and
	 * upgraded installs alike.
	 */
	private static final int VERSION = 4;
	private static VivaSQLiteOpenHelper mDbInstance;
	/**
	 * Stays 0 unless onUpgrade has run in this process, so a 0 from getOldVersion means no upgrade
	 * happened since start.
	 */
	private static int mOldVersion;
	private VivaSQLiteOpenHelper(Context ctx) {
		super(ctx, DB_NAME, null, VERSION);
		VivaLog.d(TAG, "VivaSQLiteOpenHelper()");
	}
	/**
	 * The null check and construction sit inside a class-wide lock so concurrent first calls build
	 * only one helper; once it exists, the provider argument is ignored and the stored instance is
	 * returned.
	 */
	public static final VivaSQLiteOpenHelper getInstance(VivaProvider provider) {
		synchronized (VivaSQLiteOpenHelper.class) {
			if (mDbInstance == null) {
				mDbInstance = new VivaSQLiteOpenHelper(provider.getContext());
			}
		}
		return mDbInstance;
	}

	public static int getOldVersion() {
		VivaLog.d(TAG, "getOldVersion");
		return mOldVersion;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "SQLiteDatabase-onCreate()");
		createVivaTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "onUpgrade()-oldVersion is: " + oldVersion + " newVersion: " + newVersion);
		// Recorded before the equality check so getOldVersion reports the prior version even when
		// nothing gets migrated.
		mOldVersion = oldVersion;
		if (oldVersion == newVersion) return;
		// Each step falls through so that all later upgrades are applied too
		switch (oldVersion) {
		// Example: a database at version 2 enters at case 2, adding doc and then
		// docs_protocol_read, while one at version 3 only gets docs_protocol_read; any other old
		// version matches default and adds nothing.
		case 1:
			updateTable2(db);
		case 2:
			updateTable3(db);
		case 3:
			updateTable4(db);
			break;
		default:
			break;
		}
	}
	/**
	 * Step from version 3 to 4; the column is also in the viva_user create statement, so fresh
	 * databases already have it.
	 */
	public void updateTable4(SQLiteDatabase db) {
		this.addColumn(db, "viva_user", "docs_protocol_read", "INTEGER", null);
	}

	public void updateTable3(SQLiteDatabase db) {
		this.addColumn(db, "viva_user", "doc", "INTEGER", null);
	}
	
	/**
	 * Step from version 1 to 2, adding the same two columns to both subscription tables plus the
	 * tag id on collected articles.
	 */
	public void updateTable2(SQLiteDatabase db) {
		this.addColumn(db, "viva_user_sub", "specialIndex", "INTEGER", null);
		this.addColumn(db, "viva_user_sub", "specialType", "INTEGER", null);
		this.addColumn(db, "viva_cache_sub", "specialIndex", "INTEGER", null);
		this.addColumn(db, "viva_cache_sub", "specialType", "INTEGER", null);
		this.addColumn(db, "viva_collect", "article_tagid", "VARCHAR(20)", null);
	}
	/**
	 * Builds one statement: table viva_user, column doc, type INTEGER and a null tag give ALTER
	 * TABLE viva_user ADD COLUMN doc INTEGER; a non-null tag is appended after the type. SQLite
	 * rejects adding a column that already exists, so each step must run only on databases that
	 * lack it.
	 */
	private void addColumn(SQLiteDatabase db, String table, String column, String type, String tag) {
		StringBuffer sql = new StringBuffer("ALTER TABLE ");
		sql.append(table);
		sql.append(" ADD COLUMN ");
		sql.append(column);
		sql.append(" ");
		sql.append(type);
		if (tag != null) {
			sql.append(" "); sql.append(tag);
		}
		sql.append(";");
		Log.e(TAG, sql.toString());
		db.execSQL(sql.toString());
		sql.setLength(0);
	}
	
	/**
	 * Runs only from onCreate for a brand-new database and already holds every column the upgrade
	 * steps add, so no upgrade step may run after it.
	 */
	private void createVivaTables(SQLiteDatabase db) {
		db.execSQL("create table viva_user(user_id INTEGER primary key,"
				+ "user_name VARCHAR(20)," + "user_image VARCHAR(150)," // 设定用户头像
				+ "user_type INTEGER," + "user_assesstoken VARCHAR(60),"
				+ "user_expires_in INTEGER," + "user_sid VARCHAR(60),"
				+ "user_haCount INTEGER," + "user_smCount INTEGER,"
				+ "popularize text," + "lvl INTEGER," + "currency INTEGER,"
				+ "todayHotCount INTEGER," + "totalHotCount INTEGER,"
				+ "readConDays INTEGER," + "readTotalDays INTEGER, "
				+ "todayReadCount INTEGER," + "totalReadCount INTEGER,"
				+ "isSync INTEGER," 
				+ "share_id text," + "user_sub_count INTEGER,"
				+ "user_collect_count INTEGER," + "defHotCount INTEGER,"
				+ "nickname  text," + "miter_up_id text,"
				+ "miter_up_name text,"
				+ "miter_up_url text," // 升级领取外部之奖赏 图片
				+ "miter_up_type INTEGER,"
				+ "miter_middle_id text," + "miter_middle_name text,"
				+ "miter_middle_url text," + "miter_middle_type INTEGER,"
				+ "exp_scores text," // 用户当前经验币
				+ "user_grade text," // 用户当前等级
				+ "user_title text," + "sig_days text," + "password text,"
				+ "cur_user text," + "phone_number text," + "signed int,"
				+ "is_update text,"
				+ "is_receive_gift text," // 是否有未领取礼品
				+ "refresh_token text," // 用户刷新Token
				+ "login_token  text,"
				+"doc INTEGER,"
				+"docs_protocol_read INTEGER"+
				" )");
		db.execSQL("create table viva_collect(article_id VARCHAR(20) primary key,"
				+ "stype_id VARCHAR(20)," 
				+ "article_tagid VARCHAR(20)," 
				+ "user_id VARCHAR(60)," 
				+ "action INTEGER"
				+ "send_status INTEGER )");
		db.execSQL("create table viva_uncollect(article_id VARCHAR(20),"
				+ "article_idd VARCHAR(20)," + "delect_id VARCHAR(20))");

		db.execSQL("create table viva_topicblock(id INTEGER,"
				+ "user_id VARCHAR(60)," + "template INTEGER," + "time LONG,"
				+ "count INTEGER," + "name VARCHAR(20)," + "more VARCHAR(20))");

		db.execSQL("create table viva_hotarticle(id INTEGER,"
				+ "user_id VARCHAR(60)," + "block_id INTEGER,"
				+ "stypeid INTEGER," + "action INTEGER," + "hot INTEGER,"
				+ "piccount INTEGER," + "status INTEGER," + "stat INTEGER,"
				+ "stypename VARCHAR(20)," + "title VARCHAR(60),"
				+ "subtitle VARCHAR(60)," + "img VARCHAR(100),"
				+ "mimg VARCHAR(100)," + "bigimg VARCHAR(100),"
				+ "url VARCHAR(100)," + "ext VARCHAR(100)," + "desc VARCHAR(100),"
				+ "source VARCHAR(20)," + "time LONG," + "template INTEGER,"
				+ "imgwidth INTEGER," + "imgheight INTEGER)");

		db.execSQL("create table viva_contribute(contribute_today_count INTEGER,"
				+ "contribute_read_count INTEGER,"
				+ "contribute_read_cuntr INTEGER,"
				+ "contribute_collect_count INTEGER,"
				+ "contribute_collect_cuntr INTEGER,"
				+ "contribute_share_count INTEGER,"
				+ "contribute_share_cuntr INTEGER,"
				+ "contribute_comment_count INTEGER,"
				+ "contribute_comment_cuntr INTEGER,"
				+ "contribute_heat_count INTEGER,"
				+ "contribute_heat_cuntr INTEGER,"
				+ "contribute_tote_count INTEGER,"
				+ "user_id VARCHAR(60))");

		db.execSQL("create table viva_message_center(message_action INTEGER,"
				+ "message LONG," + "user_id VARCHAR(60),"
				+ "message_title VARCHAR(20)," + "message_subtitle VARCHAR(20),"
				+ "message_img VARCHAR(100)," + "message_url VARCHAR(100),"
				+ "message_desc VARCHAR(100)," + "message_time LONG,"
				+ "message_status INTEGER," + "type INTEGER)");

		// viva_user_sub and viva_cache_sub share one column list, and updateTable2 alters both
		// together, so keep the two in step.
		db.execSQL("create table viva_user_sub(id INTEGER," + "type INTEGER,"
				+ "uid INTEGER," + "isSubscribed text," + "isUpdated text,"
				+ "isMark text," + "name text," + "subCount INTEGER,"
				+ "createdAt text," + "lastUpdate text," + "cover text,"
				+ "coverUrl text," + "logo text," + "logoDay text,"
				+ "logoNight text," + "logoBlank text," + "desc text,"
				+ "sub_index INTEGER," + "bannerSequence INTEGER,"
				+ "topSequence INTEGER," + "user_id text,"
				+ "specialIndex INTEGER," + "specialType INTEGER)");
		db.execSQL("create table viva_cache_sub(id INTEGER," + "type INTEGER,"
				+ "uid INTEGER," + "isSubscribed text," + "isUpdated text,"
				+ "isMark text," + "name text," + "subCount INTEGER,"
				+ "createdAt text," + "lastUpdate text," + "cover text,"
				+ "coverUrl text," + "logo text," + "logoDay text,"
				+ "logoNight text," + "logoBlank text," + "desc text,"
				+ "sub_index INTEGER," + "bannerSequence INTEGER,"
				+ "topSequence INTEGER," + "user_id text,"
				+ "specialIndex INTEGER," + "specialType INTEGER)");
		db.execSQL("create table viva_magazine("
				+ "id VARCHAR(20) ,"
				+ "caption VARCHAR(20)," 
				+ "brand_id INTEGER," 
				+ "brand_name VARCHAR(20)," 
				+ "brand_period VARCHAR(20)," 
				+ "node_id INTEGER," 
				+"node_name VARCHAR(20)," 
				+"img_url VARCHAR(100)," 
				+"file_url VARCHAR(100)," 
				+"pv INTEGER," 
				+"mag_time LONG," 
				+"desc VARCHAR(100)," 
				+"real_size INTEGER," 
				+"size VARCHAR(20)," 
				+"down_type VARCHAR(100)," 
				+"vmag_type INTEGER," 
				+"type INTEGER," 
				+"file_size LONG," 
				+"download_size LONG," 
				+"download_time LONG," 
				+"lastread_time LONG," 
				+"finish_time LONG,"
				+"download_status INTEGER,"
				+"group_name VARCHAR(100),"
				+"img_uri VARCHAR(100)," 
				+"file_uri VARCHAR(100)," 
				+"page_count INTEGER," 
				+"page_last_num INTEGER," 
				+"user_id text"+" )");
		db.execSQL("create table viva_miter(user_id text,miter_id text,"
				+ "miter_url text,miter_name text,miter_type INTEGER,"
				+ "miter_is_buy INTEGER,miter_gold INTEGER,"
				+ "miter_wear INTEGER "
				+ ")");
		db.execSQL("create table viva_community_square_all(id INTEGER,icon text,"
				+ "name text,time text,"
                + "contact text,contact_icon text,"
                + "contact_contact text"
                + ")");
		db.execSQL("create table viva_community_square_huo(id INTEGER,name_id text,"
				+ "name text,icon text"
				+ ")");
		db.execSQL("create table viva_community_square_pinlun(id INTEGER,"
				+ "name_id text,name text,contact text"
				+ ")");
		db.execSQL("create table viva_community_master_all(id INTEGER,"
				+ "daren text,icon text,jingyang INTEGER,"
				+ "name text,renqi INTEGER"
				+ ")");
	}

}
