/*
 * Binds one TopicItem into a card with a title, a full-width cover image with a play button,
 * live-status badges, and share and collect buttons. onFinishInflate looks up the child views
 * once. getData then fills them for each item and keeps the item, bundle and topic info id in
 * fields that the click handlers read later. A tap on collect either starts login or runs collect,
 * which logs a pingback and hands the toggle to CommonUtils using the fragment manager of the
 * matching host activity. A tap on share builds a ShareModel from the same item and shows a
 * ShareMenuFragment.
 */
package viva.ch.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.MoreSearchResultActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.SearchActivity;
import viva.ch.activity.TabHome;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.AudiovisualActivity;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.ShareModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.BitmapUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DataTools;
import viva.ch.util.DateUtil;
import viva.ch.util.LoginUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.VideoHelper;

/**
 * Implements TopicFragmentData so that a list adapter can push items in, but only the Bundle-based
 * getData overload does any work here.
 */
public class Template154View extends LinearLayout implements TopicFragmentData, View.OnClickListener {
    /*
     * 以下为展示区域
     */

    private TopicTitleTextView title;

    private ImageView bigImg;

    private ImageView play_Img;

    /*
    以下为点赞收藏
     */
    private LinearLayout template_share_button;
    private LinearLayout template_collect_button;

    /**
     * Last bound item: onClick and collect read it, and collect writes the new follow flag back
     * into it.
     */
    private TopicItem item;
    private Bundle bundle;
    private String mTopicInfoId;
    private CollectMenu template_collect;
    /**
     * Read once when the view is built; all image and container sizes in getData derive from it.
     */
    private int screenWidth = VivaApplication.config.getWidth();
    private TextView template_live_state_or_hot_text;
    private ImageView template_live_state_or_hot_img;
    private ImageView live_person_iv;
    private TextView live_person_text;
    private TextView live_state_text;
    private TextView live_record_duration;
    /**
     * Kept by each constructor; getData falls back to getContext() when it is null, and the share
     * handler casts it to FragmentActivity.
     */
    private Context mContext;
    private RelativeLayout template154_relativelayout;
    private LinearLayout live_state_linealayout;
    private LinearLayout live_person_linealayout;

    /**
     * Each constructor only keeps the context; field lookups wait for onFinishInflate.
     */
    public Template154View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public Template154View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template154View(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Child lookups are skipped in the layout editor, so every view field stays null in that mode.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局编辑器预览时不加载控件
        if (isInEditMode()) {
            return;
        }
        loadTemplate154ViewId();
    }
    
