/*
 * An EditText that reports a released back key to a registered callback before the input method
 * handles that key.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ChCommentEditTextView extends EditText {
	public interface CmEdTextViewInterface {
		public void back(boolean isback);

	}

	CmEdTextViewInterface cmEdTextViewInterface;

	public ChCommentEditTextView(Context context) {
		super(context);
	}

	public ChCommentEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChCommentEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/* 处理返回事件 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release of back triggers the callback, so it fires once per press. Returning
		// false leaves the event unconsumed, so the input method and the window can still handle
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (cmEdTextViewInterface != null) {
				cmEdTextViewInterface.back(true);
			}
			super.onKeyPreIme(keyCode, event);
			return false;
		} else
			return super.onKeyPreIme(keyCode, event);
	}

	public void setCmEdTextViewInterface(CmEdTextViewInterface cmEdTextViewInterface) {
		this.cmEdTextViewInterface = cmEdTextViewInterface;
	}
}
