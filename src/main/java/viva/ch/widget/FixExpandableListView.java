/*
 * Adds an XListViewHeader as the first header and grows it from touch moves at the top of the
 * list. The pull distance is divided by OFFSET_RADIO, and the header switches between READY and
 * NORMAL against its measured content height. Releasing past that height starts a refresh and
 * calls onRefresh. Releasing while the last row is visible calls onLoadMore instead. The header
 * height animates back through a Scroller driven from computeScroll. The view is its own scroll
 * listener: it forwards events to the caller's listener and reports an estimated scroll offset and
 * drag state to ObservableScrollViewCallbacks.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;

import viva.ch.R;
import viva.ch.util.DateUtil;

/**
 * 可下拉刷新的 ExpandableListView（与 XListView 同样的下拉头），并把滚动位置报给
 * ObservableScrollViewCallbacks（宿主据此收起/展开标题栏）；作为 Scrollable 供宿主判断列表是否在顶部。
 */
public class FixExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener, Scrollable {

	/**
	 * Duration in ms of the header's snap-back animation.
	 */
	private final static int SCROLL_DURATION = 400;
	/**
	 * Finger travel is divided by this; a 90 px drag grows the header by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is in progress; onTouchEvent seeds it from the first event it sees.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	private FixExandableListViewListener mListViewListener;
	private XListViewHeader mHeaderView;
	private LinearLayout mHeaderViewContent;
	/**
	 * Measured once after the first layout and 0 until then, which is why startLoading falls back
	 * to 60dp.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	/**
	 * True from a release refresh or startLoading until stopRefresh.
	 */
	public boolean mPullRefreshing = false;
	private boolean mPullLoading;

	private ObservableScrollViewCallbacks mCallbacks;
	private ViewGroup mTouchInterceptionViewGroup;
	/**
	 * Baseline for the UP/DOWN/STOP decision on release; taken at the down event and updated by
	 * non-drag scrolls.
	 */
	private int mPrevScrollY;
	/**
	 * True only for the first onScrollChanged report.
	 */
	private boolean mFirstScroll = true;
	private boolean mDragging;

	public FixExpandableListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public FixExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public FixExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super because this class's own setOnScrollListener override stores the caller's
		// listener rather than registering it.
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_loading_layout);
		addHeaderView(mHeaderView);
		// Reads the header content height after the first layout, then removes itself so the value
		// is taken only once.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mHeaderViewHeight = mHeaderViewContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	public void setXListViewListener(FixExandableListViewListener l) {
		mListViewListener = l;
	}

	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * 交给宿主的容器：列表滚到顶后继续下拉时，事件交给这个容器处理
	 */
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
		mTouchInterceptionViewGroup = viewGroup;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the header content but keeps its space.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling load-more also clears a pending loading flag.
			mPullLoading = false;
		}
	}

	/** 显示刷新头并进入刷新状态（不回调 onRefresh） */
	public void startLoading() {
		// Shows the time since the previous stamp before the stamp is overwritten, so the order
		// matters.
		mHeaderView.getReflushTime().setText(DateUtil.getDistanceTimeForList(mHeaderView.getmTime()));
		mHeaderView.setmTime(System.currentTimeMillis());
		// Falls back to 60dp before the header is measured; at density 3 that is 180 px.
		int height = mHeaderViewHeight <= 0 ? (int) (60 * getResources().getDisplayMetrics().density) : mHeaderViewHeight;
		mHeaderView.setVisiableHeight(height);
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
	}

	public void stopRefresh() {
		mHeaderView.stopLoading();
		// The header always stops its loading display, but the height resets only when a refresh
		// was running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
	}

	private void updateHeaderHeight(float delta) {
		// A negative delta shrinks the header as the finger moves up.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// READY once the header is within 20 px of its full content height.
			if (mHeaderView.getVisiableHeight() >= mHeaderViewHeight - 20) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// A closed header has nothing to animate.
		if (height == 0) {
			return;
		}
		// A refreshing header at or below its content height stays where it is.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		// Example: refreshing at 250 with content 150 scrolls by -100 to 150. When not refreshing,
		// the header scrolls to 0.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event this view did not receive.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mDragging = true;
				mPrevScrollY = currentScrollY();
				if (mCallbacks != null) {
					mCallbacks.onDownMotionEvent();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				final float delta = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// Pulls only when the first row is visible and either the header is already open
				// or the finger moves down.
				if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || delta > 0)) {
					if (mEnablePullRefresh) {
						updateHeaderHeight(delta / OFFSET_RADIO);
					} else if (mTouchInterceptionViewGroup != null && delta > 0) {
						// 不能下拉刷新时，顶部继续下拉交给宿主容器
						mTouchInterceptionViewGroup.requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
			default:
				mLastY = -1;
				mDragging = false;
				if (getFirstVisiblePosition() == 0) {
					// Releasing past the full header height starts a refresh once; mPullRefreshing
					// blocks repeats until stopRefresh.
					if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (mListViewListener != null) {
							mListViewListener.onRefresh(this);
						}
					}
					resetHeaderHeight();
					mHeaderView.setmTime(System.currentTimeMillis());
				} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1) {
					mPullLoading = true;
					if (mListViewListener != null) {
						mListViewListener.onLoadMore(this);
					}
				}
				if (mCallbacks != null) {
					int scrollY = currentScrollY();
					// A larger offset than at the start of the gesture reports UP, a smaller one
					// DOWN, and an equal one STOP.
					mCallbacks.onUpOrCancelMotionEvent(scrollY > mPrevScrollY ? ScrollState.UP
							: scrollY < mPrevScrollY ? ScrollState.DOWN : ScrollState.STOP);
				}
				break;
		}
		// Always passes the event to ExpandableListView so normal scrolling and item clicks still
		// work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame sets the header height from the scroller and asks for another frame until the
		// animation ends.
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored instead of registered, because the view stays registered as its own scroll
		// listener and forwards calls.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With no children there is no row to measure an offset from.
		if (mCallbacks != null && getChildCount() > 0) {
			int scrollY = currentScrollY();
			mCallbacks.onScrollChanged(scrollY, mFirstScroll, mDragging);
			mFirstScroll = false;
			// During a drag the baseline from the down event is kept for the release comparison.
			if (!mDragging) {
				mPrevScrollY = scrollY;
			}
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void scrollVerticallyTo(int y) {
		View c = getChildAt(0);
		if (c != null && c.getHeight() > 0) {
			// Jumps to the row y would reach if every row had the first child's height; y 500 with
			// 100 px rows selects position 5.
			setSelection(y / c.getHeight());
		}
	}

	@Override
	public int getCurrentScrollY() {
		return currentScrollY();
	}

	/** 估算的纵向滚动量：按第一个可见行的高度计 */
	private int currentScrollY() {
		View c = getChildAt(0);
		if (c == null) {
			return 0;
		}
		// Assumes every row is as tall as the first visible one. Example: top -30, first position
		// 4, height 100 gives 30 + 400 = 430.
		return -c.getTop() + getFirstVisiblePosition() * c.getHeight();
	}

	/**
	 * 下拉刷新、上拉加载的回调
	 */
	public interface FixExandableListViewListener {
		void onRefresh(FixExpandableListView listView);

		void onLoadMore(FixExpandableListView listView);
	}
}
