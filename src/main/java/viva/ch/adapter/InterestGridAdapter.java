/*
 * Backs a four-column grid of subscription cells for one section of the interest list. In edit
 * mode each cell shows a check box, and tapping the cell toggles it. Checked items are kept in
 * mChecked, and mZcount tracks how many of them are of type 1 or 8. The total count handed in by
 * the list adapter limits how many of those can be checked. Outside edit mode a tap goes to the
 * grid-click listener instead. The row count is worked out once in the constructor, so the
 * last-row styling follows the list's size at that moment.
 */
package viva.ch.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.meta.guidance.Subscription;
import viva.ch.widget.ToastUtils;

public class InterestGridAdapter extends BaseAdapter {

    private ArrayList<Subscription> mItems;
    private Context mContext;
    /**
     * Number of checked items of type 1 or 8 in this grid; it rises and falls with each accepted
     * check change of such an item.
     */
    private int mZcount = 0 ;
    /**
     * Items whose boxes are on. getView reads it to restore each recycled cell's check, and the
     * check listener adds to it and removes from it.
     */
    private ArrayList<Subscription> mChecked = new ArrayList<Subscription>();
    /**
     * Total handed in by the list adapter; it is used only in the check limit inside getView.
     */
    private int mZixunCount = 0;
    private int startPostion;
    private boolean mEditable;
    /**
     * Number of rows in a four-column layout, used to find the cells of the last row.
     */
    private int lines = 0;
    private int mBackgroundResource;
    private OnItemCheckedChangeListener mListener;
    private InterestListAdapter.OnGridItemClickListener mOnGridItemClickListener;

    public InterestGridAdapter(ArrayList<Subscription> items, Context context,
            boolean editable, int count, InterestListAdapter.OnGridItemClickListener listener) {
        super();
        this.mItems = items;
        this.mContext = context;
        this.mEditable = editable;
        this.mZixunCount = count;
        this.mOnGridItemClickListener = listener;
        mBackgroundResource = R.drawable.last_channel_item_selector;
        if (mItems != null && mItems.size() > 0) {

            // Row count rounded up: with 10 items, 10 / 4 gives 2, and the remainder of 2 adds a
            // third row.
            lines = (mItems.size() / 4);
            lines = mItems.size() % 4 >0 ? lines+1:lines;
            if((lines*4) == mItems.size()){
                startPostion = Math.max(0, mItems.size()-4);
            }else if((lines*4) > mItems.size()){
                startPostion = Math.max(mItems.size()-(lines*4-mItems.size()), mItems.size()-4);
            }else if((lines*4) < mItems.size()){
                startPostion = Math.max(mItems.size()-(mItems.size()-lines*4), mItems.size()-4);
            }
            
        }

    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        RelativeLayout view = (RelativeLayout) convertView;
        Holder holder;
        final Subscription item = (Subscription) getItem(position);
        if (view == null) {
            view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.order_grid_item, null);
            holder = new Holder();
            holder.name = (TextView) view
                    .findViewById(R.id.fragment_order_grid_item_textview);
            holder.updateImage = (ImageView) view
                    .findViewById(R.id.fragment_order_grid_item_update_imageview);
            holder.checkBox = (CheckBox) view
                    .findViewById(R.id.fragment_order_grid_item_delete_checkbox);
            // The background the cell was inflated with is kept once per cell, so cells outside
            // the last row can be given it back after recycling.
            holder.defaultBackground = view.getBackground();
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        final Holder tempHolder = holder;

        if (item.isIsupdated()) {
            tempHolder.updateImage.setVisibility(View.VISIBLE);
        } else {
            tempHolder.updateImage.setVisibility(View.GONE);
        }

        // Cells in the last row get the selector background and the rest get their own background
        // back. With 10 items and 3 rows that is positions 8 and 9. Both branches set it because a
        // recycled cell may have held the other kind.
        if(position >= (lines-1)*4){
            view.setBackgroundResource(mBackgroundResource);
        } else {
            view.setBackgroundDrawable(holder.defaultBackground);
        }

        // Type -1 items always show their name as selected. In edit mode they also get no check
        // box, so they cannot be checked.
        if (item.getType() == -1) {
            holder.name.setSelected(true);
        }
        holder.name.setText(item.getName());
        if (isEditable()) {
            if (item.getType() == -1) {
                holder.name.setSelected(true);
                tempHolder.checkBox.setVisibility(View.GONE);
            } else {
                tempHolder.checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            tempHolder.checkBox.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind because cells are recycled. It must capture the
        // item now shown, not the one the cell was first built for. The box shows the item's own
        // check, whether the cell is new or held another item.
        tempHolder.checkBox.setOnCheckedChangeListener(null);
        tempHolder.checkBox.setChecked(mChecked.contains(item));
        tempHolder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            final CompoundButton buttonView,
                            final boolean isChecked) {

                        // A check of a type 1 or 8 item is refused when the total minus those
                        // already checked is 5 or less. With a total of 9, the first four checks
                        // pass (9 - 3 = 6 at the fourth), and the fifth sees 9 - 4 = 5 and is
                        // refused. Unchecks always pass.
                        if (!((item.getType() == 1 || item.getType() == 8)
                                && mZixunCount > 0
                                && isChecked
                                && mZixunCount - mZcount <= 5)) {
                            // The outside listener hears of the change before mChecked and mZcount
                            // are updated.
                            if (mListener != null) {
                                mListener.onCheckedChanged(item, isChecked);
                            }
                            if (isChecked) {
                                mChecked.add(item);
                                if (item.getType() == 1 || item.getType() == 8) {
                                    mZcount++;
                                }
                            } else {
                                mChecked.remove(item);
                                if (item.getType() == 1 || item.getType() == 8) {
                                    mZcount--;
                                }
                            }

                        } else {
                            // The box is turned off with its listener detached, so the revert does
                            // not run this handler again. The same listener is then put back.
                            tempHolder.checkBox.setOnCheckedChangeListener(null);
                            tempHolder.checkBox.setChecked((false));
                            tempHolder.checkBox.setOnCheckedChangeListener(this);
                            ToastUtils.instance()
                                    .showTextToast("频道关注不能少于4个");
                        }
                    }
                });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode a tap on the cell toggles the box, which runs the check listener
                // above with all its rules.
                if (mEditable) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                    }
                } else {
                    if (mOnGridItemClickListener != null)
                        mOnGridItemClickListener.onGridItemClick(item, position);
                }
            }
        });
        return view;
    }

    /**
     * View references for one cell, kept in the cell's tag, plus the cell's original background.
     */
    class Holder {
        TextView name;
        ImageView updateImage;
        CheckBox checkBox;
        Drawable defaultBackground;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(final boolean editable) {
        this.mEditable = editable;
    }

    public void setOnCheckChangeListener(final OnItemCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * Told of each accepted check change, with the item and its new state. Refused checks never
     * reach it.
     */
    public interface OnItemCheckedChangeListener{
        public void onCheckedChanged(Subscription item, boolean isChecked);
    }
}
