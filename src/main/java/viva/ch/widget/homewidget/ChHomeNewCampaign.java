/*
 * Inflates the home page's latest-campaign layout into this RelativeLayout and hides its
 * RecyclerView right away. The RecyclerView gets no adapter or layout manager, and GONE means the
 * list takes up no space.
 */
package viva.ch.widget.homewidget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import viva.ch.R;

/**
 * 首页-最新集创
 */
public class ChHomeNewCampaign extends RelativeLayout {

    private Context context;

    private RecyclerView recyclerView;

    public ChHomeNewCampaign(Context context) {
        super(context);
        this.context=context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.ch_home_new_campaign, this);

        recyclerView=(RecyclerView) inflate.findViewById(R.id.first_recycleview_six);

        recyclerView.setVisibility(GONE);

    }

}
