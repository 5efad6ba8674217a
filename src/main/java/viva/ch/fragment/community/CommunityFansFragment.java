/*
 * Shows a paged list of a user's fans, loading pages from the server with a timestamp cursor.
 * onCreateView reads the arguments, registers two broadcast receivers, builds the list and starts
 * getData for the first page. succeed then fills the list and picks a footer: an error view, an
 * empty view, a loading footer, or a filler row. Scrolling to the bottom runs loadMore on a
 * background thread, whose results come back to handleMessage on the main thread. loadSeq lets a
 * refresh discard pages that were requested before it, and the receivers either reload the list or
 * patch follow state in place.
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
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
 * The scroll listener drives paging, the click listener handles retry, ScrollTabHolder lets a host
 * sync header scrolling, and Handler.Callback receives loadMore results.
 */
public class CommunityFansFragment extends BaseFragment implements AbsListView.OnScrollListener,View.OnClickListener,ScrollTabHolder,Handler.Callback{
	private ListView mListView;
	private View mFootView;
	private TextView mCommentLoad;
	private CircularProgress mProgressBar;
	private Handler mHandler;
	private CommunityMasterAdapter mAdapter;
	private int mPosition;
	private ScrollTabHolder mTabHolder;
	private View errorView;
	private View emptyview;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	/**
	 * Local broadcast action that carries follow-state changes; the field filter on the matching
	 * line listens for it.
	 */
	private final String FOLLOWUPDATA= "change.follow.data";
	private updataFansFollow updata;
	private View mProgressView;
	private List<Community_friendsList> mList = new ArrayList<Community_friendsList>();
	
