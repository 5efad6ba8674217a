/*
 * Shows a three-tab topic screen: a row of radio buttons acts as the tab strip, and a ViewPager
 * holds one TopicFragment per tab, each told its tab index through the "type" argument. Picking a
 * page keeps the tabs in sync, sends a ping-back for tabs 1 and 2, and schedules a delayed check.
 * That check uses firstLoadMap to decide whether the page's fragment should init or only refresh
 * its data. onResume clears that map when the user id changes or after a long absence, so every
 * page loads again. The adapter keeps weak references to the fragments it creates, keyed by
 * position, and the check and the video stop look fragments up there.
 */
package viva.ch.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.CreateTopicActivity;
import viva.ch.activity.TabHome;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.topic.TopicFragment;
import viva.ch.meta.topicfeed.TopicContentModel;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.MyFragmentStatePagerAdapter;

/**
 * 分类话题页面
 */
public class TopicActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Index of the shown page: taken from the application's topicIndex in initAdapter, updated in
	 * onPageSelected, and compared with a tapped button's id to detect a tap on the current tab.
	 */
	private int currTagIndex;
	private RadioGroup     mRadioGroup;
	private CircularProgress progressBar;
	
	/**
	 * Keyed by page position; a missing or null value means the page still needs init, and
	 * checkFirstLoad stores false once it has run.
	 */
	public	HashMap<Integer, Boolean> firstLoadMap = new HashMap<Integer, Boolean>();
	private HashMap<String, TopicContentModel> topicIsFollow = new HashMap<String, TopicContentModel>();
	
	private View mEdit;
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText, loadInfoTv;
	
	/**
	 * Created with the activity, so posted runnables run on the main thread, where the fragments
	 * and views are touched.
	 */
	private Handler mHandler = new Handler();
	
	private RelativeLayout mLayout;
	
	private float x1 = 0;
	private float y1 = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstLoadMap.clear();
		setContentView(R.layout.activity_topic);
		// initAdapter needs mViewPager from initView, so this order must be kept.
		initView();
		initListener();
		initAdapter();
	}
	
	/**
	 * Starts at -1, so the first resume clears firstLoadMap for any real uid other than -1.
	 */
	private int lastuid = -1;
	
	@Override
	protected void onResume() {
		super.onResume();
		TabHome.show();		
		int uid = VivaApplication.getUser(this).getUid();
		if(uid != lastuid ){
			firstLoadMap.clear();
		}
		// 20*60*1000 = 1,200,000 ms, i.e. twenty minutes since lastLeaveTime; a value of 0 means
		// no leave time was recorded.
		if(VivaApplication.lastLeaveTime > 0 && System.currentTimeMillis()-VivaApplication.lastLeaveTime>20*60*1000L){
			firstLoadMap.clear();
		}
		lastuid = uid;
		// Reset so the same absence cannot clear the map again on a later resume.
		VivaApplication.lastLeaveTime = 0;
		
		// Both arguments are the current item, so the shown page is checked under its own key.
		postCheckFirstLoad(mViewPager.getCurrentItem(), mViewPager.getCurrentItem());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void stopVideo(){
		if( mAdapter != null ){
			 // The weak reference may already be cleared, in which case null fails the instanceof
			 // test and nothing is stopped.
			 Fragment fragment = mAdapter.getCacheObject(currTagIndex);
			 if (fragment instanceof ChannelFragment) {
				 ((ChannelFragment) fragment).stopVideo();
			 }
		}
	}

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.activity_topic_edit ){
			PingBackBean pingback = new PingBackBean("011900001", "", "01190", "01190");
			PingBackUtil.JsonToString(pingback, this);
			CreateTopicActivity.startForResult(this,null);
		}
	}

	private void initView() {
		netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		
		mLayout = (RelativeLayout) findViewById(R.id.acitivty_topic_root);
		
		mEdit = findViewById(R.id.activity_topic_edit);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_topic_maincotains_secondary_categroy);
		mViewPager = (ViewPager) findViewById(R.id.activity_topic_container);
		
		progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
		loadInfoTv = (TextView) findViewById(R.id.interest_page_loadinfo);

		initRadioGroup();

	}

	private void initListener() {
		mEdit.setOnClickListener(this);
		
		netReflushText.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		netConnectionFailedImg.setOnClickListener(this);
		// With three tabs and a limit of one, the middle tab keeps both neighbours alive, while
		// tab 0 or 2 may let the far page be destroyed.
		mViewPager.setOffscreenPageLimit(1);
	}

	private final String[] TAB = new String[]{ "推荐","关注","发布"};
	
	private void initRadioGroup() {
		mRadioGroup.removeAllViews();
		for( int i = 0;i < TAB.length;i++ ){
			String text = TAB[i];
			RadioButton button = (RadioButton) LayoutInflater.from(this).inflate(R.layout.homepage_radio_button, mRadioGroup,false);
			// Each button's id is its tab index 0..2; onPageSelected's check(position) and the
			// same-tab test both rely on this.
			button.setId(i);
			button.setText(text);
			button.setOnClickListener(getOnItemClickListener(i));
			mRadioGroup.addView(button);
		}
		selectTab(0);
	}
	
	private void initAdapter() {
		currTagIndex = VivaApplication.getInstance().topicIndex;
		// A negative saved index falls back to the first tab.
		if (currTagIndex < 0) {
			currTagIndex = 0;
		}
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), TopicActivity.this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(currTagIndex);
	}
	
	private View.OnClickListener getOnItemClickListener(final int selectId){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioGroupClicked = true;
				// True when the tapped button is the tab already shown, which triggers a refresh
				// instead of a page change.
				boolean sameTag = currTagIndex == v.getId();
				onTagCheckChanged(sameTag, selectId);
				 if (VivaApplication.config.devicesNeedRecevierTouchEvent()) {
					closeState();
				 }
			}
		};
	}
	
	
	private void onTagCheckChanged(boolean ischecked, int position) {
		// Tapping the tab already shown rebuilds the pages: resetOldCount makes getItemPosition
		// report POSITION_NONE for the next 5 calls, so notifyDataSetChanged recreates them, and
		// the first-load check then loads the new, empty page.
		if (ischecked) {
			// 点击当前标签，刷新
			mAdapter.resetOldCount();
			mAdapter.notifyDataSetChanged();
			postCheckFirstLoad(position, position);
			return;
		} 
		// onPageSelected does the rest of the work for a page change.
		mViewPager.setCurrentItem(position);
	}
	
	@Override
	public void onPageSelected(int position) {
		currTagIndex = position;
		// selectTab below clears this check again, so the tabs' look rests on setSelected.
		mRadioGroup.check(position);
		
		RadioButton button = (RadioButton) mRadioGroup.getChildAt(position);
		// A position with no button returns before any ping-back or load check.
		if (button == null)
			return;
		if( position == 1 ){
			PingBackBean pingback = new PingBackBean("011910001", "", "01191", "01191");
			PingBackUtil.JsonToString(pingback, this);
		}else if( position == 2 ){
			PingBackBean pingback = new PingBackBean("011920001", "", "01192", "01192");
			PingBackUtil.JsonToString(pingback, this);
		}
		selectTab(position);
		// currTagIndex already equals position here, so both arguments passed below are the same.
		int oldPosition = currTagIndex;
		postCheckFirstLoad(position, oldPosition);
	}
	
	private void postCheckFirstLoad(final int tagId, final int index){
		// The post followed by a 100 ms delay lets the pager create and cache the page's fragment;
		// if it is not cached yet, checkFirstLoad just returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						checkFirstLoad(tagId, index);
					}
				}, 100);
			}
		});
	}
	
	// 首次进入或无数据时初始化，否则刷新已有数据
	private void checkFirstLoad(final int tagId, int index){
		if (mAdapter == null) {
			return;
		}
		Fragment fragment = mAdapter.getCacheObject(index);
		if( fragment == null )
			return;
		Boolean 	firstLoad = firstLoadMap.get(tagId);
		// Missing and null both count as a first load; onActivityResult stores null to force one.
		firstLoad = firstLoad == null ? true : firstLoad;
		
		boolean isTopicFragment = fragment instanceof TopicFragment;
		boolean isHasData = false;
		if (isTopicFragment) {
			isHasData = ((TopicFragment) fragment).isHasData(index);
		}
		
		// Example: tab 1 visited before (false) and holding data, so it only refreshes via
		// notifyData; if it has no data it goes through init below.
		if (!firstLoad && isHasData && isTopicFragment) {
			((TopicFragment) fragment).notifyData();
		}
		
		if (firstLoad || !isHasData) {
			if (isTopicFragment) {
				((TopicFragment) fragment).init();
			}
		}
		
		// Stored even when the fragment is not a TopicFragment, so such a page is never treated as
		// first-load again until the map is cleared.
		firstLoadMap.put(tagId, false);
	}
	
	private void selectTab( int index ){
		mRadioGroup.clearCheck();
		for( int i = 0; i < mRadioGroup.getChildCount(); i++){
			mRadioGroup.getChildAt(i).setSelected( i == index );
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; super is still called for every result.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200 && mAdapter != null ) {
				//发布成功了，查看
				firstLoadMap.put(2, null);
				mViewPager.setCurrentItem(2);
			} else if (requestCode == 201 && mAdapter != null && data != null) {
				int isFollow = data.getIntExtra("isFollow", 0);
				int fromposition = data.getIntExtra("fromPosition", -1);
				// The extra is one above the page index, so 1 maps to page 0, and the default -1
				// becomes -2, which is skipped.
				fromposition = fromposition -1;
				
				if (fromposition >= 0) {
					Fragment fragment = mAdapter.getCacheObject(fromposition);
					if (fragment != null && fragment instanceof TopicFragment) {
						((TopicFragment) fragment).onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}		
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressLogic();
		}
		// Every key-up is reported as handled, not just Back.
		return true;
	}
	
	private void backPressLogic(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		// With an empty back stack, Back does nothing while an "update" fragment is present;
		// otherwise TabHome handles the double-press exit.
		if (fragmentManager.getBackStackEntryCount() == 0) {
			Fragment frag = fragmentManager.findFragmentByTag("update");
			if (frag != null) {
				return;
			}
			if (TabHome.tabHomeInstance != null) {
				TabHome.tabHomeInstance.exitBy2Click(this, "01107");
			}
		} else {

			// 点击返回是否要显示更换模式的tip
			SharedPreferencesUtil.setHasShowChangeTheme(this);
			SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
			// Before popping, the two preference flags are set so later screens see them as
			// already shown.
			fragmentManager.popBackStack();
		}
	}
	
	public void setTopicFollowHashMap(String title,TopicContentModel cmodel){
		if( topicIsFollow == null){
			topicIsFollow = new HashMap<String, TopicContentModel>();
		}else{
			// Stored by title, so a later call with the same title replaces the earlier model.
			topicIsFollow.put(title,cmodel);
		}
	}
	public HashMap<String, TopicContentModel> getTopicFollowHasMap(){
		return topicIsFollow;
	}
	
	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
		/**
		 * Weak references let fragments be collected, so lookups may return null even for a page
		 * that was created.
		 */
		private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();
		private Fragment mCurrentView;
		FragmentManager fm;

		private int mOldCount;

		public ViewPagerAdapter(FragmentManager fm, Activity activity) {
			super(fm, activity);
			this.fm = fm;
			mOldCount = 0;
		}

		@Override
		public Fragment getItem(int position) {
			// An out-of-range position is built as tab 0 but cached under 0 too.
			if ( position >= TAB.length) {
				position = 0;
			}

			Fragment fragment = new TopicFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", position);
			fragment.setArguments(bundle);
		
			mFragmentCacheMap.put(position, new WeakReference<Fragment>(fragment));
			return fragment;
		}

		
		public Fragment getCacheObject(int index) {
			WeakReference<Fragment> ref = mFragmentCacheMap.get(index);
			if (ref == null)
				return null;
			return ref.get();
		}

		public void clearCacheObj() {
			mFragmentCacheMap.clear();
		}

		@Override
		public int getCount() {
			return TAB.length;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved.
			return null;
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

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// Remembered so getPrimaryItem can return the page the pager currently treats as
			// primary.
			mCurrentView = (Fragment) object;
		}

		public Fragment getPrimaryItem() {
			return mCurrentView;
		}

		// 判断是否由于数据发生改变
		@Override
		public int getItemPosition(Object object) {
			// Each call uses up one of the counts set by resetOldCount; once it reaches zero,
			// pages are kept.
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
}
