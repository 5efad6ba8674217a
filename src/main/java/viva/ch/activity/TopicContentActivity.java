/*
 * Shows one topic page. A WebView in the list header loads the topic article. Under it sits a
 * follow bar with up to three follower avatars and a follower count. Below that, an XListView
 * lists comments under "newest" and "hottest" tabs, and a bottom ArticleCommentBar is used for
 * posting. When online, onCreate fetches the topic with HttpGzCount; when offline, it restores a
 * serialized ArticleMessage from a temp file. Either way, setGzCount then loads the page URL and
 * starts HttpDataTask for the first comment page. Comment submits (CommitTask), follow toggles
 * (plain threads) and copy actions all report to mHandler under a bundle key "actionName". The
 * handler updates the per-tab caches mNewList and mHotList, the shown dataList, and commentCount.
 * mContentState follows the page load and gates tab switching, sharing, reporting and following.
 * finish returns the follow state and counts as the activity result and serializes the
 * ArticleMessage so the page can reopen offline.
 */
package viva.ch.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.article.ArticleJsHandler;
import viva.ch.bean.ContactsInfo;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.LoadingDialogFragment;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.fragment.article.ArticleSettingFragment;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.fragment.topic.TopicArticleAllComment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.article.ArticleMessage;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommentList;
import viva.ch.meta.community.CommentReplyCommentVo;
import viva.ch.meta.community.CommunityCommentInfo;
import viva.ch.meta.community.CommunityUserModel;
import viva.ch.meta.community.Goods;
import viva.ch.meta.community.LikeInfo;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.topicfeed.TopicFollowInfoModel;
import viva.ch.meta.topicfeed.TopicGetContentModel;
import viva.ch.meta.topicfeed.TopicUserModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.FileSerialzableUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.ScreenUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.CircularImage;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;
import viva.ch.widget.topic.CustomTopicWebView;
import viva.ch.widget.topic.TopicArticleAskCommentFragmentLinearLayout;
import viva.ch.widget.topic.TopicArticleCommentFragmentLinerLayout;

/**
 * 话题内容页
 */
public class TopicContentActivity extends BaseFragmentActivity  implements View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener, ArticleSettingFragment.OnBackGroundChangedListener {

    public static final int ASK_TOPIC_COMMENT = 16;
    public static final String TAG = "TopicContentActivity";
    public static final int TOPIC_CONTENT_IMAGE = 0;
    private static final String TOPIC_CONTENT_TYPE = "topic_content_type";
    public static final int UNASK_TOPIC_COMMENT = 17;

    /** 评论标题 **/
    private TextView activity_topic_article_text;
    /** 数目 **/
    private TextView activity_topic_article_hint_text;

    /**
     * Tab labels for newest and hottest comments. The selected tab is disabled and drawn white,
     * the other is enabled and grey; clickNewOrHotButton swaps both along with the bar's
     * background drawable.
     */
    private TextView activity_topic_article_new_text;
    private TextView activity_topic_article_hot_text;
    private LinearLayout activity_topic_article_hotandnew_bar;

    /**
     * Divider above the comment section. setGzCount hides it together with the follow bar when the
     * viewer is the topic's creator and there is no follow info or no follower list.
     */
    private ImageView activity_topic_article_listItemLongLineStyle;

    // XListview
    private XListView activity_topic_article_xlistview = null;
    /**
     * Header slot for mWebView. onCreate empties it and adds the WebView built by initWebView, so
     * addHeaderView must have bound this field first.
     */
    private FrameLayout activity_topic_article_content_webview;
    /**
     * Header slot for the follow bar that addTopicGzCount inflates; onBackGroundChange repaints it
     * with the theme color.
     */
    private FrameLayout activity_topic_article_content_guanzhu;

    // 底部评论框
    private FrameLayout activity_topic_article_commentbar;

    // 容器，用于容纳载入效果
    private ViewGroup progress_container;
    /**
     * Spinner inside progress_container shown while the page loads. onError and onPageFinished
     * hide it, and the retry click shows it again.
     */
    private View mProgressView;
    /**
     * Created in initWebView and destroyed in onDestroy, where it is also set to null; the
     * text-size receiver checks for null before calling into it.
     */
    private CustomTopicWebView mWebView;
    /**
     * The copy/reply/report dialog built by copyUserComment. Any earlier one is dismissed first,
     * so at most one is open, and each button dismisses it and nulls the field.
     */
    private Dialog mPromptDialog;
    /**
     * Receives page callbacks both through the "Android" JavaScript interface (API 17 and up) and
     * through the js-* URL markers parsed in shouldOverrideUrlLoading.
     */
    ArticleJsHandler articleJsHandler;

    /**
     * Kept so the back key can pop the share menu while it is showing.
     */
    private ShareMenuFragment shareMenuFragment;// 分享fragment
    private WebSettings setting;
    /**
     * The list the adapter actually shows. It is refilled from mNewList or mHotList on tab
     * switches. ArrayList.addAll copies references, so edits made to an item through a cache are
     * also seen through dataList.
     */
    private List<CommentListNewModel.CommentListNewModelItem> dataList = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
    /**
     * Cache of all loaded newest-tab pages. Refreshes replace it, load-more appends to it, and a
     * new top-level comment is inserted at index 0.
     */
    private List<CommentListNewModel.CommentListNewModelItem> mNewList = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
    /**
     * Cache of all loaded hottest-tab pages, filled only after the first click on the hot tab
     * starts its first request.
     */
    private List<CommentListNewModel.CommentListNewModelItem> mHotList = new ArrayList<CommentListNewModel.CommentListNewModelItem>();

    /**
     * First value passed to getCommentList. Tab clicks reset it to 0; load-more sets it to the
     * size of the active tab's cache.
     */
    private Integer start = 0;
    /**
     * Second value passed to getCommentList. Nothing below reassigns it, so every request sends
     * 20.
     */
    private Integer end = 20;
    /**
     * Footer views for the three list states: hot-tab empty, newest-tab empty, and network error.
     * Each is built lazily and set back to null by removeFootView so it can be rebuilt.
     */
    private View hotErrorView;
    private View emptyFootView;
    private View newErrorView;
    /**
     * Full-height loading footer. removeFootView detaches it but keeps the instance, so
     * addLoadingFootView reuses it.
     */
    private LinearLayout loadingLayout;
    /**
     * Text next to the avatars. It is hidden when the follower count is 0.
     */
    private TextView gzTextCount;// 关注个数
    /**
     * Guard against overlapping load-more requests. onScrollStateChanged sets it. It is cleared
     * when a load-more page with items arrives, when a load-more request fails, and on tab clicks.
     */
    boolean isLoading = false;
    /**
     * True while the newest tab is showing. HttpDataTask results update dataList on refresh only
     * when their tab matches this flag.
     */
    boolean mIsNewData = true;
    /**
     * Set in HttpDataTask.onPreExecute for refreshes only and cleared when the result arrives.
     * While set, a tab click shows the cache plus the loading footer.
     */
    boolean isLoadingNew = false;
    boolean isLoadingHot;
    /**
     * Sort value sent with each comment request. Tab clicks set 4 for newest and 5 for hottest.
     * The first fetch and the error-footer retry use 6.
     */
    private int mCommentType = 6;// 评论类型,默认设为6

    /**
     * Whether the last newest-tab or hottest-tab request succeeded. When that tab's cache is
     * empty, this decides between the empty footer (success) and the network-error footer
     * (failure).
     */
    boolean mNewCode = false;
    boolean mHotCode = false;
    /**
     * Set when a follow request starts and cleared when the handler gets its "follow" message, so
     * extra taps in between are ignored.
     */
    private boolean isFollowing = false;
    /**
     * Comment total shown in the header as "（n条）". A refresh sets it from the server; local posts
     * add 1 and zanButton callbacks add their delta. finish returns it under "commenCount".
     */
    private int commentCount = -1;

    /**
     * Listens on the local broadcast action in mStatusIntentFilter. It is registered in
     * autoLoad_activity_topic_content and unregistered in onDestroy.
     */
    private TextsizeChangedReceiver mTextsizeChangedReceiver;
    private IntentFilter mStatusIntentFilter = new IntentFilter("broadcast.action.textsize.changed");
    private RelativeLayout mTitleBarContainer;

    // webview状态
    private int mContentState = 4;
    // 评论等级
    private int mGrade = 1;
    /**
     * Reply list of the comment item last selected in a row or the overlay; mPosition indexes into
     * it to find the target of a third-level reply.
     */
    private List<CommentList> commentList = null;

    /**
     * Created by addCommentBar; getmArticleCommentBar rebuilds it if it is missing.
     */
    private ArticleCommentBar mArticleCommentBar;

    /**
     * Selection state written by the row callbacks, the overlay listener and copyUserComment, then
     * read when a comment is submitted and when the handler inserts the result. modelItem is the
     * comment being replied to, mPosition the index in its reply list, mCommentPosition the item's
     * index in the active tab cache, and mNickName the name shown in the reply hint.
     */
    private CommentListNewModel.CommentListNewModelItem modelItem = null;
    private int mPosition = -1;
    private int mCommentPosition = -1;
    private String mNickName = "";
    /**
     * Overlay listing all replies of one comment, placed in activity_topic_article_allcomment.
     * While it is non-null the default grade is 2 instead of 1, and the back key closes it through
     * notifyDataByChange.
     */
    private TopicArticleAllComment fragment = null;
    /**
     * Loading dialog shown by CommitTask.onPreExecute; the "comment" branch of mHandler dismisses
     * it and sets the field to null.
     */
    DialogFragment dialog = null;
    /**
     * Retry image and text of the full-page error view built by onError. Both lead to the
     * discover_net_error cases in onClick.
     */
    private ImageView netConnectionFailedImg;// 重新刷新按钮
    private TextView netReflushText;// 刷新按钮文本
    /**
     * Set in onStart and finish; getTimeDuration reports their difference in the exit pingback.
     */
    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;
    /**
     * Stays true until the hot tab is first clicked. That click fires the first hot-tab request;
     * later clicks reuse mHotList.
     */
    boolean isFristHotClick = true;
    /**
     * Written by setEnableLoadMore and the tab clicks; onScrollStateChanged starts a load-more
     * only while it is true.
     */
    boolean isEnableLoad = true;

    /**
     * 全局handler,处理评论提交、关注和复制的结果
     */
    @SuppressLint("WrongConstant")
    private Handler mHandler = new Handler() {

        // Runs on the thread that built the activity. Each message carries the server result code
        // in what and the action ("comment", "follow" or "copy") in the bundle's actionName. A
        // message that arrives once the activity is finishing is dropped before any view is
        // touched.
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing())
                return;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String actionName = bundle.getString("actionName");

