/*
 * Shows a brand's page: a header with banner, latest-issue cover, caption, subscriber count and
 * description, then an expandable list of magazine groups and a plain list of topic blocks.
 * loadMagList fetches one page of magazine list data on an IO thread and hands it on the main
 * thread to success or fail. success fills the header, adds groups through setMagListView and
 * rebuilds the topic adapter. Paging state (mPageIndex, canLoadMore, isLoading) is shared between
 * the fetch callbacks and the scroll listener, which asks for the next page when the list stops at
 * its bottom. initView must run before any load, because the callbacks touch the views and header
 * it binds.
 */
package viva.ch.home;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.VPlayerActivity;
import viva.ch.activity.WebActivity;
import viva.ch.adapter.BrandListAdapter;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.brand.Brand;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.meta.brand.MagazineListData;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.interf.LoadHeaderListener;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.AndroidUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.FixExpandableListView;
import viva.ch.widget.ToastUtils;

public class BrandFragment extends BaseFragment implements View.OnClickListener,
        FixExpandableListView.FixExandableListViewListener, AbsListView.OnScrollListener {

    /**
     * Also used as the tag when the share menu is shown from the header's share button.
     */
    public static final String TAG = "BrandFragment";
    /**
     * 订阅信息 key
     */
    public static final String KEY_SUBSCRIBTION = "subscription_key";
    /**
     * 是否加载数据 key
     */
    public static final String KEY_ISLOADDATA = "isLoadData";
    /**
     * Set only when the subscription has a nonzero id and user id; otherwise it stays 0 and 0 is
     * still sent to getMaglist.
     */
    private int mBrandId;
    private Subscription mSub;
    /**
     * Offset for the next page request: reset to 0 for a first page and advanced by the received
     * item count plus one after each full page.
     */
    private int mPageIndex;
    /**
     * Items asked for per request; a response with at least 49 items counts as a full page.
     */
    private int mPageSize = 50;
    private boolean canLoadMore = true;
    private ImageView ivError;
    private ImageView mHeaderLogo;
    private TextView mCatption;
    private TextView mHeaderSubCount;
    private TextView mHeaderDesc;
    private Button mHeaderRecommend;
    private LinearLayout mConnectionFailedLayout;
    private TextView mFlushView;
    private TopicInfoListAdapter mAdapter;
    private CircularProgress progressBar;
    private TextView loadInfoTv;
    private ImageView scrollTopBtn;
    /**
     * Filled by onScroll and compared in onScrollStateChanged; the two are equal exactly when the
     * last row is on screen.
     */
    private int lastVisibleIndex;
    private int totolc;
    /**
     * True from subscription until a result or error arrives; while set, scrolling to the bottom
     * starts no further page load.
     */
    private boolean isLoading;
    private boolean isNeedScroll = false;
    /**
     * mIsLoadAble and mLastLoadTime throttle loadData. The flag is also set by every response that
     * reaches onNext.
     */
    private boolean mIsLoadAble = false;
    private long mLastLoadTime = 0;
    private ListView mListView;
    private TextView mLatestMagTitle;
    private ImageView mLatestMagCover;
    private ImageView mLatestMagPublishStatus;
    /**
     * Null until the first successful response; the logo and share click handlers check it before
     * use.
     */
    private Brand mBrandInfo;
    /**
     * Holds the magazine groups shown in the expandable list; first pages replace its groups,
     * later pages append to them.
     */
    private BrandListAdapter mEAdapter;
    private View mHeader;
    private FixExpandableListView mEListView;

    /**
     * Host activity, stored in onAttach; several methods change behaviour by checking its type.
     */
    private Activity mContext;

    public BrandFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand, null);
        // Binds the views, builds the header and, unless the arguments say otherwise, starts the
        // first page load.
        initView(view, getArguments());
        return view;
    }

    @Override
    public void onStart() {
    	super.onStart();
    	// Resets the push-source markers of both player activities to "-1" each time this fragment
    	// starts.
    	ArticleActivity.PUSH_SOURCE="-1";
        VPlayerActivity.PUSH_SOURCE = "-1";
    }

    /**
     * 初始化view
     */
    private void initView(View v, Bundle argument) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Subscription temp = (Subscription) arguments.getSerializable(KEY_SUBSCRIBTION);
            if (temp != null) {
                // Rebuilds the subscription through the current user's factory from the serialized
                // id, type and user id.
                mSub = VivaApplication.getUser(mContext).newSubscription(
                        temp.getId(), temp.getType(), temp.getUser_id());
            }
            if (mSub != null) {
                // The brand id is taken only when both ids are nonzero; for example id 12 with
                // user id 0 leaves mBrandId at 0.
                if (mSub.getId() != 0 && mSub.getUser_id() != 0) {
                    mBrandId = mSub.getId();
                }
            }
        }
        mConnectionFailedLayout = (LinearLayout) v
                .findViewById(R.id.layout_connection_failed);
        mFlushView = (TextView) v
                .findViewById(R.id.discover_net_error_flush_text);
        mFlushView.setOnClickListener(this);
        ivError = (ImageView) v.findViewById(R.id.discover_net_error_image);
        ivError.setOnClickListener(this);
        progressBar = (CircularProgress) v
                .findViewById(R.id.channel_page_progressbar);
        loadInfoTv = (TextView) v.findViewById(R.id.channel_page_loadinfo);
        scrollTopBtn = (ImageView) v.findViewById(R.id.channel_toTop_img);
        scrollTopBtn.setVisibility(View.GONE);
        scrollTopBtn.setOnClickListener(this);
        mListView = (ListView) v.findViewById(R.id.fragment_brand_listview);
        mEListView = (FixExpandableListView) v.findViewById(R.id.scroll);
        // Scroll touches are shared with the host's container view, which is looked up in the
        // activity, so the activity's content must already exist.
        mEListView.setTouchInterceptionViewGroup((ViewGroup) mContext.findViewById(R.id.container));
        // Scroll events are forwarded only to hosts that implement the observable scroll
        // callbacks.
        if (mContext instanceof ObservableScrollViewCallbacks) {
            mEListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) mContext);
        }
        mEListView.setOnScrollListener(this);
        mEListView.setXListViewListener(this);
        // Pull-to-load stays off; further pages are requested from onScrollStateChanged instead.
        mEListView.setPullLoadEnable(false);
        if (mContext instanceof PersonalHomePageActivity) {
            mEListView.setPullRefreshEnable(false);
        } else {
            mEListView.setPullRefreshEnable(true);
        }
        initHeader();
        // Loading defaults to on; a caller can pass false under KEY_ISLOADDATA and start it later
        // through loadData.
        boolean isLoadData = true;
        if (argument != null) {
            Boolean tmp = argument.getBoolean(KEY_ISLOADDATA, true);
            if (tmp != null) {
                isLoadData = tmp;
            }
        }
        if (isLoadData) {
            // First page with isPullloading false, so onSubscribe shows the list's loading state
            // and sets an empty topic adapter.
            loadMagList(mBrandId, 0, mPageSize, false);
        }
    }

    private void initHeader() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        mHeader = LayoutInflater.from(mContext).inflate(R.layout.template_zhuanti_header, null);
        mLatestMagCover = (ImageView) mHeader.findViewById(R.id.magazine_list_item_cover_img);
        mLatestMagTitle = (TextView) mHeader.findViewById(R.id.magazine_list_item_catpion);
        mLatestMagPublishStatus = (ImageView) mHeader.findViewById(R.id.template_zhuanti_header_publishstatus);
        ViewGroup.LayoutParams params = mLatestMagTitle.getLayoutParams();
        // The latest-issue title gets a fixed width of 111 dp.
        params.width = AndroidUtil.dip2px(getActivity(), 111);
        mLatestMagTitle.setLayoutParams(params);
        // The personal home page host gets no banner: mHeaderLogo stays null there, so
        // setBannerView checks the same condition.
        if (!(mContext instanceof PersonalHomePageActivity)) {
            mHeaderLogo = (ImageView) mHeader.findViewById(R.id.template_zhuanti_header_bigimage);
            mHeaderLogo.setOnClickListener(this);
            // Banner height is 15/32 of the screen width; a 1080 px wide screen gives 1080*15/32 =
            // 506 px with integer division.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 15 / 32);
            mHeaderLogo.setLayoutParams(lp);
        }
        mCatption = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_caption);
        mHeaderSubCount = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_ordercount);
        mHeaderRecommend = (Button) mHeader.findViewById(R.id.template_zhuanti_header_recommendbutton);
        mHeaderRecommend.setOnClickListener(this);
        mHeaderDesc = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_desc);
        // The header is added before the adapter is set, the order older ListView versions
        // require.
        mEListView.addHeaderView(mHeader);
        mEAdapter = new BrandListAdapter(mContext);
        mEListView.setAdapter(mEAdapter);
    }

    /**
     * 设置头图
     *
     * @param brand
     */
    private void setBannerView(Brand brand) {
        if (!(mContext instanceof PersonalHomePageActivity)) {
            GlideUtil.loadImage(this, brand.getLogo(), 0.1f, 0, mHeaderLogo, null);
        }
    }

    /**
     * 设置头部视图
     *
     * @param brand
     */
    private void setHeaderView(Brand brand) {
        // The header is filled only from the first item of the first block; a null or empty level
        // anywhere returns early and leaves the caption, count and status as they were.
        if (brand == null) {
            return;
        }
        List<TopicBlock> blocks = brand.getList();
        if (blocks == null || blocks.size() == 0) {
            return;
        }
        TopicBlock block = blocks.get(0);
        if (block == null) {
            return;
        }
        ArrayList<TopicItem> items = block.getTopicItems();
        if (items == null || items.size() == 0) {
            return;
        }
        final TopicItem temp = items.get(0);
        if (temp == null) {
            return;
        }
        mLatestMagTitle.setText(temp.getSubtitle());
        GlideUtil.loadImage(this, temp.getImg(), 0.1f, 0, mLatestMagCover, null);
        mLatestMagCover.setOnClickListener(getOnCoverClickListener(temp));
        mHeaderDesc.setText(temp.getDesc());
        mHeaderSubCount.setText(String.valueOf(temp.getSubCount()));
        mCatption.setText(brand.getName());
        // Publish status 0 shows the publishing icon, 2 shows the stopped icon, and any other
        // value hides the badge.
        if (brand.getPublishStatus() == 0) {
            mLatestMagPublishStatus.setVisibility(View.VISIBLE);
            mLatestMagPublishStatus.setBackgroundResource(R.drawable.mag_pinpaiye_publish_icon);
        } else if (brand.getPublishStatus() == 2) {
            mLatestMagPublishStatus.setVisibility(View.VISIBLE);
            mLatestMagPublishStatus.setBackgroundResource(R.drawable.mag_stop_publish_icon);
        } else {
            mLatestMagPublishStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        if (mEAdapter != null) {
            // Redraws the groups each time the fragment resumes.
            mEAdapter.notifyDataSetChanged();
        }
        if (mSub != null) {
            // Rebuilt with the current login id, so a login or logout that happened while away is
            // used from here on.
            mSub = VivaApplication.getUser(mContext).newSubscription(
                    mSub.getId(), mSub.getType(), Login.getLoginId(mContext));
        }
        super.onResume();
    }

    /**
     * 是否有数据了
     */
    public boolean isHasData() {
        // True only when the topic adapter exists and the loaded brand has at least one block.
        if (mAdapter != null && mBrandInfo != null && mBrandInfo.getList() != null && mBrandInfo.getList().size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void loadData() {
        // The flag is turned on once more than 15 s have passed since the last throttled load, and
        // a load runs only when at least 5 s have passed and the flag is on. mLastLoadTime starts
        // at 0, so the first call loads; a call 3 s after that loads nothing. Loads started from
        // initView or retry do not update mLastLoadTime.
        long tm = System.currentTimeMillis();
        if (tm - mLastLoadTime > 15 * 1000 && !mIsLoadAble) {
            mIsLoadAble = true;
        }
        if (tm - mLastLoadTime >= 5 * 1000 && mIsLoadAble) {
            mLastLoadTime = tm;
            loadMagList(mBrandId, 0, mPageSize, false);
        } else {
            // Ends any pull indicator the user started, because no request will arrive to end it.
            mEListView.stopRefresh();
            mEListView.stopLoadMore();
        }
    }

    private void fail() {
        // Without a network only a toast is shown. With a network, a failed first page swaps the
        // lists for the error panel placed 100 dp from the top; a failed later page shows nothing.
        if (!NetworkUtil.isNetConnected(mContext)) {
            ToastUtils.instance().showTextToast(mContext, "暂无网络，请稍后再试。");
        } else if (mPageIndex == 0) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mConnectionFailedLayout.getLayoutParams();
            rl.topMargin = AndroidUtil.dip2px(mContext, 100);
            mConnectionFailedLayout.setLayoutParams(rl);
            mConnectionFailedLayout.setVisibility(View.VISIBLE);
            mEListView.setVisibility(View.GONE);
            progressBar.stopSpinning();
            progressBar.setVisibility(View.GONE);
            loadInfoTv.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Interest and magazine hosts scroll themselves and log a pingback; any other host
            // scrolls this list to position 0.
            case R.id.channel_toTop_img://回到顶部
                PingBackBean pingbackBean = null;
                if (mContext instanceof InterestPageFragmentActivity) {
                    pingbackBean = new PingBackBean("011550010", "", "01163", "01163");
                    ((InterestPageFragmentActivity) mContext).scrollTop();
                } else if (mContext instanceof MagazineActivity) {
                    pingbackBean = new PingBackBean("011550010", "", "01153", "01153");
                    ((MagazineActivity) mContext).scrollTop();
                } else {
                    setListViewPos(0);
                }
                if (pingbackBean != null) {
                    PingBackUtil.JsonToString(pingbackBean, mContext);
                }
                scrollTopBtn.setVisibility(View.GONE);
                break;
            case R.id.discover_net_error_flush_text:
            case R.id.discover_net_error_image:
                // Retry runs only with a network: it hides the error panel, shows the spinner,
                // reloads the first page and asks a LoadHeaderListener host to reload its header.
                if (NetworkUtil.isNetConnected(mContext)) {
                    mConnectionFailedLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startSpinning();
                    loadInfoTv.setVisibility(View.VISIBLE);
                    loadInfoTv.setText(R.string.homepage_loading);
                    loadMagList(mBrandId, 0, mPageSize, false);
                    if (mContext instanceof LoadHeaderListener) {
                        ((LoadHeaderListener) mContext).loadHeader();
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }

                break;
            case R.id.template_zhuanti_header_bigimage:
                // The logo opens its link in a web page only when the link is a network URL and
                // the brand type is not 8.
                if (mBrandInfo != null && mBrandInfo.getLogoUrl() != null && URLUtil.isNetworkUrl(mBrandInfo.getLogoUrl())
                        && mBrandInfo.getType() != 8) {
                    WebActivity.invoke(mContext, mBrandInfo.getLogoUrl(), mBrandInfo.getName());
                }
                break;
            case R.id.template_zhuanti_header_recommendbutton:
                // 数据未加载完成时不能分享
                if (mBrandInfo == null) {
                    break;
                }
                ShareModel model = new ShareModel(1);
                model.title = mBrandInfo.getName();
                model.content = VivaApplication.config.adShareDefaultContent;
                // The share image path is the local cache file for the logo, with the remote logo
                // URL set next to it.
                model.picPath = GlideUtil.getImageCacheFile(mBrandInfo.getLogo()).getAbsolutePath();
                model.imageUrl = mBrandInfo.getLogo();
                ShareMenuFragment.newInstance(model, TAG).show(getActivity().getSupportFragmentManager());
                break;
            default:
                break;
        }
    }

    private String getFormater(int source) {
        return NumberFormat.getNumberInstance().format(source);
    }

    private void loadMagList(final int uid, final int pageIndex, final int pageSize, final boolean isPullloading) {
        // The empty string only triggers the chain: map makes the blocking HTTP call on the IO
        // scheduler, and the observer receives the result on the main thread.
        Observable.just("").map(new Function<String, Result<MagazineListData>>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.getMaglist(uid, pageIndex, pageSize);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<MagazineListData>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // isLoading is set before the request runs. Loads that are not pulls show the
                // list's loading state and make sure the topic list has an adapter.
                isLoading = true;
                if (!isPullloading) {
                    mEListView.startLoading();
                    if (mAdapter == null) {
                        mAdapter = new TopicInfoListAdapter(mContext, new ArrayList<TopicBlock>(), "", true);
                        mListView.setAdapter(mAdapter);
                    }
                }
            }

            @Override
            public void onNext(@NonNull Result<MagazineListData> result) {
                // Clears the loading flag, enables loadData's throttle and stops both indicators;
                // only a result with code 0 counts as success.
                isLoading = false;
                mIsLoadAble = true;
                mEListView.stopRefresh();
                mEListView.stopLoadMore();
                if (result != null && result.getCode() == 0) {
                    success(result, pageIndex);
                } else {
                    fail();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Same cleanup as onNext, except that mIsLoadAble is left unchanged.
                fail();
                isLoading = false;
                mEListView.stopRefresh();
                mEListView.stopLoadMore();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void success(Result<MagazineListData> result, int pageIndex) {
        MagazineListData magData = result.getData();
        // Nothing is applied when the response has no data or the fragment has been destroyed.
        if (magData == null || isDestroy) {
            return;
        }
        mBrandInfo = magData.getBrand();
        setBannerView(mBrandInfo);
        setHeaderView(mBrandInfo);
        List<MagazineItem> magItems = magData.getList();
        setMagListView(magItems, pageIndex);
        mConnectionFailedLayout.setVisibility(View.GONE);
        progressBar.stopSpinning();
        progressBar.setVisibility(View.GONE);
        loadInfoTv.setVisibility(View.GONE);
        mEListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        // Records the brand as a subscription of type 2 for the current user, along with the brand
        // name.
        VivaApplication.getUser(VivaApplication.getAppContext()).newSubscription(
                mBrandId, 2, VivaApplication.getUser(VivaApplication.getAppContext()).getUid(), mBrandInfo.getName());
        // The topic adapter is replaced on every success, so the plain list shows only the latest
        // response while the groups build up across pages.
        mAdapter = new TopicInfoListAdapter(mContext, mBrandInfo.getList(), String.valueOf(mBrandInfo.getId()), mBrandInfo.getType(),
                true);
        mListView.setAdapter(mAdapter);
    }

    private void setMagListView(List<MagazineItem> magItems, int pageIndex) {
        // Example: a first-page response of 50 items passes 50 >= 49, so canLoadMore stays true
        // and mPageIndex becomes 0 + 51 = 51. A response of 30 items sets canLoadMore false and
        // leaves mPageIndex unchanged.
        if (pageIndex == 0) {
            mPageIndex = 0;
        }
        if (magItems.size() >= mPageSize - 1) {
            canLoadMore = true;
            mPageIndex += magItems.size() + 1;
        } else {
            canLoadMore = false;
        }
        if (pageIndex == 0) {
            // A first page, whether from initial load, retry or refresh, replaces the groups
            // instead of appending.
            mEAdapter.clearGroupList();
        }
        mEAdapter.appendGroup(magItems);
        mEAdapter.notifyDataSetChanged();
        int groupCount = mEAdapter.getGroupCount();
        // Every group is expanded again after each page, old ones included.
        for (int i = 0; i < groupCount; i++) {
            mEListView.expandGroup(i);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        totolc = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        // Captured on the first scroll callback as one past the last visible position, which is
        // roughly one screenful.
        if (secondPageIndex == 0) {
            secondPageIndex = mEListView.getLastVisiblePosition() + 1;
        }
        // For these three hosts the scroll-to-top button shows once the first visible row is past
        // that screenful and hides when it moves back before it; exact equality leaves the button
        // as it is.
        if (mContext instanceof InterestPageFragmentActivity
                || mContext instanceof MagazineActivity
                || mContext instanceof AudiovisualActivity) {
            if (firstVisibleItem > 0 && firstVisibleItem > secondPageIndex) {
                scrollTopBtn.setVisibility(View.VISIBLE);
            } else if (firstVisibleItem > 0 && firstVisibleItem < secondPageIndex) {
                scrollTopBtn.setVisibility(View.GONE);
            }
        }
        // True when the list holds more rows than fit on screen.
        if (totalItemCount > visibleItemCount) {
            isNeedScroll = true;
        } else {
            isNeedScroll = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is requested when scrolling stops at the bottom, more pages are expected
        // and no load is running; it passes the pull flag, so no loading state is shown.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == totolc && canLoadMore && !isLoading) {
            loadMagList(mBrandId, mPageIndex, mPageSize, true);
        }
    }

    @Override
    public void onRefresh(FixExpandableListView listView) {
        // A pull reloads page 0 with the pull flag, so only the pull header shows progress.
        loadMagList(mBrandId, 0, mPageSize, true);
    }

    /**
     * Left empty because pull-to-load is disabled in initView.
     */
    @Override
    public void onLoadMore(FixExpandableListView listView) {
    }

    /**
     * Stays 0 until the first onScroll call sets it.
     */
    private int secondPageIndex = 0;

    /**
     * 获取封面点击事件
     */
    private android.view.View.OnClickListener getOnCoverClickListener(final TopicItem topicItem) {
        return new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cover opens the record set for the latest topic item's id with type 2.
                RecordSetActivity.invoke(mContext, String.valueOf(topicItem.getId()), 2, false);
            }
        };
    }

    @Override
    public void setListViewPos(int position) {
        mEListView.setSelection(position);
        // Hides the scroll-to-top button, since the list is now at the requested position.
        scrollTopBtn.setVisibility(View.GONE);
    }

    public boolean isNeedScroll() {
        return isNeedScroll;
    }

    @Override
    public boolean isRefreshing() {
        // Counts as refreshing while a pull refresh runs or the list is within 10 px of its top.
        return mEListView.mPullRefreshing || getScrollY() < 10;
    }

    public int getScrollY() {
        // Estimates the offset by assuming every row is as tall as the first visible child.
        // Example: first visible position 3, height 200 and top -50 give 50 + 600 = 650. An empty
        // list returns 0.
        View c = mEListView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mEListView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }
}
