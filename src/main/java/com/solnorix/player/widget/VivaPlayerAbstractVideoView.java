/*
 * Base Android video view for the rtmp SDK's TXCloudVideoView: it turns the player's play and
 * network callbacks into on-screen state, runs loading and stall timers on a Handler, and triggers
 * reloads when those timers fire. create() sets up the views, the play config and a phone-call
 * listener, then hands off to the subclass's createPlayer(). onPlayEvent updates progress, stores
 * the position and video size in the shared VivaPlayerInstance, and posts messages. mVideoHandler
 * turns those messages into prepared(), buffering indicators, control hiding or reload().
 * Subclasses supply the layout, controls and player actions through the abstract methods.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdView;
import com.solnorix.widget.CustomerPlayerStateView;

import viva.ch.util.VivaLog;

/**
 * Inherits mRootView, mContext and the create() lifecycle through AdView. Implements
 * ITXLivePlayListener so the player can deliver play and network events directly to this view.
 */
public abstract class VivaPlayerAbstractVideoView extends AdView implements ITXLivePlayListener {

    private static final String TAG = VivaPlayerAbstractVideoView.class.getSimpleName();

    //活动类型
    protected static final int ACTIVITY_TYPE_PUBLISH = 1;    // 推流
    protected static final int ACTIVITY_TYPE_LIVE_PLAY = 2;  // 直播
    protected static final int ACTIVITY_TYPE_VOD_PLAY = 3;   // 点播
    protected static final int ACTIVITY_TYPE_LINK_MIC = 4;   // 连麦

    protected static final int MEDIA_PLAYER_HIDDEN_CONTROL = 1002;          //隐藏进度栏
    protected static final int MEDIA_PLAYER_ERROR = 1003;                   //播放器错误
    protected static final int MEDIA_PLAYER_PREPARED = 1004;                //播放器开始播放
    protected static final int MEDIA_PLAYER_BUFFERING_EIGHT_SECOND = 1005;  //缓冲超时重载
    protected static final int MEDIA_PLAYER_PREPARED_IN_THREE_SECOND = 1006;//加载中提醒
    protected static final int MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND = 1007;//加载超时重新加载
    protected static final int MEDIA_PLAYER_PREPARED_LOADING_START = 1008;//loading start
    protected static final int MEDIA_PLAYER_PREPARED_LOADING_END = 1009;//loading end

    /**
     * 20 000 ms, used as the delay of the buffering-stall reload that each loading event (2007)
     * schedules.
     */
    protected static final int MEDIA_PLAYER_RELOAD_DELAY_TIME = 20 * 1000;// 重载间隔时间，毫秒为单位

    protected static final float CACHE_TIME_FAST = 5.0f;
    protected static final float CACHE_TIME_SMOOTH = 20.0f;

    protected int mCurrentMode = 0;

    protected VivaPlayerAbstractVideoListener mListener;

    protected TXCloudVideoView mPlayerView;
    protected TXLivePlayConfig mPlayConfig;

    /**
     * Total length in milliseconds, taken from each progress event's duration in seconds times
     * 1000.
     */
    protected int mDuration = 0;
    /**
     * True from a loading event received after preparation until the next start event or stall
     * timeout. The stall handler only ends buffering and reloads while it is set.
     */
    private boolean mIsBuffering = false;
    protected boolean mIsShotEnabled = true;

    protected int mCurrentRenderMode;
    protected int mCurrentRenderRotation;
    protected boolean mIsEnterHome = false;
    /**
     * Set on the first start event. It separates initial loading, which the timeout messages
     * cover, from later buffering, and it suppresses the waiting toast.
     */
    protected boolean mIsPrepared = false;
    /**
     * Player area height in dp, converted to pixels in resetVideoView. A value of 0 makes the
     * non-mode-1 branch return without changing the layout.
     */
    protected int mHeight;
    /**
     * Set before each reload triggered by an error or a load timeout, and suppresses the waiting
     * toast.
     */
    protected boolean mIsReload = false;
    /**
     * When true, prepared() skips restoring the saved position. prepared() then clears it.
     */
    protected boolean mPlayerIsPause = false;

    protected CustomerPlayerStateView mPlayerStateView;

    protected boolean isLoading = false;

    /**
     * Each constructor stores this view in the shared VivaPlayerInstance, so the view built last
     * is the one it refers to.
     */
    public VivaPlayerAbstractVideoView(Context context) {
        super(context);
        VivaPlayerInstance.mPlayerView = this;
    }

