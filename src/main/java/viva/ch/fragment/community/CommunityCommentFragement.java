/*
 * Shows one community post, its likes and its comment thread, and lets the user like the post or
 * reply to it or to one of its comments. When opened from a message, AllCommentsObjectTask loads
 * the whole post by id; otherwise the post comes in the intent and AllCommentsTask loads only its
 * comments. Both tasks build the list header with init or initAnswer and then attach
 * CommunityCommentAdapter. The field commentID switches the input bar between a reply to the post
 * (1) and a reply to a comment (2), and picks the draft files and the @-mention list in use. After
 * a like or comment succeeds, the item at mPos in the screen that opened this one is replaced
 * through a static field that invoke set.
 */
package viva.ch.fragment.community;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.ComicPageActivity;
import viva.ch.activity.ContactListActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.ReportActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.activity.UserListActivity;
import viva.ch.adapter.CommunityCommentAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.ContactsInfo;
import viva.ch.db.DAOFactory;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommentList;
import viva.ch.meta.community.CommentReplyCommentVo;
import viva.ch.meta.community.CommunityCommentInfo;
import viva.ch.meta.community.CommunitySquareAllModel;
import viva.ch.meta.community.LikeInfo;
import viva.ch.meta.community.LikeUser;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.bean.CommentBean;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.KeyboardListenRelativeLayout;
import viva.ch.widget.MasterTextView;
import viva.ch.widget.ToastUtils;

public class CommunityCommentFragement extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {

    private ListView commentListView;
    /**
     * List header built by init or initAnswer; the load tasks add it to the list right after
     * building it.
     */
    View mHeaderView;
    CommunityCommentAdapter commentAdapter;
    /**
     * Like users taken from allModel's LikeInfo. HotTask puts the current user at index 0, and
     * installs a new list with setLikeUser when the list was null.
     */
    List<LikeUser> all_Huos;
    ImageView likeButton, like_one, like_two, like_three;
    Button community_comment_back;
    TextView likesize;

    /**
     * The post being shown. allComment replaces it with the "allModel" intent extra and
     * AllCommentsObjectTask with the server data, so it is only complete after one of those has
     * run.
     */
    CommunitySquareAllModel allModel = new CommunitySquareAllModel();
    /**
     * Backing list of commentAdapter. CommitTask puts each new comment at index 0 so it shows
     * first.
     */
    List<CommentList> commentLists = new ArrayList<CommentList>();
    CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
    CommentReplyCommentVo commentReplyCommentVo = new CommentReplyCommentVo();
    UserInfoModel userInfo;

    String img = "";
    private Dialog mPromptDialog;
    /**
     * Caller screens set by the invoke overloads and cleared in onDestroy. HotTask and CommitTask
     * use the one that matches listSource to update the item at mPos.
     */
    static CommunitySquareFragement communitySquareFragement;
    static CommunityFriendsFragement communityFriendsFragement;
    static CommunityHomepPageFragement communityHomepPageFragement;
    /**
     * listSource is the "fr" extra: 1, 2 and 3 pick which caller screen is updated, and 1 to 4
     * pick the draft files. mPos is the caller's list index of this post.
     */
    int listSource, mPos;
    String content = "";
    /**
     * Set true by the keyboard listener when the soft keyboard shows and false when it hides.
     * Tapping a header or comment while it is true only closes the input.
     */
    private boolean mIsHideKeyBorad = false;

    KeyboardListenRelativeLayout comment_menu;
    /**
     * Id of the post. It is the key of top-level drafts and the value clickTwo holds while the
     * input is open for the post.
     */
    String communityID = "";
    /**
     * tagid is the replied-to user's id as a string and keys the nested-reply drafts. tagID is the
     * post's tag id, sent with top-level comments.
     */
    String tagid = "";
    String tagID = "";
    /**
     * Last target opened: clickTwo holds communityID for the post, clickThree holds tagid for a
     * comment. A second tap on the same target closes the input instead of reopening it.
     */
    String clickTwo = "";
    String clickThree = "";

    /**
     * 1 while the input replies to the post, 2 while it replies to a comment. HideInputManager and
     * focus loss reset it to 1.
     */
    int commentID = 1;
    String userNAME = "";
    int userID = 0;
    /**
     * isFromMessage picks the by-id load and turns off updating of the caller list. isFromAnswer
     * picks the answer header. mCommentId is the post id sent to the server.
     */
    private Boolean isFromMessage = false;
    private Boolean isFromAnswer = false;
    private String mCommentId = "";
    private Boolean isFinish = false;

    /**
     * While true, afterTextChanged neither saves a draft nor looks for "@". It is set before any
     * code clears the text, so the clearing does not overwrite the saved draft.
     */
    private Boolean mHideInput = true;
    /**
     * Cached height from SharedPreferencesUtil. getKeyboardHeight measures it only while it is
     * zero or less.
     */
    int keyboardHeight = 0;
    /**
     * List position of the last comment opened for reply. With clickThree it tells a second tap on
     * the same row from a tap on another row by the same user.
     */
    int pooos = -1;
    /**
     * Id of the comment being answered, sent only with nested replies.
     */
    String mCommunityCommentID = "";
    private LinearLayout mDefaultView;