    /**
     * Drops any click and long-click listener set on the card itself when it leaves the window;
     * the listeners on the two buttons stay in place.
     */
    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);
        setOnLongClickListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Resolves each child by id from the inflated layout and registers this view as the click
     * listener for the collect and share buttons, which is how onClick receives their taps. Until
     * this runs every field is null.
     */
    private void loadTemplate154ViewId() {
        title = (TopicTitleTextView) findViewById(R.id.template154_title);
        bigImg = (ImageView) findViewById(R.id.template154_img);
        play_Img = (ImageView) findViewById(R.id.tempalte154_play_button);

        //分享和点赞
        template_share_button = (LinearLayout) findViewById(R.id.template_share_button);
        template_collect_button = (LinearLayout) findViewById(R.id.template_collect_button);
        template_collect = (CollectMenu) findViewById(R.id.template_collect);
        template_live_state_or_hot_text = (TextView) findViewById(R.id.live_state_or_hot_text);
        template_live_state_or_hot_img = (ImageView) findViewById(R.id.live_state_or_hot_img);
        live_person_iv = (ImageView) findViewById(R.id.live_person_iv);
        live_state_linealayout = (LinearLayout) findViewById(R.id.live_state_linealayout);
        live_person_linealayout = (LinearLayout) findViewById(R.id.live_person_linealayout);
        live_state_text = (TextView) findViewById(R.id.live_state_text);
        live_person_text = (TextView) findViewById(R.id.live_person_text);
        live_record_duration = (TextView) findViewById(R.id.live_record_duration);
        template154_relativelayout = (RelativeLayout) findViewById(R.id.template154_relativelayout);
        template_collect_button.setOnClickListener(this);
        template_share_button.setOnClickListener(this);
    }

    /**
     * Empty overloads; this card reacts only to the Bundle-based getData.
     */
    @Override
    public void getData(Object object, int linePosion, int linePosionTwo) {
     
    }

    @Override
    public void getData(Object object, ArticleCommentBar articleCommentBar,
            XListView xListView, int index, int tabPageIndex, boolean scrollState, int result, int expectTabIndex) {
    
    }

    /**
     * Fills the card from a TopicItem. Null or any other object returns early and leaves whatever
     * the previous bind showed, which matters when a list reuses the view. Any part a branch does
     * not set also keeps its earlier state.
     */
    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater layoutInflater, String mTopicInfoId) {
        // If no context was kept, the view's own context is used; without either, the bind is
        // skipped.
        if (mContext == null) {
            if (getContext() == null) {
                return;
            }else {
                mContext = getContext();
            }
            }
        if(object == null || !(object instanceof TopicItem)) {
            return;
        }
        // Stored so later clicks can use them: onClick derives the item type from mTopicInfoId.
        this.bundle = bundle;
        this.mTopicInfoId = mTopicInfoId;
        item = (TopicItem) object;
            //设置文章标题
        if(!TextUtils.isEmpty(item.getTitle())){
            title.setText(item.getTitle());
            title.setVisibility(View.VISIBLE);
        }else{
            title.setVisibility(View.GONE);
        }
                //设置图片大小
        int imgWidth = screenWidth;
        int imgHeight = screenWidth * 7 / 12;
        RelativeLayout.LayoutParams bigImgParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        bigImg.setLayoutParams(bigImgParams);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
        template154_relativelayout.setLayoutParams(containerParams);
        // The bundle gets half of each size, 540 by 315 in that example, as the width and height
        // entries passed to GlideUtil, and it is cleared right after loadImage returns so these
        // keys do not stay in the caller's bundle.
        this.bundle.putInt("width", screenWidth / 2);
        this.bundle.putInt("height", imgHeight / 2);
        GlideUtil.loadImage(mContext, item.getImg(), 0.1f, 0, bigImg, bundle);
        this.bundle.clear();
        // Only 0 and 1 change the collect menu; any other value keeps the state from the previous
        // bind. collect() writes this flag back, so it decides what the next bind shows.
        if (item.getIsFollowed() == 0) {
             template_collect.setCollected(false, true);
        } else if (item.getIsFollowed() == 1) {
             template_collect.setCollected(true, true);
        }
        title.setRead(false);
        // Read state is set on every bind so that a reused title does not keep the look of an
        // earlier item.
        if (item.isIsread()) {
            title.setRead(true);
        } else {
            title.setRead(false);
        }
               
        // Live badges are set only when stypeid is 18. For other items, and for statuses outside
        // 1, 2, 20, 5 and 6, the live widgets keep whatever an earlier bind set.
        if (item.getStypeid() == 18) {
            int status = item.getStatus();
             switch (status) {
                 case 1:
                     //设置观看次数
                     if(item.getSubCount() < 0){
                         live_person_text.setVisibility(View.GONE);
                     }else {
                         live_person_text.setVisibility(View.VISIBLE);
                         live_person_text.setText(DataTools.getLivePersonNum(item.getSubCount()));
                     }
                     // A follow count of exactly 1 hides the play button; any other value shows
                     // it.
                     if (item.getFollowCount() == 1) {
                         play_Img.setVisibility(View.GONE);
                     } else {
                         play_Img.setVisibility(View.VISIBLE);
                     }
                     live_person_iv.setImageResource(R.drawable.live_person_img);
                     live_record_duration.setVisibility(View.GONE);
                     //直播状态背景的控件
                     live_state_linealayout.setVisibility(View.GONE);
                     live_person_linealayout.setBackgroundResource(R.drawable.live_state_and_person_bg);
                     template_live_state_or_hot_text.setText("直播中");
                     template_live_state_or_hot_text.setTextSize(12);
                     template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.orderCountColor));
                     template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                     template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_liveing);
                     break;
                 case 2:
                     //设置预告时间
                     if(item.getTime() > 0){
                         live_person_text.setVisibility(View.VISIBLE);
                         live_person_text.setText(""+ DateUtil.getLiveTime(item.getTime()));
                     } else {
                         live_person_text.setVisibility(View.GONE);
                     }
                     play_Img.setVisibility(View.GONE);
                     live_person_iv.setImageResource(R.drawable.live_time_img);
                     live_state_linealayout.setVisibility(View.VISIBLE);
                     live_state_text.setText("直播预告");
                     live_record_duration.setVisibility(View.GONE);
                     live_person_linealayout.setBackgroundResource(R.drawable.live_person_count);
                     template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_6e9dd0));
                     template_live_state_or_hot_text.setTextSize(12);
                     template_live_state_or_hot_text.setText("未开始");
                     template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                     template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_trailer);
                     break;
                 // Status 20 shows the review look; when the play button is visible and ext is
                 // set, a recorded duration appears as well.
                 case 20:
                     //设置观看次数
                     if(item.getSubCount() < 0){
                         live_person_text.setVisibility(View.GONE);
                     }else {
                         live_person_text.setVisibility(View.VISIBLE);
                         live_person_text.setText(DataTools.getLivePersonNum(item.getSubCount()));
                     }
                     if (item.getFollowCount() == 1) {
                         play_Img.setVisibility(View.GONE);
                         live_record_duration.setVisibility(View.GONE);
                     } else {
                         play_Img.setVisibility(View.VISIBLE);
                         // ext is divided by 1000 and rounded up before formatting, so "125400"
                         // gives 125.4 and then 126. An empty value hides the duration, and a
                         // non-numeric one makes parseDouble throw NumberFormatException, which
                         // nothing in this method catches.
                         String duration = item.getExt();
                         if(!StringUtil.isEmpty(duration)){
                             live_record_duration.setVisibility(View.VISIBLE);
                            double time = Double.parseDouble(duration)/1000;
                            long timeLong = (long) Math.ceil(time);
                            live_record_duration.setText(DateUtil.parserTimeLongToHMS(timeLong));
                         } else {
                             live_record_duration.setVisibility(View.GONE);
                         }
                     }
                     live_person_iv.setImageResource(R.drawable.live_person_img);
                     live_state_linealayout.setVisibility(View.VISIBLE);
                     live_person_linealayout.setBackgroundResource(R.drawable.live_person_count);
                     live_state_text.setText("直播回顾");
                     template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                     template_live_state_or_hot_text.setText("已结束");
                     template_live_state_or_hot_text.setTextSize(12);
                     template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                     template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_review);
                     break;
                 // Status 5 uses the combined background like status 1, but with its own label and
                 // icon and with no play button or duration.
                 case 5:
                     //设置观看次数
                     if(item.getSubCount() < 0){
                         live_person_text.setVisibility(View.GONE);
                     }else {
                         live_person_text.setVisibility(View.VISIBLE);
                         live_person_text.setText(DataTools.getLivePersonNum(item.getSubCount()));
                     }
                     play_Img.setVisibility(View.GONE);
                     live_person_iv.setImageResource(R.drawable.live_person_img);
                     live_state_linealayout.setVisibility(View.GONE);
                     live_record_duration.setVisibility(View.GONE);
                     live_state_linealayout.setVisibility(View.GONE);
                     live_person_linealayout.setBackgroundResource(R.drawable.live_state_and_person_bg);
                     template_live_state_or_hot_text.setText("收录中");
                     template_live_state_or_hot_text.setTextSize(12);
                     template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                     template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                     template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_recording);
                     break;
                 // Status 6 gets the same review labels as status 20, but never the play button or
                 // duration.
                 case 6:
                     //设置观看次数
                     if(item.getSubCount() < 0){
                         live_person_text.setVisibility(View.GONE);
                     }else {
                         live_person_text.setVisibility(View.VISIBLE);
                         live_person_text.setText(DataTools.getLivePersonNum(item.getSubCount()));
                     }
                     play_Img.setVisibility(View.GONE);
                     live_person_iv.setImageResource(R.drawable.live_person_img);
                     live_state_linealayout.setVisibility(View.VISIBLE);
                     live_state_text.setText("直播回顾");
                     live_record_duration.setVisibility(View.GONE);
                     live_person_linealayout.setBackgroundResource(R.drawable.live_person_count);
                     template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                     template_live_state_or_hot_text.setText("已结束");
                     template_live_state_or_hot_text.setTextSize(12);
                     template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                     template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_review);
                     break;
                 default:
                     break;
             }
         } 
    }

    /**
     * Taps are ignored while VideoHelper.isFeedFullScreen is set. The type passed on to collect
     * and share is the part of mTopicInfoId before the first underscore, so "abc_12" gives "abc";
     * if the id is null the exception is caught and the type stays empty.
     */
    @Override
    public void onClick(View v){
            if (VideoHelper.isFeedFullScreen) {
                return;
            }
            String type = "";
            try {
                type = mTopicInfoId.split("_")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch(v.getId()){
              case R.id.template_collect_button: //收藏
                  // Without a login, the tap only logs a pingback and starts login; the collect
                  // toggle waits for a later tap.
                  if(!LoginUtil.isLogin(getContext())){//登录
                      PingBackUtil.JsonToString(new PingBackBean("011090003"           //弹登录
                            ,"","01109","01101"), getContext());
                      LoginUtil.loginMethod(getContext());
                  }else{//收藏
                      collect(type);
                  }
                  break;
              case R.id.template_share_button:
                  // Share reads item, so getData must have bound one first, and mContext must be a
                  // FragmentActivity for the cast below. The link appends the app version,
                  // stypeid, channels and subCount as query parameters to item.getFileurl().
                  if (mContext != null) {
                       TabHome.hide();
                       ShareModel shareModel = new ShareModel(ShareModel.SHARE_TYPE_ARTICLE);
                       // Called with the image and url before the share menu opens; its result is
                       // not used here.
                       BitmapUtil.getVideoShareImg(item.getImg(),item.getUrl());
                       shareModel.setId(item.getUrl());
                       shareModel.setType(String.valueOf(item.getStypeid()));
                       shareModel.link = item.getFileurl() + "&installversion=" + VivaApplication.sVersion
                                 + "&type=" + String.valueOf(item.getStypeid()) + "&action=101&vvideoId=" + item.getChannels() + "&duration=" + item.getSubCount() + "&share=true";
                       shareModel.content = VivaApplication.config.adShareDefaultContent;
                       shareModel.title = item.getTitle();
                       shareModel.imageUrl = item.getImg();
                       shareModel.picPath = CommonUtils.getViodePic(String.valueOf(item.getUrl()));
                
                       // The menu is shown through mContext's support fragment manager with
                       // ArticleActivity.TAG, the derived type and the item url.
                       ShareMenuFragment.newInstance(shareModel, ArticleActivity.TAG
                                 , false, type,item.getUrl()).show(((FragmentActivity) mContext).getSupportFragmentManager());
                  }
                  break;
              default:
                 break;
          }
    
    }
    
    /**
     * Needs a bound item. Reads the menu's current state (collect is 1 if it is already collected,
     * else 0) and logs it in a pingback. For the first of the six host activity types that matches
     * the context, it then calls CommonUtils.handleCollect with the opposite state and writes the
     * new follow flag into the item: 0 when un-collecting, 1 when collecting. Any other context
     * type gets only the pingback.
     */
    private void collect(String type){
          if(getContext() != null){
              boolean isCollect = template_collect.isCollected();
              int collect;
              if (isCollect) {
                  collect = 1;
              } else {
                  collect = 0;
              }
              // The extra map carries the item url under e43 and the state before the toggle, 0 or
              // 1, under e81.
              PingBackBean pb = new PingBackBean("00070003"
                      , "", "01197", "");
              PingBackExtra extra = new PingBackExtra();
              extra.setMap("e43", item.getUrl());
              extra.setMap("e81", "" + collect);
              pb.setJsonBeanExtra(extra);
              PingBackUtil.JsonToString(pb, getContext());
        
              // The branches differ only in the activity class whose getSupportFragmentManager is
              // passed, so a new host activity needs its own branch or a tap only logs.
              if(getContext() instanceof AudiovisualActivity) {
                   if (collect != 0) {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((AudiovisualActivity) getContext()).getSupportFragmentManager(),
                                  true, 0, type,false);
                        item.setIsFollowed(0);
                   } else {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((AudiovisualActivity) getContext()).getSupportFragmentManager(),
                                  true, 1, type,false);
                        item.setIsFollowed(1);
                   }
              } else if(getContext() instanceof InterestPageFragmentActivity) {
                  if (collect != 0) {
                      CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                item.getUrl(), String.valueOf(item.getStypeid()), ((InterestPageFragmentActivity) getContext()).getSupportFragmentManager(),
                                true, 0, type,false);
                      item.setIsFollowed(0);
                 } else {
                      CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                item.getUrl(), String.valueOf(item.getStypeid()), ((InterestPageFragmentActivity) getContext()).getSupportFragmentManager(),
                                true, 1, type,false);
                      item.setIsFollowed(1);
                 }
              }else if(getContext() instanceof ReflashListActivity) {
                   if (collect != 0) {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((ReflashListActivity) getContext()).getSupportFragmentManager(),
                                  true, 0, type,false);
                        item.setIsFollowed(0);
                   } else {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((ReflashListActivity) getContext()).getSupportFragmentManager(),
                                  true, 1, type,false);
                        item.setIsFollowed(1);
                   }
              } else if(getContext() instanceof SearchActivity) {
                   if (collect != 0) {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((SearchActivity) getContext()).getSupportFragmentManager(),
                                  true, 0, type,false);
                        item.setIsFollowed(0);
                   } else {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((SearchActivity) getContext()).getSupportFragmentManager(),
                                  true, 1, type,false);
                        item.setIsFollowed(1);
                   }
              } else if(getContext() instanceof MoreSearchResultActivity) {
                   if (collect != 0) {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((MoreSearchResultActivity) getContext()).getSupportFragmentManager(),
                                  true,0, type,false);
                        item.setIsFollowed(0);
                   } else {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((MoreSearchResultActivity) getContext()).getSupportFragmentManager(),
                                  true, 1, type,false);
                        item.setIsFollowed(1);
                   }
              } else if(getContext() instanceof PersonalHomePageActivity){
                   if (collect != 0) {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((PersonalHomePageActivity) getContext()).getSupportFragmentManager(),
                                  true, 0, type,false);
                        item.setIsFollowed(0);
                   } else {
                        CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollect,
                                  item.getUrl(), String.valueOf(item.getStypeid()), ((PersonalHomePageActivity) getContext()).getSupportFragmentManager(),
                                  true, 1, type,false);
                        item.setIsFollowed(1);
                   }
              }
        
          }
    
    }
    
}
