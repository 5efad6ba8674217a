/*
 * Plain holder for one menu entry: a background and an icon as resource ids, where 0 means none,
 * and a width in pixels that sizes the entry and adds to the row's menu width.
 */
package viva.ch.recordset.widget.swipemenulistview;

import android.content.Context;

/**
 * 侧滑菜单中的一项：背景（资源 id）、图标（资源 id）和宽度（px）
 */
public class SwipeMenuItem {

	private Context mContext;
	private int mBackground;
	private int mIcon;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public int getBackground() {
		return mBackground;
	}

	public void setBackground(int resId) {
		mBackground = resId;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
