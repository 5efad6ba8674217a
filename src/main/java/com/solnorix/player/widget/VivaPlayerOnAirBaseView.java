/*
 * The shared base of the live room player views keeps a barrage layer, a WebView whose page shows
 * one barrage line per javascript:sendfn call, along with its open and error flags, the video
 * model used for sizing, and a listener for back and barrage toggling. initShotWv needs the
 * inherited mRootView to hold a "wv_shot" view before it runs. The layer stays hidden until a page
 * loads without error while the barrage is open and its button is enabled. The network, volume and
 * reload callbacks pass their results to the inherited mListener.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

/**
 * 直播间播放视图（直播、回看）的公共部分：弹幕层（WebView 加载弹幕页面，
 * 通过 javascript:sendfn(内容, 是否自己) 显示一条弹幕）、弹幕开关和返回等回调
 */
public abstract class VivaPlayerOnAirBaseView extends VivaPlayerAbstractVideoView {

	/**
	 * 弹幕按钮
	 */
	protected RelativeLayout mShotLayout;
	protected ImageView mShotIv;

	/**
	 * 弹幕层
	 */
	protected WebView mShotWv;

	/**
	 * 弹幕是否打开
	 */
	protected boolean mShotOpen = false;

	/**
	 * 弹幕页面加载出错
	 */
	protected boolean mIsShotError = false;

	protected VivaOnAirVideo mVideo;

	protected OnAirPlayerListener mOnAirPlayerListener;

	public VivaPlayerOnAirBaseView(Context context) {
		super(context);
	}

	public VivaPlayerOnAirBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAirPlayerListener(OnAirPlayerListener listener) {
		mOnAirPlayerListener = listener;
	}

	/**
	 * 初始化弹幕层：透明背景、可执行脚本，页面出错后隐藏，重新加载成功后恢复
	 */
	protected void initShotWv() {
		mShotWv = (WebView) mRootView.findViewById(Utils.getId(mContext, "wv_shot"));
		mShotWv.setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = mShotWv.getSettings();
		settings.setJavaScriptEnabled(true);
		mShotWv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The error flag is cleared at each page start, so a reload that succeeds after a
				// failure can show the layer again.
				mIsShotError = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// An error reported during the same load sets mIsShotError first, which keeps the
				// layer hidden even though the page still finishes.
				if (!mIsShotError && mShotOpen && mShotLayout != null && mShotLayout.isEnabled()) {
					mShotWv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mIsShotError = true;
				mShotWv.setVisibility(View.GONE);
			}
		});
		// The layer starts hidden, and only onPageFinished can make it visible.
		mShotWv.setVisibility(View.GONE);
	}

	/**
	 * 弹幕层跟随横竖屏使用视频区域的大小（dp）
	 */
	protected void setShotWvOnScreenMode(int mode) {
		if (mShotWv == null || mVideo == null) {
			return;
		}
		// Mode 1 picks the landscape size, and any other mode picks the portrait size; e.g. a
		// videoLWidth of 640 at density 2 gives 1280px.
		int width = mode == 1 ? mVideo.videoLWidth : mVideo.videoPWidth;
		int height = mode == 1 ? mVideo.videoLHeight : mVideo.videoPHeight;
		ViewGroup.LayoutParams lp = mShotWv.getLayoutParams();
		// A zero or negative size leaves the current layout untouched.
		if (lp == null || width <= 0 || height <= 0) {
			return;
		}
		lp.width = Utils.dip2px(mContext, width);
		lp.height = Utils.dip2px(mContext, height);
		mShotWv.setLayoutParams(lp);
	}

	// 转义后放入 JS 单引号字符串，避免弹幕内容被当作脚本执行
	protected static String escapeForJs(String text) {
		// A null text throws here; for example it's becomes it\'s.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				// A javascript: URL is percent-decoded before it runs, so a literal % could
				// otherwise turn later characters into quotes.
				case '%': sb.append("\\x25"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				// U+2028 and U+2029 end a line inside a JS string literal, so they are written as
				// escapes.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	@Override
	public void onNetChanged() {
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		String net = AppConfigUtils.getNet(mContext);
		// The network is reachable but has no net type, which is reported to the user the same way
		// as no network.
		if(StringUtils.getInstance().isNullOrEmpty(net)){
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mListener != null){
			mListener.onNetChanged(net);
		}
	}

	@Override
	public void onVolumnChanged() {
		AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// While mManual is set, this change is not stored; the flag is cleared on every call, so
		// only one change is skipped.
		if(!VivaPlayerInstance.mManual){
			VivaPlayerInstance.mLastVolumn = volume;
		}
		VivaPlayerInstance.mManual = false;
	}

	@Override
	public void reload() {
		// Pending messages 1006 and 1007 are removed so they are not handled after the reload is
		// requested.
		mVideoHandler.removeMessages(1006);
		mVideoHandler.removeMessages(1007);
		if(mListener != null){
			mListener.onReload();
		}
	}

	public abstract void setControllerViewVisibility(int visibility);

	public abstract int getControllerViewVisibility();

	public interface OnAirPlayerListener {
		void onBack();

		void onShotOpen();

		void onShotClose();
	}
}
