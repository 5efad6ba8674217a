/*
 * Adds long-press drag reordering to FlowLayout. A down on a child records its index and schedules
 * mLongPress; moving past the touch slop, or lifting before the timeout, cancels it. When
 * mLongPress fires it reports PRESS to the focus listener. If isEdite is set and the child is not
 * among the first mNoSwapNum, it also starts a drag: the child turns half transparent, the parent
 * stops intercepting, and this view takes over the touch stream. Each move onto another movable
 * child calls FlowItemAdapter.exchange, and the dragged index follows the finger.
 */
package viva.ch.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import viva.ch.widget.IListener.IGotFocusListener;

/**
 * 可拖动排序的流式布局（已订阅的标签）。长按报告 PRESS（页面进入编辑状态）；
 * 编辑状态下按住前 noSwapNum 个以外的标签拖到另一个可移动标签上，两者在数据中换位。
 */
public class DragFlowLayout extends FlowLayout {

    /** 与 BookGridView 相同的焦点状态 */
    private static final int PRESS = 2;

    /** 是否处于编辑状态，由页面设置 */
    public boolean isEdite = false;

    private int mNoSwapNum = 0;
    private IGotFocusListener mFocusListener;
    private int mDragPosition = -1;
    private boolean mDragging = false;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            if (mFocusListener != null) {
                mFocusListener.OnGotFocusListener(PRESS);
            }
            // Equivalent to mDragPosition >= mNoSwapNum. PRESS is reported even when no drag
            // starts, for example on a long press of a fixed tag.
            if (isEdite && mDragPosition > mNoSwapNum - 1) {
                mDragging = true;
                View child = getChildAt(mDragPosition);
                if (child != null) {
                    child.setAlpha(0.5f);
                }
                // Keeps a scrolling parent from taking the moves that follow.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public DragFlowLayout(Context context) {
        this(context, null);
    }

    public DragFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 头部不可拖动的标签个数 */
    public void setNoSwapNum(int noSwapNum) {
        mNoSwapNum = noSwapNum;
    }

    public void setFocusListener(IGotFocusListener listener) {
        mFocusListener = listener;
    }

    /** 结束正在进行的拖动（删除或添加标签后调用） */
    public void removeDragImage() {
        removeCallbacks(mLongPress);
        if (mDragPosition >= 0 && mDragPosition < getChildCount()) {
            getChildAt(mDragPosition).setAlpha(1f);
        }
        mDragging = false;
        mDragPosition = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Yields -1 when the down lands between children, in which case no long press is
                // scheduled.
                mDragPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mDragPosition >= 0) {
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag is under way, moves are no longer tested against the slop.
                if (!mDragging && (Math.abs(ev.getX() - mDownX) > mTouchSlop
                        || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    removeCallbacks(mLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    removeCallbacks(mLongPress);
                } else {
                    removeDragImage();
                    // If the long press fired and the finger lifts before moving, returning true
                    // makes the child get a cancel instead of a click.
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning true once dragging sends the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Skips empty space (-1, whenever mNoSwapNum is 0 or more), fixed tags, and the
                // dragged tag itself.
                if (target >= mNoSwapNum && target != mDragPosition && mAdapter instanceof FlowItemAdapter) {
                    ((FlowItemAdapter) mAdapter).exchange(mDragPosition, target);
                    // exchange rebuilt every child, so the new view at target gets the
                    // half-transparent look again. With mNoSwapNum 1, dragging index 3 over index
                    // 1 moves the item to 1, and the drag continues from 1.
                    mDragPosition = target;
                    View child = getChildAt(mDragPosition);
                    if (child != null) {
                        child.setAlpha(0.5f);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeDragImage();
                break;
            default:
                break;
        }
        return true;
    }
}
