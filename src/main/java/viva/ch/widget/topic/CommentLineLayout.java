/*
 * Renders one reply line into a TextView that is looked up after inflation. The line holds the
 * author's name; grade 3 replies that name a target add " 回复 " and that name; then come ": " and
 * the content. Names are coloured with spans. The comment-list and item setters only store values
 * for callers to read back; getData uses only its comment argument.
 */
package viva.ch.widget.topic;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.meta.article.CommentListNewModel.CommentListNewModelItem;
import viva.ch.meta.community.CommentList;

/**
 * 评论下的一条回复：“昵称: 内容”，回复别人时为“昵称 回复 对方: 内容”，昵称用蓝色。
 */
public class CommentLineLayout extends LinearLayout {

    private static final int NAME_COLOR = Color.parseColor("#5A7AA8");

    private TextView mNameView;
    private List<CommentList> mCommentList;
    private CommentListNewModelItem mItem;

    public CommentLineLayout(Context context) {
        super(context);
    }

    public CommentLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up only here, so if this id is absent from the inflated content, getData does
        // nothing.
        mNameView = (TextView) findViewById(R.id.community_square_tacomment_name);
    }

    public void setCommentList(List<CommentList> commentList) {
        mCommentList = commentList;
    }

    public void setCommentListNewModelItem(CommentListNewModelItem item) {
        mItem = item;
    }

    public List<CommentList> getCommentList() {
        return mCommentList;
    }

    public CommentListNewModelItem getCommentListNewModelItem() {
        return mItem;
    }

    /**
     * @param comment 这条回复
     * @param total   回复总数（-1 不显示）
     * @param pos     它在回复中的位置
     */
    public void getData(CommentList comment, int total, int pos) {
        // Does nothing for a null comment, or before a name view has been found.
        if (mNameView == null || comment == null) {
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendName(sb, comment.getNickName());
        // Only grade 3 with a non-empty reply name shows a target; every other case shows the
        // author alone.
        if (comment.getGrade() == 3 && !TextUtils.isEmpty(comment.getReplyName())) {
            sb.append(" 回复 ");
            appendName(sb, comment.getReplyName());
        }
        sb.append(": ");
        // Null content leaves the line ending in ": ".
        if (comment.getCommentContent() != null) {
            sb.append(comment.getCommentContent());
        }
        mNameView.setText(sb);
    }

    private void appendName(SpannableStringBuilder sb, String name) {
        int start = sb.length();
        sb.append(name == null ? "" : name);
        // The span covers only the text just appended, and exclusive bounds keep the " 回复 " and ":
        // " added afterward uncoloured. A null name gives an empty span.
        sb.setSpan(new ForegroundColorSpan(NAME_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setBackGround(int color) {
        setBackgroundColor(color);
        // The inner layout, if this view has one, gets the same colour so it does not cover the
        // new background.
        if (findViewById(R.id.community_square_tacomment_layout) != null) {
            findViewById(R.id.community_square_tacomment_layout).setBackgroundColor(color);
        }
    }
}
