/*
 * Builds the footer banner ad. The slot size comes either from a fixed 640 by 250 default or from
 * the ad's own width and height fitted to the screen width minus 25 dp on each side. It adds a web
 * view for GIF ads, H5 ads and IMG ads with adFrom 1, and a plain image view for other IMG ads.
 * Taps on the GIF-style web views go to the custom click listener when one is set, otherwise to
 * handlerClick(false). The H5 web view is kept so stop() can pause it.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnorix.api.AdApi;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

public class AdFootBannerView extends AdView {
	private static final int WIDTH = 640;//宽
	private static final int HEIGHT = 250;//高
	
	private LinearLayout mContainerLayout;
	private CustomerWebView mWebView;
	
	public AdFootBannerView(Context context) {
		super(context);
	}

	public AdFootBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_foot_banner");
	}
	
	@Override
	public void create() {
		super.create();
		
		// The container is looked up before validation, so it is set even when the ad data is
		// missing or incomplete.
		mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		
		if(mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.style_code)){
			return;
		}
		if(mAdData.content == null){
			return;
		}
		
		String styleCode = mAdData.style_code;
		
		int height = mAdData.height;
		int width = mAdData.width;
		int imgWidth = 0;
		int imgHeight = 0;
		
		if(height == 0 || width == 0){//默认
			imgWidth = WIDTH;
			// The 1.0 factor forces floating-point division, since 250 / 640 in integers would be
			// 0. If 25 dp is 50 px, the height is (640 − 100) × 250 / 640 = 210.9375, stored as
			// 210, while the width stays 640.
			imgHeight = (int) ((WIDTH - Utils.dip2px(mContext, 25) * 2) * (HEIGHT / (WIDTH * 1.0)));
		}else {//自适应宽度
			imgWidth = AppConfigUtils.getScreenWidth()-Utils.dip2px(mContext, 25)*2;
			// Keeps the ad's aspect ratio: on a 1080 px screen with 50 px margins the width is
			// 980, and an ad of 600 by 300 has ratio 2.0, giving a height of 490.
			imgHeight = (int) (imgWidth / (width / (height * 1.0)));
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		
		if(styleCode.equals("GIF")){
			CustomerWebView customerView = new CustomerWebView(mContext);
			mContainerLayout.addView(customerView, lp);
			
			String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
			if(!StringUtils.getInstance().isNullOrEmpty(url)){
				customerView.setData(Utils.getGifHtml(mContext, url, false), new CustomerWebView.OnWebViewClickListener() {
					
					@Override
					public void onClick() {
						if(mCustomerClickListener != null){
							mCustomerClickListener.onCustomerClick(mAdData);
						}else {
							handlerClick(false);
						}
					}
				});
			}
		}else if(styleCode.equals("H5")){
			mWebView = new CustomerWebView(mContext);
			mWebView.setData(mAdData);
			mContainerLayout.addView(mWebView, lp);
		}else if(styleCode.equals("IMG")){
			if(mAdData.adFrom == 1){
				CustomerWebView customerView = new CustomerWebView(mContext);
				mContainerLayout.addView(customerView, lp);
				
				String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
				if(!StringUtils.getInstance().isNullOrEmpty(url)){
					customerView.setData(Utils.getGifHtml(mContext, url, false), new CustomerWebView.OnWebViewClickListener() {
						
						@Override
						public void onClick() {
							if(mCustomerClickListener != null){
								mCustomerClickListener.onCustomerClick(mAdData);
							}else {
								handlerClick(false);
							}
						}
					});
				}
			}else {
				ImageView imgView = new ImageView(mContext);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
				Utils.setImageUrl(mContext, url, imgView, mAdData.type);
				mContainerLayout.addView(imgView, lp);
			}
		}
	}
	
	@Override
	public void stop() {
		super.stop();
		if(mWebView != null){
			mWebView.pause();
		}
	}
}
