/*
 * Shows a profile page for a person or a media account: a collapsible header (cover image, avatar,
 * name, counts, summary, optional tabs) sits above a ViewPager of fragments, and the profile data
 * is fetched in the background and bound by setUserInfoView. Touches caught by the
 * TouchInterceptionFrameLayout move the whole container through its translationY, between 0 (fully
 * open) and -getFlexibleSpace() (collapsed). A downward pull at 0 stretches the cover instead. On
 * release an OverScroller fling is stepped by updateLayout, which reposts itself on tipHandler
 * until the scroller stops. updateFlexibleSpace swaps the open header for a compact title bar once
 * the cover's bottom edge comes within 15dp of the top. Header sizes are measured in a
 * global-layout callback, and the first run of that callback triggers loadUserInfo. EventBus
 * events, image uploads, follow requests and a CommentFragment input then update the shown data
 * while the page is open.
 */
package viva.ch.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.github.ksoichiro.android.observablescrollview.TouchInterceptionFrameLayout;
import com.nineoldandroids.view.ViewHelper;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.ReportActivity;
import viva.ch.activity.VPlayerGalleryActivity;
import viva.ch.app.VivaApplication;
import viva.ch.bean.ContactsInfo;
import viva.ch.db.DAOFactory;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.fragment.CommentFragment;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.CommentModel;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.adapter.PersonalHomePageAdapter;
import viva.ch.mine.bean.CommentBean;
import viva.ch.mine.bean.EventData;
import viva.ch.mine.fragment.PersonalAlbumSetFragment;
import viva.ch.mine.fragment.PersonalArticleFragment;
import viva.ch.mine.fragment.PersonalDynamicFragment;
import viva.ch.mine.interf.LoadHeaderListener;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DataTools;
import viva.ch.util.DeviceUtil;
import viva.ch.util.FileUtils;
import viva.ch.util.LoginUtil;
import viva.ch.util.MD5Util;
import viva.ch.util.PicChooseUtil;
import viva.ch.util.ScreenUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.VideoHelper;
import viva.ch.widget.ArticleCommentBarNew;
import viva.ch.widget.CustomCircleImageView;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.slidingtab.SlidingTabLayout;

/*
* 个人主页
* */

