/*
 * The view and its nested CustomLinkMovementMethod work as a pair: on ACTION_UP over a
 * ClickableSpan the movement method runs the span's onClick and sets the view's mSpanClicked flag,
 * and the next performClick consumes that flag instead of firing the view's own listener. Touches
 * that hit no span clear the selection and are reported as unhandled.
 */
package viva.ch.indexLib;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含可点击片段的 TextView：点中片段只执行片段的点击，点在其余文字上才执行 TextView 自己的点击监听.
 */
public class SpannableTextView extends TextView {

    /** 本次抬起已由片段处理，随后的 performClick 跳过 */
    private boolean mSpanClicked;

    public SpannableTextView(Context context) {
        super(context);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // The flag is single-use; clearing it here lets the next plain tap reach the listener
        // again.
        if (mSpanClicked) {
            mSpanClicked = false;
            return true;
        }
        return super.performClick();
    }

    /**
     * 与 LinkMovementMethod 相同地派发片段点击，并标记所在的 SpannableTextView.
     */
    public static class CustomLinkMovementMethod extends LinkMovementMethod {

        private static CustomLinkMovementMethod sInstance;

        /**
         * One lazily created instance is handed to every caller.
         */
        public static CustomLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new CustomLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only down and up are handled; moves and cancels are left unhandled.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Removing the total padding and adding the scroll converts view coordinates into the
            // layout's text coordinates, so the offset lookup matches what is drawn.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            // A tap between spans also clears any highlight left by an earlier down.
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                // When several spans cover the offset, only the first returned one is clicked.
                links[0].onClick(widget);
                if (widget instanceof SpannableTextView) {
                    ((SpannableTextView) widget).mSpanClicked = true;
                }
            } else {
                // On down the span's range is selected, which highlights it until the up or the
                // next miss.
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            return true;
        }
    }
}
