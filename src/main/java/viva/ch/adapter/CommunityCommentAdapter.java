/*
 * Renders a list of CommentList items with one TextView per row, built from spans: a clickable
 * name, then for grade 3 the "回复" word and the reply target's name, then " : content" with
 * @-mention spans. The constructor records which of three fragment types owns the list.
 * rowListener and replySpan pick a click handler by testing those fields in a fixed order, and
 * fall back to a handler built from the list and modelItem when none matched. One handler instance
 * is set on both the text and its row layout.
 */
package viva.ch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.article.AllCommentFragement;
import viva.ch.fragment.community.CommunityCommentFragement;
import viva.ch.fragment.topic.TopicArticleAllComment;
import viva.ch.indexLib.SpannableTextView;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommentList;
import viva.ch.util.CommentMClickableListener;
import viva.ch.util.CommentMClickableSpan;
import viva.ch.util.ShuoMClickableSpan;
import viva.ch.widget.CommentClickableSpan;

/**
 * 一条动态或评论下的全部回复：每行是 "评论人 : 内容"，回复别人的（grade 3）是
 * "评论人 回复 被回复人 : 内容"；名字点开个人主页，@ 到的人蓝色可点，点整行或"回复"交给所在页面
 * （动态详情、文章全部评论、专题评论）弹出回复/复制/举报.
 * from 是名字点击上报的来源（见 ShuoMClickableSpan，-1 不上报）.
 */
public class CommunityCommentAdapter extends BaseAdapter {

    /**
     * Literal text placed between the two names of a grade 3 reply; the reply span covers exactly
     * its length.
     */
    private static final String REPLY = "回复";
    /** 内容前的 " : ". */
    private static final int PREFIX_LENGTH = 3;

    private Context mContext;
    /**
     * At most one of these three is set, chosen by the owner's runtime type; all stay null for any
     * other owner, including null.
     */
    private CommunityCommentFragement mCommentFragement;
    private AllCommentFragement mAllCommentFragement;
    private TopicArticleAllComment mTopicFragment;
    private List<CommentList> mList;
    private int mFrom;
    /**
     * Only the seven-argument constructor sets this; the fallback handlers receive it, null
     * otherwise.
     */
    private CommentListNewModel.CommentListNewModelItem mModelItem;
    /**
     * Read once at construction, so a later login change does not update which rows count as the
     * user's own.
     */
    private int mMyUserId;

    /**
     * 动态详情页（CommunityCommentFragement）或文章的全部评论（AllCommentFragement）.
     */
    public CommunityCommentAdapter(Context context, View.OnClickListener owner, List<CommentList> list, int from) {
        mContext = context;
        if (owner instanceof CommunityCommentFragement) {
            mCommentFragement = (CommunityCommentFragement) owner;
        } else if (owner instanceof AllCommentFragement) {
            mAllCommentFragement = (AllCommentFragement) owner;
        } else if (owner instanceof TopicArticleAllComment) {
            mTopicFragment = (TopicArticleAllComment) owner;
        }
        mList = list;
        mFrom = from;
        mMyUserId = Login.getLoginId(context);
    }

