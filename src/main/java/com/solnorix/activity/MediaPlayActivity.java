/*
 * Plays one ad video full screen. forward closes any current player view, stores the share
 * listener in AdManager and passes the AdData and a start position as intent extras. onCreate
 * reads those extras, shows a cover image and calls startPlay. startPlay builds a new
 * VivaAdPlayerView, publishes it in the static VivaPlayerInstance and switches the start, reload
 * and progress views from its callbacks. Lifecycle events go to VivaPlayerInstance, and back, the
 * back layout, completion, zoom-in and entering home all lead to close.
 */
package com.solnorix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaAdPlayerView;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

public class MediaPlayActivity extends Activity
{
	/**
	 * Keys that forward writes into the intent and onCreate reads back.
	 */
	private static final String INTENT_ADDATA = "INTENT_ADDATA";
	private static final String INTENT_POSITION = "INTENT_POSITION";
	private RelativeLayout mBackLayout;
	private RelativeLayout mPlayLayout;
	private RelativeLayout mCoverLayout;
	private ImageView mStartIv;
	private ImageView mReloadIv;
	private CircleImageView mCircleImageView;
	private View mRootView;
	private VivaAdPlayerView mAdPlayerView;
	private AdData mAdData = null;
	/**
	 * Divided by 1000 before seeking in onPrepared; 0 means no seek.
	 */
	private int mCurrentPosition = 0;
	private OnShareListener mOnShareListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//注册监听home事件
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered here and unregistered in onDestroy, so each activity instance pairs one
		// register with one unregister.
		registerReceiver(mHomeKeyEventReceiver, filter);
		
		mAdData = (AdData) getIntent().getSerializableExtra(INTENT_ADDATA);
		mCurrentPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
		
