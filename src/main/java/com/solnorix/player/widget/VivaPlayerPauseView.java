/*
 * Ad image shown over paused video, with close and share buttons. create must run first: it finds
 * the views, loads the image from mAdData when that has a URL, and wires close to the
 * PlayerPauseViewListener and share to the inherited mShareListener. setScreenMode then sizes the
 * image, and it does nothing before create.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnorix.api.AdApi;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdView;

/**
 * 暂停广告：用户手动暂停点播时盖在画面上的广告图，可关闭、可分享，点击图片按广告处理
 */
public class VivaPlayerPauseView extends AdView {

	private ImageView mAdIv;
	private View mCloseLayout;
	private View mShareLayout;
	private PlayerPauseViewListener mListener;

	public VivaPlayerPauseView(Context context) {
		super(context);
	}

	public VivaPlayerPauseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "player_pause_view");
	}

	public void setListener(PlayerPauseViewListener listener) {
		mListener = listener;
	}

	@Override
	public void create() {
		super.create();
		mAdIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_pause_ad"));
		mCloseLayout = mRootView.findViewById(Utils.getId(mContext, "layout_close"));
		mShareLayout = mRootView.findViewById(Utils.getId(mContext, "layout_share"));
		// With no ad data the image stays empty, but both buttons are still wired.
		if (mAdData != null) {
			String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
			if (!StringUtils.getInstance().isNullOrEmpty(url)) {
				Utils.setImageUrl(mContext, url, mAdIv, mAdData.type);
			}
		}
		mCloseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClose();
				}
			}
		});
		mShareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShareListener != null) {
					// Share passes the ad data as it stands, which may be null.
					mShareListener.onShare(mAdData);
				}
			}
		});
	}

	/**
	 * 广告图占画面宽度的一半（全屏时按屏幕长边），高度按广告尺寸，没有尺寸时按 16:9
	 */
	public void setScreenMode(int mode) {
		if (mAdIv == null) {
			return;
		}
		// Fullscreen uses the longer screen side, so the result does not depend on orientation.
		int screen = mode == 1 ? Math.max(AppConfigUtils.getScreenWidth(), AppConfigUtils.getScreenHeight())
				: AppConfigUtils.getScreenWidth();
		int width = screen / 2;
		// Example: a width of 1080 gives 540 wide and 540*9/16 = 303 high; a 600x300 ad gives
		// 540*300/600 = 270.
		int height = width * 9 / 16;
		if (mAdData != null && mAdData.width > 0 && mAdData.height > 0) {
			height = width * mAdData.height / mAdData.width;
		}
		ViewGroup.LayoutParams lp = mAdIv.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			mAdIv.setLayoutParams(lp);
		}
	}

	public interface PlayerPauseViewListener {
		void onClose();
	}
}
