/*
 * Stores subscriptions through the content resolver in two tables: current subscriptions and
 * pending changes. Each row is keyed by subscription id, type and user id. Writes go through put,
 * which updates the matching row and inserts only when none matched, so each key keeps one row per
 * table. Reads go through list, which turns each cursor row into a Subscription. The batch methods
 * loop over the single-item ones.
 */
package viva.ch.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.store.VivaDBContract;

/**
 * 订阅的本地存储，经由 VivaProvider：
 * viva_user_sub 是用户当前的订阅；viva_cache_sub 记着还没提交到服务器的订阅、退订（按用户或游客 id）。
 */
public class SubscriptionDAOImpl implements SubscriptionDAO {

	/**
	 * One row is identified by subscription id, type and user id together, and oneArgs supplies
	 * these three values in that order.
	 */
	private static final String WHERE_ONE = "id =? AND type =? AND user_id =?";
	private static final String WHERE_USER = "user_id =?";

	private ContentResolver resolver() {
		return VivaApplication.getAppContext().getContentResolver();
	}

	/**
	 * Every argument is sent as text; for example, id 5, type 2 and user 7 give {"5","2","7"}.
	 */
	private static String[] oneArgs(Subscription s, int userId) {
		return new String[] { String.valueOf(s.getId()), String.valueOf(s.getType()), String.valueOf(userId) };
	}

	private static ContentValues values(Subscription s, int userId) {
		ContentValues v = new ContentValues();
		v.put("id", s.getId());
		v.put("type", s.getType());
		v.put("uid", s.getUid());
		// Booleans are stored as the text "true" or "false", and fromCursor reads them back with
		// parseBoolean.
		v.put("isSubscribed", String.valueOf(s.isIssubscribed()));
		v.put("isUpdated", String.valueOf(s.isIsupdated()));
		v.put("name", s.getName());
		v.put("subCount", s.getSubcount());
		v.put("coverUrl", s.getCoverUrl());
		v.put("logo", s.getLogo());
		v.put("desc", s.getDesc());
		v.put("bannerSequence", s.getBannerSequence());
		v.put("topSequence", s.getTopSequence());
		// user_id is written as text, so fromCursor has to parse it back to an int.
		v.put("user_id", String.valueOf(userId));
		v.put("specialIndex", s.getSpecialIndex());
		v.put("specialType", s.getSpecialType());
		return v;
	}

	private static int integer(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// A missing column or a null value reads as 0 instead of throwing.
		return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
	}

	private static String str(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? null : c.getString(i);
	}

	private static Subscription fromCursor(Cursor c) {
		Subscription s = new Subscription();
		s.setId(integer(c, "id"));
		s.setType(integer(c, "type"));
		s.setUid(integer(c, "uid"));
		String userId = str(c, "user_id");
		try {
			// Null or non-numeric text becomes user id 0 instead of failing the whole read.
			s.setUser_id(userId == null ? 0 : Integer.parseInt(userId));
		} catch (NumberFormatException e) {
			s.setUser_id(0);
		}
		// Any value other than "true" (case ignored), including null, reads as false.
		s.setIssubscribed(Boolean.parseBoolean(str(c, "isSubscribed")));
		s.setIsupdated(Boolean.parseBoolean(str(c, "isUpdated")));
		s.setName(str(c, "name"));
		s.setSubcount(integer(c, "subCount"));
		s.setCoverUrl(str(c, "coverUrl"));
		s.setLogo(str(c, "logo"));
		s.setDesc(str(c, "desc"));
		s.setBannerSequence(integer(c, "bannerSequence"));
		s.setTopSequence(integer(c, "topSequence"));
		s.setSpecialIndex(integer(c, "specialIndex"));
		s.setSpecialType(integer(c, "specialType"));
		return s;
	}

