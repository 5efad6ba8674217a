/*
 * Shows venue records as list rows with image, name and address, and opens the venue detail page
 * for a record when its row is tapped. Rows are inflated fresh on each getView call, and records
 * are read through getItem from the list handed to ArrayAdapter.
 */
package viva.ch.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.model.ChModelVenue;
import viva.ch.util.ChUrlHelper;

public class ChAdapterLVVenue extends ArrayAdapter<ChModelVenue.DataBean.HallListBean.RecordsBean>{

    private int resourceId;
    private List<ChModelVenue.DataBean.HallListBean.RecordsBean> items;

    public ChAdapterLVVenue(@NonNull Context context, int resource, List<ChModelVenue.DataBean.HallListBean.RecordsBean> object) {
        super(context, resource, object);

        resourceId = resource;
        items = object;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        final ChModelVenue.DataBean.HallListBean.RecordsBean item = getItem(position);

        ImageView venueIV = (ImageView) view.findViewById(R.id.venue_IV_img);
        TextView venueNameTV = (TextView) view.findViewById(R.id.venue_TV_title);
        TextView venueAddressTV = (TextView) view.findViewById(R.id.venue_TV_address);

        Glide.with(getContext()).load(item.getImgs()).into(venueIV);
        venueNameTV.setText(item.getName());
        venueAddressTV.setText(item.getAddress());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情
                Bundle bundle = new Bundle();
                // The URL is VENUE_DETAIL_URL followed by the record id. item is final, so each
                // row's listener keeps its own record.
                bundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + item.getId());
                ChVenueDetailActivity.invoke(getContext(), bundle);

            }
        });

        return view;
    }

}
