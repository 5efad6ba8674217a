/*
 * Keeps one MediaPlayer in static fields and reports its state to the ITXLivePlayListener that was
 * set last. Call getInstance first, then setPlayerView to add the surface that shows the picture,
 * then setPlayListener, then startPlay. startPlay resets the player and prepares it
 * asynchronously. onPrepared then starts playback and a main-thread progress report that repeats
 * every 500 ms. release tears down the player and the surface. The other static methods pass page
 * lifecycle calls on to the recorded views.
 */
package com.solnorix.player.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.solnorix.player.widget.VivaOnairPlayerView;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView;
import com.solnorix.player.widget.VivaPlayerView;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;

import viva.ch.util.VivaLog;

/**
 * 全局唯一的播放器。各播放视图（点播、直播、广告）共用它，同一时间只播放一个视频。
 * 播放由 Android 的 MediaPlayer 完成，画面画在 TXCloudVideoView 里加入的 SurfaceView 上；
 * 播放状态按视图的 ITXLivePlayListener 约定回调：2004 开始播放，2005 播放进度（秒），
 * 2006 播放结束，2007 加载中，-2301 无法播放；onNetStatus 报告画面大小。
 */
public class VivaPlayerInstance {

	private static final String TAG = "VivaPlayerInstance";

	/**
	 * Codes passed to onPlayEvent. -2301 is sent for every MediaPlayer error and for a failed
	 * start in startPlay, not only when the network drops.
	 */
	private static final int PLAY_EVT_PLAY_BEGIN = 2004;
	private static final int PLAY_EVT_PLAY_PROGRESS = 2005;
	private static final int PLAY_EVT_PLAY_END = 2006;
	private static final int PLAY_EVT_PLAY_LOADING = 2007;
	private static final int PLAY_ERR_NET_DISCONNECT = -2301;

	private static final long PROGRESS_INTERVAL = 500;

	/**
	 * 最近创建的播放视图
	 */
	public static VivaPlayerAbstractVideoView mPlayerView;

	/**
	 * 列表或详情页中正在播放的视图
	 */
	public static VivaPlayerView mCurrentPlayerView;

	/**
	 * 直播间的播放视图
	 */
	public static VivaOnairPlayerView mOnAirPlayerView;

	/**
	 * 用户手动暂停
	 */
	public static boolean mIsManualPause = false;

	/**
	 * 下一次音量变化由播放器自己引起，不记入 mLastVolumn
	 */
	public static boolean mManual = false;

	/**
	 * 静音前的音量
	 */
	public static int mLastVolumn = 0;

	/**
	 * 分享菜单打开时暂停了播放
	 */
	public static boolean isShareControl = false;

	/**
	 * Null before creation and after release. Each listener compares its MediaPlayer with this
	 * field, so callbacks from a replaced player are dropped.
	 */
	private static MediaPlayer sPlayer;
	private static Context sContext;
	private static TXCloudVideoView sVideoView;
	private static SurfaceView sSurfaceView;
	private static ITXLivePlayListener sListener;
	private static TXLivePlayConfig sConfig;
	private static int sRenderMode;
	private static int sRenderRotation;
	/**
	 * Kept across players and applied again in onPrepared, so the setting survives createPlayer
	 * and startPlay.
	 */
	private static boolean sMute = false;
	private static boolean sPrepared = false;
	private static boolean sRelease = true;
	private static boolean sBizMediaPlaying = false;

