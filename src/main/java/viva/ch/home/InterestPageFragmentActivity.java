/*
 * Shows a swipeable pager of channel pages built from the ordered subscription list mTagModeList.
 * reLoad rebuilds that list and the ViewPagerAdapter, which makes a BrandFragment,
 * ChannelMineFragment or ChannelFragment for each entry and keeps weak references to them by
 * position. The activity passes video, scroll, fullscreen and delete calls to the current page
 * through currTagIndex. A tag-ordering overlay (orderFragment) is opened by showFragment and
 * closed by hidenFragment, which is followed by a reload, and AllTagTask fills it with tag data. A
 * broadcast receiver handles page jumps and login results, and dispatchTouchEvent decides whether
 * a touch also scrolls the tab bar.
 */
package viva.ch.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

import viva.ch.R;
import viva.ch.VIVAMethod;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.TabHome;
import viva.ch.activity.VPlayerActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.InterestConfig;
import viva.ch.app.VivaApplication;
import viva.ch.download.DownloadService;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.GuideFragment;
import viva.ch.fragment.NewInterestFragment_mag;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.AllTagModel;
import viva.ch.meta.guidance.OtherTagModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackData;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.service.LoginTask;
import viva.ch.util.AppUtil;
import viva.ch.util.GuideShowJudgementUtil;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.SystemBarTintManager;
import viva.ch.util.VideoHelper;
import viva.ch.util.VivaLog;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.MyFragmentStatePagerAdapter;
import viva.ch.widget.ToastUtils;

