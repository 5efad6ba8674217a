/*
 * Runs a clip or ad video inside a player layout and drives its overlay controls: the countdown,
 * the skip button, mute, view-detail, zoom and back. Playback goes through the static
 * VivaPlayerInstance, which createPlayer binds to this view and its listener, and which
 * setVideoSource or setAdData then starts. The host calls onViewPause, onViewResume and
 * onViewDestroy to pass lifecycle events on to that same player. updateProgress ticks feed the
 * countdown and unlock skipping. mCurrentMode (1 is full screen, 0 is inline) is shared by the
 * zoom, back, visibility and resume logic.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

public class VivaPlayerClipVideoView extends VivaPlayerAbstractVideoView {

	private RelativeLayout mBackLayout;

	private TextView mCountDownTv;

	private TextView mSkipTv;

	private ImageView mDividerIv;

	private ImageView mVolumeIv;

	private RelativeLayout mViewDetailLayout;

	private RelativeLayout mZoomLayout;

	private ImageView mZoomIv;

	private String mVideoSource;

	public VivaPlayerClipVideoView(Context context) {
		super(context);
	}

	public VivaPlayerClipVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return Utils.getLayoutId(mContext, "player_clip_video_view");
	}

	@Override
	protected void initViews() {
		mPlayerStateView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mPlayerStateView.setState(CustomerPlayerStateView.STATE_LOADING);

		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button only leaves full screen, so it takes the same path as the zoom
				// button does when it goes from mode 1 to 0.
				setScreenMode(0);
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}
		});

		mCountDownTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_count_down"));

		mSkipTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_skip"));

		mDividerIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_divider"));

		RelativeLayout volumeLayout;
		volumeLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_volume"));
		mVolumeIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_volume"));
		volumeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Setting this flag first lets onVolumnChanged tell that the volume change it is
				// about to see came from this toggle, so it does not store it as mLastVolumn.
				VivaPlayerInstance.mManual = true;

				int streamVolume = AdManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

				// The icon is set from the state before the toggle. If the volume was non-zero,
				// the sound is now being turned off, so the "off" selector is shown.
				boolean on = streamVolume != 0 ? true : false;

				VivaPlayerInstance.setCurrentVolumn(mContext, on);

				mVolumeIv.setBackgroundResource(on ? Utils.getDrawableId(mContext, "player_volume_off_selector") : Utils.getDrawableId(mContext, "player_volume_selector"));
			}
		});

		mViewDetailLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_view_detail"));
		mViewDetailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerClick(true);
			}
		});

		mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
		mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
		mZoomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle between landscape (1) and portrait (0)
				int mode = mCurrentMode == 1 ? 0 : 1;
				setScreenMode(mode);
				if (mListener != null) {
					if (mCurrentMode == 1) {
						mListener.onZoomOut();
					} else {
						mListener.onZoomIn();
					}
				}
			}
		});

		mRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}

	@Override
	public void setControlViewVisibility(int visibility) {
		// The back button is only ever shown here, and only in full screen. Hiding the controls
		// leaves it as it is, because setScreenMode alone hides it.
		if (mCurrentMode == 1 && visibility == View.VISIBLE) {
			mBackLayout.setVisibility(visibility);
		}
		mCountDownTv.setVisibility(visibility);
		mSkipTv.setVisibility(visibility);
		mDividerIv.setVisibility(visibility);
		mVolumeIv.setVisibility(visibility);
		mViewDetailLayout.setVisibility(visibility);
		mZoomLayout.setVisibility(visibility);

		// When the controls appear, the view-detail button's visibility is overridden by whether
		// the ad has a detail target, so it can stay INVISIBLE while the other controls show.
		if (visibility == View.VISIBLE) {
			AdManager adService = AdManager.getInstance(mContext);
			if (adService.forwardAdDetailWithoutAction(mContext, mAdData, false)) {
				mViewDetailLayout.setVisibility(View.VISIBLE);
			} else {
				mViewDetailLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onVideoSizeChanged() {
	}

	public void setVideoSource(String videoSource) {
		this.mVideoSource = videoSource;
		// The play type is derived from the source string itself, with VOD as the activity type.
		VivaPlayerInstance.startPlay(mVideoSource, getPlayType(mVideoSource, ACTIVITY_TYPE_VOD_PLAY));
	}

	@Override
	public void setAdData(AdData adData) {
		this.mAdData = adData;
		// The media URL comes from the ad data rather than from the caller. createPlayer should
		// already have bound the player, because this call starts playback at once.
		mVideoSource = AdApi.getInstance(mContext).getMediaUrl(mContext, mAdData);
		VivaPlayerInstance.startPlay(mVideoSource, getPlayType(mVideoSource, ACTIVITY_TYPE_VOD_PLAY));
	}

	public void reInitView() {
		AdManager adService = AdManager.getInstance(mContext);
		if (adService.forwardAdDetailWithoutAction(mContext, mAdData, false)) {
			mViewDetailLayout.setVisibility(View.VISIBLE);
		} else {
			mViewDetailLayout.setVisibility(View.INVISIBLE);
		}
		setControlViewVisibility(View.INVISIBLE);
	}

	public void setClipType(int type, boolean soundSwitch) {
		// Types 1 and 3 always get "关闭". Type 4 picks its label from soundSwitch. Any other type
		// leaves the previous text unchanged.
		if (type == 0) {
			setSkipText("跳过");
		} else if (type == 1) {
			setSkipText("关闭");
		} else if (type == 4) {
			if (soundSwitch) {
				setSkipText("跳过");
			} else {
				setSkipText("关闭");
			}
		} else if (type == 3) {
			setSkipText("关闭");
		}
	}

	@Override
	protected void hiddenController() {
	}

	@Override
	protected void updateProgress(int current, int duration) {
		try {
			// Integer division floors both values to whole seconds. For example, current 3200 and
			// duration 15000 give c=3, d=15, left=12, so the countdown shows "12秒" and skip stays
			// disabled. At 5000 ms c reaches 5, which enables skip.
			int c = current / 1000;

			int d = duration / 1000;

			int left = d - c;

			// The clamp keeps the countdown from showing 0 or a negative number near the end, or
			// when the duration is unknown (0).
			left = left <= 0 ? 1 : left;

			setCountDownText(left + "秒");

			// skipping is only allowed after the first 5 seconds of a longer clip
			if (d > 5 && c < 5 && left > 5) {
				enableSkipText(false);
			} else {
				enableSkipText(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
		}
	}

	@Override
	protected void createPlayer() {

		// Pending messages are removed first so that calling createPlayer again does not queue
		// duplicate loading messages. They are rescheduled at 3 s and 20 s.
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);

		mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND, 3000);

		mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, 20000);

		AdManager mAdService = AdManager.getInstance(mContext);

		mAdService.playReport(mAdData);

		// mIsContinue decides whether to reuse the existing player instance or create a fresh one.
		// The view, listener, render settings and config are applied in either case.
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

		// This syncs the mute icon with the current system music volume when the player is
		// created.
		setVolumeIv(AdManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private void setSkipText(String text) {
		mSkipTv.setText(text);
	}

	private void enableSkipText(boolean enable) {
		mSkipTv.setEnabled(enable);
		if (enable) {
			mSkipTv.setTextColor(Color.parseColor("#ffffff"));
			// A new listener is attached every time skip is enabled, which happens on every
			// progress tick past the threshold. While the view is disabled, clicks do not reach
			// the listener.
			mSkipTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onDestroy();
					}
				}
			});

		} else {
			// This is a half-transparent white, to show the disabled state.
			mSkipTv.setTextColor(Color.parseColor("#7fffffff"));
		}
	}

	private void setCountDownText(String text) {
		mCountDownTv.setText(text);
	}

	public void setScreenMode(int mode) {
		mCurrentMode = mode;
		if (mCurrentMode == 1) {
			mBackLayout.setVisibility(View.VISIBLE);
			// In full screen the zoom icon switches to "zoom in", which offers a way back to
			// inline mode.
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
		} else {
			mBackLayout.setVisibility(View.GONE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
		}
	}

	@Override
	public void onViewPause() {
		mPlayerIsPause = true;
		VivaPlayerInstance.pause();
	}

	@Override
	public void onViewResume() {

		mPlayerIsPause = false;
		mIsEnterHome = false;
		VivaPlayerInstance.resume();
		setVolumeIv(AdManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		// System bars can come back while the view is paused, so full-screen mode hides them
		// again. This only works when the context is an Activity.
		if (mCurrentMode == 1){
			if (mContext instanceof Activity){
				Utils.hideSystemUI(((Activity) mContext).getWindow());
			}
		}
	}

	@Override
	public void onViewDestroy() {
		VivaPlayerInstance.release();
	}

	@Override
	public void onNetChanged() {
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);
		if (!isNetworkAvailable) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			String net = AppConfigUtils.getNet(mContext);
			// An empty network type is treated the same as no network at all. Any non-empty value
			// other than "WIFI" is reported as mobile data.
			if (StringUtils.getInstance().isNullOrEmpty(net)) {
				Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				if (net.equals("WIFI")) {
					Toast.makeText(mContext, "已切换至WIFI网络", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "已切换至移动数据网络", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onVolumnChanged() {
		// This reads the music stream from a freshly fetched system AudioManager rather than from
		// AdManager.mAudioManager.
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(streamVolume);

		// Only volume changes made outside the mute toggle are stored as the level to restore. The
		// flag is then cleared, so exactly one change event is skipped for each manual toggle.
		if (!VivaPlayerInstance.mManual) {
			VivaPlayerInstance.mLastVolumn = streamVolume;
		}

		VivaPlayerInstance.mManual = false;
	}

	private void setVolumeIv(int streamVolume) {
		boolean muted = streamVolume == 0 ? true : false;
		mVolumeIv.setBackgroundResource(muted ? Utils.getDrawableId(mContext, "player_volume_off_selector") : Utils.getDrawableId(mContext, "player_volume_selector"));
	}

	@Override
	public void playEvent(int event, Bundle param) {

	}

	@Override
	public void netStatus(Bundle param) {

	}

	@Override
	public void reload() {
		// Reloading is left to the listener. Without one, nothing happens.
		if (mListener != null) {
			mListener.onReload();
		}
	}

}
