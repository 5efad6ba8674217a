/*
 * Shows hot articles in an expandable list, loaded through an AsyncTask from the network or, when
 * the device is offline at start, from a serialized cache. HttpTask reads the two timestamps to
 * choose its request: when both are zero it asks for fresh data, and otherwise it asks for items
 * older than `oldestTimestamp`. `success()` flattens the response blocks into `mDataList`, writes
 * that list to the cache and hands it to the adapter, then expands every group. Pull-to-refresh
 * resets both timestamps so the next response replaces the list, and scrolling to the bottom asks
 * for the next page. `fail()` shows the error view, which offers a retry, only while nothing is
 * displayed.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.adapter.HotArticlePushAdapter;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XExpandableListView;

public class HotArticlePushActivity extends BaseFragmentActivity implements View.OnClickListener, XExpandableListView.IXListViewListener, AbsListView.OnScrollListener{
    /**
     * Passed as the second constructor argument by both places that create the adapter.
     */
    public static final int FROM_HOT_ARTICLE = -10000;
    private XExpandableListView mListView;
    private HotArticlePushAdapter mAdapter;
    private ArrayList<TopicItem> mDataList;
    private Button mBack;

    private View viewFailed;
    private TextView reFreshTv;
    private ImageView netConnectionFailedImg;
    private ViewGroup mProgressBarContainer;

    private RelativeLayout mEmptyDataView;

    /**
     * Set in `onPreExecute` and cleared in `onPostExecute`; it makes `onRefresh` and
     * bottom-of-list paging ignore requests while a task runs.
     */
    private boolean isLoading;
    /**
     * Kept current by `onScroll` and compared with `lastVisibleIndex` to detect that the last row
     * is on screen.
     */
    private int totalItemCount;
    /**
     * Only `success()` sets this, so it stays false until a response with blocks arrives.
     */
    private boolean isLoadMoreEnabled;
    private int lastVisibleIndex;

    /**
     * Both timestamps at zero mark the next request as fresh; `onPreExecute`, `doInBackground` and
     * `success` all branch on this pair.
     */
    private long oldestTimestamp;
    private long newestTimestamp;

    /**
     * Key under which the list is saved with `saveXml` and read back with `getXml`.
     */
    private String cacheFileId = "activity_hot_article_cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_article_push);
        initView();
        // Offline start shows only cached data and sends no request; an online start never reads
        // the cache.
        if (!NetworkUtil.isNetConnected(this)) {
            initLocalArticleCache();
        } else {
            AppUtil.startTask(new HttpTask(), new String[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after data was shown; groups are expanded again because the
        // group-click listener keeps them from being collapsed by taps.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }
    }

    private void initView() {
        mDataList = new ArrayList<TopicItem>();
        mListView = (XExpandableListView)findViewById(R.id.activity_hot_article_ListView);
        mListView.setIsCommunity(false);
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the click, so tapping a group header never collapses it.
                return true;
            }
        });

        mListView.setOnScrollListener(this);
        mListView.setXListViewListener(this);
        // The list's own footer paging is switched off; paging is driven by `onScrollStateChanged`
        // instead.
        mListView.setPullLoadEnable(false);
        mListView.setEnableLoadMore(false);
        mListView.setShowFooter(false);
        mListView.noToast(true);
        viewFailed = findViewById(R.id.view_connection_failed);
        reFreshTv = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);

        mProgressBarContainer = (ViewGroup)findViewById(R.id.progress_container);
        mProgressBarContainer.setVisibility(View.GONE);

        mEmptyDataView = (RelativeLayout) findViewById(R.id.no_data_view);
        mEmptyDataView.setVisibility(View.GONE);

        mBack = (Button)findViewById(R.id.back);
        netConnectionFailedImg.setOnClickListener(this);
        reFreshTv.setOnClickListener(this);
        viewFailed.setVisibility(View.GONE);
        mBack.setOnClickListener(this);
    }

    private void initLocalArticleCache() {
        List<TopicItem> list = readHotArticlesFile();
        // `null` means there are no cached bytes or the bytes could not be deserialized; an empty
        // list is treated the same way.
        if (list == null || list.size() == 0) {
            mEmptyDataView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mDataList.addAll(list);
            if(mAdapter == null) {
                mAdapter = new HotArticlePushAdapter(this, FROM_HOT_ARTICLE);
                mListView.setAdapter(mAdapter);
            }
            // The whole accumulated list is handed to the adapter, not only the newly added items.
            mAdapter.appendGroup(mDataList);
            mAdapter.notifyDataSetChanged();
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }
    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, HotArticlePushActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
               // Retry keeps the current timestamps, so it repeats the same kind of request that
               // failed.
               if(NetworkUtil.isNetConnected(this)){
                   viewFailed.setVisibility(View.GONE);
                   new HttpTask().execute(new String[0]);
               }else{
                   ToastUtils.instance().showTextToast(R.string.network_not_available);
               }
               break;
        }
    }

    @Override
    public void onRefresh(XExpandableListView view) {
        // A refresh gesture that arrives during a running task is dropped.
        if(isLoading) {
            return;
        }
        // Zeroing both timestamps makes the next `success()` clear `mDataList` so the response
        // replaces the old items.
        oldestTimestamp = 0;
        newestTimestamp = 0;
        AppUtil.startTask(new HttpTask(), new String[0]);
    }

    @Override
    public void onLoadMore(XExpandableListView view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // For example, `firstVisibleItem` 10 and `visibleItemCount` 8 give `lastVisibleIndex` 18;
        // with `totalItemCount` 18 the end is visible and, once scrolling stops, a page is
        // requested.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totalItemCount) {
            if (isLoadMoreEnabled && !isLoading) {
                if(NetworkUtil.isNetConnected(this)){
                    loadMore();
                }else{
                    ToastUtils.instance().showTextToast(R.string.network_disable);
                }
            }
        }
    }

    private void loadMore() {
        // Uses the timestamps from the last response, so `doInBackground` sends `ot=` with the
        // oldest timestamp.
        AppUtil.startTask(new HttpTask(), new String[0]);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    private void fail(){
        // When items are already on screen a failed load leaves them visible and shows no error
        // view.
        if (mDataList != null && mDataList.size() > 0) {
            return;
        }
        mListView.setVisibility(View.GONE);
        mEmptyDataView.setVisibility(View.GONE);
        viewFailed.setVisibility(View.VISIBLE);
    }

    private void success(Result<TopicInfo> result) {
        if(mDataList == null) {
            mDataList = new ArrayList<TopicItem>();
        } else if (oldestTimestamp == 0 && newestTimestamp == 0 && mDataList.size() > 0){
            mDataList.clear();
        }
        // A response without data or with zero blocks leaves the timestamps and paging flag as
        // they were and writes no cache.
        if (result.getData() == null || result.getData().getTopicBlockList() == null || result.getData().getTopicBlockList().size() == 0) {
            if (mDataList.size() == 0) {
                mEmptyDataView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                return;
            } else {
                mEmptyDataView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyDataView.setVisibility(View.GONE);
        }

        // Taken from the response so that the next page request asks for items older than
        // `oldestTimestamp`.
        newestTimestamp = result.getData().getNewsttimestamp();
        oldestTimestamp = result.getData().getOldesttimestamp();
        for(int i = 0; i < result.getData().getTopicBlockList().size(); i++){
            ArrayList<TopicItem> tempList = result.getData().getTopicBlockList().get(i).getTopicItems();
            // Blocks are flattened in order into the single list that the adapter receives.
            mDataList.addAll(tempList);
        }
        // The cache holds the full accumulated list, so an offline start shows everything that was
        // loaded last time.
        writeHotArticlesFile(mDataList);
        // A full page is taken to be exactly 20 blocks: 20 enables paging at the bottom, and 19 or
        // fewer disables it.
        isLoadMoreEnabled = (result.getData().getTopicBlockList().size() == 20);
        if(mAdapter == null) {
            mAdapter = new HotArticlePushAdapter(this, FROM_HOT_ARTICLE);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.appendGroup(mDataList);
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    private void writeHotArticlesFile(List<TopicItem> mDataList) {
        // Uses Java serialization, so the list and every `TopicItem` in it must be serializable
        // for `writeObject` to succeed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            ObjectOutputStream objectOutputStream2 = new ObjectOutputStream(byteArrayOutputStream2);
            objectOutputStream.writeObject(mDataList);
            objectOutputStream.flush();
            objectOutputStream.close();
            objectOutputStream2.flush();
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileUtil.instance().saveXml(cacheFileId,
                byteArrayOutputStream.toByteArray());
    }

    private List<TopicItem> readHotArticlesFile() {
        // Returns `null` when there are no cached bytes; read or class errors are logged and also
        // give `null`.
        byte[] data = FileUtil.instance().getXml(cacheFileId);
        if (null == data) {
            return null;
        }

        List<TopicItem> list = null;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            ObjectInputStream objectInputStream = new FileUtil.CheckedObjectInputStream(
                    byteArrayInputStream);
            // Unchecked cast; the cached object is assumed to be the list written by
            // `writeHotArticlesFile`.
            list = (List<TopicItem>) objectInputStream.readObject();
            objectInputStream.close();
        } catch (java.io.IOException ex) {
            Log.w("IOException", ex.toString());
        } catch (java.lang.ClassNotFoundException ex) {
            Log.w("ClassNotFoundException", ex.toString());
        }
        return list;
    }

    /**
     * Each phase reads the shared timestamps, `mDataList` and `isLoading`, which the UI methods
     * also change.
     */
    class HttpTask extends AsyncTask<String, Void, Result<TopicInfo>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // For a fresh request with items on screen, the list's own loading indicator is used;
            // in every other case the full-screen progress container is shown.
            if (oldestTimestamp == 0 && newestTimestamp == 0) {
                if (mDataList != null && mDataList.size() > 0) {
                    mListView.startLoading();
                    mProgressBarContainer.setVisibility(View.GONE);
                } else {
                    mProgressBarContainer.setVisibility(View.VISIBLE);
                }
            } else {
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Result<TopicInfo> doInBackground(String... strings) {
            Result<TopicInfo> res;
            // In this branch `newestTimestamp` is zero, so the request carries `nt=0`; `t=` adds
            // the current time in milliseconds.
            if (oldestTimestamp == 0 && newestTimestamp == 0) {
                res = new HttpHelper().getHotArticle(null, "&nt=" + newestTimestamp + "&t=" + System.currentTimeMillis());
            } else {
                res = new HttpHelper().getHotArticle(null, "&ot=" + oldestTimestamp + "&t=" + System.currentTimeMillis());
            }
            // Only result code 0 counts as success; any other code yields `null`, which
            // `onPostExecute` routes to `fail()`.
            if (res.getCode() == 0) {
                return res;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Result<TopicInfo> result) {
            // Loading state and every indicator are reset before branching, so they clear on both
            // success and failure.
            isLoading = false;
            mListView.stopLoadMore();
            mListView.stopRefresh();
            mProgressBarContainer.setVisibility(View.GONE);
            if(result != null){
                success(result);
            }else{
                fail();
            }
        }
    }

    /**
     * Removes items whose URL appears again later in the list.
     */
    private synchronized void filterSameItem() {
        if (mDataList == null || mDataList.size() < 1) {
            return;
        }
        // For each item, one copy is collected per later item with the same URL; with URLs A, B, A
        // the item at index 0 is collected, and `removeAll` then removes every element equal to a
        // collected one.
        ArrayList<TopicItem> list = new ArrayList<TopicItem>();

        for (int i = 0; i < mDataList.size(); i++) {
            TopicItem item = mDataList.get(i);
            for (int j = i + 1; j < mDataList.size(); j++) {
                TopicItem item1 = mDataList.get(j);
                if (item.getUrl().equals(item1.getUrl()))
                    list.add(item);
            }
        }

        mDataList.removeAll(list);
        list.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released and the list nulled; `success()` recreates the list if it finds
        // it `null`.
        if (mAdapter != null) {
            mAdapter.recycleObject();
            mAdapter = null;
        }
        if(mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
    }
}
