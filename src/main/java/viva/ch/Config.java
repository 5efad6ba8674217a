/*
 * Holds app-wide settings and per-session state. A private SharedPreferences file, opened in the
 * constructor, backs most getters and setters, while plain fields hold values such as search
 * results, photo lists and message counts that clearData resets. Screen size and density are
 * cached in static fields and read lazily through DeviceUtil. Font size and night mode are copied
 * once from the older article-setting file, guarded by merge flags. It also decides whether to
 * open the update screen, loads the user's head icon from the content provider, tracks one
 * progress dialog at a time and appends diagnostic text to files on external storage.
 */
package viva.ch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import viva.ch.app.VivaApplication;
import viva.ch.bean.CalendarBean;
import viva.ch.bean.PhotoInfo;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.UpdateActivity;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.PersonalizedInfo;
import viva.ch.meta.me.UpdateInfoModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.me.UserPersonalInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.store.VivaDBContract;
import viva.ch.util.DeviceUtil;
import viva.ch.util.Log;
import viva.ch.widget.Dialog_Progress;

/**
 * 配置
 */
public class Config {
	public static final String COMMUNITY_NOTIFY = "community_notify";

	public static final String KEY_TEXTSIZE = "textsize";

	public static final String KEY_THEME_OLD = "theme";
	public static final String APP_SHARED_MERGE_THEME_COUNT = "app_shared_merge_theme_count";
	public static final String APP_SHARED_MERGE_TEXT_SIZE_COUNT = "app_shared_merge_text_size_count";
	public static final String PREF_ARTICLE_SETTING = "pref_article_setting";

	public static final String SHARE_PAGE_TYPE = "sharePage";
	public static final String SHOW_SHARE_BTN = "showShareBtn";
	public static final String OPEN_FROM_PUSH = "content_open_from_push";
	public static final String FLAG_CLEAN_KEEP = "clean_keep";

	public static final String MAX_PICK_COUNT = "max_pick_num";
	public static final int SHOW_PROGRESS = 0XFA;

	public static final String FROM_WHERE = "from_where";

	public static final int FROM_OTHER = 0x3E8;
	public static final int IS_FROM_OTHER = -1;
	public static final int IS_TO_OTHER = -1;
	public static final int FROM_HOT_MEDIA = 0x3E9;

	public static final int MYCOLLECTION_FRAGMENT = 1;
	public static final int SIGNE_FRAGMENT = 2;
	public static final int PROPERTYSHOP_FRAGMENT = 3;
	public static final int FEEDBACK_FRAGMENT = 4;
	public static final int SETTING_FRAGMENT = 5;
	public static final int FEEDBACK_FRAGMENT_ALL = 6;
	public static final String PHOTO_LIST = "photo_list";

	public static final String FONT_PATH_FZSSJW = "fonts/FZSSJW.TTF";

	/** 文本内容匹配规则 */
	public static final String REQ = "^[a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|\u2026|[wap.]|[www.]|[blog.]|[bbs.]|[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|[\uff08]|[\u2014\u2014]|[\uff09]|[(]|[)]|[?]|[@]|[(]|[:]|[;]|[\\w]|[\\w-]|[*]|[\\.]|[+]|[-]|[\u201c]|[_]|[=]|[\"]|[\u201d]|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$";

	/**
	 * 是否从我收藏的帖子过来，还是从栏目
	 * */
	public static final int IS_FROM_INTERNEST = 1;
	public static final int IS_FROM_MAG = 2;
	public static final int IS_FROM_DISCOVER = 3;
	public static final int IS_FROM_COMMUNITY = 4;
	public static final int IS_FROM_MY = 5;

	public static final int REQUEST_CODE = 12306;

	/**
	 * 是否是媒体号
	 * */
	public static final int IS_MEDIA = 10;

