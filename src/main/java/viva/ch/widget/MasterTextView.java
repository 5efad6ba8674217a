/*
 * Colors a title by an experience value; setProgressNotUi checks for -1 before asking
 * CircleProgressBar.colorOf for a color.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 达人称号: 文字颜色取经验值的等级颜色 (与 CircleProgressBar 的圆环同色), 只改颜色不做动画.
 * -1 (非认证用户, 也即 Color.WHITE) 显示为白色.
 */
public class MasterTextView extends TextView {

	public MasterTextView(Context context) {
		super(context);
	}

	public MasterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressNotUi(int experience) {
		if (experience == -1) {
			setTextColor(Color.WHITE);
		} else {
			setTextColor(CircleProgressBar.colorOf(experience));
		}
	}
}
