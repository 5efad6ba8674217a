/*
 * Groups a flat subscription list into titled sections and shows each section as a row holding a
 * grid of its items. The constructor buckets the items by type into InterestItem sections. It also
 * counts the items of types -1, 1, 8 and 10, and that count goes to every grid adapter to limit
 * its checks. Grid adapters are built lazily for each row and kept, so check state lasts as long
 * as the adapter does. Switching edit mode throws them away. The grid-click and check listeners
 * handed to the constructor are passed on to every grid.
 */
package viva.ch.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.meta.InterestItem;
import viva.ch.meta.guidance.Subscription;

public class InterestListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    private Context mContext;
    private ArrayList<InterestItem> mData = new ArrayList<InterestItem>();
    private OnGridItemClickListener mOnGridItemClickListener;
    private InterestGridAdapter.OnItemCheckedChangeListener onCheckListener;
    private boolean mEditAble;
    /**
     * Grid adapters keyed by row position, so each row reuses its own adapter.
     */
    private SparseArray<InterestGridAdapter> mGridAdapters = new SparseArray<InterestGridAdapter>();
    /**
     * Count of input items of type -1, 1, 8 or 10. For example, types [-1, 1, 3, 8] give 3.
     */
    private int mZixunCount = 0;
    /**
     * Number of items in key-1 sections that are not of type -1. A key-1 section holding types
     * [-1, 1, 1, 8] gives 3.
     */
    public int OrderCount = 0;

    public InterestListAdapter(Context context, ArrayList<Subscription> subList,
            OnGridItemClickListener listener,
            InterestGridAdapter.OnItemCheckedChangeListener checkListener) {
        mContext = context;
        this.mOnGridItemClickListener = listener;
        this.onCheckListener = checkListener;
        if (subList != null && subList.size() > 0) {
            for (int i = 0; i < subList.size(); i++) {
                if (subList.get(i).getType() == -1
                        || subList.get(i).getType() == 1 || subList.get(i)
                                .getType() == 8||subList.get(i).getType() == 10) {
                    mZixunCount++;
                }
                final Subscription subscription = subList.get(i);
                // The first item always opens a section. Types -1, 8 and 10 open it under key 1,
                // and any other type opens it under its own type.
                if (mData.isEmpty()) {
                    InterestItem item = new InterestItem();
                    item.setSubScriptionList(new ArrayList<Subscription>());
                    if (subscription.getType() != -1
                            && subscription.getType() != 8
                            && subscription.getType() != 10) {
                        item.setKey(subscription.getType());
                    } else {
                        item.setKey(1);
                    }
                    item.getSubScriptionList().add(subscription);
                    mData.add(item);
                } else {
                    boolean hasInsetItem = false;
                    // Sections are scanned in order, and the first one that fits takes the item. A
                    // section fits when its key equals the type, or when it is the key-1 section
                    // and the type is -1, 8 or 10. A type -1 item goes to the front of that
                    // section, so it shows first in its grid; all other items go to the end.
                    for (int j = 0; !hasInsetItem && j < Math.min(mData.size(), subList.size()); j++) {
                        InterestItem item = mData.get(j);
                        if (item.getKey() == subscription.getType()) {
                            item.getSubScriptionList().add(subscription);
                            hasInsetItem = true;
                        } else if (subscription.getType() == -1) {
                            if (item.getKey() != 1) {
                                continue;
                            }
                            item.getSubScriptionList().add(0, subscription);
                            hasInsetItem = true;
                        } else if (subscription.getType() == 8
                                || subscription.getType() == 10) {
                            if (item.getKey() != 1) {
                                continue;
                            }
                            item.getSubScriptionList().add(subscription);
                            hasInsetItem = true;
                        }
                    }
                    // When no section fits, a new one is added at the end. Types -1 and 8 are
                    // keyed 1, and any other type, 10 included, is keyed by its own type. So [3,
                    // 10] gives sections keyed 3 and 10, while [10, 3] gives sections keyed 1 and
                    // 3.
                    if (!hasInsetItem) {
                        InterestItem item = new InterestItem();
                        item.setSubScriptionList(new ArrayList<Subscription>());
                        if (subscription.getType() == -1
                                || subscription.getType() == 8) {
                            item.setKey(1);
                        } else {
                            item.setKey(subscription.getType());
                        }
                        item.getSubScriptionList().add(subscription);
                        mData.add(item);
                    }
                }
            }
        }
        // OrderCount is counted after grouping, so it sees only what ended up in key-1 sections.
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getKey() == 1
                        && mData.get(i).getSubScriptionList() != null) {
                    for (int j = 0; j < mData.get(i).getSubScriptionList()
                            .size(); j++) {
                        if (mData.get(i).getSubScriptionList().get(j)
                                .getType() != -1) {
                            OrderCount++;
                        }
                        
                    }
                   
                }
            }

        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        TextView name;
        TextView count;
        GridView gridView;
        LinearLayout con;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        LinearLayout layout = (LinearLayout) convertView;
        final InterestItem item = (InterestItem) getItem(position);

        if (layout == null) {
            layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.interest_item, null);
            holder = new Holder();
            holder.name = (TextView) layout.findViewById(R.id.interest_item_name);
            holder.count = (TextView) layout
                    .findViewById(R.id.interest_item_ordercount);
            holder.gridView = (GridView) layout
                    .findViewById(R.id.interest_item_gridview);
            holder.con = (LinearLayout) layout
                    .findViewById(R.id.interest_item_con);
            layout.setTag(holder);
        } else {
            holder = (Holder) layout.getTag();
        }
        // The section title comes from the key, not from the items.
        holder.name.setText(getName(mData.get(position).getKey()));
        holder.count.setVisibility(View.GONE);
        // The extra header part is hidden for the key-1 section and shown for all others. It is
        // set both ways because rows are recycled.
        if (item.getKey() == 1) {
            holder.con.setVisibility(View.GONE);
        } else {
            holder.con.setVisibility(View.VISIBLE);
        }

        // Each section keeps its grid adapter across binds, so its checks and count survive a
        // rebind. setmEditAble drops them; the change reaches the grids, with fresh adapters, only
        // when the list redraws its rows.
        InterestGridAdapter adapter = mGridAdapters.get(position);
        if (adapter == null) {
            adapter = new InterestGridAdapter(
                    item.getSubScriptionList(), mContext, mEditAble, mZixunCount,
                    mOnGridItemClickListener);
            mGridAdapters.put(position, adapter);
        }
        // This adapter becomes each grid's item-click listener; see onItemClick.
        holder.gridView.setOnItemClickListener(this);
        // The check listener is set on every bind, so a cached adapter gets it too.
        adapter.setOnCheckChangeListener(onCheckListener);
        holder.gridView.setAdapter(adapter);

        return layout;
    }

    /**
     * Maps a section key to its title string. Key 10 and any other unmapped key give an empty
     * title.
     */
    private String getName(int key) {
        if (key == 5) {
            return mContext.getString(R.string.text_zhuanti);
        } else if (key == 6) {
            return mContext.getString(R.string.text_activity);
        } else if (key == 7) {
            return mContext.getString(R.string.text_ad_business);
        } else if (key == 2) {
            return mContext.getString(R.string.text_magazine);
        } else if (key == 8) {
            return mContext.getString(R.string.text_mingren);
        } else if (key == 3) {
            return mContext.getString(R.string.text_tuji);
        } else if (key == 4) {
            return mContext.getString(R.string.text_video);
        } else if (key == 1) {
            return mContext.getString(R.string.text_intrest);
        }
        return "";
    }

    public boolean ismEditAble() {
        return mEditAble;
    }

    public void setmEditAble(boolean mEditAble) {
        this.mEditAble = mEditAble;
        mGridAdapters.clear();
    }

    /**
     * Receives taps on grid cells made outside edit mode.
     */
    public interface OnGridItemClickListener {
        public void onOrderCloseClick();

        public void onGridItemClick(Subscription item, int position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode taps are used for checking, so nothing is passed on.
        if (mEditAble) {
            return;
        }
        if (mOnGridItemClickListener != null) {
            // The item is read from the tapped grid's own adapter, and the position is within that
            // section's grid, not within the list.
            final Subscription item = (Subscription) parent
                    .getItemAtPosition(position);

            mOnGridItemClickListener.onGridItemClick(item, position);

        }
    }
}