    /**
     * Row position kept so setCommentText can reopen the same nested reply after the contact
     * picker returns.
     */
    private int mTempPos = -1;
    private View mProgressView;
    private RelativeLayout failed_layout;
    private TextView netReflushText;
    private ImageView netConnectionFailedImg;
    /**
     * isFromPush comes from the intent and fromAction is set in onCreate. finish uses both to open
     * the interest page first.
     */
    private boolean isFromPush;
    private String fromAction;
    private int groupPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and records that the app was not running yet. finish uses
        // that to open the interest page when the screen also came from a push.
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communitycomment);
        Intent intent = getIntent();
        // Message entries carry ISFROMMESSAGE, ISFROMANSWER and COMMENTID. List entries carry fr,
        // pos and allModel, which allComment reads.
        isFromMessage = intent.getBooleanExtra("ISFROMMESSAGE", false);
        isFromAnswer = intent.getBooleanExtra("ISFROMANSWER", false);
        mCommentId = intent.getStringExtra("COMMENTID");
        isFromPush = intent.getBooleanExtra("content_open_from_push", false);
        groupPosition = intent.getIntExtra("groupPosition",-1);
        mDefaultView = (LinearLayout) findViewById(R.id.activity_magshowcheck_default_view);
        commentListView = (ListView) findViewById(R.id.community_comment_listView);
        community_comment_back = (Button) findViewById(R.id.community_comment_back);
        community_comment_back.setOnClickListener(this);
        mProgressView = findViewById(R.id.sign_progressbar);
        failed_layout = (RelativeLayout) findViewById(R.id.community_comment_failed);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        // Message entries only have an id and must fetch the whole post. List entries already hold
        // the post and fetch only its comments.
        if (isFromMessage) {
            messageAlComment();
        } else {
            allComment();
        }

    }

    private void messageAlComment() {
        // Forces listSource to 1, so a message entry reads and writes the square draft files. Its
        // caller list is still left alone, because HotTask and CommitTask check isFromMessage
        // first.
        listSource = 1;
        mProgressView.setVisibility(View.VISIBLE);
        AppUtil.startTask(new AllCommentsObjectTask(mCommentId));
    }

    private void allComment() {
        Intent intent = getIntent();
        // The "allModel" extra must be present: its comment object is read at once for the post
        // id.
        allModel = (CommunitySquareAllModel) intent.getSerializableExtra("allModel");
        listSource = intent.getIntExtra("fr", 0);
        mPos = intent.getIntExtra("pos", 0);
        mCommentId = allModel.getCommentObject().getCommunityMessageId();
        AppUtil.startTask(new AllCommentsTask());
    }

    /**
     * Loads the comment list of a post whose data came in the intent, then builds the header and
     * adapter on the main thread.
     */
    private class AllCommentsTask extends AsyncTask<Void, Void, viva.ch.network.Result<CommunityCommentInfo>> {

        public AllCommentsTask() {
        }

        @Override
        protected viva.ch.network.Result<CommunityCommentInfo> doInBackground(Void... params) {
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getComments(mCommentId + "");
        }

        @Override
        protected void onPostExecute(viva.ch.network.Result<CommunityCommentInfo> result) {
            mProgressView.setVisibility(View.GONE);
            // A result with code 0 and data shows the thread. Code 0 without data shows the
            // failure layout and a toast. Any other result, or null, shows the failure layout
            // without a toast.
            if (result != null && result.getCode() == 0) {
                if (result.getData() != null) {
                    commentListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.community_square_comment_input).setVisibility(View.VISIBLE);
                    @SuppressWarnings("unused")
                    CommunityCommentInfo communityCommentInfo1 = new CommunityCommentInfo();
                    communityCommentInfo1 = result.getData();
                    communityCommentInfo = communityCommentInfo1;
                    commentLists = communityCommentInfo.getCommentList();
                    // The ids come from the intent model, not from the response, because the
                    // response only carries comment data.
                    communityID = allModel.getCommentObject().getCommunityMessageId();
                    tagID = allModel.getCommentObject().getTagId();
                    commentListView.setBackgroundColor(Color.parseColor("#ededed"));
                    // init must run before addHeaderView, since it creates mHeaderView. The header
                    // is added before setAdapter, the order older ListView versions require.
                    init();
                    commentListView.addHeaderView(mHeaderView);
                    commentListView.setOnTouchListener(CommunityCommentFragement.this);
                    // With a null comment list no adapter is set here. CommitTask creates one when
                    // the first comment is posted.
                    if (commentLists != null) {

                        commentAdapter = new CommunityCommentAdapter(CommunityCommentFragement.this, CommunityCommentFragement.this, commentLists, 6);
                        commentListView.setAdapter(commentAdapter);

                    }
                    // HotTask and copyUserComment read userInfo and img, so they rely on this load
                    // having finished.
                    userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(CommunityCommentFragement.this));
                    img = userInfo.getUser_image();
                    keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(CommunityCommentFragement.this);
                } else {
                    commentListView.setVisibility(View.GONE);
                    failed_layout.setVisibility(View.VISIBLE);
                    findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
                    ToastUtils.instance().showTextToast(R.string.not_net);
                }
            } else {
                commentListView.setVisibility(View.GONE);
                failed_layout.setVisibility(View.VISIBLE);
                findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
            }

        }

    }

    /**
     * Fetches the whole post by id, for screens opened from a message, and then builds the same
     * header and list as AllCommentsTask.
     */
    private class AllCommentsObjectTask extends AsyncTask<Void, Void, viva.ch.network.Result<CommunitySquareAllModel>> {
        String id;

        public AllCommentsObjectTask(String id) {
            this.id = id;
        }

        @Override
        protected viva.ch.network.Result<CommunitySquareAllModel> doInBackground(Void... params) {
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getCommentDetail(id);
        }

        @Override
        protected void onPostExecute(viva.ch.network.Result<CommunitySquareAllModel> result) {
            mProgressView.setVisibility(View.GONE);
            if (result != null && result.getCode() == 0) {
                if (result.getData() != null) {
                    commentListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.community_square_comment_input).setVisibility(View.VISIBLE);
                    allModel = result.getData();
                    @SuppressWarnings("unused")
                    CommunityCommentInfo communityCommentInfo1 = new CommunityCommentInfo();
                    communityCommentInfo1 = allModel.getCommunityCommentInfo();
                    communityCommentInfo = communityCommentInfo1;
                    commentLists = communityCommentInfo.getCommentList();
                    communityID = allModel.getCommentObject().getCommunityMessageId();
                    tagID = allModel.getCommentObject().getTagId();

                    // Holds the reply shown under the post when initAnswer builds the header.
                    commentReplyCommentVo = allModel.getCommentReplyCommentVo();
                    commentListView.setBackgroundColor(Color.parseColor("#ededed"));
                    // Answer entries show the post together with the reply being answered. Other
                    // entries show the post with its linked-content card.
                    if (isFromAnswer) {

                        initAnswer();
                    } else {
                        init();
                    }
                    commentListView.addHeaderView(mHeaderView);
                    commentListView.setOnTouchListener(CommunityCommentFragement.this);
                    if (commentLists != null) {

                        commentAdapter = new CommunityCommentAdapter(CommunityCommentFragement.this, CommunityCommentFragement.this, commentLists, 6);
                        commentListView.setAdapter(commentAdapter);

                    }
                    userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(CommunityCommentFragement.this));
                    img = userInfo.getUser_image();
                    keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(CommunityCommentFragement.this);
                } else {
                    mProgressView.setVisibility(View.GONE);
                    commentListView.setVisibility(View.GONE);
                    failed_layout.setVisibility(View.VISIBLE);
                    findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
                    ToastUtils.instance().showTextToast(R.string.not_net);
                }
            } else {
                mProgressView.setVisibility(View.GONE);
                commentListView.setVisibility(View.GONE);
                failed_layout.setVisibility(View.VISIBLE);
                findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
            }

        }

    }

    /**
     * Builds the header for an answer entry: the post author's avatar, level ring, title and text,
     * then the reply's author and text, then the like row. It also prepares the comment bar,
     * restores the draft and wires the like button.
     */
    public void initAnswer() {

        // 评论
        mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
        // The bar views must be looked up before setCommentBar, which styles and wires them.
        mComment_Count_l.setVisibility(View.GONE);
        mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
        mComment_Comment.setVisibility(View.VISIBLE);
        mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
        mComment_Edit.setBackgroundResource(R.drawable.channel_default);
        comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
        setCommentBar();

        mHeaderView = LayoutInflater.from(CommunityCommentFragement.this).inflate(R.layout.community_comment_ans_header, null, false);
        RelativeLayout ans_lay = (RelativeLayout) mHeaderView.findViewById(R.id.community_comment_like_lay);
        ans_lay.setBackgroundColor(getResources().getColor(R.color.day_eded2626));
        ImageView community_square_icon = (ImageView) mHeaderView.findViewById(R.id.community_square_icon);
        TextView community_square_name = (TextView) mHeaderView.findViewById(R.id.community_square_name);
        TextView community_square_time = (TextView) mHeaderView.findViewById(R.id.community_square_time);
        TextView community_square_content = (TextView) mHeaderView.findViewById(R.id.community_square_content);
        MasterTextView community_square_icon_name = (MasterTextView) mHeaderView.findViewById(R.id.community_square_icon_name);
        CircleProgressBar progressBar = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_new_header_experience);
        CircleProgressBar progressBar2 = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_black_circle);
        ImageView upper_miter = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_upper_miter);
        ImageView middle_milter = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_middle_milter);

        ImageView community_square_ans_icon = (ImageView) mHeaderView.findViewById(R.id.community_square_icon_ans);
        TextView community_square_ans_name = (TextView) mHeaderView.findViewById(R.id.community_square_name_ans);
        TextView community_square_ans_time = (TextView) mHeaderView.findViewById(R.id.community_square_time_ans);
        TextView community_square_ans_content = (TextView) mHeaderView.findViewById(R.id.community_square_content_ans);

        ImageView community_comment = (ImageView) mHeaderView.findViewById(R.id.community_comment);
        likeButton = (ImageView) mHeaderView.findViewById(R.id.community_hot);
        likesize = (TextView) mHeaderView.findViewById(R.id.community_hot_size);

        like_one = (ImageView) mHeaderView.findViewById(R.id.like_one);
        like_two = (ImageView) mHeaderView.findViewById(R.id.like_two);
        like_three = (ImageView) mHeaderView.findViewById(R.id.like_three);
        // The avatar click opens the author's home page and sends a pingback event.
        GlideUtil.loadUserImg(CommunityCommentFragement.this, allModel.getCommunityUser().getHeadIcon(), 1.0f, community_square_icon, allModel.getCommunityUser().getStatus());
        community_square_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonalHomePageActivity.invoke(CommunityCommentFragement.this, allModel.getCommunityUser().getUid(), 20);
                PingBackBean info = new PingBackBean("00050002", "", "01182", "");
                PingBackUtil.JsonToString(info, CommunityCommentFragement.this);

            }
        });

        // Sets a single color on the outer ring. The inner ring's value below depends on the
        // level.
        progressBar2.setSignleColor(true, 0x333333);
        GlideUtil.loadUserGoods(this, allModel.getCommunityUser().getGoods(), upper_miter, middle_milter);
        // 设置小V星
        if (allModel.getCommunityUser().getLvl() <= 1) {
            progressBar.setSignleColor(114, false);
            community_square_icon_name.setProgressNotUi(114);
        } else if (allModel.getCommunityUser().getLvl() == 2) {
            progressBar.setSignleColor(399, false);
            community_square_icon_name.setProgressNotUi(399);
        } else if (allModel.getCommunityUser().getLvl() == 3) {
            progressBar.setSignleColor(855, false);
            community_square_icon_name.setProgressNotUi(855);
        } else if (allModel.getCommunityUser().getLvl() == 4) {
            progressBar.setSignleColor(1710, false);
            community_square_icon_name.setProgressNotUi(1710);
        } else if (allModel.getCommunityUser().getLvl() == 5) {
            progressBar.setSignleColor(3420, false);
            community_square_icon_name.setProgressNotUi(3420);
        } else if (allModel.getCommunityUser().getLvl() == 6) {
            progressBar.setSignleColor(5130, false);
            community_square_icon_name.setProgressNotUi(5130);
        } else if (allModel.getCommunityUser().getLvl() >= 7) {
            progressBar.setSignleColor(10374, false);
            community_square_icon_name.setProgressNotUi(10374);
        }

        community_square_name.setTextColor(getResources().getColor(R.color.community_ta));
        userNAME = allModel.getCommunityUser().getNickName();
        community_square_name.setText(allModel.getCommunityUser().getNickName());
        community_square_time.setText(" " + DateUtil.getDistanceTime(allModel.getCommentObject().getCreateTime()));
        community_square_content.setText(allModel.getCommentObject().getContent());
        community_square_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap on the post text opens the copy, reply and report dialog for the post
                // content.
                copyUserComment(false);

            }
        });
        // The title view shows only when the author has a non-null, non-empty title.
        if (!(allModel.getCommunityUser().getTitle() == null) && !allModel.getCommunityUser().getTitle().isEmpty()) {

            community_square_icon_name.setVisibility(View.VISIBLE);
            community_square_icon_name.setText(allModel.getCommunityUser().getTitle());
        } else {
            community_square_icon_name.setVisibility(View.GONE);
        }

        // The reply author's avatar is drawn with a fixed status of 2 instead of a status from the
        // data.
        GlideUtil.loadUserImg(CommunityCommentFragement.this, allModel.getCommentReplyCommentVo().getHeadIcon(), 1.0f, community_square_ans_icon, 2);

        community_square_ans_name.setText(allModel.getCommentReplyCommentVo().getNickName());
        community_square_ans_time.setText(" " + DateUtil.getDistanceTime(allModel.getCommentReplyCommentVo().getCreatedAt()));
        community_square_ans_content.setText(allModel.getCommentReplyCommentVo().getCommentContent());
        community_square_ans_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap on the reply text opens the same dialog, but Copy takes the reply's text.
                copyUserComment(true);

            }
        });
        all_Huos = allModel.getLikeInfo().getLikeUser();

        // A null or empty list hides the three avatars and the like-count text. The count text is
        // not shown again until a like succeeds.
        if (all_Huos == null || all_Huos.size() <= 0) {
            like_one.setVisibility(View.GONE);
            like_two.setVisibility(View.GONE);
            like_three.setVisibility(View.GONE);
            likesize.setVisibility(View.GONE);

        } else {
            // Each size branch first hides all three avatars. The loop then shows the first three
            // at most: with five likers, indexes 0 to 2 fill the avatars and 3 and 4 are skipped.
            int howSize = all_Huos.size();
            if (howSize == 1) {
                like_one.setVisibility(View.GONE);
                like_two.setVisibility(View.GONE);
                like_three.setVisibility(View.GONE);
            } else if (howSize == 2) {
                like_one.setVisibility(View.GONE);
                like_two.setVisibility(View.GONE);
                like_three.setVisibility(View.GONE);
            } else {
                like_one.setVisibility(View.GONE);
                like_two.setVisibility(View.GONE);
                like_three.setVisibility(View.GONE);
            }
            for (int i = 0; i < howSize; i++) {
                if (i == 0) {
                    like_one.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_one, all_Huos.get(i).getStatus());
                } else if (i == 1) {
                    like_two.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_two, all_Huos.get(i).getStatus());
                } else if (i == 2) {
                    like_three.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_three, all_Huos.get(i).getStatus());
                }

            }

        }
        // Each avatar and the count text open the full list of likers for the post id.
        like_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
            }
        });
        like_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
            }
        });
        like_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
            }
        });
        likesize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
            }
        });

        // Counts of 10000 and up show as 万 with one decimal, rounded up to the next thousand. For
        // example, 12345 gives (2345 + 999) / 1000 = 3, so "1.3万", and 10000 gives "1.0万". A remainder
        // of 9000 or more is capped at ".9", since the formula would give 10.
        String hot_size = "";
        int hot = allModel.getLikeInfo().getLikeCount();
        if (hot >= 10000) {
            int tenThousand = hot % 10000;
            if (tenThousand >= 9000) {
                hot_size = hot / 10000 + ".9" + "万";
            } else {
                hot_size = hot / 10000 + "." + ((tenThousand + 999) / 1000) + "万";
            }
        } else if (hot < 10000) {
            hot_size = hot + "";
        }
        // The like total before a new like uses this suffix. HotTask uses a different one after a
        // like.
        hot_size += " 人赞过";
        likesize.setText(hot_size);
        // The click handler is attached only when the user has not liked the post yet. Otherwise
        // the button is disabled and shows the liked drawable.
        if (allModel.getLikeInfo().getLiked() == false) {

            likeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PingBackBean info1 = new PingBackBean("00050001", "", "01182", "");
                    PingBackUtil.JsonToString(info1, CommunityCommentFragement.this);
                    HideInputManager();
                    // With no network only a toast shows, and the button stays enabled.
                    if (!NetworkUtil.isNetConnected(CommunityCommentFragement.this)) {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);

                    } else {
                        // The button is disabled before the request so a second tap cannot send
                        // another like. HotTask enables it again only on failure.
                        likeButton.setEnabled(false);
                        likeButton.setBackgroundResource(R.drawable.comment_zan_button);
                        Animation viewAnimation = AnimationUtils.loadAnimation(CommunityCommentFragement.this, R.anim.comment_zan_button);
                        // setFillBefore makes the animation apply its start state first, so it
                        // begins from its first frame.
                        viewAnimation.setFillBefore(true);
                        likeButton.setAnimation(viewAnimation);
                        viewAnimation.start();
                        AppUtil.startTask(new HotTask());
                    }
                }
            });

        } else {
            likeButton.setEnabled(false);
            likeButton.setBackgroundResource(R.drawable.comment_zan_button);

        }
        // The comment icon goes to onClick, which opens the input for a reply to the post.
        community_comment.setOnClickListener(this);
        // From now on onResume may reset the input, because the bar views exist.
        isFinish = true;

    }

    /**
     * Builds the header for a normal post: the author, level ring and title, the post text with
     * its stamp, a card linking to the commented content, and the like row. It also prepares the
     * comment bar and wires the like button, as initAnswer does.
     */
    public void init() {
        // 评论
        mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
        mComment_Count_l.setVisibility(View.GONE);
        mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
        mComment_Comment.setVisibility(View.VISIBLE);
        mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
        mComment_Edit.setBackgroundResource(R.drawable.channel_default);
        comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
        setCommentBar();

        mHeaderView = LayoutInflater.from(CommunityCommentFragement.this).inflate(R.layout.community_comment_header, null, false);
        // This screen hides the header's separator line.
        mHeaderView.findViewById(R.id.community_square_line).setVisibility(View.GONE);
        ImageView community_square_icon = (ImageView) mHeaderView.findViewById(R.id.community_square_icon);
        TextView community_square_name = (TextView) mHeaderView.findViewById(R.id.community_square_name);
        TextView community_square_time = (TextView) mHeaderView.findViewById(R.id.community_square_time);
        TextView community_square_content = (TextView) mHeaderView.findViewById(R.id.community_square_content);
        MasterTextView community_square_icon_name = (MasterTextView) mHeaderView.findViewById(R.id.community_square_icon_name);
        CircleProgressBar progressBar = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_new_header_experience);
        CircleProgressBar progressBar2 = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_black_circle);
        ImageView upper_miter = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_upper_miter);
        ImageView middle_milter = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_middle_milter);
        RelativeLayout community_content_lay = (RelativeLayout) mHeaderView.findViewById(R.id.community_content_lay);

        TextView contact_contact = (TextView) mHeaderView.findViewById(R.id.contact_contact);
        ImageView contact_contact_icon = (ImageView) mHeaderView.findViewById(R.id.contact_icon);
        RelativeLayout contact_video_lay = (RelativeLayout) mHeaderView.findViewById(R.id.contact_video_lay);
        TextView contact_video_duration = (TextView) mHeaderView.findViewById(R.id.contact_video_duration);
        ImageView contact_video_icon = (ImageView) mHeaderView.findViewById(R.id.contact_video_icon);
        ImageView community_comment = (ImageView) mHeaderView.findViewById(R.id.community_comment);
        ImageView comment_stamp = (ImageView) mHeaderView.findViewById(R.id.community_comment_stamp);
        likeButton = (ImageView) mHeaderView.findViewById(R.id.community_hot);
        likesize = (TextView) mHeaderView.findViewById(R.id.community_hot_size);

        like_one = (ImageView) mHeaderView.findViewById(R.id.like_one);
        like_two = (ImageView) mHeaderView.findViewById(R.id.like_two);
        like_three = (ImageView) mHeaderView.findViewById(R.id.like_three);
        GlideUtil.loadUserImg(CommunityCommentFragement.this, allModel.getCommunityUser().getHeadIcon(), 1.0f, community_square_icon, allModel.getCommunityUser().getStatus());
        community_square_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonalHomePageActivity.invoke(CommunityCommentFragement.this, allModel.getCommunityUser().getUid(), 20);
                PingBackBean info = new PingBackBean("00050002", "", "01182", "");
                PingBackUtil.JsonToString(info, CommunityCommentFragement.this);
            }
        });

        progressBar2.setSignleColor(true, 0x333333);
        GlideUtil.loadUserGoods(this, allModel.getCommunityUser().getGoods(), upper_miter, middle_milter);
        // 设置小V星
        if (allModel.getCommunityUser().getLvl() <= 1) {
            progressBar.setSignleColor(114, false);
            community_square_icon_name.setProgressNotUi(114);
        } else if (allModel.getCommunityUser().getLvl() == 2) {
            progressBar.setSignleColor(399, false);
            community_square_icon_name.setProgressNotUi(399);
        } else if (allModel.getCommunityUser().getLvl() == 3) {
            progressBar.setSignleColor(855, false);
            community_square_icon_name.setProgressNotUi(855);
        } else if (allModel.getCommunityUser().getLvl() == 4) {
            progressBar.setSignleColor(1710, false);
            community_square_icon_name.setProgressNotUi(1710);
        } else if (allModel.getCommunityUser().getLvl() == 5) {
            progressBar.setSignleColor(3420, false);
            community_square_icon_name.setProgressNotUi(3420);
        } else if (allModel.getCommunityUser().getLvl() == 6) {
            progressBar.setSignleColor(5130, false);
            community_square_icon_name.setProgressNotUi(5130);
        } else if (allModel.getCommunityUser().getLvl() >= 7) {
            progressBar.setSignleColor(10374, false);
            community_square_icon_name.setProgressNotUi(10374);
        }

        community_square_name.setTextColor(getResources().getColor(R.color.community_ta));
        userNAME = allModel.getCommunityUser().getNickName();
        community_square_name.setText(allModel.getCommunityUser().getNickName());
        community_square_time.setText(" " + DateUtil.getDistanceTime(allModel.getCommentObject().getCreateTime()));
        // CommonUtils maps the post's stamp value to an image resource.
        comment_stamp.setImageResource(CommonUtils.setCommentStamp(allModel.getCommentObject().getStamp()));
        community_square_content.setText(allModel.getCommentObject().getContent());
        community_square_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                copyUserComment(false);

            }
        });
        if (!(allModel.getCommunityUser().getTitle() == null) && !allModel.getCommunityUser().getTitle().isEmpty()) {
            community_square_icon_name.setVisibility(View.VISIBLE);
            community_square_icon_name.setText(allModel.getCommunityUser().getTitle());
        } else {
            community_square_icon_name.setVisibility(View.GONE);
        }

        // Any template other than 141 shows the linked-content card and wires its click. For 141
        // the card keeps the visibility the layout gives it.
        if (allModel.getCommentObject().getTemplate() != 141) {

            community_content_lay.setVisibility(View.VISIBLE);
            community_content_lay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HideInputManager();
                    // The object type picks the screen: 1 or 10 opens an article, 2 a magazine
                    // page given as "magId:pageNum" (magId 12, page 3 gives "12:3"), 3 pictures, 6
                    // a list screen with mode 105, 15 a comic, 16 or 17 a topic, and 4 a video
                    // article. Any other type only shows a toast.
                    if (allModel.getCommentObject().getObjectType() == 1
                            || allModel.getCommentObject().getObjectType() == 10) {
                        // 跳转至文章
                        ArticleActivity.invoke(CommunityCommentFragement.this, allModel.getCommentObject().getObjectId(), allModel.getCommentObject().getObjectType(),
                                false, "", allModel.getCommentObject().getTagId(), String.valueOf(allModel.getCommentObject().getObjectType()));
                    } else if (allModel.getCommentObject().getObjectType() == 2) {
                        // 杂志
                        RecordSetActivity.invoke(CommunityCommentFragement.this,
                                allModel.getCommentObject().getMagId() + ":" + allModel.getCommentObject().getPageNum(), 2, false);
                    } else if (allModel.getCommentObject().getObjectType() == 3) {
                        // 图集
                        PictureActivity.invoke(CommunityCommentFragement.this, allModel.getCommentObject().getObjectId(), String.valueOf(allModel.getCommentObject().getObjectType()),
                                true, allModel.getCommentObject().getTagId());
                    } else if (allModel.getCommentObject().getObjectType() == 6) {
                        // 专题
                        ReflashListActivity.invoke(CommunityCommentFragement.this, 105, String.valueOf(allModel.getCommentObject().getObjectId()), false,
                                allModel.getCommentObject().getObjectTitle());
                    } else if (allModel.getCommentObject().getObjectType() == 15) {
                        // 漫画
                        Intent intent = new Intent(CommunityCommentFragement.this, ComicPageActivity.class);
                        // Comics are opened by link id, not object id.
                        intent.putExtra("comicId", allModel.getCommentObject().getLinkId());
                        intent.putExtra("tagId", allModel.getCommentObject().getTagId());
                        startActivity(intent);
                    } else if (allModel.getCommentObject().getObjectType() == 16 || allModel.getCommentObject().getObjectType() == 17) {
                        // For a topic, the title passed is the post's own text, not the object
                        // title.
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", allModel.getCommentObject().getObjectType());
                        bundle.putString("title", allModel.getCommentObject().getContent());
                        bundle.putString("topicId", allModel.getCommentObject().getObjectId());
                        bundle.putString("topicArticleUrl", null);
                        TopicContentActivity.invoke(CommunityCommentFragement.this, bundle, 0);
                    } else if (allModel.getCommentObject().getObjectType() == 4) {
                        // 视频
                        VivaVideo vivaVideo = new VivaVideo();
                        // The video article gets a VivaVideo with title, source, cover and a
                        // duration formatted by DateUtil.
                        vivaVideo.videoTitle = allModel.getCommentObject().getObjectTitle();
                        vivaVideo.videoSource = allModel.getCommentObject().getVideoId();
                        vivaVideo.videoCoverUrl = allModel.getCommentObject().getObjectImg();
                        vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(allModel.getCommentObject().getVideoDuration());
                        ArticleActivity.invoke(CommunityCommentFragement.this, allModel.getCommentObject().getObjectId(), allModel.getCommentObject().getObjectType(),
                                false, "", allModel.getCommentObject().getTagId(), vivaVideo, "", false, null, false, String.valueOf(allModel.getCommentObject().getObjectType()));
                    } else {
                        // Unknown types open nothing.
                        ToastUtils.instance().showTextToast(R.string.click_type_not_find);
                    }

                }
            });

            // Template 139 shows the thumbnail and hides the video overlay. Other templates hide
            // both.
            if (allModel.getCommentObject().getTemplate() == 139) {

                contact_contact_icon.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(this, allModel.getCommentObject().getObjectImg(), 0.1f, 0, contact_contact_icon, null);
                contact_video_lay.setVisibility(View.GONE);

            } else {
                mHeaderView.findViewById(R.id.contact_icon).setVisibility(View.GONE);
                contact_video_lay.setVisibility(View.GONE);
            }
            // Runs after the template check and overrides it: a video shows the thumbnail and the
            // overlay with its duration, whatever the template.
            if (allModel.getCommentObject().getObjectType() == 4) {
                contact_contact_icon.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(this, allModel.getCommentObject().getObjectImg(), 0.1f, 0, contact_contact_icon, null);
                contact_video_lay.setVisibility(View.VISIBLE);
                contact_video_duration.setText("" + DateUtil.parserTimeLongToHMS(allModel.getCommentObject().getVideoDuration()));
            }
            // The card text is the object title for every type.
            contact_contact.setText(allModel.getCommentObject().getObjectTitle());
        }

        // Same like-row logic as initAnswer: a null or empty list hides avatars and count,
        // otherwise the first three likers at most are shown.
        all_Huos = allModel.getLikeInfo().getLikeUser();
        if (allModel.getLikeInfo().getLikeUser() == null || allModel.getLikeInfo().getLikeUser().size() <= 0) {
            like_one.setVisibility(View.GONE);
            like_two.setVisibility(View.GONE);
            like_three.setVisibility(View.GONE);
            likesize.setVisibility(View.GONE);

        } else {
            int howSize = all_Huos.size();
            if (howSize == 1) {
                like_one.setVisibility(View.GONE);
                like_two.setVisibility(View.GONE);
                like_three.setVisibility(View.GONE);
            } else if (howSize == 2) {
                like_one.setVisibility(View.GONE);
                like_two.setVisibility(View.GONE);
                like_three.setVisibility(View.GONE);
            } else {
                like_one.setVisibility(View.GONE);
                like_two.setVisibility(View.GONE);
                like_three.setVisibility(View.GONE);
            }
            for (int i = 0; i < howSize; i++) {
                if (i == 0) {
                    like_one.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_one, all_Huos.get(i).getStatus());
                } else if (i == 1) {
                    like_two.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_two, all_Huos.get(i).getStatus());
                } else if (i == 2) {
                    like_three.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_three, all_Huos.get(i).getStatus());
                }

            }

        }
        // Every avatar and the count text open the liker list for the post id.
        like_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
            }
        });
        like_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
            }
        });
        like_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
            }
        });
        likesize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
            }
        });
        // Same formatting as initAnswer. For example, 25000 leaves a remainder of 5000, and (5000
        // + 999) / 1000 = 5 gives "2.5万 人赞过". Below 10000 the number shows as it is, as in "9500
        // 人赞过".
        String hot_size = "";
        int hot = allModel.getLikeInfo().getLikeCount();
        if (hot >= 10000) {
            int tenThousand = hot % 10000;
            if (tenThousand >= 9000) {
                hot_size = hot / 10000 + ".9" + "万";
            } else {
                hot_size = hot / 10000 + "." + ((tenThousand + 999) / 1000) + "万";
            }
        } else if (hot < 10000) {
            hot_size = hot + "";
        }
        hot_size += " 人赞过";
        likesize.setText(hot_size);
        // Same rule as initAnswer: the click handler only exists when the post is not yet liked.
        if (allModel.getLikeInfo().getLiked() == false) {
            likeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PingBackBean info1 = new PingBackBean("00050001", "", "01182", "");
                    PingBackUtil.JsonToString(info1, CommunityCommentFragement.this);
                    HideInputManager();
                    if (!NetworkUtil.isNetConnected(CommunityCommentFragement.this)) {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);

                    } else {
                        // Disabled before the request to stop repeat likes. HotTask enables it
                        // again only when the request fails.
                        likeButton.setEnabled(false);
                        likeButton.setBackgroundResource(R.drawable.comment_zan_button);
                        Animation viewAnimation = AnimationUtils.loadAnimation(CommunityCommentFragement.this, R.anim.comment_zan_button);
                        viewAnimation.setFillBefore(true);
                        likeButton.setAnimation(viewAnimation);
                        viewAnimation.start();
                        AppUtil.startTask(new HotTask());
                    }
                }
            });

        } else {
            likeButton.setEnabled(false);
            likeButton.setBackgroundResource(R.drawable.comment_zan_button);
        }
        community_comment.setOnClickListener(this);
        // Lets onResume reset the input from now on.
        isFinish = true;
    }

    /**
     * Sends a like for the post. On success it updates the like row on this screen and, when
     * opened from a list, the item at mPos on the caller screen.
     */
    private class HotTask extends AsyncTask<Void, Void, viva.ch.network.Result<Boolean>> {

        @Override
        protected viva.ch.network.Result<Boolean> doInBackground(Void... params) {
            HttpHelper httpHelper = new HttpHelper();
            // Reads allModel in the background, so allModel must be in place before the task
            // starts.
            return httpHelper.subLike(allModel.getCommentObject().getCommunityMessageId());// 点赞
        }

        @Override
        protected void onPostExecute(viva.ch.network.Result<Boolean> result) {
            // Success needs a non-null result, data equal to true and code 0. Anything else
            // enables the button again and shows the failure toast.
            if (result != null && result.getData() != null && result.getData() == true && result.getCode() == 0) {
                LikeUser likeUser = new LikeUser();
                // The new liker is built from userInfo and img, which the load tasks set, and the
                // current login id.
                likeUser.setStatus(userInfo.getUser_type());
                likeUser.setHeadIcon(img);
                likeUser.setUid(Login.getLoginId(VivaApplication.getAppContext()));
                // A null list is replaced and put back into the LikeInfo, so the next reads of
                // allModel see the new liker.
                if (all_Huos == null) {
                    all_Huos = new ArrayList<LikeUser>();
                    allModel.getLikeInfo().setLikeUser(all_Huos);
                }
                // Index 0 puts the current user's avatar first among the three shown.
                all_Huos.add(0, likeUser);
                // The total is raised locally; the server's count is not fetched again.
                allModel.getLikeInfo().setLikeCount(allModel.getLikeInfo().getLikeCount() + 1);
                // 填点赞头像
                if (all_Huos == null || all_Huos.size() <= 0) {
                    like_one.setVisibility(View.GONE);
                    like_two.setVisibility(View.GONE);
                    like_three.setVisibility(View.GONE);
                    likesize.setVisibility(View.GONE);

                } else {
                    int howSize = all_Huos.size();
                    if (howSize == 1) {
                        like_one.setVisibility(View.GONE);
                        like_two.setVisibility(View.GONE);
                        like_three.setVisibility(View.GONE);
                    } else if (howSize == 2) {
                        like_one.setVisibility(View.GONE);
                        like_two.setVisibility(View.GONE);
                        like_three.setVisibility(View.GONE);
                    } else {
                        like_one.setVisibility(View.GONE);
                        like_two.setVisibility(View.GONE);
                        like_three.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < howSize; i++) {
                        if (i == 0) {
                            like_one.setVisibility(View.VISIBLE);
                            GlideUtil.loadUserImg(CommunityCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1.0f, like_one, all_Huos.get(i).getStatus());
                        } else if (i == 1) {
                            like_two.setVisibility(View.VISIBLE);
                            GlideUtil.loadUserImg(CommunityCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1.0f, like_two, all_Huos.get(i).getStatus());
                        } else if (i == 2) {
                            like_three.setVisibility(View.VISIBLE);
                            GlideUtil.loadUserImg(CommunityCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1.0f, like_three, all_Huos.get(i).getStatus());
                        }

                    }
                }
                String hot_size = "";
                int hot = allModel.getLikeInfo().getLikeCount();
                if (hot >= 10000) {
                    int tenThousand = hot % 10000;
                    if (tenThousand >= 9000) {
                        hot_size = hot / 10000 + ".9" + "万";
                    } else {
                        hot_size = hot / 10000 + "." + ((tenThousand + 999) / 1000) + "万";
                    }
                } else if (hot < 10000) {
                    hot_size = hot + "";
                }
                // After a like the total text uses this suffix, not the one init and initAnswer
                // use.
                hot_size += " V星人留爪";
                likesize.setText(hot_size);
                // Shown again because the count text was hidden when the post had no likes.
                likesize.setVisibility(View.VISIBLE);
                // Message entries have no caller list to update.
                if (!isFromMessage) {
                    CommunitySquareAllModel communitySquareAllModel = new CommunitySquareAllModel();
                    List<LikeUser> communitySquareLikeUsers = new ArrayList<LikeUser>();
                    LikeInfo communitySquareLikeInfo = new LikeInfo();
                    // For the caller matching listSource (1 square, 2 friends, 3 home page), the
                    // item at mPos gets a new model: its own like users plus this user at the end,
                    // liked set to true and the count plus one, with its comment object, author
                    // and comment info reused. The item is replaced and the adapter refreshed. A
                    // null caller reference skips the update, and mPos must still be a valid index
                    // in allsa.
                    switch (listSource) {
                        case 1:
                            // 同步社区列表的点赞
                            if (communitySquareFragement == null) {
                                break;
                            }
                            // The item's like users may be null, which starts a new list; the
                            // current user is added at the end of it.
                            communitySquareLikeUsers = communitySquareFragement.allsa.get(mPos).getLikeInfo().getLikeUser();
                            if (communitySquareLikeUsers == null) {
                                communitySquareLikeUsers = new ArrayList<LikeUser>();
                            }
                            communitySquareLikeUsers.add(likeUser);
                            communitySquareLikeInfo.setLikeUser(communitySquareLikeUsers);
                            communitySquareLikeInfo.setLiked(true);
                            communitySquareLikeInfo.setLikeCount(communitySquareFragement.allsa.get(mPos).getLikeInfo().getLikeCount() + 1);

                            communitySquareAllModel.setCommentObject(communitySquareFragement.allsa.get(mPos).getCommentObject());
                            communitySquareAllModel.setCommunityUser(communitySquareFragement.allsa.get(mPos).getCommunityUser());
                            communitySquareAllModel.setCommunityCommentInfo(communitySquareFragement.allsa.get(mPos).getCommunityCommentInfo());
                            communitySquareAllModel.setLikeInfo(communitySquareLikeInfo);

                            // remove then add at the same index keeps the item's place while
                            // replacing it.
                            communitySquareFragement.allsa.remove(mPos);
                            communitySquareFragement.allsa.add(mPos, communitySquareAllModel);
                            communitySquareFragement.adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            // 同步社区好友页的点赞
                            if (communityFriendsFragement == null) {
                                break;
                            }
                            communitySquareLikeUsers = communityFriendsFragement.allsa.get(mPos).getLikeInfo().getLikeUser();
                            if (communitySquareLikeUsers == null) {
                                communitySquareLikeUsers = new ArrayList<LikeUser>();
                            }
                            communitySquareLikeUsers.add(likeUser);
                            communitySquareLikeInfo.setLikeUser(communitySquareLikeUsers);
                            communitySquareLikeInfo.setLiked(true);
                            communitySquareLikeInfo.setLikeCount(communityFriendsFragement.allsa.get(mPos).getLikeInfo().getLikeCount() + 1);
                            communitySquareAllModel.setCommentObject(communityFriendsFragement.allsa.get(mPos).getCommentObject());
                            communitySquareAllModel.setCommunityUser(communityFriendsFragement.allsa.get(mPos).getCommunityUser());
                            communitySquareAllModel.setCommunityCommentInfo(communityFriendsFragement.allsa.get(mPos).getCommunityCommentInfo());
                            communitySquareAllModel.setLikeInfo(communitySquareLikeInfo);
                            communityFriendsFragement.allsa.remove(mPos);
                            communityFriendsFragement.allsa.add(mPos, communitySquareAllModel);
                            communityFriendsFragement.adapter.notifyDataSetChanged();
                            break;
                        case 3:
                            // 同步个人主页的点赞
                            if (communityHomepPageFragement == null) {
                                break;
                            }
                            communitySquareLikeUsers = communityHomepPageFragement.allsa.get(mPos).getLikeInfo().getLikeUser();
                            if (communitySquareLikeUsers == null) {
                                communitySquareLikeUsers = new ArrayList<LikeUser>();
                            }
                            communitySquareLikeUsers.add(likeUser);
                            communitySquareLikeInfo.setLikeUser(communitySquareLikeUsers);
                            communitySquareLikeInfo.setLiked(true);
                            communitySquareLikeInfo.setLikeCount(communityHomepPageFragement.allsa.get(mPos).getLikeInfo().getLikeCount() + 1);

                            communitySquareAllModel.setCommentObject(communityHomepPageFragement.allsa.get(mPos).getCommentObject());
                            communitySquareAllModel.setCommunityUser(communityHomepPageFragement.allsa.get(mPos).getCommunityUser());
                            communitySquareAllModel.setCommunityCommentInfo(communityHomepPageFragement.allsa.get(mPos).getCommunityCommentInfo());
                            communitySquareAllModel.setLikeInfo(communitySquareLikeInfo);

                            communityHomepPageFragement.allsa.remove(mPos);
                            communityHomepPageFragement.allsa.add(mPos, communitySquareAllModel);
                            // The home-page screen's adapter field is named ad, not adapter.
                            communityHomepPageFragement.ad.notifyDataSetChanged();
                            break;
                        // Other sources, such as 4, do not update a caller list.
                        default:

                            break;
                    }
                }

            } else {
                likeButton.setEnabled(true);
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }
        }

    }

    /**
     * Comment bar views, looked up again each time init or initAnswer runs.
     */
    private TextView mComment_Comment;
    private EditText mComment_Edit;
    private RelativeLayout mComment_Count_l;

    /**
     * Sets the send button to its inactive look, restores any top-level draft and installs the
     * focus, keyboard, text and delete-key listeners. It relies on mComment_Edit, mComment_Comment
     * and comment_menu being looked up first.
     */
    private void setCommentBar() {
        mComment_Comment.setBackgroundResource(R.drawable.channel_default);
        mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
        String draft = "";
        // Each source has its own draft file, keyed by post id. A listSource outside 1 to 4 loads
        // no draft and only the hint is set.
        switch (this.listSource) {
            case 1:
                draft = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", MODE_PRIVATE).getString(communityID, null);
                break;
            case 2:
                draft = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", MODE_PRIVATE).getString(communityID, null);
                break;
            case 3:
                draft = getSharedPreferences("COMMUNITY_COMMENTS_HOME", MODE_PRIVATE).getString(communityID, null);
                break;
            case 4:
                draft = getSharedPreferences("COMMUNITY_COMMENTS_MAG", MODE_PRIVATE).getString(communityID, null);
                break;
            default:
                break;
        }
        // A draft is restored with the cursor at its end. With no draft the field is emptied and
        // shows the default hint.
        if (!TextUtils.isEmpty(draft)) {
            mComment_Edit.setText(draft);
            mComment_Edit.setSelection(draft.length());
        } else {
            mComment_Edit.setHint(R.string.i_say_words);
            mComment_Edit.setText("");
            mComment_Edit.setSelection(0);
        }
        mComment_Comment.setOnClickListener(this);

        // While the keyboard is hidden, long press is off and the selection action mode is
        // refused, since onCreateActionMode returns false, so no copy or paste menu opens. The
        // keyboard listener turns long press back on when the keyboard shows.
        mComment_Edit.setLongClickable(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        }
        // Gaining focus while replying to the post reloads that draft, or sets a "回复 name:" hint
        // when there is none. Losing focus returns the bar to post-reply mode.
        mComment_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Log.d("OnFocusChange-commentID", commentID);
                    if (commentID == 1) {
                        clickTwo = communityID;
                        String draft = "";
                        Log.d("OnFocusChange-fr", listSource);
                        switch (listSource) {
                            case 1:
                                draft = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", MODE_PRIVATE).getString(communityID, null);
                                break;
                            case 2:
                                draft = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", MODE_PRIVATE).getString(communityID, null);
                                break;
                            case 3:
                                draft = getSharedPreferences("COMMUNITY_COMMENTS_HOME", MODE_PRIVATE).getString(communityID, null);
                                break;
                            case 4:
                                draft = getSharedPreferences("COMMUNITY_COMMENTS_MAG", MODE_PRIVATE).getString(communityID, null);
                                break;
                            default:
                                break;
                        }
                        if (!TextUtils.isEmpty(draft)) {
                            mComment_Edit.setText(draft);
                            mComment_Edit.setSelection(draft.length());
                        } else {
                            // The hint names the post author when there is no draft.
                            mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
                            mComment_Edit.setText("");
                            mComment_Edit.setSelection(0);
                        }
                        mComment_Edit.requestFocus();
                    }
                } else {
                    commentID = 1;
                }

            }
        });
        // When the keyboard hides, the text is cleared with mHideInput already true so the draft
        // survives, the hint is reset, focus is dropped and both toggle targets are cleared. When
        // it shows, long press comes back, the height is cached and live editing starts.
        comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:// 软键盘收起了
                        mComment_Edit.setLongClickable(false);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                                @Override
                                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                    return false;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode mode) {

                                }

                                @Override
                                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                    return false;
                                }

                                @Override
                                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                    return false;
                                }
                            });
                        }
                        // Must be set before setText("") so afterTextChanged does not store the
                        // empty text as the draft.
                        mHideInput = true;
                        mIsHideKeyBorad = false;
                        mComment_Edit.setText("");
                        mComment_Edit.setHint(R.string.i_say_words);
                        mComment_Edit.clearFocus();

                        clickTwo = "";
                        clickThree = "";
                        break;
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:// 软键盘弹出了
                        mComment_Edit.setLongClickable(true);
                        // Measures and stores the height only the first time.
                        getKeyboardHeight();
                        mIsHideKeyBorad = true;
                        mHideInput = false;

                        break;
                    default:
                        break;
                }

            }
        });
        // During live editing each change saves the draft and checks for "@". Every change then
        // styles the send button by whether the trimmed text is empty, and an empty field gets a
        // hint for the current target.
        mComment_Edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (!mHideInput) {

                    mComment_Comment.setTextColor(Color.WHITE);
                    mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
                    String draft = mComment_Edit.getText().toString();
                    Log.d("afterTextChanged-commentID", commentID);
                    // Saved before atAction, so the draft already holds the "@" when the contact
                    // picker opens.
                    reSaveCommentText(draft);
                    atAction(mComment_Edit.getText());
                }
                String trim = s.toString().trim();
                if (trim.isEmpty()) {
                    mComment_Comment.setBackgroundResource(R.drawable.channel_default);
                    mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
                    // Post replies name the post author; comment replies name userNAME.
                    if (commentID == 1) {
                        mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
                    } else {
                        mComment_Edit.setHint("回复" + userNAME + ":");
                    }
                } else {
                    mComment_Comment.setTextColor(Color.WHITE);
                    mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // On a delete press, a mention is removed as a whole when the cursor sits right after its
        // closing U+2005 space. For "hi @Bob" plus U+2005, with the cursor at 8, "Bob" starts at 4
        // and 4 + 3 + 1 = 8 matches, so characters 4 to 8 are deleted. Returning false lets the
        // EditText still handle the key on "hi @", which leaves the "@" just before the cursor.
        mComment_Edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Marks the change as a deletion so atAction does not open the picker when
                        // the character before the cursor is an "@".
                        isDeleteChar = true;
                        int index = mComment_Edit.getSelectionStart();
                        String content = mComment_Edit.getText().toString();
                        if (index > 0 && "\u2005".equals(content.substring(index - 1, index))) {
                            List<ContactsInfo> contactList = getContactList(commentID);
                            // With no mentions saved for this target, the key is handled normally.
                            if (contactList == null) {
                                return false;
                            }
                            for (ContactsInfo contact : contactList) {
                                int index_at = content.indexOf(contact.getNickName());
                                int end_at = index_at + contact.getNickName().length() + 1;
                                if (end_at == index) {
                                    // Removing from the list inside the for-each is followed at
                                    // once by break, so the loop does not go on over the changed
                                    // list.
                                    contactList.remove(contact);
                                    mComment_Edit.getText().delete(index_at, end_at);
                                    break;
                                }
                            }
                        }
                        Log.d("onKey", mComment_Edit.getText());
                    } else {
                        // Key-up and other actions end the deletion mark.
                        isDeleteChar = false;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Saves the input text as the draft of the current target. Each file is cleared first, so it
     * holds at most one draft: top-level drafts go under communityID in the source file, nested
     * ones under tagid in the matching "_TWO" file. Empty text leaves the file empty. commit
     * writes synchronously.
     */
    private void reSaveCommentText(String draft) {
        SharedPreferences.Editor commentsCommunity;
        if (commentID == 1) {
            Log.d("afterTextChanged-fr", listSource);
            switch (listSource) {
                case 1:
                    commentsCommunity = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", MODE_PRIVATE).edit();
                    break;
                case 2:
                    commentsCommunity = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", MODE_PRIVATE).edit();
                    break;
                case 3:
                    commentsCommunity = getSharedPreferences("COMMUNITY_COMMENTS_HOME", MODE_PRIVATE).edit();
                    break;
                case 4:
                    commentsCommunity = getSharedPreferences("COMMUNITY_COMMENTS_MAG", MODE_PRIVATE).edit();
                    break;
                default:
                    commentsCommunity = null;
                    break;
            }
            commentsCommunity.clear();
            if (!TextUtils.isEmpty(draft)) {

                commentsCommunity.putString(communityID, draft);
            }
        } else {
            switch (listSource) {
                case 1:
                    commentsCommunity = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", MODE_PRIVATE).edit();
                    break;
                case 2:
                    commentsCommunity = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", MODE_PRIVATE).edit();
                    break;
                case 3:
                    commentsCommunity = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", MODE_PRIVATE).edit();
                    break;
                case 4:
                    commentsCommunity = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", MODE_PRIVATE).edit();
                    break;
                default:
                    commentsCommunity = null;
                    break;
            }
            commentsCommunity.clear();
            if (!TextUtils.isEmpty(draft)) {
                commentsCommunity.putString(tagid, draft);
            }
        }
        commentsCommunity.commit();
    }

    /**
     * Opens the screen for a message: the post is loaded by id, and status 9 picks the answer
     * header.
     */
    public static void invoke(Context context, String communityCommentID, int status) {
        Intent intent = new Intent(context, CommunityCommentFragement.class);

        intent.putExtra("ISFROMMESSAGE", true);

        if (status == 9) {
            intent.putExtra("ISFROMANSWER", true);
        } else {
            intent.putExtra("ISFROMANSWER", false);
        }
        intent.putExtra("COMMENTID", communityCommentID);
        context.startActivity(intent);
    }

    /**
     * Opens the screen from the square list. The caller is kept in a static field so HotTask and
     * CommitTask can update item pos. allModel is passed as a Serializable extra.
     */
    public static void invoke(CommunitySquareFragement communitySquareFragement2, Context context, int fr, int pos,
                              CommunitySquareAllModel allModel) {
        communitySquareFragement = communitySquareFragement2;
        Intent intent = new Intent(context, CommunityCommentFragement.class);

        intent.putExtra("fr", fr);
        intent.putExtra("pos", pos);
        intent.putExtra("allModel", allModel);

        context.startActivity(intent);

    }

    /**
     * Same as the square overload, but for the friends screen.
     */
    public static void invoke(CommunityFriendsFragement communityFriendsFragement2, Context context, int fr, int pos,
                              CommunitySquareAllModel allModel) {
        communityFriendsFragement = communityFriendsFragement2;
        Intent intent = new Intent(context, CommunityCommentFragement.class);

        intent.putExtra("fr", fr);
        intent.putExtra("pos", pos);
        intent.putExtra("allModel", allModel);

        context.startActivity(intent);

    }

    /**
     * Same as the square overload, but for the home-page screen.
     */
    public static void invoke(CommunityHomepPageFragement communityHomepPageFragement2, Context context, int fr, int pos,
                              CommunitySquareAllModel allModel) {
        communityHomepPageFragement = communityHomepPageFragement2;
        Intent intent = new Intent(context, CommunityCommentFragement.class);

        intent.putExtra("fr", fr);
        intent.putExtra("pos", pos);
        intent.putExtra("allModel", allModel);

        context.startActivity(intent);

    }

    /**
     * Opens the input for a reply to the post, or closes it. With the keyboard already up, or with
     * the input already open for this post, the call only hides the input. Otherwise it loads the
     * top-level draft, merges pending mentions and shows the keyboard.
     */
    private void showInput() {
        if (mIsHideKeyBorad) {
            HideInputManager();
            return;
        }
        commentID = 1;
        clickThree = "";
        userNAME = allModel.getCommunityUser().getNickName();
        // clickTwo equal to communityID means the input is already open for the post, so this tap
        // closes it.
        if (clickTwo.equals(communityID)) {
            clickTwo = "";
            HideInputManager();
        } else {
            if (mIsHideKeyBorad) {
                if (!TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
                    replyUserComment(0, 1);
                    return;
                }
            }
            clickTwo = communityID;
            String draft = "";
            switch (listSource) {
                case 1:
                    draft = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", MODE_PRIVATE).getString(communityID, null);
                    break;
                case 2:
                    draft = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", MODE_PRIVATE).getString(communityID, null);
                    break;
                case 3:
                    draft = getSharedPreferences("COMMUNITY_COMMENTS_HOME", MODE_PRIVATE).getString(communityID, null);
                    break;
                case 4:
                    draft = getSharedPreferences("COMMUNITY_COMMENTS_MAG", MODE_PRIVATE).getString(communityID, null);
                    break;
                default:
                    break;
            }
            // A non-null tempList means the contact picker has just returned, so its mentions are
            // merged into the draft instead of the draft being loaded as it is.
            if (tempList != null) {
                addAtNickName(draft);
            } else if (!TextUtils.isEmpty(draft)) {
                mComment_Edit.setText(draft);
                mComment_Edit.setSelection(draft.length());
            } else {
                mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            }
            mComment_Edit.requestFocus();
            // The keyboard is hidden at this point, so toggleSoftInput brings it up.
            if (!mIsHideKeyBorad) {
                InputMethodManager m = (InputMethodManager) CommunityCommentFragement.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.community_comment:
                showInput();
                break;
            case R.id.community_comment_back: {
                HideInputManager();
                finish();
                break;
            }
            // Retry reloads with the task that matches how the screen was opened, and only when
            // the network is up.
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(this)) {
                    failed_layout.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    if (isFromMessage) {
                        AppUtil.startTask(new AllCommentsObjectTask(mCommentId));
                    } else {
                        AppUtil.startTask(new AllCommentsTask());
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);

                }
                break;
            case R.id.comment_menu_commit:
                PingBackBean info = new PingBackBean("011730005", "", "01182", "");
                PingBackUtil.JsonToString(info, CommunityCommentFragement.this);
                // Empty or whitespace-only text shows a prompt instead of sending.
                content = mComment_Edit.getText().toString();
                String contents = content + "";
                if (TextUtils.isEmpty(content.trim()) || contents == null) {
                    ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);

                } else {
                    // The current commentID is passed in, so the task keeps its target even if the
                    // bar changes while it runs.
                    AppUtil.startTask(new CommitTask(content, commentID));
                }
                break;
            default:
                break;

        }
    }

    /**
     * Posts a comment or nested reply. After success it clears the drafts, sends a CommentBean on
     * EventBus, puts the comment at the top of this list and updates the caller's preview. Server
     * codes -1605 and -1611 clear the drafts and close the input with their own toasts.
     */
    private class CommitTask extends AsyncTask<Void, Void, viva.ch.network.Result<String>> {
        String content;
        int commentID;
        long commitTime;
        private String commentMeta;
        private String nikeName;
        private String communityID;
        private DialogFragment dialog;

        public CommitTask(String content, int ID) {
            this.content = content;
            commentID = ID;
        }

        @Override
        protected void onPreExecute() {
            // Records when the send started.
            commitTime = System.currentTimeMillis();
            // A loading dialog covers the screen until onPostExecute.
            dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
        }

        @Override
        protected viva.ch.network.Result<String> doInBackground(Void... arg0) {
            // communityID here is the task's own field, read from allModel, and hides the activity
            // field with the same name.
            communityID = allModel.getCommentObject().getCommunityMessageId();
            Cursor nickCursor = null;
            try {
                String loginIds = "" + Login.getLoginId(VivaApplication.getAppContext());

                // The sender's nickname is read from the user table by login id. Errors are only
                // logged, so nikeName can stay null.
                nickCursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
                        new String[]{loginIds}, null);
                if (nickCursor != null && nickCursor.moveToFirst()) {
                    nikeName = nickCursor.getString(nickCursor.getColumnIndex("nickname"));
                }
                // Mention metadata is built only when this target has picked contacts. Otherwise
                // commentMeta stays null.
                List<ContactsInfo> contactsInfo = getContactList(commentID);
                if (contactsInfo != null && contactsInfo.size() > 0) {
                    commentMeta = StringUtil.getContentMeta(contactsInfo, content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (nickCursor != null) {
                    nickCursor.close();
                }
            }
            viva.ch.network.Result<String> data = null;
            // Post replies send level 2 with tagID. Comment replies send level 3 with the
            // replied-to user's id and name and the comment id mCommunityCommentID.
            if (commentID == 1) {
                data = new HttpHelper().commitComment(communityID, allModel.getCommentObject().getObjectType() + "", nikeName, content, "", "", "", "",
                        2, tagID, 0, "", "", commentMeta);
            } else {
                data = new HttpHelper().commitComment(communityID, allModel.getCommentObject().getObjectType() + "", nikeName, content, "", "", "", "",
                        3, communityID, userID, userNAME, mCommunityCommentID, commentMeta);

            }

            return data;
        }

        @Override
        protected void onPostExecute(viva.ch.network.Result<String> result) {
            // dismissAllowingStateLoss allows the dialog to be dismissed even after the activity
            // has saved its state.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }

            // On success every draft of the target type is dropped: the shared comment file and
            // the file of the current source are both cleared whole.
            if (result != null && result.getCode() == 0) {
                if (commentID == 1) {
                    getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", MODE_PRIVATE).edit().clear().commit();
                    switch (listSource) {
                        case 1:
                            getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 2:
                            getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 3:
                            getSharedPreferences("COMMUNITY_COMMENTS_HOME", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 4:
                            getSharedPreferences("COMMUNITY_COMMENTS_MAG", MODE_PRIVATE).edit().clear().commit();
                            break;
                        default:
                            break;

                    }
                } else {
                    getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", MODE_PRIVATE).edit().clear().commit();
                    switch (listSource) {
                        case 1:
                            getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 2:
                            getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 3:
                            getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 4:
                            getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        default:
                            break;
                    }
                }
                // commentMeta is a comma-separated list of "start:length:uid" entries. "3:4:1001"
                // gives ContentMeta(3, 4, 1001). Entries without three parts are skipped. The
                // catch is outside the loop, so a bad number ends parsing of the remaining
                // entries.
                List<CommentListNewModel.ContentMeta> metaList = new ArrayList<CommentListNewModel.ContentMeta>(3);
                if(!TextUtils.isEmpty(commentMeta)){
                    try {
                        String[] atData = commentMeta.split(",");
                        for (String metaStr : atData) {
                            String[] meta = metaStr.split(":");
                            if(meta.length == 3){
                                int start = Integer.parseInt(meta[0]);
                                int length = Integer.parseInt(meta[1]);
                                long uid = Long.parseLong(meta[2]);
                                metaList.add(new CommentListNewModel.ContentMeta(start, length,uid));
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Drops the saved mentions so they do not carry into the next comment to the same
                // target.
                removeContactList(commentID);
                // The bean takes name and avatar from the logged-in user when there is one, empty
                // strings otherwise. It is sent as event 10018 with the groupPosition from the
                // intent.
                CommentBean commentBean = new CommentBean();
                if(VivaApplication.getUser(CommunityCommentFragement.this) != null
                        && VivaApplication.getUser(CommunityCommentFragement.this).getmUserInfo() != null) {
                    UserInfoModel user = VivaApplication.getUser(CommunityCommentFragement.this).getmUserInfo();
                    commentBean.setNickName(user.getNickName());
                    commentBean.setHeadicon(user.getUser_image());
                }else{
                    commentBean.setNickName("");
                    commentBean.setHeadicon("");
                }
                commentBean.setCommunityCommentId(communityID);
                commentBean.setCommentContent(content);
                commentBean.setContentMeta(commentMeta);
                commentBean.setUid(Login.getLoginId(VivaApplication.getAppContext()));
                commentBean.setReplyName(userNAME);
                commentBean.setReplyUid(userID);
                int replyGrade;
                if (commentID == 1) {
                    replyGrade = 2;
                } else {
                    replyGrade = 3;
                }
                commentBean.setGrade(replyGrade);
                commentBean.setGroupPosition(groupPosition);
                VivaApplicationEvent<CommentBean> event = new VivaApplicationEvent<CommentBean>(10018,commentBean);
                EventBus.getDefault().post(event);
                // The local row uses the nickname read in doInBackground and the same level rule:
                // 2 for the post, 3 for a comment.
                CommentList commentList = new CommentList();
                commentList.setNickName(nikeName);
                commentList.setCommunityCommentId(communityID);
                commentList.setCommentContent(content);
                commentList.setUid(Login.getLoginId(VivaApplication.getAppContext()));
                commentList.setReplyName(userNAME);
                commentList.setReplyUid(userID);
                if (commentID == 1) {
                    replyGrade = 2;
                } else {
                    replyGrade = 3;
                }
                commentList.setGrade(replyGrade);
                commentList.setContentMeta(metaList);
                // If the load found no comments, the list and adapter are created here so the
                // first comment can show.
                if (commentLists == null) {
                    commentLists = new ArrayList<CommentList>();
                    commentAdapter = new CommunityCommentAdapter(CommunityCommentFragement.this, CommunityCommentFragement.this, commentLists, 6);
                    commentListView.setAdapter(commentAdapter);
                }
                commentLists.add(0, commentList);
                // For a list entry, the caller item keeps a preview of up to three comments. Index
                // 2 is dropped when the preview has more than two, and the new comment goes first,
                // so [a, b, c] becomes [new, a, b]. The comment count rises by one and the like
                // info is reused.
                if (!isFromMessage) {
                    CommunitySquareAllModel communitySquareAllModel = new CommunitySquareAllModel();
                    CommunityCommentInfo info = new CommunityCommentInfo();
                    List<CommentList> commentListInfos = new ArrayList<CommentList>();
                    switch (listSource) {
                        case 1:
                            // 同步社区列表的评论
                            if (communitySquareFragement == null) {
                                break;
                            }
                            commentListInfos = communitySquareFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentList();
                            if (commentListInfos.size() > 2) {
                                commentListInfos.remove(2);
                            }
                            commentListInfos.add(0, commentList);
                            info.setCommentList(commentListInfos);
                            info.setCommentCount(communitySquareFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
                            communitySquareAllModel.setCommentObject(communitySquareFragement.allsa.get(mPos).getCommentObject());
                            communitySquareAllModel.setCommunityUser(communitySquareFragement.allsa.get(mPos).getCommunityUser());
                            communitySquareAllModel.setLikeInfo(communitySquareFragement.allsa.get(mPos).getLikeInfo());
                            communitySquareAllModel.setCommunityCommentInfo(info);
                            communitySquareFragement.allsa.remove(mPos);
                            communitySquareFragement.allsa.add(mPos,
                                    communitySquareAllModel);
                            communitySquareFragement.adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            // 同步社区好友页的评论
                            if (communityFriendsFragement == null) {
                                break;
                            }
                            commentListInfos = communityFriendsFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentList();
                            if (commentListInfos.size() > 2) {
                                commentListInfos.remove(2);
                            }
                            commentListInfos.add(0, commentList);
                            info.setCommentList(commentListInfos);
                            info.setCommentCount(communityFriendsFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
                            communitySquareAllModel.setCommentObject(communityFriendsFragement.allsa.get(mPos).getCommentObject());
                            communitySquareAllModel.setCommunityUser(communityFriendsFragement.allsa.get(mPos).getCommunityUser());
                            communitySquareAllModel.setLikeInfo(communityFriendsFragement.allsa.get(mPos).getLikeInfo());
                            communitySquareAllModel.setCommunityCommentInfo(info);
                            communityFriendsFragement.allsa.remove(mPos);
                            communityFriendsFragement.allsa.add(mPos,
                                    communitySquareAllModel);
                            communityFriendsFragement.adapter.notifyDataSetChanged();
                            break;
                        case 3:
                            // 同步个人主页的评论
                            if (communityHomepPageFragement == null) {
                                break;
                            }
                            commentListInfos = communityHomepPageFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentList();
                            if (commentListInfos.size() > 2) {
                                commentListInfos.remove(2);
                            }
                            commentListInfos.add(0, commentList);
                            info.setCommentList(commentListInfos);
                            info.setCommentCount(communityHomepPageFragement.allsa.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
                            communitySquareAllModel.setCommentObject(communityHomepPageFragement.allsa.get(mPos).getCommentObject());
                            communitySquareAllModel.setCommunityUser(communityHomepPageFragement.allsa.get(mPos).getCommunityUser());
                            communitySquareAllModel.setLikeInfo(communityHomepPageFragement.allsa.get(mPos).getLikeInfo());
                            communitySquareAllModel.setCommunityCommentInfo(info);
                            communityHomepPageFragement.allsa.remove(mPos);
                            communityHomepPageFragement.allsa.add(mPos,
                                    communitySquareAllModel);
                            communityHomepPageFragement.ad.notifyDataSetChanged();

                            break;
                        // Other sources, such as 4, do not update a caller list.
                        default:

                            break;
                    }
                }

                // Clearing the text after the drafts were cleared leaves the bar empty.
                commentAdapter.notifyDataSetChanged();
                mComment_Edit.setText("");
                HideInputManager();
            } else if (result != null && result.getCode() == -1605) {
                if (commentID == 1) {
                    getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", MODE_PRIVATE).edit().clear().commit();
                    switch (listSource) {
                        case 1:
                            getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 2:
                            getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 3:
                            getSharedPreferences("COMMUNITY_COMMENTS_HOME", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 4:
                            getSharedPreferences("COMMUNITY_COMMENTS_MAG", MODE_PRIVATE).edit().clear().commit();
                            break;
                        default:
                            break;

                    }
                } else {
                    getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", MODE_PRIVATE).edit().clear().commit();

                    switch (listSource) {
                        case 1:
                            getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 2:
                            getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 3:
                            getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 4:
                            getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        default:
                            break;
                    }
                }
                HideInputManager();
                ToastUtils.instance().showTextToast(R.string.commentbanned);

            } else if (result != null && result.getCode() == -1611) {
                if (commentID == 1) {
                    getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", MODE_PRIVATE).edit().clear().commit();
                    switch (listSource) {
                        case 1:
                            getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 2:
                            getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 3:
                            getSharedPreferences("COMMUNITY_COMMENTS_HOME", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 4:
                            getSharedPreferences("COMMUNITY_COMMENTS_MAG", MODE_PRIVATE).edit().clear().commit();
                            break;
                        default:
                            break;

                    }
                } else {
                    getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", MODE_PRIVATE).edit().clear().commit();

                    switch (listSource) {
                        case 1:
                            getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 2:
                            getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 3:
                            getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        case 4:
                            getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", MODE_PRIVATE).edit().clear().commit();
                            break;
                        default:
                            break;
                    }
                }
                HideInputManager();
                ToastUtils.instance().showTextToast(R.string.commentcannot);
            } else {
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }
        }
    }

    /**
     * Measures only while no height is cached. It stores the height of the window's visible frame
     * and persists it with SharedPreferencesUtil.
     */
    private int getKeyboardHeight() {
        if (keyboardHeight <= 0) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            keyboardHeight = rect.height();
            SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
            return keyboardHeight;
        }
        return keyboardHeight;
    }

    /**
     * Top edge of the window's visible frame, added back in getCommentListOffset.
     */
    private int getTopHeight() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Offset that puts the tapped comment row just above the input bar: screen height minus
     * keyboardHeight minus the bar height plus the frame top. With 1920, 1000, 120 and 60 it gives
     * 1920 - 1000 - 120 + 60 = 860.
     */
    public int getCommentListOffset() {
        return VivaApplication.config.getHeight() - keyboardHeight - comment_menu.getMeasuredHeight() + getTopHeight();
    }

    /**
     * Opens the input for a reply to comment row i by user userIDD, or closes it. It switches to
     * mode 2 and keys the draft by the user id. A second tap on the same user and row closes the
     * input, while the same user on another row reopens it there.
     */
    public void showInput(int i, String name, int userIDD, String commentIDD) {
        mCommunityCommentID = commentIDD;
        commentID = 2;
        tagid = userIDD + "";
        clickTwo = "";
        userNAME = name;
        userID = userIDD;
        mTempPos = i;
        communityID = allModel.getCommentObject().getCommunityMessageId();
        // Same user as the open target: another row reopens the input scrolled to that row, and
        // the same row closes it. With row 3 and user 55 open, tapping row 3 closes, and tapping
        // row 5 reopens at row 5.
        if (clickThree.equals(tagid)) {
            if (i != pooos) {
                pooos = i;
                clickThree = tagid;
                String draft = "";
                // Scrolls list position i + 2 to the computed offset so the row stays above the
                // input bar.
                commentListView.setSelectionFromTop(i + 2, getCommentListOffset());
                switch (listSource) {
                    case 1:
                        draft = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", MODE_PRIVATE).getString(tagid, null);
                        break;
                    case 2:
                        draft = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", MODE_PRIVATE).getString(tagid, null);
                        break;
                    case 3:
                        draft = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", MODE_PRIVATE).getString(tagid, null);
                        break;
                    case 4:
                        draft = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", MODE_PRIVATE).getString(tagid, null);
                        break;
                    default:
                        break;
                }
                // A non-null tempList means the picker just returned, so its mentions are merged
                // into this reply's draft.
                if (tempList != null) {
                    addAtNickName(draft);
                } else if (!TextUtils.isEmpty(draft)) {
                    mComment_Edit.setText(draft);
                    mComment_Edit.setSelection(draft.length());
                } else {
                    mComment_Edit.setHint("回复" + name + ":");
                    // Set before the text is cleared so the empty text does not replace a saved
                    // draft.
                    mHideInput = true;
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
                mComment_Edit.requestFocus();
                if (!mIsHideKeyBorad) {
                    InputMethodManager m = (InputMethodManager) CommunityCommentFragement.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                clickThree = "";
                HideInputManager();
            }
        } else {
            // A new target. If the keyboard is up and the text is not blank, a dialog asks first
            // rather than dropping the text.
            pooos = i;
            if (mIsHideKeyBorad) {
                if (!TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
                    replyUserComment(i, 2);
                    return;
                }
            }
            clickThree = tagid;

            String draft = "";
            commentListView.setSelectionFromTop(i + 2, getCommentListOffset());

            switch (listSource) {
                case 1:
                    draft = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", MODE_PRIVATE).getString(tagid, null);
                    break;
                case 2:
                    draft = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", MODE_PRIVATE).getString(tagid, null);
                    break;
                case 3:
                    draft = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", MODE_PRIVATE).getString(tagid, null);
                    break;
                case 4:
                    draft = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", MODE_PRIVATE).getString(tagid, null);
                    break;
                default:
                    break;
            }
            if (tempList != null) {
                addAtNickName(draft);
            } else if (!TextUtils.isEmpty(draft)) {
                mComment_Edit.setText(draft);
                mComment_Edit.setSelection(draft.length());
            } else {
                mComment_Edit.setHint("回复" + name + ":");
                mHideInput = true;
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            }
            mComment_Edit.requestFocus();
            if (!mIsHideKeyBorad) {
                InputMethodManager m = (InputMethodManager) CommunityCommentFragement.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Dialog shown when another target is tapped while text is being typed. Its one option, "回复
     * name:", switches the input to the post (i == 1) or to comment row j and loads that target's
     * draft. Cancelling it closes the input.
     */
    private void replyUserComment(final int j, final int i) {

        mPromptDialog = new Dialog(CommunityCommentFragement.this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPromptDialog = null;
                HideInputManager();
            }
        });
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        // The dialog is the screen width minus 10 pixels wide.
        lp.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(lp);
        TextView communitycommentcopyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        communitycommentcopyTextView.setText("回复" + userNAME + ":");
        mPromptDialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                // i == 1 switches to post-reply mode, keyed by communityID. Any other i switches
                // to the comment on row j, keyed by tagid.
                if (i == 1) {
                    commentID = 1;
                    clickTwo = communityID;
                    String draft = "";
                    switch (listSource) {
                        case 1:
                            draft = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", MODE_PRIVATE).getString(communityID, null);
                            break;
                        case 2:
                            draft = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", MODE_PRIVATE).getString(communityID, null);
                            break;
                        case 3:
                            draft = getSharedPreferences("COMMUNITY_COMMENTS_HOME", MODE_PRIVATE).getString(communityID, null);
                            break;
                        case 4:
                            draft = getSharedPreferences("COMMUNITY_COMMENTS_MAG", MODE_PRIVATE).getString(communityID, null);
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(draft)) {
                        mComment_Edit.setText(draft);
                        mComment_Edit.setSelection(draft.length());
                    } else {
                        mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
                        mComment_Edit.setText("");
                        mComment_Edit.setSelection(0);
                    }
                    mComment_Edit.requestFocus();
                    if (!mIsHideKeyBorad) {
                        InputMethodManager m = (InputMethodManager) CommunityCommentFragement.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    commentID = 2;
                    clickThree = tagid;
                    // Scrolls the chosen row above the input bar, as showInput does.
                    commentListView.setSelectionFromTop(j + 2, getCommentListOffset());
                    String draft = "";
                    switch (listSource) {
                        case 1:
                            draft = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", MODE_PRIVATE).getString(tagid, null);
                            break;
                        case 2:
                            draft = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", MODE_PRIVATE).getString(tagid, null);
                            break;
                        case 3:
                            draft = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", MODE_PRIVATE).getString(tagid, null);
                            break;
                        case 4:
                            draft = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", MODE_PRIVATE).getString(tagid, null);
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(draft)) {
                        mComment_Edit.setText(draft);
                        mComment_Edit.setSelection(draft.length());
                    } else {
                        mComment_Edit.setHint("回复" + userNAME + ":");
                        mComment_Edit.setText("");
                        mComment_Edit.setSelection(0);
                    }
                    mComment_Edit.requestFocus();
                    if (!mIsHideKeyBorad) {
                        InputMethodManager m = (InputMethodManager) CommunityCommentFragement.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        mPromptDialog.show();
        if (!mIsHideKeyBorad) {
            InputMethodManager m = (InputMethodManager) CommunityCommentFragement.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Text the Copy option takes, chosen when copyUserComment opens.
     */
    private String copyContent = "";

    /**
     * Dialog for the header text with Copy, Reply and Report options; isReply picks the reply text
     * instead of the post text. When the keyboard is up the call only hides the input. userInfo
     * must already be loaded.
     */
    public void copyUserComment(final Boolean isReply) {
        if (mIsHideKeyBorad) {
            HideInputManager();
            return;
        }

        mPromptDialog = new Dialog(CommunityCommentFragement.this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        lp.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(lp);
        TextView communitycommentreplyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        TextView communitycommentcopyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        TextView communitycommentreportTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        // The post's author sees neither Reply nor Report.
        if (allModel.getCommunityUser().getUid() == userInfo.getId()) {
            communitycommentreplyTextView.setVisibility(View.GONE);
            communitycommentreportTextView.setVisibility(View.GONE);
        }
        if (isReply) {
            copyContent = allModel.getCommentReplyCommentVo().getCommentContent();
        } else {
            copyContent = allModel.getCommentObject().getContent();
        }

        communitycommentcopyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                // Uses ClipboardManager and ClipData from Honeycomb on, and the older text
                // ClipboardManager before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", copyContent);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(copyContent);
                }
                ToastUtils.instance().showTextToast(CommunityCommentFragement.this, R.string.copy_line);

            }
        });
        communitycommentreplyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                // Reply opens the input for the post.
                showInput();
            }
        });
        communitycommentreportTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                Bundle bundle = new Bundle();
                // A report of the post itself sends an empty second comment id.
                bundle.putString("report_comment_id", allModel.getCommentObject().getCommunityMessageId());
                bundle.putString("report_second_comment_id", "");
                ReportActivity.invoke(CommunityCommentFragement.this, bundle, allModel.getCommentObject().getObjectId());
            }
        });
        mPromptDialog.show();
    }

    /**
     * Same dialog for comment row i, with the row's text in concents. b hides Reply and Report.
     * Reply calls showInput with the row's position, user name, user id and comment id.
     */
    public void copyUserComment(final int i, final String name, final int userIDD, final String commentIDD,
                                final String concents, final Boolean b) {
        if (mIsHideKeyBorad) {
            HideInputManager();
            return;
        }
        mPromptDialog = new Dialog(CommunityCommentFragement.this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        lp.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(lp);
        TextView communitycommentreplyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        TextView communitycommentcopyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        TextView communitycommentreportTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        if (b) {
            communitycommentreplyTextView.setVisibility(View.GONE);
            communitycommentreportTextView.setVisibility(View.GONE);
        }

        communitycommentcopyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", concents);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(concents);
                }
                ToastUtils.instance().showTextToast(CommunityCommentFragement.this, R.string.copy_line);

            }
        });
        communitycommentreplyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                showInput(i, name, userIDD, commentIDD);

            }
        });
        communitycommentreportTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                Bundle bundle = new Bundle();
                bundle.putString("report_comment_id", allModel.getCommentObject().getCommunityMessageId());
                // The report uses index i into the shown comment list, so i must be a valid index
                // there.
                bundle.putString("report_second_comment_id", commentLists.get(i).getCommunityCommentId());
                ReportActivity.invoke(CommunityCommentFragement.this, bundle, allModel.getCommentObject().getObjectId());
            }
        });
        mPromptDialog.show();
    }

    @Override
    protected void onResume() {
        // Returning to the screen resets the input, but only once the header and bar have been
        // built.
        if (isFinish) {

            HideInputManager();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the static references to the caller screens when this screen closes.
        if (communitySquareFragement != null) {
            communitySquareFragement = null;
        }
        if (communityFriendsFragement != null) {
            communityFriendsFragement = null;
        }
        if (communityHomepPageFragement != null) {
            communityHomepPageFragement = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list closes the input. Returning false lets the list still scroll and
        // take clicks.
        HideInputManager();
        return false;
    }

    /**
     * Puts the bar back in post-reply mode, clears both toggle targets and empties the field with
     * its default hint. mHideInput is set first so the clearing keeps the saved draft. The
     * keyboard is hidden only when it is up.
     */
    public void HideInputManager() {
        commentID = 1;
        mHideInput = true;
        clickTwo = "";
        clickThree = "";
        if (mComment_Edit != null) {
            mComment_Edit.setText("");
            mComment_Edit.setHint(R.string.i_say_words);
            mComment_Edit.clearFocus();
        }
        if (mComment_Edit != null && mIsHideKeyBorad) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * tempList is the picker's pending result, and tempContactsList the new mentions still to
     * insert. atContactsListMap keeps the picked contacts per target type, key 1 or 2.
     * tempCommentID is the target open when the picker started, and cursorIndex the cursor
     * position just after the typed "@".
     */
    private List<ContactsInfo> tempList, tempContactsList;
    private Map<Integer, List<ContactsInfo>> atContactsListMap = new HashMap<>(3);
    private boolean isDeleteChar = false;
    private int tempCommentID = -1;
    private int cursorIndex;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 carries the picked contacts. With no extra the list is empty, and
        // setContent then removes every mention already in the text.
        if (resultCode == 100) {
            Serializable ser = null;
            if (data != null) {
                ser = data.getSerializableExtra("selected_contacts");
            }
            List<ContactsInfo> selectedContactsList = ser == null ? new ArrayList<ContactsInfo>(0) : (List<ContactsInfo>) ser;
            setCommentText(selectedContactsList);
        }
    }

    private void atAction(Editable s) {
        if (mIsHideKeyBorad && !isDeleteChar) {
            int index = mComment_Edit.getSelectionStart();
            if (s.length() > 0 && s.length() >= index) {
                char word = 0;
                if (index > 0) {
                    word = s.charAt(index - 1);
                } else {
                    word = s.charAt(0);
                }
                if (word == "@".charAt(0)) {
                    cursorIndex = mComment_Edit.getSelectionStart();
                    tempCommentID = commentID;
                    Log.d("ArticleCommentBar——afterTextChanged", "commentID:" + commentID);
                    Intent intent = new Intent(this, ContactListActivity.class);
                    List<ContactsInfo> contactsList = getContactList(commentID);
                    if (contactsList != null) {
                        if (contactsList.size() > 0) {
                            String content = mComment_Edit.getText().toString();
                            for (int i = 0; i < contactsList.size(); i++) {
                                ContactsInfo contact = contactsList.get(i);
                                if (!content.contains("@" + contact.getNickName() + "\u2005")) {
                                    contactsList.remove(contact);
                                    i--;
                                }
                            }
                        }
                    } else {
                        contactsList = new ArrayList<ContactsInfo>(0);
                    }
                    intent.putExtra("selected_contacts", (Serializable) contactsList);
                    startActivityForResult(intent, 100);
                }
            }
        }
        // The deletion mark lasts for one text change only.
        isDeleteChar = false;
    }

    /**
     * Keeps the picked contacts and, after 100 ms, reopens the input for the target that was open
     * when the picker started. That reopen calls addAtNickName because tempList is set.
     * isDeleteChar stays true until then so the text set during the reopen does not start the
     * picker again.
     */
    public void setCommentText(List<ContactsInfo> selectedContactsList) {
        tempList = selectedContactsList;
        Log.d("setCommentText", tempList != null ? tempList.size() : "null");
        isDeleteChar = true;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d("tempCommentID", tempCommentID);
                switch (tempCommentID) {
                    case 1:
                        showInput();
                        break;
                    case 2:
                        showInput(mTempPos, userNAME, userID, mCommunityCommentID);
                        break;
                    default:
                        break;
                }
                isDeleteChar = false;
            }
        }, 100);
    }

    /**
     * Merges the picked mentions into the draft. New mentions are inserted at cursorIndex, or
     * appended when the cursor is past the end.
     */
    private void addAtNickName(String content) {
        StringBuilder content_sb = !TextUtils.isEmpty(content) ? new StringBuilder(content) : new StringBuilder("");
        // setContent removes the typed "@" and the mentions that were unpicked, and sets
        // tempContactsList to the new mentions.
        content_sb = setContent(tempList, content_sb);
        // Cleared so later opens load plain drafts.
        tempList = null;
        if (tempContactsList != null && tempContactsList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (ContactsInfo contact : tempContactsList) {
                sb.append("@" + contact.getNickName() + "\u2005");
            }
            // For "hi " with cursorIndex 3 after setContent, inserting "@Bob" plus U+2005 gives
            // "hi @Bob" plus U+2005, with the cursor at 3 + 5 = 8.
            if (cursorIndex >= 0 && cursorIndex <= content_sb.length()) {
                content_sb.insert(cursorIndex, sb.toString());
            } else {
                content_sb.append(sb.toString());
            }
            tempContactsList = null;
            mComment_Edit.setText(content_sb);
            mComment_Edit.setSelection(cursorIndex + sb.length());
            // The merged text replaces the stored draft of the current target.
            reSaveCommentText(content_sb.toString());
        } else if (!TextUtils.isEmpty(content_sb.toString())) {
            mComment_Edit.setText(content_sb.toString());
            mComment_Edit.setSelection(cursorIndex);
            reSaveCommentText(content_sb.toString());
        } else {
            mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
            mComment_Edit.setText("");
            mComment_Edit.setSelection(0);
        }
    }

    /**
     * Compares the picked contacts with those saved for the current target. A contact that is new,
     * or equal to a saved one but with a changed nickname, goes into tempContactsList; in the
     * second case the old mention text is also removed. Unpicked contacts lose their mention text,
     * and the picked list becomes the saved one. An empty pick removes every saved mention.
     */
    private StringBuilder setContent(List<ContactsInfo> selectedContactsList, StringBuilder content_sb) {
        Log.d("setContent", cursorIndex + ":" + content_sb);
        List<ContactsInfo> contactsList = getContactList(commentID);
        if (selectedContactsList != null && selectedContactsList.size() > 0) {
            List<ContactsInfo> deleteInfoList = null;
            if (contactsList == null) {
                contactsList = new ArrayList<ContactsInfo>(0);
            }
            tempContactsList = new ArrayList<ContactsInfo>(3);
            for (ContactsInfo info : selectedContactsList) {
                if (!contactsList.contains(info)) {
                    tempContactsList.add(info);
                } else {
                    for (ContactsInfo existingInfo : contactsList) {
                        if (existingInfo.equals(info) && !existingInfo.getNickName().equals(info.getNickName())) {
                            tempContactsList.add(info);
                            if (deleteInfoList == null) {
                                deleteInfoList = new ArrayList<ContactsInfo>(3);
                            }
                            deleteInfoList.add(existingInfo);
                            Log.d("update_nickname-1", info.getNickName());
                            break;
                        }
                    }
                }
            }
            // When anything new will be inserted, the typed "@" is removed first. With the cursor
            // at or past the end the last character goes: "hi @" with cursor 4 becomes "hi " with
            // cursor 3.
            if (tempContactsList.size() > 0) {
                if (cursorIndex != 0 && cursorIndex >= content_sb.length()) {
                    content_sb.delete(content_sb.length() - 1, content_sb.length());
                    cursorIndex = content_sb.length();
                } else if (cursorIndex > 0) {
                    content_sb.delete(cursorIndex - 1, cursorIndex);
                    cursorIndex = cursorIndex - 1;
                } else {
                    // With the cursor at 0 the "@" was the first character, the one atAction
                    // checked.
                    content_sb.delete(cursorIndex, 1);
                    cursorIndex = 0;
                }
            }
            for (ContactsInfo info : contactsList) {
                if (!selectedContactsList.contains(info)) {
                    String removeStr = "@" + info.getNickName() + "\u2005";
                    int removeIndex = content_sb.indexOf(removeStr);
                    if (removeIndex != -1) {
                        content_sb.delete(removeIndex, removeIndex + removeStr.length());
                        // A removal before the cursor moves it left by the removed length.
                        // Removing "@Ann" plus U+2005 (5 characters) at index 0 with the cursor at
                        // 9 leaves it at 4.
                        if (removeIndex < cursorIndex) {
                            cursorIndex = cursorIndex - removeStr.length();
                        }
                    }
                }
            }
            if (deleteInfoList != null) {
                for (ContactsInfo existingInfo : deleteInfoList) {
                    String removeStr = "@" + existingInfo.getNickName() + "\u2005";
                    int removeIndex = content_sb.indexOf(removeStr);
                    if (removeIndex != -1) {
                        content_sb.delete(removeIndex, removeIndex + removeStr.length());
                        if (removeIndex < cursorIndex) {
                            cursorIndex = cursorIndex - removeStr.length();
                        }
                    }
                    Log.d("update_nickname-2", content_sb);
                }
            }
            // The picked list replaces the saved one for this target.
            removeContactList(commentID);
            saveContactList(selectedContactsList, commentID);
        } else if (contactsList != null && contactsList.size() > 0) {
            for (ContactsInfo info : contactsList) {
                String removeStr = "@" + info.getNickName() + "\u2005";
                int removeIndex = content_sb.indexOf(removeStr);
                if (removeIndex != -1) {
                    content_sb.delete(removeIndex, removeIndex + removeStr.length());
                    if (removeIndex < cursorIndex) {
                        cursorIndex = cursorIndex - removeStr.length();
                    }
                }
            }
            removeContactList(commentID);
        }

        return content_sb;
    }

    /**
     * Only target types 1 and 2 have lists. Any other type gives null.
     */
    private List<ContactsInfo> getContactList(int commentType) {
        List<ContactsInfo> contactsList = null;
        switch (commentType) {
            case 1:
                contactsList = atContactsListMap.get(1);
                break;
            case 2:
                contactsList = atContactsListMap.get(2);
                break;
            default:
                break;
        }
        return contactsList;
    }

    /**
     * Drops the saved mentions of target type 1 or 2 and ignores other types.
     */
    private void removeContactList(int commentType) {
        switch (commentType) {
            case 1:
                atContactsListMap.remove(1);
                break;
            case 2:
                atContactsListMap.remove(2);
                break;
            default:
                break;
        }
    }

    /**
     * A null list or a type above 2 is ignored.
     */
    private void saveContactList(List<ContactsInfo> list, int commentType) {
        if (list == null || commentType > 2) {
            return;
        }
        switch (commentType) {
            case 1:
                atContactsListMap.put(1, list);
                break;
            case 2:
                atContactsListMap.put(2, list);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Opened from a push while the app was not running: the interest page opens first. Both
        // flags are cleared so a second finish does not open it again.
        if(isFromPush && !TextUtils.isEmpty(fromAction)){
            isFromPush = false;
            fromAction = null;
            InterestPageFragmentActivity.invokeFromOdp(this);
        }
        super.finish();
        // A zero transition removes the closing animation.
        overridePendingTransition(0, 0);
    }


}
