/*
 * Progress overlay: a translucent black fill, a gray ring with a white arc for the percentage, and
 * centered status or percent text. The setters store progress, max and text state, and onDraw
 * turns progress over max into a whole percent that drives both the arc and the text. setProgress
 * redraws through postInvalidate, which may be called from a non-UI thread.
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
 * 下载封面上的圆形进度：半透明底、进度圆弧，中间显示百分比或状态文字
 */
public class RoundProgress extends View {

    private int mMax = 100;
    private int mProgress;
    private String mTextStatus;
    private boolean mShowTextProgress = true;
    /**
     * An id string that callers store and read back; drawing does not use it.
     */
    private String mMagId = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0; with max 0 the percent is always 0.
        mMax = max > 0 ? max : 0;
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setProgress(int progress) {
        // Clamped below at 0, and above at max only when max is positive.
        if (progress < 0) {
            progress = 0;
        }
        if (mMax > 0 && progress > mMax) {
            progress = mMax;
        }
        mProgress = progress;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /** 状态文字（等待、暂停、失败）；null 时显示百分比 */
    public void setTextStatus(String status) {
        mTextStatus = status;
    }

    public void showTextProgress() {
        mShowTextProgress = true;
    }

    public void hideTextProgress() {
        mShowTextProgress = false;
    }

    public String getMagId() {
        return mMagId;
    }

    public void setMagId(String magId) {
        mMagId = magId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Covers the whole view with translucent black before the ring is drawn.
        canvas.drawColor(0x88000000);
        // The ring radius is a quarter of the smaller side, with a stroke of one fifth of that
        // radius: a 200×160 view gives radius 40 and stroke 8.
        float radius = Math.min(w, h) / 4f;
        float cx = w / 2f;
        float cy = h / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius / 5);
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setColor(Color.WHITE);
        // Multiplying in long keeps large values from overflowing: 30,000,000 of 40,000,000 gives
        // 75, where the int product 3,000,000,000 would overflow. The percent is truncated, so 999
        // of 1000 shows 99.
        int percent = mMax > 0 ? (int) (mProgress * 100L / mMax) : 0;
        canvas.drawArc(mOval, -90, 360f * percent / 100, false, mPaint);

        // A status string takes priority over the percent; with no status and text progress
        // hidden, no text is drawn.
        String text = mTextStatus;
        if (text == null && mShowTextProgress) {
            text = percent + "%";
        }
        if (text != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setTextSize(radius / 2);
            float tw = mPaint.measureText(text);
            // Centered horizontally by its measured width, with the baseline radius/5 below the
            // center.
            canvas.drawText(text, cx - tw / 2, cy + radius / 5, mPaint);
        }
    }
}