public class InterestPageFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener, NewInterestFragment_mag.OnGridItemMagazineClickListener,
		ViewPager.OnPageChangeListener {

	private static final String BACKGROUND_STATE = "time_state";
	/**
	 * Broadcast action that carries an int "id" extra; the receiver switches to the page with that
	 * id or opens InterestActivity for it.
	 */
	public static final String PAGE_CHANGE_ACTION = "viva.ch.homepage.page_change";
	public static final String TAG = InterestPageFragmentActivity.class
			.getName();
	/**
	 * Backs the pager directly: getCount and getItem read it, so a change becomes visible only
	 * after notifyDataSetChanged or after a new adapter is set.
	 */
	public ArrayList<Subscription> mTagModeList;
	private GifDrawable moreViewGifDrawable;
	private PageChageReceiver pageReceiver;
	public ArrayList<Subscription> mTagZiModeList = new ArrayList<Subscription>();
	/**
	 * Set to true when the overlay opens and cleared after the first grid click, so
	 * refreshFromInterest runs at most once per opening.
	 */
	private boolean isRepead = true;
	/**
	 * Maps a tag id to whether the next checkFirstLoad is that tag's first one; a missing key
	 * counts as first. It is cleared on create and after more than 20 minutes in the background.
	 */
	public HashMap<Integer, Boolean> firstLoadMap = new HashMap<Integer, Boolean>();

	private long lastClickTime;

	/**
	 * Non-null only while the ordering overlay is shown; onResume returns early and
	 * dispatchTouchEvent skips tab-bar scrolling during that time.
	 */
	private NewInterestFragment_mag orderFragment;
	private ViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ImageView mOpenMoreView;
	private TextView title;
	private Button backBtn;

	/** 判断是否是第一次启动首页 */
	private boolean isFirstStartDiscover;
	/**
	 * Pager position of the current page, used as the key into the adapter's fragment cache by
	 * every forwarding method; it is static, so all instances share it.
	 */
	public static int currTagIndex;

	/**
	 * Currently selected subscription. Lookups compare both id and type, never the object itself.
	 */
	private Subscription mTagModel;
	private int historyTagIndex;
	/**
	 * Starts at -1, so the first onResume takes the reLoad(false) path unless the user id is
	 * itself -1.
	 */
	private int lastuid = -1;
	private Handler mHandler = new Handler();
	private View scrollerTabView;
	/**
	 * One less than the number of pinned entries found by reorder; handed to the overlay as
	 * interestNoSwap.
	 */
	public  int noSwapCount = 0;

	@Override
	protected void onStart() {
		super.onStart();
		// The method called here has an empty body.
		invokeDayLabelActivity();
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under the simple class name; onDestroy removes the same key.
		VivaApplication.getInstance().addActivity(
				InterestPageFragmentActivity.class.getSimpleName(), this);
		firstLoadMap.clear();
		Log.d("", "onCreate homepageActivity");
		setContentView(R.layout.activity_homepage);
		// Takes the selection kept in the application object, which the save/restore state methods
		// keep in step, so reLoad can find the same tab again.
		mTagModel = VivaApplication.getInstance().mInterestTagModel;
		initView();

		if (GuideShowJudgementUtil.getIsFirstToApp(this)) {		
			GuideShowJudgementUtil.setIsFirstToApp(this);
		}
		Login.setIsFirstToVersionApp(this);

		// Records the session start time under the "session" key.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putLong("session", System.currentTimeMillis()).apply();
		// The "sourceODP" extra picks the e46 value sent by loginPingback: "3" when true, "1"
		// otherwise.
		boolean is4Xuser = getIntent().getBooleanExtra("sourceODP", false);
		VivaApplication.getInstance().isFirstStartHomePage = true;
		
		if (!VivaApplication.isFromSettingFragment) {
			loginPingback(is4Xuser);
		}
		

		// One receiver handles two actions: page change, and "update_launcher_action", which
		// reports the LoginTask result.
		pageReceiver = new PageChageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAGE_CHANGE_ACTION);
		filter.addAction("update_launcher_action");

		registerReceiver(pageReceiver, filter);

		header = findViewById(R.id.me_header);
		title = (TextView)(findViewById(R.id.me_center_title));
		title.setText("资讯");
		backBtn = (Button) findViewById(R.id.me_title);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Touches that start above this height do not move the tab bar in dispatchTouchEvent.
		titleBarHeight = (int) getResources().getDimension(
				R.dimen.homepage_category_bar_height);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the overlay is open, nothing else runs here, so the list and adapter are not
		// rebuilt underneath it.
		if (orderFragment != null) {
			return;
		}
		
		
		if (!VideoHelper.isFeedFullScreen) {
			TabHome.show();
		}
		VPlayerActivity.PUSH_SOURCE = "-1";
		ArticleActivity.PUSH_SOURCE = "-1";

		// Example: leaving 25 minutes ago gives 1,500,000 ms, which exceeds 1,200,000, so the map
		// is cleared and every page reinitializes at its next checkFirstLoad.
		if (VivaApplication.lastLeaveTime > 0) {
			long lv = System.currentTimeMillis() - VivaApplication.lastLeaveTime;
			// more than 20 minutes in the background
			if (lv > 1200000L)
				firstLoadMap.clear();
		}

		// A changed user id takes reLoad(false), which builds a fresh adapter and jumps to
		// position 1. The same user takes reLoad(true), which keeps the existing adapter when the
		// selection is still present.
		int tmpuid = VivaApplication.getUser(this).getUid();
		if (tmpuid != lastuid) {
			reLoad(false);
		} else {
			reLoad(true);
		}
		lastuid = tmpuid;
		// Cleared so that a later resume does not apply the background-timeout test again until a
		// new leave time is recorded.
		VivaApplication.lastLeaveTime = 0;

		// A pending jump request runs 20 ms later instead of inline, so the pager handles it after
		// the adapter work done by reLoad above.
		if (VivaApplication.config.toWhereIndexTag != -1) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					skipRightPage();
				}
			}, 20);
		}
		
		// Runs once: the stored int goes from 0 to 1 before the call, so later resumes skip it.
		if(SharedPreferencesUtil.getInt(this) == 0){
			SharedPreferencesUtil.setInt(this, 1);
			VIVAMethod.instance().getNewMag(this);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the system UI, tab bar and host title. Portrait clears the feed
		// fullscreen flag and shows them again.
		if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			VideoHelper.hideSystemUi(InterestPageFragmentActivity.this, null);
			hideRadioGroup();
			TabHome.hide();
			TabHome.tabHomeInstance.hideTitle();
			
		} else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			VideoHelper.isFeedFullScreen = false;
			showRadioGroup();
			TabHome.show();
			TabHome.tabHomeInstance.showTitle();
		}
	}

	public void skipRightPage() {
		// Only requests 0 and 1 are acted on, and only when the pager is not already there. The
		// request is reset to -1 only when a jump happens, so a request for the page already shown
		// stays pending.
		if (mViewPager.getCurrentItem() != 1
				&& VivaApplication.config.toWhereIndexTag == 1) {
			mViewPager.setCurrentItem(1);
			VivaApplication.config.toWhereIndexTag = -1;
		} else if (mViewPager.getCurrentItem() != 0
				&& VivaApplication.config.toWhereIndexTag == 0) {
			mViewPager.setCurrentItem(0);
			VivaApplication.config.toWhereIndexTag = -1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pauses the shared player, stops the current page's video and scrolls the tab bar back to
		// its top position.
		VivaPlayerInstance.onViewPause();
		stopVideo();
		disMove = 0;
		scrollerTabView.scrollTo(0, disMove);
	}

	private void stopVideo() {
		if (mAdapter != null) {
			// Reads the current page from the weak cache. A collected page or a BrandFragment is
			// left alone.
			Fragment fragment = mAdapter.getCacheObject(currTagIndex);
			if (fragment instanceof ChannelFragment) {
				ChannelFragment channel = (ChannelFragment) fragment;
				channel.stopVideo();
			}
			if (fragment instanceof ChannelMineFragment) {
				ChannelMineFragment channelMine = (ChannelMineFragment) fragment;
				channelMine.stopVideo();

			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		GetAd.instance().dismissPopupWindow();
	}

	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private View header;
	private CircularProgress progressBar;
	private TextView loadInfoTv;

	private void initView() {
		netFailedLayout = (LinearLayout) findViewById(R.id.net_connection_linearlayout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		mOpenMoreView = (ImageView) findViewById(R.id.activity_homepage_maincontains_openorder_button);
		mOpenMoreView.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.activity_homepage_container);
		mViewPager.setOnPageChangeListener(this);
		// Keeps one page on each side of the current page alive.
		mViewPager.setOffscreenPageLimit(1);

		mTagModeList = new ArrayList<Subscription>();

		progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
		loadInfoTv = (TextView) findViewById(R.id.interest_page_loadinfo);

		scrollerTabView = findViewById(R.id.rela_scroller_nav);

	}

	/**
	 * 登录换id时刷新
	 * 
	 * @param isReOrder
	 *            是否重新排序显示
	 */
	private synchronized void reLoad(final boolean isReOrder) {
		// Resets the failure view, spinner and loading text before rebuilding, so no earlier state
		// is left on screen.
		netFailedLayout.setVisibility(View.GONE);

		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoTv.setVisibility(View.GONE);
		loadInfoTv.setText(R.string.homepage_loading);

		if (mTagModeList == null) {
			mTagModeList = new ArrayList<Subscription>();
		}

		// With isReOrder the list is replaced by a single fixed entry. Otherwise that entry is
		// added only when the list is empty, so the list holds at least one item afterward.
		if (isReOrder) {
			mTagModeList.clear();
			mTagModeList.add(new Subscription(1, "资讯", 846427, Login.getLoginId(this)));
		} else {
			if (mTagModeList.size() <= 0) {
					mTagModeList.add(new Subscription(1, "资讯", 846427, Login.getLoginId(this)));
			}
		}

		if (mTagModeList == null || mTagModeList.size() == 0) {
			// For an empty list with a connection, a LoginTask is started and the spinner is
			// shown. The result arrives through the "update_launcher_action" broadcast, which
			// either reloads or shows the failure view.
			if (NetworkUtil.isNetConnected(this)) {
				if (LoginTask.loginCount < 1) {
					AppUtil.startTask(new LoginTask(this), new String[0]);

					netFailedLayout.setVisibility(View.GONE);

					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoTv.setText(R.string.homepage_loading);
					loadInfoTv.setVisibility(View.VISIBLE);

				} else {

					AppUtil.startTask(new LoginTask(this), new String[0]);

					netFailedLayout.setVisibility(View.GONE);

					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoTv.setText(R.string.homepage_loading);
					loadInfoTv.setVisibility(View.VISIBLE);
				}
			} else {
				netFailedLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Finds the old selection in the rebuilt list by id and type. A result of -1 makes
			// selectTagObject fall back to index 0.
			historyTagIndex = findSelTagIndexByObj();
			mTagModel = selectTagObject(historyTagIndex);

			// When the old selection survives a reorder, the existing adapter is reused, created
			// once if missing, and only notified. Otherwise a new adapter is attached and
			// setCurrentItem(1) is requested; ViewPager clamps it to the last index, so a
			// one-entry list stays on position 0.
			if (isReOrder && historyTagIndex != -1 ) {
				if(mAdapter == null) {
					mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
					mViewPager.removeAllViews();
					mViewPager.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
						this);

					mViewPager.setAdapter(mAdapter);
					mViewPager.setCurrentItem(1);
			}
			// Schedules the first-load check for the selected tag at the pager's actual position,
			// which can differ from historyTagIndex.
			postCheckFirstLoad(mTagModel.getId(), mViewPager.getCurrentItem());

			currTagIndex = mViewPager.getCurrentItem();
		}
	}

	/**
	 * Moves each entry whose special index is in 1..size to that 1-based position. Example:
	 * [A,B,C,D] with C at special index 1 removes C, then inserts it at 0, giving [C,A,B,D]. With
	 * more than one pinned entry, config.sort decides the insertion order first.
	 */
	private void reorder(ArrayList<Subscription> mTagModeList) {
		int mTagCount = mTagModeList == null ? 0 : mTagModeList.size();
		if(mTagCount == 0) return;
		ArrayList<Subscription> tempList = new ArrayList<Subscription>();
		for (Subscription sub : mTagModeList) {
			int specialIndex = sub.getSpecialIndex();
			if(specialIndex > 0 && specialIndex <= mTagModeList.size()){
				tempList.add(sub);
			}
		}
		int pinnedCount = tempList.size();
		if(pinnedCount > 0) {
			mTagModeList.removeAll(tempList);
			// With no pinned entries this line is skipped, so noSwapCount keeps its previous
			// value.
			noSwapCount = tempList.size() - 1;
			if(pinnedCount > 1){
				VivaApplication.config.sort(tempList);
			}
			for (Subscription sub : tempList) {
				// The filter above kept only positive special indexes, so this always converts a
				// 1-based position to a 0-based one.
				int specialIndex = sub.getSpecialIndex() > 0 ? sub.getSpecialIndex() -1 : sub.getSpecialIndex();
				mTagModeList.add(specialIndex, sub);
			}
		}
		tempList.clear();
		
	}

	/**
	 * Appends to ordedrList every entry of Ys except types 2, 10 and 4 and ids -6 and -2. That
	 * list then becomes the pager list and is saved for uId.
	 */
	private void dataHandle(int uId,ArrayList<Subscription> ordedrList,ArrayList<Subscription> Ys) {

		Log.d("pingback--"+"saveInterest", "dataHandle");

		for(Subscription item : Ys){
			if(item.getType() == 2
			 	||item.getType() == 10
			 	||item.getId()  == -6
			 	||item.getType() == 4
			 	||item.getId() == -2){

				int type = item.getType();
			}else{
				ordedrList.add(item);
			}
		}
		mTagModeList = ordedrList;
		SharedPreferencesUtil.saveInterestListKey(this,uId,mTagModeList);
	}

	/**
	 * Requires a non-empty list. A negative index selects the first entry, and the result is also
	 * stored in mTagModel.
	 */
	private Subscription selectTagObject(int historyTagIndex) {
		if (historyTagIndex < 0) {
			mTagModel = mTagModeList.get(0);
		} else {
			mTagModel = mTagModeList.get(historyTagIndex);
		}
		return mTagModel;
	}

	/**
	 * Returns the first index whose id and type both match the selection, or -1 when nothing is
	 * selected or nothing matches.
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the selection saved under "saveSub" and mirrors it into the application
			// object, where onCreate reads it.
			mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
			VivaApplication.getInstance().mInterestTagModel = mTagModel;
		}
		
		Log.d("", "onRestoreInstanceState=="+(mTagModel==null));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A resumed guide fragment is popped off the back stack before the state is written.
		GuideFragment guideFrag = (GuideFragment) getSupportFragmentManager()
				.findFragmentByTag(GuideFragment.TAG);
		if (guideFrag != null && guideFrag.isResumed())
			getSupportFragmentManager().popBackStack();
		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
		VivaApplication.getInstance().mInterestTagModel = mTagModel;

		super.onSaveInstanceState(outState);
	}

	/**
	 * Appends without notifying the adapter; the pager shows the new entry only after the next
	 * notifyDataSetChanged or a new adapter.
	 */
	public void replaceChannel(Subscription subscription) {
		if (mTagModeList != null) {
			mTagModeList.add(subscription);
		}
	}

	private View.OnClickListener getOnItemClickListener(final int selectId) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// radioGroupClicked is set before the tab change; closeState runs only on devices
				// that the config flags as needing touch events.
				radioGroupClicked = true;
				onTagCheckChanged(selectId);
				if(VivaApplication.config.devicesNeedRecevierTouchEvent()){
					closeState();
				}
			}
		};
	}

	private void onTagCheckChanged(final int checkedId) {
		Subscription _subscription = mTagModeList.get(checkedId);		
		// Tapping the tab that is already selected (same id and type) only refreshes the adapter
		// and sends no pingback.
		if(_subscription.getId()== mTagModel.getId()&&_subscription.getType() == mTagModel.getType()){
			mAdapter.notifyDataSetChanged();
			return;
		}
		PingBackBean pingBackBean = new PingBackBean("011070006", "01107", "01108", "01107");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", _subscription.getName());
		// The e48 value joins id and type, so id 12 with type 3 gives "12_3".
		extra.setMap("e48", String.valueOf(_subscription.getId()+"_"+_subscription.getType()));
		pingBackBean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pingBackBean, InterestPageFragmentActivity.this);
		onItemClickLogic(_subscription, checkedId); 
	}

	private void onItemClickLogic(final Subscription item,
			final int postion) {
		// Moving the pager fires onPageSelected, which sets mTagModel from the list; the
		// assignment after it then stores the passed item.
		mViewPager.setCurrentItem(postion);
		mTagModel = item;

	}

	private void showFragment() {
		// Needs a selection, because its name is published to the application before the overlay
		// is built.
		if(mTagModel == null){
			return;
		}
		VivaApplication.getInstance().tagModel = mTagModel.getName();
			// The overlay gets the live adapter and the current list, plus the cached tag list
			// when there is one.
			orderFragment = new NewInterestFragment_mag(NewInterestFragment_mag.MANAGE_TYPE_INTEREST, mAdapter);
			orderFragment.interestNoSwap = noSwapCount;
			if(allTagList != null && allTagList.size()>0){
				orderFragment.setAllTagList(allTagList);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("intrest_data_key", mTagModeList);
			orderFragment.setArguments(bundle);

		FragmentTransaction transation = getSupportFragmentManager()
				.beginTransaction();
		transation
				.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, 0, 0);
		transation
				.replace(R.id.acitivty_homepage_root, orderFragment);
		transation.addToBackStack(null);
		// Allowing state loss lets the overlay open even after state has been saved.
		transation.commitAllowingStateLoss();
		// The button stays disabled for 200 ms, so a quick second tap cannot add a second overlay.
		mOpenMoreView.setClickable(false);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mOpenMoreView.setClickable(true);
			}
		}, 200);
		isRepead = true;
		// Tag data is fetched when nothing is cached or when the last fetch fell back to local
		// data.
		if(allTagList == null || allTagList.size() <= 0 || !InterestConfig.isNetWorkData){
			AppUtil.startTask(new AllTagTask(VivaApplication.getUser(this).getUid()), new String[] {});
		}		

	}
	/**
	 * Cached AllTagTask result; it is handed to each new overlay and cleared in onDestroy.
	 */
	private ArrayList<OtherTagModel> allTagList;
	/**
	 * Fetches all tags for a user off the UI thread. A failed or incomplete response becomes empty
	 * lists, and isNetWorkData is set to false so the next showFragment fetches again.
	 */
	protected class AllTagTask extends AsyncTask<String, Integer, ArrayList<OtherTagModel>> {

		private int uid;
		
		public AllTagTask(int uid) {
			this.uid = uid;
		}

		@Override
		protected ArrayList<OtherTagModel> doInBackground(String... params) {
			AllTagModel entity = new HttpHelper().getAllTag(uid);
			if(entity != null && entity.getOther() != null){
				InterestConfig.isNetWorkData = true;
			}else{
				if(entity == null){
					entity = new AllTagModel();
				}
				InterestConfig.isNetWorkData = false;
				entity.setOther(new ArrayList<OtherTagModel>(1));
			}
			if(entity.getHot() == null){
				entity.setHot(new ArrayList<Subscription>(1));
			}
			// A synthetic entry with id -1 built from the hot list is always put first, so the
			// result holds at least one item.
			OtherTagModel _tag = new OtherTagModel();
			_tag.setId(-1);
			_tag.setName("推荐");
			_tag.setSubscriptionList(entity.getHot());
			entity.getOther().add(0, _tag);
			return entity.getOther();
		};

		@Override
		protected void onPostExecute(ArrayList<OtherTagModel> result) {
			super.onPostExecute(result);
			allTagList = result;
			// If the overlay is still open it gets the data directly; otherwise the next
			// showFragment passes it through setAllTagList.
			if(result != null && orderFragment != null){				
				orderFragment.setAllTagModel(allTagList);
			}
		};
	}
	private void hidenFragment() {
		// Asks the overlay to go back through a BACK message on the shared handler, then clears
		// orderFragment so onResume and touch dispatch behave normally again.
		if(orderFragment != null && InterestConfig.mHandler != null){
			InterestConfig.mHandler.sendEmptyMessage(NewInterestFragment_mag.BACK);
		}
		VivaPlayerInstance.onViewResume();
		mOpenMoreView.setClickable(true);
		orderFragment = null;
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: the activity registry entry and the receiver. It also stops
		// the download service, clears pingback data, commits subscriptions, exits the overlay and
		// recycles the GIF.
		VivaApplication.getInstance().getHomeActivity()
				.remove(InterestPageFragmentActivity.class.getSimpleName());
		DownloadService.stopService(this);
		PingBackData.instance().clearData(this);
		Login.commitUserSubWithTask();
		if (pageReceiver != null)
			unregisterReceiver(pageReceiver);
		if(orderFragment != null){
			orderFragment.exit();
		}
		
		VivaPlayerInstance.onViewDestroy();
		allTagList = null;
		
		if(moreViewGifDrawable != null && !moreViewGifDrawable.isRecycled()) {
			moreViewGifDrawable.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onOrderCloseMagazineClick() {
		hidenFragment();
		// An edited order needs a fresh adapter (reLoad(false)); an unedited one only refreshes
		// the existing one.
		if (InterestConfig.isEdited) {
			reLoad(false);
		} else {
			reLoad(true);
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_homepage_maincontains_openorder_button:
			// When a GIF drawable is set, reset() replays it and its completion listener opens the
			// overlay; without one the overlay opens at once.
			if(moreViewGifDrawable != null) {
				moreViewGifDrawable.reset();
			} else {
				showFragment();
			}
			
			stopVideo();
			VivaPlayerInstance.onViewPause();
			
			PingBackBean pingBackBean = new PingBackBean("011070005", "01107", "01107", "01108");
			PingBackUtil.JsonToString(pingBackBean, InterestPageFragmentActivity.this);			
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retry restarts LoginTask and the spinner; the result comes back through the
			// "update_launcher_action" broadcast.
			if (NetworkUtil.isNetConnected(this)) {

				AppUtil.startTask(new LoginTask(this), new String[0]);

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
		default:
			break;
		}
	}

	@Override
	public void onGridItemMagazineClick(final Subscription item, final int postion) {
		// Clicks within 800 ms of the last accepted one are dropped before the overlay is touched.
		if (isFastDoubleClick()) {
			return;
		}
		mOpenMoreView.setClickable(true);
		android.util.Log.d(TAG, "onGridItemClick");
		hidenFragment();
		// Only the first grid click after the overlay opened reloads and selects the item.
		if (isRepead) {
			refreshFromInterest(item, postion);
			isRepead = false;
		}

		// Subscriptions are committed on a separate thread, off the UI thread.
		new Thread() {
			@Override
			public void run() {
				Login.commitUserSubCache(InterestPageFragmentActivity.this);
			}
		}.start();
	}

	/**
	 * Example: last accepted click at 1000, now 1500, gives 500 < 800, so the click is rejected
	 * and lastClickTime is not moved, so the window keeps counting from 1000. A zero or negative
	 * gap counts as a new click.
	 */
	private boolean isFastDoubleClick() {
		long nowTime = System.currentTimeMillis();
		long timeD = nowTime - lastClickTime;
		if (0 < timeD && timeD < 800) {

			return true;

		}
		lastClickTime = nowTime;
		return false;
	}

	private void refreshFromInterest(final Subscription item,
			final int postion) {

		// Reloads in the same edited-or-not way as onOrderCloseMagazineClick. A null item stops
		// after the reload, with no selection and no pingback.
		if (InterestConfig.isEdited) {
			reLoad(false);
		} else {
			reLoad(true);
		}
		if (item == null)
			return;
		// Selection runs 80 ms later instead of inline, so setCurrentItem happens after the
		// reload's adapter change.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onItemClickLogic(item, postion);
			}
		}, 80);
		setPingack(4, item);
	}

	public static void invoke(Context context, boolean is4Xuser) {
		// Opens this screen through TabHome on tab 1.
		TabHome.invoke(context, is4Xuser, 1);
	}
	
	/**
	 * Starts this activity directly, with the flag stored under "is4Xuser".
	 */
	private static void startHome(final Context context,
			final boolean is4Xuser) {
		final Intent intent = new Intent();
		intent.setClass(context, InterestPageFragmentActivity.class);
		intent.putExtra("is4Xuser", is4Xuser);
		context.startActivity(intent);
	}

	public static void invokeFromOdp(Context context) {
		TabHome.invokeFromOdp(context);
	}
	
	public static void invokeFromHtml(Context context) {
			TabHome.invokeFromHTML(context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 100 with result 10001 takes the selection from the "clickItem" extra. Result
		// 12306 from any request except 200 resyncs the overlay and adapter, so it needs
		// orderFragment to be non-null.
		if (requestCode == 100
				&& 10001 == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Subscription clickSub = (Subscription) bundle.get("clickItem");
				if (clickSub != null) {
					mTagModel = clickSub;
				}
			}
		} else if (requestCode != 200 && resultCode == 12306) {
			orderFragment.syncSubs();
			mAdapter.notifyDataSetChanged();
			orderFragment.refreshSubAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The check runs 100 ms after the current message is handled. If the page is not in the
	 * adapter cache by then, checkFirstLoad drops it.
	 */
	private void postCheckFirstLoad(final int tagId, final int index) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								checkFirstLoad(tagId, index);
							}
						},100);
			}
		});
	}

	/**
	 * Initializes the page when this is the tag's first check or when the page reports no data,
	 * then marks the tag as loaded. Example: tag 5 unseen gives null, treated as true, so init
	 * runs; a later check with data skips it.
	 */
	private void checkFirstLoad(int tagId, int index) {
		if(mAdapter == null)return;
		Fragment frag = mAdapter.getCacheObject(index);
		if (frag == null)
			return;
		Boolean firstT = firstLoadMap.get(tagId);

		if (firstT == null)
			firstT = true;

		// Anything that is not a ChannelFragment or a ChannelMineFragment is cast to
		// BrandFragment.
		boolean hasData = frag instanceof ChannelFragment ? ((ChannelFragment) frag)
				.isHasData(index)
				: frag instanceof ChannelMineFragment ? ((ChannelMineFragment) frag)
						.isHasData(index) : ((BrandFragment) frag)
						.isHasData();
		if (firstT || !hasData) {
			if(frag instanceof ChannelFragment){
				((ChannelFragment) frag).init();
			}else if(frag instanceof ChannelMineFragment){
				((ChannelMineFragment) frag).init();
			}else{
				((BrandFragment) frag).loadData();
			}
		}
		firstLoadMap.put(tagId, false);
	}

	/**
	 * Creates one page per list entry and remembers it by position through weak references, so
	 * callers get null once a page is collected or never built.
	 */
	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
		private Fragment mCurrentView;
		private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();
		private int mOldCount;

		FragmentManager fm;

		public ViewPagerAdapter(FragmentManager fm, Activity activity) {
			super(fm, activity);
			this.fm = fm;
			mOldCount = 0;
		}

		@Override
		public Fragment getItem(int position) {
			// An out-of-range position is clamped to 0, so a list that shrank still yields the
			// first entry's page.
			if (position >= mTagModeList.size()) {
				position = 0;
			}
			Subscription tagModel = mTagModeList.get(position);
			Fragment fragment;
			Bundle b;
			// Types 8 and 2 get a BrandFragment under "subscription_key". Id 143 gets a
			// ChannelMineFragment and everything else a ChannelFragment, both under
			// "subscription". All pass isLoadData false, so loading is started by checkFirstLoad.
			if (tagModel.getType() == 8 || tagModel.getType() == 2) {
					fragment = new BrandFragment();
					b = new Bundle();
					b.putSerializable("subscription_key",
							tagModel);
					b.putSerializable("isLoadData", false);
					fragment.setArguments(b);
			} else {
				if (tagModel.getId() == 143) {
					fragment = new ChannelMineFragment();
					b = new Bundle();
					b.putSerializable("subscription",
							tagModel);
					b.putSerializable("isLoadData", false);
					fragment.setArguments(b);
				} else {
					fragment = new ChannelFragment();
					b = new Bundle();
					b.putSerializable("subscription",
							tagModel);
					b.putSerializable("isLoadData", false);
					fragment.setArguments(b);
				}

			}

			// Overwrites any earlier reference for this position; entries are not removed when
			// pages are destroyed.
			mFragmentCacheMap.put(position, new WeakReference<Fragment>(
					fragment));
			return fragment;
		}

		public Fragment getCacheObject(int position) {
			WeakReference<Fragment> cache = mFragmentCacheMap
					.get(position);
			if (cache == null) {
				return null;
			}
			return cache.get();
		}

		public void clearCacheObj() {
			mFragmentCacheMap.clear();
		}

		@Override
		public int getCount() {
			return mTagModeList.size();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means pager state is not saved, so pages are rebuilt from the list.
			return null;
		}

		@Override
		public void destroyItem(android.view.ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
			fm.beginTransaction().detach((Fragment) object);
		}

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
			// After resetOldCount, the next five calls return POSITION_NONE and force those pages
			// to be recreated. Otherwise pages are kept, so a plain notifyDataSetChanged does not
			// rebuild them.
			if (mOldCount > 0) {
				mOldCount--;
				return POSITION_NONE;
			} else {
				return POSITION_UNCHANGED;
			}

		}

		public void resetOldCount() {
			mOldCount = 5;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(final int index) {
		// Resets the tab bar scroll, then remembers the old index before the selection moves, so
		// the old page's player can be closed.
		if (scrollerTabView != null) {
			disMove = 0;
			scrollerTabView.scrollTo(0, disMove);
		}

		int old = currTagIndex;
		currTagIndex = index;
		mTagModel = mTagModeList.get(index);
		// The first-load check is scheduled even when the early return below is taken.
		postCheckFirstLoad(mTagModel.getId(),index);
		
		if (isFirstStartDiscover) {	
			return;
		}
		onPageChanged();
		// The previous page's player is closed after all cached pages are told that the tag
		// changed.
		Fragment fragment = mAdapter.getCacheObject(old);
		if(fragment instanceof ChannelFragment){
			ChannelFragment channelFragment = (ChannelFragment)fragment;		
			channelFragment.closePlayer();			
		}else if(fragment instanceof ChannelMineFragment){
			ChannelMineFragment channelFragment = (ChannelMineFragment)fragment;		
			channelFragment.closePlayer();					
		}		
	}
	
	public boolean isCurrPageFragment(Fragment fragment){
		// Compares identity with the cached current page, so a collected or missing cache entry
		// gives false.
		return fragment == mAdapter.getCacheObject(currTagIndex);
	}
	
	public Subscription getTagModel(){
		return mTagModel;
	}

	/**
	 * Tells every cached channel page, current or not, that the tag changed; BrandFragment pages
	 * are skipped. It always returns true.
	 */
	public boolean onPageChanged() {
		final int mCount = mTagModeList.size();
		for (int i = 0; i < mCount; i++) {
			Fragment item = mAdapter
					.getCacheObject(i);
			if (item instanceof ChannelFragment) {
				((ChannelFragment) item).onParentTagChanged();
			} else if(item instanceof ChannelMineFragment){
				((ChannelMineFragment) item).onParentTagChanged();
			}
		}
		return true;
	}


	private void changePageById(int id) {
		// Selects the first page with this id. With no match, an empty list or no pager,
		// InterestActivity is opened for the id instead.
		boolean isContain = false;
		if (mTagModeList != null && mTagModeList.size() > 0) {
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (mTagModeList.get(i).getId() == id) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(i);
						isContain = true;
					}
					break;
				}
			}
		}

		if (!isContain) {
			InterestActivity.invoke(
					InterestPageFragmentActivity.this, id, 1,
					VivaApplication.getUser(this).getUid(),1,"");
		}
	}
	public void setIsRepead(boolean isRepead) {
		this.isRepead = isRepead;
	}

	public void hideRadioGroup() {
		// The visibility checks leave an already hidden or already shown bar unchanged.
		if (scrollerTabView != null && scrollerTabView.isShown()) {
			scrollerTabView.setVisibility(View.GONE);
		}
	}

	public void showRadioGroup() {
		if (scrollerTabView != null && !scrollerTabView.isShown()) {
			scrollerTabView.setVisibility(View.VISIBLE);
		}
	}

	private void invokeDayLabelActivity() {
	}

	class PageChageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PAGE_CHANGE_ACTION)) {
				// -999 marks a missing "id" extra, and such broadcasts are ignored.
				int id = intent.getIntExtra("id", -999);
				if (intent == null || id == -999) {
					return;
				}
				changePageById(id);
			} else if (intent.getAction().equals(
					"update_launcher_action")) {

				if (intent
						.getBooleanExtra("isSuccess", false)) {
					if (netFailedLayout != null) {
						netFailedLayout.setVisibility(View.GONE);
					}
					reLoad(true);

				} else {
					if (LoginTask.loginCount >= 1) {
						if(progressBar != null){
							progressBar.stopSpinning();
							progressBar.setVisibility(View.GONE);
							loadInfoTv.setVisibility(View.GONE);
							if ((netFailedLayout != null) && (mTagModeList==null||mTagModeList.size()==0)) {
								netFailedLayout.setVisibility(View.VISIBLE);
							}
						}
						
					}
				}
			}
		}
	}

	/**
	 * Types 2 and 3 send fixed events, and type 4 adds the channel name and "id_type". Other types
	 * send nothing, and model is read only for type 4.
	 */
	public void setPingack(int type, Subscription model) {
		switch (type) {
		case 2:
			PingBackBean pingBackBean2 = new PingBackBean("011080001", "01108", "01108", "01108");
			PingBackUtil.JsonToString(pingBackBean2, this);
			break;
		case 3:
		    PingBackBean pingBackBean3 = new PingBackBean("011080004", "01108", "01108", "01107");
			PingBackUtil.JsonToString(pingBackBean3, this);
			break;
		case 4:
			String channelName = model.getName();
			int channelId = model.getId();
			int channelType = model.getType();
			PingBackBean pingBackBean4 = new PingBackBean("011080005", "01108", "01108", "01107");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e44", channelName);
			extra.setMap("e48", String.valueOf(channelId+"_"+channelType));
			pingBackBean4.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(pingBackBean4, this);
			break;
		default:
			break;
		}

	}

	public void play(VivaPlayerFeedView mVivaPlayer, int position, int x, int y, int width, int height, VivaVideo video){
		Fragment fragment = mAdapter.getCacheObject(currTagIndex);
		float top = getResources().getDimension(R.dimen.top_bar_height);
		// Moves y into the page's coordinates by subtracting the top bar height. Example: y 500
		// with a bar of 144 gives 356. The page receives position + 1.
		y = (int)(y-top);
		if(fragment!=null&&fragment instanceof ChannelFragment){			
			((ChannelFragment)fragment).
			play(mVivaPlayer,position+1,x,y,width,height,video);
		}else if(fragment!=null&&fragment instanceof ChannelMineFragment){
			((ChannelMineFragment)fragment).
			play(mVivaPlayer,position+1,x,y,width,height,video);
		}
		
	}
	
	public void forwardDetail(int postion, TopicItem videoItem){
		Fragment fragment = mAdapter.getCacheObject(currTagIndex);
		if(fragment instanceof ChannelFragment){
			((ChannelFragment)fragment).
			forwardDetail(postion,videoItem);
		}else if(fragment instanceof ChannelMineFragment){
			((ChannelMineFragment)fragment).
			forwardDetail(postion,videoItem);
		}
	}
	
	public int getmCurrentPosition() {
		if(mAdapter==null){
			// -2 means there is no adapter, or the current page is missing or not a channel page.
			return -2;
		}
		Fragment fragment = mAdapter.getCacheObject(currTagIndex);
		if(fragment!=null&&fragment instanceof ChannelFragment){
			return ((ChannelFragment)fragment).getmCurrentPosition();
		}else if(fragment!=null&&fragment instanceof ChannelMineFragment){
			return ((ChannelMineFragment)fragment).getmCurrentPosition();
		}
		return -2;
	}
	
	public void setmCurrentPosition(int mCurrentPosition) {
		if(mAdapter==null){
			return;
		}
		Fragment fragment = mAdapter.getCacheObject(currTagIndex);
		if(fragment!=null&&fragment instanceof ChannelFragment){
			((ChannelFragment)fragment).setmCurrentPosition(mCurrentPosition);
		}else if(fragment!=null&&fragment instanceof ChannelMineFragment){
			((ChannelMineFragment)fragment).setmCurrentPosition(mCurrentPosition);
		}
	}
	
	/**
	 * For each later entry with a positive special index that matches an earlier entry's id and
	 * special index, the earlier entry at i is removed.
	 */
	private synchronized void filterSameItem(){
		if(mTagModeList == null || mTagModeList.size() < 1 ) return;
		for(int i = 0; i < mTagModeList.size(); i++){
			Subscription sub = mTagModeList.get(i);
			int k = i+1;
			for(int j = k; j< mTagModeList.size(); j++){
				Subscription tmp = mTagModeList.get(j);
				if(tmp.getSpecialIndex() > 0 ){
					if(tmp.getId() == sub.getId() && tmp.getSpecialIndex() == sub.getSpecialIndex()){
						VivaLog.d(TAG, "tmp name: " + tmp.getName()
								+ " tmp id: " + tmp.getId() + " sub name" + sub.getName());
						mTagModeList.remove(i);
						j--;
					}
				}
				
			}
			
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	public void hiddenHeader(){
		header.setVisibility(View.GONE);
	}
	
	public void showHeader(){
		header.setVisibility(View.VISIBLE);
	}
	

	public void loginPingback(boolean is4Xuser){
		// pageID comes from the base activity; the e46 value tells the two launch sources apart.
		PingBackBean pingBackBean = new PingBackBean("00010001","", pageID, "");
		PingBackExtra pingBackExtra = new PingBackExtra();
		if(is4Xuser){
			pingBackExtra.setMap("e46", "3");
		}else {
			pingBackExtra.setMap("e46", "1");
		}
		pingBackBean.setJsonBeanExtra(pingBackExtra);
		PingBackUtil.JsonToString(pingBackBean, this);	
		
	}

	public void scrollTop(){
		if(mAdapter != null){
			Fragment fragment = mAdapter.getCacheObject(currTagIndex);
			// Casts the current page to BaseFragment, so every page type must extend it.
			if (fragment != null) {
				((BaseFragment) fragment).setListViewPos(0);
			}
			disMove = 0;

			scrollerTabView.scrollTo(0, disMove);
		}
	}

	public NewInterestFragment_mag getOrderFragment() {
		return orderFragment;
	}

	private float x1 = 0;
	private float y1 = 0;
	/**
	 * scrollTopBarSwitch is decided on ACTION_DOWN for the whole gesture; forDoScrollTopBar is
	 * decided on each event.
	 */
	private boolean scrollTopBarSwitch = true;
	private boolean forDoScrollTopBar = true;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// A touch starting in the title bar does not scroll the tab bar. Lower down, scrolling is
		// allowed when the current page is not refreshing and needs scrolling; unknown pages allow
		// it.
		case MotionEvent.ACTION_DOWN:
			// point down.
			if(ev.getY() < titleBarHeight){
				scrollTopBarSwitch = false;
			}else{
				Fragment f = null;
				if(mAdapter != null && mAdapter.getCount() > mViewPager.getCurrentItem())
					f = mAdapter.getCacheObject(mViewPager.getCurrentItem());

				if(f instanceof ChannelFragment){

					ChannelFragment channel = (ChannelFragment) f;
					scrollTopBarSwitch = !channel.isRefreshing() && channel.isNeedScroll();

				}else if(f instanceof BrandFragment){

					BrandFragment brand = (BrandFragment) f;
					scrollTopBarSwitch = !brand.isRefreshing() && brand.isNeedScroll();

				}else if(f instanceof ChannelMineFragment){

					ChannelMineFragment channelMine = (ChannelMineFragment) f;
					scrollTopBarSwitch = !channelMine.isRefreshing() && channelMine.isNeedScroll();

				}else{
					scrollTopBarSwitch = true;
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// point move.
			if(VideoHelper.isFeedFullScreen) return true;

			if(scrollTopBarSwitch){
				forDoScrollTopBar = needScrollTopBar();
			}else{
				forDoScrollTopBar = false;
			}

			break;

		default:
			// point up.
			forDoScrollTopBar = true;
			break;
		}

		// While the overlay is open, events go straight to the views without moving the tab bar.
		if(orderFragment != null){
			return super.dispatchTouchEvent(ev);
		}

		if(forDoScrollTopBar)
			scrollTopBar(ev, scrollerTabView);

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only when a cached current page of a known type is not refreshing; no page gives false.
	 */
	public boolean needScrollTopBar(){
		boolean ret = false;
		Fragment f = null;
		if(mAdapter != null && mAdapter.getCount() > mViewPager.getCurrentItem())
			f = mAdapter.getCacheObject(mViewPager.getCurrentItem());

		if(f != null){
			if(f instanceof ChannelFragment){

				ChannelFragment channel = (ChannelFragment) f;
				ret = !channel.isRefreshing();

			}else if(f instanceof BrandFragment){

				BrandFragment brand = (BrandFragment) f;
				ret = !brand.isRefreshing();

			}else if(f instanceof ChannelMineFragment){

				ChannelMineFragment channelMine = (ChannelMineFragment) f;
				ret = !channelMine.isRefreshing();

			}
		}

		return ret;
	}

	/**
	 * Only a ChannelMineFragment page can delete items; other page types ignore the call.
	 */
	public void deleteMineData(TopicItem topicItem){
		if(mAdapter != null){
			Fragment fragment = mAdapter.getCacheObject(currTagIndex);

			if(fragment!=null&&fragment instanceof ChannelMineFragment){
				((ChannelMineFragment)fragment).deleteMineData(topicItem);
			}
		}
	}

	public void setFullScreen(boolean isFull){
		// Switches the current channel page, then disables the status bar tint in fullscreen and
		// restores it otherwise.
		Fragment fragment = mAdapter.getCacheObject(currTagIndex);

		if(fragment != null && fragment instanceof ChannelMineFragment){
			((ChannelMineFragment) fragment).setFullScreen(isFull);
		}else if(fragment != null && fragment instanceof ChannelFragment){
			((ChannelFragment) fragment).setFullScreen(isFull);
		}
		switchBarTint(isFull);
	}

	public void switchBarTint(boolean isFull){
		// Does nothing when the host has no tint manager.
		SystemBarTintManager tintManager = TabHome.tabHomeInstance
				.getTintManager();
		if(tintManager != null){
			tintManager.setStatusBarTintEnabled(!isFull);
			SystemBarTintManager.setTranslucentStatus(TabHome.tabHomeInstance, !isFull);
		}
	}

	private void setMoreViewGiftDrawable(){
		try {
			// The GIF is shown at frame 10, limited to one loop and stopped, so a tap replays it
			// and its end opens the overlay. On IOException a static image is shown and the
			// drawable stays null, so taps open the overlay directly.
			moreViewGifDrawable = new GifDrawable(getResources(), R.drawable.subscrib_btn_anim);
			if(moreViewGifDrawable != null){
				moreViewGifDrawable.seekToFrame(10);
				moreViewGifDrawable.setLoopCount(1);
				moreViewGifDrawable.addAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationCompleted(int arg0) {
						showFragment();
					}
				});

				mOpenMoreView.setImageDrawable(moreViewGifDrawable);
				moreViewGifDrawable.stop();

			}
		} catch (IOException e) {
			e.printStackTrace();
			mOpenMoreView.setImageResource(R.drawable.insert_open);
		}
	}

	public void resetFragmentContent() {
	}
}
