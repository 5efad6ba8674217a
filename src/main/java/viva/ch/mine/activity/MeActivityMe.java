/*
 * Drives the personal page. On creation it binds the header views and a row of item views, paints
 * cached profile data from the user DAO, and registers receivers for refresh, item and
 * login-change broadcasts plus a screen-state listener. Every resume and every login-change
 * broadcast runs updateUserInfo. That method either issues a full profile request or a lighter
 * experience and gold request, depending on the static isGetUserInfo flag, then redraws from
 * mMeInfo. mMeInfo and userInfo are shared by all these paths: HTTP callbacks write into them and
 * post redraws to the main looper. Changing the avatar chains album pick, crop, compress and
 * upload through onActivityResult and onCompressCompleted, while a nickname edit goes through two
 * dialogs and then submitNickname.
 */
package viva.ch.mine.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.activity.LivePushPersonalVerifyActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.Config;
import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.FeedbackActivity;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.MyCalendarListActivity;
import viva.ch.activity.SettingActivity;
import viva.ch.activity.TabHome;
import viva.ch.activity.VPlayerActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.article.ArticleSettingFragment;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.fragment.me.data.SourceData;
import viva.ch.fragment.me.data.SourceDataBean;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.receiver.ScreenListener;
import viva.ch.recordset.activity.RecordSetListActivity;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.FileUtils;
import viva.ch.util.JsonDataParser;
import viva.ch.util.Log;
import viva.ch.util.LoginUtil;
import viva.ch.util.MD5Util;
import viva.ch.util.PicChooseUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.CircularImage;
import viva.ch.widget.MasterTextView;
import viva.ch.widget.ToastUtils;

/**
 * Implements the click listener for every header and menu view, the theme-change callback that it
 * also registers on itself, and the compression callback that receives the cropped avatar bytes.
 */
