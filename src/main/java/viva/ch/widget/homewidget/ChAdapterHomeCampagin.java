/*
 * Adapts a list of campaign records for an AdapterView. getView builds each row from one record:
 * it loads the record's image with Glide, shows its name, and shows a zero-padded "MM/dd"
 * registration start date followed by a weekday string. Tapping a row opens
 * ChCampaignDetailActivity with CAMPAIGN_DETAIL_URL plus the record id under the "url" bundle key.
 * getCount and getItem read straight from the list passed to the constructor.
 */
package viva.ch.widget.homewidget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.model.ChModelHome;
import viva.ch.util.ChTimeUtil;
import viva.ch.util.ChUrlHelper;

/**
 * 首页---活动列表适配器
 */

public class ChAdapterHomeCampagin extends BaseAdapter {

    private List<ChModelHome.DataBean.RandomRallyListBean.RecordsBean> mData;
    private Context mContext;
    private int resourceId = 0;

    public ChAdapterHomeCampagin(Context context, List<ChModelHome.DataBean.RandomRallyListBean.RecordsBean> data, int resourceId) {
        mContext = context;
        mData = data;
        this.resourceId = resourceId;
    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    @Override
    public ChModelHome.DataBean.RandomRallyListBean.RecordsBean getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChModelHome.DataBean.RandomRallyListBean.RecordsBean item = getItem(position);
        // A new row is inflated on every call, so the passed convertView is replaced rather than
        // reused.
        convertView = View.inflate(mContext, R.layout.ch_item_gv_home_five, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.first_grid_five_img);
        TextView title = (TextView) convertView.findViewById(R.id.first_grid_five_txt);
        TextView date = (TextView) convertView.findViewById(R.id.first_grid_txt_five_date);
        Glide.with(mContext).load(item.getImgs()).error(R.drawable.default_img).into(imageView);
        title.setText(item.getName());
        // getRegStartDate must hold a decimal number, or Long.parseLong throws
        // NumberFormatException. The same parsed value feeds both the date and the weekday label.
        Date startDate = ChTimeUtil.stampToTime(Long.parseLong(item.getRegStartDate()));
        String week = ChTimeUtil.stampToWeek(Long.parseLong(item.getRegStartDate()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Calendar.MONTH is zero-based, hence month + 1 below. The %te conversion gives the day of
        // month without a leading zero.
        int month = calendar.get(Calendar.MONTH);
        String day = String.format("%te", startDate);
        // Both parts are padded to two digits by hand. For example, month index 2 and day "5" give
        // "03/05 " followed by the week string, while month index 10 and day "21" give "11/21 ".
        if (String.valueOf(month + 1).length() > 1) {
            if (day.length() < 2) {
                date.setText((month + 1) + "/" + 0 + day + " " + week);
            } else {
                date.setText((month + 1) + "/" + day + " " + week);
            }
        } else {
            if (day.length() < 2) {
                date.setText(0 + "" + (month + 1) + "/" + 0 + day + " " + week);
            } else {
                date.setText(0 + "" + (month + 1) + "/" + day + " " + week);
            }

        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The record id is appended directly to the campaign detail URL.
                bundle.putString("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + item.getId());
                ChCampaignDetailActivity.invoke(mContext, bundle);
            }
        });
        return convertView;
    }
}
