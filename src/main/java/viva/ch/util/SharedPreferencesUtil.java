/*
 * Stores many small app settings as typed values in one private SharedPreferences file. Each
 * accessor builds its key from a constant, often with a user, version or item id appended. Every
 * access to viva_settings goes through sp(), which resolves the file from the given context or the
 * application context, and all writes use apply(). Subscription lists are stored as Gson JSON. Red
 * dot states live in Config's separate file: saveRedsState copies them here under user-specific
 * keys and restoreRedsState copies them back, so a restore only has an effect after a save for
 * that user.
 */
package viva.ch.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import viva.ch.Config;
import viva.ch.app.VivaApplication;
import viva.ch.meta.guidance.Subscription;

/**
 * 本地的小设置：阅读背景、排序、书签、频道顺序、红点、个人资料草稿等。
 * 都存在同一个文件 viva_settings 里，每个值读写用同一个 key。
 */
public class SharedPreferencesUtil {

	private static final String PREF_NAME = "viva_settings";
	/** Config 的文件：红点状态存在那里 */
	private static final String CONFIG_PREF_NAME = "save_red_point_or_others_config";
	/**
	 * The red dot keys whose booleans live in the config file; saveRedsState and restoreRedsState
	 * copy only these five keys.
	 */
	private static final String[] RED_KEYS = { Config.INTERNEST_KEY, Config.MAG_KEY, Config.DISCOVER_KEY,
			Config.MINE_KEY, "community_red_point_state" };

	private static final String KEY_COMIC_CLOSE = "comic_close";
	private static final String KEY_COMIC_CURRENT_TIME = "comic_current_time";
	private static final String KEY_COMIC_SHARE = "comic_download_list";
	private static final String KEY_IS_CHANGE = "skin_is_change";
	/**
	 * Keys ending in an underscore are prefixes with an id appended, for example "mag_list_" plus
	 * uid 7 gives "mag_list_7".
	 */
	private static final String KEY_MAG_LIST = "mag_list_";
	private static final String KEY_INTEREST_LIST = "interest_list_";
	private static final String KEY_SELF_MEDIA_LIST = "self_media_list_";
	private static final String KEY_FIRST_OPEN_INTEREST = "first_open_interest";
	private static final String KEY_FIRST_OPEN_MAGAZINE = "first_open_magazine";
	private static final String KEY_WHITE_BACKGROUND = "white_background";
	private static final String KEY_CHANGE_BACKGROUND = "change_background";
	private static final String KEY_ORDER = "download_order";
	private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
	private static final String KEY_THEME = "night_theme";
	private static final String KEY_UPDATE_COUNT = "update_count_";
	private static final String KEY_NOT_READ_COUNT = "changduhao_not_read_";
	private static final String KEY_TAB_MAGAZINE_TIME = "tab_magazine_time";
	private static final String KEY_MAGAZINE_TIME = "magazine_time";
	private static final String KEY_INT = "new_mag_loaded";
	private static final String KEY_VERSION_FIRST_OPEN = "version_first_open_";
	private static final String KEY_HAS_SHOW_CHANGE_THEME = "has_show_change_theme";
	private static final String KEY_BOOKMARK = "bookmark_";
	private static final String KEY_RED_STATE = "red_state_";
	private static final String KEY_TOP_HEIGHT = "top_height";
	private static final String KEY_AWARD_ID = "award_id";
	private static final String KEY_AWARD_ID_CLICKED = "award_id_clicked";
	private static final String KEY_LATEST_ACTIVITY_TITLE = "latest_activity_title";
	private static final String KEY_LATEST_ACTIVITY_TITLE_CLICKED = "latest_activity_title_clicked";
	private static final String KEY_PERSONAL_PHONE = "personal_phone_";
	private static final String KEY_PERSONAL_SEX = "personal_sex_";
	private static final String KEY_PERSONAL_BIRTHDAY = "personal_birthday_";
	private static final String KEY_PERSONAL_ADDRESS = "personal_address_";
	private static final String KEY_PUSH_REG_ID = "push_reg_id";
	private static final String KEY_LIVE_REMIND = "live_remind_";
	private static final String KEY_FIRST_EDIT_SELF_CHANNEL = "first_edit_self_channel";
	private static final String KEY_MINE_TAG_NAME = "mine_tag_name_";
	private static final String KEY_COPY_STATE = "download_copy_state";
	private static final String KEY_FO = "download_order_seeded";
	private static final String KEY_FUNC_SWITCH = "func_switch";
	private static final String KEY_NEW_USER_CHECKED_INDEX = "new_user_checked_index";
	private static final String KEY_COMMUNITY_ID = "community_id";

