/*
 * Shows one user's community track as a paged ListView and uses list footers as status screens for
 * loading, network failure, empty content and a "big V" introduction. When the viewed uid equals
 * the logged-in uid and record-set access is missing, only the introduction footer is shown.
 * Otherwise getData fetches the first page on an io thread and hands it on the main thread to
 * succeed, showEmptyView or showConnectionFailedView. An idle scroll that reaches the end while
 * enableLoad is set calls loadMore, whose results go to loadMoreSucceed, loadMoreNoData or
 * loadMoreFail. Each page's ot value is stored in oldTime and sent with the next request as the
 * paging cursor.
 */
package viva.ch.fragment.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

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
import viva.ch.activity.VPlayerGalleryActivity;
import viva.ch.adapter.CommunityTrackAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.Login;
import viva.ch.meta.community.CommunityTrack;
import viva.ch.meta.community.CommunityTrackListData;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.LoginUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ScrollTabHolder;
import viva.ch.widget.ToastUtils;

public class CommunityTrackFragment extends BaseFragment implements ScrollTabHolder, AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * A page shorter than this turns paging off; a page of at least this size turns it on and adds
     * the loading footer.
     */
    private static final int LOAD_PAGES_NUMBER_AT_A_TIME = 10;//默认每次加载评论条数
    private ListView mListView;
    private Context mContext;
    private View mFooterView;
    private TextView mCommentLoad;
    private CircularProgress mProgressBar;
    private CommunityTrackAdapter mAdapter;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private List<CommunityTrack> mList = new ArrayList<>();
    /**
     * Row index that counts the header, so it runs one ahead of the matching index in mList;
     * onScroll sets it and onScrollStateChanged compares it with the adapter count.
     */
    private int lastVisibleIndex;
    /**
     * Paging gate: cleared while any request is in flight and by empty, failed or short first
     * pages; set by a full page or a failed load-more so that scrolling can retry.
     */
    private boolean enableLoad;
    private long mUid;
    /**
     * Set only when the user's own track is shown with record-set access, so that
     * onScrollStateChanged pages for this case too.
     */
    private boolean isAuthorizedRecordSet = false;
    /**
     * Sent as the paging cursor with every request and replaced by the response's ot after each
     * successful page.
     */
    private long oldTime = 0;
    /**
     * Nothing in this class assigns it after initialisation, so every request sends 0.
     */
    private long newTime = 0;
    /**
     * Stays 0 when no arguments were given, and is compared with mUid to tell the user's own track
     * from someone else's.
     */
    private int mCommunityuid = 0;
    private ScrollTabHolder mTabHolder;
    private int mPosition;

    private View mProgressView;
    /**
     * 网络连接失败的现实布局
     */
    private View mConnectionFailedView;
    private int mConnectionFailedViewPadding;
    private TextView mFlushView;

    /**
     * 空内容提示
     */
    private View mEmptyContentView;
    private int mEmptyContentViewPadding;

    /**
     * 大V提示
     */
    private View mBigVView;
    private int mBigVViewPadding;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so onCreateView can compare it; mContext must already be set by onAttach.
        mUid = Login.getLoginId(mContext);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCommunityuid = bundle.getInt("uid");//传过来的uid
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_track, container, false);
        // Three cases: own track with access fetches data, own track without access shows the
        // introduction only, and another user's track always fetches data.
        if (mUid == mCommunityuid) { // the track of me in VCommunity
            if (LoginUtil.isAuthorizedRecordSet(mContext)) { //  if authorized ，show record set
                isAuthorizedRecordSet = true;
                initRecordSetFragmentView(view);
                if (NetworkUtil.isNetConnected(mContext)) {
                    getData();
                } else {
                    showConnectionFailedView();
                }
            } else { // else show introduction of RecordSet
                initBigVFragmentView(view);
                showBigVView();
            }
        } else { // the track of others in VCommunity
            initRecordSetFragmentView(view);
            if (NetworkUtil.isNetConnected(mContext)) {
                getData();
            } else {
                showConnectionFailedView();
            }
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {

            PingBackBean pingBackdynamic = new PingBackBean("10022001","", "01205","");
            PingBackUtil.JsonToString(pingBackdynamic,mContext);

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initRecordSetFragmentView(View view) {
        mProgressView = view.findViewById(R.id.sign_progressbar);
        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mFooterView.findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mFooterView.findViewById(R.id.comment_footer_progress);

        mListView = (ListView) view.findViewById(R.id.community_composition_listview);
        // The header goes on before setAdapter because older ListView versions refuse headers
        // added after an adapter is set.
        mListView.addHeaderView(getHeaderView());
        mListView.setOnScrollListener(this);
        mAdapter = new CommunityTrackAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Sets up only the list and adapter, so the progress view and loading footer stay unset; for
     * this reason onScrollStateChanged skips paging on the own-track-without-access path.
     */
    private void initBigVFragmentView(View view) {
        mListView = (ListView) view.findViewById(R.id.community_composition_listview);
        mListView.addHeaderView(getHeaderView());
        mListView.setOnScrollListener(this);
        mAdapter = new CommunityTrackAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
    }

    private View getHeaderView() {
        // The list is passed only for layout params and the header is not attached by this call;
        // config then sets its height.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.vcomm_list_header, mListView, false);
        VivaApplication.config.setNullLayoutHeight(headerView);
        return headerView;
    }

    public void setListener(ScrollTabHolder scrollTabHolder) {
        mTabHolder = scrollTabHolder;
    }


    public void setPosition(int _position) {
        this.mPosition = _position;
    }

    public void toUp() {
        mListView.setSelection(0);
    }

    /**
     * Estimates the screen height left below the tracks: screen height minus (count − 1) rows of 2
     * × my_master_id_up_hight + 13 × density + 2, minus the top bar and a 20 × density status bar.
     * Example: 3 tracks, dimen 100, density 2 gives 2 × 228 = 456 for the rows. The result goes
     * negative when the rows overflow the screen, and it is 0 while the fragment is detached.
     */
    private int myHight() {
        if (!isAdded()) {
            return 0;
        }
        int sum = 0;
        int height = 0;
        int a = mAdapter.getCount();
        for (int i = 1; i < a; i++) {
            height = (int) (getResources().getDimension(R.dimen.my_master_id_up_hight) + getResources().getDimension(R.dimen.my_master_id_up_hight) + VivaApplication.config.getDensity() * 13 + 2);
            sum += height;
        }
        float topBarHeight = getResources().getDimension(R.dimen.min_header_height);
        float statusNavigationBarheight = VivaApplication.config.getDensity() * 20;
        return (int)(VivaApplication.config.getHeight() - sum - topBarHeight - statusNavigationBarheight);
    }

    @Override
    public void adjustScroll(int scrollHeight, boolean isAnimation) {
        // At zero offset, with the list already scrolled past the header, the list is left where
        // it is.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }

        final int firstItem = mListView.getFirstVisiblePosition();
        final View firstItemView = mListView.getChildAt(0);
        if (firstItemView != null) {
            final int top = firstItemView.getTop();
            // Puts the first track row scrollHeight pixels from the top to keep it in line with
            // the shared tab header; when animating past row 1, the previous first row and offset
            // are restored.
            mListView.setSelectionFromTop(1, scrollHeight);
            if (isAnimation && firstItem > 1) {
                mListView.setSelectionFromTop(firstItem, top);
            }
        }


    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mUid != mCommunityuid || isAuthorizedRecordSet) {
            // Fires only when scrolling stops. With 10 tracks the list holds header, 10 rows and
            // footer; the adapter count is 10, so loading starts once row index 9 or later is
            // visible.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex >= mAdapter.getCount() - 1
                    && enableLoad) {
                boolean isNetworkOk = NetworkUtil.isNetConnected(mContext);
                if (isNetworkOk) {
                    loadMore();
                } else {
                    // Offline: the footer is reset to its "load more" text and enableLoad stays
                    // set, so the next idle scroll retries.
                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);
                    ToastUtils.instance().showTextToast(R.string.network_disable);
                }
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mTabHolder != null) {
            mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
        // Example: first visible 5 with 7 rows visible gives 11.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }


    /**
     * Replaces the list with a first page. A short page turns paging off and may append a filler
     * row; a full page adds the loading footer and turns paging on.
     */
    private void succeed(CommunityTrackListData data) {
        oldTime = data.getOt();
        if (mList.size() > 0) {
            mList.clear();
        }
        mList.addAll(data.getList());
        removeAllFooterViews();
        // Example: 4 tracks take this branch with paging off; 10 tracks take the next branch and
        // get the footer. An empty list is never passed in, because getData routes it to
        // showEmptyView.
        if (mList.size() < LOAD_PAGES_NUMBER_AT_A_TIME && mList.size() > 0) {
            enableLoad = false;
            if (myHight() > 0) {
                // When screen space is left over, an extra CommunityTrack with a fixed uid is
                // appended and the leftover height is handed to the adapter through setHight.
                CommunityTrack track = new CommunityTrack();
                track.setUid(-12138);
                mList.add(track);
                mAdapter.setHight(myHight());
                mAdapter.notifyDataSetChanged();
            }
            mAdapter.notifyDataSetChanged();
        } else if (mList.size() >= LOAD_PAGES_NUMBER_AT_A_TIME) {
            enableLoad = true;
            mListView.addFooterView(mFooterView);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 显示网络连接失败的界面
     */
    private void showConnectionFailedView() {
        // getResources below needs an attached fragment.
        if (!isAdded()) {
            return;
        }
        enableLoad = false;
        removeAllFooterViews();
        // Inflated and padded once, then reused on later failures.
        if (mConnectionFailedView == null) {
            mConnectionFailedView = LayoutInflater.from(mContext).inflate(R.layout.net_connection_failed, null, false);
            // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural height.
            mConnectionFailedView.measure(0, 0);
            int height = mConnectionFailedView.getMeasuredHeight();
            float topBarHeight = getResources().getDimension(R.dimen.min_header_height);
            float statusNavigationBarheight = VivaApplication.config.getDensity() * 20;
            // Bottom padding stretches the footer to fill the screen under the top bar. Example:
            // screen 1920, view 400, top bar 150, density 3 gives 1920 − 400 − 150 − 60 = 1310.
            mConnectionFailedViewPadding = (int)(VivaApplication.config.getHeight() - height - topBarHeight - statusNavigationBarheight);
            mFlushView = (TextView) mConnectionFailedView.findViewById(R.id.discover_net_error_flush_text);
            mFlushView.setOnClickListener(this);
        }
        mConnectionFailedView.setPadding(0, 0, 0, mConnectionFailedViewPadding);
        mListView.addFooterView(mConnectionFailedView);
    }

    /**
     * 显示大V提示的界面
     */
    private void showBigVView() {
        if (mBigVView == null) {
            mBigVView = LayoutInflater.from(mContext).inflate(R.layout.layout_big_v, null, false);
            mBigVView.findViewById(R.id.viva_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens VPlayerGalleryActivity on a bundled drawable.
                    VPlayerGalleryActivity.invoke(mContext, R.drawable.qrcode_mr_viva);
                }
            });
            mBigVView.measure(0, 0);
            int height = mBigVView.getMeasuredHeight();
            float topBarHeight = getResources().getDimension(R.dimen.min_header_height);
            float statusNavigationBarheight = VivaApplication.config.getDensity() * 20;
            // Same fill-the-screen padding as the connection-failed footer, computed once.
            mBigVViewPadding = (int)(VivaApplication.config.getHeight() - height - topBarHeight - statusNavigationBarheight);
        }
        mBigVView.setPadding(0, 0, 0, mBigVViewPadding);
        mListView.addFooterView(mBigVView);
    }


    /**
     * 显示空内容提示的界面
     *
     */
    private void showEmptyView() {
        // Paging stops because nothing more can be loaded after an empty first page.
        enableLoad = false;
        if (mEmptyContentView == null) {
            mEmptyContentView = LayoutInflater.from(mContext).inflate(
                    R.layout.empty_content_for_dynamic, null, false);
            mEmptyContentView.measure(0, 0);
            int height = mEmptyContentView.getMeasuredHeight();
            float topBarHeight = getResources().getDimension(R.dimen.min_header_height);
            float statusNavigationBarheight = VivaApplication.config.getDensity() * 20;
            mEmptyContentViewPadding = (int)(VivaApplication.config.getHeight()
                    - height - topBarHeight - statusNavigationBarheight);
        }
        removeAllFooterViews();
        mEmptyContentView.setPadding(0, 0, 0, mEmptyContentViewPadding);
        mListView.addFooterView(mEmptyContentView);
    }

    /**
     * 移除所有在listview的footer中的view
     */
    private void removeAllFooterViews() {
        if (mConnectionFailedView != null)
            mListView.removeFooterView(mConnectionFailedView);
        if (mEmptyContentView != null)
            mListView.removeFooterView(mEmptyContentView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the refresh text in the failure footer retries, and it re-runs the first-page
        // fetch.
        if (id == R.id.discover_net_error_flush_text) {
            if (NetworkUtil.isNetConnected(mContext)) {
                getData();
            } else {
                ToastUtils.instance().showTextToast(
                        getResources().getString(R.string.me_no_network));
            }
        }
    }

    @Override
    public void hideHeader() {

    }

    public void getData() {


        // Observable.just carries one dummy item so that the HTTP call in map runs on the io
        // scheduler; an exception it throws arrives in onError.
        Observable.just("").map(new Function<String, Result<CommunityTrackListData>>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                return new HttpHelper().getDynamic(mUid, mCommunityuid, oldTime, newTime);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<CommunityTrackListData>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Turning paging off on subscribe stops an idle scroll from starting a
                        // second request alongside this one.
                        enableLoad = false;
                        mProgressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(@NonNull Result<CommunityTrackListData> result) {

                        mProgressView.setVisibility(View.GONE);
                        // Both a null result and any non-zero code are treated as a network error.
                        if (result == null || result.getCode() != 0) {
                            //网络或其他错误,直接显示网络错误,需要重新拉取
                            showConnectionFailedView();
                        } else {
                            // Data with an empty list shows the empty-content footer instead of
                            // the list.
                            if (result.getData() != null && result.getData().getList().size() > 0) {
                                succeed(result.getData());
                            } else {
                                showEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        mProgressView.setVisibility(View.GONE);
                        showConnectionFailedView();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void loadMore() {

        // Uses the same request as getData; it reaches the next page because succeed or
        // loadMoreSucceed has already moved oldTime on.
        Observable.just("").map(new Function<String, Result<CommunityTrackListData>>() {
            @Override
            public Result apply(@NonNull String o) throws Exception {
                return new HttpHelper().getDynamic(mUid, mCommunityuid, oldTime, newTime);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<CommunityTrackListData>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        enableLoad = false;
                        // The loading footer switches to its spinning "loading" state until one of
                        // the three outcomes resets it.
                        mCommentLoad.setText(R.string.dataloading);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.startSpinning();
                    }

                    @Override
                    public void onNext(@NonNull Result<CommunityTrackListData> result) {
                        // A bad code fails, missing or empty data ends paging, and anything else
                        // is appended.
                        if (result == null || result.getCode() != 0) {
                            loadMoreFail();
                        } else if (result.getData() == null || result.getData().getList() == null || result.getData().getList().size() == 0) {
                            loadMoreNoData();
                        } else {
                            loadMoreSucceed(result.getData());
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        loadMoreFail();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tracks are cleared on detach, so a reattached fragment's adapter starts empty.
        if(mList!=null){
            mList.clear();
        }
    }

    /**
     * No further pages: the loading footer is removed and paging stays off.
     */
    private void loadMoreNoData() {
        enableLoad = false;
        if (mFooterView != null) {
            mListView.removeFooterView(mFooterView);
        }

    }

    private void loadMoreFail() {
        // Paging is turned back on so the next idle scroll at the bottom retries the same cursor.
        enableLoad = true;
        mProgressBar.stopSpinning();
        mProgressBar.setVisibility(View.GONE);
        mCommentLoad.setText(R.string.loadmoretext_comment);
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }

    /**
     * Appends a page. The size checks use the running total, so after a full first page the total
     * stays at least 10 and paging stays on. Example: 10 + 3 = 13 keeps enableLoad true, and an
     * empty response is handled by loadMoreNoData instead.
     */
    private void loadMoreSucceed(CommunityTrackListData data) {
        oldTime = data.getOt();
        mList.addAll(data.getList());
        removeAllFooterViews();
        if (mList.size() < LOAD_PAGES_NUMBER_AT_A_TIME && mList.size() > 0) {
            enableLoad = false;
            if (mFooterView != null) {
                mListView.removeFooterView(mFooterView);
            }
            mAdapter.notifyDataSetChanged();
        } else if (mList.size() >= LOAD_PAGES_NUMBER_AT_A_TIME) {
            enableLoad = true;
            mAdapter.notifyDataSetChanged();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The five-argument ScrollTabHolder callback does nothing here; list scrolls are forwarded to
     * mTabHolder from onScroll instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

}