	public String AppIcon = "http://static.example/spider/do_not_delete/icon/cywh_share_icon_90.png";
	public String HeadIcon =  "http://static.example/spider/do_not_delete/icon/0524miao90.png";
	public static final String CITY_ADD_IN_SYN = "city_add_in_syn";
	/** 默认字体 */
	public static final int TEXTSIZE_SMALL = 1;
	public static final int TEXTSIZE_LARGE = 2;
	public static final int TEXTSIZE_HUGE = 3;
	public static final int TEXTSIZE_SURPASS = 8;
	public static final int TEXTSIZE_VERY = 7;
	public static final int TEXTSIZE_MEDIUM = 9;

	public boolean isReceiveGiftPackage = true;

	public static final String LOGIN_CHANGED_BROADCAST_FINAL = "viva.ch.login_changed_action_final";
	public static final String NEED_SHOW = "need_show";
	public static final String THREE_VIEW_HEADER_BROADCAST_FINAL = "viva.ch.three_view_header_broadcast_final";
	public static final String UPDATE_ACTION = "update_launcher_action";
	public static final String MAG_BROADCAST_FINAL = "viva.ch.mag_broadcast_final";
	public static final String MINE_BROADCAST_FINAL = "viva.ch.mine_broadcast_final";
	public static final String MINE_ITEM_BROADCAST_FINAL = "viva.ch.mine_item_broadcast_final";

	public static final String INTERNEST_KEY = "internest_key";
	public static final String MAG_KEY = "mag_broadcast_key";
	public static final String DISCOVER_KEY = "discover_key";
	public static final String MINE_KEY = "mine_key";
	public static final int HIDE_MINE_RED_POINT = 0xAF;
	public static final int CLICK_ME_ITEM = 0xFF00;
	public static final String isNeedShow = "isNeedShowThreeViewRedPoint";

	/**
	 * Kept only in memory, unlike the preference-backed values; together with dynamicMessageCount
	 * this drives isShowRedPoint.
	 */
	private int sysMsgCount = 0;
	private int dynamicMessageCount = 0;
	private int awardId = 0;
	private String latestActivityTitle = "";

	/**
	 * In-memory flag read by getHeadDotState; it starts true and is not persisted.
	 */
	private boolean headDataShow = true;

	/** 屏幕宽度 */
	public static int width;
	/** 屏幕高度 */
	public static int height;
	/**
	 * Starts at -1, and clearData sets it back to -1.
	 */
	public int toWhereIndexTag = -1;

	/**
	 * Per-key flags. getAllMemKey reports true only for keys explicitly set to true, and clearMap
	 * empties the map.
	 */
	private HashMap<Integer, Boolean> mem;
	public boolean isDownloaderPage = false;
	public ArrayList<PhotoInfo> photoList;

	public ArrayList<String> mPhotoPathList;
	public ArrayList<Subscription> mSearchResultList;
	public ArrayList<TopicItem> mTopicSearchResultList;
	public String mSearchKeyWord;
	public int count = 0;
	public boolean isTrade = false;
	public static float density;
	public static int densityDpi;
	public static final int TASK_GET_REWARD_ERR = -7203;
	public static final int TASK_NOT_FINISH = -7204;
	public boolean isAdShare = false;
	public boolean isBackground = false;
	public int initSDKCount = 0;
	public boolean showUpdate = false;
	public boolean isFromH5Link = false;

	/** sp */
	private SharedPreferences sp;
	/**
	 * One editor shared by every setter. A put reaches the file only when the setter then calls
	 * apply or commit.
	 */
	private SharedPreferences.Editor edit;

	/** 是否第一次渲染me页面 */
	public Boolean isFirstRefreshMine = true;

	public UserPersonalInfo mUserPersonalInfo;

	public static boolean isExit;

	public static final String FROM_ME = "from_me";
	public PersonalizedInfo personalizedInfo;
	public ShareModel shareModel;

	public static boolean redDotKeep;

	public static String selfMapKey = "self_media";
	public static boolean isFromShare = false;

	public String adShareDefaultContent = "朝阳区公共文化服务平台。";
	public static final int CONNECT_ERR_404 = 404;
	public static final int CONNECT_OK = 200;

	public static final String ACTION_ODP_VIEW = "viva.intent.action.odp_view";
	public Boolean isFeedLive4GShow = true;

