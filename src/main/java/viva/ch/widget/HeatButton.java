/*
 * Draws a thermometer whose fill height follows mLevel and whose color brightens with mGlow, and
 * runs two loops of posted runnables. mFrame advances the grow or glow animation every FRAME_MS
 * until the elapsed time reaches mAnimDuration. start() restarts the clock and uses mAnimating to
 * keep only one loop alive. mTick runs while a finger is down and calls the Host's setHotNum every
 * TICK_MS; release or cancel calls pauseMusic, then showAnimation. Both loops post to the Handler
 * from setHandler when one is set, and otherwise to the view's own queue.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 热度按钮: 一支温度计, 液柱高度为文章热度占满格热度的比例 (setHot). startAnimation 让液柱从空涨到
 * 当前高度, heat 在一次加热后让液柱闪一下再回落. 动画的每一帧通过 setHandler 给的 Handler 投递.
 * 广告占了热度位置时 (setBoolean(true)) 不画温度计, 按钮仍可点按.
 * 按住按钮时每 50 ms 让所在页面 setHotNum 加一 (按下时先加一次, 至多 100 次), 松开时 pauseMusic
 * 并 showAnimation, 由页面把这次的热度发给服务器 (宿主: 文章, 图集, 漫画, 杂志页).
 */
public class HeatButton extends View {

	/** 放热度按钮的页面 (ArticleActivity, PictureActivity, ComicPictureActivity, VPlayerActivity) */
	public interface Host {
		void setHotNum();

		void pauseMusic();

		void showAnimation();
	}

	/**
	 * Delay between animation frames; 16 ms gives roughly 60 frames per second.
	 */
	private static final int FRAME_MS = 16;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	private Handler mHandler;
	private boolean mAdShown;
	/**
	 * Length of either animation in milliseconds; mFrame treats zero or a negative value as 1, so
	 * the animation ends on its first frame.
	 */
	private int mAnimDuration = 800;

	/** 目标液柱比例 0..1 */
	private float mLevel;
	/** 当前画出的比例 */
	private float mShownLevel;
	/** 加热时的亮度 0..1 */
	private float mGlow;

	private long mAnimStart;
	/**
	 * Chooses what mFrame animates: true fades the glow at full level, false grows the fill from
	 * empty.
	 */
	private boolean mHeating;
	/**
	 * True while an mFrame loop is queued, so start() never posts a second loop.
	 */
	private boolean mAnimating;

	private static final int TICK_MS = 50;
	/**
	 * Number of setHotNum calls in the current press; reset on each ACTION_DOWN.
	 */
	private int mTicks;

	public HeatButton(Context context) {
		super(context);
	}

	public HeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 广告是否占了热度位置 */
	public void setBoolean(boolean adShown) {
		mAdShown = adShown;
		invalidate();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setAnimDuration(int duration) {
		mAnimDuration = duration;
	}

	/**
	 * 热度 hot 与满格热度 fullHot: 例如 50 / 200 画四分之一液柱, 超过满格按满格画.
	 */
	public void setHot(int hot, int fullHot) {
		// The level is clamped to 0..1: hot 300 of 200 gives 1, a negative hot gives 0, and with
		// fullHot 0 or less any positive hot fills the tube.
		mLevel = fullHot <= 0 ? (hot > 0 ? 1 : 0) : Math.max(0, Math.min(1, hot / (float) fullHot));
		// The drawn level jumps straight to the target; a running grow animation then rescales
		// from this new target on its next frame.
		mShownLevel = mLevel;
		invalidate();
	}

	/** 液柱从空涨到当前热度 */
	public void startAnimation() {
		mHeating = false;
		start();
	}

	/** 加热一次: 液柱发亮后回落到当前热度 */
	public void heat() {
		mHeating = true;
		start();
	}

	private void start() {
		// Restarting the clock while a loop runs lets that loop pick up the new start time and
		// mode instead of queuing another.
		mAnimStart = SystemClock.uptimeMillis();
		if (!mAnimating) {
			mAnimating = true;
			postFrame();
		}
	}

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			// t is the elapsed time as a fraction of the duration, capped at 1: with 800 ms and
			// 400 ms gone, t is 0.5, so a grow shows half the level and a heat glows at 0.5.
			float t = Math.min(1, (SystemClock.uptimeMillis() - mAnimStart) / (float) Math.max(1, mAnimDuration));
			if (mHeating) {
				mShownLevel = mLevel;
				mGlow = 1 - t;
			} else {
				mShownLevel = mLevel * t;
				mGlow = 0;
			}
			invalidate();
			if (t < 1) {
				postFrame();
			} else {
				// Clearing the flag lets the next start() post a fresh loop.
				mAnimating = false;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Cancel any loop left from an earlier press, then run one tick at once so the press
			// itself counts as one heat.
			removeTick();
			mTicks = 0;
			mTick.run();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeTick();
			if (getContext() instanceof Host) {
				((Host) getContext()).pauseMusic();
				((Host) getContext()).showAnimation();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 按住期间的一次加热 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (getContext() instanceof Host) {
				((Host) getContext()).setHotNum();
			}
			// The counter is incremented before the test, so a long press calls setHotNum at most
			// 100 times: the first at once and the rest 50 ms apart.
			if (++mTicks < 100) {
				if (mHandler != null) {
					mHandler.postDelayed(this, TICK_MS);
				} else {
					postDelayed(this, TICK_MS);
				}
			}
		}
	};

	/**
	 * Removal is tried on both the Handler and the view, since the tick may sit on either
	 * depending on whether a Handler was set when it was posted.
	 */
	private void removeTick() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mTick);
		}
		removeCallbacks(mTick);
	}

	private void postFrame() {
		if (mHandler != null) {
			mHandler.postDelayed(mFrame, FRAME_MS);
		} else {
			postDelayed(mFrame, FRAME_MS);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdShown) {
			return;
		}
		// The geometry comes from the padded content box. The tube is a third of its width, at
		// least 4 px, and centered. Its bottom stops half a tube width above the content bottom,
		// where the bulb circle is centered with a radius of three quarters of the tube width. For
		// a 60×200 box the tube is 20 wide and ends 190 below the top, and the bulb radius is 15.
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float tubeW = Math.max(4, w / 3);
		float left = getPaddingLeft() + (w - tubeW) / 2;
		float top = getPaddingTop();
		float bulb = tubeW;
		// 玻璃管
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#E0E0E0"));
		mRect.set(left, top, left + tubeW, top + h - bulb / 2);
		canvas.drawRoundRect(mRect, tubeW / 2, tubeW / 2, mPaint);
		// 液柱与底部的球, 加热时变亮
		int red = Color.rgb(230, (int) (60 + 120 * mGlow), 40);
		mPaint.setColor(red);
		float tubeBottom = top + h - bulb / 2;
		// The fill rises from the tube bottom by mShownLevel of the tube height: level 0.25 in a
		// 190 px tube starts the fill 47.5 px above the bottom.
		float fillTop = tubeBottom - (tubeBottom - top) * mShownLevel;
		mRect.set(left, fillTop, left + tubeW, tubeBottom);
		canvas.drawRect(mRect, mPaint);
		canvas.drawCircle(left + tubeW / 2, top + h - bulb / 2, bulb / 2 + tubeW / 4, mPaint);
	}
}
