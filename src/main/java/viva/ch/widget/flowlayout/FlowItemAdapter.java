/*
 * Supplies tag views for a DragFlowLayout from a list of Subscription objects. The first
 * noSwapCount positions are fixed. In editable mode every other tag shows a delete icon; clicking
 * it sends what 5 with the position in arg1 to InterestConfig.mHandler, while fixed tags are
 * greyed. exchange moves an entry within the same list, sets InterestConfig.isEdited, and notifies
 * observers so the layout rebuilds its children.
 */
package viva.ch.widget.flowlayout;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.app.InterestConfig;
import viva.ch.meta.guidance.Subscription;

/**
 * 已订阅标签的适配器（用于 DragFlowLayout）。编辑状态下可移动的标签显示删除按钮，
 * 点击后以 what 5、arg1 为位置通知 InterestConfig.mHandler。
 */
public class FlowItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<Subscription> mList;
    private int manageDataType;
    private int noSwapCount;
    private boolean isEditable = false;

    /**
     * Stores the caller's list reference, so exchange also reorders the caller's list.
     */
    public FlowItemAdapter(Context context, List<Subscription> list) {
        mContext = context;
        mList = list;
    }

    /** 设置管理类型和头部不可移动的标签数 */
    public void setInitData(int type, int noSwapCount) {
        this.manageDataType = type;
        this.noSwapCount = noSwapCount;
    }

    public int getNoSwapCount() {
        return noSwapCount;
    }

    public List<Subscription> getChannelList() {
        return mList;
    }

    public void setData(List<Subscription> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Does not notify; views change only at the next setData, notifyDataChanged or exchange.
     */
    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public boolean getEditable() {
        return isEditable;
    }

    /** 把 from 位置的标签移到 to 位置 */
    public void exchange(int from, int to) {
        // A null list or any out-of-range index leaves the list untouched.
        if (mList == null || from < 0 || to < 0 || from >= mList.size() || to >= mList.size()) {
            return;
        }
        // This is remove-then-insert, not a swap, so the items in between shift by one. Moving
        // from 1 to 3 in [A,B,C,D] gives [A,C,D,B].
        Subscription item = mList.remove(from);
        mList.add(to, item);
        InterestConfig.isEdited = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Subscription getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean cantDrag(int position) {
        return position < noSwapCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; FlowLayout passes null for convertView anyway.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mag_item, parent, false);
        TextView tvTag = (TextView) view.findViewById(R.id.tv_interest_item);
        ImageView delIv = (ImageView) view.findViewById(R.id.interest_del_iv);
        Subscription subscription = getItem(position);
        tvTag.setText(subscription.getName());
        if (isEditable && !cantDrag(position)) {
            delIv.setVisibility(View.VISIBLE);
            delIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InterestConfig.mHandler != null) {
                        Message message = Message.obtain();
                        // The position is captured when the view is built. Every change rebuilds
                        // the views, so the captured position matches the current order.
                        message.arg1 = position;
                        message.what = 5;
                        InterestConfig.mHandler.sendMessage(message);
                    }
                }
            });
        } else {
            delIv.setVisibility(View.GONE);
            if (isEditable) {
                // In edit mode, fixed tags are shown grey to mark them as not removable.
                tvTag.setTextColor(Color.parseColor("#999999"));
            }
        }
        return view;
    }
}
