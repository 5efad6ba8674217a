/*
 * A LinearLayout that inflates ch_venue_three into itself and lists the given top-hall records in
 * its ListView. It uses ChAdapterLVVenueThree with the ch_item_lv_venue_three row layout. Items
 * are stored before initView, because the adapter is created from them.
 */
package viva.ch.widget.venuewidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import viva.ch.R;
import viva.ch.model.ChModelVenue;
import viva.ch.util.ChUtility;

public class ChVenueThree extends LinearLayout {
    private ListView listView;
    private List<ChModelVenue.DataBean.TopHallListBean.RecordsBeanX> items;
    private Context mContext;
    public ChVenueThree(Context context,List<ChModelVenue.DataBean.TopHallListBean.RecordsBeanX> mItems) {
        super(context);
        View view= LayoutInflater.from(context).inflate(R.layout.ch_venue_three,this);

        items=mItems;
        mContext=context;
        initView(view);
    }

    private void initView(View view) {
        listView=(ListView)view.findViewById(R.id.g_venue_three_LV);
        ChAdapterLVVenueThree chAdapter=new ChAdapterLVVenueThree(getContext(),R.layout.ch_item_lv_venue_three,items);
        listView.setAdapter(chAdapter);
        // Called after the adapter is set, so the helper runs against the populated list.
        ChUtility.setListViewHeightBasedOnChildren(listView);

    }
}
