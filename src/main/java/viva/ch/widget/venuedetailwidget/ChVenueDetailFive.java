/*
 * Shows a venue's rooms as a horizontal strip. The constructor stores the room list, context and
 * phone number, then inflates its layout and builds a horizontal LinearLayoutManager and a
 * ChItemRVVenueDetailFive adapter over them. The fields are set before initView because initView
 * reads them.
 */
package viva.ch.widget.venuedetailwidget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.model.ChModelVenueDetail;

//活动室区域
public class ChVenueDetailFive extends LinearLayout {
    /**
     * Looked up in initView but given no text here.
     */
    private TextView title;
    private RecyclerView recyclerView;
    private List<ChModelVenueDetail.DataBean.RoomListBean> itemList;
    private Context context;
    private String phoneNum;
    public ChVenueDetailFive(Context mContext, List<ChModelVenueDetail.DataBean.RoomListBean> list,String num) {
        super(mContext);
        itemList=list;
        context=mContext;
        phoneNum=num;
        View view = LayoutInflater.from(mContext).inflate(R.layout.ch_venue_detail_five, this);
        initView(view);
    }
    private void initView(View view){
        title=(TextView)view.findViewById(R.id.venue_detail_TV_five);
        //使用RecycerView适配器
        recyclerView=(RecyclerView)view.findViewById(R.id.venue_detail_recycleview_five);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向滑动
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter keeps the list it is given and the phone number that every tile dials.
        ChItemRVVenueDetailFive campaoignAdapter=new ChItemRVVenueDetailFive(itemList,context,phoneNum);
        recyclerView.setAdapter(campaoignAdapter);
    }
}
