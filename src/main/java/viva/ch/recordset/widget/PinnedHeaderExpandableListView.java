/*
 * Keeps the header of the current group drawn over the top of an expandable list while it scrolls,
 * and slides and fades it out as the next group reaches it. On each scroll and layout, the list
 * maps the first visible flat position to a group and child, asks the adapter for a header state
 * and places the header view to match. The header is measured and laid out here but never added as
 * a child, so dispatchDraw paints it by hand and dispatchTouchEvent turns taps on it into a group
 * click. None of this runs unless the adapter also implements HeaderAdapter.
 */
package viva.ch.recordset.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表：滚动时当前分组的头部固定在列表顶部，下一个分组到来时被顶上去。
 * 头部视图由 setHeaderView 给出，由适配器（HeaderAdapter）决定状态并填充内容；点击固定的头部等于点击该分组。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * 提供固定头部的适配器
	 */
	public interface HeaderAdapter {
		/** 不显示 */
		int PINNED_HEADER_GONE = 0;
		/** 固定显示 */
		int PINNED_HEADER_VISIBLE = 1;
		/** 被下一个分组顶上去 */
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * 列表顶部是 groupPosition 分组的第 childPosition 行（-1 为分组行本身，分组为 -1 表示不在任何分组）时头部的状态
		 */
		int getHeaderState(int groupPosition, int childPosition);

		/**
		 * 按分组填充头部，alpha 为 0-255 的透明度
		 */
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * Called from headerClicked with 1 when the group is expanded after the click and with 0
		 * when it is collapsed.
		 */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	/**
	 * Full opacity passed to configureHeader; the pushed-up case scales it down linearly as the
	 * header slides away.
	 */
	private static final int MAX_ALPHA = 255;

	private View mHeaderView;
	/**
	 * Set by configureHeaderView and read by drawing and touch handling; false means the header is
	 * neither drawn nor catches touches.
	 */
	private boolean mHeaderViewVisible;
	/**
	 * Measured size cached in onMeasure and reused whenever the header is laid out at a new
	 * vertical offset.
	 */
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private HeaderAdapter mAdapter;
	private OnScrollListener mScrollListener;
	/**
	 * True from an ACTION_DOWN inside the header until the matching up or cancel, so the whole
	 * gesture is kept away from the rows.
	 */
	private boolean mHeaderTouched;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Calls super directly because the override below only stores a caller's listener; the
		// list stays the real scroll listener and passes each event on.
		super.setOnScrollListener(this);
		setGroupIndicator(null);
	}

	/**
	 * 设置固定在顶部的头部视图
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			// The header is never attached to the list, so it gets layout params here for
			// measureChild to read: full width, natural height.
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setFadingEdgeLength(0);
		}
		// Forces onMeasure and onLayout to run, so the new header is sized and placed.
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves mAdapter null, which keeps the header hidden in
		// configureHeaderView.
		mAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the listener; scroll events still reach this view first and are forwarded
		// from onScrollStateChanged and onScroll.
		mScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs, so its MATCH_PARENT width follows the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// A layout pass can move rows without a scroll callback, so the header state is
			// refreshed here as well.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * 按列表顶部的位置更新固定头部
	 */
	public void configureHeaderView(int position) {
		// Without a header, a HeaderAdapter or any adapter at all there is nothing to pin.
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null) {
			mHeaderViewVisible = false;
			return;
		}
		// Group rows give child -1, and positions outside any group give group -1; the adapter
		// decides the state for each case.
		long packed = getExpandableListPosition(position);
		int groupPosition = getPackedPositionGroup(packed);
		int childPosition = getPackedPositionChild(packed);
		int state = mAdapter.getHeaderState(groupPosition, childPosition);
		switch (state) {
		case HeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
			// Lays the header out again only when an earlier push-up left it offset, instead of on
			// every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// In the pushed-up state, the bottom of the first visible row is the edge the next
			// group pushes against.
			View firstView = getChildAt(0);
			if (firstView == null) {
				mHeaderViewVisible = false;
				break;
			}
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y = 0;
			int alpha = MAX_ALPHA;
			// The headerHeight > 0 check avoids dividing by zero before the header has been laid
			// out. Example: with a header 100 px tall and the first row's bottom at 40, y = -60
			// and alpha = 255 * 40 / 100 = 102. Once the bottom is at or below the header height,
			// the header stays at 0 with full alpha.
			if (headerHeight > 0 && bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			}
			mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, alpha);
			// The header is moved by changing its own bounds rather than the canvas, so the touch
			// test in dispatchTouchEvent sees the same position.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		default:
			mHeaderViewVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so it covers them; because the header is not a child, it has to be
		// drawn explicitly.
		if (mHeaderViewVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderViewVisible && mHeaderView != null) {
			// Hit test against the header's current bounds, which move upwards while it is being
			// pushed.
			boolean inHeader = ev.getX() <= mHeaderViewWidth && ev.getY() >= mHeaderView.getTop()
					&& ev.getY() <= mHeaderView.getBottom();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records whether the gesture began on the header; returning true keeps the down
				// event from reaching the rows underneath.
				mHeaderTouched = inHeader;
				if (inHeader) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A click only counts when the finger also lifts inside the header; lifting
				// elsewhere still ends and swallows the gesture.
				if (mHeaderTouched) {
					mHeaderTouched = false;
					if (inHeader) {
						headerClicked();
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mHeaderTouched) {
					mHeaderTouched = false;
					return true;
				}
				break;
			default:
				// Move events and any other events of a header gesture are swallowed as well.
				if (mHeaderTouched) {
					return true;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 点击固定头部：交给分组点击处理（可被 OnGroupClickListener 拦截），收起时回到该分组
	 */
	private void headerClicked() {
		// Uses the group at the top of the list, the same one configureHeaderView pinned.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = getPackedPositionGroup(packed);
		if (groupPosition < 0) {
			return;
		}
		// performItemClick needs the flat position of the group row itself, even when that row has
		// scrolled out of view.
		int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
		// Compared with the state after the click to find out whether the click collapsed the
		// group.
		boolean wasExpanded = isGroupExpanded(groupPosition);
		performItemClick(mHeaderView, flatPosition, getExpandableListAdapter().getGroupId(groupPosition));
		boolean expanded = isGroupExpanded(groupPosition);
		if (mAdapter != null) {
			mAdapter.setGroupClickStatus(groupPosition, expanded ? 1 : 0);
		}
		// Only a collapse moves the list: selecting the group puts its row back at the top instead
		// of whatever followed its removed children.
		if (wasExpanded && !expanded) {
			setSelectedGroup(groupPosition);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header is updated before the outer listener hears about the scroll.
		configureHeaderView(firstVisibleItem);
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
