/*
 * Stand-in for ObservableExpandableListView, which the served android-observablescrollview 1.6.0
 * does not have: an ExpandableListView that reports its scrolling to ObservableScrollViewCallbacks
 * like the library's ObservableListView (scroll position from the first visible row's top).
 */
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class ObservableExpandableListView extends ExpandableListView implements Scrollable {

    private ObservableScrollViewCallbacks mCallbacks;
    private ViewGroup mTouchInterceptionViewGroup;
    private OnScrollListener mOriginalScrollListener;
    private int mScrollY;
    private int mPrevScrollY;
    private boolean mFirstScroll;
    private boolean mDragging;

    public ObservableExpandableListView(Context context) {
        this(context, null);
    }

    public ObservableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOriginalScrollListener != null) {
                    mOriginalScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOriginalScrollListener != null) {
                    mOriginalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                onScrollChanged();
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOriginalScrollListener = l;
    }

    private void onScrollChanged() {
        if (mCallbacks == null || getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        // Every row is taken to be as tall as the first visible one. The library's
        // ObservableListView instead sums the row heights it has recorded, so rows of mixed
        // height, such as groups and children, give only a rough position here.
        mScrollY = getFirstVisiblePosition() * first.getHeight() - first.getTop();
        if (mScrollY != mPrevScrollY) {
            mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
            mFirstScroll = false;
            mPrevScrollY = mScrollY;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = mDragging = true;
            mCallbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
                mCallbacks.onUpOrCancelMotionEvent(mScrollY > mPrevScrollY ? ScrollState.UP
                        : mScrollY < mPrevScrollY ? ScrollState.DOWN : ScrollState.STOP);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        // The view group is only stored here. The library's ObservableListView hands drags on to
        // it, but this view does not.
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public void scrollVerticallyTo(int y) {
        View first = getChildAt(0);
        if (first != null && first.getHeight() > 0) {
            setSelection(y / first.getHeight());
        }
    }

    @Override
    public int getCurrentScrollY() {
        return mScrollY;
    }
}
