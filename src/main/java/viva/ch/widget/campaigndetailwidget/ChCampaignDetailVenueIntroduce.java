/*
 * Inflates a single text block into itself and shows the introduction text passed to its
 * constructor; the text is stored before inflation because initView reads it straight afterwards.
 */
package viva.ch.widget.campaigndetailwidget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.activity.ChCampaignDetailActivity;

public class ChCampaignDetailVenueIntroduce extends LinearLayout {
    private TextView introduce;
    private String introduceStr;

    public ChCampaignDetailVenueIntroduce(ChCampaignDetailActivity chCampaignDetailActivity, String str) {
        super(chCampaignDetailActivity);
        introduceStr=str;
        // Using this as root makes the inflated layout children of this view.
        View view = LayoutInflater.from(chCampaignDetailActivity).inflate(R.layout.ch_campaign_detail_four, this);
        initView(view);
    }

    private void initView(View view) {
        introduce=(TextView)view.findViewById(R.id.campaign_detail_introduce);
        introduce.setText(introduceStr);
    }
}
