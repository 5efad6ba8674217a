/*
 * Shows the home page's hot venue list as a horizontally scrolling row. The constructor inflates
 * the layout into this LinearLayout, sets a horizontal LinearLayoutManager and then attaches a
 * ChAdapterRVHomeVenue built from the given items.
 */
package viva.ch.widget.homewidget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import viva.ch.R;
import viva.ch.model.ChModelHome;

/**
 * 场馆
 */
public class ChHomeRVVenue extends LinearLayout {

    private Context context;

    private RecyclerView recyclerView;
    private List<ChModelHome.DataBean.HotHallListBean> itemList;

    public ChHomeRVVenue(Context context,  List<ChModelHome.DataBean.HotHallListBean> itemList) {
        super(context);
        this.context=context;
        this.itemList=itemList;

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.ch_home_rv_six, this);

        // ChHomeNewCampaign's layout uses the same id. The lookup is made on this widget's own
        // inflated view, so the two do not clash.
        recyclerView=(RecyclerView) inflate.findViewById(R.id.first_recycleview_six);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // 可横向拖动
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(new ChAdapterRVHomeVenue(itemList,context));
    }

}
