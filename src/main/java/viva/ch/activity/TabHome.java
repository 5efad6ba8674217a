/*
 * Runs the app's main tabbed home screen: a TabActivity that builds the information, video and
 * "me" tabs and a top title bar holding a floating ball view plus search and message icons.
 * onCreate builds the views through init, starts a periodic message-status heartbeat, registers
 * four broadcast receivers and schedules a deferred upload of downloaded-magazine records. The
 * heartbeat and the upload share one CompositeDisposable, so heartBeat's clear step also cancels a
 * pending upload. When both the stored flag and ChangeSkinService report a skin, tab icons,
 * backgrounds and the logo come from files in ChangeSkinService.skinFile; otherwise bundled
 * resources are used. Static tabHost, tabWidget and tabHomeInstance let other screens hide or show
 * the tab bar and finish this screen, and exitBy2Click clears them.
 */
package viva.ch.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solnorix.player.utils.VivaPlayerInstance;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import viva.ch.Config;
import viva.ch.R;
import viva.ch.ad.util.GetAd;
import viva.ch.app.InterestConfig;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.db.DownloadDAO;
import viva.ch.download.Download;
import viva.ch.download.DownloadService;
import viva.ch.fragment.MediaDiscoverFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.AudiovisualActivity;
import viva.ch.home.CommunityActivity;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.MagazineActivity;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.SubscriptionSet;
import viva.ch.mine.activity.MeActivityMe;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackData;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.service.ChangeSkinService;
import viva.ch.service.LoginTask;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.FileUtil;
import viva.ch.util.NetHelper;
import viva.ch.util.RedPointBR;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.SystemBarTintManager;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.util.VivaHttpUtil;
import viva.ch.util.image.VivaImageCache;
import viva.ch.widget.TabIndicator;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.ballAnim.BallSurfaceView;

/**
 * Description : tab首页
 */
@SuppressLint({ "RtlHardcoded", "InlinedApi" })
public class TabHome extends TabActivity implements TabHost.TabContentFactory, View.OnClickListener {
	// Set only by the login-result broadcast: false while a retry is started or login succeeds,
	// true once the retry budget is used up and login failed again.
	public static boolean isLoginFail;
	// Assigned in init and nulled by exitBy2Click; the static helpers hide, show and getTabIndex
	// read it from outside this instance.
	public static TabHost tabHost = null;
	// hide and show check it for null, so they do nothing after a full exit.
	static TabWidget tabWidget = null;
	// Published at the end of initView; invoke, confirmExit and exitBy2Click use it to finish the
	// running home screen.
	public static TabHome tabHomeInstance;
	// Built on the first addOrRemoveBall(true) and reused for every later ball view, so size and
	// margin are computed once.
	RelativeLayout.LayoutParams params;
	public RelativeLayout titleBar = null;
	private ImageView mImageTitle = null;
	private TextView mTextTile = null;

	private ImageView mSearchIcon = null;
	private ImageView mMessageIcon = null;
	private TextView mRedPoint;
	// addOrRemoveBall(true) replaces it with a new instance on each call, so delayed runnables
	// read the field when they run, not when they were posted.
	private BallSurfaceView ballView;
	// Time of the previous title-bar tap; a tap within 500 ms of it counts as a double tap.
	private long lastClickTime = 0;
	// Created during field initialisation, so it posts to the main thread; onDestroy removes
	// everything still queued on it.
	private Handler mHandler = new Handler();

	/**
	 * 1次心跳 = 120秒
	 */
	private static final int HEART_BEAT_INTERVAL = 120;

	// Each tab tag is a simple class name. It is set as the indicator view's tag, compared against
	// getCurrentTabView().getTag(), and used in onClick as the key into the home-activity map.
	private static final String TAB_TAG_INTEREST = InterestPageFragmentActivity.class.getSimpleName();
	private static final String TAB_TAG_MAGAZINE = MagazineActivity.class.getSimpleName();
	private static final String TAB_TAG_AUDIOVISUAL = AudiovisualActivity.class.getSimpleName();
	private static final String TAB_TAG_COMMUNITY = CommunityActivity.class.getSimpleName();
	private static final String TAB_TAG_ME = MeActivityMe.class.getSimpleName();

	// 状态栏
	private SystemBarTintManager tintManager;
	// Colour applied to the status bar on every tab change before the "me" branch overrides it; 0
	// as an ARGB int is fully transparent.
	private int titleBarBgColor = 0;
	// The dot view inside the "me" indicator; it is handed to RedPointBR and hidden by
	// meRedPoint(), so it is null until init has run.
	View meRedPoint;
	// One container for both the heartbeat and the magazine upload. After onDestroy calls dispose,
	// RxJava disposes anything added to it at once.
	CompositeDisposable disposable = new CompositeDisposable();
	// Skin logo scaled in init; when it stays null, the tab listener falls back to the bundled
	// logo resource.
	private Bitmap imageTitleBitmap;//首页title logo图

