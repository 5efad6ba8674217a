/*
 * Shows a paged list of comics for one group, taken from the "group" extra, first filling it from
 * the list cached in VivaApplication and then replacing it with pages fetched by HttpTask. The
 * fields pageIndex, isRefresh and isLoadMore are shared by refresh, load-more, retry and the
 * result handlers, so a new page either replaces or extends mList. Alongside the list it starts
 * ComicDownloadService, and when that service sends the "ComicDownloadService" broadcast it shows
 * a download popup at the bottom of the screen. Dismissing that popup in any way stores the closed
 * flag through SharedPreferencesUtil, which stops the service from being started again that day.
 * On destroy the current list is copied back into the application cache for the next visit.
 */
package viva.ch.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.adapter.ComicListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.meta.comic.Comic;
import viva.ch.meta.comic.ComicListModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.receiver.ScreenListener;
import viva.ch.service.ComicDownloadService;
import viva.ch.util.AppUtil;
import viva.ch.util.ComicDownLoadUtil;
import viva.ch.util.DateUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

/**
 * 漫画列表
 */
@SuppressLint("RtlHardcoded")
public class ComicListActivity extends BaseFragmentActivity implements View.OnClickListener {

	private View mProgressBarContainer;
	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;

	private Button btnBack;// 返回
	private Button btnDownLoad;// 下载
	private Button btnDownColse;// 关闭

	private TextView title;// 标题

	private XListView xlistView;// 漫画列表
	private ComicListModel comment;

	private ComicListAdapter adapter;
	private ArrayList<Comic> mList;

	private HttpTask httpTask;

	/**
	 * Offset sent to the server as the page index: reset to 0 on refresh and set to mList.size()
	 * after each non-empty page, so two full pages of 20 give 40.
	 */
	private int pageIndex;
	private int pageSize;
	/**
	 * True while a request should replace mList rather than extend it; onSucced and onError both
	 * clear it and isLoadMore.
	 */
	private boolean isRefresh;
	private boolean isLoadMore;
	/**
	 * Lets the first onResume after onCreate skip the service and popup checks, because onCreate
	 * has already done them.
	 */
	private boolean isFirst;
	/**
	 * Tracks whether broadcastReciver is registered, so paths that unregister it can check first,
	 * since Android throws when unregistering a receiver that is not registered.
	 */
	private boolean isregisterReceiver;

	private int lastVisibleIndex;
	private int group; // 分类
	private Intent intentService;

	public PopupWindow popupwindow;
	private Context mActivity;
	private String preCurrentTime;// 上次保存的时间
	private String currentTime;// 当前时间
	/**
	 * In-memory copy of the persisted closed flag, re-read before each decision because other
	 * paths write the stored value.
	 */
	private boolean isClose = false;// true把下载弹出关闭了

	private int mTotalItemCount;
	private LayoutInflater inflater;
	private View parent;
	private ScreenListener mScreenListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		mActivity = this;
		inflater = LayoutInflater.from(mActivity);
		// Kept as the anchor view the download popup is shown against.
		parent = inflater.inflate(R.layout.activity_comiclist, null);

		setContentView(parent);
		isregisterReceiver = false;