    /**
     * 专题里一条评论的回复（TopicArticleAllComment）：modelItem 是被回复的评论（isTopic、type 为专题类型，行的显示与它们无关）.
     */
    public CommunityCommentAdapter(Context context, View.OnClickListener owner, List<CommentList> list, int from,
            CommentListNewModel.CommentListNewModelItem modelItem, boolean isTopic, int type) {
        // isTopic and type are accepted here but not stored.
        this(context, owner, list, from);
        mModelItem = modelItem;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem has no such guard.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_square_listview_three, parent, false);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.community_square_tacomment_layout);
            holder.line = convertView.findViewById(R.id.community_square_tacomment_view);
            holder.text = (TextView) convertView.findViewById(R.id.community_square_tacomment_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hiding the divider on row 0 only leaves dividers between rows, and resets recycled views
        // correctly.
        holder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        CommentList comment = mList.get(position);
        // Appending "" turns a null nickname into the text "null" instead of failing on length().
        String name = comment.getNickName() + "";
        int uid = comment.getUid();
        String content = comment.getCommentContent();
        // A null content becomes " : null" here.
        String end = " : " + content;
        boolean isMe = mMyUserId == uid;

        SpannableString nameText = new SpannableString(name);
        nameText.setSpan(new ShuoMClickableSpan(name, mContext, uid, position, mFrom), 0, name.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // setText starts each bind afresh so a recycled view loses the previous row's text;
        // everything after is appended.
        holder.text.setText(nameText);
        // Grade 3 rows read "name回复replyName : content"; the pieces are appended with no spaces
        // between them.
        if (comment.getGrade() == 3) {
            SpannableString reply = new SpannableString(REPLY);
            CommentMClickableSpan replySpan = replySpan(position, name, uid, comment, end, isMe);
            if (replySpan != null) {
                reply.setSpan(replySpan, 0, REPLY.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.text.append(reply);
            String replyName = comment.getReplyName() + "";
            SpannableString second = new SpannableString(replyName);
            second.setSpan(new ShuoMClickableSpan(replyName, mContext, comment.getReplyUid(), position, mFrom), 0,
                    replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.text.append(second);
        }

        // @ 到的人：contentMeta 的位置相对内容，内容前还有 " : "
        SpannableString body = new SpannableString(end);
        List<CommentListNewModel.ContentMeta> metas = comment.getContentMeta();
        if (metas != null) {
            for (CommentListNewModel.ContentMeta meta : metas) {
                // Meta indices are relative to the content and the end is inclusive. For example,
                // content "hi @Bob ok" with start 3 and end 6 becomes 6 to 10 in " : hi @Bob ok",
                // covering "@Bob".
                int start = meta.getStartIndex() + PREFIX_LENGTH;
                int stop = meta.getEndIndex() + PREFIX_LENGTH + 1;
                // Empty, reversed or overlong ranges are skipped instead of letting setSpan throw.
                if (start < stop && stop <= body.length()) {
                    body.setSpan(new CommentClickableSpan(meta, Color.parseColor("#2C7CC6")), start, stop,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        holder.text.append(body);
        // A transparent highlight stops a tapped span from leaving a colored press box.
        holder.text.setHighlightColor(Color.TRANSPARENT);
        // Without a link movement method the ClickableSpans would never receive taps.
        holder.text.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());

        CommentMClickableListener listener = rowListener(position, name, uid, comment, end, isMe);
        // The same listener on text and layout makes a tap anywhere on the row reach the owning
        // page.
        holder.text.setOnClickListener(listener);
        holder.layout.setOnClickListener(listener);
        return convertView;
    }

    /** 点整行：交给所在页面. */
    private CommentMClickableListener rowListener(int position, String name, int uid, CommentList comment, String end,
            boolean isMe) {
        String commentId = comment.getCommunityCommentId();
        // Checked in this order. The topic variant passes the raw content instead of end and no
        // isMe flag. The fallback passes the whole list and mModelItem.
        if (mCommentFragement != null) {
            return new CommentMClickableListener(end, mCommentFragement, mContext, position, name, name, uid, commentId,
                    comment.getCommentContent(), isMe);
        }
        if (mAllCommentFragement != null) {
            return new CommentMClickableListener(end, mAllCommentFragement, mContext, position, name, name, uid,
                    commentId, comment.getCommentContent(), isMe);
        }
        if (mTopicFragment != null) {
            return new CommentMClickableListener(comment.getCommentContent(), mTopicFragment, mContext, position, name,
                    name, uid, commentId);
        }
        return new CommentMClickableListener(comment.getCommentContent(), mContext, position, name, uid, commentId,
                mList, mModelItem);
    }

    /** 点"回复"：与点整行相同. */
    private CommentMClickableSpan replySpan(int position, String name, int uid, CommentList comment, String end,
            boolean isMe) {
        // Mirrors rowListener branch for branch so "回复" and the row react alike; change both
        // together.
        String commentId = comment.getCommunityCommentId();
        if (mCommentFragement != null) {
            return new CommentMClickableSpan(end, mCommentFragement, mContext, position, name, name, uid, commentId,
                    comment.getCommentContent(), isMe);
        }
        if (mAllCommentFragement != null) {
            return new CommentMClickableSpan(end, mAllCommentFragement, mContext, position, name, name, uid, commentId,
                    comment.getCommentContent(), isMe);
        }
        if (mTopicFragment != null) {
            return new CommentMClickableSpan(comment.getCommentContent(), mTopicFragment, mContext, position, name,
                    name, uid, commentId);
        }
        return new CommentMClickableSpan(comment.getCommentContent(), mContext, position, name, uid, commentId, mList,
                mModelItem);
    }

    static class ViewHolder {
        RelativeLayout layout;
        View line;
        TextView text;
    }
}