	/**
	 * 进入首页
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the activity is recreated for a theme change, the ad SDK is not initialised again.
		if (!VivaApplication.themeChanged) {
			GetAd.instance().initAdSdk(TAG);
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tab_home);
		tintManager = SystemBarTintManager.createSytemBarTintManager(this);
		// Adds the translucent theme overlay, if enabled, before the tabs are built;
		// showTBWhiteBackground removes it in onDestroy.
		showTBBlackBackground();
		// Zero enter and exit animations, so the home screen appears without a transition.
		this.overridePendingTransition(0, 0);
		// Must run before the RedPointBR is built below, because that receiver is given mRedPoint
		// and meRedPoint, which init looks up.
		initView();
		// 延迟启动心跳
		heartBeat(3,false);

		// The receiver gets this action from checkAndSetRedPoint, which onResume calls.
		IntentFilter intentFilter = new IntentFilter("viva.ch.three_view_header_broadcast_final");
		redPointBR = new RedPointBR(mRedPoint, meRedPoint, 5);
		registerReceiver(redPointBR, intentFilter);
		// 查询并下载皮肤，下次进入首页时生效（退出时 stopService）
		startService(new Intent(this, ChangeSkinService.class));
		// Also runs on a theme-change recreation; the work itself is delayed by seven seconds.
		upDownLoadMagMessage();
	}

	// After 7000 ms on the main handler, reads every Download record on an io thread. If there is
	// at least one, it sends them through putMagazineCollect. On result code 0 it deletes all
	// records, and it deletes the download folder only when that deletion reports success. An
	// empty list or a null result makes map return null, which RxJava 2 reports as an error; the
	// observer ignores results and errors alike.
	private void upDownLoadMagMessage() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The emitted empty string only triggers map; its value is never read.
				disposable.add(Observable.just("")
						.map(new Function<Object, Result<Void>>() {
							@Override
							public Result<Void> apply(@NonNull Object o) throws Exception {
								DownloadDAO downloadDAO = DAOFactory.getDownloadDAO();
								List<Download> downloadList = downloadDAO.getAllDownload();
								if (downloadList != null && downloadList.size() > 0) {
									HttpHelper httpHelper = new HttpHelper();
									// The array is sized to the list, so every record goes out in
									// one request.
									Result<Void> result = httpHelper.putMagazineCollect(downloadList.toArray(new Download[downloadList.size()]));
									if (result != null && result.getCode() == 0) {
										// Files are removed only after the database rows are gone,
										// so the folder is never cleared while records still point
										// at it.
										if (downloadDAO.deleteAllDownload()){
											FileUtil.deleteFileTree(FileUtil.instance().getVmagDownload());
										}
									}
									return result;
								}

								return null;
							}
						})
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeWith(new DisposableObserver<Result<Void>>() {
							@Override
							public void onNext(@NonNull Result<Void> result) {

							}

							@Override
							public void onError(@NonNull Throwable e) {
							}

							@Override
							public void onComplete() {
							}
						}));
			}
		}, 7000);
	}


	/**
	 * 心跳
	 * @param delay 延迟时间(秒)
	 * @param clear 是否取消
	 */
	void heartBeat(final int delay,final boolean clear){
		// Guard against calls after the container is gone; in practice it is never reassigned.
		if (disposable == null) return;
		// Disposes every subscription in the shared container, including a pending magazine
		// upload, so each call leaves at most one heartbeat running.
		disposable.clear();
		// clear=true means stop only, as used for the home key, screen off and exit.
		if (clear) {
			return;
		}

		// interval emits first after delay seconds and then every 120; heartBeat(3,false) ticks at
		// 3 s, 123 s, 243 s and so on. Each tick moves to the main thread before calling
		// getMessagesStatus.
		disposable.add(Observable
				.interval(delay,HEART_BEAT_INTERVAL, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<Long>() {
					@Override
					public void onNext(@NonNull Long aLong) {
						VivaHttpUtil.getMessagesStatus(true);// 心跳
					}

					@Override
					public void onError(@NonNull Throwable e) {
					}

					@Override
					public void onComplete() {
					}
				}));
	}

	// Builds the tabs and title bar, registers the three receivers, then publishes this instance
	// for the static helpers.
	public void initView() {
		// The stored flag is only a request; init forces it to false when
		// ChangeSkinService.getPic() reports no skin.
		boolean is4Xuser = SharedPreferencesUtil.getIsChange(this);
		init(is4Xuser);
		registerBroadCast();
		tabHomeInstance = TabHome.this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkAndSetRedPoint();
		VivaApplication.isRunning = true;
		if (tabHost == null || tabHost.getCurrentTabView() == null) {
			ballView.setBallVisibility(true);
		} else {
			String tag = (String) tabHost.getCurrentTabView().getTag();
			if (TAB_TAG_ME.equals(tag)) {
				ballView.setBallVisibility(false);
			} else {
				if (titleBar.getVisibility() == View.VISIBLE) {
					ballView.setBallVisibility(true);
				} else {
					ballView.setBallVisibility(false);
				}
			}
		}

	}

	// Hides the "me" tab's dot; it needs init to have set meRedPoint first.
	public void meRedPoint() {
		meRedPoint.setVisibility(View.GONE);
	}

	// Broadcasts whether the "me" tab dot should show; redPointBR, registered in onCreate,
	// receives it.
	public void checkAndSetRedPoint() {
		if (VivaApplication.config.mathMeTabRedPointNeedShow()) {
			VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(true);
		} else {
			VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(false);
		}
	}

	private BroadcastReceiver redPointBR;

	// Handles the magazine and mine "new" broadcasts, which map to tab indexes 1 and 3, and the
	// login-result broadcast, which may start one login retry.
	class MyBroadcastRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first broadcast after a theme change is swallowed and resets the flag, so
			// reskinning does not pop a "new" marker. The tab-change listener also clears this
			// flag, and whichever runs first uses it up.
			if (VivaApplication.themeChanged){
				//换肤时,不弹出New
				VivaApplication.themeChanged = false;
				return;
			}
			if (intent != null) {
				boolean boo = intent.getBooleanExtra("need_show", false);
				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) {
					return;
				}

