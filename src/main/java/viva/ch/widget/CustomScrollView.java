/*
 * A ScrollView with over-scroll turned off that reports two kinds of events to one listener.
 * onScrollChanged passes on scroll changes that are more vertical than horizontal. Finger moves
 * are tracked in onTouchEventCoustomS: each step of more than 10 pixels is reported through
 * onTouchScrollChanged, then becomes the new start point. These drag reports are held back while
 * the view is at its top and its child is at least as tall as the view. onLayout keeps that
 * child-minus-view height up to date for the check.
 */
package viva.ch.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import viva.ch.util.Log;

/**
 * 此类描述的是：可监听滚动与触摸滑动的 ScrollView
 * ClassName:CustomScrollView
 */
public class CustomScrollView extends ScrollView {
    /**
     * The y where the current drag step began; 0 means no start has been recorded, and it is reset
     * on up.
     */
    private float startY = 0;
    private boolean vertical = false;
    private boolean isScrollBottomOrTop = false;

    @SuppressLint("NewApi")
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setOverScrollMode exists only from API level 9, hence the guard.
        if (Build.VERSION.SDK_INT >= 9) {
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Implement in the activity/fragment/view that you want to listen to the
     * scroll view
     */
    public static interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onTouchScrollChanged(int l, int t, int oldl, int oldt);
    }

    OnScrollChangedListener mOnScrollChangedListener;

    public void setOnScrollChangedListener(
            OnScrollChangedListener onScrollChangedListener) {
        this.mOnScrollChangedListener = onScrollChangedListener;
    }

    View childView = null;
    private CustomWebView cwv = null;
    private int hei = 0;

    public void setWebView(CustomWebView cwv) {
        this.cwv = cwv;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        childView = this.getChildAt(0);

        if (childView != null) {
            // The child's height minus this view's height, which is the scroll range. It is
            // negative when the content is shorter than the view.
            hei = childView.getHeight() - this.getHeight();
            if (cwv != null) {
                int hei = this.hei;
            }
        }
        Log.d("", "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view-relative y is passed in; the parameter name does not make it a raw screen
        // coordinate.
        onTouchEventCoustomS(event, event.getY());
        return super.onTouchEvent(event);
    }

    public void onTouchEventCoustomS(MotionEvent event, float rawY) {
        float y = rawY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = y;
                break;
            case MotionEvent.ACTION_UP:
                vertical = false;
                startY = 0;
                break;
            case MotionEvent.ACTION_MOVE:

                // At scrollY <= 0 drag reports stop only if the content is at least as tall as the
                // view; when it is shorter they go on even at the top.
                if (getScrollY() <= 0) {
                    if (hei < 0) {
                        isScrollBottomOrTop = false;
                    } else {
                        isScrollBottomOrTop = true;
                    }
                } else {
                    isScrollBottomOrTop = false;
                }
                if (mOnScrollChangedListener != null && !isScrollBottomOrTop) {
                    if (Math.abs(y - startY) > 10) {
                        // The callback gets the previous y as t and the current y as oldt.
                        // Starting at 200 and moving to 185 gives |-15| > 10, so it sends (0, 200,
                        // 0, 185) and 185 becomes the new start.
                        if (startY != 0) {
                            mOnScrollChangedListener.onTouchScrollChanged(0, (int) startY, 0, (int) y);
                        }
                        startY = y;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // A change counts as vertical only when the vertical move is strictly larger. For example,
        // t 300 from 280 with no horizontal move is vertical, and equal moves are not.
        vertical = Math.abs(t - oldt) > Math.abs(l - oldl) ? true : false;

        if (vertical && mOnScrollChangedListener != null)
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);

    }
}
