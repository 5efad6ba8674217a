/*
 * Runs the magazine reader screen. Static launchers pack a magazine id or item, a start page and
 * an online flag into an intent, and onCreate passes the id to VMagInitTask. That task prepares a
 * per-magazine cache directory, fetches ads and magazine details when online, and builds and
 * initializes an OldZine or NewZine; on success, onSucceed wires a PageMapping, a TaskThread and a
 * ZineAdapter into the view pager. Page changes then drive menu visibility, the page label,
 * comment counts and read reports, while menu clicks and the JavaScript bridge lead to collecting,
 * sharing, commenting, catalog jumps and the gallery. Online mode builds the comment bar and full
 * menu, offline mode a reduced menu, so most handlers branch on mReadOnline.
 */
package viva.ch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.download.DownloadService;
import viva.ch.fragment.LoadingDialogFragment;
import viva.ch.fragment.article.ArticleSettingFragment;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.SelfMediaActivity;
import viva.ch.magazine.ChangerPage;
import viva.ch.magazine.JsInterface;
import viva.ch.magazine.PageMapping;
import viva.ch.magazine.TaskThread;
import viva.ch.magazine.VPlayerPageFragment;
import viva.ch.magazine.VmagHelper;
import viva.ch.magazine.Zine;
import viva.ch.magazine.ZineAdapter;
import viva.ch.magazine.ZineException;
import viva.ch.magazine.newmag.NewZine;
import viva.ch.magazine.oldmag.FileVMagReader;
import viva.ch.magazine.oldmag.HttpVMagReader;
import viva.ch.magazine.oldmag.OldZine;
import viva.ch.magazine.oldmag.VMagReader;
import viva.ch.meta.AdModel;
import viva.ch.meta.Login;
import viva.ch.meta.PushMessageModel;
import viva.ch.meta.ShareModel;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.article.NewsModel;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.model.ChShareModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;
import viva.ch.util.ChShareUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.ResultConstants;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.CollectMenu;
import viva.ch.widget.CustomViewPager;
import viva.ch.widget.HeatButton;
import viva.ch.widget.ToastUtils;

