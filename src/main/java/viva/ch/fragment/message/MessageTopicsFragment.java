/*
 * Shows a list of topic messages loaded from the server, replacing the list with the newest page
 * on the first load, on pull-to-refresh and on the retry button, and appending older pages as the
 * user scrolls. MyHttpTask fetches the newest page, saves oldTimestamp as the paging cursor and
 * decides whether a footer is needed. An idle scroll at the bottom calls loadMore, whose plain
 * thread fetches entries older than that cursor and reports back to handleMessage through mHandler
 * as a what code. isFinish, enableLoad and isPullRefrsh together decide when scrolling may start
 * another page request. onAttach must run before onCreateView, since the footer is inflated from
 * mAppContext.
 */
package viva.ch.fragment.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.MessagesActivity;
import viva.ch.activity.TabHome;
import viva.ch.adapter.MessageCommunityAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.message.MessageBean;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.MessageListModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

/**
 * Shows the topic messages. The first load and pull-to-refresh fetch the newest page, and scroll
 * paging fetches by oldTimestamp. Results from the paging thread come back through handleMessage
 * on the main thread.
 */
public class MessageTopicsFragment extends BaseFragment implements android.view.View.OnClickListener,
        XListView.IXListViewListener, OnScrollListener, Callback {

    /** 主题列表 */
    private XListView listView;

    /** 无网络 */
    private RelativeLayout failed_layout;

    /** 无网络的图标 */
    private ImageView netConnectionFailedImg;

    /** 无网络重连文字 */
    private TextView netReflushText;

    /** 下拉刷新 */
    private boolean isPullRefrsh = false;

    /** 整个上下文 */
    private Context mAppContext;

    /**
     * Spinner view made visible by the retry button and hidden once any first-page result arrives.
     */
    private View mProgressView;

    /**
     * Empty-state view, shown when a successful first-page response has no messages.
     */
    private LinearLayout mDefaultView;

    /**
     * Footer holding the paging text and spinner; it is added only after a full page of 20 or
     * more, and removed on refresh and when no more data is reported.
     */
    private View mFootView;

    private TextView mCommentLoad;

    private CircularProgress mProgressBar;

    /**
     * Index just past the last visible row, recorded by onScroll; paging starts only when it
     * equals totcl.
     */
    private int lastVisibleIndex;

    /**
     * Total item count recorded by onScroll.
     */
    private int totcl;

    /**
     * True once a short or empty page shows there is nothing older; only a full first page in
     * onPostExecute clears it.
     */
    private boolean isFinish = false;

    /**
     * False while a loadMore thread is running, so a second idle scroll cannot start a parallel
     * request.
     */
    private boolean enableLoad = true;

    public MessageCommunityAdapter adapter;

    /**
     * Created in onCreateView on the main thread, so messages sent from the paging thread are
     * handled on the main thread.
     */
    private Handler mHandler;

    MessagesActivity messagesActivity;

    /**
     * Shared with the adapter: onPostExecute replaces its contents, and handleMessage case 1
     * appends to it.
     */
    List<MessageBean> messageLists = new ArrayList<MessageBean>();

    /**
     * Paging cursor taken from the last successful response; it stays 0 until the first load
     * succeeds.
     */
    private long oldTimestamp = 0;

    private long newTimestamp = 0;

    /**
     * Time of the last accepted pull-to-refresh, used for the 60-second throttle in onRefresh.
     */
    private long loadTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.messagecommunity, container, false);
        listView = (XListView) view.findViewById(R.id.messagecommunity_listview);
        mProgressView = view.findViewById(R.id.sign_progressbar);
        mDefaultView = (LinearLayout) view.findViewById(R.id.activity_messagecommunity_null_view);
        failed_layout = ((RelativeLayout) view.findViewById(R.id.activity_messagecommunity_failed));
        netConnectionFailedImg = ((ImageView) view.findViewById(R.id.discover_net_error_image));
        netReflushText = ((TextView) view.findViewById(R.id.discover_net_error_flush_text));
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        // The list's own load-more is turned off, because paging is driven by onScrollStateChanged
        // instead.
        listView.setPullLoadEnable(false);
        listView.setEnableLoadMore(false);
        listView.setShowFooter(false);
        mHandler = new Handler(this);
        // Inflated with no parent so that it can later be attached with addFooterView.
        this.mFootView = LayoutInflater.from(this.mAppContext).inflate(R.layout.comment_loading, null, false);
        mCommentLoad = ((TextView) mFootView.findViewById(R.id.comment_footer_text));
        mProgressBar = ((CircularProgress) mFootView.findViewById(R.id.comment_footer_progress));

        // The task's onPostExecute is posted to the main thread and cannot run until this method
        // returns, so the adapter set below is always in place before results arrive.
        AppUtil.startTask(new MyHttpTask(false), new String[] {});

        adapter = new MessageCommunityAdapter(this, this.getActivity(), messageLists);
        listView.setAdapter(adapter);

        return view;

    }

    @Override
    public void onAttach(Activity act) {

        super.onAttach(act);
        // The cast requires the host to be a MessagesActivity; onPostExecute calls setMsgNum on
        // it.
        this.mAppContext = act;
        messagesActivity = (MessagesActivity) this.getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    };

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore(XListView xListView) {
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(XListView xListView) {
        // Set before the throttle check, so the scroll event that follows the pull does not also
        // start paging; onScrollStateChanged clears it.
        isPullRefrsh = true;
        long currentTime = System.currentTimeMillis();
        // Refreshes closer together than 60 s only close the indicators. For example, loadTime
        // 100000 and now 130000 gives 30000 < 60000, so nothing is fetched; because loadTime
        // starts at 0, the first pull always passes.
        if (currentTime - loadTime < 60000) {
            this.listView.stopLoadMore();
            this.listView.stopRefresh();
            return;
        }
        loadTime = currentTime;
        // The footer is taken off here and is added again only if the new first page is full.
        if (mFootView != null) {
            this.listView.removeFooterView(mFootView);
        }

        if (TabHome.tabHomeInstance != null) {
            TabHome.tabHomeInstance.resetHeart();
        }

        // Passing true makes onPreExecute skip startLoading, since the pull header already shows
        // progress.
        AppUtil.startTask(new MyHttpTask(true), new String[] {});
    }

    /**
     * Fetches the newest page and rebuilds the whole list; the constructor flag only decides
     * whether onPreExecute calls startLoading.
     */
    class MyHttpTask extends AsyncTask<String, Void, Result<MessageListModel>> {

        boolean isPullLoading = false;

        public MyHttpTask(boolean pullLoading) {

            this.isPullLoading = pullLoading;
        }

        @Override
        protected void onPreExecute() {

            if (listView != null && !isPullLoading) {
                listView.startLoading();
            }
        }

        @Override
        protected Result<MessageListModel> doInBackground(String... params) {

            HttpHelper httpHelper = new HttpHelper();
            // This always requests the newest page, so the result can replace the whole list.
            return httpHelper.getMessageList(4, 0, 0);
        }

        @Override
        protected void onPostExecute(Result<MessageListModel> result) {

            // Returns without touching any views if no context has been attached yet.
            if (null == MessageTopicsFragment.this.mAppContext)
                return;
            // A result counts as successful only if the result and its data are both non-null and
            // the code is 0; anything else shows the failure layout.
            if (null != result && null != result.getData() && result.getCode() == 0) {
                listView.stopRefresh();
                listView.stopLoadMore();
                oldTimestamp = result.getData().getOldTimestamp();
                newTimestamp = result.getData().getNewTimestamp();
                VivaApplication.config.setDynamicMessageCount(result.getData().getUnreadCount());
                messagesActivity.setMsgNum();
                if (result.getData().getMessageList() != null && result.getData().getMessageList().size() > 0) {
                    mDefaultView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Clearing before adding gives a full replacement rather than a duplicate,
                    // since this task always receives the newest page.
                    messageLists.clear();
                    messageLists.addAll(result.getData().getMessageList());
                    adapter.notifyDataSetChanged();
                    isPullRefrsh = false;
                    // A page shorter than 20 means nothing older exists: what 4 then sets isFinish
                    // and removes the footer. For example, 12 messages stop paging, while 20 or
                    // more add the footer and clear isFinish.
                    if (result.getData().getMessageList().size() < 20) {
                        Message msg = new Message();
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    } else {
                        listView.addFooterView(mFootView);
                        isFinish = false;
                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                    }

                } else {
                    // An empty first page shows the empty-state view in place of the spinner.
                    mProgressView.setVisibility(View.GONE);
                    mDefaultView.setVisibility(View.VISIBLE);
                }

            } else {
                // On failure every content view is hidden and the failure layout is shown; its
                // image and text call onClick to retry.
                mDefaultView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                if (failed_layout != null)
                    failed_layout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Paging starts only when scrolling stops with the last row in view, more data may exist,
        // no pull is under way and no page request is running. For example, firstVisibleItem 15
        // with 5 visible gives 20, which matches a totalItemCount of 20.
        if (((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (lastVisibleIndex == totcl) && !isFinish)
                && !isPullRefrsh && enableLoad) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // With no network, the footer is reset and a toast is shown after a 100 ms delay
            // through mHandler; enableLoad stays true, so the next idle scroll can try again.
            if (NetworkUtil.isNetConnected(mAppContext)) {
                mCommentLoad.setText(R.string.dataloading);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                loadMore();
            } else {
                mHandler.postDelayed(new Runnable() {
                    public void run() {

                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mCommentLoad.setText(R.string.loadmoretext_comment);
                        ToastUtils.instance().showTextToast(R.string.network_disable);
                    };
                }, 100L);
            }
        }
        // Cleared on every scroll-state change, so the pull guard blocks paging for one event
        // only.
        isPullRefrsh = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        totcl = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    /**
     * 加载更多
     */
    private void loadMore() {

        // Cleared here before the thread starts, and set again by handleMessage whichever what
        // code comes back.
        enableLoad = false;
        // The cursor is copied on the main thread, so the worker never reads the field while
        // handleMessage updates it.
        final long since = oldTimestamp;
        new Thread(new Runnable() {
            public void run() {

                // This runs on a plain thread and asks for entries older than oldTimestamp. Both
                // timestamps are passed back to the main thread in the message.
                Result<MessageListModel> result = new HttpHelper().getMessageList(4, since, 0);
                // Four outcomes: entries give what 1, an empty list gives what 4, code 0 with no
                // data gives what 2, and a null result or a non-zero code gives what 3.
                if ((result != null && result.getData() != null) && result.getCode() == 0) {
                    if ((result.getData().getMessageList() != null) && (result.getData().getMessageList().size() > 0)) {
                        Message msg = new Message();
                        Bundle bd = new Bundle();
                        bd.putLong("oldTimestamp", result.getData().getOldTimestamp());
                        bd.putLong("newTimestamp", result.getData().getNewTimestamp());
                        // The page list is wrapped as the only element of a raw ArrayList so it
                        // can go into the Bundle; handleMessage reads element 0 back out.
                        ArrayList act = new ArrayList();
                        act.add(result.getData().getMessageList());
                        bd.putParcelableArrayList("list", act);
                        msg.setData(bd);
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    }
                } else if (result != null && result.getCode() == 0) {
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            };
        }).start();

    }

    @Override
    public void onClick(View v) {

        // The failure image and its text both retry.
        switch (v.getId()) {
        case R.id.discover_net_error_image:
        case R.id.discover_net_error_flush_text:
            // 网络没有连接上点击刷新
            if (NetworkUtil.isNetConnected(this.getActivity())) {
                failed_layout.setVisibility(View.GONE);
                // The spinner view stands in for startLoading, which is skipped because the task
                // is created with true.
                mProgressView.setVisibility(View.VISIBLE);

                AppUtil.startTask(new MyHttpTask(true), new String[] {});

            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
            break;
        }

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles what codes from loadMore, plus what 4 from onPostExecute; every code ends by
        // setting enableLoad back to true.
        switch (msg.what) {
        /** 没有数据 */
        case 0:
            mProgressBar.stopSpinning();
            mProgressBar.setVisibility(View.GONE);
            mCommentLoad.setText(R.string.loadmoretext_comment);
            ToastUtils.instance().showTextToast(R.string.magnotexsit);
            break;
            /** 加载主题 */
        case 1:
            // Moving the cursor back to the oldest timestamp received makes the next scroll ask
            // for still older entries.
            oldTimestamp = msg.getData().getLong("oldTimestamp");
            newTimestamp = msg.getData().getLong("newTimestamp");
            // Unwraps the single list placed in the Bundle by loadMore.
            List<MessageBean> mbLine = (List<MessageBean>) msg.getData().getParcelableArrayList("list").get(0);
            messageLists.addAll(mbLine);
            adapter.notifyDataSetChanged();
            mProgressBar.stopSpinning();
            mProgressBar.setVisibility(View.GONE);
            mCommentLoad.setText(R.string.loadmoretext_comment);
            break;
        // Code 0 with no data only resets the footer; isFinish is unchanged, so a later scroll can
        // try again.
        case 2:
            mProgressBar.stopSpinning();
            mProgressBar.setVisibility(View.GONE);
            mCommentLoad.setText(R.string.loadmoretext_comment);
            break;
        /** 服务器出错或者无网络 */
        case 3:
            mProgressBar.stopSpinning();
            mProgressBar.setVisibility(View.GONE);
            mCommentLoad.setText(R.string.loadmoretext_comment);
            ToastUtils.instance().showTextToast(R.string.network_disable);
            break;
            /** 没有更多数据 */
        case 4:
            // Scrolling does not page again until a full page arrives and clears isFinish.
            isFinish = true;
            // Removing the footer also hides the paging text and spinner for good.
            listView.removeFooterView(mFootView);
            break;
        }
        enableLoad = true;
        // Returning false also lets the Handler's own handleMessage run, and for a plain Handler
        // that method does nothing.
        return false;
    }

}
