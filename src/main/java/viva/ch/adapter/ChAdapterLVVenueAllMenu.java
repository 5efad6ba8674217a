/*
 * Supplies a menu list of plain strings in which one position is marked as selected. Rows are
 * recycled through a ViewHolder stored in each view's tag. The selected row gets black text and a
 * visible dot, while the others get gray text and no dot. The selection starts at position 0 and
 * is changed through setSelectItem.
 */
package viva.ch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import viva.ch.R;

/**
 *      分类ListView
 */

public class ChAdapterLVVenueAllMenu extends BaseAdapter{

    private Context context;//运行上下文
    private String[] data;//运营数据的集合
    /**
     * Index of the highlighted row; 0 highlights the first entry until it is changed.
     */
    private int selectItem = 0;

    public ChAdapterLVVenueAllMenu(Context context, String[] data) {
        this.context = context;
        this.data = data;
    }

    public int getSelectItem() {
        return selectItem;
    }

    /**
     * Only stores the index. Rows already drawn keep their old style until getView runs for them
     * again, for example after notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        // data must be non-null, and an empty array gives no rows.
        return data.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        View view = null;

        // A view is built only when no recycled one is offered. Otherwise the holder saved in its
        // tag avoids repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.ch_item_lv_venueall, null);
            holder.tv_name = (TextView) view.findViewById(R.id.item_name);
            holder.iv_dot = (ImageView) view.findViewById(R.id.venue_IV_dot);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        //根据选中的状态改变样式
        if (position == selectItem) {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
            holder.iv_dot.setVisibility(View.VISIBLE);
        }else {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.gray));
            holder.iv_dot.setVisibility(View.GONE);
        }

        holder.tv_name.setText(data[position]);

        return view;
    }

    static class ViewHolder{
        private TextView tv_name;
        private ImageView iv_dot;
    }

}
