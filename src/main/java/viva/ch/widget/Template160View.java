/*
 * Binds a TopicItem into a compact row: a small thumbnail with a type badge, a title, a collect
 * view, and either a live-status text or a hot count. onFinishInflate looks up the children once,
 * and getData then sets each part for every item. setCollectClickListener lets the owner attach
 * the collect handler, which is dropped again when the view is detached.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.DataTools;

public class Template160View extends LinearLayout implements TopicFragmentData {

    private TopicTitleTextView title;
    private CollectionTextView collectionView;
    private ImageView image;
    private ImageView imgType;
    private TextView hot;
    private TextView time;
    private TextView makeTop;
    private ImageView hotStr;
    /**
     * Read once at construction; the thumbnail's 100 by 90 size is scaled by it.
     */
    private float density = VivaApplication.config.getDensity();
    private Context mContext;

    public Template160View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template160View(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Looks up the children by id in the inflated layout; until this runs every field is null.
     */
    private void loadTemplate160ViewId() {
        image = (ImageView) findViewById(R.id.template116_imageview);
        title = (TopicTitleTextView) findViewById(R.id.template116_title);
        hot = (TextView) findViewById(R.id.template_hot_count_textView);
        time = (TextView) findViewById(R.id.template_update_time_textView);
        makeTop  = (TextView)findViewById(R.id.template_make_top);
        hotStr = (ImageView)findViewById(R.id.template_hot_count_textViewString);
        imgType = (ImageView) findViewById(R.id.template116_img_type);
        collectionView = (CollectionTextView) findViewById(R.id.template116_collect);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局编辑器预览时不加载控件
        if (isInEditMode())
            return;
        loadTemplate160ViewId();

    }

   
    @Override
    public void getData(Object object, int linePosion, int linePosionTwo) {
        
    }

    @Override
    public void getData(Object object, ArticleCommentBar articleCommentBar,XListView xListView, int index, int tabPageIndex, boolean scrollState, int result, int expectTabIndex) {
        
    }

    /**
     * Also drops the collect listener, so setCollectClickListener has to be called again if the
     * view is reattached and reused.
     */
    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);
        setOnLongClickListener(null);
        if(collectionView != null){
            collectionView.setOnClickListener(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Null or non-TopicItem input returns before anything changes, leaving the previous bind's
     * content.
     */
    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater layoutInflater, String mTopicInfoId) {
        if (mContext == null) {
            if (getContext() == null) {
                return;
            } else {
                mContext = getContext();
            }
        }
        if(object == null || !(object instanceof TopicItem)) {
            return;
        }
        TopicItem topicItem = (TopicItem) object;
        // The collect view shows only when isShowCollect is true, but its collected state is set
        // in either case.
        if (topicItem.isShowCollect()) {
            collectionView.setVisibility(View.VISIBLE);
        } else {
            collectionView.setVisibility(View.GONE);
        }
        collectionView.setCollect(topicItem.isCollect());
        if (TextUtils.isEmpty(topicItem.getImg())) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            // The size is scaled by the full density and then cut to an int.
            int imgWidth = (int)(100 * density);
            int imgHeight = (int)(90 * density);
            // With density 2.75 this gives 275 by 247 after truncation; the sizes go into the
            // bundle for GlideUtil, and the bundle is cleared after the call returns.
            bundle.putInt("width", imgWidth);
            bundle.putInt("height", imgHeight);
            GlideUtil.loadImage(mContext, topicItem.getImg(), 0.1f, 0, image, bundle);
            bundle.clear();
        }
        // The badge is hidden first so that a reused row never keeps an old one; only stypeid 2,
        // 3, 4, 15 and 18 with a non-empty image show a badge, each with its own drawable.
        imgType.setVisibility(View.GONE);
        switch (topicItem.getStypeid()) {

            case 1:
                imgType.setVisibility(View.GONE);
                break;
            case 5:
                imgType.setVisibility(View.GONE);
                break;
            case 3:
                if (!TextUtils.isEmpty(topicItem.getImg())) {
                    imgType.setVisibility(View.VISIBLE);
                    imgType.setBackgroundResource(R.drawable.ic_collection_img);
                }
                break;
            case 15:
                if (!TextUtils.isEmpty(topicItem.getImg())) {
                    imgType.setVisibility(View.VISIBLE);
                    imgType.setBackgroundResource(R.drawable.ic_collection_img);
                }
                break;
            case 6:
                imgType.setVisibility(View.GONE);
                break;
            case 7:
                imgType.setVisibility(View.GONE);
                break;
            case 4:
                if (!TextUtils.isEmpty(topicItem.getImg())) {
                    imgType.setVisibility(View.VISIBLE);
                    imgType.setBackgroundResource(R.drawable.ic_collection_video);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(topicItem.getImg())) {
                    imgType.setVisibility(View.VISIBLE);
                    imgType.setBackgroundResource(R.drawable.ic_collection_magazine);
                }
                break;
            case 18:
                if (!TextUtils.isEmpty(topicItem.getImg())) {
                    imgType.setVisibility(View.VISIBLE);
                    imgType.setBackgroundResource(R.drawable.ic_collection_video);
                }
            default:
                break;

        }

        if (topicItem.isIsread()) {
            title.setRead(true);
        } else {
            title.setRead(false);
        }
        // Visibility depends on the title, but for stypeid 2 the text shown is the subtitle.
        if (TextUtils.isEmpty(topicItem.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            if (topicItem.getStypeid() == 2){
                title.setText(topicItem.getSubtitle());
            } else {
                title.setText(topicItem.getTitle());
            }
        }
        // Live items show only a status text, set for statuses 1, 2 and 3; any other status keeps
        // the earlier text. Other items hide it and let DataTools.getHotNum fill the hot count
        // views from getHot.
        if(topicItem.getStypeid()==18){
            hot.setVisibility(View.GONE);
            hotStr.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
            switch (topicItem.getStatus()) {
                case 1: 
                    time.setText("正在直播");
                    break;
                case 2:
                    time.setText("直播预告");
                    break;
                case 3:
                    time.setText("直播回顾");
                    break;
                default:
                    break;
            }
        } else {
            time.setVisibility(View.GONE);
            int visitCount = topicItem.getHot();
  		    DataTools.getHotNum(hot,hotStr,visitCount,mContext.getResources());
        }
    }
    
    /**
     * Does nothing if onFinishInflate has not yet found the collect view.
     */
    public void setCollectClickListener(OnClickListener onClickListener) {
        if(collectionView != null){
            collectionView.setOnClickListener(onClickListener);
        }
        
    }
}
