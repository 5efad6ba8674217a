/*
 * Fills ListView rows from RecordsBeanX top-hall records. getView inflates the row layout passed
 * to the constructor, loads the picture, and sets the name and an activity count. It makes the
 * row's RelativeLayout open the venue detail screen for that record. Items come from
 * ArrayAdapter's getItem over the list given at construction.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.model.ChModelVenue;
import viva.ch.util.ChUrlHelper;

public class ChAdapterLVVenueThree extends ArrayAdapter<ChModelVenue.DataBean.TopHallListBean.RecordsBeanX> {

    private List<ChModelVenue.DataBean.TopHallListBean.RecordsBeanX> items;
    private int resourceId;
    private Context mContext;

    public ChAdapterLVVenueThree(@NonNull Context context, int resource, List<ChModelVenue.DataBean.TopHallListBean.RecordsBeanX> mItems) {
        super(context, resource, mItems);
        items = mItems;
        resourceId = resource;
        mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ChModelVenue.DataBean.TopHallListBean.RecordsBeanX item = getItem(position);
        // A new row is inflated on every call; convertView is not read.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        RelativeLayout rel=(RelativeLayout)view.findViewById(R.id.venue_three_RL);
        rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // Uses the same detail route as the positioned-hall list: VENUE_DETAIL_URL plus
                // the record id, stored under "url".
                bundle.putString("url",ChUrlHelper.VENUE_DETAIL_URL+item.getId());
                ChVenueDetailActivity.invoke(mContext,bundle);
            }
        });
        ImageView image=(ImageView)view.findViewById(R.id.venue_three_IV_img);



        TextView text=(TextView)view.findViewById(R.id.venue_three_TV_title);

        TextView rallyCountText=(TextView)view.findViewById(R.id.venue_three_TV_activites);
        // If the image load fails, Glide puts default_img in the image view.
        Glide.with(getContext()).load(item.getImgs()).error(R.drawable.default_img).into(image);
        text.setText(item.getName());
        // The value of getRallyCount is printed first, followed by a fixed text suffix.
        rallyCountText.setText(item.getRallyCount()+"个相关活动");
        return view;
    }
}