				if (action.equals("viva.ch.mag_broadcast_final")) {
					setTabTag(1, boo);
				} else if (action.equals("viva.ch.mine_broadcast_final")) {
					setTabTag(3, boo);
				} else if (action.equals("update_launcher_action")) {
					boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
					/**
					 * 接收登录完成广播信息后的操作：登录失败时会尝试重新登录一次（只重试这一次，不然就会死循环了）
					 */
					if (!isSuccess) {
						// A retry starts only while LoginTask.loginCount is below 1. Otherwise the
						// failure is recorded and an error toast is shown.
						if (LoginTask.loginCount < 1) {
							isLoginFail = false;
							AppUtil.startTask(new LoginTask(TabHome.this), new String[0]);
						} else {
							isLoginFail = true;
							ToastUtils.instance().showTextToast(context, R.string.error_login);
						}
					} else {
						isLoginFail = false;
						// On success the config's post-login update runs with this activity.
						VivaApplication.config.updateLogic(TabHome.this);
					}
				}
			}
		}

		/**
		 * Returns early if the host or widget is missing or the index has no indicator; with one
		 * tab, tag 1 returns at once. On the current tab the dot is cleared and false is saved. On
		 * another tab the dot follows need_show. Tag 3 is skipped in both branches, so its state
		 * is never changed here.
		 */
		private void setTabTag(int tag, boolean need_show) {
			// 当需要显示New图标并且当前位于"我的"Tab时，不要显示
			if (tabHost == null || tabWidget == null || tabWidget.getChildCount() <= tag){
				return;
			}
			View tabView = tabWidget.getChildAt(tag);
			View tabTextView = tabView.findViewById(R.id.tab_indicator_have_new_message);
			if (tabHost.getCurrentTab() == tag) {
				if (tag != 3){// 我的红点不消除
					save(tag, false, tabTextView, View.GONE);
				}
			} else {
				if (tag != 3){// 我的红点不消除
					if (need_show) {
						save(tag, need_show, tabTextView, View.VISIBLE);
					} else {
						save(tag, need_show, tabTextView, View.GONE);
					}
				}

			}
		}

		/**
		 * Persists the state under the tab index and sets the dot's visibility, except for tag 3.
		 */
		private void save(int tag, boolean needShow, View tabTextView, int visible) {
			if (tag != 3)// 我的红点不处理
				tabTextView.setVisibility(visible);
			VivaApplication.config.saveTabState(tag, needShow);
		}
	}

	MyBroadcastRecever mMyBroadcastRecever;

	// Registers three receivers. Each one is unregistered in onDestroy, and unregisterReceiver
	// throws for a receiver that was never registered, so this must run once per created instance.
	private void registerBroadCast() {
		mMyBroadcastRecever = new MyBroadcastRecever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("viva.ch.mag_broadcast_final");
		filter.addAction("viva.ch.mine_broadcast_final");
		filter.addAction("update_launcher_action");
		this.registerReceiver(mMyBroadcastRecever, filter);

		// Home-key presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS; screen on and off drive the ball
		// and the heartbeat.
		IntentFilter filterForHome_Locker = new IntentFilter();
		filterForHome_Locker.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filterForHome_Locker.addAction(Intent.ACTION_SCREEN_OFF);
		filterForHome_Locker.addAction(Intent.ACTION_SCREEN_ON);
		this.registerReceiver(mHomeKeyEventReceiver, filterForHome_Locker);

		IntentFilter taskFilter = new IntentFilter();
		// A task-sync broadcast makes CommonUtils reload task data for this activity.
		taskFilter.addAction("viva_task_sync");
		this.registerReceiver(mSyncTaskReceiver, taskFilter);
	}

	// Passed to the ad SDK in onCreate; as a static final it is set before any instance exists.
	private static final String TAG = TabHome.class.getName();

	// Sets where to 1 so a fresh init selects the first tab. CLEAR_TOP reuses an existing home
	// screen in the task, and NEW_TASK allows starting from a non-activity context.
	public static void invokeFromOdp(Context context) {
		where = 1;
		Intent intent = new Intent(context, TabHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sourceODP", true);
		context.startActivity(intent);
	}

	// Same as invokeFromOdp, but first clears the config's isFromH5Link flag and adds no extra.
	public static void invokeFromHTML(Context context) {
		VivaApplication.config.isFromH5Link = false;
		where = 1;
		Intent intent = new Intent(context, TabHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void init(boolean is4Xuser) {
		// Skin assets are used only when both the stored flag and the skin service agree; a false
		// getPic() overrides the parameter.
		boolean themeChanged = ChangeSkinService.getPic();
		if (!themeChanged) {
			is4Xuser = themeChanged;
		}
		titleBar = (RelativeLayout) findViewById(R.id.home_title_bar);
		mImageTitle = (ImageView) findViewById(R.id.activity_tab_title); // 图片
		mTextTile = (TextView) findViewById(R.id.activity_tab_text_title); // 字符串
		mSearchIcon = (ImageView) findViewById(R.id.activity_tab_search); //搜索icon
		mMessageIcon = (ImageView) findViewById(R.id.activity_tab_news);
		mRedPoint = (TextView) findViewById(R.id.activity_tab_news_num);

		// Needs titleBar, looked up just above, because addOrRemoveBall removes from and adds to
		// it.
		addOrRemoveBall(true);

		mSearchIcon.setOnClickListener(this);
		mMessageIcon.setOnClickListener(this);
		titleBar.setOnClickListener(this);

		Intent newIntent;

		// The badge shows system plus dynamic message counts: 5 becomes " 5 " padded for width, 42
		// becomes "42", and 150 becomes "99+". A total of 0 or less hides it.
		int smc = VivaApplication.config.getSysMsgCount()
				+ VivaApplication.config.getDynamicMessageCount();
		if (smc > 0) {
			mRedPoint.setVisibility(View.VISIBLE);
			if (smc <= 9) {
				mRedPoint.setText(" " + smc + " ");
			} else if (smc <= 99) {
				mRedPoint.setText("" + smc);
			} else {
				mRedPoint.setText("99+");
			}
		} else {
			mRedPoint.setVisibility(View.GONE);
		}
		tabHost = getTabHost();
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();
		// 首页
		newIntent = new Intent(this, InterestPageFragmentActivity.class);
		// The extra carries the static isNew set by invoke, not the local is4Xuser.
		newIntent.putExtra("is4Xuser", isNew);
		TabIndicator label = new TabIndicator(this);
		// Skin icons come in pairs: "1w.png" for normal and "1cw.png" for pressed, combined by
		// setSelector. Drawable.createFromPath returns null for a file it cannot decode.
		if (is4Xuser) {
			String tabTitle = "资讯";
			String drawNormal = ChangeSkinService.skinFile + File.separator + "1w.png";
			String drawPress = ChangeSkinService.skinFile + File.separator + "1cw.png";

			Drawable drawableNormal = Drawable.createFromPath(new File(drawNormal).getAbsolutePath());
			Drawable drawablePresss = Drawable.createFromPath(new File(drawPress).getAbsolutePath());

			label.setLabel(tabTitle, setSelector(drawableNormal, drawablePresss));
		} else {
			label.setLabel("资讯", R.drawable.tab_insernest);
		}
		// Restores the persisted "new" dot for this tab from its config key.
		isNeedShow("internest_key", label);
		internest = tabHost.newTabSpec("资讯页").setContent(newIntent);
		label.setTag(TAB_TAG_INTEREST);
		internest.setIndicator(label);
		tabHost.addTab(internest);

		// 视频
		Intent video_content_intent = new Intent(this, AudiovisualActivity.class);
		video_content_intent.putExtra("currentIndex", 0);
		TabIndicator videoLabel = new TabIndicator(this);
		videoLabel.setTag(TAB_TAG_AUDIOVISUAL);
		if (is4Xuser) {
			String tabTitle = "视频";
			String drawNormal = ChangeSkinService.skinFile + File.separator + "3w.png";
			String drawPress = ChangeSkinService.skinFile + File.separator + "3cw.png";

			Drawable drawableNormal = Drawable.createFromPath(new File(drawNormal).getAbsolutePath());
			Drawable drawablePresss = Drawable.createFromPath(new File(drawPress).getAbsolutePath());

			videoLabel.setLabel(tabTitle, setSelector(drawableNormal, drawablePresss));
		} else {
			videoLabel.setLabel("视频", R.drawable.tab_video);
		}
		video = tabHost.newTabSpec("视频页面").setContent(video_content_intent);
		video.setIndicator(videoLabel);
		tabHost.addTab(video);
		isNeedShow("discover_key", videoLabel);

		// 社区
		Intent communityContentintent = new Intent();
		communityContentintent.putExtra("from_where", where);
		communityContentintent.setClass(this, CommunityActivity.class);
		TabIndicator communityLabel = new TabIndicator(this);
		communityLabel.setTag(TAB_TAG_COMMUNITY);

		// 我的
		Intent meContentIntent = new Intent(this, MeActivityMe.class);
		TabIndicator meLabel = new TabIndicator(this);
		meLabel.setTag(TAB_TAG_ME);
		if (is4Xuser) {
			String tabTitle = "我的";
			String drawNormal = ChangeSkinService.skinFile + File.separator + "5w.png";
			String drawPress = ChangeSkinService.skinFile + File.separator + "5cw.png";

			Drawable drawableNormal = Drawable.createFromPath(new File(drawNormal).getAbsolutePath());
			Drawable drawablePresss = Drawable.createFromPath(new File(drawPress).getAbsolutePath());
			meLabel.setLabel(tabTitle, setSelector(drawableNormal, drawablePresss));
		} else {
			meLabel.setLabel("我的", R.drawable.tab_my);
		}
		// Kept for RedPointBR and meRedPoint(); each TabIndicator carries its own
		// tab_indicator_have_new_message view.
		meRedPoint = meLabel.findViewById(R.id.tab_indicator_have_new_message);
		topic = tabHost.newTabSpec("我的页面").setContent(meContentIntent);
		topic.setIndicator(meLabel);
		tabHost.addTab(topic);

		// Records that the current version has now been opened.
		if (SharedPreferencesUtil.currVersionIsFirstOpen(this)) {
			SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
		}
		// On each tab switch the title goes back to text, the status bar tint resets and the ball
		// animation stops. The branch for the new tab then sets the title and player state; the
		// information tab shows the logo and restarts the animation, and the "me" tab hides the
		// bar and tints the status bar light grey. Any exception is swallowed.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(final String tabId) {
				try {
					final String currentTabTag = (String) tabHost.getCurrentTabView().getTag();
					mImageTitle.setVisibility(View.INVISIBLE);
					mTextTile.setVisibility(View.VISIBLE);
					if (tintManager != null){
						tintManager.setStatusBarTintColor(titleBarBgColor);
					}
					ballView.stopAnim();
					if (TAB_TAG_INTEREST.equals(currentTabTag)) {
						titleBar.setVisibility(View.VISIBLE);
						mImageTitle.setVisibility(View.VISIBLE);
						mTextTile.setVisibility(View.GONE);
						if (imageTitleBitmap != null) {
							mImageTitle.setImageBitmap(imageTitleBitmap);
						} else {
							mImageTitle.setImageResource(R.drawable.activity_tab_logo);
						}
						VivaPlayerInstance.onBackInit();

						ballView.startAnim();
					} else if (TAB_TAG_MAGAZINE.equals(currentTabTag)) {
						mTextTile.setText("杂志");
						titleBar.setVisibility(View.VISIBLE);
						VivaPlayerInstance.onBackInit();
						if (VivaApplication.config.getTabIsNeedShow("mag_broadcast_key")) {
							VivaApplication.config.setTabIsNeedShow("mag_broadcast_key", false);
							VivaApplication.getInstance().sendMineBroadCast(false, "viva.ch.mag_broadcast_final");
						}
					} else if (TAB_TAG_AUDIOVISUAL.equals(currentTabTag)){
						if (NetHelper.getNetType(TabHome.this).equals("mobile")){
							ToastUtils.instance().showTextToast(TabHome.this, "正在使用移动数据网络");
						}
						mTextTile.setText("视频");
						titleBar.setVisibility(View.VISIBLE);
						VivaPlayerInstance.onBackInit();
					} else if (TAB_TAG_COMMUNITY.equals(currentTabTag)) {
						mTextTile.setText("社区");
						titleBar.setVisibility(View.VISIBLE);
						VivaPlayerInstance.onBackInit();
					} else if (TAB_TAG_ME.equals(currentTabTag)) {
						mTextTile.setText("我的");
						titleBar.setVisibility(View.GONE);
						VivaPlayerInstance.onBackInit();
						if (tintManager != null){
							tintManager.setStatusBarTintColor(Color.parseColor("#F7F7F7"));
						}
					}
					// Waits 50 ms, as showTitle does, before hiding the ball on "me" or showing it
					// on other tabs. The information tab is left to the animation restarted above.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (TAB_TAG_ME.equals(currentTabTag)) {
								ballView.setBallVisibility(false);
							} else if (!TAB_TAG_INTEREST.equals(currentTabTag)) {
								ballView.setBallVisibility(true);
							}
						}
					}, 50);

					String pingbackcode = "";
					// 记录tab切换的状态
					if ((tabHost.getCurrentTab() == 1 || tabHost.getCurrentTab() > 2)
							&& tabHost.getCurrentTab() != 3 && tabHost.getCurrentTab() != 4) {
						VivaApplication.config.saveTabState(tabHost.getCurrentTab(), false);
					}
					// While a theme change is pending, the first tab event consumes the flag and
					// sends no pingback.
					if (!VivaApplication.themeChanged) {
						if (TAB_TAG_INTEREST.equals(currentTabTag)) {
							pingbackcode = "011550001";
						} else if (TAB_TAG_MAGAZINE.equals(currentTabTag)) {
							SharedPreferencesUtil.setTabMagazineTime(TabHome.this, System.currentTimeMillis());
							pingbackcode = "011550002";
						} else if (TAB_TAG_AUDIOVISUAL.equals(currentTabTag)) {
							pingbackcode = "011550003";
						} else if (TAB_TAG_COMMUNITY.equals(currentTabTag)) {
							VivaApplication.config.setCommunityRedState(false);
							pingbackcode = "011550005";
						}
						PingBackUtil.JsonToString(new PingBackBean(pingbackcode, "", "01155", ""), TabHome.this);
					} else {
						VivaApplication.themeChanged = false;
					}

				} catch (Exception e) {
				}
			}
		});

		// A pending VivaApplication.tabIndex, zero-based, wins over the static where, one-based,
		// and is reset to -1 so it is used once. With tabIndex 1, the check 1+1==2 selects tab 1
		// and shows the tab bar after 200 ms. where==2 does the same.
		if (VivaApplication.tabIndex != -1) {
			if (VivaApplication.tabIndex + 1 == 5) {
				tabHost.setCurrentTab(4);
			} else if (VivaApplication.tabIndex + 1 == 4) {
				tabHost.setCurrentTab(3);
			} else if (VivaApplication.tabIndex + 1 == 3) {
				tabHost.setCurrentTab(2);
			} else if (VivaApplication.tabIndex + 1 == 2) {
				// Brings the bottom bar back 200 ms after switching, in case it was hidden.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TabHome.show();
					}
				}, 200);
				tabHost.setCurrentTab(1);
			} else if (VivaApplication.tabIndex + 1 == 1) {
				// 首页
				tabHost.setCurrentTab(0);
			}
			VivaApplication.tabIndex = -1;
		} else if (where == 5) {
			tabHost.setCurrentTab(4);
		} else if (where == 4) {
			tabHost.setCurrentTab(3);
		} else if (where == 3) {
			tabHost.setCurrentTab(2);
		} else if (where == 2) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					TabHome.show();
				}
			}, 200);
			tabHost.setCurrentTab(1);
		} else if (where == 1) {
			// 首页
			tabHost.setCurrentTab(0);
		}
		// The skin logo is scaled by density/2: density 3.0 gives 1.5x, and 2.0 leaves it
		// unchanged.
		if (is4Xuser) {

			// 获取标签背景
			float density = getResources().getDisplayMetrics().density;
			float width = density / 2;
			Matrix matrixMag = new Matrix();
			matrixMag.postScale(width, width);

			String bottomUrl = ChangeSkinService.skinFile + "/0w.png"; // 底部背景
			String topUrl = ChangeSkinService.skinFile + "/topBg.png"; // 顶部栏

			// 确定背景
			Drawable drawableBottom = Drawable.createFromPath(bottomUrl);
			// setBackground exists from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				tabWidget.setBackground(drawableBottom);
			} else {
				tabWidget.setBackgroundDrawable(drawableBottom);
			}
			// 顶部背景
			Drawable drawableTop = Drawable.createFromPath(topUrl);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				titleBar.setBackground(drawableTop);
			} else {
				titleBar.setBackgroundDrawable(drawableTop);
			}


			// createBitmap with the matrix produces the scaled, filtered copy that the tab
			// listener reuses for the information tab.
			Bitmap bitmap = BitmapFactory.decodeFile(ChangeSkinService.skinFile + "/logo.png");
			imageTitleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixMag, true);
			mImageTitle.setImageBitmap(imageTitleBitmap);

			// The file "1icon.png" goes on the search icon and "3icon.png" on the message icon.
			Drawable messageDrawable = Drawable.createFromPath(ChangeSkinService.skinFile + "/1icon.png");
			mSearchIcon.setImageDrawable(messageDrawable);

			Drawable searchDrawable = Drawable.createFromPath(ChangeSkinService.skinFile + "/3icon.png");
			mMessageIcon.setImageDrawable(searchDrawable);

			// The ball draws the "2icon.png" bitmap and starts animating.
			Bitmap bitmap_subscription = BitmapFactory.decodeFile(ChangeSkinService.skinFile + "/2icon.png");
			ballView.setBitmap(bitmap_subscription);
			ballView.startAnim();

		} else {
			tabWidget.setBackgroundResource(R.drawable.tab_bottom_bar_day);
			ballView.startAnim();
			titleBar.getBackground();
		}
	}

	/**
	 * 实现Drawable的切换
	 */
	private Drawable setSelector(Drawable normal, Drawable pressed) {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(
				new int[] {
						-android.R.attr.state_focused, -android.R.attr.state_selected,
						-android.R.attr.state_pressed }, normal);
		bg.addState(
				new int[] {
						-android.R.attr.state_focused, android.R.attr.state_selected,
						-android.R.attr.state_pressed }, pressed);
		bg.addState(
				new int[] {
						android.R.attr.state_focused, -android.R.attr.state_selected,
						-android.R.attr.state_pressed }, pressed);
		bg.addState(
				new int[] {
						android.R.attr.state_focused, android.R.attr.state_selected,
						-android.R.attr.state_pressed }, pressed);
		bg.addState(
				new int[] {
                        android.R.attr.state_selected, android.R.attr.state_pressed }, pressed);
		bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		return bg;
	}

	// Static so other screens can hide the bottom bar. It does nothing when the widget is null
	// after exit or is not currently shown.
	public static void hide() {
		if (tabWidget != null && tabWidget.isShown()) {
			tabWidget.setVisibility(View.GONE);
		}
	}

	// Hides the title bar at once but the ball 200 ms later.
	public void hideTitle() {
		titleBar.setVisibility(View.GONE);
		// 延迟一下隐藏小球，防止闪现
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ballView.setBallVisibility(false);
			}
		}, 200);
	}

	// Static counterpart of hide; skips when the widget is null or already shown.
	public static void show() {
		if (tabWidget != null && !tabWidget.isShown()) {
			tabWidget.setVisibility(View.VISIBLE);
		}
	}

	// Needs a current tab view. The "me" tab keeps its title hidden, and the ball follows 50 ms
	// after the bar.
	public void showTitle() {
		String tag = (String) tabHost.getCurrentTabView().getTag();
		if (TAB_TAG_ME.equals(tag)) {
			// Me 页面不显示标题栏
			return;
		}
		titleBar.setVisibility(View.VISIBLE);
		// 延迟一下显示小球，防止闪现
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ballView.setBallVisibility(true);
			}
		}, 50);
	}

	// Set by invoke and passed to the first tab's intent.
	private static boolean isNew;
	// One-based tab requested by invoke or invokeFrom*; init reads it only when
	// VivaApplication.tabIndex is -1.
	private static int where;
	// On the home key, marks the app as backgrounded for the ad SDK and the config and stops the
	// heartbeat. Screen off removes the ball and stops the heartbeat; screen on adds a fresh ball
	// and restarts the heartbeat with a 3 s delay.
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					GetAd.instance().setEnterHome(true);
					GetAd.instance().setInterValid(false);
					VivaApplication.config.isBackground = true;
					heartBeat(3,true);
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
				}
			}
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// 熄屏时移除小球并停止心跳
				addOrRemoveBall(false);
				heartBeat(3,true);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// 亮屏时重新添加小球并启动心跳
				addOrRemoveBall(true);
				heartBeat(3,false);
			}
		}
	};

	private BroadcastReceiver mSyncTaskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CommonUtils.getCommonInstance().getTaskData(TabHome.this);
		}
	};

	TabHost.TabSpec internest, video, topic;

	// Stores the statics before starting, so the new instance's init reads them. When called from
	// settings, it finishes the old instance after starting the new one; startActivity returns
	// before the new onCreate, so tabHomeInstance still refers to the old screen.
	public static void invoke(Context context, boolean in, int where) {
		isNew = in;
		TabHome.where = where;
		startHome(context, in, where);
		if (VivaApplication.isFromSettingFragment) {
			if (tabHomeInstance != null) {
				tabHomeInstance.finish();
			}
		}
	}

	private static void startHome(Context context, boolean in, int where) {
		Intent intent = new Intent();
		intent.setClass(context, TabHome.class);
		intent.putExtra("is4Xuser", in);
		intent.putExtra("from_where", where);
		context.startActivity(intent);
	}

	// Shows or hides the label's "new" dot from the flag persisted under key.
	public synchronized void isNeedShow(String key, View label) {
		boolean need_show = VivaApplication.config.getTabIsNeedShow(key);
		final View tabView = label;
		View tabTextView = tabView.findViewById(R.id.tab_indicator_have_new_message);
		if (need_show) {
			tabTextView.setVisibility(View.VISIBLE);
		} else {
			tabTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		if (VivaApplication.config != null) {
			VivaApplication.config.clearData();
		}
		ToastUtils.instance().cancle();
		disposable.dispose();
		mHandler.removeCallbacksAndMessages(null);
		showTBWhiteBackground();
		unregisterReceiver(mMyBroadcastRecever);
		unregisterReceiver(mHomeKeyEventReceiver);
		unregisterReceiver(mSyncTaskReceiver);
		unregisterReceiver(redPointBR);
		VivaApplication.isRunning = false;
		VivaPlayerInstance.onViewDestroy();
		VivaImageCache.getInstance().VivaCheckImgCache();
		CommonUtils.getCommonInstance().stopLocate();
		CommonUtils.resetInstance();
		VivaGeneralUtil.clearVivaCache();
		SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
		super.onDestroy();
		if (tintManager != null){
			tintManager = null;
		}
	}

	// Written on the main thread and reset from the Timer thread 2000 ms later.
	private Boolean isExit = false;

	// The first call arms isExit and shows a toast, and a Timer disarms it after 2000 ms. A second
	// call while armed shuts down: a press at 0 s then one at 1.5 s exits, but a second press at
	// 2.5 s only arms again.
	public void exitBy2Click(Context context, String pingback) {
		if (!isExit) {
			isExit = true;
			if (context != null)
				ToastUtils.instance().showTextToast(context, R.string.quit_message);
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有再次按下返回键，则取消退出状态
		} else {
			VivaPlayerInstance.onViewDestroy();
			GetAd.instance().setEnterHome(true);
			GetAd.instance().exitAdSDK();
			GetAd.instance().destory();
			FileUtil.cleanFileUtil();
			VivaApplication.themeChanged = false;
			VivaApplication.tabIndex = -1;
			if (VivaApplication.config != null) {
				VivaApplication.config.clearData();
			}
			DownloadService.stopService(this);
			stopService(new Intent(this, ChangeSkinService.class));

			// Records the exit pingback with one extra field, then clears pending pingback data.
			PingBackBean pingBackBean = new PingBackBean("00010002", "", pingback, "");
			PingBackExtra pebe = new PingBackExtra();
			pebe.setMap("e47", "2");
			pingBackBean.setJsonBeanExtra(pebe);
			PingBackUtil.JsonToString(pingBackBean, context);

			PingBackData.instance().clearData(this);
			VivaApplication.getInstance().mTagModel = null;
			VivaApplication.getInstance().mInterestTagModel = null;
			VivaApplication.getInstance().mVideoTagModel = null;
			VivaApplication.getInstance().mSelfMediaTagModel = null;
			VivaApplication.getInstance().isFirstStartHomePage = false;
			VivaApplication.getInstance().topicIndex = -1;
			SharedPreferencesUtil.saveRedsState(this, Login.getLoginId(VivaApplication.getAppContext()) + "");
			cleanStatic();

			// Delay 0 with clear=true stops the heartbeat without scheduling a new one.
			heartBeat(0,true);

			ArrayList<SubscriptionSet> subscriptionSet = VivaApplication.getUser(this).getSubscriptionSet();
			if (null != subscriptionSet) {
				subscriptionSet.clear();
			}
			ArrayList<SubscriptionSet> discoverDetailSubscriptionSet = VivaApplication.getUser(this)
					.getDiscoverDetailSubscriptionSet();
			if (null != discoverDetailSubscriptionSet) {
				discoverDetailSubscriptionSet.clear();
			}
			// finish does not destroy the activity synchronously; onDestroy runs later and uses
			// instance fields, not the statics nulled below.
			if (tabHomeInstance != null) {
				tabHomeInstance.finish();
			}
			VivaApplication.getInstance().getHomeActivity().clear();

			// gif动画清除缓存
			GlideUtil.clearMemory(this);

			VivaApplication.isRunning = false;
			SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
			MediaDiscoverFragment.resetItem();
			// After these are null, hide and show do nothing until a new instance runs init.
			tabHomeInstance = null;
			tabWidget = null;
			tabHost = null;
			InterestConfig.mHandler = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	// A lighter exit: downloads stop only on request, and the same exit pingback and model
	// clearing run. The statics are kept, and the heartbeat ends when onDestroy disposes the
	// container.
	public void confirmExit(String pingback, boolean stopDownload) {
		if (stopDownload) {
			DownloadService.stopService(this);
		}
		PingBackBean pingBackBean = new PingBackBean("00010002", "", pingback, "");
		PingBackExtra pebe = new PingBackExtra();
		pebe.setMap("e47", "2");
		pingBackBean.setJsonBeanExtra(pebe);
		PingBackUtil.JsonToString(pingBackBean, this);
		PingBackData.instance().clearData(this);
		VivaApplication.getInstance().mTagModel = null;
		VivaApplication.getInstance().mInterestTagModel = null;
		VivaApplication.getInstance().mSelfMediaTagModel = null;
		VivaApplication.getInstance().mVideoTagModel = null;
		VivaApplication.getInstance().isFirstStartHomePage = false;
		VivaPlayerInstance.onViewDestroy();

		if (tabHomeInstance != null) {
			tabHomeInstance.finish();
		}
	}

	// Shared by the full exit and onTrimMemory; it empties the application's static collections
	// and the push-check flag.
	private void cleanStatic() {
		VivaApplication.listATopic.clear();
		VivaApplication.mapName.clear();
		VivaApplication.listChapter.clear();
		CollectionUtil.clearData();
		VivaApplication.alreadyCheckPush = false;// 清除推送
	}

	// Maps TabHost's "no tab" value of -1 to 0. It needs tabHost to be non-null.
	public static int getTabIndex() {
		int index = tabHost.getCurrentTab();
		if (index > -1) {
			return index;
		} else {
			return 0;
		}
	}

	// Restarts the heartbeat with its first tick immediately instead of after 3 s.
	public void resetHeart() {
		heartBeat(0,false);
	}

	// Search and messages each send a pingback and open their screens; messages also clears
	// Config.redDotKeep. The ball stops its animation and opens the hot-article screen.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_tab_search:
			PingBackUtil.JsonToString(new PingBackBean("011550007", "", "01155", "01104"), this);
			SearchActivity.invoke(this, "");
			break;
		case R.id.activity_tab_news:
			PingBackUtil.JsonToString(new PingBackBean("011550008", "", "01155", "01195"), this);
			Config.redDotKeep = false;
			Bundle bundle = new Bundle();
			MessagesActivity.invoke(this, bundle);
			break;
		case R.id.home_title_bar:
			// 双击标题栏回到顶部
			long time = System.currentTimeMillis();
			// Taps at 1000 and 1300 ms give 300 < 500, so the current tab's activity scrolls to
			// top. Taps at 1000 and 1700 ms only store 1700.
			if (time - lastClickTime < 500) {
				String currentTabTag = (String) tabHost.getCurrentTabView().getTag();
				BaseFragmentActivity activity = VivaApplication.getInstance().getHomeActivity().get(currentTabTag);
				if (activity instanceof InterestPageFragmentActivity) {
					((InterestPageFragmentActivity) activity).scrollTop();
				} else if (activity instanceof MagazineActivity) {
					((MagazineActivity) activity).scrollTop();
				} else if (activity instanceof AudiovisualActivity) {
					((AudiovisualActivity) activity).scrollTop();
				} else if (activity instanceof CommunityActivity) {
					((CommunityActivity) activity).scrollTop();
				}
				// Resetting to 0 stops a third quick tap from counting as a second double tap.
				lastClickTime = 0L;
			} else {
				lastClickTime = time;
			}
			break;
			case R.id.ball_view:
				PingBackUtil.JsonToString(new PingBackBean("011550009", "", "01155", "01203"), this);
				ballView.stopAnim();
				HotArticlePushActivity.invoke(this);
				break;

		default:
			break;
		}
	}

	// Overlay state: both are set only while the theme overlay is attached and are cleared when it
	// is removed.
	WindowManager manager = null;
	View tv = null;

	// 主题开启时在窗口上覆盖一层半透明遮罩
	public void showTBBlackBackground() {
		if (!SharedPreferencesUtil.getTheme()) {
			return;
		}
		if (manager == null) {
			manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		}
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
		        WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
		        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
		                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		localLayoutParams.gravity = Gravity.CENTER;
		// A new overlay view is made on each call, and only the latest one is kept in tv.
		tv = new View(this);
		tv.setEnabled(false);
		tv.setFocusableInTouchMode(false);
		tv.setFocusable(false);
		tv.setBackgroundColor(getResources().getColor(R.color.color_a016160E));
		manager.addView(tv, localLayoutParams);
	}

	public void showTBWhiteBackground() {
		// Removes the overlay synchronously and clears both references; any failure is ignored.
		if (manager != null && tv != null) {
			try {
				manager.removeViewImmediate(tv);
				tv = null;
				manager = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 系统内存紧张时清理缓存和静态数据
	 *
	 * @param level 内存整理级别
	 */
	@Override
	public void onTrimMemory(int level) {
		// Only the MODERATE, COMPLETE and BACKGROUND levels clear caches and statics; others such
		// as RUNNING_LOW go straight to super.
		if (level == ComponentCallbacks2.TRIM_MEMORY_MODERATE
				|| level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE
				|| level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
			CommonUtils.resetInstance();
			VivaGeneralUtil.clearVivaCache();
			cleanStatic();
		}
		super.onTrimMemory(level);
	}

	@Override
	public View createTabContent(String tag) {
		return null;
	}

	// Returns null after onDestroy.
	public SystemBarTintManager getTintManager(){
		return tintManager;
	}

	// Removes the current ball first, so at most one is attached. With add, it builds a fresh
	// clickable ball sized as a top_bar_height square with a 20 dp left margin.
	public void addOrRemoveBall(boolean add){
		titleBar.removeView(ballView);
		if (add) {
			ballView = new BallSurfaceView(TabHome.this);
			ballView.setId(R.id.ball_view);
			ballView.setOnClickListener(this);
			int toTopMargin =(int) getResources().getDimension(R.dimen.top_bar_height);
			if (params == null) {
				params = new RelativeLayout.LayoutParams(toTopMargin, toTopMargin);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.leftMargin = AndroidUtil.dip2px(TabHome.this, 20.0F);
			}
			titleBar.addView(ballView, params);
		}
	}
}
