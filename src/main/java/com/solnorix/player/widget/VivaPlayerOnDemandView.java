/*
 * Runs an on-demand playback screen on top of the shared VivaPlayerInstance player. It inflates
 * the player_ondemand_view layout, wires the play/pause, back, zoom, seek and shot controls, and
 * copies player state back into those widgets. Player callbacks (updateProgress, playEvent,
 * netStatus, bufferStart) fill the time labels, the seek bar and its twin mProgressBar (shown
 * while the panel is hidden), the secondary progress and the shot socket subscription. Panel
 * hiding goes through mVideoHandler's MEDIA_PLAYER_HIDDEN_CONTROL message, which hiddenController
 * handles. Pause state is shared through VivaPlayerInstance.mIsManualPause, and shot messages pass
 * through sendShot and mShotHandler into the mShotWv page.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.websocket.callbacks.OnSubscriptionListener;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.widget.CustomerPlayerStateView;

import viva.ch.util.VivaLog;

public class VivaPlayerOnDemandView extends VivaPlayerOnAirBaseView {

    private final static String TAG = "VivaPlayerOnDemandView";
    // 控制面板
    private RelativeLayout mControllerLayout;
    // 播放或暂停按钮
    private CustomerPlayerStateView mStartOrPauseView;
    // 视频标题
    private TextView mVideoTitleTv;
    // 当前播放时间
    private TextView mPlayerDurationTv;
    // 视频总时长
    private TextView mVideoDurationTv;
    // 竖屏切换横屏按钮
    private RelativeLayout mZoomLayout;
    private ImageView mZoomIv;
    // 视频进度条
    private SeekBar mSeekBar;
    // 视频进度条(控制面板隐藏时显示)
    private ProgressBar mProgressBar;
    // 返回按钮
    private RelativeLayout mBackLayout;
    /**
     * Last URL given to setVideoSource; it is only passed on to startPlay there.
     */
    private String mVideoSource;
    /**
     * True once a shot socket subscription returned true; playEvent subscribes only while this is
     * false, so progress events stop trying once one succeeds.
     */
    private boolean mIsSubscribed = false;
    /**
     * Set by curlUp when it is not a share control and cleared by curlDown; while true,
     * setControllerViewVisibility does nothing, so the panel keeps whatever state it had.
     */
    private boolean mIsCurlUp = false;


    public VivaPlayerOnDemandView(Context context) {
        super(context);
    }

    public VivaPlayerOnDemandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // The layout id is looked up by resource name through Utils at runtime, not taken from a
        // generated constant.
        return Utils.getLayoutId(mContext, "player_ondemand_view");
    }

    @Override
    protected void initViews() {
        // While isLoading is true, onViewPause, curlUp and curlDown skip their pause and resume
        // calls.
        isLoading = true;
        VivaPlayerInstance.setCurrentVolumn(mContext, false);
        initShotWv();

        mPlayerStateView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
        mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
        // The buffering view starts in the loading state; the touch handler ignores taps while it
        // is visible.
        mPlayerStateView.setState(CustomerPlayerStateView.STATE_LOADING);

        mControllerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_controller"));

        // 播放或暂停按钮
        mStartOrPauseView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_start_or_pause"));
        // The button starts as playing; each click then sets it from startOrPause's result: true
        // means it resumed, false means it paused.
        mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
        mStartOrPauseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(startOrPause()){
                    mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
                } else {
                    mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PAUSED);
                }
            }
        });

        // 返回按钮
        mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
        mBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 全屏时先退出全屏
                if(mCurrentMode == 1){
                    // Mode 1 is full screen: the back press leaves it with the same steps as
                    // zoomIn, and only in any other mode does it reach
                    // mOnAirPlayerListener.onBack.
                    setScreenMode(0);
                    if(mListener != null){
                        mListener.onZoomIn();
                    }
                } else if(mOnAirPlayerListener != null){
                    mOnAirPlayerListener.onBack();
                }
            }
        });
        mVideoTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));
        mPlayerDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_player_duration"));
        mVideoDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
        mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
        mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
        // 点击横竖屏切换按钮
        mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
        mZoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curMode;
                // Toggles between the two modes: 1 becomes 0, and any other value becomes 1.
                if(mCurrentMode == 1){
					curMode = 0;
				} else {
					curMode = 1;
				}
				setScreenMode(curMode);
				if(mListener != null){
					// setScreenMode has already stored the new mode, so entering mode 1 reports
					// onZoomOut and leaving it reports onZoomIn.
					if(mCurrentMode == 1){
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
        // 视频进度条
        mSeekBar = (SeekBar) mRootView.findViewById(Utils.getId(mContext, "seekbar"));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                // The button is shown as playing after any drag, because the seek below resumes a
                // paused player.
                mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
                if (seekbar.getId() == Utils.getId(mContext, "seekbar")) {
                    // The bar works in whole seconds (updateProgress sets max and progress from
                    // milliseconds divided by 1000), so seek gets the same unit; dragging to 90 on
                    // a bar with max 300 seeks to 90.
                    int position = seekbar.getProgress();
                    // Offline, the view reloads, shows a toast and returns before seeking, so the
                    // hide timer below is not restarted on this path.
                    if(!NetworkUtils.isNetworkAvailable(mContext)){
                        reload();
                        Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A paused player is resumed first so the seek happens during playback.
                    if(!VivaPlayerInstance.isPlaying()){
                        VivaPlayerInstance.resume();
                    }
                    VivaPlayerInstance.seek(position);
                }
                // Releasing the seek bar restarts the 2 s timer for MEDIA_PLAYER_HIDDEN_CONTROL.
                mTrackingTouchTS = System.currentTimeMillis();
                // Clears the flag that onStartTrackingTouch set while the finger was on the bar.
                mStartSeek = false;
                mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000L);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                mStartSeek = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            }
        });
        // Both bars start at zero until updateProgress supplies real values.
        mSeekBar.setProgress(0);
        mProgressBar = (ProgressBar) mRootView.findViewById(Utils.getId(mContext, "progressbar"));
        mProgressBar.setProgress(0);

        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                // Taps are ignored while the buffering view is showing. Showing the controller
                // restarts the 2 s timer for MEDIA_PLAYER_HIDDEN_CONTROL.
                if (event.getAction() == MotionEvent.ACTION_DOWN && mPlayerStateView.getVisibility() != View.VISIBLE) {
                    // Each tap toggles the panel; only showing it schedules the automatic hide.
                    if(getControllerViewVisibility() != View.VISIBLE){
                        setControllerViewVisibility(View.VISIBLE);
                        mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000L);
                    } else {
                        setControllerViewVisibility(View.GONE);
                    }
                }
                // The touch is consumed only in full screen (mode 1); otherwise false leaves the
                // gesture to the view's own handling and its parents.
                return mCurrentMode == 1 ? true : false;
            }
        });

        // Controls start INVISIBLE; this path ignores mIsCurlUp and does not touch mProgressBar.
        setControlViewVisibility(View.INVISIBLE);
    }

    @Override
    public void setControlViewVisibility(int visibility) {
        // Unlike setControllerViewVisibility, this ignores mIsCurlUp and leaves mProgressBar
        // unchanged.
        mControllerLayout.setVisibility(visibility);
        mVideoTitleTv.setVisibility(visibility);
    }

    private boolean startOrPause() {
        // The manual-pause flag is cleared first and set again only on the pausing branch. The
        // return value follows the branch taken even if the player call throws. Pausing shows the
        // panel with no hide timer, so it stays visible; resuming schedules the hide in 2 s.
        VivaPlayerInstance.mIsManualPause = false;
        if (VivaPlayerInstance.isPlaying()) {
            try{
                VivaPlayerInstance.pause();
                VivaPlayerInstance.mIsManualPause = true;
                setControllerViewVisibility(View.VISIBLE);
            } catch(Exception e){e.printStackTrace();}

            return false;
        } else {
            try{
                VivaPlayerInstance.resume();
                mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000L);
            } catch(Exception e){ e.printStackTrace();}
            return true;
        }
    }

    public void setScreenMode(int mode) {
        // resetVideoView runs before mCurrentMode is updated, so the field still holds the old
        // mode while the new one is passed as the argument.
        resetVideoView(mode);
        this.mCurrentMode = mode;
        setShotWvOnScreenMode(mode);
        // In mode 0 the small bar is shown only when the panel is not visible; in full screen it
        // is always hidden.
        if(mode == 0){
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
            if(mControllerLayout.getVisibility() != View.VISIBLE){
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setVideoTitle(String title){
        // Null or empty text is ignored, so the label keeps its old value; the view null check
        // covers calls made before the field is assigned.
        if (!StringUtils.getInstance().isNullOrEmpty(title) && mVideoTitleTv != null) {
            mVideoTitleTv.setText(title);
        }
    }

    public void setPlayerDuration(String duration) {
        if (!StringUtils.getInstance().isNullOrEmpty(duration) && mPlayerDurationTv != null) {
            mPlayerDurationTv.setText(duration);
        }
    }

    public void setVideoDuration(String duration){
        if (!StringUtils.getInstance().isNullOrEmpty(duration) && mVideoDurationTv != null) {
            mVideoDurationTv.setText(duration);
        }
    }

    public void setSeekBarMax(int max) {
        // Both bars share one maximum so their positions match when one replaces the other.
        mSeekBar.setMax(max);
        mProgressBar.setMax(max);
    }

    public void updateVideoProgress(int progress){
        mSeekBar.setProgress(progress);
        mProgressBar.setProgress(progress);
    }

    public void updateVideoSecondProgress(int percent,long duration){
        // Percent of the duration; for example, percent 40 with duration 300 gives 120. Because
        // duration is a long, the product is computed in long before the int cast.
        long secondProgress = percent * duration / 100;
        mSeekBar.setSecondaryProgress((int)(secondProgress));
        mProgressBar.setSecondaryProgress((int)(secondProgress));
    }

    @Override
    public void setControllerViewVisibility(int visibility) {
        // While curled up, every visibility request is dropped, including hiddenController's and
        // bufferStart's.
        if(mIsCurlUp) return;
        mControllerLayout.setVisibility(visibility);
        mVideoTitleTv.setVisibility(visibility);
        // The small bar is the panel's substitute: it hides while the panel shows and returns only
        // in mode 0, since setScreenMode keeps it hidden in full screen.
        if(visibility == View.VISIBLE){
            mProgressBar.setVisibility(View.GONE);
        } else {
            if(mCurrentMode == 0){
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isSeekBarPressed(){
        if(mSeekBar != null){
            // isPressed is true while a finger holds the bar; hiddenController uses it to avoid
            // hiding the panel during a drag.
            return mSeekBar.isPressed();
        }
        return false;
    }

    @Override
    public int getControllerViewVisibility(){
        return mControllerLayout.getVisibility();
    }

    public void setVideoSource(String videoSource){
        this.mVideoSource = videoSource;
        // Playback starts at once on the shared instance, with the play type derived from the URL
        // and ACTIVITY_TYPE_VOD_PLAY.
        VivaPlayerInstance.startPlay(mVideoSource,
                getPlayType(mVideoSource, ACTIVITY_TYPE_VOD_PLAY));
    }

    @Override
    protected void updateProgress(int currentPosition, int duration) {
        // Inputs are in milliseconds. For example, 65400 and 300000 give labels from secToTime(65)
        // and secToTime(300), a bar max of 300 and progress 65. Only a positive position is
        // stored, so a zero report leaves the saved position as it was. A throwable stops the rest
        // of the update.
        try {
            if(currentPosition > 0){
                VivaPlayerInstance.setCurrentPosition(currentPosition);
            }
            this.setPlayerDuration(Utils.secToTime(currentPosition / 1000));
            this.setVideoDuration(Utils.secToTime(duration / 1000));
            this.setSeekBarMax(duration / 1000);
            this.updateVideoProgress(currentPosition / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e){
        }
    }

    @Override
    protected void createPlayer() {
        // Old copies of the two loading messages are removed first so that repeated creation never queues
        // duplicates; the two are then scheduled for 3 s and 20 s. reload cancels them both.
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND, 3000L);
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, 20000L);
        if(mIsContinue){
            VivaPlayerInstance.getInstance(mContext);
        } else {
            VivaPlayerInstance.getNewInstance(mContext);
        }
        VivaPlayerInstance.setPlayerView(mPlayerView);
        VivaPlayerInstance.setPlayListener(this);
        // Render mode 1 and rotation 0 are stored in the fields as well as on the player, so later
        // code sees the values actually applied.
        mCurrentRenderMode = 1;
        mCurrentRenderRotation = 0;
        VivaPlayerInstance.setRenderRotation(mCurrentRenderRotation);
        VivaPlayerInstance.setRenderMode(mCurrentRenderMode);
        VivaPlayerInstance.setConfig(mPlayConfig);
    }

    @Override
    protected void hiddenController() {
        VivaLog.e("VIVA_SDK--" + TAG, "hiddenController()");
        try {
            // The panel is hidden only while playing and not during a drag, so a paused video
            // keeps its controls on screen.
            if(!isSeekBarPressed() && VivaPlayerInstance.isPlaying()){
                this.setControllerViewVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged() {

    }

    @Override
    public void onViewPause() {
        // Skipped while loading. Setting mIsManualPause here is what makes onViewResume restart
        // playback.
        if(!isLoading){
            try{
                mPlayerIsPause = true;
                VivaPlayerInstance.mIsManualPause = true;
                VivaPlayerInstance.pause();
                setControllerViewVisibility(View.VISIBLE);
                mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PAUSED);
            } catch(Exception e){e.printStackTrace();}
        }
    }

    @Override
    public void onViewResume() {
        mPlayerIsPause = false;
        VivaLog.e("VIVA_SDK--" + TAG, "onViewResume()_mIsManualPause=" + VivaPlayerInstance.mIsManualPause);
        mIsEnterHome = false;
        // startOrPause toggles by checking isPlaying, so this resumes only if the player is in
        // fact paused; the button is set to playing either way.
        if(VivaPlayerInstance.mIsManualPause){
            try{
                startOrPause();
                mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
            } catch(Exception e){e.printStackTrace();}
        }
    }

    @Override
    public void onViewDestroy() {
        // Pending handler messages are cancelled before the shared player is released, so no
        // delayed message runs against it afterwards.
        removeAllMessages();
        VivaPlayerInstance.release();
    }

    @Override
    public void bufferStart() {
        super.bufferStart();
        // The panel is hidden once the base buffering handling has run, and taps are ignored while
        // the buffering view is visible.
        setControllerViewVisibility(View.GONE);
    }


    public void zoomIn() {
        setScreenMode(0);
        if(mListener != null){
            mListener.onZoomIn();
        }
    }

    public void curlUp(boolean isShareControl) {
        // The share flag is recorded only when the user has not paused manually; a non-share call
        // hides the play button and sets mIsCurlUp.
        if (!VivaPlayerInstance.mIsManualPause && isShareControl){
            VivaPlayerInstance.isShareControl = isShareControl;
        }
        if (null != mStartOrPauseView && !isShareControl) {
            mStartOrPauseView.setVisibility(View.INVISIBLE);
            mIsCurlUp = true;
        }
        // mIsCurlUp is already set for non-share calls, so in that case the
        // setControllerViewVisibility call below is ignored and only the pause and button state
        // take effect.
        if (!VivaPlayerInstance.mIsManualPause && !isLoading) {
            VivaPlayerInstance.mIsManualPause = true;
            try{
                VivaPlayerInstance.pause();
                mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PAUSED);
                setControllerViewVisibility(View.VISIBLE);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void curlDown(boolean isShareControl) {
        // mIsCurlUp is cleared first so later panel visibility calls work again. mIsManualPause is
        // cleared in every case, and playback resumes whenever loading has finished.
        mIsCurlUp = false;
        if (null != mStartOrPauseView && !isShareControl){
            mStartOrPauseView.setVisibility(View.VISIBLE);
        }
        if (isShareControl){
            VivaPlayerInstance.isShareControl = false;
        }
        VivaPlayerInstance.mIsManualPause = false;
        if (!isLoading) {
            try {
                VivaPlayerInstance.resume();
                mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000L);
                mStartOrPauseView.setState(CustomerPlayerStateView.STATE_PLAYING);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setShowShot(VivaOnAirVideo video,boolean isShotEnabled) {
        // A null video is ignored and the previous mVideo is kept.
        if(video == null){
            return;
        }
        mVideo = video;
        // The icon shows the action a click would take: close while shots are visible, open while
        // they are hidden.
        if(mVideo.isShotDefaultOpen){
            mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
            mShotWv.setVisibility(View.VISIBLE);
        } else {
            mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
            mShotWv.setVisibility(View.GONE);
        }
        mShotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clicks do nothing while setShotEnable(false) is in effect. Opening reveals the
                // WebView only when mIsShotError is false, though the listener is told either way.
                if(!mIsShotEnabled){
                    return;
                }
                if(mShotOpen){
                    mShotOpen = false;
                    mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
                    if(mOnAirPlayerListener != null){
                        mOnAirPlayerListener.onShotClose();
                    }
                    mShotWv.setVisibility(View.GONE);
                } else {
                    mShotOpen = true;
                    mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
                    if(mOnAirPlayerListener != null){
                        mOnAirPlayerListener.onShotOpen();
                    }
                    if(!mIsShotError){
                        mShotWv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The configured barrage page is loaded only when a host is set, and setShotIvEnable then
        // decides the final icon and visibility from mShotOpen.
        if(!StringUtils.getInstance().isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost)){
            mShotWv.loadUrl(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost);
        }
        setShotIvEnable(isShotEnabled);
    }

    @Override
    public void setBarrageHost(String barrage) {
        super.setBarrageHost(barrage);
        // An empty host leaves the current page loaded.
        if(!StringUtils.getInstance().isNullOrEmpty(barrage)){
            mShotWv.loadUrl(barrage);
        }
    }

    public void setShotIvEnable(boolean isShotEnabled) {
        // When disabled, the shot view is hidden whatever mShotOpen holds, and the disabled icon
        // is shown. When enabled, icon and visibility follow mShotOpen.
        mShotIv.setEnabled(isShotEnabled);
        mShotLayout.setEnabled(isShotEnabled);
        if(isShotEnabled){
            if(mShotOpen){
                mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
                mShotWv.setVisibility(View.VISIBLE);
            } else {
                mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
                mShotWv.setVisibility(View.GONE);
            }
        } else {
            mShotWv.setVisibility(View.GONE);
            mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_disabled"));
        }
    }

    @Override
    public void setShotEnable(boolean isShotEnabled) {
        // Changes only the flag read by the click handler and sendShot; icons and the WebView are
        // left as they are.
        mIsShotEnabled = isShotEnabled;
    }

    public int getCurrentPosition() {
        return VivaPlayerInstance.getCurrentPosition();
    }

    @Override
    public void subscribeShotSocket(int playPosition) {
        super.subscribeShotSocket(playPosition);
        // Needs mVideo from setShowShot for the room id. playEvent passes seconds times 1000, so
        // playPosition here is in milliseconds. Messages are forwarded only while the player is
        // playing.
        mIsSubscribed = WebSocketManager.getInstance(mContext).subscribeShotSocket(mVideo.videoRoomId, playPosition, new OnSubscriptionListener() {
            @Override
            public void onMessage(com.solnorix.websocket.model.Message message) {
                if(message != null && isPlaying()){
                    VivaLog.e(TAG, "sendShot_message=" + message.content);
                    sendShot(message);
                }
            }
        });
    }

    private void sendShot(com.solnorix.websocket.model.Message message) {
        // Shots reach the page only when enabled, open, error-free, with a WebView and non-empty
        // content. Posting to mShotHandler runs the WebView call on the Looper of the thread that
        // created this view.
        if(mIsShotEnabled && mShotOpen && !mIsShotError && mShotWv != null && !StringUtils.getInstance().isNullOrEmpty(message.content)){
            Message msg = mShotHandler.obtainMessage();
            msg.obj = message;
            msg.what = 0;
            mShotHandler.sendMessage(msg);
        }
    }


    /**
     * Runs on the Looper of the constructing thread. isMine is true only when both user ids are
     * non-empty and equal, and it is passed to sendfn as the literal true or false after the
     * escaped content.
     */
    private Handler mShotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                com.solnorix.websocket.model.Message message = (com.solnorix.websocket.model.Message) msg.obj;
                boolean isMine = false;
                if(message.user != null && !StringUtils.getInstance().isNullOrEmpty(message.user.userId) && mVideo != null && !StringUtils.getInstance().isNullOrEmpty(mVideo.userId)){
                    if(message.user.userId.equals(mVideo.userId)){
                        isMine = true;
                    }
                }
                VivaLog.e(TAG, "sendShot_loadurl=" + message.content + ",isMine=" + isMine);
                String functionJS = "javascript:sendfn('" + escapeForJs(message.content) + "'," + isMine + ")";
                mShotWv.loadUrl(functionJS);
            }
        }
    };

    private boolean isPlaying(){
        if(VivaPlayerInstance.isPlaying()){
            return true;
        }
        return false;
    }

    @Override
    public void playEvent(int event, Bundle param) {
        // Event 2005 carries EVT_PLAY_PROGRESS. Each such event retries the subscription until one
        // returns true, starting at that progress converted to milliseconds.
        switch (event) {
            // 播放进度事件
            case 2005:
                int progress = param.getInt("EVT_PLAY_PROGRESS");
                if (!mIsSubscribed) {
                    mIsSubscribed = WebSocketManager.getInstance(mContext).subscribeShotSocket(mVideo.videoRoomId, progress * 1000, new OnSubscriptionListener() {
                        @Override
                        public void onMessage(com.solnorix.websocket.model.Message message) {
                            if(message != null && isPlaying()){
                                VivaLog.e(TAG, "sendShot_message=" + message.content);
                                sendShot(message);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void netStatus(Bundle param) {
        // Ignored until mIsPrepared is set, so cache reports before preparation do not move the
        // secondary progress.
        if(mIsPrepared){
            int cacheSize = param.getInt("CACHE_SIZE");
            // The cache size is passed on as the percent of the seconds-based bar maximum.
            updateVideoSecondProgress(cacheSize, mSeekBar.getMax());
        }
    }
}
