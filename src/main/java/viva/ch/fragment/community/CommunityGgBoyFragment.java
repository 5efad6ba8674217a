/*
 * Shows a paged list of community users fetched with HttpHelper.getCommunityFriends for the
 * userType and uid passed in the arguments. onCreateView registers two receivers and starts
 * getData. Its onPostExecute either adds an error footer or passes the result to onSuccessed,
 * which replaces mList and picks a footer by list size. An idle scroll at the list end runs
 * loadMore on a worker thread, which posts a Message that handleMessage applies on the main
 * thread. oldTimeStamp is the paging cursor shared by every load path, and enableLoad blocks a
 * second scroll load while one is pending.
 */
package viva.ch.fragment.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.adapter.CommunityMasterAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.community.Community_friendsList;
import viva.ch.meta.community.Community_master_Bean;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ScrollTabHolder;
import viva.ch.widget.ToastUtils;

/**
 * Acts as its own Handler callback so worker results arrive on the main thread, and as a
 * ScrollTabHolder so a parent can keep a shared header in step with this list.
 */
public class CommunityGgBoyFragment extends BaseFragment implements
		OnScrollListener, ScrollTabHolder, Callback, OnClickListener {

	/**
	 * The attaching activity, used for inflating footers and for connectivity checks.
	 */
	private Context ggContext;
	private ScrollTabHolder mTabHolder;

	private ListView mListView;
	private CommunityMasterAdapter mAdapter;

	/**
	 * Created in onCreateView with this fragment as Callback, so every message from loadMore ends
	 * in handleMessage.
	 */
	private Handler mHandler;// 处理加载更多数据handler
	private View mFootView;
	private CircularProgress mProgressBar;
	private TextView mCommentLoad;
	/**
	 * Page index passed on with each scroll event to the tab holder.
	 */
	private int mPosition;

	private View mProgressView;

	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private View errorView;
	private View emptyView;

	RestoreBroadCast restoreBroadCast;
	private updatagGFollow updata;
	private final String FOLLOWUPDATA = "change.follow.data";

	/**
	 * The same list object backs the adapter, so each change to it is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Community_friendsList> mList = new ArrayList<Community_friendsList>();
	private long newTimeStamp = 0;
	/**
	 * Paging cursor sent with each request; 0 asks for the first page, and mListNotify and
	 * RestoreBroadCast reset it to 0.
	 */
	private long oldTimeStamp;
	private int lastVisibleIndex;
	/**
	 * False while a load-more request is pending; onScrollStateChanged starts a load only while it
	 * is true.
	 */
	private boolean enableLoad = true;
	/**
	 * Set once a page shorter than 20 rows or an empty page arrives, which stops scroll loading
	 * until mListNotify clears it.
	 */
	private boolean isFihish = false;
	private int userType = -1;
	private int userUid = -1;
	private TaCommunityActivity taCommunityActivity = null;
	private IntentFilter filter = new IntentFilter(FOLLOWUPDATA);
	/**
	 * When true a header row is added and the empty and error footers are padded to fill the
	 * screen below it.
	 */
	private Boolean isFromTaCommunity = true;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.ggContext = activity;
		// Kept typed so a retry from the error footer can also reload the user info.
		if(activity instanceof TaCommunityActivity){
			taCommunityActivity = (TaCommunityActivity) activity;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read each time the view is created; without them userType and userUid stay
		// -1.
		Bundle bundle = getArguments();
		if (bundle != null) {
			userType = bundle.getInt("userType");
			userUid = bundle.getInt("uid");
			isFromTaCommunity = bundle.getBoolean("isFromTaCommunity",true);
		}
		// 注册TACommunityActivity广播，用于清空所有数据
		IntentFilter filter = new IntentFilter(
				TaCommunityActivity.TACOMMUNITY_NOTIFY);
		restoreBroadCast = new RestoreBroadCast();
		// Registered on the activity and unregistered in onDestroyView, so each view lifetime
		// holds one registration.
		getActivity().registerReceiver(restoreBroadCast, filter);


		// Registered through the local broadcast manager; a previous receiver is unregistered when
		// the view is recreated, and the last one in onDestroy.
		if (updata != null) {
			LocalBroadcastManager.getInstance(
					VivaApplication.getInstance().getApplicationContext())
					.unregisterReceiver(updata);
		}
		updata = new updatagGFollow();
		LocalBroadcastManager.getInstance(
				VivaApplication.getInstance().getApplicationContext())
				.registerReceiver(updata, this.filter);

		View rootView = inflater.inflate(R.layout.community_fans, container,
				false);

		mHandler = new Handler(this);

		mListView = (ListView) rootView
				.findViewById(R.id.community_master_list_un);
		//增加头布局
		if (isFromTaCommunity) {
			// Added before setAdapter, which older ListView versions require for header views.
			mListView.addHeaderView(initHeader(0));
		}
		mListView.setOnScrollListener(this);
		mProgressView = rootView.findViewById(R.id.sign_progressbar);
		mAdapter = new CommunityMasterAdapter(mList, ggContext, 1,
				VivaApplication.config.getDensity(), this,isFromTaCommunity);

		mListView.setAdapter(mAdapter);

		// Inflated here but attached only by onSuccessed when a full page of 20 or more rows
		// arrives.
		mFootView = LayoutInflater.from(ggContext).inflate(
				R.layout.comment_loading, null, false);

		mCommentLoad = (TextView) mFootView
				.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView
				.findViewById(R.id.comment_footer_progress);
		// First page request; oldTimeStamp is still 0 unless a previous view set it.
		AppUtil.startTask(new getData());

		return rootView;
	}


	/**
	 * 成功访问网络后 加载到listview中
	 *
	 * @param mResult
	 */
	private void onSuccessed(Result<Community_master_Bean> mResult) {

		// With no list in the data nothing changes, neither the rows nor the footers.
		if (mResult.getData().getFriendsList() == null) {
			return;
		}

		if (!mListView.isShown()) {
			mProgressView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		enableLoad = true;

		// Footers left by an earlier failed or empty load are removed before the new rows are
		// shown.
		if (errorView != null) {
			mListView.removeFooterView(errorView);
			mProgressView.setVisibility(View.GONE);
		}
		if (emptyView != null) {
			mListView.removeFooterView(emptyView);
		}

		// 获取时间戳
		oldTimeStamp = mResult.getData().getOldTimeStamp();

		// This path handles first pages, so old rows are replaced rather than appended.
		if (mList.size() > 0) {
			mList.clear();
		}
		mList.addAll(mResult.getData().getFriendsList());

		// With 12 rows the list is finished and, when myHight is positive, a blank row with a
		// fixed uid is appended so the short list fills the screen; with 20 rows the loading
		// footer is added; with 0 rows the empty view is shown.
		if (mList.size() < 20 && mList.size() > 0) {
			mAdapter.notifyDataSetChanged();
			isFihish = true;
			//如果小于20条数据,在底部增加空view
			if (isFromTaCommunity&&myHight() > 0) {
				Community_friendsList mBlank = new Community_friendsList();
				mBlank.setUid(-12138);
				mList.add(mBlank);
				mAdapter.setHight(myHight());
				mAdapter.notifyDataSetChanged();
			}
		} else if (mList.size() >= 20) {
			isFihish = false;
			mListView.addFooterView(mFootView);
			mAdapter.notifyDataSetChanged();
		} else if (mList.size() <= 0) {
			isFihish = true;
			//如果数据为空创建view
			emptyView = LayoutInflater.from(ggContext).inflate(
					R.layout.community_empty, null, false);
			//设置内容
			((TextView) emptyView.findViewById(R.id.text_empty)).setText(R.string.vggboy_empty);

			//根据状态设置paddingTop、paddingBottom
			if (isFromTaCommunity) {
				if(isAdded()){
					// Measuring with unspecified specs gives a measured height before the view is
					// laid out.
					emptyView.measure(0, 0);
					// Screen height minus the view, the minimum header height and 20 density
					// units; used as bottom padding so the footer fills the rest of the screen.
					int height =(int) (VivaApplication.config.getHeight()-emptyView.getMeasuredHeight()
							-getResources().getDimension(R.dimen.min_header_height)
							-VivaApplication.config.getDensity()*20);
					emptyView.setPadding(0, 0, 0, height);
				}
			}else{
				// Outside the header layout the padding comes from fixed multiples of two
				// dimension resources.
				int heightp =(int) (getResources().getDimension(R.dimen.min_header_height)*3);
				int heightz =(int) (getResources().getDimension(R.dimen.jingxuan_item_padding_l)*35);
				emptyView.setPadding(0, heightp, 0, -heightz);
			}
			mListView.addFooterView(emptyView);
		}

	}

	@Override
	public void onResume() {

		super.onResume();

	}

	public void toUp() {
		// Jumps to the first row, which is the header when one was added.
		mListView.setSelection(0);
	}

	@Override
	public void onDestroy() {
		// Drops the last local receiver; onCreateView drops earlier ones when the view is
		// recreated.
		LocalBroadcastManager.getInstance(
				VivaApplication.getInstance().getApplicationContext())
				.unregisterReceiver(updata);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(restoreBroadCast);

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears rows on detach, so a later view starts from an empty list.
		if (mList != null) {
			mList.clear();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling stops with the last visible position at or past the adapter's
		// last row, no request pending and more pages left; for example 20 rows and
		// lastVisibleIndex 19 start a load.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex >= mAdapter.getCount() - 1 && enableLoad&&!isFihish) {
			if (!NetworkUtil.isNetConnected(ggContext)) {
				// Offline, no request is sent; after 100 ms the footer is reset and a toast shown,
				// and enableLoad stays true so the next scroll can retry.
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

			} else {
				mCommentLoad.setText(R.string.dataloading);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				loadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (mTabHolder != null) {
			mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
		}
		// 用于监听最后一个可见数据
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void adjustScroll(int scrollHeight, boolean isRestore) {
		// A zero offset with the list already past the header keeps the current position.
		if(scrollHeight==0&&mListView.getFirstVisiblePosition()>=1){
			return;
		}
		int position =mListView.getFirstVisiblePosition();
		View headerView =mListView.getChildAt(0);
		int topDistance =0;
		if(headerView!=null){
			topDistance= headerView.getTop();
		}
		// Puts row 1, the first row after the header, scrollHeight pixels from the top; when
		// restoring and the user was past row 1, the saved position and child 0's top offset are
		// applied again.
		mListView.setSelectionFromTop(1, scrollHeight);
		if(isRestore&&position>1){
			mListView.setSelectionFromTop(position, topDistance);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {

	}

	@Override
	public void hideHeader() {
	}

	/**
	 * 初始化listview头布局
	 * @param height
	 * @return
	 */
	private View initHeader(int height) {
		View mHead = LayoutInflater.from(getActivity()).inflate(
				R.layout.vcomm_list_header, mListView, false);
		// The header's height comes from the app config rather than the layout.
		VivaApplication.config.setNullLayoutHeight(mHead);
		return mHead;
	}

	/**
	 * 设置页面位置
	 *
	 * @param position
	 */
	public void setPosition(int position) {
		mPosition = position;
	}
	/**
	 * 滑动监听
	 *
	 * @param scrollTabHolder
	 */
	@SuppressWarnings("deprecation")
	public void setListener(ScrollTabHolder scrollTabHolder) {
		mTabHolder = scrollTabHolder;
	}

	@SuppressWarnings("deprecation")
	private void loadMore() {
		enableLoad = false;
		// The cursor is captured so handleMessage can discard this page if a refresh reset
		// oldTimeStamp in the meantime.
		final long requestStamp = oldTimeStamp;

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtil.isNetConnected(ggContext)) {

					Result<Community_master_Bean> mResult = new HttpHelper()
							.getCommunityFriends(userType, requestStamp,
									newTimeStamp, userUid);
					// Message codes: 1 carries a page, 0 means a failed response or null list, 2 a
					// zero cursor in the reply, 3 no network.
					if (null != mResult && mResult.getCode() == 0) {
						if (mResult.getData() != null
								&& mResult.getData().getOldTimeStamp() != 0) {
							if (mResult.getData().getFriendsList() != null) {
								// The page list travels as the single element of this list in the
								// Bundle; handleMessage reads it back with get(0).
								ArrayList mCommentData = new ArrayList();
								mCommentData
										.add(mResult.getData().getFriendsList());
								Bundle mD = new Bundle();
								mD.putParcelableArrayList("list",
										(ArrayList<? extends Parcelable>) mCommentData);
								mD.putLong("requestStamp", requestStamp);
								mD.putLong("oldTimeStamp", mResult.getData().getOldTimeStamp());
								Message mMess = new Message();
								mMess.setData(mD);

								mMess.what = 1;
								mHandler.sendMessage(mMess);
							} else {
								Message mMess = new Message();
								mMess.what = 0;
								mHandler.sendMessage(mMess);
							}

						} else {
							Message mMess = new Message();
							// A reply whose cursor is 0 makes the handler remove the loading
							// footer, ending further loads.
							mMess.what = 2;
							mHandler.sendMessage(mMess);
						}

					} else {
						// 访问网络异常
						Message mMess = new Message();
						mMess.what = 0;
						mHandler.sendMessage(mMess);
					}
				} else {
					Message mMess = new Message();
					mMess.what = 3;
					mHandler.sendMessage(mMess);
				}

			}
		}).start();

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(R.string.magnotexsit);
			break;
		case 1:
			List<Parcelable> mA = msg.getData().getParcelableArrayList("list");
			@SuppressWarnings("unchecked")
			List<Community_friendsList> mB = (List<Community_friendsList>) mA
					.get(0);
			// A page is appended only if its request cursor still equals oldTimeStamp; otherwise
			// it belongs to a list that was since reloaded.
			if (msg.getData().getLong("requestStamp") == oldTimeStamp) {
				oldTimeStamp = msg.getData().getLong("oldTimeStamp");
				mList.addAll(mB);
			}
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			mAdapter.notifyDataSetChanged();
			break;
		case 2:
			if (mFootView != null) {
				mListView.removeFooterView(mFootView);
			}
			break;
		case 3:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(R.string.network_disable);
			break;
		}
		// Every code, and any unknown one, re-enables scroll loading.
		enableLoad = true;
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The error image and its text both retry the first page, and refresh the user info when
		// hosted by TaCommunityActivity.
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			if (NetworkUtil.isNetConnected(getActivity())) {
				// errorView is set whenever these ids are clicked, since only the error footer's
				// views carry this listener.
				errorView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				AppUtil.startTask(new getData());
				if (taCommunityActivity != null) {
					taCommunityActivity.reloadUserInfo();
				}
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		}

	}

	private int myHight() {
		// Returns 0 when detached, so onSuccessed adds no blank row.
		if (!isAdded()) {
			return 0;
		}
		int mHight = 0;
		final int mCount = mAdapter.getCount();
		// Counting from 1 sums one row height for each adapter position except the first; each row
		// is twice a dimension plus 13 density units plus 2 pixels.
		for (int i = 1; i < mCount; i++) {
			int mNowH = (int) (getResources().getDimension(R.dimen.my_master_id_up_hight)
					                 +getResources().getDimension(R.dimen.my_master_id_up_hight)+ VivaApplication.config
					                   .getDensity()*13+2);

			mHight += mNowH;
		}
		float mHightTitle = getResources()
				.getDimension(R.dimen.min_header_height);

		// The space left below the rows, the header and 20 density units; it may be negative, in
		// which case onSuccessed adds no blank row.
		return (int) (VivaApplication.config.getHeight() - mHight - mHightTitle- VivaApplication.config.getDensity()*20);
	}

	/**
	 * 用于更新关注数据
	 */
	private class updatagGFollow extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Reads the changed user and whether the change came from a fans list; fans changes
			// are ignored here.
			Community_friendsList mGG = (Community_friendsList) intent
					.getSerializableExtra("friends");

			boolean isFans = intent.getBooleanExtra("isFans", false);
			if (!isFans) {
				upgGGdata(mGG);
			}

		}

	}

	/**
	 * Copies the friend state to the first row with the same uid; the adapter is notified even
	 * when no row matched.
	 */
	private synchronized void upgGGdata(Community_friendsList mGG) {
		for (int i = 0; i < mList.size(); i++) {
			Community_friendsList mF = mList.get(i);
			if (mGG.getUid() == mF.getUid()) {
				mF.setFriends(mGG.getFriends());
				break;
			}
		}
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			// All three extras default to -1, and any -1 skips the update.
			int isFrom = data.getIntExtra("isFriend", -1);
			int uid = data.getIntExtra("uid", -1);
			int isPosititon = data.getIntExtra("isPosititon", -1);
			if (isFrom != -1 && uid != -1 && isPosititon != -1) {
				// The position must still be in range and hold the same uid, so a list reloaded
				// meanwhile is left alone.
				if (isPosititon < mList.size() && uid == mList.get(isPosititon).getUid()) {
					mList.get(isPosititon).setFriends(isFrom);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Restarts paging from the first page; isFihish is cleared so scroll loading works again after
	 * the reload.
	 */
	public void mListNotify() {
		if (mFootView != null) {
			mListView.removeFooterView(mFootView);
		}
		oldTimeStamp = 0;
		isFihish = false;
		AppUtil.startTask(new getData());
	}

	private class getData extends
			AsyncTask<Void, Void, Result<Community_master_Bean>> {

		@Override
		protected Result<Community_master_Bean> doInBackground(Void... params) {
			// Runs in the background and reads oldTimeStamp at that moment, so a reset to 0 just
			// before start loads the first page.
			return new HttpHelper().getCommunityFriends(userType, oldTimeStamp,
					newTimeStamp, userUid);
		}

		@Override
		protected void onPostExecute(Result<Community_master_Bean> result) {
			// Results arriving after the fragment is detached are dropped.
			if (!isAdded()) {
				return;
			}
			if (result == null || result.getData() == null
					|| result.getCode() != 0) {
				// 请求数据失败，加载错误页面
				mProgressView.setVisibility(View.GONE);

				if (errorView != null) {
					errorView.setVisibility(View.VISIBLE);
				}
				// enableLoad stays false after this, so a later failure only shows the footer
				// again and scroll loading stays off until a success or handleMessage sets it
				// back.
				if (enableLoad) {

					enableLoad = false;
					errorView = LayoutInflater.from(ggContext).inflate(
							R.layout.net_connection_failed, null, false);
					if (isFromTaCommunity) {
						if(isAdded()){
							errorView.measure(0, 0);
							int height =(int) (VivaApplication.config.getHeight()-errorView.getMeasuredHeight()
									-getResources().getDimension(R.dimen.min_header_height)
									-VivaApplication.config.getDensity()*20);
							errorView.setPadding(0, 0, 0, height);
						}
					}else{
						int height =(int) (getResources().getDimension(R.dimen.min_header_height)*3);
						errorView.setPadding(0, height, 0, 0);
					}

					netConnectionFailedImg = (ImageView) errorView
							.findViewById(R.id.discover_net_error_image);
					netReflushText = (TextView) errorView
							.findViewById(R.id.discover_net_error_flush_text);
					netConnectionFailedImg.setOnClickListener(CommunityGgBoyFragment.this);
					netReflushText.setOnClickListener(CommunityGgBoyFragment.this);
					mListView.addFooterView(errorView);
				}
			} else {
				mProgressView.setVisibility(View.GONE);
				onSuccessed(result);
			}
		}
	}

	public class RestoreBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the cursor and reloads the first page; unlike mListNotify it leaves isFihish
			// as it was.
			if (mFootView != null) {
				mListView.removeFooterView(mFootView);
			}
			oldTimeStamp = 0;
			AppUtil.startTask(new getData());

		}

	}

}
