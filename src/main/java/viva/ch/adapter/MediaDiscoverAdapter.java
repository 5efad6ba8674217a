/*
 * Feeds a list of Subscription items into list rows: each row is inflated from one layout whose
 * root view must implement TopicFragmentData, and binding is handed to that view's getData.
 */
package viva.ch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.guidance.Subscription;

public class MediaDiscoverAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<Subscription> mAllItems;
	public MediaDiscoverAdapter(Context context,ArrayList<Subscription> mArrayList){
		mContext = context;
		mAllItems = mArrayList;
	}
	
	@Override
	public int getCount() {
		return mAllItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only a fresh row is inflated and a recycled one is reused as is; either way its root is
		// cast to TopicFragmentData below, so the layout root must implement it.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_media_discover_item,null);
		}		
		Subscription subscription = mAllItems.get(position);
		((TopicFragmentData) convertView).getData(subscription,-1,position);
		return convertView;
	}

}