	/**
	 * 保存的播放位置（毫秒）
	 */
	private static int sCurrentPosition = 0;
	private static int sVideoWidth = 0;
	private static int sVideoHeight = 0;

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private static final Runnable sProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// Ends the chain without posting again once the player is released or being prepared
			// again; onPrepared and resume restart it.
			if (sPlayer == null || !sPrepared) {
				return;
			}
			try {
				if (sPlayer.isPlaying() && sListener != null) {
					Bundle param = new Bundle();
					// Both values are whole seconds, truncated: 62,900 ms is reported as 62.
					param.putInt("EVT_PLAY_PROGRESS", sPlayer.getCurrentPosition() / 1000);
					param.putInt("EVT_PLAY_DURATION", sPlayer.getDuration() / 1000);
					sListener.onPlayEvent(PLAY_EVT_PLAY_PROGRESS, param);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			sHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	private VivaPlayerInstance() {
	}

	/**
	 * 沿用已有的播放器，没有时新建
	 */
	public static void getInstance(Context context) {
		// Stores the application context, so no activity is held in a static field. The context is
		// replaced on every call, even when a player already exists.
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sPlayer == null) {
			createPlayer();
		}
	}

	/**
	 * 释放已有的播放器并新建一个
	 */
	public static void getNewInstance(Context context) {
		// release also removes the SurfaceView, so setPlayerView must be called again before a
		// picture can show.
		release();
		getInstance(context);
	}

	private static void createPlayer() {
		sPlayer = new MediaPlayer();
		sPrepared = false;
		sRelease = false;
		sPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp != sPlayer) {
					return;
				}
				sPrepared = true;
				// Mute is applied before start, so a muted video gives no first burst of sound.
				applyMute();
				mp.start();
				event(PLAY_EVT_PLAY_BEGIN);
				sHandler.removeCallbacks(sProgressRunnable);
				sHandler.post(sProgressRunnable);
			}
		});
		sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != sPlayer) {
					return;
				}
				sHandler.removeCallbacks(sProgressRunnable);
				event(PLAY_EVT_PLAY_END);
			}
		});
		sPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				VivaLog.e(TAG, "onError()_what=" + what + ",extra=" + extra);
				if (mp == sPlayer) {
					sHandler.removeCallbacks(sProgressRunnable);
					event(PLAY_ERR_NET_DISCONNECT);
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion.
				return true;
			}
		});
		sPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (mp != sPlayer) {
					return false;
				}
				// Each stall sends the loading event and each recovery sends play begin again.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					event(PLAY_EVT_PLAY_LOADING);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					event(PLAY_EVT_PLAY_BEGIN);
				}
				return false;
			}
		});
		sPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (mp != sPlayer || sListener == null) {
					return;
				}
				// Reports the new size at once, with a cache size of 0. The stored sVideoWidth and
				// sVideoHeight are not updated here; only setVideoSize writes them, and the
				// buffering report below repeats those stored values.
				Bundle status = new Bundle();
				status.putInt("VIDEO_WIDTH", width);
				status.putInt("VIDEO_HEIGHT", height);
				status.putInt("CACHE_SIZE", 0);
				sListener.onNetStatus(status);
			}
		});
		sPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mp != sPlayer || sListener == null) {
					return;
				}
				Bundle status = new Bundle();
				status.putInt("VIDEO_WIDTH", sVideoWidth);
				status.putInt("VIDEO_HEIGHT", sVideoHeight);
				status.putInt("CACHE_SIZE", percent);
				sListener.onNetStatus(status);
			}
		});
	}

	private static void event(int event) {
		if (sListener != null) {
			sListener.onPlayEvent(event, new Bundle());
		}
	}

	/**
	 * 画面显示在这个视图里
	 */
	public static void setPlayerView(TXCloudVideoView view) {
		sVideoView = view;
		// Cleared first, so a view that is not a ViewGroup, or a call made before getInstance,
		// leaves no surface.
		sSurfaceView = null;
		Object parent = view;
		if (parent instanceof ViewGroup && sContext != null) {
			sSurfaceView = new SurfaceView(sContext);
			sSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// The holder check ignores a SurfaceView that has since been replaced. The
					// display is attached only once the surface exists.
					if (sPlayer != null && sSurfaceView != null && holder == sSurfaceView.getHolder()) {
						sPlayer.setDisplay(holder);
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (sPlayer != null && sSurfaceView != null && holder == sSurfaceView.getHolder()) {
						sPlayer.setDisplay(null);
					}
				}
			});
			((ViewGroup) parent).addView(sSurfaceView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public static void setPlayListener(ITXLivePlayListener listener) {
		sListener = listener;
	}

	public static void setRenderMode(int mode) {
		sRenderMode = mode;
	}

	public static void setRenderRotation(int rotation) {
		sRenderRotation = rotation;
	}

	public static void setConfig(TXLivePlayConfig config) {
		sConfig = config;
	}

	/**
	 * 开始播放。type 为视图算出的播放类型，-1001 表示地址不合法，不播放。
	 */
	public static void startPlay(String url, int type) {
		VivaLog.e(TAG, "startPlay()_url=" + url + ",type=" + type);
		// Returns before touching the player, so whatever is playing now keeps playing.
		if (url == null || url.length() == 0 || type == -1001) {
			return;
		}
		if (sPlayer == null) {
			if (sContext == null) {
				return;
			}
			createPlayer();
		}
		try {
			// sPrepared is cleared so that controls and progress reports stop acting on the old
			// video. reset then lets a new source be set from any state.
			sPrepared = false;
			sPlayer.reset();
			sPlayer.setDataSource(url);
			// Loading is sent before preparing and play begin follows in onPrepared. An exception
			// here sends -2301 instead.
			event(PLAY_EVT_PLAY_LOADING);
			sPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			event(PLAY_ERR_NET_DISCONNECT);
		}
	}

	public static boolean isPlaying() {
		try {
			return sPlayer != null && sPrepared && sPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public static void pause() {
		// The progress runnable stays posted while paused, but it only reports while the player is
		// playing.
		if (sPlayer != null && sPrepared && sPlayer.isPlaying()) {
			sPlayer.pause();
		}
	}

	public static void resume() {
		if (sPlayer != null && sPrepared && !sPlayer.isPlaying()) {
			sPlayer.start();
			// Posted again in case the chain had stopped. Removing it first keeps a second chain
			// from starting.
			sHandler.removeCallbacks(sProgressRunnable);
			sHandler.post(sProgressRunnable);
		}
	}

	/**
	 * 跳到第 seconds 秒
	 */
	public static void seek(int seconds) {
		if (sPlayer != null && sPrepared) {
			// Converts seconds to milliseconds, so seek(90) goes to 90,000 ms. Before onPrepared
			// the call is ignored, not queued.
			sPlayer.seekTo(seconds * 1000);
		}
	}

	public static void setMute(boolean mute) {
		sMute = mute;
		applyMute();
	}

	private static void applyMute() {
		if (sPlayer != null) {
			// This sets the player's own volume to 0 or full. It is separate from the system
			// stream volume that setCurrentVolumn changes.
			float v = sMute ? 0f : 1f;
			sPlayer.setVolume(v, v);
		}
	}

	/**
	 * mute 为 true 时记下当前音量并把媒体音量设为 0；为 false 时恢复静音前的音量
	 */
	public static void setCurrentVolumn(Context context, boolean mute) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audio == null) {
			return;
		}
		int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mute) {
			// A level of 0 is not stored, so muting twice keeps the level saved the first time.
			if (current > 0) {
				mLastVolumn = current;
			}
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		} else if (current == 0 && mLastVolumn > 0) {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolumn, 0);
		}
	}

	/**
	 * 停止并释放播放器，移除画面
	 */
	public static void release() {
		sHandler.removeCallbacks(sProgressRunnable);
		if (sPlayer != null) {
			try {
				sPlayer.stop();
			} catch (IllegalStateException e) {
				// 尚未准备好时 stop 会抛出，直接释放
			}
			sPlayer.release();
			sPlayer = null;
		}
		if (sSurfaceView != null && sSurfaceView.getParent() instanceof ViewGroup) {
			((ViewGroup) sSurfaceView.getParent()).removeView(sSurfaceView);
		}
		sSurfaceView = null;
		sPrepared = false;
		sRelease = true;
	}

	public static boolean isRelease() {
		return sRelease;
	}

	/**
	 * Returns only what setCurrentPosition stored; it is not read from the player.
	 */
	public static int getCurrentPosition() {
		return sCurrentPosition;
	}

	public static void setCurrentPosition(int position) {
		sCurrentPosition = position;
	}

	public static void setVideoSize(int width, int height) {
		sVideoWidth = width;
		sVideoHeight = height;
	}

	public static int getVideoWidth() {
		return sVideoWidth;
	}

	public static int getVideoHeight() {
		return sVideoHeight;
	}

	public static void setBizMediaPlaying(boolean playing) {
		sBizMediaPlaying = playing;
	}

	public static boolean isBizMediaPlaying() {
		return sBizMediaPlaying;
	}

	public static void setBarrageHost(String host) {
		if (mPlayerView != null) {
			mPlayerView.setBarrageHost(host);
		}
	}

	public static void onViewPause() {
		if (mPlayerView != null) {
			mPlayerView.onViewPause();
		}
	}

	public static void onViewResume() {
		if (mPlayerView != null) {
			mPlayerView.onViewResume();
		}
	}

	public static void onViewDestroy() {
		if (mPlayerView != null) {
			mPlayerView.onViewDestroy();
		}
	}

	/**
	 * 回到桌面：由播放视图通知页面
	 */
	public static void onEnterHome() {
		if (mPlayerView != null) {
			mPlayerView.onEnterHome();
		}
	}

	/**
	 * 切换页面时，正在播放的列表视图回到封面状态
	 */
	public static void onBackInit() {
		if (mCurrentPlayerView != null) {
			// The list view is closed and forgotten before the shared player is released.
			mCurrentPlayerView.close();
			mCurrentPlayerView = null;
		}
		release();
	}

	/**
	 * 分享菜单关闭后恢复直播间的播放
	 */
	public static void curlDown(boolean isShareControl) {
		// The argument is passed to the live-room view as given; the static isShareControl field
		// is not read here.
		if (mOnAirPlayerView != null) {
			mOnAirPlayerView.curlDown(isShareControl);
		}
	}
}
