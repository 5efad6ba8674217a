/*
 * Shows one article inside a web view and wires the page's script bridge back into native menus,
 * comments, sharing and collecting. onCreate reads the intent, builds the page URL and loads it.
 * Callbacks from the web view and its script handler then drive the content state, which moves
 * from loading to page-loaded, failed or data-arrived. When the article data arrives (onSucceed),
 * the lower "more" fragment is shown, and the menu actions are gated on that state through
 * isContentLoaded. Comments are posted on a background task and then pushed back into the page.
 * Static invoke and genIntent build the launching intent and remember the opening topic item, so
 * its heat can be written back in finish.
 */
package viva.ch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.article.ArticleJsHandler;
import viva.ch.bean.ContactsInfo;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.CommentFragment;
import viva.ch.fragment.article.ArticleMoreFragment;
import viva.ch.fragment.article.ArticleSettingFragment;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.meta.CommentModel;
import viva.ch.meta.Login;
import viva.ch.meta.PushMessageModel;
import viva.ch.meta.ShareModel;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.article.NewsMeta;
import viva.ch.meta.article.NewsModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.model.ChShareModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.bean.Article;
import viva.ch.util.AppUtil;
import viva.ch.util.BitmapUtil;
import viva.ch.util.ChShareUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DeviceUtil;
import viva.ch.util.LoginUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.VideoHelper;
import viva.ch.widget.ArticleCommentBarNew;
import viva.ch.widget.CollectMenu;
import viva.ch.widget.CustomArticleWebView;
import viva.ch.widget.HeatButton;
import viva.ch.widget.ToastUtils;

/**
 * 文章详情页：用 CustomArticleWebView 加载文章的 H5 页面，页面通过 ArticleJsHandler（JS 桥）回传文章数据
 * （articleInfo → onSucceed）、热度、评论数等；文章数据到达后在网页下方显示 ArticleMoreFragment
 * （相关文章、评论、热度、分享）。底部菜单：返回、设置（字号/亮度/背景）、评论、评论数、收藏、分享。
 * 视频文章（类型 4）在网页上方显示播放器。
 *
 * 内容状态 mContentState：1 加载中，2 网页加载完成，3 加载失败，4 文章数据已到达（isContentLoaded 只认 4）。
 */