	/**
	 * A null context falls back to the application context. Both overloads open the same file, so
	 * a value written through sp() can be read through sp(context), and the reverse.
	 */
	private static SharedPreferences sp(Context context) {
		if (context == null) {
			context = VivaApplication.getAppContext();
		}
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * For callers with no Context; this depends on VivaApplication.getAppContext returning a
	 * non-null context.
	 */
	private static SharedPreferences sp() {
		return sp(VivaApplication.getAppContext());
	}

	// ---- 漫画 ----

	public static void setComicClose(Context context, boolean close) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following get sees the new value, but write errors are never reported.
		sp(context).edit().putBoolean(KEY_COMIC_CLOSE, close).apply();
	}

	public static boolean getComicClose(Context context) {
		return sp(context).getBoolean(KEY_COMIC_CLOSE, false);
	}

	public static void setComicCurrentTime(Context context, String time) {
		sp(context).edit().putString(KEY_COMIC_CURRENT_TIME, time).apply();
	}

	public static String getComicCurrentTime(Context context) {
		return sp(context).getString(KEY_COMIC_CURRENT_TIME, "");
	}

	public static void setComicSharePreference(Context context, String json) {
		sp(context).edit().putString(KEY_COMIC_SHARE, json).apply();
	}

	public static String getComicSharePreference(Context context) {
		return sp(context).getString(KEY_COMIC_SHARE, "");
	}

	// ---- 换肤 ----

	public static void setIsChange(Context context, boolean isChange) {
		sp(context).edit().putBoolean(KEY_IS_CHANGE, isChange).apply();
	}

	public static boolean getIsChange(Context context) {
		return sp(context).getBoolean(KEY_IS_CHANGE, false);
	}

	// ---- 频道、杂志、自媒体的本地顺序（按用户） ----

	private static void saveList(Context context, String key, ArrayList<Subscription> list) {
		// A null list is stored as the empty JSON array "[]", so the key exists after any save.
		sp(context).edit().putString(key, new Gson().toJson(list == null ? new ArrayList<Subscription>() : list))
				.apply();
	}

	private static ArrayList<Subscription> readList(Context context, String key) {
		// A missing key, JSON that parses to null and JSON that fails to parse all give a new
		// empty list, so callers never get null.
		String json = sp(context).getString(key, null);
		if (json == null) {
			return new ArrayList<Subscription>();
		}
		try {
			// The anonymous TypeToken keeps the element type at runtime, so Gson builds
			// Subscription objects rather than generic maps.
			ArrayList<Subscription> list = new Gson().fromJson(json, new TypeToken<ArrayList<Subscription>>() {
			}.getType());
			return list == null ? new ArrayList<Subscription>() : list;
		} catch (Exception e) {
			return new ArrayList<Subscription>();
		}
	}

	public static void saveMagListKey(Context context, int uid, ArrayList<Subscription> list) {
		// The uid is appended in decimal, for example uid 42 gives "mag_list_42"; interest and
		// self-media lists use their own prefixes, so the three lists never share a key.
		saveList(context, KEY_MAG_LIST + uid, list);
	}

	public static ArrayList<Subscription> getMagListKeyByUid(Context context, int uid) {
		return readList(context, KEY_MAG_LIST + uid);
	}

	public static boolean hasMagInfo(Context context, int uid) {
		// Checks only that the key is present: this is true after any save, including an empty
		// list, even if the stored JSON would not parse.
		return sp(context).contains(KEY_MAG_LIST + uid);
	}

	public static void saveInterestListKey(Context context, int uid, ArrayList<Subscription> list) {
		saveList(context, KEY_INTEREST_LIST + uid, list);
	}

	public static ArrayList<Subscription> getInterestListKeyByUid(Context context, int uid) {
		return readList(context, KEY_INTEREST_LIST + uid);
	}

	public static boolean hasInterestInfo(Context context, int uid) {
		return sp(context).contains(KEY_INTEREST_LIST + uid);
	}

	public static void saveSelfMediaListKey(Context context, int uid, ArrayList<Subscription> list) {
		saveList(context, KEY_SELF_MEDIA_LIST + uid, list);
	}

	public static ArrayList<Subscription> getSelfMediaListKeyByUid(Context context, int uid) {
		return readList(context, KEY_SELF_MEDIA_LIST + uid);
	}

	public static boolean hasSelfMediaInfo(Context context, int uid) {
		return sp(context).contains(KEY_SELF_MEDIA_LIST + uid);
	}

