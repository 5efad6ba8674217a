/*
 * Builds a list header whose inflated content sits in an inner vertical container with bottom
 * gravity. The header shows only as much as that container's height, which starts at 0 and is
 * changed through setVisiableHeight, so growing the height reveals the content from its bottom
 * edge upward.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import viva.ch.R;

/**
 * "我的" 页 XListView 的头: 刷新行, 个人信息, 广告文字与广告图 (R.layout.xlistview_mine_lay).
 * 可见高度是外层容器的高度, 随下拉变化; 内容贴着容器底部.
 */
public class XListViewMineHeader extends LinearLayout {

	private LinearLayout mContainer;

	public XListViewMineHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewMineHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(VERTICAL);
		mContainer.setGravity(Gravity.BOTTOM);
		LayoutInflater.from(context).inflate(R.layout.xlistview_mine_lay, mContainer, true);
		// A height of 0 keeps the header collapsed until setVisiableHeight is called.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, so -15 collapses the header and getVisiableHeight then
		// returns 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}
}
