/*
 * Shows two expandable groups, owned props and props for sale, packing each list into rows of up
 * to three cells. setData splits both lists into PropertyLineItems rows and refreshes the list.
 * getChildView binds a row's three cells and hides the slots that hold no prop. Clicking a cell
 * marks its prop selected and hands it to the fragment given at construction through setMiter.
 */
package viva.ch.fragment.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.fragment.me.data.PropertyItemBean;
import viva.ch.fragment.me.data.PropertyLineItems;
import viva.ch.glideutil.GlideUtil;

/**
 * 道具商店列表：组 0 已拥有的道具，组 1 可购买的道具，每行三个。点一个道具交给 PropertyShopFragment.setMiter 试戴或取下.
 */
public class PropertyShopAdapter extends BaseExpandableListAdapter {

    /**
     * This is the number of cells per row. It must match the length of CELL_IDS and the three
     * slots of PropertyLineItems that getChildView reads.
     */
    private static final int ITEMS_PER_LINE = 3;
    private static final int[] CELL_IDS = { R.id.me_property_item_one, R.id.me_property_item_two,
            R.id.me_property_item_three };

    private Context mContext;
    private PropertyShopFragment mFragment;
    /**
     * Both lists start empty, so each group has 0 rows until setData is called.
     */
    private List<PropertyLineItems> mBoughtLines = new ArrayList<PropertyLineItems>();
    private List<PropertyLineItems> mBuyLines = new ArrayList<PropertyLineItems>();

    public PropertyShopAdapter(Context context, PropertyShopFragment fragment) {
        this.mContext = context;
        this.mFragment = fragment;
    }

    /**
     * Replaces both groups at once: owned rows get buy flag 1 and store rows get flag 0. A null
     * list gives an empty group.
     */
    public void setData(List<PropertyItemBean> boughtItems, List<PropertyItemBean> buyItems) {
        mBoughtLines = toLines(boughtItems, 1);
        mBuyLines = toLines(buyItems, 0);
        notifyDataSetChanged();
    }

    private List<PropertyLineItems> toLines(List<PropertyItemBean> items, int buyFlag) {
        List<PropertyLineItems> lines = new ArrayList<PropertyLineItems>();
        if (items == null) {
            return lines;
        }
        // Steps through the list three items at a time, so a short last row leaves its unused
        // slots null. For example, 7 items give rows [0,1,2], [3,4,5] and [6], with slots two and
        // three of the last row empty.
        for (int i = 0; i < items.size(); i += ITEMS_PER_LINE) {
            PropertyLineItems line = new PropertyLineItems();
            line.mBuyFlag = buyFlag;
            line.setmPropertyOne(items.get(i));
            if (i + 1 < items.size()) {
                line.setmPropertyTwo(items.get(i + 1));
            }
            if (i + 2 < items.size()) {
                line.setmPropertyThree(items.get(i + 2));
            }
            lines.add(line);
        }
        return lines;
    }

    /**
     * Group 0 reads the owned rows; every other position reads the store rows.
     */
    private List<PropertyLineItems> lines(int groupPosition) {
        return groupPosition == 0 ? mBoughtLines : mBuyLines;
    }

    @Override
    public int getGroupCount() {
        // Both group headers are shown even when a group has no rows.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return lines(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return lines(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are row positions within a group, so they repeat across groups and shift when the
        // data changes; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Whole rows are not selectable; clicks are handled per cell by the listeners that
        // bindCell sets.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header views are recycled between the two groups, so the title is set again on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.me_property_group_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.me_property_group_title);
        title.setText(groupPosition == 0 ? "我的道具" : "道具商店");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.me_property_line_item, parent, false);
        }
        // convertView may come from another row or group, so all three cells are rebound,
        // including those that are now empty.
        PropertyLineItems line = lines(groupPosition).get(childPosition);
        PropertyItemBean[] items = { line.getmPropertyOne(), line.getmPropertyTwo(), line.getmPropertyThree() };
        for (int i = 0; i < ITEMS_PER_LINE; i++) {
            bindCell(convertView.findViewById(CELL_IDS[i]), items[i]);
        }
        return convertView;
    }

    private void bindCell(View cell, final PropertyItemBean item) {
        // INVISIBLE, unlike GONE, keeps the cell's space, so a short last row stays aligned with
        // the full rows above. The listener is cleared so a recycled cell cannot act on a prop it
        // showed before.
        if (item == null) {
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        cell.setSelected(item.isSelected);
        ((TextView) cell.findViewById(R.id.me_property_item_name)).setText(item.mName);
        // 已拥有的显示“已拥有”，未购买的显示价格（金币）
        ((TextView) cell.findViewById(R.id.me_property_item_price)).setText(item.isBought ? "已拥有" : item.mValue + "金币");
        GlideUtil.loadImage(mContext, item.mImageUrl, 1.0f, 0, (ImageView) cell.findViewById(R.id.me_property_item_image), null);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prop is marked selected before the fragment is told, so the next rebind
                // shows it selected.
                if (!item.isSelected) {
                    item.isSelected = true;
                }
                // The prop object itself is passed, so any change the fragment makes to it appears
                // the next time this row is bound.
                mFragment.setMiter(item);
            }
        });
    }
}
