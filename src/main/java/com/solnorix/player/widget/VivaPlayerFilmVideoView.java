/*
 * Connects a film-style player layout to the static VivaPlayerInstance player. initViews finds the
 * views and attaches click, seek and touch handlers. Play and pause go through startOrPause, which
 * pauses or resumes the shared player and, on a manual pause, shows a pause-ad overlay that
 * initPauseLayout builds lazily. Each interaction removes and reposts MEDIA_PLAYER_HIDDEN_CONTROL
 * two seconds ahead on mVideoHandler, and hiddenController declines to hide while the seek bar is
 * pressed or playback is stopped. Screen mode 0 (small) or 1 (full) decides whether the top bar or
 * the thin progress bar shows, and onViewPause/onViewResume keep mIsManualPause so that resume
 * restarts only playback that was running.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

import java.util.List;

/**
 * 电影场景播放器视图
 */
public class VivaPlayerFilmVideoView extends VivaPlayerAbstractVideoView {
	
	/**
	 * startOrPause returns whether it resumed, and the click handler uses that result to set this
	 * view to PLAYING or PAUSED.
	 */
	private CustomerPlayerStateView 	mStartOrPauseView;	//暂停或者开始的图标显示
	/**
	 * Start button shown over the pause-ad overlay; it is always shown and hidden together with
	 * mPauseView, and tapping it resumes playback.
	 */
	private CustomerPlayerStateView 	mStartLayout;
	private RelativeLayout 				mTopLayout;
	private RelativeLayout 				mBackLayout;
	private TextView 					mVideoTitleTv;
	private TextView 					mPlayerDurationTv;
	private TextView 					mVideoDurationTv;
	private RelativeLayout 				mZoomLayout;
	private ImageView 					mZoomIv;
	private RelativeLayout 				mControllerLayout;
	private ProgressBar 				mProgressBar;
	private SeekBar 					mSeekBar;

	/**
	 * Stays null until initPauseLayout finds pause-ad data with an image URL; every show or hide
	 * path checks it first.
	 */
	private VivaPlayerPauseView 		mPauseView = null;

	/**
	 * Set by each startOrPause call, then overwritten by onViewPause with whether playback had
	 * already stopped, which onViewResume reads to decide whether to resume.
	 */
	private boolean 					mIsManualPause = false;

	/**
	 * Receives share requests forwarded from the pause-ad overlay; when null they are dropped.
	 */
	private OnPauseAdShareListener 		mOnPauseAdShareListener;
	private String 						mVideoSource;

	public interface OnPauseAdShareListener{
		void onShare(AdData data);
	}
	
	public void setPauseShareListener(OnPauseAdShareListener listener){
		this.mOnPauseAdShareListener = listener;
	}

	@Override
	protected int getLayoutId() {
		return Utils.getLayoutId(mContext, "player_video_view");
	}

	public VivaPlayerFilmVideoView(Context context) {
		super(context);
	}

