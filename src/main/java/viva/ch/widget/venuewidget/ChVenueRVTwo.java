/*
 * A LinearLayout that inflates ch_venue_rv_two into itself and shows hall types in a horizontal
 * RecyclerView through ChAdapterRVVenueTwo. Before the adapter is built, one extra entry with a
 * fixed name is appended to the list. A click listener is also set that opens the all-venues
 * screen.
 */
package viva.ch.widget.venuewidget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ChVenueAllActivity;
import viva.ch.model.ChModelVenue;

public class ChVenueRVTwo extends LinearLayout {
    private RecyclerView recyclerView;
    private Context context;
    private List<ChModelVenue.DataBean.HallTypeListBean> itemList;


    public ChVenueRVTwo(Context context, List<ChModelVenue.DataBean.HallTypeListBean> mItemList) {
        super(context);
        this.context = context;
        itemList = mItemList;
        View view = LayoutInflater.from(context).inflate(R.layout.ch_venue_rv_two, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.venue_recycleview_two);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        ChModelVenue.DataBean.HallTypeListBean hallTypeListBean = new ChModelVenue.DataBean.HallTypeListBean();
        hallTypeListBean.setName("全部");
        // The entry is added to the list passed in, so the caller's list grows by one. As the last
        // item, it gets the wide right margin and the icon for its position modulo 4.
        itemList.add(hallTypeListBean);
        ChAdapterRVVenueTwo adapter = new ChAdapterRVVenueTwo(itemList, context);
        // Set before setAdapter, so every bound row gets the handlers. Tapping any position opens
        // ChVenueAllActivity, and long presses do nothing.
        adapter.setOnItemClickListener(new ChAdapterRVVenueTwo.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ChVenueAllActivity.invoke(getContext());
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }
}
