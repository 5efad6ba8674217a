/*
 * Shows a paged list of community entries in an XListView, loading the first page through the
 * getData AsyncTask and later pages on a plain background thread that reports back through Handler
 * messages. A reload (initial view, toUp, pull-to-refresh, the "community_notify" broadcast or the
 * retry controls) resets startCount to 0, and a successful reload replaces the list in successed
 * and increments listVersion. Scrolling to the bottom while idle appends a page through load and
 * handleMessage. enableLoad is cleared while an append runs and set again when its message is
 * handled or a reload succeeds. toUp and onRefresh are throttled through loadTime, and reloads
 * stamp refresh times on the hosting CommunityActivity.
 */
package viva.ch.fragment.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.adapter.CommunityMasterAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.home.CommunityActivity;
import viva.ch.meta.community.Community_friendsList;
import viva.ch.meta.community.Community_master_Bean;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ScrollTabHolder;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

public class CommunityMasterFragement extends BaseFragment
        implements AbsListView.OnScrollListener, View.OnClickListener, View.OnTouchListener, ScrollTabHolder,
        XListView.IXListViewListener, Handler.Callback {

    XListView community_master_list;
    private CommunityMasterAdapter mAdapter;
    CommunityBroadCast communityBroadCast;
    private Context mAppContext;
    /**
     * Backing list handed to the adapter by reference, so it is only changed on the main thread
     * and each change is followed by notifyDataSetChanged: successed replaces it, handleMessage
     * appends to it and onActivityResult edits single rows.
     */
    private List<Community_friendsList> list = new ArrayList<Community_friendsList>();
    /**
     * Footer with a spinner and text, inflated once in onCreateView; successed attaches it only
     * when a reload yields 20 or more entries, and every reload or a "no more data" message
     * detaches it.
     */
    private View mFootView;

    private RelativeLayout failed_layout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;

    private boolean isNeedScroll = false;

    /**
     * lastVisibleIndex and totcl are written by onScroll; they are equal when the last row
     * reported to onScroll is on screen, which is what onScrollStateChanged tests before
     * appending.
     */
    private int lastVisibleIndex;
    /**
     * Offset for getCommunityMaster; reloads set it to 0 and appends set it to the current list
     * size, while endCount is never changed and is passed as the second argument of every call.
     */
    private int startCount = 0;
    private int endCount = 20;
    private int totcl;
    private Handler mHandler;
    private TextView mCommentLoad;
    private CircularProgress mProgressBar;
    private View mProgressView;
    /**
     * Time of the last reload accepted by toUp or onRefresh; starting at 0 lets the first one
     * through.
     */
    private long loadTime = 0L;
    /**
     * Appending stops once the list holds this many entries.
     */
    private final int MAX_NUM = 1000;
    /**
     * Set by onRefresh so the idle scroll state that ends a pull gesture does not also start an
     * append; cleared on the next scroll state change and after each getData finishes.
     */
    private boolean isPullRefrsh = false;
    /**
     * Set when the server reports no more data or the cap is reached, blocking appends until a
     * successful reload clears it.
     */
    private boolean isFinish = false;

    private boolean enableLoad = true;
    /**
     * Incremented by each successful reload; load captures it so a page requested before a reload
     * can be recognised and dropped.
     */
    private int listVersion = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.community_master, container, false);

        getArguments();
        // Created on the main thread with this fragment as callback, so handleMessage runs where
        // the list and views may be touched.
        mHandler = new Handler(this);

        activity = (CommunityActivity)getActivity();
        IntentFilter intentFilter = new IntentFilter("community_notify");
        communityBroadCast = new CommunityBroadCast();
        // Registered for each view and unregistered in onDestroyView, keeping registrations
        // paired.
        getActivity().registerReceiver(communityBroadCast, intentFilter);

        community_master_list = (XListView)v.findViewById(R.id.community_master_list);
        community_master_list.setOnScrollListener(this);
        community_master_list.setXListViewListener(this);

        // XListView's own load-more footer is turned off; paging is driven by mFootView and
        // onScrollStateChanged instead.
        community_master_list.setPullLoadEnable(false);
        community_master_list.setEnableLoadMore(false);
        community_master_list.setShowFooter(false);
        community_master_list.noToast(true);

        failed_layout = (RelativeLayout)v.findViewById(R.id.activity_community_failed);
        netConnectionFailedImg = (ImageView)v.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView)v.findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        mProgressView = v.findViewById(R.id.sign_progressbar);

        mAdapter = new CommunityMasterAdapter(list, mAppContext, 0, VivaApplication.config.getDensity(), this, true);
        community_master_list.setAdapter(mAdapter);
        mFootView = LayoutInflater.from(mAppContext)
                .inflate(R.layout.comment_loading, null, false);
        mCommentLoad = (TextView)mFootView.findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress)mFootView.findViewById(R.id.comment_footer_progress);
        // First load passes false, so onPreExecute puts the list into its loading state.
        AppUtil.startTask(new getData(false), new String[0]);
        return v;
    }

    @Override
    public void setListViewPos(int pos) {
        community_master_list.setSelection(pos);
    }

    /**
     * Scrolls to the top and reloads unless the last accepted reload was under a minute ago; for
     * example with loadTime 100000 and a call at 130000 the difference is 30000, so only the
     * indicators are stopped, 500 ms later.
     */
    public void toUp(Boolean refreshAll) {
        community_master_list.startLoading();
        community_master_list.setSelection(0);
        long time = System.currentTimeMillis();
        // Reloading is throttled to once a minute
        if ((time - loadTime) < 60 * 1000) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    community_master_list.stopLoadMore();
                    community_master_list.stopRefresh();
                }
            }, 500);
            return;
        }
        loadTime = time;
        // Offset 0 makes getData fetch the first page, which successed then uses to replace the
        // list.
        startCount = 0;
        if (mFootView != null) {
            community_master_list.removeFooterView(mFootView);
        }
        AppUtil.startTask(new getData(false), new String[0]);
        activity.setMasterRefrenceTime(System.currentTimeMillis());
        // The master time is always stamped; refreshAll also stamps the square, friends and topic
        // times.
        if (refreshAll) {
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setFriendsRefrenceTime(System.currentTimeMillis());
            activity.setTopicRefrenceTime(System.currentTimeMillis());
        }
    }

    /**
     * Handles a successful reload on the main thread: shows the list, replaces its contents and
     * attaches the footer when a full page or more came back.
     */
    private void successed(Result<Community_master_Bean> result) {
        community_master_list.stopRefresh();
        if (!community_master_list.isShown()) {
            mProgressView.setVisibility(View.GONE);
            community_master_list.setVisibility(View.VISIBLE);
        }
        // A result without a friends list leaves the old entries, enableLoad and isFinish
        // unchanged.
        if (result.getData().getFriendsList() == null)
            return;
        enableLoad = true;
        isFinish = false;
        mProgressView.setVisibility(View.GONE);
        if (mFootView != null) {
            community_master_list.removeFooterView(mFootView);
        }
        // Bumping the version makes handleMessage discard any append that was requested against
        // the previous contents.
        listVersion++;
        if (list.size() > 0) {
            list.clear();
        }
        list.addAll(result.getData().getFriendsList());
        if (list.size() < 20) {
            mAdapter.notifyDataSetChanged();
        } else if (list.size() >= 20) {
            mAdapter.notifyDataSetChanged();
            community_master_list.addFooterView(mFootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so the receiver added in onCreateView is released with the
        // view.
        getActivity().unregisterReceiver(communityBroadCast);
        super.onDestroyView();
    }

    @Override
    public void onRefresh(XListView xlistView) {
        // Set before the throttle check so even a rejected pull keeps the following idle state
        // from starting an append.
        isPullRefrsh = true;
        long time = System.currentTimeMillis();
        // Same one-minute throttle as toUp, but the indicators are stopped at once.
        if ((time - loadTime) < 60 * 1000) {
            community_master_list.stopLoadMore();
            community_master_list.stopRefresh();
            return;
        }
        loadTime = time;
        startCount = 0;
        if (mFootView != null) {
            community_master_list.removeFooterView(mFootView);
        }
        // Passing true skips startLoading because the pull gesture already shows the refresh
        // header; unlike toUp, no topic time is stamped here.
        AppUtil.startTask(new getData(true), new String[0]);
        activity.setSquareRefrenceTime(System.currentTimeMillis());
        activity.setFriendsRefrenceTime(System.currentTimeMillis());
        activity.setMasterRefrenceTime(System.currentTimeMillis());
    }

    @Override
    public void onLoadMore(XListView xlistView) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // An append starts only when scrolling settles with the last row visible, paging is not
        // finished, the settle is not the end of a pull, and no other append is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl && !isFinish
                && !isPullRefrsh && enableLoad) {
            community_master_list.stopRefresh();
            community_master_list.stopLoadMore();
            if (NetworkUtil.isNetConnected(mAppContext)) {
                mCommentLoad.setText(R.string.dataloading);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                // Once the list holds MAX_NUM entries no request is made.
                if (list.size() >= MAX_NUM) {
                    return;
                }
                // The next page starts at the current size, e.g. 20 entries give offset 20.
                startCount = list.size();
                if (startCount == 1) {
                    startCount = 2;
                }
                load(startCount, endCount);
            } else {
                // Offline: no request is sent and enableLoad stays true; after 100 ms the footer
                // is reset and a toast shown.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mCommentLoad.setText(R.string.loadmoretext_comment);
                        ToastUtils.instance().showTextToast(R.string.network_disable);
                    }
                }, 100);
            }
        }
        // Cleared on every state change, so only the first settle after a pull is skipped.
        isPullRefrsh = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwards scrolling to the tab holder with this fragment's position.
        if (mTabHolder != null)
            mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, this.mPosition);
        totcl = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        // isNeedScroll is true only when there are more items than fit on screen.
        if (totalItemCount > visibleItemCount) {
            isNeedScroll = true;
        } else {
            isNeedScroll = false;
        }
    }

    /**
     * Reload task: fetches the page at startCount, which every caller shown sets to 0 or leaves
     * there after a reload, and refreshes the adapter's rank on the same background thread.
     */
    private class getData extends AsyncTask<String, Void, Result<Community_master_Bean>> {

        boolean isPullLoading;

        private getData(boolean isPullLoading) {
            this.isPullLoading = isPullLoading;
        }

        @Override
        protected void onPreExecute() {
            // Callers passing true already show their own progress, so the list's loading state is
            // not started.
            if (community_master_list != null && !isPullLoading) {
                community_master_list.startLoading();
            }
        }

        @Override
        protected Result<Community_master_Bean> doInBackground(String... params) {
            Result<Community_master_Bean> result = new HttpHelper().getCommunityMaster(startCount, endCount);
            Result<Integer> Rankresult = new HttpHelper().getRank();
            if (Rankresult != null) {
                if (Rankresult.getCode() == 0) {
                    mAdapter.setRank(Rankresult.getData());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<Community_master_Bean> result) {
            community_master_list.stopRefresh();
            community_master_list.stopLoadMore();
            // Success needs a non-null result with data and code 0.
            if (result != null && result.getData() != null && result.getCode() == 0) {
                failed_layout.setVisibility(View.GONE);
                successed(result);
            } else {
                // On failure with entries already shown they are kept and a toast appears only
                // when offline; with an empty list the failure layout with its retry controls
                // replaces the progress view.
                if (list.size() > 0) {
                    if (!NetworkUtil.isNetConnected(mAppContext)) {
                        ToastUtils.instance().showTextToast(R.string.network_disable);
                    }
                } else {
                    mProgressView.setVisibility(View.GONE);
                    failed_layout.setVisibility(View.VISIBLE);
                }
            }
            isPullRefrsh = false;
        }
    }

    // Message codes: 0 request failed, 1 page loaded, 2 no more data, 3 no network
    private void load(final int startCount, final int endCount) {
        // Blocks further appends until handleMessage handles this request's message.
        enableLoad = false;
        // Captured before the thread starts; sent back in arg1 for the version check in
        // handleMessage.
        final int version = listVersion;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The rank is refreshed before every appended page, as in getData.
                Result<Integer> result = new HttpHelper().getRank();
                if (result != null) {
                    if (result.getCode() == 0) {
                        mAdapter.setRank(result.getData());
                    }
                }
                if (NetworkUtil.isNetConnected(mAppContext)) {
                    Result<Community_master_Bean> commentResult = new HttpHelper()
                            .getCommunityMaster(startCount, endCount);
                    if (commentResult != null) {
                        if (commentResult.getCode() == 0) {
                            if (commentResult.getData() != null) {
                                if (commentResult.getData().getFriendsList() != null) {
                                    Message msg = new Message();
                                    Bundle arg1 = new Bundle();
                                    // The fetched list travels as the single element of an outer
                                    // list in the Bundle; handleMessage unwraps it with get(0).
                                    ArrayList listt = new ArrayList();
                                    listt.add(commentResult.getData().getFriendsList());
                                    arg1.putParcelableArrayList("list", listt);
                                    msg.setData(arg1);
                                    msg.what = 1;
                                    msg.arg1 = version;
                                    mHandler.sendMessage(msg);
                                } else {
                                    // A missing friends list and missing data both map to code 2,
                                    // which ends paging.
                                    Message msg = new Message();
                                    msg.what = 2;
                                    mHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry from the failure layout is not throttled and does not update loadTime;
                // passing true keeps the list's loading state off while the progress view is
                // shown.
                if (NetworkUtil.isNetConnected(getActivity())) {
                    failed_layout.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    AppUtil.startTask(new getData(true), new String[0]);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.vcomm_lv_empty_header: {

                break;
            }

        }
    }

    private int mPosition;
    private ScrollTabHolder mTabHolder;

    /**
     * Position and tab holder are supplied by the host; onScroll forwards events to the holder
     * with this position.
     */
    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public void setListener(ScrollTabHolder mTabHolder) {
        this.mTabHolder = mTabHolder;
    }

    @Override
    public void adjustScroll(int scrollHeight, boolean isExpa) {
        // Unless scrollHeight is 0 and the list is already past its first row, jumps to row 2
        // offset by scrollHeight; when isExpa is set and the list was beyond row 2 it restores the
        // old place, e.g. first row 5 with top -30 ends back at row 5, top -30.
        int bl = 0;
        if (scrollHeight == 0 && this.community_master_list.getFirstVisiblePosition() >= 1) {
            return;
        }
        int po = community_master_list.getFirstVisiblePosition();
        View v = this.community_master_list.getChildAt(0);
        if (v != null) {
            bl = v.getTop();
        }
        this.community_master_list.setSelectionFromTop(2, scrollHeight);
        if (isExpa && po > 2) {
            this.community_master_list.setSelectionFromTop(po, bl);
        }
    }

    /**
     * Reloads on each "community_notify" broadcast, bypassing the one-minute throttle without
     * updating loadTime, and stamps the square, friends and master times.
     */
    public class CommunityBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mFootView != null) {
                community_master_list.removeFooterView(mFootView);
            }
            startCount = 0;
            AppUtil.startTask(new getData(false), new String[0]);
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setFriendsRefrenceTime(System.currentTimeMillis());
            activity.setMasterRefrenceTime(System.currentTimeMillis());
        }
    }

    /**
     * Inflates the list header, sets its height through the app config and sends clicks on its
     * empty area to onClick, where they do nothing.
     */
    private View initHeaderTest(int number) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.vcomm_list_header, null);
        VivaApplication.config.setNullLayoutHeight(header);
        View emptyHeader = header.findViewById(R.id.vcomm_lv_empty_header);
        emptyHeader.setOnClickListener(this);
        return header;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pos) {

    }

    /**
     * Runs on the main thread for the codes sent by load; every code ends by re-enabling appends,
     * and returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.magnotexsit);
                break;
            case 1:
                // A page requested before a reload is dropped, e.g. load started at version 3 and
                // a reload made it 4, so arg1 3 does not match.
                if (msg.arg1 != listVersion) {
                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);
                    break;
                }
                List<?> result = msg.getData().getParcelableArrayList("list");
                List<Community_friendsList> mlist = (List<Community_friendsList>) result.get(0);
                list.addAll(mlist);
                // The entries are appended first; reaching the cap, e.g. 990 plus 20 giving 1010,
                // posts code 2 instead of updating the footer here.
                if (list.size() >= MAX_NUM) {
                    Message msg1 = new Message();
                    msg1.what = 2;
                    mHandler.sendMessage(msg1);
                } else {
                    mAdapter.notifyDataSetChanged();
                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);
                }
                break;

            case 2:
                // Stays set until a successful reload, so no more appends start.
                isFinish = true;
                community_master_list.removeFooterView(mFootView);
                break;
            case 3:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.network_disable);
                break;
            default:
                break;
        }
        enableLoad = true;
        return false;
    }

    @Override
    public void hideHeader() {

    }

    CommunityActivity activity = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Updates one row's friend flag from the returned extras; a missing extra reads as -1 and
        // the result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            int isFriend = data.getIntExtra("isFriend", -1);
            int uid = data.getIntExtra("uid", -1);
            int isPosititon = data.getIntExtra("isPosititon", -1);
            if (isFriend != -1 && uid != -1 && isPosititon != -1) {
                // The bounds and uid checks skip the update if the list changed and the position
                // no longer holds that user.
                if (isPosititon < list.size() && uid == list.get(isPosititon).getUid()) {
                    list.get(isPosititon).setFriends(isFriend);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isNeedScroll() {
        return this.isNeedScroll;
    }

    @Override
    public boolean isRefreshing() {
        // Reports refreshing while the list's pull refresh is active or it is scrolled less than
        // 10 pixels.
        return community_master_list.mPullRefreshing || getScrollY() < 10;
    }

    /**
     * Estimates the scroll offset from the first child, treating all rows as its height, e.g.
     * first visible position 3, top -40, height 100 give 340; with no children it returns 0.
     */
    public int getScrollY() {
        View c = community_master_list.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = community_master_list.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }
}
