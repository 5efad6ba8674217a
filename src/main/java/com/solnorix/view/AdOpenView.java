/*
 * Builds the open-screen ad in create. It wires the skip button to the jump listener, then clears
 * layout_container and fills it from the ad's style code. Missing data, style code or content
 * leaves the container empty, but skip still works because it is wired first. The hot-open flag is
 * only stored here and read back by callers.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnorix.api.AdApi;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

/**
 * Open-screen (F_OPEN) ad: the material fills the view (GIF and H5 in a web view, IMG and the
 * cover of an MP4 in an image), with a skip button that reports to the jump listener.
 */
public class AdOpenView extends AdView {
	/**
	 * Plain flag for callers; nothing in this class reads it.
	 */
	private boolean mIsHotOpen = false;
	private OnJumpListener mJumpListener;

	public AdOpenView(Context context) {
		super(context);
	}

	public AdOpenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_open_view");
	}

	/** True when shown on a return to the app (hot start) rather than at launch. */
	public void setIsHotOpen(boolean isHotOpen) {
		mIsHotOpen = isHotOpen;
	}

	public boolean isHotOpen() {
		return mIsHotOpen;
	}

	public void setJumpListener(OnJumpListener listener) {
		mJumpListener = listener;
	}

	@Override
	public void create() {
		super.create();
		View skip = mRootView.findViewById(Utils.getId(mContext, "tv_skip"));
		skip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip does nothing when no jump listener is set.
				if (mJumpListener != null) {
					mJumpListener.onJump();
				}
			}
		});
		LinearLayout container = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		container.removeAllViews();
		if (mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.style_code) || mAdData.content == null) {
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		String styleCode = mAdData.style_code;
		if (styleCode.equals("GIF")) {
			CustomerWebView webView = new CustomerWebView(mContext);
			String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
			if (!StringUtils.getInstance().isNullOrEmpty(url)) {
				webView.setData(Utils.getGifHtml(mContext, url, true), new CustomerWebView.OnWebViewClickListener() {
					@Override
					public void onClick() {
						// A custom click listener takes the tap instead of handlerClick(false).
						if (mCustomerClickListener != null) {
							mCustomerClickListener.onCustomerClick(mAdData);
						} else {
							handlerClick(false);
						}
					}
				});
			}
			// Added even when the URL is empty, which leaves a blank web view on screen.
			container.addView(webView, lp);
		} else if (styleCode.equals("H5")) {
			CustomerWebView webView = new CustomerWebView(mContext);
			webView.setData(mAdData);
			container.addView(webView, lp);
		} else if (styleCode.equals("IMG") || styleCode.equals("MP4")) {
			ImageView imageView = new ImageView(mContext);
			// CENTER_CROP fills the whole area and crops the overflow, unlike the magazine view's
			// FIT_CENTER.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(mAdData), imageView, false);
			container.addView(imageView, lp);
		}
	}

	public interface OnJumpListener {
		void onJump();
	}
}
