/*
 * An ImageView that keeps its own Matrix and scale factor. Pinches change both through the
 * ScaleGestureDetector, one-finger moves pan only while zoomed in, and a new drawable or size
 * resets both to a centred fit. mScale stays between 1 and MAX_SCALE, and at 1 resetMatrix
 * rebuilds the matrix so the image returns exactly to its fitted place. After each touch event,
 * the enclosing ViewPager, if one is set, is told whether it may take the gesture.
 */
package viva.ch.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片。放大时拦截翻页，让拖动只移动图片；
 * 缩回原大小后翻页手势重新交给 ViewPager。
 */
public class ImageViewTouch extends ImageView {

    /**
     * The upper bound of mScale, measured against the fitted size rather than the image's pixel
     * size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private ViewPager mViewPager;
    /**
     * 1 means the fitted size from resetMatrix.
     */
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The requested scale is clamped first, and the factor actually applied is worked
                // out from the clamped value. At mScale 3.5, a pinch factor of 2 aims at 7, is
                // clamped to 4, and the matrix is scaled by 4 / 3.5, about 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                factor = target / mScale;
                mScale = target;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // At the minimum scale, any pan or rounding drift is thrown away by fitting the
                // image again.
                if (mScale == 1f) {
                    resetMatrix();
                }
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    /** 设置所在的 ViewPager，放大时阻止它翻页 */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call setImageDrawable before this class's field
        // initializers run, while mMatrix is still null.
        if (mMatrix == null) {
            return;
        }
        mScale = 1f;
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScale = 1f;
        resetMatrix();
    }

    /** 图片等比缩放并居中显示 */
    private void resetMatrix() {
        Drawable d = getDrawable();
        mMatrix.reset();
        // Without a drawable, a laid-out size or an intrinsic size, the matrix stays the identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // For example, a 200x100 image in a 400x400 view gives s = min(2, 4) = 2. It is drawn
            // 400x200 and shifted down by (400 - 200) / 2 = 100.
            float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            mMatrix.postScale(s, s);
            mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
        }
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects the current pinch.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch, so a two-finger gesture only scales.
                if (mScale > 1f && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the anchor moves to a finger that stays down: index 1 if
                // index 0 lifted, otherwise index 0. This keeps the next move from jumping.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            default:
                break;
        }
        if (mViewPager != null) {
            // While the image is zoomed in or touched with more than one finger, the pager may not
            // take the gesture. Back at scale 1 with one finger, the pager may page again.
            mViewPager.requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }
}
