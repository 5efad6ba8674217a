/*
 * Shows one live broadcast room: a header with status, start time and online count, a video or
 * cover-image area, and tabbed live/chat message lists with a comment bar. Start-up reads a
 * LiveInfoModel from the intent and fetches full details with LiveDetailTask. The first good
 * result builds the player, the header and the tabs, and building the tabs logs into
 * WebSocketManager, connects and subscribes to the chat room. Socket messages then drive bullet
 * comments, the tab fragments (through their handlers), ban flags, online counts and status
 * changes that reconfigure the player and header. The mutable liveInfoModel and mVideo and flags
 * such as isFirst, isUpScroll, isNull and mIsFullScreen are shared across these paths, and
 * onNewIntent can swap in a different live room after releasing the previous player and
 * connection.
 */
package viva.ch.liveroom;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaOnairPlayerView;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.websocket.callbacks.LoginStatus;
import com.solnorix.websocket.callbacks.OnConnectListener;
import com.solnorix.websocket.callbacks.OnLoginListener;
import com.solnorix.websocket.callbacks.OnSendMessageListener;
import com.solnorix.websocket.callbacks.OnSubscriptionListener;
import com.solnorix.websocket.callbacks.SendStatus;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.websocket.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.adapter.ViewPagerAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.liveroom.bean.LiveInfoModel;
import viva.ch.liveroom.bean.LiveTag;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.model.ChShareModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.receiver.ScreenListener;
import viva.ch.service.LiveRemindService;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.BitmapUtil;
import viva.ch.util.ChShareUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DataTools;
import viva.ch.util.DateUtil;
import viva.ch.util.DeviceUtil;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.SystemBarTintManager;
import viva.ch.util.VivaLog;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.CollectMenu;
import viva.ch.widget.ToastUtils;

/**
 * Acts as its own page-change, click and touch listener, so the view pager, the header buttons,
 * the error view and the root layout all report back into this instance.
 */