	public static final int WX_CHECK_TOKEN_OK = 200;
	public static final int WX_CHECK_TOKEN_ERR = 404;
	public static final int WX_PARSE_USERINFO_FINISH = 0x0B;
	public static final int WX_PARSE_USERINFO_ERRO = 0x0C;
	public static final int WX_GET_OPENID_FINISH = 0x0D;

	/**
	 * Creates every list and the mem map up front, so callers can add to or clear them without
	 * null checks.
	 */
	public Config(Context context) {
		sp = context.getSharedPreferences("save_red_point_or_others_config",
				Context.MODE_PRIVATE);
		edit = sp.edit();
		isReceiveGiftPackage = true;
		photoList = new ArrayList<PhotoInfo>();
		mPhotoPathList = new ArrayList<String>();
		mSearchResultList = new ArrayList<Subscription>();
		mTopicSearchResultList = new ArrayList<TopicItem>();
		mem = new HashMap<Integer, Boolean>();
		headDataShow = true;
	}

	/** 缓存上传错误的次数 */
	public long getErrorBackCount() {
		// Returns 0 when no count was ever stored.
		return sp.getLong("error_back_to_server_count", 0);
	}

	public void setErrorBackCount(long current_count) {
		edit.putLong("error_back_to_server_count", current_count);
		edit.apply();
	}

	public int getWidth() {
		// Zero means not measured yet. The first read asks DeviceUtil through the application
		// context and caches the result in a static field shared by all instances; setting 0
		// forces a new measurement on the next read.
		if (width == 0) {
			width = DeviceUtil.getScreenWidth(VivaApplication.getAppContext());
		}
		return width;
	}

	public void setWidth(int Width) {
		width = Width;
	}

	public int getHeight() {
		// Same lazy caching as getWidth. A stored 0 triggers a new measurement.
		if (height == 0) {
			height = DeviceUtil.getScreenHeight(VivaApplication
					.getAppContext());
		}
		return height;
	}

	public void setHeight(int Height) {
		height = Height;
	}

	/**
	 * Sets each existing entry to false and then empties the map, so afterwards getAllMemKey
	 * returns false for every key.
	 */
	public void clearMap() {
		if (mem != null) {
			Iterator<Map.Entry<Integer, Boolean>> li = mem.entrySet().iterator();
			while (li.hasNext()) {
				Map.Entry<Integer, Boolean> next = li.next();
				mem.put(next.getKey(), false);
			}
			mem.clear();
		}
	}

	public void setMemKey(int key, boolean Init) {
		mem.put(key, Init);
	}

	/**
	 * A key that was never set yields false. The value cannot be null here because setMemKey boxes
	 * a primitive boolean.
	 */
	public boolean getAllMemKey(int postion) {
		return mem.containsKey(postion) && mem.get(postion) == true;
	}

	/** 获取手机像素密度 */
	public float getDensity() {
		// Lazily filled from DeviceUtil like the screen size; a density of 0 is treated as not yet
		// known.
		if (density == 0) {
			density = DeviceUtil.getDensity(VivaApplication
					.getAppContext());
		}
		return density;
	}

	public void setDensity(float dityn) {
		density = dityn;
	}

	/** 获取手机密度dpi */
	public int getDensityDpi() {
		// Same lazy read as getDensity, cached in a static field.
		if (densityDpi == 0) {
			densityDpi = DeviceUtil.getDensityDpi(VivaApplication
					.getAppContext());
		}
		return densityDpi;
	}

	public void setDensityDpi(int densityDpi) {
		Config.densityDpi = densityDpi;
	}

	public void setMeLayoutItemArr(String key) {
		edit.putString("me_layout_item_array", key);
		// Uses commit, which writes synchronously, whereas most setters here use the asynchronous
		// apply.
		edit.commit();
	}

	public String getMeLayoutItemArr() {
		return sp.getString("me_layout_item_array", "");
	}

	public void setWxAccessToken(String json) {
		// Null or empty input is ignored, so a saved token is never replaced by an empty value.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		edit.putString("wx_access_token", json);
		edit.apply();
	}

