/*
 * Feeds a ListView with campaign records held by a ChModelCollectCampaign, building one row per
 * record from the home list row layout. getCount and getItem read straight through
 * model.getData().getRecords(), so the model must carry non-null data and records whenever the
 * list asks for them. getView picks the big or the small half of the row by the record's template
 * type, then fills in image, name, address and two status badges from the record's string codes.
 */
package viva.ch.fragment.collect.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import viva.ch.R;
import viva.ch.model.ChModelCollectCampaign;

public class ChAdapterCollectCampaign extends BaseAdapter {
    private ChModelCollectCampaign model;
    private Context mContext;
    /**
     * Containers of the big and small variants inside the row most recently built by getView; both
     * are overwritten on each call, so they only ever refer to that last row.
     */
    private LinearLayout firstLVitemSmall, firstLVitemBig;

    public ChAdapterCollectCampaign(@NonNull Context mContext, ChModelCollectCampaign model) {
        this.model = model;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return model.getData().getRecords().size();
    }

    @Override
    public ChModelCollectCampaign.DataBean.RecordsBean getItem(int i) {
        return model.getData().getRecords().get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ChModelCollectCampaign.DataBean.RecordsBean item = getItem(position);
        // 根据模板类型确定显示大图或小图布局
        convertView = LayoutInflater.from(mContext).inflate(R.layout.ch_item_lv_home, parent, false);
        firstLVitemSmall = convertView.findViewById(R.id.home_LV_item_small);
        firstLVitemBig = convertView.findViewById(R.id.home_LV_item_big);

        //各部件属性赋值
        if (item.getPatternTemplateType().equals("1")) {
            // Template type "1" selects the big layout and hides the small one; any other value,
            // e.g. "2", falls to the else branch and uses the small layout.
            firstLVitemSmall.setVisibility(View.GONE);
            firstLVitemBig.setVisibility(View.VISIBLE);
            ImageView firstLVimgBig = convertView.findViewById(R.id.home_LV_img_IV_big);
            TextView firstLVtitleBig = convertView.findViewById(R.id.home_LV_title_TV_big);
            TextView firstLVaddressBig = convertView.findViewById(R.id.home_LV_address_TV_big);
            ImageView enrollStatusIVBig = convertView.findViewById(R.id.home_LV_enroll_status_big);
            ImageView processStatusIVBig = convertView.findViewById(R.id.home_LV_process_status_big);

            // Glide loads the record's image asynchronously and shows default_img if the load
            // fails.
            Glide.with(mContext)
                    .load(item.getImgs())
                    .error(R.drawable.default_img).into(firstLVimgBig);
            firstLVtitleBig.setText(item.getName());
            firstLVaddressBig.setText(item.getAddress());

            // Only canbeRegStatus "0" shows the enroll badge; "1", "2" and "3" hide it, and any
            // other code leaves the visibility the layout was inflated with. A switch on a String
            // throws NullPointerException when the value is null.
            switch (item.getCanbeRegStatus()) {
                case "0":
                    enrollStatusIVBig.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    enrollStatusIVBig.setVisibility(View.GONE);
                    break;
                case "2":
                    enrollStatusIVBig.setVisibility(View.GONE);
                    break;
                case "3":
                    enrollStatusIVBig.setVisibility(View.GONE);
                    break;
            }
            // Process status picks the badge image: "0" uses processstatus0, "1" uses
            // processstatus12, and both "2" and "3" share processstatus3; other codes keep the
            // layout's image.
            switch (item.getProcessStatus()) {
                case "0":
                    processStatusIVBig.setImageResource(R.drawable.ch_processstatus0);
                    break;
                case "1":
                    processStatusIVBig.setImageResource(R.drawable.ch_processstatus12);
                    break;
                case "2":
                    processStatusIVBig.setImageResource(R.drawable.ch_processstatus3);
                    break;
                case "3":
                    processStatusIVBig.setImageResource(R.drawable.ch_processstatus3);
                    break;
            }
            //如果已报名，不显示报名提示
            if ("1".equals(item.getUserRegStatus())) {
                // This runs after the enroll switch so that a user who has already registered has
                // the badge hidden even when canbeRegStatus is "0".
                enrollStatusIVBig.setVisibility(View.GONE);
            }
        } else {
            // Same field mapping as the big branch, but into the small variant's views, which
            // carry different ids.
            firstLVitemSmall.setVisibility(View.VISIBLE);
            firstLVitemBig.setVisibility(View.GONE);
            ImageView firstLVimgSmall = convertView.findViewById(R.id.first_listview_img_IV_small);
            TextView firstLVtitleSmall = convertView.findViewById(R.id.first_listview_substance_TV_small);
            TextView firstLVaddressSmall = convertView.findViewById(R.id.first_listview_address_TV_small);
            ImageView enrollStatusIVSmall = convertView.findViewById(R.id.home_LV_enroll_status_small);
            ImageView processStatusIVSmall = convertView.findViewById(R.id.home_LV_process_status_small);
            Glide.with(mContext)
                    .load(item.getImgs())
                    .error(R.drawable.default_img).into(firstLVimgSmall);
            firstLVtitleSmall.setText(item.getName());
            firstLVaddressSmall.setText(item.getAddress());
            // Same status rules as the big branch: "0" shows the enroll badge, while "1" to "3"
            // hide it.
            switch (item.getCanbeRegStatus()) {
                case "0":
                    enrollStatusIVSmall.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    enrollStatusIVSmall.setVisibility(View.GONE);
                    break;
                case "2":
                    enrollStatusIVSmall.setVisibility(View.GONE);
                    break;
                case "3":
                    enrollStatusIVSmall.setVisibility(View.GONE);
                    break;
            }
            switch (item.getProcessStatus()) {
                case "0":
                    processStatusIVSmall.setImageResource(R.drawable.ch_processstatus0);
                    break;
                case "1":
                    processStatusIVSmall.setImageResource(R.drawable.ch_processstatus12);
                    break;
                case "2":
                    processStatusIVSmall.setImageResource(R.drawable.ch_processstatus3);
                    break;
                case "3":
                    processStatusIVSmall.setImageResource(R.drawable.ch_processstatus3);
                    break;
            }
            //如果已报名，不显示报名提示
            if ("1".equals(item.getUserRegStatus())) {
                // Placed last for the same reason as in the big branch, so the registered check
                // overrides the enroll switch.
                enrollStatusIVSmall.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
