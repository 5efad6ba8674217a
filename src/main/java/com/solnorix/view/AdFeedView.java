/*
 * Builds a feed ad inside the layout container by choosing one child view from the ad data. When
 * style_code or content.theme is "MP4" it adds a media player view. Otherwise content.theme alone
 * picks a big-image, left-image, download-app or web view. The media view is kept in a field so
 * stop() can close it. The zoom listener is handed to that view only during create(), so
 * setBizZoomListener must be called before create() for the listener to reach the player.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerBigImgView;
import com.solnorix.widget.CustomerDownloadAppView;
import com.solnorix.widget.CustomerLeftImgRightText;
import com.solnorix.widget.CustomerWebView;

public class AdFeedView extends AdView {
	private LinearLayout mContainerLayout;
	private AdFeedMediaView mAdFeedMediaView;
	private OnBizPlayerViewZoomListener mOnBizPlayerViewZoomListener;

	public AdFeedView(Context context) {
		super(context);
	}

	public AdFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_feed_view");
	}

	@Override
	public void create() {
		if (mAdData == null) {
			return;
		}
		// When feedAd_refersh is 1 the base create() is skipped, so the container is looked up in
		// whatever mRootView already holds.
		if (mAdData.feedAd_refersh != 1) {
			super.create();
		}

		mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		// Clearing first makes a repeated create() replace the ad rather than stack views; if the
		// check below returns early, the container is left empty.
		mContainerLayout.removeAllViews();
		
		// Returns only when both style_code and theme are empty. A non-MP4 style_code with no
		// theme passes this check but then adds nothing in the else branch.
		if(StringUtils.getInstance().isNullOrEmpty(mAdData.style_code) && 
				(mAdData.content == null || 
				StringUtils.getInstance().isNullOrEmpty(mAdData.content.theme))){
			return;
		}

		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.gravity = Gravity.CENTER_VERTICAL;
		
		String theme = mAdData.content != null ? mAdData.content.theme : null;
		// style_code decides only for "MP4"; in every other case the theme alone picks the view,
		// so style_code "IMG" with theme "big_img" yields a big-image view.
		if("MP4".equals(mAdData.style_code) || (!StringUtils.getInstance().isNullOrEmpty(theme) && theme.equals("MP4"))){
			mAdFeedMediaView = new AdFeedMediaView(mContext);
			mAdFeedMediaView.setAdData(mAdData);
			mAdFeedMediaView.setShareListener(mShareListener);
			if(mOnBizPlayerViewZoomListener != null){
				mAdFeedMediaView.setBizZoomListener(mOnBizPlayerViewZoomListener);
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 10 dp converted to pixels gives the player the same gap above and below.
			int dip = Utils.dip2px(mContext, 10);
			layoutParams.topMargin = dip;
			layoutParams.bottomMargin = dip;
			mContainerLayout.addView(mAdFeedMediaView, layoutParams);
		}else{
			if (mAdData.content != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.content.theme)) {
				
				// Theme matching is exact and case sensitive; any other value, such as "h5",
				// leaves the container empty.
				if (theme.equals("big_img")) {
					CustomerBigImgView customerView = new CustomerBigImgView(mContext);
					customerView.setData(mAdData);
					mContainerLayout.addView(customerView, lp);
				} else if (theme.equals("left_r")) {
					CustomerLeftImgRightText customerView = new CustomerLeftImgRightText(mContext);
					customerView.setData(mAdData);
					mContainerLayout.addView(customerView, lp);
				} else if (theme.equals("app_d")) {
					CustomerDownloadAppView customerView = new CustomerDownloadAppView(mContext);
					customerView.setData(mAdData);
					mContainerLayout.addView(customerView, lp);
				} else if (theme.equals("H5")) {
					CustomerWebView customerView = new CustomerWebView(mContext);
					customerView.setData(mAdData);
					mContainerLayout.addView(customerView, lp);
				}
				
			}
		}
	}
	
	@Override
	public void stop() {
		super.stop();
		// Closes the player when style_code or content.theme is "MP4".
		if(mAdData != null && ("MP4".equals(mAdData.style_code)
				|| (mAdData.content != null && "MP4".equals(mAdData.content.theme))) && mAdFeedMediaView != null){
			mAdFeedMediaView.close();
		}
	}
	
	public void setBizZoomListener(OnBizPlayerViewZoomListener listener) {
		this.mOnBizPlayerViewZoomListener = listener;
	}

	public interface OnBizPlayerViewZoomListener {
		void onZoomOut();
	}

}
