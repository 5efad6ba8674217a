/*
 * Reports whether a view inside a ScrollView has scrolled fully out of sight. initData registers a
 * scroll-changed listener on the ScrollView's view tree and runs one check at once. Each check
 * works out the current state and calls the listener only when that state differs from the last
 * one reported.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 监视 ScrollView 中的一个视图：它滚出可见区域时报告 onViewShow（显示替代的悬浮视图），
 * 回到可见区域时报告 onViewGone
 */
public class ViewAllShowLinearLayout extends LinearLayout {

    public interface ViewSwitchListener {
        void onViewShow();

        void onViewGone();
    }

    private View mWatchedView;
    private ScrollView mScrollView;
    private ViewSwitchListener mListener;
    /**
     * Boxed so that null can mean nothing has been reported yet; this makes the first check always
     * notify.
     */
    private Boolean mShown;
    private ViewTreeObserver.OnScrollChangedListener mScrollListener;

    public ViewAllShowLinearLayout(Context context) {
        super(context);
    }

    public ViewAllShowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(View watchedView, ScrollView scrollView, ViewSwitchListener listener) {
        // Removes the listener from an earlier initData, so calling initData again does not stack
        // listeners or keep watching the old ScrollView.
        if (mScrollView != null && mScrollListener != null) {
            mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        }
        mWatchedView = watchedView;
        mScrollView = scrollView;
        mListener = listener;
        mShown = null;
        if (mScrollView == null) {
            return;
        }
        mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                check();
            }
        };
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
        // Immediate check, so the listener learns the starting state before any scroll.
        check();
    }

    private void check() {
        if (mWatchedView == null || mScrollView == null || mListener == null) {
            return;
        }
        Rect rect = new Rect();
        mScrollView.getHitRect(rect);
        // A view with zero height counts as visible, so a view that has not been laid out yet does
        // not trigger onViewShow.
        boolean visible = mWatchedView.getLocalVisibleRect(rect) || mWatchedView.getHeight() == 0;
        boolean show = !visible;
        // Only changes are reported. For example, scrolling the view out fires onViewShow once,
        // and further scrolling while it stays out fires nothing until it comes back.
        if (mShown == null || mShown != show) {
            mShown = show;
            if (show) {
                mListener.onViewShow();
            } else {
                mListener.onViewGone();
            }
        }
    }
}
