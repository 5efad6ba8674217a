/*
 * Binds a TopicItem as a wide cover image with a corner badge and a title. The image is sized from
 * the configured screen width. Half of that size is passed through the caller's Bundle for
 * GlideUtil's load, and the Bundle is cleared afterwards.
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
import android.widget.RelativeLayout;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;

public class Template222View extends RelativeLayout implements TopicFragmentData {

    ImageView image;
    ImageView rightImage;
    TopicTitleTextView title;
    Context mContext;

    public Template222View(Context context) {
        super(context);
        mContext = context;
    }

    public Template222View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template222View(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    void loadTemplate222ViewId() {
        image = (ImageView) findViewById(R.id.template_jc_imageview);
        rightImage = (ImageView) findViewById(R.id.template_jc_righttop_imageview);
        title = (TopicTitleTextView) findViewById(R.id.template_jc_title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }

        loadTemplate222ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the click listeners on detach means the detached view holds no references
        // through them.
        this.setOnClickListener(null);
        this.setOnLongClickListener(null);
        super.onDetachedFromWindow();
    }


    @Override
    public void getData(Object obj, int size, int year) {
    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater inflater,
                        String device) {
        if (mContext != null && obj != null && obj instanceof TopicItem) {
            TopicItem clothesObj = (TopicItem) obj;

            // Width is the screen width less 24 dp of margin, scaled by 211/326, and the int cast
            // happens before the multiply. With width 1080 and density 3: (1080 - 72) * 211 / 326
            // = 652, and the height is 652 * 5 / 11 = 296.
            int clothWidth = ((int) (VivaApplication.config.getWidth() - (24 * VivaApplication.config
                    .getDensity())) * 211 / 326);
            int clothHeight = clothWidth * 5 / 11;

            // GlideUtil gets half the displayed size through the Bundle, 326 by 148 in that
            // example. The bundle argument must therefore be non-null.
            bundle.putInt("width", clothWidth / 2);
            bundle.putInt("height", clothHeight / 2);

            // This cast requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams magLayoutParams = (LinearLayout.LayoutParams) image
                    .getLayoutParams();

            magLayoutParams.width = clothWidth;
            magLayoutParams.height = clothHeight;
            image.setLayoutParams(magLayoutParams);

            GlideUtil.loadImage(mContext, clothesObj.getImg(),
                    0.1F, 0, image, bundle);
            // Clearing after the load keeps these keys from reaching the next user of the same
            // Bundle.
            bundle.clear();

            // The badge always shows the activity_expire drawable, whatever the item.
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(R.drawable.activity_expire);

            // The title's read look follows the item's flag on every bind.
            boolean isRead = false;
            title.setRead(isRead);
            if (clothesObj.isIsread()) {
                isRead = true;
                title.setRead(isRead);
            } else {
                isRead = false;
                title.setRead(isRead);
            }

            if (TextUtils.isEmpty(clothesObj.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(clothesObj.getTitle());
            }
        }
    }

    @Override
    public void getData(Object obj, ArticleCommentBar mArticleCommentBar,
                        XListView mListView, int size, int year, boolean aws, int type, int clickPosition) {

    }

}
