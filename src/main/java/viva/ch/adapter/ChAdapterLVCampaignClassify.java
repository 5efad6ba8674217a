/*
 * Binds campaign records from a classify model into list rows, showing each record in either a
 * big-picture or a small-picture layout. getCount and getItem both read
 * model.getData().getRecords(), so the row count matches the list that getView indexes into. Each
 * getView call inflates a new row and picks one inner layout by template type. It fills the image,
 * name and address, then sets the enroll and progress icons from two status strings. A tap on the
 * visible inner layout opens the campaign detail page, using a URL built from the record id.
 */
package viva.ch.adapter;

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
import viva.ch.model.ChModelCampaignClassifySon;
import viva.ch.model.ChModelHome;
import viva.ch.util.ChUrlHelper;

public class ChAdapterLVCampaignClassify extends BaseAdapter {

    private Context mContext;
    private int resourceId;
    /**
     * Read on every count and item call rather than copied, so getData() and getRecords() must be
     * non-null whenever the list asks for rows.
     */
    private ChModelCampaignClassifySon model;
    /**
     * Reassigned on each getView call, so they only ever refer to the inner layouts of the row
     * built most recently.
     */
    private LinearLayout classifyLVitemSmall, classifyLVitemBig;

    public ChAdapterLVCampaignClassify(@NonNull Context context, int resource, ChModelCampaignClassifySon model) {
        mContext = context;
        resourceId = resource;
        this.model = model;
    }


    @Override
    public int getCount() {
        return model.getData().getRecords().size();
    }

    @Override
    public ChModelHome.DataBean.RallyListBean.RecordsBeanX getItem(int position) {
        return model.getData().getRecords().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ChModelHome.DataBean.RallyListBean.RecordsBeanX item = getItem(position);

        // A fresh row is inflated on every call, and attachToRoot false leaves attaching it to the
        // parent to the ListView.
        View view = LayoutInflater.from(mContext).inflate(resourceId, parent, false);

        ImageView img;
        TextView title;
        TextView address;
        ImageView enroll;
        ImageView process;

        // Every inflated row contains both inner layouts, and the template check below hides one
        // of them. "1" picks the big layout and any other value picks the small one; the type must
        // be non-null because equals is called on it.
        classifyLVitemSmall = (LinearLayout) view.findViewById(R.id.classify_LV_item_small);
        classifyLVitemBig = (LinearLayout) view.findViewById(R.id.classify_LV_item_big);

        //判断模板类型
        if (item.getPatternTemplateType().equals("1")) {
            //活动模版类型  0=小图  1=大图
            classifyLVitemSmall.setVisibility(View.GONE);
            classifyLVitemBig.setVisibility(View.VISIBLE);

            img = (ImageView) view.findViewById(R.id.classify_listview_img_IV_big);
            title = (TextView) view.findViewById(R.id.classify_listview_substance_TV_big);
            address = (TextView) view.findViewById(R.id.classify_listview_address_TV_big);
            enroll = (ImageView) view.findViewById(R.id.classify_listview_enroll_IV_big);
            process = (ImageView) view.findViewById(R.id.classify_listview_enrollstatus_IV_big);

            // The listener sits on the big inner layout rather than the row root, and it captures
            // the final item. A tap therefore opens this row's record; for example, id 15 gives
            // CAMPAIGN_DETAIL_URL followed by 15.
            classifyLVitemBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + item.getId());
                    ChCampaignDetailActivity.invoke(mContext, bundle);
                }
            });
        }else {
            classifyLVitemSmall.setVisibility(View.VISIBLE);
            classifyLVitemBig.setVisibility(View.GONE);

            img = (ImageView) view.findViewById(R.id.classify_listview_img_IV_small);
            title = (TextView) view.findViewById(R.id.classify_listview_substance_TV_small);
            address = (TextView) view.findViewById(R.id.classify_listview_address_TV_small);
            enroll = (ImageView) view.findViewById(R.id.classify_listview_enroll_IV_small);
            process = (ImageView) view.findViewById(R.id.classify_listview_enrollstatus_IV_small);

            classifyLVitemSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + item.getId());
                    ChCampaignDetailActivity.invoke(mContext, bundle);
                }
            });
        }

        // img, title, address, enroll and process were bound in whichever branch ran, so the lines
        // below fill only the chosen layout. A failed image load shows default_img.
        Glide.with(mContext).load(item.getImgs()).error(R.drawable.default_img).into(img);
        title.setText(item.getName());
        address.setText(item.getAddress());
        //判断是否显示报名按钮
        switch (item.getCanbeRegStatus()) {
            // Only "0" shows the enroll icon, while "1" to "3" hide it and any other value leaves
            // the visibility the layout declares. getCanbeRegStatus must be non-null, since
            // switching on a null String throws NullPointerException.
            case "0":
                //可参与
                enroll.setVisibility(View.VISIBLE);
                break;
            case "1":
                //已参与
                enroll.setVisibility(View.GONE);
                break;
            case "2":
                //不可参与－活动中
                enroll.setVisibility(View.GONE);
                break;
            case "3":
                //不可参与－活动已过时
                enroll.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        switch (item.getProcessStatus()) {
            case "0":
                //预览
                process.setImageResource(R.drawable.ch_processstatus0);
                break;
            case "1":
                //报名开始
                process.setImageResource(R.drawable.ch_processstatus12);
                break;
            // Case "2" has no break, so it falls through to "3" and both get ch_processstatus3. An
            // unmatched value keeps the image the layout declares.
            case "2":
                //报名结束、活动开始
            case "3":
                //活动结束
                process.setImageResource(R.drawable.ch_processstatus3);
                break;
            default:
                break;
        }

        return view;
    }
}
