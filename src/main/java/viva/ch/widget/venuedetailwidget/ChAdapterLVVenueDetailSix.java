/*
 * Lists a venue's activities: each row gets an image loaded by Glide, with a default drawable on
 * error, the activity name, and a date range built from the start and end stamps. Rows come from
 * ArrayAdapter's getItem over the list passed to the constructor.
 */
package viva.ch.widget.venuedetailwidget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import viva.ch.R;
import viva.ch.model.ChModelVenueDetail;
import viva.ch.util.ChTimeUtil;

/**
 * 活动区数据适配器
 */
public class ChAdapterLVVenueDetailSix extends ArrayAdapter<ChModelVenueDetail.DataBean.RallyListBean> {
    private int resourceId;
    private List<ChModelVenueDetail.DataBean.RallyListBean> itemList;
    public ChAdapterLVVenueDetailSix(@NonNull Context context, int resource, List<ChModelVenueDetail.DataBean.RallyListBean> objects) {
        //调用父类ArrayAdapter的构造函数
        super(context,resource,objects);
        this.resourceId=resource;
        // getView reads rows through the superclass's getItem, which works on the same list handed
        // to super.
        this.itemList=objects;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ChModelVenueDetail.DataBean.RallyListBean item=getItem(position);
        View view= LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
        ImageView img=(ImageView)view.findViewById(R.id.venue_detail_lv_item_IV_six);
        TextView title=(TextView)view.findViewById(R.id.venue_detail_lv_item_TV_title_six);
        TextView time=(TextView)view.findViewById(R.id.venue_detail_lv_item_TV_time_six);
        //使用Glide加载图片
        Glide.with(getContext()).load(item.getImgs()).error(R.drawable.default_img).into(img);
        title.setText(item.getName());

        Calendar calendar=Calendar.getInstance();
        //时间戳转换成月份
        Date date=ChTimeUtil.stampToTime(Integer.parseInt(item.getStartDate()));
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so one is added; single-digit months get a leading zero
        // while the day from %te has none. For example, March 5 becomes "03/5" and December 25
        // becomes "12/25".
        int month=calendar.get(Calendar.MONTH)+1;
        String a="";
        if(String.valueOf(month).length()==1){
            a=String.format("%te", date);
            a="0"+month+"/"+a;
        }else {
            a=String.format("%te", date);
            a=month+"/"+a;
        }
        date=ChTimeUtil.stampToTime(Integer.parseInt(item.getEndDate()));
        calendar.setTime(date);
        month=calendar.get(Calendar.MONTH)+1;
        String b="";
        if(String.valueOf(month).length()==1){
            b=String.format("%te", date);
            b="0"+month+"/"+b;
        }else {
            b=String.format("%te", date);
            b=month+"/"+b;
        }
        // Joins the two halves, e.g. "03/5-12/25"; the end date goes through the same padding as
        // the start.
        time.setText(a+"-"+b);

        return view;
    }
}
