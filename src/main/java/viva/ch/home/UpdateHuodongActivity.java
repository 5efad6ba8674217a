/*
 * Starts one background request in onCreate that fetches the party list, then in onPostExecute
 * either shows the empty text or fills the list with an adapter built from the returned topic
 * blocks; the back button finishes the activity and onDestroy cancels the pending task.
 */
package viva.ch.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;

/**
 * 新版本的活动页（引导页的“活动”按钮打开）：列出当前的精彩活动，点一项打开它。
 */
public class UpdateHuodongActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ListView mListView;
	private TextView mEmpty;
	private LoadTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_huodong);
		findViewById(R.id.update_huodong_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.update_huodong_list);
		mEmpty = (TextView) findViewById(R.id.update_huodong_empty);
		mTask = new LoadTask();
		AppUtil.startTask(mTask);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.update_huodong_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so the views are not touched after
			// the activity is gone.
			mTask.cancel(true);
		}
		super.onDestroy();
	}

	private class LoadTask extends AsyncTask<Object, Void, Result<TopicInfo>> {

		@Override
		protected Result<TopicInfo> doInBackground(Object... params) {
			return new HttpHelper().getWonderfulPartyList(true);
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			ArrayList<TopicBlock> blocks = null;
			// Only code 0 with non-null data counts as success; a null result, any other code or
			// missing data leaves blocks null.
			if (result != null && result.getCode() == 0 && result.getData() != null) {
				blocks = result.getData().getTopicBlockList();
			}
			// A failed request and an empty block list end the same way, with only the empty text
			// shown.
			if (blocks == null || blocks.isEmpty()) {
				mEmpty.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				return;
			}
			mEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(new TopicInfoListAdapter(UpdateHuodongActivity.this, blocks, "", true));
		}
	}
}
