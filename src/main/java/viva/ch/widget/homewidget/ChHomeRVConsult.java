/*
 * Shows the home page's mid-banner items as a horizontally scrolling list. The constructor
 * inflates the layout into this LinearLayout, gives the RecyclerView a horizontal
 * LinearLayoutManager and then hands the items and context to ChAdapterRVHomePortfolio.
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

public class ChHomeRVConsult extends LinearLayout {

    private Context context;

    private RecyclerView recyclerView;

    private List<ChModelHome.DataBean.MidBannerBean.ItemsBeanX> itemList;

    public ChHomeRVConsult(Context context, List<ChModelHome.DataBean.MidBannerBean.ItemsBeanX> itemList) {
        super(context);
        this.context=context;
        this.itemList=itemList;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ch_home_rv_four, this);
        recyclerView=(RecyclerView) view.findViewById(R.id.first_recycleview_four);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // 可横向拖动
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the same list reference that itemList holds; this class keeps no
        // separate copy of the items.
        recyclerView.setAdapter(new ChAdapterRVHomePortfolio(this.itemList,context));


    }
}
