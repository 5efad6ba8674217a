/*
 * Implements a four-column grid whose labelled items can be reordered by long-press dragging. A
 * touch-down in dispatchTouchEvent records the pressed item and schedules a long-press runnable.
 * If the finger stays on the item, that runnable snapshots the item's label into a bitmap and
 * floats it in a separate window through WindowManager. While dragging, onTouchEvent moves the
 * floating image, swaps items through onSwapItem and onMove, and runs an auto-scroll runnable near
 * the edges; onMove animates the cells in between before calling the adapter's exchange. Release
 * removes the overlay and refreshes the adapter, and progress is reported through the shared
 * InterestConfig handler and flags and through the focus listener.
 */
package viva.ch.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.adapter.BookAdapter;
import viva.ch.app.InterestConfig;
import viva.ch.app.VivaApplication;
import viva.ch.widget.IListener.IGotFocusListener;

/**
 * 可拖拽的GridView，长按item启动拖拽
 */

public class BookGridView extends GridView {
	/**
	 * Delete icon inside the pressed item, looked up on touch-down and hidden when the drag is
	 * released.
	 */
	private ImageView dragDelIv;

	public boolean isEdite;

	/**
	 * Edit mode shortens the long-press delay to 300 ms; otherwise dragResponseMS (600 ms) is
	 * used.
	 */
	public long getDragResponseMS() {
		if (isEdite) {
			return 300;
		} else {
			return dragResponseMS;
		}
	}

	private final static int RESTORE = 0;
	private final static int BOTTOM_HIGHT = 1;
	private final static int PRESS = 2;
	private long dragResponseMS = 600;
	private boolean isDrag = false;
	/**
	 * Pixels scrolled per auto-scroll step; the scroll runnable negates it to scroll the other
	 * way.
	 */
	private final static int speed = 20;
	/**
	 * Drives all row and column arithmetic: row = position / 4 and column = position % 4, so
	 * position 6 is row 1, column 2.
	 */
	public final static int NCOLUMNS = 4;

	/**
	 * Set on each touch-down to three quarters (mUpScrollBorder) and one quarter
	 * (mDownScrollBorder) of the grid height; a finger below the first or above the second
	 * triggers auto-scroll.
	 */
	private int mUpScrollBorder;
	private int mDownScrollBorder;

	/**
	 * Reused as the loop cursor in onMove for the position of the cell currently being animated.
	 */
	private int holdPosition;
	private int dropPosition;
	private View mStartDragItemView = null;

	private Bitmap mDragBitmap;
	private ImageView dragImageView;
	private TextView dragTextView;

	/**
	 * Difference between raw screen coordinates and view-local coordinates at touch-down, which
	 * gives the grid's position on screen.
	 */
	private int mOffset2Top;
	private int mOffset2Left;
	private int mStatusHeight;
	private Context context;

	private int mDownX;
	private int mDownY;
	/**
	 * Factor by which the floating drag image is enlarged relative to the label snapshot.
	 */
	private double dragScale = 1.2;
	/**
	 * Last view-local finger position during a drag, read by mScrollRunnable to decide the scroll
	 * direction.
	 */
	private int moveX;
	private int moveY;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowLayoutParams;

	private ImageView mDragImageView;

	/**
	 * Distance from the touch point to the pressed item's top-left corner, so the overlay can be
	 * placed exactly over the item.
	 */
	private int mPoint2ItemTop;
	private int mPoint2ItemLeft;

	/**
	 * Adapter position being dragged; it is updated after each completed swap, so it follows the
	 * item as it moves.
	 */
	private int mDragPosition;
	private boolean ifDeleteable = false;

	private int fromTab = 0;
	private IGotFocusListener mFocusListener;

	public void setFromTab(int fromTab) {
		this.fromTab = fromTab;
	}

	public BookGridView(Context context) {

		this(context, null);
	}

	/**
	 * Positions up to and including this value cannot start a drag; with the default of 1, items 0
	 * and 1 stay fixed.
	 */
	private int mItemNoMove = 1;

