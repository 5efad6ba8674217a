/*
 * Loads hot search words in a grid and hands a tapped word to the host activity. onAttach keeps
 * the activity as the listener only if it implements SearchKeyItemClickListener. onCreateView
 * builds the grid and starts KeyTask, whose onPostExecute replaces mKeys and refreshes the
 * adapter. mKeys is shared by the click handler and KeyAdapter. cancelTask, which onDestroyView
 * also runs, stops a pending request.
 */
package viva.ch.fragment.search;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.search.SearchKeyModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;

/**
 * 搜索页的热门搜索词：点一个词交给宿主（SearchKeyItemClickListener）去搜索。
 */
public class SearchKeyExFragment extends BaseFragment {

	/**
	 * 点了一个搜索词
	 */
	public interface SearchKeyItemClickListener {
		void onSearchKeyItemClick(String key);
	}

	/**
	 * The list is final and changed in place, so the adapter and the click handler always read the
	 * current words after each load.
	 */
	private final ArrayList<SearchKeyModel> mKeys = new ArrayList<SearchKeyModel>();
	private KeyAdapter mAdapter;
	private KeyTask mTask;
	/**
	 * Stays null when the host does not implement the interface; taps then do nothing.
	 */
	private SearchKeyItemClickListener mListener;

	public static SearchKeyExFragment newInstance() {
		return new SearchKeyExFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SearchKeyItemClickListener) {
			mListener = (SearchKeyItemClickListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_key, container, false);
		GridView grid = (GridView) view.findViewById(R.id.search_key_grid);
		mAdapter = new KeyAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (mListener != null) {
					// position can index mKeys directly because KeyAdapter reports mKeys.size() as
					// its count.
					mListener.onSearchKeyItemClick(mKeys.get(position).getName());
				}
			}
		});
		// Every new view starts a fresh request, so coming back to this fragment reloads the
		// words.
		mTask = new KeyTask();
		AppUtil.startTask(mTask);
		return view;
	}

	/** 取消还没回来的搜索词请求 */
	public void cancelTask() {
		if (mTask != null) {
			// cancel(true) may interrupt the running request, and AsyncTask does not call
			// onPostExecute for a cancelled task.
			mTask.cancel(true);
			mTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		cancelTask();
		super.onDestroyView();
	}

	private class KeyTask extends AsyncTask<Object, Void, Result<ArrayList<SearchKeyModel>>> {

		@Override
		protected Result<ArrayList<SearchKeyModel>> doInBackground(Object... params) {
			return new HttpHelper().getSearchKeys();
		}

		@Override
		protected void onPostExecute(Result<ArrayList<SearchKeyModel>> result) {
			// A null mAdapter means no view was created. A null result or null data keeps the
			// words already shown.
			if (result == null || result.getData() == null || mAdapter == null) {
				return;
			}
			// Clearing and then adding replaces the contents in place instead of swapping the list
			// object.
			mKeys.clear();
			mKeys.addAll(result.getData());
			mAdapter.notifyDataSetChanged();
		}
	}

	private class KeyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return mKeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The item layout's root is a TextView, so a recycled view is cast straight back.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_search_key_item,
						parent, false);
			}
			SearchKeyModel key = mKeys.get(position);
			tv.setText(key.getName());
			// 标记的词（isMark）显示为选中色
			tv.setSelected(key.isMark());
			return tv;
		}
	}
}
