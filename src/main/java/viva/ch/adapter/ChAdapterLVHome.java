/*
 * Turns campaign records into home list rows, each shown in a big or small picture layout chosen
 * by the record's template type. The two branches look up different view ids but fill them the
 * same way. Each sets image, name and address, an enroll icon driven by the registration status,
 * and a progress icon driven by the process status. After the status switches, a user registration
 * status of "1" hides the enroll icon again. A tap anywhere on the row opens the campaign detail
 * page for the record's id, and getCount treats a null list as empty.
 */
package viva.ch.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.model.ChModelHome;
import viva.ch.util.ChUrlHelper;

/**
 *      首页Home ListView Item
 *      支持两种item显示
 */

public class ChAdapterLVHome extends ArrayAdapter<ChModelHome.DataBean.RallyListBean.RecordsBeanX> {

    private Context context;
    private int resourceId;
    /**
     * The same list passed to ArrayAdapter. getItem reads it through the superclass, while
     * getCount here reads it directly.
     */
    private List<ChModelHome.DataBean.RallyListBean.RecordsBeanX> itemList;

    /**
     * Reassigned for each row built, so they end up holding the views of the most recent row.
     */
    private LinearLayout firstLVitemSmall, firstLVitemBig;

    public ChAdapterLVHome(@NonNull Context context, int resource, List<ChModelHome.DataBean.RallyListBean.RecordsBeanX> object) {
        super(context, resource, object);

        this.context = context;
        resourceId = resource;
        itemList = object;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ChModelHome.DataBean.RallyListBean.RecordsBeanX homeLVitem = getItem(position);

        // Each call inflates a new row, and attachToRoot false leaves attaching it to the
        // ListView.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

        // Every row contains both layouts, and the branch below keeps one. getPatternTemplateType
        // must be non-null because equals is called on it; "1" picks big and anything else picks
        // small.
        firstLVitemSmall = (LinearLayout) view.findViewById(R.id.home_LV_item_small);
        firstLVitemBig = (LinearLayout) view.findViewById(R.id.home_LV_item_big);

        //判断模板类型
        if (homeLVitem.getPatternTemplateType().equals("1")) {
            //活动模版类型  0=小图  1=大图
            firstLVitemSmall.setVisibility(View.GONE);
            firstLVitemBig.setVisibility(View.VISIBLE);

            //设置UI
            ImageView img = (ImageView) view.findViewById(R.id.home_LV_img_IV_big);
            TextView substance = (TextView) view.findViewById(R.id.home_LV_title_TV_big);
            TextView address = (TextView) view.findViewById(R.id.home_LV_address_TV_big);
            ImageView enrollStatus = (ImageView) view.findViewById(R.id.home_LV_enroll_status_big);
            ImageView processStatus = (ImageView) view.findViewById(R.id.home_LV_process_status_big);

            //Glide
            Glide.with(context).load(homeLVitem.getImgs()).error(R.drawable.default_img).into(img);
            substance.setText(homeLVitem.getName());
            address.setText(homeLVitem.getAddress());
            //判断是否显示报名按钮
            switch (homeLVitem.getCanbeRegStatus()) {
                // Only "0" shows the enroll icon, while "1", "2" and "3" hide it and other values
                // leave the layout default. A null status throws, as any switch on a null String
                // does.
                case "0":
                    //可参与
                    enrollStatus.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    //已参与
                    enrollStatus.setVisibility(View.GONE);
                    break;
                case "2":
                    //不可参与－活动中
                    enrollStatus.setVisibility(View.GONE);
                    break;
                case "3":
                    //不可参与－活动已过时
                    enrollStatus.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            switch (homeLVitem.getProcessStatus()) {
                case "0":
                    //预览
                    processStatus.setImageResource(R.drawable.ch_processstatus0);
                    break;
                case "1":
                    //报名中
                    processStatus.setImageResource(R.drawable.ch_processstatus12);
                    break;
                // No break: "2" falls through to "3", so both use ch_processstatus3, and unmatched
                // values keep the layout's image.
                case "2":
                    //报名结束、活动中
                case "3":
                    //活动结束
                    processStatus.setImageResource(R.drawable.ch_processstatus3);
                    break;
                default:
                    break;
            }

            //判断是否显示报名图标
            if ("1".equals(homeLVitem.getUserRegStatus())) {
                // Runs after the switch so it overrides it. A record with canbeRegStatus "0" and
                // userRegStatus "1" ends with the icon hidden, and constant-first equals lets a
                // null userRegStatus pass without throwing.
                enrollStatus.setVisibility(View.GONE);
            }

        }else {
            // The small branch repeats the big one against different view ids, so a change to
            // status handling has to be made in both branches.
            firstLVitemSmall.setVisibility(View.VISIBLE);
            firstLVitemBig.setVisibility(View.GONE);

            //设置UI
            ImageView img = (ImageView) view.findViewById(R.id.first_listview_img_IV_small);
            TextView substance = (TextView) view.findViewById(R.id.first_listview_substance_TV_small);
            TextView address = (TextView) view.findViewById(R.id.first_listview_address_TV_small);
            ImageView enrollStatus = (ImageView) view.findViewById(R.id.home_LV_enroll_status_small);
            ImageView processStatus = (ImageView) view.findViewById(R.id.home_LV_process_status_small);

            //Glide
            Glide.with(context).load(homeLVitem.getImgs()).error(R.drawable.default_img).into(img);
            substance.setText(homeLVitem.getName());
            address.setText(homeLVitem.getAddress());
            //判断是否显示报名按钮
            switch (homeLVitem.getCanbeRegStatus()) {
                case "0":
                    //可参与
                    enrollStatus.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    //已参与
                    enrollStatus.setVisibility(View.GONE);
                    break;
                case "2":
                    //不可参与－活动中
                    enrollStatus.setVisibility(View.GONE);
                    break;
                case "3":
                    //不可参与－活动已过时
                    enrollStatus.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            switch (homeLVitem.getProcessStatus()) {
                case "0":
                    //预览
                    processStatus.setImageResource(R.drawable.ch_processstatus0);
                    break;
                case "1":
                    //报名中
                    processStatus.setImageResource(R.drawable.ch_processstatus12);
                    break;
                case "2":
                    //报名结束、活动中
                case "3":
                    //活动结束
                    processStatus.setImageResource(R.drawable.ch_processstatus3);
                    break;
                default:
                    break;
            }

            //判断是否显示报名图标
            if ("1".equals(homeLVitem.getUserRegStatus())) {
                enrollStatus.setVisibility(View.GONE);
            }

        }

        //item的点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到活动详情页
                Bundle bundle = new Bundle();
                // The captured final homeLVitem ties each row's listener to its own record; with
                // id 7 the URL is CAMPAIGN_DETAIL_URL followed by 7. The listener is on the row
                // root, so a tap anywhere on the row triggers it.
                bundle.putString("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + homeLVitem.getId());
                ChCampaignDetailActivity.invoke(getContext(), bundle);
            }
        });

        return view;
    }

    @Override
    public int getCount() {

        // A null list counts as zero rows, so the ListView draws nothing instead of calling size()
        // on null.
        if (itemList != null) {
            return itemList.size();
        }else {
            return 0;
        }
    }

}
