/*
 * Title view that shows a fixed grey when setRead(true) is called and the colors it was
 * constructed with, including any from layout attributes, when setRead(false) is called.
 */
package viva.ch.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文章标题: 已读的标题显示为灰色, 未读恢复布局里的颜色.
 */
public class TopicTitleTextView extends TextView {

	private static final int READ_COLOR = Color.parseColor("#999999");

	/**
	 * Captured once in the constructor. A setTextColor made later elsewhere is not what
	 * setRead(false) restores.
	 */
	private ColorStateList mUnreadColors;

	public TopicTitleTextView(Context context) {
		super(context);
		mUnreadColors = getTextColors();
	}

	public TopicTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mUnreadColors = getTextColors();
	}

	public void setRead(boolean read) {
		if (read) {
			// The grey is fixed; it does not depend on the layout's colors.
			setTextColor(READ_COLOR);
		} else {
			setTextColor(mUnreadColors);
		}
	}
}
