/*
 * Supplies read-only tag views to a FlowLayout from a Subscription list. Each view uses the same
 * item layout as the editable adapter but always hides the delete icon. setData replaces the list,
 * substituting an empty list for null, and notifies observers so the layout rebuilds.
 */
package viva.ch.widget.flowlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.meta.guidance.Subscription;

/**
 * 未订阅分组中标签的适配器（用于 FlowLayout）
 */
public class HotInterestAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Never null: it starts empty and setData replaces null with an empty list, so getCount needs
     * no check.
     */
    private List<Subscription> mList = new ArrayList<Subscription>();

    public HotInterestAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Subscription> list) {
        mList = list == null ? new ArrayList<Subscription>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Subscription getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; FlowLayout never offers one to reuse.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mag_item, parent, false);
        TextView tvTag = (TextView) view.findViewById(R.id.tv_interest_item);
        ImageView delIv = (ImageView) view.findViewById(R.id.interest_del_iv);
        // Hidden every time, because the shared layout also contains the delete icon used by
        // FlowItemAdapter.
        delIv.setVisibility(View.GONE);
        tvTag.setText(getItem(position).getName());
        return view;
    }
}
