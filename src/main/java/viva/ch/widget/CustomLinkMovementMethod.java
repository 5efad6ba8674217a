/*
 * Turns touches on a TextView into link clicks. A down touch on a ClickableSpan selects its text
 * and an up touch calls its onClick. A hit on an HttpTextView sets that view's linkHit flag and
 * consumes the event. Away from a link the selection is cleared, the parent method still sees the
 * event, and false is returned. All other actions go to Touch, which scrolls the text.
 */
package viva.ch.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    static CustomLinkMovementMethod sInstance;
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return Touch.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Turns the view-relative touch point into layout coordinates by removing padding and
        // adding the scroll offset. Only then can the layout map it to a text offset.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        // Looks for clickable spans at that single offset; the first one found is used.
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
        if (link.length != 0) {
            if (action == MotionEvent.ACTION_UP) {
                link[0].onClick(widget);
            } else if (action == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0]));
            }
            if (widget instanceof HttpTextView){
                ((HttpTextView)widget).linkHit = true;
            }
            return true;
        } else {
            Selection.removeSelection(buffer);
            super.onTouchEvent(widget, buffer, event);
            // Returns false even after the parent method runs, so a touch off a link is reported
            // as not handled.
            return false;
        }
    }
    public static CustomLinkMovementMethod  getInstance() {
        if (sInstance == null)
            sInstance = new CustomLinkMovementMethod();
        return sInstance;
    }
}
