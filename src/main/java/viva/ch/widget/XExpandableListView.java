/*
 * ExpandableListView with a pull-to-refresh header and a load-more footer. In onTouchEvent, drag
 * moves grow or shrink the header at the top, or the footer's bottom margin at the bottom, by the
 * drag distance divided by 1.8. On release it decides whether to call onRefresh or onLoadMore,
 * then starts a Scroller that computeScroll steps back to rest. The list is its own
 * OnScrollListener, so it can track the total item count before forwarding events to the caller's
 * listener. Each refresh or load must be ended by the caller with stopRefresh or stopLoadMore.
 */
package viva.ch.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import viva.ch.util.DateUtil;

/**
 * 可展开的下拉刷新/上拉加载列表, 规则同 XListView (不含 "我的" 头): 在顶部下拉超过头的高度后松手
 * 触发 onRefresh; 在底部上拉超过 PULL_LOAD_MORE_DELTA 或点尾巴触发 onLoadMore.
 */
public class XExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no previous Y has been recorded; it is reset on release.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	public XListViewHeader mHeaderView;
	private LinearLayout mHeaderViewContent;
	/**
	 * Height of the header's 60dp content, measured at first layout. It is 0 until then.
	 */
	private int mHeaderViewHeight;
	public XListViewFooter mFooterView;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a released pull, or from startLoading, until stopRefresh. While it is set, the
	 * header state is frozen and the header settles at mHeaderViewHeight instead of 0.
	 */
	public boolean mPullRefreshing = false;
	private boolean mIsFooterReady = false;
	private boolean mPullLoading;
	/**
	 * mEnablePullLoad allows the footer to be dragged and clicked. enableLoadMore is also required
	 * before a released drag starts loading.
	 */
	private boolean mEnablePullLoad;
	private boolean enableLoadMore;
	private boolean isFromCommunity = false;
	private boolean noToast = false;
	/**
	 * Selects whether computeScroll applies the scroller to the header height or to the footer
	 * margin.
	 */
	private int mScrollBack;
	private int mTotalItemCount;
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin in pixels that a released drag must exceed to load more.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Drag distance is divided by this. For example, a 90px finger move changes the header or
	 * footer by 50px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	public XExpandableListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The superclass's listener is this object. The public setOnScrollListener stores the
		// caller's listener separately, so onScroll can record mTotalItemCount first.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (LinearLayout) mHeaderView
				.findViewById(viva.ch.R.id.xlistview_header_loading_layout);
		addHeaderView(mHeaderView);
		// The content height is known only after layout. The listener reads it once and then
		// removes itself.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

		mFooterView = new XListViewFooter(context);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// the footer is the last footer view, added once
		if (mIsFooterReady == false) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/** 是否显示尾巴: false 时 setAdapter 不再加入尾巴 */
	public void setShowFooter(boolean show) {
		// Marking the footer as already added only works if this is called before the first
		// setAdapter.
		mIsFooterReady = !show;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// When disabled the content becomes INVISIBLE. Dragging still resizes the header, but a
		// release never starts a refresh.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling collapses the footer content to zero height and removes its click. Enabling
		// also clears mPullLoading, so a pending load is forgotten.
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setEnableLoadMore(boolean enableLoadMore) {
		this.enableLoadMore = enableLoadMore;
	}

	public void setIsCommunity(boolean isFromCommunity) {
		this.isFromCommunity = isFromCommunity;
	}

	public void noToast(boolean noToast) {
		this.noToast = noToast;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 结束刷新, 头收回 */
	public void stopRefresh() {
		mHeaderView.stopLoading();
		// The header collapses only when a refresh was in progress.
		if (mPullRefreshing == true) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// Only the flag is cleared. The footer's text and spinner are left for the caller to set.
		if (mPullLoading == true) {
			mPullLoading = false;
		}
	}

	/** 代码发起的刷新: 头展开成正在刷新 (监听由调用方自己处理) */
	public void startLoading() {
		// Shows the time since the previous refresh, then records now as the new refresh time.
		mHeaderView.getReflushTime().setText(DateUtil.getDistanceTimeForList(mHeaderView.getmTime()));
		mHeaderView.setmTime(System.currentTimeMillis());
		// Falls back to 60dp when the header has not been measured yet; at density 3 that is
		// 180px. The value is added to the current visible height.
		int height = mHeaderViewHeight <= 0 ? (int) (60 * getResources().getDisplayMetrics().density) : mHeaderViewHeight;
		updateHeaderHeight(height);
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
	}

	/** 在界面线程把列表滚动 distance 像素 (键盘弹出时让评论的条目露出来) */
	public void scrollVertical(final XExpandableListView listView, FragmentActivity activity, final int distance) {
		if (listView == null || activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollBy(distance, SCROLL_DURATION);
			}
		});
	}

	/**
	 * delta is added to the current visible height. Unless a refresh is running, the state becomes
	 * READY once the height passes the full content height and NORMAL below it. setSelection(0)
	 * keeps the header in view while dragging, except in community mode.
	 */
	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		if (!isFromCommunity) {
			setSelection(0);
		}
	}

	/**
	 * Chooses the resting height. When not refreshing it is 0. When refreshing and pulled past
	 * full height it is mHeaderViewHeight; for example, height 250 with a 180 header animates by
	 * -70. When refreshing at or below full height, the header stays put.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) {
			return;
		}
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	/**
	 * Animates the bottom margin back to 0 when one is showing.
	 */
	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Guard so repeated clicks or drags send onLoadMore only once, until stopLoadMore or
		// setPullLoadEnable(true) clears it.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		if (mListViewListener != null) {
			mListViewListener.onLoadMore(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets a starting Y when the first event seen is not a DOWN.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mHeaderView.getReflushTime().setText(DateUtil.getDistanceTimeForList(mHeaderView.getmTime()));
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, dragging down grows the header, and dragging up shrinks it while it is
			// showing. Otherwise, at the bottom with pull-load enabled, dragging up adds to the
			// margin: a -90px move adds 50px.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getFirstVisiblePosition() > 0 && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				mFooterView.setBottomMargin(mFooterView.getBottomMargin() - (int) (deltaY / OFFSET_RADIO));
			}
			break;
		// Covers UP, CANCEL and every other action.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing past full header height starts a refresh. With no header showing, the
				// event is passed on untouched.
				if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh(this);
					}
				} else if (mHeaderView.getVisiableHeight() == 0) {
					return super.onTouchEvent(ev);
				}
				resetHeaderHeight();
				// Records the release time as the last-refresh time, even when no refresh was
				// fired.
				mHeaderView.setmTime(System.currentTimeMillis());
			} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// Loading needs all three: pull-load enabled, a margin over 50px, and
				// enableLoadMore.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA && enableLoadMore) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the scroller is running, the current value is applied and a redraw is posted. That
		// redraw calls computeScroll again, until the animation finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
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
		// Saved for the bottom-of-list checks in onTouchEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface IXListViewListener {
		public void onRefresh(XExpandableListView view);

		public void onLoadMore(XExpandableListView view);
	}
}
