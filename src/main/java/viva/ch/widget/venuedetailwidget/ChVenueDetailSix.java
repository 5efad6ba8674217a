/*
 * Shows a venue's activity list: it inflates its layout, fills a ListView with
 * ChAdapterLVVenueDetailSix over the given list, and sizes the list to its rows. Tapping a row
 * opens the campaign detail page for that activity.
 */
package viva.ch.widget.venuedetailwidget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.model.ChModelVenueDetail;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChUtility;

/**
 * 活动区
 */
public class ChVenueDetailSix extends LinearLayout {
    private List<ChModelVenueDetail.DataBean.RallyListBean> items;
    private ListView listView;
    private Context mContext;
    public ChVenueDetailSix(Context context, List<ChModelVenueDetail.DataBean.RallyListBean> objects) {
        super(context);
        items=objects;
        mContext=context;
        View view = LayoutInflater.from(context).inflate(R.layout.ch_venue_detail_six, this);
        initView(view);
    }
    private void initView(View view){
        ChAdapterLVVenueDetailSix adapterLVVenueDetailSix=new ChAdapterLVVenueDetailSix(getContext(),R.layout.ch_item_lv_venue_detail_six,items);
        listView=(ListView)view.findViewById(R.id.venue_detail_six_LV);
        listView.setAdapter(adapterLVVenueDetailSix);
        // Runs after setAdapter so the rows are there to size from.
        ChUtility.setListViewHeightBasedOnChildren(listView);
        //item点击事件，跳转到对应的活动网页
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                //拼接上对应的id获取该活动的网页URL
                String url = ChUrlHelper.CAMPAIGN_DETAIL_URL + items.get(position).getId();
                // Sent under the key "url", which the detail activity must read by that name.
                bundle.putString("url", url);
                ChCampaignDetailActivity.invoke(mContext, bundle);
            }
        });
    }
}
