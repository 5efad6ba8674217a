/*
 * Binds one comment-type entry of a personal dynamic feed into an inflated row: the commented
 * object's cover and title, the comment text with clickable mention spans, a relative time, a like
 * counter, and delete and comment controls. onFinishInflate must run before getData, because
 * getData and the listeners use the child view references it looks up. Each getData call that
 * passes its null checks rebinds the listeners and replaces the likeInfo field. topicLike's
 * asynchronous callback compares against that field to decide whether the row still shows the item
 * it liked. Navigation, deletion and comment actions cast the stored context to FragmentActivity
 * or PersonalHomePageActivity.
 */
package viva.ch.mine.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ComicPageActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.glideutil.GlideUtil;
import viva.ch.indexLib.SpannableTextView;
import viva.ch.interface_viva.DynamicInterface;
import viva.ch.meta.CommentModel;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommunityUser;
import viva.ch.meta.community.LikeInfo;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.mine.bean.CommentInfo;
import viva.ch.mine.bean.CommentObjectBean;
import viva.ch.mine.bean.PersonalDynamicCommentBean;
import viva.ch.mine.bean.PersonalDynamicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.DateUtil;
import viva.ch.util.Log;
import viva.ch.util.LoginUtil;
import viva.ch.widget.CommentClickableSpan;
import viva.ch.widget.ToastUtils;

/**
 * Its child view fields stay null until onFinishInflate runs, so it must be inflated from a layout
 * containing every id looked up in loadTemplateDynamicCommentViewId.
 */
public class TemplatePersonalDynamicCommentView extends LinearLayout implements DynamicInterface {
    private ImageView dynamicLikeBtn;
    private TextView dynamicLikeNum;
    private ImageView dynamicCommentBtn;
    private ImageView icon;
    private SpannableTextView dynamicFirstComment;
    private View divider;
    private LinearLayout articleLayout;
    private ImageView articleIcon;
    private TextView articleContent;
    private TextView dynamicTime;
    private TextView dynamicDelete;
    /**
     * Kept from the constructor and cast at tap time, to FragmentActivity for the delete dialog
     * and to PersonalHomePageActivity for comment actions.
     */
    private Context mContext;
    /**
     * LikeInfo of the item currently bound; it is reassigned on each getData that reaches it, and
     * topicLike's callback compares it by reference.
     */
    private LikeInfo likeInfo;

    public TemplatePersonalDynamicCommentView(Context context) {
        super(context);
        this.mContext = context;
    }

    public TemplatePersonalDynamicCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public TemplatePersonalDynamicCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        loadTemplateDynamicCommentViewId();
    }

    /**
     * Every id must exist in the inflated layout; a missing one leaves a null field that getData
     * or onDetachedFromWindow would dereference.
     */
    private void loadTemplateDynamicCommentViewId() {
        icon = (ImageView) findViewById(R.id.icon);
        dynamicFirstComment = (SpannableTextView) findViewById(R.id.dynamic_first_comment);
        articleLayout = (LinearLayout) findViewById(R.id.article_layout);
        articleIcon = (ImageView) findViewById(R.id.dynamic_article_icon);
        articleContent = (TextView) findViewById(R.id.dynamic_article_title);
        dynamicTime = (TextView) findViewById(R.id.dynamic_time);
        dynamicDelete = (TextView) findViewById(R.id.dynamic_delete);
        dynamicLikeNum = (TextView) findViewById(R.id.dynamic_like_num);
        dynamicLikeBtn = (ImageView) findViewById(R.id.dynamic_like_btn);
        dynamicCommentBtn = (ImageView) findViewById(R.id.dynamic_comment_btn);
        divider = findViewById(R.id.divider);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the click listeners, whose anonymous classes hold the last bound bean and
        // positions, before the superclass detach.
        this.setOnClickListener(null);
        articleLayout.setOnClickListener(null);
        dynamicLikeBtn.setOnClickListener(null);
        dynamicCommentBtn.setOnClickListener(null);
        dynamicFirstComment.setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object obj, int groupPosition, int childPosition) {
        // The context is needed for image loading, dp conversion and the activity casts, so
        // binding stops without it; on any early return the row keeps its previous content.
        if(mContext == null){
            return;
        }
        if (obj == null || !(obj instanceof PersonalDynamicItem)) {
            return;
        }

        PersonalDynamicItem item = (PersonalDynamicItem) obj;
        // Captured as finals by the delete touch listener and passed to the delete dialog.
        final int dynamicId = item.getDynamicId();
        item.getDynamicType();
        long timestamp = item.getTimestamp();

        final PersonalDynamicCommentBean bean = item.getCommunityMessageCardVo();
        if (bean == null) {
            return;
        }
        CommentInfo info = bean.getCommunityCommentInfo();
        // A null CommentInfo or a count of zero shows the divider; one or more comments hides it.
        if (info!=null&&info.getCommentCount() > 0) {
            divider.setVisibility(GONE);
        }else{
            divider.setVisibility(VISIBLE);
        }
        CommentObjectBean commentObjectBean = bean.getCommentObject();
        final CommunityUser communityUser = bean.getCommunityUser();
        if (commentObjectBean != null) {
            // 41dp converted to pixels is used as both the requested width and height of the cover
            // image.
            int dp41 = AndroidUtil.dip2px(mContext,41);
            GlideUtil.loadImage(mContext,commentObjectBean.getObjectImg(),0,R.drawable.ic_article_cover_detault,articleIcon, dp41,dp41,null);
            articleContent.setText(commentObjectBean.getObjectTitle());
            // Comment text and mention spans are set only when the commented object exists;
            // otherwise the comment view keeps its old text.
            setCommentContent(communityUser, commentObjectBean, groupPosition);
        }
        dynamicTime.setText(DateUtil.formatDynamicTime(timestamp));
        // Delete is offered only when the comment author's uid equals the logged-in id.
        if (communityUser.getUid() == Login.getLoginId(mContext)) {
            dynamicDelete.setVisibility(View.VISIBLE);
            // Stands in for a click: the raw down position is recorded, and an up within 20 px on
            // both axes counts as a tap. For example, down at (100,200) and up at (112,195) opens
            // the dialog, while a 25 px drag does not. Returning true consumes every event for
            // this view.
            dynamicDelete.setOnTouchListener(new OnTouchListener() {

                float x = 0;
                float y = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        x = event.getRawX();
                        y = event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if ((Math.abs(event.getRawX() - x) < 20) && (Math.abs(event.getRawY() - y) < 20)) {
                            // Requires mContext to be a FragmentActivity; the dialog receives the
                            // dynamic id and group position to identify the entry to delete.
                            RecordSetDialog.newInstance().showView(((FragmentActivity) mContext).getSupportFragmentManager(), RecordSetDialog.DELETE_DYNAMIC_DIALOG, getResources().getString(R.string.delete_dynamic_message_str), dynamicId, groupPosition, null, null);
                        }
                    }
                    return true;
                }
            });
        } else {
            dynamicDelete.setVisibility(View.GONE);
        }
        // Replaced before the like listener below reads it, so a rebound row acts on the new
        // item's like data.
        likeInfo = bean.getLikeInfo();
        setLikeInfo();
        // Uses the same 20 px tap test as delete. The object type picks the destination screen,
        // and an unmatched type only shows a toast.
        articleLayout.setOnTouchListener(new OnTouchListener() {

            float x = 0;
            float y = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x = event.getRawX();
                    y = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (commentObjectBean != null && (Math.abs(event.getRawX() - x) < 20) && (Math.abs(event.getRawY() - y) < 20)) {
                        // Types 1 and 10 open ArticleActivity, with the type passed both as an int
                        // and as a string.
                        if (commentObjectBean.getObjectType() == 1 || commentObjectBean.getObjectType() == 10) {
                            ArticleActivity.invoke(mContext, commentObjectBean.getObjectId(), commentObjectBean.getObjectType(), false, "", commentObjectBean.getTagId(), String.valueOf(commentObjectBean.getObjectType()));
                        } else if (commentObjectBean.getObjectType() == 2) {
                            // Type 2 keys RecordSetActivity by getMagId and getPageNum joined with
                            // a colon, e.g. 57 and 3 give "57:3".
                            RecordSetActivity.invoke(mContext, commentObjectBean.getMagId() + ":" + commentObjectBean.getPageNum(), 2, false);
                        } else if (commentObjectBean.getObjectType() == 3) {
                            PictureActivity.invoke(mContext, commentObjectBean.getObjectId(), String.valueOf(commentObjectBean.getObjectType()), true, commentObjectBean.getTagId());
                        } else if (commentObjectBean.getObjectType() == 4) {
                            // Type 4 opens ArticleActivity with a VivaVideo built from the
                            // object's title, video id, cover and duration, the duration formatted
                            // by DateUtil.parserTimeLongToHMS.
                            VivaVideo vivaVideo = new VivaVideo();
                            vivaVideo.videoTitle = commentObjectBean.getObjectTitle();
                            vivaVideo.videoSource = commentObjectBean.getVideoId();
                            vivaVideo.videoCoverUrl = commentObjectBean.getObjectImg();
                            vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(commentObjectBean.getVideoDuration());
                            ArticleActivity.invoke(mContext, commentObjectBean.getObjectId(), commentObjectBean.getObjectType(), false, "", commentObjectBean.getTagId(), vivaVideo, "", false, null, false, String.valueOf(commentObjectBean.getObjectType()));
                        } else if (commentObjectBean.getObjectType() == 6) {
                            // Types 6 and 15 open their screen first and then report the read
                            // through a new HttpHelper.
                            ReflashListActivity.invoke(mContext, 105, String.valueOf(commentObjectBean.getObjectId()), false, commentObjectBean.getObjectTitle());
                            HttpHelper helper = new HttpHelper();
                            helper.reportRead(commentObjectBean.getObjectId(), String.valueOf(commentObjectBean.getObjectType()),"");
                        }else if (commentObjectBean.getObjectType() == 15) {//动漫
                            Intent intent=new Intent(mContext, ComicPageActivity.class);
                            intent.putExtra("comicId",commentObjectBean.getLinkId());
                            intent.putExtra("tagId",commentObjectBean.getTagId());
                            mContext.startActivity(intent);
                            HttpHelper helper = new HttpHelper();
                            helper.reportRead(commentObjectBean.getObjectId(), String.valueOf(commentObjectBean.getObjectType()),"");
                        }else if(commentObjectBean.getObjectType() == 16 || commentObjectBean.getObjectType() == 17){
                            // Types 16 and 17 pass type, title and topic id in a Bundle, with an
                            // explicit null article URL.
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", commentObjectBean.getObjectType());
                            bundle.putString("title", commentObjectBean.getObjectTitle());
                            bundle.putString("topicId", commentObjectBean.getObjectId());
                            bundle.putString("topicArticleUrl", null);
                            TopicContentActivity.invoke(mContext, bundle,0);
                        } else {
                            ToastUtils.instance().showTextToast(R.string.click_type_not_find);
                        }
                    }
                }
                return true;
            }
        });
        // Set on every bind, replacing the listener from the previous item.
        dynamicLikeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commented object supplies the community message id that is the like target,
                // so nothing happens without it or without like data.
                if (likeInfo == null || commentObjectBean == null) {
                    return;
                }
                // Only an unliked item sends a request and posts event 10021 with value 4; an
                // already liked item only shows a toast, so this button never removes a like.
                if (!likeInfo.getLiked()) {//没赞过
                    topicLike(commentObjectBean.getCommunityMessageId(), bean);
                    EventBus.getDefault().post(new VivaApplicationEvent<>(10021, Integer.valueOf(4)));
                } else {
                    ToastUtils.instance().showTextToast(mContext, R.string.personal_dynamic_like);
                }
            }
        });
        dynamicCommentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comment replies work only inside PersonalHomePageActivity, and a logged-out user
                // is routed through loginMethod instead.
                if(mContext != null && mContext instanceof PersonalHomePageActivity){
                    PersonalHomePageActivity activity = (PersonalHomePageActivity) mContext;
                    if(!LoginUtil.isLogin(activity)){
                        loginMethod(activity);
                        return;
                    }
                    // Builds a level-1 reply that targets the entry's community message id (as
                    // both fsid and id) and the entry author's uid and name. It is handed to the
                    // activity with the group position, and event 10021 with value 5 is posted
                    // afterwards.
                    CommentModel commentModel = new CommentModel();
                    commentModel.setAction(1);
                    commentModel.setFsid(bean.getCommentObject().getCommunityMessageId());
                    commentModel.setId(bean.getCommentObject().getCommunityMessageId());
                    commentModel.setLvl(1);
                    commentModel.setUid(bean.getCommunityUser().getUid());
                    commentModel.setName(bean.getCommunityUser().getNickName());
                    commentModel.setContent(bean.getCommentObject().getContent());
                    activity.sendComment(commentModel, groupPosition,bean.getCommentObject().getObjectType());

                    EventBus.getDefault().post(new VivaApplicationEvent<>(10021, Integer.valueOf(5)));
                }
            }
        });
    }

    private void setLikeInfo() {
        // Null like data leaves the button state and count from the previous bind.
        if (likeInfo != null) {
            dynamicLikeBtn.setSelected(likeInfo.getLiked());
            dynamicLikeNum.setText(likeInfo.getLikeCount() + "");
        }
    }

    private void topicLike(final String commentId, final PersonalDynamicCommentBean bean) {
        // HttpHelper.subLike runs on an io thread and its Result is delivered on the main thread;
        // onError does nothing, so a thrown request shows no toast.
        Observable.just("")
                .map(new Function<String, Result<Boolean>>() {

                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        return new HttpHelper().subLike(commentId);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Boolean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Result<Boolean> result) {
                // Code 0 counts as success, and the bean's LikeInfo is updated locally instead of
                // refetched, e.g. a count of 7 becomes 8 with liked set to true.
                if (result != null && result.getCode() == 0) {
                    LikeInfo info = bean.getLikeInfo();
                    if (info != null) {
                        info.setLikeCount(info.getLikeCount() + 1);
                        info.setLiked(true);
                        // Views are refreshed only if this row still shows the same LikeInfo
                        // object; if the row was rebound to another item meanwhile, the old item's
                        // data is updated but the row is left alone.
                        if (likeInfo == info) {
                            setLikeInfo();
                        }
                    }
                    ToastUtils.instance().showTextToast("点赞成功");
                } else {
                    ToastUtils.instance().showTextToast("点赞失败");
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 设置评论内容，包括：点击事件，字体颜色
     */
    private void setCommentContent(final CommunityUser user, final CommentObjectBean content, final int groupPosition) {
        // The comment text comes from content.getContent(), and its clickable ranges come from
        // getContentMeta.
        String comment = content.getContent();
        /** 设置评论点击事件*/
        dynamicFirstComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext instanceof PersonalHomePageActivity) {
                    CommentModel commentModel = new CommentModel();
                    commentModel.setAction(1);
                    commentModel.setFsid(content.getCommunityMessageId());
                    commentModel.setId(content.getCommunityMessageId());
                    commentModel.setLvl(1);
                    commentModel.setUid(user.getUid());
                    commentModel.setName(user.getNickName());
                    commentModel.setContent(content.getContent());
                    ((PersonalHomePageActivity) mContext).copyUserComment(groupPosition, commentModel, content.getObjectType(), content.getContent(), content.getCommunityMessageId(), content.getObjectId());
                }

            }
        });
        SpannableString spanText = new SpannableString(comment);
        String commentMeta = content.getContentMeta();
        // contentMeta is a comma-separated list of start:end:uid triples, and entries that do not
        // split into exactly three parts are skipped.
        List<CommentListNewModel.ContentMeta> contentMetaList = new ArrayList<CommentListNewModel.ContentMeta>(3);
        if (!TextUtils.isEmpty(commentMeta)) {
            // A non-numeric field throws out of the loop, which keeps the triples parsed before it
            // and drops the rest.
            try {
                String[] commonMetas = commentMeta.split(",");

                for (String item : commonMetas) {
                    String[] metas = item.split(":");
                    if (metas.length == 3) {
                        CommentListNewModel.ContentMeta contentMeta = new CommentListNewModel.ContentMeta(Integer.parseInt(metas[0]), Integer.parseInt(metas[1]), Long.parseLong(metas[2]));
                        contentMetaList.add(contentMeta);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (contentMetaList.size() > 0) {

                int textHeadLength = spanText.length();
                for (CommentListNewModel.ContentMeta contentMeta : contentMetaList) {

                    Log.d("SpannableString-child",comment+", "+contentMeta.getUid()+", "+(contentMeta.getEndIndex() - contentMeta.getStartIndex() ));

                    int actualstartIndex = 0;
                    int actualEndIndex = 0;

                    // The end index is inclusive, so one is added for setSpan's exclusive end: for
                    // "@Amy hi" the triple 0:3:77 spans 0 to 4, covering "@Amy".
                    actualstartIndex += contentMeta.getStartIndex();
                    actualEndIndex += 1;
                    actualEndIndex += contentMeta.getEndIndex();
                    // Spans reaching past the text length are dropped, since setSpan throws on
                    // out-of-range indices.
                    if (actualstartIndex <= textHeadLength && actualEndIndex <= textHeadLength) {

                        // Each mention is colored #2C7CC6 and made clickable by a
                        // CommentClickableSpan that receives the whole triple, including its uid.
                        spanText.setSpan(new CommentClickableSpan(contentMeta, Color.parseColor("#2C7CC6"), mContext), actualstartIndex, actualEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                dynamicFirstComment.setHighlightColor(0);//设置span点击后的颜色
                dynamicFirstComment.setText(spanText);
            } else {
                dynamicFirstComment.setText(spanText);
            }

        } else {
            dynamicFirstComment.setText(spanText);
        }

        // The movement method lets the clickable spans receive taps, and it is set on every path.
        dynamicFirstComment.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());  

    }
    private void loginMethod(PersonalHomePageActivity activity){
        // Proceeds only when AppUtil.isFastClick() returns true; otherwise the tap is ignored.
        if(!AppUtil.isFastClick()){
            return;
        }
        // With a network connection the login screen opens; without one only a toast is shown.
        if (NetworkUtil.isNetConnected(activity)) {
            UserLoginActivityNew.invoke(activity);
            return;
        }
        ToastUtils.instance().showTextToast(R.string.network_not_available1);
    }
}
