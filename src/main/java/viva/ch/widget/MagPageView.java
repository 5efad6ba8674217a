/*
 * Page indicator for a carousel. setCount changes the size and requests layout, while setSelected
 * only redraws. onMeasure and onDraw use the same row-width formula, so the dots fit the measured
 * box.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图的页码圆点：count 个圆点，选中的一个高亮
 */
public class MagPageView extends View {

    private int mCount;
    private int mSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    public MagPageView(Context context) {
        this(context, null);
    }

    public MagPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot radius of 3 dp and gap of 6 dp, converted to pixels once here.
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 6 * density;
    }

    public void setCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    public void setSelected(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count dots plus count-1 gaps, plus padding: 4 dots at density 2 give 4×12 +
        // 3×12 = 84 px, and zero dots give just the padding. resolveSize then fits the result to
        // the parent's spec.
        int width = (int) (mCount * mRadius * 2 + Math.max(0, mCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = mCount * mRadius * 2 + Math.max(0, mCount - 1) * mGap;
        // The row is centered on the full width without counting padding, and x starts at the
        // first dot's center.
        float x = (getWidth() - total) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // A selected index outside 0..count-1 leaves every dot gray.
            mPaint.setColor(i == mSelected ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += mRadius * 2 + mGap;
        }
    }
}
