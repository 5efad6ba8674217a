/*
 * A ScrollView that tells a listener which way the finger is dragging, once per direction. A down
 * event seen in onInterceptTouchEvent resets the tracking fields, and onTouchEvent updates them on
 * each move, so both methods share preY, preDistance, criticalY and needNotify. The listener fires
 * only after the finger travels more than the touch slop from the point where the current
 * direction began.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ArticleScrollView extends ScrollView {

	private final static String TAG = "ArticleScrollView";
	private int mTouchSlop;
	float preY;
	float preDistance;
	float distance;
	/**
	 * Y where the current drag direction began; the slop test measures from here.
	 */
	float criticalY;
	/**
	 * Blocks repeat notifications until the direction reverses or a new gesture starts.
	 */
	boolean needNotify;

	private OnScrollStateChangedListener mOnScrollChangedListener;

	public void setOnScrollChangedListener(OnScrollStateChangedListener onScrollChangedListener) {
		this.mOnScrollChangedListener = onScrollChangedListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public interface OnScrollStateChangedListener {
		public void onScrollChanged(boolean isScrollingUp);
	}

	public ArticleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			preY = event.getY();
			preDistance = 0;
			// A new gesture starts with criticalY at the touch point and notification armed.
			criticalY = preY;
			needNotify = true;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float curY;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			curY = event.getY();
			// Signed step since the last move; positive means the finger moved down the screen.
			distance = curY - preY;
			if (distance != 0) {
				// direction reversed: restart measuring from the turning point
				if (distance * preDistance < 0) {
					criticalY = preY;
					needNotify = true;
				}
				// notify once per direction after moving past the touch slop
				float offset = curY - criticalY;
				// Example with a slop of 8: criticalY 100 and curY 110 give an offset of 10, so
				// the listener gets true and needNotify clears. Further downward moves stay silent
				// until a reversal resets criticalY.
				if (Math.abs(offset) > mTouchSlop && needNotify && mOnScrollChangedListener != null) {
					if (offset > 0) {
						mOnScrollChangedListener.onScrollChanged(true);
					} else {
						mOnScrollChangedListener.onScrollChanged(false);
					}
					needNotify = false;
				} 
				// Kept only for nonzero steps, so a zero-length move cannot erase the last
				// direction.
				preY = curY;
				preDistance = distance;
			}
			break;
		}

		return super.onTouchEvent(event);
	}
}
