/*
 * Runs once per process before any activity. It fills the static context and Config, starts
 * xUtils, registers a lifecycle counter for home activities and installs the crash handler. It
 * then restores the saved login into ChUserInfor, records screen size and version name, and starts
 * the ad setup. Pages share state through the public static fields and lists, and through the
 * instance returned by getInstance, so that state lives as long as the process; no method here
 * clears it.
 */
package viva.ch.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import viva.ch.BuildConfig;
import viva.ch.Config;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.activity.TabHome;
import viva.ch.ad.util.GetAd;
import viva.ch.application.ChUserInfor;
import viva.ch.meta.Login;
import viva.ch.meta.comic.Chapter;
import viva.ch.meta.comic.Comic;
import viva.ch.meta.comic.NewestListItem;
import viva.ch.meta.guidance.Subscription;
import viva.ch.model.ChModelUserInfo;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.service.ChLocationService;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChLocalUtil;
import viva.ch.util.ChVivaAppConfigUtils;
import viva.ch.util.CrashHandler;
import viva.ch.util.DeviceUtil;

/**
 * 应用入口：保存全局状态（当前用户、配置、各页面共享的列表），并在第一个页面之前完成初始化。
 */
public class VivaApplication extends Application {

	/** 服务器地址：唯一的设置，所有接口地址都由它拼出（系统属性 viva.server）。 */
	public static final String SERVER = System.getProperty("viva.server", "http://127.0.0.1:8080");

	/**
	 * Set in onCreate and null before it runs, so getAppContext and the DAO code that reads it
	 * only work after application start.
	 */
	public static Context context;
	/**
	 * Built in onCreate from context; getWidth and getHeight read through it and fail if called
	 * earlier.
	 */
	public static Config config;
	/**
	 * Starts as the build's version name; onCreate replaces it with the installed package's
	 * versionName, or keeps the build value if the package lookup fails.
	 */
	public static String sVersion = BuildConfig.VERSION_NAME;
	public static String sChannel = BuildConfig.FLAVOR;
	public static String sPackageName = BuildConfig.APPLICATION_ID;
	public static String sJPUSH_APPKEY;
	public static String WX_CODE = "";
	public static long lastLeaveTime;
	public static boolean isRunning;
	/**
	 * A plain flag, separate from the isAppRunning() method, which reads the home counter and not
	 * this field.
	 */
	public static boolean isAppRunning;
	public static boolean isFinish = true;
	public static boolean themeChanged;
	public static boolean isFromSettingFragment;
	public static boolean buglyIsOpen;
	public static boolean alreadyCheckPush;
	public static int tabIndex = -1;

	/**
	 * These shared lists are created once and reached through public static fields, so a page that
	 * changes one changes it for every other page.
	 */
	public static ArrayList<TopicBlock> listATopic = new ArrayList<TopicBlock>();
	public static Map<String, String> mapName = new HashMap<String, String>();
	public static ArrayList<Comic> listComicGirl = new ArrayList<Comic>();
	public static ArrayList<Comic> listComicBoy = new ArrayList<Comic>();
	public static ArrayList<Chapter> listChapter = new ArrayList<Chapter>();
	public static ArrayList<NewestListItem> newestList = new ArrayList<NewestListItem>();

	/**
	 * Assigned first in onCreate so getInstance and isAppRunning can reach the running
	 * application; null until then.
	 */
	private static VivaApplication instance;
	/**
	 * Cached login, filled lazily by getUser and replaced by setUser; both are synchronized on the
	 * class, so callers see one value.
	 */
	private static Login user;

	public boolean isFirstStartHomePage = true;
	public boolean isShowNetChangeDialog = true;
	public boolean isReConnect;
	public String tagModel;
	public Subscription mTagModel;
	public Subscription mVideoTagModel;
	public Subscription mSelfMediaTagModel;
	public Subscription mInterestTagModel;
	public int topicIndex = -1;
	/** 定位：各页面注册监听后 start，拿到位置后 stop */
	public ChLocationService locationService;
	private double latitude;
	private double longitude;
	/**
	 * Filled by addActivity under a name; adding the same name again replaces the earlier
	 * activity.
	 */
	private final Map<String, BaseFragmentActivity> homeActivity = new HashMap<String, BaseFragmentActivity>();
	/** ChTabActivity instances created and not yet destroyed (counted by HomeCount). */
	private int homes;

