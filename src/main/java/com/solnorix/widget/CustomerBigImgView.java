/*
 * Builds its title and image in code at construction and sizes the image from the screen width.
 * setData fills the title and image, and when the ad carries a size it recomputes the image height
 * from that same width.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

/**
 * Feed ad of the big_img theme: the title over a picture as wide as the screen (less 10 dp each
 * side), in the ad's own proportions or 640x250. Taps go on to the feed view that holds it.
 */
public class CustomerBigImgView extends LinearLayout {
	private TextView mTitleTv;
	private ImageView mImageView;

	public CustomerBigImgView(Context context) {
		super(context);
		init();
	}

	public CustomerBigImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		int margin = Utils.dip2px(getContext(), 10);
		setPadding(margin, margin, margin, margin);
		mTitleTv = new TextView(getContext());
		mTitleTv.setTextSize(16);
		// Night mode is read once here, so a view already built keeps its colour if the mode
		// changes.
		mTitleTv.setTextColor(Color.parseColor(AdManager.getInstance(getContext()).isNightMode()
				? "#ffffff" : "#333333"));
		addView(mTitleTv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mImageView = new ImageView(getContext());
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int width = AppConfigUtils.getScreenWidth() - margin * 2;
		// Example: a screen 1080 px wide with a 30 px margin gives width 1020 and height 1020 *
		// 250 / 640 = 398 px.
		LayoutParams lp = new LayoutParams(width, (int) (width * 250 / 640.0));
		lp.topMargin = margin / 2;
		addView(mImageView, lp);
	}

	public void setData(AdData adData) {
		if (adData == null) {
			return;
		}
		if (adData.content != null && adData.content.title != null) {
			mTitleTv.setText(adData.content.title);
		}
		if (adData.width > 0 && adData.height > 0) {
			ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
			// Uses the pixel width fixed in init; a width of 1020 and a 600x300 ad give 1020 * 300
			// / 600 = 510. If either ad size is 0 or below, the previous height stays.
			lp.height = lp.width * adData.height / adData.width;
			mImageView.setLayoutParams(lp);
		}
		Utils.setImageUrl(getContext(), AdApi.getInstance(getContext()).getImageUrl(adData), mImageView);
	}
}
