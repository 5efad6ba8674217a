/*
 * Shows a community profile screen, either for the logged-in user or for another user chosen by an
 * id extra, with a collapsing header above a four-page ViewPager. onCreate sets PAGELOGO to 0 for
 * the user's own page or 1 for someone else's. onResume then fetches profile data over HTTP into
 * the shared mMeInfo, and each response posts resetUserInfo to the main thread to redraw the
 * nickname, avatar, level colours and follow button. On the own page the user can change the
 * nickname, avatar or background: chosen images pass through onActivityResult, PicChooseUtil crop
 * and compress, then onCompressCompleted uploads them, and the upload callbacks update mMeInfo,
 * the local user table and the header. Pages report list scrolls to onScroll, which slides the
 * header and swaps in a compact top bar, while finish hands the follow flag, uid and list position
 * back to the caller.
 */
package viva.ch.fragment.community;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.TabHome;
import viva.ch.adapter.MyFragmentPagerAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.FileUtils;
import viva.ch.util.JsonDataParser;
import viva.ch.util.Log;
import viva.ch.util.MD5Util;
import viva.ch.util.PicChooseUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.SystemBarTintManager;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.MasterTextView;
import viva.ch.widget.ScrollTabHolder;
import viva.ch.widget.ToastUtils;

/**
 * Implements ScrollTabHolder so the pager's pages can report list scrolling through onScroll and
 * hideHeader, and implements onCompressCompletedListener so PicChooseUtil can return compressed
 * image bytes for upload.
 */
