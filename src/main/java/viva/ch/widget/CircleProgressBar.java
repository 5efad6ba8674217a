/*
 * Draws a faint full track ring, then an arc in mColor starting at the top (-90°) that spans
 * mSweep degrees. setCircleProgress maps experience to a level through levelOf, picks that level's
 * color and sets the arc to the fraction of the level's range. The setSignleColor overloads draw a
 * full ring. startAngleAnimation animates mSweep toward mTargetSweep over 800 ms, so it should
 * follow one of the setters.
 */
package viva.ch.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 头像外的经验圆环. 经验值按等级门槛 (114, 399, 855, 1710, 3420, 5130, 10374 对应 Lv1..Lv7)
 * 换成等级颜色; 圆弧画出当前等级内已得经验的比例. 非认证用户 (single) 用单一的灰色.
 */
public class CircleProgressBar extends View {

	/** 各等级的经验门槛, 下标 0 为 Lv1 */
	static final int[] LEVEL_EXP = { 114, 399, 855, 1710, 3420, 5130, 10374 };

	/**
	 * One color per level, indexed level - 1.
	 */
	static final int[] LEVEL_COLOR = { Color.parseColor("#8BC34A"), Color.parseColor("#03A9F4"),
			Color.parseColor("#3F51B5"), Color.parseColor("#9C27B0"), Color.parseColor("#FF9800"),
			Color.parseColor("#F44336"), Color.parseColor("#FFC107") };

	private static final int SINGLE_COLOR = Color.parseColor("#CCCCCC");

	private static final int TRACK_COLOR = Color.parseColor("#33000000");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mOval = new RectF();

	private int mColor = SINGLE_COLOR;

	/** 圆弧角度, 0..360 */
	private float mSweep = 360;

	/**
	 * End value for startAngleAnimation. Every setter also sets mSweep, so without an animation
	 * the arc shows its final length at once.
	 */
	private float mTargetSweep = 360;

	public CircleProgressBar(Context context) {
		super(context);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** 经验值所在等级 (1..7), 例如 400 为 Lv2, 10374 及以上为 Lv7 */
	static int levelOf(float exp) {
		// Starts at 1 and the loop begins at index 1, so anything below 399, including negatives,
		// is level 1. Example: 400 passes 399 only, giving level 2; 10374 passes all six, giving
		// level 7.
		int level = 1;
		for (int i = 1; i < LEVEL_EXP.length; i++) {
			if (exp >= LEVEL_EXP[i]) {
				level = i + 1;
			}
		}
		return level;
	}

	/** 经验值对应的等级颜色 */
	static int colorOf(float exp) {
		return LEVEL_COLOR[levelOf(exp) - 1];
	}

	/**
	 * 按经验值画进度: 圆弧为当前等级内已得经验的比例, 例如 627 在 Lv2 (399..855) 内为一半.
	 */
	public void setCircleProgress(int experience, boolean single) {
		int level = levelOf(experience);
		float sweep;
		// Level 7 has no upper threshold, so the arc is a full circle.
		if (level >= LEVEL_EXP.length) {
			sweep = 360;
		} else {
			// Level 1 spans 0 to 399; level n spans LEVEL_EXP[n-1] to LEVEL_EXP[n]. Example: 627
			// is level 2, so (627 - 399) / (855 - 399) = 0.5 and the arc is 180°.
			float low = level == 1 ? 0 : LEVEL_EXP[level - 1];
			float high = LEVEL_EXP[level];
			// Clamped to 0..1 before scaling to degrees.
			sweep = Math.max(0, Math.min(1, (experience - low) / (high - low))) * 360;
		}
		mColor = single ? SINGLE_COLOR : LEVEL_COLOR[level - 1];
		mTargetSweep = sweep;
		mSweep = sweep;
		invalidate();
	}

	/** 整圈单色: single 时灰色, 否则为该经验值的等级颜色 */
	public void setSignleColor(float experience, boolean single) {
		mColor = single ? SINGLE_COLOR : colorOf(experience);
		mTargetSweep = 360;
		mSweep = 360;
		invalidate();
	}

	/** 整圈画成给定的颜色 (RGB, 例如 0x333333) */
	public void setSignleColor(boolean single, int color) {
		// ORing in 0xFF000000 forces full alpha, so a plain RGB value draws opaque.
		mColor = 0xFF000000 | color;
		mTargetSweep = 360;
		mSweep = 360;
		invalidate();
	}

	/** 圆弧从 0 长到当前进度; reverse 时从整圈缩到当前进度 */
	public void startAngleAnimation(boolean reverse) {
		ValueAnimator animator = ValueAnimator.ofFloat(reverse ? 360 : 0, mTargetSweep);
		animator.setDuration(800);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ValueAnimator.ofFloat yields boxed Float values.
				mSweep = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Stroke is 1/20 of the smaller side, at least 2 px; a 100 px view gets 5 px.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 20f);
		mPaint.setStrokeWidth(stroke);
		// Inset by half the stroke so the centered stroke stays inside the padded bounds.
		mOval.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
				getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
		mPaint.setColor(TRACK_COLOR);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(mColor);
		canvas.drawArc(mOval, -90, mSweep, false, mPaint);
	}
}
