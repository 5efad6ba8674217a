/*
 * Infers soft-keyboard changes from the layout's own height in onSizeChanged. It tracks the
 * tallest height seen, judges the keyboard shown when the current height falls more than 100 px
 * below that, and calls the listener only when that judgment flips.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘: 窗口因键盘弹出而变矮时报告 KEYBOARD_STATE_SHOW (-3), 恢复高度时报告
 * KEYBOARD_STATE_HIDE (-2). The tallest height seen is taken as the keyboard-less height.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_INIT = -1;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	public interface IOnKeyboardStateChangedListener {
		public void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener mListener;

	/**
	 * Tallest height seen so far; it only grows.
	 */
	private int mMaxHeight;

	/**
	 * Last state reported, so a repeated state is not reported again.
	 */
	private boolean mKeyboardShown;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > mMaxHeight) {
			mMaxHeight = h;
		}
		// 高度比最高时少了 100px 以上视为键盘弹出, 回到最高时视为收起
		boolean shown = mMaxHeight - h > 100;
		// oldh is 0 on the first sizing, which is only recorded, never reported.
		if (oldh == 0 || shown == mKeyboardShown) {
			return;
		}
		mKeyboardShown = shown;
		if (mListener != null) {
			mListener.onKeyboardStateChanged(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}
}
