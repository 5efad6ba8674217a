/*
 * Shows the user's browsing history from the server in an expandable list and lets the user delete
 * one entry or the whole history. getHistoryFromServer runs the request on an io thread and hands
 * the result on the main thread to success, which replaces or extends mAllList and pushes it into
 * the adapter; deletes go through deleteHistoryFromServer to deleteHistorySuccess and the local
 * refresh methods. The flags isRefresh, isLoadingMore and clickRefresh record which kind of load
 * is running, and the callbacks read them to choose which indicators to stop and which view to
 * show. Pages hold 30 items, and the next page is requested with the oldest timestamp of the last
 * response.
 */
package viva.ch.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.adapter.HotArticlePushAdapter;
import viva.ch.bean.message.TimeLineViewController;
import viva.ch.fragment.AlertDialogFragment;
import viva.ch.fragment.LoadingDialogFragment;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XExpandableListView;

/**
 * 浏览历史页面
 */
public class BrowsingHistoryActivity extends BaseFragmentActivity implements View.OnClickListener,
        TimeLineViewController.OnHisoryLongClickListener, XExpandableListView.IXListViewListener,
        AbsListView.OnScrollListener {

    public static final int FROM_BROWSING_HISTORY = -10086;
    private static final String TAG = "BrowsingHistoryActivity";
    private Button btnBack;
    private Button btnClearAll;
    private XExpandableListView mListView;
    private LinearLayout mDefaultView;
    private boolean fullRefresh;
    /**
     * Flat list of every history item loaded so far, across pages; success replaces it on a reload
     * or extends it on load more, and the delete handlers remove from it.
     */
    private ArrayList<TopicItem> mAllList;
    private HotArticlePushAdapter adapter;
    private LinearLayout netFailedLayout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    /**
     * Updated by onScroll to one past the last visible row; compared with totcl to detect that the
     * list is scrolled to its end.
     */
    private int lastVisibleItem = 0;
    /**
     * True while a next-page request is running; it blocks a second load-more and tells the
     * callbacks to append instead of replace and to stop the footer spinner.
     */
    private boolean isLoadingMore = false;
    /**
     * Set by success when the last response held a full page of at least 30 items, so another page
     * may exist.
     */
    private boolean isEnableLoadMore = false;
    /**
     * True for a first-page reload (resume or pull-to-refresh); onSubscribe starts the list's
     * loading indicator only then, and success sets it back to false at its end.
     */
    private boolean isRefresh = true;
    /**
     * Timestamps from the last used response; oldTimeStamp becomes the order argument of the
     * next-page request.
     */
    private long oldTimeStamp;
    private long newTimeStamp;
    private LinearLayout noDataLayout;
    private LinearLayout loadingLayout;
    private CircularProgress progressBar;
    private TextView loadInfoTv;
    private int totcl;
    /**
     * Set by loadingData when the user retries from the network error view; the result callbacks
     * clear it and replace the loading view with the list or the error page.
     */
    private boolean clickRefresh = false;
    /**
     * Modal loading dialog shown while a delete request runs.
     */
    private LoadingDialogFragment dia;
    /**
     * Holds every request subscription so onDestroy can clear them and no callback reaches the
     * views after the activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // initView must come first because the adapter is attached to mListView, which initView
        // looks up.
        initView();
        if (mAllList == null) {
            mAllList = new ArrayList<>();
        }

        dia = LoadingDialogFragment.getLoadingDialogInstance();
        // The controller receives this activity, which implements
        // TimeLineViewController.OnHisoryLongClickListener, so it can deliver item long presses to
        // onLongClick.
        adapter = new HotArticlePushAdapter(this, new TimeLineViewController(this, this));
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first page is reloaded on every resume; order "0" asks for the first page, while
        // loadMoreMessage passes the oldest timestamp in that position, and "30" is the page size.
        if (NetworkUtil.isNetConnected(this)) {
            hideLoadMore();
            isRefresh = true;
            getHistoryFromServer("0", "0", "30");
        } else {
            showErrorPage();
            hideLoadMore();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.history_back);
        btnClearAll = (Button) findViewById(R.id.history_clear_all);
        btnBack.setOnClickListener(this);
        btnClearAll.setOnClickListener(this);
        mListView = (XExpandableListView) findViewById(R.id.history_listview);
        mDefaultView = (LinearLayout) findViewById(R.id.no_data_empty);
        mListView.setOnScrollListener(this);
        mListView.setXListViewListener(this);
        // The list stays hidden until a response with items makes success show it.
        mListView.setVisibility(View.GONE);
        mListView.setPullLoadEnable(true);
        mListView.setEnableLoadMore(true);
        mListView.setPullRefreshEnable(true);
        mListView.setIsCommunity(false);
        mListView.setGroupIndicator(null);
        // 分组点击不做任何处理
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                //				无论展开或关闭都不执行任何操作
                return true;
            }
        });
        // The footer starts hidden; setLoadingInit and setLoadMoreInit show it again when paging
        // is possible.
        mListView.setShowFooter(false);
        mListView.noToast(true);
        Drawable drawable = getResources().getDrawable(R.drawable.comic_chapter_listselector);
        mListView.setSelector(drawable);

        netFailedLayout = (LinearLayout) findViewById(R.id.net_connection_channel_linearlayout);
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        loadingLayout.setVisibility(View.GONE);
        progressBar = (CircularProgress) findViewById(R.id.channel_page_progressbar);
        loadInfoTv = (TextView) findViewById(R.id.channel_page_loadinfo);
        // noDataLayout and mDefaultView are looked up by the same id, so both fields refer to the
        // same view.
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_empty);
    }

    /**
     * Starts this activity with an explicit intent carrying no extras.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BrowsingHistoryActivity.class);
        context.startActivity(intent);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_back:
                //返回
                finish();
                break;
            case R.id.history_clear_all:
                // Clear-all opens its confirmation only when items are loaded; with an empty list
                // the button is made unclickable instead.
                if (mAllList != null && mAllList.size() > 0) {
                    btnClearAll.setClickable(true);
                    showClearDialog();
                } else {
                    btnClearAll.setClickable(false);
                }
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry from the error view: the first-page request starts, then loadingData sets
                // clickRefresh and shows the spinner; the result is delivered later on the main
                // thread, so the flag is already set when the callbacks read it.
                if (NetworkUtil.isNetConnected(BrowsingHistoryActivity.this)) {
                    getHistoryFromServer("0", "0", "30");
                    loadingData();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }

        }
    }

    // 全部清空
    private void showClearDialog() {
        // Confirming (right button) sends a delete with a null item and isDeleteAll true, so the
        // request goes out with empty url and type id; the left button does nothing.
        final AlertDialogFragment alert = AlertDialogFragment.newInstance();
        alert.showView(getSupportFragmentManager(), "删除全部历史记录?"
                , "取消", "确认", new AlertDialogFragment.OnButtonListener() {
                    @Override
                    public void onClickRight() {
                        deleteHistoryFromServer(null, true);
                    }

                    @Override
                    public void onClickLeft(String editViewText) {
                    }
                });
    }

    /**
     * 过滤相同元素
     */
    private synchronized void filterSameItem() {
        // Items match when both url and title are equal. For each item, a later match queues the
        // earlier one, so the last item of a matching group is never queued; removeAll then drops
        // the queued entries by TopicItem.equals.
        if (mAllList == null || mAllList.size() < 1) {
            return;
        }

        ArrayList<TopicItem> repeatList = new ArrayList<TopicItem>();
        for (int i = 0; i < mAllList.size(); i++) {
            TopicItem dt = mAllList.get(i);
            for (int j = i + 1; j < mAllList.size(); j++) {
                TopicItem otherDt = mAllList.get(j);
                if (dt.getUrl().equals(otherDt.getUrl())
                        && dt.getTitle().equals(otherDt.getTitle())) {
                    repeatList.add(dt);
                }
            }
        }
        mAllList.removeAll(repeatList);
        repeatList.clear();
    }

    // 单条删除
    public void onLongClick(final TopicItem item) {
        // Confirming deletes only this item on the server and, if the server reports code 0, from
        // the local list.
        final AlertDialogFragment alert = AlertDialogFragment.newInstance();

        alert.showView(getSupportFragmentManager(), "删除浏览记录"
                , "取消", "确认", new AlertDialogFragment.OnButtonListener() {
                    @Override
                    public void onClickRight() {
                        deleteHistoryFromServer(item, false);
                    }

                    @Override
                    public void onClickLeft(String editViewText) {
                    }
                });
    }

    /**
     * 从服务器获取浏览历史
     */
    public void getHistoryFromServer(String order, String status, String size) {
        // The arguments are wrapped in Observable.just so the blocking HttpHelper call runs inside
        // map on an io thread, while every Observer callback runs on the main thread and may touch
        // views.
        Observable.just(new String[]{order, status, size})
                .map(new Function<String[], Result<TopicInfo>>() {
                    @Override
                    public Result<TopicInfo> apply(@NonNull String[] strArray) throws Exception {
                        return new HttpHelper().getHistoryList(null, strArray[0], strArray[1], strArray[2]);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<TopicInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // onSubscribe runs on the calling thread before the request starts, so the
                        // subscription is registered for clearing on destroy before any result can
                        // arrive.
                        disposables.add(disposable);
                        if (isRefresh) {
                            if (mListView != null) {
                                mListView.startLoading();
                            }
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<TopicInfo> socialTopicInfoResult) {
                        // The indicators are stopped before success runs, because success resets
                        // isLoadingMore and isRefresh.
                        if (isRefresh) {
                            mListView.stopRefresh();
                        }
                        if (isLoadingMore) {
                            mListView.stopLoadMore();
                        }
                        success(socialTopicInfoResult);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The refresh and load-more indicators are stopped on failure. The list keeps
                        // what it already shows.
                        mListView.stopRefresh();
                        if (isLoadingMore) {
                            isLoadingMore = false;
                            mListView.stopLoadMore();
                            setLoadMoreInit();
                        }
                        if (clickRefresh) {
                            clickRefresh = false;
                            loadingLayout.setVisibility(View.GONE);
                            progressBar.stopSpinning();
                            showErrorPage();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 删除浏览记录
     *
     * @param item
     * @param isDeleteAll ： 是否删除全部浏览记录
     */
    public void deleteHistoryFromServer(final TopicItem item, final boolean isDeleteAll) {
        String url = "";
        String stypeId = "";
        // For a full delete, or when item is null, url and type id stay empty strings; otherwise
        // both come from the item.
        if (!isDeleteAll && item != null) {
            url = item.getUrl();
            stypeId = String.valueOf(item.getStypeid());
        }

        Observable.just(new String[]{url, stypeId})
                .map(new Function<String[], Result>() {
                    @Override
                    public Result apply(@NonNull String[] strArray) throws Exception {
                        return new HttpHelper().deleteHistory(strArray[0], strArray[1]);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        disposables.add(disposable);
                        // The dialog is shown before the request and dismissed in onNext and
                        // onError, so it does not stay open after a failed delete; on failure the
                        // list is left unchanged.
                        if (dia != null) {
                            dia.show(getSupportFragmentManager(), "");
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        if (dia != null) {
                            dia.dismissAllowingStateLoss1();
                        }
                        deleteHistorySuccess(item, result, isDeleteAll);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (dia != null) {
                            dia.dismissAllowingStateLoss1();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void deleteHistorySuccess(final TopicItem item, Result result, boolean isDeleteAll) {
        // The local list changes only when the result code is 0; a null result or any other code
        // leaves it as it is, with no message.
        if (result != null && result.getCode() == 0) {
            if (isDeleteAll) {
                deleteAllHistoryToRefresh();
            } else {
                deleteSingleHistoryToRefresh(item);
            }
        }
    }

    public void success(final Result result) {
        // A response is used only when its code is 0 and its data is a TopicInfo; the items of all
        // its blocks are flattened into one list, in block order.
        if (result != null && result.getCode() == 0 &&
                result.getData() != null && result.getData() instanceof TopicInfo) {
            oldTimeStamp = ((TopicInfo) result.getData()).getOldesttimestamp();
            newTimeStamp = ((TopicInfo) result.getData()).getNewsttimestamp();
            List<TopicBlock> itemTopicList = ((TopicInfo) result.getData()).getTopicBlockList();
            List<TopicItem> topicItemList = new ArrayList<>();
            for (TopicBlock topicBlock : itemTopicList) {
                topicItemList.addAll(topicBlock.getTopicItems());
            }

            // A page counts as full at 30 or more items: 30 items keep load-more enabled, while 29
            // set the footer to its all-loaded text.
            if (topicItemList.size() >= 30) {
                isEnableLoadMore = true;
                setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                setNoLoadMore();
                // On a short page the retry flag is cleared here, so showListPage runs here and
                // the showListPage call further down does not run.
                if (clickRefresh) {
                    clickRefresh = false;
                    showListPage();
                }
            }
            // Load more appends the new page after the items already shown; any other load
            // replaces the list.
            if (isLoadingMore) {
                isLoadingMore = false;
                mAllList.addAll(topicItemList);
            } else {
                mAllList.clear();
                mAllList.addAll(topicItemList);
            }
            if (clickRefresh) {
                clickRefresh = false;
                showListPage();
            }
        }
        // Runs even for a failed or non-zero response, redrawing whatever mAllList holds.
        if (adapter != null) {
            // An empty list shows the no-data view and greys out clear-all, also making it
            // unclickable.
            if (mAllList == null || mAllList.size() == 0) {
                noData();
                mDefaultView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                btnClearAll.setClickable(false);
                btnClearAll.setBackgroundResource(R.drawable.btn_history_unclickable);
            } else {
                noDataLayout.setVisibility(View.GONE);
                mDefaultView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                btnClearAll.setClickable(true);
                btnClearAll.setBackgroundResource(R.drawable.history_btn_delete);

                // Hot, corner and status are set to 0 and the image to an empty string on every
                // item before the adapter receives the list.
                for (TopicItem item : mAllList) {
                    item.setHot(0);
                    item.setConer(0);
                    item.setStatus(0);
                    item.setImg("");
                }
                adapter.appendGroup(mAllList);
            }

            adapter.notifyDataSetChanged();

            // Every group is expanded, and initView swallows group clicks, so groups stay open.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }
        isRefresh = false;
    }

    // 单条删除成功之后刷新
    public void deleteSingleHistoryToRefresh(TopicItem item) {
        // List.remove(Object) removes the first element equal to item; the whole remaining list is
        // then handed to the adapter again.
        if (item != null) {
            mAllList.remove(item);
        }
        adapter.appendGroup(mAllList);
        adapter.notifyDataSetChanged();
        if (mAllList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mDefaultView.setVisibility(View.VISIBLE);
        }
    }

    // (全部)删除成功之后刷新
    public void deleteAllHistoryToRefresh() {
        // Clears the local list, shows the empty view and greys out clear-all.
        mAllList.clear();
        btnClearAll.setBackgroundResource(R.drawable.btn_history_unclickable);
        adapter.notifyDataSetChanged();
        if (mAllList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mDefaultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the list's public footer view to its all-loaded text with the spinner hidden.
     */
    public void setNoLoadMore() {
        ((TextView) mListView.mFooterView.findViewById(R.id.xlistview_footer_text))
                .setText(R.string.load_all_calendar);
        ((CircularProgress) mListView.mFooterView.findViewById(R.id.xlistview_footer_progress))
                .setVisibility(View.GONE);
        mListView.mFooterView.invalidate();
    }

    /**
     * Replaces the list with the network error view.
     */
    public void showErrorPage() {
        mListView.setVisibility(View.GONE);
        netFailedLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the no-data view and hides the error and loading views.
     */
    public void noData() {
        netFailedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the list and hides every other view, stopping the loading spinner.
     */
    public void showListPage() {
        mListView.setVisibility(View.VISIBLE);
        netFailedLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.stopSpinning();
        loadInfoTv.setVisibility(View.GONE);
    }

    public void loadingData() {
        // clickRefresh makes the next result or error also hide this loading view.
        clickRefresh = true;
        netFailedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        progressBar.startSpinning();
        loadingLayout.setVisibility(View.VISIBLE);
        loadInfoTv.setVisibility(View.VISIBLE);
        loadInfoTv.setText(R.string.homepage_loading);
    }

    public void onRefresh(XExpandableListView view) {
        // isLoadingMore is cleared first so the response replaces the list instead of appending to
        // it; offline, the pull indicator is stopped at once.
        isLoadingMore = false;
        if (NetworkUtil.isNetConnected(this)) {
            isRefresh = true;
            getHistoryFromServer("0", "0", "30");
        } else {
            isRefresh = false;
            mListView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    public void onLoadMore(XExpandableListView view) {

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastVisibleItem is one past the last visible row: first visible 25 with 6 visible gives
        // 31, and with totalItemCount 31 the list is at its end.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滑动到底部
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totcl) {
            if (adapter != null && totcl >= 30) {
                if (!isLoadingMore && isEnableLoadMore) {
                    if (mListView.mFooterView != null) {
                        setLoadingInit();
                    }
                    isLoadingMore = true;
                    loadMoreMessage();
                }
            }
        }
    }

    private void loadMoreMessage() {
        // oldTimeStamp from the last response selects the page after it; offline, the flag is
        // reset and the footer returns to its load-more text.
        if (NetworkUtil.isNetConnected(BrowsingHistoryActivity.this)) {
            isLoadingMore = true;
            getHistoryFromServer(String.valueOf(oldTimeStamp), "0", "30");
        } else {
            ToastUtils.instance().showTextToast(R.string.no_network);
            isLoadingMore = false;
            setLoadMoreInit();
        }
    }

    /**
     * Shows the footer with the loading text and its spinner.
     */
    public void setLoadingInit() {
        mListView.mFooterView.show();
        mListView.mFooterView.setVisibility(View.VISIBLE);
        ((TextView) mListView.mFooterView.findViewById(R.id.xlistview_footer_text))
                .setText(R.string.dataloading);
        ((CircularProgress) mListView.mFooterView.findViewById(R.id.xlistview_footer_progress))
                .setVisibility(View.VISIBLE);
        mListView.mFooterView.invalidate();
    }

    /**
     * Shows the footer with the load-more text and no spinner, the idle state between pages.
     */
    public void setLoadMoreInit() {
        mListView.mFooterView.show();
        mListView.mFooterView.setVisibility(View.VISIBLE);
        ((TextView) mListView.mFooterView.findViewById(R.id.xlistview_footer_text))
                .setText(R.string.loadmoretext);
        ((CircularProgress) mListView.mFooterView.findViewById(R.id.xlistview_footer_progress))
                .setVisibility(View.GONE);
        mListView.mFooterView.invalidate();
    }

    /**
     * Hides the footer.
     */
    public void hideLoadMore() {
        mListView.mFooterView.hide();
        mListView.mFooterView.invalidate();
    }

}
