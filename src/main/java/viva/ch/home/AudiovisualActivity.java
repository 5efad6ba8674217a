/*
 * Shows a pager of video channel pages, one ChannelFragment per type-4 subscription, with a row of
 * radio buttons kept in step with the pager. Each onResume calls reLoad, which rebuilds the tag
 * list from the user's subscriptions, or from one fixed default chosen by the "currentIndex"
 * extra. It then rebuilds the buttons and, when needed, the adapter, and posts delayed work that
 * selects the tab and lets the page initialise its data once per tag through firstLoadMap. Page
 * changes, pauses and player calls go to the live fragment at currTagIndex through the adapter's
 * weak-reference cache.
 */
package viva.ch.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.TabHome;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.NetworkUtil;
import viva.ch.service.LoginTask;
import viva.ch.util.AppUtil;
import viva.ch.util.Log;
import viva.ch.util.NetHelper;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.SystemBarTintManager;
import viva.ch.util.VideoHelper;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.MyFragmentStatePagerAdapter;
import viva.ch.widget.ToastUtils;

public class AudiovisualActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener{

	public static final String TAG = AudiovisualActivity.class.getName();

	/**
	 * Created in initAdapter and recreated by reLoad; its cache is the only route from this
	 * activity to the live ChannelFragment of a page.
	 */
	private ViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private HorizontalScrollView activity_audiovisual_scroller;
	/**
	 * Registered in onCreate for "update_launcher_action"; a successful update reloads the tags.
	 */
	private castReceiver mReceiver;
	// view
	private Button backBtn;
	private View header;
	private TextView title;
	private View scrollerContentView;
	// 网络问题
	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	/**
	 * Uid seen at the previous onResume; starting at -1 makes the first resume treat any other uid
	 * as a user change and build a fresh adapter.
	 */
	private int lastuid = -1;
	// 标签列表
	private ArrayList<Subscription> mTagModeList;
	/**
	 * Per tag id, whether the page still needs its first init: a missing entry counts as true,
	 * checkFirstLoad stores false, and the map is cleared on a user change or after a long
	 * absence.
	 */
	public HashMap<Integer, Boolean> firstLoadMap = new HashMap<Integer, Boolean>();
	// 选中标签
	private Subscription mTagModel;
	/**
	 * Main-thread handler used to delay tab selection and the first-load check until the new
	 * buttons and pages exist.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Pager index whose cached fragment receives forwarded calls such as stopVideo, closePlayer
	 * and play; set by reLoad and onPageSelected.
	 */
	private int currTagIndex = 0;
	/**
	 * Position of the selected subscription in the rebuilt list, or -1 when it is absent, which
	 * forces reLoad to make a new adapter.
	 */
	private int historyTagIndex;
	/**
	 * Read from the launch extras; picks which single default subscription is added when the user
	 * has no video subscriptions.
	 */
	private int currentIndex=-1;
	/**
	 * Decides, per touch event, whether dispatchTouchEvent also hands the event to scrollTopBar;
	 * scrollTopBarSwitch is fixed on ACTION_DOWN and gates it during moves.
	 */
	private boolean forDoScrollTopBar = false;
	private boolean scrollTopBarSwitch = true;

	/**
	 * Binds the views, hides the error layout and tab bar, and wires the back button; must run
	 * after setContentView, and the launching intent must carry an extras bundle.
	 */
	private void initView() {
		// 网络问题
		netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		mRadioGroup  = (RadioGroup) findViewById(R.id.activity_audiovisual_maincotains_secondary_categroy);
		activity_audiovisual_scroller = (HorizontalScrollView) findViewById(R.id.activity_audiovisual_scroller);
		// 列表部分布局
		mViewPager = (ViewPager) findViewById(R.id.activity_audiovisual_container);
		// progressbar
		progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
		loadInfoTv = (TextView) findViewById(R.id.interest_page_loadinfo);

		mTagModeList = new ArrayList<Subscription>();

		scrollerContentView = findViewById(R.id.rela_scroller_nav);
		scrollerContentView.setVisibility(View.GONE);
		// dispatchTouchEvent uses this height: a gesture that starts above it never scrolls the
		// top bar.
		titleBarHeight = (int) getResources().getDimension(R.dimen.homepage_category_bar_height);

		header = findViewById(R.id.me_header);
		title = (TextView)findViewById(R.id.me_center_title);
		title.setText(R.string.text_video);
		backBtn = (Button) findViewById(R.id.me_title);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The default of 0 covers only a missing key; a missing extras bundle still fails here.
		currentIndex = getIntent().getExtras().getInt("currentIndex",0);
	}