	public static void setIsFirstOpenInterest(Context context, boolean first) {
		sp(context).edit().putBoolean(KEY_FIRST_OPEN_INTEREST, first).apply();
	}

	public static boolean getIsFirstOpenInterest(Context context) {
		// Defaults to true, so a fresh install or cleared data counts as the first open until
		// false is written.
		return sp(context).getBoolean(KEY_FIRST_OPEN_INTEREST, true);
	}

	public static void setIsFirstOpenMagazine(Context context, boolean first) {
		sp(context).edit().putBoolean(KEY_FIRST_OPEN_MAGAZINE, first).apply();
	}

	public static boolean getIsFirstOpenMagazine(Context context) {
		return sp(context).getBoolean(KEY_FIRST_OPEN_MAGAZINE, true);
	}

	/** 用户自己改过“我的”频道名之后为 true，此后昵称变化不再改频道名。 */
	public static boolean getFirstEditSelfChannel(Context context) {
		return sp(context).getBoolean(KEY_FIRST_EDIT_SELF_CHANNEL, false);
	}

	public static void setMineTagName(Context context, String name, int uid) {
		sp(context).edit().putString(KEY_MINE_TAG_NAME + uid, name).apply();
	}

	public static String getMineTagName(Context context, int uid) {
		return sp(context).getString(KEY_MINE_TAG_NAME + uid, "");
	}

	public static void setNewUserCheckedIndex(Context context) {
		// Writes only true; once set, isSetNewUserCheckedIndex stays true until the data is
		// cleared.
		sp(context).edit().putBoolean(KEY_NEW_USER_CHECKED_INDEX, true).apply();
	}

	public static boolean isSetNewUserCheckedIndex(Context context) {
		return sp(context).getBoolean(KEY_NEW_USER_CHECKED_INDEX, false);
	}

	// ---- 阅读背景、夜间模式 ----

	public static void setWhiteBackgound(Context context, int background) {
		sp(context).edit().putInt(KEY_WHITE_BACKGROUND, background).apply();
	}

	/** 文章页背景代码：1 白天，2、0、3、4 四种深色；默认白天。 */
	public static int getWhiteBackgound(Context context) {
		return sp(context).getInt(KEY_WHITE_BACKGROUND, 1);
	}

	/** 与 getWhiteBackgound 读同一个背景代码（0..4），用作深色颜色表的下标。 */
	public static int getBlackBackgound(Context context) {
		return getWhiteBackgound(context);
	}

	public static void setChangeBackgound(Context context, int background) {
		sp(context).edit().putInt(KEY_CHANGE_BACKGROUND, background).apply();
	}

	public static int getChangeBackgound(Context context) {
		return sp(context).getInt(KEY_CHANGE_BACKGROUND, 0);
	}

	public static void setTheme(boolean night) {
		// Uses the application context; getTheme reads false until setTheme(true) has been called.
		sp().edit().putBoolean(KEY_THEME, night).apply();
	}

	/** 是否夜间模式。 */
	public static boolean getTheme() {
		return sp().getBoolean(KEY_THEME, false);
	}

	public static void setHasShowChangeTheme(Context context) {
		// Always writes true; nothing in this class sets it back to false.
		sp(context).edit().putBoolean(KEY_HAS_SHOW_CHANGE_THEME, true).apply();
	}

	/** 当前版本第一次打开后置为 false（按版本号记）。 */
	public static void setCurrVersionIsFirstOpen(Context context) {
		// Because VivaApplication.sVersion is part of the key, each new version starts without an
		// entry and currVersionIsFirstOpen reports true again, while entries from earlier versions
		// stay in the file.
		sp(context).edit().putBoolean(KEY_VERSION_FIRST_OPEN + VivaApplication.sVersion, false).apply();
	}

	public static boolean currVersionIsFirstOpen(Context context) {
		return sp(context).getBoolean(KEY_VERSION_FIRST_OPEN + VivaApplication.sVersion, true);
	}

	// ---- 下载、杂志 ----

	public static void setOrder(Context context, int order) {
		sp(context).edit().putInt(KEY_ORDER, order).apply();
	}

	public static int getOrder(Context context) {
		return sp(context).getInt(KEY_ORDER, 1);
	}

	public static void setFO(Context context) {
		// A one-way flag, like setNewUserCheckedIndex: only true is ever written here, and getFO
		// defaults to false.
		sp(context).edit().putBoolean(KEY_FO, true).apply();
	}

	public static boolean getFO(Context context) {
		return sp(context).getBoolean(KEY_FO, false);
	}

