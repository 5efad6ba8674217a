/*
 * Shows the venue's name, opening time and address from a HallBean, with two click targets. The
 * phone icon dials the hall's phone number, and the map row opens ChCampaignMapAcivity with the
 * hall's coordinates, image, name and address plus the web URL given to the constructor. Both
 * listeners read mHall when clicked, so they use whatever the field holds at that moment.
 */
package viva.ch.widget.venuedetailwidget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.activity.ChCampaignMapAcivity;
import viva.ch.model.ChModelVenueDetail;
import viva.ch.util.ChPhoneUtil;

public class ChVenueDetailThree extends LinearLayout{
    private TextView name;
    private TextView time;
    private TextView address;
    private ImageView tele;

    private LinearLayout goMap;//进入地图详情的按钮

    private String mUrl;//商家网页URL
    private Context mContext;
    /**
     * Set in the constructor before initView, which dereferences it at once; a null hall throws
     * there.
     */
    ChModelVenueDetail.DataBean.HallBean mHall;
    public ChVenueDetailThree(Context context, ChModelVenueDetail.DataBean.HallBean hall,String url) {
        super(context);
        mContext=context;
        mHall=hall;
        mUrl=url;
        View view = LayoutInflater.from(context).inflate(R.layout.ch_venue_detail_three, this);
        initView(view);
    }
    private void initView(View view){
        name=(TextView)view.findViewById(R.id.venu_detail_three_TV_name);
        goMap=(LinearLayout)view.findViewById(R.id.venue_detail_gomap);
        time=(TextView)view.findViewById(R.id.venu_detail_three_TV_time);
        address=(TextView)view.findViewById(R.id.venu_detail_three_TV_address);
        tele=(ImageView)view.findViewById(R.id.venu_detail_three_IV_tele);

        name.setText(mHall.getName());
        time.setText(mHall.getOpenTime());
        address.setText(mHall.getAddress());

        tele.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //打电话给商家
                ChPhoneUtil.doPhoneCall(ChVenueDetailThree.this.getContext(),mHall.getPhoneNo());
            }
        });

        goMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle=new Bundle();

                // The coordinates are passed as strings, and the keys below are the names the map
                // activity must read them by.
                bundle.putString("lat",mHall.getLatitude());//纬度
                bundle.putString("lng",mHall.getLongitude());//经度
                bundle.putString("img",mHall.getImgs());//商家图片
                bundle.putString("title", mHall.getName());//商家的名字
                bundle.putString("address", mHall.getAddress());//商家地址
                bundle.putString("url", mUrl);//商家网页URL

                ChCampaignMapAcivity.invoke(mContext,bundle);
            }
        });
    }
}
