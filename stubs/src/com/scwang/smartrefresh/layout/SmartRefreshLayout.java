/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout, which no registry serves.
 * A small working pull-to-refresh layout written from the app's calls: it holds one content
 * view; pulling the content down past the header height, when the list inside it is at its top,
 * calls OnRefreshListener; pulling it up at the list's end (or scrolling the list to its last row)
 * calls OnLoadmoreListener. The header or footer
 * stays open until the app calls finishRefresh() / finishLoadmore().
 * autoRefresh() only opens the refreshing header: every caller invokes it from inside its own
 * refresh routine, right before sending the request.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTrigger;
    private final int mTouchSlop;

    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private int mState = IDLE;

    private float mDownY;
    private boolean mDragging;
    private float mOffset;

    private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher =
            new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = getScrollable();
            // A list scrolled to its last row loads more, as the real layout does by default.
            if (mState == IDLE && !mDragging && mEnableLoadmore && mLoadmoreListener != null
                    && content != null && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                startLoadmore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrigger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = indicator(context, Gravity.TOP);
        mFooter = indicator(context, Gravity.BOTTOM);
    }

    private TextView indicator(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, mTrigger, gravity));
        return view;
    }

    /**
     * The view whose scroll position decides whether a drag pulls the header or footer: the first
     * list or scrolling view inside the content, else the content itself.
     */
    private View getScrollable() {
        View content = getContent();
        List<View> queue = new ArrayList<View>();
        if (content != null) {
            queue.add(content);
        }
        while (!queue.isEmpty()) {
            View view = queue.remove(0);
            if (view.getVisibility() == VISIBLE && (view instanceof AbsListView
                    || view instanceof ScrollView || view instanceof ScrollingView)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return content;
    }

    /** The first child that the layout file put here. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == REFRESHING) {
            mState = IDLE;
            moveTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (mState == LOADING) {
            mState = IDLE;
            moveTo(0);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mState != IDLE || !mEnableRefresh) {
            return false;
        }
        mState = REFRESHING;
        mHeader.setText("正在刷新...");
        moveTo(mTrigger);
        return true;
    }

    private void startRefresh() {
        mState = REFRESHING;
        mHeader.setText("正在刷新...");
        moveTo(mTrigger);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        if (!mEnableLoadmore || mLoadmoreListener == null) {
            moveTo(0);
            return;
        }
        mState = LOADING;
        mFooter.setText("正在加载...");
        moveTo(-mTrigger);
        mLoadmoreListener.onLoadmore(this);
    }

    /** Shifts the content by offset (down > 0, up < 0) and shows the header or footer in the gap. */
    private void moveTo(float offset) {
        mOffset = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        mHeader.setVisibility(offset > 0 ? VISIBLE : GONE);
        mHeader.setTranslationY(offset - mTrigger);
        mFooter.setVisibility(offset < 0 ? VISIBLE : GONE);
        mFooter.setTranslationY(mTrigger + offset);
    }

    /** Starts a drag when the finger has moved past the slop toward an edge the content has reached. */
    private boolean beginDrag(float dy) {
        if (mState != IDLE) {
            return false;
        }
        View content = getScrollable();
        if (dy > mTouchSlop && mEnableRefresh
                && (content == null || !content.canScrollVertically(-1))) {
            mDragging = true;
        } else if (dy < -mTouchSlop && mEnableLoadmore
                && (content == null || !content.canScrollVertically(1))) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return mDragging || beginDrag(ev.getY() - mDownY);
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mDragging || beginDrag(dy)) {
                    // Half the finger's travel, no further than one and a half header heights.
                    float offset = Math.max(-mTrigger * 1.5f, Math.min(mTrigger * 1.5f, dy / 2));
                    mHeader.setText(offset >= mTrigger ? "释放立即刷新" : "下拉刷新");
                    mFooter.setText(offset <= -mTrigger ? "释放立即加载" : "上拉加载更多");
                    moveTo(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= mTrigger) {
                        startRefresh();
                    } else if (mOffset <= -mTrigger) {
                        startLoadmore();
                    } else {
                        moveTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
        super.onDetachedFromWindow();
    }
}