	public String getWxAccessToken() {
		return sp.getString("wx_access_token", "");
	}

	public void setWxOpenId(String openId) {
		// Null or empty input is ignored, keeping any previously stored id.
		if (TextUtils.isEmpty(openId)) {
			return;
		}
		edit.putString("wx_openid", openId);
		edit.apply();
	}

	public String getWxOpenId() {
		return sp.getString("wx_openid", "");
	}

	public void setGiftState() {
		// Only ever writes true. Nothing in this class resets the flag, and getGiftState defaults
		// to false.
		edit.putBoolean("client_is_get_gift", true);
		edit.apply();
	}

	public boolean getGiftState() {
		return sp.getBoolean("client_is_get_gift", false);
	}

	/**
	 * On the first call the merge flag is 0, so the size is read from the older
	 * PREF_ARTICLE_SETTING file (default TEXTSIZE_LARGE, 2) and copied here by setFontSize, which
	 * also sets the flag to 1. Example: if the old file holds 9, the method returns 9 and stores
	 * 9, and the next call reads 9 from this file only.
	 */
	public int getDefaultFontSize(Context ctx) {
		if (sp.getInt(APP_SHARED_MERGE_TEXT_SIZE_COUNT, 0) == 0) {
			int textSize = TEXTSIZE_LARGE;
			try {
				SharedPreferences spf = ctx.getSharedPreferences(
						PREF_ARTICLE_SETTING, Context.MODE_PRIVATE);
				textSize = spf.getInt(KEY_TEXTSIZE, TEXTSIZE_LARGE);
			} catch (Exception e) {
				// If reading the old file fails, TEXTSIZE_LARGE is used and the migration is still
				// marked as done.
				Log.w("config", e.getMessage());
			}

			setFontSize(textSize);
			return textSize;

		} else {
			return getFontSize();
		}
	}

	/**
	 * Sets the merge flag before storing, so any explicit size choice also stops later reads of
	 * the old file.
	 */
	public void setFontSize(int size) {
		setMergeTextSizeCount();
		edit.putInt(KEY_TEXTSIZE, size).apply();
	}

	private int getFontSize() {
		return sp.getInt(KEY_TEXTSIZE, TEXTSIZE_LARGE);
	}

	private void setMergeTextSizeCount() {
		edit.putInt(APP_SHARED_MERGE_TEXT_SIZE_COUNT, 1).apply();
	}

	/**
	 * Same one-time migration as getDefaultFontSize, but for the theme flag. It reads the old file
	 * through the application context rather than a passed one. Example: if the old file holds
	 * true, true is returned and saved, and the flag becomes 1.
	 */
	public boolean isNightMode() {
		if (sp.getInt(APP_SHARED_MERGE_THEME_COUNT, 0) == 0) {
			boolean isNightMode = false;
			try {
				SharedPreferences spf = VivaApplication.getAppContext()
						.getSharedPreferences(PREF_ARTICLE_SETTING,
								Context.MODE_PRIVATE);
				isNightMode = spf.getBoolean(KEY_THEME_OLD, false);
			} catch (Exception e) {
				Log.w("config", e.getMessage());
			}

			setNightMode(isNightMode);
			return isNightMode;
		} else {
			return isNightModeNew();
		}
	}

	private void setMergeThemeCount() {
		edit.putInt(APP_SHARED_MERGE_THEME_COUNT, 1).apply();
	}

	private boolean isNightModeNew() {
		return sp.getBoolean(KEY_THEME_OLD, false);
	}

	public void setNightMode(boolean bl) {
		// Marks the migration as done so isNightMode stops consulting the old file.
		setMergeThemeCount();
		edit.putBoolean(KEY_THEME_OLD, bl);
		edit.apply();
	}

	public void setTabIsNeedShow(String KEY, boolean need) {
		edit.putBoolean(KEY, need);
		edit.apply();
	}

	public boolean getTabIsNeedShow(String KEY) {
		return sp.getBoolean(KEY, false);
	}

