/*
 * Binds venue records of the RecordsBeanXX type into ListView rows. getView inflates the row
 * layout given to the constructor and fills the picture, name, address and a formatted distance.
 * It also makes the row's LinearLayout open the venue detail screen. The list and resource id
 * passed in go to ArrayAdapter, which supplies getItem.
 */
package viva.ch.widget.venuewidget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.model.ChModelVenue;
import viva.ch.util.ChUrlHelper;

public class ChAdapterLVVenueFour extends ArrayAdapter<ChModelVenue.DataBean.PositionHallListBean.RecordsBeanXX> {

    private List<ChModelVenue.DataBean.PositionHallListBean.RecordsBeanXX> list;
    private int resourceId;
    private Context mContext;

    public ChAdapterLVVenueFour(@NonNull Context context, int resource, List<ChModelVenue.DataBean.PositionHallListBean.RecordsBeanXX> mList) {
        super(context, resource, mList);
        this.resourceId = resource;
        list = mList;
        this.mContext=context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ChModelVenue.DataBean.PositionHallListBean.RecordsBeanXX item = getItem(position);
        // Each call inflates a new row from resourceId and binds it; convertView is not read, and
        // the false argument leaves attaching the row to the ListView.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.venue_four_IV);
        LinearLayout lin= (LinearLayout) view.findViewById(R.id.item_LL_venue_four);
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail screen gets the venue id appended to VENUE_DETAIL_URL under the key
                // "url"; item is final, so the listener keeps the record bound at this position.
                bundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + item.getId());
                ChVenueDetailActivity.invoke(mContext, bundle);
            }
        });

        ImageView enrollImage= (ImageView) view.findViewById(R.id.venue_four_IV_enroll);
        TextView title = (TextView) view.findViewById(R.id.venue_four_TV_title);
        TextView address = (TextView) view.findViewById(R.id.venue_four_TV_address);
        TextView distance = (TextView) view.findViewById(R.id.venue_four_TV_distance);
        // If loading imgs fails, Glide shows default_img in the image view instead.
        Glide.with(getContext()).load(item.getImgs()).error(R.drawable.default_img).into(image);
        title.setText(item.getName());
        address.setText(item.getAddress());
        float distan=Float.valueOf(item.getDistance());
        // A distance of 1000 or more is shown in km, rounded to two decimals: 1234.5 becomes
        // 1.2345, times 100 is 123.45, rounds to 123, and divided by 100f gives "1.23km". A
        // smaller distance prints as a float, so 850 gives "850.0m".
        if (distan>=1000){
            distance.setText(Math.round((distan/1000)*100)/100f+"km");
        }else {
            distance.setText(distan+"m");
        }

        return view;
    }
}