public class LiveDetailActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
    public static final String TAG = "LiveDetailActivity";
    /**
     * Request code passed with the storage permission request in verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Both storage permissions are requested together, although verifyStoragePermissions only
     * checks the write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * 300000 ms. isShowRemindButton compares against it, and getDelayTime subtracts the matching
     * 300 seconds.
     */
    private static final long FIVE_MINUTE = 5 * 1000 * 60;
    /**
     * Tab descriptors appended by initChat. getIntentData replaces the list with a new empty one,
     * so reloading a room does not stack duplicate tabs. Radio button ids and pager positions are
     * indexes into this list.
     */
    private List<LiveTag> liveTags;

    private RadioGroup mRadioGroup;
    private ImageButton liveVideoSwitch;
    private ViewPager mViewPager;
    public ArticleCommentBar mArticleCommentBar;
    LinearLayout mAniGold;
    LinearLayout mAniExp;

    private TextView mGoldNum;
    private TextView mExpNum;

    private RelativeLayout liveStatusLayout;
    private RelativeLayout liveSwithLayout;
    private ImageView liveNoticeSwichView;
    private ImageView liveStateView;
    private TextView liveStartTimeView;
    private TextView liveOnlineNumView;
    private ImageView liveShareView;
    private ViewPagerAdapter mAdapter;
    private String mArticleId;
    /**
     * Per-live reminder flag. It is loaded from SharedPreferences in getIntentData, toggled by the
     * notice button and read again when a STARTED status arrives.
     */
    private boolean liveRemindState;

    /**
     * Stays true until the first detail result builds the UI through initLiveVideo. Later results
     * take the recorded-playback branch of LiveDetailTask. isSameLiveId sets it back to true when
     * a different live arrives.
     */
    private boolean isFirst=true;
    /**
     * Limits the login-error toast to one per activity instance. Both reLogin and reConnect check
     * it and clear it.
     */
    private boolean isFirstLoginError = true;

    private VivaOnairPlayerView mPlayerView;

    private VivaOnAirVideo mVideo;
    private ViewGroup mProgressBarContainer;
    private View mProgressView;

    private ImageView netConnectionFailedImg;

    private TextView netReflushText;

    /**
     * Static because invoke sets it before the activity instance exists. quitArticleActivity reads
     * both statics and clears them when the page finishes.
     */
    private static String mChangeItem; // 变化item的ID
    private static TopicItem mOrgItem; // 传递过来的item对象
    private boolean isCollected;
    private CollectMenu mMenuCollect;

    /**
     * Set to true by the player's onEnterHome callback. While it is true, onResume does not resume
     * the player.
     */
    public boolean isHome = false;

    /**
     * Set to true before each send so that one following UR_BANNED message produces a toast. It is
     * cleared once the toast is shown.
     */
    public boolean isShowBanned = false;
    /**
     * Both flags are set to true by reConnect each time it tears down and reopens the socket.
     */
    public boolean isClearLiveMessageList = false;
    public boolean isClearChatMessageList = false;

    /**
     * Becomes true on a BANNED message addressed to mUserId or on any UR_BANNED message, and false
     * on an UNBANNED message for mUserId.
     */
    public boolean isBanned = false;

    /**
     * Holds LIVE_START or LIVE_LOADING after the user declines the mobile-data dialog.
     * clickLiveSwitch reads it when expanding the video to choose between a fresh startPlay and a
     * plain resume.
     */
    private String liveResumeStatus = "";

    private ShareMenuFragment shareMenuFragment;
    private Window mWindow;
    /**
     * Set by fristInitData and processExtraData, so onResume only calls processExtraData when
     * neither has run yet.
     */
    private boolean isLoaded = false;
    public boolean isSameLiveId = true;
    /**
     * lastLiveId and lastLiveType are captured in onNewIntent before the intent is replaced.
     * isSameLiveId compares against the id, and myDestroy uses the type to decide whether a player
     * must be released.
     */
    private String lastLiveId = "";
    private int lastLiveType = 1;//上一条直播类型
    private boolean isClickShare = false;

    /**
     * The detail request currently in flight. myFinish and myDestroy cancel it and clear the
     * field.
     */
    private LiveDetailTask task;

    /**
     * Placeholder height only. onCreate replaces it with a 16:9 height derived from the screen
     * width before any layout uses it.
     */
    private int videoLayoutHight = 420;
    private RelativeLayout reLayout;

    private boolean mIsFullScreen = false;

    private int currentLiveRoomType = 0;
    /**
     * Last room status string: INITED, STARTED, NEW_STOPPED, RECORD or FAILED. updateLiveVideoData
     * seeds it, and changeVideoStatus uses it to ignore repeated NEW_STOPPED, RECORD and FAILED
     * messages.
     */
    private String mStatus = "";
    private ScreenListener mScreenListener;

    public static final int LIVE = 0;
    public static final int CHAT = 1;
    /**
     * Header display code computed by updateLiveState from liveInfoModel.status: -1 for status 1,
     * 0 or 1 for status 2 depending on how close the start is, -2 for 20, -3 for 5 and -4 for 6.
     * Unknown statuses keep the previous value.
     */
    private int liveState = 1;
    /**
     * Starts at -1 so that the first tap on any tab passes the "already selected" check.
     */
    private int currentSelected = -1;
    private RelativeLayout mVideoLayout;
    /**
     * True while the video area is collapsed. clickLiveSwitch toggles it, and resume, home and
     * dialog paths consult it before touching the player.
     */
    private boolean isUpScroll = false;
    private ViewGroup mCommentBarContainer;
    /**
     * Reply target for the next chat send. showInput sets it; clickCommit and sendEmjio clear it
     * when the input is not in reply mode.
     */
    private Message msg = null;

    public static final int CONTENT_STATE_LOADING = 1;
    public static final int CONTENT_STATE_LOADED = 2;
    public static final int CONTENT_STATE_ERROR = 3;
    /**
     * `what` codes for messages posted to a ChatFragment handler by sendChatMessage. Only
     * CHAT_FRAGMENT_RECEIVE_MESSAGE also carries a socket Message in obj.
     */
    public static final int CHAT_FRAGMENT_RECEIVE_MESSAGE = 110;
    public static final int CHAT_FRAGMENT_SCROLL_POSITION = 111;
    public static final int CHAT_FRAGMENT_CLEAR_DATA = 112;
    public static final int CHAT_FRAGMENT_SCROLL_TOP = 113;
    //直播完毕状态
    public static final int CONTENT_STATE_FINISH = 4;
    /**
     * onError uses this value to avoid inflating a second error view when it is already in the
     * error state.
     */
    private int mContentState = CONTENT_STATE_LOADING;

    /**
     * Fetched lazily from the adapter cache by tab index. myDestroy clears both so that the next
     * room's adapter supplies fresh fragments.
     */
    ChatFragment chatFragment = null;
    ChatFragment liveFragment = null;

    private ImageView playButton;

    private LinearLayout nullLayout;

    private Button back;

    /**
     * True when the server marks the feed as absent (isFeed 0) or after onError. While it is true,
     * onResume returns early and quitArticleActivity does nothing.
     */
    private Boolean isNull = false;

    /**
     * Text form of the login id. It is compared with message.user.userId to flag the user's own
     * bullets and to apply ban messages only to this user.
     */
    private String mUserId = ""; //用户的Id

    private Handler mHandler;
    /**
     * Counts executions of runnable. Only the run that sees the value 1 refreshes the header.
     */
    private int runCount = 0;

    private static final String LIVE_START = "live_start";
    private static final String LIVE_LOADING = "live_loading";

    /**
     * Scheduled by updateLiveState with getDelayTime. The first run only counts up and re-posts
     * itself 150 ms later. The next run, with runCount at 1, calls updateLiveState, which by then
     * sees a start under five minutes away and switches the header to the "not started" icon.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(runCount == 1){
                updateLiveState();
                mHandler.removeCallbacks(this);
            }
            mHandler.postDelayed(this,150);
            runCount++;
        }
    };

    /**
     * Set in onStart and finish; getTimeDuration turns them into the dwell time reported on exit.
     */
    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;

    private Handler updateUIHandler;
    /**
     * Set to true on the back paths before finish, so that onPause also returns the player to its
     * initial state and releases VivaPlayerInstance.
     */
    private boolean isDestroy = false;

    /**
     * Builds the click handler for the tab at position i. Radio button ids equal positions, so
     * check(i) and setCurrentItem(i) select the same tab. The event report goes out through
     * mHandler 500 ms after the click.
     */
    private View.OnClickListener getOnItemClickListener(final int i) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mArticleCommentBar.HideInputManager();
                // Tapping the tab that is already shown does nothing beyond hiding the keyboard.
                if (i != currentSelected) {
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(i);
                    currentSelected = i;
                    mViewPager.setCurrentItem(i);

                    String reportId = "";

                    switch (i){
                        case LIVE:
                            // The switch compares a position with the LIVE/CHAT constants. With
                            // only a chat tab, position 0 matches LIVE, and this guard stops the
                            // chat fragment from being fetched as the live fragment.
                            if (liveInfoModel.isLiveTab == 1){
                                if(liveFragment == null){
                                    liveFragment = (ChatFragment) mAdapter.getCacheObject(LIVE);
                                }
                                sendChatMessage(null,liveFragment,CHAT_FRAGMENT_SCROLL_POSITION);
                                reportId = "011980004";
                            }
                            break;
                        case CHAT:
                            reportId = "011980005";
                            break;

                        default:
                            break;
                    }

                    // A final copy is needed for the delayed runnable. The id stays empty when
                    // position 0 is tapped without a live tab.
                    final String finalReportID = reportId;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            PingBackUtil.JsonToString(new PingBackBean(finalReportID,"","01198",""),LiveDetailActivity.this);
                        }
                    },500);

                }
            }
        };
    }

    /**
     * Starts the page with a minimal model holding only id, type, live type and tag.
     * LiveDetailTask fills the rest through addData. orgItem and liveId are parked in statics so
     * the originating list item can be updated on exit.
     */
    public static void invoke(Context context, String liveId, int liveType,
                              String type, String tagId, TopicItem orgItem) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        LiveInfoModel info = new LiveInfoModel();
        info.liveId = liveId;
        info.type = type;
        info.liveType = liveType;
        info.tagId = tagId;
        intent.putExtra("liveInfoModel", info);
        mChangeItem = liveId;
        mOrgItem = orgItem;
        context.startActivity(intent);

    }

    /**
     * The caller supplies a complete model. Because the statics are not set here,
     * quitArticleActivity has no list item to update for pages opened this way.
     */
    public static Intent getIntentToLiveDetailActivity(Context context,
                                                       LiveInfoModel model) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        intent.putExtra("liveInfoModel", model);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);
        // String.valueOf keeps the id as text for the socket login and the user-id comparisons in
        // subscrip.
        mUserId = String.valueOf(Login.getLoginId(this));
        mHandler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // The screen listener is registered before any view exists. Its callback only touches
        // views when mIsFullScreen is true, which cannot happen until the player has zoomed out.
        registerScreenListenerReceiver();

        // 0.5625 is 9/16. For example, a 1080 px wide screen gives (int) 607.5 = 607 px of video
        // height.
        videoLayoutHight = (int) (DeviceUtil.getScreenWidth(this) * 0.5625);
        initView();
        // fristInitData sets isLoaded, so the onResume that follows creation does not call
        // processExtraData a second time.
        fristInitData();

    }

    /**
     * Binds the header, tab, switch and animation views and attaches this activity as their
     * listener. It ends by asking for storage permission if the write permission is missing.
     */
    public void initView() {
        reLayout = (RelativeLayout) findViewById(R.id.rl_live);
        nullLayout = (LinearLayout) findViewById(R.id.activity_live_null);
        // Any touch on the root layout goes to onTouch, which hides the soft keyboard.
        reLayout.setOnTouchListener(this);
        mVideoLayout = (RelativeLayout) findViewById(R.id.layout_onair);

        playButton = (ImageView) findViewById(R.id.paly_icon);
        playButton.setOnClickListener(this);

        back = (Button) findViewById(R.id.activity_live_null_back);
        back.setOnClickListener(this);

        liveStatusLayout = (RelativeLayout) findViewById(R.id.rl_live_state);
        liveNoticeSwichView = (ImageView) findViewById(R.id.activity_live_notice);
        liveNoticeSwichView.setOnClickListener(this);
        liveStateView = (ImageView) findViewById(R.id.activity_live_state);
        liveOnlineNumView = (TextView) findViewById(R.id.activity_live_online_num);
        liveStartTimeView = (TextView) findViewById(R.id.activity_live_start_time);
        liveShareView = (ImageView) findViewById(R.id.activity_live_share);
        liveShareView.setOnClickListener(this);
        mMenuCollect = (CollectMenu) findViewById(R.id.activity_live_favorites);

        // 直播关注按钮隐藏
        mMenuCollect.setVisibility(View.GONE);
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);

        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);

        liveSwithLayout = (RelativeLayout) findViewById(R.id.rl_live_switch);
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_live_tags);
        liveVideoSwitch = (ImageButton) findViewById(R.id.activity_live_switch);
        liveVideoSwitch.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.activity_live_chat_container);
        mViewPager.setOnPageChangeListener(this);
        verifyStoragePermissions(this);

    }


    // 关注，点赞的状态处理
    public void quitArticleActivity() {
        // Runs from finish. It only acts when the page was opened through invoke for the same id.
        // For example, totalNum 11 becomes a sub count of 10 on the list item, and the follow flag
        // mirrors the collect menu. Appending "" lets a null url be compared as text rather than
        // throwing.
        if (!isNull&&mChangeItem != null && mOrgItem != null) {
            if (mChangeItem.equals(mOrgItem.getUrl() + "")) {
                mOrgItem.setSubCount(liveInfoModel.totalNum-1);
                if (mMenuCollect != null && mMenuCollect.isCollected()) {
                    mOrgItem.setIsFollowed(1);
                } else {
                    mOrgItem.setIsFollowed(0);
                }
            }
            // The statics are cleared so that a later instance cannot update a stale list item.
            mChangeItem = "";
            mOrgItem = null;
        }

    }

    /**
     * Binds the progress container and hides it. It runs before every fresh detail request, at
     * creation and when a different live arrives.
     */
    private void initErrorView() {
        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
        mProgressBarContainer.setVisibility(View.GONE);
        mProgressView = findViewById(R.id.sign_progressbar);
    }

    /**
     * Replaces liveInfoModel with the intent's model, so any data merged earlier by addData is
     * discarded. It then reloads the reminder flag for that id, resets the tab list, and reports
     * the read through HttpHelper.reportRead.
     */
    public void getIntentData() {
        if(liveInfoModel == null)
            liveInfoModel = new LiveInfoModel();
        Intent intent = getIntent();
        if (null != intent) {
            liveInfoModel = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
        }
        liveRemindState = SharedPreferencesUtil.getLiveRemindState(LiveDetailActivity.this, liveInfoModel.liveId);

        liveTags = new ArrayList<>();

        HttpHelper client = new HttpHelper();
        client.reportRead(liveInfoModel.liveId, liveInfoModel.type, "");

    }


    /**
     * Starts a new LiveDetailTask for the current id. The task's constructor shows the progress
     * container immediately.
     */
    public void requestNetworkData() {
        task = new LiveDetailTask(false);
        task.execute(liveInfoModel.liveId);
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread through AppUtil.startUnImportTask. If the id is in the
                // collection list, isCollected follows the un-collect table: collected unless an
                // un-collect record exists. Otherwise isCollected keeps its previous value.
                List<String> liveLists = CollectionUtil.checkIsCollection(LiveDetailActivity.this);
                if (null != liveLists && liveLists.contains(liveInfoModel.liveId)) {
                    boolean isUnCollect = DAOFactory.getUnCollectDAO().selectUnCollect(liveInfoModel.liveId);
                    if(isUnCollect){
                        isCollected = false;
                    }else{
                        isCollected = true;
                    }
                }
            }
        });

    }

    /**
     * Builds the room once per live, from the first successful detail result. The video area comes
     * first because initPicPlayer may collapse it. The header then reflects the loaded status, and
     * initChat builds the tabs and opens the socket.
     */
    private void initLiveVideo() {
        mVideoLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, videoLayoutHight);
        mVideoLayout.setLayoutParams(param);

        playButton.setVisibility(View.GONE);

        // liveType 0 means a playable stream handled by VivaOnairPlayerView. Any other value shows
        // a static cover image instead.
        if(liveInfoModel.liveType == 0){
            updateLiveVideoData();
            initLiveVideoPalyer();
        }else{
            initPicPlayer();
        }

        liveStatusLayout.setVisibility(View.VISIBLE);
        liveVideoSwitch.setSelected(isUpScroll);
        updateLiveState();
        initChat();
    }

    /**
     * Maps liveInfoModel.status to liveState and then shows the matching header views.
     * changeVideoStatus and the delayed runnable both call it again, so it must stay idempotent
     * apart from the reminder scheduling.
     */
    public void updateLiveState() {
        switch (liveInfoModel.status) {
            case 1: // 已开始
                liveState = -1;
                break;
            case 2: // 未开始
                // Within five minutes of the start, or past it, the reminder switch is replaced by
                // a "not started" icon. Otherwise the switch stays visible and runnable is
                // scheduled to refresh the header once the five-minute mark is reached.
                if(isShowRemindButton()){
                    liveState = 0;
                }else{
                    liveState = 1;
                    mHandler.postDelayed(runnable, getDelayTime());
                }
                break;
            case 20: // 已结束
                liveState = -2;
                break;
            case 5: // 录制中
                liveState = -3;
                break;
            case 6: // 直播失败
                liveState = -4;
                break;
            default:
                break;
        }

        // Every branch ends in refreshTotalNum. Only state 1 shows the reminder switch, and only
        // states 1 and 0 show the start time.
        switch (liveState) {
            case 1:
                liveNoticeSwichView.setVisibility(View.VISIBLE);
                liveStateView.setVisibility(View.GONE);
                liveStartTimeView.setVisibility(View.VISIBLE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveNoticeSwichView.setSelected(liveRemindState);


                // The start time in milliseconds is formatted to hours and minutes by DateUtil and
                // inserted into the live_start_time string template.
                String liveStartTime = String.format(getString(R.string.live_start_time),DateUtil.parserTimeLongToHM(liveInfoModel.liveStartTime));
                liveStartTimeView.setText(liveStartTime);
                refreshTotalNum();
                break;


            case -2:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_end_icon);
                refreshTotalNum();
                break;
            case -3:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_recording_day_icon);
                refreshTotalNum();
                break;
            case -4:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_end_icon);
                refreshTotalNum();
                break;
            case -1:

                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_start_icon);
                refreshTotalNum();

                break;
            case 0:

                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.VISIBLE);
                liveOnlineNumView.setVisibility(View.VISIBLE);

                String liveStartTimeTwo = String.format(getString(R.string.live_start_time),DateUtil.parserTimeLongToHM(liveInfoModel.liveStartTime));
                liveStartTimeView.setText(liveStartTimeTwo);
                liveStateView.setImageResource(R.drawable.live_not_start_icon);
                refreshTotalNum();
                break;

            default:
                break;
        }
    }

    /**
     * A negative totalNum hides the online count entirely. Zero or more is formatted by
     * DataTools.getLivePersonNum into the live_online_num template. subscrip calls this on every
     * USER_COUNT message.
     */
    public void refreshTotalNum(){
        if(liveInfoModel.totalNum<0){
            liveOnlineNumView.setVisibility(View.GONE);
        }else{
            liveOnlineNumView.setVisibility(View.VISIBLE);
            String num = String.format(getString(R.string.live_online_num),DataTools.getLivePersonNum(liveInfoModel.totalNum));
            liveOnlineNumView.setText(num);
        }

    }

    /**
     * Used when liveType is not 0. It stacks a full-width cover image of the video height with a
     * back button on top; the back button runs myFinish and then finish. The cover is loaded only
     * when a cover URL is present.
     */
    private void initPicPlayer(){
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.player_onair_back);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFinish();
                finish();
            }
        });
        iv.setPadding(10, 10, 0, 0);

        ImageView ivContent = new ImageView(this);
        ivContent.setScaleType(ImageView.ScaleType.FIT_XY);
        if(!StringUtil.isEmpty(liveInfoModel.liveCoverUrl)){
            GlideUtil.loadImage(this, liveInfoModel.liveCoverUrl, 0.1f, 0, ivContent, null);
        }
        ivContent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, videoLayoutHight));
        mVideoLayout.addView(ivContent);
        mVideoLayout.addView(iv);

        // A picture-only room starts with the video area collapsed, unless it is already
        // collapsed.
        if(!isUpScroll){
            clickLiveSwitch();
        }
    }

    /**
     * Copies the model into the player description mVideo. Ended rooms (status 20) get the
     * recorded source and durations; all other statuses get the live HLS/RTMP URLs. It also sets
     * the status strings and the portrait and landscape sizes in dp.
     */
    private void updateLiveVideoData(){
        mWindow = getWindow();
        if(mVideo == null)
            mVideo = new VivaOnAirVideo();

        mVideo.liveRoomType = liveInfoModel.liveRoomType;
        currentLiveRoomType = liveInfoModel.liveRoomType;

        if(liveInfoModel.status == 20){
            mVideo.videoSource = liveInfoModel.videoId;
            // videoDuration is in milliseconds and is rounded up to whole seconds before
            // formatting. For example, 61500 ms becomes 62 s. aliVideoDuration is passed to the
            // formatter unchanged.
            mVideo.videoDuration = DateUtil.parserTimeLongToHMS((long) Math.ceil(liveInfoModel.videoDuration / 1000.00));
            mVideo.aliRecordId = liveInfoModel.aliRecordId;
            mVideo.aliRecordUrl = liveInfoModel.aliRecordUrl;
            mVideo.aliVideoDuration = DateUtil.parserTimeLongToHMS(liveInfoModel.aliVideoDuration);
            mVideo.isRecodeVideo = true;
        }else{
            mVideo.videoSource = liveInfoModel.liveHlsUrl;
            mVideo.aliLiveHlsUrl = liveInfoModel.aliLiveHlsUrl;
            mVideo.aliLiveRtmpUrl = liveInfoModel.aliLiveRtmpUrl;
            mVideo.isRecodeVideo = false;
        }

        mVideo.videoCoverUrl = liveInfoModel.liveCoverUrl;
        mVideo.videoTitle = liveInfoModel.liveTitle;
        // mVideo.videoStatus is what the player sees, and mStatus is the room status tracked for
        // socket updates. Status 20 maps to STOPPED and NEW_STOPPED; statuses 5 and 6 both give
        // the player INITED but record RECORD and FAILED.
        switch (liveInfoModel.status){
            case 2:
                mVideo.videoStatus = "INITED";
                mStatus = "INITED";
                break;
            case 1:
                mVideo.videoStatus = "STARTED";
                mStatus = "STARTED";
                break;
            case 20:
                mVideo.videoStatus = "STOPPED";
                mStatus = "NEW_STOPPED";
                break;
            case 5:
                mVideo.videoStatus = "INITED";
                mStatus = "RECORD";
                break;
            case 6:
                mVideo.videoStatus = "INITED";
                mStatus = "FAILED";
                break;
            default:
                break;
        }

        mVideo.videoRoomId = liveInfoModel.chatRoomId;
        // The portrait frame is the screen width by the 16:9 height.
        mVideo.videoPHeight = AndroidUtil.px2dip(this,videoLayoutHight);
        mVideo.videoPWidth = AndroidUtil.px2dip(this,DeviceUtil.getScreenWidth(this));

        // The landscape frame swaps the axes: the screen width becomes the height and the screen
        // height becomes the width, matching a rotation to landscape.
        mVideo.videoLHeight = AndroidUtil.px2dip(this,DeviceUtil.getScreenWidth(this));
        mVideo.videoLWidth = AndroidUtil.px2dip(this,DeviceUtil.getScreenHeight(this));

        mVideo.isShotDefaultOpen = false;
        mVideo.userId = mUserId;
    }

    /**
     * Creates the player view only once per instance, because myDestroy and onDestroy clear
     * mPlayerView. Each call then keeps the screen awake and starts playback unless the video
     * status is STARTED.
     */
    private void initLiveVideoPalyer(){
        if(mPlayerView == null){
            // The player is built with the application context rather than this activity.
            mPlayerView = new VivaOnairPlayerView(VivaApplication.getAppContext());
            mPlayerView.setVivaOnAirVideo(mVideo);
            mVideoLayout.addView(mPlayerView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
            mPlayerView.setListener(new VivaOnairPlayerView.VivaOnairPlayerViewListener() {
                // Last bullet-comment toggle reported to analytics: 1 after onShotOpen, 0 after
                // onShotClose, -1 before either.
                int shotState = -1;
                @Override
                public void onBack() {
                    isDestroy = true;
                    myFinish();
                    finish();
                }

                @Override
                public void onShotOpen() {
                    shotState = 1;
                    PingBackBean bean = new PingBackBean("011980006", "", "01198", "");
                    PingBackExtra extra = new PingBackExtra();
                    extra.setMap("e89", shotState + "");
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, LiveDetailActivity.this);
                }

                @Override
                public void onShotClose() {
                    shotState = 0;
                    PingBackBean bean = new PingBackBean("011980006", "", "01198", "");
                    PingBackExtra extra = new PingBackExtra();
                    extra.setMap("e89", shotState + "");
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, LiveDetailActivity.this);
                }

                // Leaves full screen. It shows the comment bar again, forces portrait, clears the
                // system UI flags and restores the 16:9 height.
                @Override
                public void onZoomIn() {
                    mCommentBarContainer.setVisibility(View.VISIBLE);
                    mIsFullScreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, videoLayoutHight);
                    mVideoLayout.setLayoutParams(param);
                    setFullScreen(false);
                }

                // Enters full screen. It hides the comment bar, requests immersive flags and
                // landscape, and stretches the video layout to fill the parent with zero margins.
                @Override
                public void onZoomOut() {
                    mCommentBarContainer.setVisibility(View.GONE);
                    mIsFullScreen = true;
                    mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mVideoLayout
                            .getLayoutParams();
                    param.width = ViewGroup.LayoutParams.FILL_PARENT;
                    param.height = ViewGroup.LayoutParams.FILL_PARENT;
                    param.topMargin = 0;
                    param.leftMargin = 0;
                    mVideoLayout.setLayoutParams(param);
                    setFullScreen(true);

                }

                // When the player reports going to the background, it first leaves full screen the
                // same way onZoomIn does, and also resets the player's screen mode. For a playable
                // stream it then pauses, collapses the video if it is expanded, and sets isHome so
                // that onResume does not auto-resume.
                @Override
                public void onEnterHome() {
                    if(mIsFullScreen){
                        mCommentBarContainer.setVisibility(View.VISIBLE);
                        mIsFullScreen = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Utils.showSystemUI(mWindow);
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, videoLayoutHight);
                        mVideoLayout.setLayoutParams(param);
                        mPlayerView.setScreenMode(0);
                        setFullScreen(false);
                    }
                    if(!isNull){
                        if(liveInfoModel.liveType == 0){
                            VivaPlayerInstance.onViewPause();
                            if(!isUpScroll){
                                clickLiveSwitch();
                            }
                            isHome = true;
                        }
                    }
                }

                // WIFI only produces a toast. 2G, 3G and 4G show the confirmation dialog the first
                // time and a toast afterwards, because the flag lives on the application object
                // and is cleared here. Any other network type is ignored.
                @Override
                public void onNetChanged(String netType) {

                    if(netType.equals("WIFI")){
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_net_switch_to_wifi_toast));
                    }else if(netType.equals("2G") || netType.equals("3G") || netType.equals("4G")){
                        if(VivaApplication.getInstance().isShowNetChangeDialog){//1.弹框，2.吐司
                            VivaApplication.getInstance().isShowNetChangeDialog = false;
                            showNetChangeDialog(LIVE_LOADING);
                        }else{
                            ToastUtils.instance().showTextToast(getString(R.string.live_detail_net_switch_to_mobile_toast));
                        }
                    }

                }

                // Same one-time dialog rule, but with LIVE_START. When the dialog has already been
                // used, playback starts at once with the screen kept awake.
                @Override
                public void onUsingCellularNet() {

                    if(VivaApplication.getInstance().isShowNetChangeDialog){
                        VivaApplication.getInstance().isShowNetChangeDialog = false;
                        showNetChangeDialog(LIVE_START);
                    }else{
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_net_switch_to_mobile_toast));
                        DeviceUtil.openScreenWake(LiveDetailActivity.this);
                        mPlayerView.startPlay();
                    }

                }

                @Override
                public void onGetDemandVideo() {

                }
            });

        }


        // Runs on every call, including when the player view already exists.
        DeviceUtil.openScreenWake(this);
        if(!"STARTED".equals(mVideo.videoStatus)){
            mPlayerView.startPlay();
        }

    }

    /**
     * Builds the tab list from the room flags: the live tab gets tagId 0 and the chat tab tagId 1.
     * It then creates the adapter (which also starts the socket login), the radio buttons and the
     * comment bar, and finally shows the collect state.
     */
    private void initChat() {
        mViewPager.setVisibility(View.VISIBLE);
        if (liveInfoModel.isLiveTab == 1)
            liveTags.add(new LiveTag(0, "直播"));
        if (liveInfoModel.isChatTab == 1)
            liveTags.add(new LiveTag(1, "聊天"));
        liveSwithLayout.setVisibility(View.VISIBLE);
        initChatAdapter();
        initRadioGroup();
        setCommentBar(0, 0, "#f5f5f5");

        if (isCollected) {
            mMenuCollect.setCollected(true, true);
        } else {
            mMenuCollect.setCollected(false, true);
        }
    }

    /**
     * Rebuilds one radio button per tab. Each button is half the screen width after 29 dp of
     * padding on each side. It also records which position holds the chat tab and selects position
     * 0.
     */
    private void initRadioGroup() {
        int screenWidth = DeviceUtil.getScreenWidth(this);
        // For example, on a 1080 px screen at density 3, 58 dp is 174 px, giving (1080 - 174) / 2
        // = 453 px per button.
        int textItemWidth = (screenWidth - Utils.dip2px(this, 29 * 2)) / 2;
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textItemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        if(mRadioGroup != null)
           mRadioGroup.removeAllViews();
        
        for (int i = 0; i < liveTags.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.live_detail_radio_button, mRadioGroup, false);
            view.setLayoutParams(layoutParams);
            
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.rb_btn);
            // Setting the id to the index lets RadioGroup.check(position) in onPageSelected and
            // the click handler address buttons by position.
            radioButton.setId(i);
            radioButton.setText(liveTags.get(i).tagName);
            radioButton.setOnClickListener(getOnItemClickListener(i));
            if (liveTags.get(i).tagId == 1) {
                chatPosition = i;
            }
            
            mRadioGroup.addView(view);
        }
        
        mViewPager.setCurrentItem(0);
        mRadioGroup.check(0);
    }


    /**
     * Clears the old pager views and the adapter's fragment cache before replacing the adapter.
     * Login is the last step, so chat fragments exist in the adapter before socket messages are
     * routed to them.
     */
    private void initChatAdapter() {
        if(mViewPager != null)
            mViewPager.removeAllViews();
        if(mAdapter != null)
            mAdapter.clearCacheObj();

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), liveTags, LiveDetailActivity.this, liveInfoModel.liveId, liveInfoModel.chatRoomId);
        mViewPager.setAdapter(mAdapter);
        login();
    }


    /**
     * Back is handled in priority order: discard a draft with text or an image, then close the
     * comment bar's extra page, then leave full screen, then close the share menu. Only when none
     * of these apply does it tear down and finish.
     */
    @Override
    public void onBackPressed() {
        if(mArticleCommentBar != null && !mArticleCommentBar.isHide() && (mArticleCommentBar.isAddedImage() || !mArticleCommentBar.getEditText().getText().toString().trim().isEmpty())){
            mArticleCommentBar.clearPreviewAndComment();
        }else if(mArticleCommentBar != null && mArticleCommentBar.pageShow()){
            mArticleCommentBar.setPageHide();
        }
        else if (mIsFullScreen && mPlayerView != null) {
            mPlayerView.zoomIn();
        }else if(shareMenuFragment!=null&&shareMenuFragment.isShow){
            shareMenuFragment.getFragmentManager().popBackStack();
        } else {
            isDestroy = true;
            myFinish();
            finish();
            super.onBackPressed();
        }

    }

    /**
     * Shared teardown for back, the player's back button and onDestroy. Clearing isReConnect stops
     * failure callbacks from scheduling new retries, and clearing both handlers drops retries and
     * fragment messages already queued. Fields are nulled so that a second call does nothing
     * extra.
     */
    public void myFinish(){
        DeviceUtil.closeScreenWake(this);
        VivaApplication.getInstance().isReConnect = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if(chatRoomHandler != null)
            chatRoomHandler.removeCallbacksAndMessages(null);

        if(task != null && !task.isCancelled()){
            task.cancel(true);
            task = null;
        }
        if (null != mScreenListener) {
            mScreenListener.unregisterListener();
            mScreenListener = null;
        }
    }

    /**
     * Pauses playback for stream rooms. When the page is being left through a back path, it also
     * returns a STARTED or STOPPED player to its initial state and releases the shared
     * VivaPlayerInstance.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(liveInfoModel.liveType == 0){
            if (mPlayerView != null) {
                mPlayerView.pause();
            }
            VivaPlayerInstance.onViewPause();

        }
        if(isDestroy){
            if(liveInfoModel.liveType == 0){
                if(mPlayerView != null && ("STARTED".equals(mVideo.videoStatus) || "STOPPED".equals(mVideo.videoStatus))){
                    mPlayerView.backToInit();
                }
                VivaPlayerInstance.onViewDestroy();
                VivaPlayerInstance.release();
            }
        }
    }

    /**
     * Empties the containers, drops the player reference for stream rooms and logs out of the
     * socket before the common teardown.
     */
    @Override
    protected void onDestroy() {

        if(mVideoLayout != null)
            mVideoLayout.removeAllViews();
        if(mRadioGroup != null)
            mRadioGroup.removeAllViews();
        if(liveInfoModel.liveType == 0){
            mPlayerView = null;
        }
        WebSocketManager.getInstance(VivaApplication.getAppContext()).logout();
        if(mProgressBarContainer != null)
            mProgressBarContainer.removeAllViews();
        myFinish();
        super.onDestroy();
    }


    /**
     * 切换到另一个直播前，释放上一个直播的播放器和连接
     */
    public void myDestroy() {
        // Uses lastLiveType rather than liveInfoModel, because by this point liveInfoModel already
        // holds the incoming room.
        if(lastLiveType == 0){
            VivaPlayerInstance.onViewDestroy();
            VivaPlayerInstance.release();
            mPlayerView = null;
        }
        WebSocketManager.getInstance(VivaApplication.getAppContext()).disconnect();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The references are dropped so that chooseFragment and clickCommit fetch fragments from
        // the adapter that initChatAdapter will create for the new room.
        if (liveFragment != null) {

            liveFragment = null;

        }
        if (chatFragment != null) {

            chatFragment = null;
        }

        if(chatRoomHandler != null)
            chatRoomHandler.removeCallbacksAndMessages(null);

        if(task != null && !task.isCancelled()){
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Skips everything when the room is empty or in error. Otherwise it resumes playback when the
     * page did not go home and the video is expanded, re-enables socket retries, and loads the
     * intent data if no load has run yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isNull){
            return;
        }

        if (!isHome) {
            if (liveInfoModel.liveType == 0 && !isUpScroll) {
                if (mPlayerView != null) {
                    mPlayerView.resume();
                }
                VivaPlayerInstance.onViewResume();
                isHome = false;
            }
        }

        if (isClickShare) {
            if (!isUpScroll) {
                if(liveInfoModel.liveType == 0){
                    if (mPlayerView != null) {
                        mPlayerView.curlDown(true);
                    }
                    VivaPlayerInstance.onViewResume();
                    isClickShare = false;
                }
            }
        }

        VivaApplication.getInstance().isReConnect = true;
        if(!isLoaded){
            processExtraData();
        }
    }


    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the radio group in sync when the user swipes. This works because radio ids equal pager
     * positions.
     */
    public void onPageSelected(int position) {
        currentSelected = position;
        mRadioGroup.clearCheck();
        mRadioGroup.check(position);

    }

    /**
     * Pager position of the chat tab (the tag with tagId 1), set in initRadioGroup. The comment
     * bar jumps here when the user adds an image or focuses the input.
     */
    private int chatPosition;

    /**
     * Replaces any earlier comment bar with a newly inflated one. The send button goes to
     * clickCommit, adding an image switches to the chat tab, and focusing the input moves to chat
     * and marks CHAT as selected.
     */
    private void setCommentBar(int commentType,
                               int commentCount, String bgColor) {
        mCommentBarContainer = (ViewGroup) findViewById(R.id.comment_bar_container);
        mCommentBarContainer.removeAllViews();
        mArticleCommentBar = (ArticleCommentBar) getLayoutInflater().inflate(
                R.layout.article_comment_menu, null, false);
        mCommentBarContainer.addView(mArticleCommentBar);
        mArticleCommentBar.setLiveData(commentType, mArticleId, commentCount,
                LiveDetailActivity.this, bgColor);
        mArticleCommentBar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {

            @Override
            public void setCommentOnClickListener(int id) {

                if (id == R.id.comment_menu_commit) {
                    clickCommit();
                    PingBackUtil.JsonToString(new PingBackBean("011730008", "", "01198", ""), LiveDetailActivity.this);
                } else if (id == R.id.comment_add_image) {

                    mViewPager.setCurrentItem(chatPosition);

                }

            }
        });
        mArticleCommentBar.setEditInputFocusListener(new ArticleCommentBar.EditInputFocusListener() {

            @Override
            public void changeTab() {
                if (chatPosition != mViewPager.getCurrentItem()) {
                    mViewPager.setCurrentItem(chatPosition);
                }
                currentSelected = CHAT;
            }
        });

    }

    /**
     * Handler of the fragment most recently messaged through sendChatMessage, kept so that
     * myFinish and myDestroy can clear messages still queued to it.
     */
    Handler chatRoomHandler;

    /**
     * Sends the draft from the comment bar. Blank text without an image is rejected with a toast.
     * It scrolls the chat list to the top, then hands the image file (or null) to send.
     */
    private void clickCommit() {
        // 发送后若收到禁言消息，则提示用户
        isShowBanned = true;

        content = mArticleCommentBar.getContent();
        // 文字为空时,进行相应处理
        if (TextUtils.isEmpty(content.trim())
                && !mArticleCommentBar.isAddedImage()) {
            ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
            return;
        }

        mArticleCommentBar.HideInputManager();
        // A draft that is not a reply must not carry the message quoted by an earlier showInput.
        if (!mArticleCommentBar.isReply()) {
            msg = null;
        }

        // 聊天列表滚动到顶部
        if (liveInfoModel.isChatTab == 1) {
            if (chatFragment == null) {
                chatFragment = (ChatFragment) mAdapter.getCacheObject(CHAT);
            }

            sendChatMessage(null, chatFragment, CHAT_FRAGMENT_SCROLL_TOP);

        }

        if (mArticleCommentBar.isAddedImage()) {
            // A camera file that has disappeared stops the send with a toast. When there is no
            // camera file at all, null reaches send, which shows the image-failure toast because
            // an image is flagged as added.
            if(mArticleCommentBar.getCameraTempFile() != null){
                if(!mArticleCommentBar.getCameraTempFile().exists()){

                    ToastUtils.instance().showTextToast("图片不存在");
                    return;
                }
            }

            file = mArticleCommentBar.getCameraTempFile();
            send(file);
        } else {

            send(null);
        }
    }

    private File file;
    private String content;

    /**
     * Sends a big and a small emoji to the chat room through the socket. It clears the reply
     * target when the hint still shows the default live_say_words prompt, meaning no reply was set
     * up. Input and preview are cleared right after queuing, without waiting for the result.
     */
    public void sendEmjio(String emojiBig, String emojiSmall) {
        String hint = mArticleCommentBar.getEditText().getHint().toString();
        if (!StringUtil.isEmpty(hint)&&hint.equals(getResources().getString(R.string.live_say_words))) {
            msg = null;
        }
        WebSocketManager.getInstance(VivaApplication.getAppContext()).sendEmjoi(liveInfoModel.chatRoomId,msg,emojiBig,emojiSmall, new OnSendMessageListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivaLog.e(TAG,"SEND_MESSAGE_onSuccess()");
                        if(mArticleCommentBar.isAddedImage()){
                            mArticleCommentBar.deletePreviewFile();
                        }
                    }
                });

            }

            @Override
            public void onFail(SendStatus code) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        VivaLog.e(TAG, "SEND_MESSAGE_onFail()");
                        if(mArticleCommentBar.isAddedImage()){
                            mArticleCommentBar.deletePreviewFile();
                        }
                    }
                });

            }
        },mVideo);
        mArticleCommentBar.HideInputManager();
        mArticleCommentBar.clearEmjioPreviewAndComment();
    }

    /**
     * Queues the trimmed draft text, the optional image and the reply target to the chat room.
     * Both callbacks hop to the UI thread to clear file and content and to delete the image
     * preview. Exceptions are printed and swallowed, and the bar is cleared either way.
     */
    public void send(File f) {

        try {
            //已添加图片但图片文件为空
            if(mArticleCommentBar.isAddedImage() && f == null){
                ToastUtils.instance().showTextToast(R.string.live_bitamp_fail);
            }else{
                VivaLog.e(TAG, "SEND_MESSAGE_chatRoomId="+liveInfoModel.chatRoomId+",content"+content.trim());
                WebSocketManager.getInstance(VivaApplication.getAppContext()).send(liveInfoModel.chatRoomId, content.trim(),msg,  f, new OnSendMessageListener() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VivaLog.e(TAG,"SEND_MESSAGE_onSuccess()");
                                file = null;
                                content = null;
                                if(mArticleCommentBar.isAddedImage()){
                                    mArticleCommentBar.deletePreviewFile();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFail(SendStatus code) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                VivaLog.e(TAG, "SEND_MESSAGE_onFail()");
                                file = null;
                                content = null;
                                if(mArticleCommentBar.isAddedImage()){
                                    mArticleCommentBar.deletePreviewFile();
                                }
                            }
                        });

                    }
                },mVideo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs right after queuing, before either callback, so the input empties whether or not
        // delivery succeeds.
        mArticleCommentBar.clearPreviewAndComment();
    }

    /**
     * Routes clicks from the header buttons, the empty-page back button, the error view and the
     * play icon.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int flag = 0;
        switch (id) {
            case R.id.activity_live_favorites:
                if(!NetworkUtil.isNetConnected(this)){
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                } else if (isLogin()) {
                    collect();
                } else {
                    PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"), this);
                    loginMethod();
                }
                break;
            case R.id.activity_live_notice:
                mArticleCommentBar.HideInputManager();
                // flag is 1 only when this click turns the reminder on; it is reported as e88.
                if (!liveRemindState) {
					ToastUtils.instance().showTextToast(R.string.live_remind_toast_str);
					flag=1;
				}
				// XOR with true flips the flag, which is then persisted per live id.
				liveRemindState ^= true;
				liveNoticeSwichView.setSelected(liveRemindState);

				
                // 提醒开关
                SharedPreferencesUtil.setLiveRemindState(LiveDetailActivity.this,
                        liveInfoModel.liveId, liveRemindState);

                // LiveRemindService gets the new state, the id, the start time and the whole
                // model, whether the reminder is being set or cancelled.
                Intent serviceIntent = new Intent(this, LiveRemindService.class);
                serviceIntent.putExtra("liveRemindState", liveRemindState);
                serviceIntent.putExtra("liveId", liveInfoModel.liveId);
                serviceIntent.putExtra("liveTime", liveInfoModel.liveStartTime);
                serviceIntent.putExtra("liveInfoModel", liveInfoModel);
                startService(serviceIntent);
                PingBackBean bean = new PingBackBean("011980001", "", "01198", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e88", flag + "");
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, this);
                break;
            case R.id.activity_live_null_back:
                finish();
                break;
            case R.id.activity_live_share:
                mArticleCommentBar.HideInputManager();
                intentToShare();
                break;
            case R.id.activity_live_switch:
                clickLiveSwitch();
                PingBackBean pingBackBean = new PingBackBean("011980002", "", "01198", "");
                PingBackExtra bullet = new PingBackExtra();
                pingBackBean.setJsonBeanExtra(bullet);
                PingBackUtil.JsonToString(pingBackBean, this);

                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retrying needs a connection. It resets to the loading state, shows the spinner
                // and repeats the detail request.
                if(NetworkUtil.isNetConnected(this)){
                    mContentState = CONTENT_STATE_LOADING;
                    mProgressBarContainer.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    requestNetworkData();

                }else{
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.paly_icon:
                clickLiveSwitch();
                break;
        }

    }

    /**
     * Counts only user types 2 to 5 as logged in. A missing user record or any other type means a
     * guest.
     */
    private boolean isLogin() {
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        boolean isLogin = false;
        if (user != null) {
            int type = user.getUser_type();
            if (type == 2
                    || type == 3
                    || type == 4
                    || type == 5) {
                isLogin = true;
            }
        }
        return isLogin;
    }

    private void loginMethod() {
        if (NetworkUtil.isNetConnected(this)) {
            UserLoginActivityNew.invoke(this);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    /**
     * Toggles the collect state first, then reads the new state. A newly collected live shows the
     * +1 gold/experience animation and reports e81 as 0; an uncollected one reports 1.
     */
    private void collect() {
        mArticleCommentBar.HideInputManager();
        doCollect();
        int flag = 1;
        if (mMenuCollect.isCollected()) {
            flag = 0;
            mGoldNum.setText("+1");
            mExpNum.setText("+1");
            showArticleAnimation(CommonUtils.CommonAction.common_collect);

        }
        PingBackBean bean = new PingBackBean("00080003", "", "01198", "");
        PingBackExtra extra = new PingBackExtra();
        extra.setMap("e43", liveInfoModel.liveId);
        extra.setMap("e81", flag + "");
        bean.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(bean, this);
    }

    /**
     * Toggles between the expanded and collapsed video area. Collapsing shifts the status header
     * up by half the video height, pauses stream playback and shows the play icon. Expanding does
     * the reverse and either starts or resumes playback.
     */
    private void clickLiveSwitch() {
        if(mArticleCommentBar != null){
            mArticleCommentBar.HideInputManager();
        }

        if (!isUpScroll) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) liveStatusLayout.getLayoutParams();
            // For example, a 607 px video height gives a top margin of -303 px.
            param.topMargin = -videoLayoutHight / 2;
            liveStatusLayout.requestLayout();
            if (liveInfoModel.liveType == 0) {
                if (mPlayerView != null) {
                    mPlayerView.curlUp(false);
                }
                VivaPlayerInstance.onViewPause();
                playButton.setVisibility(View.VISIBLE);
            }

            isUpScroll = true;
        } else {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) liveStatusLayout.getLayoutParams();
            param.topMargin = 0;
            mVideoLayout.requestLayout();
            if (liveInfoModel.liveType == 0) {
                if (mPlayerView != null) {
                    mPlayerView.curlDown(false);
                }
                // LIVE_START is stored when the user refused mobile data before playback began. In
                // that case the stream has to be started, not resumed.
                if(liveResumeStatus.equals(LIVE_START)){
                    DeviceUtil.openScreenWake(LiveDetailActivity.this);
                    mPlayerView.startPlay();
                }else{
                    VivaPlayerInstance.onViewResume();
                }
                playButton.setVisibility(View.GONE);
            }

            isUpScroll = false;

        }

        liveVideoSwitch.setSelected(isUpScroll);
    }

    /**
     * Builds the share payload: "直播：" plus the title (an empty string when the title is null), the
     * app's default share text, the cover as image, and a link made by appending the id, type,
     * action 115 and app version to liveShareUrl.
     */
    private void intentToShare() {
        String title = liveInfoModel.liveTitle;
        if (title == null)
            title = "";


        ShareModel shareModel = new ShareModel(1);
        BitmapUtil.getVideoShareImg(
                liveInfoModel.liveCoverUrl, liveInfoModel.liveId);
        shareModel.setId(liveInfoModel.liveId);
        shareModel.setType(liveInfoModel.type);
        shareModel.title = "直播：" + title;
        shareModel.content = VivaApplication.config.adShareDefaultContent;
        shareModel.picPath = "";
        shareModel.link = liveInfoModel.liveShareUrl
                + "&id=" + liveInfoModel.liveId + "&type=" + liveInfoModel.type
                + "&action=115"
                + "&installversion=" + VivaApplication.sVersion;

        // The local picture path is filled only when a cover URL exists; otherwise picPath stays
        // empty.
        if (null != liveInfoModel.liveCoverUrl) {
            shareModel.imageUrl = liveInfoModel.liveCoverUrl;
            shareModel.picPath = CommonUtils.getViodePic(liveInfoModel.liveId + "");
        }

        ChShareModel model = new ChShareModel(shareModel.link,shareModel.imageUrl,shareModel.title,shareModel.content,shareModel.getId(),shareModel.getType(),shareModel.getTagId());
        ChShareUtil shareUtil = new ChShareUtil();
        shareUtil.doShare(LiveDetailActivity.this,model);
    }

    /**
     * Requests the opposite of the current collect state through CommonUtils.handleCollect, which
     * receives the menu view and the fragment manager.
     */
    private void doCollect() {
        CommonUtils.handleCollect(this, mMenuCollect, !mMenuCollect.isCollected(), liveInfoModel.liveId,
                liveInfoModel.type, getSupportFragmentManager(), true, 1, liveInfoModel.tagId, false);
    }

    public boolean showArticleAnimation(CommonUtils.CommonAction action) {
        return CommonUtils.getCommonInstance().aniCommonAction(this, action,
                mAniGold, mAniExp);
    }

    /**
     * Every result is also forwarded to the comment bar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mArticleCommentBar.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * First step of the socket chain: configure the four broadcast hosts from the model, then log
     * in with the user id, app version and chat token. Success continues to connect on the UI
     * thread; failure goes to reLogin.
     */
    private void login() {
        WebSocketManager.getInstance(VivaApplication.getAppContext()).configLiveBroadcast(
                liveInfoModel.liveBroadcastLoginHost,
                liveInfoModel.liveBroadcastRoomHost,
                liveInfoModel.liveBroadcastIMHost,
                liveInfoModel.liveBroadcastBarrageHost);
        WebSocketManager.getInstance(VivaApplication.getAppContext()).login(mUserId, "YOUR_LIVE_APP_KEY",
                VivaApplication.sVersion, liveInfoModel.chatToken,new OnLoginListener() {

                    @Override
                    public void onSuccess(final String sessionId) {
                        VivaLog.e(TAG, "Login_success()="+sessionId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connect(sessionId);


                            }
                        });
                    }

                    @Override
                    public void onFail(final LoginStatus status) {
                        VivaLog.e(TAG, "Login_fail()_status="+status.getValue());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reLogin();

                            }
                        });
                    }
                });
    }

    /**
     * Opens the socket with the session id returned by login. Success subscribes to the chat room.
     * A failure or a later disconnect schedules reConnect with the same session.
     */
    private void connect(final String sessionId) {
        WebSocketManager.getInstance(VivaApplication.getAppContext()).connect(sessionId, new OnConnectListener() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivaLog.e("VIVA_SDK--WebSocket" + TAG, "connect()_success");

                        subscrip();
                    }
                });

            }

            // This callback does not switch threads. reConnect posts through mHandler, which was
            // created in onCreate on the main thread, so the retry itself runs there.
            @Override
            public void onFail() {
                VivaLog.e("VIVA_SDK--WebSocket" + TAG, "connect()_onFail");
                reConnect(sessionId);
            }

            @Override
            public void onDisconnect() {
                VivaLog.e("VIVA_SDK--WebSocket" + TAG, "connect()_onDisconnect()");
                reConnect(sessionId);
            }
        });
    }

    /**
     * Subscribes to the room's messages. Each non-null message is handled on the UI thread: bullet
     * toggling, bullet display, routing to tabs, ban and count updates, and status changes.
     * Messages with an empty type are dropped.
     */
    private void subscrip() {
        WebSocketManager.getInstance(VivaApplication.getAppContext()).subscrip(liveInfoModel.chatRoomId, new OnSubscriptionListener() {
            @Override
            public void onMessage(final Message message) {

                if(message != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtils.getInstance().isNullOrEmpty(message.type)) {
                                return;
                            }

                            String type = message.type;
                            if(type.equals("BULLET_STATUS")){
                                if(liveInfoModel.liveType == 0){
                                    if(mPlayerView != null){
                                        // Only the exact values ON and OFF change the bullet
                                        // switch; any other value leaves it as it is.
                                        if(message.supportBulletCurtain.equals("ON")){
                                            mPlayerView.setShotEnable(true);
                                        }else if(message.supportBulletCurtain.equals("OFF")){
                                            mPlayerView.setShotEnable(false);
                                        }
                                    }
                                }
                            }
                            //普通用户的消息作为弹幕显示
                            if(mPlayerView != null  && message != null && !StringUtils.getInstance().isNullOrEmpty(message.content) && !message.history){
                                if(message.user != null && message.user.role.equals("GENERAL")){
                                    boolean isSelf = message.user != null && !StringUtils.getInstance().isNullOrEmpty(message.user.userId) && mUserId.equals(message.user.userId);
                                    String sms = message.content.replaceAll("\\r|\\n", "");
                                    VivaLog.e("VIVA_SDK--WebSocket" + TAG, "sendShot()="+sms);


                                    mPlayerView.sendShot(sms, isSelf);

                                }
                            }
                            //处理不同的消息
                            if(type.equals("MESSAGE") || type.equals("UNSTAMP") || type.equals("STAMP") || type.equals("DELETE")
                                    || type.equals("STICK") || type.equals("UNSTICK")){
                                chooseFragment(message);
                            }else if(type.equals("BANNED")){

                                if(mUserId.equals(message.user.userId)){
                                    isBanned = true;
                                    ToastUtils.instance().showTextToast(R.string.commentbanned);
                                }
                            }else if(type.equals("CONTENT_INVALIDATE")){
                                ToastUtils.instance().showTextToast(R.string.commentcannot);
                            }else if(type.equals("UNBANNED")){
                                if(mUserId.equals(message.user.userId)){
                                    isBanned = false;
                                }

                            }else if(type.equals("USER_COUNT")){
                                liveInfoModel.totalNum = message.count;
                                Log.e(TAG,"totalNum = " + message.count);
                                refreshTotalNum();
                            }else if(type.equals("UR_BANNED")){
                                // Unlike BANNED, this applies without comparing user ids. The
                                // toast appears only once per send, because clickCommit sets
                                // isShowBanned.
                                isBanned = true;
                                if(isShowBanned){
                                    ToastUtils.instance().showTextToast("您已被禁言，请联系产品MM");
                                    isShowBanned = false;
                                }

                            }else if(type.equals("STATUS")){
                                // STOPPED status messages are ignored; an ended stream arrives as
                                // NEW_STOPPED.
                                if(!message.status.equals("STOPPED")){

                                    changeVideoStatus(message);
                                }
                            }
                        }
                    });

                }
            }
        });
    }


    /**
     * Delivers a socket message to the tab named by message.location: CHAT, LIVE, or BOTH when
     * both tabs exist. Fragments are fetched from the adapter cache by tab constant on first use;
     * a tab whose fragment is still null is skipped.
     */
    public void chooseFragment(Message message) {

        if(liveInfoModel.isLiveTab == 1){
            if(liveFragment == null){
                liveFragment = (ChatFragment) mAdapter.getCacheObject(LIVE);
            }
        }

        if(liveInfoModel.isChatTab == 1){
            if(chatFragment == null){
                chatFragment = (ChatFragment) mAdapter.getCacheObject(CHAT);
            }
        }


        if(liveInfoModel.isChatTab == 1 && message.location.equals("CHAT")){
            if(chatFragment != null){
                sendChatMessage(message, chatFragment, CHAT_FRAGMENT_RECEIVE_MESSAGE);
            }
        }

        if(liveInfoModel.isLiveTab == 1 && message.location.equals("LIVE")){
            if(liveFragment != null){
                sendChatMessage(message, liveFragment, CHAT_FRAGMENT_RECEIVE_MESSAGE);
            }
        }

        if (liveInfoModel.isChatTab == 1
                && liveInfoModel.isLiveTab == 1 && message.location.equals("BOTH")) {
            if(chatFragment != null){
                sendChatMessage(message, chatFragment, CHAT_FRAGMENT_RECEIVE_MESSAGE);
            }
            if(liveFragment != null){
                sendChatMessage(message, liveFragment, CHAT_FRAGMENT_RECEIVE_MESSAGE);
            }
        }

    }

    /**
     * Posts a message to the fragment's own handler with the given what code. The fragment must
     * not be null. The handler is remembered so that teardown can clear anything still queued.
     */
    public void sendChatMessage(Message msg,ChatFragment fragment,int type){

        chatRoomHandler = fragment.getmHandler();
        android.os.Message message = chatRoomHandler.obtainMessage();
        if(type == CHAT_FRAGMENT_RECEIVE_MESSAGE){
            message.obj = msg;
        }
        message.what = type;
        chatRoomHandler.sendMessage(message);
    }

    /**
     * Applies a room status change from the socket. For stream rooms it reconfigures the player.
     * In every room type it then stores the status, maps it back to the numeric model status
     * (INITED 2, STARTED 1, NEW_STOPPED 20, RECORD 5, FAILED 6) and refreshes the header.
     */
    private void changeVideoStatus(Message message){
        String status = message.status;

        if(liveInfoModel.liveType == 0){
            if(mVideo != null) {
                //当推流停止时，是room切换到点播状态
                if(status.equals("NEW_STOPPED")){
                    mVideo.videoStatus = "STOPPED";
                }else{
                    mVideo.videoStatus = status;
                }
            }


            // A stream going live restarts the player on the pushed URL. Any pending reminder is
            // cancelled by sending the service a false state.
            if(status.equals("STARTED")){
                if(mPlayerView != null){
                    mPlayerView.backToInit();
                    mVideo.liveRoomType = message.liveRoomType;
                    mVideo.videoSource = message.liveUrl;
                    mVideo.aliLiveRtmpUrl = message.liveUrl;
                    mVideo.isRecodeVideo = false;
                    mPlayerView.setVivaOnAirVideo(mVideo);
                    mPlayerView.startPlay();
                }

                liveRemindState = SharedPreferencesUtil.getLiveRemindState(
                        LiveDetailActivity.this, liveInfoModel.liveId);
                if(liveRemindState){
                    Intent serviceIntent = new Intent(this, LiveRemindService.class);
                    serviceIntent.putExtra("liveRemindState", false);
                    serviceIntent.putExtra("liveId", liveInfoModel.liveId);
                    serviceIntent.putExtra("liveTime", liveInfoModel.liveStartTime);
                    serviceIntent.putExtra("liveInfoModel", liveInfoModel);
                    startService(serviceIntent);
                }

            }
            if(status.equals("NEW_STOPPED")){
                // Only the first NEW_STOPPED is acted on. Because isFirst is already false, the
                // detail request that follows takes LiveDetailTask's recorded-playback branch.
                if(mPlayerView != null && !mStatus.equals(message.status)){
                    mPlayerView.stopOnAir();
                    requestNetworkData();
                }

            }
            // RECORD and FAILED both stop the live feed and restart the player in recorded mode
            // from INITED with bullets open by default. A repeated status is ignored.
            if(status.equals("RECORD")){
                if(!mStatus.equals(message.status)){
                    mPlayerView.stopOnAir();
                    mVideo.liveRoomType = liveInfoModel.liveRoomType;
                    currentLiveRoomType = liveInfoModel.liveRoomType;
                    mVideo.videoStatus = "INITED";
                    mVideo.isRecodeVideo = true;
                    mVideo.isShotDefaultOpen = true;
                    mVideo.userId = mUserId;
                    mPlayerView.setVivaOnAirVideo(mVideo);
                    mPlayerView.startPlay();

                }
            }
            if(status.equals("FAILED")){
                if(!mStatus.equals(message.status)){
                    mPlayerView.stopOnAir();
                    mVideo.liveRoomType = liveInfoModel.liveRoomType;
                    currentLiveRoomType = liveInfoModel.liveRoomType;
                    mVideo.videoStatus = "INITED";
                    mVideo.isRecodeVideo = true;
                    mVideo.isShotDefaultOpen = true;
                    mVideo.userId = mUserId;
                    mPlayerView.setVivaOnAirVideo(mVideo);
                    mPlayerView.startPlay();

                }
            }
        }
        mStatus = message.status;
        //同步更新liveInfoModel的状态
        if(status.equals("INITED")){
            liveInfoModel.status = 2;
        }else if(status.equals("STARTED")){
            liveInfoModel.status = 1;
        }else if(status.equals("NEW_STOPPED")){
            liveInfoModel.status = 20;
        }else if(status.equals("RECORD")){
            liveInfoModel.status = 5;
        }else if(status.equals("FAILED")){
            liveInfoModel.status = 6;
        }

        updateLiveState();

    }


    /**
     * Clamps a negative span to zero. For example, entering at 1000 ms and leaving at 61000 ms
     * gives 60000.
     */
    public long getTimeDuration() {
        long duration = pageLeaveTimeMillis - pageEnterTimeMillis;
        if (duration < 0)
            duration = 0;
        return duration;
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageEnterTimeMillis = System.currentTimeMillis();
    }

    /**
     * Every exit path runs through here. The list item is updated first, then the dwell time since
     * the last onStart is reported with the live id.
     */
    @Override
    public void finish() {
        super.finish();
        quitArticleActivity();
        pageLeaveTimeMillis = System.currentTimeMillis();

        PingBackBean bean = new PingBackBean("00080001", "", "01198", "");
        PingBackExtra extra = new PingBackExtra();
        extra.setMap("e43", liveInfoModel.liveId);
        extra.setMap("e28", getTimeDuration() + "");
        bean.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(bean, this);


    }

    private LiveInfoModel liveInfoModel;

    /**
     * Prepares a reply to msg. An empty input gets the hint "回复<name>:" with the cursor at 0;
     * existing text keeps its content with the cursor moved to the end. Reply mode stays on until
     * a non-reply send clears msg.
     */
    public void showInput(Message msg) {
        if (!mArticleCommentBar.isHide()) {
            mArticleCommentBar.showInput();
        }
        if (TextUtils.isEmpty(mArticleCommentBar.getContent())) {
            mArticleCommentBar.getEditText().setSelection(0);
            mArticleCommentBar.getEditText().setHint("回复"+msg.user.name+":");
        } else {
            int position = mArticleCommentBar.getContent().length();
            mArticleCommentBar.getEditText().setSelection(position);
        }

        this.msg = msg;
        mArticleCommentBar.setReply(true);
    }


    /**
     * Stops the reward animations and hides their views, so they do not replay when the page
     * returns.
     */
    @Override
    protected void onStop() {
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        super.onStop();
    }

    /**
     * Switches the page to the error state: it marks the room as empty, hides every content area,
     * and shows a retry view inside the progress container. A second call while already in the
     * error state only hides the container.
     */
    public void onError(){
        isNull = true;
        liveStatusLayout.setVisibility(View.GONE);
        liveSwithLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.GONE);

        if(mContentState == CONTENT_STATE_ERROR){
            mProgressBarContainer.setVisibility(View.GONE);
            return;
        }
        mContentState = CONTENT_STATE_ERROR;

        mProgressBarContainer.removeAllViews();
        if(mProgressView.isShown()){
            mProgressView.setVisibility(View.GONE);
        }
        if(!mProgressBarContainer.isShown()){
            mProgressBarContainer.setVisibility(View.VISIBLE);
        }

        View errorView = LayoutInflater.from(LiveDetailActivity.this).inflate(R.layout.net_connection_failed, mProgressBarContainer, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
        double density = VivaApplication.config.getDensity();
        // The top margin is 43.3 × 2 dp converted with the app density. For example, density 3
        // gives (int) 259.8 = 259 px.
        params.setMargins(0, (int) (density * 43.3 * 2.0), 0, 0);
        errorView.setLayoutParams(params);
        netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        mProgressBarContainer.addView(errorView);

    }

    /**
     * Loads the room details in the background and applies them on the UI thread. The first result
     * builds the page; a later one, triggered by a NEW_STOPPED status, switches the existing
     * player to recorded playback.
     */
    public class LiveDetailTask extends AsyncTask<String, Void, Result<LiveInfoModel>> {

        private boolean isDataEmpty;

        public LiveDetailTask(boolean isDataEmpty) {
            this.isDataEmpty = isDataEmpty;
            // Every caller in this class passes false, so the progress container appears as soon
            // as the task is created.
            if (!isDataEmpty)
                mProgressBarContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<LiveInfoModel> doInBackground(String... params) {
            String id = params[0];
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getLiveDetail(id);
        }

        /**
         * A missing result or a non-zero code leads to onError. isFeed 0 shows the empty layout
         * instead.
         */
        @Override
        protected void onPostExecute(Result<LiveInfoModel> liveResult) {
            mProgressBarContainer.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
            if (liveResult != null && liveResult.getCode() == 0 ) {
                if (liveResult.getData() != null && liveResult.getData().isFeed == 0) {
                    nullLayout.setVisibility(View.VISIBLE);
                    isNull = true;
                    return;
                }
                isNull = false;
                int status = liveResult.getData().status;
                // 状态3及未知状态按出错处理
                if(status < 1 || status > 6 && status != 20 || status == 3){
                    onError();
                    return;
                }
                if(isFirst){

                    liveInfoModel.addData(liveResult.getData());
                    isFirst = false;
                    initLiveVideo();
                }else{
                    liveInfoModel.addData(liveResult.getData());
                    mVideo.liveRoomType = liveInfoModel.liveRoomType;
                    currentLiveRoomType = liveInfoModel.liveRoomType;
                    mVideo.videoSource = liveInfoModel.videoId;
                    mVideo.videoDuration = DateUtil.parserTimeLongToHMS((long)Math.ceil(liveInfoModel.videoDuration / 1000.00));
                    mVideo.videoStatus = "STOPPED";
                    mVideo.aliRecordId = liveInfoModel.aliRecordId;
                    mVideo.aliRecordUrl = liveInfoModel.aliRecordUrl;
                    mVideo.aliVideoDuration = DateUtil.parserTimeLongToHMS(liveInfoModel.aliVideoDuration);
                    mVideo.isRecodeVideo = true;
                    mVideo.isShotDefaultOpen = true;
                    mVideo.userId = mUserId;
                    mPlayerView.setVivaOnAirVideo(mVideo);

                    updateLiveState();
                }

            } else {
                onError();
            }


        }


    }


    /**
     * Returning false lets the touch continue to the views underneath after the keyboard is
     * hidden.
     */
    public boolean onTouch(View v, MotionEvent arg1) {
        if(mArticleCommentBar != null){
            mArticleCommentBar.HideInputManager();
        }
        return false;
    }

    /**
     * True when the start is less than five minutes away, including any start already in the past.
     * For example, a start 3 minutes ahead gives 180000 < 300000, so the result is true.
     */
    public boolean isShowRemindButton(){

        long nowTime = System.currentTimeMillis();
        if((liveInfoModel.liveStartTime - nowTime) < FIVE_MINUTE){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Milliseconds until five minutes before the start, computed in whole seconds. For example, a
     * start 10 minutes ahead gives (600 - 300) × 1000 = 300000.
     */
    public long getDelayTime(){
        return (((liveInfoModel.liveStartTime /1000) - System.currentTimeMillis()/1000) - 300) * 1000;
    }

    /**
     * Retries the login after 3 seconds while retries are enabled. Only the first failure shows
     * the error toast.
     */
    public void reLogin(){
        if (VivaApplication.getInstance().isReConnect) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isFirstLoginError){
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_login_error));
                        isFirstLoginError = false;
                    }
                    login();
                }
            }, 3000);

        }
    }

    /**
     * After 3 seconds, and only while retries are enabled, it disconnects, flags both message
     * lists to be cleared, and reconnects with the same session id instead of logging in again.
     */
    public void reConnect(final String sessionID) {
        if (VivaApplication.getInstance().isReConnect) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VivaLog.e("VIVA_SDK--WebSocket"+TAG, "reConnect()_sessionId1="+sessionID);
                    WebSocketManager.getInstance(VivaApplication.getAppContext()).disconnect();
                    isClearLiveMessageList = true;
                    isClearChatMessageList = true;
                    if(isFirstLoginError){
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_login_error));
                        isFirstLoginError = false;
                    }
                    VivaLog.e("VIVA_SDK--WebSocket"+TAG, "reConnect()_sessionId2="+sessionID);
                    connect(sessionID);

                }
            }, 3000);

        }
    }

    /**
     * Asks whether to keep playing on mobile data. For LIVE_LOADING the stream is already playing,
     * so it is paused behind the dialog first. "Continue" starts (LIVE_START) or resumes
     * (LIVE_LOADING) playback. Tapping outside dismisses the dialog without either button's
     * action.
     */
    private void showNetChangeDialog(final String status){
        if(status.equals(LIVE_LOADING)){
            if (mPlayerView != null) {
                mPlayerView.curlUp(false);
            }

            VivaPlayerInstance.onViewPause();
        }
        
        Dialog giveUpDialog = null;

        // The Holo dialog theme exists from API 11 onward; older devices use the default dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            giveUpDialog = new Dialog(this,
                    android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else {
            giveUpDialog = new Dialog(this);
        }

        View giveUpView = LayoutInflater.from(this).inflate(
                R.layout.magshow_resite_photo, null);
        giveUpDialog.setContentView(giveUpView);
        giveUpDialog.setCanceledOnTouchOutside(true);
        giveUpDialog.setCancelable(true);

        TextView text = (TextView) giveUpView.findViewById(R.id.magshow_resit_photo_tv);

        TextView yesButton = (TextView) giveUpView.findViewById(R.id.agree_button);
        TextView noButton = (TextView) giveUpView.findViewById(R.id.no_button);
        yesButton.setText(getString(R.string.live_detail_net_chanage_dialog_continue));

        if(status.equals(LIVE_START)){
            text.setText(getString(R.string.live_detail_net_is_mobile));
        }else{
            text.setText(getString(R.string.live_detail_net_switch_to_mobile));
        }

        giveUpView.findViewById(R.id.magshow_resit_photo_one).setVisibility(View.GONE);
        giveUpView.findViewById(R.id.magshow_resit_photo_two).setVisibility(View.GONE);

        final Dialog dialog = giveUpDialog;
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(status.equals(LIVE_START)){
                    DeviceUtil.openScreenWake(LiveDetailActivity.this);
                    mPlayerView.startPlay();
                }else if(status.equals(LIVE_LOADING)){
                    if (mPlayerView != null) {
                        mPlayerView.curlDown(false);
                    }
                    VivaPlayerInstance.onViewResume();
                }
            }

        });

        // Declining collapses the video if it is expanded and remembers the status, so that
        // expanding later through clickLiveSwitch starts or resumes correctly. When the video is
        // already collapsed, nothing is recorded.
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!isUpScroll) {
                    clickLiveSwitch();
                    liveResumeStatus = status;
                }

            }

        });

        giveUpDialog.show();
    }

    /**
     * Opening another room in the same instance. The previous id and type are captured before
     * setIntent replaces the intent, because isSameLiveId and myDestroy rely on them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(liveInfoModel != null){
            lastLiveId = liveInfoModel.liveId;
            lastLiveType = liveInfoModel.liveType;
        }
        setIntent(intent);
        isSameLiveId();
        processExtraData();


    }

    /**
     * Creation-time load: marks data as loaded, reads the intent, resets the error view and
     * requests the details.
     */
    private void fristInitData(){
        isLoaded = true;
        getIntentData();
        initErrorView();
        requestNetworkData();
    }


    /**
     * Reloads the model from the current intent and compares its id with the previous one. An
     * empty previous id counts as a different room, which also sets isFirst so that the next
     * detail result rebuilds the page.
     */
    public void isSameLiveId() {

        if(liveInfoModel == null){
            liveInfoModel = new LiveInfoModel();
        }
        Intent intent = getIntent();
        if (null != intent) {
            liveInfoModel = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
        }
        if(!StringUtil.isEmpty(lastLiveId) && lastLiveId.equals(liveInfoModel.liveId)){
            isSameLiveId = true;
        }else{
            isSameLiveId = false;
            isFirst = true;
        }
    }

    /**
     * Rereads the intent data. Only when the room changed does it release the old player and
     * socket and fetch the new details; the same room keeps its current state.
     */
    private void processExtraData() {
        isLoaded = true;
        getIntentData();
        if(!isSameLiveId){
            //不是同一个直播ID，刷新界面get数据，重置播放器
            myDestroy();
            initErrorView();
            requestNetworkData();
        }
    }

    /**
     * When the screen turns back on during full screen, the immersive flags and landscape layout
     * are applied again; the other screen events are ignored.
     */
    private void registerScreenListenerReceiver() {
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
            }

            @Override
            public void onScreenOn() {
                if (mIsFullScreen) {
                    mCommentBarContainer.setVisibility(View.GONE);
                    mIsFullScreen = true;
                    mWindow.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mVideoLayout
                            .getLayoutParams();
                    param.width = ViewGroup.LayoutParams.FILL_PARENT;
                    param.height = ViewGroup.LayoutParams.FILL_PARENT;
                    param.topMargin = 0;
                    param.leftMargin = 0;
                    mVideoLayout.setLayoutParams(param);

                }
            }

            @Override
            public void onScreenOff() {
            }
        });
    }

    /**
     * Volume keys schedule keepFullScreen. The key is still passed to super, so the volume change
     * itself goes ahead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keepFullScreen();
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                keepFullScreen();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Three seconds after a volume key press, re-applies the immersive landscape layout if the
     * player is still in full screen. Other keys and portrait mode are left alone.
     */
    public void keepFullScreen(){

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsFullScreen) {
                    mCommentBarContainer.setVisibility(View.GONE);
                    mIsFullScreen = true;
                    mWindow.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mVideoLayout
                            .getLayoutParams();
                    param.width = ViewGroup.LayoutParams.FILL_PARENT;
                    param.height = ViewGroup.LayoutParams.FILL_PARENT;
                    param.topMargin = 0;
                    param.leftMargin = 0;
                    mVideoLayout.setLayoutParams(param);

                }
            }
        }, 3000);

    }

    /**
     * Disables status-bar tinting and translucency in full screen and restores both on exit.
     * Nothing happens when no tint manager is set.
     */
    private void setFullScreen(boolean fullScreen) {
        if (tintManager != null) {
            tintManager.setStatusBarTintEnabled(!fullScreen);
            SystemBarTintManager.setTranslucentStatus(this, !fullScreen);
        }
    }

    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The check covers only the write permission. When it is missing, both read and write are
        // requested under REQUEST_EXTERNAL_STORAGE.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
