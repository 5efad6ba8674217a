/*
 * Binds venue rooms into horizontally scrolling tiles: each tile shows the room name and a
 * Glide-loaded image, with a default drawable on error. Tapping any tile dials the single phone
 * number given to the constructor. onBindViewHolder also sets each tile's margins by its position
 * so the strip has wider outer edges.
 */
package viva.ch.widget.venuedetailwidget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;
import viva.ch.model.ChModelVenueDetail;
import viva.ch.util.ChPhoneUtil;
import viva.ch.util.ChWidgetUtil;

public class ChItemRVVenueDetailFive extends RecyclerView.Adapter<ChItemRVVenueDetailFive.ViewHolder>{

    private List<ChModelVenueDetail.DataBean.RoomListBean> itemList;
    private Context mContext;
    /**
     * The one number dialled by every tile's click.
     */
    private String phoneNum;
    public ChItemRVVenueDetailFive(List<ChModelVenueDetail.DataBean.RoomListBean> campaignList,Context context,String num) {
        this.itemList = campaignList;
        mContext = context;
        phoneNum=num;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //把item.xml布局转换成view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_item_rv_venue_detail_five, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,  final int position) {
        ChModelVenueDetail.DataBean.RoomListBean item = itemList.get(position);
        holder.activityRoom.setText(item.getName());

        //使用Glide加载图片
        Glide.with(mContext).load(item.getImgs()).error(R.drawable.default_img).into(holder.img);

        //第一个和最后一个加间距
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are converted from dp by ChWidgetUtil.dip2px: the first tile gets 20 left and 5
        // right, the last 5 left and 20 right, and the others 5 and 5, so neighbours sit 10 apart.
        // With a single room, position 0 wins, giving 20 left and 5 right.
        if(position==0){
            params.setMargins(ChWidgetUtil.dip2px(mContext,20),0,ChWidgetUtil.dip2px(mContext,5),0);
        }else if(position==itemList.size()-1){
            params.setMargins(ChWidgetUtil.dip2px(mContext,5),0,ChWidgetUtil.dip2px(mContext,20),0);

        }else {
            params.setMargins(ChWidgetUtil.dip2px(mContext,5),0,ChWidgetUtil.dip2px(mContext,5),0);
        }
        // The params are rebuilt on every bind because recycled holders move between positions and
        // must not keep an earlier tile's margins.
        holder.linearLayout.setLayoutParams(params);


        /**
         * item点击事件
         */
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨打商家电话
                ChPhoneUtil.doPhoneCall(mContext,phoneNum);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }



     /**
      * Caches the three child views once per inflated tile so that binding does not repeat
      * findViewById.
      */
     static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img;
        TextView activityRoom;
        LinearLayout linearLayout;
        public ViewHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.venue_detailrecycle_item_IV_five);
            activityRoom = (TextView) itemView.findViewById(R.id.venue_detailrecycle_item_TV_five);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.venue_detailrecycle_item_LL_five);
        }
    }
}
