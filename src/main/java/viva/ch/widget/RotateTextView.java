/*
 * Text view drawn rotated a quarter turn counterclockwise: onMeasure swaps width and height, and
 * onDraw rotates the canvas before drawing the text layout.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 竖排的文字 (时间轴上的时间): 文字逆时针转 90 度画出, 宽高互换.
 */
public class RotateTextView extends TextView {

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are passed swapped, so the text is laid out along the view's height, and the
		// result is then swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Moving to the bottom and rotating -90 makes the text run upward from the bottom-left,
		// and the padding offset is applied in the rotated frame. super.onDraw is not called, so
		// only the text layout is painted.
		canvas.translate(0, getHeight());
		canvas.rotate(-90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
