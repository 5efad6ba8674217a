/*
 * Builds a row in code: a fixed-size cropped picture, then a vertical column with a title of at
 * most two lines and a smaller alias line below it. setData fills all three from the ad; the
 * colours follow the night mode read when the view is built.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;

/**
 * Feed ad of the left_r theme: a picture on the left (120x80 dp), the title and the custom alias
 * on the right. Taps go on to the feed view that holds it.
 */
public class CustomerLeftImgRightText extends LinearLayout {
	private ImageView mImageView;
	private TextView mTitleTv;
	private TextView mAliasTv;

	public CustomerLeftImgRightText(Context context) {
		super(context);
		init();
	}

	public CustomerLeftImgRightText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int margin = Utils.dip2px(getContext(), 10);
		setPadding(margin, margin, margin, margin);
		// Read once, so both text colours stay fixed for the life of the view.
		boolean night = AdManager.getInstance(getContext()).isNightMode();
		mImageView = new ImageView(getContext());
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new LayoutParams(Utils.dip2px(getContext(), 120), Utils.dip2px(getContext(), 80)));
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(VERTICAL);
		texts.setPadding(margin, 0, 0, 0);
		mTitleTv = new TextView(getContext());
		mTitleTv.setTextSize(16);
		mTitleTv.setMaxLines(2);
		mTitleTv.setTextColor(Color.parseColor(night ? "#ffffff"
				: "#333333"));
		texts.addView(mTitleTv);
		mAliasTv = new TextView(getContext());
		mAliasTv.setTextSize(12);
		mAliasTv.setTextColor(Color.parseColor(night ? "#5e5e5e"
				: "#999999"));
		texts.addView(mAliasTv);
		// Zero width with weight 1 gives the text column the space left beside the picture.
		addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	public void setData(AdData adData) {
		// A null ad changes nothing.
		if (adData == null) {
			return;
		}
		// Title and alias are only overwritten when present, so a reused view can keep text from a
		// previous ad.
		if (adData.content != null && adData.content.title != null) {
			mTitleTv.setText(adData.content.title);
		}
		if (adData.customAlias != null) {
			mAliasTv.setText(adData.customAlias);
		}
		Utils.setImageUrl(getContext(), AdApi.getInstance(getContext()).getImageUrl(adData), mImageView);
	}
}
