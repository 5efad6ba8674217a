/*
 * Lays out icon, title and download button in one row built in code. setData stores the ad and
 * fills the title and icon. The stored ad is what the button hands to forwardAdDetail, so the
 * button always follows the most recent setData.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;

/**
 * Feed ad of the app_d theme (an app to download): icon, name and a download button; the button
 * opens the ad (a DOWN ad opens its download address). Other taps go on to the feed view.
 */
public class CustomerDownloadAppView extends LinearLayout {
	private ImageView mIconIv;
	private TextView mTitleTv;
	private TextView mDownloadTv;
	/**
	 * The ad last passed to setData; null makes the download button do nothing.
	 */
	private AdData mAdData;

	public CustomerDownloadAppView(Context context) {
		super(context);
		init();
	}

	public CustomerDownloadAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int margin = Utils.dip2px(getContext(), 10);
		setPadding(margin, margin, margin, margin);
		mIconIv = new ImageView(getContext());
		mIconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The icon is a fixed 48 dp square, cropped to fill.
		int icon = Utils.dip2px(getContext(), 48);
		addView(mIconIv, new LayoutParams(icon, icon));
		mTitleTv = new TextView(getContext());
		mTitleTv.setTextSize(16);
		mTitleTv.setPadding(margin, 0, margin, 0);
		mTitleTv.setTextColor(Color.parseColor(AdManager.getInstance(getContext()).isNightMode()
				? "#ffffff" : "#333333"));
		// Zero width with weight 1 gives the title all the space between icon and button, so the
		// button keeps its own width.
		addView(mTitleTv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mDownloadTv = new TextView(getContext());
		mDownloadTv.setText("下载");
		mDownloadTv.setTextSize(14);
		mDownloadTv.setTextColor(Color.WHITE);
		mDownloadTv.setBackgroundColor(Color.parseColor("#2a8cf0"));
		mDownloadTv.setPadding(margin * 2, margin / 2, margin * 2, margin / 2);
		mDownloadTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdData != null) {
					AdManager.getInstance(getContext()).forwardAdDetail(getContext(), mAdData, null, false);
				}
			}
		});
		addView(mDownloadTv);
	}

	public void setData(AdData adData) {
		// Stored before the null check, so setData(null) also disables the button while the old
		// title and icon stay on screen.
		mAdData = adData;
		if (adData == null) {
			return;
		}
		// A missing title leaves whatever text the view showed before.
		if (adData.content != null && adData.content.title != null) {
			mTitleTv.setText(adData.content.title);
		}
		Utils.setImageUrl(getContext(), AdApi.getInstance(getContext()).getImageUrl(adData), mIconIv);
	}
}
