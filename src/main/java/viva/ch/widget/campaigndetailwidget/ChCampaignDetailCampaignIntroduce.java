/*
 * Builds the campaign introduction block of the campaign detail screen from one rally record. It
 * inflates its layout into itself and fills labelled text lines, then routes taps on three views:
 * the address row opens a map screen, the phone button places a call and the organizer button
 * opens a venue page. The constructor must call initView before setData, because setData writes to
 * the views that initView looks up. The rally and the url are kept for the life of the view and
 * read again on every click.
 */
package viva.ch.widget.campaigndetailwidget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.activity.ChCampaignMapAcivity;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.model.ChModelCampaignDetail;
import viva.ch.util.ChPhoneUtil;
import viva.ch.util.ChUrlHelper;

public class ChCampaignDetailCampaignIntroduce extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private TextView name;
    private TextView time;
    private TextView address;
    private TextView joiner;
    private TextView phone;
    private TextView hoster;
    private TextView fee;
    private LinearLayout addressLL;
    private ImageView venue;
    private ImageView location;
    private ImageView phonecall;

    private ChModelCampaignDetail.DataBean.RallyBean mRally;
    private String mUrl;

    /**
     * The url is only passed on to the map screen when the address row is tapped.
     */
    public ChCampaignDetailCampaignIntroduce(ChCampaignDetailActivity chCampaignDetailActivity, ChModelCampaignDetail.DataBean.RallyBean rally, String url) {
        super(chCampaignDetailActivity);
        mContext = chCampaignDetailActivity;
        mRally = rally;
        mUrl=url;
        // Passing this as root attaches the layout as children of this LinearLayout, so later
        // findViewById calls on this view, as in setData, find them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ch_campaign_detail_three, this);
        initView(view);
        setData();
    }

    private void initView(View view) {
        name = (TextView) view.findViewById(R.id.campaign_detail_name);
        time = (TextView) view.findViewById(R.id.campaign_detail_time);
        address = (TextView) view.findViewById(R.id.campaign_detail_address);
        addressLL = (LinearLayout) view.findViewById(R.id.campaign_detail_address_ll);
        joiner = (TextView) view.findViewById(R.id.campaign_detail_joiner);
        phone = (TextView) view.findViewById(R.id.campaign_detail_phone);
        hoster = (TextView) view.findViewById(R.id.campaign_detail_hoster);
        fee = (TextView) view.findViewById(R.id.campaign_detail_fee);
        // All three listeners point to this object, and onClick tells the sources apart by view
        // id.
        view.findViewById(R.id.campaign_detail_address_ll).setOnClickListener(this);
        view.findViewById(R.id.campaign_detail_do_phonecall).setOnClickListener(this);
        view.findViewById(R.id.campaign_detail_go_hoster).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.campaign_detail_address_ll:
                Bundle address = new Bundle();
                // The map screen receives latitude and longitude as strings, together with the
                // image, the name, the address and the url given at construction.
                address.putString("lat", mRally.getLatitude());
                address.putString("lng", mRally.getLongitude());
                address.putString("img", mRally.getImgs());
                address.putString("title", mRally.getName());
                address.putString("address", mRally.getAddress());
                address.putString("url",  mUrl);
                ChCampaignMapAcivity.invoke(mContext, address);
                break;

            case R.id.campaign_detail_do_phonecall:
                // A null or empty phone number makes the tap do nothing.
                if (mRally.getPhoneNo() == null || "".equals(mRally.getPhoneNo())) {
                    return;
                }
                ChPhoneUtil.doPhoneCall(mContext, mRally.getPhoneNo());
                break;
            case R.id.campaign_detail_go_hoster:
                Bundle bundle = new Bundle();
                // The venue page url is the fixed venue prefix followed by the hall id, for
                // example the prefix plus "42".
                bundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + mRally.getHallId());
                ChVenueDetailActivity.invoke(mContext, bundle);
                break;

        }

    }

    private void setData() {
        name.setText(mRally.getName());
        // Each line gets a fixed label in front of its value; string concatenation turns a null
        // value into the text "null" after the label.
        time.setText("活动时间：" + mRally.getPeriodDateStr());
        address.setText("活动地点：" + mRally.getAddress());
        joiner.setText("活动对象：" + mRally.getWhoCan());
        phone.setText("联系方式：" + mRally.getPhoneNo());
        hoster.setText("主办方：" + mRally.getOrganization_name());
        fee.setText("费用：" + mRally.getFee());

        // With no organizer name the organizer button is set to GONE, so it cannot be seen or
        // tapped.
        if (mRally.getOrganization_name() == null || "".equals(mRally.getOrganization_name())) {
            findViewById(R.id.campaign_detail_go_hoster).setVisibility(GONE);
        }

    }
}
