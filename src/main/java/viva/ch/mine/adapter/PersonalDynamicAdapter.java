/*
 * Feeds an expandable list with a user's activity feed, one group per PersonalDynamicItem. Items
 * whose dynamic type is 1 are content rows with no children; other items are comment cards whose
 * children are their comments, capped at three plus a trailing "show all" row when the card has
 * more than three. getGroupView picks a layout from the item's content type (1 or 4, 18, 20) or
 * the comment layout, and binds it through TopicFragmentData or DynamicInterface. Content rows get
 * a touch listener that treats a short tap as a click and opens an article, live or record set
 * screen, while the show-all row opens the full comment list.
 */
package viva.ch.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.fragment.community.CommunityCommentFragement;
import viva.ch.interface_viva.DynamicInterface;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.mine.bean.CommentBean;
import viva.ch.mine.bean.CommentInfo;
import viva.ch.mine.bean.PersonalDynamicArticleUpdateBean;
import viva.ch.mine.bean.PersonalDynamicCommentBean;
import viva.ch.mine.bean.PersonalDynamicItem;
import viva.ch.mine.fragment.PersonalDynamicFragment;
import viva.ch.mine.interf.TypeFaceInterface;
import viva.ch.network.NetworkUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.DateUtil;
import viva.ch.util.Log;
import viva.ch.util.VivaLog;
import viva.ch.widget.ToastUtils;

