/*
 * Starts one-off animations on a view. Fade-in and translate use view animations kept at their
 * last frame. The shake uses a property animator on translationX.
 */
package viva.ch.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 常用的小动画：淡入、平移、输入有误时的左右抖动。
 */
public class AnimaUtils {

	/** 在 duration 毫秒内从透明淡入。 */
	public static void setAlphaAnim(View view, long duration) {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	/** 从 (fromX, fromY) 平移到 (toX, toY)，停在终点。 */
	public static void setTranslet(View view, float fromX, float toX, float fromY, float toY, long duration) {
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		anim.setDuration(duration);
		// A view animation moves only what is drawn; the view's layout position and touch area
		// stay where they were.
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	/** 左右抖动几下，提示输入有误。 */
	public static void startShakeAnimator(View view) {
		// The eight values are spread evenly over 500 ms and swing up to 20 px each way. The last
		// value is 0, so the view ends where it began.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, 20, -20, 15, -15, 6, -6, 0);
		animator.setDuration(500);
		animator.start();
	}
}
