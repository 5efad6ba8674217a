/*
 * Shows a list of record set groups, one TopicBlock per row, each drawn by a RecordSetGroupLayout.
 * The adapter loads one typeface and holds one operate listener, and hands both to every row as it
 * is bound, along with a false flag.
 */
package viva.ch.mine.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.R;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.recordset.widget.RecordSetGroupLayout;
import viva.ch.recordset.widget.RecordSetItemLayout;

public class RecordSetTabAdapter extends BaseAdapter {

    private List<TopicBlock> mList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private RecordSetItemLayout.OnOperateRecordListener mListener;

    private Typeface tf;

    public RecordSetTabAdapter(Context context, List<TopicBlock> data) {
        this.mContext = context;
        this.mList = data;

        tf = Typeface.createFromAsset(mContext.getAssets(),  "fonts/FZSSJW.TTF");
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Rows bound earlier keep the previous listener until they are bound again.
     */
    public void setListener(RecordSetItemLayout.OnOperateRecordListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is only one row layout, so any recycled view can be rebound without a type check.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_record_set_group, null, false);
        }
        ((RecordSetGroupLayout) convertView).setData(mList.get(position), false, mListener,tf);

        return convertView;
    }

}
