/*
 * Shows a list of topic items as single text lines, each title prefixed according to the item's
 * action code.
 */
package viva.ch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.meta.topic.TopicItem;

public class HistoryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TopicItem> list;
    private final LayoutInflater mInflater;

    public HistoryAdapter(Context context, ArrayList<TopicItem> list) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty one here.
        return list == null ? 0 : list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicItem listItem = list.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_history, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.item_history_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Null or empty titles fall back to the placeholder 标题为空, so a row is never blank.
        String title = "标题为空";
        if (listItem.getTitle() != null && !listItem.getTitle().equals("")) {
            title = listItem.getTitle();
        }
        // Actions 16 and 17 get the 话题 prefix and 102 the 图集 prefix. 111 wraps the title in << >>,
        // and any other action shows the bare title.
        if (listItem.getAction() == 16 || listItem.getAction() == 17) {
            viewHolder.text.setText("话题:" + title);//话题
        } else if (listItem.getAction() == 102) {
            viewHolder.text.setText("图集:" + title);//图集
        } else if (listItem.getAction() == 111) {
            viewHolder.text.setText("<<" + title + ">>");
        } else {
            viewHolder.text.setText("" + title);
        }
        // The color is applied on every bind, so reused rows always end up with the same text
        // color.
        viewHolder.text.setTextColor(Color.parseColor("#333333"));

        return convertView;
    }

    /**
     * Holder for the single title view, stored in the row's tag.
     */
    class ViewHolder {

        TextView text;
    }
}