	private ArrayList<Subscription> list(Uri uri, int userId) {
		ArrayList<Subscription> list = new ArrayList<Subscription>();
		Cursor c = null;
		try {
			// Rows come back sorted by rowid.
			c = resolver().query(uri, null, WHERE_USER, new String[] { String.valueOf(userId) }, "rowid");
			// A null cursor simply yields an empty list.
			while (c != null && c.moveToNext()) {
				list.add(fromCursor(c));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** 写入一张表：同一用户的同一订阅只留一行。 */
	private boolean put(Uri uri, Subscription s, int userId) {
		ContentValues v = values(s, userId);
		// The update runs first, and an insert is tried only when no row matched, so calling put
		// again with the same key rewrites one row instead of adding another.
		if (resolver().update(uri, v, WHERE_ONE, oneArgs(s, userId)) > 0) {
			return true;
		}
		// Returns false when the provider's insert gives back no uri.
		return resolver().insert(uri, v) != null;
	}

	@Override
	public int getCurrentSubCount(int userId) {
		Cursor c = null;
		try {
			c = resolver().query(VivaDBContract.USER_SUB_URI, new String[] { "id" }, WHERE_USER,
					new String[] { String.valueOf(userId) }, null);
			// Counts the matching rows; only the id column is fetched, because the values are not
			// used.
			return c == null ? 0 : c.getCount();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public void addSubscription(Subscription s, int userId) {
		put(VivaDBContract.USER_SUB_URI, s, userId);
	}

	@Override
	public void deleteSubscription(Subscription s, int userId) {
		resolver().delete(VivaDBContract.USER_SUB_URI, WHERE_ONE, oneArgs(s, userId));
	}

	/** 记下一条待提交的订阅或退订（以 s 的订阅状态为准）。 */
	@Override
	public boolean changeSubscription(Subscription s, int userId) {
		return put(VivaDBContract.CACHE_SUB_URI, s, userId);
	}

	@Override
	public boolean deleteSubscription(ArrayList<Subscription> subscriptionList, int userId) {
		// Each item is deleted on its own, and the method returns true however many rows were
		// removed.
		for (Subscription s : subscriptionList) {
			deleteSubscription(s, userId);
		}
		return true;
	}

	@Override
	public boolean changeSubscription(ArrayList<Subscription> subscriptionList, int userId) {
		boolean ok = true;
		for (Subscription s : subscriptionList) {
			// &= keeps going after a failure, so every item is tried and the result is false if
			// any write failed.
			ok &= changeSubscription(s, userId);
		}
		return ok;
	}

	@Override
	public ArrayList<Subscription> getAllCache(int visitorId) {
		return list(VivaDBContract.CACHE_SUB_URI, visitorId);
	}

	@Override
	public boolean deleteAllCache(int visitorId) {
		// Removes every pending change for that id; the result is always true.
		resolver().delete(VivaDBContract.CACHE_SUB_URI, WHERE_USER, new String[] { String.valueOf(visitorId) });
		return true;
	}

	@Override
	public ArrayList<Subscription> getMySubscription(int userId) {
		return list(VivaDBContract.USER_SUB_URI, userId);
	}

	/** 同 getMySubscription，读出的订阅也放进 login 的订阅列表。 */
	@Override
	public ArrayList<Subscription> getMySubscription(int userId, Login login) {
		ArrayList<Subscription> list = getMySubscription(userId);
		if (login != null && login.getmSubScription() != null) {
			for (Subscription s : list) {
				// contains uses Subscription's equality, so items already present are not added
				// twice; the returned list itself is not filtered.
				if (!login.getmSubScription().contains(s)) {
					login.getmSubScription().add(s);
				}
			}
		}
		return list;
	}

	@Override
	public void updateMySubscriptionName(Subscription s, int userId) {
		ContentValues v = new ContentValues();
		v.put("name", s.getName());
		// Only the name column changes, and nothing is inserted when no row matches.
		resolver().update(VivaDBContract.USER_SUB_URI, v, WHERE_ONE, oneArgs(s, userId));
	}

	@Override
	public void delSubInCache(Subscription s, int userId) {
		resolver().delete(VivaDBContract.CACHE_SUB_URI, WHERE_ONE, oneArgs(s, userId));
	}

	@Override
	public void deleteAllSubByUser(int userId) {
		// Clears all current subscriptions of the user and leaves the pending-changes table
		// untouched.
		resolver().delete(VivaDBContract.USER_SUB_URI, WHERE_USER, new String[] { String.valueOf(userId) });
	}
}
