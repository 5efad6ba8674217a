/*
 * Passes only the XML-inflation constructor through to ChCollectMenu, so this view is created from
 * layouts.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 文章/图集/视频页的收藏按钮, 收藏状态与显示同 ChCollectMenu.
 */
public class CollectMenu extends ChCollectMenu {

	public CollectMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
