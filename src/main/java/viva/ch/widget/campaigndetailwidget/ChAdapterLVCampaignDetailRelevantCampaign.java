/*
 * Adapts a list of related campaign entries for a list view, inflating one row per entry that
 * shows the entry's image, its name and a date range written as month/day-month/day. The caller
 * supplies the row layout id and the list. The adapter reads that list directly on every call, so
 * the list must not be null, and changes to it appear once the list view redraws.
 */
package viva.ch.widget.campaigndetailwidget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;
import viva.ch.model.ChModelCampaignDetail;
import viva.ch.util.ChTimeUtil;

public class ChAdapterLVCampaignDetailRelevantCampaign extends BaseAdapter {

    private int resourceId;
    private Context mContext;
    private List<ChModelCampaignDetail.DataBean.RallyListBean> rallyList;

    public ChAdapterLVCampaignDetailRelevantCampaign(Context context, int resourceId, List<ChModelCampaignDetail.DataBean.RallyListBean> rallyList) {
        this.resourceId=resourceId;
        this.mContext=context;
        this.rallyList=rallyList;
    }

    @Override
    public int getCount() {
        return rallyList.size();
    }

    @Override
    public ChModelCampaignDetail.DataBean.RallyListBean getItem(int position) {
        return rallyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart; click handlers must go by
        // position instead.
        return 0;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View converView, @NonNull ViewGroup parent) {
        ChModelCampaignDetail.DataBean.RallyListBean activief = getItem(position);
        // The recycled view is not reused, so every call inflates a fresh row; attachToRoot is
        // false because the ListView adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(resourceId, parent, false);
        ImageView img = (ImageView) view.findViewById(R.id.activies_detail_lv_item_IV_five);
        TextView title = (TextView) view.findViewById(R.id.activies_detail_lv_item_TV_title_five);
        TextView time = (TextView) view.findViewById(R.id.activies_detail_lv_item_TV_time_five);
        // If the image fails to load, the default drawable is shown in its place.
        Glide.with(mContext).load(activief.getImgs()).error(R.drawable.default_img).into(img);

        title.setText(activief.getName());

        // Dates arrive as text holding a long number; Long.parseLong throws NumberFormatException
        // on null, empty or non-numeric text, which stops the row from being built.
        long startTime=Long.parseLong(activief.getStartDate());
        int startTimeMonth = ChTimeUtil.getTimeDetail(startTime, "month");
        int startTimeDay = ChTimeUtil.getTimeDetail(startTime, "day");

        long endTime=Long.parseLong(activief.getEndDate());
        int endTimeMonth = ChTimeUtil.getTimeDetail(endTime, "month");
        int endTimeDay = ChTimeUtil.getTimeDetail(endTime, "day");

        // Month and day are plain ints with no padding, so a start of month 3, day 5 and an end of
        // month 4, day 12 read "3/5-4/12".
        time.setText(startTimeMonth+"/"+startTimeDay
                +"-"+endTimeMonth+"/"+endTimeDay);

        return view;
    }

}
