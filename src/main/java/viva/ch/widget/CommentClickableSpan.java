/*
 * Colors an @-mentioned name with the given color and opens that user's personal home page on
 * click.
 */
package viva.ch.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import viva.ch.meta.article.CommentListNewModel;
import viva.ch.mine.activity.PersonalHomePageActivity;

/**
 * 评论中 @ 到的用户名：以给定颜色显示，点击打开该用户的个人主页.
 */
public class CommentClickableSpan extends ClickableSpan {

    /**
     * When this is null, clicks do nothing.
     */
    private CommentListNewModel.ContentMeta mContentMeta;
    private int mColor;
    private Context mContext;

    public CommentClickableSpan(CommentListNewModel.ContentMeta contentMeta, int color, Context context) {
        super();
        this.mContentMeta = contentMeta;
        this.mColor = color;
        this.mContext = context;
    }

    /** 不给 context 时，点击用被点的 View 所在的 context. */
    public CommentClickableSpan(CommentListNewModel.ContentMeta contentMeta, int color) {
        this(contentMeta, color, null);
    }

    @Override
    public void onClick(View widget) {
        // The constructor's context wins; otherwise the tapped view's context is used.
        Context context = mContext != null ? mContext : widget.getContext();
        if (context == null || mContentMeta == null) {
            return;
        }
        // The uid is narrowed to int by the cast; 20 is passed through as given.
        PersonalHomePageActivity.invoke(context, (int) mContentMeta.getUid(), 20);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // 只改颜色，不加下划线
        ds.setColor(mColor);
    }
}
