/*
 * Shows the system-message list (request type 3) in an XListView, with a newest-first page loaded
 * on open, on pull-to-refresh and on retry, and older pages loaded when the user scrolls to the
 * end. The first page is fetched by MyHttpTask and replaces the list. Older pages are fetched on a
 * plain thread that posts a result code to mHandler, and handleMessage applies it on the main
 * thread. Both paths feed seTimeData, which appends to messageLists, the list the adapter shows.
 * The ot cursor and the enableLoad, isFinish and isPullRefrsh flags decide when another older page
 * may be requested.
 */
package viva.ch.fragment.message;

import android.app.Activity;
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
import viva.ch.util.DateUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

public class MessageSystemFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,Handler.Callback,XListView.IXListViewListener{

	private XListView xListView;
	private LinearLayout mDefaultView;
	private View mProgressView;
	private RelativeLayout failed_layout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	/**
	 * Set by onScroll as a count of rows through the last visible one, not an index; it equals
	 * totcl only when the last row is on screen, e.g. 10 + 8 = 18 of 18.
	 */
	private int lastVisibleIndex;
	private Context mActivity;
	private View mFootView;// 底部加载条
	private TextView mCommentLoad;// 加载文本
	private CircularProgress mProgressBar;//加载条
	/**
	 * Set by onRefresh, even when the refresh is throttled, so the scroll-idle event that ends a
	 * pull does not also start a page load; cleared at the end of every onScrollStateChanged.
	 */
	private boolean isPullRefrsh  = false;
	/**
	 * True once a request reports no further pages (code 4); reset by every MyHttpTask result so
	 * scrolling can load again after a refresh.
	 */
	private boolean isFinish = false;
	private Handler mHandler;
	/**
	 * Cleared when loadMore starts and restored by handleMessage for any code, so scrolling cannot
	 * start a second older-page request while one is running.
	 */
	private boolean enableLoad = true;
	private int totcl;//总条数
	public MessageCommunityAdapter adapter;
	/**
	 * Time of the last accepted pull-to-refresh in milliseconds; refreshes are accepted at most
	 * once per 60 seconds.
	 */
	private long loadTime = 0;
	List<MessageBean> messageLists = new ArrayList<MessageBean>();
	/**
	 * Oldest timestamp of the last page received; passed to getMessageList as the cursor for the
	 * next older page.
	 */
	private long ot = 0;
	private long nt = 0;
	private int type = 3;
	MessagesActivity messagesActivity;
	/**
	 * Day label of the last date header inserted; reset to empty before a fresh first page so the
	 * first earlier-day message gets a header.
	 */
	String date = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_message_system, container,false);
		xListView = (XListView) view.findViewById(R.id.system_listview);
		mProgressView = view.findViewById(R.id.system_progressbar);
		
		mDefaultView = (LinearLayout) view.findViewById(R.id.system_null_view);
		failed_layout = (RelativeLayout)view.findViewById(R.id.system_failed);
		netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		
		xListView.setOnScrollListener(this);
		xListView.setXListViewListener(this);
		// The list's built-in footer stays off; mFootView is added by hand only after a full first
		// page.
		xListView.setPullLoadEnable(false);
		xListView.setEnableLoadMore(false);
		xListView.setShowFooter(false);
		
		mHandler = new Handler(this);
		// mActivity was set in onAttach, which runs before onCreateView.
		mFootView = LayoutInflater.from(mActivity).inflate(
				R.layout.comment_loading, null,false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
		// onPostExecute runs on the main thread only after onCreateView returns, so the adapter
		// below is set before the result is used.
		AppUtil.startTask(new MyHttpTask(false), new String[0]);
		
		// The adapter holds the same messageLists object, so seTimeData changes show after
		// notifyDataSetChanged.
		adapter = new MessageCommunityAdapter(this, getActivity(), messageLists);

		xListView.setAdapter(adapter);
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		messagesActivity = ((MessagesActivity)getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads an older page only when scrolling stops with the last row visible, the end has not
		// been reached, this is not the end of a pull, and no load is in progress.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl  && !isFinish && !isPullRefrsh && enableLoad) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				if(NetworkUtil.isNetConnected(mActivity)){
					mCommentLoad.setText(R.string.dataloading);
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.startSpinning();
					loadMore();
				}else{
					// Offline: after 100 ms the footer is reset to its idle text and a toast is
					// shown; enableLoad was never cleared, so the next scroll can retry.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mProgressBar.stopSpinning();
							mProgressBar.setVisibility(View.GONE);
							mCommentLoad.setText(R.string.loadmoretext_comment);
							ToastUtils.instance().showTextToast(
									R.string.network_disable);

						}
					}, 100);
				}
		}
		isPullRefrsh = false;
	}

	/**
	 * Requests the page older than ot on a new thread. Codes posted: 1 with a non-empty page, 4
	 * when the page is empty (end of list), 2 when the code is 0 but there is no data, and 3 on a
	 * null result or non-zero code.
	 */
	private void loadMore() {
		enableLoad  = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Result<MessageListModel> result = new HttpHelper()
						.getMessageList(type, ot, 0);
				if (result != null && result.getData() != null && result.getCode() == 0) {

					if(result.getData().getMessageList() != null && result.getData().getMessageList().size() > 0){
						// The cursors are updated on the worker thread before posting, so the next
						// request starts after this page.
						ot = result.getData().getOldTimestamp();
						nt =  result.getData().getNewTimestamp();
						Message message = new Message();
						Bundle bundle = new Bundle();
						// the page is passed as one element of a raw list; the bundle stays in-process
						ArrayList list = new ArrayList();
						list.add(result.getData().getMessageList());
						bundle.putParcelableArrayList("list", list);
						message.setData(bundle);
						message.what = 1;
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what = 4;
						mHandler.sendMessage(message);
					}
				}else if(result != null && result.getCode() == 0){
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					message.what = 3;
					mHandler.sendMessage(message);
				}

			}
		}).start();
	}
	
	/**
	 * Fetches the newest page (both timestamps 0); isPullLoading true skips the list's own loading
	 * state because a pull header or the progress view already shows one.
	 */
	class MyHttpTask extends AsyncTask<String, Void, Result<MessageListModel>> {
		boolean isPullLoading;

		public MyHttpTask(boolean isPullLoading) {
			this.isPullLoading = isPullLoading;
		}

		@Override
		protected void onPreExecute() {
			if (xListView != null && !isPullLoading) {
				xListView.startLoading();
			}
		}

		@Override
		protected Result<MessageListModel> doInBackground(String... params) {
			return new HttpHelper().getMessageList(type,0,0);
		}

		@Override
		protected void onPostExecute(Result<MessageListModel> result) {
			// Nothing is updated when the fragment was never attached.
			if (mActivity == null) {
				return;
			}
			isFinish = false;
			if (result != null && result.getData() != null && result.getCode() == 0) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				ot = result.getData().getOldTimestamp();
				nt =  result.getData().getNewTimestamp();
				// The unread count from the response is stored in the app config, and the activity
				// is asked to update its count.
				VivaApplication.config.setSysMsgCount(result.getData().getUnreadCount());
				messagesActivity.setMsgNum();
				if (result.getData().getMessageList() == null || result.getData().getMessageList().size() <= 0) {
					mProgressView.setVisibility(View.GONE);
					// An empty response keeps any list already shown and shows the empty view only
					// if nothing is shown.
					if (messageLists.isEmpty()) {
						mDefaultView.setVisibility(View.VISIBLE);
					}
					
				} else {
					mDefaultView.setVisibility(View.GONE);//无数据
					mProgressView.setVisibility(View.GONE);//进度条
					xListView.setVisibility(View.VISIBLE);//单元
					// A non-empty first page replaces the whole list, and date is reset so headers
					// are rebuilt from scratch.
					messageLists.clear();
					date = "";
					ArrayList<MessageBean> list = result.getData().getMessageList();
					seTimeData(list);
					adapter.notifyDataSetChanged();
					isPullRefrsh = false;
					// Fewer than 20 items is treated as the last page: code 4 marks the list
					// finished and removes the footer. A full page adds the loading footer
					// instead.
					if(result.getData().getMessageList().size() < 20){
						Message message = new Message();
						message.what = 4;
						mHandler.sendMessage(message);
					}else{
						xListView.addFooterView(mFootView);
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}else{
				// On failure, the list and empty views are hidden and the retry layout is shown.
				mDefaultView.setVisibility(View.GONE);
				xListView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				if (failed_layout != null) {
					failed_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onLoadMore(XListView view) {
		
	}
	@Override
	public void onRefresh(XListView view) {
		isPullRefrsh = true;
		long now = System.currentTimeMillis();
		// Example: a pull 30 s after the last accepted one only stops the pull animations and
		// sends no request.
		if (now - loadTime < 60 * 1000) {
			xListView.stopLoadMore();
			xListView.stopRefresh();
			return;
		}
		
		loadTime = now;
		if(mFootView != null){
			// The footer is removed before reloading; onPostExecute adds it back only if the new
			// first page is full.
			xListView.removeFooterView(mFootView);
		}
		if(TabHome.tabHomeInstance!= null){
			TabHome.tabHomeInstance.resetHeart();
		}
		AppUtil.startTask(new MyHttpTask(true), new String[0]);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text:
			// Retry reloads the first page only when a connection exists; otherwise the failure
			// layout stays and a toast is shown.
			if(NetworkUtil.isNetConnected(getActivity())){
				
				failed_layout.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				AppUtil.startTask(new MyHttpTask(true), new String[0]);
			}else{
				ToastUtils.instance().showTextToast(
						R.string.network_not_available);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// seTimeData treats a null date as empty, so a later call after the view is rebuilt still
		// works.
		date = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(
					R.string.magnotexsit);
			break;

		case 1:
			// The page travels as the only element of the bundle's list, so element 0 is the
			// message list itself.
			List<MessageBean> list = (List<MessageBean>) msg.getData().getParcelableArrayList("list").get(0);
			seTimeData(list);
			adapter.notifyDataSetChanged();
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			break;
		case 2:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			break;
		case 3:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(
					R.string.network_disable);
			break;
		case 4:
			isFinish = true;
			xListView.removeFooterView(mFootView);
			break;
		default:
			break;
		}
		// Runs for every code, including 4, where isFinish then blocks further loads.
		enableLoad = true;
		// Returning false also lets the Handler's own handleMessage run, which does nothing for a
		// plain Handler.
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.totcl = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount ;
	}
	
	/**
	 * Appends each message to messageLists in the given order. Messages from today get no header.
	 * Each earlier message whose day label differs from date first gets a header entry with the
	 * same time and type. Example: two messages from today, two from one earlier day and one from
	 * the day before that give today, today, header, msg, msg, header, msg. Labels carry over
	 * across pages through date, so a day that continues on the next page gets no second header.
	 */
	private void seTimeData(List<MessageBean> list){
		if(list != null && list.size() > 0){
			for(int i = 0; i < list.size(); i++){
				MessageBean message = list.get(i);
				Long time = message.getCreateTime();
				if(!DateUtil.isToday(time)){
					String day = DateUtil.parserTimeLongToMD(time);
					if(date == null){
						date = "";
					}
					// insert a date header entry (status 111) before the first message of each new day
					if(!TextUtils.isEmpty(day) && !date.equals(day)){
						date = day;
						MessageBean messageBean = new MessageBean();
						messageBean.setCreateTime(time);
						messageBean.setType(message.getType());
						messageBean.setStatus(111);
						messageLists.add(messageBean);
					}
				}
				messageLists.add(message);
			}
		}
	}

}
