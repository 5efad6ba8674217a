/*
 * Shows a paged list of users for one of the list kinds and the object id passed in the launching
 * intent. onCreate wires the views, adds a loading footer and starts getData, whose result
 * successed uses to fill mList and store the old and new timestamps. When scrolling stops with the
 * last row in view, loadMore fetches the next page on a plain thread using the stored
 * oldTimestamp. It then posts a Message whose what code handleMessage turns into appending rows,
 * removing the footer or showing a toast on the main thread. isFinish and enableLoad are shared by
 * these paths: the first stops paging after a short or empty page, the second blocks a second
 * request while one is running.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.UserList;
import viva.ch.meta.community.Community_friendsList;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.MasterTextView;
import viva.ch.widget.ToastUtils;

/**
 * 用户列表
 */
public class UserListActivity extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener, Handler.Callback {

	/**
	 * Set true after a page of fewer than 20 rows or a "no more data" reply, after which
	 * onScrollStateChanged asks for nothing more.
	 */
	private boolean isFinish = false;// 加载完成标记
	/**
	 * Cleared by loadMore before its thread starts and set back by handleMessage after every
	 * message code, so only one page request runs at a time.
	 */
	private boolean enableLoad = true;// 是否允许加载
	/**
	 * Built in onCreate with this activity as its callback, so messages sent from loadMore's
	 * thread are handled in handleMessage on the main thread.
	 */
	private Handler mHandler; // UI更新消息队列句柄
	/**
	 * Paging cursors copied from each successful response; the first request sends both, and
	 * loadMore sends oldTimestamp with 0 in place of the new one.
	 */
	private long oldTimestamp = 0;
	private long newTimestamp = 0;

	/**
	 * The adapter holds this same list instance, so it must only change on the main thread and be
	 * followed by notifyDataSetChanged.
	 */
	private List<Community_friendsList> mList = new ArrayList<Community_friendsList>();

	/**
	 * Values for invoke's type argument; onCreate gives 1 and 2 their own titles and 3 and 4 a
	 * shared title.
	 */
	public static int TYPE_FOLLOW = 1;  // 关注
	public static int TYPE_LIKE = 2;  // 点赞
	public static int TYPE_ARTICLE_RECOMMENDATION = 3; // 文章推荐人
	public static int TYPE_USER_RECOMMENDATION = 4; // 用户推荐

	/**
	 * Read from the intent extras in onCreate and sent with every request; mType is 0 when the
	 * extra is missing, which matches no title case.
	 */
	int mType = 0;
	String mObjid = "";

	/**
	 * Builds an explicit intent whose TYPE and OBJID extras onCreate reads back under the same
	 * keys.
	 */
	public static void invoke(Context context, int type, String objid) {
		Intent mInout = new Intent();
		mInout.setClass(context, UserListActivity.class);
		mInout.putExtra("TYPE", type);
		mInout.putExtra("OBJID", objid);
		context.startActivity(mInout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlist);

		Intent inout = getIntent();
		mType = inout.getIntExtra("TYPE", 0);
		mObjid = inout.getStringExtra("OBJID");

		btnBack = (Button) findViewById(R.id.userlist_back);
		TextView back = (TextView) findViewById(R.id.userlist_back_text);
		listView = (ListView) this.findViewById(R.id.userlist_listview);

		mProgressView = findViewById(R.id.sign_progressbar);

		failed_layout = (RelativeLayout) findViewById(R.id.activity_userlist_failed);
		netConnectionFailedImg = (ImageView) this.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) this.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		listView.setOnScrollListener(this);

		btnBack.setOnClickListener(this);

		switch (mType) {
			case 1:
				back.setText("关注用户");
				break;
			case 2:
				back.setText("点赞用户");
				break;
			case 3:
			case 4:
				back.setText("推荐用户");
				break;
			default:
				break;
		}