	/**
	 * Maps tab indexes 0 to 3 onto the four tab keys; any other index stores nothing.
	 */
	public void saveTabState(int tabIndex, boolean needShow) {

		if (tabIndex == 0) {
			setTabIsNeedShow(INTERNEST_KEY, needShow);
		} else if (tabIndex == 1) {
			setTabIsNeedShow(MAG_KEY, needShow);
		} else if (tabIndex == 2) {
			setTabIsNeedShow(DISCOVER_KEY, needShow);
		} else if (tabIndex == 3) {
			setTabIsNeedShow(MINE_KEY, needShow);
		}
	}

	/**
	 * Returns true only when it actually starts UpdateActivity. Every earlier exit returns false.
	 */
	public boolean updateLogic(Context context) {
		// This static flag is checked first, so a second call while the update screen is already
		// showing does nothing.
		if (UpdateActivity.isShowing) {
			// 防止此时弹起两个更新对话框
			return false;
		}
		// 升级
		UpdateInfoModel model = VivaApplication.getUser(context)
				.getUpdateInfoModel();

		if (model == null || !model.isUpd()) {
			return false;
		}

		// For type 0, a per-version count lives in a separate preferences file. If the file has no
		// entry for the current version, all older entries are cleared; once the stored count is
		// above 2, the method gives up. This method only reads that count.
		if (model.getType() == 0) {
			SharedPreferences sf = context.getSharedPreferences(
					"update_preference", 8);
			if (!sf.contains(model.getVersion())) {
				sf.edit().clear().apply();
			}
			if (sf.getInt(model.getVersion(), 0) > 2) {
				return false;
			}
		}

		// Opens the screen only for data types 1 and 2, and only while the shared
		// VivaApplication.config has showUpdate false. FROM_ME is passed as false, and the model
		// travels as a Serializable extra under "updatemodel".
		if ((model.getDataType() == 2 || model.getDataType() == 1)
				&& !VivaApplication.config.showUpdate) {
			Intent mIntent = new Intent(context, UpdateActivity.class);
			mIntent.putExtra(FROM_ME, false);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("updatemodel", model);
			mIntent.putExtras(mBundle);
			context.startActivity(mIntent);
			return true;
		}
		return false;
	}

	/**
	 * Stores the item's popularize text under the item's id followed by "popularize". An empty
	 * value stores nothing and returns false, so callers can tell whether anything was saved.
	 */
	public boolean saveMeItemState(UserInfoModel item) {
		if (!TextUtils.isEmpty(item.getPopularize())) {
			edit.putString(item.getId() + "popularize", item.getPopularize());
			edit.apply();
			return true;
		}
		return false;
	}

	public String getMeItemState(UserInfoModel item) {

		// Returns an empty string when nothing was saved for this item id.
		return sp.getString(item.getId() + "popularize", "");
	}

	public boolean mathMeTabRedPointNeedShow() {
		if (getNeedShow()) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the flag only for items that carry popularize text, under the item's id followed by
	 * "needShow". getNeedShow reads the same key for the logged-in user.
	 */
	public void setNeedShow(UserInfoModel item, boolean need) {
		if (!TextUtils.isEmpty(item.getPopularize())) {
			edit.putBoolean(item.getId() + "needShow", need);
			edit.apply();
		}
	}

	/**
	 * Looks up the user for the current login id and reads that user's needShow flag, defaulting
	 * to false.
	 */
	public boolean getNeedShow() {
		UserInfoModel user = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(VivaApplication.getAppContext()));
		return sp.getBoolean(user.getId() + "needShow", false);
	}

	public void setUserType(int type) {
		edit.putInt("userinfo_type", type);
		edit.apply();
	}

	public int getUserType() {
		return sp.getInt("userinfo_type", 0);
	}

