/*
 * Fills the special head layout's container with a single ad child, chosen by the ad's style code.
 * The child is a web view showing a GIF page or H5 content, or an image view, sized by the width
 * and height set beforehand. setWidth, setHeight and setAdData must all run before create, because
 * create reads them once and does nothing if the data, style code or content is missing. A click
 * on a GIF-based child goes to the custom click listener when one is set, and otherwise to the
 * inherited handlerClick(false).
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnorix.api.AdApi;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

public class AdSpecialHeadView extends AdView {
	private int mWidth = 0;
	/**
	 * Used as the size of whichever child create adds. Both start at 0, so a child added before
	 * setWidth and setHeight are called gets zero layout size.
	 */
	private int mHeight = 0;
	private LinearLayout mContainerLayout;
	
	public AdSpecialHeadView(Context context) {
		super(context);
	}

	public AdSpecialHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		// AdView calls this from its constructor, before this class's fields are initialized. It
		// works only because mContext is already assigned by then.
		return Utils.getLayoutId(mContext,"ad_layout_special_head");
	}

	public void setWidth(int width) {
		mWidth = width;
	}
	
	public void setHeight(int height) {
		mHeight = height;
	}
	
	@Override
	public void create() {
		// Runs the base impression logic first, so the show report goes out even when the checks
		// below return early and add no child.
		super.create();
		// The container is looked up before the data checks, so it is assigned even when no child
		// is added.
		mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext,"layout_container"));
		if(mAdData == null) {
			return;
		}
		if(StringUtils.getInstance().isNullOrEmpty(mAdData.style_code)) {
			return;
		}
		if(mAdData.content == null) {
			return;
		}
		String styleCode = mAdData.style_code;
		// One params object is shared by whichever branch runs, because exactly one child is ever
		// added.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth,mHeight);
		if(styleCode.equals("GIF")) {
			CustomerWebView customerWebView = new CustomerWebView(mContext);
			// The web view is added before its content is known. An empty image URL leaves a blank
			// view of the given size.
			mContainerLayout.addView(customerWebView,layoutParams);
			String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
			if(!StringUtils.getInstance().isNullOrEmpty(imageUrl)) {
				customerWebView.setData(Utils.getGifHtml(mContext,imageUrl,false), new CustomerWebView.OnWebViewClickListener() {
					
					@Override
					public void onClick() {
						// A custom listener takes over the click completely. Without one, the base
						// class reports the click and opens the ad detail.
						if(mCustomerClickListener != null) {
							mCustomerClickListener.onCustomerClick(mAdData);
						} else {
							handlerClick(false);
						}
					}
				});
			}
		} else if(styleCode.equals("H5")) {
			CustomerWebView customerWebView = new CustomerWebView(mContext);
			// H5 content is handed whole to the web view, which is given no click listener here.
			customerWebView.setData(mAdData);
			mContainerLayout.addView(customerWebView,layoutParams);
		} else if(styleCode.equals("IMG")) {
			// Image ads with adFrom 1 are shown through the same GIF page as the GIF style. All
			// other sources use a plain image view.
			if(mAdData.adFrom == 1) {
				CustomerWebView customerWebView = new CustomerWebView(mContext);
				mContainerLayout.addView(customerWebView,layoutParams);
				String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
				if(!StringUtils.getInstance().isNullOrEmpty(imageUrl)) {
					customerWebView.setData(Utils.getGifHtml(mContext,imageUrl,false),new CustomerWebView.OnWebViewClickListener() {
						
						@Override
						public void onClick() {
							if(mCustomerClickListener != null) {
								mCustomerClickListener.onCustomerClick(mAdData);
							} else {
								handlerClick(false);
							}
						}
					});
				}
				
			} else {
				ImageView imageView = new ImageView(mContext);
				// CENTER_CROP fills the fixed box and trims the overflow instead of letterboxing.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
				Utils.setImageUrl(mContext,imageUrl, imageView);
				mContainerLayout.addView(imageView,layoutParams);
			}
			
		}
	}
}
