/*
 * Hosts a row of tag radio buttons tied to a ViewPager, with one page fragment per subscription
 * tag: two fixed leading tags (自媒体 and 发现) followed by the user's type-10 subscriptions. reLoad
 * builds the tag list from saved preferences or the user's local subscriptions, rebuilds the
 * buttons, reuses or replaces the adapter, and reselects the tag held in mTagModel. onResume runs
 * reLoad whenever the ordering panel is not open. Page changes and tag clicks keep the pager, the
 * checked button, the scroll offset and mTagModel in step. A delayed checkFirstLoad starts loading
 * a page the first time it is shown or whenever it has no data. A NewInterestFragment_mag panel
 * for reordering tags opens over the root layout, and its callbacks close it and reload,
 * rebuilding the adapter when InterestConfig.isEdited is set.
 */
package viva.ch.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.TabHome;
import viva.ch.ad.util.GetAd;
import viva.ch.app.InterestConfig;
import viva.ch.app.VivaApplication;
import viva.ch.download.DownloadService;
import viva.ch.fragment.MediaDiscoverFragment;
import viva.ch.fragment.NewInterestFragment_mag;
import viva.ch.interface_viva.InterfaceFactory;
import viva.ch.interface_viva.SubOrUnsubInterface;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackData;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.MyFragmentStatePagerAdapter;

