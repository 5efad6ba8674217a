/*
 * Draws a ball on a transparent SurfaceView placed above the window; the ball is the given bitmap,
 * or a filled red circle when there is none. startAnim resets a frame counter and posts a
 * main-thread runnable that advances one frame every 30 ms until it reaches 50. Each frame is
 * drawn at the height offsetAt returns. stopAnim and surface destruction jump the counter to the
 * end. Drawing happens only while the surface exists, so surfaceCreated and surfaceChanged redraw
 * the current frame.
 */
package viva.ch.widget.ballAnim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * 标题栏左边的小球（点开热文推送）：startAnim 让小球从上方落下、弹跳几下后停住，
 * stopAnim 停在原位。setBitmap 换成皮肤里的图标，没有图标时画一个实心圆。
 */
public class BallSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** 每帧间隔与一次动画的帧数 */
	private static final long FRAME = 30;
	private static final int FRAMES = 50;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBitmap;
	private boolean mSurfaceReady;
	/**
	 * Starts at FRAMES so the ball rests until startAnim is called; mStep stops re-posting itself
	 * once the counter reaches FRAMES.
	 */
	private int mFrame = FRAMES;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (mFrame < FRAMES) {
				mFrame++;
				draw(offsetAt(mFrame));
				mHandler.postDelayed(this, FRAME);
			}
		}
	};

	public BallSurfaceView(Context context) {
		this(context, null);
	}

	public BallSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
		mPaint.setColor(Color.parseColor("#E0483E"));
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		draw(0);
	}

	public void setBallVisibility(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void startAnim() {
		mHandler.removeCallbacks(mStep);
		mFrame = 0;
		mHandler.post(mStep);
	}

	public void stopAnim() {
		mHandler.removeCallbacks(mStep);
		mFrame = FRAMES;
		draw(0);
	}

	/**
	 * 第 frame 帧小球离停住位置的高度（占视图高度的比例）：落下后每次弹起一半高，越来越低
	 */
	static float offsetAt(int frame) {
		// Bounce segments end at t = 0.4, 0.7, 0.9 and 1, and each is half as high as the last.
		// For frame 10, t is 0.2 and x is 0.5, giving 1 - 0.25 = 0.75. For frame 28, t is 0.56,
		// which falls in the second segment with x about 0.53 and height 0.5, giving about 0.5.
		// Any t past 1 returns 0.
		float t = frame / (float) FRAMES;
		float[] ends = {0.4f, 0.7f, 0.9f, 1f};
		float start = 0f;
		float height = 1f;
		for (float end : ends) {
			if (t <= end) {
				float x = (t - start) / (end - start);
				// 第一段只有下落，其后每段先升后落
				return start == 0f ? height * (1 - x * x) : height * 4 * x * (1 - x);
			}
			start = end;
			height /= 2;
		}
		return 0f;
	}

	private void draw(float offset) {
		if (!mSurfaceReady) {
			return;
		}
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			// Clears the surface to transparent first; otherwise the ball from the previous frame
			// would stay visible.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// The ball is 60% of the shorter side, centred horizontally. rest is its centred top;
			// offset 1 lifts the top to 0. For a 100x100 view, size is 60, rest is 20, and offset
			// 0.75 puts the top at 5.
			float size = Math.min(getWidth(), getHeight()) * 0.6f;
			float left = (getWidth() - size) / 2;
			float rest = (getHeight() - size) / 2;
			float top = rest - offset * rest;
			RectF dst = new RectF(left, top, left + size, top + size);
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, null, dst, mPaint);
			} else {
				canvas.drawOval(dst, mPaint);
			}
		} finally {
			// Unlocks in finally so the surface is posted and released even if a draw call throws.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		draw(offsetAt(mFrame));
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		draw(offsetAt(mFrame));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the animation so the runnable does not keep posting while there is no surface to
		// draw on.
		mSurfaceReady = false;
		mHandler.removeCallbacks(mStep);
		mFrame = FRAMES;
	}
}