	/**
	 * mTagModel is read before initView so the first reLoad can find the previously selected
	 * subscription; initAdapter and initListener depend on views bound by initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audiovisual);
		mTagModel = VivaApplication.getInstance().mVideoTagModel;
		initView();
		initAdapter();
		initListener();

		// 更新动作
		mReceiver = new castReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_launcher_action");
		// Broadcasts with this action reach castReceiver, which reloads on success or shows the
		// error layout on failure.
		this.registerReceiver(mReceiver, filter);

		//状态栏设置
		tintManager = SystemBarTintManager.createSytemBarTintManager(this);
		if(tintManager != null){
			tintManager.setStatusBarTintColor(Color.parseColor("#F7F7F7"));
		}

	}

	/**
	 * Resets the loading and error views, then rebuilds mTagModeList from the user's
	 * subscriptions. With isLoadData true the existing adapter is kept when the previous selection
	 * is still in the list; otherwise a new adapter replaces it so every page is recreated.
	 */
	private void reLoad(boolean isLoadData) {
		// 隐藏待刷新界面
		netFailedLayout.setVisibility(View.GONE);
		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoTv.setVisibility(View.GONE);
		loadInfoTv.setText(R.string.homepage_loading);
		ArrayList<Subscription> videoTagModelList = new ArrayList<Subscription>();
		// 只保留视频类型的订阅
		ArrayList<Subscription> subscriptionsFromServices = VivaApplication
				.getUser(this).getmSubScription();
		// When the user has no subscription list, the previous mTagModeList is kept unchanged.
		if (subscriptionsFromServices != null) {
			for (Subscription sub : subscriptionsFromServices) {
				if (sub.getType() == 4) {
					videoTagModelList.add(sub);
				}
			}
			mTagModeList = videoTagModelList;
			Log.i(TAG, "从server中取数据...");
		}
		// With no type-4 subscriptions, four defaults are built but only the one matching
		// currentIndex is added, and its name becomes the title. For currentIndex 2 the list ends
		// up with one entry, id 491534; a value outside 0 to 3 adds nothing and the error layout
		// is shown below.
		if(mTagModeList.size()==0){
			Subscription subscription1=new Subscription();
			subscription1.setId(512889);
			subscription1.setName("原创");
			subscription1.setType(4);
			subscription1.setUid(Login.getLoginId(this));
			subscription1.setUser_id(Login.getLoginId(this));
			Subscription subscription2=new Subscription();
			subscription2.setId(930899);
			subscription2.setName("直播");
			subscription2.setType(4);
			subscription2.setUid(Login.getLoginId(this));
			subscription2.setUser_id(Login.getLoginId(this));
			Subscription subscription3=new Subscription();
			subscription3.setId(491534);
			subscription3.setName("文化");
			subscription3.setType(4);
			subscription3.setUid(Login.getLoginId(this));
			subscription3.setUser_id(Login.getLoginId(this));
			Subscription subscription4=new Subscription();
			subscription4.setId(903648);
			subscription4.setName("生活");
			subscription4.setType(4);
			subscription4.setUid(Login.getLoginId(this));
			subscription4.setUser_id(Login.getLoginId(this));
			if(currentIndex==0){
				title.setText(subscription1.getName());
				mTagModeList.add(subscription1);
			}else if(currentIndex==1){
				title.setText(subscription2.getName());
				mTagModeList.add(subscription2);
			}else if(currentIndex==2){
				title.setText(subscription3.getName());
				mTagModeList.add(subscription3);
			}else if(currentIndex==3){
				title.setText(subscription4.getName());
				mTagModeList.add(subscription4);
			}

		}
		// An empty list shows the retry layout and leaves the tabs and adapter as they were.
		if (mTagModeList == null || mTagModeList.size() == 0) {
			netFailedLayout.setVisibility(View.VISIBLE);
			return;
		}
		if (mTagModeList != null && mTagModeList.size() > 0) {
			// When the old selection is missing, selectTagObject falls back to the first tag.
			historyTagIndex = findSelTagIndexByObj();
			mTagModel = selectTagObject(historyTagIndex);
			// 按照标签生成单选按钮
			initRadioGroup(mTagModeList);
			// 不用每次都生成对象
			if (!isLoadData || historyTagIndex == -1) {
				mAdapter = new ViewPagerAdapter(
						getSupportFragmentManager(), AudiovisualActivity.this);
				mViewPager.setAdapter(mAdapter);
			} else {
				if (mAdapter == null) {
					mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), AudiovisualActivity.this);
					mViewPager.removeAllViews();
					mViewPager.setAdapter(mAdapter);
				}
			}
			// Makes the pager re-read getCount from the rebuilt list.
			mAdapter.notifyDataSetChanged();
			 // checkTagButton moves the pager and checks the button at once; the 20 ms delay lets
			 // selectTab run after the new buttons are laid out.
			 final int tagIndex = checkTagButton();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					selectTab(tagIndex);
				}

			}, 20);
			// 第一次进来，或用户标签没变化
			postCheckFirstLoad(mTagModel.getId(), tagIndex);
			// Set before any page change so that forwarded calls reach the page just selected.
			currTagIndex = tagIndex;
			// The tab bar stays hidden after every successful reload.
			hideRadioGroup();
		}

	}

	/**
	 * Matches on both id and type, returns the first match, and returns -1 when nothing is
	 * selected yet.
	 */
	private int findSelTagIndexByObj() {
		if (mTagModel != null) {
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (mTagModel.getId() == mTagModeList.get(i).getId()
						&& mTagModel.getType() == mTagModeList.get(i).getType()) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Also stores the result in mTagModel; needs a non-empty list because a negative index reads
	 * entry 0.
	 */
	private Subscription selectTagObject(int index) {
		if (index < 0) {
			mTagModel = mTagModeList.get(0); // 初始化显示，默认第一个对象中的内容
		} else {
			mTagModel = mTagModeList.get(index);
		}
		return mTagModel;
	}

	/**
	 * Falls back to index 0 when mTagModel is not in the list. The cast of the child relies on
	 * initRadioGroup having added one button per entry, which holds only when no entry is null.
	 */
	private int checkTagButton() {
		int indexFlag = 0;
		for (int i = 0; i < mTagModeList.size(); i++) {
			if (mTagModel.getId() == mTagModeList.get(i).getId()
					&& mTagModel.getType() == mTagModeList.get(i).getType()) {
				indexFlag = i;
				break;
			}
		}
		mViewPager.setCurrentItem(indexFlag);
		mRadioGroup.clearCheck();
		((RadioButton) mRadioGroup.getChildAt(indexFlag)).setChecked(true);
		return indexFlag;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the selection before super and copies it into the application so that reLoad in
		// the next onResume selects the same tag.
		if (savedInstanceState != null) {
			mTagModel = (Subscription) savedInstanceState
					.getSerializable("saveSub");
			VivaApplication.getInstance().mVideoTagModel = mTagModel;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 设置RadioGroup组，每个标签一个按钮
	 * 
	 * @param mdata
	 */
	private void initRadioGroup(final ArrayList<Subscription> mdata) {
		// A null list leaves the current buttons untouched.
		if (mdata == null) {
			return;
		}
		mRadioGroup.removeAllViews();
		int size = mdata.size();
		RadioButton rb;
		for (int i = 0; i < size; i++) {
			rb = (RadioButton) LayoutInflater.from(AudiovisualActivity.this).inflate(
					R.layout.homepage_radio_button, mRadioGroup, false);
			Subscription entry = mdata.get(i);
			if (entry != null) {
				// The button id equals its list index, which lets onPageSelected check a button by
				// pager position; a skipped null entry would shift child positions away from these
				// ids.
				rb.setId(i);
				rb.setText(entry.getName());
				// 放入tag
				rb.setTag(entry);
				// Each listener captures its own index, not the button's view id.
				rb.setOnClickListener(getOnItemClickListener(i));
				mRadioGroup.addView(rb);
			}
		}
		// Marks the first button as a placeholder; reLoad selects the real tab after its 20 ms
		// delay.
		selectTab(0);
	}

	/**
	 * The outer post plus the inner 100 ms delay run the check after messages already queued,
	 * giving the pager time to create the fragment so that getCacheObject can find it.
	 */
	private void postCheckFirstLoad(final int mTagId, final int nextIndex) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkFirstLoad(mTagId, nextIndex);
					}
				}, 100);
			}
		});

	}

	/**
	 * 判断是否需要刷新
	 * 
	 * @param mTagId
	 * @param nextIndex
	 */
	private void checkFirstLoad(final int mTagId, final int nextIndex) {
		// If the adapter or the fragment does not exist yet, the flag is not stored, so a later
		// call can still init the page.
		if (mAdapter == null)
			return;

		Fragment object = mAdapter.getCacheObject(nextIndex);
		if (object == null)
			return;

		Boolean isfirst = firstLoadMap.get(mTagId);

		// Example: the first visit to tag id X finds no entry, so isfirst is true and init runs;
		// later visits store false and init only when the page reports no data for that index.
		isfirst = (isfirst == null) ? true : isfirst;

		boolean isHasData = false;

		boolean isIstancce = false;
		if (object instanceof ChannelFragment) {
			isIstancce = true;
			isHasData = ((ChannelFragment) object).isHasData(nextIndex);
		}

		// 第一次进入或没有数据时初始化
		if ((isfirst || !isHasData) && isIstancce) {
			((ChannelFragment) object).init();

		}

		firstLoadMap.put(mTagId, false);
	}

	/**
	 * Clears the checked state, then marks only the child at index i as selected; selected is
	 * separate from the RadioGroup's checked state.
	 */
	private void selectTab(int i) {
		mRadioGroup.clearCheck();
		int count = mRadioGroup.getChildCount();
		for (int j = 0; j < count; j++) {
			View view = mRadioGroup.getChildAt(i);

			int width = view.getMeasuredWidth();
			int left = view.getLeft();
			int halfWidth = width / 2;
			int halfScreenWidth = VivaApplication.config.getWidth() / 2;
		}

		for (int j = 0; j < mRadioGroup.getChildCount(); j++) {
			mRadioGroup.getChildAt(j).setSelected(j == i);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		VivaPlayerInstance.onViewPause();
		
		// Stops the current page's video, then resets the inherited disMove offset and scrolls the
		// tab bar back to the top.
		stopVideo();
		
		disMove = 0;
		
		scrollerContentView.scrollTo(0, disMove);
	}

	/**
	 * Acts only on the cached fragment at currTagIndex; pages whose fragment was collected are
	 * skipped.
	 */
	private void stopVideo(){
		if(mAdapter != null){
			Fragment object = mAdapter.getCacheObject(currTagIndex);
			if(object instanceof ChannelFragment){
				((ChannelFragment) object).stopVideo();
			}
		}
	}
	/**
	 * Retry clicks are handled in onClick and page changes in onPageSelected.
	 */
	private void initListener() {

		netReflushText.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		netConnectionFailedImg.setOnClickListener(this);
	}

	private void initAdapter() {
		// Keeps one page on each side alive. The tag list is still empty here, so the pager shows
		// no pages until reLoad fills it.
		mViewPager.setOffscreenPageLimit(1);
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(),AudiovisualActivity.this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(currTagIndex);
	}
	
	/**
	 * Clicking the tab already selected only refreshes the adapter; any other tab moves the pager,
	 * and onPageSelected does the rest.
	 */
	private View.OnClickListener getOnItemClickListener(final int selectId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioGroupClicked = true;
				Subscription tab = mTagModeList.get(selectId);
				if (tab.getId() == mTagModel.getId()
						&& tab.getType() == mTagModel.getType()) {
					mAdapter.notifyDataSetChanged();
				} else {
					onTagCheckChanged(selectId);
					if (VivaApplication.config.devicesNeedRecevierTouchEvent()) {
						closeState();
					}
				}
			}

		};
	}

	/**
	 * 选中当前标签
	 */
	private void onTagCheckChanged(int index) {
		mViewPager.setCurrentItem(index);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Fragment  object = null;
		// The count check avoids a cache lookup beyond the current number of pages.
		if(mAdapter != null && mAdapter.getCount() > mViewPager.getCurrentItem())
			object = mAdapter.getCacheObject(mViewPager.getCurrentItem());
		// Example: a down touch below titleBarHeight on a page that is not refreshing and needs
		// scrolling turns the switch on; later moves scroll the bar unless a refresh has started,
		// and up or cancel always reach scrollTopBar.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (ev.getY() < titleBarHeight) {
					scrollTopBarSwitch = false;
				} else if (object != null && object instanceof ChannelFragment) {
					// The switch is on only when the page is not refreshing and reports that it
					// needs scrolling.
					scrollTopBarSwitch = (!((ChannelFragment) object)
							.isRefreshing() && ((ChannelFragment) object)
							.isNeedScroll()) ? true : false;
				} else {
					scrollTopBarSwitch = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (VideoHelper.isFeedFullScreen) { // 如果全屏状态下则不进行滑动
					// In full-screen feed playback, move events are consumed here and never reach
					// the child views.
					return true;
				} else if(scrollTopBarSwitch){
					if(object != null && object instanceof ChannelFragment)
						forDoScrollTopBar = !((ChannelFragment) object).isRefreshing();
					else
						forDoScrollTopBar = false;
				}else{
					forDoScrollTopBar = false;
				}
				break;
			default:
				forDoScrollTopBar = true;
		}
		if (forDoScrollTopBar)
			scrollTopBar(ev, scrollerContentView);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * In full screen the current page is zoomed back in instead of leaving. Otherwise, with an
	 * empty back stack, exit is left to TabHome unless an "update" fragment is showing; a
	 * non-empty stack sets two preference flags and pops one entry.
	 */
	private void backPressLogic() {
		if (VideoHelper.isFeedFullScreen && mAdapter != null
				&& mViewPager != null) {
			Object object = mAdapter.getCacheObject(currTagIndex);
			if (object != null && object instanceof ChannelFragment) {
				((ChannelFragment) object).zoomIn();
				return;
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() == 0) {
			if (fragmentManager.findFragmentByTag("update") != null) {
				return;
			}
			if (TabHome.tabHomeInstance != null) {
				TabHome.tabHomeInstance.exitBy2Click(this, "01107");
			}
		} else {
			SharedPreferencesUtil.setHasShowChangeTheme(this);
			SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
			fragmentManager.popBackStack();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VivaPlayerInstance.onViewDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		VivaPlayerInstance.onViewResume();
		// A different uid clears the first-load flags and rebuilds with a new adapter; the same
		// uid keeps the adapter when the selection still exists.
		int uid = VivaApplication.getUser(this).getUid();
		if (uid != lastuid) { // session在切后台的时候过期导致，会退出登录另一个用户重新登录
			firstLoadMap.clear();
			reLoad(false);
		} else
			reLoad(true);
		lastuid = uid;
		// 20分钟 刷新标签
		if (VivaApplication.lastLeaveTime > 0
				&& (System.currentTimeMillis() - VivaApplication.lastLeaveTime) > 20 * 60 * 1000) {
			// More than 20 minutes, that is 1,200,000 ms, since lastLeaveTime clears the flags.
			// This happens after reLoad has posted its checks, but those run later, so every page
			// is initialised again.
			firstLoadMap.clear();
		}
		// Reset so that the next interval counts from the next time the app is left.
		VivaApplication.lastLeaveTime = 0;
		String netType = NetHelper.getNetType(this);
		if (netType.equals("mobile")) {
			ToastUtils.instance().showTextToast(this, "正在使用移动数据网络");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Must run before currTagIndex changes so that the player of the page being left is
		// closed.
		closePlayer();
		currTagIndex = position;
		// Works because button ids equal list positions.
		mRadioGroup.check(position);
		mTagModel = mTagModeList.get(position);
		RadioButton child = (RadioButton) mRadioGroup.getChildAt(position);
		// Without a button at this position, the tab selection, the first-load check and the
		// scroll reset are all skipped.
		if(child == null)
			return;
		
		selectTab(position);

		postCheckFirstLoad(mTagModel.getId(), position);
		disMove = 0;
		scrollerContentView.scrollTo(0, disMove);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The selected subscription is both saved in the bundle and copied into the application,
		// where onCreate reads it back.
		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
        VivaApplication.getInstance().mVideoTagModel = mTagModel;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {// 捕获横竖屏切换事件
		super.onConfigurationChanged(newConfig);
		// Landscape marks the feed as full screen, hides the system UI and the tab bar; portrait
		// clears the flag.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.isFeedFullScreen = true;
			VideoHelper.hideSystemUi(this, null);
			hideRadioGroup();
			
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 横向转竖向
			VideoHelper.isFeedFullScreen = false;
			showRadioGroup();
		}
	}

	public void hiddenHeader() {
		header.setVisibility(View.GONE);
	}

	public void showHeader() {
		header.setVisibility(View.VISIBLE);
	}

	public void hideRadioGroup() {
		// Changes visibility only while the bar is actually on screen.
		if (scrollerContentView != null && scrollerContentView.isShown()) {
			scrollerContentView.setVisibility(View.GONE);
		}
	}

	public void showRadioGroup() {
		if (scrollerContentView != null && !scrollerContentView.isShown()) {
			scrollerContentView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns -2 when the current page has no live ChannelFragment.
	 */
	public int getmCurrentPosition() {
		Fragment object = mAdapter.getCacheObject(currTagIndex);
		if (object != null && object instanceof ChannelFragment) {
			return ((ChannelFragment) object).getmCurrentPosition();
		} else {
			return -2;
		}
	}

	public void setmCurrentPosition(int position) {
		Fragment object = mAdapter.getCacheObject(currTagIndex);
		if (object != null && object instanceof ChannelFragment) {
			((ChannelFragment) object).setmCurrentPosition(position);
		}
	}

	/**
	 * Only "update_launcher_action" is handled. Success hides the error layout and reloads while
	 * keeping the adapter; failure after at least one login attempt stops the spinner and shows
	 * the error layout only when no tags are loaded.
	 */
	class castReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("update_launcher_action")) {
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				if (isSuccess) {
					if (netFailedLayout != null) {
						netFailedLayout.setVisibility(View.GONE);
					}
					reLoad(true);
				} else if (LoginTask.loginCount >= 1) { // 登录失败跑马灯就不用显示了
					if (progressBar != null) {
						progressBar.stopSpinning();
						progressBar.setVisibility(View.GONE);
						loadInfoTv.setVisibility(View.GONE);
						// 弹出登陆失败页面
						if (netFailedLayout != null
								&& (mTagModeList == null || mTagModeList.size() == 0)) {
							netFailedLayout.setVisibility(View.VISIBLE);
						}
					}

				}
			}
		}
	}

	/**
	 * Creates a new ChannelFragment for each requested page and keeps a weak reference to it by
	 * position, so the activity can reach live pages without keeping them in memory.
	 */
	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
		/**
		 * Number of getItemPosition calls still to be answered with POSITION_NONE; resetOldCount
		 * sets it to 5 so the next five answers make the pager recreate those pages.
		 */
		private int mOldCount;
		private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();
		FragmentManager fm;

		public ViewPagerAdapter(FragmentManager fm,Activity activity) {
			super(fm,activity);
			this.fm = fm;
			mOldCount = 0;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions beyond the list fall back to the first tag.
			if (position >= mTagModeList.size())
				position = 0;
			Subscription tabItem = mTagModeList.get(position);
			Fragment f = new ChannelFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("subscription", tabItem);
			// Pages start without loading; checkFirstLoad later calls init on them.
			bundle.putSerializable("isLoadData", false);
			f.setArguments(bundle);
			// Replaces any older entry, so getCacheObject returns the newest fragment created for
			// that position.
			mFragmentCacheMap.put(position, new WeakReference<Fragment>(f));
			return f;
		}

		public Fragment getCacheObject(int position) {
			WeakReference<Fragment> weakObject = mFragmentCacheMap.get(position);
			if (weakObject == null)
				return null;
			// Null once the fragment has been garbage collected.
			return weakObject.get();
		}
		public void clearCacheObj(){
			mFragmentCacheMap.clear();
		}

		@Override
		public int getCount() {
			// Follows the live list, so a notify after reLoad reflects the new tags.
			return mTagModeList.size();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			FragmentTransaction trans = fm.beginTransaction();
			trans.detach((Fragment) object);
		}

		private Fragment mCurrentView;

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			mCurrentView = (Fragment) object;
		}

		public Fragment getPrimaryItem() {
			return mCurrentView;
		}

		@Override
		public int getItemPosition(Object object) {
			if (mOldCount > 0) {
				mOldCount--;
				return POSITION_NONE;
			} else
				return POSITION_UNCHANGED;
		}

		public void resetOldCount() {
			mOldCount = 5;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter restores no page state of its own.
			return null;
		}

	}

	public void setFullScreen(boolean isFullscreen) {
		Fragment object = mAdapter.getCacheObject(currTagIndex);
		if (object != null && object instanceof ChannelFragment) {
			((ChannelFragment) object).setFullScreen(isFullscreen);
		}
	}

	/**
	 * Makes the status bar tint transparent, then enables the tint and translucent status only
	 * when not in full screen.
	 */
	public void switchBarTint(boolean isFullscreen) {
		if (this.tintManager != null) {
			this.tintManager.setStatusBarTintColor(0);
		}
		if (this.tintManager != null) {
			this.tintManager.setStatusBarTintEnabled(!isFullscreen);
			SystemBarTintManager.setTranslucentStatus(this, !isFullscreen);
		}
	}

	/**
	 * The bundle becomes the extras that initView reads; NEW_TASK allows starting from a context
	 * that is not an activity.
	 */
	public static void invoke(Context context, Bundle bundle) {
		Intent intent = new Intent(context, AudiovisualActivity.class);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void closePlayer(){
		Fragment object = mAdapter.getCacheObject(currTagIndex);
		if (object != null && object instanceof ChannelFragment) {
			((ChannelFragment) object).closePlayer();
		}
	}

	public void play(VivaPlayerFeedView feedView, int mSelectPosition, int topicImageWidth, int topicImageHeight, int feedSpace, int feedBottomSpace, VivaVideo video){
		Fragment object = mAdapter.getCacheObject(currTagIndex);
		if (object != null && object instanceof ChannelFragment) {
			((ChannelFragment) object).play(feedView, mSelectPosition + 1, topicImageWidth, topicImageHeight, feedSpace, feedBottomSpace, video);
		}

	}
	public void forwardDetail(int position, TopicItem topicItem) {
		Fragment object = mAdapter.getCacheObject(currTagIndex);
		if (object != null && object instanceof ChannelFragment) {
			((ChannelFragment) object).forwardDetail(position, topicItem);
		}
	}

	public void scrollTop() {
		if (mAdapter != null) {
			Fragment object = mAdapter.getCacheObject(currTagIndex);
			if (object != null) {
				((BaseFragment) object).setListViewPos(0);
			}
			disMove = 0;
			scrollerContentView.scrollTo(0, disMove);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_net_error_flush_text:
			case R.id.discover_net_error_image:
				// When connected, starts a LoginTask and shows the spinner; castReceiver or the
				// next reLoad hides it again. Without a connection only a toast is shown.
				if (NetworkUtil.isNetConnected(this)) {
					LoginTask task = new LoginTask(this);
					AppUtil.startTask(task, new String[] {});
					// 隐藏待刷新界面
					netFailedLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoTv.setVisibility(View.VISIBLE);
					loadInfoTv.setText(R.string.homepage_loading);
				} else {
					ToastUtils.instance().showTextToast(
							R.string.network_not_available);
				}
				break;
		}
	}

}
