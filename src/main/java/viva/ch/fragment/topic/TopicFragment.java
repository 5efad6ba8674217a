/*
 * Shows a paged topic list whose kind comes from the "type" argument and loads PAGE_SIZE rows per
 * request on a background task. load() checks the network, sets isLoading and starts TopicTask.
 * TopicTask's onPostExecute replaces the rows for page 1 or appends them otherwise, records mPage
 * and sets isMore. mList and the adapter are filled in step. The scroll listener asks for mPage +
 * 1 at the bottom. The first load comes from init(), or from onActivityCreated for hosts other
 * than TopicActivity.
 */
package viva.ch.fragment.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.adapter.TopicFeedListAdapter;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.topicfeed.TopicListItemModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.ToastUtils;

/**
 * 话题列表（话题页的一个分类，或“我的关注”“我的话题”）：参数 type 0 推荐，1 我关注的，2 我发布的。
 * 由宿主调用 init() 首次加载，notifyData() 刷新显示，toUp() 回到顶部并重新加载；滑到底部加载下一页。
 */
public class TopicFragment extends BaseFragment {

    /**
     * The page length asked of the server; a reply shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 10;

    private int mType;
    private ListView mListView;
    private TextView mEmptyView;
    private View mProgress;
    private TopicFeedListAdapter mAdapter;
    private final ArrayList<TopicListItemModel> mList = new ArrayList<TopicListItemModel>();
    /**
     * The last page that loaded successfully; a scroll load asks for mPage + 1.
     */
    private int mPage = 1;
    /**
     * True while a TopicTask runs. Only scroll-triggered loads check it, so init, toUp and
     * onActivityResult can still start a request.
     */
    private boolean isLoading;
    /**
     * Set to false when a page returns fewer than PAGE_SIZE items.
     */
    private boolean isMore = true;
    /**
     * Set when init() is called before onCreateView has created the list.
     */
    private boolean pendingInit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to 0 when missing. The same value goes to the adapter and to every request.
            mType = args.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, container, false);
        mListView = (ListView) view.findViewById(R.id.topic_fragment_list);
        mEmptyView = (TextView) view.findViewById(R.id.topic_fragment_empty);
        mProgress = view.findViewById(R.id.topic_fragment_progress);
        mAdapter = new TopicFeedListAdapter(mList, getActivity(), mType);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                // Loads the next page only when scrolling stops with the last row visible, more
                // pages remain, nothing is loading and some rows already exist. An empty list is
                // left to the first load.
                if (scrollState == SCROLL_STATE_IDLE && v.getLastVisiblePosition() >= v.getCount() - 1
                        && isMore && !isLoading && !mList.isEmpty()) {
                    load(mPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hosts that only add the fragment (MyPersonalityActivity) never call init(); the first
        // load then starts here, and init() from a pager host before the view exists waits for it.
        if (pendingInit || !(getActivity() instanceof viva.ch.home.TopicActivity)) {
            pendingInit = false;
            load(1);
        }
    }

    /** 该分类是否已有数据（index 为宿主的分类下标） */
    public boolean isHasData(int index) {
        // index is not used; the answer only says whether this fragment's list has any rows.
        return !mList.isEmpty();
    }

    /** 重新显示已有数据 */
    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** 首次加载第一页 */
    public void init() {
        // Before onCreateView the list is null, so the request waits for onActivityCreated through
        // pendingInit.
        if (mListView == null) {
            pendingInit = true;
            return;
        }
        load(1);
    }

    /** 回到顶部并重新加载（发布新话题之后） */
    public void toUp(boolean smooth) {
        if (mListView != null) {
            if (smooth) {
                mListView.smoothScrollToPosition(0);
            } else {
                mListView.setSelection(0);
            }
        }
        // Page 1 is reloaded even when no list view exists yet.
        load(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from a topic: its follow or comment count may have changed.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            load(1);
        }
    }

    private void load(int page) {
        // Without an activity there is no context for the network check or for the task.
        if (getActivity() == null) {
            return;
        }
        if (!NetworkUtil.isNetConnected(getActivity())) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            // With no network, the empty text appears only if no rows exist, so topics already
            // loaded stay visible.
            showEmpty();
            return;
        }
        isLoading = true;
        // The spinner shows only for a load into an empty list; further pages load while the list
        // stays on screen.
        if (mList.isEmpty() && mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        AppUtil.startTask(new TopicTask(page), new Void[0]);
    }

    private void showEmpty() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class TopicTask extends AsyncTask<Void, Void, Result<ArrayList<TopicListItemModel>>> {
        private final int page;

        TopicTask(int page) {
            this.page = page;
        }

        @Override
        protected Result<ArrayList<TopicListItemModel>> doInBackground(Void... params) {
            return new HttpHelper().getTopicList(mType, page, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(Result<ArrayList<TopicListItemModel>> result) {
            // Cleared first, even when the result is dropped below, so a later scroll can load
            // again.
            isLoading = false;
            if (isDestroy || mAdapter == null) {
                return;
            }
            mProgress.setVisibility(View.GONE);
            if (result != null && result.getData() != null) {
                // Page 1 clears both mList and the adapter's own data; other pages append to both,
                // which keeps them in step.
                if (page == 1) {
                    mList.clear();
                    mAdapter.clearData();
                }
                // mPage moves only on success, so a failed page is asked for again on the next
                // scroll to the bottom.
                mPage = page;
                mList.addAll(result.getData());
                mAdapter.addData(result.getData());
                // With PAGE_SIZE 10, a reply of 10 rows keeps isMore true, while 7 rows sets it
                // false. A failed reply leaves isMore unchanged.
                isMore = result.getData().size() >= PAGE_SIZE;
            }
            // Runs after both success and failure, so the empty text always matches the current
            // list.
            showEmpty();
        }
    }
}
