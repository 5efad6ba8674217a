package viva.ch.store;

import android.net.Uri;

/**
 * VivaProvider 的地址：每张 viva.db 的表对应一个 content://viva.ch.provider/表名。
 */
public final class VivaDBContract {

	/** 与清单中 VivaProvider 的 authorities 一致 */
	public static final String AUTHORITY = "viva.ch.provider";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final String TABLE_USER = "viva_user";
	public static final String TABLE_COLLECTION = "viva_collect";
	public static final String TABLE_UNCOLLECTION = "viva_uncollect";
	public static final String TABLE_TOPIC = "viva_topicblock";
	public static final String TABLE_HOT_ARTICLE = "viva_hotarticle";
	public static final String TABLE_CONTRIBUTE = "viva_contribute";
	public static final String TABLE_MESSAGE_CENTER = "viva_message_center";
	public static final String TABLE_USER_SUB = "viva_user_sub";
	public static final String TABLE_CACHE_SUB = "viva_cache_sub";
	public static final String TABLE_MAGAZINE = "viva_magazine";
	public static final String TABLE_MITER = "viva_miter";

	public static final Uri USER_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_USER);
	public static final Uri COLLECTION_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_COLLECTION);
	public static final Uri UNCOLLECTION_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_UNCOLLECTION);
	public static final Uri TOPIC_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_TOPIC);
	public static final Uri HOT_ARTICLE_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_HOT_ARTICLE);
	public static final Uri CONTRIBUTE_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_CONTRIBUTE);
	public static final Uri MESSAGE_CENTER_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_MESSAGE_CENTER);
	public static final Uri USER_SUB_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_USER_SUB);
	public static final Uri CACHE_SUB_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_CACHE_SUB);
	public static final Uri MAGAZINE_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_MAGAZINE);
	public static final Uri MITER_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_MITER);

	/**
	 * Only tables listed here get a URI registered in the provider. A name constant left out of
	 * this array has a URI, but the provider rejects it with IllegalArgumentException.
	 */
	static final String[] TABLES = { TABLE_USER, TABLE_COLLECTION, TABLE_UNCOLLECTION, TABLE_TOPIC,
			TABLE_HOT_ARTICLE, TABLE_CONTRIBUTE, TABLE_MESSAGE_CENTER, TABLE_USER_SUB, TABLE_CACHE_SUB,
			TABLE_MAGAZINE, TABLE_MITER };

	/**
	 * Holds constants only, so no instance can be made.
	 */
	private VivaDBContract() {
	}
}