public class MeActivityMe extends BaseFragmentActivity implements View.OnClickListener,
                ArticleSettingFragment.OnThemeChangedListener,
                PicChooseUtil.onCompressCompletedListener {

        /**
         * Action that RefreshReceiver listens for; a sender that also puts ME_REFRESH_ALL equal to
         * 1 forces a full profile request.
         */
        public final static String ME_REFRESH_ACTION = "me_refresh_action";
        /**
         * Int extra read by RefreshReceiver. Only the value 1 triggers getUserInfo; any other
         * value, or a missing extra (read as 0), does nothing.
         */
        public final static String ME_REFRESH_ALL = "me_refresh_all";
        /**
         * Log tag used by updateUserInfo; it is not final, so other code could reassign it.
         */
        public static String TAG = "viva.ch.mine.activity.MeActivityMe";

        /**
         * Profile model shared by every load path. DAO reads, getUserInfo's parser, getExpGold and
         * the upload callbacks all write into this one instance, and the render methods read from
         * it, so a later write overwrites whatever an earlier path set.
         */
        private MeUserInfo mMeInfo;
        /**
         * Chooser dialog built by changeImageAndNickname; it is set to null after dismissal so
         * that a second dismiss is skipped.
         */
        private Dialog mPromptDialog;
        /**
         * Nickname dialog and its input field, rebuilt on each open. The save and cancel listeners
         * read mNameEdit and null out mNameDialog when they close it.
         */
        private Dialog mNameDialog;
        private EditText mNameEdit;
        private ImageView me_layout_changeThem;

        /**
         * Request codes for onActivityResult: 2 is the album pick started by getImage and 3 is the
         * crop started after it. The two values must differ so the switch can tell the steps
         * apart.
         */
        private final int ME_CAPTURE_IMAGE = 2;
        private final int ME_IMAGE_CROP = 3;
        /**
         * Crop output width in pixels. With the 1:1 crop requested in onActivityResult the output
         * is 300 by 300, and the compress height is derived from this value.
         */
        private final int ME_CAPTURE_SIZE = 300;

        /**
         * Kept so that onDestroy can unregister the same instance that initBroadCast registered.
         */
        private UpdateUserInfoBroadCast updateUserInfoBroadCast;

        /**
         * Registered in onCreate and unregistered in onDestroy; the field must keep the same
         * instance for that pairing.
         */
        private RefreshReceiver mReceiver = null;

        /**
         * Set to this in onCreate, so checkedChanged ends up in this activity's own
         * onThemeChanged.
         */
        private ArticleSettingFragment.OnThemeChangedListener mOnThemeChangedListener = null;
        /**
         * Holds one inflated view per SourceData entry; initMeItemsView clears it and refills it.
         */
        private LinearLayout itemsViewContainer;

        TopicItem topicItem = null;
        /**
         * Source of the item entries. RefreshReceiver recreates it when it has become null, and
         * the click message hands the tapped entry back to it.
         */
        SourceData data;
        private LinearLayout me_layout_administration;
        /**
         * Current theme, loaded from preferences in init and flipped by the theme toggle; it
         * decides which direction the next toggle takes.
         */
        private boolean isNightModel;
        private RelativeLayout me_layout_feedback;
        private RelativeLayout me_layout_live;
        /**
         * Header rings: the experience ring receives mExperence in every render path, and the
         * black ring gets a fixed single-colour setting in init.
         */
        private CircleProgressBar me_layout_black_circle, me_layout_new_header_experience;
        private ImageView me_layout_new_header_middle_milter, me_layout_new_header_upper_miter,
                        me_layout_sign, me_layout_sign_new;
        private CircularImage me_layout_new_header_image;

        /**
         * Header texts for gold, level and name, filled from mMeInfo by hideGift,
         * getPersonInfoFromDb and the posted render in hideLoginWarnImag.
         */
        private TextView me_layout_new_user_gold, me_layout_new_user_lv, me_layout_new_user_name;
        private MasterTextView me_layout_new_user_title;
        private LinearLayout me_layout_composition, me_layout_day_label, me_layout_history;
        private ImageView me_layout_me, me_layout_administration_more_header;
        View view;
        int width;

        /**
         * Double-tap guard for item clicks: it stays true for 500 ms after a handled click and is
         * reset by a task on tExit.
         */
        boolean isClicked = false;
        /**
         * Timer that runs the isClicked reset; created in onCreate, then cancelled and nulled in
         * onDestroy.
         */
        Timer tExit = null;
        /**
         * Reports screen off, screen on and unlock into screenlocked; unregistered in onDestroy.
         */
        private ScreenListener mScreenListener;
        /**
         * Built without a Looper argument, so it binds to the thread that constructs the activity.
         * Case 175 rebuilds the item views; case CLICK_ME_ITEM handles an item tap sent from
         * initMeItemsView.
         */
        Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                        // 刷新九宫格
                        case 175:
                                // The row is rebuilt only once init has found the container; a
                                // message that arrives earlier is dropped.
                                if (itemsViewContainer != null) {
                                        initMeItemsView();
                                }
                                break;
                        // 九宫格条目点击
                        case Config.CLICK_ME_ITEM:
                                // Guard example: a tap at t=0 sets isClicked and schedules the
                                // reset for 500 ms. A second tap at 200 ms is ignored, and one at
                                // 600 ms is handled. The reset runs on the timer's own thread, not
                                // on this handler's thread.
                                if (!isClicked) {
                                        isClicked = true;
                                        tExit.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                        isClicked = false;
                                                }
                                        }, 500);
                                        // msg.obj carries the SourceDataBean that initMeItemsView
                                        // attached to the tapped view. The handler and the
                                        // fragment manager are passed along so that SourceData can
                                        // post back and show fragments.
                                        SourceDataBean db = (SourceDataBean) msg.obj;
                                        data.ItemClickedRep(handler, MeActivityMe.this, db, getSupportFragmentManager());
                                }
                                break;
                        default:
                                break;
                        }
                }
        };

        public MeActivityMe() {
                super();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // setContentView must come before init, which looks up every view by id. The timer
                // must exist before any item click reaches the handler, because the click case
                // schedules on it.
                super.onCreate(savedInstanceState);
                setContentView(R.layout.new_fragment_me_new);
                mMeInfo = new MeUserInfo();
                tExit = new Timer();

                // 注册activity
                try {
                        mOnThemeChangedListener = this;
                } catch (ClassCastException e) {
                        mOnThemeChangedListener = null;
                }
                // 广播接收者过滤器对象
                IntentFilter filter = new IntentFilter(ME_REFRESH_ACTION);
                // 指定BroadcastReceiver监听的Action
                filter.addAction("viva.ch.mine_item_broadcast_final");
                // 创建BroadcastReceiver实例
                mReceiver = new RefreshReceiver();
                // 注册BroadcastReceiver
                registerReceiver(mReceiver, filter);
                // Starts the screen-state tracking that updateUserInfo consults when it decides
                // whether to hide the administration header.
                registerScreenListenerReceiver();
                // init runs after the refresh receiver is registered but before the login-change
                // receiver is, and it calls onResume itself, so the first profile load already
                // happens inside onCreate.
                init();
                initBroadCast();
        }

        /**
         * Registers the receiver that reruns updateUserInfo when a login-change broadcast arrives.
         */
        private void initBroadCast() {
                updateUserInfoBroadCast = new UpdateUserInfoBroadCast();
                IntentFilter filter = new IntentFilter();
                filter.addAction("viva.ch.login_changed_action_final");
                registerReceiver(updateUserInfoBroadCast, filter);
        }

        /**
         * Binds the views, builds the item row, wires the click listeners, paints cached profile
         * data and then forces a first refresh; the order matters because each later step reads
         * what the earlier one set.
         */
        private void init() {
                isNightModel = SharedPreferencesUtil.getTheme();
                // Resets the push-source markers, which are held as static fields on the article
                // and video player activities, to "-1".
                VPlayerActivity.PUSH_SOURCE = "-1";
                ArticleActivity.PUSH_SOURCE = "-1";
                // All lookups cast to the widget type the layout is expected to hold; a different
                // type in the layout fails here with a ClassCastException.
                me_layout_sign = (ImageView) findViewById(R.id.me_layout_sign);
                me_layout_sign_new = (ImageView) findViewById(R.id.me_layout_sign_new);
                me_layout_feedback = (RelativeLayout) findViewById(R.id.me_layout_feedback);
                me_layout_live = (RelativeLayout) findViewById(R.id.me_layout_live);
                me_layout_changeThem = (ImageView) findViewById(R.id.me_layout_changeThem);
                me_layout_new_header_experience = (CircleProgressBar) findViewById(R.id.me_layout_new_header_experience);
                me_layout_black_circle = (CircleProgressBar) findViewById(R.id.me_layout_black_circle);
                me_layout_new_header_image = (CircularImage) findViewById(R.id.me_layout_new_header_image);
                me_layout_new_header_upper_miter = (ImageView) findViewById(R.id.me_layout_new_header_upper_miter);
                me_layout_new_header_middle_milter = (ImageView) findViewById(R.id.me_layout_new_header_middle_milter);
                me_layout_new_user_name = (TextView) findViewById(R.id.me_layout_new_user_name);
                me_layout_new_user_lv = (TextView) findViewById(R.id.me_layout_new_user_lv);
                me_layout_new_user_title = (MasterTextView) findViewById(R.id.me_layout_new_user_title);
                me_layout_new_user_gold = (TextView) findViewById(R.id.me_layout_new_user_gold);
                me_layout_me = (ImageView) findViewById(R.id.me_layout_me);
                me_layout_administration = (LinearLayout) findViewById(R.id.me_layout_administration);
                me_layout_composition = (LinearLayout) findViewById(R.id.me_layout_composition);
                me_layout_day_label = (LinearLayout) findViewById(R.id.me_layout_day_label);
                me_layout_history = (LinearLayout) findViewById(R.id.me_layout_history);
                me_layout_administration_more_header = (ImageView) findViewById(R.id.me_layout_administration_more_header);
                // Container for the item views; it must be assigned before initMeItemsView, which
                // clears it and adds to it.
                itemsViewContainer = (LinearLayout) findViewById(R.id.new_me_fragment_gv_p_layout);
                // 九宫格里的成员
                data = new SourceData();
                // Builds the row from the freshly created SourceData, so the first draw already
                // shows whatever entries SourceData provides.
                initMeItemsView();
                // Keeps the first item view; getChildAt returns null when SourceData yielded no
                // entries.
                view = itemsViewContainer.getChildAt(0);
                me_layout_administration_more_header.setVisibility(View.INVISIBLE);
                me_layout_black_circle.setSignleColor(true, 0xe0000000);
                if (isNightModel) {
                        me_layout_changeThem.setSelected(true);
                } else {
                        me_layout_changeThem.setSelected(false);
                }

                // Every listed view routes to onClick, which switches on the view id.
                me_layout_sign.setOnClickListener(this);
                me_layout_feedback.setOnClickListener(this);
                me_layout_live.setOnClickListener(this);
                me_layout_changeThem.setOnClickListener(this);
                me_layout_new_header_image.setOnClickListener(this);
                me_layout_new_user_name.setOnClickListener(this);
                me_layout_me.setOnClickListener(this);
                me_layout_administration.setOnClickListener(this);
                me_layout_composition.setOnClickListener(this);
                me_layout_day_label.setOnClickListener(this);
                me_layout_history.setOnClickListener(this);

                // Loads the stored user for the current login id; getPersonInfoFromDb reads
                // userInfo's type, so this assignment must come first.
                userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
                getPersonInfoFromDb();
                // Setting isGetUserInfo before the manual onResume makes that first updateUserInfo
                // pass request the full profile. The framework then calls onResume again after
                // onCreate. By then the flag has been cleared, so that second pass only requests
                // experience and gold.
                isGetUserInfo = true;
                onResume();
        }

        /**
         * 注册锁屏监听
         */
        private void registerScreenListenerReceiver() {
                // The three callbacks keep screenlocked true only between a screen-off and the
                // next screen-on or unlock.
                mScreenListener = new ScreenListener(this);
                mScreenListener.begin(new ScreenListener.ScreenStateListener() {

                        @Override
                        public void onUserPresent() {
                                screenlocked = false;
                        }

                        @Override
                        public void onScreenOn() {
                                screenlocked = false;
                        }

                        @Override
                        public void onScreenOff() {
                                screenlocked = true;
                        }

                });
        }

        @Override
        public void onResume() {
                // updateUserInfo runs before super.onResume, so redraws and requests start on
                // every resume, including the manual call from init.
                updateUserInfo();
                // Hands the activity to ArticleActivity's static collection commit on each resume.
                ArticleActivity.commitCollectList(this);
                // The live-verification row is shown only when the app's user reports a non-zero
                // live value.
                if (VivaApplication.getUser(this).live == 0) {
                        me_layout_live.setVisibility(View.GONE);
                } else {
                        me_layout_live.setVisibility(View.VISIBLE);
                }
                super.onResume();
        }

        @Override
        protected void onPause() {
                super.onPause();
                // Records whether the app had gone to the background when this activity paused; in
                // that case the next updateUserInfo leaves the administration header as it was.
                toHome = VivaApplication.config.isBackground;

        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                // Cancelling the timer drops any pending isClicked reset, and nulling it marks it
                // unusable.
                if (tExit != null) {
                        tExit.cancel();
                        tExit = null;
                }
                if (mScreenListener != null) {
                        mScreenListener.unregisterListener();// 取消锁屏监听
                }
                // Unregisters the two receivers added in onCreate and initBroadCast; each
                // unregister pairs with one earlier register.
                unregisterReceiver(mReceiver);
                unregisterReceiver(updateUserInfoBroadCast);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                switch (keyCode) {
                // Back is consumed here in every case, so the default finish never runs;
                // backPressLogic decides what happens instead.
                case KeyEvent.KEYCODE_BACK:// 系统返回键被按下
                        backPressLogic();
                        return true;
                }
                return super.onKeyDown(keyCode, event);
        }

        /**
         * 物理按钮回退逻辑
         */
        private void backPressLogic() {
                FragmentManager manager = getSupportFragmentManager();
                // With no fragments stacked, back is ignored while a fragment tagged "update" is
                // present. Otherwise TabHome's double-press exit handles it, and nothing happens
                // when TabHome has no instance.
                if (manager.getBackStackEntryCount() == 0) {
                        if (null != (manager.findFragmentByTag("update"))) {
                                return;
                        }
                        
                        if (TabHome.tabHomeInstance != null) {
                        	// The string passed along is the page id that TabHome receives with
                        	// the exit request.
                        	TabHome.tabHomeInstance.exitBy2Click(MeActivityMe.this, "01109"); // 点击2次，退出应用程序
                        }
                } else {
                        // With fragments stacked, two preference flags are set before the top
                        // fragment is popped.
                        SharedPreferencesUtil.setHasShowChangeTheme(this);
                        SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
                        manager.popBackStack();
                }
        }

        @Override
        public void onClick(final View v) {
                switch (v.getId()) {

                // 签到
                case R.id.me_layout_sign:
                        // 如果没有登录 跳转登录界面
                        if(!NetworkUtil.isNetConnected(this)){
                                ToastUtils.instance().showTextToast(R.string.network_not_available);
                                return ;
                        }
                        // The first sign tap ever hides the 'new' badge and stores that it was
                        // clicked. When the latest-activity title was also clicked already,
                        // TabHome is told to update its red point. Later taps skip this block.
                        if (!SharedPreferencesUtil.getAwardIdClicked()) {
                                SharedPreferencesUtil.setAwardIdClicked(true);
                                me_layout_sign_new.setVisibility(View.GONE);
                                if (SharedPreferencesUtil.getLatestActivityTitleClicked()) {
                                        TabHome.tabHomeInstance.meRedPoint();
                                }
                        }
                        // Signed-out users are sent to login with isGetUserInfo set, so the resume
                        // after login fetches the full profile. Signed-in users open the handling
                        // screen with mode 2.
                        if (!LoginUtil.isLogin(MeActivityMe.this)) {
                                isGetUserInfo = true;
                                PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"),
                                                MeActivityMe.this);
                                loginMethod();
                        } else {
                                // Reached only when online, because the offline case returned with
                                // a toast above.
                                MeHandleFragmentActivity.invoke(MeActivityMe.this, 2);
                        }
                        break;
                case R.id.me_layout_feedback:
                        FeedbackActivity.invoke(this);
                        break;

                case R.id.me_layout_live:
                        // Opens the live verification page, with the shared public query
                        // parameters appended to its URL.
                        LivePushPersonalVerifyActivity.forward(MeActivityMe.this,
                                        HttpHelper.URL_LIVE_VERIFY_URL + HttpReq.buildPublicParams(MeActivityMe.this, null, false));
                        break;
                // 更换主题
                case R.id.me_layout_changeThem:
                        // Each tap flips the theme from night to day or from day to night, logging
                        // a different pingback id for each direction. checkedChanged runs first
                        // and ends in onThemeChanged; the button state and isNightModel are
                        // updated after it. Both directions set the ad screen mode to 0.
                        if (isNightModel) {
                                PingBackUtil.JsonToString(new PingBackBean("011580001", "", "01158", ""), this);
                                checkedChanged(false);
                                me_layout_changeThem.setSelected(false);
                                GetAd.instance().setAdScreenMode(0);
                                isNightModel = false;
                        } else {
                                PingBackUtil.JsonToString(new PingBackBean("011580002", "", "01158", ""), this);
                                checkedChanged(true);
                                me_layout_changeThem.setSelected(true);
                                GetAd.instance().setAdScreenMode(0);
                                isNightModel = true;
                        }
                        break;
                // 用户头像点击
                case R.id.me_layout_new_header_image:
                        // Avatar and nickname taps share one path: login when signed out,
                        // otherwise the change dialog.
                        if (!LoginUtil.isLogin(MeActivityMe.this)) {
                                isGetUserInfo = true;
                                PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"),
                                                MeActivityMe.this);
                                loginMethod();
                        } else {
                                changeImageAndNickname();
                        }
                        break;
                // 昵称点击
                case R.id.me_layout_new_user_name:
                        if (!LoginUtil.isLogin(MeActivityMe.this)) {
                                isGetUserInfo = true;
                                PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"),
                                                MeActivityMe.this);
                                loginMethod();
                        } else {
                                changeImageAndNickname();
                        }
                        break;

                case R.id.me_layout_me:
                        if (!LoginUtil.isLogin(MeActivityMe.this)) {
                                isGetUserInfo = true;
                                PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"),
                                                MeActivityMe.this);
                                loginMethod();
                        } else {
                                // The personal home page needs the network. Offline users get a
                                // toast, but the pingback below is sent either way.
                                if (NetworkUtil.isNetConnected(this)) {
                                        PersonalHomePageActivity.invoke(this,
                                                        Login.getLoginId(VivaApplication.getAppContext()), 20);
                                } else {
                                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                                }
                                PingBackUtil.JsonToString(new PingBackBean("011090016", "", "01109", "01167"), this);
                        }
                        break;

                case R.id.me_layout_administration:
                        PingBackUtil.JsonToString(new PingBackBean("011090002", "", "01109", "01110"), this);
                        SettingActivity.invoke(this);
                        break;
                case R.id.me_layout_composition:
                        // The pingbacks for the two branches share an id and differ only in their
                        // last field.
                        if (!LoginUtil.isLogin(MeActivityMe.this)) {
                                isGetUserInfo = true;
                                PingBackUtil.JsonToString(new PingBackBean("011090031", "", "01109", "01101"),
                                                MeActivityMe.this);
                                loginMethod();
                        } else {
                                PingBackUtil.JsonToString(new PingBackBean("011090031", "", "01109", "10003"), this);
                                RecordSetListActivity.invoke(this);
                        }
                        break;
                case R.id.me_layout_day_label:
                        // The day-label screen opens without any login check.
                        Intent it = new Intent(this, MyCalendarListActivity.class);
                        startActivity(it);
                        PingBackUtil.JsonToString(new PingBackBean("011090030", "", "01109", ""), this);
                        break;
                case R.id.me_layout_history:
                        if (!LoginUtil.isLogin(MeActivityMe.this)) {
                                isGetUserInfo = true;
                                PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"),
                                                MeActivityMe.this);
                                loginMethod();
                        } else {
                                BrowsingHistoryActivity.invoke(this);
                        }
                        break;

                default:
                        break;
                }
        }

        /**
         * Appends every cached subscription whose type is 2 to subList, saves the result under the
         * given type, and returns the same list object. Entries already in subList are kept and no
         * duplicate check is made. Example: cached types [1, 2, 2] add two entries.
         */
        private ArrayList<Subscription> dataHandle(int type, ArrayList<Subscription> subList,
                        ArrayList<Subscription> cachedList) {
                for (Subscription subscription : cachedList) {
                        if (subscription.getType() == 2) {
                                subList.add(subscription);
                        }
                }
                SharedPreferencesUtil.saveMagListKey(MeActivityMe.this, type, subList);
                return subList;
        }

        // 加载各自项目
        private void initMeItemsView() {
                // Clearing first lets the method run repeatedly (from handler case 175, refreshGV
                // and updateUserInfo) without duplicating items.
                itemsViewContainer.removeAllViews();
                // Size is read once; entries added to the data during the loop are not drawn until
                // the next rebuild.
                int size = data.getData().size();
                for (int i = 0; i < size; i++) {
                        final SourceDataBean itemData = data.getData().get(i);
                        final View view = LayoutInflater.from(this).inflate(R.layout.new_me_fragment_gv_item, null);
                        ImageView img = (ImageView) view.findViewById(R.id.new_me_fragment_item_img);
                        TextView txt = (TextView) view.findViewById(R.id.new_me_fragment_item_tv);

                        // Ids 0 and 1 get fixed icons, and any other id keeps the layout's default
                        // background; every entry gets its name as the label.
                        switch (itemData.id) {
                        // 每日任务
                        case 0:
                                img.setBackgroundResource(R.drawable.me_grid_day_task);
                                break;
                        // 道具商城
                        case 1:
                                img.setBackgroundResource(R.drawable.me_grid_property_shop);
                                break;
                        default:
                                break;
                        }
                        txt.setText(itemData.name);

                        // Taps do not act directly. They post CLICK_ME_ITEM with the entry as
                        // msg.obj, so the handler's 500 ms guard applies to every item.
                        view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = Config.CLICK_ME_ITEM;
                                        msg.obj = itemData;
                                        handler.sendMessage(msg);
                                }
                        });

                        // Views are added in data order, so the row mirrors the order of
                        // SourceData's list.
                        itemsViewContainer.addView(view);
                }
        }

        /**
         * 外部刷新gridview
         */
        public void refreshGV() {
                // Public entry point for rebuilding the item row from the current data.
                initMeItemsView();
        }

        /**
         * 切换主题
         */
        private void checkedChanged(boolean isChecked) {
                // The listener is this activity, so its onThemeChanged stores the theme and
                // restarts; the TabHome background switch follows it.
                if (mOnThemeChangedListener != null) {
                        mOnThemeChangedListener.onThemeChanged(isChecked);
                }
                if(isChecked) {
                        // true selects the black tab-bar background and false the white one,
                        // matching the direction chosen in onClick.
                        TabHome.tabHomeInstance.showTBBlackBackground();
                } else {
                        TabHome.tabHomeInstance.showTBWhiteBackground();
                }
                VivaApplication.isFromSettingFragment = false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only successful results are handled; a cancelled pick or crop falls straight
                // through to super.
                if (resultCode == RESULT_OK) {
                        switch (requestCode) {
                        // 获取图片
                        case ME_CAPTURE_IMAGE:
                                // Step one of the avatar chain: the album result becomes a Uri,
                                // and a 1:1 crop sized ME_CAPTURE_SIZE is requested, to be
                                // answered with code ME_IMAGE_CROP.
                                Uri uri = PicChooseUtil.getUriFromAlbumResultIntent(this, data);
                                // 发送裁剪请求,进行裁剪
                                PicChooseUtil.cropPic(this, uri, 1, 1, ME_CAPTURE_SIZE, ME_CAPTURE_SIZE, ME_IMAGE_CROP);
                                break;
                        // 裁剪图片显示，并且后台上传图片
                        case ME_IMAGE_CROP:
                                // Step two reads the crop output back from PicChooseUtil, which
                                // holds its Uri and path.
                                Uri cropPicUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                                String path = PicChooseUtil.getPathFromCameraOrCropResultIntent();
                                // The height follows the stored aspect: 300 * aspectY / aspectX
                                // gives 300 * 1 / 1 = 300 for the 1:1 crop requested above, and
                                // 300 * 4 / 3 = 400 for a 3:4 pair. Integer division truncates, so
                                // 300 * 2 / 7 gives 85.
                                int outputY = ME_CAPTURE_SIZE * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                                // Compression reports back through onCompressCompleted, which
                                // starts the upload.
                                PicChooseUtil.compressPic(this, cropPicUri, path, true, 1,
                                                0, ME_CAPTURE_SIZE, outputY);
                                break;
                        default:
                                break;
                        }
                }
                super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Stored user row for the current login id, reloaded in init, updateUserInfo, getUrl and
         * the profile callback. getPersonInfoFromDb, hideGift and updateUserInfo read its type
         * directly, so they rely on the DAO returning a user.
         */
        UserInfoModel userInfo;

        /**
         * Returns early when no user is stored. Types 2 to 5 draw image and name through their
         * getter, either before or after showing the name view; any other type only shows the name
         * view.
         */
        private void initLoginMethod() {
                if (userInfo == null) {
                        return;
                }
                int thirdPartPlateform = userInfo.getUser_type();
                if (thirdPartPlateform == 3) {// 表示是qq登陆
                        showLoginState();
                        getQQImage();
                } else if (thirdPartPlateform == 2) {// 表示是新浪登陆
                        showLoginState();
                        getSinaImage();
                } else if(thirdPartPlateform == 4){
                        getPhoneImage();//手机登陆
                        showLoginState();
                }else if(thirdPartPlateform == 5){
                        getWXImage();
                        showLoginState();
                } else {
                        // Any type outside 2 to 5, such as 1, only makes the name view visible and
                        // draws no image or name here.
                        showLoginState();
                }
        }

        /**
         * 登陆提示界面显示
         */
        private void showLoginState() {
                // Guards against a call before init has bound the name view.
                if (null == me_layout_new_user_name) {
                        return;
                }
                me_layout_new_user_name.setVisibility(View.VISIBLE);
        }


        /**
         * Types 3, 4 and 5 recheck the type inside their getter, and both the image and the name
         * must be non-null before the header is drawn.
         */
        private void getWXImage() {
                if (userInfo.getUser_type() == 5) {
                        String image = userInfo.getUser_image();
                        String name = userInfo.getUser_name();
                        if (image != null && name != null) {
                                hideLoginWarnImag(image, name);
                        }
                }
        }

        private void getPhoneImage() {
                if (userInfo.getUser_type() == 4) {
                        String image = userInfo.getUser_image();
                        String name = userInfo.getUser_name();
                        if (image != null && name != null) {
                                hideLoginWarnImag(image, name);
                        }
                }
        }

        private void getQQImage() {
                if (userInfo.getUser_type() == 3) {
                        String image = userInfo.getUser_image();
                        String name = userInfo.getUser_name();
                        if (image != null && name != null) {
                                hideLoginWarnImag(image, name);
                        }
                }
        }

        /**
         * Unlike the other three getters this one has no type check; initLoginMethod calls it only
         * for type 2.
         */
        private void getSinaImage() {
                String image = userInfo.getUser_image();
                String name = userInfo.getUser_name();
                if (image != null && name != null) {
                        hideLoginWarnImag(image, name);
                }
        }

        /**
         * Proceeds only when AppUtil.isFastClick returns true. It then opens the login screen if
         * online and shows a toast if offline.
         */
        private void loginMethod() {
                if (!AppUtil.isFastClick()) {
                        return;
                }
                if (NetworkUtil.isNetConnected(this)) {
                        UserLoginActivityNew.invoke(this);
                } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
        }

        /**
         * Looks up the display nickname from the DAO on the calling thread, then posts the
         * rendering to handler. When the user has gift packs flagged, that post clears the flag in
         * the model, in the user row (is_receive_gift set to "0") and in config, and draws
         * nothing. The next pass, with the flag cleared, draws the header.
         */
        private void hideLoginWarnImag(final String image, final String name) {
                final String nickName = DAOFactory.getUserDAO().getNickName(name);
                handler.post(new Runnable() {
                        @Override
                        public void run() {
                                if (!userInfo.isHasGiftPacks()) {
                                        isLoggedIn(image, nickName);
                                } else {

                                        // 清除礼包标记
                                        userInfo.setHasGiftPacks(false);
                                        // The user id is turned into a string so it can be the
                                        // selection argument for user_id.
                                        String userId = "" + Login.getLoginId(VivaApplication.getAppContext());
                                        ContentValues values = new ContentValues();
                                        values.put("is_receive_gift", "0");
                                        VivaApplication
                                                        .getAppContext()
                                                        .getContentResolver()
                                                        .update(VivaDBContract.USER_URI, values, "user_id =?",
                                                                        new String[] { userId });
                                        // Config's gift state is updated after the database row,
                                        // so both agree by the time the post finishes.
                                        VivaApplication.config.setGiftState();

                                }
                        }

                        // Draws title, level, gold and experience from mMeInfo, and the name from
                        // the nickname the DAO returned.
                        public void isLoggedIn(String image, String name) {
                                loadHeadIcon(mMeInfo.mImgUrl);
                                setName(name);
                                if (!TextUtils.isEmpty(mMeInfo.mTitle)) {
                                        me_layout_new_user_title.setText(mMeInfo.mTitle);
                                } else {
                                        // An empty title falls back to a fixed default text, the
                                        // same fallback used in hideGift and getPersonInfoFromDb.
                                        me_layout_new_user_title.setText("畅读达人");
                                }
                                // Level and gold are shown with fixed prefixes, e.g. level 7
                                // appears as "Lv7".
                                me_layout_new_user_lv.setText("Lv" + mMeInfo.mLevel);
                                me_layout_new_user_gold.setText("金币：" + mMeInfo.mCurrency);
                                // Types above 1 colour the title by level through
                                // CommonUtils.getCurColor and pass false to the progress ring;
                                // type 1 or below gets white and true.
                                if (userInfo.getUser_type() > 1) {
                                        int complete = CommonUtils.getCurColor(mMeInfo.mLevel);
                                        me_layout_new_user_title.setProgressNotUi(complete);
                                        me_layout_new_header_experience.setCircleProgress(mMeInfo.mExperence, false);
                                } else {
                                        me_layout_new_user_title.setProgressNotUi(Color.WHITE);
                                        me_layout_new_header_experience.setCircleProgress(mMeInfo.mExperence, true);
                                }
                        }
                });
        }

        /**
         * Picks the avatar from userInfo and mMeInfo.mImgUrl. No user, or type 1 or below, shows
         * the signed-out drawable. A signed-in user with no URL shows the signed-in default.
         * Otherwise GlideUtil loads the URL.
         */
        private void loadHeadIcon(String imageUrl) {
                if (userInfo != null && userInfo.getUser_type() > 1) {
                        if (TextUtils.isEmpty(mMeInfo.mImgUrl)) {
                                me_layout_new_header_image.setImageResource(R.drawable.me_default_img_login);
                        } else {
                                GlideUtil.loadUserImg(VivaApplication.getAppContext(), mMeInfo.mImgUrl, 1,
                                                me_layout_new_header_image, 2);
                        }
                } else {
                        me_layout_new_header_image.setImageResource(R.drawable.me_default_img_unlogin);
                }
        }

        /**
         * Strips every whitespace character before display, so " a b\tc " becomes "abc". A null or
         * empty name leaves the view unchanged.
         */
        private void setName(String name) {
                // 去掉名字里的空白字符
                if (!TextUtils.isEmpty(name)) {
                        me_layout_new_user_name.setVisibility(View.VISIBLE);
                        me_layout_new_user_name.setText(name.replaceAll("\\s", ""));
                }
        }

        /**
         * Static, so callers outside this instance can set it. When true, the next updateUserInfo
         * requests the full profile, and that pass clears it as soon as it reads it.
         */
        public static boolean isGetUserInfo;
        /**
         * Gate for the full profile request, overwritten from the isMake extra of each
         * login-change broadcast (true when absent). When it is false, a pending isGetUserInfo is
         * consumed without any request.
         */
        public static boolean isMake = true;

        /**
         * Builds the profile request URL and refreshes userInfo as a side effect. thirdname
         * carries the URL-encoded user name only for types 2, 3 and 5; every other case, including
         * no user or an empty name, sends an empty thirdname. Example: the name "a b" is sent as
         * "&thirdname=a+b".
         */
        private String getUrl() {
                userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
                StringBuilder builder = new StringBuilder();
                builder.append(HttpHelper.URL_NEW_USER_INFO);
                builder.append(HttpReq.buildPublicParams(this, null, false));
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getUser_name())) {
                        if (userInfo.getUser_type() == 5 || userInfo.getUser_type() == 3
                                        || userInfo.getUser_type() == 2) {// 5 代表微信
                                                                          // 3代表QQ
                                                                          // 2代表新浪
                                try {
                                        builder.append("&thirdname="
                                                        + URLEncoder.encode(userInfo.getUser_name(), "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                }
                        } else {
                                builder.append("&thirdname=");
                        }
                } else {
                        builder.append("&thirdname=");
                }
                return builder.toString();

        }

        /**
         * Fetches the full profile. Only a 200 response with a non-empty body is processed; any
         * other outcome leaves mMeInfo and the views as they were.
         */
        private void getUserInfo() {
                String url = getUrl();
                // Logs the full request URL, including the public parameters.
                Log.d("请求个人信息info", "getUserInfo=" + url);
                VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.GET);
                req.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

                        @Override
                        public void OnHttpCallback(VivaHttpResponse resp) {
                                if (resp.getResponseCode() == 200) {
                                        byte[] result = resp.getBytes();
                                        if (result != null && result.length > 0) {
                                                String content = new String(result);
                                                Log.d("请求个人信息info", "getUserInfo_content" + content);
                                                // The parser fills mMeInfo in place, overwriting the
                                                // values loaded from the database.
                                                JsonDataParser.parsePersonInfo(content, mMeInfo);
                                                // When the server has no avatar but the stored user
                                                // has one, that URL is sent through
                                                // uploadImageByUrl. userInfo here is the one that
                                                // getUrl just reloaded.
                                                if (TextUtils.isEmpty(mMeInfo.mImgUrl)
                                                                && !TextUtils.isEmpty(userInfo.getUser_image())) {
                                                        uploadImageByUrl(userInfo.getUser_image());
                                                }
                                                // Reloads the user and compares its popularize value
                                                // with the one config remembers. A non-empty new
                                                // value sets the item red point and broadcasts when
                                                // the stored value is empty or different; equal
                                                // values, or an empty new value, change nothing.
                                                userInfo = DAOFactory.getUserDAO().getUser(
                                                                Login.getLoginId(VivaApplication.getAppContext()));
                                                if (userInfo != null) {
                                                        String newPopularize = userInfo.getPopularize();
                                                        if (!TextUtils.isEmpty(newPopularize)) {
                                                                String oldPopularize = VivaApplication.config
                                                                                .getMeItemState(userInfo);
                                                                if (!TextUtils.isEmpty(oldPopularize)) {
                                                                        if (!newPopularize.equals(oldPopularize)) { // 显示红点
                                                                                VivaApplication.config.setNeedShow(
                                                                                                userInfo, true);
                                                                                VivaApplication.getInstance()
                                                                                .sendMineItemBroadCast();
                                                                        }
                                                                } else {// 显示红点
                                                                        VivaApplication.config.setNeedShow(userInfo, true);
                                                                        VivaApplication.getInstance()
                                                                                        .sendMineItemBroadCast();
                                                                }
                                                        }
                                                }

                                                // The callback thread is not assumed to be the main
                                                // one, so the redraw is posted to the main looper.
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                                resetUserInfo();
                                                        }
                                                });
                                        }
                                }
                        }
                });
                // Sent with the activity as context; the callback above runs once the response
                // arrives.
                VivaGeneralUtil.sendHttpRequest(this, req);
        }

        /**
         * Redraws from the database through hideGift and sets the sign button's selected state
         * from mSignin, where 0 means unselected. The upper and middle frame images are shown only
         * when their URLs are non-empty and are hidden with GONE otherwise.
         */
        private void resetUserInfo() {
                hideGift();
                if (mMeInfo.mSignin == 0) {
                        me_layout_sign.setSelected(false);
                } else {
                        me_layout_sign.setSelected(true);
                }

                // GONE here collapses the frame's space, unlike the INVISIBLE used in
                // getPersonInfoFromDb.
                if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
                        me_layout_new_header_upper_miter.setVisibility(View.VISIBLE);
                        GlideUtil.loadImage(VivaApplication.getAppContext(), mMeInfo.mUpper.mImageUrl, 1,
                                        R.color.transparent1, me_layout_new_header_upper_miter, null);
                } else {
                        me_layout_new_header_upper_miter.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
                        me_layout_new_header_middle_milter.setVisibility(View.VISIBLE);
                        GlideUtil.loadImage(VivaApplication.getAppContext(), mMeInfo.mMiddle.mImageUrl, 1,
                                        R.color.transparent1, me_layout_new_header_middle_milter, null);
                } else {
                        me_layout_new_header_middle_milter.setVisibility(View.GONE);
                }
        }

        private void hideGift() {
                // Reloads mMeInfo from the user DAO before drawing, so values written to the
                // database just before, for example by getExpGold, are read back here.
                DAOFactory.getUserDAO().getPersonInfo(mMeInfo);
                loadHeadIcon(mMeInfo.mImgUrl);
                setName(mMeInfo.mNickname);
                if (!TextUtils.isEmpty(mMeInfo.mTitle)) {
                        me_layout_new_user_title.setText(mMeInfo.mTitle);
                } else {
                        me_layout_new_user_title.setText("畅读达人");
                }
                me_layout_new_user_lv.setText("Lv" + mMeInfo.mLevel);
                me_layout_new_user_gold.setText("金币：" + mMeInfo.mCurrency);
                // Same type split as the posted render: above 1 gets a level colour and false, and
                // others get white and true.
                if (userInfo.getUser_type() > 1) {
                        int complete = CommonUtils.getCurColor(mMeInfo.mLevel);
                        me_layout_new_user_title.setProgressNotUi(complete);
                        me_layout_new_header_experience.setCircleProgress(mMeInfo.mExperence, false);
                } else {
                        me_layout_new_user_title.setProgressNotUi(Color.WHITE);
                        me_layout_new_header_experience.setCircleProgress(mMeInfo.mExperence, true);
                }
        }

        /**
         * Lighter refresh, used when isGetUserInfo is false. On code "0" it copies currency,
         * experience, level and signin into mMeInfo, writes them to the user row's currency,
         * exp_scores, lvl and sig_days columns, and posts resetUserInfo. Any other code, an empty
         * body or a non-200 status does nothing, and bad JSON is only printed.
         */
        public void getExpGold() {
                String url = HttpHelper.URL_EXP_GOLD + HttpReq.buildPublicParams(this, null, false);
                VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.GET);
                req.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

                        @Override
                        public void OnHttpCallback(VivaHttpResponse resp) {
                                if (resp.getResponseCode() == 200) {
                                        byte[] rc = resp.getBytes();
                                        String content = rc != null ? new String(rc) : "";
                                        if (!TextUtils.isEmpty(content)) {
                                                try {
                                                        JSONObject jSONObject = new JSONObject(content);
                                                        // getString throws when code is missing, which lands
                                                        // in the JSONException branch and skips all updates.
                                                        String code = jSONObject.getString("code");
                                                        if ("0".equals(code)) {// 成功
                                                                JSONObject data = jSONObject.getJSONObject("data");
                                                                mMeInfo.mCurrency = data.getInt("currency");
                                                                mMeInfo.mExperence = data.getInt("experience");
                                                                mMeInfo.mLevel = data.getInt("lvl");
                                                                mMeInfo.mSignin = data.getInt("signin");
                                                                // getInt throws when isLimited is missing, so such a
                                                                // response skips the database write and the redraw
                                                                // even though the four fields were already copied
                                                                // into mMeInfo.
                                                                data.getInt("isLimited");
                                                                ContentValues values = new ContentValues();
                                                                values.put("currency", mMeInfo.mCurrency);
                                                                values.put("exp_scores", mMeInfo.mExperence);
                                                                values.put("lvl", mMeInfo.mLevel);
                                                                values.put("sig_days", mMeInfo.mSignin);
                                                                String where = "user_id =?";
                                                                String userId = "" + Login.getLoginId(VivaApplication
                                                                                .getAppContext());
                                                                // Writes go through the content resolver, keyed on
                                                                // user_id, before resetUserInfo reloads from the
                                                                // DAO.
                                                                getContentResolver().update(VivaDBContract.USER_URI,
                                                                                values, where, new String[] { userId });
                                                                Handler handler = new Handler(Looper.getMainLooper());
                                                                handler.post(new Runnable() {

                                                                        @Override
                                                                        public void run() {
                                                                                resetUserInfo();
                                                                        }
                                                                });
                                                        }
                                                } catch (JSONException e) {
                                                        e.printStackTrace();
                                                }
                                        }
                                }
                        }
                });
                // Sent with the application context rather than the activity.
                VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), req);
        }

        /**
         * Initial paint from cached data only. The frame images use INVISIBLE here, unlike GONE in
         * resetUserInfo, so the header keeps their space during the first draw.
         */
        private void getPersonInfoFromDb() {
                DAOFactory.getUserDAO().getUpperPropertyItem(mMeInfo);
                if (!TextUtils.isEmpty(mMeInfo.mTitle)) {
                        me_layout_new_user_title.setText(mMeInfo.mTitle);
                } else {
                        me_layout_new_user_title.setText("畅读达人");
                }
                me_layout_new_user_lv.setText("Lv" + mMeInfo.mLevel);
                me_layout_new_user_gold.setText("金币：" + mMeInfo.mCurrency);
                // userInfo must be set before this call; init assigns it just before calling this
                // method.
                if (userInfo.getUser_type() > 1) {
                        int complete = CommonUtils.getCurColor(mMeInfo.mLevel);
                        me_layout_new_user_title.setProgressNotUi(complete);
                        me_layout_new_header_experience.setCircleProgress(mMeInfo.mExperence, false);
                } else {
                        me_layout_new_user_title.setProgressNotUi(Color.WHITE);
                        me_layout_new_header_experience.setCircleProgress(mMeInfo.mExperence, true);
                }
                // The avatar is loaded only when a URL is already cached; otherwise the layout's
                // default image stays.
                if (!TextUtils.isEmpty(mMeInfo.mImgUrl)) {
                        loadHeadIcon(mMeInfo.mImgUrl);
                }
                if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
                        me_layout_new_header_upper_miter.setVisibility(View.VISIBLE);
                        GlideUtil.loadImage(VivaApplication.getAppContext(), mMeInfo.mUpper.mImageUrl, 1,
                                        R.color.transparent1, me_layout_new_header_upper_miter, null);
                } else {
                        me_layout_new_header_upper_miter.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
                        me_layout_new_header_middle_milter.setVisibility(View.VISIBLE);
                        GlideUtil.loadImage(VivaApplication.getAppContext(), mMeInfo.mMiddle.mImageUrl, 1,
                                        R.color.transparent1, me_layout_new_header_middle_milter, null);
                } else {
                        me_layout_new_header_middle_milter.setVisibility(View.INVISIBLE);
                }
        }

        /**
         * Shows a two-choice dialog sized to the configured screen width minus 10 pixels, so 1080
         * gives 1070. Choosing the image closes it at once and opens the album. Choosing the
         * nickname opens the name dialog and closes the prompt 100 ms later.
         */
        private void changeImageAndNickname() {
                mPromptDialog = new Dialog(this, R.style.person_info_dialog);
                mPromptDialog.setContentView(R.layout.me_person_change_dialog);

                WindowManager.LayoutParams layoutParams = mPromptDialog.getWindow().getAttributes();
                layoutParams.width = VivaApplication.config.getWidth() - 10;
                mPromptDialog.getWindow().setAttributes(layoutParams);

                View modifyImage = mPromptDialog.findViewById(R.id.me_person_change_image);
                modifyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (mPromptDialog != null) {
                                        mPromptDialog.dismiss();
                                        mPromptDialog = null;
                                }
                                getImage();
                        }
                });

                View modifyNickname = mPromptDialog.findViewById(R.id.me_person_change_nickname);
                modifyNickname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The prompt is dismissed after a 100 ms delay, so the name dialog
                                // is created and shown before the prompt goes away.
                                new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                if (mPromptDialog != null) {
                                                        mPromptDialog.dismiss();
                                                        mPromptDialog = null;
                                                }
                                        }
                                }, 100);

                                // A fresh dialog is built on every choice; the previous
                                // mNameDialog reference is replaced.
                                mNameDialog = new Dialog(MeActivityMe.this, R.style.person_info_dialog);
                                mNameDialog.setContentView(R.layout.me_person_modify_name);

                                mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);// 昵称输入框

                                // Prefills the field with the name currently shown and puts the
                                // cursor at its end, then selects it all so that typing replaces
                                // it.
                                String oldName = me_layout_new_user_name.getText().toString();
                                mNameEdit.requestFocus();
                                mNameEdit.setText(oldName);// 设置初始化昵称
                                mNameEdit.setSelection(oldName.length());
                                mNameEdit.selectAll();

                                // 输入时去掉空格
                                mNameEdit.addTextChangedListener(new TextWatcher() {

                                        // Start offset of the latest change, recorded in
                                        // onTextChanged and read by afterTextChanged to find the
                                        // character just typed.
                                        private int inner;

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                inner = start;
                                        }

                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                                // Removes one space per edit. If the change started
                                                // before the last character, the character at that
                                                // offset is checked; otherwise the last one is.
                                                // Example: typing a space into "ab" at offset 1
                                                // gives "a b"; 1 < 2, charAt(1) is a space and is
                                                // deleted. Typing it at the end gives offset 2,
                                                // which is not below 2, so the trailing space is
                                                // deleted. The deletion re-enters the watcher, which
                                                // then finds no space.
                                                if (s.length() > 0) {
                                                        if (inner < s.length() - 1) {
                                                                if (s.charAt(inner) == ' ') {
                                                                        s.delete(inner, inner + 1);
                                                                }
                                                        } else {
                                                                if (s.charAt(s.length() - 1) == ' ') {
                                                                        s.delete(s.length() - 1, s.length());
                                                                }
                                                        }
                                                }
                                        }

                                });

                                ImageView cancel = (ImageView) mNameDialog.findViewById(R.id.me_nickname_input_cancel);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                // The clear icon empties the field but keeps the
                                                // dialog open.
                                                mNameEdit.setText("");
                                        }
                                });

                                // The name dialog uses the same width rule as the prompt, the
                                // configured width minus 10.
                                WindowManager.LayoutParams nameAttr = mNameDialog.getWindow().getAttributes();
                                nameAttr.width = VivaApplication.config.getWidth() - 10;
                                mNameDialog.getWindow().setAttributes(nameAttr);

                                View cancelBtn = mNameDialog.findViewById(R.id.me_nickname_cancel);// 取消按钮监听事件
                                cancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                // Cancel only closes the dialog; nothing is sent and
                                                // the displayed name stays.
                                                if (mNameDialog != null) {
                                                        mNameDialog.dismiss();
                                                        mNameDialog = null;
                                                }
                                        }
                                });

                                View saveBtn = mNameDialog.findViewById(R.id.me_nickname_save);// 保存昵称监听事件
                                saveBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                // An empty field only shows a toast and leaves the
                                                // dialog open; otherwise the dialog closes before
                                                // the request is sent.
                                                String nickName = mNameEdit.getText().toString();
                                                if (nickName == null || nickName.length() <= 0) {
                                                        ToastUtils.instance().showTextToast(
                                                                        getResources().getString(R.string.me_nickname_empty));
                                                } else {
                                                        if (mNameDialog != null) {
                                                                mNameDialog.dismiss();
                                                                mNameDialog = null;
                                                        }
                                                        // The request is sent after the dismissal, and its
                                                        // result is shown through setName or showTipMessage.
                                                        submitNickname(nickName);
                                                }
                                        }
                                });
                                mNameDialog.show();

                                // 200 ms after the dialog is shown, the soft keyboard is toggled
                                // and requested for the field's window.
                                new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                                InputMethodManager imm = (InputMethodManager) mNameEdit.getContext()
                                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                imm.showSoftInputFromInputMethod(mNameEdit.getWindowToken(), 0);
                                        }
                                }, 200);
                        }
                });

                mPromptDialog.show();
        }

        /**
         * 调用系统相册
         */
        private void getImage() {
                // Album picker for external images, answered in onActivityResult with
                // ME_CAPTURE_IMAGE; read and write URI grants are added on Marshmallow and later.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                if (AppUtil.hasMarshmallow()) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, ME_CAPTURE_IMAGE);
        }

        /**
         * Posts an existing image URL as the new avatar, appending the raw URL if encoding fails.
         * A successful body is not parsed; only a non-200 status or an empty body shows the error
         * tip.
         */
        private void uploadImageByUrl(final String imageUrl) {
                String encodedUrl = imageUrl;
                try {
                        encodedUrl = URLEncoder.encode(imageUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                }
                // The url parameter goes last, after the public parameters, e.g.
                // "...&url=https%3A%2F%2F..." once encoded.
                String url = HttpHelper.URL_CHANGE_IMAGE + HttpReq.buildPublicParams(this, null, false) + "&url="
                                + encodedUrl;
                final VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.POST);
                req.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
                        @Override
                        public void OnHttpCallback(VivaHttpResponse resp) {
                                if (resp.getResponseCode() == 200) {
                                        byte[] result = resp.getBytes();
                                        if (result == null || result.length <= 0) {
                                                showTipMessage(R.string.me_net_image_error);
                                        }
                                } else {
                                        showTipMessage(R.string.me_net_image_error);
                                }
                        }
                });
                VivaGeneralUtil.sendHttpRequest(this, req);
        }

        /**
         * 提交新昵称
         */
        private void submitNickname(final String nickName) {
                // Builds the nickname request with the name URL-encoded, so "a b" is sent as
                // "a+b".
                StringBuilder url = new StringBuilder();
                url.append(HttpHelper.URL_CHANGE_NICKNAME);
                url.append(HttpReq.buildPublicParams(this, null, false));
                try {
                        url.append("&nickname=" + URLEncoder.encode(nickName, "utf-8"));
                } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                }
                final VivaHttpRequest req = new VivaHttpRequest(url.toString(), VivaHttpRequest.GET);
                req.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
                        @Override
                        public void OnHttpCallback(VivaHttpResponse resp) {
                                // Any status other than 200, or an empty body, shows the generic
                                // nickname error tip.
                                if (resp.getResponseCode() == 200) {
                                        byte[] result = resp.getBytes();
                                        if (result != null && result.length > 0) {
                                                String res = new String(result);
                                                VivaLog.d("MeActivityMe", "body: " + res);
                                                try {
                                                        JSONObject object = new JSONObject(res);
                                                        String code = object.getString("code");
                                                        // On code "0" the nickName returned by the server,
                                                        // not the typed one, is stored in mMeInfo, in the
                                                        // app user and in the user row, then shown. Codes
                                                        // -6602, -6603 and -6604 map to their own tip
                                                        // strings, and any other code shows the generic
                                                        // nickname error.
                                                        if ("0".equals(code)) {
                                                                JSONObject data = object.getJSONObject("data");
                                                                String nickName = data.getString("nickName");
                                                                ContentValues values = new ContentValues();
                                                                mMeInfo.mNickname = nickName;
                                                                values.put("nickname", nickName);
                                                                String where = "user_id =?";
                                                                String userId = "" + Login.getLoginId(MeActivityMe.this);
                                                                VivaApplication.getUser(MeActivityMe.this).getmUserInfo()
                                                                                .setNickName(nickName);
                                                                getContentResolver()
                                                                                .update(VivaDBContract.USER_URI, values,
                                                                                                where, new String[] { userId });
                                                                // View work from the callback is posted to the main
                                                                // looper.
                                                                Handler handler = new Handler(Looper.getMainLooper());
                                                                handler.post(new Runnable() {

                                                                        @Override
                                                                        public void run() {
                                                                                setName(mMeInfo.mNickname);
                                                                        }
                                                                });
                                                                // A taskInfo with status 1 also shows the task
                                                                // dialog on the main looper; a missing taskInfo or
                                                                // any other status shows nothing more.
                                                                if (data.has("taskInfo")) {
                                                                        JSONObject taskinfo = data.getJSONObject("taskInfo");
                                                                        if (taskinfo.getInt("status") == 1) {
                                                                                // 展示任务弹层
                                                                                Handler handler1 = new Handler(
                                                                                                Looper.getMainLooper());
                                                                                handler1.post(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                                CommonUtils.getCommonInstance()
                                                                                                                .showTaskDialog(
                                                                                                                                MeActivityMe.this,
                                                                                                                                getResources()
                                                                                                                                                .getString(R.string.task_change_nickname_tips));
                                                                                        }
                                                                                });
                                                                        }
                                                                }
                                                        } else if ("-6602".equals(code)) {
                                                                showTipMessage(R.string.me_nickname_length_exceed);
                                                        } else if ("-6603".equals(code)) {
                                                                showTipMessage(R.string.me_nicknmae_same);
                                                        } else if ("-6604".equals(code)) {
                                                                showTipMessage(R.string.me_nickname_ban);
                                                        } else {
                                                                showTipMessage(R.string.me_net_nickname_error);
                                                        }
                                                } catch (JSONException e) {
                                                        e.printStackTrace();
                                                }
                                        } else {
                                                showTipMessage(R.string.me_net_nickname_error);
                                        }
                                } else {
                                        showTipMessage(R.string.me_net_nickname_error);
                                }
                        }
                });
                VivaGeneralUtil.sendHttpRequest(this, req);
        }

        /**
         * Created without a Looper, so it binds to the thread that constructs the activity.
         * showTipMessage routes toasts through it so that HTTP callbacks can call it from their
         * own thread.
         */
        private Handler tipHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        String msgInfo = (String) msg.obj;
                        ToastUtils.instance().showTextToast(msgInfo);
                }
        };

        /**
         * Resolves the string at once and sends it as msg.obj; the toast appears when tipHandler
         * processes the message.
         */
        public void showTipMessage(int resId) {
                String message = getResources().getString(resId);
                Message msg = Message.obtain();
                msg.obj = message;
                tipHandler.sendMessage(msg);
        }

        /**
         * Reached from checkedChanged through mOnThemeChangedListener. It stores the chosen theme
         * in preferences, sets the config night-mode flag to false, and hands off to the inherited
         * restartSelf with 4.
         */
        @Override
        public void onThemeChanged(boolean isNightmode) {
                SharedPreferencesUtil.setTheme(isNightmode);
                VivaApplication.config.setNightMode(false);
                restartSelf(4);
        }

        /**
         * 广播接收器
         */
        public class RefreshReceiver extends BroadcastReceiver {
                @Override
                public void onReceive(Context context, Intent intent) {
                        // Both registered actions arrive here. The item action only recreates
                        // SourceData when it has become null after init; it does not rebuild the
                        // views.
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                                if (action.equals("viva.ch.mine_item_broadcast_final")) {
                                        if (itemsViewContainer != null && data == null) {
                                                data = new SourceData();
                                        }
                                }

                        }
                        // For either action, an int extra ME_REFRESH_ALL equal to 1 starts the
                        // full profile request.
                        if (intent.getIntExtra(ME_REFRESH_ALL, 0) == 1) {
                                intent.putExtra(ME_REFRESH_ALL, 0);
                                getUserInfo();
                        }
                }
        }

        /**
         * Boolean wrapper flags that default to false. screenlocked is written by the screen
         * listener and toHome by onPause; together they decide whether updateUserInfo resets the
         * administration header.
         */
        private Boolean isShowAdministrationView = false;
        private Boolean screenlocked = false;
        private Boolean toHome = false;

        /**
         * Shared refresh, run on every resume and on each login-change broadcast.
         */
        private void updateUserInfo() {
                // Rebuilds the item row when either the container or the data is missing.
                if (itemsViewContainer == null || data == null) {
                        refreshGV();
                }
                VivaLog.d(TAG, "onResume()");
                // The sign badge stays visible until the sign button has been clicked once.
                if (!SharedPreferencesUtil.getAwardIdClicked()) {
                        me_layout_sign_new.setVisibility(View.VISIBLE);
                } else {
                        me_layout_sign_new.setVisibility(View.GONE);
                }
                // The administration header is reset to hidden only when the resume is neither
                // coming back from a locked screen nor from the background.
                if (!screenlocked && !toHome) {
                        me_layout_administration_more_header.setVisibility(View.INVISIBLE);
                        isShowAdministrationView = false;
                }
                // Reloads userInfo and the database copy of mMeInfo before initLoginMethod draws
                // from them.
                userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
                DAOFactory.getUserDAO().getDbUserInfo(mMeInfo);
                initLoginMethod();

                // Chooses the request. A pending isGetUserInfo is consumed and triggers
                // getUserInfo only when isMake is true; without the flag, getExpGold runs. Both
                // answer asynchronously, so the steps below draw database data and the callbacks
                // redraw later.
                if (isGetUserInfo) {
                        isGetUserInfo = false;
                        if (isMake) {
                                getUserInfo();
                        }
                } else {
                        getExpGold();
                }

                if (mMeInfo.mSignin == 0) {
                        me_layout_sign.setSelected(false);
                } else {
                        me_layout_sign.setSelected(true);
                }

                // The ring's second argument is false for types above 1 and true otherwise, as in
                // the other render paths.
                if (userInfo.getUser_type() > 1) {
                        me_layout_new_header_experience.setCircleProgress(mMeInfo.mExperence, false);
                } else {
                        me_layout_new_header_experience.setCircleProgress(mMeInfo.mExperence, true);
                }

                // For a type 1 user with gift packs flagged, config's isReceiveGiftPackage is
                // cleared.
                if (userInfo.getUser_type() == 1 && userInfo.isHasGiftPacks()) {
                        VivaApplication.config.isReceiveGiftPackage = false;
                }

                // Final synchronous redraw from the database.
                resetUserInfo();
        }

        @Override
        public void onCompressCompleted(byte[] result, int userID) {
                // Step three of the avatar chain uploads the compressed bytes and keeps the same
                // bytes so the callback can cache them on disk.
                PicChooseUtil.uploadPic(MeActivityMe.this, result, userID, getHeadPortraitOnHttpCallback(result));
        }

        /**
         * On code "0" with a non-empty headIcon, it stores the URL in mMeInfo, the app user and
         * the user row, and writes the uploaded bytes to a file named by the URL's MD5 under
         * viva5/stet on external storage. It then posts the avatar reload and shows the task
         * dialog when taskInfo status is 1. Any other code, an empty body or a non-200 status
         * shows the image error tip; bad JSON is only printed.
         */
        private VivaHttpRequest.OnHttpCallback getHeadPortraitOnHttpCallback(final byte[] result) {
                return new VivaHttpRequest.OnHttpCallback() {
                        @Override
                        public void OnHttpCallback(VivaHttpResponse resp) {
                                if (resp.getResponseCode() == 200) {
                                        byte[] bytes = resp.getBytes();
                                        if (bytes != null && bytes.length > 0) {
                                                String res = new String(bytes);
                                                try {
                                                        JSONObject object = new JSONObject(res);
                                                        String code = object.getString("code");
                                                        if ("0".equals(code)) {
                                                                File cFile = new File(Environment.getExternalStorageDirectory(), "viva5");
                                                                if (!cFile.exists()) {// 目录不存在则创建
                                                                        cFile.mkdir();
                                                                }
                                                                File cacheFile = new File(cFile, "stet");
                                                                String cPath = cacheFile.getAbsolutePath();
                                                                JSONObject data = object.getJSONObject("data");
                                                                String imageUrl = data.getString("headIcon");
                                                                // An empty headIcon stops before any model, database
                                                                // or file change.
                                                                if (TextUtils.isEmpty(imageUrl)) {
                                                                        showTipMessage(R.string.me_net_image_error);
                                                                        return;
                                                                }
                                                                // The cache file name is the MD5 of the returned
                                                                // URL, so the same URL always maps to the same file.
                                                                String newName = MD5Util.getMD5(imageUrl);
                                                                mMeInfo.mImgUrl = imageUrl;
                                                                ContentValues values = new ContentValues();
                                                                values.put("user_image", imageUrl);
                                                                VivaApplication.getUser(MeActivityMe.this).getmUserInfo()
                                                                                .setUser_image(imageUrl);
                                                                String where = "user_id =?";
                                                                String userId = "" + Login.getLoginId(MeActivityMe.this);
                                                                getContentResolver().update(VivaDBContract.USER_URI,
                                                                                values, where, new String[] { userId });
                                                                FileUtils.writeBytesToFile(new File(cPath, newName),
                                                                                result);
                                                                Handler handler = new Handler(Looper.getMainLooper());
                                                                handler.post(new Runnable() {

                                                                        @Override
                                                                        public void run() {
                                                                                loadHeadIcon(mMeInfo.mImgUrl);
                                                                        }
                                                                });
                                                                if (data.has("taskInfo")) {
                                                                        JSONObject taskinfo = data.getJSONObject("taskInfo");
                                                                        if (taskinfo.getInt("status") == 1) {
                                                                                // 展示任务弹层
                                                                                Handler handler1 = new Handler(
                                                                                                Looper.getMainLooper());
                                                                                handler1.post(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                                CommonUtils.getCommonInstance()
                                                                                                                .showTaskDialog(
                                                                                                                                MeActivityMe.this,
                                                                                                                                getResources()
                                                                                                                                                .getString(R.string.task_set_image_tips));
                                                                                        }
                                                                                });
                                                                        }
                                                                }
                                                        } else {
                                                                showTipMessage(R.string.me_net_image_error);
                                                        }
                                                } catch (JSONException e) {
                                                        e.printStackTrace();
                                                }
                                        } else {
                                                showTipMessage(R.string.me_net_image_error);
                                        }

                                } else {
                                        showTipMessage(R.string.me_net_image_error);
                                }
                        }
                };
        }

        /**
         * Reads isMake before checking the action, so every broadcast delivered here updates it;
         * only the login-change action then runs updateUserInfo on the receiving thread.
         */
        class UpdateUserInfoBroadCast extends BroadcastReceiver {
                @Override
                public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // A missing extra counts as true, which leaves the full profile request
                        // enabled.
                        MeActivityMe.isMake = intent.getBooleanExtra("isMake", true);
                        if (action.equals("viva.ch.login_changed_action_final")) {
                                updateUserInfo();
                        }
                }
        }
}
