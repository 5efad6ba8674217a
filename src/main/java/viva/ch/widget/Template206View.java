/*
 * Shows one large image from a TopicItem, with an optional title and subtitle and a hot count.
 * Views are cached in onFinishInflate. getData hides the title and subtitle for template 207 and
 * otherwise shows each only when it is non-empty. It then sizes the image from the screen width
 * and loads it through GlideUtil.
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
import android.widget.TextView;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.DataTools;

/**
 * 大图模板，模板207时隐藏标题和描述
 */
public class Template206View extends LinearLayout implements TopicFragmentData {

	private Context mContext;
	private TopicTitleTextView template206_title;
	private TopicTitleTextView template206_desc;
	private ImageView tempalte206_bigimg;
	private TextView hot;
	private ImageView hotString;
	private Bundle bundle;
	/**
	 * Captured once at construction, so later changes to the config width don't reach this
	 * instance.
	 */
	private int screenWidth = VivaApplication.config.getWidth();

	public Template206View(Context context) {
		super(context);
		this.mContext = context;
	}

	public Template206View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public Template206View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	private void loadTemplate206ViewId() {
		template206_title = (TopicTitleTextView) findViewById(R.id.template206_title);
		template206_desc = (TopicTitleTextView) findViewById(R.id.template206_desc);
		tempalte206_bigimg = (ImageView) findViewById(R.id.tempalte206_bigimg);
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		loadTemplate206ViewId();
	}

	@Override
	protected void onDetachedFromWindow() {
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
	}

	/**
	 * 刷新数据
	 * 
	 */
	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater inflater,
			String title) {
		// When the constructor context is missing, binding falls back to getContext() and stops
		// only if that is null too.
		if (null == mContext) {
			if (getContext() == null)
				return;
			mContext = getContext();
		}
		if (null == data || !(data instanceof TopicItem))
			return;
		TopicItem item = (TopicItem) data;
		// Template 207 hides both texts and skips the read-state update, but still loads the image
		// and hot count below.
		if (item.getTemplate() == 207) {
			template206_title.setVisibility(View.GONE);
			template206_desc.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(item.getTitle())) {
				template206_title.setVisibility(View.GONE);
			} else {
				template206_title.setVisibility(View.VISIBLE);
				template206_title.setText(item.getTitle());
			}

			if (TextUtils.isEmpty(item.getSubtitle())) {
				template206_desc.setVisibility(View.GONE);
			} else {
				template206_desc.setVisibility(View.VISIBLE);
				template206_desc.setText(item.getSubtitle());
			}

			/** 判断文章是否被阅读过 */
			if (item.isIsread()) {
				template206_title.setRead(true);
				template206_desc.setRead(true);
			} else {
				template206_title.setRead(false);
				template206_desc.setRead(false);
			}
		}
		
		// The caller's bundle is held in a field only for this call and is emptied before
		// returning.
		this.bundle = bundle;
		// Width leaves 30 dp of margin: on a 1080-pixel screen at density 3 it is 1080 - 90 = 990.
		// Height uses the full screen width rather than the reduced one: 1080 * 24 / 55 = 471.
		int width = screenWidth - (int) (VivaApplication.config.getDensity() * 30.0F);
		int heigh = screenWidth * 24 / 55;
		// Fresh RelativeLayout.LayoutParams replace any margins or rules the XML set on the image.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				width, heigh);
		tempalte206_bigimg.setLayoutParams(lp);
		this.bundle.putInt("width", width);
		this.bundle.putInt("height", heigh);

		GlideUtil.loadImage(mContext, item.getImg(), 0.1F,
				0, tempalte206_bigimg, bundle);
		this.bundle.clear();

		// Unlike the three-image row, the hot count is filled here whatever its value and even for
		// template 207, and no visibility is set in this method.
		DataTools.getHotNum(hot, hotString, item.getHot(),
				mContext.getResources());
		
	}

	@Override
	public void getData(Object data, ArticleCommentBar mArticleCommentBar,
			XListView mListView, int templateID, int status, boolean isShowAD,
			int userType, int position) {
	}

	@Override
	public void getData(Object data, int swidth, int sheigh) {
	}

}
