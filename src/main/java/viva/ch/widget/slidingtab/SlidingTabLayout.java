/*
 * Builds a horizontally scrolling row of tabs inside an inner TabStrip, one per page of a
 * ViewPager's adapter, and keeps it in step with the pager through an internal
 * OnPageChangeListener. While the pager scrolls, the indicator slides between the current and next
 * tab and the row scrolls along with it. When a page is selected, the matching tab alone is marked
 * selected. Every pager callback is then forwarded to the listener set with
 * setOnPageChangeListener. Tabs are built only in setViewPager, so setCustomTabView and
 * setDistributeEvenly take effect at the next setViewPager call.
 */
package viva.ch.widget.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（标题取 PagerAdapter.getPageTitle），点击切页，
 * 当前页的标签被选中，其下画一条指示线（宽度由 setTabStripWidth 给出，0 为标签全宽），随滑动移动.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private final InternalViewPagerListener mInternalPageListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to at least the scroll view's width, so evenly distributed tabs
        // share the visible width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** 标签的布局及其中显示标题的 TextView 的 id */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Indicator colors cycle by tab index: with two colors, tabs 0 and 2 use the first and tab
        // 1 uses the second.
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * 0 or less draws the indicator at full tab width; a positive width narrows it only when the
     * tab is wider than that.
     */
    public void setTabStripWidth(int width) {
        mTabStrip.mIndicatorWidth = width;
        mTabStrip.invalidate();
    }

    /** 页面切换的监听，在标签栏自己的处理之后调用 */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs before rebuilding, and detaches from the previous pager so that
        // pager no longer drives this strip.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalPageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            // With a custom layout, the title view is looked up by id. If the id is not found,
            // tabTitleView is null and the tab shows no text.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                tabTitleView = new TextView(getContext());
                tabView = tabTitleView;
            }
            if (mDistributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share of the strip's width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tabView.setLayoutParams(lp);
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only changes the pager; the selection and indicator update come
                    // back through the internal listener.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
            // Sets the initial selection directly, since no onPageSelected call arrives for the
            // page already showing.
            tabView.setSelected(i == mViewPager.getCurrentItem());
        }
        // Places the indicator under the current tab straight away, without waiting for a scroll
        // callback.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // Scrolls so that the tab's left edge, moved by the same fraction of its width as the
        // pager's offset, lines up with the view's left. A tab at left 300 with width 100 and an
        // offset of 0.4 scrolls to 340.
        int targetScrollX = selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth());
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions that have no built tab are skipped here but are still forwarded to the
            // outer listener.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so onPageSelected can tell whether scroll callbacks are still moving the
            // indicator.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a scroll, onPageScrolled already moves the indicator. Only a selection made
            // while the pager is idle, when no scroll callbacks follow, is snapped here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Exactly one tab, the one at position, ends up selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /** 放标签的横排容器，在选中标签下画指示线 */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mThickness;
        private int[] mColors = { 0xFF33B5E5 };
        private int mIndicatorWidth;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // Needed so the LinearLayout calls onDraw and the indicator is drawn.
            setWillNotDraw(false);
            // The indicator is 2 dp thick, converted to pixels and truncated: a density of 3 gives
            // 6 px.
            mThickness = (int) (2 * context.getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // There is nothing to draw under if no tabs exist or the selected index has no tab.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }
            View selected = getChildAt(mSelectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // Interpolates toward the next tab by the scroll offset. If the current tab spans 0 to
            // 100 and the next spans 100 to 250, an offset of 0.5 gives 50 to 175.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
                right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
            }
            // Centres a fixed-width indicator inside the interpolated span. With a span of 50 to
            // 175 and a width of 40, it gives 92.5 to 132.5.
            if (mIndicatorWidth > 0 && right - left > mIndicatorWidth) {
                float center = (left + right) / 2f;
                left = center - mIndicatorWidth / 2f;
                right = center + mIndicatorWidth / 2f;
            }
            mPaint.setColor(mColors[mSelectedPosition % mColors.length]);
            // Drawn as a band along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
