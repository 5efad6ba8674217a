/*
 * Lists either the accounts a user subscribes to or that user's readers, chosen by an intent
 * extra, and pages further results in as the list is scrolled to the bottom. loadData picks one of
 * two loaders that differ only in the HttpHelper call. Each loader fetches on an IO thread and,
 * back on the main thread, routes a first-page result to succeed, showEmptyView or
 * showConnectionFailedView, and a later page to loadMoreSucceed, cannotLoadMore or loadMoreFail.
 * These share mList, the ot cursor, mCurrentListSize and the enableLoad flag. Between onCreate and
 * onDestroy the activity listens on EventBus to update the subscribe flag of rows.
 */
package viva.ch.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.meta.Login;
import viva.ch.meta.community.Community_friendsList;
import viva.ch.meta.community.Community_master_Bean;
import viva.ch.mine.adapter.SubscriptionAndReaderAdapter;
import viva.ch.mine.bean.EventData;
import viva.ch.mine.template.TemplateSubscriptionAndReaderView;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.recordset.widget.EmptyLayout;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListViewFooter;

public class SubscriptionAndReaderActivity extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener, TemplateSubscriptionAndReaderView.ChangeListListener {
    public static final int SUBSCRIPTION = 0;
    public static final int READER = 1;
    /**
     * Replaced in initData by the "uid" extra, or 0 when it is missing.
     */
    private int mUid = -1;
    private int type = SUBSCRIPTION; //为SUBSCRIPTION时表示订阅，为READER时表示读者
    /**
     * List size after the last successful load, used to measure how many rows the latest page
     * added.
     */
    private int mCurrentListSize;
    /**
     * Set from each response's old timestamp and sent with the next request, so the next page
     * continues from there. nt is not assigned in this class, so every request sends 0.
     */
    private long ot = 0;
    private long nt = 0;

    private ListView mListView;
    private LinearLayout mConnectionFailedLayout;
    private View mProgressView;
    private XListViewFooter mFooterView;
    private EmptyLayout mEmptyLayout;
    private TextView mFlushView;
    private TextView tvTitle;
    private Button btnReturn;
    private SubscriptionAndReaderAdapter mAdapter;
    /**
     * True when the logged-in id equals mUid. It selects the title wording and the visitor flag
     * sent to the server.
     */
    private boolean isSelf = true;
    private List<Community_friendsList> mList;
    /**
     * Collects each request's disposable so onDestroy can cancel pending callbacks.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * A first page of at least 20 rows enables paging. After that, a page must add at least 10
     * rows to keep paging enabled.
     */
    private static final int LOAD_PAGES_NUMBER_FIRST = 20;
    private static final int LOAD_PAGES_NUMBER_AT_A_TIME = 10;
    /**
     * Set to false when a request subscribes and set back by the result handlers. While false,
     * scrolling to the bottom cannot start another load.
     */
    private boolean enableLoad;
    /**
     * Last visible ListView position, updated by onScroll and read by onScrollStateChanged.
     */
    private int lastVisibleIndex;