public class ArticleActivity extends BaseFragmentActivity implements View.OnClickListener,
        ArticleSettingFragment.OnBackGroundChangedListener, HeatButton.Host {

    /**
     * Passed as the caller tag to ArticleMoreFragment and to the settings panel.
     */
    public static final String TAG = "ArticleActivity";

    /** 与推送（PushReceiver、MiMessageReceiver）使用相同的键 */
    public static final String KEY_ID = "article_id";
    public static final String KEY_TYPE = "article_type";
    public static final String KEY_TAGID = "article_tagid";

    /** 没有文章页地址（fileurl）时，按 id 拼出的文章页地址 */
    public static final String ARTICLE_URL = VivaApplication.SERVER + "/x1/h5/article/";

    /** 打开文章的入口：0 列表，1 相关文章，3 信息流；由调用方在 invoke 之前设置，之后保持 */
    public static String SOURCE = "0";
    /** 推送打开时为 "2"，其余入口设回 "-1" */
    public static String PUSH_SOURCE = "-1";
    /** 最近一条打开文章的推送 */
    public static PushMessageModel pushMessage;

    /** 打开文章的 TopicItem，关闭时把热度写回它（与 mChangeItem 是同一条目时） */
    private static TopicItem mOrgItem;

    /**
     * An empty id makes onCreate show the error view and skip loading, counting and reporting.
     */
    private String mArticleId;
    /**
     * Type 4 marks a video article, which shows the player. The type also goes into the page URL,
     * comment requests, share links and reports.
     */
    private int mArticleType;
    private String mTagId;
    /**
     * Falls back to the article type as a string in readIntent. onSucceed parses it to an int for
     * the more fragment.
     */
    private String mTagType;
    private String mSource;
    /**
     * When set, used as the page address instead of ARTICLE_URL plus the id.
     */
    private String mFileUrl;
    private boolean isArtificial;
    private boolean isSwitchDetail;
    private boolean isFromInfo;
    /**
     * Together with fromAction, decides whether finish opens the interest page.
     */
    private boolean isFromPush;
    private String fromAction;
    private VivaVideo mVivaVideo;
    /**
     * The item handed in through the intent. setHOt updates its heat, and quitArticleActivity
     * compares its id with mOrgItem.
     */
    private TopicItem mChangeItem;

    private CustomArticleWebView mWebView;
    /**
     * Recreated on every loadArticle call, so a retry gets a fresh bridge carrying the current id,
     * source and tag values.
     */
    private ArticleJsHandler mJsHandler;
    /**
     * Holds either mProgressView or the inflated error view, never both, because each path first
     * removes all children.
     */
    private ViewGroup mProgressContainer;
    private View mProgressView;
    private ViewGroup mMenuBar;
    private CollectMenu mMenuCollect;
    private TextView mMenuCount;
    private VivaPlayerView mVivaPlayerView;
    private LinearLayout mAniGold;
    private LinearLayout mAniExp;
    private TextView mGoldNum;
    private TextView mExpNum;

    private NewsModel mNewsModel;
    /**
     * Null until onSucceed runs, so the heat and music delegates below do nothing before the
     * article data arrives.
     */
    private ArticleMoreFragment mArticleMoreFragment;
    /**
     * The comment input panel. It is created on first use and reused afterwards, and onDestroy
     * drops it.
     */
    private CommentFragment fragment;
    /**
     * Reply target chosen on the page. CommitTask copies it when constructed, and afterCommit
     * clears it.
     */
    private CommentModel comdel;
    /**
     * True while the comment panel is not showing. onResume and onBackPressed read it.
     */
    private boolean isHide = true;
    /**
     * Written from a background runnable in onCreate. onSucceed only reads it if that runnable has
     * already finished.
     */
    private boolean isCollected;
    /**
     * Last count shown on the menu. A successful commit shows this value plus one.
     */
    private int countn;
    private int mContentState = 1;
    /**
     * Set first in finish. Late async callbacks check it and drop their results.
     */
    private boolean isfinish;
    /**
     * Filled by HttpCountTask and handed to CommentActivity by intentToComment.
     */
    public CommentListNewModel newModel = new CommentListNewModel();

    private ArticleAnimationReceiver mAniReceiver;
    /**
     * Registered with LocalBroadcastManager in onCreate and removed in onDestroy. It forwards the
     * chosen text size to the page script.
     */
    private final BroadcastReceiver mTextSizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, 9 is sent to the page.
            int fontType = intent.getIntExtra("textsize", 9);
            if (mWebView != null) {
                mWebView.loadUrl("javascript:changeFontSize('" + fontType + "')");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a running app (a push open), finish() goes on to the interest page.
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // The intent is read before initView and before the id check. Both receivers are
        // registered before the early return, so the unconditional unregister in onDestroy always
        // has a matching registration.
        readIntent(getIntent());
        initView();

        mAniReceiver = new ArticleAnimationReceiver();
        registerReceiver(mAniReceiver, new IntentFilter("share_ani_action"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mTextSizeReceiver,
                new IntentFilter(ArticleSettingFragment.ACTION_TEXTSIZE_CHANGED));

        // With no id there is nothing to load. The error view's retry then calls loadArticle with
        // the same empty id.
        if (TextUtils.isEmpty(mArticleId)) {
            onError();
            return;
        }
        loadArticle();
        initVideo();
        // The comment count and the collected-state check only run with a network connection. The
        // read report and the pingback below run either way.
        if (NetworkUtil.isNetConnected(this)) {
            AppUtil.startTask(new HttpCountTask(), new Void[0]);
            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    List<String> list = CollectionUtil.checkIsCollection(ArticleActivity.this);
                    // A null list leaves isCollected false. A listed id counts as collected only
                    // when no pending un-collect record exists for it.
                    if (list != null && list.contains(mArticleId)) {
                        // A pending un-collect record overrides the collection list.
                        isCollected = !DAOFactory.getUnCollectDAO().selectUnCollect(mArticleId);
                    }
                }
            });
        }
        // Reports the read and sends a pingback carrying the article id plus the static SOURCE and
        // PUSH_SOURCE values as they stand when this activity is created.
        new HttpHelper().reportRead(mArticleId, String.valueOf(mArticleType), "");
        PingBackBean bean = new PingBackBean("011210001", "", "01121", "");
        PingBackExtra extra = new PingBackExtra();
        extra.setMap("e43", mArticleId);
        extra.setMap("e44", SOURCE);
        extra.setMap("e48", PUSH_SOURCE);
        bean.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(bean, this);
    }

    private void readIntent(Intent intent) {
        mArticleId = intent.getStringExtra(KEY_ID);
        // PushReceiver puts the type as an int, MiMessageReceiver as a String
        String type = intent.getStringExtra(KEY_TYPE);
        // A String extra must be numeric, because parseInt is not guarded here. When the extra
        // holds an int, getStringExtra yields null and the int path is taken, with 1 as the
        // default.
        mArticleType = type != null ? Integer.parseInt(type) : intent.getIntExtra(KEY_TYPE, 1);
        mTagId = intent.getStringExtra(KEY_TAGID);
        mTagType = intent.getStringExtra("tagType");
        mSource = intent.getStringExtra("source");
        mFileUrl = intent.getStringExtra("fileurl");
        isArtificial = intent.getBooleanExtra("artificial", false);
        isSwitchDetail = intent.getBooleanExtra("switchDetail", false);
        // Defaults to true when the caller does not set it.
        isFromInfo = intent.getBooleanExtra("fromInfo", true);
        isFromPush = intent.getBooleanExtra("content_open_from_push", false);
        mVivaVideo = (VivaVideo) intent.getSerializableExtra("video");
        mChangeItem = (TopicItem) intent.getSerializableExtra("topic_item");
        // For example, when tagType is absent and the type is 4, mTagType becomes "4".
        if (TextUtils.isEmpty(mTagType)) {
            mTagType = String.valueOf(mArticleType);
        }
    }

    private void initView() {
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);
        mProgressContainer = (ViewGroup) findViewById(R.id.article_progress_container);
        mProgressView = findViewById(R.id.article_progress);
        mWebView = (CustomArticleWebView) findViewById(R.id.article_webview);
        mVivaPlayerView = (VivaPlayerView) findViewById(R.id.article_playerview);
        mMenuBar = (ViewGroup) findViewById(R.id.article_menu_bar);
        mMenuBar.setClickable(true);
        mMenuCollect = (CollectMenu) findViewById(R.id.article_menu_collect);
        mMenuCount = (TextView) findViewById(R.id.article_menu_count);
        findViewById(R.id.article_menu_back).setOnClickListener(this);
        findViewById(R.id.article_menu_setting).setOnClickListener(this);
        findViewById(R.id.article_menu_share).setOnClickListener(this);
        findViewById(R.id.article_menu_comment).setOnClickListener(this);
        mMenuCount.setOnClickListener(this);
        mMenuCollect.setOnClickListener(this);
        // Starts out not collected. onSucceed switches it on if the article data or the background
        // check says so.
        mMenuCollect.setCollected(false, true);
        setThemeColor();
    }

    private void setThemeColor() {
        findViewById(R.id.article_activity).setBackgroundColor(
                Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
        int menu = Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this));
        mMenuBar.setBackgroundColor(menu);
        // Activated marks a dark bar. A black bar has luminance 0, so it is activated, while white
        // has luminance 1.0 and is not.
        mMenuBar.setActivated(ColorUtils.calculateLuminance(menu) < 0.5); // light words on a dark bar
    }

    /**
     * 网页加载前设置 JS 桥；没有网络时直接显示重新加载
     */
    private void loadArticle() {
        // Without a network the page is not requested, and the error view with its retry is shown
        // instead.
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(this, R.string.network_not_available);
            onError();
            return;
        }
        // Back to the loading state. The error view is swapped out for the progress view, because
        // onError removes every child of the container.
        mContentState = 1;
        mProgressContainer.removeAllViews();
        mProgressContainer.addView(mProgressView);
        mProgressContainer.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mJsHandler = new ArticleJsHandler(this);
        mJsHandler.setmArticleId(mArticleId);
        mJsHandler.setSource(mSource);
        mJsHandler.setTagid(mTagId);
        mJsHandler.setTagType(mTagType);
        mWebView.setIdAndType(String.valueOf(mArticleType), mTagId);
        mWebView.setArticleJsHandler(mJsHandler);
        // From here the web view and the bridge report back through onError, the progress hiders,
        // setmContentState and onSucceed.
        mWebView.loadUrl(getUrl());
    }

    /**
     * 文章页地址：有 fileurl 用它，否则 ARTICLE_URL + id。追加屏宽、版本与（井号后只给页面脚本读的）字号和背景。
     */
    String getUrl() {
        // For example, with no fileurl, id "123" and type 1, the address begins with ARTICLE_URL
        // followed by "123?type=1".
        StringBuilder sb;
        if (!TextUtils.isEmpty(mFileUrl)) {
            sb = new StringBuilder(mFileUrl);
        } else {
            sb = new StringBuilder(ARTICLE_URL);
            // If encoding fails, the raw id is appended unencoded.
            try {
                sb.append(URLEncoder.encode(mArticleId, "UTF-8"));
            } catch (Exception e) {
                sb.append(mArticleId);
            }
            sb.append("?type=").append(mArticleType);
        }
        // A fileurl without a query gets "?", and anything that already has one gets "&".
        sb.append(sb.indexOf("?") >= 0 ? "&" : "?");
        // Half the screen width is sent, so a 1080-pixel-wide screen sends w=540.
        sb.append("w=").append(DeviceUtil.getScreenWidth(this) / 2);
        sb.append("&installversion=").append(VivaApplication.sVersion);
        // Everything after "#" is a URL fragment, which is not sent to the server. intentToShare
        // cuts the link at that "#" before sharing.
        sb.append("&changeFontSize#").append(VivaApplication.config.getDefaultFontSize(this));
        sb.append("&changeWhite&changeBackground").append(CommonUtils.getArticleThemeBackGroundColor(this));
        return sb.toString();
    }

    /**
     * 视频文章：播放器固定 200dp 高，显示在网页上方；从列表带入的播放器（isSwitchDetail）接着播放。
     */
    private void initVideo() {
        // Only type 4 with a video object and a player view in the layout shows the player. Any
        // other article leaves the player hidden.
        if (mArticleType != 4 || mVivaVideo == null || mVivaPlayerView == null) {
            return;
        }
        mVivaPlayerView.setVisibility(View.VISIBLE);
        // Starts from the shared player instance's current position, so a video coming from a list
        // continues where it was.
        mVivaPlayerView.setPosition(VivaPlayerInstance.getCurrentPosition());
        VideoHelper.VideoDetailPagePlay(mVivaPlayerView, mVivaVideo, this,
                VivaPlayerInstance.mCurrentPlayerView, getWindow(), isSwitchDetail, false, mArticleId);
    }

    // ------------------------------------------------------------------ 网页与 JS 桥的回调

    /** 显示加载失败和重新加载；CustomArticleWebView 在网页出错时调用 */
    public void onError() {
        // Ignored after finish or before initView has set up the container.
        if (isfinish || mProgressContainer == null) {
            return;
        }
        mContentState = 3;
        mProgressContainer.removeAllViews();
        View errorView = LayoutInflater.from(this).inflate(R.layout.net_connection_failed, mProgressContainer, false);
        ImageView errorImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
        TextView errorText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
        // Both the image and the text route back to onClick, which retries with reloadWebView
        // followed by loadArticle.
        errorImg.setOnClickListener(this);
        errorText.setOnClickListener(this);
        mProgressContainer.addView(errorView);
        mProgressContainer.setVisibility(View.VISIBLE);
    }

    public void hidemProgressBarContainer() {
        // In the failed state the container stays visible, so the retry view is not hidden by a
        // late page callback.
        if (mProgressContainer != null && mContentState != 3) {
            mProgressContainer.setVisibility(View.GONE);
        }
    }

    public void hidemProgressView() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the web view move the state, for example to 2 when the page has loaded. Only 4 unlocks
     * the menu actions.
     */
    public void setmContentState(int state) {
        mContentState = state;
    }

    public int getmContetnState() {
        return mContentState;
    }

    public boolean isFinish() {
        return isfinish;
    }

    /** 文章底部广告的描述（JSON），没有广告时为空串 */
    public String getAdData() {
        // Always an empty string in this class.
        return "";
    }

    /** 页面里的广告被点击 */
    public void click() {
        PingBackUtil.JsonToString(new PingBackBean("011210005", "", "01121", ""), this);
    }

    /** 页面报告的热度 */
    public void setHOt(int hot) {
        // The value is copied to both the article model and the intent's topic item.
        // quitArticleActivity later reads it from the model.
        if (mNewsModel != null) {
            mNewsModel.setHot(hot);
        }
        if (mChangeItem != null) {
            mChangeItem.setHot(hot);
        }
    }

    /**
     * 页面（articleInfo）交来文章数据：显示“更多”区域，恢复收藏状态，计一次阅读任务。
     */
    public void onSucceed(NewsModel model) {
        // Results that arrive after finish, or a null model, are dropped.
        if (isfinish || model == null) {
            return;
        }
        mNewsModel = model;
        mContentState = 4;
        // Shows the article as collected if either the server data or the background check says
        // so. Neither source switches it back off here.
        if (model.getCollection() == 1 || isCollected) {
            mMenuCollect.setCollected(true, true);
        }
        NewsMeta meta = model.getNewsMeta();
        // A zero count from the page leaves whatever HttpCountTask has already shown.
        if (meta != null && meta.getCommentCount() > 0) {
            setCommentCount(meta.getCommentCount());
        }
        // A null or non-numeric tag type is passed to the fragment as -1.
        int tagType = -1;
        try {
            tagType = Integer.parseInt(mTagType);
        } catch (Exception e) {
        }
        mArticleMoreFragment = ArticleMoreFragment.newInstance(model, false, TAG,
                meta == null ? "" : meta.getTitle(), mSource, mTagId, tagType, false);
        // commitAllowingStateLoss keeps the commit from throwing if the page answers after the
        // activity's state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.article_more_container, mArticleMoreFragment).commitAllowingStateLoss();
        // The reward animation runs only when countTask returns false.
        if (!CommonUtils.getCommonInstance().countTask(this, CommonUtils.TaskType.task_read)) {
            showArticleAnimation(CommonUtils.CommonAction.common_read);
        }
        // For video articles, the cover image is also fetched as a share image keyed by the
        // article id.
        if (mVivaVideo != null && mArticleType == 4) {
            BitmapUtil.getVideoShareImg(mVivaVideo.videoCoverUrl, mArticleId);
        }
    }

    /** 页面报告的评论数（rynum）或评论请求的总数 */
    public void setCommentCount(int count) {
        // countn holds the value after CommonUtils.getCount, and the menu text is the label, a
        // space, then that value.
        countn = CommonUtils.getCount(count);
        if (mMenuCount != null) {
            mMenuCount.setText(getResources().getString(R.string.menu_bar_comment_count) + " " + countn);
        }
    }

    /**
     * Returns the result of aniCommonAction, which animates the gold and experience views.
     */
    public boolean showArticleAnimation(CommonUtils.CommonAction aType) {
        return CommonUtils.getCommonInstance().aniCommonAction(this, aType, mAniGold, mAniExp);
    }

    // 热度按钮按住时加一、松开时交给“更多”区域（同 PictureActivity）
    public void showAnimation() {
        // These three methods forward to the more fragment and do nothing until onSucceed has
        // created it.
        if (mArticleMoreFragment != null) {
            mArticleMoreFragment.showAnimation();
        }
    }

    public void setHotNum() {
        if (mArticleMoreFragment != null) {
            mArticleMoreFragment.setHotNum();
        }
    }

    public void pauseMusic() {
        if (mArticleMoreFragment != null) {
            mArticleMoreFragment.pauseMusic();
        }
    }

    // ------------------------------------------------------------------ 评论

    public void showOrHideMenuBar() {
        if (mMenuBar == null) {
            return;
        }
        // isShown is also false when a parent view is hidden, so the bar is made visible in that
        // case too.
        if (!mMenuBar.isShown()) {
            mMenuBar.setVisibility(View.VISIBLE);
        } else {
            mMenuBar.setVisibility(View.GONE);
        }
    }

    /** 打开评论输入面板；model 不为空时为回复该评论 */
    public void initCommentFragment(CommentModel model) {
        // On first use the panel is created with the id and reply target as arguments. Later calls
        // only replace the arguments and show it again when it is hidden, so a call made while it
        // is open does not change the reply target.
        if (fragment == null) {
            fragment = CommentFragment.newInstance(mArticleId, model);
            fragment.showFragment(R.id.article_comment, getSupportFragmentManager());
        } else if (isHide) {
            Bundle bundle = new Bundle();
            bundle.putString("articleId", mArticleId);
            bundle.putSerializable("model", model);
            fragment.setArguments(bundle);
            fragment.showFragment(R.id.article_comment, getSupportFragmentManager());
        }
        isHide = false;
    }

    public void hideFragment() {
        // Hides the input method first, then removes the panel view and pops the fragment stack.
        // It does nothing when the panel is already hidden.
        if (fragment != null && !isHide) {
            isHide = true;
            fragment.HideInputManager();
            fragment.removeView();
            AppUtil.back(getSupportFragmentManager());
        }
    }

    /** 页面上点了某条评论的“回复” */
    public void setCommentMsg(CommentModel model) {
        // A null model skips opening the panel, but the menu bar is still toggled.
        if (model != null) {
            comdel = model;
            initCommentFragment(model);
        }
        showOrHideMenuBar();
    }

    /** 评论栏的发送：提交评论或回复 */
    public void clickCommit(String text) {
        // Text made only of whitespace counts as empty and is rejected with a toast.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
            return;
        }
        // @-mentions picked for the comment come from the panel. With no panel, null is passed and
        // no content meta is built.
        List<ContactsInfo> atContactsList = fragment == null ? null : fragment.getAtContactsList();
        AppUtil.startTask(new CommitTask(text, atContactsList), new Void[0]);
        PingBackUtil.JsonToString(new PingBackBean("011730001", "", "01121", ""), this);
    }

    private void afterCommit(List<ContactsInfo> atContactsList) {
        // Closes the panel, toggles the bar back, clears the saved draft and the mention list, and
        // resets the reply target and level to a top-level comment.
        hideFragment();
        showOrHideMenuBar();
        ArticleCommentBarNew.clearText(this);
        if (atContactsList != null) {
            atContactsList.clear();
        }
        comdel = null;
        if (fragment != null) {
            fragment.setCommentLvl(1);
        }
    }

    /**
     * Posts one comment with a loading dialog shown. The reply target is fixed at construction, so
     * afterCommit clearing comdel does not affect a task that is still running.
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
        private final String content;
        private final List<ContactsInfo> atContactsList;
        private final CommentModel reply;
        private String contentMeta = "";
        private DialogFragment dialog;

        CommitTask(String content, List<ContactsInfo> atContactsList) {
            this.content = content;
            this.atContactsList = atContactsList;
            this.reply = comdel;
        }

        @Override
        protected void onPreExecute() {
            dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... params) {
            // The content meta stays "" when no mention list was given.
            if (atContactsList != null) {
                contentMeta = StringUtil.getContentMeta(atContactsList, content);
            }
            String nickName = VivaApplication.getUser(ArticleActivity.this).getmUserInfo().getNickName();
            String title = mNewsModel == null || mNewsModel.getNewsMeta() == null ? ""
                    : mNewsModel.getNewsMeta().getTitle();
            String source = mSource == null ? "" : mSource;
            // Without a reply target, or for a level-1 target, the comment goes on the article.
            if (reply == null || reply.lvl == 1) {
                // A top-level comment targets the article id with level 1, reply uid 0 and empty
                // reply name and id.
                return new HttpHelper().commitComment(mArticleId, String.valueOf(mArticleType), nickName, content,
                        title, "", "", source, 1, mTagId, 0, "", "", contentMeta);
            }
            // A reply targets the reply model's fsid and keeps its level, uid, name and id.
            return new HttpHelper().commitComment(reply.fsid, String.valueOf(mArticleType), nickName, content,
                    title, "", "", source, reply.lvl, mTagId, reply.uid, reply.name, reply.id, contentMeta);
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            // The dialog is dismissed with state loss allowed, because the result may arrive after
            // the state has been saved.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            // On code 0 the new comment id returned by the server goes to the page, the input is
            // reset, and the shown count grows by one.
            if (result != null && result.getCode() == 0) {
                loadAppToH5(result.getData(), content, contentMeta, reply);
                afterCommit(atContactsList);
                setCommentCount(countn + 1);
            } else if (result != null && result.getCode() == -1605) {
                afterCommit(atContactsList);
                ToastUtils.instance().showTextToast(R.string.commentbanned);
            } else if (result != null && result.getCode() == -1611) {
                afterCommit(atContactsList);
                ToastUtils.instance().showTextToast(R.string.commentcannot);
            } else {
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }
        }
    }

    /** 把刚发出的评论交给页面显示 */
    private void loadAppToH5(String commentId, String content, String contentMeta, CommentModel reply) {
        // Builds the JSON that the page uses to show the new comment. It is URL-encoded before it
        // is handed to the web view.
        try {
            JSONObject json = new JSONObject();
            json.put("id", commentId);
            json.put("content", content);
            json.put("contentMeta", contentMeta);
            json.put("uid", Login.getLoginId(this));
            json.put("nickName", VivaApplication.getUser(this).getmUserInfo().getNickName());
            json.put("headIcon", VivaApplication.getUser(this).getmUserInfo().getUser_image());
            // A top-level comment is sent as level 1 and has no reply fields.
            json.put("lvl", reply == null ? 1 : reply.lvl);
            if (reply != null) {
                json.put("replyId", reply.id);
                json.put("replyUid", reply.uid);
                json.put("replyName", reply.name);
            }
            mWebView.loadAppToH5(URLEncoder.encode(json.toString(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 打开全部评论 */
    public void intentToComment(boolean updataData) {
        // An empty title is used until the article data has arrived.
        String title = mNewsModel == null || mNewsModel.getNewsMeta() == null ? ""
                : mNewsModel.getNewsMeta().getTitle();
        // newModel carries the comments preloaded by HttpCountTask, which may still be empty.
        CommentActivity.invoke(this, mArticleId, String.valueOf(mArticleType), "01121", title, mTagId,
                newModel, 1, updataData);
    }

    // ------------------------------------------------------------------ 分享、收藏

    /**
     * 分享文章。isFromThreeButton 为 true 时直接分享到 index 所指的平台（更多区域的三个按钮），
     * 否则打开分享面板。有分享图时先把图取到本地。
     */
    public void share(boolean isFromThreeButton, int index) {
        // Sharing needs the article data. Before onSucceed, a failure toast is shown instead.
        if (mNewsModel == null || mNewsModel.getNewsMeta() == null) {
            ToastUtils.instance().showTextToast(this, R.string.share_fail);
            return;
        }
        // The image chosen by the web view is preferred, then the article's own image. With
        // neither, the share goes ahead with no picture.
        String imageUrl = mWebView.getShareUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = mNewsModel.getNewsMeta().getImg();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            AppUtil.startTask(new LoadSharePicTask(isFromThreeButton, index), imageUrl);
        } else {
            intentToShare(null, null, isFromThreeButton, index);
        }
    }

    /**
     * Downloads the share image in the background and then continues with intentToShare, passing
     * both the local path and the original address.
     */
    private class LoadSharePicTask extends AsyncTask<String, Void, String> {
        private final boolean isFromThreeButton;
        private final int index;
        private String imageUrl;

        LoadSharePicTask(boolean isFromThreeButton, int index) {
            this.isFromThreeButton = isFromThreeButton;
            this.index = index;
        }

        @Override
        protected String doInBackground(String... params) {
            // The address is kept so onPostExecute can pass it on together with the path it was
            // downloaded to.
            imageUrl = params[0];
            return new HttpHelper().getArticlePic(imageUrl, true);
        }

        @Override
        protected void onPostExecute(String path) {
            // After finish, the download result is dropped and nothing is shared.
            if (!isfinish) {
                intentToShare(path, imageUrl, isFromThreeButton, index);
            }
        }
    }

    private void intentToShare(String picPath, String imageUrl, boolean isFromThreeButton, int index) {
        // Relies on mNewsModel and its meta being non-null, which share checks before it starts
        // this path.
        NewsMeta meta = mNewsModel.getNewsMeta();
        ShareModel model = new ShareModel(ShareModel.SHARE_TYPE_ARTICLE);
        model.setId(mArticleId);
        model.setType(String.valueOf(mArticleType));
        model.setTagId(mTagId);
        model.title = meta.getTitle() == null ? "" : meta.getTitle();
        model.content = VivaApplication.config.adShareDefaultContent;
        model.picPath = picPath == null ? "" : picPath;
        model.imageUrl = imageUrl == null ? "" : imageUrl;
        // The link is the share URL, else the article URL, else the loading address from getUrl.
        String link = !TextUtils.isEmpty(meta.getShareUrl()) ? meta.getShareUrl()
                : (!TextUtils.isEmpty(meta.getUrl()) ? meta.getUrl() : getUrl());
        // Drops the "#" fragment, so the font and background values from getUrl do not end up in
        // the shared link.
        int cut = link.indexOf('#');
        if (cut >= 0) {
            link = link.substring(0, cut);
        }
        // For example, "…/article/123?type=1&w=540" with the fragment removed becomes
        // "…&installversion=V&id=123&type=1&action=101&share=true", where V is sVersion.
        model.link = link + (link.contains("?") ? "&" : "?") + "installversion=" + VivaApplication.sVersion
                + "&id=" + mArticleId + "&type=" + mArticleType + "&action=101&share=true";
        // The three buttons in the more fragment share straight to the platform at index. The menu
        // opens the full share panel.
        if (isFromThreeButton) {
            CommonUtils.share(model, this, index);
        } else {
            ChShareModel chShare = new ChShareModel(model.link, model.imageUrl, model.title, model.content,
                    model.getId(), model.getType(), model.getTagId());
            new ChShareUtil().doShare(this, chShare);
        }
        // Reported on both paths, as soon as the share is handed off.
        new HttpHelper().reportShare(mArticleId, mArticleType, mTagId);
    }

    private void collect() {
        // Collecting is refused when the author's uid is non-zero and equals the logged-in id.
        if (mNewsModel != null && mNewsModel.getNewsMeta().getUid() != 0
                && mNewsModel.getNewsMeta().getUid() == Login.getLoginId(this)) {
            ToastUtils.instance().showTextToast(this, R.string.article_unable_collect);
            return;
        }
        // The target state is the opposite of the current state. The menu's state is read again
        // after handleCollect to decide whether the reward is shown.
        boolean isChecked = !mMenuCollect.isCollected();
        CommonUtils.handleCollect(this, mMenuCollect, isChecked, mArticleId, String.valueOf(mArticleType),
                getSupportFragmentManager(), true, 1, mTagId, true);
        if (mMenuCollect.isCollected()) {
            if (mGoldNum != null) {
                mGoldNum.setText("+1");
                mExpNum.setText("+1");
            }
            showArticleAnimation(CommonUtils.CommonAction.common_collect);
        }
        // Submits the recorded collection changes in the background whenever there is a network
        // connection.
        commitCollectList(this);
    }

    // ------------------------------------------------------------------ 设置

    @Override
    public void onBackGroundChange(int background) {
        // The page and the native views are both recolored, using the same theme colors that
        // getUrl appends.
        if (mWebView != null) {
            mWebView.loadUrl("javascript:changeBackground('" + CommonUtils.getArticleThemeBackGroundColor(this) + "')");
        }
        setThemeColor();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sends a pingback, then finish, which also writes the heat back and may open the interest
        // page.
        if (id == R.id.article_menu_back) {
            PingBackUtil.JsonToString(new PingBackBean("011210002", "", "01121", ""), this);
            finish();
        } else if (id == R.id.discover_net_error_image || id == R.id.discover_net_error_flush_text) {
            // The retry reloads the web view and then runs loadArticle again, which resets the
            // state and rebuilds the bridge.
            if (NetworkUtil.isNetConnected(this)) {
                mWebView.reloadWebView();
                loadArticle();
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
        } else if (id == R.id.article_menu_setting) {
            if (isContentLoaded(this, mContentState)) {
                ArticleSettingFragment.showSettingPanel(true, getSupportFragmentManager(), this, TAG);
            }
        } else if (id == R.id.article_menu_share) {
            // Share and collect first require the article data, then a network connection. Collect
            // also requires a login and opens the login flow otherwise.
            if (!isContentLoaded(this, mContentState)) {
                return;
            }
            if (!NetworkUtil.isNetConnected(this)) {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
                return;
            }
            share(false, -1);
        } else if (id == R.id.article_menu_collect) {
            if (!isContentLoaded(this, mContentState)) {
                return;
            }
            if (!NetworkUtil.isNetConnected(this)) {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
                return;
            }
            if (!LoginUtil.isLogin(this)) {
                LoginUtil.loginMethod(this);
            } else {
                collect();
            }
        } else if (id == R.id.article_menu_comment) {
            // Commenting checks the content state and the login but not the network. A failed post
            // shows the failure toast in CommitTask.
            if (!isContentLoaded(this, mContentState)) {
                return;
            }
            if (!LoginUtil.isLogin(this)) {
                PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01121", "01101"), this);
                LoginUtil.loginMethod(this);
            } else {
                initCommentFragment(null);
                showOrHideMenuBar();
            }
        } else if (id == R.id.article_menu_count) {
            if (!isContentLoaded(this, mContentState)) {
                return;
            }
            // Opens the comment list without asking it to update its data.
            intentToComment(false);
        }
    }

    // ------------------------------------------------------------------ 生命周期

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is restored only when the comment panel is closed and the video is not full
        // screen. The reward views are reset so a finished animation does not stay on screen.
        if (isHide && mMenuBar != null && !VideoHelper.isDetailPageFullScreen) {
            mMenuBar.setVisibility(View.VISIBLE);
        }
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full-screen video, Back leaves full screen and consumes the key instead of closing
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && VideoHelper.isDetailPageFullScreen && mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // An open comment panel is closed first, and the next Back closes the activity.
        if (fragment != null && !isHide) {
            hideFragment();
            showOrHideMenuBar();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 with RESULT_OK shows the topic_tuijian toast. Result code 100 carries
        // contacts picked for @-mentions.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                ToastUtils.instance().showTextToast(this, R.string.topic_tuijian);
            }
        } else if (resultCode == 100 && data != null) {
            // Contacts picked for @ mentions in the comment being written.
            Serializable serializable = data.getSerializableExtra("selected_contacts");
            // The picked contacts are only applied while the comment panel exists.
            if (serializable != null && fragment != null) {
                @SuppressWarnings("unchecked")
                List<ContactsInfo> list = (List<ContactsInfo>) serializable;
                fragment.setCommentText(list);
            }
        }
    }

    @Override
    public void finish() {
        // Set before anything else, so the async callbacks that check isfinish ignore results that
        // arrive from now on.
        isfinish = true;
        quitArticleActivity();
        // Only a push open that began while the app was not running goes on to the interest page.
        // Both flags are cleared, so a second call does not open it again.
        if (isFromPush && !TextUtils.isEmpty(fromAction)) {
            isFromPush = false;
            fromAction = null;
            InterestPageFragmentActivity.invokeFromOdp(this);
        }
        // The saved drafts of both comment inputs are cleared after super.finish.
        super.finish();
        ArticleCommentBarNew.clearText(this);
        CommentActivity.clearUserInput(this);
    }

    /** 把页面上的热度写回打开它的条目 */
    private void quitArticleActivity() {
        // The heat is written back only when the intent's item and the stored item have the same
        // id and the article data has arrived. mOrgItem is cleared in every case, so the next
        // article starts without one.
        if (mChangeItem != null && mOrgItem != null && mChangeItem.getId() == mOrgItem.getId()
                && mNewsModel != null) {
            mOrgItem.setHot(mNewsModel.getHot());
        }
        mOrgItem = null;
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in onCreate and stops any page still loading.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTextSizeReceiver);
        unregisterReceiver(mAniReceiver);
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        fragment = null;
        super.onDestroy();
    }

    /**
     * Listens for the share action broadcast and shows the share reward.
     */
    public class ArticleAnimationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("share_ani_action".equals(intent.getAction()) && mGoldNum != null) {
                // Share rewards are shown as +3, while collecting shows +1.
                mGoldNum.setText("+3");
                mExpNum.setText("+3");
                showArticleAnimation(CommonUtils.CommonAction.common_share);
            }
        }
    }

    /**
     * Loads the comment count and the first comments in the background. The items are kept in
     * newModel and the total goes to the menu.
     */
    private class HttpCountTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            return new HttpHelper().getCommentList(mArticleId, String.valueOf(mArticleType), "1", "3", 3);
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            // Results arriving after finish are dropped.
            if (isfinish) {
                return;
            }
            int count = 0;
            // A null result or null data leaves the current count and newModel unchanged.
            if (result != null && result.getData() != null) {
                count = result.getData().getCommentCount();
                newModel.setListNewModelItems(result.getData().getListNewModelItems());
                setCommentCount(count);
            }
        }
    }

    // ------------------------------------------------------------------ 静态入口

    /**
     * 内容（文章数据）是否已到达；未到达时提示并返回 false，调用方据此忽略设置、分享、收藏等操作。
     */
    public static boolean isContentLoaded(Context context, int contentState) {
        // State 4 means the article data has arrived. State 3 shows the network toast and states 1
        // and 2 show the wait toast; every state except 4 returns false.
        if (contentState == 4) {
            return true;
        }
        if (contentState == 3) {
            ToastUtils.instance().showTextToast(context, R.string.network_not_available);
        } else {
            ToastUtils.instance().showTextToast(context, R.string.wait_loading_content);
        }
        return false;
    }

    /** 在后台提交本地记下的收藏变更 */
    public static void commitCollectList(final Context context) {
        // Nothing is submitted with a null context or without a network connection.
        if (context == null || !NetworkUtil.isNetConnected(context)) {
            return;
        }
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                // The application context is used inside the runnable, so the background work does
                // not depend on the caller.
                CollectionUtil.submitCollect(context.getApplicationContext());
            }
        });
    }

    /**
     * Builds the launch intent and, as a side effect, stores item in the static mOrgItem. This
     * happens even when the intent is never started.
     */
    public static Intent genIntent(Context context, String articleId, int type, boolean artificial, String source,
            String tagId, VivaVideo video, String fileUrl, boolean switchDetail, TopicItem item, boolean fromInfo,
            String tagType) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra(KEY_ID, articleId);
        // The type is stored as an int. readIntent reads it through the getIntExtra path.
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_TAGID, tagId);
        intent.putExtra("artificial", artificial);
        intent.putExtra("source", source);
        intent.putExtra("video", video);
        intent.putExtra("fileurl", fileUrl);
        intent.putExtra("switchDetail", switchDetail);
        intent.putExtra("topic_item", item);
        intent.putExtra("fromInfo", fromInfo);
        intent.putExtra("tagType", tagType);
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Kept so the heat can be written back to the same object on close.
        mOrgItem = item;
        return intent;
    }

    public static void invoke(Context context, String articleId, int type, boolean artificial, String source,
            String tagId, VivaVideo video, String fileUrl, boolean switchDetail, TopicItem item, boolean fromInfo,
            String tagType) {
        // A null context starts nothing and leaves mOrgItem unchanged.
        if (context == null) {
            return;
        }
        context.startActivity(genIntent(context, articleId, type, artificial, source, tagId, video, fileUrl,
                switchDetail, item, fromInfo, tagType));
    }

    public static void invoke(Context context, String articleId, int type, boolean artificial, String source,
            String tagId, TopicItem item, String fileUrl, String tagType) {
        // Defaults: no video, no switch from a playing list item, and fromInfo true.
        invoke(context, articleId, type, artificial, source, tagId, null, fileUrl, false, item, true, tagType);
    }

    public static void invoke(Context context, String articleId, int type, boolean artificial, String source,
            String tagId, String tagType) {
        // Also passes no topic item and no fileurl, so the address is built from the id and type.
        invoke(context, articleId, type, artificial, source, tagId, null, null, false, null, true, tagType);
    }

    /** 由文集/视频条目（Article）打开：id 为文章 id，地址取 article 的 url；视频文章带上播放信息 */
    public static void invoke(Context context, Article article, String articleId) {
        // The video object is only built for type 4 with a non-empty video URL.
        if (article == null) {
            return;
        }
        VivaVideo video = null;
        if (article.getType() == 4 && !TextUtils.isEmpty(article.getVideoUrl())) {
            video = new VivaVideo();
            video.videoTitle = article.getTitle();
            video.videoSource = article.getVideoUrl();
            video.videoCoverUrl = article.getImg();
        }
        // Type 0 is opened as type 1, while the tag type keeps the raw type, so it stays "0".
        invoke(context, articleId, article.getType() == 0 ? 1 : article.getType(), false, "", "", video,
                article.getUrl(), false, null, true, String.valueOf(article.getType()));
    }
}
