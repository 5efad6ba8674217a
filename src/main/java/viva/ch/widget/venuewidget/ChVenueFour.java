/*
 * A LinearLayout that inflates ch_venue_four into itself and shows the given positioned-hall
 * records in its ListView. It does this through ChAdapterLVVenueFour with the
 * ch_item_lv_venue_four row layout. The list is stored before initView runs, because the adapter
 * is built from it there.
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

public class ChVenueFour extends LinearLayout {
    private ListView listView;
    private List<ChModelVenue.DataBean.PositionHallListBean.RecordsBeanXX> items;
    private Context mContext;

    public ChVenueFour(Context context, List<ChModelVenue.DataBean.PositionHallListBean.RecordsBeanXX> mItems) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ch_venue_four, this);
        items = mItems;
        mContext=context;
        initView(view);
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.venue_four_LV);
        ChAdapterLVVenueFour chAdapterLVVenueFour = new ChAdapterLVVenueFour(getContext(), R.layout.ch_item_lv_venue_four, items);
        listView.setAdapter(chAdapterLVVenueFour);

        // Runs after setAdapter, so the helper sees the list with its adapter attached; the list
        // is then invalidated so it redraws.
        ChUtility.setListViewHeightBasedOnChildren(listView);
        listView.invalidate();


    }
}