    /**
     * orr should be SUBSCRIPTION or READER, because other values load nothing. The extra keys must
     * match those read in initData.
     */
    public static void invoke(Context context, int orr, int uid) {
        Intent i = new Intent(context, SubscriptionAndReaderActivity.class);
        i.putExtra("subscriptionOrReader", orr);
        i.putExtra("uid", uid);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_and_reader);
        // Registered before the first load and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initData();
        initView();
        loadData();
    }

    private void loadData() {
        if (type == SUBSCRIPTION) {
            loadSubscriptionData(false);
        } else if (type == READER) {
            loadReaderData(false);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, which is SUBSCRIPTION.
        type = intent.getIntExtra("subscriptionOrReader", 0);
        mUid = intent.getIntExtra("uid", 0);
        mList = new ArrayList<>();
        int visitorId = Login.getLoginId(this);
        isSelf = (visitorId == mUid) ? true : false;
    }

    private void initView() {
        btnReturn = (Button) findViewById(R.id.btn_activity_subscription_and_reader_return);
        btnReturn.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_activity_subscription_and_reader_title);
        if (type == SUBSCRIPTION) {
            if (isSelf) {
                tvTitle.setText(R.string.my_subscription);
            } else {
                tvTitle.setText(R.string.his_or_her_subscription);
            }
        } else {
            if (isSelf) {
                tvTitle.setText(R.string.my_reader);
            } else {
                tvTitle.setText(R.string.his_or_her_reader);
            }
        }
        mListView = (ListView) findViewById(R.id.lv_activity_subscription_and_reader_subscription);
        mListView.setOnScrollListener(this);
        //init footer view
        mFooterView = new XListViewFooter(this);
        mListView.addFooterView(mFooterView);
        // The adapter is built on mList. The handlers below change mList and then call
        // notifyDataSetChanged.
        mAdapter = new SubscriptionAndReaderAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mProgressView = findViewById(R.id.sign_progressbar);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        if (type == SUBSCRIPTION) {
            mEmptyLayout.setTip(getResources().getString(R.string.never_ever_subscribed));
        } else if (type == READER) {
            mEmptyLayout.setTip(getResources().getString(R.string.nobody_subscribe));
        }
        mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
        mFlushView = (TextView) findViewById(R.id.discover_net_error_flush_text);
        mFlushView.setOnClickListener(this);
        TextView t = (TextView) findViewById(R.id.discover_net_error_network_text);
        t.setText(R.string.network_problems);

    }

    /**
     * isLoadMore chooses between the footer spinner and the full progress view, and which set of
     * result handlers runs.
     */
    private void loadSubscriptionData(final boolean isLoadMore) {
        Observable.just("").map(new Function<String, Result<Community_master_Bean>>() {

            @Override
            public Result<Community_master_Bean> apply(@NonNull String o) throws Exception {
                // Sends 1 when viewing another user's list and 0 for one's own, together with the
                // paging timestamps and mUid.
                int visitorId = !isSelf ? 1 : 0;
                Result<Community_master_Bean> mSubscriptionMasterResult = new HttpHelper().getCommunityFriends(visitorId, ot, nt, mUid);
                return mSubscriptionMasterResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Community_master_Bean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Disabling paging here keeps further scroll events from starting a second
                        // request while this one is pending.
                        mDisposables.add(d);
                        enableLoad = false;
                        if (isLoadMore) {
                            mFooterView.setLoadingMore();
                        } else {
                            mProgressView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<Community_master_Bean> result) {
                        if (!isLoadMore) {
                            mProgressView.setVisibility(View.GONE);
                        }
                        if (result != null && result.getCode() == 0) {
                            // A non-empty page goes to succeed or loadMoreSucceed. An empty page
                            // shows the empty view on the first load, and ends paging on later
                            // loads.
                            if (result.getData() != null && result.getData().getFriendsList().size() > 0) {
                                if (isLoadMore) {
                                    loadMoreSucceed(result.getData());
                                } else {
                                    succeed(result.getData());
                                }
                            } else {
                                if (isLoadMore) {
                                    cannotLoadMore();
                                } else {
                                    showEmptyView();
                                }
                            }
                        } else {
                            if (isLoadMore) {
                                loadMoreFail();
                            } else {
                                showConnectionFailedView();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed first load hides the progress view and offers a retry. A failed
                        // load-more only resets the footer and shows a toast.
                        if (isLoadMore) {
                            loadMoreFail();
                        } else {
                            mProgressView.setVisibility(View.GONE);
                            showConnectionFailedView();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as loadSubscriptionData, but it calls getCommunityVFans for the user's readers.
     */
    private void loadReaderData(final boolean isLoadMore) {
        Observable.just("").map(new Function<String, Result<Community_master_Bean>>() {

            @Override
            public Result<Community_master_Bean> apply(@NonNull String o) throws Exception {
                int visitorId = !isSelf ? 1 : 0;
                Result<Community_master_Bean> mSubscriptionMasterResult = new HttpHelper().getCommunityVFans(visitorId, ot, nt, mUid);
                return mSubscriptionMasterResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Community_master_Bean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mDisposables.add(d);
                        enableLoad = false;
                        if (isLoadMore) {
                            mFooterView.setLoadingMore();
                        } else {
                            mProgressView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<Community_master_Bean> result) {
                        if (!isLoadMore) {
                            mProgressView.setVisibility(View.GONE);
                        }
                        if (result != null && result.getCode() == 0) {
                            if (result.getData() != null && result.getData().getFriendsList().size() > 0) {
                                if (isLoadMore) {
                                    loadMoreSucceed(result.getData());
                                } else {
                                    succeed(result.getData());
                                }
                            } else {
                                if (isLoadMore) {
                                    cannotLoadMore();
                                } else {
                                    showEmptyView();
                                }
                            }
                        } else {
                            if (isLoadMore) {
                                loadMoreFail();
                            } else {
                                showConnectionFailedView();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (isLoadMore) {
                            loadMoreFail();
                        } else {
                            mProgressView.setVisibility(View.GONE);
                            showConnectionFailedView();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Re-enables paging, so the next scroll to the bottom retries the same page.
     */
    private void loadMoreFail() {
        canLoadMore();
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }

    private void canLoadMore() {
        enableLoad = true;
        mFooterView.setLoadMoreInit();
    }

    private void cannotLoadMore() {
        enableLoad = false;
        mFooterView.setNoLoadMore();
    }

    /**
     * ot is updated before the size checks so the next request continues from this page. For
     * example, going from 20 to 30 rows (10 added) keeps paging on, while 20 to 27 turns it off.
     */
    private void loadMoreSucceed(Community_master_Bean bean) {
        ot = bean.getOldTimeStamp();
        ArrayList<Community_friendsList> moreList = bean.getFriendsList();
        if (moreList == null || moreList.size() == 0) {
            cannotLoadMore();
            return;
        }
        mList.addAll(bean.getFriendsList());
        if (mList.size() - mCurrentListSize >= LOAD_PAGES_NUMBER_AT_A_TIME) {
            canLoadMore();
        } else {
            cannotLoadMore();
        }
        mCurrentListSize = mList.size();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list with a fresh first page. For example, 25 rows enable paging, while 15 rows
     * show everything and disable it.
     */
    private void succeed(Community_master_Bean bean) {
        ot = bean.getOldTimeStamp();
        if (mList.size() > 0) {
            mList.clear();
        }
        ArrayList<Community_friendsList> friendsList = bean.getFriendsList();
        if (friendsList == null || friendsList.size() == 0) {
            showEmptyView();
            return;
        }
        mList.addAll(friendsList);

        // Sets the baseline that loadMoreSucceed compares against.
        mCurrentListSize = mList.size();
        if (mList.size() >= LOAD_PAGES_NUMBER_FIRST) {
            canLoadMore();
        } else {
            cannotLoadMore();
        }
        // Shows the list again and hides the failure layout after an earlier retry.
        mListView.setVisibility(View.VISIBLE);
        mConnectionFailedLayout.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mConnectionFailedLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    private void showConnectionFailedView() {
        mEmptyLayout.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and cancels in-flight requests, so no callback touches views
        // after the activity is destroyed.
        EventBus.getDefault().unregister(this);
        mDisposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activity_subscription_and_reader_return:
                finish();
                break;
            case R.id.discover_net_error_flush_text:
                // The retry reloads the first page, which clears and refills mList in succeed.
                loadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page once scrolling stops, the last visible position has reached
        // mAdapter.getCount() - 1, and no request is pending.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex >= mAdapter.getCount() - 1
                && enableLoad) {
            if (NetworkUtil.isNetConnected(SubscriptionAndReaderActivity.this)) {
                if (type == SUBSCRIPTION) {
                    loadSubscriptionData(true);
                } else if (type == READER) {
                    loadReaderData(true);
                }
            } else {
                // When offline, enableLoad stays true, so the next idle scroll at the bottom tries
                // again.
                mFooterView.setLoadMoreInit();
                ToastUtils.instance().showTextToast(R.string.network_disable);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, a first visible item of 12 with 8 rows visible gives 19.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getEventId()) {
            // 订阅或取消订阅
            case 10020:
                Object data = event.getData();
                if (data != null && data instanceof EventData) {

                    EventData eventData = (EventData) data;
                    int changedPosition = findChangedItemPosition(eventData.getUid());
                    int subscribe = eventData.getIsSubscribed() ? 1 : 0;

                    if (changedPosition >= 0) {
                        mList.get(changedPosition).setFriends(subscribe);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;

        }
    }

    /**
     * Linear search that returns the first row with the given uid, or -1 when none matches.
     */
    private int findChangedItemPosition(int uid) {
        int position = -1;
        for (int index = 0; index < mList.size(); index++) {

            if (uid == mList.get(index).getUid()) {
                position = index;
                break;
            }
        }
        return position;
    }

    @Override
    public void changeList(int position, int subscribe) {
        if (mList == null) {
            return;
        }

        Community_friendsList communityFriendsList = mList.get(position);
        if (communityFriendsList == null) {
            return;
        }

        communityFriendsList.setFriends(subscribe);
    }

}
