/*
 * One centred ImageView whose drawable follows the state, plus a rotation used only while loading.
 * setState swaps the drawable and always stops any rotation, so start must be called again after
 * switching back to loading.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solnorix.utils.Utils;

/**
 * 播放器状态图标：0 加载中（转动的进度图），1 已暂停（显示播放图标），2 播放中（显示暂停图标）
 */
public class CustomerPlayerStateView extends FrameLayout {

	public static final int STATE_LOADING = 0;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_PLAYING = 2;

	private ImageView mImageView;
	private int mProgressResource;
	private int mState = STATE_LOADING;
	/**
	 * Built once in init and reused by every start: one turn per second about the image centre,
	 * repeating until cleared.
	 */
	private RotateAnimation mRotate;

	public CustomerPlayerStateView(Context context) {
		super(context);
		init();
	}

	public CustomerPlayerStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mImageView = new ImageView(getContext());
		addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotate.setDuration(1000);
		mRotate.setRepeatCount(Animation.INFINITE);
		mRotate.setInterpolator(new LinearInterpolator());
	}

	/**
	 * 加载中状态使用的图片
	 */
	public void setProgressResource(int resId) {
		mProgressResource = resId;
		// In any other state the resource is only kept for the next switch to loading.
		if (mState == STATE_LOADING) {
			mImageView.setImageResource(resId);
		}
	}

	public void setState(int state) {
		mState = state;
		mImageView.clearAnimation();
		if (state == STATE_LOADING) {
			mImageView.setImageResource(mProgressResource);
		} else if (state == STATE_PAUSED) {
			mImageView.setImageResource(Utils.getDrawableId(getContext(), "player_start"));
		} else {
			mImageView.setImageResource(Utils.getDrawableId(getContext(), "player_pause"));
		}
	}

	public int getState() {
		return mState;
	}

	/**
	 * 开始转动（加载中）
	 */
	public void start() {
		// Ignored outside the loading state, so a pause or play icon never spins.
		if (mState == STATE_LOADING) {
			mImageView.startAnimation(mRotate);
		}
	}

	public void stop() {
		mImageView.clearAnimation();
	}
}
