/*
 * Feeds an ExpandableListView of comments. Each group row binds one item of mList, and its
 * children are that item's replies from getCommunityCommentInfo().getCommentList(). Group rows
 * reuse views through a GroupHolder kept in the view tag, while child rows are single TextViews.
 * Each of the three setters calls notifyDataSetChanged, so visible rows are rebound with the new
 * flag or color. The list passed in is stored as it is, so a caller that changes it must call
 * notifyDataSetChanged itself.
 */
package viva.ch.article;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.CommentActivity;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel.CommentListNewModelItem;
import viva.ch.meta.article.CommentListNewModel.ContentMeta;
import viva.ch.meta.community.CommentList;
import viva.ch.meta.community.CommunityUserModel;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.util.CommentMClickableListener;
import viva.ch.util.DateUtil;

/**
 * 评论列表：每条评论为一组（头像、昵称、点赞数、内容、时间），其回复为组内子项。
 * 内容中的 @ 片段（ContentMeta）可点，打开对方的个人主页。
 * 在 CommentActivity 中（commentActivity 不为空）点回复会交给 CommentActivity.copyUserComment（回复/复制/举报）。
 */
public class CommentAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<CommentListNewModelItem> mList;
    /**
     * Null outside CommentActivity, in which case reply rows get no click listener.
     */
    private final CommentActivity commentActivity;
    /** 文章页底部的精简列表：每条最多显示两条回复 */
    private boolean isArticle;
    /** 图集/漫画页：深色背景上的浅色文字 */
    private boolean isFromPicture;
    /**
     * Painted on each group row on every bind; transparent until setArticleColor is called.
     */
    private int articleColor = Color.TRANSPARENT;

    public CommentAdapter(Context context, List<CommentListNewModelItem> list, CommentActivity commentActivity) {
        this.mContext = context;
        this.mList = list;
        this.commentActivity = commentActivity;
    }

    public void setArticleFlag(boolean isArticle) {
        this.isArticle = isArticle;
        notifyDataSetChanged();
    }

    public void setFromPicture(boolean isFromPicture) {
        this.isFromPicture = isFromPicture;
        notifyDataSetChanged();
    }

    public void setArticleColor(int color) {
        this.articleColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null list shows no groups.
        return mList == null ? 0 : mList.size();
    }

    private List<CommentList> replies(int groupPosition) {
        // Returns null when the item has no community comment info, so every caller must handle
        // null.
        CommentListNewModelItem item = mList.get(groupPosition);
        if (item.getCommunityCommentInfo() == null) {
            return null;
        }
        return item.getCommunityCommentInfo().getCommentList();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CommentList> list = replies(groupPosition);
        int count = list == null ? 0 : list.size();
        // Five replies show 5, or 2 when isArticle is set; fewer than two show as they are.
        return isArticle ? Math.min(count, 2) : count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list view asks only for positions below getChildrenCount, which is 0 when replies()
        // is null.
        return replies(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so an id follows the position, not the
        // comment.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // The row is inflated once and its five views are cached in the tag, so later binds skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_group, parent, false);
            holder = new GroupHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.comment_group_head);
            holder.name = (TextView) convertView.findViewById(R.id.comment_group_name);
            holder.like = (TextView) convertView.findViewById(R.id.comment_group_like);
            holder.content = (TextView) convertView.findViewById(R.id.comment_group_content);
            holder.time = (TextView) convertView.findViewById(R.id.comment_group_time);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row would otherwise keep the color it was last
        // given.
        convertView.setBackgroundColor(articleColor);
        // Applied only while the flag is on; the flag belongs to the adapter, so all rows agree.
        if (isFromPicture) {
            holder.content.setTextColor(Color.parseColor("#DDDDDD"));
        }
        CommentListNewModelItem item = mList.get(groupPosition);
        CommunityUserModel user = item.getCommunityUser();
        if (user != null) {
            holder.name.setText(user.getNickName());
            GlideUtil.loadUserImg(mContext, user.getHeadIcon(), 1f, holder.head, user.getStatus());
        } else {
            holder.name.setText("");
            holder.head.setImageDrawable(null);
        }
        // Missing like info counts as 0, and 0 shows an empty label instead of "0".
        int likes = item.getLikeInfo() == null ? 0 : item.getLikeInfo().getLikeCount();
        holder.like.setText(likes > 0 ? String.valueOf(likes) : "");
        CharSequence content = buildContent(item.getContent(), item.getContentMeta());
        holder.content.setText(content);
        // 只有含 @ 链接的内容才接管触摸，其余触摸交给整行（打开回复）
        boolean links = content instanceof Spanned
                && ((Spanned) content).getSpans(0, content.length(), ClickableSpan.class).length > 0;
        holder.content.setMovementMethod(links ? LinkMovementMethod.getInstance() : null);
        // setMovementMethod can make the TextView focusable, which would keep the row from getting
        // clicks, so focus is turned back off after it.
        holder.content.setFocusable(false);
        // A createdAt of 0 or less shows no time.
        holder.time.setText(item.getCreatedAt() > 0 ? DateUtil.getDistanceTime(item.getCreatedAt()) : "");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        TextView view;
        // Reuses convertView only when it is a TextView; the inflated child layout is cast to
        // TextView, so its root must be one.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_comment_child, parent, false);
        }
        CommentList reply = replies(groupPosition).get(childPosition);
        StringBuilder sb = new StringBuilder();
        sb.append(reply.getNickName());
        // Grade 3 replies name who they answer: nick A, replyName B and content hi give "A 回复 B:
        // hi"; other grades, or an empty replyName, give "A: hi".
        if (reply.getGrade() == 3 && !TextUtils.isEmpty(reply.getReplyName())) {
            sb.append(" 回复 ").append(reply.getReplyName());
        }
        sb.append(": ").append(reply.getCommentContent());
        view.setText(sb.toString());
        if (commentActivity != null) {
            CommentListNewModelItem item = mList.get(groupPosition);
            // Compared with the logged-in user's id so the listener knows whether the reply is the
            // user's own.
            boolean isMe = reply.getUid() == Login.getLoginId(mContext);
            view.setOnClickListener(new CommentMClickableListener(item.getId(), commentActivity, mContext,
                    childPosition, groupPosition, reply.getNickName(), reply.getNickName(), reply.getUid(),
                    reply.getCommunityCommentId(), item.getId(), reply.getCommunityCommentId(),
                    reply.getCommentContent(), isMe));
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable so the list delivers their clicks.
        return true;
    }

    /** @ 片段按 ContentMeta 的起止位置加上可点的链接；越界的片段跳过 */
    private CharSequence buildContent(String content, List<ContentMeta> metas) {
        // Null content shows as empty text; with no metas the plain String is returned, which
        // getGroupView treats as having no links.
        if (content == null) {
            return "";
        }
        if (metas == null || metas.isEmpty()) {
            return content;
        }
        SpannableString span = new SpannableString(content);
        for (final ContentMeta meta : metas) {
            // Each range must lie inside the text and not be empty: for 10-character content, 3..8
            // is linked, while 8..12 and 5..5 are skipped.
            if (meta.getStartIndex() < 0 || meta.getEndIndex() > content.length()
                    || meta.getStartIndex() >= meta.getEndIndex()) {
                continue;
            }
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The meta's uid is cast to int before the profile page is opened.
                    PersonalHomePageActivity.invoke(mContext, (int) meta.getUid(), 20);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Links are drawn in a fixed color without underline, replacing the default
                    // link style.
                    ds.setColor(Color.parseColor("#5A7AA8"));
                    ds.setUnderlineText(false);
                }
            }, meta.getStartIndex(), meta.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Cached views of one group row, stored on the row with setTag.
     */
    static class GroupHolder {
        ImageView head;
        TextView name;
        TextView like;
        TextView content;
        TextView time;
    }
}