	public static void setCopyState(Context context, boolean state) {
		sp(context).edit().putBoolean(KEY_COPY_STATE, state).apply();
	}

	public static boolean getCopyState(Context context) {
		return sp(context).getBoolean(KEY_COPY_STATE, false);
	}

	public static void setTabMagazineTime(Context context, long time) {
		// This timestamp and the one for setMagazineTime use separate keys; both read 0 until a
		// value is stored.
		sp(context).edit().putLong(KEY_TAB_MAGAZINE_TIME, time).apply();
	}

	public static long getTabMagazineTime(Context context) {
		return sp(context).getLong(KEY_TAB_MAGAZINE_TIME, 0);
	}

	public static void setMagazineTime(Context context, long time) {
		sp(context).edit().putLong(KEY_MAGAZINE_TIME, time).apply();
	}

	public static long getMagazineTime(Context context) {
		return sp(context).getLong(KEY_MAGAZINE_TIME, 0);
	}

	public static void setInt(Context context, int value) {
		sp(context).edit().putInt(KEY_INT, value).apply();
	}

	public static int getInt(Context context) {
		return sp(context).getInt(KEY_INT, 0);
	}

	/** 书签：用户 userId 在 magId（杂志或专辑）上读到的页；没有时为 -1。 */
	public static void setBookmark(Context context, int userId, String magId, int page) {
		// For example, userId 12 with magId "345" gives the key "bookmark_12_345", so each user
		// keeps a separate page for each magazine.
		sp(context).edit().putInt(KEY_BOOKMARK + userId + "_" + magId, page).apply();
	}

	public static int getBookmark(Context context, int userId, String magId) {
		return sp(context).getInt(KEY_BOOKMARK + userId + "_" + magId, -1);
	}

	// ---- 订阅更新数、未读数 ----

	public static void setUpdateCount(Context context, String userId, String id, int count) {
		// The key is prefix, user id, "_", id, for example "update_count_5_88"; the count reads 0
		// when it was never set.
		sp(context).edit().putInt(KEY_UPDATE_COUNT + userId + "_" + id, count).apply();
	}

	public static int getUpdateCount(Context context, String userId, String id) {
		return sp(context).getInt(KEY_UPDATE_COUNT + userId + "_" + id, 0);
	}

	public static void setChangDuHaoNotReadCount(Context context, String userId, String id, int count) {
		// Same key layout under a different prefix, so the update count and the unread count for
		// the same user and id never overwrite each other.
		sp(context).edit().putInt(KEY_NOT_READ_COUNT + userId + "_" + id, count).apply();
	}

	public static int getChangDuHaoNotReadCount(Context context, String userId, String id) {
		return sp(context).getInt(KEY_NOT_READ_COUNT + userId + "_" + id, 0);
	}

	// ---- 红点：换用户前存下，换回来时恢复 ----

