/*
 * Shows the user's collected topic items in an expandable list, first from the
 * VivaApplication.listATopic cache and then replaced by the server's first page. HttpTask uploads
 * pending local collects with submitCollect, fetches that page, and success rebuilds the adapter
 * through initListViewTwo. loadMore is reached by scrolling to the bottom or by pulling up; it
 * advances the static startCount by endCount and runs HttpTaskE to append a page, after which
 * mHandler sets load-more from the page length. onColectClick and setTotalListStatus drop
 * uncollected items, and onDestroy writes the list back to the cache.
 */
package viva.ch.fragment.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.TabHome;
import viva.ch.adapter.HotArticlePushAdapter;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.HotArticleGroupItem;
import viva.ch.bean.message.TimeLineViewController;
import viva.ch.db.CollectDAO;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XExpandableListView;
import viva.ch.widget.XListView;

/**
 * Acts as its own pull/load listener, scroll listener, click listener for the retry text and
 * collect-state callback for the adapter.
 */
public class MyCollectionFragment extends BaseFragment implements
        TopicInfoListAdapter.OnCollectStateChangeLitener,
        XExpandableListView.IXListViewListener, XListView.OnXScrollListener, View.OnClickListener {

    public static final int FROM_MY_COLLECTION = -10087;
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private HotArticlePushAdapter hotArticlePushAdapter;
    private ArrayList<TopicBlock> mTotalList = new ArrayList<>();
    private XExpandableListView listView;
    /**
     * True from loadMore until HttpTaskE or HttpTask finishes, so onScrollStateChanged does not
     * start a second page request while one is running.
     */
    private boolean isLoadingMore;
    private int start = 0;
    private int end = 20;
    /**
     * Static, so the paging offset is shared by every instance of this fragment until onRefresh or
     * onDestroy sets startCount back to 0; endCount stays 20 and is both passed with startCount to
     * getMyCollectionTwo and added to startCount on each loadMore.
     */
    public static int startCount = 0;
    public static int endCount = 20;
    /**
     * Number of blocks in the most recently fetched page; it decides whether load-more stays on,
     * e.g. a page of 20 keeps it enabled while a page of 5 turns it off and shows the all-shown
     * toast.
     */
    private int length = 20;
    private static final int SHOW_DATA_COUNT = 20;
    /**
     * totcl and lastVisibleIndex are written by onScroll so onScrollStateChanged can tell when the
     * last row is on screen.
     */
    private int totcl;
    private int lastVisibleIndex;
    /**
     * Whether another page is expected: set when the first page holds exactly 20 blocks, or when
     * an appended page holds at least one.
     */
    private boolean isLoadMoreEnabled;
    private TextView collect;
    private View netFailedView;
    private TextView flushView;
    private ViewGroup mProgressBarContainer;

    /**
     * Message ZERO is sent after HttpTaskE appends a page and sets load-more from length: 0 turns
     * it off (toasting only when items exist), 1 to 7 turns it off with the toast, 8 or more keeps
     * it on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ZERO:
                    // With no adapter there is nothing to redraw, so only load-more is switched
                    // back on.
                    if (hotArticlePushAdapter == null) {
                        listView.setEnableLoadMore(true);
                        return;
                    }
                    hotArticlePushAdapter.notifyDataSetChanged();
                    if (length == 0) {
                        // 没有新数据
                        if (mTotalList.size() > 0) {
                            ToastUtils.instance().showTextToast("已显示全部收藏");
                        }
                        listView.setEnableLoadMore(false);
                        listView.setPullLoadEnable(false);
                    } else if ((length != 0) && (length < 8)) {
                        listView.setEnableLoadMore(false);
                        listView.setPullLoadEnable(false);
                        ToastUtils.instance().showTextToast("已显示全部收藏");
                    } else {
                        listView.setEnableLoadMore(true);
                        listView.setPullLoadEnable(true);
                    }

                    break;
                case ONE:
                    hotArticlePushAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

    };

    private HttpTask task;
    private HttpTaskE taskE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Starts from the copy onDestroy stored in VivaApplication.listATopic, so items can show
        // before the server replies; when that cache is null the field keeps its empty initial
        // list.
        if (VivaApplication.listATopic != null) {
            if (!VivaApplication.listATopic.isEmpty()) {
                mTotalList = new ArrayList<TopicBlock>(VivaApplication.listATopic);
            } else {
                mTotalList = new ArrayList<TopicBlock>();
            }

        }
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_me_my_collection, null);
        initView(v);
        initListView(v);

        return v;
    }

    /**
     * Shows exactly one of three views: the failure view with its retry text when offline, the
     * empty-collection text when online with mAllDataList empty, otherwise the list.
     */
    private void setViewVisiblility(boolean isNetWorkStatus) {
        if (isNetWorkStatus) { // 有网络
            if (mAllDataList.size() == 0) {
                netFailedView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                collect.setVisibility(View.VISIBLE);
            } else {
                netFailedView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                collect.setVisibility(View.GONE);
            }
        } else { // 无网络
            netFailedView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            collect.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up header views that belong to the host activity, not to this fragment's layout;
     * onResume and onDestroyView show and hide the same header.
     */
    private void initView(View v) {
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        Button left = (Button) getActivity().findViewById(R.id.me_title);
        left.setBackgroundResource(R.drawable.my_activity_left_btn);
        left.setClickable(true);
        left.setVisibility(View.VISIBLE);

        TextView titleCenter = (TextView) getActivity().findViewById(R.id.me_center_title);
        titleCenter.setText(R.string.me_favorite);
        collect = (TextView) v.findViewById(R.id.me_collect_nomessage);
        netFailedView = v.findViewById(R.id.net_connection_failed_collection_linearlayout);
        flushView = (TextView) v.findViewById(R.id.discover_net_error_flush_text);
        flushView.setOnClickListener(this);
        mProgressBarContainer = (ViewGroup) v.findViewById(R.id.progress_container);

    }

    private void initListView(View v) {
        listView = (XExpandableListView) v.findViewById(R.id.listview);
        // Returning true consumes group clicks, so the user cannot collapse the groups expanded
        // below.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });
        listView.setGroupIndicator(null);
        listView.setIsCommunity(true);

        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        listView.setPullLoadEnable(false);
        listView.setEnableLoadMore(false);
        listView.setShowFooter(false);
        listView.noToast(true);
        start = 0;
        // Caps the cached slice at 20 so subList stays in range: 35 cached blocks give end 20, 7
        // give end 7.
        end = mTotalList.size() < 20 ? mTotalList.size() : 20;
        mAllDataList.clear();
        for (TopicBlock item : mTotalList.subList(start, end)) {
            // Only the first item of each block is shown, so every block needs at least one item;
            // template 214 is chosen when it has no image, 213 when it has one.
            TopicItem topicItem = item.getTopicItems().get(ZERO);
            if (TextUtils.isEmpty(topicItem.getImg())) {
                topicItem.setTemplate(214);
            } else {
                topicItem.setTemplate(213);
            }
            mAllDataList.add(topicItem);
        }
        hotArticlePushAdapter = new HotArticlePushAdapter(getActivity(), mAllDataList,
                new TimeLineViewController(getActivity(), this));
        listView.setAdapter(hotArticlePushAdapter);
        hotArticlePushAdapter.notifyDataSetChanged();

        // Groups must be expanded in code after setAdapter because group clicks are consumed
        // above.
        for (int i = 0; i < hotArticlePushAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        // With fewer than 20 cached blocks, load-more and pull-up start disabled until the server
        // page decides otherwise.
        if (mTotalList.size() < 20) {
            listView.setEnableLoadMore(false);
            listView.setPullLoadEnable(false);
        } else {
            listView.setEnableLoadMore(true);
            listView.setPullLoadEnable(true);
        }
        listView.mFooterView.invalidate();
    }

    /**
     * Stays true until initListViewTwo first shows a server page; while it is true,
     * setTotalListStatus does not switch views when the groups become empty.
     */
    private boolean isFirstLoadNetCollect = true;

    /**
     * Rebuilds mAllDataList and a new adapter from all of mTotalList after a fetch. A page of 19
     * or more blocks (SHOW_DATA_COUNT - 1) keeps load-more on and, above 20 held blocks, selects
     * the row 20 from the end; a shorter page applies the same length rules as mHandler's ZERO
     * case.
     */
    private void initListViewTwo() {
        isFirstLoadNetCollect = false;
        mAllDataList.clear();
        for (TopicBlock item : mTotalList) {
            TopicItem topicItem = item.getTopicItems().get(ZERO);
            if (TextUtils.isEmpty(topicItem.getImg())) {
                topicItem.setTemplate(214);
            } else {
                topicItem.setTemplate(213);
            }
            mAllDataList.add(topicItem);
        }
        if (length >= SHOW_DATA_COUNT - 1) {
            hotArticlePushAdapter = new HotArticlePushAdapter(getActivity(), mAllDataList,
                    new TimeLineViewController(getActivity(), this));
            listView.setAdapter(hotArticlePushAdapter);
            hotArticlePushAdapter.notifyDataSetChanged();
            for (int i = 0; i < hotArticlePushAdapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
            if (mTotalList.size() > SHOW_DATA_COUNT) {
                listView.setSelection(mTotalList.size() - SHOW_DATA_COUNT);
            }
            listView.setEnableLoadMore(true);
            listView.setPullLoadEnable(true);
            listView.mFooterView.invalidate();

        } else {
            hotArticlePushAdapter = new HotArticlePushAdapter(getActivity(), mAllDataList,
                    new TimeLineViewController(getActivity(), this));
            listView.setAdapter(hotArticlePushAdapter);
            hotArticlePushAdapter.notifyDataSetChanged();
            for (int i = 0; i < hotArticlePushAdapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
            // After success length equals mTotalList.size(), so this selects the first row.
            listView.setSelection(mTotalList.size() - length);
            if (length == ZERO) {
                // 没有新数据
                if (mTotalList.size() > 0) {
                    ToastUtils.instance().showTextToast("已显示全部收藏");
                }
                listView.setEnableLoadMore(false);
                listView.setPullLoadEnable(false);
            } else if ((length != ZERO) && (length < 8)) {
                listView.setEnableLoadMore(false);
                listView.setPullLoadEnable(false);
                ToastUtils.instance().showTextToast("已显示全部收藏");
            } else {
                listView.setEnableLoadMore(true);
                listView.setPullLoadEnable(true);
            }
            listView.mFooterView.invalidate();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first server fetch runs only after onCreateView has created listView and the
        // cache-based adapter that success then replaces.
        task = new HttpTask();
        AppUtil.startTask(task);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_flush_text:
                // The retry text on the failure view takes the same path as pull-to-refresh.
                this.onRefresh(listView);
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the first page; on the same background thread, locally stored collects are uploaded
     * before the page is requested.
     */
    class HttpTask extends AsyncTask<String, Void, Result<TopicInfo>> {

        @Override
        protected void onPreExecute() {
            if (listView != null) {
                listView.startLoading();
            }
        }

        @Override
        protected Result<TopicInfo> doInBackground(String... params) {
            submitCollect(getActivity());
            // Uses the static startCount, which onRefresh resets to 0 before starting this task.
            return new HttpHelper().getMyCollectionTwo(null, false,
                    true, startCount, endCount, true);
        }

        @Override
        protected void onPostExecute(Result<TopicInfo> result) {
            isLoadingMore = false;
            // A non-zero code only stops the refresh and updates the views; the current list stays
            // as it is.
            if (result.getCode() != 0) {
                fail(result);
            } else {
                success(result);
            }
        }

    }

    /**
     * Replaces mTotalList with the fetched page instead of appending, so cached blocks not in the
     * page disappear. Paging is expected only when the page holds exactly 20 blocks. The list
     * rebuild is skipped when the fragment is detached, but collect states and view visibility are
     * still updated.
     */
    public void success(Result<TopicInfo> result) {
        listView.stopRefresh();
        TopicInfo data = result.getData();
        mTotalList = data.getTopicBlockList();
        isLoadMoreEnabled = mTotalList.size() == SHOW_DATA_COUNT;
        length = mTotalList.size();
        if(getActivity() != null){
            initListViewTwo();
        }
        setTotalListStatus();
        setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
    }

    /**
     * Fetches the page at the current startCount for paging while showing the progress container.
     */
    class HttpTaskE extends AsyncTask<String, Void, Result<TopicInfo>> {

        @Override
        protected void onPreExecute() {
            mProgressBarContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result<TopicInfo> doInBackground(String... params) {
            return new HttpHelper().getMyCollectionTwo(null, false,
                    true, startCount, endCount, true);
        }

        @Override
        protected void onPostExecute(Result<TopicInfo> result) {
            mProgressBarContainer.setVisibility(View.GONE);
            isLoadingMore = false;
            TopicInfo data = result.getData();
            // On error the offset is rolled back by endCount, e.g. 40 back to 20, so the next
            // loadMore asks for the same page again.
            if (result.getCode() != 0 || data == null) {
                startCount -= endCount;
                listView.setEnableLoadMore(true);
                listView.stopLoadMore();
                return;
            }
            ArrayList<TopicBlock> tmpList = data.getTopicBlockList();
            length = tmpList.size(); // 得到的数据的长度
            // Any non-empty page keeps paging alive; an empty page stops scroll-triggered loading.
            isLoadMoreEnabled = tmpList.size() >= ONE;
            mTotalList.addAll(tmpList);
            // New blocks get their collect flags from the locally known collections before they
            // are appended.
            setTotalListStatusTwo(tmpList);
            for (TopicBlock item : tmpList) {
                TopicItem topicItem = item.getTopicItems().get(ZERO);
                mAllDataList.add(topicItem);
            }
            hotArticlePushAdapter.appendGroup(mAllDataList);
            hotArticlePushAdapter.notifyDataSetChanged();
            for (int i = 0; i < hotArticlePushAdapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
            // Load-more flags are set afterwards through mHandler from this page's length.
            mHandler.sendEmptyMessage(ZERO);
        }
    }

    /**
     * Refreshes the views first. When online it disables load-more so that no second trigger
     * fires, moves startCount to the next page (0, then 20, then 40) and starts HttpTaskE. When
     * offline it ends the load-more state and posts the network toast 100 ms later.
     */
    private void loadMore() {
        setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
        if (NetworkUtil.isNetConnected(getActivity())) {
            listView.setEnableLoadMore(false);
            startCount += endCount; // 决定偏移量
            isLoadingMore = true;
            taskE = new HttpTaskE();
            AppUtil.startTask(taskE);
        } else {
            listView.stopLoadMore();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.instance().showTextToast(R.string.network_disable);
                }
            }, 100);
        }
    }

    public void fail(Result<TopicInfo> result) {
        listView.stopRefresh();
        setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
    }

    /**
     * Adapter callback for a collect toggle; nothing happens unless contain is true. The item is
     * stored through CollectDAO, and if it is no longer collected it is removed from mAllDataList.
     * Removing the last shown item while another page is expected fetches that page. Otherwise the
     * adapter groups are rebuilt from mAllDataList and the views updated, which shows the empty
     * text once nothing is left.
     */
    @Override
    public void onColectClick(TopicItem topicItem, boolean contain) {
        CollectDAO collectDAO = DAOFactory.getCollectDAO();
        if (contain) {
            collectDAO.addCollect(topicItem.getUrl(),
                    String.valueOf(topicItem.getStypeid()), getActivity(), false,
                    topicItem.getId() + "");
            if (!topicItem.isCollect()) {
                VivaApplication.getUser(getActivity()).collect(false,
                        getActivity());
                ToastUtils.instance().showTextToast(R.string.collectionfail);

                if (mAllDataList.size() > 0) {
                    if (mAllDataList.get(mAllDataList.size() - 1).getId() == topicItem
                            .getId() && isLoadMoreEnabled) {
                        mAllDataList.remove(topicItem);
                        loadMore();
                    } else {
                        mAllDataList.remove(topicItem);
                        hotArticlePushAdapter.appendGroup(mAllDataList);
                        hotArticlePushAdapter.notifyDataSetChanged();
                        setViewVisiblility(NetworkUtil
                                .isNetConnected(getActivity()));
                    }

                } else {
                    mAllDataList.remove(topicItem);
                    hotArticlePushAdapter.appendGroup(mAllDataList);
                    hotArticlePushAdapter.notifyDataSetChanged();
                    setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
                }
            }
        }
    }

    @Override
    public void onXScrolling(View arg0) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: first visible row 12 with 8 rows visible gives 20, which equals a total of 20
        // when the last row is on screen.
        totcl = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling has stopped with the last row visible, another
        // page is expected and no page load is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl) {
                if (isLoadMoreEnabled && !isLoadingMore) {
                    // 代表有下一页数据
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    loadMore();
            }
        }
    }

    // 刷新收藏页
    @Override
    public void onRefresh(XExpandableListView view) {
        // Resets paging to the first page before fetching, since HttpTask's success replaces the
        // whole list.
        if (NetworkUtil.isNetConnected(getActivity())) {
            startCount = 0;
            task = new HttpTask();
            AppUtil.startTask(task, "refresh");
        } else {
            ToastUtils.instance().showTextToast(R.string.network_disable);
        }
    }

    @Override
    public void onLoadMore(XExpandableListView view) {
        loadMore();
    }

    @Override
    public void onDestroyView() {
        // Undoes onResume: the activity's tab bar is shown again and the shared header is hidden.
        TabHome.show();
        getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Resets the static offset so the next instance starts at the first page, and cancels
        // pending fetches. Only when online is the VivaApplication.listATopic cache replaced with
        // mTotalList, the lists cleared, the adapter recycled and the pending collects uploaded on
        // a background task; offline the cache keeps its old contents.
        startCount = 0;
        if (task != null) {
            task.cancel(true);
        }
        if (taskE != null) {
            taskE.cancel(true);
        }
        if (NetworkUtil.isNetConnected(getActivity())) {
            if (VivaApplication.listATopic != null) {
                VivaApplication.listATopic.clear();
                VivaApplication.listATopic.addAll(mTotalList);
            }
            mTotalList.clear();
            mAllDataList.clear();
            if (hotArticlePushAdapter != null) {
                hotArticlePushAdapter.recycleObject();
                hotArticlePushAdapter = null;
            }

            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    submitCollect(getActivity());
                }
            });
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs setTotalListStatus each time the fragment comes back, so items uncollected
        // elsewhere are dropped.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        TabHome.hide();
        setTotalListStatus();
        super.onResume();
    }

    /**
     * Items actually shown, one per block; adapters are built from it and setViewVisiblility uses
     * its size to choose the empty text.
     */
    private ArrayList<TopicItem> mAllDataList = new ArrayList<>();

    /**
     * For each item in the adapter's groups, asks UnCollectDAO by URL whether it was uncollected;
     * those items are flagged not collected and removed, the rest are flagged collected with the
     * collect button shown, and groups left empty are removed. The CollectionUtil list is only
     * checked for null here; a null result leaves everything unchanged.
     */
    private void setTotalListStatus() {
        if ((mTotalList == null) || mTotalList.isEmpty()) {
            return;
        }
        List<String> checkIsCollection = CollectionUtil.checkIsCollection(
                getActivity(), false);
        if (checkIsCollection == null) {
            return;
        }
        if (hotArticlePushAdapter != null) {
            if (hotArticlePushAdapter.getmGroupList() != null) {
                ArrayList<HotArticleGroupItem> removeList = new ArrayList<HotArticleGroupItem>();
                for (HotArticleGroupItem item : hotArticlePushAdapter.getmGroupList()) {
                    List<TopicItem> tList = new ArrayList<>();
                    List<TopicItem> topicItems = item.getItemList();
                    for (TopicItem topicItem : topicItems) {
                        boolean isUnCollect = DAOFactory.getUnCollectDAO().selectUnCollect(
                                topicItem.getUrl());
                        if (isUnCollect) {
                            tList.add(topicItem);
                        }
                        topicItem.setCollect(!isUnCollect);
                        topicItem.setShowCollect(true);
                    }
                    // Removal waits until the loop ends because removing from a list while
                    // iterating it can throw ConcurrentModificationException.
                    topicItems.removeAll(tList);
                    tList.clear();

                    if (item.getItemList() == null || item.getItemList().size() == 0) {
                        removeList.add(item);
                    }
                }
                (hotArticlePushAdapter.getmGroupList()).removeAll(removeList);
                removeList.clear();
            }
            if (hotArticlePushAdapter != null) {
                List<HotArticleGroupItem> list = hotArticlePushAdapter.getmGroupList();
                // Once the first server load is done, an emptied adapter with a non-empty
                // mTotalList updates the views.
                if ((list == null || list.size() == 0) && !isFirstLoadNetCollect
                        && mTotalList.size() > 0) {
                    setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
                }
                hotArticlePushAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Marks each item of a newly fetched page as collected when its URL is in the CollectionUtil
     * list; an empty page or a null list leaves the items untouched.
     */
    private void setTotalListStatusTwo(ArrayList<TopicBlock> tmpList) {
        if ((tmpList == null) || tmpList.isEmpty()) {
            return;
        }
        List<String> checkIsCollection = CollectionUtil.checkIsCollection(
                getActivity(), false);
        if (checkIsCollection == null) {
            return;
        }
        for (TopicBlock item : tmpList) {
             List<TopicItem> topicItems = item.getTopicItems();
             for (TopicItem topicItem : topicItems) {
                 topicItem.setCollect(checkIsCollection.contains(topicItem.getUrl()));
                 topicItem.setShowCollect(true);
             }
         }
    }

    /**
     * Uploads every collect stored locally by CollectDAO in one request and deletes the local
     * copies only when the server answers with code 0, so after a failed upload they are sent
     * again on the next call. Runs on background threads from HttpTask and onDestroy.
     */
    public static void submitCollect(final Context c) {
        CollectDAO collectDAO = DAOFactory.getCollectDAO();
        // 提交新增加的收藏
        List<String> collects = collectDAO.getCollect(c, null);
        int collectSize = 0;
        String[] collectArray = new String[collects.size()];
        collects.toArray(collectArray);
        if (!((collects == null) || (collectArray == null) || (collectArray.length == 0))) {
            collectSize = collectArray.length;
        }
        // 后台同步收藏
        if (collectSize > 0) {
            if (new HttpHelper().collect(collectArray).getCode() == 0) {
                collectDAO.deleteCollect(null, c);
            }
        }
    }

}
