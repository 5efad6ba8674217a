/*
 * Shows the user's calendar entries in a pull-to-refresh list, fetched through MyCalendarListTask,
 * and caches the last refreshed list in a file. requestNetData picks the source at start: once per
 * day, tracked by a date string in shared preferences, it goes to the network; otherwise it shows
 * the cached list and fetches only when the cache is empty. Every request ends in taskFinished,
 * which reads the isRefresh and isLoadingMore flags set before the call to decide whether to
 * merge, append or replace the shown entries. The footer offers load-more only when a page has 10
 * or more entries, and the newTimeStamp and oldTimeStamp of calendarList become the task
 * parameters.
 */
package viva.ch.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.adapter.MyCalendarListAdapter;
import viva.ch.bean.CalendarBean;
import viva.ch.bean.CalendarList;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.tasks.MyCalendarListTask;
import viva.ch.tasks.TaskCallBack;
import viva.ch.util.AppUtil;
import viva.ch.util.DateUtil;
import viva.ch.util.FileUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

public class MyCalendarListActivity extends BaseFragmentActivity implements XListView.IXListViewListener, AbsListView.OnScrollListener, View.OnClickListener, TaskCallBack, AdapterView.OnItemClickListener {
    private static final String TAG = "MyCalendarListActivity";

    /**
     * Holds, under my_calendar_list_refresh, the date of the last full refresh that returned code
     * 0 or of the last successful retry.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;

    private Button backBtn;
    private XListView calendarListView;

    /**
     * The entries on screen; requestNetData and taskFinished change this instance with clear and
     * addAll and then call notifyDataSetChanged.
     */
    private List<CalendarBean> calendarBeanList;
    /**
     * The last result or cached list, whose stamps feed the next task; it stays null until one
     * arrives, and onRefresh then asks for the first page.
     */
    private CalendarList calendarList;

    private LinearLayout netFailedLayout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;

    private LinearLayout noDataLayout;

    private LinearLayout loadingLayout;
    private CircularProgress progressBar;
    private TextView loadInfoTv;

