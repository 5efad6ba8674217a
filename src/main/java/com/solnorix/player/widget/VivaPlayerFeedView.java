/*
 * A feed list item that shows a video's cover image and duration text, with a start button on top.
 * Pressing start reports the item's position, its on-screen location measured below the status
 * bar, its size and its video to a PlayerFeedViewListener, which can then place a player over the
 * item. The item plays nothing itself, and without a listener the start button does nothing.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

public class VivaPlayerFeedView extends RelativeLayout {
	
	private View mRootView;
	
	private Context mContext;
	
	private ImageView mCoverIv;
	
	private ImageView mStartIv;
	
	private TextView mDurationTv;
	
	private PlayerFeedViewListener mListener;
	
	private VivaVideo mVideo;
	
	private int mPosition;
	
	public VivaPlayerFeedView(Context context) {
		super(context);
		mContext = context;
		initViews();
	}
	
	public VivaPlayerFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}
	
	private void initViews(){
		// Because the layout is inflated with no parent, its root's layout attributes are not
		// applied. addView then attaches it with default layout parameters.
		mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "player_feed_layout_view"), null);
		mCoverIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_cover"));
		mStartIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_start"));
		mDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
		
		mStartIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlay();
			}
		});
		
		mCoverIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		addView(mRootView);
		
	}
	
	private void startPlay(){
		if (mListener != null){
			int width = getWidth();
			int height = getHeight();
			Rect frame = new Rect();
			((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;

			int[] location = new int[2];
			getLocationOnScreen(location);
			int x = location[0];
			// The y value is relative to the area below the status bar. For example, a screen
			// location of 400 with frame.top 60 gives y = 340. mVideo is still null if no non-null
			// video has been set yet.
			int y = location[1] - statusBarHeight;
			
			mListener.onPlay(mPosition,x ,y  ,width ,height,mVideo);
		}
	}
	
	public void setVivaVideo(VivaVideo video){
		// A null video is ignored, and the previous video and views are kept.
		if (video == null){
			return;
		}
		
		mVideo = video;
		
		if (!StringUtils.getInstance().isNullOrEmpty(mVideo.videoCoverUrl)){
			mCoverIv.setVisibility(View.VISIBLE);
			Utils.setImageUrl(mContext, mVideo.videoCoverUrl, mCoverIv);
		} else {
			mCoverIv.setVisibility(View.INVISIBLE);
		}
		
		if (!StringUtils.getInstance().isNullOrEmpty(mVideo.videoDuration)){
			mDurationTv.setText(mVideo.videoDuration);
		} else {
			mDurationTv.setText("");
		}
		
	}
	
	/**
	 * The position is passed back unchanged in onPlay, so the listener can tell which feed item
	 * was tapped.
	 */
	public void setPosition(int position){
		mPosition = position;
	}

	public void setListener(PlayerFeedViewListener listener) {
		this.mListener = listener;
	}

	public interface PlayerFeedViewListener {
		public void onPlay(int position,int x, int y, int width, int height,VivaVideo video);
	}
	
}
