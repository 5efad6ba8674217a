/*
 * Plays a live stream with no progress bar, with a WebView of bullet comments layered over the
 * video. initViews finds the views and wires the clicks and touches. setShowShot then binds the
 * comment button and page, and setVideoSource starts the stream on the shared static
 * VivaPlayerInstance player. isLoading stays true until playEvent receives event 2004, and until
 * then onViewPause and the curl methods do not pause or resume. mIsCurlUp is set while another
 * view covers the player, and it blocks the controller and onViewResume until curlDown.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

import viva.ch.util.VivaLog;

/**
 * 直播中的播放视图：播放直播流，没有进度条；弹幕由直播间的聊天消息实时送来（sendShot）
 */
public class VivaPlayerOnAirView extends VivaPlayerOnAirBaseView {

	private final static String TAG = "VivaPlayerOnAirView";
	// 控制面板
	private RelativeLayout mControllerLayout;
	// 视频标题
	private TextView mVideoTitleTv;
	// 横竖屏切换
	private RelativeLayout mZoomLayout;
	private ImageView mZoomIv;
	// 返回按钮
	private RelativeLayout mBackLayout;
	private String mVideoSource;
	/**
	 * Set by curlUp(false) and cleared only by curlDown.
	 */
	private boolean mIsCurlUp = false;

	public VivaPlayerOnAirView(Context context) {
		super(context);
	}