    /**
     * Set by onScroll; lastVisibleItem equals totcl when the last row is on screen, which
     * onScrollStateChanged uses to start load-more.
     */
    private int lastVisibleItem = 0;
    private int totcl;
    /**
     * isLoadingMore is true while a load-more request runs; isEnableLoadMore becomes true only
     * when a list of 10 or more entries is set; isRefresh marks a request whose answer should stop
     * the pull-refresh header.
     */
    private boolean isLoadingMore = false;
    private boolean isEnableLoadMore = false;
    private boolean isRefresh = true;
    /**
     * This file is written only by taskFinished for a refresh result, so it holds one page, or
     * the newer entries of a pull-refresh with the list shown before them.
     */
    private String cacheFileId = "my_calendar_list";
    private MyCalendarListAdapter myCalendarListAdapter;
    /**
     * Set by loadingData when the user retries from the error page, so that taskFinished stores
     * the date and shows the list again.
     */
    private boolean clickRefresh = false;
    private String today;
    /**
     * True when the stored date differs from today, meaning this launch must fetch from the
     * network instead of using the cache.
     */
    private boolean fullRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_calendar_list);

        mSharedPreferences = this.getSharedPreferences("viva_setting.xml", MODE_PRIVATE);
        editor = mSharedPreferences.edit();

        TextView titleTextView = (TextView) findViewById(R.id.me_center_title);
        titleTextView.setText(R.string.setting_my_calendar);

        backBtn = (Button) findViewById(R.id.me_title);
        backBtn.setOnClickListener(this);
        backBtn.setBackgroundResource(R.drawable.my_activity_left_btn);
        backBtn.setVisibility(View.VISIBLE);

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

        noDataLayout = (LinearLayout) findViewById(R.id.live_data_empty);

        calendarListView = (XListView) findViewById(R.id.my_calendar_list_view);
        calendarListView.setXListViewListener(this);
        calendarListView.setOnScrollListener(this);
        calendarListView.setPullRefreshEnable(true);
        calendarListView.setPullLoadEnable(true);
        // Load-more is not started by the view itself; onScrollStateChanged starts it when
        // scrolling stops at the end.
        calendarListView.setEnableLoadMore(false);
        calendarListView.setShowFooter(true);
        calendarListView.setOnItemClickListener(this);

        calendarBeanList = new ArrayList<CalendarBean>();
        myCalendarListAdapter = new MyCalendarListAdapter(this, calendarBeanList);
        calendarListView.setAdapter(myCalendarListAdapter);
        requestNetData();
    }

    private void requestNetData() {
        // The stored date is written only after a full refresh with code 0 or a successful retry,
        // so a failed fetch leaves the next launch fetching again.
        today = DateUtil.parserTimeLongToYmd(System.currentTimeMillis());
        if (today.equals(mSharedPreferences.getString("my_calendar_list_refresh", ""))) {
            fullRefresh = false;
        } else {
            fullRefresh = true;
        }

        if (fullRefresh) {
            if (NetworkUtil.isNetConnected(this)) {
                // The footer stays hidden until the first page arrives; taskFinished then sets it
                // to load-more or end text.
                hideLoadMore();
                isRefresh = true;
                calendarListView.startLoading();
                MyCalendarListTask task = new MyCalendarListTask(this);
                // Both parameters "0" ask for the first page without a stamp; the first parameter
                // carries the older stamp for load-more and the second the newer one for refresh.
                AppUtil.startTask(task, new String[]{"0", "0"});
            } else {
                showErrorPage();
                hideLoadMore();
                ToastUtils.instance().showTextToast(R.string.no_network);
            }
        } else {
            isRefresh = false;
            // Returns null when nothing has been cached yet, which falls through to the network
            // path below.
            CalendarList cl = (CalendarList) FileUtil.instance().readObjectToFile(cacheFileId);
            if (cl != null && cl.calendarBeanList != null && cl.calendarBeanList.size() > 0) {
                // The same 10-entry threshold as in taskFinished: 12 cached entries enable
                // load-more, 7 show the end text instead.
                if (cl.calendarBeanList.size() >= 10) {
                    isLoadingMore = false;
                    isEnableLoadMore = true;
                    setLoadMoreInit();
                } else {
                    isEnableLoadMore = false;
                    setNoLoadMore();
                }
                isLoadingMore = false;
                calendarList = cl;
                calendarBeanList.addAll(calendarList.calendarBeanList);
                myCalendarListAdapter.notifyDataSetChanged();
            } else {
                // An empty cache is fetched even on the same day, so the screen is not left blank.
                if (NetworkUtil.isNetConnected(this)) {
                    isRefresh = true;
                    calendarListView.startLoading();
                    MyCalendarListTask task = new MyCalendarListTask(this);
                    AppUtil.startTask(task, new String[]{"0", "0"});
                } else {
                    showErrorPage();
                    hideLoadMore();
                    ToastUtils.instance().showTextToast(R.string.no_network);
                }
            }
        }
    }

    private void initData() {
        calendarBeanList = new ArrayList<CalendarBean>();

        for (int i = 0; i < 5; i++) {
            CalendarBean calendarBean = new CalendarBean();
            calendarBean.autor = "--泰戈尔" + i;
            calendarBean.coverUrl = "";
            calendarBean.date = "";
            calendarBean.content = "我的心是狂野的鸟\n在你的眼中\n找到的天空";
            calendarBeanList.add(calendarBean);
        }
    }

    @Override
    public void onRefresh(XListView positionMessageListView) {
        // A pull-refresh cancels any pending load-more state, so taskFinished treats its answer as
        // a refresh.
        isLoadingMore = false;
        if (NetworkUtil.isNetConnected(this)) {
            isRefresh = true;
            MyCalendarListTask task = new MyCalendarListTask(this);
            if (calendarList == null) {
                AppUtil.startTask(task, new String[]{"0", "0"});
            } else {
                // An empty stamp is replaced by "0", the same value the first-page request sends.
                if (calendarList.newTimeStamp.equals("")) {
                    calendarList.newTimeStamp = "0";
                }
                AppUtil.startTask(task, new String[]{"0", calendarList.newTimeStamp});
            }
        } else {
            // Without network no task runs, so the header is stopped here instead of in
            // taskFinished.
            isRefresh = false;
            calendarListView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    @Override
    public void onLoadMore(XListView positionMessageListView) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts when scrolling stops with the last row visible, for example first visible 5 plus
        // 7 visible rows equals 12 total rows.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == totcl) {
            if (myCalendarListAdapter != null && myCalendarListAdapter.getCount() >= 10) {
                if (!isLoadingMore && isEnableLoadMore) {
                    if (calendarListView.mFooterView != null) {
                        setLoadingInit();
                    }
                    // Set before the request, so a second idle event before the answer does not
                    // start another load-more.
                    isLoadingMore = true;
                    loadMoreMessage();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is one past the index of the last visible row, so it equals totalItemCount only at
        // the end of the list.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_title:
                finish();
                break;

            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // isRefresh is not set here, so the answer goes through the non-load-more branch
                // of taskFinished and replaces the shown list.
                if (NetworkUtil.isNetConnected(this)) {
                    MyCalendarListTask task = new MyCalendarListTask(this);
                    AppUtil.startTask(task, new String[]{"0", "0"});
                    loadingData();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
        }
    }

    /**
     * Shows the footer with its spinner and loading text while a load-more request is running.
     */
    public void setLoadingInit() {
        calendarListView.mFooterView.show();
        calendarListView.mFooterView.setVisibility(View.VISIBLE);
        ((TextView) calendarListView.mFooterView.findViewById(R.id.xlistview_footer_text)).setText(R.string.dataloading);
        ((CircularProgress) calendarListView.mFooterView.findViewById(R.id.xlistview_footer_progress)).setVisibility(View.VISIBLE);
        calendarListView.mFooterView.invalidate();
    }

    /**
     * Runs only after isEnableLoadMore was set, which always happens right beside an assignment of
     * calendarList, so calendarList is set here.
     */
    private void loadMoreMessage() {
        if (NetworkUtil.isNetConnected(MyCalendarListActivity.this)) {
            isLoadingMore = true;
            MyCalendarListTask task = new MyCalendarListTask(this);
            AppUtil.startTask(task, new String[]{calendarList.oldTimeStamp, "0"});
        } else {
            ToastUtils.instance().showTextToast(R.string.no_network);
            // Without network the flag and footer are reset, so the next scroll to the end can try
            // again.
            isLoadingMore = false;
            setLoadMoreInit();
        }
    }

    @Override
    public void taskFinished(Result result) {
        if (isRefresh) {
            // The date is stored for any successful full refresh, even one that returns no
            // entries.
            if (fullRefresh && result != null && result.getCode() == 0) {
                editor.putString("my_calendar_list_refresh", today);
                editor.apply();
            }
            calendarListView.stopRefresh();
        }
        if (isLoadingMore) {
            calendarListView.stopLoadMore();
        }

        if (result != null) {
            if (result.getCode() == 0) {
                if (result.getData() != null) {
                    Object obj = result.getData();
                    if (obj instanceof CalendarList) {
                        CalendarList cl = (CalendarList) obj;
                        if (cl.calendarBeanList != null && cl.calendarBeanList.size() > 0) {
                            // Load-more keeps the newest stamp of the shown list. A refresh from that
                            // stamp returning less than a full page brings only newer entries: they go
                            // on top of the shown list, which keeps its older stamp.
                            if (isLoadingMore) {
                                cl.newTimeStamp = calendarList.newTimeStamp;
                            } else if (isRefresh && calendarList != null && !"0".equals(calendarList.newTimeStamp) && cl.calendarBeanList.size() < 10) {
                                cl.oldTimeStamp = calendarList.oldTimeStamp;
                                cl.calendarBeanList.addAll(calendarBeanList);
                            }
                            calendarList = cl;

                            // Counts the list just set: after load-more this is only the new page,
                            // so a page of 4 ends load-more, while after a merged pull-refresh it
                            // is the merged list.
                            if (calendarList.calendarBeanList.size() >= 10) {
                                isEnableLoadMore = true;
                                setLoadMoreInit();
                            } else {
                                isEnableLoadMore = false;
                                setNoLoadMore();
                            }

                            // Load-more appends the page, then points calendarList at the whole
                            // shown list. oldTimeStamp still comes from this page, so the next
                            // load-more continues from it.
                            if (isLoadingMore) {
                                isLoadingMore = false;
                                calendarBeanList.addAll(calendarList.calendarBeanList);
                                calendarList.calendarBeanList = null;
                                calendarList.calendarBeanList = calendarBeanList;
                            } else {
                                // Any non-load-more result replaces everything shown with the
                                // returned entries (after a pull-refresh of newer entries, these
                                // and the shown ones) and overwrites the cache.
                                calendarBeanList.clear();
                                calendarBeanList.addAll(calendarList.calendarBeanList);
                                // Only refresh and retry results are cached; load-more pages are
                                // not written.
                                FileUtil.instance().writeObjectToFile(cacheFileId, calendarList);
                            }

                            if (clickRefresh) {
                                clickRefresh = false;
                                // A successful retry also stores the date, so the next launch
                                // reads the cache.
                                today = DateUtil.parserTimeLongToYmd(System.currentTimeMillis());
                                editor.putString("my_calendar_list_refresh", today);
                                editor.apply();
                                showListPage();
                            }

                            myCalendarListAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page ends load-more, unless it answers a refresh. After a
                            // retry the list is made visible again.
                            if (!isRefresh) {
                                isEnableLoadMore = false;
                                setNoLoadMore();
                            }
                            if (clickRefresh) {
                                clickRefresh = false;
                                calendarListView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        // Both flags are cleared for every outcome, including a null or failed result, so the next
        // refresh or load-more can start.
        isRefresh = false;
        isLoadingMore = false;
        // An empty list, for example after a failed first request, shows the no-data view and
        // hides the footer.
        if (calendarBeanList != null && calendarBeanList.size() == 0) {
            noData();
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the footer with the load-more text and no spinner, ready for the next scroll to the
     * end.
     */
    public void setLoadMoreInit() {
        calendarListView.mFooterView.show();
        calendarListView.mFooterView.setVisibility(View.VISIBLE);
        ((TextView) calendarListView.mFooterView.findViewById(R.id.xlistview_footer_text)).setText(R.string.loadmoretext);
        ((CircularProgress) calendarListView.mFooterView.findViewById(R.id.xlistview_footer_progress)).setVisibility(View.GONE);
        calendarListView.mFooterView.invalidate();
    }

    /**
     * Only changes the footer text and hides the spinner; it does not change whether the footer is
     * shown.
     */
    public void setNoLoadMore() {
        ((TextView) calendarListView.mFooterView.findViewById(R.id.xlistview_footer_text)).setText(R.string.load_all_calendar);
        ((CircularProgress) calendarListView.mFooterView.findViewById(R.id.xlistview_footer_progress)).setVisibility(View.GONE);
        calendarListView.mFooterView.invalidate();
    }

    /**
     * Hides the footer, used before the first page and when there is no data or network.
     */
    public void hideLoadMore() {
        calendarListView.mFooterView.hide();
        calendarListView.mFooterView.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetworkUtil.isNetConnected(MyCalendarListActivity.this)) {
            // Positions above 0 are shifted down by one, so position 3 opens entry 2 and positions
            // 0 and 1 both open entry 0.
            if (position > 0) {
                position = position - 1;
            }
            // A click on a row past the entries, such as the footer, does nothing.
            if (position >= calendarBeanList.size()) {
                return;
            }
            CalendarBean clickCalendarBean = calendarBeanList.get(position);
            DayLabelActivity.invoke(this, clickCalendarBean);
            // After opening the entry, a pingback event is sent with the clicked entry's id as
            // extra data.
            PingBackBean pingBackBean = new PingBackBean("100010000","","10001","");
            PingBackExtra pingBackExtra = new PingBackExtra();
            pingBackExtra.setMap("e1000",clickCalendarBean.id + "");
            pingBackBean.setJsonBeanExtra(pingBackExtra);
            PingBackUtil.JsonToString(pingBackBean,this);
        } else {
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    /**
     * Hides the list and shows the network error view, whose image and text both start a retry in
     * onClick.
     */
    public void showErrorPage() {
        calendarListView.setVisibility(View.GONE);
        netFailedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the list after a retry and hides the error, no-data and loading views and the
     * spinner.
     */
    public void showListPage() {
        calendarListView.setVisibility(View.VISIBLE);
        netFailedLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.stopSpinning();
        loadInfoTv.setVisibility(View.GONE);
    }

    /**
     * Marks the request as a retry and shows the spinning loading view until taskFinished calls
     * showListPage.
     */
    public void loadingData() {
        clickRefresh = true;
        netFailedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        progressBar.startSpinning();
        loadingLayout.setVisibility(View.VISIBLE);
        loadInfoTv.setVisibility(View.VISIBLE);
        loadInfoTv.setText(R.string.homepage_loading);
    }

    /**
     * Shows the no-data view in place of the error and loading views.
     */
    public void noData() {
        hideLoadMore();
        netFailedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);

    }
}
