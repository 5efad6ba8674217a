/*
 * Shows the related campaigns of a detail screen as a list inside this LinearLayout. The
 * constructor inflates the layout, then initView attaches
 * ChAdapterLVCampaignDetailRelevantCampaign over the same list and sets a tap on a row to open
 * another campaign detail screen. The list's height is set from its rows once the adapter is in
 * place.
 */
package viva.ch.widget.campaigndetailwidget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.model.ChModelCampaignDetail;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChUtility;

public class ChCampaignDetailRelevantCampaign extends LinearLayout {
    private ListView listView;
    private List<ChModelCampaignDetail.DataBean.RallyListBean> rallyList;
    private List<ChItemLVCampaignRelevantCampaign> item = new ArrayList<>();
    private Context mContext;

    public ChCampaignDetailRelevantCampaign(ChCampaignDetailActivity chCampaignDetailActivity, List<ChModelCampaignDetail.DataBean.RallyListBean> list) {
        super(chCampaignDetailActivity);
        rallyList = list;
        mContext = chCampaignDetailActivity;
        View view = LayoutInflater.from(chCampaignDetailActivity).inflate(R.layout.ch_campaign_detail_five, this);
        initView(view);
    }

    private void initView(View view) {
        // The adapter and the click handler share rallyList, so the position given by a tap
        // indexes the same entry that the row displays.
        ChAdapterLVCampaignDetailRelevantCampaign adapter=new ChAdapterLVCampaignDetailRelevantCampaign(getContext(),R.layout.ch_item_lv_campaign_detail_five,rallyList);
        listView = (ListView) view.findViewById(R.id.activies_detail_six_LV);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The detail url is the campaign detail prefix followed by the id of the tapped
                // entry.
                bundle.putString("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + rallyList.get(position).getId());
                ChCampaignDetailActivity.invoke(mContext, bundle);
            }
        });
        // Called after setAdapter, so the adapter's rows exist when the list's height is worked
        // out from its children.
        ChUtility.setListViewHeightBasedOnChildren(listView);
    }


}