	public VivaPlayerOnAirView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return Utils.getLayoutId(mContext, "player_onair_view");
	}

	@Override
	protected void initViews() {
		// Cleared only by event 2004 in playEvent, so the pause paths skip a stream that is still
		// loading.
		isLoading = true;
		VivaPlayerInstance.setCurrentVolumn(mContext, false);
		// Must run before setShowShot, setBarrageHost or sendShot, which all use mShotWv.
		initShotWv();

		mPlayerStateView = (com.solnorix.widget.CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mPlayerStateView.setState(com.solnorix.widget.CustomerPlayerStateView.STATE_LOADING);

		mControllerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_controller"));
		mVideoTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));

		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 全屏时先退出全屏
				if (mCurrentMode == 1) {
					zoomIn();
				} else if (mOnAirPlayerListener != null) {
					mOnAirPlayerListener.onBack();
				}
			}
		});

		mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
		mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
		mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
		mZoomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is switched before the callback is chosen, so mCurrentMode already
				// holds the new mode: from 0, setScreenMode(1) runs, then onZoomOut.
				setScreenMode(mCurrentMode == 1 ? 0 : 1);
				if (mListener != null) {
					if (mCurrentMode == 1) {
						mListener.onZoomOut();
					} else {
						mListener.onZoomIn();
					}
				}
			}
		});

		// 弹幕按钮
		mShotLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_shot"));
		mShotIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_shot"));

		mRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taps are ignored while the loading view shows; a tap shows the controller and
				// replaces any queued hide with one 2000 ms later.
				if (event.getAction() == MotionEvent.ACTION_DOWN && mPlayerStateView.getVisibility() != View.VISIBLE) {
					if (getControllerViewVisibility() != View.VISIBLE) {
						setControllerViewVisibility(View.VISIBLE);
						mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
						mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000L);
					} else {
						setControllerViewVisibility(View.GONE);
					}
				}
				// The touch is consumed only in fullscreen; in mode 0 it goes on to the parent.
				return mCurrentMode == 1;
			}
		});

		// Uses the unguarded setter, so the controller starts hidden whatever the curl state is.
		setControlViewVisibility(View.INVISIBLE);
	}

	@Override
	public void setControlViewVisibility(int visibility) {
		mControllerLayout.setVisibility(visibility);
		mVideoTitleTv.setVisibility(visibility);
	}

	@Override
	public void setControllerViewVisibility(int visibility) {
		// Ignored while curled up, so taps and bufferStart cannot change the controller under a
		// covering view.
		if (mIsCurlUp) return;
		mControllerLayout.setVisibility(visibility);
		mVideoTitleTv.setVisibility(visibility);
	}

	@Override
	public int getControllerViewVisibility() {
		return mControllerLayout.getVisibility();
	}

	public void setScreenMode(int mode) {
		resetVideoView(mode);
		this.mCurrentMode = mode;
		// Does nothing until setShowShot has set mVideo.
		setShotWvOnScreenMode(mode);
		// The icon shows the action to take: zoom-out in mode 0, zoom-in in mode 1.
		mZoomIv.setImageResource(Utils.getDrawableId(mContext, mode == 0 ? "player_zoom_out" : "player_zoom_in"));
	}

	public void zoomIn() {
		setScreenMode(0);
		if (mListener != null) {
			mListener.onZoomIn();
		}
	}

	public void setVideoTitle(String title) {
		if (!StringUtils.getInstance().isNullOrEmpty(title) && mVideoTitleTv != null) {
			mVideoTitleTv.setText(title);
		}
	}

	public void setVideoSource(String videoSource) {
		this.mVideoSource = videoSource;
		VivaPlayerInstance.startPlay(mVideoSource, getPlayType(mVideoSource, ACTIVITY_TYPE_LIVE_PLAY));
	}

	/**
	 * 切换线路：用新的地址重新拉流
	 */
	public void switchOnAir(String liveUrl) {
		// An empty address is ignored and the current stream keeps playing.
		if (StringUtils.getInstance().isNullOrEmpty(liveUrl)) {
			return;
		}
		mIsPrepared = false;
		isLoading = true;
		bufferStart();
		setVideoSource(liveUrl);
	}

	@Override
	protected void createPlayer() {
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
		// Delayed checks are queued at 3000 ms and 20000 ms, after any left from an earlier start
		// are cleared.
		mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND, 3000L);
		mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, 20000L);
		// With mIsContinue the existing shared player is reused; otherwise a new one is created.
		if (mIsContinue) {
			VivaPlayerInstance.getInstance(mContext);
		} else {
			VivaPlayerInstance.getNewInstance(mContext);
		}
		VivaPlayerInstance.setPlayerView(mPlayerView);
		VivaPlayerInstance.setPlayListener(this);
		mCurrentRenderMode = 1;
		mCurrentRenderRotation = 0;
		VivaPlayerInstance.setRenderRotation(mCurrentRenderRotation);
		VivaPlayerInstance.setRenderMode(mCurrentRenderMode);
		VivaPlayerInstance.setConfig(mPlayConfig);
	}

	@Override
	protected void hiddenController() {
		// The queued auto-hide leaves the controller up while nothing is playing.
		if (VivaPlayerInstance.isPlaying()) {
			setControllerViewVisibility(View.GONE);
		}
	}

	@Override
	protected void updateProgress(int progress, int maxProgress) {
		// 直播没有进度
	}

	@Override
	public void playEvent(int event, Bundle param) {
		// The only event handled; it ends the loading phase.
		if (event == 2004) {
			isLoading = false;
		}
	}

	@Override
	public void netStatus(Bundle status) {
	}

	@Override
	public void bufferStart() {
		super.bufferStart();
		setControllerViewVisibility(View.GONE);
	}

	@Override
	public void onViewPause() {
		// The recorded manual pause tells onViewResume to resume later.
		if (!isLoading) {
			mPlayerIsPause = true;
			VivaPlayerInstance.mIsManualPause = true;
			VivaPlayerInstance.pause();
		}
	}

	@Override
	public void onViewResume() {
		mPlayerIsPause = false;
		mIsEnterHome = false;
		// Resumes only a pause this class recorded, and not while curled up; curlDown handles that
		// case.
		if (VivaPlayerInstance.mIsManualPause && !mIsCurlUp) {
			VivaPlayerInstance.mIsManualPause = false;
			VivaPlayerInstance.resume();
		}
	}

	@Override
	public void onViewDestroy() {
		removeAllMessages();
		VivaPlayerInstance.release();
	}


	@Override
	public void onVideoSizeChanged() {
	}

	public void curlUp(boolean isShareControl) {
		// A share curl is flagged on the shared player only if the user has not already paused.
		if (!VivaPlayerInstance.mIsManualPause && isShareControl) {
			VivaPlayerInstance.isShareControl = isShareControl;
		}
		if (!isShareControl) {
			mIsCurlUp = true;
		}
		// Pauses once playing has begun and records the pause, so curlDown or onViewResume resumes
		// it.
		if (!VivaPlayerInstance.mIsManualPause && !isLoading) {
			VivaPlayerInstance.mIsManualPause = true;
			VivaPlayerInstance.pause();
		}
	}

	public void curlDown(boolean isShareControl) {
		mIsCurlUp = false;
		if (isShareControl) {
			VivaPlayerInstance.isShareControl = false;
		}
		// Clears any recorded pause and resumes unless still loading, whichever curl came first.
		VivaPlayerInstance.mIsManualPause = false;
		if (!isLoading) {
			VivaPlayerInstance.resume();
		}
	}

	/**
	 * Must follow initViews. isShotEnabled only sets the button's enabled state and icon; clicks
	 * and sendShot check mIsShotEnabled, which only setShotEnable sets.
	 */
	public void setShowShot(VivaOnAirVideo video, boolean isShotEnabled) {
		if (video == null) {
			return;
		}
		mVideo = video;
		mShotOpen = mVideo.isShotDefaultOpen;
		mShotLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsShotEnabled) {
					return;
				}
				mShotOpen = !mShotOpen;
				// The icon shows the action to take: close while comments are open.
				mShotIv.setImageResource(Utils.getDrawableId(mContext, mShotOpen ? "player_shot_close" : "player_shot_open"));
				if (mOnAirPlayerListener != null) {
					if (mShotOpen) {
						mOnAirPlayerListener.onShotOpen();
					} else {
						mOnAirPlayerListener.onShotClose();
					}
				}
				// The layer stays hidden while the page is in error, even when switched on.
				mShotWv.setVisibility(mShotOpen && !mIsShotError ? View.VISIBLE : View.GONE);
			}
		});
		// setBarrageHost may later load a different page.
		if (!StringUtils.getInstance().isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost)) {
			mShotWv.loadUrl(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost);
		}
		setShotIvEnable(isShotEnabled);
	}

	@Override
	public void setBarrageHost(String barrage) {
		super.setBarrageHost(barrage);
		if (!StringUtils.getInstance().isNullOrEmpty(barrage)) {
			mShotWv.loadUrl(barrage);
		}
	}

	public void setShotIvEnable(boolean isShotEnabled) {
		mShotIv.setEnabled(isShotEnabled);
		mShotLayout.setEnabled(isShotEnabled);
		// onPageFinished in the base class also requires the layout to be enabled before it shows
		// the page.
		if (isShotEnabled) {
			mShotIv.setImageResource(Utils.getDrawableId(mContext, mShotOpen ? "player_shot_close" : "player_shot_open"));
			mShotWv.setVisibility(mShotOpen && !mIsShotError ? View.VISIBLE : View.GONE);
		} else {
			mShotWv.setVisibility(View.GONE);
			mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_disabled"));
		}
	}

	@Override
	public void setShotEnable(boolean isShotEnabled) {
		mIsShotEnabled = isShotEnabled;
	}

	/**
	 * 显示一条弹幕；isMine 为 true 时按自己发送的样式显示
	 */
	public void sendShot(String content, boolean isMine) {
		// A comment is dropped silently when disabled, switched off, the page failed to load, or
		// the content is empty.
		if (!mIsShotEnabled || !mShotOpen || mIsShotError || mShotWv == null
				|| StringUtils.getInstance().isNullOrEmpty(content)) {
			return;
		}
		VivaLog.e(TAG, "sendShot_loadurl=" + content + ",isMine=" + isMine);
		// The content is escaped for a single-quoted string and isMine becomes a literal: "it's"
		// with false gives sendfn('it\'s',false).
		mShotWv.loadUrl("javascript:sendfn('" + escapeForJs(content) + "'," + isMine + ")");
	}
}