	public BookGridView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	/**
	 * Besides relaying RESTORE and PRESS to the shared InterestConfig handler, this handler hosts
	 * the long-press and scroll runnables, so removeCallbacks on it cancels them.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESTORE:
				InterestConfig.mHandler.sendEmptyMessage(13);
				break;
			case PRESS:
				InterestConfig.mHandler.sendEmptyMessage(8);
				break;
			}
		}

	};
	/**
	 * Runs after the long-press delay if the touch was not released or moved off the item first,
	 * and turns the press into a drag.
	 */
	private Runnable mLongClickRunnable = new Runnable() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void run() {
			InterestConfig.mHandler.sendEmptyMessage(8);
			// Fixed or empty-label items only report PRESS to the listener and never start a drag.
			if (mDragPosition <= mItemNoMove) {
				mFocusListener.OnGotFocusListener(PRESS);
				return;
			}
			String text = dragTextView.getText().toString();
			if (TextUtils.isEmpty(text)) {
				mFocusListener.OnGotFocusListener(PRESS);
				return;
			}
			dragImageView.setVisibility(View.GONE);
			if (mDragPosition > mItemNoMove && !TextUtils.isEmpty(text)) {
				InterestConfig.mHandler.sendEmptyMessage(6);
			}
			dragTextView.setSelected(true);
			dragTextView.setEnabled(false);
			InterestConfig.holdPosition = mDragPosition;
			mFocusListener.OnGotFocusListener(RESTORE);

			// Clears any stale drawing cache before enabling it, so the bitmap reflects the label
			// as it looks now.
			dragTextView.destroyDrawingCache();
			dragTextView.setDrawingCacheEnabled(true);

			mDragBitmap = Bitmap.createBitmap(dragTextView.getDrawingCache());

			dragTextView.destroyDrawingCache();
			isDrag = true;
			// Uses the touch-down coordinates, so the overlay first appears directly over the
			// pressed item.
			createDragImage(mDragBitmap, mDownX, mDownY);
			InterestConfig.isMove = true;
			// 拖动效果 背景
			dragTextView.setBackgroundResource(R.drawable.channel_drag_dot_frame);
		}
	};

	/**
	 * The context must be an Activity, because getStatusHeight casts it. mNoSwapNum starts at -1,
	 * so every valid position is accepted as a swap target until setNoSwapNum changes it.
	 */
	public BookGridView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		this.context = context;

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		mStatusHeight = getStatusHeight(context);
		InterestConfig.isMove = false;
		this.mNoSwapNum = -1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isMoving = false;
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();

			// GridView only keeps children for visible rows, so the child index is the adapter
			// position minus the first visible position.
			mDragPosition = pointToPosition(mDownX, mDownY);

			if (mDragPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}
			mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
			mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
			mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
			// Raw minus local coordinates gives the grid's on-screen offset, used later to convert
			// item positions to window coordinates.
			mOffset2Top = (int) (ev.getRawY() - mDownY);
			mOffset2Left = (int) (ev.getRawX() - mDownX);
			mDownScrollBorder = getHeight() / 4;
			mUpScrollBorder = getHeight() * 3 / 4;
			dragTextView = (TextView) mStartDragItemView.findViewById(R.id.tv_interest_item);
			dragImageView = (ImageView) mStartDragItemView.findViewById(R.id.iv_insert_redmine);
			dragDelIv = (ImageView) mStartDragItemView.findViewById(R.id.interest_del_iv);
			// Only items with a non-empty label schedule the long-press, which keeps blank cells
			// from being dragged.
			if (dragTextView != null && !TextUtils.isEmpty(dragTextView.getText().toString())) {
				mHandler.postDelayed(mLongClickRunnable, getDragResponseMS());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// Leaving the pressed item's bounds before the delay ends cancels the pending drag, so
			// a scroll gesture never turns into one.
			if (!isTouchInItem(mStartDragItemView, moveX, moveY)) {
				mHandler.removeCallbacks(mLongClickRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isMoving = false;
			mHandler.removeCallbacks(mLongClickRunnable);
			mHandler.removeCallbacks(mScrollRunnable);
			break;
		}
		// Events always go on to the normal dispatch, so clicks and scrolling still work when no
		// drag is active.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Bounds are inclusive on both edges. A null item counts as outside, so a move after a
	 * touch-down on empty space cancels the long-press.
	 */
	private boolean isTouchInItem(View dragView, int x, int y) {
		if (dragView == null) {
			return false;
		}
		int leftOffset = dragView.getLeft();
		int topOffset = dragView.getTop();
		if (x < leftOffset || x > leftOffset + dragView.getWidth()) {
			return false;
		}

		if (y < topOffset || y > topOffset + dragView.getHeight()) {
			return false;
		}

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// For these tabs, or when mNoSwapNum is 0, the grid is measured with an effectively
		// unbounded AT_MOST height so it expands to show every row. The value is shifted right by
		// 2 because a MeasureSpec keeps its mode in the top two bits.
		if (fromTab == 101 || fromTab == 102 || fromTab == 103) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			if ( mNoSwapNum == 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are consumed here only while a drag overlay exists for a valid position;
		// otherwise GridView handles them.
		if (isDrag && mDragImageView != null && mDragPosition != AdapterView.INVALID_POSITION) {
			int action = ev.getAction();
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isMoving = false;
				onDrop(x, y);
				// Lets parent views intercept touches again once the drag ends.
				requestDisallowInterceptTouchEvent(false);
				dragDelIv.setVisibility(View.GONE);
				InterestConfig.isMove = false;
				mFocusListener.OnGotFocusListener(PRESS);
				if (ifDeleteable) {
					Message msg = Message.obtain();
					msg.arg1 = mDragPosition;
					msg.what = 5;
					InterestConfig.mHandler.sendMessage(msg);
				}
				isDrag = false;
				mHandler.sendEmptyMessageDelayed(BOTTOM_HIGHT, 500);
				break;
			case MotionEvent.ACTION_DOWN:
				isMoving = false;
				break;
			case MotionEvent.ACTION_MOVE:
				InterestConfig.isMove = true;
				// The overlay lives in its own window, so it is positioned with raw screen
				// coordinates, while swapping uses view-local ones.
				onDrag((int) ev.getRawX(), (int) ev.getRawY());
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				// isMoving stays true while a swap animation runs; skipping onDragItem then keeps
				// a second swap from starting before the adapter exchange.
				if (!isMoving) {
					onDragItem(x, y);
				}
				pointToPosition(moveX, moveY);
			}
			return true;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Synchronized and preceded by removeDragImage, so at most one overlay exists. With the
	 * default dragScale of 1.2, a 100x40 snapshot becomes a 120x48 window placed at the item's
	 * screen position, with the status bar height subtracted from y.
	 */
	private void createDragImage(Bitmap bitmap, int downX, int downY) {
		synchronized (this) {
			removeDragImage();
			mWindowLayoutParams = new WindowManager.LayoutParams();
			mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
			mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
			mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top - mStatusHeight;
			mWindowLayoutParams.alpha = 1f;
			mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mWindowLayoutParams.width = (int) (dragScale * bitmap.getWidth());
			mWindowLayoutParams.height = (int) (dragScale * bitmap.getHeight());
			// Not touchable, so touch events keep reaching this grid rather than the floating
			// image.
			mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			mDragImageView = new ImageView(getContext());
			mDragImageView.setImageBitmap(bitmap);
			mWindowManager.addView(mDragImageView, mWindowLayoutParams);
		}
	}

	/**
	 * Does nothing when no overlay exists, so it can be called more than once.
	 */
	public void removeDragImage() {
		if (mDragImageView != null) {

			mWindowManager.removeView(mDragImageView);
			mDragImageView = null;
		}
	}

	public int allShowCount = 0;
	public int hideCol = 0;

	/**
	 * hideCol is the number of rows scrolled off the top: a first visible position of 8 gives 8 /
	 * 4 = 2. It is only updated when the first visible position is non-zero.
	 */
	private void onDragItem(int moveX, int moveY) {
		allShowCount = getLastVisiblePosition() + 1 - getFirstVisiblePosition();
		if (allShowCount > 0) {
			if (getFirstVisiblePosition() != 0) {
				hideCol = getFirstVisiblePosition() / NCOLUMNS;
			}
		}
		onSwapItem(moveX, moveY);
		// Removing before posting keeps a single auto-scroll loop running instead of stacking one
		// per move event.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.post(mScrollRunnable);
	}

	private int mNoSwapNum;

	/**
	 * Accepts a target only if it is beyond mNoSwapNum, differs from the dragged position and is
	 * valid. It also requires that the target cell has a non-empty label before swapping.
	 */
	private synchronized void onSwapItem(int moveX, int moveY) {

		int tempPosition = pointToPosition(moveX, moveY);
		dropPosition = tempPosition;

		if (tempPosition > mNoSwapNum && tempPosition != mDragPosition && tempPosition != AdapterView.INVALID_POSITION) {

			if (tempPosition - getFirstVisiblePosition() < getChildCount()) {

				View view = null;
				// With hidden rows, the child index is offset by the first visible position;
				// otherwise the adapter position is used directly as the child index.
				if (hideCol > 0) {
					view = getChildAt(tempPosition - getFirstVisiblePosition());
				} else {
					view = getChildAt(tempPosition);
				}
				if (view == null) {
					return;
				}
				TextView tv = (TextView) view.findViewById(R.id.tv_interest_item);
				if (tv == null) {
					return;
				}
				String text = tv.getText().toString();
				if (TextUtils.isEmpty(text)) {
					return;
				}
			} else if (getChildCount() >= 36) {
				if (tempPosition == getLastVisiblePosition()) {
					return;
				}
				if (tempPosition == getLastVisiblePosition() - 1) {
					View view = getChildAt(34);
					if (view == null) {
						return;
					}
					TextView tv = (TextView) view.findViewById(R.id.tv_interest_item);
					if (tv == null) {
						return;
					}
					String text = tv.getText().toString();
					if (TextUtils.isEmpty(text)) {
						return;
					}
				} else if (tempPosition == getLastVisiblePosition() - 2) {
					View view = getChildAt(33);
					if (view == null) {
						return;
					}
					TextView tv = (TextView) view.findViewById(R.id.tv_interest_item);
					if (tv == null) {
						return;
					}
					String text = tv.getText().toString();
					if (TextUtils.isEmpty(text)) {
						return;
					}
				} else if (tempPosition == getLastVisiblePosition() - 3) {
					View view = getChildAt(32);
					if (view == null) {
						return;
					}
					TextView tv = (TextView) view.findViewById(R.id.tv_interest_item);
					if (tv == null) {
						return;
					}
					String text = tv.getText().toString();
					if (TextUtils.isEmpty(text)) {
						return;
					}
				}
			} else if (getChildCount() <= 32) {
				if (tempPosition == getLastVisiblePosition()) {
					return;
				}
				if (tempPosition == getLastVisiblePosition() - 1) {
					View view = getChildAt(30);
					if (view == null) {
						return;
					}
					TextView tv = (TextView) view.findViewById(R.id.tv_interest_item);
					if (tv == null) {
						return;
					}
					String text = tv.getText().toString();
					if (TextUtils.isEmpty(text)) {
						return;
					}
				} else if (tempPosition == getLastVisiblePosition() - 2) {
					View view = getChildAt(29);
					if (view == null) {
						return;
					}
					TextView tv = (TextView) view.findViewById(R.id.tv_interest_item);
					if (tv == null) {
						return;
					}
					String text = tv.getText().toString();
					if (TextUtils.isEmpty(text)) {
						return;
					}
				} else if (tempPosition == getLastVisiblePosition() - 3) {
					View view = getChildAt(28);
					if (view == null) {
						return;
					}
					TextView tv = (TextView) view.findViewById(R.id.tv_interest_item);
					if (tv == null) {
						return;
					}
					String text = tv.getText().toString();
					if (TextUtils.isEmpty(text)) {
						return;
					}
				}
			}
			// One-shot pre-draw listener that removes itself and lets the next frame draw
			// normally.
			final ViewTreeObserver observer = getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					observer.removeOnPreDrawListener(this);
					return true;
				}
			});

			// If the application's version code exceeds 10, the swap is animated through onMove;
			// otherwise the adapter exchanges the items at once and the dragged position jumps to
			// the target.
			if (VivaApplication.getVersionCode(VivaApplication.getAppContext()) > 10) {
				onMove(tempPosition);
			} else {
				((BookAdapter) getAdapter()).exchange(mDragPosition, tempPosition);
				mDragPosition = tempPosition;
				InterestConfig.holdPosition = mDragPosition;
			}

		}

	}

	boolean isMoving = false;

	private final int X_POS_ADJUST = 20;
	private final int Y_POS_ADJUST = 20;
	private String lastAnimationID;

	public void onMove(final int tempPosition) {
		if (tempPosition > mNoSwapNum) {
			if (tempPosition == -1 || tempPosition == mDragPosition) {
				return;
			} else {

				// Every branch below ends with move = tempPosition - mDragPosition. Dragging from
				// 5 to 9 gives move = 4, so four cells animate one slot toward the origin.
				int fromPosition = mDragPosition;
				dropPosition = tempPosition;

				if (fromPosition != tempPosition && mDragPosition == dropPosition) {
					dropPosition = tempPosition;
					fromPosition = mDragPosition;
				} else {
					dropPosition = tempPosition;
				}
				int move = 0;
				if (fromPosition != tempPosition && mDragPosition == dropPosition) {
					move = dropPosition - fromPosition;
				} else {
					move = dropPosition - mDragPosition;
				}
				if (move == 0) {
					return;
				}
				int moveAbsValue = Math.abs(move);
				if (tempPosition != mDragPosition) {
					ViewGroup fromView = null;
					// With hidden rows, the origin cell is looked up by a chain of fallback child
					// indices. If none exists, the position is updated without animation.
					if (hideCol > 0) {
						fromView = (ViewGroup) getChildAt(mDragPosition - getFirstVisiblePosition());
						if (fromView == null) {
							fromView = (ViewGroup) getChildAt(mDragPosition - NCOLUMNS * hideCol);
							if (fromView == null) {
								fromView = (ViewGroup) getChildAt(getFirstVisiblePosition() == 0 ? 2 : getFirstVisiblePosition());
								if (fromView == null) {
									mDragPosition = tempPosition;
									InterestConfig.holdPosition = mDragPosition;
									isMoving = false;
									return;
								}
							}
						}
					} else {
						fromView = (ViewGroup) getChildAt(mDragPosition);
					}

					// The origin cell is hidden because the floating overlay stands in for it
					// during the drag.
					fromView.setVisibility(View.INVISIBLE);
					// These values are in units of the cell's own size, slightly over one cell.
					// With an overlay width of 120, horizontalOffset = 20 / 120 + 1 ≈ 1.17.
					float horizontalOffset = (float) X_POS_ADJUST / (float) mWindowLayoutParams.width + 1;
					float verticalOffset = (float) Y_POS_ADJUST / (float) mWindowLayoutParams.height + 1;
					for (int i = 0; i < moveAbsValue; i++) {
						float begindegreefloat = 0;
						float endDegreeFloat = 0;
						double floatRectification = (double) verticalOffset - 0.2;
						// Dragging from 2 to 5 animates cells 3, 4 and 5. Cell 3 shares row 0 and
						// shifts left. Cell 4 starts row 1 and moves right three cells and up one
						// row to wrap to the previous row's end. Cell 5 shifts left.
						if (move > 0) { // 向下移动
							holdPosition = mDragPosition + i + 1;
							if (mDragPosition / NCOLUMNS == holdPosition / NCOLUMNS) {
								endDegreeFloat = -horizontalOffset;
							} else {
								if (holdPosition % NCOLUMNS == 0) {
									endDegreeFloat = (NCOLUMNS - 1) * horizontalOffset;
									begindegreefloat = (float) -floatRectification;
								} else {
									endDegreeFloat = -horizontalOffset;
								}
							}
						} else { // 向上移动
							// Moving up, a cell shifts right unless it sits in the last column of
							// another row. In that case it moves left three cells and down one
							// row, to the start of the next row.
							holdPosition = mDragPosition - i - 1;
							if (mDragPosition / NCOLUMNS == holdPosition / NCOLUMNS || (holdPosition + 1) % NCOLUMNS != 0) {
								endDegreeFloat = horizontalOffset;
							} else {
								endDegreeFloat = -(NCOLUMNS - 1) * horizontalOffset;
								begindegreefloat = (float) floatRectification;
							}
						}
						ViewGroup moveView = null;
						if (hideCol > 0) {
							moveView = (ViewGroup) getChildAt(holdPosition - getFirstVisiblePosition());
							if (moveView == null) {
								moveView = (ViewGroup) getChildAt(holdPosition - NCOLUMNS * hideCol);
								if (moveView == null) {
									moveView = (ViewGroup) getChildAt(getFirstVisiblePosition() == 0 ? 1 + NCOLUMNS : getFirstVisiblePosition());
									if (moveView == null) {
										moveView = (ViewGroup) getChildAt(getFirstVisiblePosition());
									}
								}
							}
						} else {
							moveView = (ViewGroup) getChildAt(holdPosition);
						}

						// The first argument is the horizontal target and the second the vertical
						// one, so begindegreefloat carries the row change.
						Animation moveAnimation = getMoveAnimation(endDegreeFloat, begindegreefloat);
						moveView.startAnimation(moveAnimation);
						// Only the animation of the cell at the drop position is remembered; its
						// end triggers the single adapter exchange.
						if (holdPosition == dropPosition) {
							lastAnimationID = moveAnimation.toString();
						}
						moveAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
								isMoving = true;
							}

							public void onAnimationRepeat(Animation animation) {
							}

							// Matching by toString makes the exchange and the clearing of isMoving
							// happen once per move, not once per animated cell.
							public void onAnimationEnd(Animation animation) {
								if (animation.toString().equalsIgnoreCase(lastAnimationID)) {
									((BookAdapter) getAdapter()).exchange(mDragPosition, tempPosition);
									mDragPosition = tempPosition;
									InterestConfig.holdPosition = mDragPosition;
									isMoving = false;
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * RELATIVE_TO_SELF makes the deltas multiples of the view's own size. fillAfter keeps cells at
	 * their end spots until the adapter refresh redraws them, and each step takes 200 ms.
	 */
	public Animation getMoveAnimation(float toXDelta, float toYDelta) {
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toYDelta);
		mTranslateAnimation.setFillAfter(true);
		mTranslateAnimation.setDuration(200);
		return mTranslateAnimation;
	}

	/**
	 * Centres the overlay horizontally on the finger with its bottom edge at the finger: raw (300,
	 * 800) with a 120x48 overlay gives x = 240 and y = 752.
	 */
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			mWindowLayoutParams.alpha = 1.0f;
			mWindowLayoutParams.x = x - mWindowLayoutParams.width / 2;
			mWindowLayoutParams.y = y - mWindowLayoutParams.height;
			mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);
		}
	}

	/**
	 * Removes the overlay and records where the finger was lifted. The adapter is then told to
	 * show the dropped item and redraws every cell, which also replaces the filled-after
	 * animations.
	 */
	private void onDrop(int x, int y) {
		removeDragImage();
		dropPosition = pointToPosition(x, y);
		BookAdapter adapter = (BookAdapter) getAdapter();
		adapter.setShowDropItem(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reposts itself every 25 ms while the finger is past a border. With a height of 800, the
	 * borders are 200 and 600: moveY 650 scrolls by +20 px per step, moveY 150 scrolls by -20 px,
	 * and a finger in between stops the loop.
	 */
	private Runnable mScrollRunnable = new Runnable() {
		public void run() {
			if (getFirstVisiblePosition() == 0 || getLastVisiblePosition() == getCount() - 1) {
				mHandler.removeCallbacks(mScrollRunnable);
			}
			int speed = 0;
			if (moveY > mUpScrollBorder) {
				speed = BookGridView.speed;
				mHandler.postDelayed(mScrollRunnable, 25);
			} else if (moveY < mDownScrollBorder) {
				speed = -BookGridView.speed;
				mHandler.postDelayed(mScrollRunnable, 25);
			} else {
				speed = 0;
				mHandler.removeCallbacks(mScrollRunnable);
			}

			smoothScrollBy(speed, 10);
		}
	};

	/**
	 * Uses the top of the window's visible display frame. If that is 0, it reads the platform
	 * status bar dimension through reflection; if that fails too, the trace is printed and 0 is
	 * returned.
	 */
	private static int getStatusHeight(Context context) {

		int statusHeight = 0;
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusHeight = frame.top;
		if (0 == statusHeight) {
			Class<?> dimenClass;
			try {
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance = dimenClass.newInstance();
				int height = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
				statusHeight = context.getResources().getDimensionPixelSize(height);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * Must be set before any long-press delay ends, because the long-press runnable calls the
	 * listener without a null check.
	 */
	public void setFocusListener(IGotFocusListener mFocusListener) {
		this.mFocusListener = mFocusListener;
	}

	/**
	 * Targets at or below this position are never swapped into. A value of 0 also switches
	 * onMeasure to the expanded height.
	 */
	public void setNoSwapNum(int mNoSwapNum) {
		this.mNoSwapNum = mNoSwapNum;
	}

	/**
	 * Sets the highest position that cannot start a drag.
	 */
	public void setmItemNoMove(int mItemNoMove) {
		this.mItemNoMove = mItemNoMove;
	}

}
