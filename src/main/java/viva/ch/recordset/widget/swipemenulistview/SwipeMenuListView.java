/*
 * Adds swipe-to-reveal menus to an XListView by wrapping the caller's adapter so each row becomes
 * a SwipeMenuLayout, which holds the row's content plus a menu built once per new row from its
 * view type. onTouchEvent tracks each gesture in a small state machine: a clearly horizontal drag
 * on a row with a menu scrolls that row, a vertical drag is left to the list, and a touch while a
 * menu is open only closes it. Releasing past half the menu width opens the menu and records it in
 * mOpenedLayout, the single open row shared by touch handling, menu clicks and view recycling.
 */
package viva.ch.recordset.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.WrapperListAdapter;

import java.util.List;

import viva.ch.widget.XListView;

/**
 * 可侧滑出菜单的下拉刷新列表：每一行左滑露出 SwipeMenuCreator 为该行 view type 建立的菜单，
 * 点击菜单项回调 OnMenuItemClickListener（position 为适配器中的位置，index 为菜单项序号）。
 * 同一时间只有一行的菜单打开；触摸别处先收起它。
 */
public class SwipeMenuListView extends XListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Gesture states: undecided, horizontal swipe of a row, vertical scroll left to the list, and
	 * a gesture used up closing an open menu.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_X = 1;
	private static final int TOUCH_Y = 2;
	private static final int TOUCH_SWALLOW = 3;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	/**
	 * Minimum drag distance before a gesture is classed as horizontal or vertical.
	 */
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Row scroll offset at touch down, so a drag continues from where a half-open row already was.
	 */
	private int mDownScrollX;
	private int mTouchState = TOUCH_NONE;
	/**
	 * Row under the current touch down; null when the touch hits no row or a view that is not a
	 * SwipeMenuLayout.
	 */
	private SwipeMenuLayout mTouchLayout;
	/**
	 * The one row whose menu was opened; cleared when it is closed, when one of its items is
	 * clicked, or when its layout is reused for a position.
	 */
	private SwipeMenuLayout mOpenedLayout;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Each non-null adapter is wrapped; the original stays reachable through
		// getWrappedAdapter.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/**
	 * 收起打开的菜单
	 */
	public void closeMenu() {
		if (mOpenedLayout != null) {
			// Animates the row closed but forgets it at once, so a new gesture no longer treats it
			// as open.
			mOpenedLayout.smoothClose();
			mOpenedLayout = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_NONE;
			// pointToPosition gives -1 off the rows; getChildAt then gets an out-of-range index
			// and returns null, which leaves mTouchLayout null.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View child = getChildAt(position - getFirstVisiblePosition());
			mTouchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
			if (mOpenedLayout != null && mOpenedLayout.isOpen()) {
				// 有打开的菜单时，这次触摸只用来收起它
				closeMenu();
				// In the swallow state, every later event of this gesture returns true without
				// reaching the list, so no click or scroll happens.
				mTouchState = TOUCH_SWALLOW;
				return true;
			}
			// Only read once the gesture turns horizontal.
			mDownScrollX = mTouchLayout == null ? 0 : mTouchLayout.getScrollX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mTouchState == TOUCH_SWALLOW) {
				return true;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mTouchState == TOUCH_NONE) {
				// A horizontal swipe needs the drag to pass the slop, be wider than it is tall and
				// start on a row that has a menu. Otherwise a vertical drag past the slop hands
				// the gesture to the list until it ends.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mTouchLayout != null
						&& mTouchLayout.hasMenu()) {
					mTouchState = TOUCH_X;
					cancelSuper(ev);
				} else if (Math.abs(dy) > mTouchSlop) {
					mTouchState = TOUCH_Y;
				}
			}
			if (mTouchState == TOUCH_X) {
				// Dragging left gives a negative dx and a larger scroll. Example: with a down
				// offset of 0, dx -80 scrolls to 80, and swipe clamps the value to the menu width.
				mTouchLayout.swipe((int) (mDownScrollX - dx));
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_SWALLOW) {
				mTouchState = TOUCH_NONE;
				return true;
			}
			if (mTouchState == TOUCH_X) {
				mTouchState = TOUCH_NONE;
				// Release is decided by half the menu width. Example: with a menu 200 px wide,
				// releasing at 120 opens it and releasing at 80 closes it.
				if (mTouchLayout.getScrollX() > mTouchLayout.getMenuWidth() / 2) {
					mTouchLayout.smoothOpen();
					mOpenedLayout = mTouchLayout;
				} else {
					mTouchLayout.smoothClose();
				}
				return true;
			}
			// Vertical and undecided gestures reset here and fall through to the list's own
			// handling, where taps become item clicks.
			mTouchState = TOUCH_NONE;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 横向滑动开始后，列表自身的按下、点击状态取消 */
	private void cancelSuper(MotionEvent ev) {
		// A copy is sent so the caller's event stays untouched; the copy is recycled after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void onMenuItemClick(SwipeMenuLayout layout, int index) {
		if (mOnMenuItemClickListener != null) {
			// Reports the position the row was last bound to in getView.
			mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
		}
		// The menu closes after every item click, even when no listener is set.
		layout.smoothClose();
		if (mOpenedLayout == layout) {
			mOpenedLayout = null;
		}
	}

	/**
	 * 包装原适配器：每一行放进 SwipeMenuLayout，菜单按该行的 view type 建立
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			// ListView recycles views per view type, so a reused layout already carries a menu
			// built for the same type and only its content is rebound.
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				// The old content is offered to the wrapped adapter as its convertView;
				// setContentView swaps views only when a different one comes back.
				View content = mAdapter.getView(position, layout.getContentView(), parent);
				layout.setContentView(content);
				// A reused row must never appear open at its new position.
				layout.closeNow();
			} else {
				View content = mAdapter.getView(position, null, parent);
				// A fresh SwipeMenu for each new row; the creator fills it based on the view type
				// set just before.
				SwipeMenu menu = new SwipeMenu(getContext());
				menu.setViewType(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(getContext(), content, menu);
			}
			// A reused layout that was the open row has just been closed and now shows another
			// position, so it is no longer tracked.
			if (mOpenedLayout == layout) {
				mOpenedLayout = null;
			}
			layout.setPosition(position);
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its data changes reach the list
			// directly.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	/**
	 * 一行：内容视图占满宽度，菜单排在它右侧，横向滚动露出菜单
	 */
	private class SwipeMenuLayout extends ViewGroup {

		/**
		 * Kept at child index 0, ahead of the menu.
		 */
		private View mContentView;
		private final LinearLayout mMenuView;
		private final SwipeMenu mMenu;
		private final Scroller mScroller;
		/**
		 * Adapter position last bound by getView.
		 */
		private int mPosition;

		SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
			super(context);
			mMenu = menu;
			mScroller = new Scroller(context, new DecelerateInterpolator());
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				// Each entry gets its configured pixel width and fills the row height; index i is
				// what a click on it later reports.
				mMenuView.addView(createItemView(context, items.get(i), i),
						new LinearLayout.LayoutParams(items.get(i).getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
			setContentView(contentView);
			addView(mMenuView);
		}

		private View createItemView(Context context, SwipeMenuItem item, final int index) {
			LinearLayout itemView = new LinearLayout(context);
			itemView.setGravity(Gravity.CENTER);
			if (item.getBackground() != 0) {
				itemView.setBackgroundResource(item.getBackground());
			}
			if (item.getIcon() != 0) {
				ImageView icon = new ImageView(context);
				icon.setImageResource(item.getIcon());
				itemView.addView(icon);
			}
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			return itemView;
		}

		View getContentView() {
			return mContentView;
		}

		void setContentView(View contentView) {
			// When the same view comes back there is nothing to swap, so it is not removed and
			// added again on every bind.
			if (contentView == mContentView) {
				return;
			}
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = contentView;
			if (contentView != null) {
				addView(contentView, 0);
			}
		}

		SwipeMenu getMenu() {
			return mMenu;
		}

		int getPosition() {
			return mPosition;
		}

		void setPosition(int position) {
			mPosition = position;
		}

		boolean hasMenu() {
			// A menu whose items add up to zero width counts as no menu, so such rows never start
			// a horizontal swipe.
			return getMenuWidth() > 0;
		}

		/**
		 * Summed from the items on every call, not from measured views; for example, widths 120
		 * and 80 give 200.
		 */
		int getMenuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		boolean isOpen() {
			// Any positive scroll counts as open, including a partly dragged row.
			return getScrollX() > 0;
		}

		/** 跟随手指，滚动量限制在 0 到菜单宽度之间 */
		void swipe(int scrollX) {
			scrollTo(Math.max(0, Math.min(getMenuWidth(), scrollX)), 0);
		}

		void smoothOpen() {
			// Animates from the current offset to the full menu width over 250 ms; computeScroll
			// applies each step.
			mScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, 250);
			postInvalidate();
		}

		void smoothClose() {
			mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
			postInvalidate();
		}

		void closeNow() {
			// Stops any running animation first, so computeScroll cannot scroll the row open
			// again.
			mScroller.abortAnimation();
			scrollTo(0, 0);
		}

		@Override
		public void computeScroll() {
			if (mScroller.computeScrollOffset()) {
				// Keeps requesting redraws until the scroller reports that it has finished.
				scrollTo(mScroller.getCurrX(), 0);
				postInvalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (mContentView != null) {
				LayoutParams lp = mContentView.getLayoutParams();
				// A fixed positive height in the content's params is used exactly. Wrap, match or
				// missing params measure the content unbounded, so the row is as tall as its
				// content needs.
				int childHeightSpec = lp != null && lp.height > 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
				height = mContentView.getMeasuredHeight();
			}
			// The menu is forced to the summed item width and to the content's height.
			mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// The width comes from the spec size alone; the menu is left out because it lies
			// outside the visible bounds.
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			if (mContentView != null) {
				mContentView.layout(0, 0, width, height);
			}
			// The menu sits just past the right edge and is seen only when the layout is scrolled,
			// by at most its width.
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
		}
	}
}