public class VPlayerActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, JsInterface,
        ArticleSettingFragment.OnThemeChangedListener, ChangerPage, View.OnTouchListener, HeatButton.Host {
    public static final String KEY_MAGAZINE_ITEM = "magazine_item";
    public static final String KEY_ONLINE = "online";
    public static final String KEY_VMAG_ID = "vmag_id"; //String
    public static final String KEY_PAGE_NUM = "page_num"; //int
    public static final String KEY_MAGAZINE_PATH = "magazine_path";
    public static final String KEY_TAGID = "tagid";
    /**
     * Server result codes compared against the commitComment result; each is also used as a
     * Handler message what, so the handler can show a different toast for each.
     */
    private static final int RESULT_CODE_BANNED = -1605;
    private static final int RESULT_CODE_CANNOT = -1611;
    private static final int BIGGER = 1;
    /**
     * Message what for a successful comment; a generic failure is sent as 1.
     */
    private static final int SUCCESS = 0;
    // 引用到点赞，付费，被分享后的网络请求状态返回值 -1611 不能对他人的新闻评论点赞，只能赞自己的评论 -1605 您已被禁言，不需要去评论文章

    public static final String FromWhere = "from_where";
    /**
     * Static, so it is shared by every instance: genIntent sets "2", the invokeOnline variants
     * then overwrite it with "0", invokeLocal sets "1", and finish resets it to "-1" once a result
     * has been built.
     */
    public static String SOURCE = "-1";// 0 是在线杂志，1是读本地文件 ，2是跳转离线杂志阅读
    /**
     * Read only in finish, together with pushMessage: a push leave pingback is sent when
     * pushMessage is set and this equals "2". Both are reset there.
     */
    public static String PUSH_SOURCE = "-1";
    public static final int MAG_TYPE_UNKOWN = 0;
    public static final int MAG_TYPE_VMAG = 1;
    public static final int MAG_TYPE_VX2 = 2;
    public static PushMessageModel pushMessage;
    public static final String TAG = "VPlayerActivity";
    /**
     * Chooses HTTP or file reading, the full or reduced bottom menu, and whether the comment bar
     * exists at all; bar is only created when this is true.
     */
    private boolean mReadOnline;
    private MagazineItem mMagezineItem;
    private ViewGroup mTitleBarContainer;
    private ViewGroup mBottomBarContainer;
    private CustomViewPager mViewPager;
    public ZineAdapter mAdapter;
    /**
     * Created by initZine and initialized on the background thread; null until VMagInitTask
     * succeeds, which is why finish and intentToShare check it.
     */
    private Zine mZine;
    /**
     * Maps view pager positions to magazine page indexes and page types; built in onSucceed from
     * the zine and the optional ad model.
     */
    private PageMapping mPageMapping;
    private TaskThread mTaskThread;
    private CollectMenu mMenuCollect;
    private TextView mMenuShare;
    private TextView mMenuDownload;
    private TextView mMenuMore;
    private TextView mMenuSetting;
    private TextView mMenuCatalog;
    private TextView mMenuBack;
    /**
     * One-based page number to open, or 0 for the first pager item; passed to mapPositionByPageNum
     * in onSucceed.
     */
    private int mStartPageNum;
    private String mVMagLocalPath;
    private VPlayAnimationReceiver mAniReceiver;
    private BackgroundChangedReceiver mBackgroundChangedReceiver;

    /**
     * Splits ids of the form "vmagid:page". For example, "123:5" gives id "123" and page 5,
     * "123:x" falls back to page 0, and "123" alone gives page 0. A lone ":" shows a toast and
     * then yields an empty id. ids must be non-null.
     */
    public static Intent genIntent(Context context, String ids, String tagId) {
        if (ids.equals(":")) {
            ToastUtils.instance().showTextToast("url error");
            ids = "";
        }
        String[] idss = ids.split(":");
        String vmagid = idss[0];
        int pageNum = 0;
        if (idss.length > 1) {
            String pgNum = idss[1];
            try {
                pageNum = Integer.parseInt(pgNum);
            } catch (Exception e) {
                pageNum = 0;
            }
        }
        Intent intent = new Intent(context, VPlayerActivity.class);
        intent.putExtra(VPlayerActivity.KEY_ONLINE, true);
        intent.putExtra(VPlayerActivity.KEY_VMAG_ID, vmagid);
        intent.putExtra(VPlayerActivity.KEY_PAGE_NUM, pageNum);
        intent.putExtra(VPlayerActivity.KEY_TAGID, tagId);
        // CLEAR_TOP means an existing reader instance above in the task is reused instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SOURCE = "2";
        return intent;
    }

    /**
     * @param activity context, the activity to start the magazine reader
     * @param id       vmag id, optionally followed by ":" and a page num
     * @param tagId    tag id
     */
    public static void invokeOnline(Activity activity, String id, String tagId, boolean isfromzq) {

        // genIntent already sets SOURCE to "2", but the assignment at the end of this method
        // overwrites it with "0".
        Intent intent = genIntent(activity, id, tagId);
        if (activity instanceof SelfMediaActivity) {
            intent.putExtra(FromWhere, true);
        }
        intent.putExtra("isFromZQ", isfromzq);
        if (null != intent) {
            // Request code 3 is shared by all launchers, so the caller's onActivityResult receives
            // the bookmark result that finish builds.
            activity.startActivityForResult(intent, 3);
        }
        SOURCE = "0";
    }

    /**
     * Item-based launch with no page extra, so mStartPageNum defaults to 0, and the item's id is
     * used directly without a detail request.
     */
    public static void invokeOnline(Activity activity, MagazineItem item) {
        Intent intent = new Intent(activity, VPlayerActivity.class);
        if (activity instanceof SelfMediaActivity) {
            intent.putExtra(FromWhere, true);
        }
        intent.putExtra(VPlayerActivity.KEY_ONLINE, true);
        intent.putExtra(VPlayerActivity.KEY_MAGAZINE_ITEM, item);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 3);
        SOURCE = "0";
    }

    /**
     * Offline launch: the item is required because onCreate reads its id unconditionally on the
     * local path, and zineFilePath is read by a FileVMagReader.
     */
    public static void invokeLocal(Activity activity, MagazineItem item, String zineFilePath, int pageNum) {
        SOURCE = "1";
        Intent intent = new Intent(activity, VPlayerActivity.class);
        if (activity instanceof SelfMediaActivity) {
            intent.putExtra(FromWhere, true);
        }
        intent.putExtra(VPlayerActivity.KEY_ONLINE, false);
        intent.putExtra(VPlayerActivity.KEY_MAGAZINE_ITEM, item);
        intent.putExtra(VPlayerActivity.KEY_MAGAZINE_PATH, zineFilePath);
        intent.putExtra(VPlayerActivity.KEY_PAGE_NUM, pageNum);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the application was not already running, fromAction is set; finish later uses it to
        // open the interest page if the reader was opened from a push.
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        // The transition is overridden before super.onCreate so the forward animation applies to
        // this activity's entry.
        overridePendingTransition(R.anim.page_forward_in, R.anim.page_forward_out);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vplayer);
        Intent intent = getIntent();
        mReadOnline = intent.getBooleanExtra(KEY_ONLINE, true);
        isFromSelfMedia = intent.getBooleanExtra(FromWhere, false);
        isFromPush = intent.getBooleanExtra("content_open_from_push", false);
        isFromZQ = intent.getBooleanExtra("isFromZQ", isFromZQ);
        // Online mode prefers the serialized item and falls back to the bare id extra; in that
        // case mMagezineItem stays null until VMagInitTask fetches the details.
        if (mReadOnline) {
            mMagezineItem = (MagazineItem) intent.getSerializableExtra(KEY_MAGAZINE_ITEM);
            if (mMagezineItem == null) {
                vmagid = intent.getStringExtra(KEY_VMAG_ID);
            } else {
                vmagid = mMagezineItem.getId();
            }
            mtagid = intent.getStringExtra(KEY_TAGID);
        } else {
            mVMagLocalPath = intent.getStringExtra(KEY_MAGAZINE_PATH);
            mMagezineItem = (MagazineItem) intent.getSerializableExtra(KEY_MAGAZINE_ITEM);
            vmagid = mMagezineItem.getId();
        }
        mStartPageNum = intent.getIntExtra(KEY_PAGE_NUM, 0);

        // Picks the pingback page id from whether reading starts at the first pager item; onClick
        // and onPageSelected use the same rule with the current position.
        pageID = (mStartPageNum == 0) ? "01132" : "01129";
        // All heavy setup happens off the UI thread; views such as mViewPager and bar stay null
        // until onPostExecute calls onSucceed.
        AppUtil.startTask(new VMagInitTask(), vmagid);
        IntentFilter mAniFilter = new IntentFilter("share_ani_action");
        IntentFilter mBkFilter = new IntentFilter("broadcast.action.backgroud.changed");
        mAniReceiver = new VPlayAnimationReceiver();
        mBackgroundChangedReceiver = new BackgroundChangedReceiver();
        // The background receiver is registered with the local broadcast manager and the animation
        // receiver globally; onDestroy must unregister each with the same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBackgroundChangedReceiver, mBkFilter);
        registerReceiver(mAniReceiver, mAniFilter);
    }

    /**
     * Used as the cache subdirectory name and as the prefix of collect keys of the form
     * "vmagid:pageNumber".
     */
    String vmagid;

    /**
     * Load collect info to check if the pages of this magazine are collected.
     * This runs in a background task, the collect menu is updated
     * with runOnUiThread();
     */
    private void getCollectData() {
        // Runs in the background. For each one-based page i, the key "vmagid:i" counts as
        // collected when it appears in the collection list and is not recorded as uncollected. The
        // article id for page index i-1 is added to mCollectedIds on the UI thread, so the list is
        // only touched there. A null list is treated as empty.
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                List<String> collectList = CollectionUtil.checkIsCollection(VPlayerActivity.this);
                if (null == collectList) {
                    collectList = new ArrayList<String>();
                }
                int pageCount = mZine.getPageCount();
                for (int i = 1; i <= pageCount; i++) {
                    String tmpid = vmagid + ":" + i;
                    if (collectList.contains(tmpid)) {
                        if (!DAOFactory.getUnCollectDAO().selectUnCollect(tmpid)) {
                            final String collectedId = mZine.getArticleId(i - 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mCollectedIds.contains(collectedId)) {
                                        mCollectedIds.add(collectedId);
                                        mMenuCollect.setCollected(true, false);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Per-magazine cache directory under the vmag directory, set in doInBackground before
     * createFile and initZine read it.
     */
    private File mCacheRoot;

    private void createFile() {
        // 在缓存目录下创建.nomedia文件，避免系统Media扫描
        File file = new File(mCacheRoot, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // A failed create is only printed; reading continues without the marker file.
                e.printStackTrace();
            }
        }
    }

    /**
     * Create zine with it's density and screen width
     * Will create OldZine for vmag and NewZine for X2
     */
    private void initZine() {
        // Requires mMagezineItem and mCacheRoot to be set. The density is cast to int, so a 1.5
        // screen reports 1 and a 2.75 screen reports 2. Vmag type 2 selects NewZine; every other
        // type selects OldZine.
        VMagReader reader;
        if (mReadOnline) {
            reader = new HttpVMagReader(mMagezineItem.getUrl());
        } else {
            reader = new FileVMagReader(new File(mVMagLocalPath));
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Zine.DisplayInfo displayInfo = new Zine.DisplayInfo();
        displayInfo.widthPixels = dm.widthPixels;
        displayInfo.density = (int) dm.density;
        if (mMagezineItem.getVmagtype() == 2) {
            mZine = new NewZine(reader, mCacheRoot, displayInfo);
        } else {
            mZine = new OldZine(reader, mCacheRoot, displayInfo);
        }
    }

    private void onSucceed() {
        // mAdModel may be null when no ads were returned; the mapping and the adapter both receive
        // it.
        mPageMapping = new PageMapping(mZine, mAdModel);
        countPage = mPageMapping.getMagPageCount();
        mTaskThread = new TaskThread(mPageMapping, mZine);
        mNumPage = (LinearLayout) findViewById(R.id.article_pagenum);
        mNumPage.setVisibility(View.VISIBLE);
        // 178 of 255 leaves the page-number badge about 70% opaque.
        mNumPage.getBackground().setAlpha(178);
        mTvPageNum = (TextView) mNumPage.findViewById(R.id.txt_pagenum);
        mTvPageCount = (TextView) mNumPage.findViewById(R.id.txt_pagecount);
        mViewTop = findViewById(R.id.vplayer_top_view);
        mViewBottom = findViewById(R.id.vplayer_bottom_view);
        mViewTop.setBackgroundColor(Color.parseColor("#a8a8a8"));
        mTvPageNum.setTextColor(Color.parseColor("#ffffff"));
        mTvPageCount.setTextColor(Color.parseColor("#ffffff"));
        if (mReadOnline) {
            mViewBottom.setBackgroundColor(Color.parseColor("#a8a8a8"));
        } else {
            mViewBottom.setVisibility(View.GONE);
        }
        // The stored background choice is passed to the comment bar in setCommentBar, so it must
        // be read before that call.
        location = SharedPreferencesUtil.getWhiteBackgound(this);
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);
        mBottomBarContainer = (ViewGroup) findViewById(R.id.bottom_bar_container);
        // Only online mode gets the comment bar; offline code paths must not touch bar,
        // comment_bar_container, mMenuShare, mMenuCollect, mMenuDownload or mMenuMore.
        if (mReadOnline) {
            setBottomMenu();
            setCommentBar();
        } else {
            setOldBottom();
        }

        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(this);
        mAdapter = new ZineAdapter(getSupportFragmentManager(), this, mTaskThread, mViewPager, mZine, mAdModel, mMagezineItem,
                articleId, mReadOnline, mNewsModel, isFromZQ);
        mViewPager.setAdapter(mAdapter);
        // Converts the one-based start page to a pager position; 0 opens the first item.
        int pos = mPageMapping.mapPositionByPageNum(mStartPageNum);
        mViewPager.setCurrentItem(pos);
        if (mReadOnline) {
            // The read animation plays only online, after the gold and experience views have been
            // found above.
            showMagAnimation(CommonUtils.CommonAction.common_read);
        }
    }

    private NewsModel mNewsModel;

    /**
     * Rounds to the nearest pixel: 10dp at density 2.0 is 20.5, which becomes 20; at density 1.5
     * it is 15.5, which becomes 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rebuilds the online menu, also on theme change. The collect state is read from the old
     * CollectMenu first, because the collect view is recreated inside a new popup content view and
     * would otherwise lose its state.
     */
    private void setBottomMenu() {
        boolean isCollect = false;
        if (mMenuCollect != null) {
            isCollect = mMenuCollect.isCollected();
        }
        mBottomBarContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.article_bottom_menu_new_change, mBottomBarContainer, true);


        View contentView = inflater.inflate(R.layout.fragment_more_setting, null);
        //创建一个PopuWidow对象
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //使其聚集
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // The background drawable is set so that the outside-touch setting actually dismisses the
        // popup.
        window.setBackgroundDrawable(new BitmapDrawable());

        mTopBar = (LinearLayout) findViewById(R.id.article_bottom_linearlayout);
        mTopBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
        if (null != tintManager) {
            // tintManager can be null; when present, the status bar takes the same theme color as
            // the menu bar.
            tintManager.setStatusBarTintColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
        }

        mMenuCollect = (CollectMenu) contentView.findViewById(R.id.collect);
        mMenuCollect.setCollected(isCollect, false);

        mMenuShare = (TextView) findViewById(R.id.share);
        mMenuDownload = (TextView) findViewById(R.id.download);
        mMenuMore = (TextView) findViewById(R.id.more);
        mMenuMore.setOnClickListener(this);
        mMenuSetting = (TextView) contentView.findViewById(R.id.setting);
        mMenuCatalog = (TextView) findViewById(R.id.catalog);
        mMenuBack = (TextView) findViewById(R.id.back);
        if (!mReadOnline) {
            mMenuDownload.setEnabled(false);
            mMenuDownload.setSelected(true);
        }
        mMenuCollect.setOnClickListener(this);
        mMenuShare.setOnClickListener(this);
        mMenuDownload.setOnClickListener(this);
        mMenuSetting.setOnClickListener(this);
        mMenuCatalog.setOnClickListener(this);
        mMenuBack.setOnClickListener(this);


    }

    /**
     * Offline variant with only setting, catalog and back; collect, share, download and more are
     * never created here.
     */
    private void setOldBottom() {
        if (mMenuCollect != null) {
            mMenuCollect.isCollected();
        }
        mBottomBarContainer.removeAllViews();
        mBottomBarContainer.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.article_bottom_menu_new_change_oldzine, mBottomBarContainer, true);

        mTopBar = (LinearLayout) findViewById(R.id.old_article_bottom_linearlayout);
        mTopBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
        mMenuSetting = (TextView) findViewById(R.id.setting);
        mMenuCatalog = (TextView) findViewById(R.id.old_catalog);
        mMenuBack = (TextView) findViewById(R.id.old_back);


        mMenuSetting.setOnClickListener(this);
        mMenuCatalog.setOnClickListener(this);
        mMenuBack.setOnClickListener(this);


    }

    private PopupWindow window;
    LinearLayout mTopBar;
    private ViewGroup comment_bar_container;
    private ArticleCommentBar bar;
    private TextView mGoldNum;
    private TextView mExpNum;
    private TextView mTvPageNum;
    private TextView mTvPageCount;
    private LinearLayout mNumPage;
    LinearLayout mAniGold;
    LinearLayout mAniExp;
    private int location = 0;

    /**
     * The bar is inflated fresh each time and given the current article id and background choice.
     * The submit button posts a comment and the count button opens the comment list; each click
     * sends a pingback with the matching event id.
     */
    private void setCommentBar() {
        comment_bar_container = (ViewGroup) findViewById(R.id.vp_comment_bar_container);
        comment_bar_container.removeAllViews();
        bar = (ArticleCommentBar) getLayoutInflater().inflate(R.layout.article_comment_menu, null, false);
        comment_bar_container.addView(bar);
        bar.setData(location, articleId, 0, this, CommonUtils.getArticleMenuThemeBackGroundColor(this));
        bar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
            @Override
            public void setCommentOnClickListener(int ids) {
                String pageid = currentPage == 0 ? "01132" : "01129";
                String eventId = null;
                if (ids == R.id.comment_menu_commit) {
                    CommitComment();
                    eventId = "011730004";
                } else if (ids == R.id.comment_menu_commit_num_l) {
                    intentToComment(false);
                    eventId = "011300005";
                }
                PingBackUtil.JsonToString(new PingBackBean(eventId, "", pageid, ""), VPlayerActivity.this);
            }
        });
    }

    private boolean isFromPush;
    private boolean isFromZQ;
    private String fromAction;

    /**
     * Computes the leave time first so the duration pingbacks below can use it. The result intent,
     * bookmark and leave pingbacks are only produced once the zine has loaded, meaning the item,
     * zine, pager and mapping all exist.
     */
    @Override
    public void finish() {
        pageLeaveTimeMillis = System.currentTimeMillis();
        // For a push launch while the app was not already running, the interest page is opened
        // before this screen closes; the flags are cleared so a second finish does not repeat it.
        if (isFromPush && !TextUtils.isEmpty(fromAction)) {
            isFromPush = false;
            this.fromAction = null;
            InterestPageFragmentActivity.invokeFromOdp(this);

        }
        CommentActivity.clearUserInput(this);
        if (mMagezineItem != null && mZine != null && mViewPager != null && mPageMapping != null) {
            Intent intent = new Intent();
            intent.putExtra("id", mMagezineItem.getId());
            int pos = mViewPager.getCurrentItem();
            int pageSize = mZine.getPageCount() + mZine.getCatalogCount();
            // Position 0 maps to 0, otherwise the one-based page number. If that number reaches
            // pageSize - 1 it is reset to 0. For example, with 20 pages and 1 catalog, pageSize is
            // 21; page index 19 gives 20, which is not below 20, so the bookmark restarts at 0.
            int pageNum = (0 == pos) ? 0 : mPageMapping.getPageIndexFromPosition(pos) + 1;
            pageNum = pageNum < pageSize - 1 ? pageNum : 0;
            intent.putExtra("page_num", pageNum);
            intent.putExtra("page_count", pageSize);
            setResult(ResultConstants.ACTIVITY_VPLAYER, intent);
            // Bookmarks are stored per user id and magazine id.
            SharedPreferencesUtil.setBookmark(this, DAOFactory.getUserDAO().getUser(Login.getLoginId(this)).getId(),
                    mMagezineItem.getId(), pageNum);
            if (mReadOnline) {
                TextUtils.isEmpty(mMagezineItem.getBrandname());
            }
            // Records the article of the page being left so the self-media pingback reports it.
            articleId = mZine.getArticleId((0 == pos) ? 0 : mPageMapping.getPageIndexFromPosition(pos));
            if (isFromSelfMedia) {
                PingBackBean bean = new PingBackBean("00021015", "", "", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e42", !TextUtils.isEmpty(mMagezineItem.getId()) ? mMagezineItem.getId() : "");
                extra.setMap("e43", articleId);
                extra.setMap("e28", getTimeDuration() + "");
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, this);
            }
            if (pushMessage != null && PUSH_SOURCE.equals("2")) {
                PingBackBean bean = new PingBackBean("00021010", "", "", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e65", String.valueOf(pushMessage.getId()));
                extra.setMap("e44", pushMessage.getTitle());
                extra.setMap("e28", getTimeDuration() + "");
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, this);
            }
            SOURCE = "-1";
            PUSH_SOURCE = "-1";
            pushMessage = null;
        }

        super.finish();
        overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out);
        // Sent after super.finish, whether or not the zine loaded, with an event chosen by whether
        // the pager was on its first item.
        if (currentPage == 0) {
            PingBackUtil.JsonToString(new PingBackBean("011330002", "", "01132", ""), this);
        } else {
            PingBackUtil.JsonToString(new PingBackBean("011300001", "", "01129", ""), this);
        }

    }

    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;

    /**
     * The leave time is set in finish and the enter time in onStart; a negative gap, such as
     * finish before onStart, is clamped to 0.
     */
    public long getTimeDuration() {
        long duration = pageLeaveTimeMillis - pageEnterTimeMillis; //计算间隔时间
        if (duration < 0) {
            duration = 0;
        }
        return duration;
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageEnterTimeMillis = System.currentTimeMillis();
    }

    public void onClick(View arg0) {

        // Back returns before any pingback. Every other id, including unmatched ones, falls
        // through to the pingback at the end, with eventId possibly still null.
        String pageid = currentPage == 0 ? "01132" : "01129";
        String eventId = null;
        int isAdd = 0;
        switch (arg0.getId()) {
            case R.id.old_back:
            case R.id.back:
                finish();
                return;
            case R.id.setting:
                // The setting panel opens first, then the popup that holds the setting button is
                // dismissed.
                showSettingPanel(true);
                if (window != null) {
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                }
                eventId = "011300002";
                break;
            case R.id.old_catalog:
            case R.id.catalog:
                // Jumps straight to the catalog pager item without smooth scrolling.
                int catalogIndex = mPageMapping.getCatalogIndex();
                mViewPager.setCurrentItem(catalogIndex, false);
                eventId = "011300003";
                break;
            case R.id.share:
            case R.id.old_share:
                intentToShare(false, 0);
                eventId = "011300007";
                break;
            case R.id.collect:
                if (window != null) {
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                }
                eventId = "011300006";
                // collect toggles the state, so isCollected afterwards reflects the new state.
                // Collecting plays +1 gold/experience, and uncollecting sets isAdd to 1 for the
                // self-media pingback.
                collect();
                if (mMenuCollect.isCollected()) {
                    mGoldNum.setText("+1");
                    mExpNum.setText("+1");
                    showMagAnimation(CommonUtils.CommonAction.common_collect);
                } else {
                    isAdd = 1;
                }
                break;
            case R.id.download:
                DownloadService.startDownload(this, mMagezineItem);
                eventId = "011300008";
                break;
            case R.id.more:
                if (window != null) {
                    if (!window.isShowing()) {
                        // Anchors the popup at the right edge of the bottom bar and raises it by
                        // the popup's height so it opens above the bar.
                        int[] location = new int[2];
                        mBottomBarContainer.getLocationOnScreen(location);
                        window.showAtLocation(arg0, Gravity.NO_GRAVITY, location[0] + mBottomBarContainer.getWidth(), location[1] - window.getHeight());
                    } else {
                        window.dismiss();
                    }
                }
                break;
            default:
                break;
        }

        if (isFromSelfMedia) {
            PingBackBean bean = new PingBackBean("00021016", "", "", "");
            PingBackExtra extra = new PingBackExtra();
            // e42 prefers the launch tag id, then the magazine id, then an empty string.
            extra.setMap("e42", !TextUtils.isEmpty(mtagid) ? mtagid : (!TextUtils.isEmpty(mMagezineItem.getId()) ? mMagezineItem.getId() : ""));
            extra.setMap("e43", articleId);
            if (mMenuCollect != null && mMenuCollect.isCollected()) {
                extra.setMap("e81", isAdd + "");
            } else {
                extra.setMap("e81", isAdd + "");
            }
            bean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(bean, this);
        } else {
            PingBackUtil.JsonToString(new PingBackBean(eventId, "", pageid, ""), VPlayerActivity.this);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the comment count when returning, for example from CommentActivity. Catalog
        // (type 1) and ad (type 7) pages have no comments and offline reading has no bar, so both
        // are skipped.
        if (mPageMapping != null) {
            int pageType = mPageMapping.getPageType(currentPage);
            if (pageType != 1 && pageType != 7 && mReadOnline) {          //目录页和广告页没有评论功能
                getCommentCount();
            }
        }
        // Clears any reward animation left running when the screen was left.
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    /**
     * Opens the comment list only once the page content and the hot-count load are done. The title
     * is brand plus the share title, or brand plus "page N" when there is none, with the caption
     * appended unless vmag type is 3. For example, page index 4 without a share title gives
     * "Brand-第5页-Caption".
     */
    public void intentToComment(boolean showsoft) {
        int pos = mViewPager.getCurrentItem();
        if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(pos))) {
            return;
        }
        if (!mHotFinish) {
            ToastUtils.instance().showTextToast(R.string.wait_loading_content);
            return;
        }
        int pageNum = mPageMapping.getPageIndexFromPosition(pos) + 1;
        articleId = mZine.getArticleId(pageNum - 1);
        String type = String.valueOf(mMagezineItem.getType());
        // Type 6 is submitted as type 2, as CommitComment also does.
        if (Integer.parseInt(type) == 6) {
            type = "2";
        }
        if (!TextUtils.isEmpty(mAdapter.getShareTitle())) {
            if (mMagezineItem.getVmagtype() == 3) {
                CommentActivity.invoke(this, articleId, type, mMagezineItem.getBrandname() + "-" + mAdapter.getShareTitle(),
                        "" + mMagezineItem.getId(), "" + pageNum, "", showsoft, "", newModel, 3, isFromSelfMedia);
            } else {
                CommentActivity.invoke(this, articleId, type, mMagezineItem.getBrandname() + "-" + mAdapter.getShareTitle() + "-" + mMagezineItem.getCatpion(),
                        "" + mMagezineItem.getId(), "" + pageNum, "", showsoft, "", newModel, 3, isFromSelfMedia);
            }
        } else {
            if (mMagezineItem.getVmagtype() == 3) {
                CommentActivity.invoke(this, articleId, type, mMagezineItem.getBrandname() + "-" + "第" + pageNum + "页",
                        "" + mMagezineItem.getId(), "" + pageNum, "", showsoft, "", newModel, 3, isFromSelfMedia);
            } else {
                CommentActivity.invoke(this, articleId, type, mMagezineItem.getBrandname() + "-" + "第" + pageNum + "页" + "-" + mMagezineItem.getCatpion(),
                        "" + mMagezineItem.getId(), "" + pageNum, "", showsoft, "", newModel, 3, isFromSelfMedia);
            }
        }
    }

    String type = "";

    /**
     * Validates the text and page, reads the user's nickname from the provider, then posts the
     * comment on a new thread. The outcome is sent to the handler as SUCCESS, RESULT_CODE_BANNED,
     * RESULT_CODE_CANNOT, or 1 for any other code or a null result.
     */
    private void CommitComment() {
        final String content = bar.getContent();
        if (TextUtils.isEmpty(content.trim()) || null == content) {
            ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
            return;
        }

        int pos = mViewPager.getCurrentItem();
        if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(pos))) {
            return;
        }

        // One-based page number, used both in the title and as a request argument; the article id
        // comes from the zero-based index.
        final int pageNumn = mPageMapping.getPageIndexFromPosition(pos) + 1;
        articleId = mZine.getArticleId(pageNumn - 1);
        type = String.valueOf(mMagezineItem.getType());

        Cursor c = null;
        try {
            String uId = "" + Login.getLoginId(VivaApplication.getAppContext());

            // Looks up the logged-in user's nickname; if the query fails or returns no row, dbName
            // keeps its previous value, which starts as null.
            c = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{uId}, null);

            if (c != null && c.moveToFirst()) {
                dbName = c.getString(c.getColumnIndex("nickname"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        //类型6统一按2提交
        if (Integer.parseInt(type) == 6) {
            type = "2";
        }

        // Read on the UI thread before the worker starts, so the worker never calls into the
        // adapter.
        final String shareTitle = mAdapter.getShareTitle();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Builds the mention metadata from the contacts picked through onActivityResult.
                String str = StringUtil.getContentMeta(bar.getAtContactsList(), content);
                Result ret = null;
                if (TextUtils.isEmpty(shareTitle)) {
                    if (mMagezineItem.getVmagtype() == 3) {
                        ret = (new HttpHelper()).commitComment(articleId, type, dbName, content, mMagezineItem.getBrandname() + "-" + "第" + pageNumn + "页",
                                "" + mMagezineItem.getId(), "" + pageNumn, "", 1, null, 0, "", "", str);
                    } else {
                        ret = (new HttpHelper()).commitComment(articleId, type, dbName, content, mMagezineItem.getBrandname() + "-" + "第" + pageNumn + "页" + "-" + mMagezineItem.getCatpion(),
                                "" + mMagezineItem.getId(), "" + pageNumn, "", 1, null, 0, "", "", str);
                    }
                } else {
                    if (mMagezineItem.getVmagtype() == 3) {
                        ret = (new HttpHelper()).commitComment(articleId, type, dbName, content, mMagezineItem.getBrandname() + "-" + shareTitle,
                                "" + mMagezineItem.getId(), "" + pageNumn, "", 1, null, 0, "", "", str);
                    } else {
                        ret = (new HttpHelper()).commitComment(articleId, type, dbName, content, mMagezineItem.getBrandname() + "-" + shareTitle + "-" + mMagezineItem.getCatpion(),
                                "" + mMagezineItem.getId(), "" + pageNumn, "", 1, null, 0, "", "", str);
                    }
                }

                Message msg = Message.obtain();
                if (ret != null && ret.getCode() == 0) {
                    msg.what = SUCCESS; // 成功
                    handler.sendMessage(msg);
                } else if (ret != null && ret.getCode() == RESULT_CODE_BANNED) {
                    msg.what = RESULT_CODE_BANNED;
                    handler.sendMessage(msg);
                } else if (ret != null && ret.getCode() == RESULT_CODE_CANNOT) {
                    msg.what = RESULT_CODE_CANNOT;
                    handler.sendMessage(msg);
                } else {
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    String dbName = null;

    /**
     * Runs on the main thread. Messages are ignored offline because bar does not exist then. On
     * success, the input is cleared and the comment list opens with the keyboard shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!mReadOnline) {
                return;
            }
            switch (msg.what) {
                case SUCCESS:
                    bar.HideInputManager();
                    bar.clearText();
                    intentToComment(true);
                    break;
                case 1:
                    ToastUtils.instance().showTextToast(R.string.commentfail);
                    break;
                case RESULT_CODE_CANNOT:
                    bar.HideInputManager();
                    bar.clearText();
                    ToastUtils.instance().showTextToast(R.string.commentcannot);
                    break;
                case RESULT_CODE_BANNED:
                    bar.HideInputManager();
                    bar.clearText();
                    ToastUtils.instance().showTextToast(R.string.commentbanned);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only mutated on the UI thread, from getCollectData's posted runnable and from collect.
     */
    private ArrayList<String> mCollectedIds = new ArrayList<String>(); // 已收藏的文章列表

    /**
     * 收藏
     */
    private void collect() {

        int pos = mViewPager.getCurrentItem();
        if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(pos))) {
            return;
        }

        int pageIndex = mPageMapping.getPageIndexFromPosition(pos);
        articleId = mZine.getArticleId(pageIndex);
        int pageNum = 1 + mZine.getArticleFirstPageNum(articleId);
        String type = String.valueOf(mMagezineItem.getType());
        String tempId = mMagezineItem.getId() + ":" + pageNum;
        boolean isCollect = mMenuCollect.isCollected();
        if (CommonUtils.handleCollect(this, mMenuCollect, !isCollect, tempId, type, getSupportFragmentManager(), false, 0, "",
                false)) {
            if (isCollect) {
                if (mCollectedIds.contains(articleId)) {
                    mCollectedIds.remove(articleId);
                }
            } else {
                if (!mCollectedIds.contains(articleId)) {
                    mCollectedIds.add(articleId);
                }
            }
        }
    }

    /**
     * 分享
     */
    public void intentToShare(boolean localshare, int shareChannel) {
        int pos = mViewPager.getCurrentItem();
        if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(pos))) {
            return;
        }

        // Called from menus and from outside, so it returns quietly until the zine has loaded.
        if (mMagezineItem == null || mZine == null || mPageMapping == null) {
            return;
        }
        ShareModel shareModel = new ShareModel(1);
        int pageNum = mPageMapping.getPageIndexFromPosition(pos);
        articleId = mZine.getArticleId(pageNum);
        shareModel.setId(articleId);
        shareModel.setType(String.valueOf(mMagezineItem.getType()));
        int pageType = mPageMapping.getPageType(pos);
        // 封面和封底页使用品牌名作为分享标题
        if (!TextUtils.isEmpty(brandName) && (pageType == 3 || pageType == 4)) {
            shareModel.title = brandName;
        } else {
            shareModel.title = mAdapter.getShareTitle();
        }
        if (TextUtils.isEmpty(mMagezineItem.getDesc())) {
            shareModel.content = VivaApplication.config.adShareDefaultContent;
        } else {
            shareModel.content = mMagezineItem.getDesc();
        }
        shareModel.picPath = mAdapter.getSharePicPath();
        shareModel.link = genShareUrl() + "&share=true";
        String tagId = "";
        if (!TextUtils.isEmpty(mMagezineItem.getId())) {
            tagId = mMagezineItem.getId();
        }
        if (localshare) {
            CommonUtils.share(shareModel, this, shareChannel);
        } else {
            String link = shareModel.link.replace("/tp4/", "/tp_cy/");
            ChShareModel shareModel2 = new ChShareModel(link, shareModel.imageUrl, shareModel.title, shareModel.content, shareModel
                    .getId(), shareModel.getType(), shareModel.getTagId());
            new ChShareUtil().doShare(VPlayerActivity.this, shareModel2);
        }
    }

    /**
     * X2 magazines (vmag type 2) use a one-based page. For vmag, a numeric id of 107 or below, or
     * an id that does not parse (magid stays -1), uses pageIndex + 1; larger ids use the
     * zero-based index. For example, id "50" at index 4 gives 5, and id "200" gives 4.
     */
    private String genShareUrl() {

        int pageIndex = mPageMapping.getPageIndexFromPosition(mViewPager.getCurrentItem());
        String url;
        if (mMagezineItem.getVmagtype() == 2) {//x2
            articleId = mZine.getArticleId(pageIndex);
            url = "https://wap.zine-share.example/x1-wap/newMag.jsp?magid=" + mMagezineItem.getId()
                    + "&pagenum=" + (pageIndex + 1);
        } else {//vmag
            String magId;
            int magid = -1;
            try {
                magid = Integer.parseInt(mMagezineItem.getId());
            } catch (NumberFormatException e) {
            }
            if (magid <= 107) {
                magId = mMagezineItem.getId();
                url = "http://wap.zine-link.example/u.ashx?i=fenxiang;" + magId + ";" + (pageIndex + 1);
            } else {
                magId = mMagezineItem.getId();
                url = "http://wap.zine-link.example/u.ashx?i=fenxiang;" + magId + ";" + pageIndex;
            }
        }
        return url;
    }

    /**
     * show Change Text Size dialog
     *
     * @param cancelable cancelable
     */
    private void showSettingPanel(boolean cancelable) {
        int pos = mViewPager.getCurrentItem();
        if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(pos))) {
            return;
        }
        ArticleSettingFragment.showSettingPanel(cancelable, getSupportFragmentManager(), this, TAG);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // Lets the adapter pause its pages, for example audio or animations in the current
            // page fragment.
            mAdapter.onActivityPause();
        }
    }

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

        // Closes the shared task prompt dialog so it does not outlive the visible screen.
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mAniReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackgroundChangedReceiver);
        if (handler != null) {
            //remove all CallbacksAndMessages because there maybe Callbacks post in UI thread ,like hide comment bar in key_up event
            handler.removeCallbacksAndMessages(null);
        }
        if (mBottomBarContainer != null) {
            mBottomBarContainer.removeAllViews();
        }
        if (comment_bar_container != null) {
            comment_bar_container.removeAllViews();
        }
        // Stops the page loading worker thread created in onSucceed; it is null if initialization
        // never succeeded.
        if (mTaskThread != null) {
            mTaskThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current page gets the key first, so a page can consume back or volume keys before
        // the activity reacts.
        if (mAdapter != null && mAdapter.notifyKeyDown(mViewPager.getCurrentItem(), keyCode, event)) {
            Log.d(TAG, "consumed");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    int prePosition = -1;
    /**
     * Pager position, not a magazine page number; the position-to-page mapping converts it where a
     * page number is needed.
     */
    int currentPage = 0;
    /**
     * Magazine page count from the mapping, shown as the denominator of the page label.
     */
    int countPage = 0;
    private boolean isFromSelfMedia = false;

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The label shows 0 at position 0 and the one-based page number elsewhere; the same value is
     * sent in the read report. The current comment input is cleared on every page change, then
     * menus are shown or hidden by page type: 1 catalog, 2 article, 3 cover, 4 back cover, 7 ad.
     */
    public void onPageSelected(int position) {
        currentPage = position;
        int lastPosition = 0;
        if (0 == position) {
            initPageNumLabel(position, countPage);
        } else {
            lastPosition = mPageMapping.getPageIndexFromPosition(position) + 1;
            initPageNumLabel(lastPosition, countPage);
        }
        mAdapter.onPageSelected(position);
        mAdapter.getCommentCountOfCurFragment();
        if (mReadOnline) {
            bar.HideInputManager();
            bar.clearText();
        }
        int pageType = mPageMapping.getPageType(position);
        switch (pageType) {
            case 1:
                onCatalogPageSelected();
                break;
            case 2:
                onArticlePageSelected(position);
                pageSelectCommentCount();
                break;
            case 3:
                onCoverPageSelected(position);
                pageSelectCommentCount();
                break;
            case 4:
                onBackcoverPageSelected(position);
                pageSelectCommentCount();
                break;
            case 7:
                onAdPageSelected();

                break;
            default:
                break;
        }

        if (mReadOnline) {
            new HttpHelper().reportRead(mMagezineItem.getId(), String.valueOf(mMagezineItem.getType()), String.valueOf
                    (lastPosition));
        }
        PingBackBean bean = new PingBackBean("011300009", "", position == 0 ? "01132"
                : "01129", "");
        PingBackExtra extra = new PingBackExtra();
        extra.setMap("e42", mMagezineItem.getId());
        bean.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(bean, this);
    }

    /**
     * Offline there is no bar. Without a network, the last fetched count countn is shown instead
     * of a new request.
     */
    private void pageSelectCommentCount() {
        if (!mReadOnline) {
            return;
        }
        if (NetworkUtil.isNetConnected(this)) {
            getCommentCount();
        } else {
            bar.setCount(countn);
        }
    }

    /**
     * The catalog page hides the comment bar, page label and every online menu item except back
     * and setting.
     */
    private void onCatalogPageSelected() {
        if (mReadOnline) {
            comment_bar_container.setVisibility(View.GONE);
            mNumPage.setVisibility(View.GONE);
            mViewBottom.setVisibility(View.GONE);
            mMenuCatalog.setVisibility(View.GONE);
            mMenuShare.setVisibility(View.GONE);
            mMenuCollect.setVisibility(View.GONE);
            mMenuDownload.setVisibility(View.GONE);
            mMenuMore.setVisibility(View.GONE);
        } else {
            mNumPage.setVisibility(View.GONE);
            mMenuCatalog.setVisibility(View.GONE);
            mMenuSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Cover pages restore all menus and set the collect button from the cached collected article
     * ids.
     */
    private void onCoverPageSelected(int position) {
        if (mReadOnline) {
            comment_bar_container.setVisibility(View.VISIBLE);
            mNumPage.setVisibility(View.VISIBLE);
            mViewBottom.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuShare.setVisibility(View.VISIBLE);
            mMenuCollect.setVisibility(View.VISIBLE);
            mMenuDownload.setVisibility(View.VISIBLE);
            mMenuMore.setVisibility(View.VISIBLE);
            int pageIndex = mPageMapping.getPageIndexFromPosition(position);
            articleId = mZine.getArticleId(pageIndex);
            if (mCollectedIds.contains(articleId)) {
                mMenuCollect.setCollected(true, false);
            } else {
                mMenuCollect.setCollected(false, false);
            }
        } else {
            mNumPage.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuSetting.setVisibility(View.VISIBLE);
        }
    }

    private void onBackcoverPageSelected(int position) {
        if (mReadOnline) {
            comment_bar_container.setVisibility(View.VISIBLE);
            mNumPage.setVisibility(View.VISIBLE);
            mViewBottom.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuShare.setVisibility(View.VISIBLE);
            mMenuCollect.setVisibility(View.VISIBLE);
            mMenuDownload.setVisibility(View.VISIBLE);
            mMenuMore.setVisibility(View.VISIBLE);
            int pageIndex = mPageMapping.getPageIndexFromPosition(position);
            articleId = mZine.getArticleId(pageIndex);
            if (mCollectedIds.contains(articleId)) {
                mMenuCollect.setCollected(true, false);
            } else {
                mMenuCollect.setCollected(false, false);
            }
        } else {
            mNumPage.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also re-enables collect and share for article pages before restoring their visibility.
     */
    private void onArticlePageSelected(int position) {
        if (mReadOnline) {
            mMenuCollect.setEnabled(true);
            mMenuShare.setEnabled(true);
            comment_bar_container.setVisibility(View.VISIBLE);
            mNumPage.setVisibility(View.VISIBLE);
            mViewBottom.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuShare.setVisibility(View.VISIBLE);
            mMenuCollect.setVisibility(View.VISIBLE);
            mMenuDownload.setVisibility(View.VISIBLE);
            mMenuMore.setVisibility(View.VISIBLE);
            int pageIndex = mPageMapping.getPageIndexFromPosition(position);
            articleId = mZine.getArticleId(pageIndex);
            if (mCollectedIds.contains(articleId)) {
                mMenuCollect.setCollected(true, false);
            } else {
                mMenuCollect.setCollected(false, false);
            }
        } else {
            mNumPage.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ad pages hide the same items as the catalog page.
     */
    private void onAdPageSelected() {
        if (mReadOnline) {
            comment_bar_container.setVisibility(View.GONE);
            mNumPage.setVisibility(View.GONE);
            mViewBottom.setVisibility(View.GONE);
            mMenuCatalog.setVisibility(View.GONE);
            mMenuShare.setVisibility(View.GONE);
            mMenuCollect.setVisibility(View.GONE);
            mMenuDownload.setVisibility(View.GONE);
            mMenuMore.setVisibility(View.GONE);
        } else {
            mNumPage.setVisibility(View.GONE);
            mMenuCatalog.setVisibility(View.GONE);
            mMenuSetting.setVisibility(View.GONE);
        }
    }

    /**
     * 获取评论数
     */
    class HttpCountTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            return (new HttpHelper()).getCommentList(articleId, "2", "1", "1", 3);
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {

            int count;
            if (result != null && result.getData() != null) {
                count = result.getData().getCommentCount();
            } else {
                count = 0;
            }
            countn = CommonUtils.getCount(count);

            bar.setCount(countn);
        }
    }

    /**
     * Last formatted comment count, reused when offline or after the bar is rebuilt.
     */
    private int countn;

    /**
     * Without a network the request is skipped and the bar keeps its current count.
     */
    private void getCommentCount() {
        if (NetworkUtil.isNetConnected(this)) {
            AppUtil.startTask(new HttpCountTask());
        }
    }

    /**
     * @see viva.ch.magazine.JsInterface#actionForwardPage(String pageName)
     */
    @JavascriptInterface
    public void actionForwardPage(String pageName) {
        PingBackUtil.JsonToString(new PingBackBean("011330001", "", "01132", ""), this);
        int pageNum = mZine.getPageIndex(pageName);
        int position = mPageMapping.mapPositionByPageNum(pageNum + 1);
        handler.post(new UiThreadRunnable(position));
    }

    /**
     * Resolves the tapped image inside the zine workspace and opens the gallery at its index among
     * the filtered article images; if the path is not found, the gallery starts at 0.
     */
    @JavascriptInterface
    public void actionPopPictures(String imageName) {
        PingBackUtil.JsonToString(new PingBackBean("011300004", "", "01129", ""), this);
        File workSpace = mZine.getWorkSpace();
        String path = workSpace.getAbsolutePath() + File.separator + imageName;
        String[] images = VmagHelper.getFilterArticleImages(path);
        int curImage = 0;
        for (int i = 0; i < images.length; i++) {
            if (images[i].equals(path)) {
                curImage = i;
                break;
            }
        }
        Intent i = new Intent(this, VPlayerGalleryActivity.class);
        i.putExtra("cur_item", curImage);
        i.putExtra("image_paths", images);
        i.putExtra("share_title", mAdapter.getShareTitle());
        i.putExtra("share_link", genShareUrl());
        startActivity(i);
    }

    /**
     * @see JsInterface#call(String)
     */
    public void call(String phone) {
        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(i);
    }

    /**
     * Pager item count from the mapping, which differs from countPage, the magazine page count.
     */
    public int getPageCount() {
        return mPageMapping.getItemCount();
    }

    public PageMapping getPageMapping() {
        return mPageMapping;
    }

    @Override
    public void onThemeChanged(boolean onlyFont) {
        if (mReadOnline) {
            setBottomMenu();
            if (NetworkUtil.isNetConnected(this)) {
                getCommentCount();
            } else {
                bar.setCount(countn);
            }
        } else {
            setOldBottom();
        }
        getSupportFragmentManager().popBackStack();
        showSettingPanel(false);
        onPageSelected(currentPage);
    }

    private void showMagAnimation(CommonUtils.CommonAction action) {
        CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
    }


    /**
     * Reapplies the chosen reading background to the bar and the menu row; offline there is no
     * bar, so only the menu row is recolored.
     */
    private class BackgroundChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            location = SharedPreferencesUtil.getWhiteBackgound(VPlayerActivity.this);
            if (mReadOnline) {
                bar.setBackGround(location, CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this));
                bar.setLocation(location);
                mTopBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this)));

            } else {
                mTopBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this)));

            }
        }
    }

    /**
     * Negative page numbers and empty counts leave the label unchanged. For example, page 5 of 40
     * shows "5/" and "40".
     */
    private void initPageNumLabel(int pageNum, int pageCount) {
        if (pageNum < 0 || pageCount <= 0) {
            return;
        }
        mTvPageNum.setText(pageNum + "/");
        mTvPageCount.setText(pageCount + "");
    }

    @Override
    public void CPage(int cn) {
        if (cn == 1) {
            handler.post(new UiThreadRunnable(--currentPage));
            if (mReadOnline) {
                CommentActivity.clearUserInput(this);
            }
        } else if (cn == 2) {
            handler.post(new UiThreadRunnable(++currentPage));
            if (mReadOnline) {
                CommentActivity.clearUserInput(this);
            }
        } else if (cn == 3) {
            if (mReadOnline) {
                bar.HideInputManager();
            }
        }
    }

    class UiThreadRunnable implements Runnable {
        private int mPosition;

        public UiThreadRunnable(int currentItem) {
            mPosition = currentItem;
        }

        /**
         * Starts executing the active part of the class' code. This method is
         * called when a thread is started that has been created with a class
         * which implements {@code Runnable}.
         */
        @Override
        public void run() {
            // Jumps without smooth scrolling, as the catalog button does.
            mViewPager.setCurrentItem(mPosition, false);
        }
    }

    private View mViewTop;
    private View mViewBottom;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (bar != null && mReadOnline) {
            EditText et = bar.getEditText();
            if (et != null) {
                try {
                    int[] location = {0, 0};
                    et.getLocationOnScreen(location);
                    if (ev.getY() < location[1]) {
                        bar.HideInputManager();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Plays the +3 share reward when a share finishes and the share broadcast arrives.
     */
    public class VPlayAnimationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("share_ani_action".equals(action)) {
                mGoldNum.setText("+3");
                mExpNum.setText("+3");
                showMagAnimation(CommonUtils.CommonAction.common_share);
            }
        }
    }

    /**
     * Returns whether CommonUtils actually ran the reward animation.
     */
    public boolean showVplAnimation(CommonUtils.CommonAction mode) {
        return CommonUtils.getCommonInstance().aniCommonAction(this, mode, mAniGold, mAniExp);
    }

    public boolean isOldMagazine() {
        if (null == mZine) {
            return false;
        }
        return mZine.getCatalogPagesName();

    }

    /**
     * Also caches the id in articleId, which later comment and share calls read.
     */
    public String getArticleId(int position) {
        if (null == mZine) {
            return null;
        }
        articleId = mZine.getArticleId(position);
        return articleId;
    }

    private String articleId;

    /**
     * The adapter's current comment model is passed to CommentActivity by intentToComment.
     */
    public void setCommentListNewModel() {
        newModel = (mAdapter == null) ? null : mAdapter.getCommentListNewModels();
    }

    /**
     * 获取评论条数，并将评论条数显示在评论框上
     */
    public void setCommentCount() {
        if (mAdapter == null) {
            return;
        }
        countn = CommonUtils.getCount(mAdapter.getCommentCountOfCurFragment());
        bar.setCount(countn);
    }

    public CommentListNewModel newModel = new CommentListNewModel();

    public MagazineItem getMagezineItem() {
        return mMagezineItem;
    }

    public String getArticleId() {
        return articleId;
    }

    /**
     * The 30 ms delay lets the current page fragment settle before its animation starts.
     */
    public void showAnimation() {
        final Fragment fragment = mAdapter.getVplayrePageFragment();
        if (null != fragment && fragment instanceof VPlayerPageFragment) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    ((VPlayerPageFragment) fragment).showAnimation();
                }
            };

            handler.postDelayed(runnable, 30);
        }
    }

    public void setHotNum() {
        Fragment fragment = mAdapter.getVplayrePageFragment();
        if (null != fragment && fragment instanceof VPlayerPageFragment) {
            ((VPlayerPageFragment) fragment).setHotNum();
        }
    }

    public void pauseMusic() {
        Fragment fragment = mAdapter.getVplayrePageFragment();
        if (null != fragment && fragment instanceof VPlayerPageFragment) {
            ((VPlayerPageFragment) fragment).pauseMusic();
        }
    }

    private String mtagid;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            List chooseContactsModels = null;
            if (data != null) {
                Serializable contactsList = data.getSerializableExtra("selected_contacts");
                if (contactsList != null) {
                    chooseContactsModels = (List) contactsList;
                }
            }
            bar.setCommentText(chooseContactsModels);
        }
    }

    /**
     * Fixed type "2", the same type HttpCountTask requests comments with.
     */
    public String getArticleType() {
        return "2";
    }

    /**
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Shows a loading dialog, prepares the cache, loads ads, details and the zine in
     * doInBackground, then builds the UI in onPostExecute or shows errorMsg.
     */
    private class VMagInitTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Default error text, kept when initialization fails without a more specific message, for
         * example an online id launch with no network.
         */
        private String errorMsg = "网络连接失败，请稍后再试";
        /**
         * Created when the task is constructed, so each task owns one dialog that onPostExecute
         * dismisses.
         */
        LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

        protected void onPreExecute() {
            dia.show(getSupportFragmentManager(), "mag_loading");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = true;
            String id = params[0];
            mCacheRoot = new File(FileUtil.instance().getVmagDir(), id);
            try {
                // Rejects ids whose cache directory would resolve outside the vmag directory, for
                // example an id of "../x".
                if (!isInsideDir(new File(String.valueOf(FileUtil.instance().getVmagDir())), mCacheRoot)) {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
            // A new directory gets the no-media marker. Online reading wipes and recreates an
            // existing cache so stale files are not reused; offline keeps it.
            if (!mCacheRoot.exists()) {
                mCacheRoot.mkdirs();
                createFile();
            } else {
                if (mReadOnline) {
                    FileUtil.deleteFileTree(mCacheRoot);
                    mCacheRoot.mkdirs();
                    createFile();
                }
            }
            if (NetworkUtil.isNetConnected(VPlayerActivity.this)) {
                if (mReadOnline) {
                    if (mMagezineItem != null) {// 刊首广告处理
                        // Magazine ads are fetched for both online launch kinds; only the id
                        // launch also fetches the details, which yields the item and brandName.
                        List<AdData> adinfo = GetAd.instance().getMagData(VPlayerActivity.this, id);
                        if (adinfo != null && adinfo.size() > 0) {
                            mAdModel = new AdModel(adinfo);
                        }
                    } else {
                        List<AdData> adinfo = GetAd.instance().getMagData(VPlayerActivity.this, id);
                        if (adinfo != null && adinfo.size() > 0) {
                            mAdModel = new AdModel(adinfo);
                        }
                        Result<MagazineItem> magRet = (new HttpHelper()).getMagDetail(id, null);
                        if (magRet.getCode() != 0) {
                            errorMsg = magRet.getMsg();
                            return false;
                        } else {
                            mMagezineItem = magRet.getData();
                            brandName = mMagezineItem.getBrandname();
                        }
                    }
                }
            }
            // Offline or failed lookups that leave no item end here.
            if (null == mMagezineItem) {
                return false;
            }
            // X2 magazines need their helper assets in the cache before the zine is initialized.
            if (mMagezineItem.getVmagtype() == 2) {
                VmagHelper.copyX2Assets(mCacheRoot);
            }
            initZine();
            try {
                // A ZineException stops initialization with its own message instead of the network
                // one.
                mZine.onInit();
            } catch (ZineException e) {
                success = false;
                errorMsg = "杂志初始化出错";
                return success;
            }
            if (NetworkUtil.isNetConnected(VPlayerActivity.this)) {
                if (mReadOnline) {
                    // The news model is optional; on failure mNewsModel stays null and the adapter
                    // receives null.
                    Result<NewsModel> result = new HttpHelper().getMagazineModel(mMagezineItem.getId());
                    if (result != null && result.getData() != null && result.getCode() == 0) {
                        mNewsModel = result.getData();
                    }
                }

            }
            return success;
        }

        // 准备完成数据加载中提示
        protected void onPostExecute(Boolean result) {
            if (dia != null) {
                dia.dismissAllowingStateLoss1();
            }
            if (result) { // 初始化成功了
                onSucceed();
                if (NetworkUtil.isNetConnected(VPlayerActivity.this)) {
                    if (mReadOnline) {
                        mMagezineItem.getType();
                        mMagezineItem.getId();
                        getCollectData();
                    }
                }
            } else {
                ToastUtils.instance().showTextToast(errorMsg);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and links. The trailing separator keeps a
     * sibling such as "/data/vmag2" from counting as inside "/data/vmag".
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Empty unless the details were fetched in VMagInitTask; cover pages only use it for share
     * titles when it is set.
     */
    private String brandName = "";
    /**
     * Null when the magazine has no ads.
     */
    private AdModel mAdModel;
    /**
     * Public so page code can set it; intentToComment refuses to open comments until it is true.
     */
    public Boolean mHotFinish = false;

}
