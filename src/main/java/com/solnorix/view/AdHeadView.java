/*
 * Builds the header ad in a relative layout, centering one slot. Its size comes from a 640 by 150
 * default or from the ad's width and height fitted to the screen width minus 15 dp per side. For
 * GIF and H5 ads it first adds a default background image, then a web view with the same layout
 * params on top of it; IMG ads get a single image view. The tap handlers here send the click to
 * the custom click listener when set, otherwise to handlerClick(false).
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

public class AdHeadView extends AdView {
	private static final int WIDTH = 640;//宽
	private static final int HEIGHT = 150;//高
	
	private RelativeLayout mContainerLayout;
	
	public AdHeadView(Context context) {
		super(context);
	}

	public AdHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_head");
	}
	
	@Override
	public void create() {
		super.create();
		
		mContainerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		
		if(mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.style_code)){
			return;
		}

		String styleCode = mAdData.style_code;
		
		int height = mAdData.height;
		int width = mAdData.width;
		int imgWidth = 0;
		int imgHeight = 0;
		
		if(height == 0 || width == 0){//默认
			imgWidth = WIDTH;
			// With 15 dp as 30 px, the default height is (640 − 60) × 150 / 640 = 135.9375, stored
			// as 135; the 1.0 factor keeps 150 / 640 from becoming integer 0.
			imgHeight = (int) ((WIDTH - Utils.dip2px(mContext, 15) * 2) * (HEIGHT / (WIDTH * 1.0)));
		}else {//自适应宽度
			imgWidth = AppConfigUtils.getScreenWidth()-Utils.dip2px(mContext, 15)*2;
			// On a 1080 px screen with 30 px margins the width is 1020; an ad of 640 by 150 has a
			// ratio of about 4.267, so the height is about 239.
			imgHeight = (int) (imgWidth / (width / (height * 1.0)));
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		if(styleCode.equals("GIF")){
			
			ImageView defaultIv = new ImageView(mContext);
			defaultIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			defaultIv.setImageResource(Utils.getDrawableId(mContext, "ad_bg_head_default"));
			defaultIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCustomerClickListener != null){
						mCustomerClickListener.onCustomerClick(mAdData);
					}else {
						handlerClick(false);
					}
				}
			});
			mContainerLayout.addView(defaultIv, lp);
			
			CustomerWebView customerView = new CustomerWebView(mContext);
			// Added after the default image with the same centered params, so it is drawn over it;
			// when the URL is empty no page is loaded into it.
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
			ImageView defaultIv = new ImageView(mContext);
			defaultIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			defaultIv.setImageResource(Utils.getDrawableId(mContext, "ad_bg_head_default"));
			// A final copy lets the error callback below reach the default image.
			final ImageView imageView = defaultIv;
			defaultIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCustomerClickListener != null){
						mCustomerClickListener.onCustomerClick(mAdData);
					}else {
						handlerClick(false);
					}
				}
			});
			mContainerLayout.addView(defaultIv, lp);
			
			final CustomerWebView webView = new CustomerWebView(mContext);
			webView.setData(mAdData);
			webView.setReceivedErrorListener(new CustomerWebView.OnReceivedErrorListener() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					if(webView != null){
						// On a load error the web view is hidden and the default image underneath
						// is shown, so the slot falls back to the default picture.
						webView.setVisibility(View.INVISIBLE);
						imageView.setVisibility(View.VISIBLE);
					}
				}
			});
			webView.setListener(new CustomerWebView.OnWebViewClickListener() {
				
				@Override
				public void onClick() {
					if(mCustomerClickListener != null){
						mCustomerClickListener.onCustomerClick(mAdData);
					}else {
						handlerClick(false);
					}
				}
			});
			mContainerLayout.addView(webView, lp);
		}else if(styleCode.equals("IMG")){
			ImageView imgView = new ImageView(mContext);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
			Utils.setImageUrl(mContext, url, imgView, mAdData.type);
			mContainerLayout.addView(imgView, lp);
		}
	}
}
