/*
 * Lists collected venues from a ChModelCollectVenue by reusing the search result row layout,
 * filling in only the image, name and address for each record.
 */
package viva.ch.fragment.collect.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import viva.ch.R;
import viva.ch.model.ChModelCollectVenue;

public class ChAdapterCollectVenue extends BaseAdapter {
    private ChModelCollectVenue model;
    private Context mContext;

    public ChAdapterCollectVenue(Context mContext, ChModelCollectVenue model) {
        this.mContext = mContext;
        this.model = model;
    }

    @Override
    public int getCount() {
        // Count and items come straight from model.getData().getRecords(), so data and records
        // must be non-null.
        return model.getData().getRecords().size();
    }

    @Override
    public ChModelCollectVenue.DataBean.RecordsBean getItem(int i) {
        return model.getData().getRecords().get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ChModelCollectVenue.DataBean.RecordsBean item = getItem(position);
        // A fresh row is inflated on each call and convertView is not reused, so the hides below
        // must run every time.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.ch_item_lv_search, parent, false);

        LinearLayout llHeat = convertView.findViewById(R.id.search_LV_item_LL_heat);
        TextView tvDate = convertView.findViewById(R.id.search_LV_item_TV_date);
        ImageView ivBtn = convertView.findViewById(R.id.search_LV_item_IV_doEnroll);
        // The search row also has heat, date and enroll-button parts that venue rows do not use,
        // so they are hidden on each newly inflated row.
        llHeat.setVisibility(View.GONE);
        tvDate.setVisibility(View.GONE);
        ivBtn.setVisibility(View.GONE);

        ImageView ivImage = convertView.findViewById(R.id.search_LV_item_IV);
        TextView tvTitle = convertView.findViewById(R.id.search_LV_item_TV_substance);
        TextView tvAddress = convertView.findViewById(R.id.search_LV_item_TV_address);

        // Glide fetches the venue image asynchronously and falls back to default_img when the load
        // fails.
        Glide.with(mContext)
                .load(item.getImgs())
                .error(R.drawable.default_img)
                .into(ivImage);
        tvTitle.setText(item.getName());
        tvAddress.setText(item.getAddress());

        return convertView;
    }
}
