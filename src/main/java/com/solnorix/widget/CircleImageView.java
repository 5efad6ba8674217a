/*
 * A plain ImageView whose only extra is a rotation animation, built fresh on each start;
 * setResource only sets the drawable.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 播放器的加载图标: start 后不停地转, stop 停转 (显示与隐藏由调用方设置).
 */
public class CircleImageView extends ImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 转动的图片 (drawable 资源 id) */
	public void setResource(int resId) {
		setImageResource(resId);
	}

	public void start() {
		// Pivot at half the view's width and height, one turn per 1000 ms, linear so the speed is
		// even; a second start replaces the running animation.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	public void stop() {
		clearAnimation();
	}
}
