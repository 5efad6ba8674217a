/*
 * Sets the selected state and the label together, so the selector in the layout and the text
 * always match.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 收藏按钮: 已收藏时处于选中状态 (选中的背景/文字颜色由布局的 selector 给出), 文字为 "已收藏" 或 "收藏".
 */
public class CollectionTextView extends TextView {

	public CollectionTextView(Context context) {
		super(context);
	}

	public CollectionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCollect(boolean collect) {
		setSelected(collect);
		setText(collect ? "已收藏" : "收藏");
	}
}
