/*
 * Binds a list of community posts to a two-level expandable list. Each group row shows one post:
 * its author, text, linked object, like avatars and action buttons. Child rows show the post's
 * comments, plus a final "view all" row when the post has more than 10 comments. Three
 * constructors tie the adapter to a square, friends or homepage fragment and record which one in
 * from; click handlers that need the fragment switch on that value to hide the keyboard, open the
 * comment input or offer the copy action. getChildView loads the group's comment list into the
 * shared all_Pingluns field before comment() reads it, so comment rows are built through
 * getChildView. A like goes through HotTask, which posts to the server in the background and, on
 * success, updates the post's like data in place and refreshes the list.
 */
package viva.ch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ComicPageActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.activity.UserListActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.community.CommunityCommentFragement;
import viva.ch.fragment.community.CommunityFriendsFragement;
import viva.ch.fragment.community.CommunityHomepPageFragement;
import viva.ch.fragment.community.CommunitySquareFragement;
import viva.ch.glideutil.GlideUtil;
import viva.ch.indexLib.SpannableTextView;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommentList;
import viva.ch.meta.community.CommentObjectModel;
import viva.ch.meta.community.CommunityCommentInfo;
import viva.ch.meta.community.CommunitySquareAllModel;
import viva.ch.meta.community.CommunityUserModel;
import viva.ch.meta.community.LikeUser;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.AppUtil;
import viva.ch.util.CommentMClickableListener;
import viva.ch.util.CommentMClickableSpan;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.Log;
import viva.ch.util.ShuoMClickableSpan;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.MasterTextView;
import viva.ch.widget.ToastUtils;

/**
 * Define Square and Friends Adapter View
 */

public class CommunitySquareAdapter extends BaseExpandableListAdapter {
    /**
     * Only the fragment matching the constructor used is assigned; the other two stay null, and
     * each switch on from reaches only the assigned one.
     */
    private CommunitySquareFragement communitySquareFragement;
    private CommunityFriendsFragement communityFriendsFragement;
    private CommunityHomepPageFragement communityHomepPageFragement;
    /**
     * The posts, one per group. The list passed to a constructor is stored by reference, not
     * copied, and HotTask changes its entries in place.
     */
    List<CommunitySquareAllModel> allsa;
    private Context context;
    /**
     * Set by the constructors to 1 for the square fragment, 2 for friends and 3 for homepage; the
     * default branches of the switches take any other value.
     */
    int from = 0;
    /**
     * Holds the uid of the author whose name or avatar was last tapped, written just before that
     * user's home page is opened.
     */
    int gouupId = 0;
    String img = "";
    /**
     * The current user's nickname, read once in the constructor and passed to the fragments when
     * opening the input or copy actions.
     */
    String nikename = "";
    /**
     * Like users of the group being bound. getGroupView reassigns it for each row before reading
     * it, so it only reflects the last group bound.
     */
    List<LikeUser> all_Huos = new ArrayList<LikeUser>();
    /**
     * Comment list of the group whose child row is being built; getChildView sets it and comment()
     * reads it.
     */
    List<CommentList> all_Pingluns = new ArrayList<CommentList>();
    /**
     * Position of the last like request HotTask sent, or -1. A task for the same position skips
     * the network call, and a failure resets this to -1.
     */
    int defaultmHotPos = -1;
    /**
     * The current user's id. It is compared with author and commenter uids to tell the fragments
     * whether the content belongs to the current user.
     */
    int myUserId;


    /**
     * set Friends' adapter
     * @param context
     * @param communityFriendsFragement
     * @param allsa
     */
    public CommunitySquareAdapter(Context context, CommunityFriendsFragement communityFriendsFragement, List<CommunitySquareAllModel> allsa) {
        // Friends constructor: only the friends fragment is set, and from becomes 2.
        this.communityFriendsFragement = communityFriendsFragement;
        this.context = context;
        this.allsa = allsa;
        from = 2;
        // Each constructor reads the logged-in user from the local user store once. Image,
        // nickname and id are cached for the adapter's lifetime, so a later login change is not
        // seen until a new adapter is built.
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        this.img = user.getUser_image();
        this.nikename = user.getNickName();
        this.myUserId = user.getId();

    }

    /**
     * set Square adapter
     * @param context
     * @param communitySquareFragement
     * @param allsa
     */
    public CommunitySquareAdapter(Context context, CommunitySquareFragement communitySquareFragement, List<CommunitySquareAllModel> allsa) {
        // Square constructor: same user lookup as above, but only the square fragment is set and
        // from becomes 1.
        this.communitySquareFragement = communitySquareFragement;
        this.context = context;
        this.allsa = allsa;
        from = 1;
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        this.img = user.getUser_image();
        this.nikename = user.getNickName();
        this.myUserId = user.getId();
    }

    /**
     * Homepage Page set adapter
     * @param context
     * @param communityHomepPageFragement
     * @param allsa
     */
    public CommunitySquareAdapter(Context context, CommunityHomepPageFragement communityHomepPageFragement, List<CommunitySquareAllModel> allsa) {
        // Homepage constructor: same user lookup, but only the homepage fragment is set and from
        // becomes 3.
        this.communityHomepPageFragement = communityHomepPageFragement;
        this.context = context;
        this.allsa = allsa;
        from = 3;
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        this.img = user.getUser_image();
        this.nikename = user.getNickName();
        this.myUserId = user.getId();
    }

