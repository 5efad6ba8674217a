/*
 * Shows venue search results in the shared search row layout and opens a venue's detail page on
 * tap. Like the campaign adapter, getCount and getItem read the model's records list on every call
 * instead of keeping a copy. getView fills image, name and address, hides the heat, date and
 * enroll parts, and attaches the click handler.
 */
package viva.ch.fragment.search.adapter;

import android.content.Context;
import android.os.Bundle;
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
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.model.ChModelSearchVenue;
import viva.ch.util.ChUrlHelper;

public class ChAdapterSearchVenue extends BaseAdapter {

    private Context mContext;

    private ChModelSearchVenue model;

    public ChAdapterSearchVenue(@NonNull Context context,ChModelSearchVenue model){
        this.mContext = context;
        this.model = model;
    }


    @Override
    public int getCount() {
        return model.getData().getRecords().size();
    }

    @Override
    public ChModelSearchVenue.DataBean.RecordsBean getItem(int i) {
        return model.getData().getRecords().get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        /*
        取到当前的视图
         */
        final ChModelSearchVenue.DataBean.RecordsBean currmodel = getItem(i);
        // A fresh row is inflated for each call; the incoming view parameter is not reused.
        View convertView= LayoutInflater.from(mContext).inflate(R.layout.ch_item_lv_search,viewGroup,false);
        /**
         * 监听事件
         */
        LinearLayout small =convertView.findViewById(R.id.search_LV_item_small);
        // The listener sits on the inner search_LV_item_small layout rather than on the returned
        // row. It uses the currmodel captured when the row was built, so the id is the one shown
        // on screen.
        small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle=new Bundle();
                bundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL+currmodel.getId());
                ChVenueDetailActivity.invoke(mContext,bundle);
            }
        });
        /**
         * 默认设置
         */
        LinearLayout heat=convertView.findViewById(R.id.search_LV_item_LL_heat);

        TextView date=convertView.findViewById(R.id.search_LV_item_TV_date);

        ImageView doEnroll=convertView.findViewById(R.id.search_LV_item_IV_doEnroll);

        // Article rows hide the address and keep the heat block; venue rows do the reverse,
        // keeping the address and hiding the heat block.
        heat.setVisibility(View.GONE);

        date.setVisibility(View.GONE);

        doEnroll.setVisibility(View.GONE);
        /**
         * 初始化控件
         */
        ImageView icon=convertView.findViewById(R.id.search_LV_item_IV);
        TextView title=convertView.findViewById(R.id.search_LV_item_TV_substance);
        TextView address =  convertView.findViewById(R.id.search_LV_item_TV_address);
        /**
         * image设置
         */
        Glide.with(mContext).load(currmodel.getImgs()).error(R.drawable.default_img).into(icon);
        /**
         * title设置
         */
        title.setText(currmodel.getName());
        /**
         * address 设置
         */
        address.setText(currmodel.getAddress());
        return convertView;
    }
}
