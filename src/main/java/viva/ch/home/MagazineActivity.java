package viva.ch.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.TabHome;
import viva.ch.activity.VPlayerActivity;
import viva.ch.app.InterestConfig;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.download.DownloadService;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.GuideFragment;
import viva.ch.fragment.InterestFragmentForMag;
import viva.ch.fragment.MagRemitFragment;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.sub.SubDataNew;
import viva.ch.meta.me.sub.SubNew;
import viva.ch.meta.me.sub.Sub_Model;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackData;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.tasks.RecommendTagTask;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.widget.MyFragmentStatePagerAdapter;

public class MagazineActivity extends BaseFragmentActivity implements
		View.OnClickListener, InterestFragmentForMag.OnGridItemMagazineClickListener,
		ViewPager.OnPageChangeListener {
	private int historyTagIndex;
	private long lastClickTime;
	private RecommendTagTask task;
	public final static String VALUE_TOVIEW_CHANGDU = "toview_changdu";
	private GifDrawable moreViewGifDrawable;
	private boolean isFirstStartDiscover;
	private HorizontalScrollView mMenuScroll;
	public static final String TAG = MagazineActivity.class.getName();
	private InterestFragmentForMag orderFragment;
	private ImageView mOpenMoreView;
	private RadioGroup mRadioGroup; // 一组一组的按钮
	private ViewPager mViewPager; // 对应上面按钮的ViewPage
	private RelativeLayout mLayout;
	public ArrayList<Subscription> mTagModeList;
	private ViewPagerAdapter mAdapter;
	private Subscription mTagModel;
	private boolean isRepead = true;
	private HashMap<Integer, Boolean> firstLoadMap = new HashMap<Integer, Boolean>();
	private Handler mHandler = new Handler();
	private int screenWidth;
	private int lastuid = -1;
	private boolean isNewUser;
	private boolean isTrue = true;
	private boolean isChangeLogin = false;
	private ArrayList<Subscription> recommendAllData;// 所有频道
	private ImageView redmine;
	int lastX;
	int lastY;
	private float x1 = 0.0F;
	private float y1 = 0.0F;
	public int noSwapCount = 1;
	@Override
	protected void onStart() {
		super.onStart();
		recommendAllData = new ArrayList<Subscription>();
		task = new RecommendTagTask(recommendAllData,
				102,
				VivaApplication.getUser(this).getUid());
		AppUtil.startTask(task, new String[0]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VivaApplication.getInstance().addActivity(
				MagazineActivity.class.getSimpleName(), this);
		SharedPreferences.Editor editor = getSharedPreferences("viva_setting.xml",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("firststartdiscover", false);
		editor.apply();
		firstLoadMap.clear();
		setContentView(R.layout.activity_magazine);
		mTagModel = VivaApplication.getInstance().mTagModel; // 读取保存的频道
		screenWidth = VivaApplication.config.getWidth();
		initView();
		isNewUser = getIntent().getBooleanExtra("is4Xuser", false);
		if (!VivaApplication.isFromSettingFragment) {
			PingBackBean pbb = new PingBackBean("00010001", "", pageID, "");
			PingBackExtra pbe = new PingBackExtra();
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb, this);
		}
	}

	/**
	 * 跳转到指定的页
	 */
	public void skipRightPage() {
		if (VivaApplication.config.toWhereIndexTag == -1) {
			return;
		}
		if (mViewPager.getCurrentItem() != 1
				&& VivaApplication.config.toWhereIndexTag == 1) {
			mViewPager.setCurrentItem(1);
			mRadioGroup.clearCheck();
			((RadioButton) (mRadioGroup.getChildAt(1))).setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
			return;
		} else if (mViewPager.getCurrentItem() != 0
				&& VivaApplication.config.toWhereIndexTag == 0) {
			mViewPager.setCurrentItem(0);
			mRadioGroup.clearCheck();
			((RadioButton) (mRadioGroup.getChildAt(0))).setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (orderFragment != null) {
			return;
		}
		TabHome.show();
		VPlayerActivity.PUSH_SOURCE = "-1";
		ArticleActivity.PUSH_SOURCE = "-1";
		if (VivaApplication.lastLeaveTime > 0
				&& System.currentTimeMillis() - VivaApplication.lastLeaveTime > 20 * 60 * 1000) {
			firstLoadMap.clear();
		}
		int tempUid = VivaApplication.getUser(this).getUid();
		if (tempUid != lastuid) {
			isChangeLogin = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					requestMeSubNumAndSave(
							MagazineActivity.this,
							DAOFactory
									.getUserDAO()
									.getUser(
											Login.getLoginId(MagazineActivity.this))
									.getId());
				}
			}).start();
			reLoad(false);
		} else {
			isChangeLogin = false;
			reLoad(true);
		}
		lastuid = tempUid;
		Log.d("", "viva.ch== onresume");
		VivaApplication.lastLeaveTime = 0;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				skipRightPage();
			}
		}, 20);
	}

	public boolean isChangeLogin() {
		return isChangeLogin;
	}

	public void setChangeLogin(boolean isChangeLogin) {
		this.isChangeLogin = isChangeLogin;
	}

	private void initView() {
		redmine = (ImageView) findViewById(R.id.magazine_redmine);
		mOpenMoreView = (ImageView) findViewById(R.id.activity_magazine_maincontains_openorder_button);
		mOpenMoreView.setOnClickListener(this);
		setMoreViewGiftDrawable();
		mLayout = (RelativeLayout) findViewById(R.id.rl_magazine_body);
		// 获得hsv
		mMenuScroll = (HorizontalScrollView) findViewById(R.id.activity_magazine_scroller);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_magazine_maincotains_secondary_categroy);
		mViewPager = (ViewPager) findViewById(R.id.activity_magazine_container);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOffscreenPageLimit(1);
		mTagModeList = new ArrayList<Subscription>();
		scrollerContentView = findViewById(R.id.rela_scroller_nav);
		titleBarHeight = (int) getResources().getDimension(
				R.dimen.homepage_category_bar_height);
	}

	private int checkTagButton() {
		int tagIndex = 0, i = 0;
		for (i = 0; i < mTagModeList.size(); i++) {
			if (mTagModel.getId() == mTagModeList.get(i).getId()
					&& mTagModel.getType() == mTagModeList.get(i).getType()) {
				tagIndex = i;
				break;
			}
		}
		mViewPager.setCurrentItem(tagIndex);
		mRadioGroup.clearCheck();
		((RadioButton) (mRadioGroup.getChildAt(tagIndex))).setChecked(true);
		return tagIndex;
	}

	public void reflushData() {
		reLoad(true);
		mAdapter.notifyDataSetChanged();
	}

	private void reLoad(boolean isKeepSelectTag) {
		viewSetClickable(true);
		ArrayList<Subscription> tempSubScription = new ArrayList<Subscription>();
		int uid = VivaApplication.getUser(this).getUid();
		ArrayList<Subscription> srvData = VivaApplication.getUser(this)
				.getmSubScription();
		Subscription isLikeSub = new Subscription(uid);
		tempSubScription.add(0, new Subscription(uid, "杂志汇"));
		tempSubScription.add(1, isLikeSub);
		if (SharedPreferencesUtil.hasMagInfo(this, uid)
				|| SharedPreferencesUtil.getIsFirstOpenMagazine(this)) {
			if (srvData != null) {
				SharedPreferencesUtil.setIsFirstOpenMagazine(this, false);
				for (Subscription item : srvData) {
					if (item.getType() == 2) {// 2:杂志
						tempSubScription.add(item);
					}
				}
				mTagModeList = tempSubScription;
				SharedPreferencesUtil.saveMagListKey(MagazineActivity.this,
						uid, mTagModeList);
			}
			Log.i(TAG, "从server中取数据...");
		} else {// 增量
			srvData = VivaApplication
					.updateCustomSubscriptions(SharedPreferencesUtil
							.getMagListKeyByUid(this, uid), srvData);
			dataHandle(uid, tempSubScription, srvData);
			Log.i(TAG, "从本地文件中取数据...");
		}
		if (mTagModeList == null) {

			return;
		}
		if (mTagModeList.size() == 0) {
			return;
		}
		if (mTagModeList != null && mTagModeList.size() > 0) {
			historyTagIndex = findSelTagIndexByObj();
			mTagModel = selectTagObject(historyTagIndex);
			initRadioGroup(mTagModeList);
			if (!isKeepSelectTag || historyTagIndex == -1) {
				mAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
						this);
				mViewPager.setAdapter(mAdapter);
			} else {
				if (mAdapter == null) {
					mAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
							this);
					mViewPager.removeAllViews();
					mViewPager.setAdapter(mAdapter);
				}
			}
			mAdapter.notifyDataSetChanged();
			final int index = checkTagButton();// 改变选中项
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					selectTab(index);// 选中项的居中
				}
			}, 20);
			postCheckFirstLoad(mTagModel.getId(), index);
		}
	}

	private void dataHandle(int uid, ArrayList<Subscription> tempSubScription,
			ArrayList<Subscription> srvData) {
		Log.d("pingback--saveInterest", "dataHandle");
		for (Subscription item : srvData) {
			if (item.getType() == 2) {// 2:杂志
				tempSubScription.add(item);
			}
		}
		this.mTagModeList = tempSubScription;
		SharedPreferencesUtil.saveMagListKey(MagazineActivity.this, uid,
				mTagModeList);
	}

	private Subscription selectTagObject(int id) {
		if (isNewUser) {
			boolean isContains4X = false;
			if (!SharedPreferencesUtil.isSetNewUserCheckedIndex(this)) {
				for (int i = 0; i < mTagModeList.size(); i++) {
					if (mTagModeList.get(i).getId() == -2) {// 找到频道
															// "4X用户"频道
						isContains4X = true;
						mTagModel = mTagModeList.get(i);
						break;
					}
				}
				if (!isContains4X) {
					if (id >= 0) {
						mTagModel = mTagModeList.get(id);
					} else {
						if (mTagModeList.size() >= 2) {
							mTagModel = mTagModeList.get(1);
						} else {
							mTagModel = mTagModeList.get(0);
						}
					}
				}
				SharedPreferencesUtil.setNewUserCheckedIndex(this);
			} else {
				if (id >= 0) {
					mTagModel = mTagModeList.get(id);
				} else {
					if (mTagModeList.size() >= 2) {
						mTagModel = mTagModeList.get(1);
					} else {
						mTagModel = mTagModeList.get(0);
					}
				}
			}
		} else {
			if (id >= 0) {
				mTagModel = mTagModeList.get(id);
			} else {
				if (mTagModeList.size() >= 2) {
					mTagModel = mTagModeList.get(1);
				} else {
					mTagModel = mTagModeList.get(0);
				}
			}
		}
		return mTagModel;
	}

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
			mTagModel = (Subscription) savedInstanceState
					.getSerializable("saveSub");
			VivaApplication.getInstance().mTagModel = mTagModel;
		}
		Log.d("", "onRestoreInstanceState==" + (mTagModel == null));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Fragment guide = getSupportFragmentManager().findFragmentByTag(
				GuideFragment.TAG);
		if (guide != null) {
			if (guide.isResumed()) {
				getSupportFragmentManager().popBackStack();
			}
		}
		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
		VivaApplication.getInstance().mTagModel = mTagModel;
		super.onSaveInstanceState(outState);
	}
	private void initRadioGroup(ArrayList<Subscription> mTbTagModels) {
		if (mTbTagModels == null) {
			return;
		}
		mRadioGroup.removeAllViews();
		int size = mTbTagModels.size();
		for (int i = 0; i < size; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.homepage_radio_button, mRadioGroup, false);
			Subscription tagModel = mTbTagModels.get(i);
			if (tagModel != null) {
				rb.setId(i);
				rb.setText(tagModel.getName());
				rb.setTag(tagModel);
				rb.setOnClickListener(getOnItemClickListener(i));
				mRadioGroup.addView(rb);
			}
		}
	}

	/**
	 * -添加新订阅频道
	 */
	public void replaceChannel(Subscription subscription) {
		if (mTagModeList != null) {
			mTagModeList.add(subscription);
			initRadioGroup(mTagModeList);
		}
	}
	private View.OnClickListener getOnItemClickListener(final int selectId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioGroupClicked = true;
				isTrue = false;
				onTagCheckChanged(selectId);
				if (VivaApplication.config.devicesNeedRecevierTouchEvent()) {
					closeState();
				}
			}
		};
	}
	private void onTagCheckChanged(int checkedId) {
		Subscription tagModel = mTagModeList.get(checkedId);
		if (tagModel.getId() == mTagModel.getId() && tagModel.getType() == mTagModel.getType()) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		{//发送PingBack
			PingBackBean pbb = new PingBackBean("011530005", "", "01153", "01153");
			PingBackExtra pbe = new PingBackExtra();
			pbe.setMap("e44", tagModel.getName());
			pbe.setMap("e48", String.valueOf(tagModel.getId()));
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb, this);
		}
		onItemClickLogic(tagModel, checkedId);
	}
	private void onItemClickLogic(Subscription tagModel, int checkedId) {
		mViewPager.setCurrentItem(checkedId);
		mTagModel = tagModel;
	}
	private void showFragment() {
		if (mTagModel == null) {
			return;
		}
		VivaApplication.getInstance().tagModel = mTagModel.getName();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, 0, 0);
		orderFragment = new InterestFragmentForMag(InterestFragmentForMag.MANAGE_TYPE_MAG, mAdapter, recommendAllData);
		orderFragment.magNoSwap = noSwapCount;
		Bundle bundle = new Bundle();
		bundle.putSerializable("intrest_data_key", mTagModeList);// 已有频道
		orderFragment.setArguments(bundle);
		transaction.replace(R.id.rl_magazine_body, orderFragment);
		transaction.addToBackStack(null);
		mOpenMoreView.setClickable(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mOpenMoreView.setClickable(true);
			}
		}, 100);
		transaction.commitAllowingStateLoss();
		isRepead = true;
		task = new RecommendTagTask(recommendAllData, 102,
				VivaApplication.getUser(this).getUid());
		AppUtil.startTask(task, new String[0]);
	}

	private void hidenFragment() {
		if (orderFragment != null) {
			InterestConfig.mHandler
					.sendEmptyMessage(InterestFragmentForMag.BACK);
		}
		mOpenMoreView.setClickable(true);
		orderFragment = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		disMove = 0;
		scrollerContentView.scrollTo(0, disMove);
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		VivaApplication.getInstance().getHomeActivity()
				.remove(MagazineActivity.class.getSimpleName());
		DownloadService.stopService(this);
		if (orderFragment != null) {
			orderFragment.exit();
		}
		if ((moreViewGifDrawable != null) && !moreViewGifDrawable.isRecycled()) {
			moreViewGifDrawable.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onOrderCloseMagazineClick() {
		hidenFragment();
		if (InterestConfig.isEdited) {
			reLoad(false);
		} else {
			reLoad(true);
		}
		Log.d("", "viva.ch== onOrderCloseClick");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.activity_magazine_maincontains_openorder_button:// 加号
			if (redmine.getVisibility() == View.VISIBLE) {
				SharedPreferencesUtil.setMagazineTime(this, System.currentTimeMillis());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						redmine.setVisibility(View.GONE);
					}
				});
			}
			if (moreViewGifDrawable != null) {
				moreViewGifDrawable.reset();
			} else {
				showFragment();
			}
			PingBackBean pbb = new PingBackBean("011530004", "", "01153",
					"01153");
			PingBackUtil.JsonToString(pbb, this);
			break;
		case R.id.discover_net_error_image:
			reLoad(true);
			break;
		case R.id.discover_net_error_flush_text:
			reLoad(true);
			break;
		}
	}

	@Override
	public void onGridItemMagazineClick(Subscription subscription, int postion) {
		if (isFastDoubleClick()) {
			return;
		}
		mOpenMoreView.setClickable(true);
		android.util.Log.d(TAG, "onGridItemClick");
		hidenFragment();
		if (isRepead) {
			refreshFromInterest(subscription, postion);
			isRepead = false;
		}
	}

	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void refreshFromInterest(final Subscription item, final int postion) {
		if (InterestConfig.isEdited) {
			reLoad(false);
		} else {
			reLoad(true);
		}
		RadioButton view = (RadioButton) mRadioGroup.getChildAt(postion);
		if (view == null) {
			return;
		}
		selectTab(postion);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onItemClickLogic(item, postion);
			}
		}, 80);
		setPingack(4, item);
	}

	private void selectTab(int idx) {

		mRadioGroup.clearCheck();
		
		
		int groupCount = mRadioGroup.getChildCount();
		for (int i = 0; i < groupCount; i++) {
			View v = mRadioGroup.getChildAt(idx);
			int left = v.getLeft();
			int width = v.getMeasuredWidth();
			int partLength = left + width / 2 - screenWidth / 2;
			mMenuScroll.smoothScrollTo(partLength, 0);
		}
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			mRadioGroup.getChildAt(i).setSelected(i == idx ? true : false);
		}
	}

	private void backPressLogic() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count == 0) {
			Fragment f = fm.findFragmentByTag("update");
			if (f != null) {
				return;
			}
			if (TabHome.tabHomeInstance != null) {
				TabHome.tabHomeInstance.exitBy2Click(this, "01137");
			}
		} else {
			fm.popBackStack();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && 10001 == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Subscription item = (Subscription) bundle.get("clickItem");
				if (item != null) {
					mTagModel = item;
				}
			}
		} else if (requestCode != 200 && resultCode == 12306) {
			try {
				orderFragment.syncSubs();
				mAdapter.notifyDataSetChanged();
				orderFragment.refreshSubAdapter();
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestMeSubNumAndSave(Context context, int uid) {
		HttpHelper helper = new HttpHelper();
		Result<Sub_Model> subModel = helper.getSubModel();
		ArrayList<SubNew> newList = new ArrayList<SubNew>();
		if (null != subModel) {
			Sub_Model sub_Model = subModel.getData();
			if (null != sub_Model) {
				SubDataNew subData = sub_Model.getSubDataNew();
				if (null != subData) {
					newList.addAll(subData.getNewList());
					chckedReadType(newList);
				}
			}
		}
	}

	private ArrayList<SubNew> requestMeSubNum(Context context, int uid) {
		HttpHelper helper = new HttpHelper();
		Result<Sub_Model> subModel = helper.getSubModel();
		ArrayList<SubNew> newList = new ArrayList<SubNew>();
		if (null != subModel) {
			Sub_Model sub_Model = subModel.getData();
			if (null != sub_Model) {
				SubDataNew subData = sub_Model.getSubDataNew();
				if (null != subData) {
					newList.addAll(subData.getNewList());
				}
			}
		}
		return newList;
	}

	private void chckedReadType(ArrayList<SubNew> newList) {
		int maxTime = 0;
		for (int i = 0; i < newList.size(); i++) {
			SubNew subNew = newList.get(i);
			int id = DAOFactory.getUserDAO()
					.getUser(Login.getLoginId(MagazineActivity.this)).getId();
			String bookId = subNew.getMagId() + "";
			int pageNumber = SharedPreferencesUtil.getBookmark(
					MagazineActivity.this, id, bookId);
			if (pageNumber > -1) {
				subNew.setReadType(true);
			} else {
				int lastUpdate = subNew.getLastUpdate();
				if (maxTime <= lastUpdate)
					maxTime = lastUpdate;
				VivaApplication.mapName.put(subNew.getName(), subNew.getName());
			}
		}
		if (maxTime > SharedPreferencesUtil.getMagazineTime(this)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					redmine.setVisibility(View.VISIBLE);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					redmine.setVisibility(View.GONE);
				}
			});
		}
	}

	public void refreshMagScrollSubData(Subscription subscription) {
		if(mTagModeList == null || subscription == null){
			return;
		}
		if (mTagModeList.contains(subscription)) {
			if (!subscription.isIssubscribed()) {// 退订
				mTagModeList.remove(subscription);
			}
		}else{
			if (subscription.isIssubscribed()) {// 订阅
				mTagModeList.add(subscription);
			}
		}
		initRadioGroup(mTagModeList);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		isTrue = true;
	}

	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm, Activity act) {
			super(fm, act);
			this.fm = fm;
			oldCount = 0;
		}

		@Override
		public int getItemPosition(Object object) {
			if (oldCount > 0) {
				oldCount--;
				return -2;
			} else {
				return -1;
			}
		}

		public void resetOldCount() {
			oldCount = 5;
		}

		@Override
		public Fragment getItem(int arg0) {
			if (arg0 >= mTagModeList.size()) {
				arg0 = 0;
			}
			Subscription subscription = mTagModeList.get(arg0);
			Fragment fragment;
			if (subscription.getType() == 8
					|| subscription.getType() == 2) {
				fragment = new BrandFragment();
				Bundle b = new Bundle();
				b.putSerializable("subscription_key", subscription);
				b.putSerializable("isLoadData", false);
				fragment.setArguments(b);
			} else if(subscription.getId() == -6){// 杂志汇
				fragment = new MagRemitFragment(VivaApplication.getUser(VivaApplication.getAppContext()).getSubscriptionSet());
			} else {
				fragment = new ChannelFragment();
				Bundle b = new Bundle();
				b.putSerializable("subscription", subscription);
				b.putSerializable("isLoadData", false);
				b.putString("mag", "mag");
				fragment.setArguments(b);
			}
			mFragmentCacheMap.put(arg0, new WeakReference<Fragment>(fragment));
			return fragment;
		}

		private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();
		FragmentManager fm;
		private int oldCount;

		public Fragment getCacheObject(int postion) {
			WeakReference<Fragment> wf = mFragmentCacheMap.get(postion);
			if (wf == null) {
				return null;
			}
			return wf.get();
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
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			fm.beginTransaction().detach((Fragment) object);
			super.destroyItem(container, position, object);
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
	}

	@Override
	public void finish() {
		PingBackData.instance().clearData(this);
		Login.commitUserSubWithTask();
		super.finish();
	}

	private boolean isLogin() {
		int role = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(this))
				.getUser_type();
		return role == 2
				|| role == 3
				|| role == 4
				|| role == 5;
	}

	private void postCheckFirstLoad(final int tagId, final int index) {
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

	private void checkFirstLoad(int tagId, int index) {
		if (mAdapter == null) {
			return;
		}
		Fragment f = mAdapter.getCacheObject(index);
		if (f == null) {
			return;
		}
		Boolean isFirstTime = firstLoadMap.get(tagId);
		if (isFirstTime == null) {
			isFirstTime = true;
		}
		boolean isChannelHasData = false;
		boolean isChannel = f instanceof ChannelFragment;
		if (isChannel) {
			isChannelHasData = ((ChannelFragment) f).isHasData(index);
		} else if (f instanceof MagRemitFragment) {
			isChannelHasData =((MagRemitFragment)f).isHasData();
		}else {
			isChannelHasData = ((BrandFragment) f).isHasData();
		}
		if (isFirstTime || !isChannelHasData) {
			if (isChannel) {
				((ChannelFragment) f).init();
			} else if (!(f instanceof MagRemitFragment) && f instanceof BrandFragment) {
				((BrandFragment) f).loadData();
			}
		}
		firstLoadMap.put(tagId, false);
	}

	private boolean forDoScrollTopBar = false;// 是否上拉标题栏
	private boolean scrollTopBarSwitch = true;// 是否允许滚动标题栏
	private View scrollerContentView;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean rs = super.dispatchTouchEvent(ev);
		if (orderFragment != null) {
			return rs;
		}
		Fragment fragment = null;
		if (mAdapter != null && mAdapter.getCount() > mViewPager.getCurrentItem()) {
			fragment = mAdapter.getCacheObject(mViewPager.getCurrentItem());
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (ev.getY() < titleBarHeight) {
				scrollTopBarSwitch = false;
			} else if (fragment instanceof BrandFragment) {
				BrandFragment brand = (BrandFragment) fragment;
				if (brand.isRefreshing() || !brand.isNeedScroll()) {
					scrollTopBarSwitch = false;
				} else {
					scrollTopBarSwitch = true;
				}
			}else if(fragment instanceof MagRemitFragment){
				MagRemitFragment magRemitFragment = (MagRemitFragment)fragment;
				boolean isNeedScroll = magRemitFragment.isNeedScroll();
				if (isNeedScroll) {
					scrollTopBarSwitch = true;
				}else{
					scrollTopBarSwitch = false;
				}
			}else if (fragment instanceof ChannelFragment) {
				ChannelFragment brand = (ChannelFragment) fragment;
				if (brand.isRefreshing() || !brand.isNeedScroll()) {
					scrollTopBarSwitch = false;
				} else {
					scrollTopBarSwitch = true;
				}
			} else {
				scrollTopBarSwitch = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (scrollTopBarSwitch) {
				if (fragment != null) {
					if (fragment instanceof BrandFragment) {
						BrandFragment brand = (BrandFragment) fragment;
						if (brand.isRefreshing()) {
							forDoScrollTopBar = false;
						} else {
							forDoScrollTopBar = true;
						}
					} else if (fragment instanceof MagRemitFragment) {
						forDoScrollTopBar = true;

					}else if (fragment instanceof ChannelFragment) {
						ChannelFragment brand = (ChannelFragment) fragment;
						if (brand.isRefreshing()) {
							forDoScrollTopBar = false;
						} else {
							forDoScrollTopBar = true;
						}
					}else {
						forDoScrollTopBar = true;
					}
				} else {
					forDoScrollTopBar = false;
				}
			} else {
				forDoScrollTopBar = false;
			}
			break;
		default:
			forDoScrollTopBar = true;
			break;
		}
		if (forDoScrollTopBar) {
			scrollTopBar(ev, scrollerContentView);
		}
		return rs;
	}

	public void scrollTop() {
		if (mAdapter != null) {
			Fragment curFra = mAdapter.getCacheObject(mViewPager.getCurrentItem());
			if (curFra != null) {
				((BaseFragment) curFra).setListViewPos(0);
			}
			disMove = 0;
			scrollerContentView.scrollTo(0, disMove);
		}
	}

	private void setMoreViewGiftDrawable() {
		try {
			moreViewGifDrawable = new GifDrawable(getResources(),
					R.drawable.subscrib_btn_anim);
			if (moreViewGifDrawable != null) {
				moreViewGifDrawable.seekToFrame(10);
				moreViewGifDrawable.setLoopCount(1);
				moreViewGifDrawable
						.addAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationCompleted(int frameNum) {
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

	public void setPingack(int type, Subscription item) {
		PingBackBean pbb;
		PingBackExtra pbe;
		switch (type) {
		case 2:
			pbb = new PingBackBean("011080001", "01108", "01108", "01108");
			PingBackUtil.JsonToString(pbb,
					MagazineActivity.this);
			break;
		case 3:
			pbb = new PingBackBean("011080004", "01108", "01108", "01107");
			PingBackUtil.JsonToString(pbb,
					MagazineActivity.this);
			break;
		case 4:
			String name = item.getName();
			int id = item.getId();
			int itemType = item.getType();
			pbb = new PingBackBean("011080005", "01108", "01108", "01107");
			pbe = new PingBackExtra();
			pbe.setMap("e44", name);
			pbe.setMap("e48", String.valueOf(id) + "_" + itemType);
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb,
					MagazineActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		mRadioGroup.check(arg0);
		mTagModel = mTagModeList.get(arg0);
	
		RadioButton childAt = (RadioButton) mRadioGroup.getChildAt(arg0);
		if(childAt == null){
			return;
		}
		final String text = childAt.getText().toString();

		if (VivaApplication.mapName.get(text) != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<SubNew> subNews = requestMeSubNum(MagazineActivity.this,DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getId());
						for (int i = 0; i < subNews.size(); i++) {
							SubNew subNew = subNews.get(i);
							if (subNew.getName().equals(text)) {
								SharedPreferencesUtil.setBookmark(MagazineActivity.this, DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getId(), subNew.getMagId() + "", 1);
							}
						}
					}
				}).start();
						VivaApplication.mapName.remove(text);
		}
		if (VivaApplication.mapName.size() <= 0) {
			redmine.setVisibility(View.GONE);
		}
		selectTab(arg0);
		postCheckFirstLoad(mTagModel.getId(), arg0);
		if (isFirstStartDiscover) {
			return;
		}
		if (isTrue) {
			PingBackBean pbb = new PingBackBean("011530006", "", "01153","01153");
			PingBackUtil.JsonToString(pbb, this);
		}
		onPageChanged();
		disMove = 0;
		scrollerContentView.scrollTo(0, disMove);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (orderFragment != null) {
				if (!orderFragment.onKeyDown(keyCode, event)) {
					return true;
				}
				orderFragment = null;
			}
			backPressLogic();
			return true;
		}
		return true;
	}

	private void viewSetClickable(boolean isClick) {
		if (isClick) {
			mOpenMoreView.setClickable(true);
		} else {
			mOpenMoreView.setClickable(false);
		}
	}

	public Subscription getTagModel() {
		return mTagModel;
	}

	public boolean onPageChanged() {
		int count = mTagModeList.size();
		for (int i = 0; i < count; i++) {
			Fragment fragment = mAdapter.getCacheObject(i);
			if (fragment instanceof ChannelFragment) {
				ChannelFragment channelFragment = ((ChannelFragment) fragment);
				channelFragment.onParentTagChanged();
			}
		}
		return true;
	}
}