public class PersonalDynamicAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show once the
     * adapter is notified.
     */
    private List<PersonalDynamicItem> mList;
    private LayoutInflater inflater;

    private Typeface typeface;

    private Context mContext;

    private static final int TYPE_ITEM_ARTICLE = 0;
    private static final int TYPE_ITEM_ALBUM_SET = 1;
    private static final int TYPE_ITEM_COMMENT = 2;
    /**
     * Values of getDynamicType: 1 marks a content update row, 2 a comment card; getChildrenCount
     * treats anything other than 1 as a card.
     */
    private static final int DYNAMIC_DATA = 1;
    private static final int COMMENT_DATA = 2;
    private static final int VIEW_TYPE_COUNT = 3;

    public PersonalDynamicAdapter(Context mContext, List<PersonalDynamicItem> mList,
                                  PersonalDynamicFragment fragment) {
        this.mContext = mContext;
        this.mList = mList;
        this.inflater = LayoutInflater.from(this.mContext);

        // Loaded once here and handed to each album set row (content type 20) when it is bound.
        typeface = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/FZSSJW.TTF");
    }

    @Override
    public int getGroupCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count comes from the card's comment info: with a total of three or fewer it is the
        // size of the comment list, and above three it is 4, three comments plus the show-all row.
        // Example: a card with 10 comments gives children 0 to 2 as comments and child 3 as the
        // show-all row.
        PersonalDynamicItem item = mList.get(groupPosition);

        if (item != null) {
            if (item.getDynamicType() == DYNAMIC_DATA) {
                return 0;
            } else {
                if (item.getCommunityMessageCardVo() != null) {
                    CommentInfo communityCommentInfo = item.getCommunityMessageCardVo().getCommunityCommentInfo();

                    if (communityCommentInfo != null) {
                        if (communityCommentInfo.getCommentCount() <= 3) {
                            return communityCommentInfo.getCommentList().size();
                        } else {
                            return 4;
                        }
                    } else {
                        return 0;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList != null ? mList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        PersonalDynamicItem item = mList.get(groupPosition);
        if (item != null) {
            PersonalDynamicCommentBean communityMessageCardVo = item.getCommunityMessageCardVo();

            if (communityMessageCardVo != null) {
                CommentInfo communityCommentInfo = communityMessageCardVo.getCommunityCommentInfo();

                if (communityCommentInfo != null) {
                    List<CommentBean> commentList = communityCommentInfo.getCommentList();

                    // Returns the comment at childPosition from the card's list, or null if the
                    // item, card, comment info or list is missing.
                    return commentList!=null?commentList.get(childPosition):null;
                }
            }
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions (see getGroupId and getChildId), so they do not follow items
        // across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup ViewGroup) {
        PersonalDynamicItem item = mList.get(groupPosition);
        // Dynamic type chooses between content rows and comment cards; a type that is neither
        // leaves convertView as it was passed in.
        switch (item.getDynamicType()) {
            case DYNAMIC_DATA:
                PersonalDynamicArticleUpdateBean myDynamic = item.getMyDynamic();
                // Content type picks the layout: 1 and 4 share the article layout, 18 uses the
                // live layout and 20 the album set layout.
                int type = myDynamic.getType();

                switch (type) {
                    case 1:
                    case 4:
                        // The view id serves as a layout tag: a recycled view from another layout
                        // is dropped so the cast below only meets the article layout.
                        if (convertView != null && convertView.getId() != R.id.PERSONAL_DYNAMIC_ARTICLE) {
                            convertView = null;
                        }
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.template_personal_dynamic_article_update,
                                    null, false);
                            // Marks the new view so later recycling can recognise its layout.
                            convertView.setId(R.id.PERSONAL_DYNAMIC_ARTICLE);
                        }
                        ((TopicFragmentData) convertView).getData(
                                item, -1, groupPosition);

                        // The listener captures this row's type and bean and is set on every bind,
                        // so a recycled view opens the item it now shows.
                        convertView.setOnTouchListener(getOnClickListenter(type, myDynamic));
                        break;
                    case 18:
                        if (convertView != null && convertView.getId() != R.id.PERSONAL_DYNAMIC_LIVE) {
                            convertView = null;
                        }
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.template_personal_dynamic_live,
                                    null, false);
                            convertView.setId(R.id.PERSONAL_DYNAMIC_LIVE);
                        }
                        ((TopicFragmentData) convertView).getData(
                                item, -1, groupPosition);

                        convertView.setOnTouchListener(getOnClickListenter(type,myDynamic));
                        break;
                    case 20:
                        if (convertView != null && convertView.getId() != R.id.PERSONAL_DYNAMIC_ALBUM_SET) {
                            convertView = null;
                        }
                        // Album set rows also receive the shared typeface through
                        // TypeFaceInterface before their data is bound.
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.template_personal_dynamic_album_set_update,
                                    null, false);
                            convertView.setId(R.id.PERSONAL_DYNAMIC_ALBUM_SET);
                        }
                        ((TypeFaceInterface) convertView).setTypeFace(typeface);
                        ((TopicFragmentData) convertView).getData(
                                item, -1, groupPosition);

                        convertView.setOnTouchListener(getOnClickListenter(type, myDynamic));
                        break;
                    default:
                        // An unknown content type gives no layout; the null is replaced by an
                        // empty View below.
                        convertView = null;
                        break;
                }

                break;
            case COMMENT_DATA:
                // Comment cards bind through DynamicInterface with the group position first and -1
                // as the child position, and get no touch listener, so the list's own group click
                // handling applies to them.
                if (convertView != null && convertView.getId() != R.id.PERSONAL_DYNAMIC_COMMENT) {
                    convertView = null;
                }
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.template_personal_dynamic_comment,
                            null, false);
                    convertView.setId(R.id.PERSONAL_DYNAMIC_COMMENT);
                }
                ((DynamicInterface) convertView).getData(item, groupPosition, -1);

                break;
        }
        // The list needs a non-null view, so an empty View stands in when no layout was chosen.
        if(convertView == null){
            return new View(mContext);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild
            , View convertView, ViewGroup parent) {
        // Child rows are either comment rows bound from the card or the show-all row built by
        // more(); if the item, card or comment info is missing, convertView is returned unchanged.
        PersonalDynamicItem item = mList.get(groupPosition);


        if (item != null) {
            PersonalDynamicCommentBean communityMessageCardVo = item.getCommunityMessageCardVo();

            if (communityMessageCardVo != null) {
                CommentInfo communityCommentInfo = communityMessageCardVo.getCommunityCommentInfo();
                if (communityCommentInfo != null) {
                    List<CommentBean> commentList = communityCommentInfo.getCommentList();

                    // The last child becomes the "show all" row only when the total comment count
                    // is above three.
                    if (communityCommentInfo.getCommentCount() > 3 && getChildrenCount(groupPosition) == childPosition + 1) {
                        convertView = more(groupPosition, childPosition,
                                isLastChild, convertView, parent);
                    } else {
                        // A recycled view whose id is not the reply layout's, such as a show-all
                        // row, is discarded so the DynamicInterface cast below does not fail.
                        if (convertView != null && convertView.getId() != R.id.dynamic_reply_comment) {
                            convertView = null;
                        }
                        if (convertView == null) {
                            convertView = LayoutInflater.from(mContext).inflate(
                                    R.layout.template_personal_dynamic_reply_comment_view, null, false);
                        }
                        View devider = convertView.findViewById(R.id.divider);
                        View nullView = convertView.findViewById(R.id.null_view);
                        // The spacer view shows only above the first comment of a card.
                        if (childPosition == 0) {
                            nullView.setVisibility(View.VISIBLE);
                        } else {
                            nullView.setVisibility(View.GONE);
                        }
                        // The divider closes the card: with three or fewer comments it appears
                        // under the last one (for two comments, under child 1); with more, the
                        // show-all row comes last, so every comment row hides it.
                        if (communityCommentInfo.getCommentCount() <= 3) {
                            if (commentList.size() == childPosition + 1) {
                                devider.setVisibility(View.VISIBLE);
                            } else {
                                devider.setVisibility(View.GONE);
                            }
                        } else {
                            devider.setVisibility(View.GONE);
                        }
                        ((DynamicInterface) convertView).getData(communityMessageCardVo, groupPosition, childPosition);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the show-all row's label in the view's tag.
     */
    class ViewHolderMore {
        TextView tText;
    }

    private View more(final int groupPosition, int childPosition, boolean isLastChild,
                      View convertView, ViewGroup parent) {
        ViewHolderMore holder;
        // Reuses a view only if it is a show-all row; otherwise a new one is inflated and given a
        // holder.
        if (convertView == null || convertView.getId() != R.id.community_more) {
            holder = new ViewHolderMore();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.personal_dynamic_more, parent, false);
            holder.tText = (TextView) convertView.findViewById(R.id.textView_all);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderMore) convertView.getTag();
        }
        // The label carries the card's total comment count, not the number of rows shown.
        holder.tText.setText("显示全部" +
                mList.get(groupPosition).getCommunityMessageCardVo().getCommunityCommentInfo().getCommentCount() +
                "条回复");
        // The listener is replaced on every bind so it uses this group's position.
        holder.tText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps show a toast and open nothing.
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available1);
                    return;
                }
                Intent i = new Intent(mContext, CommunityCommentFragement.class);
                i.putExtra("content_open_from_push", true);
                // Android requires NEW_TASK to start an activity from a Context that is not an
                // Activity; CLEAR_TOP removes activities above an existing instance of the target.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("ISFROMMESSAGE", true);
                i.putExtra("ISFROMANSWER", false);
                // The card's message id and the group position travel as extras with the intent.
                i.putExtra("COMMENTID", mList.get(groupPosition)
                        .getCommunityMessageCardVo().getCommentObject().getCommunityMessageId());
                i.putExtra(
                        "groupPosition", groupPosition);
                mContext.startActivity(i);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows never report as selectable, so the list's child-click callback does not fire;
        // the show-all text handles its own click.
        return false;
    }

    /**
     * Touch listener that acts like a click. It records the finger's position on DOWN and opens
     * the item on UP if the finger moved less than 20 px in x and y. It always returns true, so the
     * list's own group click and expand handling never runs for these rows.
     */
    private View.OnTouchListener getOnClickListenter(final int type, final PersonalDynamicArticleUpdateBean item) {
        return new View.OnTouchListener() {
            // Position of the last DOWN, kept per listener, so each row compares against its own
            // press.
            float x;
            float y;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Raw screen coordinates still measure finger travel if the row itself moves
                    // during a scroll.
                    x = event.getRawX();
                    y = event.getRawY();
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("channek", event.getRawX() - x + "    " + (event.getRawY() - y));
                    // Tap test: both offsets must be under 20 px. Example: DOWN at (100, 300) and
                    // UP at (108, 312) opens the item, while UP at (100, 330) counts as a drag and
                    // does nothing.
                    if(Math.abs(event.getRawX() - x) < 20 && Math.abs(event.getRawY() - y) < 20) {
                        if (item != null) {
                            switch (type) {
                                case 1:
                                case 4:
                                    // item.getType() equals type here, as getGroupView passes the
                                    // bean's own type; type 4 adds a VivaVideo built from the
                                    // bean's title, video URL, cover and duration formatted by
                                    // DateUtil.
                                    if (item.getType() == 4) {
                                        VivaVideo video = new VivaVideo();
                                        video.videoTitle = item.getTitle();
                                        video.videoSource = item.getVideoUrl();
                                        video.videoCoverUrl = item.getImg();

                                        video.videoDuration = DateUtil.parserTimeLongToHMS(item.getVideoDuration());
                                        ArticleActivity.invoke(mContext, item.getObjId(), item.getType(), false, item.getAuthor(), "419280", video, item.getUrl(), false, null, false, String.valueOf(item.getType()));
                                    } else {
                                        ArticleActivity.invoke(mContext, item.getObjId(), item.getType(), false, item.getAuthor(), "419280", null, item.getUrl(), String.valueOf(item.getType()));
                                        VivaLog.w("TAG", "动态所传参数：" + item.getObjId() + "," + item.getType() + ",false," + item.getAuthor() + ",419280,null," + item.getUrl() + "," + String.valueOf(item.getType()));
                                    }
                                    break;
                                case 18:
                                    // Live rows (18) open LiveDetailActivity, and record set rows
                                    // (20) open RecordSetActivity with type 20.
                                    LiveDetailActivity.invoke(mContext, item.getObjId(), item.getType(), "18", null, null);
                                    break;
                                case 20:
                                    RecordSetActivity.invoke(mContext, item.getObjId(), 20, false);
                                    break;
                            }
                        }

                    }
                }
                return true;
            }
        };
    }
}