	/**
	 * Queries the user row for the current login id, then picks the image. A user_type above 1
	 * with an image URL loads it through GlideUtil; above 1 with no URL, it shows the logged-in
	 * placeholder; otherwise it shows the logged-out placeholder.
	 */
	public void loadHeadIcon(final Context context, final ImageView imgView) {
		if (context == null) {
			return;
		}
		String img = null;
		MeUserInfo item = new MeUserInfo();
		Cursor cur = null;
		try {
			String whereCause = "user_id =?";
			String arg = "" + Login.getLoginId(VivaApplication.getAppContext());
			cur = context.getContentResolver().query(VivaDBContract.USER_URI,
					null, whereCause, new String[] { arg }, null);
			// Only the first matching row is read. A query failure is printed and leaves item at
			// its initial values.
			if (cur != null && cur.moveToFirst()) {
				img = cur
						.getString(cur
								.getColumnIndex("user_image"));
				item.mImgUrl = img;
				item.mType = cur.getInt(cur
						.getColumnIndex("user_type"));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cur != null) {
				cur.close();
			}
		}
		if (item.mType > 0x1) {
			if (TextUtils.isEmpty(item.mImgUrl)) {
				imgView.setImageResource(R.drawable.me_default_img_login);
				return;
			} else {

				GlideUtil.loadUserImg(context, item.mImgUrl, 1f, imgView, 2);
			}
		} else {
			imgView.setImageResource(R.drawable.me_default_img_unlogin);
		}
	}

	/**
	 * Treats user types 2, 3, 4 and 5 as logged in. A missing user or any other type counts as
	 * logged out.
	 */
	public boolean isLogin() {
		boolean isLogin = false;
		UserInfoModel user = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(VivaApplication.getAppContext()));

		if (user == null) {
			return false;
		}

