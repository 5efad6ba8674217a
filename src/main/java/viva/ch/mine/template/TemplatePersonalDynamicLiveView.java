/*
 * Shows a live-share entry of a personal dynamic feed as a title above a screenshot.
 * onFinishInflate looks up the views and sizes the screenshot from the configured screen width, so
 * it must run before getData. Only getData(Object, int, int) binds anything: it takes the item's
 * myDynamic bean, sets its title and loads its image. The other two TopicFragmentData overloads
 * are empty.
 */
package viva.ch.mine.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.mine.bean.PersonalDynamicArticleUpdateBean;
import viva.ch.mine.bean.PersonalDynamicItem;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.XListView;

/**
 * Function：直播分享模板
 */

public class TemplatePersonalDynamicLiveView extends LinearLayout implements TopicFragmentData{
    private RelativeLayout rlScreenShot;
    private TextView tvTitle;
    private ImageView ivScreenShot;
    private Context mContext;


    public TemplatePersonalDynamicLiveView(Context context) {
        super(context);
        this.mContext = context;
    }

    public TemplatePersonalDynamicLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public TemplatePersonalDynamicLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears any click listener on the screenshot container after the superclass detach.
        rlScreenShot.setOnClickListener(null);
    }

    private void initView(){
        tvTitle = (TextView) findViewById(R.id.tv_template_personal_dynamic_live_title);
        ivScreenShot = (ImageView) findViewById(R.id.iv_template_personal_dynamic_live_screenshot);
        rlScreenShot = (RelativeLayout) findViewById(R.id.rl_template_personal_dynamic_live_screenshot);
        // The screenshot takes 664/720 of the configured width at a 664:374 aspect, with integer
        // division truncating; e.g. a width of 1080 gives 996 by 561 px.
        int width = (VivaApplication.config.getWidth()) * 664 / 720;
        int height =  width * 374 / 664;
        ViewGroup.LayoutParams ivParamas = ivScreenShot.getLayoutParams();
        ivParamas.width = width;
        ivParamas.height = height;
        ivScreenShot.setLayoutParams(ivParamas);
    }


    @Override
    public void getData(Object obj, int returnType, int position) {
        // Anything other than a PersonalDynamicItem, or an item without a myDynamic bean, leaves
        // the previous title and image in place.
        if ((obj == null) || !(obj instanceof PersonalDynamicItem)) {
            return;
        }
        PersonalDynamicItem item = (PersonalDynamicItem) obj;
        final PersonalDynamicArticleUpdateBean liveShare = item.getMyDynamic(); //直播分享
        if(liveShare == null){
            return;
        }
        tvTitle.setText(liveShare.getTitle());
        // These dimension resources size the Glide request only; the on-screen size stays as set
        // in initView.
        int width = getResources().getDimensionPixelSize(R.dimen.personal_dynamic_screen_shot_width);
        int height = getResources().getDimensionPixelSize(R.dimen.personal_dynamic_screen_shot_height);
        GlideUtil.loadImage(mContext, liveShare.getImg(),0,R.drawable.ic_article_cover_detault,ivScreenShot,width,height,null);
    }

    @Override
    public void getData(Object obj, final ArticleCommentBar mCommentBar, final XListView gallery, int commentCount, int newComment, boolean shouldShowCommentBox,int newCount,int newCountType) {

    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater inflater, String clientReportStr) {

    }
}
