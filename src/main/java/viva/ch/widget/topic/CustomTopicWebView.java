/*
 * A WebView for a list header that never over-scrolls by itself and calls a stop function in the
 * page whenever its window stops being visible.
 */
package viva.ch.widget.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 话题详情页列表头部的网页：高度随内容变化，自身不滚动（由外面的列表滚动），
 * 不可见时停掉页面里的音视频。
 */
public class CustomTopicWebView extends WebView {

    public CustomTopicWebView(Context context) {
        super(context);
    }

    public CustomTopicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The surrounding list scrolls; the page itself never over-scrolls.
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // This runs for both INVISIBLE and GONE. The call goes through loadUrl as a javascript:
        // URL, so it has an effect only when the loaded page defines that function.
        if (visibility != VISIBLE) {
            try {
                loadUrl("javascript:APPtoH5_stopVideoAudio()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
