/*
 * A topic card that binds a TopicContentModel to its title, summary, image and count views, and
 * opens the topic page when tapped. getData(Object, int, int) must run first: it stores the model,
 * tab index and position that onClick later packs into the Bundle. An empty summary or image hides
 * the matching view rather than leaving a blank. The card listens to its own clicks, which are set
 * up in onFinishInflate once the child views exist.
 */
package viva.ch.widget.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.activity.TopicContentActivity;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topicfeed.TopicContentModel;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.XListView;

/**
 * 话题列表中的一张话题卡片：标题、摘要、配图、关注与评论数；点开进入 TopicContentActivity。
 * 从话题页（Activity）打开时用请求码 201 等待返回的关注状态。
 */
public class TopicFragmentContentLineLayout extends LinearLayout implements TopicFragmentData, View.OnClickListener {

    /**
     * The hosting Activity tells the topic page's result apart from other results by this code in
     * onActivityResult.
     */
    public static final int REQUEST_TOPIC = 201;

    private TextView mTitle;
    private TextView mContent;
    private TextView mCount;
    private ImageView mImage;
    private ImageView mine_feed_more_img;
    private View mDivider;

    private TopicContentModel mModel;
    private int mTopicType;
    private int mPosition;
    private String mTopicInfoId;

    public TopicFragmentContentLineLayout(Context context) {
        super(context);
    }

    public TopicFragmentContentLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.topic_content_title);
        mContent = (TextView) findViewById(R.id.topic_content_text);
        mCount = (TextView) findViewById(R.id.topic_content_count);
        mImage = (ImageView) findViewById(R.id.search_result_template_02_hotimg);
        mine_feed_more_img = (ImageView) findViewById(R.id.mine_feed_more_img);
        mDivider = findViewById(R.id.topic_content_divider);
        // The card must be inflated from a layout. Building it in code skips onFinishInflate, and
        // these views stay null for getData.
        setOnClickListener(this);
    }

    public ImageView getMine_feed_more_img() {
        return mine_feed_more_img;
    }

    /**
     * @param data     TopicContentModel
     * @param arg1     话题页的分类（0 推荐，1 关注，2 发布）；列表模板中为分隔线高度
     * @param position 在列表中的位置
     */
    @Override
    public void getData(Object data, int arg1, int position) {
        // Any other type returns early and leaves the earlier model and views as they were.
        if (!(data instanceof TopicContentModel)) {
            return;
        }
        mModel = (TopicContentModel) data;
        mTopicType = arg1;
        mPosition = position;
        mTitle.setText(mModel.getTitle());
        if (TextUtils.isEmpty(mModel.getContent())) {
            mContent.setVisibility(View.GONE);
        } else {
            mContent.setVisibility(View.VISIBLE);
            mContent.setText(mModel.getContent());
        }
        if (TextUtils.isEmpty(mModel.getImg())) {
            mImage.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(getContext(), mModel.getImg(), 1.0F, 0, mImage, 0, 0, null);
        }
        // For example, 12 follows and 3 comments give "12 关注 · 3 评论".
        mCount.setText(mModel.getFollowCount() + " 关注 · " + mModel.getCommentCount() + " 评论");
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String topicInfoId) {
        // A null id keeps the id stored earlier instead of clearing it. The other arguments are
        // not read.
        if (topicInfoId != null) {
            mTopicInfoId = topicInfoId;
        }
    }

    /**
     * Calls with this signature have no effect on the card.
     */
    @Override
    public void getData(Object data, ArticleCommentBar commentBar, XListView listView, int arg1, int arg2,
            boolean flag, int arg3, int arg4) {
    }

    public String getTopicInfoId() {
        return mTopicInfoId;
    }

    @Override
    public void onClick(View v) {
        // Without a bound model, or with an empty URL, the tap does nothing. The URL is what goes
        // out as topicId.
        if (mModel == null || TextUtils.isEmpty(mModel.getUrl())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("topicId", mModel.getUrl());
        bundle.putInt("type", mModel.getType());
        bundle.putString("title", mModel.getTitle());
        // The topic page reports back with fromPosition, one higher than the tab index.
        bundle.putInt("fromPosition", mTopicType + 1);
        bundle.putInt("clickItemPosition", mPosition);
        Context context = getContext();
        // Only an Activity can wait for a result. Any other context, such as the application
        // context, falls back to TopicContentActivity.invoke with the same bundle.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, TopicContentActivity.class);
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, REQUEST_TOPIC);
        } else {
            TopicContentActivity.invoke(context, bundle, 0);
        }
    }
}
