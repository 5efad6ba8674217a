/*
 * Runs a camera live stream pushed to an RTMP address, with on-screen controls. forward() packs
 * the URL, a resolution code, an orientation flag and an optional pause-image path into intent
 * extras. onCreate reads them and builds the TXLivePusher and its TXLivePushConfig, and the
 * control button starts or stops the push. Camera, flash, beauty, zoom and rotation handlers each
 * change the shared pusher or config and re-apply it with setConfig. Calls and onStop pause the
 * push and arm a five-minute timer whose message closes the screen, while onResume cancels it;
 * doClose tears everything down and marks mIsClose.
 */
package com.solnorix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.solnorix.R;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class LivePushActivity extends Activity implements ITXLivePushListener {

	private TXCloudVideoView mCaptureView;
	private TXLivePusher mLivePusher;
	private TXLivePushConfig mLivePushConfig;
	private TextView mNetSpeedTv;
	private TextView mHoriNetSpeedTv;

	private RelativeLayout mCloseLayout;
	private RelativeLayout mSwitchCameraLayout;
	private RelativeLayout mControlLayout;
	private RelativeLayout mBeautyLayout;
	private RelativeLayout mFlashLayout;

	private String mPushUrl;
	private int mResolution;
	private boolean mScreenOriention;
	private String mFilePath;

	private ImageView mFlashIv;
	private ImageView mControlIv;
	private ImageView mBeautyIv;

	/**
	 * Delay in milliseconds between a pause and the automatic close: 300000 ms is five minutes.
	 */
	private final long TIMER_PAUSE = 300000;
	private boolean mIsFlashOn = false;
	private boolean mIsPush = false;
	private boolean mIsBeauty = false;
	private boolean mFrontCamera = false;
	/**
	 * Toggled between 0 and 7 by the beauty button and always sent together with mWhiteningLevel,
	 * which stays 3.
	 */
	private int mBeautyLevel = 0;
	private int mWhiteningLevel = 3;
	private RotationObserver mRotationObserver = null;
	/**
	 * Zoom step shared by the tap and pinch handlers; it starts at 1 and moves one step per
	 * gesture.
	 */
	private int mCurrentZoom = 1;
	/**
	 * Set once doClose starts, so a late timer message or the onStop caused by finish() neither
	 * closes again nor re-arms the timer.
	 */
	private boolean mIsClose = false;
	/**
	 * True between onStop and onResume; while set, a call ending leaves the auto-close armed.
	 */
	private boolean mIsStop = false;
	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * The timer task runs on the Timer's own thread and only posts message 0 here, so doClose runs
	 * on the thread that created this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (!mIsClose)
					doClose();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getLayoutId(this, "player_live_push"));
		// Without extras the fields keep their defaults: null URL, resolution code 0 and portrait.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPushUrl = bundle.getString(URL);
			mResolution = bundle.getInt(VIDEO_RESOLUTION);
			mScreenOriention = bundle.getBoolean(SCREENORIENTATION);
			mFilePath = bundle.getString(FILEPATH, "");
		}

		// initView runs after the extras are read because reInitViews lays out the controls from
		// mScreenOriention.
		initView();
		setRequestedOrientation(mScreenOriention ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mLivePusher = new TXLivePusher(this);
		mLivePushConfig = new TXLivePushConfig();
		int version = Build.VERSION.SDK_INT;

		// 设置推流分辨率
		if (mResolution == 3) {
			mLivePusher.setVideoQuality(mResolution, false, false);
		} else if (mResolution == 2) {
			mLivePusher.setVideoQuality(mResolution, false, false);
		} else if (mResolution == 1) {
			mLivePusher.setVideoQuality(mResolution, true, false);
			mLivePushConfig.setAutoAdjustBitrate(false); // 关闭云端控制码流
			mLivePushConfig.setVideoBitrate(700); // 直接设置底层编码码率
		} else {
			mLivePusher.setVideoQuality(mResolution, true, true);
		}

		// 设置本地预览的渲染角度
		mLivePusher.setRenderRotation(0);
		// 直播推流设置横竖屏
		if (mScreenOriention) {
			mLivePushConfig.setHomeOrientation(0);
		} else {
			mLivePushConfig.setHomeOrientation(1);
		}
		// 设置是前置摄像头还是后置摄像头
		mLivePushConfig.setFrontCamera(mFrontCamera);
		mLivePusher.setConfig(mLivePushConfig);
		// 消除回声
		mLivePushConfig.enableAEC(true);

		// 设置跟随页面旋转响应
		mRotationObserver = new RotationObserver(new Handler());
		mRotationObserver.startObserver();

		// 监听来电状态
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes drive pause, resume and the auto-close timer; the listener is removed
		// in onDestroy with LISTEN_NONE.
		tm.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);

		// The optional pause image is loaded through ImageUtils with the bounds 1125 and 660; any
		// exception is only printed and setup continues without it.
		if (!StringUtils.getInstance().isNullOrEmpty(mFilePath)) {
			try {
				Bitmap bitmap = ImageUtils.getSmallBitmap(mFilePath, 1125, 660);
				mLivePushConfig.setPauseImg(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AppConfigUtils.showBlackBackground(this, true);
	}

	@SuppressLint({ "InlinedApi", "ClickableViewAccessibility" })
	private void initView() {
		mCaptureView = (TXCloudVideoView) findViewById(R.id.captureView);
		mCaptureView.disableLog(true);
		// Every touch on the preview goes to both the tap and the pinch detectors.
		mCaptureView.setOnTouchListener(mOnTouchListener);
		mDetector = new GestureDetector(mCaptureView.getContext(), mGestureDetector);
		mScaleDetector = new ScaleGestureDetector(mCaptureView.getContext(), mScaleGestureListener);

		mNetSpeedTv = (TextView) findViewById(Utils.getId(this, "tv_net_speed"));
		mHoriNetSpeedTv = (TextView) findViewById(Utils.getId(this, "tv_hori_net_speed"));

		mCloseLayout = (RelativeLayout) findViewById(Utils.getId(this, "layout_close"));
		mCloseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});

		mSwitchCameraLayout = (RelativeLayout) findViewById(Utils.getId(this, "layout_switch_camera"));
		mSwitchCameraLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While pushing, the pusher switches camera live; otherwise only the config flag
				// changes, and it reaches the pusher at the next setConfig in startPush.
				mFrontCamera = !mFrontCamera;
				if (mLivePusher.isPushing())
					mLivePusher.switchCamera();
				else
					mLivePushConfig.setFrontCamera(mFrontCamera);
				// The front camera forces the flash off and shows the off icon; back on the rear
				// camera, the on icon is shown only if mIsFlashOn is set.
				if (mFrontCamera) {
					mIsFlashOn = false;
					mLivePusher.turnOnFlashLight(mIsFlashOn);
					mFlashIv.setImageResource(Utils.getDrawableId(LivePushActivity.this, "player_record_flash_off"));
				} else {
					if (mIsFlashOn)
						mFlashIv.setImageResource(Utils.getDrawableId(LivePushActivity.this, "player_record_flash_on"));
				}
			}
		});
		mFlashIv = (ImageView) findViewById(Utils.getId(this, "iv_flash"));
		mFlashLayout = (RelativeLayout) findViewById(Utils.getId(this, "layout_flash"));
		mFlashLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLivePusher == null) {
					return;
				}
				// 前置摄像头，不支持提供灯光
				if (mFrontCamera) {
					Toast.makeText(LivePushActivity.this, "前置摄像无法打开闪光灯", Toast.LENGTH_SHORT).show();
					return;
				}
				// 切换
				mIsFlashOn = !mIsFlashOn;
				if (!mLivePusher.turnOnFlashLight(mIsFlashOn)) {
					Toast.makeText(LivePushActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mIsFlashOn) {
					mFlashIv.setImageResource(Utils.getDrawableId(LivePushActivity.this, "player_record_flash_on"));
				} else {
					mFlashIv.setImageResource(Utils.getDrawableId(LivePushActivity.this, "player_record_flash_off"));
				}
			}
		});
		mControlIv = (ImageView) findViewById(Utils.getId(this, "iv_control"));
		mControlLayout = (RelativeLayout) findViewById(Utils.getId(this, "layout_control"));
		mControlLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mIsPush takes startPush's result, so a rejected URL leaves it false and the next
				// tap tries to start again.
				if (!mIsPush) {
					mIsPush = startPush();
					mControlIv.setImageResource(Utils.getDrawableId(LivePushActivity.this, "player_record_stop"));
				} else {
					stopPush();
					mControlIv.setImageResource(Utils.getDrawableId(LivePushActivity.this, "player_record_start"));
				}
			}
		});
		mBeautyIv = (ImageView) findViewById(Utils.getId(this, "iv_beauty"));
		mBeautyLayout = (RelativeLayout) findViewById(Utils.getId(this, "layout_beauty"));
		mBeautyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsBeauty) {
					mIsBeauty = true;
					mBeautyIv.setImageResource(Utils.getDrawableId(LivePushActivity.this, "player_record_beauty_on"));
					mBeautyLevel = 7;
				} else {
					mIsBeauty = false;
					mBeautyIv.setImageResource(Utils.getDrawableId(LivePushActivity.this, "player_record_beauty_off"));
					mBeautyLevel = 0;
				}
				// The level is applied at once when possible and is also kept for the config that
				// startPush builds.
				if (mLivePusher != null) {
					if (!mLivePusher.setBeautyFilter(mBeautyLevel, mWhiteningLevel)) {
						Toast.makeText(LivePushActivity.this, "当前机型的性能无法支持美颜功能", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		reInitViews(mScreenOriention);
	}

	/**
	 * Clears mIsPush, stops preview and capture, detaches this listener, stops the pusher and
	 * hides the preview; used by the control button and doClose.
	 */
	private void stopPush() {
		mIsPush = false;
		mLivePusher.stopCameraPreview(true);
		mLivePusher.stopScreenCapture();
		mLivePusher.setPushListener(null);
		mLivePusher.stopPusher();
		mCaptureView.setVisibility(View.GONE);
	}

	private boolean startPush() {
		if (!TextUtils.isEmpty(mPushUrl)) {
			String[] rtmpUrls = mPushUrl.split("###");
			if (rtmpUrls.length > 0) {
				mPushUrl = rtmpUrls[0];
			}
		}
		if (TextUtils.isEmpty(mPushUrl) || !(mPushUrl.trim().toLowerCase().startsWith("rtmp://"))) {
			// 推流地址非法，无法进行推流
			Toast.makeText(this, "推流地址不合法，目前支持rtmp推流!", Toast.LENGTH_SHORT).show();
			return false;
		}
		mCaptureView.setVisibility(View.VISIBLE);
		// All settings made since onCreate, including camera side, beauty and pause handling,
		// reach the pusher through the setConfig call below.
		mLivePushConfig.setCustomModeType(0);

		// 设置暂停后垫片，放在setConfig 前面
		mLivePushConfig.setPauseImg(300, 10);
		// 设置暂停时的处理方式
		mLivePushConfig.setPauseFlag(3);
		// 美颜
		mLivePushConfig.setBeautyFilter(mBeautyLevel, mWhiteningLevel);
		// 开启触摸对焦
		mLivePushConfig.setTouchFocus(true);

		mLivePusher.setConfig(mLivePushConfig);
		// 设置推流事件监听
		mLivePusher.setPushListener(this);

		// If a push is already running, its preview is stopped and restarted before the normal
		// preview start.
		if (mLivePusher.isPushing()) {
			mLivePusher.stopCameraPreview(false);
			mLivePusher.startCameraPreview(mCaptureView);
		}
		// 开始预览
		mLivePusher.startCameraPreview(mCaptureView);
		// 开始推流
		mLivePusher.startPusher(mPushUrl.trim());
		return true;
	}

	/**
	 * False means portrait: the second speed label is shown and the controls are placed in code,
	 * with close at top right and start/stop at bottom centre. Switch camera sits at bottom right,
	 * with flash and then beauty stacked above it, each a 40dp square with 10dp edge margins and
	 * 60dp gaps. Landscape only swaps the speed labels and keeps the layout file's placement.
	 */
	private void reInitViews(boolean screenOriention) {
		if (!screenOriention) {
			mNetSpeedTv.setVisibility(View.GONE);
			mHoriNetSpeedTv.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(this, 40), Utils.dip2px(this, 40));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.rightMargin = Utils.dip2px(this, 10);
			params.topMargin = Utils.dip2px(this, 10);
			mCloseLayout.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.bottomMargin = Utils.dip2px(this, 15);
			mControlLayout.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(Utils.dip2px(this, 40), Utils.dip2px(this, 40));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = Utils.dip2px(this, 10);
			params.rightMargin = Utils.dip2px(this, 10);
			mSwitchCameraLayout.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(Utils.dip2px(this, 40), Utils.dip2px(this, 40));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ABOVE, Utils.getId(this, "layout_switch_camera"));
			params.bottomMargin = Utils.dip2px(this, 60);
			params.rightMargin = Utils.dip2px(this, 10);
			mFlashLayout.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(Utils.dip2px(this, 40), Utils.dip2px(this, 40));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ABOVE, Utils.getId(this, "layout_flash"));
			params.bottomMargin = Utils.dip2px(this, 60);
			params.rightMargin = Utils.dip2px(this, 10);
			mBeautyLayout.setLayoutParams(params);
		} else {
			mNetSpeedTv.setVisibility(View.VISIBLE);
			mHoriNetSpeedTv.setVisibility(View.GONE);
		}
	}

	final PhoneStateListener mListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (mLivePusher != null) {
					mLivePusher.resumePusher();
				}
				if (!mIsStop)
					cancelSchedule();
				break;
			// Ringing and off-hook both pause the push and arm the 5-minute auto-close. Idle
			// resumes the push and, unless the screen is stopped, cancels the auto-close.
			case TelephonyManager.CALL_STATE_RINGING:
				if (mLivePusher != null) {
					mLivePusher.pausePusher();
				}
				schedule();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (mLivePusher != null) {
					mLivePusher.pausePusher();
				}
				schedule();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks for confirmation first; only the positive button reaches doClose, the negative one just
	 * dismisses.
	 */
	private void close() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认停止摄录并返回吗？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				doClose();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * mIsClose is set before finish() so the onStop that follows does not arm the timer again.
	 * Teardown continues right after finish(), and the timer and any queued message 0 are cleared
	 * just as cancelSchedule does.
	 */
	private void doClose() {
		mIsClose = true;
		finish();
		stopPush();
		if (mCaptureView != null)
			mCaptureView.onDestroy();
		mRotationObserver.stopObserver();
		if (mTimer != null && mTimerTask != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mHandler != null)
			mHandler.removeMessages(0);
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Negative events show the bundle's description; -1301 inside that block and -1307, -1308 and
	 * -1309 below also call stopPublishRtmp. Event 1103 shows its description and re-applies the
	 * config.
	 */
	@Override
	public void onPushEvent(int event, Bundle bundle) {
		// 出错时提示事件描述
		if (event < 0) {
			Toast.makeText(this, bundle.getString("EVT_DESCRIPTION"), Toast.LENGTH_SHORT).show();
			if (event == -1301) {
				TXRtmpApi.stopPublishRtmp();
			}
		}

		if (event == -1307) {
			TXRtmpApi.stopPublishRtmp();
		} else if (event == 1103) {
			Toast.makeText(this, bundle.getString("EVT_DESCRIPTION"), Toast.LENGTH_SHORT).show();
			mLivePusher.setConfig(mLivePushConfig);
		} else if (event == -1309) {
			TXRtmpApi.stopPublishRtmp();
		} else if (event == -1308) {
			TXRtmpApi.stopPublishRtmp();
		}
	}

	@Override
	public void onNetStatus(Bundle status) {
		// The prefix follows AppConfigUtils.getNet: null or empty chooses the no-network text,
		// "WIFI" keeps the Wi-Fi text, and anything else chooses the mobile-data text.
		String str = "正在使用WIFI，当前速度：";
		String netType = AppConfigUtils.getNet(this);
		if (StringUtils.getInstance().isNullOrEmpty(netType))
			str = "无网络，当前速度：";
		else if (!netType.equals("WIFI"))
			str = "正在使用数据网络，当前速度：";
		// NET_SPEED is divided by 8 before the KB/S label, so 1600 shows as 200; negative values
		// and any reading while not pushing show 0.
		int netSpeed = status.getInt("NET_SPEED") / 8;
		if (netSpeed < 0)
			netSpeed = 0;
		if (!mIsPush)
			netSpeed = 0;
		// Both labels get the same text; reInitViews decides which one is visible.
		mNetSpeedTv.setText(str + String.valueOf(netSpeed) + "KB/S");
		mHoriNetSpeedTv.setText(str + String.valueOf(netSpeed) + "KB/S");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The push resumes only if one was started, and any auto-close armed by onStop or a call
		// is cancelled.
		if (mCaptureView != null) {
			mCaptureView.onResume();
		}
		if (mIsPush && mLivePusher != null) {
			mLivePusher.resumePusher();
		}
		mIsStop = false;
		cancelSchedule();
	}

	@Override
	public void onStop() {
		super.onStop();
		// A running push is paused and the five-minute close is armed unless the screen is already
		// closing.
		if (mCaptureView != null) {
			mCaptureView.onPause();
		}
		if (mIsPush && mLivePusher != null) {
			mLivePusher.pausePusher();
		}
		mIsStop = true;
		if (!mIsClose)
			schedule();
	}

	/**
	 * Both the Timer and the task are cancelled and nulled, so schedule always builds new ones,
	 * and a message 0 already posted is removed from the handler.
	 */
	private void cancelSchedule() {
		if (mTimer != null && mTimerTask != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mHandler != null)
			mHandler.removeMessages(0);
	}

	/**
	 * Starting with cancelSchedule means each call restarts the full 300000 ms countdown with a
	 * fresh Timer and TimerTask; a cancelled TimerTask cannot be scheduled again.
	 */
	private void schedule() {
		cancelSchedule();
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			};
		}
		mTimer.schedule(mTimerTask, TIMER_PAUSE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The observer may already be unregistered by doClose; the call listener is detached only
		// here.
		mRotationObserver.stopObserver();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onActivityRotation();
	}

	/**
	 * The display rotation becomes the config's home orientation: 90 degrees gives 0, 270 degrees
	 * gives 2, and 0 or 180 keep the default 1. Render rotation is reset to 0 and the config
	 * re-applied.
	 */
	protected void onActivityRotation() {
		int orientation = 1;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			orientation = 0;// 旋转90度
			break;
		case Surface.ROTATION_270:
			orientation = 2;// 旋转270
			break;
		default:
			break;
		}
		mLivePusher.setRenderRotation(0);
		mLivePushConfig.setHomeOrientation(orientation);
		mLivePusher.setConfig(mLivePushConfig);
	}

	/**
	 * Watches the system auto-rotate setting; when it changes, an enabled setting re-applies the
	 * orientation from the current rotation, and a disabled one forces home orientation 1.
	 */
	private class RotationObserver extends ContentObserver {
		ContentResolver mResolver;

		public RotationObserver(Handler handler) {
			super(handler);
			mResolver = getContentResolver();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (isActivityCanRotation()) { // 如果允许自动旋转
				onActivityRotation();
			} else {
				mLivePushConfig.setHomeOrientation(1);
				mLivePusher.setRenderRotation(0);
				mLivePusher.setConfig(mLivePushConfig);
			}
		}

		public void startObserver() {
			mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
		}

		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}
	}

	protected boolean isActivityCanRotation() {
		// 判断自动旋转是否打开
		int flag = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		// A missing setting reads as 0, which counts as auto-rotate off.
		return (flag != 0);
	}

	private GestureDetector mDetector;
	private GestureDetector.OnGestureListener mGestureDetector = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Each tap raises the zoom one step and stops at getMaxZoom; with a maximum of 3 the
			// taps give 2, 3, 3.
			mCurrentZoom = (mCurrentZoom >= mLivePusher.getMaxZoom() ? mLivePusher.getMaxZoom() : mCurrentZoom + 1);
			mLivePusher.setZoom(mCurrentZoom);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return false;
		}
	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			// Both detectors always see the event, and returning true keeps the rest of the
			// gesture coming to this view.
			mDetector.onTouchEvent(event);
			mScaleDetector.onTouchEvent(event);
			return true;
		}
	};

	private ScaleGestureDetector mScaleDetector;
	private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
		@Override
		public void onScaleEnd(ScaleGestureDetector arg0) {

		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector arg0) {
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Each onScale callback moves one step: a factor above 1 zooms in up to getMaxZoom,
			// anything else zooms out down to 0.
			if (detector.getScaleFactor() > 1) {
				mCurrentZoom = (mCurrentZoom >= mLivePusher.getMaxZoom() ? mLivePusher.getMaxZoom() : mCurrentZoom + 1);
			} else {
				mCurrentZoom = (mCurrentZoom <= 0 ? 0 : mCurrentZoom - 1);
			}
			mLivePusher.setZoom(mCurrentZoom);
			return true;
		}
	};

	/**
	 * Extra keys shared by forward() and onCreate.
	 */
	private static final String URL = "url";
	private static final String VIDEO_RESOLUTION = "video_resolution";
	private static final String SCREENORIENTATION = "screen_orientation";
	private static final String FILEPATH = "filepath";

	public static void forward(Context context, String url, int videoResolution, boolean screenOriention, String filePath) {
		Intent intent = new Intent(context, LivePushActivity.class);
		// NEW_TASK lets callers start this screen from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(URL, url);
		intent.putExtra(VIDEO_RESOLUTION, videoResolution);
		intent.putExtra(SCREENORIENTATION, screenOriention);
		intent.putExtra(FILEPATH, filePath);
		context.startActivity(intent);
	}
}