		initViews();
		initData();
	}

	private void initViews()
	{
		// Layout and view ids are resolved by resource name through Utils, so these strings must
		// match the resource names exactly.
		mRootView = LayoutInflater.from(this).inflate(Utils.getLayoutId(this, "ad_activity_mediaplayer"), null);
		this.setContentView(mRootView);
		
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_back"));
		mPlayLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_player"));
		mCoverLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_cover"));
		mStartIv = (ImageView) mRootView.findViewById(Utils.getId(this, "iv_start"));
		mReloadIv = (ImageView) mRootView.findViewById(Utils.getId(this, "iv_refresh"));
		mCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(this, "iv_progress"));
		mCircleImageView.setResource(Utils.getDrawableId(this, "player_new_loading"));
		
		mStartIv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps only restart playback while the player layout is hidden; once onPrepared
				// shows it, taps on this view are ignored.
				if (mPlayLayout.getVisibility() != View.VISIBLE)
				{
					startPlay();
				}
			}
		});
		mReloadIv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mPlayLayout.getVisibility() != View.VISIBLE)
				{
					startPlay();
				}
			}
		});
		mBackLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				close();
			}
		});
		
	}

	private void initData()
	{
		mOnShareListener = AdManager.getInstance(this).getCurrentMediaShareListener();
		// Stays invisible until onPrepared, so the cover image and progress view show while the
		// video loads.
		mPlayLayout.setVisibility(View.INVISIBLE);
		int videoWidth = AppConfigUtils.getScreenWidth();
		// Derived from the screen width by a fixed factor and truncated to int below.
		double videoHeight = videoWidth * 1.641025641025641;
		
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		// The constructor takes width then height, so the derived value becomes the cover's width
		// and the screen width its height.
		LayoutParams layoutParams = new LayoutParams((int) videoHeight, videoWidth);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Clearing first keeps a single cover image even if initData runs again.
		mCoverLayout.removeAllViews();
		mCoverLayout.addView(imageView, layoutParams);
		Utils.setImageUrl(this, AdApi.getInstance(this).getImageUrl(mAdData), imageView, mAdData.type);
		// Playback starts at once, without waiting for a tap on the start view.
		startPlay();
	}
	
	private void startPlay()
	{
		VivaPlayerInstance.setCurrentVolumn(this, false);
		mReloadIv.setVisibility(View.INVISIBLE);
		mStartIv.setVisibility(View.INVISIBLE);
		mCircleImageView.setVisibility(View.VISIBLE);
		mCircleImageView.start();
		// Each call discards the previous player view and creates a fresh one, which replaces the
		// static VivaPlayerInstance.mPlayerView.
		mPlayLayout.removeAllViews();
		mAdPlayerView = new VivaAdPlayerView(this);
		VivaPlayerInstance.mPlayerView = mAdPlayerView;
		mAdPlayerView.create();
		mAdPlayerView.setAdData(mAdData);
		mAdPlayerView.setScreenMode(1);
		mAdPlayerView.setShareListener(mOnShareListener);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPlayLayout.addView(mAdPlayerView, layoutParams);
		mAdPlayerView.setListener(new VivaPlayerAbstractVideoListener()
		{
			
			@Override
			public void onRemoveFromSuperView()
			{
				
			}
			
			@Override
			public void onReload()
			{
				// Releases the shared player, shows the reload view and hides and empties the
				// player layout, so the visibility check lets a reload tap call startPlay again.
				VivaPlayerInstance.release();
				mStartIv.setVisibility(View.INVISIBLE);
				mCircleImageView.setVisibility(View.INVISIBLE);
				mCircleImageView.stop();
				mReloadIv.setVisibility(View.VISIBLE);
				mPlayLayout.setVisibility(View.INVISIBLE);
				mPlayLayout.removeAllViews();
			}
			
			@Override
			public void onPrepared()
			{
				mStartIv.setVisibility(View.INVISIBLE);
				mReloadIv.setVisibility(View.INVISIBLE);
				mCircleImageView.setVisibility(View.INVISIBLE);
				mCircleImageView.stop();
				mPlayLayout.setVisibility(View.VISIBLE);
				// Integer division drops the remainder, e.g. 12500 seeks to 12. The seek repeats
				// on every prepare, including after a reload.
				if (mCurrentPosition > 0)
				{
					VivaPlayerInstance.seek(mCurrentPosition / 1000);
				}
				
			}
			
			@Override
			public void onComplete()
			{
				// Completion, destroy, zoom-in and entering home all end the activity through
				// close.
				close();
			}
			
			@Override
			public void onDestroy()
			{
				close();
			}
			
			@Override
			public void onZoomOut()
			{
				
			}
			
			@Override
			public void onZoomIn()
			{
				close();
			}
			
			@Override
			public void onNetChanged(String netType)
			{

			}

			@Override
			public void onEnterHome()
			{
				close();
			}
		});

	}
	
	/**
	 * Returns without doing anything when context or adData is null, and first closes any
	 * VivaPlayerInstance.mCurrentPlayerView. The listener does not go into the intent: it is
	 * stored in AdManager and read back in initData through getCurrentMediaShareListener.
	 */
	public static void forward(Context context, AdData adData, OnShareListener listener, int position)
	{
		if(context == null || adData == null) return;
		if (VivaPlayerInstance.mCurrentPlayerView != null)
		{
			VivaPlayerInstance.mCurrentPlayerView.close();
		}
		Intent intent = new Intent(context, MediaPlayActivity.class);
		intent.putExtra(INTENT_ADDATA, adData);
		intent.putExtra(INTENT_POSITION, position);
		AdManager.getInstance(context).setCurretMediaShareListener(listener);
		context.startActivity(intent);
	}
	
	@Override
	public void onBackPressed()
	{
		close();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Resume and pause are forwarded to the static player so that it follows the activity's
		// lifecycle.
		VivaPlayerInstance.onViewResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Calling close here means VivaPlayerInstance.onViewDestroy runs on every destroy, however
		// the activity was ended; the receiver is unregistered afterwards.
		close();
		unregisterReceiver(mHomeKeyEventReceiver);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		VivaPlayerInstance.onViewPause();
	}
	
	private void close()
	{
		// finish comes before the player teardown, and any exception from onViewDestroy is caught
		// and printed, so the activity still finishes.
		finish();
		try
		{
			VivaPlayerInstance.onViewDestroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Tells Home apart from other causes by the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS.
	 * Only the home key reason is acted on, and the recentapps branch does nothing.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver()
	{
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// TextUtils.equals handles a missing reason (null) without throwing.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY))
				{
					VivaPlayerInstance.onEnterHome();
				}
				else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG))
				{
					
				}
			}
		}
	};
}
