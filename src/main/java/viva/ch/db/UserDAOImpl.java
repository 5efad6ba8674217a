/*
 * Reads and writes user rows through the content resolver, one row per user id. fromCursor and the
 * fill helpers turn a cursor row into a UserInfoModel or into parts of a MeUserInfo, with missing
 * or null columns giving null or 0. The three MeUserInfo readers take the id from
 * Login.getLoginId, and each fills a different set of fields from that same row. Single-column
 * updates send only that column and change nothing when the user has no row. addOrUpdateUser
 * updates first and inserts only when no row matched.
 */
package viva.ch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import viva.ch.app.VivaApplication;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.meta.Login;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.store.VivaDBContract;

/**
 * 用户表 viva_user 的读写，经由 VivaProvider。
 */
public class UserDAOImpl implements UserDAO {

	private static final String WHERE_USER = "user_id =?";

	private Context context() {
		return VivaApplication.getAppContext();
	}

	/**
	 * Returns an open cursor or null; each caller closes it.
	 */
	private Cursor queryUser(int userId) {
		return context().getContentResolver().query(VivaDBContract.USER_URI, null, WHERE_USER,
				new String[] { String.valueOf(userId) }, null);
	}

	private static String str(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? null : c.getString(i);
	}

	private static int integer(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// A missing or null column gives 0 rather than throwing.
		if (i < 0 || c.isNull(i)) {
			return 0;
		}
		try {
			return c.getInt(i);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static UserInfoModel fromCursor(Cursor c) {
		UserInfoModel m = new UserInfoModel();
		m.setId(integer(c, "user_id"));
		m.setUser_name(str(c, "user_name"));
		m.setUser_image(str(c, "user_image"));
		m.setUser_type(integer(c, "user_type"));
		m.setUser_assesstoken(str(c, "user_assesstoken"));
		// Read with getLong directly, because integer would narrow the value to an int.
		int i = c.getColumnIndex("user_expires_in");
		m.setUser_expires_in(i < 0 || c.isNull(i) ? 0 : c.getLong(i));
		m.setSid(str(c, "user_sid"));
		m.setShare_id(str(c, "share_id"));
		m.setUser_sub_count(integer(c, "user_sub_count"));
		m.setDefHotCount(integer(c, "defHotCount"));
		m.setNickName(str(c, "nickname"));
		m.setPopularize(str(c, "popularize"));
		m.setLoginToken(str(c, "login_token"));
		m.setDoc(integer(c, "doc"));
		m.setDocsProtocolRead(integer(c, "docs_protocol_read"));
		// Flags are stored as the text "1" or "0"; anything else, including null, reads as false.
		m.setHasGiftPacks("1".equals(str(c, "is_receive_gift")));
		m.setUpdate("1".equals(str(c, "is_update")));
		return m;
	}

	@Override
	public int updateUserInfo(int userId, String filedName, String value) {
		// 调用处传的是头像地址和用户名（登录后更新头像、昵称）
		ContentValues values = new ContentValues();
		values.put("user_image", filedName);
		values.put("user_name", value);
		// Returns the number of rows changed, which is 0 when the user has no row.
		return context().getContentResolver().update(VivaDBContract.USER_URI, values, WHERE_USER,
				new String[] { String.valueOf(userId) });
	}

	/** 没有这条记录时返回只带 id 的空用户。 */
	@Override
	public UserInfoModel getUser(int userId) {
		Cursor c = null;
		try {
			c = queryUser(userId);
			// Only the first matching row is used.
			if (c != null && c.moveToFirst()) {
				return fromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		UserInfoModel empty = new UserInfoModel();
		empty.setId(userId);
		return empty;
	}

	/** 游客（user_type 为 1）的记录；没有时为 null。 */
	@Override
	public UserInfoModel getVistor() {
		Cursor c = null;
		try {
			// The type is compared as the text "1".
			c = context().getContentResolver().query(VivaDBContract.USER_URI, null, "user_type =?",
					new String[] { "1" }, null);
			if (c != null && c.moveToFirst()) {
				return fromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** 收藏数加一（collected）或减一（不低于 0）。 */
	@Override
	public boolean updateUserCollect(boolean collected, int userId) {
		int count = 0;
		Cursor c = null;
		try {
			c = queryUser(userId);
			// With no row there is nothing to change, so false is returned before any write.
			if (c == null || !c.moveToFirst()) {
				return false;
			}
			count = integer(c, "user_collect_count");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// The new count is computed here between two separate resolver calls; for example, a
		// stored 3 becomes 4 when collected, and a stored 0 stays 0 when uncollecting.
		count = collected ? count + 1 : Math.max(0, count - 1);
		ContentValues values = new ContentValues();
		values.put("user_collect_count", count);
		return context().getContentResolver().update(VivaDBContract.USER_URI, values, WHERE_USER,
				new String[] { String.valueOf(userId) }) > 0;
	}

	@Override
	public void updateUserSub(int userId, int sub) {
		ContentValues values = new ContentValues();
		values.put("user_sub_count", sub);
		context().getContentResolver().update(VivaDBContract.USER_URI, values, WHERE_USER,
				new String[] { String.valueOf(userId) });
	}

	private void fillLevel(Cursor c, MeUserInfo info) {
		info.mTitle = str(c, "user_title");
		info.mLevel = integer(c, "lvl");
		info.mCurrency = integer(c, "currency");
		info.mExperence = integer(c, "exp_scores");
		info.mSignin = integer(c, "sig_days");
		// signed counts as true only when it equals exactly 1.
		info.mIsSigned = integer(c, "signed") == 1;
	}

	private void fillPerson(Cursor c, MeUserInfo info) {
		info.setUid(integer(c, "user_id"));
		info.setUserType(integer(c, "user_type"));
		info.mImgUrl = str(c, "user_image");
		String nickname = str(c, "nickname");
		// Falls back to user_name when nickname is null or empty.
		info.mNickname = TextUtils.isEmpty(nickname) ? str(c, "user_name") : nickname;
	}

	private void fillMiters(Cursor c, MeUserInfo info) {
		info.mUpper.mPropertyId = str(c, "miter_up_id");
		info.mUpper.mName = str(c, "miter_up_name");
		info.mUpper.mImageUrl = str(c, "miter_up_url");
		info.mUpper.mType = integer(c, "miter_up_type");
		info.mMiddle.mPropertyId = str(c, "miter_middle_id");
		info.mMiddle.mName = str(c, "miter_middle_name");
		info.mMiddle.mImageUrl = str(c, "miter_middle_url");
		info.mMiddle.mType = integer(c, "miter_middle_type");
	}

	private Cursor currentUser() {
		// The row used belongs to the id that Login.getLoginId returns, not to an id passed in.
		return queryUser(Login.getLoginId(context()));
	}

	/** 当前用户佩戴的道具与等级、金币、经验。 */
	@Override
	public void getUpperPropertyItem(MeUserInfo meUserInfo) {
		Cursor c = currentUser();
		try {
			// When the user has no row, the info object is left unchanged.
			if (c != null && c.moveToFirst()) {
				fillMiters(c, meUserInfo);
				fillLevel(c, meUserInfo);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** 当前用户的头像、昵称与等级、金币、经验。 */
	@Override
	public void getPersonInfo(MeUserInfo meUserInfo) {
		Cursor c = currentUser();
		try {
			if (c != null && c.moveToFirst()) {
				fillPerson(c, meUserInfo);
				fillLevel(c, meUserInfo);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** 当前用户存在本地的全部资料（JsonDataParser 写入的列）。 */
	@Override
	public void getDbUserInfo(MeUserInfo meUserInfo) {
		Cursor c = currentUser();
		try {
			if (c != null && c.moveToFirst()) {
				fillPerson(c, meUserInfo);
				fillLevel(c, meUserInfo);
				fillMiters(c, meUserInfo);
				meUserInfo.popularize = str(c, "popularize");
				String limited = str(c, "cur_user");
				try {
					// cur_user is stored as text; null or non-numeric text gives 0.
					meUserInfo.isLimited = limited == null ? 0 : Integer.parseInt(limited);
				} catch (NumberFormatException e) {
					meUserInfo.isLimited = 0;
				}
				meUserInfo.mBgUrl = str(c, "password");
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public void updateDocsProtocolReadStatus(int userId, int readStatus) {
		ContentValues values = new ContentValues();
		values.put("docs_protocol_read", readStatus);
		context().getContentResolver().update(VivaDBContract.USER_URI, values, WHERE_USER,
				new String[] { String.valueOf(userId) });
	}

	@Override
	public void updateLoginShareId(int userId, String shareId) {
		ContentValues values = new ContentValues();
		values.put("share_id", shareId);
		context().getContentResolver().update(VivaDBContract.USER_URI, values, WHERE_USER,
				new String[] { String.valueOf(userId) });
	}

	/** 按 id 更新已有用户，没有时插入；成功返回 true。 */
	@Override
	public boolean addOrUpdateUser(UserInfoModel m) {
		ContentValues values = new ContentValues();
		values.put("user_id", m.getId());
		values.put("user_name", m.getUser_name());
		values.put("user_image", m.getUser_image());
		values.put("user_type", m.getUser_type());
		values.put("user_assesstoken", m.getUser_assesstoken());
		values.put("user_expires_in", m.getUser_expires_in());
		values.put("user_sid", m.getSid());
		values.put("share_id", m.getShare_id());
		values.put("user_sub_count", m.getUser_sub_count());
		values.put("defHotCount", m.getDefHotCount());
		values.put("nickname", m.getNickName());
		values.put("popularize", m.getPopularize());
		values.put("login_token", m.getLoginToken());
		values.put("doc", m.getDoc());
		values.put("docs_protocol_read", m.getDocsProtocolRead());
		// Written as "1" or "0" to match how fromCursor reads is_receive_gift.
		values.put("is_receive_gift", m.isHasGiftPacks() ? "1" : "0");
		String[] args = new String[] { String.valueOf(m.getId()) };
		// Only the columns put above are written, so an update leaves other columns, such as
		// user_collect_count or lvl, with their values.
		if (context().getContentResolver().update(VivaDBContract.USER_URI, values, WHERE_USER, args) > 0) {
			return true;
		}
		// An insert that returns no uri counts as a failure.
		return context().getContentResolver().insert(VivaDBContract.USER_URI, values) != null;
	}

	@Override
	public ArrayList<Integer> getAllUserId() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = null;
		try {
			c = context().getContentResolver().query(VivaDBContract.USER_URI, new String[] { "user_id" }, null, null,
					null);
			while (c != null && c.moveToNext()) {
				// Index 0 is user_id, the only column requested.
				ids.add(c.getInt(0));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ids;
	}

	/** 本地保存的昵称（按用户 id 或用户名找）；没有昵称时原样返回传入的值。 */
	@Override
	public String getNickName(String dbUserId) {
		Cursor c = null;
		try {
			c = context().getContentResolver().query(VivaDBContract.USER_URI, new String[] { "nickname" },
					"user_id =? OR user_name =?", new String[] { dbUserId, dbUserId }, null);
			// An empty nickname is treated like a missing one.
			if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
				return c.getString(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return dbUserId;
	}
}