public class SelfMediaActivity extends BaseFragmentActivity implements
        View.OnClickListener, NewInterestFragment_mag.OnGridItemMagazineClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = SelfMediaActivity.class.getName();

    /**
     * Set to true by showFragment and cleared after the first accepted grid click, so each opening
     * of the ordering panel triggers at most one refreshFromInterest.
     */
    private boolean isRepead = true;
    /**
     * Maps a tag id to whether its page still needs its first load; a missing key counts as true,
     * and checkFirstLoad stores false after checking.
     */
    private HashMap<Integer, Boolean> firstLoadMap = new HashMap<Integer, Boolean>();

    private ViewPager mViewPager;
    private HorizontalScrollView mMenuScroll; // 主页标签
    private View mOpenMoreView;// 展开更多
    private ViewPagerAdapter mAdapter;
    private RadioGroup mRadioGroup;
    private TextView loadInfoTv;
    private Subscription mTagModel;
    /**
     * Live data source for both the radio buttons and the adapter's getCount, so any replacement
     * of this list must be followed by initRadioGroup and notifyDataSetChanged.
     */
    public ArrayList<Subscription> mTagModeList;// 手机端的tag数据源

    // 控件全局变量
    private LinearLayout netFailedLayout;// 网络错误
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private CircularProgress progressBar;
    private RelativeLayout mLayout;

    // 上次加载时的用户id
    private int lastuid = -1;

    private int historyTagIndex;

    /**
     * Shared by the delayed tab selection and the first-load checks, so those runnables run in
     * posting order on the main thread.
     */
    private Handler mHandler = new Handler();

    private  float x1 = 0;
    private  float y1 = 0;

	public int noSwapCount = 1;

    /**
     * Static handle to the live instance; onDestroy clears it only if it still points at this
     * activity.
     */
    public static SelfMediaActivity instanceSelfMedia;
    private boolean isFirstStartDiscover;
    /**
     * Static so setArticleFlag can set it without an instance; while true, the adapter's next
     * getItemPosition call keeps the existing page.
     */
    private static boolean isFromArticle;
    /**
     * Time of the last grid click accepted by isFastDoubleClick.
     */
    private long lastClickTime;
    /**
     * Non-null while the ordering panel is shown; onResume skips reloading and onKeyUp forwards
     * BACK to it in that state.
     */
    private NewInterestFragment_mag orderFragment;

    /**
     * Position of the page currently selected; onPageSelected uses the previous value to find the
     * page being left.
     */
    private int currTagIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoadMap.clear();

        setContentView(R.layout.activity_homepage);
        // Takes the tag remembered at application level, which onSaveInstanceState also writes, so
        // a recreated activity can reselect it.
        mTagModel = VivaApplication.getInstance().mSelfMediaTagModel;
        initView();
        isFromArticle = false;
        instanceSelfMedia = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GetAd.instance().dismissPopupWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Type 3 subscription events refresh the tags while keeping the existing adapter.
        InterfaceFactory.subInterface.setSubEvent(new SubOrUnsubInterface.SubOrUnsub() {
            public void subOrUnsubEvent(int type) {
                if (type == 3) {
                    reLoad(true);
                }
            }
        });
        // While the ordering panel is open the page must not be rebuilt underneath it.
        if (orderFragment != null) {
            return;
        }
        TabHome.show();
        // 20 * 60 * 1000 = 1,200,000 ms: after more than twenty minutes away, the first-load map
        // is cleared so each page loads again when next checked.
        if (VivaApplication.lastLeaveTime > 0
                && System.currentTimeMillis() - VivaApplication.lastLeaveTime > 20 * 60 * 1000) {
            firstLoadMap.clear();
        }
        int uid = VivaApplication.getUser(this).getUid();
        if(uid != lastuid){
            MediaDiscoverFragment.resetItem();
            reLoad(false);
        } else {
            reLoad(true);
        }
        lastuid = uid;
        VivaApplication.lastLeaveTime = 0;
        if (VivaApplication.config.toWhereIndexTag == -1) {
        	VivaApplication.config.toWhereIndexTag = -1;
        } else {
        	// A zero delay still defers skipRightPage until after onResume returns and earlier
        	// queued messages run, so it acts on the pager that reLoad has just set up.
        	new Handler().postDelayed(new Runnable() {
				public void run() {
					skipRightPage();
				}
			}, 0);
        }
    }

    /**
     * Handles only the targets 0 and 1 and resets toWhereIndexTag to -1 only when it actually
     * switches; if the pager is already on the target page the request stays pending.
     */
    public void skipRightPage() {
    	if (mViewPager.getCurrentItem()!= 1 && VivaApplication.config.toWhereIndexTag == 1) {
        	mViewPager.setCurrentItem(1);
        	mRadioGroup.clearCheck();
        	RadioButton rb = (RadioButton) mRadioGroup.getChildAt(1);
			rb.setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
        } else if(mViewPager.getCurrentItem()!= 0 && VivaApplication.config.toWhereIndexTag == 0) {
        	mViewPager.setCurrentItem(0);
        	mRadioGroup.clearCheck();
        	RadioButton rb = (RadioButton) mRadioGroup.getChildAt(0);
			rb.setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Looks up the views and wires listeners; mTagModeList starts empty here and is filled by
     * reLoad.
     */
    private void initView() {
        netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        mLayout = (RelativeLayout) findViewById(R.id.acitivty_homepage_root);
        mOpenMoreView = findViewById(R.id.activity_homepage_maincontains_openorder_button);
        mOpenMoreView.setOnClickListener(this);
        mMenuScroll = (HorizontalScrollView) findViewById(R.id.activity_homepage_scroller);
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
        mViewPager = (ViewPager) findViewById(R.id.activity_homepage_container);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(1);
        mTagModeList = new ArrayList<Subscription>();
        progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
        loadInfoTv = (TextView) findViewById(R.id.interest_page_loadinfo);
    }

    /**
     * Finds mTagModel in the list by matching both id and type and falls back to index 0, then
     * moves the pager and checks that button. The radio group must already hold a button at that
     * index, which is why reLoad calls initRadioGroup first.
     */
    private int checkTagButton() {
        int indexButton = 0;
        for (int i = 0; i < mTagModeList.size(); i++) {
            if (mTagModel.getId() == mTagModeList.get(i).getId()
                    && mTagModel.getType() == mTagModeList.get(i).getType()) {
                indexButton = i;
                break;
            }
        }
        mViewPager.setCurrentItem(indexButton);
        mRadioGroup.clearCheck();
        RadioButton rb = (RadioButton) mRadioGroup.getChildAt(indexButton);
        rb.setChecked(true);
        return indexButton;
    }

    /** 加载数据 **/
    private void reLoad(boolean forceLoad) {
        // Resets the error, spinner and load-info views to hidden before rebuilding.
        netFailedLayout.setVisibility(View.GONE);
        progressBar.stopSpinning();
        progressBar.setVisibility(View.GONE);
        loadInfoTv.setVisibility(View.GONE);
        loadInfoTv.setText(R.string.homepage_loading);

        // first get local subscription
        ArrayList<Subscription> mTagModeList = new ArrayList<Subscription>();
        int uid = VivaApplication.getUser(this).getUid();
        ArrayList<Subscription> localSubscription = VivaApplication.getUser(this).getmSubScription();
        // Without saved self-media info for this uid, the list is derived from
        // VivaApplication.updateCustomSubscriptions and saved by dataHandle; otherwise it is built
        // from the user's local subscriptions.
        if (!SharedPreferencesUtil.hasSelfMediaInfo(this, uid)) {
            ArrayList<Subscription> server = VivaApplication.updateCustomSubscriptions(SharedPreferencesUtil.getSelfMediaListKeyByUid(this, uid), localSubscription);
            dataHandle(uid, mTagModeList, server);
        } else {
            if (localSubscription != null && localSubscription.size() > 0) {
                // Keeps only type-10 entries and drops later ones whose id is already present.
                // Example: local [A id 5, B id 5, C id 7], all type 10, gives [A, C].
                boolean flag = false;
                for (int k = 0; k < localSubscription.size(); k++) {
                    Subscription s = localSubscription.get(k);
                    if (s.getType() == 10) {
                        flag = false;
                        if(mTagModeList.size() > 0) {
                            flag = true;
                            for(int m = 0; m < mTagModeList.size();m++){
                                if(mTagModeList.get(m).getId() == s.getId()){
                                    flag = false;
                                }
                            }
                        } else {
                            mTagModeList.add(s);
                        }
                        if(flag) {
                            mTagModeList.add(s);
                        }
                    }
                }
                this.mTagModeList = mTagModeList;
            }
        }
        Subscription old = new Subscription(uid, "自媒体", 30004);
        // The fixed tag is inserted at index 0 and the discover tag at index 1; the adapter and
        // setDiscoverItem rely on these positions.
        this.mTagModeList.add(0, old);

        Subscription newSub = new Subscription(1, "发现", 30005, uid);
        this.mTagModeList.add(1, newSub);

        // 去掉固定标签之后重复的自媒体和发现
        if (this.mTagModeList.size() > 2) {
            // Removes later duplicates of the fixed tags by id 30004 or by the name 发现. After a
            // removal i is decremented, so the name check can look at index 1, the fixed 发现 tag;
            // the i >= 2 guards keep it.
            for (int i = 2; i < this.mTagModeList.size(); i++) {
                if (this.mTagModeList.get(i).getId() == 30004 && i >= 2) {
                    this.mTagModeList.remove(i);
                    i--;
                }
                if (!TextUtils.isEmpty(this.mTagModeList.get(i).getName()) && this.mTagModeList.get(i).getName().equals("发现") && i >= 2) {
                    this.mTagModeList.remove(i);
                    i--;
                }
            }
        }
        // reLoad 逻辑
        if (this.mTagModeList != null && this.mTagModeList.size() > 0) {// 能从本地或者网络上拉取数据
            // historyTagIndex is -1 when mTagModel is null or no longer in the list, and then
            // selectTagObject falls back to the first tag.
            this.historyTagIndex = findSelTagIndexByObj();
            mTagModel = selectTagObject(this.historyTagIndex);
            initRadioGroup(this.mTagModeList);
            int indexButton;
            // A forced load with a still-present tag keeps the current adapter and only notifies
            // it; otherwise a new adapter replaces all pages and the pager returns to page 0.
            if (forceLoad && this.historyTagIndex != -1) {// 不需要再次重新设置adpater
                if (mAdapter == null) {
                    mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
                    mViewPager.removeAllViews();
                    mViewPager.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
            } else {
            	mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
            	mViewPager.setAdapter(mAdapter);
            	mViewPager.setCurrentItem(0);
            }
            // 选中上一次进入的标签
            indexButton = checkTagButton();
            // Selecting and scrolling the tab is delayed 20 ms so the freshly added buttons have
            // measured widths and positions for selectTab.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectTab(indexButton);
                }
            }, 20);

            // 延时检查当前界面是否需要首次加载数据
            postCheckFirstLoad(mTagModel.getId(), indexButton);

            currTagIndex = indexButton;
        }
        // A zero measure spec is MeasureSpec.UNSPECIFIED with size 0, so the root is measured at
        // its wanted size and laid out at that size, giving the new buttons geometry before the
        // delayed selectTab reads it.
        mLayout.measure(0, 0);
        mLayout.layout(0, 0, mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());
    }
    
    /**
     * Copies only type-10 entries whose id is not 30004 into the given list, makes it the field
     * and saves it for the uid, so later reLoad calls take the preferences branch.
     */
    private void dataHandle(int uid, ArrayList<Subscription> mTagModeList, ArrayList<Subscription> server){
        for (Subscription subscription : server) {
            if (subscription.getType() == 10 && subscription.getId() != 30004) {
                mTagModeList.add(subscription);
            }
        }
        this.mTagModeList = mTagModeList;
        SharedPreferencesUtil.saveSelfMediaListKey(this, uid, this.mTagModeList);
    }
    /**
     * 如果数据加载成功，默认选中第一个
     *
     * @param indexButton
     */
    private Subscription selectTagObject(int indexButton) {
        // Any negative index, such as -1 from findSelTagIndexByObj, selects the first tag. The
        // list must not be empty; reLoad checks this before calling.
        if (indexButton < 0) {
            Subscription objNav = mTagModeList.get(0);
            mTagModel = objNav;
        } else {
            mTagModel = mTagModeList.get(indexButton);
        }
        return mTagModel;
    }

    /**
     * Matches on both id and type, as checkTagButton does.
     */
    private int findSelTagIndexByObj() {
        if (mTagModel == null) {
            return -1;
        }
        for (int i = 0; i < mTagModeList.size(); i++) {
            if (mTagModel.getId() == mTagModeList.get(i).getId()
                    && mTagModel.getType() == mTagModeList.get(i).getType()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
            VivaApplication.getInstance().mSelfMediaTagModel = mTagModel;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the selected tag both in the bundle and at application level; onCreate reads the
        // application copy.
        outState.putSerializable("saveSub", mTagModel);
        outState.putBoolean("forceload", true);
        VivaApplication.getInstance().mSelfMediaTagModel = mTagModel;
        super.onSaveInstanceState(outState);
    }

    /**
     * 加载tag数据之后，初始化sub的数据
     *
     * @param datas
     */
    private void initRadioGroup(ArrayList<Subscription> datas) {
        if (datas == null) {
            return;
        }
        mRadioGroup.removeAllViews();
        // 一级分类
        int size = datas.size();
        RadioButton rb;
        Subscription object;
        for (int i = 0; i < size; i++) {
            rb = (RadioButton) LayoutInflater.from(this).inflate(
                    R.layout.homepage_radio_button, mRadioGroup, false);
            object = datas.get(i);
            if (object != null) {
                rb.setId(i);
                rb.setText(object.getName());
                rb.setTag(object);
                rb.setOnClickListener(getOnItemClickListener(i));
                mRadioGroup.addView(rb);
            }
        }
    }

    /**
     * Returns a listener bound to the given position; on devices where the config says touch
     * events must be received, it also calls closeState.
     */
    private View.OnClickListener getOnItemClickListener(final int selectId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	radioGroupClicked = true;
                onTagCheckChanged(selectId);
                if (VivaApplication.config.devicesNeedRecevierTouchEvent()) {
                    closeState();
                }
            }
        };
    }
    /**
     * 标签改变之后加载新的fragment
     *
     * @param tabPosition 标签的选中pisition
     */
    private void onTagCheckChanged(int tabPosition) {
        // Tapping the tag that is already selected only refreshes the adapter; a different tag
        // moves the pager.
        Subscription selectedTagInfo = mTagModeList.get(tabPosition);
        if (selectedTagInfo.getId() == mTagModel.getId() && selectedTagInfo.getType() == mTagModel.getType()) {
            mAdapter.notifyDataSetChanged();
            return;
        } else {
            onItemClickLogic(selectedTagInfo, tabPosition);
        }
    }

    /**
     * onPageSelected, fired by setCurrentItem when the page changes, also sets mTagModel and
     * schedules the first-load check.
     */
    private void onItemClickLogic(Subscription selectedTagInfo, int tabPosition) {
        mViewPager.setCurrentItem(tabPosition);
        mTagModel = selectedTagInfo;
    }

    /**
     * Opens the ordering panel over the root layout with the current tag list under
     * "intrest_data_key". It goes on the back stack so BACK pops it. commitAllowingStateLoss lets
     * the commit proceed even after state has been saved.
     */
    private void showFragment() {
        if (mTagModel == null) {
            return;
        }
        VivaApplication.getInstance().tagModel = mTagModel.getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, 0, 0);
        orderFragment = new NewInterestFragment_mag(NewInterestFragment_mag.MANAGE_TYPE_SELFMEDIA, mAdapter);
        orderFragment.selfNoSwap = noSwapCount;
        Bundle bundle=new Bundle();
		bundle.putSerializable("intrest_data_key", mTagModeList);
		orderFragment.setArguments(bundle);
        ft.replace(R.id.acitivty_homepage_root, orderFragment);
        ft.addToBackStack(null);
        // The open-more button is disabled for 100 ms so a quick second tap cannot stack another
        // panel.
        mOpenMoreView.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpenMoreView.setClickable(true);
            }
        }, 100);
		ft.commitAllowingStateLoss();
        isRepead = true;
    }

    private void hidenFragment(){
    	// The BACK message is only sent while an order fragment is attached and the handler exists.
    	if(orderFragment != null && InterestConfig.mHandler !=null){
            InterestConfig.mHandler.sendEmptyMessage(NewInterestFragment_mag.BACK);
        }
        mOpenMoreView.setClickable(true);
        // Clearing the reference lets onResume reload again and makes onKeyUp stop forwarding
        // BACK.
        orderFragment = null;
    }

    @Override
    protected void onDestroy() {
        // Teardown stops downloads, clears pending pingback data, commits the user's subscriptions
        // and lets an open ordering panel exit before the activity goes away.
        DownloadService.stopService(this);
        PingBackData.instance().clearData(this);
        Login.commitUserSubWithTask();
        if (orderFragment != null) {
            orderFragment.exit();
        }
        if (instanceSelfMedia == this) {
            instanceSelfMedia = null;
        }
        super.onDestroy();
    }

    /**
     * Both network-error views retry with a forced load; the open-more button opens the ordering
     * panel and records a pingback event.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_flush_text:
            case R.id.discover_net_error_image:
                reLoad(true);
                break;
            case R.id.activity_homepage_maincontains_openorder_button:
                showFragment();
                PingBackUtil.JsonToString(new PingBackBean("011070005", "01107", "01107", "01108"), SelfMediaActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Reports true for a click within 800 ms of the last accepted click and does not update the
     * timestamp for it. Example: clicks at 1000, 1500 and 2000 ms give accept, reject (500 ms),
     * accept (1000 ms since 1000).
     */
    private boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if ( 0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Rebuilds the adapter when the ordering panel edited the tags and only refreshes it
     * otherwise, then highlights the chosen tab. The pager moves 80 ms later so the reloaded pages
     * settle first. It returns early when no button exists at that position.
     */
    private void refreshFromInterest(final Subscription item, final int position) {
        if (InterestConfig.isEdited) {
            reLoad(false);
        } else {
            reLoad(true);
        }
        RadioButton rb = (RadioButton) mRadioGroup.getChildAt(position);
        if (rb == null) {
            return;
        }
		selectTab(position);
        mHandler.postDelayed(new Runnable() { // 卡顿的时间
					public void run() {
                        onItemClickLogic(item, position);
                    }
                }, 80);
        setPingack(4, item);
    }

    /**
     * Scrolls the tab strip so the chosen tab is centred: scrollX = left + width / 2 - screenWidth
     * / 2. Example: left 300, width 120, screen 720 gives 300 + 60 - 360 = 0. Only the chosen
     * child is then marked selected.
     */
    private void selectTab(int indexButton) {
        mRadioGroup.clearCheck();
        int count = mRadioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View vv = mRadioGroup.getChildAt(indexButton);
            int newWidth = vv.getMeasuredWidth();
            int newLeft = vv.getLeft();
            int newScrollX = newLeft + newWidth / 2 - VivaApplication.config.getWidth() / 2;
            mMenuScroll.smoothScrollTo(newScrollX, 0);
        }
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            mRadioGroup.getChildAt(i).setSelected(i == indexButton);
        }
    }

    /**
     * 特殊界面后退机制
     */
    private void backPressLogic() {
        // With nothing on the back stack, BACK is ignored while an "update" fragment is present
        // and is otherwise handed to TabHome's double-press exit; otherwise the top entry, such as
        // the ordering panel, is popped.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            if (fm.findFragmentByTag("update") != null) {
                return;
            }
            if (TabHome.tabHomeInstance != null) {
                TabHome.tabHomeInstance.exitBy2Click(this, "01107");
            }
        } else {
            fm.popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 with result 10001 carries the clicked tag as "clickItem". Setting
        // mTagModel here takes effect in the onResume that follows, where reLoad selects that tag.
        if (requestCode == 100 && 10001 == resultCode) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Subscription sub = (Subscription) bundle.get("clickItem");
                if(sub!=null){
                mTagModel = sub;}
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The outer post plus the 100 ms delay let the pager create the fragment at this position
     * before checkFirstLoad looks it up in the adapter cache.
     */
    private void postCheckFirstLoad(final int tagId, final int position) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkFirstLoad(tagId, position);
                    }
                }, 100);
            }
        });
    }

    /**
     * Does nothing when the adapter or the cached fragment is missing, so the map entry stays
     * unset and a later check can still load. Discover pages are never loaded here. Other pages
     * load on their first check or whenever they report no data. Example: tag 42 seen first gives
     * null, treated as true, so it loads; a later visit loads only if isHasData is false.
     */
    private void checkFirstLoad(int tagId, int position) {
        if (mAdapter == null) {
            return;
        }
        Fragment f = mAdapter.getCacheObject(position);
        if (f == null) {
            return;
        }
        Boolean tmp = firstLoadMap.get(tagId);
        if (tmp == null) {
            tmp = true;
        }
        boolean firstLoad = tmp;
        boolean hasData = true;
        boolean isDiscoverFragment  = f instanceof MediaDiscoverFragment;
        if (!isDiscoverFragment) {
            if (f instanceof ChannelFragment) {
                hasData = ((ChannelFragment) f).isHasData(position);
            } else {
                hasData = ((BrandFragment) f).isHasData();
            }
        }

        if ((firstLoad || !hasData) && !isDiscoverFragment) {
            if (f instanceof ChannelFragment) {
                ((ChannelFragment) f).init();
            } else {
                ((BrandFragment) f).loadData();
            }
        }
        firstLoadMap.put(tagId, false);
    }

    @Override
    public void onPageSelected(int position) {
        int curIndex = currTagIndex;
        currTagIndex = position;
        mRadioGroup.check(position);
        mTagModel = mTagModeList.get(position);
        RadioButton rb = (RadioButton) mRadioGroup.getChildAt(position);
        if (rb == null) {
            return;
        }
        selectTab(position);
        // 延时检查当前界面是否需要首次加载数据
        postCheckFirstLoad(mTagModel.getId(), position);

        // Past this point, cached channel pages are told the tag changed and the previous page's
        // player is closed, unless isFirstStartDiscover is set.
        if (isFirstStartDiscover) {
            return;
        }
        onPageChanged();
        if (mAdapter != null) {
        	Fragment frament = mAdapter.getCacheObject(curIndex);
            if (frament instanceof ChannelFragment ) {
                ((ChannelFragment)frament).closePlayer();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i2, float v, int i3) {
    }

    /**
     * Adapter whose pages follow the outer mTagModeList and whose created fragments are tracked by
     * position through weak references.
     */
    class ViewPagerAdapter extends  MyFragmentStatePagerAdapter{
        private Fragment mCurrentView;
        /**
         * Number of upcoming getItemPosition calls that report POSITION_NONE; set to 5 by
         * resetOldCount.
         */
        private int mOldCount;
        /**
         * Weak references let a fragment be collected after the pager drops it; readers go through
         * getCacheObject and must handle null.
         */
        private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();
        FragmentManager fm;
        public ViewPagerAdapter(FragmentManager fm, Activity activity) {
            super(fm, activity);
            this.fm = fm;
            mOldCount = 0;
        }
        @Override
        public Fragment getItem(int position) {
            // An out-of-range position falls back to the first tag.
            if (position >= mTagModeList.size()) {
                position = 0;
            }
            Subscription tagInfo = mTagModeList.get(position);
            Fragment fragment;
            // Id 30005 gets the discover page, types 8 and 2 get a BrandFragment, and everything
            // else gets a ChannelFragment. The last two receive isLoadData false, and
            // checkFirstLoad starts their loading.
            if (tagInfo.getId() == 30005) {
                fragment = new MediaDiscoverFragment();
            } else if (tagInfo.getType() == 8|| tagInfo.getType() == 2) {
                fragment = new BrandFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("subscription_key", tagInfo);
                bundle.putSerializable("isLoadData", false);
                fragment.setArguments(bundle);
            } else {
                fragment = new ChannelFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("subscription", tagInfo);
                bundle.putSerializable("isLoadData", false);
                fragment.setArguments(bundle);
            }
            mFragmentCacheMap.put(position, new WeakReference<Fragment>(fragment));
            return fragment;
        }

        /**
         * Returns null both when no fragment was created at this position and when it has been
         * collected.
         */
        public Fragment getCacheObject(int index) {
            WeakReference<Fragment> weakReference = mFragmentCacheMap.get(index);
            if (weakReference == null) {
                return null;
            } else {
                return weakReference.get();
            }
        }

        public void clearCacheObj() {
            mFragmentCacheMap.clear();
        }

        @Override
        public int getCount() {
            // Read live, so a replaced tag list changes the page count only after
            // notifyDataSetChanged.
            return mTagModeList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            FragmentTransaction trans = fm.beginTransaction();
            trans.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentView = (Fragment) object;
        }

        public Fragment getPrimaryItem() {
            return mCurrentView;
        }

        /**
         * After resetOldCount, the next five calls report POSITION_NONE so the pager recreates
         * those pages. While isFromArticle is set, one call reports POSITION_UNCHANGED and clears
         * the flag without using up the count.
         */
        @Override
        public int getItemPosition(Object object) {
            if (mOldCount > 0 && !isFromArticle) {
                mOldCount--;
                return POSITION_NONE;
            } else {
                isFromArticle = false;
                return POSITION_UNCHANGED;
            }
        }

        public void resetOldCount() {
            mOldCount = 5;
        }
    }

    public Subscription getTagModel() {
        return mTagModel;
    }

    /**
     * 页面切换过程中触发事件
     * @return
     */
    public boolean onPageChanged() {
        // Notifies every cached ChannelFragment of the tag change and always returns true.
        int cacheCount = mTagModeList.size();
        for (int i = 0; i < cacheCount; i++) {
        	Fragment f = mAdapter.getCacheObject(i);
            if (f instanceof ChannelFragment) {
                ((ChannelFragment) f).onParentTagChanged();
            }
        }
        return true;
    }

    /**
     * Rebuilds the buttons and restores the check, highlight and mTagModel for currTagIndex, then
     * forces the pager to recreate up to five pages.
     */
    public void resetFragmentContent() {
        initRadioGroup(this.mTagModeList);
        mRadioGroup.check(currTagIndex);
        mRadioGroup.getChildAt(currTagIndex).setSelected(true);
        selectTagObject(currTagIndex);
        mAdapter.resetOldCount();
        mAdapter.notifyDataSetChanged();
    }
    /**
     * NewInterestFragment_mag的回调(排序)
     */
    @Override
    public void onGridItemMagazineClick(Subscription item, int position) {
        // Rejects quick repeat clicks, closes the panel, and refreshes only once per panel opening
        // while isRepead is set. Afterwards a discover page on the current index gets the updated
        // tag list.
        if (isFastDoubleClick()) {
            return;
        }
        mOpenMoreView.setClickable(true);
        Log.d(TAG, "onGridItemClick");
        hidenFragment();
        if (isRepead && item != null) {
            refreshFromInterest(item, position);
            isRepead = false;
            Fragment f = mAdapter.getCacheObject(currTagIndex);
            if (f == null) return;
            if (f instanceof MediaDiscoverFragment) {
                MediaDiscoverFragment discoverFragment = (MediaDiscoverFragment) f;
                discoverFragment.syncItemState(mTagModeList);
            }
        }
    } 
    /**
     * Closing the panel without choosing a tag still reloads, rebuilding the adapter only if the
     * tags were edited.
     */
    public void onOrderCloseMagazineClick() {
        hidenFragment();
        if (InterestConfig.isEdited) {
            reLoad(false);
        } else {
            reLoad(true);
        }
    }
    
    /**
     * Records whether tags were edited, reloads accordingly, then forces up to five pages to be
     * recreated.
     */
    public void reloadData(boolean falg){
    	InterestConfig.isEdited = falg;
    	if (InterestConfig.isEdited) {
    		reLoad(false);
        } else {
            reLoad(true);
        }
        mAdapter.resetOldCount();
        mAdapter.notifyDataSetChanged();
    }

    public static void setArticleFlag(boolean b) {
        isFromArticle = b;
    }
    /**
     * 设置为发现item
     */
    public void setDiscoverItem(){
    	 // Index 1 is the fixed discover tag that reLoad inserts.
    	 mViewPager.setCurrentItem(1);
    }

    /**
     * 设置ping back
     * @param caseInt
     */
    public void setPingack(int caseInt, Subscription item) {
        switch (caseInt) {
            case 2:
                PingBackUtil.JsonToString(new PingBackBean("011080001", "01108", "01108", "01108"), SelfMediaActivity.this);
                break;
            case 3:
                PingBackUtil.JsonToString(new PingBackBean("011080004", "01108", "01108", "01107"), SelfMediaActivity.this);
                break;
            case 4://点击标签
                String clickTagName = item.getName();// 标签名称
                int tagId = item.getId();//标签id
                int tagType = item.getType();//标签类型
                PingBackBean mPingBackBean = new PingBackBean("011080005", "01108", "01108", "01107");
                PingBackExtra mJsonBeanExtra = new PingBackExtra();
                mJsonBeanExtra.setMap("e44", clickTagName);//标签名称
                mJsonBeanExtra.setMap("e48", String.valueOf(tagId) + "_" + String.valueOf(tagType));//[标签id]_[标签类型]
                mPingBackBean.setJsonBeanExtra(mJsonBeanExtra);
                PingBackUtil.JsonToString(mPingBackBean, SelfMediaActivity.this);
                break;
        }
    }
    /*
    * 判断是否为当前页面的fragment
    */
    public boolean isCurrPageFragment(Fragment f) {
        // Identity comparison with the cached fragment of the current page; a collected or missing
        // cache entry gives false for any fragment.
        return f == mAdapter.getCacheObject(currTagIndex);
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// While the ordering panel is open, BACK goes to it first. If it returns false the key is
		// consumed and the panel stays. Otherwise the reference is cleared and backPressLogic pops
		// it. Every key-up is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (orderFragment!=null) {
				if(!orderFragment.onKeyDown(keyCode, event)){
					return true;
				}else{
					orderFragment = null;
				}
			}
			backPressLogic();
		}
		return true;
	}
}
