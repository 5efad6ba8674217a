/*
 * Shows one video card and plays it as a live stream or a recorded video: it inflates a layout
 * with cover, start button, duration badge, loading spinner, reload icon, back bar and a
 * container, and builds a live or on-demand child view in that container. startPlay checks the
 * video status and the network, then creates the child, and the child's onPrepared leads to
 * videoPrepared, which hides the overlay one second later. Completion, reload and stop events go
 * to reload() or backToInit(), which reset the overlay and drop the child references. The curl-up
 * and pause flags change how those resets and the prepared step behave, and user events are passed
 * on to one VivaOnairPlayerViewListener.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

import viva.ch.util.VivaLog;

public class VivaOnairPlayerView extends RelativeLayout {
	private static final String TAG = VivaOnairPlayerView.class.getSimpleName();

	private Context mContext;
	
	private View mRootView;
	
	private RelativeLayout mVideoLayout;
	
	/**
	 * 封面
	 */
	private ImageView mCoverIv;
	
	/**
	 * 开始播放
	 */
	private RelativeLayout mStartLayout;
	private ImageView mStartIv;
	
	/**
	 * 时长显示
	 */
	private LinearLayout mDurationLayout;
	private TextView mDurationTv;

	/**
	 * 预加载
	 */
	private CircleImageView mCircleImageView;
	
	/**
	 * 返回
	 */
	private RelativeLayout mBackTopLayout;
	private RelativeLayout mBackLayout;
	
	/**
	 * 标题
	 */
	private TextView mTitleTv;
	
	private VivaOnairPlayerViewListener mListener;
	
	/**
	 * 是否已提示使用移动数据网络
	 */
	private boolean mHasCellularHint = false;
	
	/**
	 * 收起暂停
	 */
	private boolean mIsCurlUp = false;
	
	/**
	 * 暂停
	 */
	private boolean mIsPause = false;
	
	/**
	 * Message 0 hides the loading overlay once playback is ready; videoPrepared posts it with a
	 * one-second delay, and backToInit and reload remove it so a late message cannot hide controls
	 * they have just restored. The no-argument Handler binds to the looper of the thread that
	 * builds the view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mCircleImageView.stop();
				mDurationLayout.setVisibility(View.GONE);
				mStartLayout.setVisibility(View.GONE);
				mBackTopLayout.setVisibility(View.GONE);
				mReloadIv.setVisibility(View.GONE);
				mCoverIv.clearAnimation();
				mCoverIv.setVisibility(View.GONE);
			}
		}
	};
	private ImageView mReloadIv;
	
	public VivaOnairPlayerView(Context context) {
		super(context);
		this.mContext = context;
		initViews();
	}

	public VivaOnairPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initViews();
	}
	
	private void initViews() {
		VivaLog.e("VIVA_SDK--" + TAG, "initViews()");
		// Registers this view in a static field of VivaPlayerInstance, so the most recently
		// constructed view replaces any earlier one there.
		VivaPlayerInstance.mOnAirPlayerView = this;
		// Layout and view ids are looked up by name at runtime through Utils; the layout is
		// inflated with a null parent and attached by addView at the end of this method.
		mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "player_onairplayer_view"), null);
		
		mCoverIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_cover"));
		mStartLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_start"));
		mStartIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_start"));
		mDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
		mDurationLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_duration"));
		mCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(mContext, "iv_progress"));
		mCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mReloadIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_refresh"));
		
		mStartLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks on the start area only start playback while the start icon is shown;
				// startPlay hides that icon during loading, so taps on the loading cover are
				// ignored.
				if (mStartIv.getVisibility() == View.VISIBLE) {
					startPlay();
				}
			}
		});
		
		mReloadIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mReloadIv.getVisibility() == View.VISIBLE) {
					startPlay();
				}
			}
		});
		
		mBackTopLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back_top"));
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		mBackLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onBack();
				}
			}
		});
		mTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));
		mVideoLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_video"));
		
		addView(mRootView);
	}
	
	/**
	 * 开始播放
	 */
	public void startPlay() {
		VivaLog.e("VIVA_SDK--" + TAG, "startPlay()");
		// Without a model or a status there is nothing to decide on, so the call does nothing.
		if (mVivaOnAirVideo == null || StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoStatus)) {
			return;
		}
		mIsInReload = false;
		String videoStatus = mVivaOnAirVideo.videoStatus;
		// "INITED" means nothing can be played yet: any shared player is detached and released,
		// and only the cover and back bar stay visible, with no start button or duration.
		if (videoStatus.equals("INITED")) {
			VivaPlayerInstance.setCurrentVolumn(mContext, false);
			if (VivaPlayerInstance.mPlayerView != null) {
				VivaPlayerInstance.mPlayerView.removeFromSuperView();
			}
			VivaPlayerInstance.release();
			mStartIv.setVisibility(View.GONE);
			mDurationLayout.setVisibility(View.GONE);
			mReloadIv.setVisibility(View.GONE);
			mStartLayout.setVisibility(View.GONE);
			mVideoLayout.setVisibility(View.INVISIBLE);
			mCoverIv.setVisibility(View.VISIBLE);
			mBackTopLayout.setVisibility(View.VISIBLE);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		String net = AppConfigUtils.getNet(mContext);
		// An empty network name is treated the same as no network at all.
		if (StringUtils.getInstance().isNullOrEmpty(net)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		} else if (!net.equals("WIFI")) {
			if (!mHasCellularHint && mListener != null) {
				mHasCellularHint = true;
				mListener.onUsingCellularNet();
				return;
			}
			Toast.makeText(mContext, "正在使用数据网络", Toast.LENGTH_SHORT).show();
		}
		// Before a new child is built, the shared player view is detached so that only one player
		// stays attached.
		VivaPlayerInstance.setCurrentVolumn(mContext, false);
		if (VivaPlayerInstance.mPlayerView != null) {
			VivaPlayerInstance.mPlayerView.removeFromSuperView();
		}
		mStartIv.setVisibility(View.GONE);
		mDurationLayout.setVisibility(View.GONE);
		mReloadIv.setVisibility(View.GONE);
		mCoverIv.setVisibility(View.VISIBLE);
		mBackTopLayout.setVisibility(View.VISIBLE);
		// The start layout stays visible with its icon hidden, so the cover and the spinning
		// loader show until videoPrepared hides them.
		mStartLayout.setVisibility(View.VISIBLE);
		mCircleImageView.setVisibility(View.VISIBLE);
		mCircleImageView.start();
		mVideoLayout.setVisibility(View.VISIBLE);
		// Only "STARTED" plays live, from aliLiveRtmpUrl; every other status, such as "STOPPED",
		// plays the recording from aliRecordUrl.
		if (videoStatus.equals("STARTED")) {
			initOnAirView();
		} else {
			initOnDemandVideoView();
		}
	}
	
	/**
	 * 准备完成
	 */
	private void videoPrepared() {
		VivaLog.e("VIVA_SDK--" + TAG, "videoPrepared()");
		mVideoLayout.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(0, 1000);
		// If the card was curled up or paused while loading, the player is paused as soon as it is
		// ready instead of playing unseen.
		if (mIsCurlUp || mIsPause) {
			VivaPlayerInstance.onViewPause();
		}
	}
	
	/**
	 * 初始化
	 */
	public void backToInit() {
		// Removes the pending hide message first; otherwise the delayed message could hide the
		// start button and cover restored below.
		mHandler.removeMessages(0);
		VivaPlayerInstance.release();
		mStartLayout.setVisibility(View.VISIBLE);
		mVideoLayout.setVisibility(View.INVISIBLE);
		mCoverIv.setVisibility(View.VISIBLE);
		mBackTopLayout.setVisibility(View.VISIBLE);
		mStartIv.setVisibility(View.VISIBLE);
		mCircleImageView.setVisibility(View.GONE);
		// mVivaOnAirVideo is read without a null check, so the model must already be set. ONAIR
		// rooms show videoDuration, while ALI and TENCENT rooms both show aliVideoDuration; for
		// example, a TENCENT room with aliVideoDuration "03:20" shows "03:20", and with an empty
		// value the badge is hidden.
		if (mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(mVivaOnAirVideo.videoDuration);
		} else if (mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ALI && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(mVivaOnAirVideo.aliVideoDuration);
		} else if (mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_TENCENT && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(mVivaOnAirVideo.aliVideoDuration);
		} else {
			mDurationLayout.setVisibility(View.GONE);
		}
		mReloadIv.setVisibility(View.GONE);
		// Once the child references are cleared, zoomIn, setScreenMode, sendShot and setShotEnable
		// skip the old child, and onNetChanged may start playback again.
		mOnAirView = null;
		mOnDemandView = null;
	}
	
	private void reload() {
		// stopOnAir sets mIsOnairEnd, so the next reload, such as one from the live child's
		// onComplete, only clears the flag and leaves the state that backToInit set.
		if (mIsOnairEnd) {
			mIsOnairEnd = false;
			return;
		}
		// Child message queues are emptied before the references are dropped.
		if (mOnDemandView != null) {
			mOnDemandView.removeAllMessages();
		}
		if (mOnAirView != null) {
			mOnAirView.removeAllMessages();
		}
		mHandler.removeMessages(0);
		mIsInReload = true;
		mOnAirView = null;
		mOnDemandView = null;
		// While curled up, the cover is shown with every control invisible, so nothing can be
		// tapped until curlDown.
		if (mIsCurlUp) {
			mStartLayout.setVisibility(View.INVISIBLE);
			mVideoLayout.setVisibility(View.INVISIBLE);
			mCoverIv.setVisibility(View.VISIBLE);
			mBackTopLayout.setVisibility(View.VISIBLE);
			mStartIv.setVisibility(View.INVISIBLE);
			mDurationLayout.setVisibility(View.INVISIBLE);
			mCircleImageView.setVisibility(View.GONE);
			mReloadIv.setVisibility(View.INVISIBLE);
		} else {
			mStartLayout.setVisibility(View.INVISIBLE);
			mVideoLayout.setVisibility(View.INVISIBLE);
			mCoverIv.setVisibility(View.VISIBLE);
			mBackTopLayout.setVisibility(View.VISIBLE);
			mStartIv.setVisibility(View.VISIBLE);
			mCircleImageView.setVisibility(View.GONE);
			mReloadIv.setVisibility(View.VISIBLE);
			// The ONAIR check decides first, then the ALI and TENCENT branches may override it;
			// the last branch hides the badge only for other types, so the ONAIR decision stands.
			// Unlike backToInit, the duration text is not rewritten here.
			if (mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoDuration)) {
				mDurationLayout.setVisibility(View.VISIBLE);
			} else {
				mDurationLayout.setVisibility(View.GONE);
			}
			if (mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ALI && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
				mDurationLayout.setVisibility(View.VISIBLE);
			} else if (mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_TENCENT && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)){
				mDurationLayout.setVisibility(View.VISIBLE);
			} else if (mVivaOnAirVideo.liveRoomType != VivaPlayerConfigUtil.ROOM_TYPE_ONAIR) {
				mDurationLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private VivaPlayerOnAirView mOnAirView;
	
	/**
	 * Replaces any old child: the container is emptied, a new live view is created, added at full
	 * size and then given the model, the shot switch, the stream URL, the title (an empty string
	 * when missing) and the height.
	 */
	private void initOnAirView() {
		VivaLog.e("VIVA_SDK--" + TAG, "initOnAirView()_初始化直播");
		mOnDemandView = null;
		mOnAirView = null;
		mVideoLayout.removeAllViews();
		mOnAirView = new VivaPlayerOnAirView(mContext);
		mOnAirView.create();
		mVideoLayout.addView(mOnAirView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mOnAirView.setShowShot(mVivaOnAirVideo, mIsShotIvEnable);
		mOnAirView.setVideoSource(mVivaOnAirVideo.aliLiveRtmpUrl);
		mOnAirView.setVideoTitle(StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoTitle) ? "" : mVivaOnAirVideo.videoTitle);
		mOnAirView.setVideoHeight(mVivaOnAirVideo.videoPHeight);
		// Back and shot events from the live child are passed straight to the host listener, when
		// one is set.
		mOnAirView.setOnAirPlayerListener(new VivaPlayerOnAirBaseView.OnAirPlayerListener() {
			
			@Override
			public void onBack() {
				if (mListener != null) {
					mListener.onBack();
				}
			}
			
			@Override
			public void onShotOpen() {
				if (mListener != null) {
					mListener.onShotOpen();
				}
			}
			
			@Override
			public void onShotClose() {
				if (mListener != null) {
					mListener.onShotClose();
				}
			}
		});
		mOnAirView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {

			@Override
			public void onRemoveFromSuperView() {
			}

			@Override
			public void onPrepared() {
				VivaLog.e("VIVA_SDK--" + TAG, "mOnAirView_onPrepared()");
				videoPrepared();
			}

			@Override
			public void onZoomOut() {
				if (mListener != null) {
					mListener.onZoomOut();
				}
			}

			@Override
			public void onZoomIn() {
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}

			// The child's onDestroy releases the shared player and empties the container, but
			// mOnAirView keeps its reference.
			@Override
			public void onDestroy() {
				VivaPlayerInstance.release();
				mVideoLayout.removeAllViews();
			}

			// A finished live stream goes through reload, which shows the reload icon (when not
			// curled up) rather than the start state.
			@Override
			public void onComplete() {
				reload();
			}
			
			@Override
			public void onEnterHome() {
				if (mListener != null) {
					mListener.onEnterHome();
				}
			}
			
			@Override
			public void onReload() {
				reload();
			}

			@Override
			public void onNetChanged(String net) {
				if (mListener != null) {
					mListener.onNetChanged(net);
				}
			}
		});
	}

	private boolean mIsInReload = false;
	private boolean mIsOnairEnd = false;
	/**
	 * Marks the live stream as ended so the next reload is skipped, leaves full screen, resets the
	 * card to its start state and asks the host for a recorded video.
	 */
	public void stopOnAir() {
		mIsOnairEnd = true;
		zoomIn();
		backToInit();
		if (mListener != null) {
			mListener.onGetDemandVideo();
		}
	}
	
	private VivaPlayerOnDemandView mOnDemandView;
	
	/**
	 * Same set-up as initOnAirView, but builds an on-demand view that plays aliRecordUrl.
	 */
	private void initOnDemandVideoView() {
		mOnDemandView = null;
		mOnAirView = null;
		mVideoLayout.removeAllViews();
		mOnDemandView = new VivaPlayerOnDemandView(mContext);
		mOnDemandView.create();
		mVideoLayout.addView(mOnDemandView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mOnDemandView.setShowShot(mVivaOnAirVideo, mIsShotIvEnable);
		mOnDemandView.setVideoSource(mVivaOnAirVideo.aliRecordUrl);
		mOnDemandView.setVideoHeight(mVivaOnAirVideo.videoPHeight);
		mOnDemandView.setVideoTitle(StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoTitle) ? "" : mVivaOnAirVideo.videoTitle);
		mOnDemandView.setOnAirPlayerListener(new VivaPlayerOnAirBaseView.OnAirPlayerListener() {
			
			@Override
			public void onBack() {
				if (mListener != null) {
					mListener.onBack();
				}
			}
			
			@Override
			public void onShotOpen() {
				if (mListener != null) {
					mListener.onShotOpen();
				}
			}

			@Override
			public void onShotClose() {
				if (mListener != null) {
					mListener.onShotClose();
				}
			}
		});
		mOnDemandView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {

			@Override
			public void onRemoveFromSuperView() {
			}

			@Override
			public void onPrepared() {
				VivaLog.e("VIVA_SDK--" + TAG, "mOnDemandView_onPrepared()");
				videoPrepared();
			}

			@Override
			public void onZoomOut() {
				if (mListener != null) {
					mListener.onZoomOut();
				}
			}

			@Override
			public void onZoomIn() {
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}

			@Override
			public void onDestroy() {
				VivaPlayerInstance.release();
				mVideoLayout.removeAllViews();
			}

			// A finished recording leaves full screen and returns to the start state with the
			// start button and duration, unlike live completion, which reloads.
			@Override
			public void onComplete() {
				zoomIn();
				backToInit();
			}

			@Override
			public void onReload() {
				reload();
			}
			
			@Override
			public void onEnterHome() {
				if (mListener != null) {
					mListener.onEnterHome();
				}
			}

			@Override
			public void onNetChanged(String net) {
				if (mListener != null) {
					mListener.onNetChanged(net);
				}
			}
		});
	}
	
	
	private int mHeight;
    public void setListener(VivaOnairPlayerViewListener listener) {
		this.mListener = listener;
	}
    
    public void setHeight(int height) {
    	this.mHeight = height;
    }
    
	private VivaOnAirVideo mVivaOnAirVideo;
	/**
	 * A null model is stored and the method returns at once. The title is only replaced when the
	 * new one is non-empty, and this method can show the duration badge but never hides it.
	 */
	public void setVivaOnAirVideo(VivaOnAirVideo vivaOnAirVideo) {
		this.mVivaOnAirVideo = vivaOnAirVideo;
		if (this.mVivaOnAirVideo == null) {
			return;
		}
		if (!StringUtils.getInstance().isNullOrEmpty(this.mVivaOnAirVideo.videoTitle)) {
			mTitleTv.setText(this.mVivaOnAirVideo.videoTitle);
		}		
		if (!StringUtils.getInstance().isNullOrEmpty(vivaOnAirVideo.videoCoverUrl)) {
			mCoverIv.setVisibility(View.VISIBLE);
			Utils.setImageUrl(mContext, vivaOnAirVideo.videoCoverUrl, mCoverIv, "player");
		} else {
			mCoverIv.setVisibility(View.INVISIBLE);
		}
		if (vivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR && !StringUtils.getInstance().isNullOrEmpty(vivaOnAirVideo.videoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(vivaOnAirVideo.videoDuration);
		}
		
		if (vivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ALI && !StringUtils.getInstance().isNullOrEmpty(vivaOnAirVideo.aliVideoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(vivaOnAirVideo.aliVideoDuration);
		}
		
		if (vivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_TENCENT && !StringUtils.getInstance().isNullOrEmpty(vivaOnAirVideo.aliVideoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(vivaOnAirVideo.aliVideoDuration);
		}
		
		// videoStatus is dereferenced without a null check. For "STOPPED", the start button is
		// offered only when videoSource is non-empty.
		if (this.mVivaOnAirVideo.videoStatus.equals("STOPPED")) {
			boolean hasDemand = !StringUtils.getInstance().isNullOrEmpty(vivaOnAirVideo.videoSource);
			if (hasDemand) {
				mStartLayout.setVisibility(View.VISIBLE);
			} else {
				mStartLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public void zoomIn() {
		if (mOnDemandView != null) {
			mOnDemandView.zoomIn();
		}
		if (mOnAirView != null) {
			mOnAirView.zoomIn();
		}
	}
	
	/**
	 * Shots are sent only through the live child; calls without a live child or with an empty id
	 * are ignored.
	 */
	public void sendShot(String videoId, boolean isHosterClick) {
		if (mOnAirView == null) {
            return;
        }
        if (StringUtils.getInstance().isNullOrEmpty(videoId)) {
        	return;
        }
        mOnAirView.sendShot(videoId, isHosterClick);
	}
	
    public void setScreenMode(int mode){
    	if (mOnAirView != null) {
			mOnAirView.setScreenMode(mode);
		}
		if (mOnDemandView != null) {
			mOnDemandView.setScreenMode(mode);
		}
    }
    
    private int mLastRefreshLayoutVisibility;
    private int mLastStartLayoutVisibility;
	/**
	 * The reload and start visibilities are saved only when no child exists, so curlDown restores
	 * the state from the last curl-up that had no child. Exceptions while hiding are caught and
	 * printed so the children are still curled up.
	 */
	public void curlUp(boolean isFish) {
		VivaLog.e("VIVA_SDK--" + TAG, "curlUp()_收起暂停");
		mIsCurlUp = true;
		try {
			if (mOnAirView == null && mOnDemandView == null) {
				mLastRefreshLayoutVisibility = mReloadIv.getVisibility();
				mLastStartLayoutVisibility = mStartLayout.getVisibility();
				mStartLayout.setVisibility(View.INVISIBLE);
				mReloadIv.setVisibility(View.INVISIBLE);
				if (mCircleImageView != null) {
					mCircleImageView.stop();  
				}
			}
			if (mStartLayout != null) {
				mStartLayout.setVisibility(View.INVISIBLE);
			}
			if (mReloadIv != null) {
				mReloadIv.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mOnDemandView != null) {
			mOnDemandView.curlUp(isFish);
		}
		if (mOnAirView != null) {
			mOnAirView.curlUp(isFish);
		}
	}
	
	public void curlDown(boolean isFish) {
		VivaLog.e("VIVA_SDK--" + TAG, "curlDown()_展开播放");
		mIsCurlUp = false;
		// Both saved fields start at 0, which equals View.VISIBLE, so a curlDown with no earlier
		// saving curlUp treats both controls as having been visible. Controls come back only while
		// the video container is not visible, i.e. when nothing is playing.
		if (mLastStartLayoutVisibility == View.VISIBLE && mVideoLayout.getVisibility() != VISIBLE) {
			mStartLayout.setVisibility(View.VISIBLE);
			mStartIv.setVisibility(View.VISIBLE);
		}
		if (mLastRefreshLayoutVisibility == View.VISIBLE && mVideoLayout.getVisibility() != VISIBLE) {
			mReloadIv.setVisibility(View.VISIBLE);
		}
		if (mOnDemandView != null) {
			mOnDemandView.curlDown(isFish);
		}
		if (mOnAirView != null) {
			mOnAirView.curlDown(isFish);
		}
	}
	
	/**
	 * 暂停
	 */
	public void pause() {
		VivaLog.e("VIVA_SDK--" + TAG, "pause()_暂停");
		// Only sets the flag; it is read in videoPrepared, so it affects only a player that
		// becomes ready later.
		mIsPause = true;
	}
	
	/**
	 * 重新播放
	 */
	public void resume() {
		VivaLog.e("VIVA_SDK--" + TAG, "resume()_重新播放");
		mIsPause = false;
	}
	
	public void onNetChanged() {
		// Network changes are ignored while curled up and while a child exists; otherwise a live
		// ("STARTED") video is restarted through startPlay once a network name is available.
		if (mIsCurlUp) {
			return;
		}
		if (mOnAirView == null && mOnDemandView == null) {
			if (mVivaOnAirVideo == null || StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoStatus)) {
				return;
			}
			if (!mVivaOnAirVideo.videoStatus.equals("STARTED")) {
				return;
			}
			String net = AppConfigUtils.getNet(mContext);
			if (StringUtils.getInstance().isNullOrEmpty(net)) {
				return;
			}
			startPlay();
		}
	}

	/**
	 * 拍摄录制开关
	 */
	private boolean mIsShotIvEnable = true;
	/**
	 * Stored for children built later and pushed to any existing child at once.
	 */
	public void setShotEnable(boolean enable) {
		mIsShotIvEnable = enable;
		if (mOnAirView != null) {
			mOnAirView.setShotIvEnable(enable);
		}
		if (mOnDemandView != null) {
			mOnDemandView.setShotIvEnable(enable);
		}
	}
	
	/**
	 * Only the on-demand child has a position; with a live child or no child the result is 0.
	 */
	public long getCurrentPositon() {
		if (mOnDemandView != null) {
			return mOnDemandView.getCurrentPosition();
		}
		
		return 0;
	}
	
	/**
	 * 切换线路
	 */
	public void switchOnAir(String liveUrl, int type) {
		// An empty URL is ignored; otherwise mVivaOnAirVideo must be set. ALI and TENCENT write
		// aliLiveRtmpUrl, ONAIR writes both videoSource and aliLiveRtmpUrl, and any other type
		// only changes liveRoomType. The live child switches at once if present, and a later
		// initOnAirView reads the updated aliLiveRtmpUrl.
		if (StringUtils.getInstance().isNullOrEmpty(liveUrl)) {
			return;
		}

		mVivaOnAirVideo.liveRoomType = type;
		if (type == VivaPlayerConfigUtil.ROOM_TYPE_ALI) {
			mVivaOnAirVideo.aliLiveRtmpUrl = liveUrl;
		}
		if (type == VivaPlayerConfigUtil.ROOM_TYPE_TENCENT) {
			mVivaOnAirVideo.aliLiveRtmpUrl = liveUrl;
		}
		if (type == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR) {
			mVivaOnAirVideo.videoSource = liveUrl;
			mVivaOnAirVideo.aliLiveRtmpUrl = liveUrl;
		}
		if (mOnAirView != null) {
			mOnAirView.switchOnAir(liveUrl);
		}
	}

	/**
	 * Callbacks for the host: onUsingCellularNet comes from the first cellular start attempt,
	 * onGetDemandVideo from stopOnAir, and the rest are forwarded from the back bar or the child
	 * views.
	 */
	public interface VivaOnairPlayerViewListener {
		public void onBack();
		public void onZoomOut();
		public void onZoomIn();
		public void onShotOpen();
		public void onShotClose();
		public void onUsingCellularNet();
		public void onNetChanged(String net);
		public void onEnterHome();
		public void onGetDemandVideo();
	}
}
