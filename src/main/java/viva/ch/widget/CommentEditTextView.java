/*
 * Forwards the three standard view constructors to ChCommentEditTextView and adds nothing, so all
 * its behavior comes from that parent.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 评论输入框: 返回键先通知 CmEdTextViewInterface (继承自 ChCommentEditTextView).
 */
public class CommentEditTextView extends ChCommentEditTextView {

	public CommentEditTextView(Context context) {
		super(context);
	}

	public CommentEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