	@Override
	public void onCreate() {
		super.onCreate();
		// instance and context are set before anything else because the calls that follow (Config,
		// the crash handler, the local file read) all take context.
		instance = this;
		context = getApplicationContext();
		config = new Config(context);
		x.Ext.init(this);
		// Registered before the first activity is created, so the homes count starts at zero and
		// includes the first home.
		registerActivityLifecycleCallbacks(new HomeCount());
		CrashHandler.getInstance().init(context);
		// 恢复上次登录保存的用户信息（"userinfor"，登录、设置页写入）
		ChModelUserInfo savedUser = ChGsonUtil.jsonToBean(ChLocalUtil.getStrFromLocal(context, "userinfor"), ChModelUserInfo.class);
		// If nothing was saved, or the saved object has no data part, ChUserInfor is left as it
		// was.
		if (savedUser != null && savedUser.getData() != null) {
			ChUserInfor.instance().setCode(savedUser.getCode());
			ChUserInfor.instance().setMessage(savedUser.getMessage());
			ChUserInfor.instance().setData(savedUser.getData());
		}
		locationService = new ChLocationService(context);
		ChVivaAppConfigUtils.setScreenWidth(DeviceUtil.getScreenWidth(context));
		ChVivaAppConfigUtils.setScreenHeight(DeviceUtil.getScreenHeight(context));
		// Reads versionName of the installed package; on NameNotFoundException the build value
		// stays.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			sVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			sVersion = BuildConfig.VERSION_NAME;
		}
		// 广告服务的地址和广告列表在启动时准备好（后台进行），从任何页面进入都可用
		GetAd.instance().initAdSdk("VivaApplication");
	}

	public static VivaApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return context;
	}

	/** 当前用户；第一次取时从本地文件和数据库建出。 */
	public static synchronized Login getUser(Context context) {
		// Only the first call, or the first after setUser(null), reads from file; later calls
		// return the cached object whatever context is passed.
		if (user == null) {
			user = Login.createLoginFromFile(context);
		}
		return user;
	}

	public static synchronized void setUser(Login login) {
		user = login;
	}

	/** Whether the app's home (ChTabActivity) is open: the launcher, started over it, closes at once. */
	public static boolean isAppRunning() {
		// False before onCreate has run (instance null) and once every created ChTabActivity is
		// destroyed; two homes created and one destroyed leaves homes at 1, so true.
		return instance != null && instance.homes > 0;
	}

	public static boolean isMiPhone() {
		// Compares Build.MANUFACTURER with a fixed maker name, ignoring case.
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static int getVersionCode(Context context) {
		try {
			// Reads the installed versionCode; if the package cannot be found, the build's
			// VERSION_CODE is used.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return BuildConfig.VERSION_CODE;
		}
	}

	public static int getWidth() {
		return config.getWidth();
	}

	public static int getHeight() {
		return config.getHeight();
	}

	/**
	 * 用户自定义的顺序优先：custom 中仍在 all 里的按原顺序在前，all 中新出现的排在后面。
	 */
	public static ArrayList<Subscription> updateCustomSubscriptions(ArrayList<Subscription> custom,
			ArrayList<Subscription> all) {
		ArrayList<Subscription> result = new ArrayList<Subscription>();
		// Returns an empty list when all is null, even if custom has entries.
		if (all == null) {
			return result;
		}
		if (custom != null) {
			for (Subscription c : custom) {
				for (Subscription s : all) {
					// A custom entry matches an entry of all when both id and type are equal, and
					// the object from all is added, not the custom one. Example: custom [B, A] and
					// all [A, B, C] give [B, A] here and [B, A, C] after the second loop; a custom
					// entry missing from all is dropped.
					if (s.getId() == c.getId() && s.getType() == c.getType() && !result.contains(s)) {
						result.add(s);
					}
				}
			}
		}
		// Appends what custom did not claim, in the order of all; contains uses equals, so an
		// entry equal to one already added is skipped.
		for (Subscription s : all) {
			if (!result.contains(s)) {
				result.add(s);
			}
		}
		return result;
	}

	public String getAppVerison() {
		return sVersion;
	}

	/**
	 * Last latitude passed to setLocation; 0 until it is called.
	 */
	public double getTitude() {
		return latitude;
	}

	/**
	 * Last longitude passed to setLocation; 0 until it is called.
	 */
	public double getGitude() {
		return longitude;
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Map<String, BaseFragmentActivity> getHomeActivity() {
		return homeActivity;
	}

	public void addActivity(String name, BaseFragmentActivity activity) {
		homeActivity.put(name, activity);
	}

	/**
	 * Counts the open instances of the app's home, ChTabActivity. As the reader home, TabHome, opens,
	 * it asks Config.updateLogic for the update prompt, as TabHome does on the reader login's broadcast
	 * (TabHome.java:327), which TabHome misses when the login the launcher starts has ended before it.
	 * Before that login ends there is no update info; a prompt once shown is not shown again (showUpdate).
	 */
	private class HomeCount implements ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, Bundle state) {
			// Only ChTabActivity adds one; every other activity adds 0.
			homes += activity instanceof ChTabActivity ? 1 : 0;
			// The update check runs each time a TabHome is created, so a recreated TabHome asks
			// again.
			if (activity instanceof TabHome) {
				config.updateLogic(activity);
			}
		}

		public void onActivityDestroyed(Activity activity) {
			// Mirrors the increment, so homes returns to zero once every created home is
			// destroyed.
			homes -= activity instanceof ChTabActivity ? 1 : 0;
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}
	}

	public void sendMineBroadCast(boolean needShow, String action) {
		Intent intent = new Intent(action);
		// Receivers read the flag under the key "need_show".
		intent.putExtra("need_show", needShow);
		sendBroadcast(intent);
	}

	public void sendThreeViewHeaderRedPointBroadCast(boolean needShow) {
		sendMineBroadCast(needShow, Config.THREE_VIEW_HEADER_BROADCAST_FINAL);
	}

	public void sendMineItemBroadCast() {
		sendBroadcast(new Intent(Config.MINE_ITEM_BROADCAST_FINAL));
	}

	public void loginChangedBroadCast(boolean isMake) {
		Intent intent = new Intent(Config.LOGIN_CHANGED_BROADCAST_FINAL);
		// The flag travels as the extra "isMake".
		intent.putExtra("isMake", isMake);
		sendBroadcast(intent);
	}
}
