/*
 * A home-page banner that shows a default image when the item list is null or empty. Otherwise it
 * fills a ViewPager through an adapter that reports Integer.MAX_VALUE pages and maps each page to
 * an item by position modulo list size, with one dot per item kept in step. Auto-scroll is a
 * Handler loop: message 0 advances one page and reposts itself every 5 seconds. Attaching restarts
 * that loop and detaching clears it. The search and notify icons are hidden or re-iconed according
 * to type, and releasing a touch on a page opens a screen chosen by the item's action code.
 */
package viva.ch.widget.homewidget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.activity.ChMapActivity;
import viva.ch.activity.ChSearchActivity;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.activity.MessagesActivity;
import viva.ch.application.ChUserInfor;
import viva.ch.bean.UserInfo;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.meta.topic.TopicItem;
import viva.ch.model.ChModelHome;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.bean.Article;
import viva.ch.util.ChUrlHelper;

/**
 * 首页轮播图
 */
public class ChHomeBanner extends RelativeLayout implements View.OnClickListener{

    private Context mContext;
    private ViewPager viewPager;
    /**
     * Values acted on here: 1 hides both icons, 2 hides notify, 3 gives notify a map icon and
     * opens the map, 5 gives it a back icon and finishes the host Activity.
     */
    private int type; //判断是在哪个fragment或者activity中调用此控件

    /**
     * One indicator per list item, in list order; built by initDots and recoloured in
     * onPageSelected.
     */
    private ArrayList<ImageView> dotsList;
    private LinearLayout ll_dots;

    private ImageView imageViewSearch;
    private ImageView imageViewNotify;
    private ImageView defaultImg;
    /**
     * The same list handed to the adapter; onAttachedToWindow checks it so auto-scroll only
     * restarts when there are items.
     */
    List<ChModelHome.DataBean.TopBannerBean.ItemsBean> mList;
    /**
     * Message 0 advances the pager one page and schedules the next message, so auto-scroll repeats
     * every 5 seconds until the queue is cleared on detach or in the touch handler's case 8.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                int item = viewPager.getCurrentItem();
                item++;
                // The page count is Integer.MAX_VALUE, so incrementing never needs to wrap back to
                // the first item.
                viewPager.setCurrentItem(item);
                startRool();
            }
        }
    };

    public ChHomeBanner(Context context, List<ChModelHome.DataBean.TopBannerBean.ItemsBean> list, int mtype){
        super(context);
        mContext = context;
        type = mtype;
        mList =  list;

        View view = LayoutInflater.from(context).inflate(R.layout.ch_home_banner, this);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        defaultImg = (ImageView) view.findViewById(R.id.banner_default_img);
        ll_dots = (LinearLayout) view.findViewById(R.id.ll_dots);
        // With no items, only the default image and icons are set up; no dots, adapter or
        // auto-scroll are created.
        if(list == null || list.size() == 0){
            ll_dots.setVisibility(GONE);
            viewPager.setVisibility(GONE);
            defaultImg.setVisibility(VISIBLE);
            imageViewSearch = (ImageView) view.findViewById(R.id.first_IV_search);
            imageViewNotify = (ImageView) view.findViewById(R.id.first_IV_notify);
            if(type == 1){
                imageViewNotify.setVisibility(GONE);
                imageViewSearch.setVisibility(GONE);
            }
            if(type == 2){
                imageViewNotify.setVisibility(GONE);
            }
            if (type == 5)
                imageViewNotify.setImageResource(R.drawable.map_back);
            if (type == 3)
                imageViewNotify.setImageResource(R.drawable.tab_venue_map);

            // Listeners are attached even when type hides the icons; hidden views get no clicks.
            imageViewNotify.setOnClickListener(this);
            imageViewSearch.setOnClickListener(this);
        }else{
            imageViewSearch = (ImageView) view.findViewById(R.id.first_IV_search);
            imageViewNotify = (ImageView) view.findViewById(R.id.first_IV_notify);
            if(type == 1){
                imageViewNotify.setVisibility(GONE);
                imageViewSearch.setVisibility(GONE);
            }
            if(type == 2){
                imageViewNotify.setVisibility(GONE);
            }
            if (type == 5)
                imageViewNotify.setImageResource(R.drawable.map_back);
            if (type == 3)
                imageViewNotify.setImageResource(R.drawable.tab_venue_map);

            imageViewNotify.setOnClickListener(this);
            imageViewSearch.setOnClickListener(this);


            // Dots must exist before the page listener below indexes dotsList.
            initDots();

            MyPagerAdapter adapter = new MyPagerAdapter(mContext,list, handler);
            viewPager.setAdapter(adapter);
            // The pager starts far from page 0 so users can swipe left as well, on a page whose
            // modulo is 0. For example, 3 items start at page 30000, and 30000 % 3 = 0, which
            // matches the dot that initDots marked as focused.
            viewPager.setCurrentItem(list.size() * 10000);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Converts the virtual page to an item index. For example, with 3 items, page
                    // 30004 gives index 1, so dot 1 is focused and the others are normal.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == position % list.size()) {
                            dotsList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.ch_dots_focuse));
                        } else {
                            dotsList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.ch_dots_normal));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The first automatic advance comes 5 seconds after construction; onAttachedToWindow
            // later replaces this message.
            startRool();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.first_IV_search:
                ChSearchActivity.invoke(mContext);
                break;
            case R.id.first_IV_notify:
                // When type is 5, the context is cast to Activity, so it must be one here.
                if(type == 3){
                    ChMapActivity.invoke(mContext);
                }
                else if (type == 5)
                    ((Activity)mContext).finish();
                else{
                    // Messages is opened with an empty bundle.
                    Bundle bundle = new Bundle();
                    MessagesActivity.invoke(mContext, bundle);
                }
                break;
        }

    }

    /**
     * Removes existing dots first, so a repeated call does not duplicate them. Each dot is 10dp
     * high with 2dp side margins, and the first starts focused. If any step throws, the whole dot
     * row is hidden.
     */
    private void initDots(){
        dotsList = new ArrayList<>();
        dotsList.clear();
        ll_dots.removeAllViews();
        try {
            for(int i=0; i<mList.size(); i++){
                ImageView dot = new ImageView(mContext);
                if(i == 0){
                    dot.setImageDrawable(getResources().getDrawable(R.drawable.ch_dots_focuse));
                }else{
                    dot.setImageDrawable(getResources().getDrawable(R.drawable.ch_dots_normal));
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        dip2px(mContext, 10));
                params.setMargins(dip2px(mContext,2), 0, dip2px(mContext,2), 0);

                ll_dots.addView(dot, params);
                dotsList.add(dot);
            }
        }catch (Exception e) {
            ll_dots.setVisibility(GONE);
        }
    }

