/*
 * Shows the collected articles as a paged list with swipe menus and keeps that list in step with
 * the server. Each load first pushes pending collection changes through
 * CollectionUtil.submitCollect when online. It then fetches a page on the io scheduler and applies
 * it on the main thread, where onNext chooses between the list, the empty layout and the
 * connection-failed layout. Three busy flags plus the footer flag gate refresh and load-more, and
 * loadComplete clears them. mCurrentPageSize is the offset sent with each request: it is reset to
 * zero on first load and refresh, and set to the list size after a removal.
 */
package viva.ch.recordset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.adapter.CollectArticleListAdapter;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.fragment.AddAlbumSetDialog;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.recordset.widget.EmptyLayout;
import viva.ch.recordset.widget.swipemenulistview.SwipeMenu;
import viva.ch.recordset.widget.swipemenulistview.SwipeMenuCreator;
import viva.ch.recordset.widget.swipemenulistview.SwipeMenuItem;
import viva.ch.recordset.widget.swipemenulistview.SwipeMenuListView;
import viva.ch.util.AppUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.ShareUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.XListView;

public class UserCollectArticleListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Offset of the first page; a mCurrentPageSize equal to this marks a request as a fresh load
     * that replaces mArticles rather than appending to it.
     */
    private static final int INIT_PAGE = 0;
    private SwipeMenuListView mArticleLv;
    private CollectArticleListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it holds only the first TopicItem of each block, so its
     * size can be smaller than the number of blocks counted into mCurrentPageSize.
     */
    private List<TopicItem> mArticles = new ArrayList<>();
    private View mFooterView;
    /**
     * True while mFooterView is attached to the list; loadMore does nothing when it is false, so
     * removing the footer is how the end of the list is marked.
     */
    private boolean mHasFooterView = false;
    /**
     * Running offset passed to getNewMyCollection: drawViews adds the number of blocks received,
     * so two full pages of 10 blocks leave it at 20 for the third request.
     */
    private int mCurrentPageSize = INIT_PAGE;
    /**
     * These three flags mark a request in flight; refresh and loadMore return early while any is
     * set, and loadComplete clears all three.
     */
    private boolean mIsInFirtLoad = false;
    private boolean mIsInRefresh = false;
    private boolean mIsInLoadMore = false;
    private TextView tvFlush;
    private LinearLayout mConnectionFailedLayout;
    private CircularProgress mLoadMoreProgress;
    private TextView mLoadMoreTv;
    private RelativeLayout mProgressLayout;
    private EmptyLayout mEmptyLayout;
    /**
     * Index of the last visible row, updated on every scroll event and read when scrolling stops.
     */
    private int mLastVisibleIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collect_article_list);
        initViews();
        initDatas();
        // Registered after the first request has been started; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

    }

    private void initViews () {
        findViewById(R.id.btn_back).setOnClickListener(this);
        mArticleLv = (SwipeMenuListView)findViewById(R.id.lv_collect_article);
        // Pull-to-load is off and onLoadMore below is empty; paging is driven by the scroll
        // listener and by tapping the footer instead.
        mArticleLv.setPullLoadEnable(false);
        mArticleLv.setPullRefreshEnable(true);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.comment_loading, null, false);
        mLoadMoreTv = (TextView)mFooterView.findViewById(R.id.comment_footer_text);
        mLoadMoreProgress = (CircularProgress)mFooterView.findViewById(R.id.comment_footer_progress);
        mConnectionFailedLayout = (LinearLayout)findViewById(R.id.layout_connection_failed);
        tvFlush = (TextView) findViewById(R.id.discover_net_error_flush_text);
        tvFlush.setOnClickListener(this);
        // Tapping the footer continues paging through the same guarded loadMore path.
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        mArticleLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page once scrolling settles with the last adapter item in view:
                // with 13 articles, firstVisibleItem 5 and 8 rows visible give index 12, which
                // reaches getCount() - 1 = 12.
                if (scrollState == SCROLL_STATE_IDLE && mLastVisibleIndex >= mAdapter.getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        mArticleLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh(XListView xListView) {
                refresh();
            }

            @Override
            public void onLoadMore(XListView xListView) {
            }
        });

        mEmptyLayout = (EmptyLayout)findViewById(R.id.layout_empty);
        mEmptyLayout.setTip("您还没有收藏过文章");
        mEmptyLayout.setListener(new EmptyLayout.OnEmptyLayoutClickListener() {
            @Override
            public void onEmptyClick() {

            }

            @Override
            public void onBtnClick() {

            }
        });

        mProgressLayout = (RelativeLayout)findViewById(R.id.layout_progress);

        // Article rows get three actions (add to album set, share, delete) and other view types
        // get two (share, delete); the order they are added here defines the index values handled
        // in the click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case CollectArticleListAdapter.VIEW_TYPE_ARTICLE:
                        SwipeMenuItem addToItem = new SwipeMenuItem(
                                UserCollectArticleListActivity.this);
                        addToItem.setBackground(R.color.color_c7c7cc);
                        addToItem.setIcon(R.drawable.ic_menu_add_to);
                        // The add-to item is 80dp wide, the others 62dp.
                        addToItem.setWidth(Utils.dip2px(UserCollectArticleListActivity.this,80));
                        menu.addMenuItem(addToItem);
                        SwipeMenuItem shareItem = new SwipeMenuItem(
                                UserCollectArticleListActivity.this);
                        shareItem.setBackground(R.color.color_c7c7cc);
                        shareItem.setIcon(R.drawable.ic_menu_share);
                        shareItem.setWidth(Utils.dip2px(UserCollectArticleListActivity.this,62));
                        menu.addMenuItem(shareItem);
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                UserCollectArticleListActivity.this);
                        deleteItem.setBackground(R.color.color_ff544a);
                        deleteItem.setIcon(R.drawable.ic_menu_delete);
                        deleteItem.setWidth(Utils.dip2px(UserCollectArticleListActivity.this,62));
                        menu.addMenuItem(deleteItem);
                        break;
                    case CollectArticleListAdapter.VIEW_TYPE_OTHERS:
                        SwipeMenuItem shareItem1 = new SwipeMenuItem(
                                UserCollectArticleListActivity.this);
                        shareItem1.setBackground(R.color.color_c7c7cc);
                        shareItem1.setIcon(R.drawable.ic_menu_share);
                        shareItem1.setWidth(Utils.dip2px(UserCollectArticleListActivity.this,62));
                        menu.addMenuItem(shareItem1);
                        SwipeMenuItem deleteItem1 = new SwipeMenuItem(
                                UserCollectArticleListActivity.this);
                        deleteItem1.setBackground(R.color.color_ff544a);
                        deleteItem1.setIcon(R.drawable.ic_menu_delete);
                        deleteItem1.setWidth(Utils.dip2px(UserCollectArticleListActivity.this,62));
                        menu.addMenuItem(deleteItem1);
                }
            }
        };

        mArticleLv.setMenuCreator(creator);

        mArticleLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the button's position in the menu built by the creator, so the same
                // index means different actions for the two view types; the list position is
                // passed unchanged to addTo, share and delete.
                switch (menu.getViewType()) {
                    case CollectArticleListAdapter.VIEW_TYPE_ARTICLE:
                        if(index==0){
                            addTo(position);

                        } else if(index==1){
                            share(position);

                        } else if(index==2){
                            delete(position);
                        }
                        break;
                    case CollectArticleListAdapter.VIEW_TYPE_OTHERS:
                        if(index==0){
                            share(position);

                        } else if(index==1){
                            delete(position);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mArticleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one ahead of the mArticles index here: position 1 opens
                // the first article, and the shifted index is what TopicItemClickUtil.onFocusClick
                // receives.
                if (mArticles != null && mArticles.size() > position - 1
                        && mArticles.get(position - 1) != null) {
                    TopicItem ti =  mArticles.get(position - 1);
                    if (ti != null) {
                        TopicItemClickUtil.onFocusClick(ti, UserCollectArticleListActivity.this, position - 1, false, "");
                    }
                }
            }
        });

    }

    /**
     * The adapter wraps mArticles itself, so later changes to that list only need
     * notifyDataSetChanged.
     */
    private void initDatas () {
        mAdapter = new CollectArticleListAdapter(this, mArticles);
        mArticleLv.setAdapter(mAdapter);
        init();
    }

    /**
     * Initial load: only this path shows the full-screen progress, because it passes true to
     * getDatas; offline, the connection-failed layout replaces everything without a toast.
     */
    private void init() {
        mIsInFirtLoad = true;
        mCurrentPageSize = INIT_PAGE;
        if (NetworkUtil.isNetConnected(this)) {
            getDatas(true);
        } else {
            mConnectionFailedLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mArticleLv.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Retry from the connection-failed layout: like init but without the full-screen progress, and
     * offline it also shows a toast.
     */
    private void flush() {
        mIsInFirtLoad = true;
        mCurrentPageSize = INIT_PAGE;
        if (NetworkUtil.isNetConnected(this)) {
            getDatas(false);
        } else {
            mConnectionFailedLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mArticleLv.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
            Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
        }
    }

    private void refresh () {
        // Ignored while any request is running, so pull-to-refresh cannot overlap a first load or
        // a page load.
        if (mIsInFirtLoad || mIsInRefresh || mIsInLoadMore) return;
        mIsInRefresh = true;
        mCurrentPageSize = INIT_PAGE;
        if (NetworkUtil.isNetConnected(this)) {
            getDatas(false);
        } else {
            Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
            // Offline refresh still calls loadComplete so the pull header stops and the flag just
            // set is cleared.
            loadComplete();
        }
    }

    private void loadMore () {
        if (mIsInFirtLoad || mIsInRefresh || mIsInLoadMore) return;
        // No footer means either no first page yet or a last page with fewer than 10 blocks, so
        // there is nothing more to fetch.
        if(!mHasFooterView){
            return;
        }
        mIsInLoadMore = true;
        // Offline, no request is made: the footer shows its spinner and text for 100 ms, then
        // returns to the normal hint and clears mIsInLoadMore, which loadComplete would otherwise
        // do.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mLoadMoreProgress.setVisibility(View.VISIBLE);
            mLoadMoreProgress.startSpinning();
            mLoadMoreTv.setText(R.string.dataloading);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreProgress.stopSpinning();
                    mLoadMoreProgress.setVisibility(View.GONE);
                    mLoadMoreTv.setText(R.string.xlistview_footer_hint_normal);
                    mIsInLoadMore = false;
                }
            }, 100);
            return;
        }
        mLoadMoreProgress.setVisibility(View.VISIBLE);
        mLoadMoreProgress.startSpinning();
        mLoadMoreTv.setText(R.string.dataloading);
        // mCurrentPageSize is not reset here, so the request asks for the blocks after those
        // already counted.
        getDatas(false);
    }

    /**
     * isFirst only decides whether the full-screen progress shows while the chain runs; both steps
     * run on the io scheduler and every callback runs on the main thread, where onNext, onError
     * and onComplete each call loadComplete.
     */
    private void getDatas (final boolean isFirst) {
        submitCollection(NetworkUtil.isNetConnected(this))
                .flatMap(new Function<Boolean, ObservableSource<Result<TopicInfo>>>() {
                    @Override
                    public ObservableSource<Result<TopicInfo>> apply(@NonNull Boolean isNetConnected) throws Exception {
                        return getRemoteData(isNetConnected);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<TopicInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (isFirst) {
                            mProgressLayout.setVisibility(View.VISIBLE);
                        } else {
                            mProgressLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<TopicInfo> result) {
                        loadComplete();
                        // A result counts as usable only with code 0 and non-null data; anything
                        // else keeps the current list and falls to the else branch.
                        if (result != null && result.getCode() == 0 && result.getData() != null) {
                            ArrayList <TopicBlock> topicBlocks = result.getData().getTopicBlockList();
                            if(topicBlocks != null && topicBlocks.size() > 0){
                                mEmptyLayout.setVisibility(View.GONE);
                                mArticleLv.setVisibility(View.VISIBLE);
                                mConnectionFailedLayout.setVisibility(View.GONE);
                                // The footer is attached on a fresh load that returns blocks, then
                                // dropped at once if that page has fewer than 10: a page of 7
                                // blocks adds and removes it, which ends paging after one page.
                                if (mCurrentPageSize == INIT_PAGE && !mHasFooterView) {
                                    mArticleLv.addFooterView(mFooterView);
                                    mHasFooterView = true;
                                }

                                if (topicBlocks.size() < 10 && mHasFooterView) {
                                    mArticleLv.removeFooterView(mFooterView);
                                    mHasFooterView = false;
                                }
                                drawViews(topicBlocks);
                            }else if(mCurrentPageSize != INIT_PAGE && mArticles != null && (mArticles == null || mArticles.size() > 0)){
                                if (mHasFooterView) {
                                    mArticleLv.removeFooterView(mFooterView);
                                    mHasFooterView = false;
                                }
                            } else {
                                // An empty first page, or an empty result with nothing shown,
                                // clears the list and shows the empty layout.
                                mArticles.clear();
                                mAdapter.notifyDataSetChanged();
                                mEmptyLayout.setVisibility(View.VISIBLE);
                                mArticleLv.setVisibility(View.GONE);
                                mConnectionFailedLayout.setVisibility(View.GONE);
                                mEmptyLayout.setTip("您还没有收藏过文章");
                            }
                        } else {
                            // A failed or non-zero result only replaces the screen with the
                            // connection-failed layout when there is nothing to show; otherwise
                            // the loaded articles stay visible.
                            if (mArticles == null || (mArticles != null && mArticles.size() <= 0)) {
                                mConnectionFailedLayout.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                                mArticleLv.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors follow the same rule as a failed result: existing articles stay,
                        // and an empty list gives way to the connection-failed layout.
                        e.printStackTrace();
                        loadComplete();
                        if (mArticles == null || mArticles.size() <= 0) {
                            mConnectionFailedLayout.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                            mArticleLv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadComplete();
                    }
                });
    }

    /**
     * The request runs inside map, so it executes on whatever scheduler subscribes, here io;
     * mCurrentPageSize is read at that moment, not when getDatas is called. The connectivity flag
     * and its negation are passed along with the offset.
     */
    private Observable<Result<TopicInfo>> getRemoteData(final boolean isNetConnected) {
        return Observable.just(isNetConnected).map(new Function<Boolean, Result<TopicInfo>>() {
            @Override
            public Result<TopicInfo> apply(@NonNull Boolean isNetConnected) throws Exception {
                return new HttpHelper().getNewMyCollection(null, !isNetConnected, isNetConnected, mCurrentPageSize);
            }
        });
    }

    /**
     * Runs before the fetch in the same chain, so pending collection changes are submitted before
     * the list is read back; offline it passes the flag through untouched.
     */
    private Observable<Boolean> submitCollection (final boolean isNetConnected) {
        return Observable.just(isNetConnected).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean isNetConnected) throws Exception {
                if (isNetConnected) {
                    CollectionUtil.submitCollect(VivaApplication.context);
                }
                return isNetConnected;
            }
        });
    }

    /**
     * Shared end of the request paths: hides the progress, stops the pull header, clears all three
     * busy flags and resets the footer to its idle hint.
     */
    private void loadComplete () {
        mProgressLayout.setVisibility(View.GONE);
        mArticleLv.stopRefresh();
        mIsInFirtLoad = false;
        mIsInLoadMore = false;
        mIsInRefresh = false;
        mLoadMoreProgress.stopSpinning();
        mLoadMoreProgress.setVisibility(View.GONE);
        mLoadMoreTv.setText(R.string.xlistview_footer_hint_normal);
    }

    /**
     * Only the first item of each block becomes a row; blocks that are null or have no items are
     * skipped but still counted into mCurrentPageSize, so the offset tracks blocks received rather
     * than rows shown.
     */
    private void drawViews (List<TopicBlock> blocks) {
        if(null == blocks || blocks.size() == 0)
            return;

        // A zero offset means a fresh load, so earlier rows are replaced rather than kept.
        if(mCurrentPageSize == INIT_PAGE){
            mArticles.clear();
        }
        int size = blocks.size();
        mCurrentPageSize += size;

        for (int i = 0; i < size; i++) {
            TopicBlock topicBlock = blocks.get(i);
            if (topicBlock == null
                    || topicBlock.getTopicItems() == null
                    || topicBlock.getTopicItems().size() <= 0) {
                continue;
            }

            mArticles.add(topicBlock.getTopicItems().get(0));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void addTo(int position){
        if(mArticles == null || mArticles.get(position) == null){
            return;
        }
        TopicItem item = mArticles.get(position);
        // Opens the dialog for adding the item's URL to an album set; the pingback below records
        // the action with the item id.
        AddAlbumSetDialog.newInstance().showView(getSupportFragmentManager(),1,item.getUrl()+"","添加到文集",null,null);
        // Each swipe action logs a PingBackBean with its own code, the fixed value "10004" and the
        // item id under key "e1002".
        PingBackBean pingBackBean = new PingBackBean("10004002", "", "10004", "");
        PingBackExtra pingBackExtra = new PingBackExtra();
        pingBackExtra.setMap("e1002", item.getId() + "");
        pingBackBean.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(pingBackBean, this);
    }

    private void delete(final int position){
        if(mArticles == null || mArticles.get(position) == null){
            return;
        }
        final TopicItem topicItem = mArticles.get(position);
        // Removal happens only when the dialog's right button is pressed: the row leaves the local
        // list first, then the collection change is handed to CommonUtils.handleCollect.
        RecordSetDialog.newInstance().showView(getSupportFragmentManager(),1, getResources().getString(R.string.record_set_delete_article_tip), null,new RecordSetDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(AlbumSet albumSet) {
               removeFromList(position);
               doDelete(topicItem);
            }

        });

        // This pingback is sent as soon as the dialog is shown, whether or not the deletion is
        // confirmed.
        PingBackBean pingBackBean = new PingBackBean("10004004", "","10004","");
        PingBackExtra pingBackExtra = new PingBackExtra();
        pingBackExtra.setMap("e1002", topicItem.getId()+"");
        pingBackBean.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(pingBackBean, this);

    }

    /**
     * The offset is reset to the remaining row count so the next page starts after what is left;
     * 20 rows minus one gives 19, and at zero the empty layout takes over.
     */
    private void removeFromList(int position){
        if(mArticles != null && mArticles.size() > position){
            mArticles.remove(position);

        }
        mAdapter.notifyDataSetChanged();
        mCurrentPageSize = mArticles.size();
        if (mCurrentPageSize == 0) {
            mArticleLv.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void doDelete(final TopicItem item){
        // Passes the item's URL, its stype id as a string and its block id; the other arguments
        // are fixed.
        CommonUtils.handleCollect(this,null,false,item.getUrl(),String.valueOf(item.getStypeid()),getSupportFragmentManager(),false,1,item.getBlockid(),false);
    }


    private void share(int position){
        if(mArticles == null || mArticles.get(position) == null){
            return;
        }
        final TopicItem item = mArticles.get(position);
        // Hands the whole TopicItem to ShareUtil to start sharing, then logs a pingback.
        ShareUtil.intentToShare(item, UserCollectArticleListActivity.this);
        PingBackBean pingBackBean = new PingBackBean("10004003", "", "10004","");
        PingBackExtra pingBackExtra = new PingBackExtra();
        pingBackExtra.setMap("e1002", item.getId()+"");
        pingBackBean.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(pingBackBean, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.discover_net_error_flush_text:
                flush();
                break;
        }
    }

    /**
     * Starts this screen from any Context; it needs no extras.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, UserCollectArticleListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // When online, pushes any pending collection changes from a background task, before
        // unregistering from EventBus.
        if (NetworkUtil.isNetConnected(UserCollectArticleListActivity.this)) {
            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    CollectionUtil.submitCollect(VivaApplication.context);
                }
            });
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Event 10004 reloads the list through refresh, so it is dropped while another request is
     * running. Event 10005 carries "url-stypeid" and removes the first row with that URL, skipping
     * stype 20 and 2.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if(event == null)
            return;
        switch (event.getEventId()) {
            case 10004:
                refresh();
                break;
            case 10005:
                try {
                    // event data has the form "url-stypeid"
                    String data = (String)event.getData();
                    // A missing dash, a null payload or a non-numeric stype throws, and the catch
                    // below swallows it so the event is ignored.
                    String[] datas = data.split("-");
                    String url = datas[0];
                    String stytype = datas[1];
                    if(Integer.valueOf(stytype) == 20 || Integer.valueOf(stytype) == 2){
                        return;
                    }
                    // The loop breaks right after removing, because continuing a for-each over a
                    // list it has just changed would throw ConcurrentModificationException.
                    for(TopicItem item : mArticles){
                        if(!StringUtil.isEmpty(item.getUrl()) && item.getUrl().equals(url)){
                            mArticles.remove(item);
                            mAdapter.notifyDataSetChanged();
                            // As in removeFromList, the offset follows the remaining row count.
                            mCurrentPageSize = mArticles.size();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