		// 列表加载更多
		mFootView = LayoutInflater.from(this).inflate(R.layout.comment_loading, null, false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
		listView.addFooterView(mFootView);

		mAdapter = new UserListAdapter(mList, this);
		listView.setAdapter(mAdapter);

		mHandler = new Handler(this);


		// First page request; on the first call both timestamps are still 0.
		AppUtil.startTask(new getData());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A null list returns before any timestamp or view changes. For 20 or more rows, paging stays
	 * open and the footer spinner is hidden; for 1 to 19 rows, the footer is removed and isFinish
	 * is set; for 0 rows, the list is hidden and the failed layout is shown. For example, 12 rows
	 * removes the footer, so reaching the end of the list starts no further load.
	 */
	private void successed(Result<UserList> result) {
		if (result.getData().getLists() == null) {
			return;
		}

		oldTimestamp = result.getData().getOldTimestamp();
		newTimestamp = result.getData().getNewTimestamp();

		failed_layout.setVisibility(View.GONE);

		if (!listView.isShown()) {
			mProgressView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		// Clearing first makes a retry replace the rows instead of adding the same users twice.
		if(mList.size() > 0){
			mList.clear();
		}
        mList.addAll(result.getData().getLists());

		enableLoad = true;

		if (mList.size() < 20 && mList.size() > 0) {
			mAdapter.notifyDataSetChanged();
			if (mFootView != null)
				listView.removeFooterView(mFootView);
			isFinish = true;
		} else if (mList.size() >= 20) {
			isFinish = false;
			mAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.GONE);
		} else if (mList.size() <= 0) {
			isFinish = true;
			listView.setVisibility(View.GONE);
			failed_layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs the first-page request off the main thread; onPostExecute runs on the main thread, so
	 * it can touch views directly.
	 */
	private class getData extends AsyncTask<Void, Void, Result<UserList>> {

		@Override
		protected Result<UserList> doInBackground(Void... params) {
			HttpHelper mHttpHelper = new HttpHelper();
			return  mHttpHelper.getUserList(mType, mObjid, oldTimestamp, newTimestamp);
		}

		@Override
		protected void onPostExecute(Result<UserList> result) {

			// Only code 0 with non-null data counts as success; a null result, a null data field
			// or any other code shows the failed layout instead.
			if (result != null && result.getData() != null && result.getCode() == 0) {
				mProgressView.setVisibility(View.GONE);
				successed(result);
			} else {
				mProgressView.setVisibility(View.GONE);
				failed_layout.setVisibility(View.VISIBLE);
			}
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text:
				if (NetworkUtil.isNetConnected(this)) {
					failed_layout.setVisibility(View.GONE);
					mProgressView.setVisibility(View.VISIBLE);
					AppUtil.startTask(new getData());
				} else {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
				break;
			case R.id.userlist_back:
				finish();
				break;

		}
	}

	private Button btnBack;
	private ListView listView;
	UserListAdapter mAdapter;
	private RelativeLayout failed_layout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;

	/**
	 * Refreshed on every onScroll call and equal to each other when the last row, counting the
	 * footer, is on screen. For example, first 5 + 8 visible = 13, which equals a total of 13.
	 */
	private int lastVisibleIndex;
	private int totcl;
	private View mProgressView; // 加载动画
	private TextView mCommentLoad;
	private CircularProgress mProgressBar;
	private View mFootView;// 加载更多foot

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totcl = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling has stopped, the end of the list is visible, paging is
		// not finished and no request is already running.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == totcl && !isFinish && enableLoad) {
			// foot参加加载动画
			if (NetworkUtil.isNetConnected(this)) {
				mCommentLoad.setText(R.string.dataloading);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				loadMore();
			} else {
				// When offline, the footer is reset and a toast is shown after 100 ms; enableLoad
				// stays true, so the next idle scroll at the end tries again.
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

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// enableLoad is cleared before the thread starts, so idle scroll events during the request
		// start nothing. Message codes: 1 means a page of 20 or more rows to append with paging
		// kept open; 4 means a shorter page, appended and then paging ends; 2 means missing or
		// empty rows, which ends paging; 0 means a null result or nonzero code; 3 means no
		// network.
		enableLoad = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtil.isNetConnected(UserListActivity.this)) {
					HttpHelper mHttpHelper = new HttpHelper();
					Result<UserList> result = mHttpHelper.getUserList(mType, mObjid, oldTimestamp, 0);
					if(result != null){
						if(result.getCode() == 0){
							if(result.getData() != null){
								if(result.getData().getLists() != null){
									if(result.getData().getLists().size() > 0){
										// 更新数据
										oldTimestamp = result.getData().getOldTimestamp();
										newTimestamp = result.getData().getNewTimestamp();
										// 刷新UI
										if(result.getData().getLists().size() < 20){
											// The page is wrapped in an outer list and stored
											// under the key "list", and handleMessage reads it
											// back with get(0) under the same key.
											List<List<Community_friendsList>> lists = new ArrayList<List<Community_friendsList>>();
											lists.add(result.getData().getLists());
											Bundle bundle = new Bundle();
											bundle.putParcelableArrayList("list", (ArrayList) lists);
											Message message = new Message();
											message.setData(bundle);
											message.what = 4;
											mHandler.sendMessage(message);
										}else {
											List<List<Community_friendsList>> lists = new ArrayList<List<Community_friendsList>>();
											lists.add(result.getData().getLists());
											Bundle bundle = new Bundle();
											bundle.putParcelableArrayList("list", (ArrayList) lists);
											Message message = new Message();
											message.setData(bundle);
											message.what = 1;
											mHandler.sendMessage(message);
										}
									}else {
										Message message = new Message();
										message.what = 2;
										mHandler.sendMessage(message);
									}
								}else {
									Message message = new Message();
									message.what = 2;   // 没有更多数据了
									mHandler.sendMessage(message);
								}
							}else {
								Message message = new Message();
								message.what = 2;   // 没有更多数据了
								mHandler.sendMessage(message);
							}
						}else {
							Message message = new Message();
							message.what = 0;   // 无数据提示信息
							mHandler.sendMessage(message);
						}
					}else {
						Message message = new Message();
						message.what = 0;   // 无数据提示信息
						mHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = 3;   // 未联网
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

    /**
     * Reads the activity's mList directly through listBean, so appended rows appear once
     * notifyDataSetChanged is called.
     */
    class UserListAdapter extends BaseAdapter{

        /**
         * Level values handed to both the progress bar and the title text by setCircleProgress,
         * one per level from 1 to 7.
         */
        private final int lvlOne = 114;
        private final int lvlTow = 399;
        private final int lvlThree = 855;
        private final int lvlFour = 1710;
        private final int lvlFive = 3420;
        private final int lvlSix = 5130;
        private final int lvlSeven = 10374;

		private List<Community_friendsList> listBean;
		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public UserListAdapter(List<Community_friendsList> listBean, Context mContext) {
			this.mContext = mContext;
			this.listBean = listBean;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listBean.size();
		}

		@Override
		public Object getItem(int i) {
			return listBean.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row id is simply its position.
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
			// reuses the holder instead of searching the views again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.user_list_item, null, false);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.master_icon_un);
				viewHolder.name = (TextView) convertView.findViewById(R.id.master_name_un);
				viewHolder.daren = (MasterTextView) convertView.findViewById(R.id.master_daren_un);
				viewHolder.bar = (CircleProgressBar) convertView.findViewById(R.id.me_layout_new_header_experience_un);
				viewHolder.upImage = (ImageView) convertView.findViewById(R.id.me_layout_new_header_upper_miter_un);
				viewHolder.bottomImage = (ImageView) convertView.findViewById(R.id.me_layout_new_header_middle_milter_un);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			/**
			 * 头像
			 */
			GlideUtil.loadUserImg(UserListActivity.this, listBean.get(position).getHeadIcon(),
					1, viewHolder.icon, listBean.get(position).getStatus());
			/**
			 * 背景
			 */
			GlideUtil.loadUserFGoods(UserListActivity.this, listBean.get(position).getGoods(), viewHolder.upImage, viewHolder.bottomImage);
			viewHolder.name.setText(listBean.get(position).getNickName());
			viewHolder.daren.setText(listBean.get(position).getTitle());
			setCircleProgress(viewHolder.daren, viewHolder.bar, position);
			// A fresh listener is set on each bind, capturing this position, so a recycled row
			// opens the profile of the user it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PersonalHomePageActivity.invoke(UserListActivity.this, listBean.get(position).getUid(), 20);
				}
			});
			return convertView;
		}

		class ViewHolder{
			ImageView icon;

			ImageView upImage;
			ImageView bottomImage;
			TextView name;
			MasterTextView daren;
			CircleProgressBar bar;
		}

        /**
         * 用于设置当前状态，有状态，没状态；外加设置进度条
         */
        private void setCircleProgress(MasterTextView masterTextView, CircleProgressBar bar,
                                       int position) {
            // Levels 0 and 1 share lvlOne, and 2 to 7 each use their own constant. Any status of 1
            // or less overrides the level with setCircleProgress(50, true) and -1 for the text.
            // For example, level 4 with status 3 passes 1710 to both views, while level 4 with
            // status 1 gives 50 and -1. Any other level changes neither view.
            if (listBean.get(position).getLvl() == 1
                    || listBean.get(position).getLvl() == 0) {
                if (listBean.get(position).getStatus() <= 1) {
                    bar.setCircleProgress(50, true);
                    masterTextView.setProgressNotUi(-1);
                } else {
                    bar.setSignleColor(lvlOne, false);
                    masterTextView.setProgressNotUi(lvlOne);
                }
            } else {
                if (listBean.get(position).getLvl() == 2) {
                    if (listBean.get(position).getStatus() <= 1) {
                        bar.setCircleProgress(50, true);
                        masterTextView.setProgressNotUi(-1);
                    } else {
                        bar.setSignleColor(lvlTow, false);
                        masterTextView.setProgressNotUi(lvlTow);
                    }
                } else if (listBean.get(position).getLvl() == 3) {
                    if (listBean.get(position).getStatus() <= 1) {
                        bar.setCircleProgress(50, true);
                        masterTextView.setProgressNotUi(-1);
                    } else {
                        bar.setSignleColor(lvlThree, false);
                        masterTextView.setProgressNotUi(lvlThree);
                    }
                } else if (listBean.get(position).getLvl() == 4) {
                    if (listBean.get(position).getStatus() <= 1) {
                        bar.setCircleProgress(50, true);
                        masterTextView.setProgressNotUi(-1);
                    } else {
                        bar.setSignleColor(lvlFour, false);
                        masterTextView.setProgressNotUi(lvlFour);
                    }
                } else if (listBean.get(position).getLvl() == 5) {
                    if (listBean.get(position).getStatus() <= 1) {
                        bar.setCircleProgress(50, true);
                        masterTextView.setProgressNotUi(-1);
                    } else {
                        bar.setSignleColor(lvlFive, false);
                        masterTextView.setProgressNotUi(lvlFive);
                    }
                } else if (listBean.get(position).getLvl() == 6) {
                    if (listBean.get(position).getStatus() <= 1) {
                        bar.setCircleProgress(50, true);
                        masterTextView.setProgressNotUi(-1);
                    } else {
                        bar.setSignleColor(lvlSix, false);
                        masterTextView.setProgressNotUi(lvlSix);
                    }
                } else if (listBean.get(position).getLvl() == 7) {
                    if (listBean.get(position).getStatus() <= 1) {
                        bar.setCircleProgress(50, true);
                        masterTextView.setProgressNotUi(-1);
                    } else {
                        bar.setSignleColor(lvlSeven, false);
                        masterTextView.setProgressNotUi(lvlSeven);
                    }
                }
            }
        }

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread. Every code ends by setting enableLoad true, and returning false
		// lets the Handler's own handleMessage run as well.
		switch (msg.what) {
			case 0:   //  数据加载失败
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				ToastUtils.instance().showTextToast(R.string.magnotexsit);
				break;
			case 1:   //  数据加载成功
				Bundle bundle = msg.getData();
				List<Community_friendsList> list = (List<Community_friendsList>) bundle.getParcelableArrayList("list").get(0);
				mList.addAll(list);
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				mAdapter.notifyDataSetChanged();
				break;
			// Ends paging and removes the footer without appending rows.
			case 2:   //  没有更多数据了
				if (mFootView != null)
					listView.removeFooterView(mFootView);
				isFinish = true;
				break;
			case 3:   //  加载中判断未联网
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				ToastUtils.instance().showTextToast(R.string.network_disable);
				break;
			// Appends the final short page, then removes the footer and stops paging in the same
			// step.
			case 4:  //   请求到数据在一页全部显示
				Bundle bundle1 = msg.getData();
				List<Community_friendsList> list1 = (List<Community_friendsList>)bundle1.getParcelableArrayList("list").get(0);
				mList.addAll(list1);
				if (mFootView != null)
					listView.removeFooterView(mFootView);
				isFinish = true;
				mAdapter.notifyDataSetChanged();
				break;
		}
		enableLoad = true;
		return false;
	}
}