    /**
     * Scales by screen density and adds 0.5 before truncating, which rounds half up. For example,
     * 2dp at density 1.75 gives 3.5 + 0.5 = 4.0, so the result is 4.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * handleMessage calls this again after each advance, which keeps the loop running.
     */
    private void startRool() {
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already queued message 0. Removing it before restarting leaves one
        // loop, not two that would advance the pager twice as fast.
        handler.removeMessages(0);
        if (mList != null && mList.size() != 0) {
            startRool();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing every pending message stops auto-scroll while the view is off-screen.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Builds a fresh ImageView per virtual page from the item at position % list size; it is only
     * created when the list is non-empty, so the modulo never divides by zero.
     */
    class MyPagerAdapter extends PagerAdapter {

        private Context context;
        private Handler handler;
        private List<ChModelHome.DataBean.TopBannerBean.ItemsBean> list;
        public MyPagerAdapter(Context context, List<ChModelHome.DataBean.TopBannerBean.ItemsBean> list, Handler handler) {
            this.handler = handler;
            this.context = context;
            this.list = list;
        }

        /*销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来*/
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, so removing it reverses
            // that method's addView.
            container.removeView((View) object);
        }

        /*创建指定位置的 view 对象*/
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ChModelHome.DataBean.TopBannerBean.ItemsBean item = list.get(position%list.size());
            ImageView content = new ImageView(context);
            content.setCropToPadding(true);
            content.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is loaded only while the host Activity is not destroyed; the cast requires
            // mContext to be an Activity.
            if(list != null && list.size() != 0 && !((Activity)mContext).isDestroyed())
            {
                Glide.with(context).load(item.getImg()).into(content);
            }
            // The listener returns true for every event, so the page consumes the whole gesture.
            // Navigation runs on ACTION_UP even after a move.
            content.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            // Action codes not listed below do nothing. For 101 and 103, the order
                            // of setType and initArticle does not matter, because initArticle
                            // never sets the type.
                            switch (item.getAction()){
                                case 101:   //文集
                                    Article article = new Article();
                                    initArticle(item,article);
                                    article.setType(1);
                                    ArticleActivity.invoke(mContext, article, item.getId());
                                    break;
                                case 103:   //视频
                                    Article article2 = new Article();

                                    article2.setType(4);
                                    initArticle(item,article2);
                                    ArticleActivity.invoke(mContext, article2, item.getId());
                                    break;
                                case 115:   //直播
                                    TopicItem topicItem = new TopicItem();
                                    initTopicItem(item,topicItem);
                                    Log.i("aaa", item.getId()+"");
                                    LiveDetailActivity.invoke(mContext, item.getId(),0,null,item.getId(),topicItem);
                                    break;
                                case 120:   //文集集合页
                                    RecordSetActivity.invoke(mContext,String.valueOf(item.getId()),20, false);
                                    break;
                                case 10001:   //场馆
                                    Bundle bundle = new Bundle();
                                    // The detail URL is the base URL with the item id appended;
                                    // the campaign case below builds its URL the same way.
                                    bundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + item.getId());
                                    ChVenueDetailActivity.invoke(mContext, bundle);
                                    break;
                                case 10002:   //活动
                                    Bundle campaignBundle = new Bundle();
                                    campaignBundle.putString("url",ChUrlHelper.CAMPAIGN_DETAIL_URL+item.getId());
                                    ChCampaignDetailActivity.invoke(mContext, campaignBundle);
                                    break;
                            }

                            break;
                        case 8:
                            // Clears the shared handler's whole queue, so auto-scroll stays
                            // stopped until the banner is attached again.
                            handler.removeCallbacksAndMessages(null);
                            Log.i("MainActivity", "down....");
                            break;
                    }
                    return true;
                }
            });
            container.addView(content);
            return content;
        }

        /*获取当前窗体界面数, 返回最大值*/
        @Override
        public int getCount() {
            // An effectively endless count lets the pager scroll forward and backward without
            // reaching an edge.
            return Integer.MAX_VALUE;
        }

        /*判断是否有对象生成界面*/
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Copies banner fields into an Article; time must be a numeric string, or Long.parseLong
     * throws NumberFormatException. The uid comes from the current user's data, not from the
     * banner item.
     */
    private void initArticle(ChModelHome.DataBean.TopBannerBean.ItemsBean response, Article mArticle) {
        mArticle.setId(String.valueOf(response.getId()));
        mArticle.setImg(response.getImg());
        mArticle.setStatus(response.getStatus());
        mArticle.setTime(Long.parseLong(response.getTime()));
        mArticle.setTitle(response.getTitle());
        mArticle.setUid(String.valueOf(ChUserInfor.instance().getData().getUid()));
        mArticle.setUrl(response.getFileurl());
        mArticle.setDesc(response.getDesc());
        mArticle.setVideoUrl(response.getChannels());
    }

    /**
     * Copies banner fields into a TopicItem. id, stypeid and time are parsed as numbers and throw
     * on non-numeric text. The like count is the size of the item's like-user list, so getUserInfo
     * and that list must be non-null.
     */
    private static void initTopicItem(ChModelHome.DataBean.TopBannerBean.ItemsBean response, TopicItem mTopicItem) {
        mTopicItem.setAction(response.getAction());
        mTopicItem.setBigimg(response.getBigimg());
        mTopicItem.setChannels(response.getChannels());
        mTopicItem.setCommentCount(response.getCommentCount());
        mTopicItem.setConer(response.getCorner());
        mTopicItem.setDesc(response.getDesc());
        mTopicItem.setDocs(response.getDocs());
        mTopicItem.setExt(response.getExt());
        mTopicItem.setFileurl(response.getFileurl());
        mTopicItem.setFollowCount(response.getFollowCount());
        mTopicItem.setHot(response.getHot());
        mTopicItem.setId(Integer.parseInt(response.getId()));
        mTopicItem.setImage02(response.getImg02());
        mTopicItem.setImage03(response.getImg03());
        mTopicItem.setImg(response.getImg());
        mTopicItem.setImgheight(response.getImgHeight());
        mTopicItem.setImgwidth(response.getImgWidth());
        mTopicItem.setIsAnonymous(response.getIsAnonymous());
        mTopicItem.setIsFollowed(response.getIsFollowed());
        mTopicItem.setMimg(response.getMimg());
        mTopicItem.setPiccount(response.getPiccount());
        mTopicItem.setSource(response.getSource());
        mTopicItem.setStatus(response.getStatus());
        mTopicItem.setStypeid(Integer.parseInt(response.getStypeid()));
        mTopicItem.setStypename(response.getStypename());
        mTopicItem.setSubCount(response.getSubCount());
        mTopicItem.setSubtitle(response.getSubtitle());
        mTopicItem.setTemplate(response.getTemplet());
        mTopicItem.setTime(Long.parseLong(response.getTime()));
        mTopicItem.setTitle(response.getTitle());
        mTopicItem.setUid(ChUserInfor.instance().getData().getUid());

        UserInfo mLiveUserInfo = new UserInfo();
        mLiveUserInfo.setLikeCount(response.getUserInfo().getLikeUserList().size());
        mLiveUserInfo.setType(response.getUserInfo().getType());
        mTopicItem.setUserInfo(mLiveUserInfo);
    }
}
