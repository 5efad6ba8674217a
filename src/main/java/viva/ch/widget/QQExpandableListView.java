/*
 * ExpandableListView that draws a pinned group header over its rows. The header view from
 * setHeaderView is measured and laid out with the list. configureHeaderView then asks the adapter,
 * if it implements AphoneTreeHeaderAdapter, for the state of the first visible row, and places the
 * header at the top or pushed up. dispatchDraw repeats that step on every draw and paints the
 * header after the rows, so it follows scrolling and stays on top.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题悬停在顶部的 ExpandableListView。适配器实现 AphoneTreeHeaderAdapter，
 * 告诉列表当前位置的标题状态并填充悬停的标题视图。
 */
public class QQExpandableListView extends ExpandableListView {

    public interface AphoneTreeHeaderAdapter {
        /** 标题不显示 */
        int PINNED_HEADER_GONE = 0;
        /** 标题停在顶部 */
        int PINNED_HEADER_VISIBLE = 1;
        /** 标题被下一组推上去 */
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * Returns one of the three PINNED_HEADER constants for the first visible row;
         * childPosition is -1 when that row is a group row.
         */
        int getTreeHeaderState(int groupPosition, int childPosition);

        /**
         * Fills the header view for the given group; this class always passes an alpha of 255.
         */
        void configureTreeHeader(View headerView, int groupPosition, int childPosition, int alpha);

        int getHeadViewClickStatus(int groupPosition);

        void onHeadViewClick(int groupPosition, int status);
    }

    private View mHeaderView;
    /**
     * Set by configureHeaderView; dispatchDraw draws the header only when this is true.
     */
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;

    public QQExpandableListView(Context context) {
        super(context);
    }

    public QQExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QQExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These layout params give the header full width and content height, which measureChild needs.
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        if (view != null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, so the header spans the list's width.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Placed at the top first; configureHeaderView may then move it up.
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            configureHeaderView();
        }
    }

    private void configureHeaderView() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // No header shows when there is no header view, when the adapter lacks the interface, or
        // when no rows are laid out.
        if (mHeaderView == null || !(adapter instanceof AphoneTreeHeaderAdapter) || getChildCount() == 0) {
            mHeaderVisible = false;
            return;
        }
        // The first visible flat position is turned into a packed group/child pair; a negative
        // group means that row belongs to no group.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        if (group < 0) {
            mHeaderVisible = false;
            return;
        }
        AphoneTreeHeaderAdapter treeAdapter = (AphoneTreeHeaderAdapter) adapter;
        int state = treeAdapter.getTreeHeaderState(group, child);
        if (state == AphoneTreeHeaderAdapter.PINNED_HEADER_GONE) {
            mHeaderVisible = false;
            return;
        }
        treeAdapter.configureTreeHeader(mHeaderView, group, child, 255);
        int y = 0;
        // While the next group pushes up, y follows the first row's bottom: with a 60 px header
        // and that bottom at 40, y is -20 and the header slides 20 px off the top. Once the bottom
        // is at 60 or below, y stays 0.
        if (state == AphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP) {
            View first = getChildAt(0);
            int bottom = first.getBottom();
            if (bottom < mHeaderHeight) {
                y = bottom - mHeaderHeight;
            }
        }
        mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
        mHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the header covers them, and configured again here so scrolling
        // moves it without a layout pass.
        super.dispatchDraw(canvas);
        if (mHeaderView != null) {
            configureHeaderView();
            if (mHeaderVisible) {
                drawChild(canvas, mHeaderView, getDrawingTime());
            }
        }
    }
}
