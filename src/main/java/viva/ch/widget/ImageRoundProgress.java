/*
 * Draws a percentage as a white arc over a faint full ring, with the number in the middle.
 * setProgress clamps the value and invalidates, and onDraw derives every size from the smaller
 * side of the view.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 大图下载进度: 圆环按百分比 (0..100) 画出, 中间写百分数.
 */
public class ImageRoundProgress extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mOval = new RectF();

	private int mProgress;

	public ImageRoundProgress(Context context) {
		super(context);
	}

	public ImageRoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 进度, 超出 0..100 的值按边界算 */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is one fifteenth of the smaller side, at least 2 px, and the radius leaves
		// room for it: a 150 px square gives a 10 px stroke and a 65 px radius.
		float size = Math.min(getWidth(), getHeight());
		float stroke = Math.max(2, size / 15f);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = size / 2f - stroke;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.parseColor("#66FFFFFF"));
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The arc starts at the top (-90 degrees) and sweeps 3.6 degrees per percent, so 25 sweeps
		// 90 degrees clockwise.
		canvas.drawArc(mOval, -90, mProgress * 360 / 100f, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(r * 0.6f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline by half of descent plus ascent centers the text vertically on cy.
		canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