public class PersonalHomePageActivity extends BaseFragmentActivity implements View.OnClickListener,
        ObservableScrollViewCallbacks, PicChooseUtil.onCompressCompletedListener, LoadHeaderListener {
    /**
     * Passed as the tag argument to ShareMenuFragment.newInstance in share().
     */
    private static final String TAG = "PersonalHomePageAmctivity";
    /**
     * Sex codes compared against meUserInfo.getSex() in setSex; a value outside 0..5 matches no
     * case and leaves the previous icon in place.
     */
    public static final int ME_INFO_SEX_WOMAN = 0x0;// 女
    public static final int ME_INFO_SEX_MAN = 0x1;// 男
    public static final int ME_INFO_SEX_ET = 0x2;// 外星生物
    public static final int ME_INFO_SEX_CAT = 0x3;// 喵星生物
    public static final int ME_INFO_SEX_DOG = 0x4;// 汪星生物
    public static final int ME_INFO_SEX_SECRET = 0x5;// 保密
    // 改头像相关变量
    private static final int GET_HEAD_ICON_CODE = 0x0;// 改头像-传入结果
    /**
     * The four request codes 0..3 tell onActivityResult which step of the pick, crop, compress
     * flow has returned, so they must stay distinct from one another.
     */
    private static final int CROP_HEAD_ICON_CODE = 0x1;// 改头像-裁剪结果

    /**
     * Used as both the width and the height of the avatar crop output (150 by 150), and as the
     * compress width.
     */
    private static final int HEAD_ICON_OUTPUT_X = 150;// 设置头像时的高
    // 改背景图相关变量
    private static final int GET_BACKGROUND_FROM_ALBUM_CODE = 0x2;// 传送背景图片
    private static final int CROP_BACKGROUND_CODE = 0x3;// 改背景图-裁剪结果
    private static final int INVALID_POINTER = -1;
    /**
     * Background crop output is 720 by 366; the crop aspect passed is the screen width against
     * width * 366 / 720.
     */
    private static final int BACKGROUND_WIDTH = 720;// 背景图宽
    private static final int BACKGROUND_HEIGTH = 366;// 背景图高
    /**
     * Caps how far the compact-title avatar shrinks: its scale is 1 minus at most 0.7, so it never
     * drops below 0.3.
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.7f;
    // FrameLayout
    private FrameLayout.LayoutParams llUserInfoParams;
    /**
     * These layout params are fetched once in initView and then edited in place by
     * setAllLayoutParamsAndSetListener, setLayoutParams and onEvent, rather than being replaced.
     */
    private FrameLayout.LayoutParams lineParams;
    private FrameLayout.LayoutParams slidingTabLayoutParams;
    private LinearLayout.LayoutParams userDescParams;
    // motion相关变量
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Only computes positions over time; updateLayout reads getCurrY on each posted step and
     * applies it as the container translation.
     */
    private OverScroller mScroller;
    /**
     * Obtained on the first touch down and cleared on later downs; it still holds the last
     * gesture's samples when onResume reuses it, and it is recycled in onDestroy.
     */
    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity;
    /**
     * Touch slop used in shouldInterceptTouchEvent to leave clearly horizontal swipes to the
     * ViewPager.
     */
    private int mSlop;
    // 适配器&Fragment
    private PersonalHomePageAdapter mPagerAdapter;
    /**
     * The container whose translationY stands for the header scroll position: 0 is fully open and
     * -getFlexibleSpace() is fully collapsed.
     */
    private TouchInterceptionFrameLayout mInterceptionLayout;
    /**
     * For example, a screen 1080 px wide gives 1080 * 183 / 360 = 549 px.
     */
    private int mCoverImageHeight;// 封面图片的高度
    /**
     * Stays 0 until the global-layout callback measures llUserInfo; it is then used as the pager's
     * top padding and as the tab and line top margins.
     */
    private int mFlexibleSpaceHeight;// 头部区域组件的高度（封面+个人、媒体简介+tab）
    private int mDistanceBetweenUserAndBg;// 个人、媒体简介和背景图之间的距离
    private int mLineTopMargin;// 分割线上边距
    private int mUserHeight;// 用户相关组件的高度(个人、媒体简介)
    private int mTabHeight;//tab高度
    /**
     * The container translation at touch down; onMoveMotionEvent offsets each velocity sample by
     * how far the container has moved since then, because the event coordinates are relative to
     * the moving layout.
     */
    private float mBaseTranslationY;
    /**
     * Set once a gesture is claimed for the header, so that the horizontal-swipe check stops
     * releasing it partway through; it is reset on release.
     */
    private boolean mScrolled;
    /**
     * Translation snapshot taken when a tab is selected; updateLayout compares it with the settled
     * translation to decide whether the other tabs should reset their lists.
     */
    private float headerViewScrollDistance;
    /**
     * Index of the selected tab, which updateLayout skips when it resets the other tabs.
     */
    private int currentFragmentPosition;
    // 头/背景更换相关工作
    private ImageView mImageView;
    private ImageView moreBtn;
    private TextView tvChangeBackground;
    // 传递过来的值
    private Bundle bundle;
    /**
     * Set to userId only for userType 20 with isZiMeiTi; order and subscribeOther then use it with
     * type 10 in place of the loaded uid.
     */
    private int changduhaoId;
    /**
     * Read from the extras, then replaced by the uid returned from the server in setUserInfoView.
     */
    private int userId;
    private boolean isZiMeiTi;
    /**
     * 2 and 20 each get their own adapter, tab visibility and follow path; any other value gets
     * the default adapter and no tab height.
     */
    private int userType;

    /**
     * Remembers whether the compact title is showing, so that onConfigurationChanged can restore
     * it when returning to portrait.
     */
    private boolean isShowTopTile;
    private View mOverlayView;
    /**
     * Null until the first successful loadUserInfo; click handlers, share, subscribeOther and
     * onEvent all check it before use.
     */
    private MeUserInfo meUserInfo;
    // 用户信息组件
    private ImageView backBtn;

    private CustomCircleImageView userHeaderIcon;
    private CustomCircleImageView topUserHeaderIcon;
    private TextView userName;
    private TextView topUserName;
    private LinearLayout llUserInfo;
    private TextView userDesc;
    private TextView userSubscribeCount;
    private TextView userSubscribeCountText;
    private TextView userReaderCount;
    private ImageView userSub;
    private TextView userReaderCountText;
    private View topTitleLine;
    private FrameLayout pagerWrapper;
    private View line;
    private SlidingTabLayout slidingTabLayout;
    private LinearLayout topTitle;
    private RelativeLayout userInfoLayout;
    private RelativeLayout top_title_bar;
    private View llLoading;
    /**
     * Copied from the loaded profile for use in share().
     */
    private String mNickname;
    private String mHeadIconUrl;
    /**
     * Saved by sendComment; objectType is sent with the comment and groupPosition is handed to
     * PersonalDynamicFragment.parseResult.
     */
    int groupPosition;
    int objectType;
    /**
     * Recreated on every copyUserComment call and set to null once any of its options dismisses
     * it.
     */
    private Dialog mPromptDialog;
    /**
     * Null until the first comment input is opened; canBack sets it back to null, so the next
     * reply builds a new fragment.
     */
    CommentFragment fragment = null;

    /**
     * Taken from the loaded profile and passed to every GlideUtil.loadCustomUserImg call for the
     * avatars.
     */
    private int mUserLoginType;
    // 个人信息
    private ViewPager mPager;
    private ImageView userSex;

    private int mPosition;
    /**
     * -1 means no profile has been loaded yet, and subscribeOther ignores taps in that state; 1
     * means followed, and any other value means not followed.
     */
    private int mSubscribe = -1;
    // 是否为自己
    private boolean mIsSelf = true;
    /**
     * True while the comment input is hidden; showFragment acts only when it is true, and canBack
     * and hideFragment act only when it is false.
     */
    boolean isHide = true;
    /**
     * Created during field initialisation on the main thread, so it runs there; it shows toast
     * text from showTipMessage, which upload callbacks call, and it carries the posted
     * updateLayout steps.
     */
    private Handler tipHandler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            // Only showTipMessage sends messages here, always with a String in obj; posted
            // Runnables run directly and never reach handleMessage.
            String message = (String) msg.obj;
            ToastUtils.instance().showTextToast(message);
        }
    };

    /**
     * Lets only the first global-layout pass call loadUserInfo; setUserInfoView registers the
     * layout callback again, and without this flag each load would start another load.
     */
    private boolean isFirst = true;
    /**
     * Set by the summary-change event; the next onResume uses it to re-run the settle animation,
     * because the header height may have changed.
     */
    private boolean isRefreshIntro = false;
    /**
     * Built the first time the owner taps the more button, then reused.
     */
    private PopupWindow mMorePopupWindow;

    /**
     * Decides which drags move the header and turns down, move and up events into header
     * translation, cover stretch and fling.
     */
    private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
        // Y of the touch down in the container's coordinates; onMoveMotionEvent measures the pull
        // distance for the cover stretch from it.
        float downY = 0;

        @Override
        public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
            // A drag that is past the slop and more horizontal than vertical goes to the children
            // (the ViewPager), unless a header drag has already begun in this gesture.
            if (!mScrolled && mSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
                return false;
            }
            Scrollable s = getCurrentScrollable();
            if (s == null) {
                mScrolled = false;
                return false;
            }
            // Don't scroll the header layout if the current fragment's scroll offset is more than 0
            if (s.getCurrentScrollY() > 0) {
                mScrolled = false;
                return false;
            }
            // Opening is any downward drag, since the translation is always at most 0; closing is
            // an upward drag while the header is not yet fully collapsed. For example, with
            // flexible space 600 and translation -600, an upward drag is refused and the list
            // scrolls instead.
            int flexibleSpace = getFlexibleSpace();
            int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
            boolean swipingToOpen = 0 < diffY && translationY <= 0;
            boolean swipingToClose = diffY < 0 && -flexibleSpace < translationY;
            if (swipingToClose || swipingToOpen) {
                mScrolled = true;
                return true;
            }
            mScrolled = false;
            return false;
        }

        @Override
        public void onDownMotionEvent(MotionEvent ev) {
            // A new touch stops any running fling, so the finger takes over from the current
            // position.
            downY = ev.getY();
            mActivePointerId = ev.getPointerId(0);
            mScroller.forceFinished(true);
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            } else {
                mVelocityTracker.clear();
            }
            // Records where the container stood at touch down, for the offset applied to velocity
            // samples while moving.
            mBaseTranslationY = ViewHelper.getTranslationY(mInterceptionLayout);
            mVelocityTracker.addMovement(ev);
        }

        @Override
        public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
            int flexibleSpace = getFlexibleSpace();
            // Clamps the new translation to [-flexibleSpace, 0]; for example, -100 plus diffY 30
            // gives -70, and any diffY below -500 from -100 with flexible space 600 stops at -600.
            float translationY = ScrollUtils.getFloat(ViewHelper.getTranslationY(mInterceptionLayout) + diffY, -flexibleSpace, 0);
            // The cover stretch applies only while the header is fully open; setLayoutParams
            // ignores upward pulls because the height must grow past the default.
            if (translationY == 0) { //设置头/背景移动
                if (ev.getY() - downY > 0) {
                    // 手势下滑状态之关闭播放器
                    if (getCurrentFragment() != null && getCurrentFragment() instanceof PersonalArticleFragment) {
                        ((PersonalArticleFragment) getCurrentFragment()).closePlayer();
                    }
                }
                setLayoutParams((int) (ev.getY() - downY), false);
            }
            // A history-free copy is shifted by how far the container has moved since touch down,
            // so the tracker measures the finger's movement on screen.
            MotionEvent e = MotionEvent.obtainNoHistory(ev);
            e.offsetLocation(0, translationY - mBaseTranslationY);
            mVelocityTracker.addMovement(e);
            updateFlexibleSpace(translationY);
            // Closes the article tab's player once that fragment reports the video scrolled out of
            // view.
            if (getCurrentFragment() instanceof PersonalArticleFragment && ((PersonalArticleFragment) getCurrentFragment()).isScrollToScreenOuter()) {
                ((PersonalArticleFragment) getCurrentFragment()).closePlayer();
            }
        }

        @Override
        public void onUpOrCancelMotionEvent(MotionEvent ev) {
            // Releasing the finger always snaps the cover back to its normal size first.
            mScrolled = false;
            setLayoutParams(0, true);
            if (mVelocityTracker == null) {
                return;
            }
            // Velocity in pixels per second, capped at the system maximum; the fling starts from
            // the current translation and is bounded to [minY, 0] vertically.
            mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
            mActivePointerId = INVALID_POINTER;
            mScroller.forceFinished(true);
            int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
            int baseTranslationY = 0;
            int minY = -getFlexibleSpace();
            baseTranslationY = translationY;
            int start = baseTranslationY;
            mScroller.fling(0, start,
                    0, velocityY, 0, 0, minY, 0);

            // Posted rather than called, so each updateLayout step runs on a later pass of the
            // main loop while the scroller advances in between.
            tipHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; the zero transition animations
        // make the page appear without any animation.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_home_page);
        // Matched by unregister in onDestroy; onEvent receives profile edits and follow changes
        // while the page is alive.
        EventBus.getDefault().register(this);
        // initData must run first, because initView branches on userType and passes bundle, userId
        // and isZiMeiTi to the adapter.
        initData();   //获取intent传递过来的参数
        initView();
    }

    // 从intent中获取的参数
    private void initData() {
        // With no intent or no extras, userType stays 0 and mIsSelf stays true, so the page is set
        // up with the default adapter.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // The default adapter is chosen whenever the key is missing, since the value then defaults
        // to 0.
        userType = bundle.getInt("userType", 0);
        isZiMeiTi = bundle.getBoolean("isZiMeiTi");
        mPosition = bundle.getInt("position");
        // Types 0 and 10 read no id, so userId stays 0 until setUserInfoView replaces it with the
        // loaded uid.
        switch (userType) {
            case 0://表示个人
                break;
            case 2://表示零售媒体
                userId = bundle.getInt("subid");
                int subtype = bundle.getInt("subtype");
                int subuserid = bundle.getInt("userid");
                // The Subscription is stored back into the same bundle under "subscription_key",
                // and initView passes that bundle to the type-2 adapter.
                Subscription subscription = VivaApplication.getUser(PersonalHomePageActivity.this).newSubscription(userId, subtype, subuserid);
                bundle.putSerializable("subscription_key", subscription);
                mIsSelf = false;
                break;
            case 10:
                break;
            case 20://表示畅媒体
                userId = bundle.getInt("user_id", 0);
                //判断是否是当前登录的Id
                mIsSelf = userId == Login.getLoginId(this);
                // Only for the isZiMeiTi variant does the same id also serve as changduhaoId for
                // follow requests.
                if (isZiMeiTi) {
                    changduhaoId = userId;
                }
                break;
        }
    }

    // 初始化控件
    private void initView() {
        // Views are looked up once here; the back and more buttons get this activity as their
        // click listener, and onClick dispatches by id.
        backBtn = (ImageView) findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);

        moreBtn = (ImageView) findViewById(R.id.more_or_share_button);
        moreBtn.setOnClickListener(this);

        // The compact title and its divider start hidden; updateFlexibleSpace shows them once the
        // header is collapsed.
        topTitleLine = findViewById(R.id.top_title_line);
        topTitleLine.setVisibility(View.GONE);
        topTitle = (LinearLayout) findViewById(R.id.top_title);
        topTitle.setVisibility(View.GONE);

        top_title_bar = (RelativeLayout) findViewById(R.id.top_title_bar);
        topUserHeaderIcon = (CustomCircleImageView) findViewById(R.id.top_user_head_icon);
        topUserName = (TextView) findViewById(R.id.top_user_name);

        llUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
        userInfoLayout = (RelativeLayout) findViewById(R.id.rl_user_info);
        userName = (TextView) findViewById(R.id.user_name);
        userHeaderIcon = (CustomCircleImageView) findViewById(R.id.user_head_icon);
        userSex = (ImageView) findViewById(R.id.user_sex);
        // The sex icon is display-only.
        userSex.setClickable(false);
        userSub = (ImageView) findViewById(R.id.sub_btn);
        userDesc = (TextView) findViewById(R.id.user_desc);
        userSubscribeCount = (TextView) findViewById(R.id.tv_activity_personal_home_page_subscribe_count);
        userSubscribeCountText = (TextView) findViewById(R.id.tv_activity_personal_home_page_subscribe_count_text);
        userReaderCount = (TextView) findViewById(R.id.tv_activity_personal_home_page_reader_count);
        userReaderCountText = (TextView) findViewById(R.id.tv_activity_personal_home_page_reader_count_text);
        llLoading = findViewById(R.id.ll_activity_personal_home_page_loading);

        mImageView = (ImageView) findViewById(R.id.image);
        tvChangeBackground = (TextView) findViewById(R.id.tv_activity_personal_home_page_change_background);
        mOverlayView = findViewById(R.id.overlay);
        mImageView.setOnClickListener(this);
        mOverlayView.setOnClickListener(this);

        // Must be read before the first global-layout callback, because getFlexibleSpace subtracts
        // it.
        mTopTitleHeight = getResources().getDimensionPixelSize(R.dimen.top_title_height);
        mCoverImageHeight = VivaApplication.config.getWidth() * 183 / 360; //设置封面的高度
        line = findViewById(R.id.line);
        pagerWrapper = (FrameLayout) findViewById(R.id.pager_wrapper);
        // The cover gets a fixed height here; setLayoutParams later grows it during a pull and
        // restores this height on release.
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mCoverImageHeight));
        // 根据用户类型设置对应的fragment
        switch (userType) {
            case 2://表示零售媒体
                mTabHeight = 0;
                mPagerAdapter = new PersonalHomePageAdapter(getSupportFragmentManager(), userType, bundle);
                break;
            case 20://表示畅媒体
                //获得当前页面tab的高度
                mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
                mPagerAdapter = new PersonalHomePageAdapter(getSupportFragmentManager(), userId, userType, isZiMeiTi);
                break;
            default://其他类型（如个人）
                mPagerAdapter = new PersonalHomePageAdapter(getSupportFragmentManager());
                break;
        }
        mPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so the other tab
        // fragments keep their views while the header moves.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(mPagerAdapter);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.personal_home_page_tab_indicator, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_cbad5f));
        slidingTabLayout.setDistributeEvenly(true); // 均匀分布
        slidingTabLayout.setTabStripWidth(DataTools.dip2px(this, 44));
        slidingTabLayout.setViewPager(mPager);
        // Only onPageSelected does any work: it snapshots the header translation for updateLayout
        // and, when at least two pages exist, closes the player of the page at index 1 if that
        // page is the article fragment.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                headerViewScrollDistance = ViewHelper.getTranslationY(mInterceptionLayout);
                currentFragmentPosition = position;
                if (mPagerAdapter != null && mPagerAdapter.getCount() >= 2) {
                    Fragment fragment = mPagerAdapter.getItemAt(1);
                    if (fragment != null && fragment instanceof PersonalArticleFragment) {
                        ((PersonalArticleFragment) fragment).closePlayer();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Casts assume these views sit directly in a FrameLayout (userDesc in a LinearLayout),
        // which the layout file must keep true.
        slidingTabLayoutParams = (FrameLayout.LayoutParams) slidingTabLayout.getLayoutParams();
        lineParams = (FrameLayout.LayoutParams) line.getLayoutParams();
        llUserInfoParams = (FrameLayout.LayoutParams) llUserInfo.getLayoutParams();
        userDescParams = (LinearLayout.LayoutParams) userDesc.getLayoutParams();
        mDistanceBetweenUserAndBg = getResources().getDimensionPixelSize(R.dimen.ll_user_info_to_background_image); // 个人、媒体简介和背景图之间的距离
        mUserDescTopMargin = getResources().getDimensionPixelSize(R.dimen.user_desc_top_margin);
        mLineTopMargin = getResources().getDimensionPixelSize(R.dimen.line_margin_top);
        // Places the profile block just below the cover, for example 549 + the gap dimension.
        llUserInfoParams.topMargin = mCoverImageHeight + mDistanceBetweenUserAndBg; // 设置个人信息（头像、用户名、关注数、阅读数）布局距离屏幕顶端的距离
        // 判断页面显示哪些空间
        switch (userType) {
            case 0:
                break;
            case 2:
                slidingTabLayout.setVisibility(View.GONE);
                break;
            case 20:
                slidingTabLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Gives the header an elevation so it draws above the pager content.
        ViewCompat.setElevation(findViewById(R.id.header), getResources().getDimension(R.dimen.toolbar_elevation));

        // Slop and maximum fling velocity come from the device configuration; the scroller uses
        // the application context.
        final ViewConfiguration vc = ViewConfiguration.get(this);
        mSlop = vc.getScaledTouchSlop();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();//返回可以触发fling操作所允许的最大速率
        mInterceptionLayout = (TouchInterceptionFrameLayout) findViewById(R.id.container);//调整弹簧的移动区域
        mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);
        mScroller = new OverScroller(getApplicationContext());
    }

    //设置用户信息控
    // 件的间距,以及响应上下滑动事件
    private void setAllLayoutParamsAndSetListener() {
        // The heights depend on the measured llUserInfo, so they are computed in a global-layout
        // callback rather than in onCreate.
        ScrollUtils.addOnGlobalLayoutListener(mInterceptionLayout, new Runnable() {
            @Override
            public void run() {
                mUserHeight = llUserInfo.getHeight() + mLineTopMargin;//用户模块的高度
                // Example: cover 549 + gap 20 + (profile block 200 + line margin 10) + tabs 120 =
                // 899 px.
                mFlexibleSpaceHeight = mCoverImageHeight + mDistanceBetweenUserAndBg + mUserHeight + mTabHeight;
                // The divider sits at the header bottom, the tabs sit just above it, and the pager
                // is padded so its first item starts below the header.
                lineParams.setMargins(0, mFlexibleSpaceHeight, 0, 0);
                slidingTabLayoutParams.topMargin = mFlexibleSpaceHeight - mTabHeight;
                pagerWrapper.setPadding(0, mFlexibleSpaceHeight, 0, 0);
                // The overlay covers the header down to the top of the tabs.
                mOverlayView.getLayoutParams().height = mFlexibleSpaceHeight - mTabHeight;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
                // The container is taller than the screen by the collapsible distance, so it still
                // fills the screen when translated fully up.
                lp.height = getScreenHeight() + getFlexibleSpace();
                mInterceptionLayout.requestLayout();
                // Reapplies the current translation so the title state and header positions match
                // the new sizes.
                updateFlexibleSpace();
                if (isFirst) {
                    loadUserInfo(mIsSelf);
                    isFirst = false;
                }
            }
        });
    }

    /**
     * Fetches the profile on an io thread and binds it on the main thread; a null result, a
     * non-zero code, missing data or an error all leave the current views unchanged.
     */
    public void loadUserInfo(final boolean ife) {
        Observable.just(isZiMeiTi).map(new Function<Boolean, Result<MeUserInfo>>() {
            @Override
            public Result apply(@NonNull Boolean isZiMeiTi) throws Exception {
                //获取个人页面信息
                return new HttpHelper().getUserInfo(ife, userId, isZiMeiTi);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<MeUserInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Result<MeUserInfo> result) {
                if (result != null && result.getCode() == 0 && result.getData() != null) {
                    meUserInfo = result.getData();
                    setUserInfoView(meUserInfo);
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

    @Override
    protected void onResume() {
        // Re-measures on every resume, because an edit page may have changed the profile texts and
        // so the header height.
        setAllLayoutParamsAndSetListener();
        // After a summary change, repeats the release logic with the tracker's last samples, so
        // the header settles inside the new bounds.
        if (isRefreshIntro) {
            isRefreshIntro = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                mActivePointerId = INVALID_POINTER;
                mScroller.forceFinished(true);
                int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
                int baseTranslationY = 0;
                int minY = -getFlexibleSpace();
                baseTranslationY = translationY;
                int start = baseTranslationY;
                mScroller.fling(0, start, 0, velocityY, 0, 0, minY, 0);

                tipHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout();
                    }
                });
            }
        }
        super.onResume();
    }

    private void setUserInfoView(MeUserInfo meUserInfo) {
        mNickname = meUserInfo.mNickname;
        mHeadIconUrl = meUserInfo.mImgUrl;
        mSubscribe = meUserInfo.getSubscribe();
        // userId and mIsSelf are replaced by the server's uid, so the owner check below follows
        // the loaded profile rather than the extras.
        userId = meUserInfo.getUid();
        mIsSelf = userId == Login.getLoginId(this);
        if (!TextUtils.isEmpty(meUserInfo.mNickname)) {
            // Names longer than 8 characters show their first 7 plus "..", so a 10-character name
            // shows 7; a name of exactly 8 is shown whole.
            if (meUserInfo.mNickname.length() > 8) {
                String name = meUserInfo.mNickname.substring(0, 7) + "..";
                userName.setText(name);
                topUserName.setText(name);
            } else {
                userName.setText(meUserInfo.mNickname);
                topUserName.setText(meUserInfo.mNickname);
            }
        }
        mUserLoginType = meUserInfo.mType;
        if (!TextUtils.isEmpty(meUserInfo.mImgUrl)) {
            GlideUtil.loadCustomUserImg(this, meUserInfo.mImgUrl, 1f, topUserHeaderIcon, mUserLoginType);
            GlideUtil.loadCustomUserImg(this, meUserInfo.mImgUrl, 1f, userHeaderIcon, mUserLoginType);
        }
        // Without a background URL the avatar URL is loaded into the cover instead, with the last
        // flag set, and only the owner sees the change-background prompt.
        if (!TextUtils.isEmpty(meUserInfo.mBgUrl)) {
            GlideUtil.loadBGImage(this, meUserInfo.mBgUrl, R.drawable.me_default_img_login, mImageView, false);
        } else {
            GlideUtil.loadBGImage(this, meUserInfo.mImgUrl, R.drawable.me_default_img_login, mImageView, true);
            if (mIsSelf) {
                tvChangeBackground.setVisibility(View.VISIBLE);
                tvChangeBackground.setOnClickListener(this);
            }
        }
        userSubscribeCount.setText(String.valueOf(meUserInfo.getSubscribeCount()));
        userReaderCount.setText(String.valueOf(meUserInfo.getReaderCount()));
        userDesc.setText(meUserInfo.getSummary());
        // An empty summary collapses the description to zero height and margin; the layout
        // callback registered at the end then recomputes the header height.
        if (!TextUtils.isEmpty(meUserInfo.getSummary())) {
            //简介有内容
            userDescParams.topMargin = mUserDescTopMargin;
            userDescParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        } else {
            //简介内容为null
            userDescParams.topMargin = 0;
            userDescParams.height = 0;

        }
        userDesc.setLayoutParams(userDescParams);
        setSex();
        // The owner gets clickable counts, a tappable cover and the more menu; a visitor gets the
        // follow button and the share icon, and tapping the cover does nothing.
        if (mIsSelf) {
            userSub.setVisibility(View.GONE);
            mImageView.setClickable(true);
            mImageView.setOnClickListener(this);
            moreBtn.setImageResource(R.drawable.home_page_more_button_white_selector);
            userSubscribeCount.setOnClickListener(this);
            userSubscribeCountText.setOnClickListener(this);
            userReaderCount.setOnClickListener(this);
            userReaderCountText.setOnClickListener(this);
        } else {
            userSub.setVisibility(View.VISIBLE);
            userSub.setOnClickListener(this);
            mImageView.setClickable(false);
            tvChangeBackground.setVisibility(View.GONE);
            moreBtn.setImageResource(R.drawable.personal_home_page_share);
            // Only a value of 1 shows the followed icon; anything else shows not followed.
            if (mSubscribe == 1) {
                userSub.setImageResource(R.drawable.mag_brand_sub);//已关注
            } else {
                userSub.setImageResource(R.drawable.mag_brand_unsub);//未关注
            }
            userSub.setVisibility(View.VISIBLE);
        }
        moreBtn.setVisibility(View.VISIBLE);
        userHeaderIcon.setOnClickListener(this);
        topUserHeaderIcon.setOnClickListener(this);
        // The texts set above change the profile block's height, so the flexible-space sizes are
        // measured again.
        setAllLayoutParamsAndSetListener();
    }

    // 设置性别
    private void setSex() {
        // Type 2 always shows the same icon, types other than 2 and 20 are left untouched, and
        // type 20 falls back to the secret icon before data arrives.
        if (userType == 2) {
            userSex.setImageResource(R.drawable.me_info_sex_mag);
            return;
        }
        if (userType != 20) {
            return;
        }
        if (meUserInfo == null) {
            userSex.setImageResource(R.drawable.me_info_sex_secret);
            return;
        }
        switch (meUserInfo.getSex()) {
            case ME_INFO_SEX_WOMAN:
                userSex.setImageResource(R.drawable.me_info_sex_female);
                break;
            case ME_INFO_SEX_MAN:
                userSex.setImageResource(R.drawable.me_info_sex_male);
                break;
            case ME_INFO_SEX_ET:
                userSex.setImageResource(R.drawable.me_info_sex_et);
                break;
            case ME_INFO_SEX_CAT:
                userSex.setImageResource(R.drawable.me_info_sex_cat);
                break;
            case ME_INFO_SEX_DOG:
                userSex.setImageResource(R.drawable.me_info_sex_dog);
                break;
            case ME_INFO_SEX_SECRET:
                userSex.setImageResource(R.drawable.me_info_sex_secret);
                break;
        }
    }

    // 控制用户信息的位置
    private void updateLayout() {
        // One step of the settle animation; it keeps reposting itself while the header still needs
        // to move.
        float currentY;
        boolean needsUpdateLayout;
        // While the scroller runs, its position is clamped to [minY, 0], applied, and another step
        // is posted.
        if (mScroller.computeScrollOffset()) {
            currentY = mScroller.getCurrY();
            float minY = -getFlexibleSpace();
            needsUpdateLayout = true;
            if (!(minY <= currentY && currentY <= 0)) {
                // 超出范围时限制在可滑动区域内
                if (currentY < minY) {
                    currentY = minY;
                } else if (0 < currentY) {
                    currentY = 0;
                } else {
                    needsUpdateLayout = false;
                }
            }
        } else {
            // Once the scroller stops, tempY is how much of the collapsible area is still visible;
            // if that is between 0 and the profile block height, a 800 ms scroll collapses the
            // header.
            currentY = mScroller.getCurrY();
            int flexibleSpace = getFlexibleSpace();
            float tempY = flexibleSpace + currentY;
            // 停在用户信息区域中间时,自动收起
            if (tempY < mUserHeight && tempY > 0 && currentY < 0) {
                // The target overshoots: from -500 with flexible space 600 the end is -1100, and
                // the clamp in the running branch stops it at -600.
                mScroller.startScroll(0, (int) currentY, 0, -flexibleSpace, 800);
                tipHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout();
                    }
                });
            }
            needsUpdateLayout = false;
        }
        if (needsUpdateLayout) {
            updateFlexibleSpace(currentY);
            tipHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        } else {
            //告诉其他Fragment位置发生变化
            if (headerViewScrollDistance != ViewHelper.getTranslationY(mInterceptionLayout) && mPagerAdapter != null && mPagerAdapter.getCount() >= 2) {
                for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                    if (i == currentFragmentPosition) {
                        continue;
                    }
                    Fragment fragment = mPagerAdapter.getItemAt(i);
                    if (fragment != null && fragment instanceof PersonalDynamicFragment)
                        ((PersonalDynamicFragment) fragment).scrollToFristItem();
                    if (fragment != null && fragment instanceof PersonalArticleFragment)
                        ((PersonalArticleFragment) fragment).scrollToFristItem();
                    if (fragment != null && fragment instanceof PersonalAlbumSetFragment)
                        ((PersonalAlbumSetFragment) fragment).scrollToFristItem();
                }
            }
        }
    }

    /**
     * The ObservableScrollViewCallbacks methods here are left empty; header movement is driven by
     * the interception listener instead.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    /**
     * Looks up R.id.scroll in the current page's view; a null result (no fragment, no view yet)
     * makes the interception listener decline the gesture.
     */
    private Scrollable getCurrentScrollable() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return null;
        }
        View view = fragment.getView();
        if (view == null) {
            return null;
        }
        return (Scrollable) view.findViewById(R.id.scroll);
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Reapplies the container's current translation, used after the sizes are recomputed.
     */
    private void updateFlexibleSpace() {
        updateFlexibleSpace(ViewHelper.getTranslationY(mInterceptionLayout));
    }

    /**
     * Set in initView from the top_title_height dimension; getFlexibleSpace and the compact avatar
     * offsets use it.
     */
    private int mTopTitleHeight;//个人标题栏高度
    private int mUserDescTopMargin;

    private void updateFlexibleSpace(float translationY) {
        // coverBottomY is where the cover's bottom edge sits on screen; for example, cover 549 at
        // translation -540 gives 9.
        ViewHelper.setTranslationY(mInterceptionLayout, translationY);
        float coverBottomY = mCoverImageHeight + translationY;
        float maxDistance = DataTools.dip2px(this, 15);
        float deltaY = maxDistance - coverBottomY;
        // Once that edge is within 15dp of the top (45 px at 3x density), the compact white title
        // bar replaces the profile block and the buttons switch to dark icons.
        if (coverBottomY <= maxDistance) {
            isShowTopTile = true;
            userInfoLayout.setVisibility(View.INVISIBLE);
            userHeaderIcon.setVisibility(View.INVISIBLE);
            topTitle.setVisibility(View.VISIBLE);
            topTitleLine.setVisibility(View.VISIBLE);
            top_title_bar.setBackgroundResource(R.color.color_white);
            backBtn.setImageResource(R.drawable.home_page_back_button_black_selector);
            if (mIsSelf) {
                moreBtn.setImageResource(R.drawable.home_page_more_button_black_selector);
            } else {
                moreBtn.setImageResource(R.drawable.personal_home_page_share);
            }
        } else {
            // The restore runs only while the profile block is hidden, so ordinary moves in the
            // open state do not reset visibilities and images on every event.
            if (!userInfoLayout.isShown()) {
                isShowTopTile = false;
                userInfoLayout.setVisibility(View.VISIBLE);
                userHeaderIcon.setVisibility(View.VISIBLE);
                top_title_bar.setBackgroundResource(R.color.transparent1);
                topTitle.setVisibility(View.GONE);
                topTitleLine.setVisibility(View.GONE);
                backBtn.setImageResource(R.drawable.home_page_back_button_white_selector);
                if (mIsSelf) {
                    moreBtn.setImageResource(R.drawable.home_page_more_button_white_selector);
                } else {
                    moreBtn.setImageResource(R.drawable.personal_home_page_share);
                }
            }
        }
        if (coverBottomY <= maxDistance) {
            // The shift that centres the icon and name together: for example, (1080 - 120 - 300 -
            // 30) / 2 = 315 px.
            float maxTranslationX = (DeviceUtil.getScreenWidth(this) - topUserHeaderIcon.getMeasuredWidth() - topUserName.getMeasuredWidth() - DataTools.dip2px(this, 10)) / 2;
            // deltaY / maxDistance grows from 0 at the threshold to 1 when the cover edge reaches
            // the screen top, and the shift grows with it.
            float coverTranslationX = deltaY * maxTranslationX / maxDistance;
            // Scale head icon
            float scale = 1 - ScrollUtils.getFloat((maxDistance - coverBottomY) / maxDistance, 0, MAX_TEXT_SCALE_DELTA);
            // Between the threshold and the screen top the values are interpolated; once the cover
            // edge is above the top, they are pinned at their end values.
            if (coverBottomY >= 0) {
                ViewHelper.setScaleX(topUserHeaderIcon, scale);
                ViewHelper.setScaleY(topUserHeaderIcon, scale);
                // Moves the icon and name up by up to half of (icon height - title height), so
                // they end centred in the title bar.
                ViewHelper.setTranslationY(topUserHeaderIcon, -(maxDistance - coverBottomY) * ((topUserHeaderIcon.getMeasuredHeight() - mTopTitleHeight) / 2) / maxDistance);
                ViewHelper.setTranslationY(topUserName, -(maxDistance - coverBottomY) * ((topUserHeaderIcon.getMeasuredHeight() - mTopTitleHeight) / 2) / maxDistance);
                ViewHelper.setTranslationX(topUserHeaderIcon, coverTranslationX);
                // The name shifts left by half the width the icon lost when scaling, keeping the
                // gap between them.
                ViewHelper.setTranslationX(topUserName, coverTranslationX - topUserHeaderIcon.getMeasuredWidth() / 2 * (1 - scale));
            } else {
                ViewHelper.setScaleX(topUserHeaderIcon, scale);
                ViewHelper.setScaleY(topUserHeaderIcon, scale);
                ViewHelper.setTranslationY(topUserHeaderIcon, -(topUserHeaderIcon.getMeasuredHeight() - mTopTitleHeight) / 2);
                ViewHelper.setTranslationY(topUserName, -(topUserHeaderIcon.getMeasuredHeight() - mTopTitleHeight) / 2);
                ViewHelper.setTranslationX(topUserHeaderIcon, maxTranslationX);
                ViewHelper.setTranslationX(topUserName, maxTranslationX - topUserHeaderIcon.getMeasuredWidth() / 2 * (1 - scale));
            }
        }
    }

    /**
     * Returns whatever the adapter holds for the current page, which callers treat as possibly
     * null.
     */
    private Fragment getCurrentFragment() {
        return mPagerAdapter.getItemAt(mPager.getCurrentItem());
    }

    /**
     * The distance the header can collapse while the tabs stay visible under the title bar; for
     * example, 899 - 120 - 150 = 629.
     */
    private int getFlexibleSpace() {
        return mFlexibleSpaceHeight - mTabHeight - mTopTitleHeight;
    }

    /**
     * Height of the content view, which is 0 before the first layout.
     */
    protected int getScreenHeight() {
        return findViewById(android.R.id.content).getHeight();//获取一层布局的高度
    }

    // 个人中心分享或按钮事件
    private void showMorePopupWindow() {
        // Built once at 110 by 100 dp; a background drawable is set together with
        // outside-touchable and focusable, so a tap outside dismisses it.
        if (mMorePopupWindow == null) {
            View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_personal_home_page_more, null);
            popupWindow.findViewById(R.id.rl_popup_window_personal_home_page_more_edit).setOnClickListener(this);
            popupWindow.findViewById(R.id.rl_popup_window_personal_home_page_more_share).setOnClickListener(this);

            mMorePopupWindow = new PopupWindow(this);
            mMorePopupWindow.setContentView(popupWindow);
            mMorePopupWindow.setOutsideTouchable(true);
            mMorePopupWindow.setFocusable(true);
            mMorePopupWindow.setWidth(AndroidUtil.dip2px(this, 110));
            mMorePopupWindow.setHeight(AndroidUtil.dip2px(this, 100));
            mMorePopupWindow.setAnimationStyle(0);
            mMorePopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        }
        mMorePopupWindow.showAsDropDown(moreBtn);
    }

    private void share() {
        // ShareModel 1 is used for the owner's own page and 4 for any other page.
        ShareModel shareModel;
        if (mIsSelf) {
            shareModel = new ShareModel(1);
        } else {
            shareModel = new ShareModel(4);
        }
        shareModel.title = "" + mNickname + "的畅读号";
        // meUserInfo must be non-null here; both callers check it first.
        if (!TextUtils.isEmpty(meUserInfo.getSummary())) {
            shareModel.content = meUserInfo.getSummary();
        } else {
            shareModel.content = getResources().getString(R.string.come_on);
        }
        shareModel.picPath = "";
        // Falls back to the configured default HeadIcon when there is no avatar URL.
        if (StringUtil.isEmpty(mHeadIconUrl)) {
            shareModel.imageUrl = VivaApplication.config.HeadIcon;
        } else {
            shareModel.imageUrl = mHeadIconUrl;
        }
        shareModel.setId(String.valueOf(userId));
        StringBuilder stringBuilder = new StringBuilder();
        // The link is the profile's share URL with a query string of fixed parameters, the user id
        // and the installed version.
        stringBuilder.append(meUserInfo.getShareUrl()).append("?").append("uid=").append("-201").append("&id=")
                .append(userId).append("&installversion=").append(VivaApplication.sVersion)
                .append("&appId=").append("YOUR_APP_ID");
        shareModel.link = stringBuilder.toString();
        stringBuilder.setLength(0);
        ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
    }

    //转载号关注迭代
    private void order(MeUserInfo meUserInfo, int subscribe) {
        // Runs after a successful follow change to sync local state: the id and type are
        // changduhaoId with 10 for isZiMeiTi, and the loaded uid and user type otherwise.
        Login user = VivaApplication.getUser(PersonalHomePageActivity.this);
        Subscription subscription = user.newSubscription(isZiMeiTi ? changduhaoId : meUserInfo.getUid(), isZiMeiTi ? 10 : meUserInfo.getUserType(), Login.getLoginId(PersonalHomePageActivity.this), meUserInfo.mNickname);
        if (subscription != null) {
            int result = 0;
            if (subscribe == 1) {
                result = user.subscribe(subscription, PersonalHomePageActivity.this, null);
            } else {
                result = user.unSubscribe(subscription, PersonalHomePageActivity.this);
            }
            // A result of 1 updates the subscription's count and removes it from the local
            // subscription cache for the logged-in id.
            if (result == 1) {
                subscription.setSubcount(meUserInfo.getReaderCount());
                DAOFactory.getSubscriptionDAO().delSubInCache(subscription, Login.getLoginId(PersonalHomePageActivity.this));
            }
        }
    }

    //关注,并更新View
    private void subscribeOther() {
        // Taps are ignored until a profile has loaded, since mSubscribe is still -1 then.
        if (mSubscribe == -1 || meUserInfo == null) {
            return;
        }
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(this, R.string.network_not_available);
            return;
        }

        // Only the type-20 non-isZiMeiTi path uses follow(), which requires login; the
        // subscription path does not check it here.
        if (!isZiMeiTi && userType == 20) {
            if (!LoginUtil.isLogin(this)) {
                UserLoginActivityNew.invoke(this);
                return;
            }
        }

        // Requests the opposite of the current state: followed (1) sends 0, anything else sends 1.
        final int type = mSubscribe == 1 ? 0 : 1;
        Observable.just("").map(new Function<String, Result<Boolean>>() {
            @Override
            public Result<Boolean> apply(@NonNull String s) throws Exception {
                // Type 2 and isZiMeiTi pages go through submitSub with a Subscription; ordinary
                // users go through follow(type, userId).
                if (userType == 2 || isZiMeiTi) {
                    Subscription subscription = VivaApplication.getUser(PersonalHomePageActivity.this).newSubscription(isZiMeiTi ? changduhaoId : meUserInfo.getUid(), isZiMeiTi ? 10 : meUserInfo.getUserType(), Login.getLoginId(PersonalHomePageActivity.this), meUserInfo.mNickname);
                    subscription.setIssubscribed(type == 1 ? true : false);
                    return new HttpHelper().submitSub(subscription);
                } else {
                    return new HttpHelper().follow(type, userId);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Boolean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Result<Boolean> booleanResult) {
                // On success the icon flips, the reader count moves by one, local subscription
                // state is synced, and 10020 is broadcast; this activity also receives that event
                // and reapplies the same state.
                if (booleanResult.getCode() == 0) {
                    if (mSubscribe == 1) {
                        userSub.setImageResource(R.drawable.mag_brand_unsub);
                        mSubscribe = 0;
                        meUserInfo.setReaderCount(meUserInfo.getReaderCount() - 1);
                        userReaderCount.setText(String.valueOf(meUserInfo.getReaderCount()));
                    } else {
                        userSub.setImageResource(R.drawable.mag_brand_sub);
                        mSubscribe = 1;
                        meUserInfo.setReaderCount(meUserInfo.getReaderCount() + 1);
                        userReaderCount.setText(String.valueOf(meUserInfo.getReaderCount()));
                    }
                    order(meUserInfo, mSubscribe);
                    EventData e = new EventData(userId, mSubscribe == 1 ? true : false);
                    EventBus.getDefault().post(new VivaApplicationEvent<EventData>(10020, e));
                    if (isZiMeiTi) {
                        //发出关注状态改变的通知
                        EventBus.getDefault().post(new VivaApplicationEvent<String>(10022, mSubscribe + "_" + changduhaoId));
                    }
                } else {
                    ToastUtils.instance().showTextToast(PersonalHomePageActivity.this, R.string.sub_fail);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Errors show a toast only when the device is offline; other failures are silent.
                if (!NetworkUtil.isNetConnected(PersonalHomePageActivity.this)) {
                    ToastUtils.instance().showTextToast(PersonalHomePageActivity.this, R.string.network_not_available);
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    // 横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameLayout.LayoutParams lp;
        // In landscape the container fills the screen, and its top margin cancels the current
        // translation (translation -300 gives margin 300), so the content starts at the top with
        // the header and title bars hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            lp = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
            lp.height = ScreenUtil.getScreenHeight(this);
            lp.topMargin = -(int) ViewHelper.getTranslationY(mInterceptionLayout);
            mInterceptionLayout.requestLayout();
            VideoHelper.hideSystemUi(this, null);
            findViewById(R.id.header).setVisibility(View.GONE);
            top_title_bar.setVisibility(View.GONE);
            findViewById(R.id.top_title).setVisibility(View.GONE);
            pagerWrapper.setPadding(0, 0, 0, 0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            // Portrait restores the same height formula as the layout callback and the header
            // padding, and shows the compact title only if it was showing before.
            lp = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
            lp.height = getScreenHeight() + getFlexibleSpace();
            lp.topMargin = 0;
            mInterceptionLayout.requestLayout();
            findViewById(R.id.header).setVisibility(View.VISIBLE);
            top_title_bar.setVisibility(View.VISIBLE);
            if (isShowTopTile) {
                topTitle.setVisibility(View.VISIBLE);
            } else {
                topTitle.setVisibility(View.GONE);
            }
            pagerWrapper.setPadding(0, mFlexibleSpaceHeight, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed whenever canBack has handled it itself.
        boolean isBack = canBack();
        if (!isBack) {
            return;
        }
        super.onBackPressed();

    }

    /**
     * Order matters: full-screen video is exited first, then an open comment input is closed, and
     * only after that may the page go back.
     */
    private boolean canBack() {
        if (VideoHelper.isFeedFullScreen == true) {
            Fragment fragment = getCurrentFragment();
            if (null != fragment && fragment instanceof PersonalArticleFragment) {
                ((PersonalArticleFragment) fragment).onBackPressed();
                return false;
            }
        }

        // Clearing the field means the next reply creates a fresh fragment through
        // initCommentFragment.
        if (fragment != null && !isHide) {
            isHide = true;
            fragment.HideInputManager();
            fragment.removeView();
            fragment = null;
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    // 改头像相关函数
    private void changeHeadIcon() {
        // The result comes back as GET_HEAD_ICON_CODE and is then sent on to cropping.
        Intent intent = PicChooseUtil.createOpenPicIntent("image/*",
                this, PicChooseUtil.getPicTempFile());
        startActivityForResult(intent, GET_HEAD_ICON_CODE);
    }

    // 改背景图相关函数
    private void changeBackground() {
        // Picks from the external images collection; the result comes back as
        // GET_BACKGROUND_FROM_ALBUM_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GET_BACKGROUND_FROM_ALBUM_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each successful result leads on to the next step: pick, then crop, then compress, then
        // onCompressCompleted uploads the bytes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 改头像-获取结果
                case GET_HEAD_ICON_CODE: {
                    Uri uri = null;
                    if (data == null) { // 从相机返回时
                        uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    } else { // 从相册返回时
                        uri = PicChooseUtil.getUriFromAlbumResultIntent(this, data);
                    }
                    // The avatar is cropped square at 1:1 and 150 by 150.
                    PicChooseUtil.cropPic(this, uri, 1, 1, HEAD_ICON_OUTPUT_X, HEAD_ICON_OUTPUT_X, CROP_HEAD_ICON_CODE);
                    break;
                }
                // 改头像-裁剪结果
                case CROP_HEAD_ICON_CODE: {
                    Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    String path = PicChooseUtil.getPathFromCameraOrCropResultIntent();
                    // The output height follows the crop aspect; with 1:1 it equals 150.
                    int outputHeight = HEAD_ICON_OUTPUT_X * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                    PicChooseUtil.compressPic(this, uri, path, false, 0, 0, HEAD_ICON_OUTPUT_X, outputHeight);
                    break;
                }
                // 改背景图-获取结果
                case GET_BACKGROUND_FROM_ALBUM_CODE: {
                    Uri uri = PicChooseUtil.getUriFromAlbumResultIntent(this, data);
                    int width = VivaApplication.config.getWidth();
                    // For a 1080 px screen the aspect is 1080 by 1080 * 366 / 720 = 549.
                    PicChooseUtil.cropPic(this, uri, width, (width * BACKGROUND_HEIGTH / BACKGROUND_WIDTH),
                            BACKGROUND_WIDTH, BACKGROUND_HEIGTH, CROP_BACKGROUND_CODE);
                    break;
                }
                // 改背景图-裁剪结果
                case CROP_BACKGROUND_CODE: {
                    Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    String path = PicChooseUtil.getPathFromCameraOrCropResultIntent();
                    // Compresses to 700 wide with the crop aspect; for example, 1080 by 549 gives
                    // 700 * 549 / 1080 = 355 after integer division.
                    int outputHeight = 700 * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                    PicChooseUtil.compressPic(this, uri, path, true, 1, 1, 700, outputHeight);
                    break;
                }
            }
        } else if (resultCode == 100) {//选择联系人后返回的结果
            if (data == null) {
                return;
            }
            // The extra is cast to a contacts list and handed to the comment fragment, if one
            // exists, to fill in mentions.
            Serializable mContacts = data.getSerializableExtra("selected_contacts");
            if (mContacts == null) {
                return;
            }
            List<ContactsInfo> mContactList = (List<ContactsInfo>) mContacts;
            if (fragment != null)
                fragment.setCommentText(mContactList);

        }
        // Called last so that fragments still receive their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_popup_window_personal_home_page_more_edit://编辑
                if (meUserInfo != null) {
                    EditPersonalHomePageInfoActivity.invoke(PersonalHomePageActivity.this, meUserInfo);
                }
                // These ids exist only inside the popup, so mMorePopupWindow has been built by the
                // time they are clicked.
                mMorePopupWindow.dismiss();
                break;
            case R.id.rl_popup_window_personal_home_page_more_share://分享
                if (meUserInfo != null) {
                    share();
                }
                mMorePopupWindow.dismiss();
                break;
            case R.id.top_user_head_icon://头像图
            case R.id.user_head_icon://头像
                // The owner changes the avatar; a visitor opens the gallery with the avatar URL,
                // or with the default drawable when no URL or profile exists.
                if (mIsSelf) {
                    changeHeadIcon();
                } else {
                    if (meUserInfo != null) {
                        if (!TextUtils.isEmpty(meUserInfo.mImgUrl)) {
                            VPlayerGalleryActivity.invoke(this, 0, new String[]{meUserInfo.mImgUrl});
                        } else {
                            VPlayerGalleryActivity.invoke(this, R.drawable.me_default_img_login);
                        }
                    } else {
                        VPlayerGalleryActivity.invoke(this, R.drawable.me_default_img_login);
                    }
                }
                break;
            case R.id.back_button://返回
                // Uses the same canBack checks as the system back key, then finishes directly.
                boolean isBack = canBack();
                if (!isBack) {
                    return;
                }
                finish();
                break;
            case R.id.more_or_share_button://分享
                // Nothing happens until a profile has loaded; after that the owner gets the popup
                // and a visitor shares directly.
                if (meUserInfo != null) {
                    if (mIsSelf) {
                        showMorePopupWindow();
                    } else {
                        share();
                    }
                }
                break;
            case R.id.sub_btn://关注
                subscribeOther();
                break;
            case R.id.tv_activity_personal_home_page_reader_count://阅读
            case R.id.tv_activity_personal_home_page_reader_count_text://阅读
                SubscriptionAndReaderActivity.invoke(this, 1, userId);
                // Records a pingback tagged with the user id under "e1008"; the third field
                // depends on whether userType is 20.
                PingBackBean pingBackBean = new PingBackBean("10027004", "", "" + (userType == 20 ? "10027" : 10026), "");
                PingBackExtra pingBackExtra = new PingBackExtra();
                pingBackExtra.setMap("e1008", String.valueOf(userId));
                pingBackBean.setJsonBeanExtra(pingBackExtra);
                PingBackUtil.JsonToString(pingBackBean, this);
                break;
            case R.id.tv_activity_personal_home_page_subscribe_count://关注
            case R.id.tv_activity_personal_home_page_subscribe_count_text://关注
                SubscriptionAndReaderActivity.invoke(this, 0, userId);
                break;
            // The cover image and the prompt both start a background change; setUserInfoView makes
            // the cover unclickable for visitors.
            case R.id.image:
            case R.id.tv_activity_personal_home_page_change_background://个人主页变换背景图
                changeBackground();
                break;
        }
    }

    @Override
    public void onCompressCompleted(final byte[] bytes, final int type) {
        switch (type) {
            case 0:
                PicChooseUtil.uploadPic(this, bytes, 0, getHeadPortraitOnHttpCallback(bytes));
                break;
            case 1:
                PicChooseUtil.uploadPic(this, bytes, 1, getBackgroundOnHttpCallback(bytes));
                break;
        }
    }

    /**
     * y is the pull distance since touch down; a positive pull grows the cover by y in both height
     * and width and moves everything below it down by y.
     */
    private void setLayoutParams(int y, boolean isFinal) {
        // Scale background_image image
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();

        int defaultHeight = mCoverImageHeight;

        if (!isFinal) {
            // For example, width 1080, height 549 and y 100 give 1180 by 649 with a left margin of
            // -50, keeping the cover centred.
            int height = defaultHeight + y;
            int width = VivaApplication.config.getWidth() + y;
            if (height > defaultHeight) {
                lp.height = height;
                lp.width = width;
                lp.setMargins(-(width - VivaApplication.config.getWidth()) / 2, 0, 0, 0);
                mImageView.setLayoutParams(lp);
                mOverlayView.setPadding(0, y, 0, 0);//蒙版布局
                pagerWrapper.setPadding(0, mFlexibleSpaceHeight + y, 0, 0);
                slidingTabLayoutParams.topMargin = mFlexibleSpaceHeight - mTabHeight + y;
                lineParams.topMargin = mFlexibleSpaceHeight + y;
                llUserInfoParams.topMargin = mCoverImageHeight + mDistanceBetweenUserAndBg + y;
                tvChangeBackground.setPadding(0, y / 2, 0, 0);
            }
        } else {
            // The final call restores the cover and every offset to the values the layout callback
            // computed.
            lp.height = defaultHeight;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.setMargins(0, 0, 0, 0);
            mImageView.setLayoutParams(lp);
            mOverlayView.setPadding(0, 0, 0, 0);
            line.setPadding(0, 0, 0, 0);
            pagerWrapper.setPadding(0, mFlexibleSpaceHeight, 0, 0);
            slidingTabLayoutParams.topMargin = mFlexibleSpaceHeight - mTabHeight;
            lineParams.topMargin = mFlexibleSpaceHeight;
            llUserInfoParams.topMargin = mCoverImageHeight + mDistanceBetweenUserAndBg;
            tvChangeBackground.setPadding(0, 0, 0, 0);
        }
    }

    // 根据上传背景图到服务器返回的结果更改显示
    private VivaHttpRequest.OnHttpCallback getBackgroundOnHttpCallback(final byte[] bytes) {
        // UI changes are posted to tipHandler and errors go through showTipMessage, so this
        // callback does not touch views directly.
        return new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse vivaHttpResponse) {
                // A non-200 status, an empty body, bad JSON, a code other than "0" or an empty url
                // all end in the same error toast.
                if (vivaHttpResponse.getResponseCode() == 200) {
                    byte[] result = vivaHttpResponse.getBytes();
                    if (result == null || result.length <= 0) {
                        showTipMessage(R.string.me_net_image_error);
                        return;
                    }
                    String content = new String(result);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if ("0".equals(jsonObject.getString("code"))) {
                            // The uploaded bytes are cached under the external storage path
                            // viva5/stet, in a file named by the MD5 of the returned URL.
                            File dir = new File(Environment.getExternalStorageDirectory(), "viva5");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            dir = new File(dir, "stet");
                            final String catchDir = dir.getAbsolutePath();
                            final String url = jsonObject.getJSONObject("data").getString("url");
                            if (TextUtils.isEmpty(url)) {
                                showTipMessage(R.string.me_net_image_error);
                                return;
                            }
                            final String fileName = MD5Util.getMD5(url);
                            ContentValues values = new ContentValues();
                            // The returned URL is written to the "password" column of the
                            // logged-in user's row in the user table.
                            values.put("password", url);
                            String key = "" + Login.getLoginId(VivaApplication.getAppContext());
                            getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{key});
                            File dirFile = new File(catchDir, fileName);
                            FileUtils.writeBytesToFile(dirFile, bytes);

                            tipHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the new background and hides the change prompt, since
                                    // a background now exists.
                                    GlideUtil.loadBGImage(PersonalHomePageActivity.this, url, R.drawable.vcomm_default_bg, mImageView, false);
                                    tvChangeBackground.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            showTipMessage(R.string.me_net_image_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showTipMessage(R.string.me_net_image_error);
                    }
                } else {
                    showTipMessage(R.string.me_net_image_error);
                }
            }
        };
    }

    // 根据上传头像结果修改显示
    private VivaHttpRequest.OnHttpCallback getHeadPortraitOnHttpCallback(final byte[] bytes) {
        // Follows the same checks as the background callback, but reads data.headIcon and updates
        // both the user_image column and the in-memory user info.
        return new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse vivaHttpResponse) {
                if (vivaHttpResponse.getResponseCode() == 200) {
                    byte[] result = vivaHttpResponse.getBytes();
                    if (result == null || result.length <= 0) {
                        showTipMessage(R.string.me_net_image_error);
                        return;
                    }
                    String content = new String(result);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if ("0".equals(jsonObject.getString("code"))) {
                            File dir = new File(Environment.getExternalStorageDirectory(), "viva5");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            dir = new File(dir, "stet");
                            final String catchDir = dir.getAbsolutePath();

                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            final String url = dataObj.getString("headIcon");
                            if (TextUtils.isEmpty(url)) {
                                showTipMessage(R.string.me_net_image_error);
                                return;
                            }
                            final String fileName = MD5Util.getMD5(url);
                            ContentValues values = new ContentValues();
                            values.put("user_image", url);
                            String key = "" + Login.getLoginId(VivaApplication.getAppContext());
                            getContentResolver().update(VivaDBContract.USER_URI,
                                    values, "user_id =?", new String[]{key});
                            Login userLogin = VivaApplication.getUser(PersonalHomePageActivity.this);
                            if (userLogin != null && userLogin.getmUserInfo() != null) {
                                userLogin.getmUserInfo().setUser_image(url);
                            }
                            File dirFile = new File(catchDir, fileName);
                            FileUtils.writeBytesToFile(dirFile, bytes);
                            // A main-looper handler reloads both avatar views, because the
                            // callback cannot update views itself.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    GlideUtil.loadCustomUserImg(PersonalHomePageActivity.this, url, 1f, topUserHeaderIcon, mUserLoginType);
                                    GlideUtil.loadCustomUserImg(PersonalHomePageActivity.this, url, 1f, userHeaderIcon, mUserLoginType);
                                }
                            });

                            // 显示任务完成提示
                            if (dataObj.has("taskInfo")) {
                                JSONObject object = dataObj.getJSONObject("taskInfo");
                                if (object.getInt("status") == 1) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtils.getCommonInstance().showTaskDialog(PersonalHomePageActivity.this, PersonalHomePageActivity.this.getResources().getString(R.string.task_set_image_tips));
                                        }
                                    });
                                }
                            }
                        } else {
                            showTipMessage(R.string.me_net_image_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showTipMessage(R.string.me_net_image_error);
                    }
                } else {
                    showTipMessage(R.string.me_net_image_error);
                }
            }
        };
    }

    /**
     * Can be called from any thread: the string is resolved here and the toast is shown by
     * tipHandler on the main thread.
     */
    public void showTipMessage(int id) {
        String message = getResources().getString(id);
        android.os.Message msg = android.os.Message.obtain();
        msg.obj = message;
        tipHandler.sendMessage(msg);
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent e) {
        if (e == null) {
            return;
        }
        // Each case below applies only when the event's uid matches the shown profile (case 10020
        // compares with userId), so edits to other users are ignored.
        if (meUserInfo == null) {  //增加非空判断,防止数据未加载成功就会执行后面的语句
            return;
        }
        switch (e.getEventId()) {
            case 10012: { // 修改昵称Event
                Object object = e.getData();
                if (object != null && object instanceof EventData) {
                    EventData ed = (EventData) object;
                    int uid = ed.getUid();
                    String eventStr = ed.getEventStr();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.mNickname = eventStr;
                        topUserName.setText(eventStr);
                        userName.setText(eventStr);
                    }
                }
                break;
            }
            case 10013: {  // 修改头像Event
                Object object = e.getData();
                if (object != null && object instanceof EventData) {
                    EventData ed = (EventData) object;
                    int uid = ed.getUid();
                    String eventStr = ed.getEventStr();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.mImgUrl = eventStr;
                        GlideUtil.loadCustomUserImg(this, meUserInfo.mImgUrl, 1f, topUserHeaderIcon, mUserLoginType);
                        GlideUtil.loadCustomUserImg(this, meUserInfo.mImgUrl, 1f, userHeaderIcon, mUserLoginType);
                    }
                }
                break;
            }
            case 10014: {  // 修改背景Event
                Object object = e.getData();
                if (object != null && object instanceof EventData) {
                    EventData ed = (EventData) object;
                    int uid = ed.getUid();
                    String eventStr = ed.getEventStr();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.mBgUrl = eventStr;
                        GlideUtil.loadBGImage(this, meUserInfo.mBgUrl, R.drawable.vcomm_default_bg, mImageView, false);
                    }
                }
                break;
            }
            case 10015: {  // 修改性别Event
                Object object = e.getData();
                if (object != null && object instanceof EventData) {
                    EventData ed = (EventData) object;
                    int uid = ed.getUid();
                    int eventInt = ed.getEventInt();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.setSex(eventInt);
                        setSex();
                    }
                }
                break;
            }
            case 10016: {   // 更换简介
                Object object = e.getData();
                if (object != null && object instanceof EventData) {
                    EventData ed = (EventData) object;
                    int uid = ed.getUid();
                    String eventStr = ed.getEventStr();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.setSummary(eventStr);
                        userDesc.setText(eventStr);
                        if (!TextUtils.isEmpty(eventStr)) {
                            userDescParams.topMargin = mUserDescTopMargin;
                            userDescParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            userDescParams.topMargin = 0;
                            userDescParams.height = 0;
                        }
                        userDesc.setLayoutParams(userDescParams);
                        // The summary height may have changed, so the next onResume re-settles the
                        // header.
                        isRefreshIntro = true;
                    }
                }
                break;
            }
            case 10020: {   // 关注状态改变
                Object object = e.getData();
                if (object != null && object instanceof EventData) {
                    EventData ed = (EventData) object;
                    int uid = ed.getUid();
                    if (uid != userId) {
                        // Returning here has the same effect as the break.
                        return;
                    }
                    boolean isSubscribed = ed.getIsSubscribed();
                    int Subscribe = isSubscribed ? 1 : 0;
                    if (Subscribe == 1) {
                        userSub.setImageResource(R.drawable.mag_brand_sub);
                    } else {
                        userSub.setImageResource(R.drawable.mag_brand_unsub);
                    }
                    mSubscribe = Subscribe;
                }
                break;
            }
            // The default label placed before 10021 does not affect matching; 10021 still reaches
            // its own case.
            default: {
                break;
            }
            case 10021: {//两个关注按钮上报代码
                String code = "";
                // Types 0 to 5 each pick a pingback code; any other type leaves the code empty.
                int type = (Integer) e.getData();
                if (type == 0) {
                    code = "10027001";
                } else if (type == 1)
                    code = "10027002";
                else if (type == 2)
                    code = "10027003";
                else if (type == 3)
                    code = "10027005";
                else if (type == 4)
                    code = "10027006";
                else if (type == 5)
                    code = "10027007";
                PingBackBean pingBackBean = new PingBackBean(code, "", "" + (userType == 20 ? "10027" : 10026), "");
                PingBackExtra pingBackExtra1 = new PingBackExtra();
                pingBackExtra1.setMap("e1008", String.valueOf(userId));
                pingBackBean.setJsonBeanExtra(pingBackExtra1);
                PingBackUtil.JsonToString(pingBackBean, this);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so no event reaches destroyed views; the tracker is released
        // afterwards.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // 传递参数
    public static void invoke(Context context, int userId, int userType) {
        // initData reads "user_id" and "userType"; isZiMeiTi is absent here and so reads as false.
        Intent i = new Intent(context, PersonalHomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        bundle.putInt("userType", userType);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    // 传递参数(是畅媒体)
    public static void invoke(Context context, int userId, int userType, boolean isZiMeiTi) {
        // Same as above, but also sets isZiMeiTi, which type 20 uses to pick the follow path and
        // changduhaoId.
        Intent i = new Intent(context, PersonalHomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        bundle.putInt("userType", userType);
        bundle.putBoolean("isZiMeiTi", isZiMeiTi);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    public static void invokeForResult(Activity activity, int userId, int userType, int which) {
        // Starts the page for a result with request code which, clearing any instance above it in
        // the task.
        Intent i = new Intent(activity, PersonalHomePageActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        bundle.putInt("userType", userType);
        i.putExtras(bundle);
        activity.startActivityForResult(i, which);
    }

    public static void invoke(Context context, int resId, int uType, int uId, int userType) {
        // The keys match initData's type-2 branch, which builds a Subscription from subid, subtype
        // and userid.
        Intent intent = new Intent();
        intent.setClass(context, PersonalHomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", resId);
        bundle.putInt("subtype", uType);
        bundle.putInt("userid", uId);
        bundle.putInt("userType", userType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Converts top from screen coordinates to the list's coordinates by subtracting the header's
     * visible bottom; for example, 1000 - (899 - 300) = 401.
     */
    public void play(VivaPlayerFeedView view, int position, int left, int top, int width, int height, VivaVideo video) {
        Fragment fragment = getCurrentFragment();
        if (null != fragment && fragment instanceof PersonalArticleFragment) {
            //详情页返回时,视频的位置是通过计算返回位置与滑动区域把它转换成相对位置
            top = (int) (top - (mFlexibleSpaceHeight + ViewHelper.getTranslationY(mInterceptionLayout)));
            ((PersonalArticleFragment) fragment).play(view, position + 1, left, top, width, height, video);
        }
    }

    /**
     * Forwards only when the article tab is showing.
     */
    public void forwardDetail(int position, TopicItem feed) {
        Fragment fragment = getCurrentFragment();
        if (null != fragment && fragment instanceof PersonalArticleFragment)
            ((PersonalArticleFragment) fragment).forwardDetail(position, feed);
    }

    /**
     * 获取position(切换tab)
     */
    public int getmCurrentPosition() {
        // Returns -2 when the current page is not the article tab.
        Fragment fragment = getCurrentFragment();
        if (null != fragment && fragment instanceof PersonalArticleFragment) {
            return ((PersonalArticleFragment) fragment).getmCurrentPosition();
        }
        return -2;
    }

    //设置当前Position(切换tab)
    public void setmCurrentPosition(int position) {
        Fragment fragment = getCurrentFragment();
        if (null != fragment && fragment instanceof PersonalArticleFragment) {
            ((PersonalArticleFragment) fragment).setmCurrentPosition(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While feed video is full screen, move events are swallowed so the header cannot be
        // dragged; downs and ups still pass through.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            if (VideoHelper.isFeedFullScreen == true) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    //评论区
    CommentModel comdel;
    /**
     * A null model is ignored; with an existing fragment the input is reshown with the new target,
     * otherwise a fragment is created.
     */
    public void sendComment(CommentModel del, int groupPosition, int objectType) {
        this.groupPosition = groupPosition;
        this.objectType = objectType;
        if (fragment != null && del != null) {//评论评论
            comdel = del;
            showFragment(comdel);
        } else if (del != null) {
            initCommentFragment(del);
            comdel = del;
        }
    }

    private void initCommentFragment(CommentModel del) {
        // Creates and shows the fragment the first time; later calls reuse it, and both paths mark
        // the input as visible.
        if (fragment == null) {
            fragment = CommentFragment.newInstance("", del);
            fragment.showFragment(R.id.article_comment,
                    getSupportFragmentManager());
        } else {
            showFragment(del);
        }
        isHide = false;
    }

    public void showFragment(CommentModel del) {
        // Acts only while the input is hidden, and passes the reply target again in a fresh
        // arguments bundle.
        if (fragment != null && isHide) {
            isHide = false;
            Bundle b = new Bundle();
            b.putString("articleId", "");
            b.putSerializable("model", del);
            fragment.setArguments(b);
            fragment.showFragment(R.id.article_comment,
                    getSupportFragmentManager());
        }
    }

    public void hideFragment() {
        // Hides the keyboard and view, then pops the fragment back stack.
        if (fragment != null && !isHide) {
            isHide = true;
            fragment.HideInputManager();
            fragment.removeView();
            AppUtil.back(getSupportFragmentManager());
        }
    }

    // fragment回调事件
    public void clickCommit(String commentText) {
        // Nothing is submitted without an open input or a reply target; the target's level, ids
        // and name are taken from comdel.
        if (fragment == null) {
            return;
        }

        if (comdel != null) {
            submitComment(comdel.lvl, comdel.fsid, objectType + "", commentText, comdel.getUid(), comdel.getName(), comdel.id);
        }
    }

    /*
     * 跟新或者销毁缓存数据
     */
    private void comStateData(List<ContactsInfo> data) {
        // Runs after a successful submit: hides the input, clears the bar text and the @ list,
        // drops the target, and resets the fragment to level 1.
        hideFragment();
        ArticleCommentBarNew.clearText(this);
        if (data != null) {
            data.clear();
        }
        comdel = null;
        if (fragment != null) {
            fragment.setCommentLvl(1);
        }
    }

    /*
     *	0级,1级,2级评论
     */
    public void submitComment(final int commentID, final String communityID, final String mObjectType, final String commentText, final int userID,
                              final String userNAME, final String communityCommentId) {
        // Level 1 targets make a grade-2 comment and any other level a grade 3; the name and
        // avatar come from the logged-in user, or are empty when no user info exists.
        final CommentBean commentBean = new CommentBean();
        if (VivaApplication.getUser(PersonalHomePageActivity.this) != null && VivaApplication.getUser(PersonalHomePageActivity.this).getmUserInfo() != null) {
            UserInfoModel userInfos = VivaApplication.getUser(PersonalHomePageActivity.this).getmUserInfo();
            commentBean.setNickName(userInfos.getNickName());
            commentBean.setHeadicon(userInfos.getUser_image());
        } else {
            commentBean.setNickName("");
            commentBean.setHeadicon("");
        }
        commentBean.setCommunityCommentId(communityID);
        commentBean.setCommentContent(commentText);
        commentBean.setUid(Login.getLoginId(VivaApplication.getAppContext()));
        commentBean.setReplyName(userNAME);
        commentBean.setReplyUid(userID);
        if (commentID == 1) {
            commentBean.setGrade(2);
        } else {
            commentBean.setGrade(3);
        }

        // fragment is non-null here because clickCommit checks it; the @ contacts and the comment
        // text are encoded into the content meta.
        final List<ContactsInfo> data = fragment.getAtContactsList();//返回需要@的好友列表
        final StringBuilder sBuilder = new StringBuilder();
        if (data != null) {
            sBuilder.append(StringUtil.getContentMeta(data, commentText));
        }
        commentBean.setContentMeta(sBuilder.toString());

        Observable.just(commentText).map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                // Level 2 and above reply to a specific user with their id, name and comment id;
                // lower levels send a plain grade-2 comment.
                if (commentID >= 2) {
                    //二级评论
                    return new HttpHelper().commitComment(communityID, mObjectType + "" //一级评论类型
                            , commentBean.getNickName(), commentText, "", "", "", "", 3, communityID
                            , userID, userNAME, communityCommentId,sBuilder.toString());
                } else {

                    return new HttpHelper().commitComment(communityID, mObjectType + "" //一级评论类型
                            , commentBean.getNickName(), commentText, "", "", "", ""
                            , 2, communityID, 0, "", "",sBuilder.toString());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // The loading dialog opens when the request subscribes and is closed in both
                // onNext and onError.
                VivaApplication.config.showDialogP(R.string.login_loading, PersonalHomePageActivity.this);
            }

            @Override
            public void onNext(@NonNull Result ret) {
                VivaApplication.config.dismissDialogP();
                if (ret != null && ret.getCode() == 0) { //评论成功
                    comStateData(data);
                    // Only the dynamic tab is given the result so it can insert the new comment
                    // under groupPosition.
                    if (getCurrentFragment() instanceof PersonalDynamicFragment) {
                        ((PersonalDynamicFragment) getCurrentFragment()).parseResult(ret, groupPosition, commentBean);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                VivaApplication.config.dismissDialogP();
                ToastUtils.instance().showTextToast(R.string.create_album_set_fail);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //复制,回复,举报
    public void copyUserComment(final int groupPosition, final CommentModel del, final int objectType, final String copytextContent, final String communityMessageId, final String objectId) {
        // The dialog is almost full width (screen width - 10); on one's own comment only copy is
        // shown.
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams layoutParams = mPromptDialog.getWindow().getAttributes();
        layoutParams.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(layoutParams);
        TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        TextView copy = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        TextView report = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        if (del.getUid() == Login.getLoginId(this)) {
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
                // Copy works only on the dynamic tab, using the newer clipboard API from Honeycomb
                // on.
                if (getCurrentFragment() instanceof PersonalDynamicFragment) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("simple text", copytextContent));
                    } else {
                        android.text.ClipboardManager copyCmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        copyCmb.setText(copytextContent);
                    }
                    ToastUtils.instance().showTextToast(PersonalHomePageActivity.this, R.string.copy_line);
                }
            }
        });
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                // Replying requires login; otherwise the reply opens the comment input through
                // sendComment.
                if (!LoginUtil.isLogin(PersonalHomePageActivity.this)) {
                    loginMethod();
                } else {
                    sendComment(del, groupPosition, objectType); //传入一级评论id，点击"回复"输入二级评论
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
                Bundle bundle = new Bundle();
                bundle.putString("report_comment_id", communityMessageId);
                bundle.putString("report_second_comment_id", "");
                ReportActivity.invoke(PersonalHomePageActivity.this, bundle, objectId);
            }
        });
        mPromptDialog.show();
    }

    private void loginMethod() {
        // Continues only when AppUtil.isFastClick returns true, then opens login or shows a
        // no-network toast.
        if (!AppUtil.isFastClick()) {
            return;
        }
        if (NetworkUtil.isNetConnected(this)) {
            UserLoginActivityNew.invoke(this);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available1);
        }
    }


    @Override
    public void loadHeader() {
        // LoadHeaderListener callback that reloads the profile with the current owner flag.
        loadUserInfo(mIsSelf);
    }

    /**
     * Equals getFlexibleSpace() plus the translation, so it is the visible collapsible part: 629 +
     * (-300) = 329, and 0 when fully collapsed.
     */
    public int getScrollY() {    //评论区返回的数据
        return (int) (mFlexibleSpaceHeight + ViewHelper.getTranslationY(mInterceptionLayout)) - mTabHeight - mTopTitleHeight;
    }


}