    public VivaPlayerAbstractVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        VivaPlayerInstance.mPlayerView = this;
    }

    /**
     * 是否打开截屏功能
     */
    public void setShotEnable(boolean isEnable) {
        mIsShotEnabled = isEnable;
    }

    public void setVideoHeight(int height) {
        mHeight = height;
    }

    /**
     * While true, progress events are dropped entirely, so stale progress does not overwrite a
     * seek in progress.
     */
    protected boolean mStartSeek = false;

    /**
     * Time of the last progress event that was handled; events arriving within 500 ms of it are
     * dropped.
     */
    protected long mTrackingTouchTS = 0;
    protected boolean mIsContinue = false;

    @Override
    protected int getContentLayout() {
        return getLayoutId();
    }

    @Override
    public void create() {
        super.create();
        initViews();
        // Looked up after super.create() and initViews() and before createPlayer(), so subclasses
        // can rely on mPlayerView and mPlayConfig inside createPlayer().
        mPlayerView = (TXCloudVideoView) mRootView.findViewById(Utils.getId(mContext,"video_view"));
        mPlayConfig = new TXLivePlayConfig();
        mPlayConfig.enableAEC(true);

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener mutes the shared player while a call is ringing or active, unmutes it when
        // the line goes idle, and ignores other states.
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        createPlayer();
    }

    public void setListener(VivaPlayerAbstractVideoListener listener) {
        mListener = listener;
    }

    protected void prepared() {
        // Restores the saved position (ms; seek takes seconds) only when not resuming from a
        // pause. The 10 ms delay runs the seek after this method returns. Resetting the position to 0 makes the restore happen
        // once.
        if (!mPlayerIsPause)
            if (VivaPlayerInstance.getCurrentPosition() > 0) {
                mVideoHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VivaPlayerInstance.seek(VivaPlayerInstance.getCurrentPosition() / 1000);
                        VivaPlayerInstance.setCurrentPosition(0);
                    }
                }, 10);

            }
        // Shows the controls, then hides them 2 s later through MEDIA_PLAYER_HIDDEN_CONTROL, which
        // calls hiddenController().
        setControlViewVisibility(View.VISIBLE);
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
        if (mListener != null) {
            mListener.onPrepared();
        }
        // Clearing the pause flag lets the next prepared() restore a saved position again.
        mPlayerIsPause = false;
        isLoading = false;
    }

    public void setBarrageHost(String host) {
    }

    public void subscribeShotSocket(int eventId) {
    }

    /**
     * Releases the shared player; any exception is printed and swallowed so teardown continues.
     */
    public void destroy() {
        try {
            VivaPlayerInstance.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres the player horizontally by matching its width to the video's aspect ratio and
     * splitting the spare width into equal left and right margins. Returns early until onNetStatus
     * has recorded a nonzero video size.
     */
    public void resetVideoView(int mode) {
        int videoHeight = VivaPlayerInstance.getVideoHeight();
        int videoWidth = VivaPlayerInstance.getVideoWidth();

        if (videoHeight == 0 || videoWidth == 0) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        int screenHeight = AppConfigUtils.getScreenHeight();
        int screenWidth = AppConfigUtils.getScreenWidth();
        // Mode 1 scales from the screen width and subtracts from the screen height. For example, a
        // 1280x720 video (ratio 1.777) with width 1080 and height 2340 gives i = 1920 and margins
        // of 210.
        if (mode == 1) {
            float w = (float) videoWidth / videoHeight;
            int i = (int) (screenWidth * w);
            int moveDistanceX = (screenHeight - i) / 2;
            layoutParams.setMargins(moveDistanceX, 0, moveDistanceX, 0);
            mPlayerView.setLayoutParams(layoutParams);
        } else {
            if (mHeight == 0)
                return;
            float w = (float) videoWidth / videoHeight;
            // Other modes scale from mHeight. For example, 200 dp at 3 px per dp is 600 px; times
            // 1.777 that gives 1066, and a 1080 px wide screen leaves margins of 7.
            int i = (int) (Utils.dip2px(mContext, mHeight) * w);
            int moveDistanceX = (screenWidth - i) / 2;
            layoutParams.setMargins(moveDistanceX, 0, moveDistanceX, 0);
            mPlayerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        if (event == 2005) { // 播放进度
            if (mStartSeek) {
                return;
            }
            // Progress and duration arrive in seconds and are kept in milliseconds. The duration
            // is updated even when the 500 ms check then drops the event.
            int progress = param.getInt("EVT_PLAY_PROGRESS");
            mDuration = param.getInt("EVT_PLAY_DURATION") * 1000;
            long curTS = System.currentTimeMillis();
            if (Math.abs(curTS - mTrackingTouchTS) < 500) {// 500ms内不刷新，砍掉频繁的回调
                return;
            }
            mTrackingTouchTS = curTS;
            int videoProgress = progress * 1000;
            updateProgress(videoProgress, mDuration);

            // This saved position is what prepared() seeks back to, divided by 1000, after a
            // reload.
            VivaPlayerInstance.setCurrentPosition(videoProgress);
            // Progress events dropped by seeking or throttling never reach playEvent; all other
            // events reach it before this class handles them.
            playEvent(event, param);
        } else {
            playEvent(event, param);
            if (event == 2004) { // 开始播放
                // A start event while buffering ends the buffering state and cancels every pending
                // stall reload. Otherwise it is the first start: it cancels both load timeouts and
                // runs prepared() through the handler.
                if (mIsBuffering) {
                    bufferEnd();
                    mIsBuffering = false;
                    mVideoHandler.removeMessages(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND);
                } else {
                    mIsPrepared = true;
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                    mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PREPARED);
                }
            }
            // Both a network disconnect and the end of playback are reported to the listener as
            // completion.
            if (event == -2301 // 网络断开
                    || event == 2006) { // 播放结束
                if (mListener != null) {
                    mListener.onComplete();
                }
            }

            if (event == 2007) { // 加载中
                // The buffering view appears only after preparation, but the 20 s stall timer is
                // scheduled on every loading event. The timer reloads only if mIsBuffering is
                // still true when it fires.
                if (mIsPrepared) {
                    bufferStart();
                    mIsBuffering = true;
                }
                mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND, MEDIA_PLAYER_RELOAD_DELAY_TIME);
            }
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
        netStatus(status);
        // Stores the size that resetVideoView reads; zero values make it skip the layout change.
        VivaPlayerInstance.setVideoSize(status.getInt("VIDEO_WIDTH"), status.getInt("VIDEO_HEIGHT"));
    }

    /**
     * Called last in create(), after mPlayerView and mPlayConfig exist.
     */
    protected abstract void createPlayer();

    protected abstract void initViews();

    /**
     * Returned through getContentLayout() as this view's content layout.
     */
    protected abstract int getLayoutId();

    protected abstract void hiddenController();

    /**
     * Receives position and duration in milliseconds.
     */
    protected abstract void updateProgress(int progress, int maxProgress);

    public abstract void playEvent(int event, Bundle param);

    public abstract void netStatus(Bundle status);

    public abstract void setControlViewVisibility(int visibility);

    public abstract void onViewResume();

    public abstract void onViewDestroy();

    public abstract void onViewPause();

    public abstract void onNetChanged();

    public abstract void onVolumnChanged();

    public abstract void reload();

    public abstract void onVideoSizeChanged();

    /**
     * Does nothing until a subclass assigns mPlayerStateView, and the same holds for bufferEnd.
     */
    public void bufferStart() {
        if (mPlayerStateView != null) {
            mPlayerStateView.setVisibility(View.VISIBLE);
            mPlayerStateView.start();
        }
    }

    public void bufferEnd() {
        if (mPlayerStateView != null) {
            mPlayerStateView.stop();
            mPlayerStateView.setVisibility(View.GONE);
        }
    }

    public void removeFromSuperView() {
        if (mListener != null) {
            mListener.onRemoveFromSuperView();
        }
    }

    public void onEnterHome() {
        mIsEnterHome = true;
        if (mListener != null) {
            mListener.onEnterHome();
        }
    }

    /**
     * Cancels every message type that mVideoHandler handles; any exception is printed and ignored.
     */
    public void removeAllMessages() {
        if (mVideoHandler != null) {
            try {
                mVideoHandler.removeMessages(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_ERROR);
                mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_LOADING_START);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_LOADING_END);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected int getPlayType(String video_path, int type) {
        // 不能播放，播放地址不合法
        if (StringUtils.getInstance().isNullOrEmpty(video_path)) {
            return -1001;
        }

        if (type == ACTIVITY_TYPE_LIVE_PLAY) {
            if (video_path.startsWith("rtmp://")) {
                return 0; // rtmp 直播
            } else if ((video_path.startsWith("http://") || video_path.startsWith("https://")) && video_path.contains(".flv")) {
                return 1; // flv 直播
            } else if ((video_path.contains(".m3u8"))) {
                return 3; // hls
            } else {
                Toast.makeText(mContext, "播放地址不合法，直播目前仅支持rtmp,flv播放方式!", Toast.LENGTH_SHORT).show();
                return 4;
            }
        }

        if (type == ACTIVITY_TYPE_VOD_PLAY) {
            if (video_path.startsWith("http://") || video_path.startsWith("https://")) {
                if (video_path.contains(".flv")) {
                    return 2; // flv 点播
                } else if (video_path.contains(".m3u8")) {
                    return 3; // hls
                } else if (video_path.toLowerCase().contains(".mp4")) {
                    return 4; // mp4 点播
                }
            } else if (video_path.startsWith("/") && (this instanceof VivaOpenAdPlayerView || video_path.contains(".mp4") || video_path.contains(".flv"))) {
                return 6; // 本地视频
            }
        }

        return 4;
    }

    protected final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    VivaPlayerInstance.setMute(false);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    VivaPlayerInstance.setMute(true);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    VivaPlayerInstance.setMute(true);
                    break;
                default:
                    break;
            }
        }
    };

    public void setIsContinue(boolean mIsContinue) {
        this.mIsContinue = mIsContinue;
    }

    public boolean getIsContinue() {
        return mIsContinue;
    }

    /**
     * Destroys the rendering view and drops both references. A second call skips onDestroy because
     * mPlayerView is then null.
     */
    public void destroyPlayView() {
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
        mPlayConfig =null;
    }

    /**
     * Host callbacks. onPrepared comes from prepared(), onComplete from a disconnect or end event,
     * and onEnterHome and onRemoveFromSuperView from the methods of the same name. The other
     * callbacks are not called in this class.
     */
    public interface VivaPlayerAbstractVideoListener {
        public void onPrepared();

        public void onReload();

        public void onRemoveFromSuperView();

        public void onDestroy();

        public void onNetChanged(String netType);

        public void onEnterHome();

        public void onZoomOut();

        public void onZoomIn();

        public void onComplete();
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the view. Every timer and state change posted here therefore runs on that thread,
     * in order.
     */
    Handler mVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEDIA_PLAYER_PREPARED:
                    prepared();
                    break;
                case MEDIA_PLAYER_HIDDEN_CONTROL:
                    hiddenController();
                    break;
                // A player error ends any buffering view, cancels both load timeouts, marks a
                // reload and calls reload().
                case MEDIA_PLAYER_ERROR:// 播放器报错，重载
                {
                    if (mIsBuffering) {
                        bufferEnd();
                    }
                    VivaLog.e("VIVA_SDK--" + TAG, "reload_MEDIA_PLAYER_ERROR");
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                    mIsReload = true;
                    reload();
                    break;
                }
                // Fires 20 s after a loading event and reloads only if still buffering, so a start
                // event in between turns it into a no-op.
                case MEDIA_PLAYER_BUFFERING_EIGHT_SECOND:// 播放进度停滞，并超出设置时间，重载
                {
                    VivaLog.e("VIVA_SDK--" + TAG, "reload_MEDIA_PLAYER_BUFFERING_EIGHT_SECOND");
                    if (mIsBuffering) {
                        bufferEnd();
                        mIsBuffering = false;
                        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                        reload();
                    }
                    break;
                }
                case MEDIA_PLAYER_PREPARED_IN_THREE_SECOND:// 尚未准备好，提示用户等待
                {
                    // The conditions are checked when the message fires, so nothing is shown if
                    // the player has since been prepared, sent home, reloaded or released.
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                    if (!mIsPrepared
                            && !mIsEnterHome
                            && !mIsReload
                            && !VivaPlayerInstance.isRelease()) {
                        Toast.makeText(mContext, "视频加载中，请稍候", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND:// 加载超时，重载
                {
                    VivaLog.e("VIVA_SDK--" + TAG, "reload_MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND");
                    // Reloads only if the player is still not prepared; after a start event this
                    // message does nothing.
                    if (!mIsPrepared) {
                        if (mIsBuffering) {
                            bufferEnd();
                        }
                        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                        mIsReload = true;
                        reload();
                    }
                    break;
                }
                case MEDIA_PLAYER_PREPARED_LOADING_START:
                {
                    bufferStart();
                    break;
                }
                case MEDIA_PLAYER_PREPARED_LOADING_END:
                {
                    bufferEnd();
                    break;
                }
                default:
                    break;
            }
        }
    };
}
