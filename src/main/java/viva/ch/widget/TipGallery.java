/*
 * Auto-advancing Gallery. A single Runnable on a main-looper Handler re-posts itself every
 * INTERVAL milliseconds and steps right by feeding onKeyDown a DPAD_RIGHT, but only while mRunning
 * is set and mCancelled is clear. A finger down pauses the timer, and lifting the finger restarts
 * it unless the timer was cancelled. Detaching also pauses it. Each fling becomes exactly one left
 * or right key step.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 轮播图：定时自动翻到下一张（startTimer / stopTimer 暂停 / cancelTimer 取消），
 * 一次手势只翻一张。
 */
@SuppressWarnings("deprecation")
public class TipGallery extends Gallery {

	/** 自动翻页的间隔 */
	private static final long INTERVAL = 4000;

	/**
	 * A main-looper handler makes the step run on the UI thread whichever thread calls startTimer.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning;
	/**
	 * mRunning stops a second runnable from being posted. mCancelled keeps a touch release from
	 * restarting a timer that was cancelled.
	 */
	private boolean mCancelled;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// Both flags are checked again on each run, so a paused or cancelled timer stops
			// re-posting itself.
			if (!mRunning || mCancelled) {
				return;
			}
			// With zero or one item no step is taken, but the loop keeps re-posting, so items
			// added later start advancing without another startTimer.
			if (getCount() > 1) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public TipGallery(Context context) {
		super(context);
	}

	public TipGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TipGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 准备轮播：开始计时（位置由调用方 setSelection 决定）
	 */
	public void init() {
		mCancelled = false;
		startTimer();
	}

	/** 开始（继续）自动翻页 */
	public void startTimer() {
		mCancelled = false;
		// mCancelled is cleared before this check. Returning early when already running keeps
		// repeated calls from queuing a second runnable, which would double the pace.
		if (mRunning) {
			return;
		}
		mRunning = true;
		mHandler.postDelayed(mNext, INTERVAL);
	}

	/** 暂停自动翻页 */
	public void stopTimer() {
		mRunning = false;
		mHandler.removeCallbacks(mNext);
	}

	/** 取消自动翻页，直到再次 startTimer / init */
	public void cancelTimer() {
		stopTimer();
		mCancelled = true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 一次手势只翻一张
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A positive velocityX is a swipe to the right, which moves back one item (DPAD_LEFT).
		// Returning true consumes the fling, so Gallery's own fling, which can pass several items,
		// never runs.
		onKeyDown(keyCode, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Finger down pauses. Up or cancel restarts the timer, unless cancelTimer was called.
		if (action == MotionEvent.ACTION_DOWN) {
			stopTimer();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (!mCancelled) {
				startTimer();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		// This only pauses the timer. Nothing here restarts it on reattach, so the host must call
		// startTimer or init again.
		stopTimer();
		super.onDetachedFromWindow();
	}
}