		int userType = user.getUser_type();
		isLogin = (userType == 2)
				|| (userType == 3)
				|| (userType == 4)
				|| (userType == 5);
		return isLogin;
	}

	/**
	 * The header height is 35.3% of the screen height, rounded. Example: a 1920-pixel screen gives
	 * 1920 × 0.353 = 677.76, which rounds to 678.
	 */
	public int getListHeaderHeight() {
		return (int) Math
				.round(VivaApplication.config.getHeight() * 0.353);
	}

	public void setLayoutParams(RelativeLayout rlt) {
		// Gives the layout full width and the computed header height, using FrameLayout
		// parameters.
		rlt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getListHeaderHeight()));
	}

	public void setNullLayoutHeight(View nullView) {
		// Uses AbsListView parameters, matching a view placed inside a list, with the same height
		// as the list header.
		nullView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						getListHeaderHeight()));
	}

	public void setCommunityRedState(boolean need) {
		edit.putBoolean("community_red_point_state", need);
		edit.apply();
	}

	public boolean getCommunityRedState() {
		// Defaults to true when the state was never saved.
		return sp.getBoolean("community_red_point_state", true);
	}

	/**
	 * Tracks the current progress dialog builder. Each show call dismisses the previous dialog
	 * first, so only one is tracked at a time.
	 */
	Dialog_Progress.Builder dialog;

	/**
	 * 显示进度对话框
	 * 
	 * @param in
	 *            提示文字的资源id
	 */
	public void showDialogP(int in, Context context) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// With a null context, the application context is used instead.
		if (context == null) {
			// 万一别人忘了写context
			context = VivaApplication.getInstance()
					.getApplicationContext();
		}
		// A finishing Activity cannot host a new dialog, so nothing is shown; any earlier dialog
		// has already been dismissed above.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new Dialog_Progress.Builder(context);
		// The message resource is resolved through the application context, not the passed one.
		dialog.setMessage(VivaApplication.getAppContext().getString(in));

		// A failure to show is only printed, and dialog keeps the new builder, so dismissDialogP
		// can still clear it.
		try {
			dialog.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param in
	 *            提示文字
	 */
	public void showDialogP(String in, Context context) {
		// Same steps as the resource-id overload, except the text is used as given.
		if (dialog != null) {
			dialog.dismiss();
		}

		if (context == null) {
			// 万一别人忘了写context
			context = VivaApplication.getInstance()
					.getApplicationContext();
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}

		dialog = new Dialog_Progress.Builder(context);
		dialog.setMessage(in);

		try {
			dialog.create().show();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Dropping the reference after dismissing makes repeated calls harmless.
	 */
	public void dismissDialogP() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public Map<String, String> infos = new HashMap<String, String>();
	/**
	 * Names of the Build fields that collectDeviceInfo copies into infos and that
	 * devicesNeedRecevierTouchEvent checks.
	 */
	private String[] devicesInfo = { "BRAND", "MANUFACTURER", "PRODUCT",
			"DEVICE" };
	private final String DEVICES = "Sony";

	/**
	 * Scans Build's declared fields by reflection and stores the four listed ones as strings in
	 * infos. Each field is read statically with get(null), and a field that fails is printed and
	 * skipped.
	 */
	public void collectDeviceInfo() {
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				String str = field.getName();
				if (TextUtils.isEmpty(str)) {
					continue;
				}
				if (field.getName().equals(devicesInfo[0])
						|| field.getName().equals(devicesInfo[1])
						|| field.getName().equals(devicesInfo[2])
						|| field.getName().equals(devicesInfo[3])) {
					infos.put(field.getName(), field.get(null).toString());

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false until collectDeviceInfo has filled infos. After that it returns true as soon
	 * as any of the four values equals DEVICES exactly, with case counting.
	 */
	public boolean devicesNeedRecevierTouchEvent() {
		if (infos.isEmpty()) {
			return false;
		}

		for (int i = 0; i < devicesInfo.length; i++) {
			String key = devicesInfo[i];
			if (infos.containsKey(key)) {
				String value = infos.get(key);
				if (TextUtils.isEmpty(value)) {
					continue;
				}
				if (value.equals(DEVICES)) {
					return true;
				}
			}
		}
		return false;
	}

	private final String CURRENT_CITY_NAME = "current_city_name";

	public long getPreLoginId() {
		// Stored as a long even though setPreLoginId takes an int; defaults to 0.
		return sp.getLong("pre_login_id", 0);
	}

	public void setPreLoginId(int id) {
		edit.putLong("pre_login_id", id);
		edit.apply();
	}

	public void setCurrentCity(String name) {
		// Null or empty names are ignored, so the last stored city is kept.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		edit.putString(CURRENT_CITY_NAME, name).apply();

	}

	public String getCurrentCity() {
		return sp.getString(CURRENT_CITY_NAME, "");
	}

	/**
	 * Orders Subscriptions by ascending specialIndex. A null on either side compares as equal.
	 */
	class MyCompair implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {
			if (object1 == null || object2 == null) {
				return 0;
			}
			Subscription s1 = (Subscription) object1;
			Subscription s2 = (Subscription) object2;
			if (s1 == null || s2 == null) {
				return 0;
			}
			if (s1.getSpecialIndex() > s2.getSpecialIndex()) {
				return 1;
			} else if (s1.getSpecialIndex() < s2.getSpecialIndex()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * 排序
	 * 
	 * @param l
	 */
	public void sort(ArrayList<Subscription> l) {
		// Sorts the list in place. Collections.sort is stable, so subscriptions with equal
		// specialIndex keep their original order.
		Collections.sort(l, new MyCompair());
	}

	/**
	 * Checks up to 100 running tasks for one whose top and base activities are both in package
	 * viva.ch and which holds more than one activity. On recent Android versions getRunningTasks
	 * reports only the caller's own tasks.
	 */
	public boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo current : info) {
			if (current.topActivity.getPackageName().equals("viva.ch")
					&& current.baseActivity.getPackageName().equals("viva.ch")
					&& current.numActivities > 1) {
				return true;
			}
		}
		return false;
	}

	public static final String CITY_CACHE_DATA = "viva_city_cache_data";

	public String fileNameServer = "subInfo.txt";
	public String fileNameDB = "subInfoDB.txt";
	public String fileNameWX_err = "WX_err.txt";
	public String fileNameWX_ok = "WX_ok.txt";
	public String fileNameWX_finish = "WX_finish.txt";
	public String fileNameWX_parse_err = "WX_finish_parse_err.txt";

	/**
	 * Builds the path in a fixed directory under external storage and deletes the file.
	 * File.delete returns false rather than throwing when the file is absent, and that result is
	 * ignored here.
	 */
	public void deleteFile(String filename) throws IOException {
		File file = null;
		File dirs = new File(Environment.getExternalStorageDirectory(),
				"viva5/liuhao");
		file = new File(dirs, filename);
		if (file.exists()) {
			file.createNewFile();
		}
		file.delete();
	}

	/**
	 * Writes only when external storage is mounted, creating the directory if needed. Each call
	 * appends five newlines, a timestamp in yyyy-MM-dd HH:mm:ss:SSS form, a newline, then
	 * currentData. Any exception is printed and swallowed.
	 */
	public String saveLoginInfo2File(String currentData, String filename) {
		String errDesc = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File dirs = new File(Environment.getExternalStorageDirectory(),
						"viva5/liuhao");
				if (!dirs.exists()) {
					dirs.mkdirs();
				}
				File file = new File(dirs, filename);
				if (file.exists()) {
					file.createNewFile();
				}

				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss:SSS");

				String d = format.format(new Date(System.currentTimeMillis()));

				// getBytes uses the platform default charset for the appended text.
				String write = "\n" + "\n" + "\n" + "\n" + "\n" + d + "\n"
						+ currentData;
				// The true flag opens the file in append mode, so earlier entries are kept; the
				// stream is closed in finally even if the write fails.
				FileOutputStream out = new FileOutputStream(file, true);
				try {
					out.write(write.getBytes());
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errDesc;
	}

	public void setWXCode(String code) {
		// Null or empty codes are ignored, so the stored code is not cleared.
		if (TextUtils.isEmpty(code)) {
			return;
		}
		edit.putString("wx_app_code", code);
		edit.apply();
	}

	public String getWXCode() {
		// Falls back to VivaApplication.WX_CODE when no code was saved.
		return sp.getString("wx_app_code", VivaApplication.WX_CODE);
	}

	public void setLastTime(long time) {
		// A time of 0 is ignored, so only a nonzero time replaces the stored value; getLastTime
		// returns 0 until one is saved.
		if (time == 0) {
			return;
		}
		edit.putLong("pull_server_save_last_time", time);
		edit.apply();
	}

	public long getLastTime() {
		return sp.getLong("pull_server_save_last_time", 0);
	}

	public void setSysMsgCount(int count) {
		// Held only in memory and lost when the process ends.
		sysMsgCount = count;
	}

	public int getSysMsgCount() {
		return sysMsgCount;
	}

	public void setDynamicMessageCount(int count) {
		dynamicMessageCount = count;
	}

	public int getDynamicMessageCount() {
		return dynamicMessageCount;
	}

	public void setAwardId(int id) {
		awardId = id;
	}

	public int getAwardId() {
		return awardId;
	}

	public void setLatestActivityTitle(String s) {
		latestActivityTitle = s;
	}

	public String getLatestActivityTitle() {
		return latestActivityTitle;
	}

	public void setHeadDotState(boolean state) {
		headDataShow = state;
	}

	public boolean getHeadDotState() {
		return headDataShow;
	}

	public boolean isShowRedPoint() {
		// Either count above zero turns the dot on; zero or negative counts both count as none.
		return sysMsgCount > 0 || dynamicMessageCount > 0;
	}

	/**
	 * Resets the session fields on the shared VivaApplication.config instance, which is not
	 * necessarily this object. Preference values, the mem map, the dialog and the static screen
	 * metrics are left untouched.
	 */
	public void clearData() {
		VivaApplication.config.initSDKCount = 0;
		VivaApplication.config.showUpdate = false;
		VivaApplication.config.mPhotoPathList.clear();
		VivaApplication.config.mSearchResultList.clear();
		VivaApplication.config.mTopicSearchResultList.clear();
		VivaApplication.config.mSearchKeyWord = null;
		VivaApplication.config.isBackground = false;
		VivaApplication.config.count = 0;
		VivaApplication.config.toWhereIndexTag = -1;
		VivaApplication.config.isFromH5Link = false;
		VivaApplication.config.photoList.clear();
	}

	public CalendarBean dailySignatureData = null;
}
