/*
 * Shows a video cover by inflating the focus media layout and filling its cover area with a
 * center-cropped image sized to the screen width. Taps on the start button are reported to a
 * listener. setAdData loads the cover picture from the image URL that AdApi resolves for the ad.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

public class AdFocusMediaView extends RelativeLayout {
	private Context mContext;
	private View mRootView;
	private RelativeLayout mCoverLayout;
	private ImageView mCoverSdv;
	private AdFocusMediaViewListener mListener;

	public AdFocusMediaView(Context context) {
		super(context);
		this.mContext = context;
		initViews();
	}

	public AdFocusMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mRootView = inflater.inflate(Utils.getLayoutId(mContext, "ad_layout_focus_media"), null);
		mCoverLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_cover"));
		View startIv = mRootView.findViewById(Utils.getId(mContext, "iv_start"));
		startIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, taps on the start button are ignored.
				if(mListener != null){
					mListener.onStart();
				}
			}
		});

		int imgWidth = AppConfigUtils.getScreenWidth();
		// 0.609375 is exactly 195/320; on a 1080 px wide screen the cover is 1080 × 0.609375 =
		// 658.125 px, cast down to 658 px high.
		double imgHeight = imgWidth * 0.609375;//宽320高195
		mCoverSdv = new ImageView(mContext);
		mCoverSdv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams layoutParams = new LayoutParams(imgWidth, (int)imgHeight);
		// Clears the cover layout's own children so only this image fills it.
		mCoverLayout.removeAllViews();
		mCoverLayout.addView(mCoverSdv, layoutParams);

		addView(mRootView);
	}

	public void setListener(AdFocusMediaViewListener listener) {
		this.mListener = listener;
	}
	
	public void setAdData(AdData adData) {
		String imageUrl = AdApi.getInstance(mContext).getImageUrl(adData);
		Utils.setImageUrl(mContext, imageUrl, mCoverSdv);
	}
	
	public interface AdFocusMediaViewListener{
		void onStart();
	}

}
