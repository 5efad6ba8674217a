/*
 * Builds the focus ad after the base setup by reading style_code and filling the container with
 * one view. That view is sized to the full screen width at a 0.46875 height ratio and is a GIF web
 * page, a plain image, an H5 web view or a video cover. Tapping the video cover's start button
 * calls startMedia(), which checks the network first. On Wi-Fi or an empty network name it
 * releases the shared player and opens MediaPlayActivity; on any other network it first asks the
 * user in a dialog.
 */
package com.solnorix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnorix.activity.MediaPlayActivity;
import com.solnorix.api.AdApi;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

public class AdFocusView extends AdView {
	private LinearLayout mContainerLayout;

	public AdFocusView(Context context) {
		super(context);
	}

	public AdFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_focus_view");
	}

	@Override
	public void create() {
		super.create();
		// Unknown style codes reach the end with nothing added, and the container keeps whatever
		// it held before.
		if(mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.style_code)){
			return;
		}
		if(mAdData.content == null){
			return;
		}
		mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		
		int imgWidth = AppConfigUtils.getScreenWidth();
		// 0.46875 is 300/640; a 1080 px screen gives 1080 × 0.46875 = 506.25, so the view is 506
		// px high.
		float imgHeight = imgWidth * 0.46875f;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, (int)imgHeight);
		
		String styleCode = mAdData.style_code;
		if(styleCode.equals("GIF")){
			CustomerWebView customerView = new CustomerWebView(mContext);
			String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
			if(!StringUtils.getInstance().isNullOrEmpty(url)){
				// The URL is HTML-escaped before it goes into the src attribute, so quotes or
				// ampersands in it cannot break the markup. When the URL is empty the web view is
				// still added, just with no content.
				String gifHtml = "<head> <meta charset=\"utf-8\">"
						+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
						+ "<body style=\"max-width:100%;margin:0 auto\"><img src=\""+TextUtils.htmlEncode(url)+
						"\" style=\"width:100%;height:100%\"/></body></head>\n";
				customerView.setData(gifHtml, null);
			}
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(customerView, lp);
		}else if(styleCode.equals("IMG")){
			ImageView imgView = new ImageView(mContext);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
			Utils.setImageUrl(mContext, url, imgView);
			imgView.setLayoutParams(lp);
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(imgView);
		}else if(styleCode.equals("H5")){
			CustomerWebView customerView = new CustomerWebView(mContext);
			customerView.setData(mAdData);
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(customerView, lp);
		}else if(styleCode.equals("MP4")){
			AdFocusMediaView mediaView = new AdFocusMediaView(mContext);
			mediaView.setAdData(mAdData);
			mediaView.setListener(new AdFocusMediaView.AdFocusMediaViewListener() {
				
				@Override
				public void onStart() {
					startMedia();
				}
			});
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mediaView, lp);
		}
	}
	
	private void startMedia(){
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String net = AppConfigUtils.getNet(mContext);
		
		// An empty network name is treated like Wi-Fi, so playback starts without a prompt.
		if(StringUtils.getInstance().isNullOrEmpty(net) || net.equals("WIFI")){
			if(mAdData != null && mAdData.content != null){
				// Any view of the shared player is detached and the player released before the
				// play screen opens; the dialog's positive button repeats these same steps.
				if (VivaPlayerInstance.mPlayerView != null) {
					VivaPlayerInstance.mPlayerView.removeFromSuperView();
				}
				VivaPlayerInstance.release();
				
				MediaPlayActivity.forward(mContext, mAdData, mShareListener, 0);
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mContext);
			builder.setMessage("正在使用移动数据网络，流量费用请咨询当地运营商");
			builder.setPositiveButton("继续欣赏",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							if(mAdData != null && mAdData.content != null){
								if (VivaPlayerInstance.mPlayerView != null) {
									VivaPlayerInstance.mPlayerView.removeFromSuperView();
								}
								VivaPlayerInstance.release();
								
								MediaPlayActivity.forward(mContext, mAdData, mShareListener, 0);
							}
						}
					});
			builder.setNegativeButton("放弃欣赏",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			// Not cancelable, so back presses and outside taps cannot dismiss it; only the two
			// buttons close it.
			builder.setCancelable(false);
			
			// If showing the dialog throws, the error is only printed and nothing plays.
			try {
				builder.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