                // Result of CommitTask: data holds the id the server returned for the new comment,
                // and grade holds the grade the task was submitted with.
                if (actionName.equals("comment")) {

                    // Dismissed here as well as in CommitTask.onPostExecute. Setting the field to
                    // null lets the next submit create a new dialog.
                    if (TopicContentActivity.this.dialog != null) {
                        TopicContentActivity.this.dialog.dismissAllowingStateLoss();
                        TopicContentActivity.this.dialog = null;
                    }

                    // Code 0 is handled as success: the new comment is built locally and inserted,
                    // so no refetch is needed.
                    if (msg.what == 0) {
                        UserInfoModel user = DAOFactory.getUserDAO().getUser(
                                Login.getLoginId(TopicContentActivity.this));
                        // content is the trimmed input captured by the comment bar's click
                        // listener. clearText sets it to null, so a null value here becomes an
                        // empty string.
                        if (TextUtils.isEmpty(content))
                            content = "";

                        int grade = bundle.getInt("grade");
                        // The @-contacts the bar collected for this grade. They are turned into
                        // position metadata for the locally built comment.
                        List<ContactsInfo> contactList = mArticleCommentBar.getContactList(grade);
                        List<CommentListNewModel.ContentMeta> contentMetaList = new ArrayList<CommentListNewModel.ContentMeta>(3);

                        if (contactList != null) {

                            try {
                                // The metadata string is a comma-separated list of start:end:uid
                                // triples. For example "0:5:77,9:14:88" gives two ContentMeta
                                // entries, (0,5,77) and (9,14,88). Pieces that do not split into
                                // exactly three parts are skipped.
                                String meta = StringUtil.getContentMeta(contactList, content).toString();

                                String[] split = meta.split(",");
                                for (String singlemeta : split) {
                                    String[] split2 = singlemeta.split(":");
                                    if (split2.length == 3) {
                                        int startIndex = Integer.parseInt(split2[0]);
                                        int endIndex = Integer.parseInt(split2[1]);
                                        long atUid = Long.parseLong(split2[2]);
                                        contentMetaList.add(new CommentListNewModel.ContentMeta(startIndex, endIndex, atUid));
                                    }
                                }

                                // The contacts are cleared so they do not carry over to the next
                                // comment. A NumberFormatException jumps past this, keeping the
                                // entries parsed so far and leaving the contacts in place.
                                contactList.clear();

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }

                        // Grades 2 and 3 are replies, appended to an existing item's reply
                        // preview. Any other grade falls to the else branch, which builds a new
                        // top-level item.
                        if (mGrade == 2 || mGrade == 3) {
                            CommentList comment = new CommentList();

                            // Without a local user record, no reply is built and only the failure
                            // toast is shown.
                            if (user != null) {
                                comment.setUid(user.getId());

                                comment.setNickName(user.getNickName());
                                comment.setGrade(mGrade);
                                comment.setCommentContent(content);
                                comment.setContentMeta(contentMetaList);

                                // A third-level reply also records whom it answers: the uid comes
                                // from commentList at mPosition, or 0 when no reply list was
                                // selected.
                                if (mGrade == 3) {
                                    comment.setReplyName(mNickName);
                                    if (commentList != null)
                                        comment.setReplyUid(commentList.get(mPosition).getUid());
                                    else
                                        comment.setReplyUid(0);
                                }

                                // The reply goes into the cached item of the showing tab.
                                // mCommentPosition of -1 means no item was selected, so only the
                                // count and the bar are updated.
                                if (mIsNewData) {
                                    if (mCommentPosition != -1) {
                                        CommunityCommentInfo info = mNewList.get(mCommentPosition).getCommunityCommentInfo();
                                        int count = info.getCommentCount();
                                        info.setCommentCount(count + 1);
                                        List<CommentList> commentList = info.getCommentList();
                                        commentList.add(0, comment);
                                        // The new reply is put at the front, and once the total
                                        // reaches 11 the tail entry is dropped. Example: total 10
                                        // with 10 previews becomes total 11 with 10 previews, the
                                        // newest first.
                                        if (info.getCommentCount() >= 11) {
                                            commentList.remove(commentList.size() - 1);
                                        }

                                    }

                                } else {

                                    // The hot branch also checks mCommentPosition against the size
                                    // of mHotList before indexing.
                                    if (mCommentPosition != -1 && mCommentPosition < mHotList.size()) {
                                        CommunityCommentInfo info = mHotList.get(mCommentPosition).getCommunityCommentInfo();
                                        int count = info.getCommentCount();
                                        info.setCommentCount(count + 1);
                                        List<CommentList> commentList = info.getCommentList();
                                        commentList.add(0, comment);
                                        if (info.getCommentCount() >= 11) {
                                            commentList.remove(commentList.size() - 1);
                                        }
                                    }
                                }

                                // With the all-replies overlay open, the reply is passed to it and
                                // the grade stays at 2. Otherwise the bar returns to grade 1 for
                                // top-level comments.
                                if (fragment != null) {
                                    fragment.getCommentData(mGrade, comment, null);
                                    clearText(mGrade);
                                    mGrade = 2;

                                } else {
                                    clearText(mGrade);
                                    mGrade = 1;
                                    mArticleCommentBar.setGrade(mGrade);
                                }

                                adapter.notifyDataSetChanged();
                                removeFootView();

                                // The header total adds the new comment. Totals of 1,000,000 or
                                // more are shortened by CommonUtils.getCount with a "万" suffix;
                                // smaller totals show in full, e.g. 57 gives "（57条）".
                                commentCount = commentCount + 1;
                                String count = "";
                                if (commentCount >= 1000000) {
                                    count = CommonUtils.getCount(commentCount) + "万";
                                } else if (commentCount < 1000000) {
                                    count = commentCount + "";
                                }

                                activity_topic_article_hint_text.setText("（" + count + "条）");
                            } else {

                                ToastUtils.instance().showTextToast(
                                        TopicContentActivity.this.getResources().getString(R.string.commentfail));
                            }
                        } else {


                            // Type 17 is the question-and-answer topic. Its submissions are not
                            // inserted locally; they only clear the input and show a success
                            // toast.
                            if (type != 17) {

                                // An empty id in the result means no comment can be built, so the
                                // failure toast is shown even though the code was 0.
                                String data = bundle.getString("data", "");
                                if (!TextUtils.isEmpty(data)) {

                                    // Builds a top-level item shaped like a server item, so the
                                    // row views can bind it without a refetch. The author fields
                                    // come from the logged-in user's row in the local database.
                                    CommentListNewModel.CommentListNewModelItem comment = new CommentListNewModel.CommentListNewModelItem();
                                    comment.setId(data);
                                    comment.setContent(content);
                                    comment.setContentMeta(contentMetaList);
                                    comment.setCreatedAt(DateUtil.getStringToDate(DateUtil.getCurrentTime()));
                                    CommunityUserModel userModel = new CommunityUserModel();
                                    MeUserInfo me = new MeUserInfo();
                                    DAOFactory.getUserDAO().getDbUserInfo(me);
                                    userModel.setUid(Login.getLoginId(TopicContentActivity.this));
                                    userModel.setHeadIcon(me.mImgUrl);
                                    userModel.setLvl(me.mLevel);
                                    userModel.setNickName(me.mNickname);
                                    userModel.setStatus(me.mType);
                                    userModel.setTitle(me.mTitle);

                                    // The user's middle and upper decorations each become a Goods
                                    // entry with id 0 and status 0. A decoration type of 0 is
                                    // stored as 2 for middle and 1 for upper; any other type is
                                    // copied as is.
                                    ArrayList<Goods> goodsList = new ArrayList<Goods>();
                                    if (me.mMiddle != null) {
                                        Goods goods = new Goods();
                                        goods.setImg(me.mMiddle.mImageUrl);
                                        goods.setId(0);
                                        if (me.mMiddle.mType == 0) {
                                            goods.setType(2);
                                        } else {
                                            goods.setType(me.mMiddle.mType);
                                        }

                                        goods.setStatus(0);
                                        goodsList.add(goods);
                                    }

                                    if (me.mUpper != null) {
                                        Goods goods = new Goods();
                                        goods.setImg(me.mUpper.mImageUrl);
                                        goods.setId(0);
                                        if (me.mUpper.mType == 0) {
                                            goods.setType(1);
                                        } else {
                                            goods.setType(me.mUpper.mType);
                                        }
                                        goods.setStatus(0);
                                        goodsList.add(goods);
                                    }

                                    userModel.setGoods(goodsList);
                                    comment.setCommunityUser(userModel);

                                    // The new item starts with zero replies and likes, and with
                                    // empty rather than null lists, because row code and the reply
                                    // handler read these lists.
                                    CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
                                    communityCommentInfo.setCommentCount(0);

                                    communityCommentInfo.setCommentList(new ArrayList<CommentList>());

                                    comment.setCommunityCommentInfo(communityCommentInfo);

                                    LikeInfo likeInfo = new LikeInfo();

                                    likeInfo.setLikeCount(0);
                                    likeInfo.setLiked(false);
                                    likeInfo.setLikeUser(new ArrayList<>());
                                    comment.setLikeInfo(likeInfo);


                                    // New comments always go to the top of the newest cache.
                                    // dataList is refilled from that cache and the newest tab is
                                    // styled as selected, even if the hot tab was showing.
                                    mNewList.add(0, comment);

                                    dataList.clear();
                                    dataList.addAll(mNewList);
                                    adapter.notifyDataSetChanged();

                                    clickNewOrHotButton(true);
                                    clearText(mGrade);
                                    mGrade = 1;
                                    mArticleCommentBar.setGrade(mGrade);
                                    removeFootView();
                                    // Posted 100 ms later, so the selection is applied after the
                                    // list has taken in the changed data.
                                    mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            activity_topic_article_xlistview.setSelection(2);
                                        }
                                    }, 100);

                                    commentCount = commentCount + 1;
                                    String count = "";
                                    if (commentCount >= 1000000) {
                                        count = CommonUtils.getCount(commentCount) + "万";
                                    } else if (commentCount < 1000000) {
                                        count = commentCount + "";
                                    }

                                    activity_topic_article_hint_text.setText("（" + count + "条）");
                                } else {
                                    ToastUtils.instance().showTextToast(
                                            TopicContentActivity.this.getResources().getString(R.string.commentfail));
                                }
                            } else {//问答提交

                                clearText(mGrade);

                                ToastUtils.instance().showTextToast(
                                        TopicContentActivity.this.getResources().getString(R.string.topic_ask_comit_comment_sucess));
                            }

                        }

                    } else if (msg.what == -1605) {
                        // Codes -1605 and -1611 each map to their own toast string; any other
                        // non-zero code shows the generic failure toast.
                        ToastUtils.instance().showTextToast(
                                TopicContentActivity.this.getResources().getString(R.string.commentbanned));
                    } else if (msg.what == -1611) {
                        ToastUtils.instance().showTextToast(
                                TopicContentActivity.this.getResources().getString(R.string.commentcannot));
                    } else {
                        ToastUtils.instance().showTextToast(TopicContentActivity.this.getResources().getString(R.string.commentfail));
                    }

                } else if (actionName.equals("follow")) {
                    // Both 0 and -41204 are handled as success, and the local follow state is
                    // flipped without refetching the topic.
                    if (msg.what == 0 || msg.what == -41204) {
                        if (model != null) {

                            // isFollow was set by onClick before the request started, so it tells
                            // which direction this result belongs to.
                            if (isFollow) {
                                TopicFollowInfoModel obj = model.getFollowInfoModel();
                                if (obj != null) {
                                    obj.setFollow(1);
                                    // Following adds one to the count and puts the current user at
                                    // the front of the avatar list, using the head image from the
                                    // local user record.
                                    obj.setFollowCount((model.getFollowInfoModel().getFollowCount() + 1));
                                    ArrayList<TopicUserModel> userList = obj.getUserModelList();
                                    if (userList != null) {
                                        TopicUserModel userInfo = new TopicUserModel();
                                        userInfo.setUid(Login.getLoginId(TopicContentActivity.this));
                                        userInfo.setHeadIcon(DAOFactory.getUserDAO().getUser(userInfo.getUid()).getUser_image());
                                        userList.add(0, userInfo);
                                    }
                                }
                                setGzCount(model, true);
                            } else {
                                TopicFollowInfoModel object = model.getFollowInfoModel();
                                if (object != null) {
                                    object.setFollow(0);
                                    // Unfollowing lowers the count by one without going below 0,
                                    // and removes only the first list entry whose uid matches the
                                    // login id.
                                    if (object.getFollowCount() - 1 < 0) {
                                        object.setFollowCount(0);
                                    } else {
                                        object.setFollowCount(object.getFollowCount() - 1);
                                    }

                                    ArrayList<TopicUserModel> userList = object.getUserModelList();
                                    if (userList != null && userList.size() > 0) {
                                        int pos = -1;
                                        for (int m = 0; m < userList.size(); m++) {
                                            if (userList.get(m).getUid() == Login.getLoginId(TopicContentActivity.this)) {
                                                pos = m;
                                                break;
                                            }
                                        }
                                        if (pos >= 0)
                                            userList.remove(pos);
                                    }
                                }
                                // isRefresh is true here, so setGzCount only redraws the avatars,
                                // button and count; it does not reload the page or the comments.
                                setGzCount(model, true);
                            }
                        }
                    }

                    // Cleared whatever the result code, so a failed toggle can be tried again.
                    isFollowing = false;
                } else if (actionName.equals("copy")) {
                    // Sent by the copy button of the dialog. The bar is reset to the default
                    // grade, 2 with the overlay open and 1 without, so the next submit is not a
                    // reply to the copied comment.
                    if (fragment == null) {
                        mGrade = 1;
                    } else {
                        mGrade = 2;
                    }

                    mArticleCommentBar.setGrade(mGrade);
                }

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Latest topic data, set by setGzCount. It supplies the follow state, the anonymity flag for
     * rows and overlays, and the share text and image.
     */
    private TopicGetContentModel model;
    /**
     * Read from the extras in onCreate and returned unchanged by finish, so the caller can find
     * the row that opened this page.
     */
    int clickItemPosiotn = -1;
    int fromPosition = -1;
    String topicId = "";
    /**
     * Topic kind from the extras, -1 when absent. The value 17 switches the list, header and rows
     * to the question-and-answer layout.
     */
    int type = -1;
    String title = "";// 标题
    /**
     * Creator uid from the topic model. It is compared with the login id to hide the follow
     * button, and passed to rows, overlays and the page's jumpUser call.
     */
    private int createdId = -1;
    private ListViewAdapter adapter;

    private int lastVisibleItem = 0;// 最后一个
    private CircularImage imgOne;
    private CircularImage imgTwo;
    private CircularImage imgThree;
    private boolean isFollow;
    /**
     * Holds the page URL and the topic model. finish serializes it, and an offline onCreate reads
     * it back.
     */
    private ArticleMessage message = null;

    /**
     * Child views of the network-error footer, kept so its click listener and later
     * addNewErrorView calls can switch between the error text and the progress view.
     */
    TextView text = null;
    TextView textflush = null;
    LinearLayout layout = null;
    ImageView errorImg = null;
    private TextView fragment_topic_article_guanzhu_button;
    private ImageView fragment_topic_article_guanzhu_img;

    private LinearLayout fragment_topic_article_guanzhu_button_linearlayout;

    /**
     * Binds the list and title-bar controls. XListView's own pull-to-refresh and pull-to-load stay
     * off because paging is driven by onScrollStateChanged. It must run after type is read from
     * the extras, because the list padding depends on it, and it leaves the loading footer in
     * place until the first result.
     */
    public void autoLoad_activity_topic_content() {
        activity_topic_article_xlistview = (XListView) this.findViewById(R.id.activity_topic_article_xlistview);
        activity_topic_article_xlistview.setPullLoadEnable(false);
        activity_topic_article_xlistview.setPullRefreshEnable(false);
        activity_topic_article_xlistview.setOnScrollListener(this);
        if (type == 17) {
            // Question-and-answer lists get 9 dp theme-colored dividers between cards and a -9 dp
            // top padding; other lists keep 52 dp at the bottom, clear of the comment bar.
            activity_topic_article_xlistview.setPadding(0, -AndroidUtil.dip2px(this, 9), 0, 0);
            activity_topic_article_xlistview.setDivider(new ColorDrawable(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this))));
            activity_topic_article_xlistview.setDividerHeight(AndroidUtil.dip2px(this, 9));

        } else {
            // 为底部评论框留出52dp
            activity_topic_article_xlistview.setPadding(0, 0, 0, AndroidUtil.dip2px(this, 52));
        }
        activity_topic_article_commentbar = (FrameLayout) this.findViewById(R.id.activity_topic_article_commentbar);
        progress_container = (ViewGroup) findViewById(R.id.progress_container);
        mProgressView = findViewById(R.id.sign_progressbar);

        this.findViewById(R.id.back).setOnClickListener(this);
        this.findViewById(R.id.share).setOnClickListener(this);
        popTextView = (TextView) this.findViewById(R.id.pop_window);
        popTextView.setOnClickListener(this);
        // 字体大小监听
        mTextsizeChangedReceiver = new TextsizeChangedReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mTextsizeChangedReceiver, mStatusIntentFilter);
        activity_topic_article_xlistview.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
        addLoadingFootView();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A cold start sets fromAction before the base class runs. If the page was also opened
        // from a push, finish then launches the home page.
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_content);

        Intent intent = getIntent();

        isFromPush = intent.getBooleanExtra("content_open_from_push", false);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            topicId = extras.getString("topicId");
            type = extras.getInt("type", -1);
            title = extras.getString("title", "");
            fromPosition = extras.getInt("fromPosition", -1);
            clickItemPosiotn = extras.getInt("clickItemPosition", -1);

        }
        message = new ArticleMessage();

        // Runs after the extras are read, so the type-dependent layout sees the right value.
        autoLoad_activity_topic_content();

        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        View headerView = this.addHeaderView();
        activity_topic_article_xlistview.addHeaderView(headerView);
        dataList.clear();
        adapter = new ListViewAdapter();
        activity_topic_article_xlistview.setAdapter(adapter);

        initWebView();
        addTopicGzCount();

        // The WebView goes into the container that addHeaderView bound, so the header must exist
        // before this point.
        activity_topic_article_content_webview.removeAllViews();
        activity_topic_article_content_webview.addView(mWebView);

        // Offline, the page is rebuilt from the snapshot that an earlier visit saved in finish. A
        // missing snapshot or an empty URL shows the full-page error.
        if (!NetworkUtil.isNetConnected(TopicContentActivity.this)) {
            ArticleMessage deserial = filedeserialize("topic_" + topicId);

           if(deserial != null){
               if (!TextUtils.isEmpty(deserial.getArticlUrl()))
                   mWebView.loadUrl(deserial.getArticlUrl());
               else
                   onError(-1);

               // setGzCount with isRefresh false also loads the URL rebuilt from the model and
               // requests the first comment page, just as the online path does.
               if (deserial.getContentModel() != null) {
                   setGzCount(deserial.getContentModel(), false);
               }
           }else{
               onError(-1);
           }

        } else {
            // Online, the topic data is fetched first; setGzCount then loads the page and the
            // comments.
            getGzCount();
        }

        addCommentBar(activity_topic_article_commentbar);

        mTitleBarContainer = (RelativeLayout) findViewById(R.id.message_titlecontainer);

        // When the base activity draws under the status bar, the title bar grows by the status bar
        // height.
        if (hasChangeStatusBarColor) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleBarContainer.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.top_bar_height) + ScreenUtil.getStatusHeight(this);
        }
        View pop = LayoutInflater.from(TopicContentActivity.this).inflate(R.layout.popup_window_topic, null);
        pop.findViewById(R.id.topic_pop_report).setOnClickListener(this);
        pop.findViewById(R.id.setting).setOnClickListener(this);
        // 设置按钮的点击事件
        window = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        mTitleBarContainer.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
        // tintManager comes from the base activity and may be absent.
        if (tintManager != null) {
            tintManager.setStatusBarTintColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
        }

    /* 阅读上报 */
        new HttpHelper().reportRead(this.topicId, String.valueOf(this.type), "");

    }
    /**
     * The back key pops the share menu if it is showing. If the all-replies overlay is open, the
     * key closes the overlay and is consumed; otherwise it goes to the default handling, which
     * ends the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareMenuFragment != null && shareMenuFragment.isShow) {
                shareMenuFragment.getFragmentManager().popBackStack();
            }
            if (fragment != null) {
                notifyDataByChange();
                AppUtil.removeFragmentById(getSupportFragmentManager(), R.id.activity_topic_article_allcomment);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The Bundle should carry the extras that onCreate reads: topicId, type, title, fromPosition
     * and clickItemPosition.
     */
    public static void invoke(Context context, Bundle data, int imgIndex) {
        final Intent intent = new Intent(context, TopicContentActivity.class);

        if (data != null) {
            intent.putExtras(data);
        }

        context.startActivity(intent);
    }

    /*
     * 进入方法
     */
    public static void startForResult(Activity activity, Bundle data) {
        // Request code 201. The caller gets back the follow state, follower count, comment total
        // and the two positions that finish puts into the result.
        final Intent intent = new Intent(activity, TopicContentActivity.class);

        if (data != null) {
            intent.putExtras(data);
        }
        activity.startActivityForResult(intent, 201);
    }

    /**
     * The Integer values of start and end are passed when the task is started, so later changes to
     * these fields do not affect this request.
     */
    private void getData(boolean isLoadMore, boolean isRefresh, int commentType, String topicId, boolean isNewData, int type) {
        task = new HttpDataTask(isLoadMore, isRefresh, commentType, topicId, isNewData, type);
        AppUtil.startTask(task, new Integer[]{start, end});
    }

    private void getGzCount() {
        // State 1 marks content as loading until a page callback or onError changes it.
        mContentState = 1;
        AppUtil.startTask(new HttpGzCount(), new Void[]{});
    }

    /**
     * Resets everything a finished or abandoned comment leaves behind: the captured text, the
     * input field, the bar's state for this grade, and the keyboard.
     */
    private void clearText(int grade) {
        content = null;
        mArticleCommentBar.getEditText().setText("");
        mArticleCommentBar.clearText(grade);
        mArticleCommentBar.HideInputManagerTwo();
    }

    /**
     * Takes the loading footer and the empty and error footers off the list (the list's own
     * XListViewFooter stays), so the next state can add its footer again.
     */
    private void removeFootView() {
        if (activity_topic_article_xlistview == null) {
            return;
        }
        // loadingLayout is detached but kept for reuse; the other footers are set to null so their
        // lazy add methods build fresh views next time.
        if (loadingLayout != null) {
            activity_topic_article_xlistview.removeFooterView(loadingLayout);
        }
        if (emptyFootView != null) {
            activity_topic_article_xlistview.removeFooterView(emptyFootView);
            emptyFootView = null;
        }
        if (newErrorView != null) {
            activity_topic_article_xlistview.removeFooterView(newErrorView);
            newErrorView = null;
        }
        if (hotErrorView != null) {
            activity_topic_article_xlistview.removeFooterView(hotErrorView);
            hotErrorView = null;
        }
    }

    /* 添加loadingfootview */
    private void addLoadingFootView() {
        // Footers are cleared first, so only the loading footer is attached, and XListView's own
        // footer is hidden behind it.
        this.removeFootView();
        activity_topic_article_xlistview.mFooterView.hide();
        if (loadingLayout == null) {
            loadingLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.loading_layout, null, false);
            // The footer fills the screen height minus dip2px(130), so the centered spinner sits
            // in the space below the header.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    VivaApplication.config.getHeight() - AndroidUtil.dip2px(this, 130));
            loadingLayout.setGravity(Gravity.CENTER);
            loadingLayout.setLayoutParams(params);
        }
        activity_topic_article_xlistview.addFooterView(loadingLayout);
    }

    /**
     * Added at most once until removeFootView takes it off, because the view is only created and
     * attached when the field is still null.
     */
    private void addHotErrorView() {
        if (hotErrorView == null) {
            hotErrorView = getLayoutInflater().inflate(R.layout.topic_comment_empty, null, false);
            TextView text = ((TextView) hotErrorView.findViewById(R.id.topic_comment_empty_text));
            text.setPadding(0, 0, 0, AndroidUtil.dip2px(this, 26));
            // XListView's own footer is hidden so that only this empty-state footer shows at the
            // bottom.
            activity_topic_article_xlistview.mFooterView.hide();
            activity_topic_article_xlistview.addFooterView(hotErrorView);
        }
    }

    /**
     * Empty state for the newest tab after a successful load with no comments. It uses the same
     * layout as the hot-tab empty view and is attached at most once until removeFootView runs.
     */
    private void addEmptyFootView() {

        if (emptyFootView == null) {
            emptyFootView = getLayoutInflater().inflate(R.layout.topic_comment_empty, null, false);
            TextView text = ((TextView) emptyFootView.findViewById(R.id.topic_comment_empty_text));
            text.setPadding(0, 0, 0, AndroidUtil.dip2px(this, 26));
            activity_topic_article_xlistview.mFooterView.hide();
            activity_topic_article_xlistview.addFooterView(emptyFootView);
        }

    }

    /**
     * Network-error footer for a failed comment request. Tapping it shows the progress view and
     * refetches the first page with type 6. The tab flag is captured when the view is first built;
     * later calls while it is still attached only restore the error text after a retry that also
     * failed.
     */
    private void addNewErrorView(final boolean isNewData) {
        if (newErrorView == null) {
            newErrorView = getLayoutInflater().inflate(R.layout.net_connection_failed, null, false);
            text = (TextView)newErrorView.findViewById(R.id.discover_net_error_network_text);
            textflush = (TextView)newErrorView.findViewById(R.id.discover_net_error_flush_text);
            layout = (LinearLayout)newErrorView.findViewById(R.id.sign_progressbar);
            errorImg = (ImageView)newErrorView.findViewById(R.id.discover_net_error_image);
            text.setTextSize(12);
            textflush.setTextSize(12);
            textflush.setPadding(0, 0, 0, AndroidUtil.dip2px(this, 26));
            // The default error image is swapped for the topic-specific one.
            newErrorView.findViewById(R.id.discover_net_error_image).setVisibility(View.GONE);
            newErrorView.findViewById(R.id.topic_net_error_img).setVisibility(View.VISIBLE);
            newErrorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    text.setVisibility(View.GONE);
                    errorImg.setVisibility(View.GONE);
                    newErrorView.findViewById(R.id.topic_net_error_img).setVisibility(View.GONE);
                    textflush.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);

                    mCommentType = 6;
                    getData(false, true,mCommentType, topicId, isNewData, type);
                }
            });
            activity_topic_article_xlistview.mFooterView.hide();
            activity_topic_article_xlistview.addFooterView(newErrorView);
        } else {
            if(text!=null && textflush!=null && layout!=null) {
                text.setVisibility(View.VISIBLE);
                textflush.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
            }
        }

    }

    /* 返回headerview */
    private View addHeaderView() {
        // Inflates the comment header and binds the fields that the follow bar, the WebView
        // placement, the tab handling and the count updates depend on. The newest tab starts
        // selected, which means it is disabled and drawn white.
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_topic_article_header, null, false);
        activity_topic_article_content_webview = (FrameLayout) view.findViewById(R.id.activity_topic_article_content_webview);
        activity_topic_article_content_guanzhu = (FrameLayout) view.findViewById(R.id.activity_topic_article_content_guanzhu);
        activity_topic_article_listItemLongLineStyle = (ImageView) view
                .findViewById(R.id.activity_topic_article_listItemLongLineStyle);

        activity_topic_article_text = (TextView) view.findViewById(R.id.activity_topic_article_text);
        activity_topic_article_hint_text = (TextView) view.findViewById(R.id.activity_topic_article_hint_text);
        activity_topic_article_new_text = (TextView) view.findViewById(R.id.activity_topic_article_new_text);
        activity_topic_article_new_text.setEnabled(false);
        activity_topic_article_hot_text = (TextView) view.findViewById(R.id.activity_topic_article_hot_text);
        activity_topic_article_hot_text.setEnabled(true);
        activity_topic_article_hotandnew_bar = (LinearLayout) view.findViewById(R.id.activity_topic_article_hotandnew_bar);

        // The question-and-answer header hides the tab bar and uses the Q&A title; other topics
        // show the all-comments title.
        if (type == 17) {//type=17为问答
            activity_topic_article_hotandnew_bar.setVisibility(View.GONE);
            activity_topic_article_text.setText("全部问答");
        } else {
            activity_topic_article_text.setText("全部评论");

        }

        // The count shows 0 until the first refresh brings the server total.
        activity_topic_article_hint_text.setText("（" + "0" + "条）");
        activity_topic_article_hotandnew_bar.setBackgroundResource(R.drawable.topic_new_text);
        activity_topic_article_hint_text.setTextColor(Color.parseColor("#aaaaaa"));
        activity_topic_article_new_text.setTextColor(Color.parseColor("#ffffff"));
        activity_topic_article_hot_text.setTextColor(Color.parseColor("#888888"));

        // 热门、最新按钮的监听
        activity_topic_article_new_text.setOnClickListener(this);
        activity_topic_article_hot_text.setOnClickListener(this);

        activity_topic_article_content_guanzhu.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));

        return view;
    }

    /**
     * Builds the article WebView with the page and chrome clients. On API 17 and up,
     * articleJsHandler is exposed as "Android"; below that, the page reaches it only through the
     * URL markers. The three objects that older platform versions put into every WebView are
     * removed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = new CustomTopicWebView(this);
        setting = mWebView.getSettings();
        // 去掉webview滚动条
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        // Only the second setScrollBarStyle call takes effect, since each call replaces the style.
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);

        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mWebView.setWebViewClient(new TopicCustomWebClient());
        mWebView.setWebChromeClient(new TopicCustomWebChromeClient());
        articleJsHandler = new ArticleJsHandler(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(articleJsHandler, "Android");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }
        mWebView.setOnTouchListener(this);
        // Below KitKat, images stay off until onPageFinished turns them on, so the text appears
        // first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setting.setLoadsImagesAutomatically(true);
        } else {
            // 页面加载完成后再加载图片
            setting.setLoadsImagesAutomatically(false);
        }

        setting.setJavaScriptEnabled(true); // 设定支持javascript

        setting.setAppCacheEnabled(true);

        // 根据情况选择是否从缓存中读取数据。
        if (NetworkUtil.isNetConnected(this))
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDomStorageEnabled(true);

        // The same files-dir path serves as both the database path and the app cache path.
        String appCachePath = getFilesDir().getAbsolutePath() + "/webcache";
        setting.setDatabasePath(appCachePath);

        setting.setAppCachePath(appCachePath);
        setting.setAllowFileAccess(true);
    }

    /**
     * Adds uid, id, install version, font size, a fixed mstyle and the theme background to the
     * topic URL as query parameters. For base U the result is
     * U?uid=…&id=…&installversion=…&fstyle=…&mstyle=changeWhite&background=…. The result is also
     * stored in message for offline reuse. An empty base returns null and leaves message
     * unchanged.
     */
    private String getLoadUrl(String url, String articleId) {
        StringBuilder sb = null;
        if (!TextUtils.isEmpty(url)) {
            sb = new StringBuilder(url);
            sb.append("?uid=");
            sb.append(Login.getLoginId(TopicContentActivity.this));
            sb.append("&id=");
            sb.append(articleId);
            sb.append("&installversion=").append(VivaApplication.sVersion);
            sb.append("&fstyle=").append(VivaApplication.config.getDefaultFontSize(TopicContentActivity.this));
            sb.append("&mstyle=").append("changeWhite");
            sb.append("&background=").append(CommonUtils.getArticleThemeBackGroundColor(this));
        }

        if (sb != null) {
            if (message != null) {
                message.setArticlUrl(sb.toString());
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * 用于添加关注人群和按钮
     */
    private void addTopicGzCount() {
        // Replaces the follow bar. The like and comment buttons of the shared layout are hidden,
        // the avatars and count text open the follower list, and the button area toggles
        // following.
        activity_topic_article_content_guanzhu.removeAllViews();

        RelativeLayout top = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.fragment_topic_article_zan, null, false);

        // 关注数量
        imgOne = (CircularImage) top.findViewById(R.id.fragment_topic_article_zan_imgone);
        imgTwo = (CircularImage) top.findViewById(R.id.fragment_topic_article_zan_imgtwo);
        imgThree = (CircularImage) top.findViewById(R.id.fragment_topic_article_zan_imgthree);
        gzTextCount = (TextView) top.findViewById(R.id.fragment_topic_article_zan_text);

        imgOne.setOnClickListener(this);
        imgTwo.setOnClickListener(this);
        imgThree.setOnClickListener(this);

        gzTextCount.setOnClickListener(this);

        fragment_topic_article_guanzhu_button_linearlayout = (LinearLayout) top.findViewById(R.id.fragment_topic_article_guanzhu_button_linearlayout);

        fragment_topic_article_guanzhu_img = (ImageView) top.findViewById(R.id.fragment_topic_article_guanzhu_img);
        fragment_topic_article_guanzhu_button = (TextView) top.findViewById(R.id.fragment_topic_article_guanzhu_button);

        gzTextCount.setTextSize(12);
        top.findViewById(R.id.fragment_topic_article_zan_button).setVisibility(View.GONE);
        top.findViewById(R.id.fragment_topic_article_zan_comment_button).setVisibility(View.GONE);

        fragment_topic_article_guanzhu_button_linearlayout.setVisibility(View.VISIBLE);

        fragment_topic_article_guanzhu_button_linearlayout.setOnClickListener(this);

        activity_topic_article_content_guanzhu.addView(top);
    }

    private void setGzCount(TopicGetContentModel info, boolean isRefresh) {


        // Status 3 shows the full-page topic-status error and skips everything else, including
        // storing the model.
        if (info.getStatus() == 3) {
            onError(info.getStatus());
            return;
        }
        model = info;

        createdId = model.getCreatorUid();

        if (message != null)
            message.setContentModel(info);

        // isRefresh false marks the first load: the page URL is built and loaded and the first
        // comment page requested, and an empty URL shows the error page. The follow handler passes
        // true, so only the bar is redrawn.
        if (!isRefresh) {
            mContentState = 1;
            String url = getLoadUrl(model.getTopicArticleUrl(), topicId);
            if (!TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);
                getData(false, true,mCommentType, topicId, mIsNewData, type);
            } else {
                onError(-1);
            }
        }

        TopicFollowInfoModel obj = info.getFollowInfoModel();

        // Without follow info, only the creator's own view hides the follow section; the button
        // and count are left untouched.
        if (obj == null) {
            if (createdId == Login.getLoginId(TopicContentActivity.this)) {
                activity_topic_article_listItemLongLineStyle.setVisibility(View.GONE);
                activity_topic_article_content_guanzhu.setVisibility(View.GONE);
            }
            return;
        }

        ArrayList<TopicUserModel> userModels = obj.getUserModelList();

        // With no followers, the creator's view hides the whole section. Anyone else keeps it with
        // all three avatars hidden and still gets the button and count below.
        if (userModels == null || userModels.isEmpty()) {
            if (createdId == Login.getLoginId(TopicContentActivity.this)) {
                activity_topic_article_listItemLongLineStyle.setVisibility(View.GONE);
                activity_topic_article_content_guanzhu.setVisibility(View.GONE);
                return;
            }

            if (imgOne.isShown())
                imgOne.setVisibility(View.GONE);

            if (imgTwo.isShown())
                imgTwo.setVisibility(View.GONE);

            if (imgThree.isShown())
                imgThree.setVisibility(View.GONE);
        } else {
            // Every index up to 2 sets the visibility of all three avatars, so the result depends
            // on the highest index reached. One user shows one avatar, two show two, and three or
            // more show three; entries after the third are ignored.
            for (int i = 0; i < userModels.size(); i++) {
                TopicUserModel userModel = userModels.get(i);
                if (userModel != null) {
                    if (i == 0) {
                        imgOne.setVisibility(View.VISIBLE);
                        imgTwo.setVisibility(View.GONE);
                        imgThree.setVisibility(View.GONE);
                        GlideUtil.loadUserImg(this, userModel.getHeadIcon(), 1f, imgOne, userModel.getStatus());
                    } else if (i == 1) {
                        imgOne.setVisibility(View.VISIBLE);
                        imgTwo.setVisibility(View.VISIBLE);
                        imgThree.setVisibility(View.GONE);
                        GlideUtil.loadUserImg(this, userModel.getHeadIcon(), 1f, imgTwo, userModel.getStatus());
                    } else if (i == 2) {
                        imgOne.setVisibility(View.VISIBLE);
                        imgTwo.setVisibility(View.VISIBLE);
                        imgThree.setVisibility(View.VISIBLE);
                        GlideUtil.loadUserImg(this, userModel.getHeadIcon(), 1f, imgThree, userModel.getStatus());
                    }
                }
            }
        }


        // The creator never sees the follow button. Everyone else sees "已关注" in grey when
        // following, or "关注" with its icon when not.
        if (createdId == Login.getLoginId(TopicContentActivity.this))// 自己的话题也不能进行关注了
            fragment_topic_article_guanzhu_button_linearlayout.setVisibility(View.GONE);
        else if (obj.getFollow() == 1) {
            fragment_topic_article_guanzhu_button.setText("已关注");
            fragment_topic_article_guanzhu_button.setTextColor(Color.parseColor("#cccccc"));
            fragment_topic_article_guanzhu_img.setVisibility(View.GONE);
        } else {

            fragment_topic_article_guanzhu_button.setText("关注");
            fragment_topic_article_guanzhu_button.setTextColor(getResources().getColor(R.color.color_caba5f));
            fragment_topic_article_guanzhu_img.setVisibility(View.VISIBLE);
        }
        // A positive count shows as "n人关注话题", with counts of 1,000,000 or more shortened with "万".
        // A count of 0 hides the text.
        if (obj.getFollowCount() > 0) {

            String count = "";
            if (obj.getFollowCount() >= 1000000) {
                count = CommonUtils.getCount((obj.getFollowCount())) + "万";
            } else if (obj.getFollowCount() < 1000000) {
                count = obj.getFollowCount() + "";
            }
            gzTextCount.setVisibility(View.VISIBLE);
            gzTextCount.setText(count + "人关注话题");

        } else {
            gzTextCount.setVisibility(View.GONE);
        }

    }

    /*
     * 添加评论
     */
    private void addCommentBar(FrameLayout activity_article_commentbar) {
        // Builds the bottom comment bar with the current theme, grade and overlay. Its submit
        // listener rejects empty input and offline use. It picks grade 2 when a comment item is
        // selected, grade 3 when a reply list is also known, and otherwise falls back to grade 1,
        // which targets the topic itself and includes the title.
        activity_article_commentbar.removeAllViews();
        mArticleCommentBar = (ArticleCommentBar) LayoutInflater.from(this).inflate(R.layout.article_comment_menu, null, false);
        activity_article_commentbar.addView(mArticleCommentBar);
        mArticleCommentBar.setTopicData(SharedPreferencesUtil.getWhiteBackgound(TopicContentActivity.this), this, mGrade, fragment, CommonUtils
                .getArticleMenuThemeBackGroundColor(this));
        mArticleCommentBar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {

            @Override
            public void setCommentOnClickListener(int id) {

                if (mArticleCommentBar == null)
                    return;

                // Kept in a field because the handler needs the same text after CommitTask
                // returns, to build the local comment.
                content = mArticleCommentBar.getContent().trim();

                if (TextUtils.isEmpty(content)) {
                    ToastUtils.instance().showTextToast(
                            TopicContentActivity.this.getResources().getString(R.string.input_comment_articlecotent));
                    return;
                }

                if (!NetworkUtil.isNetConnected(TopicContentActivity.this)) {
                    ToastUtils.instance().showTextToast(TopicContentActivity.this.getResources().getString(R.string.commit_comment_fail));
                    return;
                }

                if (R.id.comment_menu_commit == id) {

                    // The user is looked up by the application user's uid; without a local record
                    // the submit stops silently.
                    UserInfoModel user = DAOFactory.getUserDAO().getUser(VivaApplication.getUser(TopicContentActivity.this).getUid());
                    if (user == null)
                        return;
                    if (mGrade == 2 && (modelItem != null && !TextUtils.isEmpty(modelItem.getId()))) {
                        // 负责提交二级评论
                        comitComment(modelItem.getId(), type + "", user.getNickName(), content, "", "", "", "", mGrade, "", 0, "", "");

                        // 3级评论提交
                    } else if (mGrade == 3 && (modelItem != null && commentList != null && !TextUtils.isEmpty(modelItem.getId()))) {
                        // A third-level reply takes its uid, nickname and comment id from
                        // commentList at mPosition.
                        CommentList commentList2 = commentList.get(mPosition);
                        comitComment(modelItem.getId(), type + "", user.getNickName(), content, "", "", "", "", mGrade, "", commentList2.getUid(),
                                commentList2.getNickName(), commentList2.getCommunityCommentId());

                    } else {

                        // 普通评论提交
                        mGrade = 1;
                        mArticleCommentBar.setGrade(mGrade);

                        comitComment(topicId + "", type + "", user.getNickName(), content, "", "", title, "", mGrade, "", 0, "", "");
                    }
                    // The pingback is sent once the submit has started, whatever the later
                    // outcome.
                    PingBackBean pingBackBean = new PingBackBean("011730007", "", "01193", "");
                    PingBackUtil.JsonToString(pingBackBean, TopicContentActivity.this);
                }

            }
        });
    }

    /**
     * Other components get the bar through this; it is rebuilt into the bottom container if it is
     * missing.
     */
    public ArticleCommentBar getmArticleCommentBar() {
        if (mArticleCommentBar == null)
            addCommentBar(activity_topic_article_commentbar);
        return mArticleCommentBar;
    }

    /**
     * 手动上拉加载更多 设置上拉加载更多功能
     *
     * @param list
     */
    private void setEnableLoadMore(List<CommentListNewModel.CommentListNewModelItem> list) {

        // A page with fewer than 10 items, or a null or empty one, ends paging and hides the
        // footer. Otherwise the footer shows the load-more text without a spinner and paging stays
        // on. Example: a page of 20 keeps paging; a page of 7 stops it. Failed load-more requests
        // pass dataList instead.
        activity_topic_article_xlistview.mFooterView.show();
        if (list == null || list.isEmpty() || list.size() < 10) {
            activity_topic_article_xlistview.setPullLoadEnable(false);
            activity_topic_article_xlistview.setShowFooter(false);
            isEnableLoad = false;
        } else {
            activity_topic_article_xlistview.mFooterView.setVisibility(View.VISIBLE);

            ((TextView) activity_topic_article_xlistview.mFooterView.findViewById(R.id.xlistview_footer_text))
                    .setText(R.string.loadmoretext);
            ((CircularProgress) activity_topic_article_xlistview.mFooterView.findViewById(R.id.xlistview_footer_progress))
                    .setVisibility(View.GONE);
            activity_topic_article_xlistview.mFooterView.invalidate();
            isEnableLoad = true;
            activity_topic_article_xlistview.setPullLoadEnable(true);
        }
    }

    private void onError(int status) {
        // State 3 makes this run once; later calls return at once, which keeps the first error
        // view.
        if (mContentState == 3)
            return;
        mContentState = 3;
        progress_container.removeAllViews();

        if (mProgressView.isShown())
            mProgressView.setVisibility(View.GONE);

        if (!progress_container.isShown())
            progress_container.setVisibility(View.VISIBLE);

        // The list is hidden, and the error view fills the area below the title bar.
        activity_topic_article_xlistview.setVisibility(View.GONE);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        progressParams.setMargins(0, (int) (getResources().getDimension(R.dimen.top_bar_height)), 0, 0);
        progress_container.setLayoutParams(progressParams);

        View content = null;

        content = getLayoutInflater().inflate(R.layout.net_connection_failed, progress_container, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The error content is lifted by 100 times the screen density.
        params.setMargins(0, 0, 0, (int) (100 * VivaApplication.config.getDensity()));

        content.setLayoutParams(params);
        netConnectionFailedImg = (ImageView) content.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) content.findViewById(R.id.discover_net_error_flush_text);

        // A topic with status 3 shows the status message and the empty image, with no retry. Any
        // other status wires the image and text to the retry case in onClick.
        if (status == 3) {
            ((TextView) content.findViewById(R.id.discover_net_error_network_text))
                    .setText(getResources().getString(R.string.topic_status_error));
            netConnectionFailedImg.setBackgroundResource(R.drawable.emptycontent);
            netConnectionFailedImg.setEnabled(false);
            netReflushText.setVisibility(View.GONE);
        } else {
            netReflushText.setVisibility(View.VISIBLE);
            netConnectionFailedImg.setOnClickListener(this);
            netReflushText.setOnClickListener(this);
        }

        progress_container.addView(content);
        progress_container.setVisibility(View.VISIBLE);

    }

    private TextView popTextView;
    private PopupWindow window;// 弹出框
    private String content;
    private HttpDataTask task;
    private String fromAction;

    private boolean isFromPush;

    /**
     * Fetches the topic data off the main thread. A result that has code 0 and data goes to
     * setGzCount as a first load; anything else shows the full-page error. Both steps do nothing
     * once the activity is finishing.
     */
    private class HttpGzCount extends AsyncTask<Void, Void, Result<TopicGetContentModel>> {

        @Override
        protected Result<TopicGetContentModel> doInBackground(Void... arg0) {
            if (activityIsFinish())
                return null;
            HttpHelper help = new HttpHelper();
            return help.getTopicData(topicId);
        }

        @Override
        protected void onPostExecute(Result<TopicGetContentModel> result) {
            super.onPostExecute(result);
            if (activityIsFinish())
                return;
            if (result != null && result.getCode() == 0 && result.getData() != null) {
                setGzCount(result.getData(), false);
            } else {
                onError(-1);
            }
        }
    }

    /**
     * One comment-page request. The constructor arguments fix which tab and mode the result
     * belongs to, even if the user switches tabs before it completes; the outer mIsNewData only
     * decides whether a refresh also replaces dataList.
     */
    private class HttpDataTask extends AsyncTask<Integer, Integer, Result<CommentListNewModel>> {

        private boolean isLoadMore = false;
        private boolean isRefresh = false;
        private boolean isNewData = true;
        private int commentType = -1;
        private String topicId = "";
        private int type = -1;

        public HttpDataTask(boolean isLoadMore, boolean isRefresh,int commentType, String topicId, boolean isNewData, int type) {
            super();
            this.isLoadMore = isLoadMore;
            this.isRefresh = isRefresh;
            this.commentType = commentType;
            this.topicId = topicId;
            this.isNewData = isNewData;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {

            // Only refreshes set the loading flags, which tab clicks check to show the loading
            // footer.
            if (isNewData) {
                if (!isLoadMore)
                    isLoadingNew = true;
            } else {
                if (!isLoadMore)
                    isLoadingHot = true;
            }

            super.onPreExecute();

        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Integer... params) {

            if (activityIsFinish())
                return null;
            HttpHelper helper = new HttpHelper();

            // params[0] and params[1] are the start and end values that getData passed.
            return helper.getCommentList("" + topicId, "" + type, "" + params[0], "" + params[1], commentType);
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {

            super.onPostExecute(result);

            if (activityIsFinish())
                return;
            // All state footers are cleared first; each branch adds back the one it needs.
            removeFootView();

            if (isNewData) {

                if (result != null && result.getData() != null && result.getCode() == 0) {

                    if (result.getData().getListNewModelItems() != null) {
                        mNewCode = true;

                        // A refresh replaces the tab's list, and the shown list while that tab is
                        // showing, and resets the header count from the server total. An empty
                        // result on the showing tab shows the empty footer.
                        if (isRefresh && dataList != null && mNewList != null) {
                            commentCount = result.getData().getCommentCount();

                            // 根据评论数量来计算显示的文本
                            String count = "";
                            if (commentCount >= 1000000) {
                                count = CommonUtils.getCount(commentCount) + "万";
                            } else if (commentCount < 1000000) {
                                count = commentCount + "";
                            }
                            activity_topic_article_hint_text.setText("（" + count + "条）");
                            mNewList.clear();
                            mNewList.addAll(result.getData().getListNewModelItems());
                            if (mIsNewData) {
                                dataList.clear();
                                dataList.addAll(result.getData().getListNewModelItems());
                                adapter.notifyDataSetChanged();
                            }
                            // A question-and-answer refresh also reserves 52 dp at the bottom, in
                            // addition to the -9 dp top padding.
                            if (type == 17) {
                                activity_topic_article_xlistview.setPadding(0, -AndroidUtil.dip2px(TopicContentActivity.this, 9), 0, AndroidUtil
                                        .dip2px(TopicContentActivity.this, 52));
                            }

                            if (mIsNewData && dataList.isEmpty()) {
                                addEmptyFootView();
                            }
                        }

                        // Load-more appends only non-empty pages. isLoading is cleared here and
                        // after a failed request, so an empty page leaves it set and no further
                        // load starts from scrolling.
                        if (isLoadMore && dataList != null && mNewList != null && result.getData() != null
                                && result.getData().getListNewModelItems() != null && !result.getData().getListNewModelItems().isEmpty()) {
                            mNewList.addAll(result.getData().getListNewModelItems());
                            dataList.addAll(result.getData().getListNewModelItems());
                            adapter.notifyDataSetChanged();
                            isLoading = false;

                        }
                        // Whether paging continues depends only on the size of this page.
                        setEnableLoadMore(result.getData().getListNewModelItems());
                    }

                } else {
                    // A failed request shows the network-error footer only when nothing is listed;
                    // a failed load-more releases the paging guard.
                    mNewCode = false;
                    if (dataList == null || dataList.isEmpty() || dataList.size() <= 0) {
                        addNewErrorView(isNewData);
                    }
                    if (isLoadMore) {
                        isLoading = false;
                        setEnableLoadMore(dataList);
                    }
                }
                // Cleared on both success and failure.
                isLoadingNew = false;
            } else {

                if (result != null && result.getData() != null && result.getCode() == 0) {
                    // The hot success flag is set as soon as the response has code 0 and data,
                    // before the list itself is checked.
                    mHotCode = true;
                    if (result.getData().getListNewModelItems() != null) {

                        if (isRefresh && dataList != null && mHotList != null) {

                            mHotList.clear();
                            mHotList.addAll(result.getData().getListNewModelItems());
                            // After a hot refresh, the list is replaced and the empty view shown
                            // only while the hot tab is still showing; otherwise only the cache is
                            // updated.
                            if (!mIsNewData) {
                                dataList.clear();
                                dataList.addAll(result.getData().getListNewModelItems());
                                adapter.notifyDataSetChanged();
                                if (dataList.isEmpty()) {
                                    addHotErrorView();
                                }
                            }
                        }

                        if (isLoadMore) {
                            if (dataList != null && mHotList != null && result.getData() != null && result.getData().getListNewModelItems() != null
                                    && !result.getData().getListNewModelItems().isEmpty()) {
                                mHotList.addAll(result.getData().getListNewModelItems());
                                dataList.addAll(result.getData().getListNewModelItems());
                                adapter.notifyDataSetChanged();
                                isLoading = false;
                            }
                        }

                        setEnableLoadMore(result.getData().getListNewModelItems());
                    }

                } else {
                    mHotCode = false;
                    if (dataList == null || dataList.isEmpty() || dataList.size() <= 0) {
                        addNewErrorView(isNewData);
                    }
                    if (isLoadMore) {
                        isLoading = false;
                        setEnableLoadMore(dataList);
                    }
                }
                // Cleared on both success and failure, so later hot tab clicks use the cache
                // directly.
                isLoadingHot = false;
            }
        }
    }

    /**
     * Shows dataList, with two row builders chosen by topic type. Row views also carry callbacks
     * that write the activity's reply and selection state.
     */
    @SuppressLint({"NewApi", "InflateParams"})
    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (dataList == null) {
                return 0;
            } else {
                return dataList.size();
            }

        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end of dataList return null instead of throwing.
            if (dataList == null || position + 1 > dataList.size()) {
                return null;
            }
            return dataList.get(position);

        }

        @Override
        public long getItemId(int position) {

            // Item ids are just positions, so they change whenever dataList is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (type == 17) {//问答
                convertView = getAskCommentView(convertView, type, dataList.size(), activity_topic_article_xlistview, mArticleCommentBar, getItem(position), position, createdId);
            } else {
                convertView = getCommentView(convertView, type, dataList.size(), activity_topic_article_xlistview, mArticleCommentBar, getItem(position), position, createdId);
            }

            return convertView;
        }
    }

    /**
     * Callback shape for handing a new reply and its parent item to a reply list at a given grade.
     */
    public interface commentData {
        void getCommentData(int grade, CommentList comment, CommentListNewModel.CommentListNewModelItem modelItem);
    }

    /**
     * Time between the last onStart and finish. A negative difference, for example when the leave
     * time was never set, is reported as 0.
     */
    public long getTimeDuration() {
        long duration = pageLeaveTimeMillis - pageEnterTimeMillis;
        return duration < 0 ? 0 : duration;
    }

    /**
     * Async callbacks check this so they touch no views once the activity is finishing.
     */
    private boolean activityIsFinish() {
        if (this.isFinishing())
            return true;
        else
            return false;

    }

    /**
     * 切换最新热门按钮
     *
     * @param isNew
     */
    private void clickNewOrHotButton(boolean isNew) {
        // Only changes how the tabs look; callers set mIsNewData and mCommentType themselves.
        if (isNew) {
            activity_topic_article_new_text.setTextColor(Color.parseColor("#ffffff"));
            activity_topic_article_hot_text.setTextColor(Color.parseColor("#888888"));
            activity_topic_article_new_text.setEnabled(false);
            activity_topic_article_hot_text.setEnabled(true);
            activity_topic_article_hotandnew_bar.setBackgroundResource(R.drawable.topic_new_text);
        } else {

            activity_topic_article_new_text.setTextColor(Color.parseColor("#888888"));
            activity_topic_article_hot_text.setTextColor(Color.parseColor("#ffffff"));
            activity_topic_article_new_text.setEnabled(true);
            activity_topic_article_hot_text.setEnabled(false);
            activity_topic_article_hotandnew_bar.setBackgroundResource(R.drawable.topic_hot_text);
        }
    }

    /**
     * Handles every click registered in this activity: tabs, title bar, popup items, retry
     * controls, follow bar and avatars.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 热门按钮
            case R.id.activity_topic_article_hot_text:

                // Tabs do nothing until ArticleActivity.isContentLoaded accepts the current
                // mContentState.
                if (!ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState))
                    return;
                activity_topic_article_new_text.setEnabled(true);
                activity_topic_article_hot_text.setEnabled(false);

                // Switching to hot releases the paging guard, so this tab can page independently.
                mIsNewData = false;
                isLoading = false;

                this.removeFootView();
                // If no hot refresh is running, the cache is shown. After the first visit, an
                // empty cache gets either the hot empty view or the network-error footer,
                // depending on mHotCode. If a refresh is running, the cache is shown with the
                // loading footer.
                if (!isLoadingHot) {
                    if (mHotList != null) {
                        dataList.clear();
                        dataList.addAll(mHotList);
                        adapter.notifyDataSetChanged();

                        if (!isFristHotClick) {
                            if (mHotList != null && mHotList.isEmpty()) {
                                if (mHotCode)
                                    addHotErrorView();
                                else {
                                    addNewErrorView(mIsNewData);
                                }

                            }
                        }

                    }

                } else {
                    dataList.clear();
                    dataList.addAll(mHotList);
                    adapter.notifyDataSetChanged();
                    addLoadingFootView();
                }

                start =0;

                // Type 5 makes later load-more requests fetch hot pages.
                mCommentType = 5;
                clickNewOrHotButton(mIsNewData);

                // On the first click the cache is still empty, so the loading footer covers it
                // while the first hot page is fetched.
                if (isFristHotClick) {

                    addLoadingFootView();
                    getData(false, true, mCommentType, topicId, false, type);
                    isFristHotClick = false;
                }

                // Paging is switched on only when more than 20 items are shown; otherwise
                // isEnableLoad keeps its last value.
                if (dataList != null && !dataList.isEmpty() && dataList.size() > 20) {
                    isEnableLoad = true;
                    activity_topic_article_xlistview.setPullLoadEnable(true);
                    activity_topic_article_xlistview.setShowFooter(true);

                }

                break;
            // 最新按钮
            case R.id.activity_topic_article_new_text:

                if (!ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState))
                    return;
                activity_topic_article_new_text.setEnabled(false);
                activity_topic_article_hot_text.setEnabled(true);

                mIsNewData = true;

                this.removeFootView();

                // Same as the hot tab: the cache is shown, and an empty cache gets the empty
                // footer after a successful load or the error footer after a failed one.
                if (!isLoadingNew) {

                    if (mNewList != null) {
                        dataList.clear();
                        dataList.addAll(mNewList);
                        adapter.notifyDataSetChanged();
                        if (mNewList.isEmpty()) {
                            if (mNewCode)
                                addEmptyFootView();
                            else{
                                addNewErrorView(mIsNewData);
                            }

                        }

                    }

                } else {
                    dataList.clear();
                    dataList.addAll(mNewList);
                    adapter.notifyDataSetChanged();
                    addLoadingFootView();

                }

                start =  0;

                // Type 4 makes later load-more requests fetch newest pages.
                mCommentType = 4;
                isLoading = false;
                clickNewOrHotButton(mIsNewData);

                if (dataList != null && !dataList.isEmpty() && dataList.size() > 20) {
                    isEnableLoad = true;
                    activity_topic_article_xlistview.setPullLoadEnable(true);
                    activity_topic_article_xlistview.setShowFooter(true);
                }

                break;
            case R.id.back:
                finish();

                break;
            // 手动刷新
            case R.id.discover_net_error_flush_text:
            // Retry from the full-page error, only when online. The error content is hidden, the
            // spinner shown, and the topic fetched again, which also reloads the page and
            // comments.
            case R.id.discover_net_error_image:
                if (NetworkUtil.isNetConnected(TopicContentActivity.this)) {
                    progress_container.setVisibility(View.GONE);
                    netReflushText.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    getGzCount();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            // 关注操作
            case R.id.fragment_topic_article_guanzhu_button_linearlayout:

                // A follow toggle needs a network, loaded content, no toggle already running, and
                // a model with follow info.
                if (!NetworkUtil.isNetConnected(TopicContentActivity.this)) {
                    ToastUtils.instance().showTextToast(TopicContentActivity.this.getResources().getString(R.string.network_not_available));
                    return;
                }

                if (!ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState))
                    return;
                if (isFollowing) {
                    return;
                }
                if (model == null || model.getFollowInfoModel() == null)
                    break;
                isFollowing = true;
                // Follow state 0 sends 1 to follow and state 1 sends 0 to unfollow. The pingback
                // records the state as it was before the toggle.
                if (model.getFollowInfoModel().getFollow() == 0) {// 加关注

                    isFollow = true;
                    PingBackBean pingbacBean = new PingBackBean("00060003", "01193", "01193", "");
                    PingBackExtra pingBackExtra = new PingBackExtra();
                    pingBackExtra.setMap("e86", topicId);
                    pingBackExtra.setMap("e87", (model.getFollowInfoModel().getFollow()) + "");
                    pingbacBean.setJsonBeanExtra(pingBackExtra);
                    PingBackUtil.JsonToString(pingbacBean, this);

                    // The request runs on a plain thread; only its result code reaches the main
                    // thread, through the "follow" message.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            HttpHelper helper = new HttpHelper();
                            Result<Void> result = helper.topicFollow(model.getTopicId(), 1);
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("actionName", "follow");
                            message.what = result.getCode();
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    }).start();

                } else if (model.getFollowInfoModel().getFollow() == 1) {// 取消关注
                    isFollow = false;
                    PingBackBean pingbacBean = new PingBackBean("00060003", "01193", "01193", "");
                    PingBackExtra pingBackExtra = new PingBackExtra();
                    pingBackExtra.setMap("e86", topicId);
                    pingBackExtra.setMap("e87", (model.getFollowInfoModel().getFollow()) + "");
                    pingbacBean.setJsonBeanExtra(pingBackExtra);
                    PingBackUtil.JsonToString(pingbacBean, this);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            HttpHelper helper = new HttpHelper();
                            Result<Void> result = helper.topicFollow(model.getTopicId(), 0);
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("actionName", "follow");
                            message.what = result.getCode();
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    }).start();

                }

                break;
            case R.id.fragment_topic_article_zan_imgone:
            case R.id.fragment_topic_article_zan_imgthree:
            case R.id.fragment_topic_article_zan_imgtwo:
            case R.id.fragment_topic_article_zan_text:// 关注用户列表
                UserListActivity.invoke(TopicContentActivity.this, UserListActivity.TYPE_FOLLOW, topicId + "");
                break;
            case R.id.pop_window:
                // The popup does not open while the error page shows. It is placed from the title
                // bar's bottom-right corner in screen coordinates, and a second tap closes it.
                if (mContentState == 3) {
                    return;
                }
                if (window != null && window.isShowing()) {
                    window.dismiss();
                } else {
                    if (window != null) {
                        int[] location = new int[2];

                        mTitleBarContainer.getLocationOnScreen(location);

                        window.showAtLocation(v, 0,
                                location[0] + mTitleBarContainer.getWidth(), location[1] + mTitleBarContainer.getHeight());

                    }
                }

                break;
            case R.id.setting:
                // The setting panel opens only after the content has loaded; the popup is closed
                // either way.
                if (ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState)) {
                    ArticleSettingFragment.showSettingPanel(true, getSupportFragmentManager(), this, ArticleActivity.TAG);
                }
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                break;
            case R.id.share:
                if (mContentState == 3) {
                    return;
                }
                share();
                break;
            case R.id.topic_pop_report:
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                if (!ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState)) {
                    return;
                }
                ReportActivity.invoke(TopicContentActivity.this, null, topicId + "");
                break;
        }
    }

    /**
     * Sharing needs loaded content. When the topic has an image, the image is downloaded first and
     * sharing continues in LoadSharePicTask; otherwise the share menu opens with no picture.
     */
    private void share() {
        if (!ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState)) {
            return;
        }
        if (model != null) {
            if (!TextUtils.isEmpty(model.getImg()))
                AppUtil.startTask(new LoadSharePicTask(this), new String[]{model.getImg()});
            else
                this.intentToShare(null, null);
        } else
            this.intentToShare(null, null);
    }

    /**
     * 打开分享菜单
     *
     * @param filePath 分享图片路径
     */
    private void intentToShare(String filePath, String imageUrl) {
        // The share title is the page's current title. The description uses at most the first 30
        // characters of the topic text, or the configured default when there is none; a
        // 45-character text shares its first 30.
        String title = mWebView.getTitle() == null ? "" : mWebView.getTitle();
        ShareModel descriptionModel = new ShareModel(1);
        descriptionModel.setId(topicId + "");
        descriptionModel.setType(type + "");
        descriptionModel.title = title;
        if (model != null && !TextUtils.isEmpty(model.getContent())) {
            if (model.getContent().length() > 30) {
                descriptionModel.content = model.getContent().substring(0, 30).toString();
            } else {
                descriptionModel.content = model.getContent();
            }
        } else {
            descriptionModel.content = VivaApplication.config.adShareDefaultContent;
        }

        descriptionModel.picPath = filePath == null ? "" : filePath;
        String fromUrl = model == null ? null : model.getTopicArticleUrl();
        String shareLink = getShareUrl(topicId, fromUrl, title);

        descriptionModel.link = shareLink == null ? "" : shareLink;
        if (imageUrl != null)
            descriptionModel.imageUrl = imageUrl;
        shareMenuFragment = ShareMenuFragment.newInstance(descriptionModel,TopicContentActivity.TAG,false,"",topicId+"");
        shareMenuFragment.show(getSupportFragmentManager());
    }

    /**
     * 获得分享url
     *
     * @param url
     * @return
     */
    private String getShareUrl(String articleId, String url, String title) {
        // Same parameters as the page URL, plus topicid, action 112 and type 1. Every "detail" in
        // the finished string, query included, becomes "share", so a base ending in /detail ends
        // in /share. An empty base returns null, and the share link becomes empty.
        StringBuilder sb = null;
        if (!TextUtils.isEmpty(url)) {
            sb = new StringBuilder(url);
            sb.append("?uid=");
            sb.append(Login.getLoginId(this));
            sb.append("&topicid=");
            sb.append(articleId);
            sb.append("&action=");
            sb.append(112);
            sb.append("&type=");
            sb.append(1);
            sb.append("&installversion=").append(VivaApplication.sVersion);
            sb.append("&fstyle=").append(VivaApplication.config.getDefaultFontSize(this));
            sb.append("&mstyle=").append("changeWhite");
            sb.append("&background=").append(CommonUtils.getArticleThemeBackGroundColor(this));
        }
        if (sb != null) {
            return sb.toString().replace("detail", "share");
        } else
            return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, so the reported duration counts from the most recent return to the
        // page.
        pageEnterTimeMillis = System.currentTimeMillis();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 用于加载分享图片
     */
    private class LoadSharePicTask extends AsyncTask<String, Void, String> {
        /**
         * Downloads the share image behind a loading dialog; cancelling the dialog cancels the
         * task. When the activity is still alive, the share menu opens with both the local path
         * and the original URL.
         */
        private Context mContext;
        LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();
        private String imageUrl;

        public LoadSharePicTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            dia.show(TopicContentActivity.this.getSupportFragmentManager(), "share_loading");
            dia.setOnCancel(new LoadingDialogFragment.LoadingCancel() {

                @Override
                public void onOnCancel() {
                    LoadSharePicTask.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            imageUrl = params[0];
            String url = params[0];
            HttpHelper http = new HttpHelper();
            return http.getArticlePic(url, true);
        }

        @Override
        protected void onPostExecute(String picPath) {
            if (dia != null)
                dia.dismissAllowingStateLoss1();

            if (((Activity) mContext).isFinishing())
                return;
            intentToShare(picPath, imageUrl);
        }

    }

    @Override
    protected void onDestroy() {

        // Releases list data and input state before tearing down the WebView.
        if (dataList != null) {
            dataList.clear();
        }

        if (mHotList != null) {
            mHotList.clear();
        }

        if (mHotList != null) {
            mHotList.clear();
        }

        if (mArticleCommentBar != null && mArticleCommentBar.getEditText() != null) {
            mArticleCommentBar.clearText();
            mArticleCommentBar.clearTopicAllFragmetText();
        }

        // The WebView is stopped, blanked, detached from its parent and destroyed; any exception
        // during teardown is ignored.
        if (mWebView != null) {

            try {
                mWebView.stopLoading();
                mWebView.loadUrl("about:blank");
                mWebView.removeAllViews();
                if (mWebView.getParent() != null)
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            } catch (Exception e) {
            }

        }

        if (activity_topic_article_content_webview != null)
            activity_topic_article_content_webview.removeAllViews();

        if (activity_topic_article_commentbar != null) {
            activity_topic_article_commentbar.removeAllViews();
        }

        // Pending handler work is dropped, so late results find no queued view updates, and the
        // text-size receiver is unregistered.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTextsizeChangedReceiver);

        super.onDestroy();
    }
    /**
     * Runs the exit steps in order. A push open launches the home page. The result intent gets the
     * follow state, counts and positions. The leave time is recorded, the snapshot write is
     * queued, and the exit pingback is sent with topic id and duration.
     */
    @Override
    public void finish() {
        /*
         * 如果是推送进来的, 结束的时候打开首页
         */
        if (isFromPush && !TextUtils.isEmpty(fromAction)) {
            // Both fields are cleared so a second call cannot open the home page again.
            isFromPush = false;
            fromAction = null;
            InterestPageFragmentActivity.invokeFromOdp(this);
        }
        // finish时候返回关注信息
        Intent intent = new Intent();
        // Follow values are added only when the model has follow info; the positions and comment
        // total are always added, with -1 for values that were never set.
        if (model != null && model.getFollowInfoModel() != null) {
            intent.putExtra("isFollow", model.getFollowInfoModel().getFollow());
            intent.putExtra("followCount", model.getFollowInfoModel().getFollowCount());
        }
        intent.putExtra("fromPosition", fromPosition);
        intent.putExtra("commenCount", commentCount);
        intent.putExtra("clickItemPosiotn", clickItemPosiotn);

        setResult(RESULT_OK, intent);

        pageLeaveTimeMillis = System.currentTimeMillis();

        // Queued on the handler, so the snapshot is written on the main thread after finish
        // returns.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String name = "topic_" + topicId;
                fileSerializable(message, name);
            }
        });

        super.finish();
        overridePendingTransition(0, 0);
        PingBackBean pingbacBean = new PingBackBean("00060002", "", "", "");
        PingBackExtra pingBackExtra = new PingBackExtra();

        if (TextUtils.isEmpty(topicId))
            topicId = "";

        pingBackExtra.setMap("e86", topicId);
        pingBackExtra.setMap("e28", getTimeDuration() + "");
        pingbacBean.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(pingbacBean, this);

    }

    /**
     * Forwards font-size changes to the page: an extra of 12 runs javascript:changeFontSize(12),
     * and a missing extra sends 9. The call is posted to the handler and skipped once the WebView
     * is gone.
     */
    private class TextsizeChangedReceiver extends BroadcastReceiver {

        public TextsizeChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final int fontType = intent.getIntExtra("textsize", 9);

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:changeFontSize(" + fontType + ")");
                    }
                }
            });
        }
    }

    // 点击输入框以上区域时收起输入法
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch above the input field's top edge removes focus, hides the keyboard and resets
        // the grade: 2 with the overlay open, 1 without. The event is still dispatched as usual.
        if (mArticleCommentBar != null && mArticleCommentBar.getEditText() != null) {
            EditText editText = mArticleCommentBar.getEditText();
            try {
                int location[] = new int[2];
                editText.getLocationOnScreen(location);
                int bottom = location[1];
                if (ev.getY() < bottom) {
                    editText.clearFocus();
                    mArticleCommentBar.HideInputManager();
                    if (fragment != null) {
                        mGrade = 2;
                    } else {
                        mGrade = 1;
                        mArticleCommentBar.setGrade(mGrade);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds a question-and-answer row, reusing convertView only when it is a Q&A row, and shifts
     * it 15 dp right. The item's position is stored so copyUserComment can find it later. The
     * listener is set again on each bind, so callbacks always refer to this row's item.
     */
    private View getAskCommentView(View v, int type, int sum, XListView xListView, ArticleCommentBar articleCommentBar, Object item, int position, int createdId) {
        if (v == null || v.getId() != R.id.fragment_topic_article_ask_comment_linearlayout)
            v = LayoutInflater.from(this).inflate(R.layout.fragment_topic_article_ask_comment, null, false);
        v.setTranslationX(AndroidUtil.dip2px(this, 15));
        CommentListNewModel.CommentListNewModelItem xModelItem = (CommentListNewModel.CommentListNewModelItem) item;
        if (xModelItem != null)
            xModelItem.setPosition(position);
        ((TopicFragmentData) v).getData(xModelItem, articleCommentBar, xListView, sum, type, false,
                createdId, 0);
        ((TopicArticleAskCommentFragmentLinearLayout) v).setonAskCommentButtonListener(new TopicArticleCommentFragmentLinerLayout.onCommentButtonListener() {

            @Override
            public void CommentButtonListener(int id, CommentListNewModel.CommentListNewModelItem modelItem, int mGrade, LinearLayout commentContainer,
                                              int post, String nickName, int pos) {

                // The reply button targets this item at its own grade, opens the keyboard and sets
                // the hint to "回复" plus the nickname.
                if (R.id.fragment_topic_article_zan_comment_button == id) {
                    mCommentPosition = pos;
                    TopicContentActivity.this.mPosition = post;
                    TopicContentActivity.this.mGrade = mGrade;
                    TopicContentActivity.this.modelItem = modelItem;
                    TopicContentActivity.this.mNickName = nickName;

                    if (modelItem.getCommunityCommentInfo() != null
                            && modelItem.getCommunityCommentInfo().getCommentList() != null) {
                        commentList = modelItem.getCommunityCommentInfo().getCommentList();

                    }

                    mArticleCommentBar.setUid(TopicContentActivity.this.modelItem.getId());

                    mArticleCommentBar.setGrade(TopicContentActivity.this.mGrade);
                    mArticleCommentBar.showSoftInput();
                    mArticleCommentBar.getEditText().setHint("回复" + mNickName + ":");
                } else if (R.id.community_square_tacomment_layout == id) {
                    mCommentPosition = pos;

                    if (modelItem.getCommunityCommentInfo() != null
                            && modelItem.getCommunityCommentInfo().getCommentList() != null) {
                        commentList = modelItem.getCommunityCommentInfo().getCommentList();
                        copyUserComment(commentList.get(post).getCommentContent(), mArticleCommentBar, nickName, commentList.get(post).getUid(),
                                mGrade, post, commentList, modelItem);
                    }
                } else if (R.id.fragment_topic_article_ask_comment_content == id) {//复制提问
                    if (modelItem.getCommunityCommentInfo() != null
                            && modelItem.getCommunityCommentInfo().getCommentList() != null) {
                        commentList = modelItem.getCommunityCommentInfo().getCommentList();
                    }
                    mCommentPosition = pos;
                    copyUserComment(modelItem.getContent(), mArticleCommentBar, nickName,modelItem.getCommunityUser().getUid(), mGrade, post, commentList, modelItem);
                } else if (R.id.fragment_topic_article_ask_comment_content_da == id) {//复制回答
                    if (modelItem.getCommunityCommentInfo() != null
                            && modelItem.getCommunityCommentInfo().getCommentList() != null) {
                        commentList = modelItem.getCommunityCommentInfo().getCommentList();
                    }
                    mCommentPosition = pos;

                    CommentReplyCommentVo commentVo = modelItem.getCommentVo();

                    copyUserComment(commentVo.getCommentContent(), mArticleCommentBar, nickName, commentVo.getUid(), mGrade, post, commentList, modelItem);
                } else if (1 == id) {
                    mCommentPosition = pos;

                    if (modelItem.getCommunityCommentInfo() != null
                            && modelItem.getCommunityCommentInfo().getCommentList() != null
                            && modelItem.getCommunityCommentInfo().getCommentList().size() > 0) {
                        commentList = modelItem.getCommunityCommentInfo().getCommentList();
                        TopicContentActivity.this.modelItem = modelItem;
                        fragment = new TopicArticleAllComment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("modelItem", modelItem);
                        bundle.putInt("topicType", type);
                        fragment.setArguments(bundle);
                        AppUtil.replaceFrament_NoAnimation(R.id.activity_topic_article_allcomment, getSupportFragmentManager(), fragment, false);
                        // Inside the overlay, the reply action sets the grade, target item and
                        // nickname, then opens the keyboard with a reply hint.
                        fragment.setAllCommentListener(new TopicArticleAllComment.AllCommentListener() {
                            @Override
                            public void setComment(int id, CommentListNewModel.CommentListNewModelItem modelItem, int mGrade, String nickName) {
                                if (R.id.community_comment == id) {
                                    TopicContentActivity.this.mGrade = mGrade;
                                    TopicContentActivity.this.modelItem = modelItem;
                                    TopicContentActivity.this.mNickName = nickName;

                                    if (modelItem.getCommunityCommentInfo() != null
                                            && modelItem.getCommunityCommentInfo().getCommentList() != null) {
                                        commentList = modelItem.getCommunityCommentInfo().getCommentList();
                                    }

                                    mArticleCommentBar.setGrade(TopicContentActivity.this.mGrade);
                                    mArticleCommentBar.showSoftInput();
                                    mArticleCommentBar.getEditText().setHint("回复" + mNickName + ":");
                                }

                            }
                        });

                        mArticleCommentBar.setFragment(fragment);
                        TopicContentActivity.this.mGrade = 2;
                        mArticleCommentBar.setGrade(TopicContentActivity.this.mGrade);
                        mArticleCommentBar.setBackGround(0, "#F0F0F0");
                        mArticleCommentBar.setLocation(0);
                    }

                }

            }

            // Adds the given delta to the header total and redraws it, with the same formatting as
            // the other count updates.
            @Override
            public void zanButton(int count) {

                commentCount = commentCount + count;
                String CountText = "";
                if (commentCount >= 1000000) {
                    CountText = CommonUtils.getCount(commentCount) + "万";

                } else if (commentCount < 1000000) {
                    CountText = commentCount + "";
                }

                activity_topic_article_hint_text.setText("（" + CountText + "条）");

            }
        });
        return v;

    }


    /**
     * Builds a normal comment row. It reads model.getIsAnonymous(), which is safe only because
     * comment requests start only after setGzCount has stored the model. The overlay opened from
     * here also gets the creator uid and the anonymity flag.
     */
    private View getCommentView(View v, int type, int sum, XListView xListView, ArticleCommentBar articleCommentBar, Object item, int position, int createdId) {

        if (v == null || v.getId() != R.id.fragment_topic_article_comment_linearlayout)
            v = LayoutInflater.from(this).inflate(R.layout.fragment_topic_article_comment, null, false);
        CommentListNewModel.CommentListNewModelItem xModelItem = (CommentListNewModel.CommentListNewModelItem) item;
        if (xModelItem != null)
            xModelItem.setPosition(position);
        ((TopicFragmentData) v).getData(xModelItem, mArticleCommentBar, activity_topic_article_xlistview, dataList.size(), type, false, createdId,model.getIsAnonymous());

        ((TopicArticleCommentFragmentLinerLayout) v).setonCommentButtonListener(new TopicArticleCommentFragmentLinerLayout.onCommentButtonListener() {
            @Override
            public void CommentButtonListener(int id, CommentListNewModel.CommentListNewModelItem modelItem, int grade, LinearLayout linearLayout, int post,
                                              String nickName, int pos) {

                if (R.id.fragment_topic_article_zan_comment_button == id) {
                    mCommentPosition = pos;
                    TopicContentActivity.this.mPosition = post;
                    TopicContentActivity.this.mGrade = grade;
                    TopicContentActivity.this.modelItem = modelItem;
                    TopicContentActivity.this.mNickName = nickName;

                    if (modelItem.getCommunityCommentInfo() != null
                            && modelItem.getCommunityCommentInfo().getCommentList() != null) {
                        commentList = modelItem.getCommunityCommentInfo().getCommentList();

                    }

                    mArticleCommentBar.setUid(TopicContentActivity.this.modelItem.getId());

                    mArticleCommentBar.setGrade(TopicContentActivity.this.mGrade);
                    mArticleCommentBar.showSoftInput();
                    mArticleCommentBar.getEditText().setHint("回复" + mNickName + ":");
                } else if (R.id.community_square_tacomment_layout == id) {
                    // Unlike the Q&A row, a reply tap here needs a non-empty reply list before the
                    // copy dialog opens.
                    mCommentPosition = pos;

                    if (modelItem.getCommunityCommentInfo() != null
                            && modelItem.getCommunityCommentInfo().getCommentList() != null
                            && modelItem.getCommunityCommentInfo().getCommentList().size() > 0) {
                        commentList = modelItem.getCommunityCommentInfo().getCommentList();
                        copyUserComment(commentList.get(post).getCommentContent(), mArticleCommentBar, nickName, commentList.get(post).getUid(), grade, post, commentList, modelItem);
                    }
                } else if (R.id.fragment_topic_article_comment_content == id) {
                    if (modelItem.getCommunityCommentInfo() != null
                            && modelItem.getCommunityCommentInfo().getCommentList() != null) {
                        commentList = modelItem.getCommunityCommentInfo().getCommentList();
                    }
                    // A tap on the comment text opens the copy dialog with the comment author's
                    // uid and the row's grade.
                    mCommentPosition = pos;
                    copyUserComment(modelItem.getContent(), mArticleCommentBar, nickName, modelItem.getCommunityUser().getUid(), grade, post, commentList, modelItem);
                } else if (1 == id) {
                    mCommentPosition = pos;

                    if (modelItem.getCommunityCommentInfo() != null
                            && modelItem.getCommunityCommentInfo().getCommentList() != null
                            && modelItem.getCommunityCommentInfo().getCommentList().size() > 0) {
                        commentList = modelItem.getCommunityCommentInfo().getCommentList();
                        TopicContentActivity.this.modelItem = modelItem;
                        fragment = new TopicArticleAllComment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("modelItem", modelItem);
                        bundle.putInt("topicType", type);
                        bundle.putInt("creadId", createdId);
                        bundle.putInt("IsAnonymous", model.getIsAnonymous());
                        fragment.setArguments(bundle);
                        AppUtil.replaceFrament_NoAnimation(R.id.activity_topic_article_allcomment, getSupportFragmentManager(), fragment, false);


                        mArticleCommentBar.setFragment(fragment);

                        // Inside the overlay, the reply action sets the grade, target and
                        // nickname, then opens the keyboard with the reply hint.
                        fragment.setAllCommentListener(new TopicArticleAllComment.AllCommentListener() {
                            @Override
                            public void setComment(int id, CommentListNewModel.CommentListNewModelItem modelItem, int mGrade, String nickName) {
                                if (R.id.community_comment == id) {
                                    TopicContentActivity.this.mGrade = mGrade;
                                    TopicContentActivity.this.modelItem = modelItem;
                                    TopicContentActivity.this.mNickName = nickName;

                                    if (modelItem.getCommunityCommentInfo() != null
                                            && modelItem.getCommunityCommentInfo().getCommentList() != null) {
                                        commentList = modelItem.getCommunityCommentInfo().getCommentList();
                                    }

                                    mArticleCommentBar.setGrade(TopicContentActivity.this.mGrade);
                                    mArticleCommentBar.showSoftInput();
                                    mArticleCommentBar.getEditText().setHint("回复" + mNickName + ":");
                                }

                            }
                        });
                        mGrade = 2;
                        mArticleCommentBar.setGrade(TopicContentActivity.this.mGrade);
                        mArticleCommentBar.setBackGround(0, "#F0F0F0");
                        mArticleCommentBar.setLocation(0);
                    }

                }

            }

            @Override
            public void zanButton(int count) {

                commentCount = commentCount + count;
                String CountText = "";
                if (commentCount >= 1000000) {
                    CountText = CommonUtils.getCount(commentCount) + "万";

                } else if (commentCount < 1000000) {
                    CountText = commentCount + "";
                }

                activity_topic_article_hint_text.setText("（" + CountText + "条）");

            }
        });
        return v;
    }

    /**
     * 评论提交
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
        /**
         * Posts one comment. The @-contacts are read from the bar on the main thread, and the
         * request and its content-position metadata are built in the background. The code, the
         * returned id and the grade go to mHandler as a "comment" message.
         */
        private String id;
        private String content, type;
        private String nickName;
        private String magId, pageNo, title, sname, tagID, reply_name, reply_id;
        private int reply_uid;
        private int grade;

        private List<ContactsInfo> atContactList;


        public CommitTask(String id, String type, String nickName, String content, String magId, String pageNo, String title, String sname,
                          int grade, String tagID, int reply_uid, String reply_name, String reply_id) {
            this.id = id;
            this.type = type;
            this.nickName = nickName;
            this.content = content;
            this.magId = magId;
            this.pageNo = pageNo;
            this.title = title;
            this.sname = sname;
            this.grade = grade;
            this.tagID = tagID;
            this.reply_uid = reply_uid;
            this.reply_name = reply_name;
            this.reply_id = reply_id;

        }

        @Override
        protected void onPreExecute() {

            atContactList = mArticleCommentBar.getAtContactsList();

            // The dialog is kept in the activity so the handler can dismiss it as well.
            TopicContentActivity.this.dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());

            super.onPreExecute();
        }

        @Override
        protected Result<String> doInBackground(Void... params) {

            String contentMeta = StringUtil.getContentMeta(atContactList,content);

            HttpHelper helper = new HttpHelper();
            return helper.commitComment(id, type, nickName, content, title, magId, pageNo, sname, grade, tagID, reply_uid, reply_name, reply_id,contentMeta);
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            if (TopicContentActivity.this.dialog != null)
                TopicContentActivity.this.dialog.dismissAllowingStateLoss();
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("actionName", "comment");
            // The server's id for the new comment; the handler treats an empty value as failure.
            bundle.putString("data", result.getData());
            bundle.putInt("grade", grade);
            message.setData(bundle);
            message.what = result.getCode();
            mHandler.sendMessage(message);
            super.onPostExecute(result);
        }

    }

    /**
     * Starts a CommitTask with the given arguments in the same order.
     */
    private void comitComment(String id, String type, String nickName, String content, String magId, String pageNo, String title, String sname,
                              int grade, String tagID, int reply_uid, String reply_name, String reply_id) {
        AppUtil.startTask(new CommitTask(id, type, nickName, content, magId, pageNo, title, sname, grade, tagID, reply_uid, reply_name, reply_id),
                new Void[]{});
    }

    /**
     * Records the tapped comment as the current reply target and shows a dialog to copy, reply or
     * report. With the overlay open, the reply-to uid comes from commentList at position.
     * Otherwise grade 2 targets the item id, and grade 3 also sets the reply-to uid. For the
     * viewer's own comments, reply and report are hidden.
     */
    public void copyUserComment(final String concents, final ArticleCommentBar commentBar, final String nickName, final int uid, final int mGrade,
                                final int position, final List<CommentList> commentList, final CommentListNewModel.CommentListNewModelItem modelItem) {

        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }

        mPosition = position;
        TopicContentActivity.this.mGrade = mGrade;
        TopicContentActivity.this.mNickName = nickName;
        TopicContentActivity.this.commentList = commentList;
        TopicContentActivity.this.modelItem = modelItem;

        // Taken from the position stored by the row builders, so the handler can later find the
        // item in the tab cache.
        this.mCommentPosition = modelItem.getPosition();
        if (fragment != null) {
            commentBar.setFragmentThreeCommentUid(commentList.get(position).getUid() + "");
        } else {
            if (modelItem != null) {
                if (mGrade == 2) {

                    commentBar.setUid(modelItem.getId());
                } else if (mGrade == 3) {
                    commentBar.setUid(modelItem.getId());
                    commentBar.setThreeCommentUid(commentList.get(position).getUid() + "");
                }
            }
        }

        commentBar.setGrade(mGrade);
        // 文章评论复制弹出页
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);

        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams l = mPromptDialog.getWindow().getAttributes();
        // The dialog is 10 px narrower than the configured screen width.
        l.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(l);

        TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        TextView copy = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        TextView report = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        if (uid == Login.getLoginId(this)) {
            reply.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
        }
        copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                // The framework clipboard API is used on Honeycomb and above, the text clipboard
                // below. Afterwards a "copy" message resets the bar's grade.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) TopicContentActivity.this.getSystemService(Context.CLIPBOARD_SERVICE); // 得到剪贴板管理器
                    clipboard.setPrimaryClip(ClipData.newPlainText("simple text", concents));

                } else {

                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) TopicContentActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(concents);
                }
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("actionName", "copy");
                msg.what = 0;
                msg.setData(bundle);
                mHandler.sendMessage(msg);

                ToastUtils.instance().showTextToast(TopicContentActivity.this, R.string.copy_line);
            }

        });

        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }


                // Reply opens the input only when position still falls inside the current reply
                // list.
                if (commentBar != null && modelItem != null) {
                    if (TopicContentActivity.this.commentList != null) {
                        if (position < TopicContentActivity.this.commentList.size()) {
                            commentBar.setGrade(mGrade);
                            commentBar.showInput();
                            commentBar.getEditText().setHint("回复" + nickName + ":");
                        }
                    }
                }
            }
        });
        report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                if (modelItem != null) {
                    Bundle bundle = new Bundle();

                    // Grade 2 reports the item's id; grade 3 also reports the id of the reply at
                    // position. Any other grade opens the report page with an empty bundle.
                    if (mGrade == 2) {
                        bundle.putString("report_comment_id", modelItem.getId());
                    } else if (mGrade == 3) {
                        if (TopicContentActivity.this.commentList != null) {
                            if (position < TopicContentActivity.this.commentList.size()) {
                                bundle.putString("report_comment_id", modelItem.getId());
                                bundle.putString("report_second_comment_id", TopicContentActivity.this.commentList.get(position).getCommunityCommentId());
                            }
                        }
                    }
                    ReportActivity.invoke(TopicContentActivity.this, bundle, TopicContentActivity.this.topicId + "");
                }
            }
        });

        mPromptDialog.show();

    }

    /**
     * Writes only when no file exists yet, so the first snapshot saved for a topic is the one
     * later offline opens read.
     */
    private void fileSerializable(ArticleMessage message, String filename) {
        File file = new File(FileUtil.instance().getTempArticle(), filename + ".txt");
        if (!file.exists()) {
            FileSerialzableUtil.serialize(file, message);
        }
    }

    /**
     * Reads the snapshot named "topic_" plus the topic id; onCreate handles a null result.
     */
    private ArticleMessage filedeserialize(String filename) {
        File file = new File(FileUtil.instance().getTempArticle(), filename + ".txt");
        return (ArticleMessage) FileSerialzableUtil.deserialize(file);
    }


    /**
     * When scrolling stops with lastVisibleItem at or past the last data index, one load-more
     * starts, provided paging is on and no request is running. Example: with 20 comments it fires
     * once lastVisibleItem reaches 19.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem >= adapter.getCount() - 1) {
            if (isEnableLoad && adapter != null && adapter.getCount() > 0) {

                if (!isLoading) {
                    if (activity_topic_article_xlistview.mFooterView != null) {
                        ((TextView) activity_topic_article_xlistview.mFooterView.findViewById(R.id.xlistview_footer_text))
                                .setText(R.string.dataloading);
                        ((CircularProgress) activity_topic_article_xlistview.mFooterView.findViewById(R.id.xlistview_footer_progress))
                                .setVisibility(View.VISIBLE);
                        activity_topic_article_xlistview.mFooterView.invalidate();
                    }
                    isLoading = true;


                    // The next page starts at the active cache's size, so 20 cached items request
                    // from 20; a size of 1 is sent as 2. The newest tab forces type 4, while the
                    // hot tab keeps the 5 its click set.
                    if (mIsNewData) {
                        start = mNewList.size();
                        if (start == 1)
                            start = 2;
                        mCommentType = 4;
                    } else {
                        start = mHotList.size();
                        if (start == 1)
                            start = 2;
                    }

                    if (mCommentType == 4) {

                        getData(true, false, mCommentType, topicId, true, type);

                    } else if (mCommentType == 5) {
                        getData(true, false, mCommentType, topicId, false, type);
                    }

                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Last visible list position, for the check above; header rows are counted in this
        // position.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Closes the all-replies overlay. The list is refreshed so reply changes show, the fragment is
     * detached and cleared, and the bar returns to grade 1 with the theme background. The back key
     * calls this before removing the fragment.
     */
    public void notifyDataByChange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (fragment != null) {
            fragment.onDetach();
        }
        fragment = null;
        mArticleCommentBar.setFragment(fragment);
        mGrade = 1;
        mArticleCommentBar.setGrade(mGrade);
        int backgroundId = SharedPreferencesUtil.getWhiteBackgound(this);
        mArticleCommentBar.setBackGround(backgroundId, CommonUtils.getArticleMenuThemeBackGroundColor(this));
        mArticleCommentBar.setLocation(backgroundId);
    }



    /**
     * Applies a theme change. After 200 ms the page's changeBackground receives the theme color.
     * The follow bar, comment bar, title bar, list and currently attached rows are repainted, and
     * Q&A dividers get the new color.
     */
    @Override
    public void onBackGroundChange(int isWhiteBackGround) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:changeBackground('" + (CommonUtils.getArticleThemeBackGroundColor(TopicContentActivity.this)) + "')");
            }
        }, 200);


        activity_topic_article_content_guanzhu.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));

        mArticleCommentBar.setBackGround(isWhiteBackGround, CommonUtils.getArticleMenuThemeBackGroundColor(this));
        mArticleCommentBar.setLocation(isWhiteBackGround);

        mTitleBarContainer.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));

        if (activity_topic_article_xlistview != null) {
            activity_topic_article_xlistview.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
            if (activity_topic_article_xlistview.getChildCount() > 0) {
                for (int i = 0; i < activity_topic_article_xlistview.getChildCount(); i++) {
                    View v = activity_topic_article_xlistview.getChildAt(i);

                    if (v != null && v instanceof TopicArticleCommentFragmentLinerLayout) {
                        ((TopicArticleCommentFragmentLinerLayout) v).setBackGround();
                    } else if (v != null && v instanceof TopicArticleAskCommentFragmentLinearLayout) {
                        ((TopicArticleAskCommentFragmentLinearLayout) v).setBackGround();
                    }

                }

            }
        }

        if (type == 17) {

            activity_topic_article_xlistview.setDivider(new ColorDrawable(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this))));
            activity_topic_article_xlistview.setDividerHeight(AndroidUtil.dip2px(this, 9));

        }

    }



    /**
     * Result code 100 carries the chosen @-contacts under "selected_contacts"; the list, which may
     * be null, is handed to the bar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 100) {

            List<ContactsInfo> list = null;

            Serializable serializableExtra = null;
            if (data != null)
                serializableExtra = data.getSerializableExtra("selected_contacts");

            if (serializableExtra != null)
                list = (List<ContactsInfo>) serializableExtra;

            mArticleCommentBar.setCommentText(list);


        }
    }

    /**
     * Returning false leaves every WebView touch to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Drives mContentState from the page load: a start sets 1, an error calls onError, which
     * leaves it at 3, and a finish sets 2 unless an error already set 3. It also turns the page's
     * js-* markers into handler calls.
     */
    private class TopicCustomWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mContentState = 1;
            super.onPageStarted(view, url, favicon);
        }

        @SuppressLint("NewApi")
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.stopLoading();
            view.clearView();
            // onError changes nothing the second time, and the assignment keeps the state at 3
            // either way.
            onError(-1);
            mContentState = 3;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书有问题时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (activityIsFinish())
                return;
            if (mContentState == 3)
                return;
            mContentState = 2;
            if (mProgressView.isShown()) {
                progress_container.removeAllViews();
                mProgressView.setVisibility(View.GONE);
            }

            // Turns on the image loading that initWebView deferred below KitKat.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Markers carry arguments separated by "____". For example
            // "js-imgInfo____3____a.jpg,b.jpg" calls img_info(3, [a.jpg, b.jpg]). js-imgInfo needs
            // more than two parts, while the other markers index their parts directly.
            if (url.contains("js-imgInfo")) {
                if (articleJsHandler != null) {
                    String[] strs = url.split("____");
                    if (strs.length > 2) {
                        String images[] = strs[2].split(",");
                        articleJsHandler.img_info(Integer.parseInt(strs[1]), images);
                    }
                }
                return true;
            }

            if (url.contains("js-onurl")) {
                if (articleJsHandler != null) {
                    String[] strs = url.split("____");
                    articleJsHandler.onurl(strs[1]);
                }
                return true;
            }

            if (url.contains("js-openurl")) {
                if (articleJsHandler != null) {
                    String[] strs = url.split("____");
                    articleJsHandler.open_url(strs[1]);
                }
                return true;
            }

            if (url.contains("js-video")) {
                if (articleJsHandler != null) {
                    String[] strs = url.split("____");
                    articleJsHandler.v5_video(strs[1], strs[2], strs[3]);
                }
                return true;
            }

            if (url.contains("js-like")) {
                if (articleJsHandler != null) {
                    articleJsHandler.like(topicId);
                }
                return true;
            }
            if (url.contains("js-jumpUser")) {
                if (articleJsHandler != null) {
                    articleJsHandler.jumpUser(createdId);
                }
                return true;
            }
            if (url.contains("js-newjpUrl")) {
                if (articleJsHandler != null) {
                    String[] strs = url.split("____");
                    articleJsHandler.newjpUrl(strs[1], strs[2]);
                }
                return true;
            }
            // Other http or https links pause the player and open in WebActivity. Every URL
            // returns true, so this WebView never navigates away from the topic page.
            if (URLUtil.isNetworkUrl(url)) {
                VivaPlayerInstance.onViewPause();
                WebActivity.invoke(view.getContext(), url, null);
            }
            return true;
        }

    }

    /**
     * Watches load progress. Losing the network during a load shows the error page. Above 95
     * percent, a title containing "找不到网页" or "Error" is handled as an error page. At 100 percent,
     * once per client, the list is shown and the page helper functions are added one second later.
     */
    private class TopicCustomWebChromeClient extends WebChromeClient {
        boolean isLoadFinish = false;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (activityIsFinish())
                return;

            if (!NetworkUtil.isNetConnected(TopicContentActivity.this)) {
                view.stopLoading();
                view.clearView();
                onError(-1);
                return;
            }

            if (newProgress > 95) {

                if (!TextUtils.isEmpty(view.getTitle()) && (view.getTitle().contains("找不到网页") || view.getTitle().contains("Error"))) {
                    view.stopLoading();
                    view.clearView();
                    onError(-1);
                    return;
                }

                progress_container.setVisibility(View.GONE);

            }
            if (newProgress >= 100 && !isLoadFinish) {
                isLoadFinish = true;
                if (!TextUtils.isEmpty(view.getTitle()) && (view.getTitle().contains("找不到网页") || view.getTitle().contains("Error"))) {
                    view.stopLoading();
                    view.clearView();
                    onError(-1);
                    return;
                }

                if (!activity_topic_article_xlistview.isShown()) {
                    activity_topic_article_xlistview.setVisibility(View.VISIBLE);
                }
                progress_container.setVisibility(View.GONE);
                // After one second the state becomes 4. On API 17 and up, page functions are
                // defined that call the "Android" interface; older versions get the scripts
                // articleJsHandler provides. View-mode and font wrappers follow, and the theme
                // background is applied 200 ms later. Exceptions in this block are ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContentState = 4;
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                mWebView.loadUrl("javascript:function v5_video(uri,adid,str){Android.v5_video(uri,adid,str);}");
                                mWebView.loadUrl("javascript:function openurl(url){Android.open_url(url);}");
                                mWebView.loadUrl("javascript:function imgInfo(imgdata){Android.img_info(imgdata.index, imgdata.src);}");
                                mWebView.loadUrl("javascript:function jumpUser(){Android.jumpUser(" + createdId + ")};");
                                mWebView.loadUrl("javascript:function newjpUrl(action,id){Android.newjpUrl(action, id);}");
                                mWebView.loadUrl("javascript:function onurl(url){Android.onurl(url);}");
                                mWebView.loadUrl("javascript:function like(){Android.like(" + topicId + ");}");
                            } else {
                                if (articleJsHandler != null) {

                                    mWebView.loadUrl(articleJsHandler.setVideo());
                                    mWebView.loadUrl(articleJsHandler.setOpenUrl());
                                    mWebView.loadUrl(articleJsHandler.setImgInfo());
                                    mWebView.loadUrl(articleJsHandler.setOnurl());
                                }
                            }

                            mWebView.loadUrl("javascript:function setViewMode(mode) "
                                    + "{switch (mode) " + "{case '1':changeBlack();break;case '0':default:changeWhite();break;}" + "}");
                            mWebView.loadUrl("javascript:function changeFont(size) " + "{" + "changeFontSize(size);" + "}");
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mWebView.loadUrl("javascript:changeBackground('" + (CommonUtils.getArticleThemeBackGroundColor(TopicContentActivity.this)) + "')");
                                }
                            }, 200);

                        } catch (Exception e) {
                        }
                    }
                }, 1000);

            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