	/**
	 * Set true when a first page has fewer than 20 rows or none, and this blocks paging until a
	 * refresh resets it to false.
	 */
	private boolean isFinish = false;// 是否加载完毕，防止在刷新或进入时出现emptyview 
	/**
	 * False while a loadMore request is in flight, or after the error footer was added; succeed
	 * and handleMessage set it back to true.
	 */
	private boolean enableLoad = true ;
	private Context fansContext;
	private int lastVisibleIndex;
	/**
	 * Cursor sent with every request: it is taken from each response's oldTimeStamp and reset to 0
	 * to ask for the first page again.
	 */
	private long ot =0;
	private long nt = 0;
	/**
	 * Incremented whenever getData finishes; loadMore records it so that handleMessage can drop
	 * pages fetched before a refresh.
	 */
	private int loadSeq = 0;
	private int userType = -1;
	private int userUid = -1;
	private TaCommunityActivity taCommunityActivity = null;
	private IntentFilter filter = new IntentFilter(FOLLOWUPDATA);// 可以自定义一个类似 action, 用于在不同view之间通信
	RestoreBroadCast restoreBroadCast;
	/**
	 * When true, the list gets a header, a filler row and bottom-padded footers; otherwise footers
	 * are padded from the top.
	 */
	private Boolean isFromTaCommunity =true;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept as the context for inflating views, the adapter and network checks.
		this.fansContext = activity;
		if (activity instanceof TaCommunityActivity) {
			this.taCommunityActivity = (TaCommunityActivity) activity;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		if(bundle!=null){
			userType = bundle.getInt("userType");
			userUid = bundle.getInt("uid");
			isFromTaCommunity = bundle.getBoolean("isFromTaCommunity", true);
		}
		// This local filter hides the field of the same name, and the receiver is registered on
		// the activity and unregistered in onDestroyView.
		IntentFilter filter = new IntentFilter(TaCommunityActivity.TACOMMUNITY_NOTIFY);
		restoreBroadCast = new RestoreBroadCast();
		getActivity().registerReceiver(restoreBroadCast, filter);
		// If the view is recreated, the old local receiver is removed before a new one is
		// registered, so follow updates are not handled twice.
		if(updata!=null)
			LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).unregisterReceiver(updata);
		updata = new updataFansFollow();
		LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext())
		.registerReceiver(updata, this.filter);
		View view = inflater.inflate(R.layout.community_fans, container, false);
		mListView = (ListView) view.findViewById(R.id.community_master_list_un);
		// The header is added before setAdapter, which older ListView versions require.
		if(isFromTaCommunity)
			mListView.addHeaderView(getHeaderView());
		mListView.setOnScrollListener(this);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		// The adapter shares mList, so changes to mList show up after notifyDataSetChanged.
		mAdapter = new CommunityMasterAdapter(mList, fansContext, 1,VivaApplication.config.getDensity(),this,isFromTaCommunity);
		mListView.setAdapter(mAdapter);
		// Inflated here but only attached once a full page of 20 arrives.
		mFootView = LayoutInflater.from(fansContext).inflate(R.layout.comment_loading, null, false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
		mHandler = new Handler(this);
		getData getData = new getData();
		AppUtil.startTask(getData,new Void[0]);
		return view;
	}
	/**
	 * 初始化headeriew
	 */
	private View getHeaderView() {
		// Inflated against mListView without attaching, so list layout params are used.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.vcomm_list_header, mListView, false);
		VivaApplication.config.setNullLayoutHeight(v);
		return v;
	}
	/**
	 * Loads the page for the current ot; it is used for the first load, for retry and for refresh.
	 */
	private class getData extends AsyncTask<Void, Void, Result<Community_master_Bean>>{

		@Override
		protected Result<Community_master_Bean> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			Result<Community_master_Bean> result = null;
			result = helper.getCommunityVFans(userType, ot, nt,userUid);
			return result;
		}
		
		@Override
		protected void onPostExecute(Result<Community_master_Bean> result) {
			// Incremented before the isAdded check, so even a result that arrives late still makes
			// pending loadMore pages stale.
			loadSeq++;
			if(!isAdded())
				return;
			if (result == null || result.getData() ==null || result.getCode()!=0) {
				mProgressView.setVisibility(View.GONE);
				// On a repeat failure the existing error footer is shown again; enableLoad being
				// false stops a second one from being added.
				if(errorView!=null)
					errorView.setVisibility(View.VISIBLE);
				if(!enableLoad)
					return;
				enableLoad = false;
				errorView = LayoutInflater.from(fansContext)
						.inflate(R.layout.net_connection_failed, null, false);
				if(isFromTaCommunity){
					if(isAdded()){
						// measure(0, 0) gives the view's natural height, and the bottom padding
						// fills the screen below the header. Example: height 1920, view 400,
						// header 300, density 3 gives 1920-400-300-60 = 1160.
						errorView.measure(0, 0);
						int space = (int) (VivaApplication.config.getHeight()-errorView.getMeasuredHeight()-
								getResources().getDimension(R.dimen.min_header_height) - VivaApplication.config.getDensity()*20);
						errorView.setPadding(0, 0, 0, space);
					}
				}else{
					int space = (int) (getResources().getDimension(R.dimen.min_header_height)*3);
					errorView.setPadding(0, space , 0, 0);
				}
					
				netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
				netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
				// Both the image and the text retry through onClick.
				netConnectionFailedImg.setOnClickListener(CommunityFansFragment.this);
				netReflushText.setOnClickListener(CommunityFansFragment.this);
				mListView.addFooterView(errorView);
				
			} else {
				mProgressView.setVisibility(View.GONE);
				succeed(result);
			}
		}
	}
	/**
	 * Replaces the list with a first page and chooses which footer to show.
	 */
	private void succeed(Result<Community_master_Bean> result) {
		// A null friends list leaves the rows and footers untouched.
		if (result.getData().getFriendsList() == null)
			return;
		if(!mListView.isShown()){
			mProgressView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		this.ot = result.getData().getOldTimeStamp();
		// Cleared so that a refresh replaces rows instead of appending them.
		if(mList.size()>0)
			mList.clear();
		mList.addAll(result.getData().getFriendsList());
		enableLoad = true;
		if(errorView !=null){
			mListView.removeFooterView(errorView);
			mProgressView.setVisibility(View.GONE);
		}
		if(emptyview!=null)
			mListView.removeFooterView(emptyview);//先将empty移除
		// 20 is the page size: a smaller, non-empty page is the last one.
		if (mList.size() < 20 && mList.size()>0) {// 如果加载的数目小于每页数目，那么久显示没有更多结果
			mAdapter.notifyDataSetChanged();
			isFinish = true;// fans页是否加载完成的标志为了防止在刷新或进入时出现emptyview等问题
			// myHight is called again after the filler row is added, so the count it uses includes
			// that row.
			if(isFromTaCommunity && myHight()>0){//填充剩余空白位置 -12138设为假数据
				Community_friendsList com = new Community_friendsList();
				com.setUid(-12138);
				mList.add(com);
				mAdapter.setHight(myHight());
				mAdapter.notifyDataSetChanged();
			}
		}else if(mList.size()>=20){
			mAdapter.notifyDataSetChanged();
			// A full page means more may follow, so the loading footer is added for
			// onScrollStateChanged to use.
			mListView.addFooterView(mFootView);

		}else if(mList.size()<=0){
			isFinish = true;
			emptyview = LayoutInflater.from(fansContext).inflate(R.layout.community_empty,null,false);
			if(isFromTaCommunity){
				if(isAdded()){
					emptyview.measure(0, 0);
					// Same formula as the error footer: screen height minus the view height, the
					// header height and 20dp.
					int space =(int) (VivaApplication.config.getHeight()-emptyview.getMeasuredHeight()-getResources().getDimension(R.dimen.min_header_height)- VivaApplication.config.getDensity()*20);
					emptyview.setPadding(0, 0, 0, space);
				}
			}else{
				int spaceTop = (int) (getResources().getDimension(R.dimen.min_header_height)*3);
				int spaceBottom = (int) (getResources().getDimension(R.dimen.jingxuan_item_padding_l)*35);
				emptyview.setPadding(0, spaceTop, 0, -spaceBottom);
			}
			mListView.addFooterView(emptyview);
		}
	}
	/**回到顶部*/
	public void toUp(){
		mListView.setSelection(0);
	}
	/**
	 * Acts only on broadcasts whose isFans extra is true, and patches the friends value of the
	 * matching row.
	 */
	private class updataFansFollow extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Community_friendsList cmb = (Community_friendsList) intent.getSerializableExtra("friends");
			boolean isFans = intent.getBooleanExtra("isFans", false);
			if(isFans)
				updata(cmb,isFans);
		}
	}
	@Override
	public void onDestroy() {
		// The local receiver lives until onDestroy, while the activity receiver is dropped in
		// onDestroyView.
		LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).unregisterReceiver(updata);
		super.onDestroy();
	}
	/**
	 * On the activity's notify action it reloads from the first page: the loading footer is
	 * removed, ot goes to 0 and isFinish goes to false.
	 */
	public class RestoreBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mFootView!=null)
				mListView.removeFooterView(mFootView);
			ot = 0;
			isFinish = false;
			getData getData = new getData();
			AppUtil.startTask(getData,new Void [0]);
		}

	}
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(restoreBroadCast);
		super.onDestroyView();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Empties the list the adapter shares.
		if(mList!=null)
			mList.clear();
	}
	@Override
	public void adjustScroll(int scrollHeight,boolean isManual) {
		 // nasty hack to adjust scroll of list views
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        int position = mListView.getFirstVisiblePosition();
        View itemView = mListView.getChildAt(0);
		int top = (itemView == null) ? 0 : itemView.getTop();
        
        mListView.setSelectionFromTop(1, scrollHeight);
        if (isManual && position > 1) {
        	mListView.setSelectionFromTop(position, top);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retries only with a network, reloading the list and also the activity's user info;
			// offline, only a toast is shown.
			if (NetworkUtil.isNetConnected(getActivity())) {
				errorView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				getData getData = new getData();
				AppUtil.startTask(getData,new Void[0]);
				if(taCommunityActivity!=null)
					taCommunityActivity.reloadUserInfo();
			}else
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last visible position at or past the adapter's last
		// index. Example: with 20 rows it fires once position 19 is visible. isFinish and
		// enableLoad block loads after the last page and during a load.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex >= mAdapter.getCount()-1 &&!isFinish && enableLoad) {//&&!isFinish防止在刷新或进入时出现emptyview  加上emptyview 的验证 防止始终加载
			boolean isNetConnected = NetworkUtil.isNetConnected(fansContext);
			if (isNetConnected) {
				mCommentLoad.setText(R.string.dataloading);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				loadMore();
			}else{
				// Offline, the footer is reset after 100 ms and a toast is shown.
				mHandler.postDelayed(new Runnable() {
					
					@Override
			public void run() {
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
						mCommentLoad.setText(R.string.loadmoretext_comment);
						ToastUtils.instance().showTextToast(R.string.network_disable);
					}
				}, 100);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
     if(mTabHolder != null)
    	 mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
     // Counted in ListView positions, so the header and footers are included.
     lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
	}

	private void loadMore() {
		// Blocks overlapping loads until handleMessage runs.
		enableLoad = false;
		final int seq = loadSeq;
		// The request runs on a plain thread, and results go through mHandler, which was created
		// on the main thread in onCreateView.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isNetConnected = NetworkUtil.isNetConnected(fansContext);
				if (isNetConnected) {
					HttpHelper httpHelper = new HttpHelper();
					Result<Community_master_Bean> result = httpHelper.getCommunityVFans(userType,ot,nt,userUid);
					if (result != null) {
						if (result.getCode() == 0) { // 有数据返回
							// An oldTimeStamp of 0 means no more pages, which is sent as what 2.
							if (result.getData() != null&&result.getData().getOldTimeStamp() != 0) {
								long newOt = result.getData().getOldTimeStamp();
								if (result.getData().getFriendsList() != null) {
									// The list is wrapped as the single element of an ArrayList so
									// it can travel in the Bundle; handleMessage takes element 0.
									ArrayList list = new ArrayList();
									list.add(result.getData().getFriendsList());
									Bundle b = new Bundle();
									b.putParcelableArrayList("list", list);
									b.putLong("ot", newOt);
									Message message = new Message();
									message.setData(b);
									message.what = 1;
									message.arg1 = seq;
									mHandler.sendMessage(message);
								} else {
									// what 0 is a failure, and it carries no sequence because it
									// appends nothing.
									Message message = new Message();
									message.what = 0;
									mHandler.sendMessage(message);
								}
							} else {
								Message message = new Message();
								message.what = 2;
								message.arg1 = seq;
								mHandler.sendMessage(message);// 没更多
							}
						} else {// 错误 ，有哪里不对
							Message message = new Message();
							message.what = 0;
							mHandler.sendMessage(message);
						}
					}else { // 网络返回错
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					}
				} else { // 网络开始就断
					Message message = new Message();
					// what 3 means the network was down before the request.
					message.what = 3;
					mHandler.sendMessage(message);
				}
			}
		}).start();
		
	}
	public void setPosition(int position) {
		mPosition = position;
	}
	public void setListener(ScrollTabHolder listener) {
		mTabHolder = listener;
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
			Bundle bundle = msg.getData();
			List<Community_friendsList>  list=(List<Community_friendsList>) bundle.getParcelableArrayList("list").get(0);
			// A stale page is dropped, but the spinner is still reset.
			if (msg.arg1 == loadSeq) {
				ot = bundle.getLong("ot");
				mList.addAll(list);
			}
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);		
			mAdapter.notifyDataSetChanged();
			break;
		case 2:
			if (mFootView != null && msg.arg1 == loadSeq)
				mListView.removeFooterView(mFootView);
			break;
		case 3:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(R.string.network_disable);	
		default:
			break;
		}
		// Each message turns paging back on; returning false leaves it unconsumed.
		enableLoad = true;
		return false;
	}
	/**
	 * Estimates the screen height left below the rows, using 2 dimens plus 13dp plus 2 per row and
	 * skipping index 0. Example: dimen 60, density 3 gives 161 per row; with count 4,
	 * 1920-483-300-60 = 1077. The int += float truncates at each step.
	 */
	private int myHight() {
		if (!isAdded()) {
			return 0;
		}
		int itemHeight = 0;
		int count = mAdapter.getCount();
		for(int i=1;i<count;i++) {
			// 这里是列表item来自布局文件，是一个整体，所以我们通过获取每个item的高度，来确定整个listview的高度 ，第一个高度为header,固定高度
			itemHeight += getResources().getDimension(R.dimen.my_master_id_up_hight)
					+ getResources().getDimension(R.dimen.my_master_id_up_hight)
					+ 13 * VivaApplication.config.getDensity() + 2;
		}
		float header_h = getResources().getDimension(R.dimen.min_header_height);
		float listHeight = VivaApplication.config.getHeight() - itemHeight - header_h-20*VivaApplication.config.getDensity();
		return (int) listHeight;
	}
	/**
	 * Finds the first row with the same uid, copies its friends value, and refreshes the view even
	 * when no row matches.
	 */
	private synchronized void updata(Community_friendsList friendList,boolean isFans){
		for(int i =0;i<mList.size();i++){
			Community_friendsList cmb = mList.get(i);
			if(friendList.getUid()==cmb.getUid()){
				cmb.setFriends(friendList.getFriends());
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			int isFriend = data.getIntExtra("isFriend", -1);
			int uid = data.getIntExtra("uid", -1);
			int position = data.getIntExtra("isPosititon", -1);
			// The position must be in range and its uid must still match, in case the list changed
			// while the other screen was open.
			if(isFriend !=-1 && uid !=-1 && position !=-1 && position < mList.size() && uid == mList.get(position).getUid()){
				mList.get(position).setFriends(isFriend);
				mAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void hideHeader() {
		
	}
	/**
	 * Public form of the RestoreBroadCast reload from the first page.
	 */
	public void mListNotify() {
		if(mFootView!=null)
			mListView.removeFooterView(mFootView);
		ot = 0;
		isFinish = false;
		getData get = new getData();
		AppUtil.startTask(get, new Void[0]);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagerPosition) {
		
	}
}