    @Override
    public int getGroupCount() {
        // One group per post in allsa.
        return allsa.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Posts flagged as system comments (isSysComment equal to 1) never get comment rows,
        // whatever their comment info holds.
        if (allsa.get(groupPosition).getCommentObject().getIsSysComment()==1) {
            return 0;
        }else{
            CommunityCommentInfo communityCommentInfo = allsa.get(groupPosition).getCommunityCommentInfo();
            if (communityCommentInfo != null) {
                // Up to 10 comments, each loaded comment is one child. Above 10, one extra child
                // is added for the "view all" row, which getChildView places last. Example: a
                // commentCount of 25 with 3 loaded comments gives 4 children, and the 4th is the
                // more row.
                if (communityCommentInfo.getCommentCount() <= 10) {
                    return communityCommentInfo.getCommentList().size();
                } else {
                    return communityCommentInfo.getCommentList().size() + 1;
                }
            } else {
                // A post without comment info has no children.
                return 0;
            }
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return allsa.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is read from allsa directly inside getChildView and comment(), so no child
        // object is returned here.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds is false, so the list does not use ids to match rows
        // across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Holder for the "view all comments" child row, kept in that row's tag.
     */
    class ViewHolderMore {
        TextView tText;
    }

    /**
     * Holder for a single comment child row, kept in that row's tag.
     */
    class ViewHolderComment {
        TextView pin_name;
        RelativeLayout comment_layout;
        View vie;
    }

    /**
     * Holder for a post's group row. getGroupView creates it once per inflated view and stores it
     * in the view's tag.
     */
    private class ViewHolderSquare {
        ImageView icon, huo, pinglun,comment_stamp;
        CircleProgressBar bar, bar2;
        TextView name, time, content;
        MasterTextView icon_name;
        ImageView miter_upper, miter_middle;
        View line;
        TextView contact_contact, contact_video_duration;
        ImageView contact_icon;
        RelativeLayout contact_video_lay,community_like_lay;
        View community_like_bottom;
        RelativeLayout lay;
        ImageView contact_video;
        ImageView   like_one, like_two, like_three, like_four;
        TextView likesize;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderSquare square;
        // A recycled view brings its holder in the tag, so findViewById runs only on first
        // inflate. Every visibility below is set on each bind, because a reused view still carries
        // the previous post's state.
        if (convertView == null) {
            square = new ViewHolderSquare();

            // Inflated without attaching, so the expandable list can add the view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.community_comment_header, parent, false);
            square.icon = (ImageView) convertView.findViewById(R.id.community_square_icon);
            square.name = (TextView) convertView.findViewById(R.id.community_square_name);
            square.time = (TextView) convertView.findViewById(R.id.community_square_time);
            square.content = (TextView) convertView.findViewById(R.id.community_square_content);
            square.icon_name = (MasterTextView) convertView.findViewById(R.id.community_square_icon_name);
            square.bar = (CircleProgressBar) convertView.findViewById(R.id.me_layout_new_header_experience);
            square.bar2 = (CircleProgressBar) convertView.findViewById(R.id.me_layout_black_circle);
            square.miter_upper = (ImageView) convertView.findViewById(R.id.me_layout_new_header_upper_miter);
            square.miter_middle = (ImageView) convertView.findViewById(R.id.me_layout_new_header_middle_milter);
            square.line = convertView.findViewById(R.id.community_square_line);
            square.contact_contact = (TextView) convertView.findViewById(R.id.contact_contact);
            square.contact_icon = (ImageView) convertView.findViewById(R.id.contact_icon);
            square.contact_video_lay = (RelativeLayout) convertView.findViewById(R.id.contact_video_lay);
            square.contact_video_duration = (TextView) convertView.findViewById(R.id.contact_video_duration);
            square.contact_video = (ImageView) convertView.findViewById(R.id.contact_video_icon);
            square.lay = (RelativeLayout) convertView.findViewById(R.id.community_content_lay);

            square.community_like_lay = (RelativeLayout)convertView.findViewById(R.id.community_like_lay);
            square.community_like_bottom = convertView.findViewById(R.id.community_like_bottom);

            square.pinglun = (ImageView) convertView.findViewById(R.id.community_comment);
            square.huo = (ImageView) convertView.findViewById(R.id.community_hot);
            square.likesize = (TextView) convertView.findViewById(R.id.community_hot_size);
            square.like_one = (ImageView) convertView.findViewById(R.id.like_one);
            square.like_two = (ImageView) convertView.findViewById(R.id.like_two);
            square.like_three = (ImageView) convertView.findViewById(R.id.like_three);
            square.like_four = (ImageView) convertView.findViewById(R.id.like_four);
            square.comment_stamp = (ImageView)convertView.findViewById(R.id.community_comment_stamp);
            convertView.setTag(square);
        } else {
            square = (ViewHolderSquare) convertView.getTag();
        }
        // The divider line is hidden above the first post only.
        if (groupPosition == 0) {
            square.line.setVisibility(View.GONE);
        } else {
            square.line.setVisibility(View.VISIBLE);
        }
        // The second progress bar always gets the same single-color setting, whatever the author.
        square.bar2.setSignleColor(true, 0x333333);
        // Final so the click listeners below can capture the author.
        final CommunityUserModel userModel = allsa.get(groupPosition).getCommunityUser();
        GlideUtil.loadUserGoods(context,userModel.getGoods(),square.miter_upper, square.miter_middle);

        // Users with status 0 or 1 get a fixed bar setting and no name color. Higher statuses get
        // a color derived from their level, applied to both the bar and the title label.
        if (userModel.getStatus() <= 1) {
            square.bar.setSignleColor(114.0f, true);
            square.icon_name.setProgressNotUi(-1);
        } else {
            int mNickNameColor = CommonUtils.getCurColor(userModel.getLvl());
            square.bar.setSignleColor(mNickNameColor, false);
            square.icon_name.setProgressNotUi(mNickNameColor);
        }

        square.name.setTextColor(context.getResources().getColor(R.color.community_ta));
        square.name.setText(userModel.getNickName());
        // Issue time is shown relative to now by DateUtil, with a leading space to separate it
        // from the name.
        square.time.setText(" " + DateUtil.getDistanceTime(allsa.get(groupPosition).getCommentObject().getIssueTime()));
        square.comment_stamp.setImageResource(CommonUtils.setCommentStamp(allsa.get(groupPosition).getCommentObject().getStamp()));
        // Mention metadata for the post text. Each entry gives a uid and a start and end index
        // into the content.
        List<CommentListNewModel.ContentMeta> contentMeta = allsa.get(groupPosition).getCommentObject().getContentMeta();
        // With mention metadata, each valid entry becomes a colored clickable span over the
        // content; without it, the plain content is set.
        if(contentMeta!=null&&contentMeta.size()>0){
            SpannableString mss = new SpannableString(allsa.get(groupPosition).getCommentObject().getContent());
            int mstringlength = mss.length();

            for (CommentListNewModel.ContentMeta content : contentMeta) {
                Log.d("SpannableString", mss + ", " + content.getUid() + ", " + (content.getEndIndex() - content.getStartIndex()));
                int begin = content.getStartIndex();
                // The end index is inclusive, so one is added to get the exclusive end that
                // setSpan expects. Example: start 4 and end index 7 cover characters 4 to 7
                // through setSpan(4, 8).
                int end = content.getEndIndex() + 1;
                // An entry reaching past the content text is skipped, since setSpan throws on a
                // range outside the text.
                if (begin > mstringlength || end > mstringlength) {
                //nothing to do
                } else {
                    int color = Color.parseColor("#2C7CC6");
                    CommentClickableSpan blueClickspan = new CommentClickableSpan(content, color);
                    mss.setSpan(blueClickspan, begin, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // A transparent highlight stops a pressed span from drawing a colored block. A link
            // movement method is needed for ClickableSpan taps to reach the spans.
            square.content.setHighlightColor(Color.TRANSPARENT);
            square.content.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
            square.content.setText(mss);
        }else{
            square.content.setText(allsa.get(groupPosition).getCommentObject().getContent());
        }

        // Tapping the post text opens the owning fragment's copy action for the post.
        square.content.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position passed to the fragment is the flat row index of this group,
                        // where each earlier group counts as its header plus its children.
                        // Example: earlier groups with 2 and 3 children give (2+1)+(3+1)=7 for
                        // group 2.
                        switch (from) {
                            case 1:
                                int squrPos =0;
                                for (int i = 0; i < groupPosition; i++) {
                                    squrPos = squrPos + getChildrenCount(i) + 1;
                                }
                                // When the fragment holds fewer than 8 posts, the index is sent as
                                // 0 instead of the computed value.
                                if (communitySquareFragement.allsa.size()<8) {
                                    squrPos = 0;
                                }
                                // The last argument is true when the post's author is the current
                                // user.
                                communitySquareFragement.copyUserComment(squrPos,groupPosition,nikename, userModel.getUid()==myUserId);
                                break;
                            case 2:
                                int friPos = 0;
                                for (int i = 0; i < groupPosition; i++) {
                                    friPos = friPos + getChildrenCount(i) + 1;
                                }
                                if (communityFriendsFragement.allsa.size()<8) {
                                    friPos = 0;
                                }

                                communityFriendsFragement.copyUserComment(friPos, groupPosition, nikename, userModel.getUid()==myUserId);
                                break;
                            case 3:
                                int homePos = 0;
                                for (int i = 0; i < groupPosition; i++) {
                                    homePos = homePos + getChildrenCount(i) + 1;
                                }
                                if (communityHomepPageFragement.allsa.size()<8) {
                                    homePos = 0;
                                }

                                communityHomepPageFragement.copyUserComment(homePos,groupPosition, nikename, userModel.getUid()==myUserId);
                                break;
                            default:
                                break;
                        }
                    }
                });


        // The title label is shown only for a non-empty title and is otherwise removed from the
        // layout.
        if (userModel.getTitle() != null && !userModel.getTitle().isEmpty()) {
            square.icon_name.setVisibility(View.VISIBLE);
            square.icon_name.setText(allsa.get(groupPosition).getCommunityUser().getTitle());
        } else {
            square.icon_name.setVisibility(View.GONE);
        }
        // Name and avatar taps both open the author's home page; they differ only in the pingback
        // event they log and in whether logging or navigation comes first.
        square.name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gouupId = userModel.getUid();
                PersonalHomePageActivity.invoke(context, gouupId, 20);
                //pingback log
                PingBackBean pingBackBean = new PingBackBean("00050003", "", "01167", "");
                // The pingback bean is serialized and recorded through PingBackUtil with the
                // current context.
                PingBackUtil.JsonToString(pingBackBean, context);
            }
        });
        square.icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //pingback log
                PingBackBean pingBackBean = new PingBackBean("00050002", "", "01167", "");
                PingBackUtil.JsonToString(pingBackBean, context);
                gouupId = userModel.getUid();
                PersonalHomePageActivity.invoke(context, gouupId, 20);
            }
        });

        // The author's status goes to the avatar loader as well, the same field that picked the
        // bar color above.
        GlideUtil.loadUserImg(context,userModel.getHeadIcon(),1,square.icon,userModel.getStatus());

        // Like users for this post, read by the avatar block further down.
        all_Huos = allsa.get(groupPosition).getLikeInfo().getLikeUser();

        // The content block is set up only for templates other than 141. For 141, it is hidden.
        if (allsa.get(groupPosition).getCommentObject().getTemplate() != 141) {
            // The content block is made visible again here because a recycled row may have hidden
            // it for a 141 template.
            square.lay.setVisibility(View.VISIBLE);



            // Template 139 always shows the linked object's image. Other templates hide it here,
            // unless the video branch below shows it again.
            if(allsa.get(groupPosition).getCommentObject().getTemplate()==139){
                square.contact_icon.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(context, allsa.get(groupPosition).getCommentObject().getObjectImg(), 0.1f, 0,
                        square.contact_icon, null);
                // System comments hide the like layout and show the bottom view instead; other
                // posts do the reverse. The video layout starts hidden in both cases.
                if (allsa.get(groupPosition).getCommentObject().getIsSysComment()==1){

                    square.contact_video_lay.setVisibility(View.GONE);
                    square.community_like_lay.setVisibility(View.GONE);
                    square.community_like_bottom.setVisibility(View.VISIBLE);

                }else{
                    square.contact_video_lay.setVisibility(View.GONE);
                    square.community_like_lay.setVisibility(View.VISIBLE);
                    square.community_like_bottom.setVisibility(View.GONE);
                }
            }else{
                if (allsa.get(groupPosition).getCommentObject().getIsSysComment()==1) {
                    square.contact_video_lay.setVisibility(View.GONE);
                    square.community_like_lay.setVisibility(View.GONE);
                    square.contact_icon.setVisibility(View.GONE);
                    square.community_like_bottom.setVisibility(View.VISIBLE);

                }else{

                    square.contact_video_lay.setVisibility(View.GONE);
                    square.community_like_lay.setVisibility(View.VISIBLE);
                    square.contact_icon.setVisibility(View.GONE);
                    square.community_like_bottom.setVisibility(View.GONE);
                }
            }
            // This check runs after the template branches. For an object of type 4, it shows the
            // image and the video layout whatever the template chose, with the duration formatted
            // by DateUtil.parserTimeLongToHMS.
            if (allsa.get(groupPosition).getCommentObject().getObjectType() == 4) {
                //视频
                square.contact_icon.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(context, allsa.get(groupPosition).getCommentObject().getObjectImg(), 0.1f, 0,
                        square.contact_icon, null);
                square.contact_video_lay.setVisibility(View.VISIBLE);

                square.contact_video_duration.setText("" + DateUtil.parserTimeLongToHMS(allsa.get(groupPosition).getCommentObject().getVideoDuration()));

            }

            // The linked object's title is set whenever the content block is shown.
            square.contact_contact.setText(allsa.get(groupPosition).getCommentObject().getObjectTitle());
            // Tapping the linked object first hides the keyboard in the owning fragment, then
            // opens a screen chosen by the object type; a type not listed only shows a toast.
            square.lay.setOnClickListener(new OnClickListener() {
                TopicItem history = new TopicItem();
                @Override
                public void onClick(View v) {
                    switch (from){
                        case 1:
                            //隐藏软键盘
                            communitySquareFragement.HideInputManager();
                            break;
                        case 2:
                            //隐藏软键盘
                            communityFriendsFragement.HideInputManager();
                            break;
                        case 3:
                            //隐藏软键盘
                            communityHomepPageFragement.HideInputManager();
                            break;
                        default:
                            break;
                    }
                    CommentObjectModel commentObjectModel = allsa.get(groupPosition).getCommentObject();
                    // Types 1 and 10 both open the article screen, which receives the type both as
                    // an int and as its string form.
                    if (commentObjectModel.getObjectType() == 1
                            || commentObjectModel.getObjectType() == 10) {
                        ArticleActivity.invoke(context, commentObjectModel.getObjectId(), commentObjectModel.getObjectType(), false, "", commentObjectModel.getTagId(), String.valueOf(commentObjectModel.getObjectType()));

                        history.setUrl(commentObjectModel.getObjectId());
                        history.setTitle(commentObjectModel.getObjectTitle());
                        history.setAction(101);
                    } else if (commentObjectModel.getObjectType() == 2) {
                        // The magazine target is passed as magId and page number joined by a
                        // colon, e.g. magId 12 and page 3 give "12:3".
                        RecordSetActivity.invoke(context, commentObjectModel.getMagId() + ":" + commentObjectModel.getPageNum(), 2, false);

                        history.setUrl(commentObjectModel.getMagId() + "");
                        history.setTitle(commentObjectModel.getObjectTitle());
                        history.setAction(0);
                    } else if (commentObjectModel.getObjectType() == 3) {
                        PictureActivity.invoke(context, commentObjectModel.getObjectId(), String.valueOf(commentObjectModel.getObjectType()), true, commentObjectModel.getTagId());

                        history.setUrl(commentObjectModel.getObjectId() + "");
                        history.setTitle(commentObjectModel.getObjectTitle());
                        history.setAction(102);
                    }else if(commentObjectModel.getObjectType() == 6){
                        String objectId = commentObjectModel.getObjectId();
                        // Type 6 opens the list screen with code 105 and also reports the read to
                        // the server through HttpHelper.
                        ReflashListActivity.invoke(context, 105, String.valueOf(commentObjectModel.getObjectId()), false, commentObjectModel.getObjectTitle());

                        history.setUrl(objectId + "");
                        history.setTitle(commentObjectModel.getObjectTitle());
                        history.setAction(105);
                        HttpHelper httpHelper = new HttpHelper();
                        httpHelper.reportRead(objectId, String.valueOf(commentObjectModel.getObjectType()), "");
                    }
                    //漫画
                    else if(commentObjectModel.getObjectType() == 15){
                        // Comics are opened with the link id rather than the object id, while the
                        // read report below still sends the object id.
                        Intent intent = new Intent(context, ComicPageActivity.class);
                        intent.putExtra("comicId", commentObjectModel.getLinkId());
                        intent.putExtra("tagId", commentObjectModel.getTagId());
                        context.startActivity(intent);

                        history.setUrl(commentObjectModel.getLinkId() + "");
                        history.setTitle(commentObjectModel.getObjectTitle());
                        history.setAction(111);
                        HttpHelper httpHelper = new HttpHelper();
                        httpHelper.reportRead(commentObjectModel.getObjectId(), String.valueOf(commentObjectModel.getObjectType()), "");
                    }
                    //专题类型
                    else if(commentObjectModel.getObjectType() == 16 || commentObjectModel.getObjectType() == 17){
                        // Topic screens receive their arguments in a Bundle. The article URL is
                        // passed as null and the screen starts at item index 0.
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", commentObjectModel.getObjectType());
                        bundle.putString("title", commentObjectModel.getObjectTitle());
                        bundle.putString("topicId", commentObjectModel.getObjectId());
                        bundle.putString("topicArticleUrl", null);
                        int itemIndex = 0;
                        TopicContentActivity.invoke(context,bundle,itemIndex);

                        history.setUrl(commentObjectModel.getObjectId());
                        history.setTitle(commentObjectModel.getObjectTitle());
                        history.setAction(112);
                        history.setId(userModel.getUid());
                    }
                    // 视频
                    else if (commentObjectModel.getObjectType() == 4) {
                        // Videos open in the article screen with a VivaVideo built from the post's
                        // object fields; the object's video id becomes the video source.
                        VivaVideo vivaVideo = new VivaVideo();

                        vivaVideo.videoTitle = commentObjectModel.getObjectTitle();
                        vivaVideo.videoSource = commentObjectModel.getVideoId();
                        vivaVideo.videoCoverUrl = commentObjectModel.getObjectImg();
                        vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(commentObjectModel.getVideoDuration());

                        ArticleActivity.invoke(context, commentObjectModel.getObjectId(), commentObjectModel.getObjectType(), false, "", commentObjectModel.getTagId(), vivaVideo, "", false, null, false, String.valueOf(commentObjectModel.getObjectType()));
                    }

                    else {
                        // 其他
                        ToastUtils.instance().showTextToast(R.string.click_type_not_find);
                    }


                }
            });
        } else {
            square.lay.setVisibility(View.GONE);
        }

        //显示点赞用户
        if (all_Huos != null && all_Huos.size() > 0) {
            // Up to three like avatars are shown, one per like user in list order, and users past
            // the third are not drawn. All three are hidden first, so a recycled row with fewer
            // likers does not keep an old avatar.
            int len = all_Huos.size();
            square.like_one.setVisibility(View.GONE);
            square.like_two.setVisibility(View.GONE);
            square.like_three.setVisibility(View.GONE);
            square.likesize.setVisibility(View.VISIBLE);
            for (int i=0;i<len;i++){
                if (i==0){
                    //头像
                    square.like_one.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(context, all_Huos.get(i).getHeadIcon(), 1, square.like_one,all_Huos.get(i).getStatus());
                }else if (i==1){
                    //头像
                    square.like_two.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(context, all_Huos.get(i).getHeadIcon(), 1, square.like_two,all_Huos.get(i).getStatus());
                }else if (i==2){
                    //头像
                    square.like_three.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(context, all_Huos.get(i).getHeadIcon(), 1, square.like_three,all_Huos.get(i).getStatus());
                }
            }
        } else {
            // With no like users, the three avatars and the count label are all hidden.
            square.like_one.setVisibility(View.GONE);
            square.like_two.setVisibility(View.GONE);
            square.like_three.setVisibility(View.GONE);
            square.likesize.setVisibility(View.GONE);
        }
        // Each like avatar and the count label open the same list of users who liked this post,
        // keyed by its community message id.
        square.like_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getCommentObject().getCommunityMessageId());
            }
        });
        square.like_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getCommentObject().getCommunityMessageId());
            }
        });
        square.like_three.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getCommentObject().getCommunityMessageId());
            }
        });
        square.likesize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.invoke(context, UserListActivity.TYPE_LIKE, allsa.get(groupPosition).getCommentObject().getCommunityMessageId());
            }
        });
        // The count text comes from the server's like count, not from the number of like users
        // held in the list.
        int int_size = allsa.get(groupPosition).getLikeInfo().getLikeCount();
        String string_size = "";
        // At 10000 and above, the count is shown in units of 万 with one decimal. The tenths digit
        // is the remainder in thousands, rounded up. Example: 12345 gives "1.3万".
        if (int_size>=10000){
            //万级别
            int int_big= int_size;
            // A remainder of 9000 or more would round up to a tenths digit of 10, so the digit is
            // capped at 9. Example: 19500 gives "1.9万", and exactly 10000 gives "1.0万".
            if (int_big%10000>=9000){
                string_size=(int_size/10000)+".9万";
            }else{
                int int_first = int_size/10000;
                int int_small = (int_big%10000+999)/1000;
                string_size=int_first+"."+int_small+"万";
            }
        }else if (int_size<10000) {
            //千级别
            string_size = int_size+"";
        }
        // The fourth like view appears once the like count exceeds 3, even if the like user list
        // holds three entries or fewer.
        if (int_size>3){
            square.like_four.setVisibility(View.VISIBLE);
        }else{
            square.like_four.setVisibility(View.GONE);
        }
        // The text is only set while the label is visible, which is when the post has like users.
        if (square.likesize.getVisibility()==View.VISIBLE) {
                square.likesize.setText(string_size + " 人赞过");
        }
        /*点赞*/
        if (allsa.get(groupPosition).getLikeInfo().getLiked()) {
            square.huo.setEnabled(false);
            square.huo.setBackgroundResource(R.drawable.comment_zan_button);
        } else {
            square.huo.setEnabled(true);
            square.huo.setBackgroundResource(R.drawable.topic_article_comment_zan_select_day);
            // Final copy of the holder for the listener below.
            final ViewHolderSquare hodler = square;
            square.huo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //pingback log
                    PingBackBean pingBackBean = new PingBackBean("00050001", "", "01167", "");
                    PingBackUtil.JsonToString(pingBackBean, context);

                    // The keyboard is hidden in the owning fragment before the like is handled.
                    switch (from){
                        case 1:
                            //隐藏软键盘
                            communitySquareFragement.HideInputManager();
                            break;
                        case 2:
                            //隐藏软键盘
                            communityFriendsFragement.HideInputManager();
                            break;
                        case 3:
                            //隐藏软键盘
                            communityHomepPageFragement.HideInputManager();
                            break;
                        default:
                            break;
                    }

                    // With a connection, the button takes the liked look and animates at once,
                    // before the server replies; HotTask then sends the like. If the request
                    // fails, the model still says not liked, so the refresh HotTask triggers
                    // rebinds the button as unliked and enabled.
                    if (NetworkUtil.isNetConnected(context)) {
                        hodler.huo.setEnabled(false);
                        hodler.huo.setBackgroundResource(R.drawable.comment_zan_button);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.comment_zan_button);
                        // setFillBefore makes the animation's start state apply before it begins.
                        animation.setFillBefore(true);
                        hodler.huo.setAnimation(animation);
                        animation.start();
                        AppUtil.startTask(new HotTask(groupPosition));
                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                }
            });
        }

        // The comment button opens the fragment's input. It passes the same flat row index as the
        // content tap, plus the message id, the current user's nickname, the tag id, the author's
        // nickname and the object type.
        square.pinglun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (from) {
                    case 1:
                        int squrPos = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            squrPos = squrPos + getChildrenCount(i) + 1;
                        }
                        // As with the content tap, fewer than 8 posts in the fragment sends an
                        // index of 0.
                        if (communitySquareFragement.allsa.size()<8) {
                            squrPos = 0;
                        }

                        //显示输入法
                        communitySquareFragement.showInput(squrPos, groupPosition
                                , allsa.get(groupPosition).getCommentObject().getCommunityMessageId()
                                , nikename
                                , allsa.get(groupPosition).getCommentObject().getTagId()
                                , userModel.getNickName()
                                , allsa.get(groupPosition).getCommentObject().getObjectType());
                        break;
                    case 2:
                        int friPos = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            friPos = friPos + getChildrenCount(i) + 1;
                        }
                        if (communityFriendsFragement.allsa.size()<8) {
                            friPos = 0;
                        }

                        //显示输入法
                        communityFriendsFragement.showInput(friPos, groupPosition
                                , allsa.get(groupPosition).getCommentObject().getCommunityMessageId()
                                , nikename
                                , allsa.get(groupPosition).getCommentObject().getTagId()
                                , userModel.getNickName()
                                , allsa.get(groupPosition).getCommentObject().getObjectType());
                        break;
                    case 3:
                        int homePos = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            homePos= homePos+ getChildrenCount(i) + 1;
                        }
                        if (communityHomepPageFragement.allsa.size()<8) {
                            homePos = 0;
                        }

                        //显示输入法
                        communityHomepPageFragement.showInput(homePos, groupPosition
                                , allsa.get(groupPosition).getCommentObject().getCommunityMessageId()
                                , nikename
                                , allsa.get(groupPosition).getCommentObject().getTagId()
                                , userModel.getNickName()
                                ,allsa.get(groupPosition).getCommentObject().getObjectType());
                        break;
                    default:
                        break;
                }
            }
        });

        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A null post produces no child view.
        if(allsa.get(groupPosition)==null)
        {
            return  null;
        }

        // Must be set before comment() runs, because comment() reads all_Pingluns for this group.
        all_Pingluns = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList();
        View v;
        // The more row is used only when the post has over 10 comments and this is the last child,
        // which matches the extra child counted in getChildrenCount.
        if (allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() > 10 && getChildrenCount(groupPosition) == childPosition + 1) {
            v = more(groupPosition, childPosition, isLastChild, convertView, parent);
        } else {
            v = comment(groupPosition, childPosition, isLastChild, convertView, parent);
        }
        // The last child gets extra bottom padding to separate it from the next post. Other
        // children are reset to no padding, which also clears padding left on recycled views.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            v.setPadding(0,0,0, context.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_xl));
        }else{
            v.setPadding(0,0,0,0);
        }
        return v;
    }

    private View more(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderMore holder;
        // Both kinds of child row share the default single child view type, so a recycled view is
        // reused only if its id marks it as a more row; otherwise a new one is inflated.
        if (convertView != null && convertView.getId() == R.id.community_more) {
            holder = (ViewHolderMore) convertView.getTag();
        } else {
            holder = new ViewHolderMore();
            convertView = LayoutInflater.from(context).inflate(R.layout.community_square_listview_five, parent, false);
            holder.tText = (TextView) convertView.findViewById(R.id.textView_all);
            convertView.setTag(holder);
        }
        // The label shows the total comment count, e.g. 25 gives "查看25条评论".
        holder.tText.setText("查看" + allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() + "条评论");
        // Tapping hides the keyboard and opens the full comment fragment for this post. The
        // caller's fragment and from are passed so the comment fragment knows which screen it came
        // from.
        holder.tText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (from) {
                    case 1:
                        //隐藏软键盘
                        communitySquareFragement.HideInputManager();
                        CommunityCommentFragement.invoke(communitySquareFragement, context, from, groupPosition, allsa.get(groupPosition));
                        break;
                    case 2:
                        //隐藏软键盘
                        communityFriendsFragement.HideInputManager();
                        CommunityCommentFragement.invoke(communityFriendsFragement, context, from, groupPosition, allsa.get(groupPosition));
                        break;
                    case 3:
                        //隐藏软键盘
                        communityHomepPageFragement.HideInputManager();
                        CommunityCommentFragement.invoke(communityHomepPageFragement, context, from, groupPosition, allsa.get(groupPosition));
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    private View comment(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderComment viewHolder;
        // Same id check as in more(), so a recycled more row is never read as a comment row.
        if (convertView != null && convertView.getId() == R.id.community_commen) {
            viewHolder = (ViewHolderComment) convertView.getTag();
        } else {
            viewHolder = new ViewHolderComment();
            convertView = LayoutInflater.from(context).inflate(R.layout.community_square_listview_three, parent, false);
            viewHolder.comment_layout = (RelativeLayout) convertView.findViewById(R.id.community_square_tacomment_layout);
            viewHolder.vie = convertView.findViewById(R.id.community_square_tacomment_view);
            viewHolder.pin_name = (TextView) convertView.findViewById(R.id.community_square_tacomment_name);
            convertView.setTag(viewHolder);
        }

        // The empty-string concatenation turns a null nickname into the text "null" instead of
        // passing null on.
        String begin = all_Pingluns.get(childPosition).getNickName() + "";//评论人nickname
        final int begin_uid = all_Pingluns.get(childPosition).getUid();//评论人id
        String end = " : " + all_Pingluns.get(childPosition).getCommentContent();//评论内容
        String commentContent = all_Pingluns.get(childPosition).getCommentContent();


        // twoID joins the message id and the commenter's uid as text; e.g. message id "ab" and uid
        // 42 give "ab42".
        final String twoID = allsa.get(groupPosition).getCommentObject().getCommunityMessageId() + allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getUid();//动态id+评论人id
        int grade = all_Pingluns.get(childPosition).getGrade();//等级
        final String replayName = all_Pingluns.get(childPosition).getReplyName();
        final int replayUid = all_Pingluns.get(childPosition).getReplyUid();
        final String communityCommentId =  allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommunityCommentId();
        // Grade 3 builds the name line as the commenter, a tappable 回复 word, then the replied-to
        // name. Other grades show only the commenter's name. Each name gets a ShuoMClickableSpan
        // carrying its own uid.
        if (grade == 3) {
            SpannableString s = new SpannableString(begin);
            ShuoMClickableSpan clickspan = new ShuoMClickableSpan(begin, context, begin_uid, groupPosition, 0);
            s.setSpan(clickspan, 0, begin.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.pin_name.setText(s);
            SpannableString ss = new SpannableString("回复");
            CommentMClickableSpan clickspan1 = null;
            // The reply span and the row listener below get the fragment chosen by from. They also
            // receive the ids, the comment text and whether the commenter is the current user.
            switch (from) {
                case 1:
                    clickspan1 = new CommentMClickableSpan(childPosition, "回复", communitySquareFragement, context, groupPosition, nikename, begin, begin_uid, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent,myUserId == begin_uid);
                    break;
                case 2:
                    clickspan1 = new CommentMClickableSpan(childPosition, "回复", communityFriendsFragement, context, groupPosition, nikename, begin, begin_uid, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent,myUserId == begin_uid);
                    break;
                case 3:
                    clickspan1 = new CommentMClickableSpan(childPosition, "回复", communityHomepPageFragement, context, groupPosition, nikename, begin, begin_uid, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent,myUserId == begin_uid);
                    break;
                default:
                    break;
            }
            ss.setSpan(clickspan1, 0, "回复".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.pin_name.append(ss);
            // The replied-to name is taken from the comment's reply fields.
            SpannableString second = new SpannableString(replayName);
            ShuoMClickableSpan secondClickspan = new ShuoMClickableSpan(replayName, context, replayUid, groupPosition, 0);
            second.setSpan(secondClickspan, 0, replayName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.pin_name.append(second);
        } else {
            SpannableString s = new SpannableString(begin);
            ShuoMClickableSpan clickspan = new ShuoMClickableSpan(begin, context, begin_uid, groupPosition, 0);
            s.setSpan(clickspan, 0, begin.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.pin_name.setText(s);


        }
        // Set as the name view's click listener, so tapping outside the spans still acts on the
        // comment.
        CommentMClickableListener mClickableListener = null;
        switch (from) {
            case 1:
                mClickableListener = new CommentMClickableListener(childPosition, end, communitySquareFragement, context, groupPosition, nikename, begin, begin_uid, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent,myUserId == begin_uid);
                break;
            case 2:
                mClickableListener = new CommentMClickableListener(childPosition, end, communityFriendsFragement, context, groupPosition, nikename, begin, begin_uid, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent,myUserId == begin_uid);
                break;
            case 3:
                mClickableListener = new CommentMClickableListener(childPosition, end, communityHomepPageFragement, context, groupPosition, nikename, begin, begin_uid, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId, allsa.get(groupPosition).getCommentObject().getObjectType(),commentContent,myUserId == begin_uid);
                break;
            default:
                break;
        }
        viewHolder.pin_name.setOnClickListener(mClickableListener);

        // The text after the names is " : " plus the comment content, so mention indexes are
        // shifted by the prefix length.
        SpannableString mss = new SpannableString(end);
        List<CommentListNewModel.ContentMeta> contentMeta = all_Pingluns.get(childPosition).getContentMeta();
        if(contentMeta!=null&&contentMeta.size()>0){
            int mstringlength = mss.length();

            for (CommentListNewModel.ContentMeta content : contentMeta) {
                Log.d("SpannableString-child", end + ", " + content.getUid() + ", " + (content.getEndIndex() - content.getStartIndex()));
                // offset of the " : " prefix
                int begin0 = content.getStartIndex() + 3;
                // Example: start 0 and end index 2 become 3 and 6, covering the first three
                // characters after " : ". Entries reaching past the text are skipped.
                int end1 = content.getEndIndex() + 3 + 1;
                if (begin0 > mstringlength || end1 > mstringlength) {
                //nothing to do!!!

                }else{
                    int color = Color.parseColor("#2C7CC6");
                    CommentClickableSpan blueClickspan = new CommentClickableSpan(content, color);
                    mss.setSpan(blueClickspan, begin0, end1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
            // Transparent highlight, as on the post text, so pressing a mention does not paint a
            // block.
            viewHolder.pin_name.setHighlightColor(Color.TRANSPARENT);
            viewHolder.pin_name.append(mss);
        }else{
            viewHolder.pin_name.append(mss);
        }
        // Set on every bind so spans in both the names and the content receive taps.
        viewHolder.pin_name.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());


        // Final copies for the listeners below.
        final ViewHolderComment holder = viewHolder;
        final String userName = begin;
        final int userId = begin_uid;
        // Tapping the row opens the fragment's copy action for this comment. It passes the
        // position, names, ids, text and whether the commenter is the current user.
        holder.comment_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (from) {
                    case 1:
                        communitySquareFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId, twoID,communityCommentId,commentContent,myUserId == userId);
                        break;
                    case 2:
                        communityFriendsFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId, twoID,communityCommentId,commentContent,myUserId == userId);
                        break;
                    case 3:
                        communityHomepPageFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId, twoID,communityCommentId,commentContent,myUserId == userId);
                        break;
                    default:
                        break;
                }
            }
        });
        // Both touch listeners only tint the row while it is pressed and restore it on up or
        // cancel. Returning false lets the click and span handling still run.
        holder.comment_layout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        holder.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        holder.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The name view forwards its presses to the row's background, so touching the text tints
        // the whole row.
        holder.pin_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        holder.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        holder.comment_layout.setBackgroundResource(R.color.day_ed26_press);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.comment_layout.setBackgroundResource(R.color.day_eded2626);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The view above the comments is shown only on the first child.
        holder.vie.setBackgroundResource(R.drawable.white_comment_container_one);
        if (childPosition == 0) {
            holder.vie.setVisibility(View.VISIBLE);
        } else {
            holder.vie.setVisibility(View.GONE);
        }

        // The last comment row gets 2 pixels of top and 4 of bottom padding; others get none
        // vertically. Left and right padding stay 2 and 8 in both cases.
        if (childPosition == getChildrenCount(groupPosition)-1){
            holder.comment_layout.setPadding(2,2,8,4);
        }else{
            holder.comment_layout.setPadding(2,0,8,0);
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable; taps are handled by the listeners set on their views.
        return false;
    }

    /**
     * A colored clickable span for a mention. This adapter always builds it from a ContentMeta,
     * and a tap opens that mention's uid.
     */
    class CommentClickableSpan extends ClickableSpan {
        private Object obj;
        private CommentListNewModel.ContentMeta contentMeta;
        private int textColor;

        public CommentClickableSpan(Object message, int color) {
            this.obj = message;
            this.textColor = color;
            // A color of 0 is fully transparent, so black is used instead.
            if (textColor == 0) {
                textColor = Color.BLACK;
            }
        }

        public CommentClickableSpan(CommentListNewModel.ContentMeta contentMeta, int color) {
            this.contentMeta = contentMeta;
            this.textColor = color;
            if (textColor == 0) {
                textColor = Color.BLACK;
            }
        }

        /**
         * Without a color argument the span is drawn blue.
         */
        public CommentClickableSpan(Object ob) {
            this.obj = ob;
            this.textColor = Color.BLUE;
        }

        @Override
        public void onClick(View widget) {
            // The mentioned uid is cast to int for the home-page call.
            int begin_uid = (int) contentMeta.getUid();

            PersonalHomePageActivity.invoke(context, begin_uid, 20);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the span in its own color instead of the theme's link color.
            ds.setColor(textColor);
        /* 去掉下划线 */

            ds.setUnderlineText(false);

        }
    }

    //点赞任务
    private class HotTask extends AsyncTask<Void, Void, Result<Boolean>> {
        /**
         * Group position of the post being liked.
         */
        int mHotPos = -1;

        public HotTask(int pos) {
            mHotPos = pos;
        }

        @Override
        protected Result<Boolean> doInBackground(Void... params) {
            // Skips the request when the previous task was for the same position. The null result
            // is then treated as a failure in onPostExecute, which clears the guard.
            if (defaultmHotPos != mHotPos) {
                defaultmHotPos = mHotPos;
                // Reads the post's message id from allsa on the background thread and sends the
                // like for it.
                String commentObjectId = allsa.get(mHotPos).getCommentObject().getCommunityMessageId();
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.subLike(commentObjectId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result<Boolean> result) {
            // Success needs a non-null result whose data is true and whose code is 0.
            if (result != null && result.getData() && result.getCode() == 0) {
                // The current user is built into a LikeUser from the local profile, so their
                // avatar can be shown first without reloading the post.
                UserInfoModel mUserInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
                String mHeadUrl = mUserInfo.getUser_image();
                int mStatus = mUserInfo.getUser_type();
                LikeUser likeUser = new LikeUser();
                likeUser.setStatus(mStatus);
                likeUser.setHeadIcon(mHeadUrl);
                // The uid comes from the application context's login id, not from the profile read
                // above.
                int uId = Login.getLoginId(VivaApplication.getAppContext());
                likeUser.setUid(uId);
                List<LikeUser> likeUsers = new ArrayList<LikeUser>();
                List<LikeUser> var_Huos = allsa.get(mHotPos).getLikeInfo().getLikeUser();
                // Inserted at index 0 of the post's own like list, so the current user's avatar
                // becomes the first of the three shown.
                var_Huos.add(0, likeUser);
                allsa.get(mHotPos).getLikeInfo().setLikeUser(var_Huos);
                allsa.get(mHotPos).getLikeInfo().setLiked(true);
                // The like count is increased by one locally, and getGroupView formats its label
                // from this value.
                allsa.get(mHotPos).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount() + 1);
                notifyDataSetChanged();
            } else {
                // Clearing the guard lets the same post be liked again.
                defaultmHotPos = -1;
            }
            // Refreshes in both cases, so a failed like rebinds the button from the unchanged
            // model.
            notifyDataSetChanged();
        }
    }
}
