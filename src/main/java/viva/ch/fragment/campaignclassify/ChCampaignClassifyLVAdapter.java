/*
 * Supplies a plain array of option names to a popup list and colours the row at the chosen index
 * red. The chosen index is fixed at construction, so moving the highlight means building a new
 * adapter.
 */
package viva.ch.fragment.campaignclassify;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import viva.ch.R;

public class ChCampaignClassifyLVAdapter extends BaseAdapter {

    private String[] items;
    private int resourceId;
    private Context mContext;
    private int mChosePosition;

    public ChCampaignClassifyLVAdapter(@NonNull Context context, int resource, String[] items, int chosePosition) {
        this.resourceId=resource;
        this.items = items;
        this.mContext = context;
        this.mChosePosition = chosePosition;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0; callers identify rows by position.
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String item = getItem(position);
        // A new row is inflated on every call and convertView is ignored, so a reused row cannot
        // carry the red colour over from another position.
        View view = LayoutInflater.from(mContext).inflate(resourceId, parent, false);
        TextView itemTV = (TextView) view.findViewById(R.id.activies_classify_lv_item);
        itemTV.setText(item);
        // Only the chosen row is coloured; the others keep the layout's default colour. An index
        // outside 0 to length-1 highlights nothing.
        if (position == mChosePosition){
            itemTV.setTextColor(Color.RED);
        }

        return view;
    }


}
