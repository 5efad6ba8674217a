/*
 * Lists subscription-set names as a menu and marks the row at lastSelect as current. The current
 * row gets a visible side marker and a selected, enabled title. Every other row is unselected and
 * enabled only if its set has children. A null data list counts as zero rows.
 */
package viva.ch.adapter.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.meta.guidance.SubscriptionSet;

public class DiscoverMenuAdapter extends BaseAdapter {

	/**
	 * Index of the highlighted row. It is public, and its new value shows only when rows are next
	 * rebound.
	 */
	public int lastSelect = 0;
	Context mContext;
	private ArrayList<SubscriptionSet> mData;

	public DiscoverMenuAdapter(Context context, ArrayList<SubscriptionSet> data,
			int select) {
		mContext = context;
		mData = data;
		lastSelect = select;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item;
		View view;
		if (convertView == null) {
			item = new Item();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_discover_menu_item, null);
			item.textView = (TextView) view
					.findViewById(R.id.discover_menu_title);
			item.left = (ImageView) view
					.findViewById(R.id.discover_menu_isSelect_left);
			view.setTag(item);
		} else {
			item = (Item) convertView.getTag();
			view = convertView;
		}

		// This reads mData directly; getCount returns 0 when mData is null, so getView is not
		// called in that case.
		final SubscriptionSet sub = mData.get(position);
		item.textView.setText(sub.getName());

		if (lastSelect == position) {
			item.textView.setSelected(true);
			item.textView.setEnabled(true);
			item.left.setVisibility(View.VISIBLE);
		} else {

			item.left.setVisibility(View.GONE);
			item.textView.setSelected(false);
			item.textView.setEnabled(false);
			// A set with a null or empty child list leaves its title disabled.
			if (sub.getChildren() != null && sub.getChildren().size() > 0) {
				item.textView.setEnabled(true);
			}

		}
		return view;
	}

	class Item {
		TextView textView;
		ImageView left;
	}

}
