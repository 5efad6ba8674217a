/*
 * Text view showing a heat total that counts up with a ValueAnimator: perfromWholeAnim counts from
 * 0 over 1500 ms, and handleHeat adds to the total and counts from the old value over 800 ms.
 */
package viva.ch.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 热度数字: 显示文章的热度总数. perfromWholeAnim 从 0 数到总数, handleHeat 在总数上加一次加热的次数.
 */
public class HeatNumberView extends TextView {

	private int mTotalNumber;

	private ValueAnimator mAnimator;

	public HeatNumberView(Context context) {
		super(context);
	}

	public HeatNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalNumber(int total) {
		mTotalNumber = total;
		setText(String.valueOf(total));
	}

	public int getTotalNumber() {
		return mTotalNumber;
	}

	/** 加热 count 次: 总数从原值数到原值加 count */
	public void handleHeat(int count) {
		// The total is updated at once, so getTotalNumber returns the new sum while the text is
		// still counting; for example, 120 plus 5 reads 125 immediately while the text runs from
		// 120 to 125.
		int from = mTotalNumber;
		mTotalNumber += count;
		countTo(from, mTotalNumber, 800);
	}

	/** 总数从 0 数上来 */
	public void perfromWholeAnim() {
		countTo(0, mTotalNumber, 1500);
	}

	private void countTo(int from, int to, int duration) {
		// Cancelling the previous animator keeps two animations from writing the text at once.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(String.valueOf(animation.getAnimatedValue()));
			}
		});
		mAnimator.start();
	}
}
