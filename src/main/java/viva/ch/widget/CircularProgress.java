/*
 * Draws a 270° arc whose start angle comes from the uptime elapsed since mStartTime, and requests
 * a redraw on every animation frame while mSpinning is true. stopSpinning makes onDraw return
 * early, which also ends the chain of redraws.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈: 一段圆弧绕圆心转动. 布局里出现时就在转, stopSpinning 后停住不画.
 */
public class CircularProgress extends View {

	/** 每秒转过的角度 */
	private static final float DEGREES_PER_SECOND = 360f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mOval = new RectF();

	private boolean mSpinning = true;

	/**
	 * Set at construction, so the spinner starts turning as soon as it is created.
	 */
	private long mStartTime = SystemClock.uptimeMillis();

	public CircularProgress(Context context) {
		super(context);
		init();
	}

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.parseColor("#F25C4D"));
	}

	public void startSpinning() {
		// An already spinning view keeps its phase; only a restart resets the clock.
		if (!mSpinning) {
			mSpinning = true;
			mStartTime = SystemClock.uptimeMillis();
		}
		invalidate();
	}

	public void stopSpinning() {
		mSpinning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mSpinning) {
			return;
		}
		// Stroke is 1/12 of the smaller side, at least 3 px, and the oval is inset by the full
		// stroke.
		float stroke = Math.max(3, Math.min(getWidth(), getHeight()) / 12f);
		mPaint.setStrokeWidth(stroke);
		mOval.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
				getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
		// Example: 1500 ms elapsed gives 1500 × 360 / 1000 = 540, which wraps to 180°.
		float angle = (SystemClock.uptimeMillis() - mStartTime) * DEGREES_PER_SECOND / 1000f % 360;
		canvas.drawArc(mOval, angle, 270, false, mPaint);
		// Schedules the next frame itself, so the spin continues only while onDraw keeps running.
		postInvalidateOnAnimation();
	}
}
