/*
 * Builds a magazine page ad from its style code, each kind filling layout_container: GIF as an
 * HTML page in a CustomerWebView, H5 as the ad's own page, and IMG as a fitted image. Nothing is
 * added when the data, style code or content is missing, or for any other code.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnorix.api.AdApi;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

/**
 * Magazine insert-page (MAG_INTER) ad: the material fills the page; a tap opens the ad.
 */
public class AdMagView extends AdView {

	public AdMagView(Context context) {
		super(context);
	}

	public AdMagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_mag_view");
	}

	@Override
	public void create() {
		super.create();
		LinearLayout container = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		// Cleared first, so a repeated create replaces the earlier material instead of stacking
		// it.
		container.removeAllViews();
		if (mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.style_code) || mAdData.content == null) {
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		String styleCode = mAdData.style_code;
		// Codes are matched case-sensitively, so "gif" falls through and adds nothing.
		if (styleCode.equals("GIF")) {
			CustomerWebView webView = new CustomerWebView(mContext);
			String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
			if (!StringUtils.getInstance().isNullOrEmpty(url)) {
				webView.setData(Utils.getGifHtml(mContext, url, true), new CustomerWebView.OnWebViewClickListener() {
					@Override
					public void onClick() {
						// A custom click listener, when set, takes the tap instead of
						// handlerClick.
						if (mCustomerClickListener != null) {
							mCustomerClickListener.onCustomerClick(mAdData);
						} else {
							handlerClick(false);
						}
					}
				});
			}
			// Added even when the URL is empty, which leaves a blank web view in the page.
			container.addView(webView, lp);
		} else if (styleCode.equals("H5")) {
			CustomerWebView webView = new CustomerWebView(mContext);
			// No listener is given, so a tap on the page goes to CustomerWebView.performTap.
			webView.setData(mAdData);
			container.addView(webView, lp);
		} else if (styleCode.equals("IMG")) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(mAdData), imageView);
			container.addView(imageView, lp);
		}
	}
}