public class TaCommunityActivity extends BaseFragmentActivity implements
    View.OnClickListener, ViewPager.OnPageChangeListener, ScrollTabHolder,
    PicChooseUtil.onCompressCompletedListener {

  public static final String TAG = TaCommunityActivity.class.getName();
  private static final String nightBtnBG = "#4e4e4e";
  private static final String nightNicknameBG = "#444444";
  private static final String nightTextColor = "#f7f7f7";
  /**
   * Compact tab row shown in the collapsed header; each *_img_small marker is made visible for the
   * selected page, in the mapping square 0, magshow 1, friends 2, master 3.
   */
  LinearLayout master_l_small;
  LinearLayout friends_l_small;
  LinearLayout mag_l_small;
  LinearLayout square_l_small;

  /**
   * Full-size tab row markers inside the expanded header, mapped to pager pages as square 0, track
   * 1, friends 2, master 3; both rows are kept in sync by onPageSelected.
   */
  ImageView square_img;
  ImageView square_img_small;
  ImageView track_img;
  ImageView mag_img_small;
  ImageView master_img;
  ImageView master_img_small;
  ImageView friends_img;
  ImageView friends_img_small;
  TextView square_tt;
  TextView track_tt;
  TextView master_tt;
  TextView friends_tt;

  ImageView setting;
  ImageView friends;

  /**
   * Shows the profile title; it is hidden when the title is empty and the user is logged in, and
   * left visible otherwise.
   */
  MasterTextView masterTextView;

  /**
   * Looked up with the same view id as mHeader, so both fields refer to the same header layout.
   */
  RelativeLayout background;

  /**
   * Reads the profile id either from the "bundle" extra (which also carries the list position) or
   * from a plain int extra, defaulting to -1. If the id matches the login id, the page is in own
   * mode and mMeInfo is first filled from the local database; otherwise mMeInfo stays empty until
   * getOtherInfo answers.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ta_community_layout);
    // Publishes this screen through the static instance field; onDestroy sets it back to null.
    instance = this;
    isUserLogin = isLogin();
    Intent intent = getIntent();
    Bundle bundle = intent.getBundleExtra("bundle");
    if (null != bundle) {
      id = bundle.getInt("id", -1);
      // posititon is only read from the bundle form of the extras; it is returned unchanged to the
      // caller in finish.
      posititon = bundle.getInt("posititon", -1);
    } else {
      id = intent.getIntExtra("id", -1);
    }
    int currentLoginID = Login.getLoginId(VivaApplication.getAppContext());

    mMeInfo = new MeUserInfo();

    // Comparing with the logged-in id decides the mode before init runs, because init hides or
    // shows the follow button based on it.
    if (id == currentLoginID) {
      PAGELOGO = 0;
      DAOFactory.getUserDAO().getDbUserInfo(mMeInfo);
    } else {
      PAGELOGO = 1;
    }

    init(PAGELOGO);
  }

  /**
   * Static handle to the live screen, set in onCreate and cleared in onDestroy, through which
   * public methods such as reloadUserInfo or uploadBgImageById can be reached.
   */
  public static TaCommunityActivity instance;

  /**
   * Page mode: 0 for the logged-in user's own page and 1 for another user's page. It can switch
   * from 1 to 0 in onResume or resetUserInfo once the login id equals the viewed id.
   */
  int PAGELOGO;

  /**
   * Broadcast action sent from onResume when the logged-in user id differs from the community id
   * saved in SharedPreferencesUtil.
   */
  public static String TACOMMUNITY_NOTIFY = "TACOMMUNITY_NOTIFY";
  private RelativeLayout llVcommTopBar;
  private ImageView headerBg;
  private int mHeaderHeight;
  private RelativeLayout mHeader;
  private int mMinHeaderHeight;
  /**
   * Negative limit of the header's upward translation, computed in init as minimum height minus
   * full height; for a 600 px header with a 150 px minimum it is -450.
   */
  private int mMinHeaderTranslation;

  /**
   * Binds every header view, sizes the header, builds the four page fragments and their adapter,
   * and applies the mode passed as isPlayPlay (the same value as PAGELOGO). It must run after
   * mMeInfo and id are set, because it reads both.
   */
  private void init(int isPlayPlay) {
    llVcommTopBar = (RelativeLayout) findViewById(R.id.vcomm_top_bar_ll);
    mHeader = (RelativeLayout) findViewById(R.id.vcomm_header_rl);
    VivaApplication.config.setLayoutParams(mHeader);
    // The full header height is later used by getScrollY and onScroll, so it has to be known
    // before any page reports a scroll.
    mHeaderHeight = VivaApplication.config.getListHeaderHeight();
    mMinHeaderHeight = getResources().getDimensionPixelSize(
        R.dimen.min_header_height);
    // With a 600 px header and a 150 px minimum this gives -600 + 150 = -450, the furthest point
    // onScroll lets the header slide up.
    mMinHeaderTranslation = -mHeaderHeight + mMinHeaderHeight;

    headerBg = (ImageView) findViewById(R.id.vcomm_header_bg_iv);
    // Shows the default background at once; loadHeadIcon later replaces it with mMeInfo.mBgUrl
    // once profile data arrives.
    GlideUtil.loadImage(this, R.drawable.vcomm_default_bg, 1.0F,
        R.color.color_04000000, headerBg);
    headerBg.setOnClickListener(this);

    attention_layout = (RelativeLayout) findViewById(R.id.community_layout_attention_layout);
    attention = (ImageView) findViewById(R.id.community_layout_attention);
    attention.setOnClickListener(this);
    ivBack = (ImageView) findViewById(R.id.iv_community_back);
    community_back = (TextView) findViewById(R.id.community_back);
    community_back.setTextColor(this.getResources().getColor(R.color.viva_white));
    // The back label reads as the own-page title in mode 0 and the other-user title in mode 1;
    // onScroll clears it while the header is collapsed and restores the same text afterwards.
    community_back.setText(PAGELOGO == 0 ? "我的主页" : "Ta的主页");
    ivBack.setOnClickListener(this);
    findViewById(R.id.vcomm_topbar_icon_rl).setOnClickListener(this);

    user_header_small = (ImageView) findViewById(R.id.me_amsll_icon);
    user_header_small.setVisibility(View.INVISIBLE);
    user_experience = (CircleProgressBar) findViewById(R.id.me_layout_new_header_experience);
    user_inner_circle = (CircleProgressBar) findViewById(R.id.me_layout_black_circle);
    // The inner ring is drawn in one fixed colour, while the outer experience ring is coloured
    // later in resetUserInfo.
    user_inner_circle.setSignleColor(true, 0x333333);
    user_header = (ImageView) findViewById(R.id.me_layout_new_header_image_def);
    masterTextView = (MasterTextView) findViewById(R.id.me_layout_new_user_name_master);
    miter_upper = (ImageView) findViewById(R.id.me_layout_new_header_upper_miter);
    miter_middle = (ImageView) findViewById(R.id.me_layout_new_header_middle_milter);
    user_name = (TextView) findViewById(R.id.me_layout_new_user_name);
    user_name.setOnClickListener(this);

    // Both the track row and the magshow small row are forced visible here, whatever the layout
    // declares.
    findViewById(R.id.me_layout_new_user_name_track_l).setVisibility(View.VISIBLE);
    findViewById(R.id.me_layout_new_user_name_magshow_l_small).setVisibility(View.VISIBLE);

    square_img = (ImageView) findViewById(R.id.me_layout_new_user_name_square_img);
    track_img = (ImageView) findViewById(R.id.me_layout_new_user_name_track_img);

    friends_img = (ImageView) findViewById(R.id.me_layout_new_user_name_friends_img);

    master_img = (ImageView) findViewById(R.id.me_layout_new_user_name_master_img);

    square_tt = (TextView) findViewById(R.id.me_layout_new_user_name_square_tt);
    track_tt = (TextView) findViewById(R.id.me_layout_new_user_name_track_tt);

    friends_tt = (TextView) findViewById(R.id.me_layout_new_user_name_friends_tt);
    master_tt = (TextView) findViewById(R.id.me_layout_new_user_name_master_tt);

    square_tt.setOnClickListener(this);
    track_tt.setOnClickListener(this);
    friends_tt.setOnClickListener(this);
    master_tt.setOnClickListener(this);

    square_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_square_img_small);
    mag_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_magshow_img_small);

    friends_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_friends_img_small);

    master_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_master_img_small);

    square_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_square_l_small);
    mag_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_magshow_l_small);

    friends_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_friends_l_small);
    master_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_master_l_small);

    square_l_small.setOnClickListener(this);
    mag_l_small.setOnClickListener(this);
    friends_l_small.setOnClickListener(this);
    master_l_small.setOnClickListener(this);

    background = (RelativeLayout) findViewById(R.id.vcomm_header_rl);
    mViewPager = (ViewPager) findViewById(R.id.vcomm_content_vp);

    mViewPager.setOnPageChangeListener(this);
    // A limit of 4 keeps every one of the four pages alive off-screen, so their scroll state stays
    // available when onPageSelected looks up the newly selected page's holder.
    mViewPager.setOffscreenPageLimit(4);

    // Four values passed to the adapter together with the page mode, the viewed id and the four
    // fragments, in the order home, track, GgBoy, fans.
    List<Integer> data = new ArrayList<Integer>();
    data.add(4);
    data.add(9);
    data.add(5);
    data.add(6);
    communityHomepPageFragement = new CommunityHomepPageFragement();
    communityTrackFragement = new CommunityTrackFragment();
    communityGgBoyFragment = new CommunityGgBoyFragment();
    communityFansFragment = new CommunityFansFragment();

    MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
        getSupportFragmentManager(), data, isPlayPlay, id,
        communityHomepPageFragement, communityTrackFragement,
        communityGgBoyFragment, communityFansFragment);
    // Registers this screen as the scroll receiver, which is how page list scrolls reach onScroll.
    adapter.setTabHolderScrollingContent(this);

    mViewPager.setAdapter(adapter);
    adapter.notifyDataSetChanged();

    user_header.setOnClickListener(this);
    // Hides the home tab bar while this screen opens; onResume shows it again on the own page.
    TabHome.hide();

    // Own page: the follow button is hidden. Other page: the name and title come from mMeInfo,
    // which is still empty here for other users, so they are filled again once getOtherInfo calls
    // resetUserInfo.
    if (isPlayPlay == 0) {
      attention_layout.setVisibility(View.GONE);
    } else {
      user_name.setText(mMeInfo.mNickname);
      masterTextView.setVisibility(View.VISIBLE);

      // With an empty title, the title view stays visible when logged out and becomes invisible
      // when logged in.
      if (TextUtils.isEmpty(mMeInfo.mTitle)) {
        if (!isLogin()) {

        } else {
          masterTextView.setVisibility(View.INVISIBLE);
        }
      } else {
        masterTextView.setText(mMeInfo.mTitle);
      }
      attention_layout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reloads the logged-in user from the DAO on every resume, because isLogin and loadHeadIcon read
   * userInfo. The own page then redraws from the database and fetches from the server only when
   * isGetInfo is set, while another user's page either turns into the own page (when the viewer
   * has logged in as that user) or fetches that user's data again.
   */
  @Override
  protected void onResume() {
    super.onResume();

    userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));

    // A broadcast with TACOMMUNITY_NOTIFY goes out whenever the stored community id is not the
    // current login id.
    if (userInfo.getId() != SharedPreferencesUtil
        .getCommunityId(TaCommunityActivity.this)) {
      Intent notify = new Intent();
      notify.setAction(TACOMMUNITY_NOTIFY);
      TaCommunityActivity.this.sendBroadcast(notify);
    }

    // After 250 ms, and only if the inherited tintManager exists, switches the status bar text
    // colour.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (null != tintManager) {
          SystemBarTintManager.changeStatusBarTextColor(TaCommunityActivity.this, true);
        }
      }
    }, 250);

    // Own page: mMeInfo is refilled from the local database first, so resetUserInfo can draw at
    // once, then again when a server response arrives.
    if (PAGELOGO == 0) {
      DAOFactory.getUserDAO().getDbUserInfo(mMeInfo);
      // isGetInfo starts true, so the first resume fetches from the server; it is cleared here so
      // later resumes skip the request until a login prompt sets it again.
      if (isGetInfo) {
        isGetInfo = false;
        getUserInfo();
        initLoginMethod();

      }
      resetUserInfo();
      TabHome.show();
    } else {
      // Runs when the viewer has since logged in as the user shown on this page: mode switches to
      // own, fresh own data is requested, and the follow button is hidden.
      int currentLoginID = Login.getLoginId(VivaApplication.getAppContext());
      if (id == currentLoginID) {
        PAGELOGO = 0;

        getUserInfo();
        attention.setVisibility(View.GONE);

      } else {
        getOtherInfo();
      }

    }

  }

  /**
   * Static, so its value carries across instances; the click handlers set it true before sending
   * the user to log in, so the next resume refetches, and false when opening the edit dialogs.
   */
  public static boolean isGetInfo = true;

  /**
   * Holds the experience value captured just before each profile response is parsed.
   */
  private static int mOldExp;

  private MeUserInfo mMeInfo;

  int id = 0;

  int posititon = 0;

  /**
   * Follow flag of the viewed user, -1 until getOtherInfo parses "friends"; followBlogger flips it
   * and finish returns it as "isFriend".
   */
  private int isFreinds = -1;

  public static final String ME_REFRESH_ACTION = "me_refresh_action";

  public static final String ME_REFRESH_ALL = "me_refresh_all";

  /**
   * True while onScroll has collapsed the header into the top bar; passed to a newly selected page
   * so it scrolls consistently.
   */
  private boolean isTopBarShow = false;

  public ViewPager mViewPager;

  TextView collection;
  ImageView user_header;
  ImageView user_header_small;
  ImageView help;
  ImageView miter_middle;

  ImageView miter_upper;
  ImageView top_login_gift;
  private ImageView attention;
  private RelativeLayout attention_layout;
  CircleProgressBar user_experience;
  CircleProgressBar user_inner_circle;

  /**
   * Uptime of the previous top-bar tap, used to detect a double tap within 300 ms.
   */
  private long preClickTime = 0;
  UserInfoModel userInfo;

  /**
   * Request codes of the image flows: album avatar (4) is cropped into ME_IMAGE (5), then
   * compressed and uploaded as type 0; album background (7) or camera background (8) is cropped
   * into ME_BACKGROUND (9), then compressed and uploaded as type 1; ME_IMAGE_CAMERA (3) puts a
   * camera thumbnail straight onto the header.
   */
  private final int ME_CAPTURE_IMAGES = 4;
  private final int ME_IMAGE_CAMERA = 3;
  private final int ME_IMAGE = 5;
  private final int ME_CAPTURE_SIZE = 100;
  private final int ME_CAPTURE_IMAGE_back = 7;
  private final int ME_IMAGE_CAMERA_back = 8;
  private final int ME_BACKGROUND = 9;
  /**
   * Crop output size in pixels for background crops; avatar crops use ME_CAPTURE_SIZE instead.
   */
  private final int CAPTURE_SIZE_WIDTH = 360;
  private final int CAPTURE_SIZE_HEIGHT = 360;

  /**
   * Created at construction on the main thread, so its Looper is the main one; hideLoginWarnImag
   * posts its UI work through it.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 0:

        break;
      case 1:

        break;
      }
    }
  };
  /**
   * When false, the next back key-up only resets it to true instead of closing the screen.
   */
  Boolean mCanBack = true;

  private ImageView ivBack;
  private TextView community_back;

  public void setCanBack(Boolean back) {
    mCanBack = back;
  }

  /**
   * Consumes every key-up by returning true; for the back key it finishes unless setCanBack(false)
   * asked to skip one press.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (mCanBack) {
        this.finish();
      } else {
        mCanBack = true;
      }
    }
    return true;
  }

  /**
   * Only RESULT_OK results drive the image pipeline, and result code 100 carries selected
   * contacts. The super call at the end runs in every case, so fragments also see the result.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
      case ME_BACKGROUND: {
        Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
        int width = 700;
        int aspectX = PicChooseUtil.getAspectX();
        int aspectY = PicChooseUtil.getAspectY();
        // Height follows the crop aspect ratio with integer division; for aspect 16:9 it is 9 *
        // 700 / 16 = 393.
        int height = aspectY * width / aspectX;
        // The argument 1 here selects the background branch when onCompressCompleted receives the
        // bytes; the avatar branch below passes 0.
        PicChooseUtil.compressPic(this, uri,
            PicChooseUtil.getPathFromCameraOrCropResultIntent(), false, 0, 1,
            width, height);
        break;
      }
      case ME_IMAGE_CAMERA_back: {
        Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);

        // Camera photos for the background are cropped with PicChooseUtil's current aspect ratio,
        // while album photos below are cropped square (1:1).
        PicChooseUtil.cropPic(this, uri, PicChooseUtil.getAspectX(),
            PicChooseUtil.getAspectY(), CAPTURE_SIZE_WIDTH,
            CAPTURE_SIZE_HEIGHT, ME_BACKGROUND);
        break;
      }
      case ME_CAPTURE_IMAGE_back:

        PicChooseUtil.cropPic(this,
            PicChooseUtil.getUriFromAlbumResultIntent(this, data), 1, 1,
            CAPTURE_SIZE_WIDTH, CAPTURE_SIZE_HEIGHT, ME_BACKGROUND);
        break;
      case ME_CAPTURE_IMAGES:
        // Avatar crop from the album, sized ME_CAPTURE_SIZE square in pixels, with the result
        // coming back as ME_IMAGE.
        PicChooseUtil.cropPic(this,
            PicChooseUtil.getUriFromAlbumResultIntent(this, data),
            PicChooseUtil.getAspectX(), PicChooseUtil.getAspectY(),
            ME_CAPTURE_SIZE, ME_CAPTURE_SIZE, ME_IMAGE);
        break;

      case ME_IMAGE: {
        Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);

        int width = 500;
        int aspectX = PicChooseUtil.getAspectX();
        int aspectY = PicChooseUtil.getAspectY();
        // Same ratio rule as the background, with width 500; for an aspect of 1:1 the height is
        // also 500.
        int height = aspectY * width / aspectX;
        PicChooseUtil.compressPic(this, uri,
            PicChooseUtil.getPathFromCameraOrCropResultIntent(), false, 0, 0,
            width, height);
        break;
      }

      // Reads the camera's "data" extra bitmap and sets it as the header background. The JPEG
      // bytes produced here are not kept.
      case ME_IMAGE_CAMERA: {
        Bitmap bitmap = null;
        try {
          super.onActivityResult(requestCode, resultCode, data);
          Bundle bundle = data.getExtras();
          bitmap = (Bitmap) bundle.get("data");

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
          baos.toByteArray();
        } catch (Exception e) {
          e.printStackTrace();
        }

        BitmapDrawable bd = new BitmapDrawable(bitmap);
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          findViewById(R.id.vcomm_header_rl).setBackground(bd);
        } else {
          findViewById(R.id.vcomm_header_rl).setBackgroundDrawable(bd);
        }
        break;
      }
      default:
        break;
      }

    } else if (resultCode == 100) {
      List selects = null;

      if (data != null) {
        selects = (List) data.getSerializableExtra("selected_contacts");
      }

      if (selects == null) {
        selects = new ArrayList(0);
      }
      if (mViewPager.getCurrentItem() == 0) {
        communityHomepPageFragement.setCommentText(selects);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Reads the stored user type: every branch shows the name, and types 2, 4 and 5 also refresh
   * avatar and nickname through the matching helper.
   */
  private void initLoginMethod() {
    if (userInfo == null) {
      return;
    }
    int login_method = userInfo.getUser_type();

    if (login_method == 3) {
      showLoginState();
    } else if (login_method == 2) {

      showLoginState();
      getSinaImage();
    } else if (login_method == 4) {
      getPhoneImage();
      showLoginState();
    } else if (login_method == 5) {
      getWXImage();
      showLoginState();
    }

    else {
      showLoginState();
    }

  }

  /**
   * 得到W平台的图片
   */
  private void getSinaImage() {
    // Both the image URL and the user name must be non-null before the header is refreshed.
    String siinaUrl = userInfo.getUser_image();
    String snickname = userInfo.getUser_name();
    if ((siinaUrl != null) && (snickname != null)) {
      hideLoginWarnImag(siinaUrl, snickname);
    }
  }

  /**
   * 得到手机注册用户的头像
   */
  private void getPhoneImage() {
    // Refreshes only for user type 4; the caller already checked the same type.
    if (userInfo.getUser_type() == 4) {
      String siinaUrl = userInfo.getUser_image();
      String pNickname = userInfo.getUser_name();
      if ((siinaUrl != null) && (pNickname != null)) {
        hideLoginWarnImag(siinaUrl, pNickname);
      }
    }
  }

  private void getWXImage() {
    // Refreshes only for user type 5, with the same null rule as the other helpers.
    if (userInfo.getUser_type() == 5) {
      String WXUrl = userInfo.getUser_image();
      String WXNickname = userInfo.getUser_name();
      if ((WXUrl != null) && (WXNickname != null)) {
        hideLoginWarnImag(WXUrl, WXNickname);
      }
    }
  }

  private void showLoginState() {
    user_name.setVisibility(View.VISIBLE);
  }

  /**
   * 用本地数据库中的昵称（没有时用登录名）刷新头像和昵称
   */
  private void hideLoginWarnImag(final String loginUrl,
      final String loginName) {
    if (PAGELOGO == 1) {
      return;
    }
    String Nickname = null;
    Cursor cursor = null;
    try {

      String past_user_id = "" + Login.getLoginId(VivaApplication.getAppContext());
      cursor = getContentResolver().query(
          VivaDBContract.USER_URI,
          null,
          "user_id =?",
          new String[] {past_user_id},
          null);
      // Only the first matching row is read; any exception leaves the nickname null, so the
      // loginName fallback applies.
      if (cursor != null && cursor.moveToFirst()) {
        String nickname = cursor
            .getString(cursor
                .getColumnIndex("nickname"));

        Nickname = nickname;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The cursor is closed in finally, so it is released on both the success and the exception
      // path.
      if (cursor != null)
        cursor.close();
    }

    if (null == Nickname) {
      Nickname = loginName;
    }

    final String nickname = Nickname;
    handler.post(new Runnable() {
      public void run() {

        isLoggedIn(loginUrl, nickname);

      }

      public void isLoggedIn(String loginUrl, String loginName) {
        // Raises the shared config.count only from 0 to 1; any other value is left as it is.
        if (VivaApplication.config.count == 0) {
          VivaApplication.config.count++;
        }

        // The avatar shown comes from mMeInfo.mImgUrl, and loadHeadIcon also reloads the
        // background.
        loadHeadIcon(mMeInfo.mImgUrl);
        user_name.setText(loginName);
      }
    });
  }

  /**
   * Requests the logged-in user's profile. Only a 200 reply with a non-empty body is used; other
   * replies are dropped without a message. The parsed data lands in mMeInfo, and the redraw is
   * posted to the main looper because views may only be changed on the main thread.
   */
  private void getUserInfo() {
    StringBuilder sb = new StringBuilder();
    sb.append(HttpHelper.URL_NEW_USER_INFO);
    sb.append(HttpReq.buildPublicParams(this, null, false));

    final String url = sb.toString();
    sb.setLength(0);
    Log.d("info", "请求个人信息getUserInfo---url" + url);

    VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
    request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
      @Override
      public void OnHttpCallback(VivaHttpResponse response) {

        if (response.getResponseCode() == 200) {
          byte[] body = response.getBytes();
          if ((body == null) || (body.length <= 0)) {

          } else {
            // Decodes the body with the platform default charset.
            String content = new String(body);
            Log.d("请求个人信息info", "getUserInfo_content" + content);
            // The previous experience is saved before parsing overwrites mMeInfo.mExperence.
            mOldExp = TaCommunityActivity.this.mMeInfo.mExperence;
            JsonDataParser.parsePersonInfo(content, mMeInfo);
            Handler mineHandler = new Handler(Looper.getMainLooper());
            mineHandler.post(new Runnable() {
              @Override
              public void run() {
                resetUserInfo();

              }
            });

          }
        }

      }
    });

    VivaGeneralUtil.sendHttpRequest(this, request);

  }

  /**
   * Requests another user's profile by appending communityuid with the viewed id. It copies
   * status, nickname, icon, level, title, follow flag, background and up to two goods into
   * mMeInfo. A missing key throws JSONException before the redraw is posted, so nothing is redrawn
   * for that reply.
   */
  private void getOtherInfo() {
    String url = "";
    String paramsUrl = HttpReq.buildPublicParams(this, null, false);

    String id_s = id + "";

    url = HttpHelper.URL_OTHER_INFO + paramsUrl
        + "&communityuid="+id_s;
    Log.d("info", "请求个人信息getUserInfo---url" + url);

    VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
    request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
      @Override
      public void OnHttpCallback(VivaHttpResponse response) {

        if (response.getResponseCode() == 200) {
          byte[] body = response.getBytes();
          if ((body == null) || (body.length <= 0)) {

          } else {
            final String content = new String(body);
            Log.d("请求个人信息info", "getUserInfo_content" + content);
            try {
              mOldExp = TaCommunityActivity.this.mMeInfo.mExperence;
              JSONObject jsonObject = new JSONObject(content);
              JSONObject data = jsonObject.getJSONObject("data");
              JSONObject user = data.getJSONObject("user");
              TaCommunityActivity.this.mMeInfo.mType = user.getInt("status");
              TaCommunityActivity.this.mMeInfo.mNickname = user
                  .getString("nickName");
              TaCommunityActivity.this.mMeInfo.mImgUrl = user
                  .getString("headIcon");
              TaCommunityActivity.this.mMeInfo.mLevel = user.getInt("lvl");
              TaCommunityActivity.this.mMeInfo.mTitle = user
                  .getString("title");
              // The follow flag is stored both in isFreinds, for finish, and in mMeInfo.isFriend,
              // for the follow button.
              isFreinds = data.getInt("friends");
              TaCommunityActivity.this.mMeInfo.isFriend = isFreinds;

              mMeInfo.mBgUrl = data.getString("background");

              JSONArray goods = user.getJSONArray("goods");
              int len = goods.length();
              // Deliberate fall-through: two goods fill mMiddle from index 1 and then continue
              // into case 1 to fill mUpper from index 0; one good fills only mUpper and leaves
              // mMiddle as it was; any other length, such as 0 or 3, clears both slots.
              switch (len) {
              case 2:
                JSONObject middle = goods.getJSONObject(1);
                TaCommunityActivity.this.mMeInfo.mMiddle.mPropertyId = middle
                    .getInt("id") + "";
                TaCommunityActivity.this.mMeInfo.mMiddle.mImageUrl = middle
                    .getString("img");
                TaCommunityActivity.this.mMeInfo.mMiddle.mType = middle
                    .getInt("type");
              case 1:
                JSONObject upper = goods.getJSONObject(0);
                TaCommunityActivity.this.mMeInfo.mUpper.mPropertyId = upper
                    .getInt("id") + "";
                TaCommunityActivity.this.mMeInfo.mUpper.mImageUrl = upper
                    .getString("img");
                TaCommunityActivity.this.mMeInfo.mUpper.mType = upper
                    .getInt("type");
                break;
              default:
                TaCommunityActivity.this.mMeInfo.mUpper.mPropertyId = "";
                TaCommunityActivity.this.mMeInfo.mUpper.mName = "";
                TaCommunityActivity.this.mMeInfo.mUpper.mImageUrl = "";
                TaCommunityActivity.this.mMeInfo.mUpper.mType = 0;

                TaCommunityActivity.this.mMeInfo.mMiddle.mPropertyId = "";
                TaCommunityActivity.this.mMeInfo.mMiddle.mName = "";
                TaCommunityActivity.this.mMeInfo.mMiddle.mImageUrl = "";
                TaCommunityActivity.this.mMeInfo.mMiddle.mType = 0;
                break;
              }

              Handler mineHandler = new Handler(Looper.getMainLooper());
              mineHandler.post(new Runnable() {
                @Override
                public void run() {
                  resetUserInfo();
                }
              });

            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
        }

      }
    });

    VivaGeneralUtil.sendHttpRequest(this, request);

  }

  /**
   * Central redraw of header, name, goods, top bar colour, title, experience ring and follow icon
   * from mMeInfo. If another user's page now matches the login id, it switches to own mode and
   * requests own data instead, so the drawing happens when that reply arrives.
   */
  private void resetUserInfo() {

    if (PAGELOGO == 1) {
      int currentLoginID = Login.getLoginId(VivaApplication.getAppContext());
      if (id == currentLoginID) {
        PAGELOGO = 0;
        getUserInfo();
        return;
      }
    }

    // On the own page hideGift re-reads name, image, currency and experience from the local user
    // row, so those local values take the place of the server's for this redraw.
    if (PAGELOGO == 0) {
      hideGift();
    }

    if (!TextUtils.isEmpty(mMeInfo.mNickname)) {
      user_name.setText(mMeInfo.mNickname);
    }

    loadHeadIcon(mMeInfo.mImgUrl);

    // An empty goods URL leaves the goods image's visibility as it already was; a non-empty one
    // shows it and loads it with a default placeholder.
    if (TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
    } else {
      miter_upper.setVisibility(View.VISIBLE);
      GlideUtil.loadImage(this, mMeInfo.mUpper.mImageUrl,
          1.0F, R.drawable.community_goods_default, miter_upper, null);
    }

    if (TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
    } else {
      miter_middle.setVisibility(View.VISIBLE);

      GlideUtil.loadImage(this, mMeInfo.mMiddle.mImageUrl,
          1.0F, R.drawable.community_goods_default, miter_middle, null);

    }

    final int level = mMeInfo.mLevel;
    // color is derived from the level and is used for other users' pages; the own page derives its
    // bar colour from experience instead.
    int color = CommonUtils.getCurColor(level);

    // Top bar colour: a fixed dark colour for a logged-out owner or for another user whose status
    // is at most 1; otherwise a grade colour resource from CommonUtils.getCurGrade.
    if (PAGELOGO == 0) {
      if (!isLogin()) {
        llVcommTopBar.setBackgroundColor(Color.parseColor("#222020"));
      } else {
        llVcommTopBar.setBackgroundColor(getResources().getColor(
            CommonUtils.getCurGrade(mMeInfo.mExperence)));
      }
    } else {
      if (mMeInfo.mType <= 1) {
        llVcommTopBar.setBackgroundColor(Color.parseColor("#222020"));
      } else {
        llVcommTopBar.setBackgroundColor(getResources().getColor(
            CommonUtils.getCurGrade(color)));
      }

    }

    user_name.setText(mMeInfo.mNickname);
    masterTextView.setVisibility(View.VISIBLE);

    if (TextUtils.isEmpty(mMeInfo.mTitle)) {
      if (!isLogin()) {

      } else {
        masterTextView.setVisibility(View.INVISIBLE);
      }
    } else {
      masterTextView.setText(mMeInfo.mTitle);
    }

    // Own page: the experience ring takes mExperence, with its flag true for user types 0 and 1
    // and false above; the title progress is -1 when logged out.
    if (PAGELOGO == 0) {
      if (userInfo.getUser_type() > 1) {
        user_experience.setCircleProgress(mMeInfo.mExperence,
            false);
      } else {
        user_experience.setCircleProgress(mMeInfo.mExperence,
            true);
      }
      if (!isLogin()) {
        masterTextView.setProgressNotUi(-1);
      } else {
        masterTextView.setProgressNotUi(mMeInfo.mExperence);
      }
      infoAnimation();
      attention.setVisibility(View.GONE);
    } else {
      // A follow flag of 1 switches the button to the unfollow image; other values leave the image
      // as it is.
      if (mMeInfo.isFriend == 1) {
        attention.setImageResource(R.drawable.vcomm_unfollow);
      }

      user_experience.setSignleColor(color, false);

      // For a status of at most 1 the ring is fixed at 49 and the title progress set to -1;
      // otherwise the title progress receives the level colour.
      if (mMeInfo.mType <= 1) {
        user_experience.setCircleProgress(49, true);
        masterTextView.setProgressNotUi(-1);
      } else {
        masterTextView.setProgressNotUi(color);
      }

    }

  }

  /**
   * Fills mMeInfo from the local user row of the login id: the nickname (falling back to user_name
   * when null), the image, the currency and the experience. When no row exists, mNickname becomes
   * null and setName leaves the shown name unchanged.
   */
  private void hideGift() {
    String Nickname = null;
    Cursor cursor = null;
    try {

      String past_user_id = "" + Login.getLoginId(VivaApplication.getAppContext());
      cursor = getContentResolver().query(
          VivaDBContract.USER_URI,
          null,
          "user_id =?",
          new String[] {past_user_id},
          null);
      if (cursor != null && cursor.moveToFirst()) {
        String nickname = cursor
            .getString(cursor
                .getColumnIndex("nickname"));

        Nickname = nickname;
        mMeInfo.mImgUrl = cursor.getString(cursor
            .getColumnIndex("user_image"));
        String user_name = cursor.getString(cursor
            .getColumnIndex("user_name"));

        if (null == Nickname) {
          Nickname = user_name;
        }

        mMeInfo.mCurrency = cursor.getInt(cursor
            .getColumnIndex("currency"));
        mMeInfo.mExperence = cursor.getInt(cursor
            .getColumnIndex("exp_scores"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }

    mMeInfo.mNickname = Nickname;
    setName(Nickname);
  }

  /**
   * Starts the experience ring animation only when isUserLogin, which is captured once in
   * onCreate, is true.
   */
  private void infoAnimation() {
    if (!isUserLogin) {
      return;
    }

    user_experience.startAngleAnimation(false);
  }

  /**
   * Counts user types 2 through 5 as logged in; a null userInfo or any other type counts as logged
   * out.
   */
  private boolean isLogin() {
    if (userInfo == null) {
      return false;
    }
    int login_method = userInfo.getUser_type();

    if ((login_method == 2) || (login_method == 3) || (login_method == 4)
        || (login_method == 5)) {
      return true;
    }
    return false;
  }

  @Override
  protected void onStop() {
    // Closes the task prompt that the nickname or avatar callbacks may have opened, before the
    // screen stops.
    CommonUtils.getCommonInstance().closeTaskPromptDialog();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    instance = null;
    super.onDestroy();
  }

  /**
   * Starts the screen with only the isFromPush extra; with no id extra, onCreate reads the id as
   * -1.
   */
  public static void invoke(Context context, boolean isFromPush) {
    Intent intent = new Intent();
    intent.putExtra("isFromPush", isFromPush);
    intent.setClass(context, TaCommunityActivity.class);
    context.startActivity(intent);
  }

  private boolean isFromPush;

  /**
   * Every exit path sets RESULT_OK with the current follow flag, the viewed uid and the list
   * position, so the caller can update its row.
   */
  @Override
  public void finish() {
    Intent intent = new Intent();
    intent.putExtra("isFriend", isFreinds);
    intent.putExtra("uid", id);
    intent.putExtra("isPosititon", posititon);
    setResult(RESULT_OK, intent);

    super.finish();
  }

  /**
   * Acts only when logged out: opens the login screen when a network is available, otherwise shows
   * a toast.
   */
  private void loginMethod() {
    if (isLogin()) {
    } else {
      if (NetworkUtil.isNetConnected(this))
        UserLoginActivityNew.invoke(this);
      else {
        ToastUtils.instance().showTextToast(R.string.network_not_available);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Passes control to the home tab's exitBy2Click only when AppUtil.back returns true and a
    // TabHome instance exists.
    if (AppUtil.back(getSupportFragmentManager())) {
      if (TabHome.tabHomeInstance != null) {
        TabHome.tabHomeInstance.exitBy2Click(this, "01109");
      }
    }
  }

  /**
   * Created on the main thread, so toasts requested from network callbacks through showTipMessage
   * are shown on the main looper.
   */
  private Handler tipHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      String content = (String) msg.obj;
      ToastUtils.instance().showTextToast(content);

    }
  };

  /**
   * Resolves the string here and sends it as the message object, so any thread can request a
   * toast.
   */
  public void showTipMessage(int resid) {
    String content = getResources().getString(resid);

    Message msg = Message.obtain();
    msg.obj = content;
    tipHandler.sendMessage(msg);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.iv_community_back:
      finish();
      break;
    case R.id.vcomm_topbar_icon_rl:
      // Two taps within 300 ms scroll the current page to the top; for taps at 1000 and 1250 ms
      // the gap of 250 triggers toUp. The time is updated on every tap, so a third quick tap
      // triggers again.
      if (SystemClock.uptimeMillis() - preClickTime < 300) {// 连续点击
        switch (mViewPager.getCurrentItem()) {
        case 0:
          communityHomepPageFragement.toUp();
          break;
        case 1:
          communityTrackFragement.toUp();
          break;
        case 2:
          communityGgBoyFragment.toUp();
          break;
        case 3:
          communityFansFragment.toUp();
          break;

        default:
          break;
        }

      }

      preClickTime = SystemClock.uptimeMillis();

      break;
    case R.id.vcomm_header_bg_iv:
      clickBgImageView();
      break;
    case R.id.me_layout_new_user_name:
      // Name taps matter only on the own page: logged-out users are sent to log in with isGetInfo
      // set so the next resume refetches, and logged-in users get the edit dialog.
      if (PAGELOGO == 1) {
        return;
      }
      if (!isLogin()) {
        isGetInfo = true;
        PingBackUtil.JsonToString(
            new PingBackBean("011090003", "", "01109", "01101"), this);
        loginMethod();
      } else {
        isGetInfo = false;
        changeImageAndNickname();

      }
      break;
    case R.id.me_layout_new_user_name_square_tt:
      // The home page's keyboard is hidden first, and the tab switch is delayed 200 ms;
      // onPageSelected then updates both marker rows again.
      communityHomepPageFragement.HideInputManager();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          square_img.setVisibility(View.VISIBLE);
          track_img.setVisibility(View.INVISIBLE);
          friends_img.setVisibility(View.INVISIBLE);
          master_img.setVisibility(View.INVISIBLE);
          mViewPager.setCurrentItem(0);
        }
      }, 200);

      PingBackUtil.JsonToString(
          new PingBackBean("012050001", "", "01205", ""), TaCommunityActivity.this);

      break;
    case R.id.me_layout_new_user_name_track_tt:
      communityHomepPageFragement.HideInputManager();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          square_img.setVisibility(View.INVISIBLE);
          track_img.setVisibility(View.VISIBLE);
          friends_img.setVisibility(View.INVISIBLE);
          master_img.setVisibility(View.INVISIBLE);
          mViewPager.setCurrentItem(1);
        }
      }, 200);

      PingBackUtil.JsonToString(
          new PingBackBean("012050002", "", "01205", ""), TaCommunityActivity.this);

      break;
    // The master tab opens page 3 and the friends tab below opens page 2, matching the order in
    // which the fragments were given to the adapter.
    case R.id.me_layout_new_user_name_master_tt:
      communityHomepPageFragement.HideInputManager();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          square_img.setVisibility(View.INVISIBLE);
          track_img.setVisibility(View.INVISIBLE);
          friends_img.setVisibility(View.INVISIBLE);
          master_img.setVisibility(View.VISIBLE);
          mViewPager.setCurrentItem(3);
        }
      }, 200);

      PingBackUtil.JsonToString(
          new PingBackBean("012050004", "", "01205", ""), TaCommunityActivity.this);

      break;
    case R.id.me_layout_new_user_name_friends_tt:
      communityHomepPageFragement.HideInputManager();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          square_img.setVisibility(View.INVISIBLE);
          track_img.setVisibility(View.INVISIBLE);
          friends_img.setVisibility(View.VISIBLE);
          master_img.setVisibility(View.INVISIBLE);
          mViewPager.setCurrentItem(2);
        }
      }, 200);

      PingBackUtil.JsonToString(
          new PingBackBean("012050003", "", "01205", ""), TaCommunityActivity.this);

      break;

    // Avatar taps follow the same rules as name taps: ignored on another user's page, login when
    // logged out, edit dialog otherwise.
    case R.id.me_layout_new_header_image_def:
      if (PAGELOGO == 1) {
        return;
      }
      if (!isLogin()) {
        isGetInfo = true;

        PingBackUtil.JsonToString(
            new PingBackBean("011090003", "", "01109", "01101"), this);
        loginMethod();
      } else {
        isGetInfo = false;
        changeImageAndNickname();

      }
      break;

    // Compact-row tabs behave like the full-size ones, but toggle only the small markers and log
    // no pingback.
    case R.id.me_layout_new_user_name_square_l_small:
      communityHomepPageFragement.HideInputManager();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          square_img_small.setVisibility(View.VISIBLE);
          mag_img_small.setVisibility(View.INVISIBLE);
          friends_img_small.setVisibility(View.INVISIBLE);
          master_img_small.setVisibility(View.INVISIBLE);
          mViewPager.setCurrentItem(0);
        }
      }, 200);

      break;
    case R.id.me_layout_new_user_name_friends_l_small:

      communityHomepPageFragement.HideInputManager();

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          square_img_small.setVisibility(View.INVISIBLE);
          mag_img_small.setVisibility(View.INVISIBLE);
          friends_img_small.setVisibility(View.VISIBLE);
          master_img_small.setVisibility(View.INVISIBLE);
          mViewPager.setCurrentItem(2);
        }
      }, 200);

      break;
    case R.id.me_layout_new_user_name_magshow_l_small:
      communityHomepPageFragement.HideInputManager();

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          square_img_small.setVisibility(View.INVISIBLE);
          mag_img_small.setVisibility(View.VISIBLE);
          friends_img_small.setVisibility(View.INVISIBLE);
          master_img_small.setVisibility(View.INVISIBLE);
          mViewPager.setCurrentItem(1);
        }
      }, 200);

      break;
    case R.id.me_layout_new_user_name_master_l_small:

      communityHomepPageFragement.HideInputManager();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          square_img_small.setVisibility(View.INVISIBLE);
          mag_img_small.setVisibility(View.INVISIBLE);
          friends_img_small.setVisibility(View.INVISIBLE);
          master_img_small.setVisibility(View.VISIBLE);
          mViewPager.setCurrentItem(3);
        }
      }, 200);

      break;
    case R.id.community_layout_attention:

      // When logged in, a current follow flag of 1 sends an unfollow request and any other value
      // sends a follow; when logged out, the user is sent to log in with isGetInfo set.
      if (isLogin() == true) {
        isGetInfo = false;
        if (mMeInfo.isFriend == 1) {
          followBlogger(false);
        } else {
          followBlogger(true);
        }

      } else {
        isGetInfo = true;
        PingBackUtil.JsonToString(
            new PingBackBean("011090003", "", "01109", "01101"), TaCommunityActivity.this);
        loginMethod();
      }
      break;

    default:
      break;
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  /**
   * Tells the newly shown page how much header is visible, so its list lines up with the others:
   * for a 600 px header translated by -200 it passes 400, along with the top bar state, and then
   * syncs both marker rows.
   */
  @Override
  public void onPageSelected(int position) {
    ScrollTabHolder currentHolder = ((MyFragmentPagerAdapter) mViewPager
        .getAdapter()).getScrollTabHolders().valueAt(position);
    if ((currentHolder != null)) {
      // 滚动到指定位置
      currentHolder.adjustScroll(
          (int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)),
          isTopBarShow);
    }
    switch (position) {
    case 0:

      square_img.setVisibility(View.VISIBLE);
      track_img.setVisibility(View.INVISIBLE);
      friends_img.setVisibility(View.INVISIBLE);
      master_img.setVisibility(View.INVISIBLE);

      square_img_small.setVisibility(View.VISIBLE);
      mag_img_small.setVisibility(View.INVISIBLE);
      friends_img_small.setVisibility(View.INVISIBLE);
      master_img_small.setVisibility(View.INVISIBLE);
      break;
    case 1:

      square_img.setVisibility(View.INVISIBLE);
      track_img.setVisibility(View.VISIBLE);
      friends_img.setVisibility(View.INVISIBLE);
      master_img.setVisibility(View.INVISIBLE);

      square_img_small.setVisibility(View.INVISIBLE);
      mag_img_small.setVisibility(View.VISIBLE);
      friends_img_small.setVisibility(View.INVISIBLE);
      master_img_small.setVisibility(View.INVISIBLE);
      break;
    case 2:

      square_img.setVisibility(View.INVISIBLE);
      track_img.setVisibility(View.INVISIBLE);
      friends_img.setVisibility(View.VISIBLE);
      master_img.setVisibility(View.INVISIBLE);

      square_img_small.setVisibility(View.INVISIBLE);
      mag_img_small.setVisibility(View.INVISIBLE);
      friends_img_small.setVisibility(View.VISIBLE);
      master_img_small.setVisibility(View.INVISIBLE);
      break;

    case 3:

      square_img.setVisibility(View.INVISIBLE);
      track_img.setVisibility(View.INVISIBLE);
      friends_img.setVisibility(View.INVISIBLE);
      master_img.setVisibility(View.VISIBLE);

      square_img_small.setVisibility(View.INVISIBLE);
      mag_img_small.setVisibility(View.INVISIBLE);
      friends_img_small.setVisibility(View.INVISIBLE);
      master_img_small.setVisibility(View.VISIBLE);
      break;

    default:
      break;
    }
  }

  /**
   * Left empty: this screen only receives scroll events from the pages and is never asked to
   * adjust itself.
   */
  @Override
  public void adjustScroll(int scrollHeight, boolean isTopbarShow) {

  }

  /**
   * Opens the image picker for a new avatar; the result arrives as ME_CAPTURE_IMAGES. On
   * Marshmallow and later it adds read and write URI grant flags.
   */
  private void getImage() {
    Intent intent = new Intent(Intent.ACTION_PICK, null);
    if (AppUtil.hasMarshmallow()) {
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
          | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        "image/*");
    startActivityForResult(intent, ME_CAPTURE_IMAGES);
  }

  private Dialog mPromptDialog;

  /**
   * Shows a screen-wide dialog (width minus 10 px) offering a new avatar or a new nickname. The
   * nickname path closes this dialog 100 ms later and opens a second dialog pre-filled with the
   * shown name.
   */
  private void changeImageAndNickname() {
    mPromptDialog = new Dialog(this, R.style.person_info_dialog);
    mPromptDialog.setContentView(R.layout.me_person_change_dialog);

    WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
    lp.width = VivaApplication.config.getWidth() - 10;
    mPromptDialog.getWindow().setAttributes(lp);
    mPromptDialog.findViewById(R.id.me_person_change_image)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mPromptDialog != null) {
              mPromptDialog.dismiss();
              mPromptDialog = null;
            }
            getImage();
          }
        });

    mPromptDialog.findViewById(R.id.me_person_change_nickname)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (mPromptDialog != null) {
                  mPromptDialog.dismiss();
                  mPromptDialog = null;
                }
              }
            }, 100);

            mNameDialog = new Dialog(TaCommunityActivity.this,
                R.style.person_info_dialog);
            mNameDialog.setContentView(R.layout.me_person_modify_name);

            mNameEdit = (EditText) mNameDialog
                .findViewById(R.id.me_nickname_ed);
            String oldName = user_name.getText().toString();
            mNameEdit.requestFocus();
            mNameEdit.setText(oldName);
            int index = oldName.length();
            mNameEdit.setSelection(index);
            mNameEdit.selectAll();
            // Removes spaces as they are typed. inner holds where the last change started; if that
            // is before the last character, a space there is deleted, otherwise a trailing space
            // is. Typing a space after "ab" gives start 2 and length 3, so the check falls to the
            // end, and the space at index 2 is deleted.
            mNameEdit.addTextChangedListener(new TextWatcher() {
              private int inner = 0;

              @Override
              public void onTextChanged(CharSequence s, int start,
                  int before, int count) {
                inner = start;
              }

              @Override
              public void beforeTextChanged(CharSequence s, int start,
                  int count, int after) {
              }

              @Override
              public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                  if (inner < s.length() - 1) {
                    if (s.charAt(inner) == ' ') {
                      s.delete(inner, inner + 1);
                    }
                  } else {
                    int pos = s.length() - 1;
                    if (s.charAt(pos) == ' ') {
                      s.delete(pos, pos + 1);
                    }
                  }
                }

              }
            });

            ImageView clearName = (ImageView) mNameDialog
                .findViewById(R.id.me_nickname_input_cancel);
            clearName.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                mNameEdit.setText("");
              }
            });

            WindowManager.LayoutParams lp = mNameDialog.getWindow().getAttributes();
            lp.width = VivaApplication.config.getWidth() - 10;
            mNameDialog.getWindow().setAttributes(lp);
            mNameDialog.findViewById(R.id.me_nickname_cancel)
                .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    if (mNameDialog != null) {
                      mNameDialog.dismiss();
                      mNameDialog = null;
                    }
                  }
                });

            mNameDialog.findViewById(R.id.me_nickname_save)
                .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    String nickname = mNameEdit.getText().toString();
                    // An empty name only shows a toast and keeps the dialog open; a non-empty one
                    // closes it and is sent to the server.
                    if ((nickname != null) && (nickname.length() > 0)) {
                      if (mNameDialog != null) {
                        mNameDialog.dismiss();
                        mNameDialog = null;
                      }

                      submitNickname(nickname);
                    } else {
                      ToastUtils.instance().showTextToast(
                          getResources().getString(
                              R.string.me_nickname_empty));
                    }
                  }
                });
            mNameDialog.show();

            // Opens the soft keyboard 200 ms later, once the dialog is showing, so the name field
            // can take input.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                InputMethodManager imm = (InputMethodManager) mNameEdit
                    .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                imm.showSoftInputFromInputMethod(
                    mNameEdit.getWindowToken(), 0);
              }
            }, 200);

          }
        });

    mPromptDialog.show();
  }

  private Dialog mNameDialog;
  private EditText mNameEdit;

  /**
   * Sends the URL-encoded (UTF-8) nickname. On code "0" it stores the server's returned name in
   * mMeInfo and in the local user row before posting the UI update. The codes -6602, -6603 and
   * -6604 map to specific toasts, and every other failure to a generic one.
   */
  private void submitNickname(final String nickname) {
    StringBuilder sb = new StringBuilder();
    sb.append(HttpHelper.URL_CHANGE_NICKNAME);
    sb.append(HttpReq.buildPublicParams(this, null, false));
    try {
      sb.append("&nickname=" + URLEncoder.encode(nickname, "utf-8"));
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }

    final String url = sb.toString();

    VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
    request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
      @Override
      public void OnHttpCallback(VivaHttpResponse response) {

        if (response.getResponseCode() == 200) {
          byte[] body = response.getBytes();
          if ((body == null) || (body.length <= 0)) {
            showTipMessage(R.string.me_net_nickname_error);
          } else {
            String content = new String(body);
            VivaLog.d(TAG, "body: " + content);
            try {

              final JSONObject jsonObject = new JSONObject(content);

              String code = jsonObject.getString("code");
              if ("0".equals(code)) {
                JSONObject data = jsonObject.getJSONObject("data");
                final String nickname = data.getString("nickName");
                ContentValues values = new ContentValues();
                mMeInfo.mNickname = nickname;
                values.put("nickname", nickname);
                String past_user_id = "" + Login.getLoginId(VivaApplication.getAppContext());
                getContentResolver().update(
                    VivaDBContract.USER_URI,
                    values,
                    "user_id =?",
                    new String[] {past_user_id});
                Handler mineHandler = new Handler(Looper.getMainLooper());
                mineHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    setName(mMeInfo.mNickname);

                    // 用户修改过昵称之后不会自动修改频道名称
                    if (!SharedPreferencesUtil
                        .getFirstEditSelfChannel(TaCommunityActivity.this)) {
                      // Only the first subscription with special index 2 is renamed; it is saved
                      // through the DAO and the tag name store, then the loop stops.
                      Iterator<Subscription> iterator = VivaApplication
                          .getUser(TaCommunityActivity.this)
                          .getmSubScription().iterator();
                      while (iterator.hasNext()) {
                        Subscription subscription = iterator.next();
                        if (subscription.getSpecialIndex() == 2) {
                          subscription.setName(mMeInfo.mNickname);
                          SharedPreferencesUtil
                              .setMineTagName(
                                  VivaApplication.getAppContext(),
                                  mMeInfo.mNickname,
                                  VivaApplication.getUser(
                                      TaCommunityActivity.this)
                                      .getUid());
                          DAOFactory
                              .getSubscriptionDAO()
                              .addSubscription(
                                  subscription,
                                  VivaApplication.getUser(
                                      TaCommunityActivity.this)
                                      .getUid());
                          break;
                        }
                      }
                    }
                  }
                });

                // A taskInfo status of 1 shows the nickname task dialog on the main thread; onStop
                // closes that dialog.
                if (data.has("taskInfo")) {
                  JSONObject taskInfo = data
                      .getJSONObject("taskInfo");
                  int status = taskInfo.getInt("status");
                  if (status == 1) { // 任务完成
                    mineHandler = new Handler(Looper.getMainLooper());
                    mineHandler.post(new Runnable() {
                      @Override
                      public void run() {
                        CommonUtils
                            .getCommonInstance()
                            .showTaskDialog(
                                TaCommunityActivity.this,
                                getResources()
                                    .getString(
                                        R.string.task_change_nickname_tips));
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
          }
        } else {
          showTipMessage(R.string.me_net_nickname_error);
        }
      }

    });

    VivaGeneralUtil.sendHttpRequest(this, request);

  }

  /**
   * Ignores pages other than the current one. The header moves up with the list until it reaches
   * mMinHeaderTranslation. With a limit of -450, the top bar appears at scrollY 435 and above,
   * nothing changes between 430 and 434, and below 430 the full header returns, so the state does
   * not flicker at the edge.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount, int pagePosition) {
    if (mViewPager.getCurrentItem() != pagePosition) {
      return;
    }

    int scrollY = getScrollY(view);

    VivaLog.d(CommonUtils.class.getName(), "y is: " + (0 - scrollY));

    // Clamping keeps the header from leaving the screen: scrollY 300 moves it to -300, while
    // scrollY 800 stops it at -450.
    ViewHelper.setTranslationY(mHeader,
        Math.max(-scrollY, mMinHeaderTranslation));

    // 这个判断让topbar显示的更早一点，点击回顶，不至于产生跳跃感
    if ((-scrollY - 15) <= mMinHeaderTranslation) {
      community_back.setText("");
      llVcommTopBar.setVisibility(View.VISIBLE);
      isTopBarShow = true;
      mHeader.setVisibility(View.INVISIBLE);

    } else if ((-scrollY - 20) <= mMinHeaderTranslation) {

    } else {
      community_back.setText(PAGELOGO == 0 ? "我的主页" : "Ta的主页");
      isTopBarShow = false;
      llVcommTopBar.setVisibility(View.GONE);
      mHeader.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Estimates total scroll from the first visible child, treating every row as that child's height
   * and adding the header height once row 0 is gone. With row 3 first, top -40, height 200 and
   * header 600, the result is 40 + 600 + 600 = 1240. An empty list gives 0.
   */
  public int getScrollY(AbsListView view) {
    View c = view.getChildAt(0);
    if (c == null) {
      return 0;
    }

    int firstVisiblePosition = view.getFirstVisiblePosition();
    int top = c.getTop();

    int headerHeight = 0;
    if (firstVisiblePosition >= 1) {
      headerHeight = mHeaderHeight;
    }

    VivaLog.d(CommonUtils.class.getName(), "pos: " + firstVisiblePosition
        + " top: " + top + " header height: " + headerHeight);

    return -top + firstVisiblePosition * c.getHeight() + headerHeight;
  }

  @Override
  public void hideHeader() {
    // Collapses the header fully and shows the compact top bar.
    ViewHelper.setTranslationY(mHeader, mMinHeaderTranslation);
    llVcommTopBar.setVisibility(View.VISIBLE);
  }

  /**
   * Also reloads the header background from mMeInfo.mBgUrl each time. Another user's avatar is
   * loaded with that user's status. On the own page, user types above 1 get the URL or the
   * logged-in default when it is empty, and lower types get the logged-out default, in both the
   * large and small views.
   */
  private void loadHeadIcon(String headIcon) {

    String bgUrl = mMeInfo.mBgUrl;

    GlideUtil.loadBGImage(this, bgUrl, R.drawable.vcomm_default_bg, headerBg,
        false);

    if (PAGELOGO == 1) {
      GlideUtil.loadUserImg(this, headIcon, 1.0F, user_header, mMeInfo.mType);
    } else {
      if ((userInfo != null) && (userInfo.getUser_type() > 1)) {
        if (TextUtils.isEmpty(headIcon)) {
          user_header.setImageResource(R.drawable.me_default_img_login);
          user_header_small.setImageResource(R.drawable.me_default_img_login);
          return;
        }

        GlideUtil.loadUserImg(this, headIcon, 1.0F, user_header, 2);
        GlideUtil.loadUserImg(this, headIcon, 1.0F, user_header_small,
            2);

      } else {
        user_header.setImageResource(R.drawable.me_default_img_unlogin);
        user_header_small.setImageResource(R.drawable.me_default_img_unlogin);
      }

    }

  }

  /**
   * Disables the button until a reply arrives, then sends type 1 to follow or type 0 to unfollow
   * the viewed id. On code "0" the icon and both flags flip from the current flag: 0 becomes 1,
   * and any other value becomes 0. Codes -9201 to -9206 map to their own toasts.
   */
  private void followBlogger(final boolean isAttention) {

    attention.setClickable(false);
    StringBuilder sb = new StringBuilder();
    sb.append(HttpHelper.URL_FOLLOW);
    sb.append(HttpReq.buildPublicParams(this, null, false));

    sb.append("&communityuid=").append(id);
    if (isAttention) {
      sb.append("&type=").append("1");
    } else {
      sb.append("&type=").append("0");
    }
    final String url = sb.toString();

    VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
    request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
      @Override
      public void OnHttpCallback(VivaHttpResponse response) {
        // The callback runs on a network thread; a view may only be touched on the main thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            attention.setClickable(true);
          }
        });
        if (response.getResponseCode() == 200) {
          byte[] body = response.getBytes();
          if ((body == null) || (body.length <= 0)) {
            showTipMessage(R.string.network_not_available);
          } else {
            String content = new String(body);
            VivaLog.d(TAG, "body: " + content);
            try {

              final JSONObject jsonObject = new JSONObject(content);

              String code = jsonObject.getString("code");

              if ("0".equals(code)) {
                Handler mineHandler = new Handler(Looper.getMainLooper());
                mineHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    if (mMeInfo.isFriend == 0) {
                      isFreinds = 1;
                      mMeInfo.isFriend = 1;
                      attention.setImageResource(R.drawable.vcomm_unfollow);

                    } else {
                      isFreinds = 0;
                      mMeInfo.isFriend = 0;
                      attention.setImageResource(R.drawable.vcomm_follow);
                    }
                  }
                });
              } else if (code.equals("-9201")) {
                showTipMessage(R.string.vcomm_follow_id_null);
              } else if (code.equals("-9202")) {
                showTipMessage(R.string.vcomm_follow_type_null);
              } else if (code.equals("-9203")) {
                showTipMessage(R.string.v_maxnum);
              } else if (code.equals("-9204")) {
                showTipMessage(R.string.vcomm_follow_no_self);
              } else if (code.equals("-9205")) {
                showTipMessage(R.string.vcomm_follow_ok);
              } else if (code.equals("-9206")) {
                showTipMessage(R.string.vcomm_follow_cancel);
              } else {
                showTipMessage(R.string.network_not_available);
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        } else {
          showTipMessage(R.string.network_not_available);
        }
      }

    });

    VivaGeneralUtil.sendHttpRequest(this, request);

  }

  TextView user_name;
  private CommunityHomepPageFragement communityHomepPageFragement;
  private CommunityTrackFragment communityTrackFragement;
  private CommunityGgBoyFragment communityGgBoyFragment;
  private CommunityFansFragment communityFansFragment;
  /**
   * Captured once in onCreate and read only by infoAnimation.
   */
  private boolean isUserLogin = false;

  /**
   * Displays the name with all whitespace removed; a null or empty name leaves the current text
   * and visibility unchanged.
   */
  private void setName(String name) {
    if (!TextUtils.isEmpty(name)) {
      user_name.setVisibility(View.VISIBLE);
      user_name.setText(name.replaceAll("\\s", ""));
    }
  }

  /**
   * Refetches the profile for the current mode; each reply redraws through resetUserInfo.
   */
  public void reloadUserInfo() {
    if (PAGELOGO == 1) {
      getOtherInfo();
    } else {
      getUserInfo();
    }
  }

  /**
   * Background changes are offered only on the own page and only while the full header is showing;
   * a logged-out user is sent to log in instead.
   */
  public void clickBgImageView() {

    if (PAGELOGO == 1) {
      return;
    }

    if (llVcommTopBar.getVisibility() == View.VISIBLE) {
      return;
    }

    if (!isLogin()) {
      PingBackUtil.JsonToString(
          new PingBackBean("011090003", "", "01109", "01101"), this);
      loginMethod();
    } else {
      changeBackground();

    }

  }

  /**
   * Offers three background sources in a screen-wide dialog: the album (result
   * ME_CAPTURE_IMAGE_back), the camera writing into PicChooseUtil's temp file (result
   * ME_IMAGE_CAMERA_back), or a recommended-theme fragment opened in the community frame with the
   * current background URL.
   */
  private void changeBackground() {
    mPromptDialog = new Dialog(this, R.style.person_info_dialog);
    mPromptDialog.setContentView(R.layout.me_person_background_change_dialog);

    WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
    lp.width = VivaApplication.config.getWidth() - 10;
    mPromptDialog.getWindow().setAttributes(lp);

    mPromptDialog.findViewById(R.id.me_person_change_image_device)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            if (mPromptDialog != null) {
              mPromptDialog.dismiss();
              mPromptDialog = null;
            }

            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, ME_CAPTURE_IMAGE_back);

          }
        });

    mPromptDialog.findViewById(R.id.me_person_change_nickname_camare)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mPromptDialog != null) {
              mPromptDialog.dismiss();
              mPromptDialog = null;
            }
            Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
            // From Marshmallow on, the camera receives a FileProvider content URI with read and
            // write grants; older versions receive a plain file URI to the same temp file.
            if (AppUtil.hasMarshmallow()) {
              Uri uri = FileProvider.getUriForFile(TaCommunityActivity.this,
                  "viva.ch.fileprovider", PicChooseUtil.getPicTempFile());
              openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                  | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
              openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                  Uri.fromFile(PicChooseUtil.getPicTempFile()));
            }

            startActivityForResult(openCameraIntent, ME_IMAGE_CAMERA_back);
          }
        });

    mPromptDialog.findViewById(R.id.me_person_change_image_tuijian)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mPromptDialog != null) {
              mPromptDialog.dismiss();
              mPromptDialog = null;
            }

            RecommendThemeFragement reFM = new RecommendThemeFragement();

            Bundle bundle = new Bundle();
            bundle.putString("bg_url", mMeInfo.mBgUrl);
            reFM.setArguments(bundle);

            AppUtil.replaceFrament_NoAnimation(
                R.id.community_framelayout, getSupportFragmentManager(),
                reFM, true);
          }
        });

    mPromptDialog.show();
  }

  /**
   * Applies a preset background by its bid with a POST request and logs a pingback carrying the
   * bid. On code "0" it keeps the given url (not one from the reply) in mMeInfo and in the local
   * user row, then reloads the header image on the main thread.
   */
  public void uploadBgImageById(final String bid, final String url) {
    StringBuilder builder = new StringBuilder();
    builder.append(HttpHelper.URL_CHANGE_BG).append(HttpReq.buildPublicParams(this, null, false))
        .append("&bid=").append("" + bid);
    VivaHttpRequest req = new VivaHttpRequest(builder.toString(), VivaHttpRequest.POST);

    PingBackBean bean = new PingBackBean("011660001", "", "01166",
        "01167");
    PingBackExtra extra = new PingBackExtra();
    extra.setMap("e82", bid);
    bean.setJsonBeanExtra(extra);
    PingBackUtil.JsonToString(bean, this);

    req.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

      @Override
      public void OnHttpCallback(VivaHttpResponse response) {
        if (response.getResponseCode() == 200) {
          byte[] body = response.getBytes();
          if ((body == null) || (body.length <= 0)) {
            showTipMessage(R.string.me_net_image_error);
          } else {
            String content = new String(body);
            try {
              JSONObject jsonObject = new JSONObject(content);
              if ("0".equals(jsonObject.getString("code"))) {
                mMeInfo.mBgUrl = url;
                ContentValues values = new ContentValues();
                values.put("password", url);
                String past_user_id = "" + Login.getLoginId(VivaApplication.getAppContext());
                getContentResolver().update(
                    VivaDBContract.USER_URI,
                    values,
                    "user_id =?",
                    new String[] {past_user_id});

                Handler mineHandler = new Handler(Looper.getMainLooper());
                mineHandler.post(new Runnable() {

                  @Override
                  public void run() {
                    GlideUtil.loadBGImage(TaCommunityActivity.this,
                        mMeInfo.mBgUrl,
                        R.drawable.vcomm_default_bg, headerBg, false);
                  }
                });

              } else {
                showTipMessage(R.string.me_net_image_error);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        } else {
          showTipMessage(R.string.me_net_image_error);
        }
      }
    });
    // Sent with the application context rather than this screen's context.
    VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), req);
  }

  /**
   * Compressed bytes are uploaded as a background (type 1) or an avatar (type 0); each callback
   * keeps the same bytes so it can save them locally after a successful upload.
   */
  @Override
  public void onCompressCompleted(byte[] stream, int type) {
    switch (type) {
    case 1:
      PicChooseUtil.uploadPic(this, stream, 1,
          getBackgroundOnHttpCallback(stream));
      break;
    case 0:
      PicChooseUtil.uploadPic(this, stream, 0,
          getHeadPortraitOnHttpCallback(stream));
      break;
    default:
      break;
    }
  }

  /**
   * On code "0" it reads data.url; an empty URL shows an error and stops. Otherwise the URL goes
   * to mMeInfo and the local user row, the uploaded bytes are written under viva5/stet in external
   * storage with the URL's MD5 as the file name, and the header image is reloaded on the main
   * thread.
   */
  private VivaHttpRequest.OnHttpCallback getBackgroundOnHttpCallback(final byte[] buffer) {
    return new VivaHttpRequest.OnHttpCallback() {

      @Override
      public void OnHttpCallback(VivaHttpResponse response) {
        if (response.getResponseCode() == 200) {
          byte[] body = response.getBytes();
          if ((body == null) || (body.length <= 0)) {
            showTipMessage(R.string.me_net_image_error);
          } else {
            String content = new String(body);
            try {
              JSONObject jsonObject = new JSONObject(content);
              if ("0".equals(jsonObject.getString("code"))) {
                File rootDir = new File(Environment
                    .getExternalStorageDirectory(), "viva5");
                // Only the viva5 directory is created here when it is missing.
                if (!rootDir.exists()) {
                  rootDir.mkdir();
                }
                String saveFilePath = new File(rootDir, "stet")
                    .getAbsolutePath();
                String url = jsonObject.getJSONObject("data").getString(
                    "url");
                if (TextUtils.isEmpty(url)) {
                  showTipMessage(R.string.me_net_image_error);
                  return;
                }
                String md5url = MD5Util.getMD5(url);
                mMeInfo.mBgUrl = url;
                ContentValues values = new ContentValues();
                values.put("password", url);
                String past_user_id = "" + Login.getLoginId(VivaApplication.getAppContext());
                getContentResolver().update(
                    VivaDBContract.USER_URI,
                    values,
                    "user_id =?",
                    new String[] {past_user_id});
                File outFile = new File(saveFilePath, md5url);
                FileUtils.writeBytesToFile(outFile, buffer);
                Handler mineHandler = new Handler(Looper.getMainLooper());
                mineHandler.post(new Runnable() {

                  @Override
                  public void run() {
                    GlideUtil.loadBGImage(TaCommunityActivity.this,
                        mMeInfo.mBgUrl,
                        R.drawable.vcomm_default_bg, headerBg, false);
                  }
                });
              } else {
                showTipMessage(R.string.me_net_image_error);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        } else {
          showTipMessage(R.string.me_net_image_error);
        }
      }
    };
  }

  /**
   * Same flow for the avatar: it reads data.headIcon, stores it in mMeInfo.mImgUrl and the
   * user_image column, saves the bytes under viva5/stet with the URL's MD5 as the name, and
   * redraws through loadHeadIcon. A taskInfo status of 1 also shows the avatar task dialog.
   */
  private VivaHttpRequest.OnHttpCallback getHeadPortraitOnHttpCallback(final byte[] buffer) {
    return new VivaHttpRequest.OnHttpCallback() {

      @Override
      public void OnHttpCallback(VivaHttpResponse response) {

        if (response.getResponseCode() == 200) {
          byte[] body = response.getBytes();
          if ((body == null) || (body.length <= 0)) {
            showTipMessage(R.string.me_net_image_error);
          } else {
            String content = new String(body);
            try {
              final JSONObject jsonObject = new JSONObject(content);
              String code = jsonObject.getString("code");
              if ("0".equals(code)) {
                File rootDir = new File(Environment.getExternalStorageDirectory(), "viva5");
                if (!rootDir.exists()) {
                  rootDir.mkdir();
                }
                String saveFilePath = new File(rootDir, "stet").getAbsolutePath();
                JSONObject data = jsonObject.getJSONObject("data");
                String url = data.getString("headIcon");
                if (TextUtils.isEmpty(url)) {
                  showTipMessage(R.string.me_net_image_error);
                  return;
                }
                String md5url = MD5Util.getMD5(url);
                mMeInfo.mImgUrl = url;
                ContentValues values = new ContentValues();
                values.put("user_image", url);
                String past_user_id = "" + Login.getLoginId(VivaApplication.getAppContext());

                getContentResolver().update(
                    VivaDBContract.USER_URI,
                    values,
                    "user_id =?",
                    new String[] {past_user_id});

                // 保存头像图片到本地
                File outFile = new File(saveFilePath, md5url);
                FileUtils.writeBytesToFile(outFile, buffer);
                Handler mineHandler = new Handler(Looper.getMainLooper());
                mineHandler.post(new Runnable() {

                  @Override
                  public void run() {
                    loadHeadIcon(mMeInfo.mImgUrl);
                  }
                });

                // 检测更改头像，触发任务弹框

                if (data.has("taskInfo")) {
                  JSONObject taskInfo = data.getJSONObject("taskInfo");
                  int status = taskInfo.getInt("status");
                  if (status == 1) { // 任务完成
                    mineHandler = new Handler(Looper.getMainLooper());
                    mineHandler.post(new Runnable() {
                      @Override
                      public void run() {
                        CommonUtils
                            .getCommonInstance()
                            .showTaskDialog(
                                TaCommunityActivity.this,
                                getResources()
                                    .getString(
                                        R.string.task_set_image_tips));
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
          }
        } else {
          showTipMessage(R.string.me_net_image_error);
        }
      }
    };
  }

}
