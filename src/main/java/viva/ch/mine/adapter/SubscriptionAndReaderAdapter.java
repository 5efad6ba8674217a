/*
 * Adapts a list of friends to a list widget, inflating one row layout per new view and handing
 * each row its item and its position. The adapter keeps the caller's list reference, so changes to
 * that list appear only after notifyDataSetChanged.
 */
package viva.ch.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.R;
import viva.ch.meta.community.Community_friendsList;
import viva.ch.mine.template.TemplateSubscriptionAndReaderView;

/**
 * 关注/粉丝列表：每行一个 TemplateSubscriptionAndReaderView，位置作为它回报 changeList 的序号.
 */
public class SubscriptionAndReaderAdapter extends BaseAdapter {

    private Context mContext;
    private List<Community_friendsList> mList;

    public SubscriptionAndReaderAdapter(Context context, List<Community_friendsList> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the stored element directly; position must be below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views skip inflation and are rebound with the current item. The layout root
            // must be a TemplateSubscriptionAndReaderView for the cast that follows, and the
            // position is passed as both index arguments of getData.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.template_subscription_and_reader, parent, false);
        }
        ((TemplateSubscriptionAndReaderView) convertView).getData(mList.get(position), position, position);
        return convertView;
    }
}
