/*
 * Base activity for the app's pages that handles shared lifecycle work. It sends page-enter and
 * page-leave pingbacks, with a dwell time measured from onStart to onStop. It listens for home-key
 * and screen broadcasts to decide whether AdHotActivity should open when the user comes back. When
 * the theme preference is on, it lays a tinted overlay over the whole window. The static
 * onPauseTime is shared by every instance: the receiver stamps it when the user leaves, and
 * onResume or an unlock broadcast compares the time away with the ad interval, then clears it.
 */
package viva.ch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import viva.ch.R;
import viva.ch.activity.discover.DiscoverDetailActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.home.AudiovisualActivity;
import viva.ch.home.CommunityActivity;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.MagazineActivity;
import viva.ch.mine.activity.MeActivityMe;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.CreateArticleActivity;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.SystemBarTintManager;
import viva.ch.util.VideoHelper;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Intent extra key for a saved-state Bundle; onResume restores it once and removes it, and
     * getSavedState reads it.
     */
    private static final String KEY_SAVED_STATE = BaseFragmentActivity.class
            .getName() + ".savedState";
    
    /**
     * Page identifier sent with the pingbacks; while it is null, neither the enter nor the leave
     * event is sent.
     */
    public String pageID;
    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;
    /**
     * Static, so shared across all activities: the time the user left through the home key or
     * screen off, with 0 meaning no pending ad check.
     */
    public static long onPauseTime = 0;
    
    private WindowManager manager;

	private View view;

	protected SystemBarTintManager tintManager;

	public final int moveDistance = 20;
	public final int dividend = 10;
	public final int maxXEdg = 140;
	protected float startY;
	protected float startX;
	/**
	 * Set on a home press or screen off, with -1 meaning none; onResume reads it once and resets
	 * it.
	 */
	private long lastClickHomeTime = -1;
	protected float yMove;
	/** 滚动视图移动距离 */
	protected int disMove = 0;
	/** 是否左右移动 */
	protected boolean isHorizontal = false;
	/** 是否修改过状态栏颜色 */
	protected boolean hasChangeStatusBarColor = false;
	/** 标题栏的高度 */
	protected int titleBarHeight;
	/**
	 * Seconds away after a home press or screen off beyond which onResume marks a fresh home-page
	 * start and sends a return pingback.
	 */
	private static final int TIME_INTERVAL = 30;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The theme is set before super.onCreate so it applies before the window and views are
	    // built.
	    setTheme(R.style.AppTheme);
	    super.onCreate(savedInstanceState);
	    
	    /*系统home键*/
	    IntentFilter homeKeyEventIntentFilter = new IntentFilter(); 
	    homeKeyEventIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); 
	    homeKeyEventIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	    homeKeyEventIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
	    homeKeyEventIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
	    // Each instance registers its own receiver and unregisters it in onDestroy.
	    registerReceiver(mHomeKeyEventReceiver, homeKeyEventIntentFilter);
	    
		VivaApplication.isRunning = true;
		// The five home-tab activities get no overlay; article, record-set and create-article
		// pages get the fullscreen variant of the overlay flags.
		if (!(this instanceof InterestPageFragmentActivity)
				&& !(this instanceof MagazineActivity)
				&& !(this instanceof AudiovisualActivity)
				&& !(this instanceof CommunityActivity)
				&& !(this instanceof MeActivityMe)) {
			if (this instanceof ArticleActivity
					|| this instanceof RecordSetActivity
					|| this instanceof CreateArticleActivity) {
				showBlackBackground(true);
			} else {
				showBlackBackground();
			}
		}
	}
	
	@Override
    protected void onResume() {
	    // Runs before super.onResume. Example: with an ad interval of 300000 ms, returning 400000
	    // ms after leaving opens AdHotActivity, while returning after 100000 ms only clears the
	    // stamp, so the check fires once.
	    if(onPauseTime > 0){
    	    if(System.currentTimeMillis() - onPauseTime > GetAd.instance().getOpenDataInterval()){//离开时间超过广告间隔，则显示广告
    	    	onPauseTime = 0;
    	    	AdHotActivity.invoke(this);
    	    } else {
    	    	onPauseTime = 0;
    	    }
	    }
	    // A home press sets this so the unlock broadcast skips its ad check and leaves it to this
	    // method; clearing it here re-enables that branch.
	    isKeyHome = false;
        super.onResume();
        // The enter-home mark set on screen off is consumed here, and the background flag in
        // config is reset.
        if(GetAd.instance().getEnterHome()){
	        VivaApplication.config.isBackground = false;
	        GetAd.instance().setEnterHome(false);
        }
		final Intent intent = getIntent();
		final Bundle savedState = intent.getBundleExtra(KEY_SAVED_STATE);
		if (savedState != null) {
			// The extra is removed after restoring so later resumes do not apply the same state
			// again.
			onRestoreInstanceState(savedState);
			intent.removeExtra(KEY_SAVED_STATE);
		}

		pingBackEnterRecord();

		// A leave less than 3 seconds ago counts as not having left: lastLeaveTime is reset to 0,
		// which also lets the next onPause stamp it afresh.
		if (VivaApplication.lastLeaveTime > 0
				&& System.currentTimeMillis() - VivaApplication.lastLeaveTime < 3000) {
			VivaApplication.lastLeaveTime = 0;
		}

		if (lastClickHomeTime > 0) {
			// Whole seconds. Example: a return 45000 ms after leaving gives 45, which is above 30,
			// so a pingback with extra e46=1 is sent; 20000 ms gives 20 and nothing happens.
			long interval = (System.currentTimeMillis() - lastClickHomeTime) / 1000;
			lastClickHomeTime = -1;

			if (interval > TIME_INTERVAL) {

				VivaApplication.getInstance().isFirstStartHomePage = true;
				PingBackBean bean = new PingBackBean("00010001", "", pageID,
						"");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e46", "1");
				bean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(bean, this);
			}
		}
		
    }
	
	public boolean radioGroupClicked = false;
	Timer timer = null;
	TimerTask timerTask = null;
	/**
	 * Resets radioGroupClicked 200 ms later on a new Timer thread. Each call replaces timer and
	 * timerTask; the task cancels its own timer and clears the fields only if they still refer to
	 * it, so a newer call's timer is kept.
	 */
	public synchronized void closeState() {
		try {
			final Timer currentTimer = new Timer();
			timer = currentTimer;

			timerTask = new TimerTask() {
				@Override
				public void run() {
					radioGroupClicked = false;
					
					cancel();
					if (timerTask == this) {
						timerTask = null;
					}

					currentTimer.cancel();
					currentTimer.purge();
					if (timer == currentTimer) {
						timer = null;
					}
				}
			};
			timer.schedule(timerTask, 200);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The stamp is refreshed when unset or less than 20 minutes (1200000 ms) old; an older
		// stamp is left unchanged.
		if (VivaApplication.lastLeaveTime == 0 // 如果VivaApplication.lastLeaveTime未设置
				|| (System.currentTimeMillis() - VivaApplication.lastLeaveTime) < 1200000) {
			// 如果最后一次退出的时间小于20分钟，则更新这次退出时间
			VivaApplication.lastLeaveTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only sets the app-wide themeChanged flag and stores the tab index read from TabHome; it does
	 * not recreate the activity itself.
	 */
	public void restartSelf(int tabIndex) {
		VivaApplication.themeChanged = true;
		VivaApplication.tabIndex = TabHome.getTabIndex();
	}

	/**
	 * Returns null once onResume has consumed and removed the extra.
	 */
	public Bundle getSavedState() {
		return getIntent().getBundleExtra(KEY_SAVED_STATE);
	}
	
	/**
	 * 获取页面停留时间
	 * @return 停留毫秒数，不小于0
	 */
	public long getPageTimeDuration(){
		// Clamped to 0, e.g. after the first onStart, when the leave stamp is still 0 and lower
		// than the enter stamp.
		long interval = pageLeaveTimeMillis-pageEnterTimeMillis;
		if(interval<0) interval = 0;
		return interval;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		pageEnterTimeMillis = System.currentTimeMillis();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The leave stamp is taken before the leave pingback so that the e28 duration covers this
		// visible period.
		pageLeaveTimeMillis = System.currentTimeMillis();
		pingBackLeaveRecord();
	}
	
	@Override
	protected void onDestroy() {
		// The overlay is removed before the window is torn down; the receiver field is nulled so a
		// repeat call skips unregistering.
		hideBlackBackground(this);
        super.onDestroy();
        destoryInputManage();

        if(mHomeKeyEventReceiver != null){
	        unregisterReceiver(mHomeKeyEventReceiver);
	        mHomeKeyEventReceiver = null;
        }
    }
	
	/**
	 * 清理输入法缓存，防止出现reference leaks
	 */
	private void destoryInputManage(){
		try {
			// Looks up windowDismissed by name and invokes it with this window's token so the
			// input method releases its reference to the window; any exception is only printed.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			Class<InputMethodManager> clazz = InputMethodManager.class;
			Method windowDismissedMethod = clazz.getDeclaredMethod("windowDismissed", IBinder.class);
			windowDismissedMethod.invoke(imm, getWindow().getDecorView().getWindowToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 记录页面浏览pingback
	 */
	private void pingBackEnterRecord(){
		// Assigns a page ID for a few known subclasses. It leaves the ID as it is for
		// VPlayerActivity, for the interest page entered from settings, and for other subclasses
		// that set their own.
		if(this instanceof InterestPageFragmentActivity){
			if(!VivaApplication.isFromSettingFragment){
				pageID = "01107";
			} 
		} else if(this instanceof VPlayerActivity){
			
		} else if (this instanceof PictureActivity) {
			pageID = "01125";
		} else if(this instanceof UserLoginActivityNew){
			pageID = "01101";
		} else if(this instanceof DiscoverDetailActivity){
			pageID = "01150";
		}
		
		if(pageID!=null){
			PingBackBean bean = new PingBackBean("00030001", "", pageID, "");
			PingBackUtil.JsonToString(bean, this);
		}
	}
	
	/**
	 * 记录页面浏览离开事件
	 */
	private void pingBackLeaveRecord(){
		// For the interest page, the settings flag is consumed here and cleared instead of setting
		// the ID, so the next visit uses the normal ID.
		if(this instanceof InterestPageFragmentActivity){
			if(!VivaApplication.isFromSettingFragment){
				pageID = "01107";
			} else {
				VivaApplication.isFromSettingFragment = false;
			}
		}
		if(pageID!=null){
			PingBackBean bean = new PingBackBean("00030002", "", pageID, "");
			PingBackExtra extra = new PingBackExtra();
			// Dwell time in milliseconds from getPageTimeDuration.
			extra.setMap("e28", getPageTimeDuration()+"");
			bean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(bean, this);
		}
	}

	/***
	 * 
	 * 手指滑动顶部
	 * 
	 * @param event 手指滑动监听事件
	 * @param view 滑动布局
	 */
	protected void scrollTopBar(MotionEvent event, View view) {
		// Moves the view between scroll offset 0 (bar shown) and titleBarHeight (bar hidden),
		// tracking the offset in disMove. Callers pass every touch event; startY is re-based on
		// each move so disY is the change since the previous event, while yMove keeps the down
		// position.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			yMove = startY;
			startX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isHorizontal) {
				return;
			}
			int disY = (int) (event.getY() - startY);
			int disX = (int) (event.getX() - startX);
			// Upward drags are ignored until the finger is 30 px from the down point, or while the
			// move is more horizontal than vertical; the anchor is still re-based.
			int moveY = (int) Math.abs(event.getY() - yMove);
			if (disY < 0
					&& (moveY < 30 || Math.abs(disX) > Math
							.abs(disY))) {
				startY = event.getY();
				startX = event.getX();
				break;
			}
			if (disY < 0) {
				if (disMove < 0) {
					disMove = 0;
				} else if (disMove < titleBarHeight) {
					// Upward moves grow the offset by half the change, e.g. height 120, disMove 40
					// and disY -20 give 50; once it reaches the height it is clamped.
					disMove += -(disY / 2);
				} else if (disMove >= titleBarHeight) {
					disMove = titleBarHeight;
				}
				view.scrollTo(0, disMove);

			} else if (disY > 0) {
				if (disMove <= 0) {
					disMove = 0;
				} else if (disMove <= titleBarHeight) {
					// Downward moves shrink the offset by the full change, floored at 0. The view
					// only scrolls once the offset drops below half the height, snapping to 0;
					// e.g. height 120, disMove 70 and disY 20 give 50, which is under 60.
					disMove = (disMove > disY) ? disMove - disY : 0;

				} else if (disMove > titleBarHeight) {
					disMove = titleBarHeight;
				}
				if (disMove < titleBarHeight / 2) {
					disMove = 0;
					view.scrollTo(0, disMove);
				}
			}
			startY = event.getY();

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isHorizontal = false;
			// On release the offset snaps to the nearer end, and isHorizontal is reset for the
			// next gesture.
			if (disMove > titleBarHeight / 2) {
				disMove = titleBarHeight;
			} else {
				disMove = 0;
			}
			view.scrollTo(0, disMove);
			
			break;
		}
	}

    /**
     * Adds a disabled, non-focusable, non-touchable translucent View over the window, so touches
     * reach the page beneath. Only the first varargs element is read; it selects the fullscreen,
     * layout-in-screen flags. The view and manager are kept for hideBlackBackground.
     */
    private void showBlackBackground(boolean... isTransparentPages) {
	    
    	if(!SharedPreferencesUtil.getTheme()){
    		return;
    	}
    	
    	boolean isTransParentPage = false;
    	if(isTransparentPages.length > 0){
    		isTransParentPage = isTransparentPages[0];
    	}
    	
	    manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    
	    int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    	if(isTransParentPage){//兼容全屏的透明页面的闪动问题
    		flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    	}
    	
    	WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
    	          WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
    	          flag, PixelFormat.TRANSLUCENT);
    	wmParams.gravity = Gravity.CENTER;
	    
	    view = new View(this);
	    view.setEnabled(false);
	    view.setFocusableInTouchMode(false);
	    view.setFocusable(false);
		view.setBackgroundColor(getResources().getColor(R.color.color_a016160E));
	    
	    manager.addView(view, wmParams);
    }
	
	private void hideBlackBackground(Context context) {
		// Removes the overlay only if one was added; both fields are nulled so a second call does
		// nothing.
		if (view != null && manager != null) {
			manager.removeViewImmediate(view);
			manager = null;
			view = null;
		}
	}
	
	/**
	 * Handles the broadcasts registered in onCreate; the reason extra of
	 * ACTION_CLOSE_SYSTEM_DIALOGS tells a home press apart from other reasons.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason"; 
		String SYSTEM_HOME_KEY = "homekey";//home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key
		String SYSTEM_SCREEN_OFF = "screen_off";//screen off
		String SYSTEM_SCREEN_ON = "screen_on";//screen on
		String SYSTEM_USER_PRESENT = "user_present";//屏幕解锁
		
		@Override 
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction(); 
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { 
				String reason = intent.getStringExtra(SYSTEM_REASON); 
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) { 
					lastClickHomeTime = System.currentTimeMillis();
					// A home press always overwrites onPauseTime and sets isKeyHome, so only
					// onResume runs the ad check.
					isKeyHome = true;
					VivaPlayerInstance.onEnterHome();
					onPauseTime = System.currentTimeMillis();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) { 
				} else if (TextUtils.equals(reason, SYSTEM_SCREEN_OFF)) { 
					lastClickHomeTime = System.currentTimeMillis();
					if(onPauseTime == 0){
						onPauseTime = System.currentTimeMillis();
					}
					GetAd.instance().setEnterHome(true);
				} else if (TextUtils.equals(reason, SYSTEM_SCREEN_ON)) { 
				} else if (TextUtils.equals(reason, SYSTEM_USER_PRESENT)) { 
				//屏幕解锁
					if(onPauseTime > 0 && !isKeyHome){
						if(System.currentTimeMillis() - onPauseTime > GetAd.instance().getOpenDataInterval()){//离开时间超过广告间隔，则显示广告
							onPauseTime = 0;
			                AdHotActivity.invoke(BaseFragmentActivity.this);
						} else {
							onPauseTime = 0;
						}
					}
				} 
			}else if(action.equals(Intent.ACTION_SCREEN_OFF)){//锁屏
				lastClickHomeTime = System.currentTimeMillis();
				// Screen off keeps an earlier leave stamp and only sets one when none is pending.
				if(onPauseTime == 0){
					onPauseTime = System.currentTimeMillis();
				}
				GetAd.instance().setEnterHome(true);
				
			}else if(action.equals(Intent.ACTION_SCREEN_ON)){//开屏
				// When the screen turns on while a feed video is in full screen, the system UI is
				// hidden again.
				if(VideoHelper.isFeedFullScreen){
					VideoHelper.hideSystemUi(BaseFragmentActivity.this, null);
				}
				
			}else if(action.equals(Intent.ACTION_USER_PRESENT)){//开屏解锁完成
				// After an unlock with no home press, the same interval check as in onResume runs,
				// and the stamp is then cleared.
				if(onPauseTime > 0 && !isKeyHome){
					if(System.currentTimeMillis() - onPauseTime > GetAd.instance().getOpenDataInterval()){//离开时间超过广告间隔，则显示广告
						onPauseTime = 0;
		                AdHotActivity.invoke(BaseFragmentActivity.this);
					} else {
						onPauseTime = 0;
					}
				}
				
			}
		} 
	}; 
	
	/**
	 * True from a home press until the next onResume.
	 */
	private boolean isKeyHome = false;
	
	public SystemBarTintManager getTintManager(){
		return tintManager;
	}
	
	
	
	@Override
	public void finish() {
		super.finish();
		// The H5-link flag is cleared whenever any page finishes.
		VivaApplication.config.isFromH5Link = false;
	}

}
