/*
 * Shows a pull-to-refresh list of topic blocks. Opening the screen fetches with a refresh request
 * when the network is up and a plain request otherwise, and also sends a background report. Each
 * fetched list is split so the first 20 blocks show and the rest are held in memory. Load-more
 * never hits the network: HttpTask answers it with a code-1 result, and success then moves up to
 * 20 held blocks into view. Code 0 rebuilds the list and any other code goes to fail, which does
 * nothing.
 */
package viva.ch.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Iterator;

import viva.ch.R;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.XListView;

/**
 * 精彩无限
 */
public class WonderfulPartyFragment extends BaseFragment implements XListView.IXListViewListener, XListView.OnXScrollListener {

	private XListView wListView;
	/**
	 * Last fetched list; setShowData empties it while moving its blocks out.
	 */
	private ArrayList<TopicBlock> mTotalList = new ArrayList<TopicBlock>();
	private static final int mShowDataCount = 20;
	private static final int mLoadMoreCount = 20;
	/**
	 * Blocks fetched but not yet shown, taken from the front by addDataLogic.
	 */
	private ArrayList<TopicBlock> mLoadMoreList = new ArrayList<TopicBlock>();
	/**
	 * The adapter is built on this list, so setShowData refills it in place.
	 */
	private ArrayList<TopicBlock> mShowData = new ArrayList<TopicBlock>();

	private TopicInfoListAdapter topicInfoListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setText(R.string.me_wonderful_party);
		back_image.setVisibility(View.VISIBLE);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_wonderful_party, null);

		wListView = (XListView) view.findViewById(R.id.wonderful_party_listview);
		wListView.setXListViewListener(this);// 设置刷新和加载更多的监听器
		wListView.setOnScrollListener(this);
		wListView.setPullLoadEnable(true);
		wListView.setPullRefreshEnable(true);

		boolean isNetAvailable = NetworkUtil.isNetConnected(getActivity());
		if (isNetAvailable) {
			AppUtil.startTask(new HttpTask(), "refresh");
		} else {
			AppUtil.startTask(new HttpTask(), "");
		}
		
		// Runs through AppUtil.startUnImportTask; its result is not used.
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				HttpHelper httpHelper = new HttpHelper();
				httpHelper.sendWonderfulPartyData("");
			}
		});

		return view;
	}

	public void success(Result<TopicInfo> result, boolean boo) {
		// Refresh is stopped in both branches because success answers refresh and load-more tasks
		// alike.
		wListView.stopRefresh();
		if (boo) {
			mTotalList = result.getData().getTopicBlockList();
			this.setShowData(mTotalList);
			topicInfoListAdapter = new TopicInfoListAdapter(getActivity(), mShowData, "", null);
			wListView.setAdapter(topicInfoListAdapter);
			// With 15 fetched blocks none are held, so pull-load is switched off; only
			// onCreateView switches it on again.
			if (mLoadMoreList.isEmpty()) {
				wListView.setPullLoadEnable(false);
			}
		} else {
			addDataLogic();
		}
	}

	private void addDataLogic() {
		// Before the first successful fetch there is no adapter, so load-more only ends its
		// spinner.
		if (topicInfoListAdapter == null) {
			wListView.stopLoadMore();
			return;
		}
		// At most 20 blocks per load; with 25 held, the first load moves 20 and the second the
		// last 5.
		int loadCount = Math.min(mLoadMoreCount, mLoadMoreList.size());
		Iterator<TopicBlock> itr = mLoadMoreList.iterator();
		ArrayList<TopicBlock> loadingCartlist = new ArrayList<TopicBlock>();
		for (int i = 0; i < loadCount && itr.hasNext(); i++) {
			TopicBlock tempTopicBlock = itr.next();
			// Each block goes in at index 1, after the first shown block, so a batch lands
			// reversed: held A, B, C give [first, C, B, A, ...]. mShowData is not empty here,
			// since blocks are held only when more than 20 were fetched.
			mShowData.add(1, tempTopicBlock);
			loadingCartlist.add(tempTopicBlock);
			itr.remove();
		}
		// The same batch is also handed to the adapter's appendData before the list redraws.
		topicInfoListAdapter.appendData(loadingCartlist, false);
		topicInfoListAdapter.notifyDataSetChanged();

		wListView.stopLoadMore();
	}

	/**
	 * This splits mList: the first 20 blocks go to mShowData, the rest move to mLoadMoreList, and
	 * mList ends up empty. With 45 blocks, 20 are shown and 25 are kept for load-more. Earlier
	 * leftovers in mLoadMoreList are dropped first.
	 */
	private void setShowData(ArrayList<TopicBlock> mList) {
		if (mList != null) {
			if (mShowData.size() > 0) {
				mShowData.clear();
			}
			mLoadMoreList.clear();
			TopicBlock tempTopicBlock = null;
			Iterator itr = mList.iterator();
			if (mList.size() > mShowDataCount) {
				for (int i = 0; i < mShowDataCount && itr.hasNext(); i++) {
					tempTopicBlock = (TopicBlock) itr.next();
					mShowData.add(i, tempTopicBlock);
					itr.remove();
				}
			} else {
				while (itr.hasNext()) {
					tempTopicBlock = (TopicBlock) itr.next();
					mShowData.add(tempTopicBlock);
					itr.remove();
				}
			}

			if (mList.size() > 0) {
				if (mLoadMoreList.size() <= 0) {
					while (itr.hasNext()) {
						tempTopicBlock = (TopicBlock) itr.next();
						mLoadMoreList.add(tempTopicBlock);
						itr.remove();
					}
				}
			}
		}
	}

	public void fail(Result<TopicInfo> result) {
	}

	class HttpTask extends AsyncTask<String, Void, Result<TopicInfo>> {

		@Override
		protected Result<TopicInfo> doInBackground(String... args) {
			// "loadmore" makes no request and yields code 1; "refresh" calls
			// getWonderfulPartyList(true) and any other value calls it with false.
			String isLoadMore = args[0];
			Result<TopicInfo> result;
			if (!"loadmore".equals(isLoadMore)) {
				HttpHelper httpHelper = new HttpHelper();
				if ("refresh".equals(isLoadMore)) {
					result = httpHelper.getWonderfulPartyList(true);
				} else {
					result = httpHelper.getWonderfulPartyList(false);
				}
			} else {
				result = new Result<TopicInfo>();
				result.setCode(1);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			if (result.getCode() == 0) {
				success(result, true);
			} else if (result.getCode() == 1) {
				success(result, false);
			} else {
				fail(result);
			}
		}
	}

	@Override
	public void onRefresh(XListView xlistview) {
		AppUtil.startTask(new HttpTask(), "refresh");
	}

	@Override
	public void onLoadMore(XListView xlistview) {
		// Load-more reads only blocks held in memory, never the server.
		AppUtil.startTask(new HttpTask(), "loadmore");
	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

}
