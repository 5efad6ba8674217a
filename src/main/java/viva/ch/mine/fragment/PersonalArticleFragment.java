/*
 * Shows one user's articles as a paged list on a personal home page, with one floating video
 * player drawn over the rows. onCreateView builds the views and starts the first request. getData
 * runs the HTTP call on an io thread and hands the result, on the main thread, to succeed or to
 * the empty and failure views. Paging depends on the shared fields isRefresh, isLoadingMore,
 * isEnableLoadMore and oldestTimestamp: the scroll listener sets isLoadingMore, and
 * loadMoreMessage clears isRefresh before calling getData. The playing row is tracked in
 * mCurrentPosition, and play, onScroll and closePlayer place or remove the player in mVideoLayout
 * through VideoHelper.
 */
package viva.ch.mine.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.interf.LoadHeaderListener;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.CreateArticleActivity;
import viva.ch.recordset.bean.Article;
import viva.ch.util.LoginUtil;
import viva.ch.util.ScreenUtil;
import viva.ch.util.VideoHelper;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListViewFooter;

/**
 * 个人信息页---文章
 */
public class PersonalArticleFragment extends BaseFragment
        implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Page-size threshold: a first page with at least this many blocks turns load more on, and a
     * load-more request starts only when the adapter holds at least this many rows.
     */
    private static final int REFESH_ITEM_NUM = 10;
    private long mUid;
    private CircularProgress mProgressView;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    /**
     * Paging cursor sent with each request: 0 for the first page, then replaced in succeed by the
     * oldest timestamp from the latest response.
     */
    private long oldestTimestamp = 0;
    private long newestTimestamp = 0;
    /**
     * Id of the user whose articles are listed, read from the "uid" argument; it stays 0 when the
     * fragment has no arguments.
     */
    private int mCommunityuid = 0;
    private List<TopicBlock> mList;
    private LinearLayout noDataView;
    private LinearLayout mVideoLayout;
    /**
     * Passed unchanged as the last argument of the article request.
     */
    private boolean isZiMeiTi = false;
    private View mConnectionFailedView;
    /**
     * Written by onScroll as first visible index plus visible count, and compared with totcl in
     * onScrollStateChanged.
     */
    private int lastVisibleItem = 0;
    /**
     * True while a load-more request is running, so a second idle scroll at the end cannot start
     * another.
     */
    private boolean isLoadingMore = false;
    private int totcl;
    private boolean isEnableLoadMore = false;
    /**
     * True while the pending request loads the first page; it decides between spinner and footer
     * handling and between empty or failure views and footer states.
     */
    private boolean isRefresh = true;
    private XListViewFooter mFooterView;
    private ObservableListView mListView;
    /**
     * Adapter position of the row whose video is playing, or -1 when none; onScroll tracks the
     * player only while it is not -1.
     */
    private int mCurrentPosition = -1;
    /**
     * Geometry saved by the latest play call and reused by forwardDetail and onScroll.
     */
    private int mXPosition, mYPosition;
    private int mWidth, mHeight;
    private VivaPlayerFeedView mVivaPlayerFeedView;
    private TextView noDateText;
    private boolean mHasPermission;
    private Activity mContext;
    private int titleBar;
    private Window mWindow;
    private VivaPlayerView mVivaPlayerView;
    /**
     * Placeholder channel with tag id 1, built in initVideo; its id goes to VideoHelper.play and
     * the whole object to forwardDetail.
     */
    public Subscription mTempTagModel;
    private boolean fullRefresh;
    private Disposable mDisposable;
    /**
     * Title bar plus tab height in pixels, computed on first use when it is still 0.
     */
    int topHeight;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Stored here because onCreate reads the login id and permission through it before any
        // view exists.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = Login.getLoginId(mContext);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the list belongs to uid 0 and the flag stays false.
            mCommunityuid = bundle.getInt("uid");
            isZiMeiTi = bundle.getBoolean("isZiMeiTi");
        }
        // Together with the owner check in initView, this decides whether the empty view offers
        // the add-article button.
        mHasPermission = LoginUtil.isAuthorizedRecordSet(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_article, container, false);
        final Activity activity = getActivity();
        mListView = (ObservableListView) rootView.findViewById(R.id.scroll);
        // Hands touch interception to the activity's container so list drags can also move the
        // parent layout.
        mListView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.container));
        if (activity instanceof ObservableScrollViewCallbacks) {
            mListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }

        // A fresh list, cursor and first-page flag each time the view is created, so a recreated
        // view starts again from page one.
        mList = new ArrayList<>();
        oldestTimestamp = 0;
        isRefresh = true;
        // initView must run before getData, because the request callbacks use the progress view,
        // footer and adapter it creates.
        initView(rootView);
        if (NetworkUtil.isNetConnected(mContext)) {
            getData();
        } else {
            showConnectionFailedView();
        }
        return rootView;
    }

    public void initView(View v) {
        mProgressView = v.findViewById(R.id.personal_progressbar);
        // The adapter starts from mList; succeed later adds new blocks to mList and also passes
        // them to appendData.
        mAdapter = new TopicInfoListAdapter(mContext, mList, "", true);
        mListView.setAdapter(mAdapter);

        noDataView = (LinearLayout) v.findViewById(R.id.no_data_view);
        noDateText = (TextView) v.findViewById(R.id.no_data_text);
        // Only the logged-in owner of this page who also has permission sees the add button;
        // everyone else gets the generic empty text and icon.
        if (mCommunityuid == Login.getLoginId(mContext) && mHasPermission) {
            noDateText.setText(getResources().getString(R.string.personal_article_fragment_no_data));
            noDateText.setTextColor(getResources().getColor(R.color.color_999999));
            //是否已经授权个人主页上显示，显示发文章按钮
            TextView videoAddText = (TextView) v.findViewById(R.id.tv_fragment_personal_article_add);
            videoAddText.setVisibility(View.VISIBLE);
            videoAddText.setOnClickListener(this);
        } else {
            noDateText.setText(getResources().getString(R.string.personal_dynamic_no_data_1));
            ImageView ImageView = (ImageView) v.findViewById(R.id.no_data_icon);
            ImageView.setVisibility(View.VISIBLE);
        }

        mConnectionFailedView = v.findViewById(R.id.discover_net_error_layout);
        mConnectionFailedView.setVisibility(View.GONE);
        TextView netConnectionFailedTxt = (TextView) v.findViewById(R.id.discover_net_error_network_text);
        netConnectionFailedTxt.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        netConnectionFailedImg = (ImageView) v.findViewById(R.id.discover_net_error_image);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText = (TextView) v.findViewById(R.id.discover_net_error_flush_text);
        netReflushText.setOnClickListener(this);
        initFootView();
        mListView.setOnScrollListener(this);
        // Pixel height of the title bar, later added to the tab height to form topHeight.
        titleBar = getResources().getDimensionPixelSize(R.dimen.top_title_height);
        initVideo(v);
    }

    public void initVideo(View v) {
        //        虚拟一个频道 为视频详情页准备数据
        mTempTagModel = new Subscription();
        int tagId = 1;
        mTempTagModel.setTagId(Integer.valueOf(tagId + ""));
        if (mTempTagModel != null) {
            mVideoLayout =  v.findViewById(R.id.channel_layout_video);
            mWindow = mContext.getWindow();
        }
    }

    private void initFootView() {
        mFooterView = new XListViewFooter(mContext);
        // The footer counts in the list's totalItemCount, so lastVisibleItem equal to totcl means
        // the footer row is on screen; it stays hidden until succeed sets a state.
        mListView.addFooterView(mFooterView);
        mFooterView.hide();
    }


    public void getData() {
        //网络请求在io线程,拿到结果在主线程更新ui
        Observable.just(isZiMeiTi).map(new Function<Boolean, Result<TopicInfo>>() {
            @Override
            public Result apply(@NonNull Boolean aBoolean) throws Exception {
                HttpHelper httpRequest = new HttpHelper();
                return httpRequest.getPersonalHomePageArticleTab(mCommunityuid, oldestTimestamp, 0L, aBoolean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回调到主线程，ui更新
                .subscribe(new Observer<Result<TopicInfo>>() {//设置被观察者和观察者的订阅关系
                    //在观察者和被观察者订阅上的回调
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so onDestroyView can dispose the subscription and drop a result
                        // that arrives after the views are gone.
                        mDisposable = d;
                        // Only a first-page load shows the central spinner; load more shows
                        // progress in the footer.
                        if (isRefresh) {
                            mProgressView.setVisibility(View.VISIBLE);
                            mProgressView.startSpinning();
                        }
                    }

                    //返回结果回调
                    @Override
                    public void onNext(@NonNull Result<TopicInfo> defInfo) {
                        if (isRefresh) {
                            mProgressView.setVisibility(View.GONE);
                            mProgressView.stopSpinning();
                        }

                        // Code 0 with data goes to succeed; code 0 without data means an empty
                        // first page or the end of paging; any other code or a null result counts
                        // as a failure.
                        if (defInfo != null && defInfo.getCode() == 0) {
                            TopicInfo info = defInfo.getData();
                            if (info != null) {
                                succeed(info);
                            } else {
                                if (isRefresh) {
                                    showEmptyView();
                                } else {
                                    isEnableLoadMore = false;
                                    mFooterView.setNoLoadMore();
                                }
                            }
                        } else {
                            if (isRefresh) {
                                showConnectionFailedView();
                            } else {
                                loadMoreFail();
                            }
                        }
                        // Cleared after every result, so later getData calls count as load more
                        // unless a caller sets it back to true first.
                        isRefresh = false;
                    }


                    //之前的所有回调结束后调用该回调
                    @Override
                    public void onComplete() {

                    }

                    //发生错误回调
                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (isRefresh) {
                            mProgressView.setVisibility(View.GONE);
                            mProgressView.stopSpinning();
                        } else {
                            loadMoreFail();
                        }
                        showConnectionFailedView();


                    }
                });
    }

    /**
     * Saves both cursors before checking the list. For the first page, 10 or more blocks turn load
     * more on, 1 to 9 mark the end, and 0 hides the footer and shows the empty view. During load
     * more, any non-empty page keeps load more on and an empty page marks the end.
     */
    private void succeed(TopicInfo result) {
        oldestTimestamp = result.getOldesttimestamp();
        newestTimestamp = result.getNewsttimestamp();
        ArrayList<TopicBlock> list = result.getTopicBlockList();
        // A null list returns here, so the footer and paging flags stay as they were.
        if (list == null) {
            return;
        }
        int size = list.size();
        if (isRefresh) {
            if (size >= REFESH_ITEM_NUM) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else if (size > 0 && size < REFESH_ITEM_NUM) {
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            } else {
                isEnableLoadMore = false;
                mFooterView.hide();
                showEmptyView();
            }

        } else {
            if (size > 0) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            }

            // Cleared only on the load-more path, which lets the next idle scroll at the end start
            // another request.
            isLoadingMore = false;
        }
        if (size > 0) {
            // mList must grow with the adapter because scrollToFristItem checks its size.
            mList.addAll(list);
            mAdapter.appendData(list, false);
            mAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Online, the request is marked as load more. Offline, the footer goes back to its initial
     * state with load more still on, so scrolling to the end again retries.
     */
    public void loadMoreMessage() {
        if (NetworkUtil.isNetConnected(mContext)) {
            isRefresh = false;
            getData();
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available1);
            isRefresh = false;
            isLoadingMore = false;
            isEnableLoadMore = true;
            mFooterView.setLoadMoreInit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fragment_personal_article_add://发文章
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available1));
                    return;
                }
                //跳转到发布文章页
                createArticle();
                // Reports the add-article click through PingBackUtil once the create page has been
                // started.
                PingBackBean pingBackBean = new PingBackBean("10027009", "", "10027", "");
                PingBackUtil.JsonToString(pingBackBean, mContext);
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(mContext)) {
                    // Retry: hides the empty and failure views, loads as a first page, and asks
                    // the activity to reload its header when it implements LoadHeaderListener.
                    loadingData();
                    isRefresh = true;
                    getData();
                    if (mContext instanceof LoadHeaderListener) {
                        ((LoadHeaderListener) mContext).loadHeader();
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Pauses the shared player and stops any ad feed video before the fragment pauses.
        VivaPlayerInstance.onViewPause();
        stopVideo();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a pending result from reaching views that are being destroyed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // Reset so a recreated view is not blocked from loading more.
        isLoadingMore = false;
        super.onDestroyView();
    }

    private void createArticle() {
        Article article = new Article();
        article.setStatus(0);
        CreateArticleActivity.invoke(mContext, article);
    }

    /**
     * The three view helpers below show at most one of the empty view and the failure view.
     */
    private void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    private void showConnectionFailedView() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.VISIBLE);
    }

    private void loadingData() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.GONE);
    }


    /**
     * After a failed load more, load more stays on so the next idle scroll at the end tries again.
     */
    private void loadMoreFail() {
        isLoadingMore = false;
        isEnableLoadMore = true;
        mFooterView.setLoadMoreInit();
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape marks the feed video as full screen, and onScroll stops moving the player
        // while this flag is set.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi(mContext, mVideoLayout);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
        }
    }

    /**
     * Always records the row's feed view, but returns early when that position is already playing.
     * Otherwise it closes the current player, which sets the position to -1, before saving the new
     * position and geometry. Then it registers the player as current in VivaPlayerInstance and
     * starts playback.
     */
    public void play(VivaPlayerFeedView view, int position, int x, int y, int width, int height, VivaVideo videoDd) {
        mVivaPlayerFeedView = view;
        if (mCurrentPosition == position)
            return;
        closePlayer();
        mCurrentPosition = position;
        mWidth = width;
        mHeight = height;
        mXPosition = x;
        mYPosition = y;
        // The player view is created and added only once; later calls reuse mVivaPlayerView in the
        // same layout.
        if (mVideoLayout.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(mContext);
            int viewWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            int viewHeight = LinearLayout.LayoutParams.MATCH_PARENT;
            mVideoLayout.addView(mVivaPlayerView, new LinearLayout.LayoutParams(viewWidth, viewHeight));
            mVideoLayout.setEnabled(false);
        }
        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
        VideoHelper.play(mYPosition,
                mXPosition, mWidth, mHeight, videoDd, mVivaPlayerView, mContext,
                mVideoLayout, mWindow, mTempTagModel.getId());
    }

    /**
     * Uses the size and position saved by the latest play call, so it relies on play having run
     * first.
     */
    public void forwardDetail(int uid, TopicItem bean) {
        VideoHelper.forwardDetail(uid, mTempTagModel, bean,
                mContext, mVideoLayout, mVivaPlayerView, mWindow,
                mWidth, mHeight, mYPosition, mXPosition);
    }

    /**
     * Setting -1 makes onScroll stop tracking and lets play start at any position, including the
     * same row again.
     */
    public void closePlayer() {
        mCurrentPosition = -1;
        VideoHelper.closePlayer(
                mContext, mWindow, mVideoLayout, mVivaPlayerView);
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Load more starts only when scrolling has stopped, the last row (the footer included) is
        // on screen, at least REFESH_ITEM_NUM rows are in the adapter, no load is running and the
        // last page allowed more. isLoadingMore is set below and cleared again when the
        // load-more request ends.
        if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleItem == totcl
                && mAdapter != null && mAdapter.getCount() >= REFESH_ITEM_NUM
                && isLoadingMore == false && isEnableLoadMore) {// 若当前状态为空闲,且最后一项可见,且可加载更多
            // Any playing video is closed before the footer switches to its loading state.
            if (mListView.getFooterViewsCount() > 0) {
                if (mContext != null) {
                    closePlayer();
                }
                mFooterView.setLoadingMore();
            }
            isLoadingMore = true;
            loadMoreMessage();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is one past the last visible index. With first 5 and 6 visible it is 11; if
        // totalItemCount is also 11, the footer row is on screen.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;
        // An ad feed video is stopped and released once it is scrolled out of view.
        if (mAdapter != null && mAdapter.getAdFeedView() != null
                && !mAdapter.getAdFeedView().isShown()) {
            mAdapter.getAdFeedView().stop();
            mAdapter.destoryFeedView();
        }
        // The player is moved only while a row is playing, not in full screen, and a feed view is
        // known.
        if (mCurrentPosition == -1 || VideoHelper.isFeedFullScreen || mVivaPlayerFeedView == null) {
            return;
        }
        int mappingScrollY = 0;
        // The activity's own scroll offset is subtracted so the player follows its row under a
        // collapsing header.
        if (mContext != null && mContext instanceof PersonalHomePageActivity) {
            mappingScrollY = ((PersonalHomePageActivity) mContext).getScrollY();
        }
        if (mTempTagModel != null) {
            int[] location = new int[2];
            mVivaPlayerFeedView.getLocationOnScreen(location);
            if (topHeight == 0) {
                topHeight = titleBar + (int) getResources().getDimension(R.dimen.tab_height);

            }
            int x = location[0];
            // Example: row at screen y 600, topHeight 150 and activity scrollY 50 put the player
            // top at 400 inside mVideoLayout.
            int y = location[1] - topHeight - mappingScrollY;
            reLayoutPlayerView(mWidth, mHeight, y, x);
            // Example: first 3 and visible 4 give lastVisibleItem 7; a playing position of 3 or 8
            // closes the player, while 4 to 7 keep it.
            if (mCurrentPosition < (firstVisibleItem + 1)
                    || mCurrentPosition > lastVisibleItem) {
                closePlayer();
            }
        }
    }

    /**
     * Returns false when there is no playing feed view. Example: screen y 1500, height 400,
     * topHeight 150 and status bar 60 give 1500-150+400-150-60 = 1540, which is true for a
     * configured height of 1280.
     */
    public boolean isScrollToScreenOuter() {
        boolean isOuter = false;
        if (mTempTagModel != null && mVivaPlayerFeedView != null) {
            int[] location = new int[2];
            mVivaPlayerFeedView.getLocationOnScreen(location);
            if (topHeight == 0) {
                topHeight = titleBar + (int) getResources().getDimension(R.dimen.tab_height);
            }
            int top = location[1] - topHeight + mVivaPlayerFeedView.getHeight() - topHeight
                    - ScreenUtil.getStatusHeight(getActivity());
            if (top > VivaApplication.config.getHeight()) {
                isOuter = true;
            }
        }
        return isOuter;
    }

    private void reLayoutPlayerView(int width, int height, int top, int left) {
        VideoHelper.reLayoutPlayerView(width, height, top, left, mVideoLayout);
    }

    public void stopVideo() {
        // An ad video in full-screen mode is left playing.
        if (mAdapter != null && mAdapter.getAdFeedView() != null && !VideoHelper.isADFullScreen) {
            mAdapter.getAdFeedView().stop();
            mAdapter.destoryFeedView();
        }
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Callers can set -1 here to stop onScroll from tracking the player.
     */
    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    public void onBackPressed() {
        // Calls zoomIn on the player view, if one has been created, when the host handles back.
        if (mVivaPlayerView != null)
            mVivaPlayerView.zoomIn();
    }

    public void scrollToFristItem() {
        // Jumps only when the list has data and the first visible row is not already at the top.
        if (mList.size() > 0 && mListView.getFirstVisiblePosition() > 0) {
            mListView.setSelection(0);
        }
    }

}