	public VivaPlayerFilmVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initViews() {
		
		isLoading = true;
		VivaPlayerInstance.setCurrentVolumn(mContext, false);

		// 状态: 0 加载中, 1 暂停, 2 播放
		mPlayerStateView = (CustomerPlayerStateView)mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
		// The root touch listener toggles the controller only while this loading view is not
		// visible.
		mPlayerStateView.setState(CustomerPlayerStateView.STATE_LOADING);

		mControllerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_controller"));

		mStartOrPauseView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_start_or_pause"));
		mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
		mStartOrPauseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// startOrPause returns true only after it resumed, so the icon follows the new
				// playback state.
				if (startOrPause(false, true)) {
					mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
                }else {
                	mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PAUSED);
				}

			}
		});

		mTopLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_top"));
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		mBackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back always returns to small mode (0) and reports onZoomIn.
				setScreenMode(0);
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}
		});

		mVideoTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));
		mPlayerDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_player_duration"));
		mVideoDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
		mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));

		mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
		mZoomLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 模式: 0 小屏, 1 全屏
				int mode = (mCurrentMode == 1) ? 0 : 1;
				// Toggles between 1 and 0; the listener is checked after mCurrentMode changed, so
				// entering full screen calls onZoomOut and leaving it calls onZoomIn.
				setScreenMode(mode);
				if (mListener != null) {
					if (mCurrentMode == 1) {
						mListener.onZoomOut();
					}else {
						mListener.onZoomIn();
					}
				}
			}
		});

		mSeekBar = (SeekBar) mRootView.findViewById(Utils.getId(mContext, "seekbar"));
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Any seek drops the pause-ad overlay and marks the icon as playing.
				if (mPauseView != null) {
					mPauseView.setVisibility(View.GONE);
					mStartLayout.setVisibility(View.GONE);
				}
				mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
				if (seekBar.getId() == Utils.getId(mContext, "seekbar")) {
					int progress = seekBar.getProgress();
					
					// Without a network the seek is discarded and reload asks the listener to
					// restart; this return also skips rearming the hide timer.
					if (!NetworkUtils.isNetworkAvailable(mContext)){
						reload();
						Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
						return;
					}
					// Progress is in seconds because updateProgress sets the max to totalTime /
					// 1000, so a paused player is resumed and then sought to that second.
					if (!VivaPlayerInstance.isPlaying()) {
						VivaPlayerInstance.resume();
					}
					VivaPlayerInstance.seek(progress);
				}
				mTrackingTouchTS = System.currentTimeMillis();
				mStartSeek = false; // 滑动结束后，开启定时器
				// Removing before posting leaves one pending hide message, so the two seconds
				// count from the latest interaction.
				mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
				mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mStartSeek = true; // 滑动，timer失去作用

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
		mSeekBar.setProgress(0);

		mProgressBar = (ProgressBar) mRootView.findViewById(Utils.getId(mContext, "progressbar"));
		mProgressBar.setProgress(0);

		mStartLayout = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_start"));
		// State 1 is the paused state in the legend above.
		mStartLayout.setState(1);
		mStartLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Resuming from the overlay rearms the hide timer and hides the overlay with its
				// start button.
				try {
					VivaPlayerInstance.resume();
					mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
					mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
					mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
					if (mPauseView != null) {
						mPauseView.setVisibility(View.GONE);
						mStartLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mRootView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// While the loading view is visible taps are ignored; otherwise each
					// ACTION_DOWN toggles the controller, and showing it arms the two-second hide.
					if(mPlayerStateView.getVisibility() != VISIBLE){
						if (getControllerViewVisibility() != VISIBLE) {
							setControllerViewVisibility(VISIBLE);
							// 设置2秒隐藏
							mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
							mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
						} else {
							setControllerViewVisibility(GONE);
						}
					}
				}
				// Full screen consumes every touch; in small mode returning false lets the view's
				// own handling run.
				if (mCurrentMode == 1) {
					return true;
				}
				return false;
			}
		});
		// 默认隐藏控制视图
		setControlViewVisibility(View.INVISIBLE);
	}
	/**
	 * Sets only the controller layout, unlike setControllerViewVisibility, which also swaps the
	 * thin progress bar.
	 */
	@Override
    public void setControlViewVisibility(int visibility) {
        mControllerLayout.setVisibility(visibility);
	}
	/**
	 * Builds the overlay from the first pause ad, at most once per view; empty or null data leaves
	 * mPauseView null so callers skip the overlay.
	 */
	private void initPauseLayout(){
		
		if (mPauseView == null){
			List<AdData> videoPauseData = AdManager.getInstance(mContext).getVideoPauseData();
			if (videoPauseData == null || videoPauseData.size() == 0)
				return;
			if (videoPauseData.get(0) == null)
				return;
			// With no image URL the ad is fetched remotely and nothing is built now; mPauseView
			// stays null, so a later manual pause tries again.
			if (StringUtils.getInstance().isNullOrEmpty(AdApi.getInstance(mContext).getImageUrl(videoPauseData.get(0)))) {
				AdManager.getInstance(mContext).getRemoteAdData(mContext, videoPauseData.get(0), null);
				return;
			}
			if (videoPauseData != null && videoPauseData.size() > 0 && videoPauseData.get(0) != null) {

				mPauseView = (VivaPlayerPauseView) findViewById(Utils.getId(mContext, "layout_pause"));
				mPauseView.setAdData(videoPauseData.get(0));
				mPauseView.create();
				// The overlay takes the current mode here and again in each setScreenMode call.
				mPauseView.setScreenMode(mCurrentMode);
				mPauseView.setListener(new VivaPlayerPauseView.PlayerPauseViewListener(){

					@Override
					public void onClose() {
						if (mStartLayout != null){
							mPauseView.setVisibility(View.GONE);
							mStartLayout.setVisibility(View.GONE);
						}
					}
					
				});
				mPauseView.setShareListener(new OnShareListener(){

					@Override
					public void onShare(AdData data) {
						if (mOnPauseAdShareListener != null){
							mOnPauseAdShareListener.onShare(data);
						}
					}

					@Override
					public void onJumpApp(Context context, AdData data) {	
					}});
				
			}
		}
	}
	/**
	 * appRest true always pauses; otherwise the call toggles on isPlaying. Only a pause with
	 * manual true shows the overlay, and the result is true only on the resume branch.
	 */
	private boolean startOrPause(boolean appRest, boolean manual ) {
		mIsManualPause = manual;
		if (appRest) {
			try {
				VivaPlayerInstance.pause();
				if (manual == true){
					initPauseLayout();
					if (mPauseView != null) {
						mPauseView.setVisibility(View.VISIBLE);
						mStartLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns false even when pause threw, because the exception is caught and printed.
			return false;
		} else {
			if (VivaPlayerInstance.isPlaying()) {
				try {
					VivaPlayerInstance.pause();
					if (manual == true){
						initPauseLayout();
						if (mPauseView != null) {
							mPauseView.setVisibility(View.VISIBLE);
							mStartLayout.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			} else {
				try {
					VivaPlayerInstance.resume();
					// A resume rearms the two-second hide and removes any overlay.
					mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
					mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL,
							2000);
					if (mPauseView != null) {
						mPauseView.setVisibility(View.GONE);
						mStartLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
	}
	public void setScreenMode(int screen) {
		
		// resetVideoView runs before mCurrentMode changes, so the field still holds the old mode
		// during that call.
		resetVideoView(screen);
		mCurrentMode = screen;
		if (mPauseView != null) {
			mPauseView.setScreenMode(mCurrentMode);
		}
		if (screen == 0) {
			// Small mode hides the top bar and shows the thin bar only while the controller is
			// hidden; full mode shows the top bar and always hides the thin bar.
			mTopLayout.setVisibility(View.INVISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
			// 视频controller显示时，progress隐藏
			if (mControllerLayout.getVisibility() != View.VISIBLE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			mTopLayout.setVisibility(View.VISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
			mProgressBar.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Both bars share the max from setSeekBarMax, so progress is in whole seconds for each.
	 */
	public void updateVideoProgress(int progress) {
		mSeekBar.setProgress(progress);
		mProgressBar.setProgress(progress);
	}

	public void updateVideoSecondProgress(int videoBufferPosition, long duration) {
		// videoBufferPosition is a percentage of duration, and the product is computed as a long
		// because duration is long. For example, 40 with a duration of 250 gives 100, which is
		// then narrowed to int for both bars.
		long secondPositon = videoBufferPosition * duration / 100;
		mSeekBar.setSecondaryProgress((int) secondPositon);
		mProgressBar.setSecondaryProgress((int) secondPositon);
	}

	public boolean isSeekBarPressed() {
		
		if(mSeekBar!=null)
			return mSeekBar.isPressed();
		return false;
	}

	/**
	 * A visible controller hides the thin bar; hiding the controller brings it back only in small
	 * mode, leaving full mode unchanged.
	 */
	public void setControllerViewVisibility(int visibility) {
		mControllerLayout.setVisibility(visibility);
		if (visibility == VISIBLE) {
			mProgressBar.setVisibility(View.GONE);
		} else if (mCurrentMode == 0) {
			
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public int getControllerViewVisibility() {
		return mControllerLayout.getVisibility();
	}

	public void setVideoTitle(String title) {
		// Null or empty text is ignored and the previous label stays, as in the two setters below.
		if (StringUtils.getInstance().isNullOrEmpty(title) || mVideoTitleTv == null) {
			return;
		}
		mVideoTitleTv.setText(title);
	}

	public void setPlayerDuration(String duration) {
		if (StringUtils.getInstance().isNullOrEmpty(duration) || mPlayerDurationTv == null) {
			return;
		}
		mPlayerDurationTv.setText(duration);
	}

	public void setVideoDuration(String videoDuration) {
		if (StringUtils.getInstance().isNullOrEmpty(videoDuration) || mVideoDurationTv == null) {
			return;
		}
		mVideoDurationTv.setText(videoDuration);
	}

	public void setSeekBarMax(int seekBarMax) {
		mSeekBar.setMax(seekBarMax);
		mProgressBar.setMax(seekBarMax);
	}
	

	public void setVideoSource(String videoSource){
		
		this.mVideoSource = videoSource;
		// Setting a source starts playback at once as a VOD play type.
		VivaPlayerInstance.startPlay(mVideoSource, getPlayType(mVideoSource, ACTIVITY_TYPE_VOD_PLAY));
	}

    @Override
    protected void updateProgress(int currentTime, int totalTime) {
        // Times arrive in milliseconds and become whole seconds: currentTime 65500 and totalTime
        // 120000 give labels from 65 and 120, a max of 120 and progress 65; a position is stored
        // only when above zero.
        try {
            if(currentTime > 0)
                VivaPlayerInstance.setCurrentPosition(currentTime);
            setPlayerDuration(Utils.secToTime(currentTime / 1000));
            setVideoDuration(Utils.secToTime(totalTime / 1000));
            setSeekBarMax(totalTime / 1000);
            updateVideoProgress(currentTime / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e){

		}
        
    }

    @Override
    protected void createPlayer() {
    	
        // Removing both timeout messages first keeps a single pending copy of each after repeated
        // calls; they fire at 3000 ms and 20000 ms.
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND, 3000);
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, 20000);

        // mIsContinue reuses the existing player instance; otherwise a new one is created before
        // view, listener and config are applied.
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
    	try {
    		// The controller stays up while the user holds the seek bar or playback is stopped.
    		if (isSeekBarPressed() || !VivaPlayerInstance.isPlaying()) {
    			return;
    		}
    		setControllerViewVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onViewPause() {
        // A repeated pause keeps what the first one saw.
        boolean wasPaused = mPlayerIsPause ? mIsManualPause : !VivaPlayerInstance.isPlaying();
        // wasPaused is read before pausing: first pause while playing gives false, first pause
        // while stopped gives true, and a repeat keeps the earlier mIsManualPause.
        // startOrPause(true, false) always returns false, so the icon becomes paused.
        mPlayerIsPause = true;
        VivaPlayerInstance.pause();
        if (startOrPause(true, false)){
        	mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
        }else{
        	mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PAUSED);
        }
        // Restored because startOrPause just set mIsManualPause to false.
        mIsManualPause = wasPaused;
    }

    @Override
    public void onViewResume() {
        mPlayerIsPause = false;
        mIsEnterHome = false;
        // Resumes only if playback was running when the view was paused.
        if(!mIsManualPause)
            try {
            	// Resumes only when the player is not playing, and clears any overlay;
            	// mIsManualPause becomes false.
            	startOrPause(false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onViewDestroy() {
    	// Pending messages are removed before release so none act on the released player.
    	removeAllMessages();
        VivaPlayerInstance.release();
    }

	@Override
	public void bufferStart() {
		super.bufferStart();
		// Buffering always hides the controller after the base handling.
		setControllerViewVisibility(GONE);
	}

	@Override
	public void onNetChanged() {
		
		if (!NetworkUtils.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
		}else{
			// An empty network type from AppConfigUtils is reported as no network; only "WIFI"
			// counts as Wi-Fi and every other value as mobile data.
			String appNet = AppConfigUtils.getNet(mContext);
			if (StringUtils.getInstance().isNullOrEmpty(appNet))
				Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			else{
				if (appNet.equals("WIFI")){
					Toast.makeText(mContext, "已切换至WIFI网络", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(mContext, "已切换至移动数据网络", Toast.LENGTH_SHORT).show();
				}
			}
				
		}

	}

	@Override
	public void onVolumnChanged() {
		AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int tmpValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// When mManual is false, the STREAM_MUSIC level is stored in mLastVolumn; when true it is
		// not. Either way the flag is reset, so it affects only this callback.
		if (!VivaPlayerInstance.mManual){
			VivaPlayerInstance.mLastVolumn = tmpValue;
		}
		VivaPlayerInstance.mManual = false;
	}
	

	@Override
	public void reload() {
		if (mListener != null)
			mListener.onReload();
	}

	@Override
	public void netStatus(Bundle status) {
	
		if (mIsPrepared){
			// CACHE_SIZE is used as a percentage of the seek bar max, so 50 with a max of 120
			// seconds gives secondary progress 60; before preparation the value is ignored.
			updateVideoSecondProgress(status.getInt("CACHE_SIZE"), mSeekBar.getMax());
		}
	}

	@Override
	public void playEvent(int event, Bundle param) {

	}

	@Override
	public void onVideoSizeChanged() {
	}
}
