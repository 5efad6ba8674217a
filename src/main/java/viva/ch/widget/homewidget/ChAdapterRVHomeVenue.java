/*
 * Shows a list of venues in a RecyclerView. Each item displays the venue name and its image,
 * loaded with Glide. It gets margins that depend on whether it is first, last or in between. When
 * tapped, it opens ChVenueDetailActivity with VENUE_DETAIL_URL plus the venue id under the "url"
 * bundle key. Binding and the item count both read directly from the list passed to the
 * constructor.
 */
package viva.ch.widget.homewidget;

import android.content.Context;
import android.os.Bundle;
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
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.model.ChModelHome;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChWidgetUtil;

/**
 * 首页---热门场馆列表适配器
 */

public class ChAdapterRVHomeVenue extends RecyclerView.Adapter<ChAdapterRVHomeVenue.ViewHolder> {
    private List<ChModelHome.DataBean.HotHallListBean> mItemList;
    private Context mContext;

    public ChAdapterRVHomeVenue(List<ChModelHome.DataBean.HotHallListBean> HotHallListBeen, Context context) {
        this.mItemList = HotHallListBeen;
        this.mContext = context;

    }

    /**
     * Caches the name and image views, plus the container layout that receives both the margins
     * and the click listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.first_recycle_item_six_txt);
            imageView = (ImageView) itemView.findViewById(R.id.first_recycle_item_six_img);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.first_recycle_item_six_linearlayout);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_item_rv_home_six, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChModelHome.DataBean.HotHallListBean item = mItemList.get(position);
        holder.textView.setText(item.getName());
        Glide.with(mContext).load(item.getImgs()).error(R.drawable.default_img).into(holder.imageView);
        int w = mContext.getResources().getDisplayMetrics().widthPixels;
        int dip2px = ChWidgetUtil.px2dip(mContext, w);
        int width = dip2px - 40;
        int pxWidth = ChWidgetUtil.dip2px(mContext, width);
        int pxHeight = ChWidgetUtil.dip2px(mContext, 100);
        // The container keeps wrap-content size in both directions; only its margins vary by
        // position.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//创建布局参数对象
        // The first item gets 20 on the left and 5 on the right, the last item 5 and 20, and the
        // others 5 on each side, leaving 10 between neighbours. A one-item list takes only the
        // first branch, so its right margin is 5.
        if (position == 0) {
            linearParams.setMargins(ChWidgetUtil.dip2px(mContext, 20), 0, ChWidgetUtil.dip2px(mContext, 5), 0);
        } else {
            if (position == mItemList.size() - 1) {
                linearParams.setMargins(ChWidgetUtil.dip2px(mContext, 5), 0, ChWidgetUtil.dip2px(mContext, 20), 0);
            } else {
                linearParams.setMargins(ChWidgetUtil.dip2px(mContext, 5), 0, ChWidgetUtil.dip2px(mContext, 5), 0);
            }
        }
        holder.linearLayout.setLayoutParams(linearParams);
        // The whole container, not just the image, is the tap target.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The venue id is appended directly to the venue detail URL.
                bundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + item.getId());
                ChVenueDetailActivity.invoke(mContext, bundle);
            }
        });
    }

    public int getItemCount() {
        return mItemList.size();
    }
}
