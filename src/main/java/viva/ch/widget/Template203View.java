/*
 * Fills a topic row with a title, a hot count and three equal-width images from a TopicItem.
 * onFinishInflate caches the child views once. getData then sizes each image slot from the screen
 * width, hands each URL and the size to GlideUtil through the caller's Bundle, and clears that
 * Bundle afterwards.
 */
package viva.ch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.DataTools;

/**
 * 专题模板 标题 -- 热度 -- 三张图片
 * 
 * @ClassName: Template203View
 */
public class Template203View extends LinearLayout implements
		TopicFragmentData {

	Context mContext;
	ImageView coverone, covertwo, coverthree;
	TopicTitleTextView title;
	RelativeLayout sub_Hot;
	TextView hot;
	ImageView hotString;

	public Template203View(Context context) {
		super(context);
		this.mContext = context;
	}

	public Template203View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public Template203View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * 初始化控件
	 * 
	 */
	void loadTemplate203ViewId() {
		title = (TopicTitleTextView) findViewById(R.id.template_zixunthree_textview);
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
		sub_Hot = (RelativeLayout) findViewById(R.id.template_zixunthree__subcom);
		coverone = (ImageView) findViewById(R.id.template_zixunthree_imageone);
		covertwo = (ImageView) findViewById(R.id.template_zixunthree_imagetwo);
		coverthree = (ImageView) findViewById(R.id.template_zixunthree_imagethree);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		loadTemplate203ViewId();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the click and long-click listeners on detach releases whatever handlers were
		// attached to this row.
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater inflater,
			String title) {
		if (null == mContext || null == data)
			return;
		// Non-TopicItem data is ignored, so the row keeps whatever it showed before.
		if (data instanceof TopicItem) {
			Resources resources = mContext.getResources();
			// The int cast binds before the multiplication by 3, so a fractional dimension is
			// truncated once and then tripled.
			int margin = (int) resources.getDimension(
					R.dimen.magazine_row_left_margin) * 3;
			int imagelayveMargin = (int) resources.getDimension(
					R.dimen.magazine_list_margin);
			margin = margin + imagelayveMargin;
			// Example: a 1080-pixel screen with 30 pixels of total margin gives (1080 - 30) / 3 =
			// 350 per image. The height is then 350 * 67 / 106 = 221 after integer division.
			int imagewidth = (VivaApplication.config.getWidth() - margin) / 3;
			int imageheigh = imagewidth * 67 / 106;
			TopicItem mTopicItem = (TopicItem) data;
			if (!TextUtils.isEmpty(mTopicItem.getTitle())) {
				this.title.setText(mTopicItem.getTitle());
				this.title.setVisibility(View.VISIBLE);
			} else {
				this.title.setVisibility(View.GONE);
			}
			// The hot count shows only when both hot and time are positive. Otherwise the count
			// text and its image are both GONE.
			if (mTopicItem.getHot() > 0 && mTopicItem.getTime() > 0) {
				DataTools.getHotNum(hot, hotString, mTopicItem.getHot(),
						resources);
				hot.setVisibility(View.VISIBLE);
				hotString.setVisibility(View.VISIBLE);
			} else {
				hot.setVisibility(View.GONE);
				hotString.setVisibility(View.GONE);
			}

			/** 判断文章是否被阅读过 */
			if (mTopicItem.isIsread()) {
				this.title.setRead(true);
			} else {
				this.title.setRead(false);
			}

			// Existing layout params are reused and cast to RelativeLayout.LayoutParams, so each
			// image must sit directly inside a RelativeLayout in the XML or the cast throws.
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) coverone.getLayoutParams();
			lp.width = imagewidth;
			lp.height = imageheigh;
			coverone.setLayoutParams(lp);

			// One bundle carries the same width and height for all three loads. It is written once
			// here and reused by the two calls that follow.
			bundle.putInt("width", imagewidth);
			bundle.putInt("height", imageheigh);
			GlideUtil.loadImage(mContext, mTopicItem.getImg(), 0.1F, 0, coverone, bundle);

			 android.widget.RelativeLayout.LayoutParams lp1 = (android.widget.RelativeLayout.LayoutParams) covertwo.getLayoutParams();
			 lp1.width = imagewidth;
			 lp1.height = imageheigh;
			 covertwo.setLayoutParams(lp1);
			GlideUtil.loadImage(mContext, mTopicItem.getImage02(), 0.1F, 0, covertwo, bundle);

			 android.widget.RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) coverthree.getLayoutParams();
			 lp2.width = imagewidth;
			 lp2.height = imageheigh;
			 coverthree.setLayoutParams(lp2);
			GlideUtil.loadImage(mContext, mTopicItem.getImage03(), 0.1F, 0, coverthree, bundle);
			// Clearing leaves the caller's bundle empty for the next row, which is why width and
			// height are put again on every call.
			bundle.clear();
		}
	}

	/**
	 * Only the Bundle overload binds data; these two do nothing.
	 */
	@Override
	public void getData(Object data, ArticleCommentBar mArticleCommentBar,
			XListView mListView, int templateID, int status, boolean isShowAD,
			int userType, int position) {
	}

	@Override
	public void getData(Object data, int swidth, int sheigh) {
	}

}
