/*
 * Binds the records of a ChModelMineCampaign response to list rows. Each row shows an image, name,
 * address, start date as zero-padded month/day plus weekday, and an icon chosen from the user's
 * registration status. Clicking a row serializes its record to JSON and opens
 * ChEnrollDetailActivity with it and the type passed in. The adapter keeps a reference to the
 * model, so records appended to it by ChMineCampaignFragment appear after notifyDataSetChanged.
 */
package viva.ch.fragment.minecampaign;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.Date;

import viva.ch.R;
import viva.ch.activity.ChEnrollDetailActivity;
import viva.ch.model.ChModelMineCampaign;
import viva.ch.util.ChTimeUtil;

/*
 * 我的活动列表的适配器
 * */
public class ChAdapterMineCampaign extends BaseAdapter {

    private Context mContext;
    private ChModelMineCampaign model;
    private int resourceId;
    private int mType;

    public ChAdapterMineCampaign(Context mContext, int resourceId, ChModelMineCampaign model, int type) {
        this.mContext = mContext;
        this.resourceId = resourceId;
        this.model = model;
        mType = type;
    }

    @Override
    public int getCount() {
        // Reads the model's record list directly, so the data and its records must be non-null.
        return model.getData().getRecords().size();
    }

    @Override
    public ChModelMineCampaign.DataBean.RecordsBean getItem(int i) {
        return model.getData().getRecords().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ChModelMineCampaign.DataBean.RecordsBean item = getItem(i);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on each call and the recycled view argument is ignored.
        View v = inflater.inflate(resourceId, viewGroup, false);

        //隐藏 heat layout
        ((LinearLayout) v.findViewById(R.id.search_LV_item_LL_heat)).setVisibility(View.GONE);

        ImageView iv = (ImageView) v.findViewById(R.id.search_LV_item_IV);
        TextView tv_substance = (TextView) v.findViewById(R.id.search_LV_item_TV_substance);
        TextView tv_address = (TextView) v.findViewById(R.id.search_LV_item_TV_address);
        TextView tv_date = (TextView) v.findViewById(R.id.search_LV_item_TV_date);
        ImageView joinStatus = (ImageView) v.findViewById(R.id.search_LV_item_IV_doEnroll);

        Glide.with(mContext).load(item.getImgs()).error(R.drawable.default_img).into(iv);

        tv_substance.setText(item.getName());
        tv_address.setText(item.getAddress());
        String week = ChTimeUtil.stampToWeek(Long.valueOf(item.getRegStartDate()));
        Date date = ChTimeUtil.stampToTime(Long.valueOf(item.getRegStartDate()));
        int type = mType;
        // The date is turned back into a stamp before the day and month are pulled out of it.
        int dayNumber = ChTimeUtil.getTimeDetail(ChTimeUtil.timeToStamp(date), "day");
        int monthNumber = ChTimeUtil.getTimeDetail(ChTimeUtil.timeToStamp(date), "month");
        // Month and day are each padded to two digits. For example, month 3 and day 7 give
        // "03/07", and month 11 with day 5 gives "11/05", followed by a space and the weekday
        // text.
        if (monthNumber < 10) {
            if(dayNumber<10){
                tv_date.setText("0" + monthNumber + "/0" + dayNumber + " " + week);
            }else {
                tv_date.setText("0" + monthNumber + "/" + dayNumber + " " + week);
            }
        } else {
            if(dayNumber<10){
                tv_date.setText(monthNumber + "/0" + dayNumber + " " + week);
            }else {
                tv_date.setText(monthNumber + "/" + dayNumber + " " + week);
            }
        }

        // Status codes other than these four keep the layout's default image; a null status would
        // throw, because a switch on a null String throws NullPointerException.
        switch (item.getUserRegStatus()) {
            case "1":
                //已报名
                joinStatus.setImageResource(R.drawable.ch_campaign_enroll);
                break;
            case "0":
                //未报名
                joinStatus.setImageResource(R.drawable.ch_campaign_unjoin);
                break;
            case "2":
                //已参与
                joinStatus.setImageResource(R.drawable.ch_campaign_join);
                break;
            case "-1":
                //已取消
                joinStatus.setImageResource(R.drawable.ch_campaign_cancel);
                break;

        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole record goes to the detail screen as JSON under "json", with this
                // adapter's type under "type".
                String json = new Gson().toJson(item);
                Bundle bundle = new Bundle();
                bundle.putString("json", json);
                bundle.putInt("type", mType);
                ChEnrollDetailActivity.invoke(mContext, bundle);
            }
        });
        return v;
    }
}