		pageIndex = 0;
		pageSize = 20;
		isRefresh = false;
		isLoadMore = false;

		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to -1 when the extra is missing, in which case no title is set and no
			// cached list is used.
			group = intent.getIntExtra("group", -1);
		}

		initView();
		// Creates intentService, which every later start and stop call uses, so it runs before any
		// listener or receiver that could fire.
		isStartService();

		getData();
		setClickListener();
		registerReceiver();
		registerScreenListenerReceiver();
		// 注册广播接收者,监听HOMEkey
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		// Set last so only resumes after this one run the checks in onResume.
		isFirst = true;
	}

	/**
	 * 注册广播锁屏状态的事物
	 */
	private void registerScreenListenerReceiver() {
		mScreenListener = new ScreenListener(this);
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {
			}

			@Override
			public void onScreenOn() {

				// Re-read because the popup may have been closed elsewhere while the screen was
				// off.
				isClose = SharedPreferencesUtil.getComicClose(mActivity);

				// 服务未运行且下载弹窗未被关闭时启动服务
				if (!ComicDownLoadUtil
						.isServiceRunning(mActivity, "viva.ch.service.ComicDownloadService")
						&& !isClose) {
					startService(intentService);
				}

			}

			@Override
			public void onScreenOff() {
				if (ComicDownLoadUtil.isServiceRunning(mActivity,
						"viva.ch.service.ComicDownloadService")) {
					stopService(intentService);
				}
				// Turning the screen off while the popup shows counts as closing it, so it is not
				// offered again that day.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					SharedPreferencesUtil.setComicClose(mActivity, true);
					if (isregisterReceiver) {
						unregisterReceiver();
					}
				}
			}
		});
	}

	/**
	 * 监听是否开启后台服务
	 */
	private void isStartService() {
		// 获取时间
		preCurrentTime = SharedPreferencesUtil.getComicCurrentTime(mActivity);
		// Decides whether to start the download service. Example: with no stored time this is a
		// first launch, so the time is stored and the service started. If the stored time equals
		// currentTime, the service starts only if the popup was not closed. If the times differ,
		// the closed flag is reset to false so the popup can show again.
		isClose = SharedPreferencesUtil.getComicClose(mActivity);
		currentTime = DateUtil.getCurrentTime();
		intentService = new Intent(this, ComicDownloadService.class);
		// 判断是否是本日首次启动，如果是则启动服务
		if (preCurrentTime.isEmpty()) {
			SharedPreferencesUtil.setComicCurrentTime(mActivity, currentTime);
			startService(intentService);
		} else {
			if (preCurrentTime.equals(currentTime)) {
				// 本日内多次启动，判断用户是否点击了关闭按钮，点了则不在弹出
				if (!isClose) {
					startService(intentService);
					// 重新赋值给当前时间
					SharedPreferencesUtil.setComicCurrentTime(mActivity, currentTime);
				}
			} else {
				// 第二天启动，则重新把isClose赋值为false,以便显示下载视图
				startService(intentService);
				SharedPreferencesUtil.setComicClose(mActivity, false);
				// 重新赋值给当前时间
				SharedPreferencesUtil.setComicCurrentTime(mActivity, currentTime);
			}

		}

	}

	/*
	 * 初始化View
	 */
	private void initView() {

		mProgressBarContainer = findViewById(R.id.progress_container);
		netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);

		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.activity_comic_back);// 返回
		title = (TextView) findViewById(R.id.activity_comic_title);

		if (group == 1) {
			title.setText("少年原创漫画");
		} else if (group == 2) {
			title.setText("少女原创漫画");
		}

		xlistView = (XListView) findViewById(R.id.activity_comic_listview);// 漫画列表

		mList = new ArrayList<Comic>();
		adapter = new ComicListAdapter(mActivity, mList);
		xlistView.setAdapter(adapter);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setOnScrollListener(listviewScroll);

	}

	/*
	 * 获取数据
	 */
	private void getData() {

		// Shows the cached items at once so the list is not blank while the request runs.
		if (group == 1) {
			if (VivaApplication.listComicBoy != null
					&& !VivaApplication.listComicBoy.isEmpty()) {
				mList.addAll(VivaApplication.listComicBoy);
			}
		} else if (group == 2) {
			if (VivaApplication.listComicGirl != null
					&& !VivaApplication.listComicGirl.isEmpty()) {
				mList.addAll(VivaApplication.listComicGirl);
			}
		}

		adapter.notifyDataSetChanged();

		if (NetworkUtil.isNetConnected(this)) {
			if (httpTask != null) {
				httpTask.cancel(true);
			}
			// Marks the request as a refresh so its result replaces the cached items instead of
			// being appended after them.
			isRefresh = true;
			httpTask = new HttpTask();
			AppUtil.startTask(httpTask, group, pageIndex, pageSize);
		} else {
			// Without a network, onError shows the error layout when mList is empty and a toast
			// when cached items are shown.
			if (adapter != null && mList != null) {
				onError();
			} else {
				netFailedLayout.setVisibility(View.VISIBLE);
				xlistView.setVisibility(View.GONE);
			}

			mProgressBarContainer.setVisibility(View.GONE);
		}

	}

	/*
	 * 设置监听
	 */
	private void setClickListener() {

		btnBack.setOnClickListener(this);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping a comic while the popup shows also counts as closing it.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					SharedPreferencesUtil.setComicClose(ComicListActivity.this, true);
					if (isregisterReceiver) {
						unregisterReceiver();
					}
				}

				HttpHelper helper = new HttpHelper();
				// Adapter positions are one ahead of mList, so position 1 maps to mList.get(0).
				helper.reportRead(mList.get(position - 1).getId(), String.valueOf(111), "");
				Intent intent = new Intent(ComicListActivity.this, ComicPageActivity.class);
				intent.putExtra("comicId", mList.get(position - 1).getId());
				// 将已读赋值
				mList.get(position - 1).setIsread(true);
				startActivity(intent);
			}
		});

	}

	/**
	 * Pull-to-refresh is ignored while a refresh is running. Otherwise it restarts from offset 0
	 * and cancels any running load-more task.
	 */
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh(XListView ListView) {
			if (!isRefresh) {
				pageIndex = 0;
				isRefresh = true;
				if (httpTask != null) {
					httpTask.cancel(true);
				}
				httpTask = new HttpTask();
				AppUtil.startTask(httpTask, group, pageIndex, pageSize);
			}
		}

		@Override
		public void onLoadMore(XListView ListView) {
			if (!isLoadMore) {
				load();
				isLoadMore = true;
			}
		}
	};

	public AbsListView.OnScrollListener listviewScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page once scrolling stops at the bottom. Example: first visible 15
			// plus 5 visible gives 20, which is at least a total of 20. The footer is switched to
			// its loading text and spinner first.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex >= mTotalItemCount && !isLoadMore) {
				if (xlistView.mFooterView != null) {
					((TextView) xlistView.mFooterView.findViewById(R.id.xlistview_footer_text)).setText(R.string.dataloading);
					((CircularProgress) xlistView.mFooterView.findViewById(R.id.xlistview_footer_progress)).setVisibility(View.VISIBLE);
					xlistView.mFooterView.invalidate();
				}

				isLoadMore = true;
				load();
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mTotalItemCount = totalItemCount;
			lastVisibleIndex = firstVisibleItem + visibleItemCount;
		}
	};

	/*
	 * 创建网络请求
	 */
	@SuppressWarnings("rawtypes")
	class HttpTask extends AsyncTask<Object, Void, Result<ComicListModel>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result<ComicListModel> doInBackground(Object... params) {
			// Arguments arrive in the order AppUtil.startTask passes them: group, page offset,
			// page size.
			int group = (Integer) params[0];
			int index = (Integer) params[1];
			int pageSize = (Integer) params[2];
			return new HttpHelper().getComicList(group, index, pageSize);
		}

		@Override
		protected void onPostExecute(Result<ComicListModel> result) {

			mProgressBarContainer.setVisibility(View.GONE);

			// Only a non-null result with data and code 0 counts as success; anything else,
			// cancellation included, goes to onError.
			if (result != null && result.getData() != null && result.getCode() == 0) {
				comment = result.getData();
				onSucced();
			} else {
				onError();
			}
			xlistView.stopRefresh();
			xlistView.stopLoadMore();

			// Resets the footer to its "load more" text after every reply, since a scroll to the
			// bottom switched it to the loading state.
			if (xlistView.mFooterView != null) {
				xlistView.mFooterView.setVisibility(View.VISIBLE);
				((TextView) xlistView.mFooterView.findViewById(R.id.xlistview_footer_text)).setText(R.string.loadmoretext);
				((CircularProgress) xlistView.mFooterView.findViewById(R.id.xlistview_footer_progress)).setVisibility(View.GONE);
				xlistView.mFooterView.invalidate();
			}
		}
	}

	/*
	 * 成功更新数据
	 */
	private void onSucced() {
		ArrayList<Comic> data = comment.getData();
		if (isRefresh) {
			mList.clear();
		}

		// A short page ends paging. With pageSize 20, a page of 13 disables pull-to-load and a
		// page of 20 keeps it on.
		if (data.size() > 0) {

			if (data.size() < pageSize) {
				xlistView.setPullLoadEnable(false);
			} else {
				xlistView.setPullLoadEnable(true);
			}

			mList.addAll(data);
			adapter.notifyDataSetChanged();
			pageIndex = mList.size();
			xlistView.setVisibility(View.VISIBLE);
		} else {
			// An empty first page shows the error layout. An empty later page only means the end
			// of the list, so the footer is removed.
			if (pageIndex == 0) {
				xlistView.setPullLoadEnable(false);
				xlistView.setVisibility(View.GONE);
				netFailedLayout.setVisibility(View.VISIBLE);
			} else {
				xlistView.setVisibility(View.VISIBLE);
				xlistView.setPullLoadEnable(false);
				xlistView.removeFooterView(xlistView.mFooterView);
			}

		}
		isRefresh = false;
		isLoadMore = false;
	}

	private void onError() {
		// Keeps already shown items on failure and only reports the error, falling back to the
		// error layout when nothing is listed.
		if (mList.isEmpty()) {
			xlistView.setPullLoadEnable(false);
			xlistView.setVisibility(View.GONE);
			netFailedLayout.setVisibility(View.VISIBLE);
		} else {
			xlistView.setVisibility(View.VISIBLE);
			ToastUtils.instance().showTextToast(R.string.network_not_available);
		}

		isRefresh = false;
		isLoadMore = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_comic_back:// 返回
			// Back while the popup shows only closes the popup and keeps the activity open.
			// Otherwise the activity finishes. The service is stopped either way.
			if (isregisterReceiver) {
				unregisterReceiver();
			}
			if (popupwindow != null && popupwindow.isShowing()) {
				isClose = true;
				popupwindow.dismiss();
				popupwindow = null;
				SharedPreferencesUtil.setComicClose(mActivity, true);
			} else {
				finish();
			}
			stopService(intentService);
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:// 重新刷新
			// Retry starts again from offset 0 as a refresh, and only when the network is
			// connected.
			if (NetworkUtil.isNetConnected(this)) {
				netFailedLayout.setVisibility(View.GONE);
				mProgressBarContainer.setVisibility(View.VISIBLE);

				pageIndex = 0;
				isRefresh = true;
				if (httpTask != null) {
					httpTask.cancel(true);
				}
				httpTask = new HttpTask();
				AppUtil.startTask(httpTask, group, pageIndex, pageSize);
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}

			break;
		case R.id.pop_comic_down_btn:// 进入离线下载页面

			// Opening the download page also closes the popup for the day, stops the service and
			// sends a click pingback.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
				SharedPreferencesUtil.setComicClose(this, true);
			}
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "http://www.u17.com/z/app/mobile/changdu_index.html");
			startActivity(intent);
			stopService(intentService);
			PingBackUtil.JsonToString(new PingBackBean("011740003", "", "01174", ""), this);// 点击量
			break;
		case R.id.pop_comic_down_btnclose:// 取消离线

			// Closing the popup stores the closed flag, drops the download receiver and stops the
			// service, then sends a pingback.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
				SharedPreferencesUtil.setComicClose(mActivity, true);
				unregisterReceiver();
				stopService(intentService);
			}
			PingBackUtil.JsonToString(new PingBackBean("011740004", "", "01174", ""), this);// 点击量
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels any running request so only one HttpTask writes to mList at a time, then fetches the
	 * page starting at pageIndex.
	 */
	private void load() {
		if (httpTask != null) {
			httpTask.cancel(true);
		}
		httpTask = new HttpTask();
		isLoadMore = true;
		AppUtil.startTask(httpTask, group, pageIndex, pageSize);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same behaviour as the back button. It returns true for every key code, so no key-up
		// reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isregisterReceiver) {
				unregisterReceiver();
			}
			stopService(intentService);
			if (popupwindow != null && popupwindow.isShowing()) {
				isClose = true;
				popupwindow.dismiss();
				popupwindow = null;
				SharedPreferencesUtil.setComicClose(mActivity, true);
			} else {
				finish();
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Writes the current list back to the cache for this group, but only when that cache list
		// exists.
		if (group == 1) {
			if (VivaApplication.listComicBoy != null) {
				VivaApplication.listComicBoy.clear();
				VivaApplication.listComicBoy.addAll(mList);
			}
		} else if (group == 2) {
			if (VivaApplication.listComicGirl != null) {
				VivaApplication.listComicGirl.clear();
				VivaApplication.listComicGirl.addAll(mList);
			}
		}

		// Releases the screen listener and both receivers. The download receiver is unregistered
		// only if it is still registered.
		mList.clear();
		mScreenListener.unregisterListener();
		unregisterReceiver(mHomeKeyEventReceiver);
		if (isregisterReceiver) {
			unregisterReceiver();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// When coming back, restarts the service and its receiver unless the popup was closed. A
		// popup still showing after the flag was set is dismissed.
		if (isFirst) {
			isFirst = false;
		} else {

			isClose = SharedPreferencesUtil.getComicClose(mActivity);
			// 服务未运行且下载弹窗未被关闭时启动服务
			if (!ComicDownLoadUtil
					.isServiceRunning(mActivity, "viva.ch.service.ComicDownloadService")
					&& !isClose) {
				startService(intentService);
				if (!isregisterReceiver) {
					registerReceiver();
				}
			}
			if (isClose && popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				SharedPreferencesUtil.setComicClose(mActivity, true);
				if (isregisterReceiver) {
					unregisterReceiver();
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Listens for the "ComicDownloadService" action the service broadcasts to trigger the popup.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ComicDownloadService");
		registerReceiver(broadcastReciver, filter);
		isregisterReceiver = true;
	}

	/*
	 * 注销下载广播
	 */
	private void unregisterReceiver() {
		// Clears the flag even when nothing was unregistered, so later checks see a consistent
		// state.
		if (broadcastReciver != null && isregisterReceiver) {
			unregisterReceiver(broadcastReciver);
		}
		isregisterReceiver = false;
	}

	/*
	 * 接收从下载服务传来的广播
	 */
	private BroadcastReceiver broadcastReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ComicDownloadService")) {
				initPopWindowView();
			}
		}
	};

	/**
	 * Builds a new full-width popup on each broadcast and shows it at the bottom of parent. Both
	 * of its buttons are handled in onClick.
	 */
	public void initPopWindowView() {
		View contentView = inflater.inflate(R.layout.view_popwindow_comic_download, null);
		// 创建一个PopuWidow对象
		popupwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnDownLoad = (Button) contentView.findViewById(R.id.pop_comic_down_btn);
		btnDownColse = (Button) contentView.findViewById(R.id.pop_comic_down_btnclose);
		TextView tvSize = (TextView) contentView.findViewById(R.id.pop_comic_down_tvsize);
		tvSize.setText("7.5M");
		btnDownLoad.setOnClickListener(this);
		btnDownColse.setOnClickListener(this);
		popupwindow.setOutsideTouchable(false);

		popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Detects the Home key through ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra is "homekey"
	 * for that key. It then stops the service and closes the popup as on screen off.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					//表示按了home键,程序到了后台
					if (ComicDownLoadUtil.isServiceRunning(mActivity,
							"viva.ch.service.ComicDownloadService")) {
						stopService(intentService);
					}
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						SharedPreferencesUtil.setComicClose(mActivity, true);
						if (isregisterReceiver) {
							unregisterReceiver();
						}
					}
				}
			}
		}
	};
}
