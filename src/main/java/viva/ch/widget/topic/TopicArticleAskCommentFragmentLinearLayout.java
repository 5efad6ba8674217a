/*
 * A comment row that behaves exactly like its parent row and adds only a second name for
 * registering the button listener.
 */
package viva.ch.widget.topic;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 问答话题中的一条回答：与普通话题评论行（TopicArticleCommentFragmentLinerLayout）显示与交互相同，
 * 只是由问答页用 setonAskCommentButtonListener 接收它的按钮事件。
 */
public class TopicArticleAskCommentFragmentLinearLayout extends TopicArticleCommentFragmentLinerLayout {

    public TopicArticleAskCommentFragmentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Forwards straight to setonCommentButtonListener, so the parent handles the listener
     * unchanged.
     */
    public void setonAskCommentButtonListener(onCommentButtonListener listener) {
        setonCommentButtonListener(listener);
    }
}
