/*
 * Binds campaign search records to list rows and opens a campaign's detail page on tap. getCount
 * and getItem read model.getData().getRecords() on every call, so the adapter shows whatever list
 * the model holds at that moment. getView inflates one row layout that has two alternative
 * sections. It shows the big section when patternTemplateType is "1" and the small one otherwise,
 * then fills the same fields in either: image, name, address, an enroll icon and a process-status
 * image. Both branches apply the same status rules, so a change to one must be made in the other
 * too.
 */
package viva.ch.fragment.search.adapter;

import android.content.Context;
import android.os.Bundle;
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
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.model.ChModelSearchCampaign;
import viva.ch.util.ChUrlHelper;

public class ChAdapterSearchCampaign extends BaseAdapter {

    private int resourceId;

    private Context mContext;


    /**
     * Single source of rows; it, its data and its records list must be non-null before the list
     * asks for a count.
     */
    private ChModelSearchCampaign model;

    public ChAdapterSearchCampaign(@NonNull Context context,int resource, ChModelSearchCampaign model) {
        this.resourceId = resource;
        this.mContext  = context;
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.getData().getRecords().size();
    }

    @Override
    public ChModelSearchCampaign.DataBean.RecordsBean getItem(int position) {
        return model.getData().getRecords().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Overwritten by every getView call, so after rendering these fields point at the sections of
     * the most recently built row, not of any particular position.
     */
    private LinearLayout firstLVitemSmall;

    private LinearLayout firstLVitemBig;

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        /*
        取到当前的视图
         */
        final ChModelSearchCampaign.DataBean.RecordsBean currmodel = getItem(position);

        // A new row is inflated on each call instead of reusing convertView. Passing parent with
        // false gives the row the parent's layout params without attaching it, since the ListView
        // attaches the returned view itself.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.ch_item_lv_searchcampaign,parent,false);

        firstLVitemSmall = convertView.findViewById(R.id.home_LV_item_small);

        firstLVitemBig = convertView.findViewById(R.id.home_LV_item_big);

        // Because equals is called on the field, a null patternTemplateType throws here; any value
        // other than "1" takes the small branch.
        if(currmodel.getPatternTemplateType().equals("1")){

            firstLVitemSmall.setVisibility(View.GONE);

            firstLVitemBig.setVisibility(View.VISIBLE);

            ImageView imageView = convertView.findViewById(R.id.home_LV_img_IV_big);

            TextView title = convertView.findViewById(R.id.home_LV_title_TV_big);

            TextView address= convertView.findViewById(R.id.home_LV_address_TV_big);

            ImageView enrollStatus = convertView.findViewById(R.id.home_LV_enroll_status_big);

            ImageView processStatus=convertView.findViewById(R.id.home_LV_process_status_big);

            //设置视图数据
            Glide.with(mContext).load(currmodel.getImgs()).error(R.drawable.default_img).into(imageView);
            title.setText(currmodel.getName());
            address.setText(currmodel.getAddress());

        /*
        根据canbeRegStatus字段显示或隐藏报名图标，
        根据processStatus字段设置进度图片
         */
            switch (currmodel.getCanbeRegStatus()) {

                // Code "0" shows the enroll icon and "1" to "3" hide it; any other code leaves the
                // visibility the layout gives it. A switch on a null string throws
                // NullPointerException.
                case "0":
                    //显示可报名图片
                    enrollStatus.setVisibility(View.VISIBLE);
                    break;
                case "1": enrollStatus.setVisibility(View.GONE);
                    break;
                case "2": enrollStatus.setVisibility(View.GONE);
                    break;
                case "3": enrollStatus.setVisibility(View.GONE);
                    break;
            }
            switch (currmodel.getProcessStatus()) {

                // Codes "2" and "3" share one drawable and "1" has its own; an unlisted code keeps
                // whatever image the layout sets. The same null rule as the switch above applies.
                case "0":
                    processStatus.setImageResource(R.drawable.ch_processstatus0);
                    break;
                case "1": processStatus.setImageResource(R.drawable.ch_processstatus12);
                    break;
                case "2": processStatus.setImageResource(R.drawable.ch_processstatus3);
                    break;
                case "3": processStatus.setImageResource(R.drawable.ch_processstatus3);
                    break;
            }
            // Checked after the switch so that it overrides it: canbeRegStatus "0" with
            // userRegStatus "1" ends with the icon hidden. Putting the constant first lets a null
            // userRegStatus pass without throwing.
            if("1".equals(currmodel.getUserRegStatus())){
                enrollStatus.setVisibility(View.GONE);
            }
        }else {

            // Same field and status handling as above, but every lookup uses the small section's
            // ids, so adding a field means a lookup in both branches.
            firstLVitemSmall.setVisibility(View.VISIBLE);

            firstLVitemBig.setVisibility(View.GONE);

            ImageView imageView = convertView.findViewById(R.id.first_listview_img_IV_small);

            TextView title= convertView.findViewById(R.id.first_listview_substance_TV_small);

            TextView address= convertView.findViewById(R.id.first_listview_address_TV_small);

            ImageView enrollStatus = convertView.findViewById(R.id.home_LV_enroll_status_small);

            ImageView processStatus=convertView.findViewById(R.id.home_LV_process_status_small);


            Glide.with(mContext).load(currmodel.getImgs()).error(R.drawable.default_img).into(imageView);
            title.setText(currmodel.getName());
            address.setText(currmodel.getAddress());

        /*
        根据canbeRegStatus字段显示或隐藏报名图标，
        根据processStatus字段设置进度图片
         */
            switch (currmodel.getCanbeRegStatus()) {

                case "0":
                    //显示可报名图片
                    enrollStatus.setVisibility(View.VISIBLE);
                    break;
                case "1": enrollStatus.setVisibility(View.GONE);
                    break;
                case "2": enrollStatus.setVisibility(View.GONE);
                    break;
                case "3": enrollStatus.setVisibility(View.GONE);
                    break;
            }
            switch (currmodel.getProcessStatus()) {

                case "0":
                    processStatus.setImageResource(R.drawable.ch_processstatus0);
                    break;
                case "1": processStatus.setImageResource(R.drawable.ch_processstatus12);
                    break;
                case "2": processStatus.setImageResource(R.drawable.ch_processstatus3);
                    break;
                case "3": processStatus.setImageResource(R.drawable.ch_processstatus3);
                    break;
            }
            if("1".equals(currmodel.getUserRegStatus())){
                enrollStatus.setVisibility(View.GONE);
            }
        }



        //设置监听事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // The id is read from the model at click time using the captured position, not
                // from currmodel, so it reflects the records list as it is when tapped. With a
                // record id of 42 the value is CAMPAIGN_DETAIL_URL followed by "42".
                bundle.putString("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + model.getData().getRecords().get(position).getId());
                ChCampaignDetailActivity.invoke(mContext,bundle);
            }
        });

        return convertView;
    }
}