	/** 把当前各红点的状态按用户 id 存起来。 */
	public static void saveRedsState(Context context, String userId) {
		// Reads from the config file and writes into viva_settings. A red dot key missing from the
		// config file is skipped, so nothing new is stored for it and any value saved earlier for
		// this user stays.
		SharedPreferences config = context.getSharedPreferences(CONFIG_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp(context).edit();
		for (String key : RED_KEYS) {
			if (config.contains(key)) {
				// For example, userId "5" with key K stores under "red_state_5_K"; the false
				// default never applies because contains was checked first.
				editor.putBoolean(KEY_RED_STATE + userId + "_" + key, config.getBoolean(key, false));
			}
		}
		// One apply for all keys, so the saved states are committed together.
		editor.apply();
	}

	/** 恢复该用户存下的红点状态；没存过的红点不变。 */
	public static void restoreRedsState(Context context, String userId) {
		SharedPreferences mine = sp(context);
		// The editor on the config file collects every restored key, and the single apply at the
		// end commits them together.
		SharedPreferences.Editor config = context.getSharedPreferences(CONFIG_PREF_NAME, Context.MODE_PRIVATE).edit();
		for (String key : RED_KEYS) {
			String saved = KEY_RED_STATE + userId + "_" + key;
			if (mine.contains(saved)) {
				// The value comes from the saved per-user entry; the false default is unused
				// because contains was checked.
				config.putBoolean(key, mine.getBoolean(saved, false));
			}
		}
		config.apply();
	}

	/** 社区页记下的用户 id；与当前登录 id 不同时社区页通知刷新。 */
	public static int getCommunityId(Context context) {
		return sp(context).getInt(KEY_COMMUNITY_ID, 0);
	}

	// ---- 界面尺寸 ----

	public static void setKeyboardHeight(Context context, int height) {
		sp(context).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
	}

	public static int getKeyboardHeight(Context context) {
		// Reads 0 until setKeyboardHeight has stored a height.
		return sp(context).getInt(KEY_KEYBOARD_HEIGHT, 0);
	}

	public static void setTopHeight(Context context, int height) {
		sp(context).edit().putInt(KEY_TOP_HEIGHT, height).apply();
	}

	public static int getTopHeight(Context context) {
		return sp(context).getInt(KEY_TOP_HEIGHT, 0);
	}

	// ---- 活动、奖品提示 ----

	public static void setAwardId(int awardId) {
		sp().edit().putInt(KEY_AWARD_ID, awardId).apply();
	}

	public static int getAwardId() {
		return sp().getInt(KEY_AWARD_ID, 0);
	}

	public static void setAwardIdClicked(boolean clicked) {
		// The award id and its clicked flag use separate keys, so storing a new id does not reset
		// the clicked flag.
		sp().edit().putBoolean(KEY_AWARD_ID_CLICKED, clicked).apply();
	}

	public static boolean getAwardIdClicked() {
		return sp().getBoolean(KEY_AWARD_ID_CLICKED, false);
	}

	public static void setLatestActivityTitle(String title) {
		sp().edit().putString(KEY_LATEST_ACTIVITY_TITLE, title).apply();
	}

	public static String getLatestActivityTitle() {
		return sp().getString(KEY_LATEST_ACTIVITY_TITLE, "");
	}

	public static void setLatestActivityTitleClicked(boolean clicked) {
		// Like the award pair, the clicked flag is kept apart from the title, and writing a new
		// title leaves the flag as it was.
		sp().edit().putBoolean(KEY_LATEST_ACTIVITY_TITLE_CLICKED, clicked).apply();
	}

	public static boolean getLatestActivityTitleClicked() {
		return sp().getBoolean(KEY_LATEST_ACTIVITY_TITLE_CLICKED, false);
	}

	public static void setFuncSwitch(String funcSwitch) {
		sp().edit().putString(KEY_FUNC_SWITCH, funcSwitch).apply();
	}

	// ---- 个人资料（按用户 id） ----

	public static void setPersonalSettingsPhone(String phone, int userId) {
		// This setter takes no Context and writes through sp(), while the getter takes one; both
		// open viva_settings, so uid 9 reads and writes "personal_phone_9" in the same file.
		sp().edit().putString(KEY_PERSONAL_PHONE + userId, phone).apply();
	}

	public static String getPersonalSettingsPhone(Context context, int userId) {
		return sp(context).getString(KEY_PERSONAL_PHONE + userId, "");
	}

	public static void setPersonalSettingsSex(int sex, int userId) {
		sp().edit().putInt(KEY_PERSONAL_SEX + userId, sex).apply();
	}

	public static int getPersonalSettingsSex(Context context, int userId) {
		// Reads 0 for a user whose sex was never saved.
		return sp(context).getInt(KEY_PERSONAL_SEX + userId, 0);
	}

	public static void setPersonalSettingsBirthday(String birthday, int userId) {
		sp().edit().putString(KEY_PERSONAL_BIRTHDAY + userId, birthday).apply();
	}

	public static String getPersonalSettingsBirthday(Context context, int userId) {
		return sp(context).getString(KEY_PERSONAL_BIRTHDAY + userId, "");
	}

	public static void setPersonalSettingsAddress(String address, int userId) {
		sp().edit().putString(KEY_PERSONAL_ADDRESS + userId, address).apply();
	}

	public static String getPersonalSettingsAddress(Context context, int userId) {
		return sp(context).getString(KEY_PERSONAL_ADDRESS + userId, "");
	}

	// ---- 推送、直播提醒 ----

	public static void savePushRegId(Context context, String regId) {
		sp(context).edit().putString(KEY_PUSH_REG_ID, regId).apply();
	}

	public static String getPushRegId(Context context) {
		// Returns an empty string, not null, when no registration id was saved.
		return sp(context).getString(KEY_PUSH_REG_ID, "");
	}

	public static void setLiveRemindState(Context context, String liveId, boolean remind) {
		// Uses one key per live, for example liveId "abc" gives "live_remind_abc"; the reminder
		// reads false for any live that was never set.
		sp(context).edit().putBoolean(KEY_LIVE_REMIND + liveId, remind).apply();
	}

	public static boolean getLiveRemindState(Context context, String liveId) {
		return sp(context).getBoolean(KEY_LIVE_REMIND + liveId, false);
	}
}
