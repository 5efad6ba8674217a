/*
 * Shows one video entry for a venue: the first element of the item's list supplies the caption and
 * the thumbnail, which Glide loads with a default drawable on error. Tapping the thumbnail builds
 * an Article from that same first element, plus the list's own title and the current user's uid,
 * then opens ArticleActivity with it. The item list must hold at least one element, or get(0)
 * throws IndexOutOfBoundsException.
 */
package viva.ch.widget.venuedetailwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelVenueDetail;
import viva.ch.recordset.bean.Article;

public class ChVenueDetailVideo extends LinearLayout{
    private Context mContext;
    private ChModelVenueDetail.DataBean.HallBean.VideoListBean item;
    public ChVenueDetailVideo(Context context, ChModelVenueDetail.DataBean.HallBean.VideoListBean videoItem) {
        super(context);
        mContext=context;
        item=videoItem;
        View view = LayoutInflater.from(context).inflate(R.layout.ch_venue_detail_video, this);
        initView(view);
    }

    private void initView(View view){
        ImageView img=(ImageView)view.findViewById(R.id.venue_detail_video_img);
        TextView title=(TextView)view.findViewById(R.id.venue_detail_video_title);

        //使用第三方库Glide加载图片
        Glide.with(mContext).load(item.getItems().get(0).getImg()).error(R.drawable.default_img).into(img);
        // The caption comes from the first element's title, while the Article below takes the
        // list's title instead.
        title.setText(item.getItems().get(0).getTitle());

        /**
         *跳转到视频页面
         */
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Article article= new Article();
                article.setType(4);//4为视频标识
                /**
                 * 点击后给article设置值
                 * */
                initArticle(item,article);
                /**
                 * 点击后跳转到文章页面ArticleActivity
                 * */
                ArticleActivity.invoke(mContext, article, item.getItems().get(0).getId()+"");
            }
        });
    }
    /**
     * 点击后给article设置值
     * */
    private void initArticle(ChModelVenueDetail.DataBean.HallBean.VideoListBean item, Article article){
        article.setId(item.getItems().get(0).getId()+"");
        article.setImg(item.getItems().get(0).getImg());
        article.setStatus(item.getItems().get(0).getStatus());
        // getTime is turned into text and parsed back, so it must print as a whole number within
        // long range, or parseLong throws.
        article.setTime(Long.parseLong(item.getItems().get(0).getTime()+""));
        article.setTitle(item.getTitle());
        // Reads the user held by ChUserInfor at click time, so getData must not return null then.
        article.setUid(ChUserInfor.instance().getData().getUid()+"");
        article.setUrl(item.getItems().get(0).getFileurl());
        article.setDesc(item.getItems().get(0).getDesc());
        article.setVideoUrl(item.getItems().get(0).getChannels());
    }
}
