/*
 * Shows one comic chapter as a swipeable run of page images followed by one extra closing page,
 * with a title and page-counter bar on top, an action bar and a comment bar at the bottom.
 * onCreate reads the launch extras, then starts HttpTask to fetch the chapter detail and
 * HttpCountTask to fetch the comment count. onSucceed builds PictureAdapter from the fetched
 * items, so the pager holds items.size() + 1 pages. Page changes update the counter and the
 * enabled actions, and taps on pictures toggle the overlay through handlePictureClick. A download
 * service is started or stopped around resume, screen on/off and the Home key, and a broadcast
 * from it opens a popup whose dismissal is saved in shared preferences so the service is not
 * started again.
 */
package viva.ch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.bean.ContactsInfo;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.fragment.comic.ComicArticleMoreFragment;
import viva.ch.fragment.comic.ComicPicturePageFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.comic.ChapterDetail;
import viva.ch.meta.comic.ChapterDetailModel;
import viva.ch.meta.comic.ChapterItem;
import viva.ch.meta.comic.Comic;
import viva.ch.meta.comic.NewestListItem;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.receiver.ScreenListener;
import viva.ch.service.ComicDownloadService;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.util.ComicDownLoadUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.DeviceUtil;
import viva.ch.util.ScreenManager;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.CollectMenu;
import viva.ch.widget.CustomViewPager;
import viva.ch.widget.HeatButton;
import viva.ch.widget.ToastUtils;
import viva.ch.zoom.ImageViewTouch;

/**
 * The activity is its own click, page-change, touch and animation listener; the three animation
 * callbacks are empty, so registering it on the overlay animations has no further effect.
 */
public class ComicPictureActivity extends BaseFragmentActivity implements View.OnClickListener,
        Animation.AnimationListener, ViewPager.OnPageChangeListener, View.OnTouchListener, HeatButton.Host {
    /**
     * Passed as the source tag to ShareMenuFragment and to the closing-page fragment so they can
     * tell they were opened from this screen.
     */
    public static final String TAG = "ComicPictureActivity";
    private CustomViewPager mViewPager;
    private Comic comic;
    private PictureAdapter mAdapter;
    /**
     * Last index passed to setPageNum; onSucceed redraws the counter from it, and it is still 0 on
     * the first load.
     */
    private int mPageNum;
    private RelativeLayout netFailedLayout;

    private ImageView netConnectionFailedImg;

    /**
     * Page images of the chapter; null until HttpTask succeeds, and saveImage, intentToShare and
     * onPageSelected index into it.
     */
    private ArrayList<ChapterItem> items;

    private TextView netReflushText;

    private HttpTask httpTask;

    private ChapterDetailModel chapterDetailModel;
    private ArrayList<NewestListItem> newestList;
    /**
     * Chapter detail from the server; null until the first successful load, which is why the
     * collect and share paths check it first.
     */
    private ChapterDetail mGalleryMeta;

    private RelativeLayout relaLayout;
    private TextView tvTitle;
    private TextView tvPagenum;
    private LinearLayout bottom_bar_container;
    private ViewGroup mProgressBarContainer;
    private ArticleCommentBar mArticleCommentBar;

    LinearLayout mAniGold;
    LinearLayout mAniExp;
    private TextView mGoldNum;
    private TextView mExpNum;
    private PicAnimationReceiver mAniReceiver;
    private ViewGroup comment_Bar;

    /**
     * Set to false after the first onPageSelected so the page-turn pingback is sent only for later
     * page changes, not for the initial selection.
     */
    private boolean first = true;
    private String mArticleId;
    private String mArticleType;
    private CollectMenu mMenuCollect;
    private TextView mMenuComment_count;
    private String mTagId;

    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";

    /**
     * Written by the background runnable started in onCreate and read once in onSucceed to
     * pre-mark the collect icon.
     */
    private boolean isCollected;
    /**
     * Static, so it is shared by every instance of this activity; quitArticleActivity copies the
     * heat number into it and then clears it.
     */
    private static TopicItem mOrgItem;
    /**
     * Filled with the comment list by HttpCountTask and handed to CommentActivity by
     * intentToComment.
     */
    public CommentListNewModel newModel = new CommentListNewModel();

    /**
     * Set when the adapter creates the closing page; it stays null until then, so every method
     * that forwards to it checks for null first.
     */
    public ComicArticleMoreFragment mArticleMoreFragment;
    private boolean fromPictureActiity;
    private ScreenListener mScreenListener;

    /**
     * In-memory copy of the comic-close preference; once true, the download service is not started
     * again from resume, screen-on or onCreate.
     */
    private boolean isClose = false;
    private String mNickName = "";
    private TopicItem mChangeItem;

    /**
     * Index that was selected before the current one, -1 before any selection; onPageSelected uses
     * it to detect a step back from the closing page.
     */
    private int preSelectedPage = -1;
    private Button btnDownColse;
    private Button btnDownLoad;
    public PopupWindow popupwindow;
    private View parent;
    /**
     * True while broadcastReciver is registered; every call to the no-argument unregisterReceiver
     * is guarded by it so the receiver is not unregistered twice.
     */
    private boolean isregisterReceiver;
    private String comicId;
    private int positionChapter;
    private Intent intent;

    /**
     * Receives the "ComicDownloadService" action, which this screen only listens for after
     * registerReceiver(), and answers it by showing the download popup.
     */
    private BroadcastReceiver broadcastReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ComicDownloadService")) {
                initPopWindowView();
            }
        }
    };

    /**
     * Starts this screen with the intent built by genIntent; the comic object travels as a
     * Serializable extra.
     */
    public static void invoke(Context context, String id, String type, boolean from, String tagId, String comicId, Comic comic, int position, String tagType, boolean isFromZQ) {
        context.startActivity(genIntent(context, id, type, from, tagId, comicId, comic, position, tagType, isFromZQ));
    }

    private boolean isFirst;

    /**
     * The extra keys here must match what onCreate reads back. onCreate also reads
     * "content_open_from_push" and "topic_item", which this method does not set, so through this
     * path they fall back to false and null.
     */
    public static Intent genIntent(Context context, String id, String type, boolean from, String tagId, String comicId, Comic comic, int position, String tagType, boolean isFromZQ) {
        Intent intent = new Intent(context, ComicPictureActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra("from", from);
        intent.putExtra("tagid", tagId);
        intent.putExtra("comicId", comicId);
        intent.putExtra("position", position);
        intent.putExtra("tagType", tagType);
        intent.putExtra("isFromZQ", isFromZQ);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("comic", comic);
        intent.putExtras(mBundle);
        return intent;
    }

    private String fromAction;
    private boolean isFromZQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        super.onCreate(savedInstanceState);
        // The root view is kept in parent because initPopWindowView anchors the popup to it.
        parent = LayoutInflater.from(this).inflate(R.layout.activity_comic_picture, null);
        setContentView(parent);
        ScreenManager.addActivityPic(this);

        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);

        // Listens for the share reward broadcast to relabel the animation counters; it is
        // unregistered in onDestroy.
        IntentFilter mIntentFilter = new IntentFilter("share_ani_action");
        mAniReceiver = new PicAnimationReceiver();
        registerReceiver(mAniReceiver, mIntentFilter);

        Intent intent = getIntent();
        fromAction = intent.getAction();
        mArticleId = intent.getStringExtra(KEY_ID);
        mArticleType = intent.getStringExtra(KEY_TYPE);
        fromPictureActiity = intent.getBooleanExtra("from", false);
        isFromPush = intent.getBooleanExtra("content_open_from_push", false);
        mTagId = intent.getStringExtra("tagid");
        comicId = intent.getStringExtra("comicId");
        positionChapter = intent.getIntExtra("position", 0);
        comic = (Comic) intent.getSerializableExtra("comic");
        mTagType = intent.getStringExtra("tagType");
        isFromZQ = intent.getBooleanExtra("isFromZQ", false);
        // Stays false until registerReceiver() below succeeds.
        isregisterReceiver = false;

        mChangeItem = (TopicItem) intent.getSerializableExtra("topic_item");
        relaLayout = (RelativeLayout) findViewById(R.id.title_container);
        tvTitle = (TextView) findViewById(R.id.title);
        tvPagenum = (TextView) findViewById(R.id.page_index);
        netFailedLayout = (RelativeLayout) findViewById(R.id.net_connection_layout);
        // The error layout and the bottom bar start hidden; onSucceed or onError decides which one
        // appears after the fetch.
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);

        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
        bottom_bar_container = (LinearLayout) findViewById(R.id.bottom_bar_container);
        bottom_bar_container.setVisibility(View.INVISIBLE);
        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        mMenuComment_count = (TextView) findViewById(R.id.magazine_comment_count);
        mMenuComment_count.setVisibility(View.GONE);
        mMenuCollect = (CollectMenu) findViewById(R.id.collect);
        mMenuCollect.setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);

        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOnTouchListener(this);

        // The comment bar must exist before HttpCountTask's result calls setCommentCount and
        // before onSucceed makes comment_Bar visible, so it is built ahead of both tasks.
        setCommentBar();
        httpTask = new HttpTask();
        AppUtil.startTask(httpTask);
        // Runs off the UI thread; onSucceed reads isCollected only once, so the collect icon
        // reflects whatever this runnable has set by that moment.
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                List<String> article = CollectionUtil.checkIsCollection(ComicPictureActivity.this);
                if (article == null) {
                    return;
                }
                // A comic counts as collected only if it is in the collection list and has no
                // pending un-collect record; if it is absent from the list the flag keeps its
                // default false.
                if (article.contains(comicId)) {
                    if (DAOFactory.getUnCollectDAO().selectUnCollect(comicId)) {
                        isCollected = false;
                    } else {
                        isCollected = true;
                    }
                }
            }
        });
        // Without a connection no count request is made here, and the comment bar keeps the zero
        // count it was set up with.
        if (NetworkUtil.isNetConnected(this)) {
            AppUtil.startTask(new HttpCountTask());
        }
        // Records the read position, then deals with the download service and registers the
        // receivers that onDestroy later unregisters.
        saveReadInfo();
        isStartService();
        registerReceiver();
        registerScreenListenerReceiver();
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Makes the first onResume skip the comment refresh and service check, since onCreate has
        // just done both.
        isFirst = true;
        new HttpHelper().reportRead(mArticleId, mArticleType, "");
    }

    /**
     * Starts the download service only when it is not already running and the user has not closed
     * the popup; the start time is stored each time it is started here.
     */
    private void isStartService() {
        isClose = SharedPreferencesUtil.getComicClose(this);
        intent = new Intent(this, ComicDownloadService.class);
        if (!ComicDownLoadUtil.isServiceRunning(this, "viva.ch.service.ComicDownloadService") && !isClose) {
            startService(intent);
            SharedPreferencesUtil.setComicCurrentTime(ComicPictureActivity.this, DateUtil.getCurrentTime());
        }
    }

    /**
     * Stores the read record keyed by device id, login id, comic id, chapter id and chapter
     * position.
     */
    private void saveReadInfo() {
        ComicDownLoadUtil.setData(ComicPictureActivity.this, DeviceUtil.getIMEI(this),
                String.valueOf(Login.getLoginId(this)),
                comicId, mArticleId, positionChapter);
    }

    /**
     * Shows only the retry layout; the title bar, bottom bar and progress spinner are all hidden.
     */
    private void onError() {
        netFailedLayout.setVisibility(View.VISIBLE);
        mProgressBarContainer.setVisibility(View.GONE);
        bottom_bar_container.setVisibility(View.GONE);
        relaLayout.setVisibility(View.GONE);

    }

    /**
     * Order matters: items must be assigned before PictureAdapter is created, because its
     * constructor reads items.size(), and mGalleryMeta must be set before setPageNum reads its
     * count.
     */
    private void onSucceed(Result<ChapterDetailModel> result) {
        comment_Bar.setVisibility(View.VISIBLE);
        if (isCollected) {
            mMenuCollect.setCollected(true, true);
        }
        chapterDetailModel = result.getData();
        mGalleryMeta = chapterDetailModel.getDetail();
        items = chapterDetailModel.getItems();
        newestList = chapterDetailModel.getNewestList();
        // The shared newest-chapter list is replaced, not merged, with this chapter's list.
        VivaApplication.newestList.clear();
        VivaApplication.newestList.addAll(newestList);
        mAdapter = new PictureAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);

        // The read reward animation is shown only when countTask returns false for the read task
        // type.
        if (!CommonUtils.getCommonInstance().countTask(this, CommonUtils.TaskType.task_read)) {
            showPicAnimation(CommonUtils.CommonAction.common_read);
        }

        bottom_bar_container.setVisibility(View.VISIBLE);
        relaLayout.setVisibility(View.VISIBLE);
        netFailedLayout.setVisibility(View.GONE);
        mProgressBarContainer.setVisibility(View.GONE);
        // The counter uses mGalleryMeta.getCount() as the total, e.g. a first load with count 20
        // shows "1 / 20".
        setPageNum(mPageNum);
        String title = mGalleryMeta.getTitle();
        title = title == null ? "" : title;
        tvTitle.setText(title);
    }

    /**
     * quitArticleActivity runs before the activity closes. When opened from a push with a
     * non-empty action the interest page is opened first, and the flags are cleared so this
     * happens only once.
     */
    @Override
    public void finish() {
        quitArticleActivity();
        if (isFromPush && !TextUtils.isEmpty(fromAction)) {
            isFromPush = false;
            fromAction = null;
            InterestPageFragmentActivity.invokeFromOdp(this);
        }
        super.finish();
        CommentActivity.clearUserInput(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // While the download popup is showing, Back dismisses it and saves the close flag
            // instead of leaving the screen.
            case R.id.back:
                PingBackUtil.JsonToString(new PingBackBean("011250001", "", "01174", ""), this);
                if (isregisterReceiver)
                    unregisterReceiver();
                if (popupwindow != null && popupwindow.isShowing()) {
                    isClose = true;
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
                } else {
                    finish();
                }
                break;
            // Asks CommonUtils to switch to the opposite of the icon's current state; the local
            // isCollected shadows the field. If the icon then reads collected, the +1 reward
            // animation is shown.
            case R.id.collect:
                if (mGalleryMeta != null) {
                    boolean isCollected = mMenuCollect.isCollected();
                    CommonUtils.handleCollect(ComicPictureActivity.this, mMenuCollect,
                            !isCollected, comicId, String.valueOf(mGalleryMeta.getType()),
                            getSupportFragmentManager(), true, 1, mTagId, false);
                    PingBackUtil.JsonToString(new PingBackBean("011250004", "", "01174", ""), this);
                }
                if (mMenuCollect.isCollected()) {
                    mGoldNum.setText("+1");
                    mExpNum.setText("+1");
                    showPicAnimation(CommonUtils.CommonAction.common_collect);
                }
                break;
            case R.id.comment_menu_commit:// Comment
                clickCommit();
                break;

            case R.id.comment_menu_commit_num_l:
                intentToComment(false);
                mArticleCommentBar.HideInputManager();
                PingBackUtil.JsonToString(new PingBackBean("011250003", "", "01174", "01177"), this);
                if (isregisterReceiver)
                    unregisterReceiver();
                break;

            // Retry: any running chapter request is cancelled before a new one starts, and the
            // comment count is fetched again; with no network only a toast is shown.
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:

                if (NetworkUtil.isNetConnected(ComicPictureActivity.this)) {
                    if (httpTask != null) {
                        httpTask.cancel(true);
                    }
                    httpTask = new HttpTask();
                    AppUtil.startTask(httpTask);
                    AppUtil.startTask(new HttpCountTask());
                    netFailedLayout.setVisibility(View.GONE);
                    mProgressBarContainer.setVisibility(View.VISIBLE);

                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;

            // Saving is allowed only when VivaApplication.isFinish is true; otherwise a
            // wait-for-loading toast is shown.
            case R.id.download:
                if (VivaApplication.isFinish) {
                    saveImage();
                    PingBackUtil.JsonToString(new PingBackBean("011250008", "01174", "01174", ""), this);
                } else {
                    ToastUtils.instance().showTextToast("请等待内容加载完成");
                }
                break;
            // Popup download button: the popup is dismissed with the close flag saved, a web page
            // is opened and the download service is stopped.
            case R.id.pop_comic_down_btn:
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
                }
                Intent intent = new Intent(ComicPictureActivity.this, WebActivity.class);
                intent.putExtra("url", "http://www.u17.com/z/app/mobile/changdu_index.html");
                startActivity(intent);
                stopService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
                PingBackUtil.JsonToString(new PingBackBean("011740003", "", "01174", ""), this);
                break;
            // Popup close button: the receiver is unregistered and the service stopped only when
            // the popup was actually showing; the pingback is sent either way.
            case R.id.pop_comic_down_btnclose:// 取消弹窗
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
                    unregisterReceiver();
                    stopService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
                }
                PingBackUtil.JsonToString(new PingBackBean("011740004", "", "01174", ""), this);
                break;
            case R.id.share:
                if (isregisterReceiver)
                    unregisterReceiver();
                PingBackUtil.JsonToString(new PingBackBean("011250005", "", "01174", ""), this);
                intentToShare(false, 0);
                break;
            case R.id.share_picture:
                intentToShare(false, 0);
                break;
        }
    }

    /**
     * Saves the image of the current page from Glide's cache file. onPageSelected disables the
     * download button on the closing page, whose index equals items.size(), so the index used here
     * stays inside items.
     */
    private void saveImage() {
        int currentItem = mViewPager.getCurrentItem();
        String url = items.get(currentItem).getImg();
        File file = GlideUtil.getImageCacheFile(url);
        String targetPath = file.getAbsolutePath();
        VPlayerGalleryActivity.saveImg(this, targetPath, url);
    }

    public String getArticleId() {
        return mArticleId;
    }

    public String getArticleType() {
        return mArticleType;
    }

    /**
     * Builds a ShareModel from the chapter and comic, e.g. comic name "A" and chapter title "B"
     * give the title "《A》B". Nothing is shared when items is empty. isPublished true shares
     * directly with shareType, otherwise the share menu is opened.
     */
    public void intentToShare(boolean isPublished, int shareType) {
        if (mGalleryMeta == null) {
            ToastUtils.instance().showTextToast(R.string.data_error);
            return;
        }
        ShareModel shareModel = new ShareModel(1);
        shareModel.setId(mGalleryMeta.getId());
        shareModel.setType(String.valueOf(mGalleryMeta.getType()));
        shareModel.title = "《" + comic.getName() + "》" + mGalleryMeta.getTitle();
        if (items.size() > 0) {
            // An empty comic description falls back to the app-wide default share text.
            if (TextUtils.isEmpty(comic.getDescription())) {
                shareModel.content = VivaApplication.config.adShareDefaultContent;
            } else {
                shareModel.content = comic.getDescription();
            }
            // The share picture is the first page's image, sent both as its Glide cache path and
            // as its URL.
            String url = items.get(0).getImg();
            File file = GlideUtil.getImageCacheFile(url);
            shareModel.picPath = file.getAbsolutePath();
            String link = new HttpHelper().getComicShare(comicId, mGalleryMeta.getId());
            shareModel.link = link;
            shareModel.imageUrl = url;
            if (isPublished) {
                CommonUtils.share(shareModel, this, shareType);
            } else {
                ShareMenuFragment shareMenuFragment = ShareMenuFragment.newInstance(shareModel, ComicPictureActivity.TAG);
                shareMenuFragment.show(getSupportFragmentManager());
            }
        }

    }

    /**
     * Requires mGalleryMeta to be loaded. It overwrites mArticleType with "15", and later
     * HttpCountTask and CommitTask calls then use that value.
     */
    public void intentToComment(boolean isCommited) {
        String title = mGalleryMeta.getTitle();

        mArticleType = "15";
        CommentActivity.invoke(this, mArticleId, mArticleType, "01127", title, mTagId, newModel, 4, isCommited);


    }

    /**
     * From the second resume on, the comment count is refreshed and the download service is
     * restarted if it has stopped and the user has not closed the popup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            if (NetworkUtil.isNetConnected(this)) {
                AppUtil.startTask(new HttpCountTask());
            }
            isClose = SharedPreferencesUtil.getComicClose(this);
            boolean serviceRunning = ComicDownLoadUtil.isServiceRunning(this, "viva.ch.service.ComicDownloadService");
            if (!serviceRunning && !isClose) {
                startService(new Intent(this, ComicDownloadService.class));
            }
        }
        // Any reward animation still running is cancelled and hidden, so it does not reappear on
        // return.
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
    protected void onStop() {
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        // Closes the task prompt dialog so it does not stay over another screen.
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    /**
     * Unregisters every receiver registered in onCreate; the broadcastReciver one only if it is
     * still registered, since other paths may have removed it already.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mAniReceiver);
        // The shared newest list is refilled from this screen's copy before the local list is
        // cleared.
        if (VivaApplication.newestList != null && newestList != null) {
            VivaApplication.newestList.clear();
            VivaApplication.newestList.addAll(newestList);
            newestList.clear();
        }
        mScreenListener.unregisterListener();
        unregisterReceiver(mHomeKeyEventReceiver);
        if (isregisterReceiver)
            unregisterReceiver();
        super.onDestroy();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels) {

    }

    /**
     * Updates the counter, sends a pingback for every selection except the first, and adjusts the
     * actions and overlay for the new page.
     */
    @Override
    public void onPageSelected(int index) {
        setPageNum(index);
        if (!first) {
            PingBackUtil.JsonToString(new PingBackBean("011250007", "", "01174", "01174"), this);
        }
        first = false;
        // On the closing page, share, comment, download and collect are disabled and the overlay
        // is hidden without animation.
        if (isLastPage()) {
            findViewById(R.id.share).setEnabled(false);
            findViewById(R.id.comment).setEnabled(false);
            findViewById(R.id.download).setEnabled(false);
            mMenuCollect.setEnabled(false);
            hideFloatLayer(false);
        } else {
            findViewById(R.id.share).setEnabled(true);
            findViewById(R.id.comment).setEnabled(true);
            findViewById(R.id.download).setEnabled(true);
            mMenuCollect.setEnabled(true);
            // On picture pages the overlay follows the current full-screen state instead of always
            // being shown.
            if (isFullScreen) {
                hideFloatLayer(false);
            } else {
                showFloatLayer(false);
            }
        }
        // Detects a step back from the closing page, e.g. with 11 pages preSelectedPage 10 and
        // index 9, and restores the overlay to match the full-screen state.
        if (preSelectedPage == mAdapter.getCount() - 1 && index == mAdapter.getCount() - 2) {
            if (isFullScreen) {
                hideFloatLayer(false);
            } else {
                showFloatLayer(false);
            }
        }
        // Finds the view tagged with this page's ChapterItem and gives it the pager if it is an
        // ImageViewTouch; a view of another type raises ClassCastException, which is ignored.
        if (!isLastPage() && items != null) {
            Object obj = items.get(index);
            if (obj != null) {
                try {
                    ImageViewTouch itv = (ImageViewTouch) mViewPager.findViewWithTag(obj);
                    if (itv != null)
                        itv.setViewPager(mViewPager);
                } catch (ClassCastException e) {
                }

            }
        }
        preSelectedPage = index;
    }

    /**
     * Requires mAdapter, so it may only be called after onSucceed has set the adapter.
     */
    private boolean isLastPage() {
        return mViewPager.getCurrentItem() == mAdapter.getCount() - 1;
    }

    /**
     * Toggled only by handlePictureClick; onPageSelected reads it to decide whether picture pages
     * show the overlay.
     */
    private boolean isFullScreen;

    /**
     * While the comment bar reports itself hidden, a tap only closes the keyboard; otherwise it
     * toggles the overlay with animation and flips isFullScreen.
     */
    public void handlePictureClick() {
        PingBackUtil.JsonToString(new PingBackBean("011250006", "", "01174", "01177"), this);
        if (mArticleCommentBar.isHide()) {
            mArticleCommentBar.HideInputManager();
        } else {
            if (isFullScreen) {
                showFloatLayer(true);
                mArticleCommentBar.HideInputManager();
            } else {
                hideFloatLayer(true);
                mArticleCommentBar.HideInputManager();
            }
            isFullScreen = !isFullScreen;
        }

    }

    /**
     * endIndex is fixed to items.size() when the adapter is built. getCount returns one more, so 8
     * images give 9 pages: positions 0 to 7 are pictures and position 8 is the closing fragment.
     */
    private class PictureAdapter extends FragmentStatePagerAdapter {
        FragmentManager fm;

        public PictureAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
            endIndex = items.size();
        }

        private int endIndex;

        @Override
        public Fragment getItem(int position) {
            Fragment item = null;
            // Both branches build the same closing fragment and differ only in the isFromZQ value
            // passed last.
            if (position == endIndex) {
                if (isFromZQ) {
                    item = ComicArticleMoreFragment.newInstance(mGalleryMeta, true, TAG, "", "", mTagId, positionChapter, comic, mTagType, true);
                } else {
                    item = ComicArticleMoreFragment.newInstance(mGalleryMeta, true, TAG, "", "", mTagId, positionChapter, comic, mTagType, false);
                }

                // Kept so the activity can forward heat, animation and music calls and read the
                // heat number when finishing.
                mArticleMoreFragment = (ComicArticleMoreFragment) item;
            } else {
                item = ComicPicturePageFragment.newInstance(items.get(position), true);
            }
            return item;
        }

        @Override
        public int getCount() {
            return endIndex + 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fm.beginTransaction().detach((Fragment) object);
        }

    }

    /**
     * Returns the result of aniCommonAction, which animates the gold and experience views for the
     * given action.
     */
    public boolean showPicAnimation(CommonUtils.CommonAction type) {
        return CommonUtils.getCommonInstance().aniCommonAction(ComicPictureActivity.this, type, mAniGold, mAniExp);
    }

    /**
     * When both topic items exist and their ids match, the original item takes the closing page's
     * heat number; the static mOrgItem is cleared whenever both are non-null.
     */
    public void quitArticleActivity() {
        if (mArticleMoreFragment == null) {
            return;
        }
        if (mChangeItem != null && mOrgItem != null) {
            if (mChangeItem.getId() == mOrgItem.getId()) {
                mOrgItem.setHot(mArticleMoreFragment.getHeatNumber());
            }
            mOrgItem = null;
        }

    }

    /**
     * Only relabels the reward counters to +3; the animation itself is started elsewhere.
     */
    public class PicAnimationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("share_ani_action".equals(intent.getAction())) {
                mGoldNum.setText("+3");
                mExpNum.setText("+3");
            }
        }
    }

    /**
     * Shows a one-based index over the chapter count, e.g. postion 4 with a count of 12 gives "5 /
     * 12".
     */
    private void setPageNum(int postion) {
        mPageNum = postion;
        int totalCount = mGalleryMeta.getCount();
        tvPagenum.setText((postion + 1) + " / " + totalCount);
    }

    /**
     * Visibility is set first so the views stay visible whether or not the slide-in animation
     * runs; one Animation instance is started on both views.
     */
    private void showFloatLayer(boolean showAnim) {
        relaLayout.setVisibility(View.VISIBLE);
        bottom_bar_container.setVisibility(View.VISIBLE);
        mArticleCommentBar.setVisibility(View.VISIBLE);
        if (showAnim) {
            Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.picture_layer_in);
            relaLayout.startAnimation(topAnim);
            relaLayout.startAnimation(topAnim);
            mArticleCommentBar.startAnimation(topAnim);
            topAnim.setAnimationListener(this);
        }
    }

    /**
     * Views are set to GONE immediately; the optional slide-out animation is started on the same
     * views afterwards.
     */
    private void hideFloatLayer(boolean showAnim) {
        relaLayout.setVisibility(View.GONE);
        bottom_bar_container.setVisibility(View.GONE);
        mArticleCommentBar.setVisibility(View.GONE);
        if (showAnim) {
            Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.picture_layer_out);
            relaLayout.startAnimation(topAnim);
            relaLayout.startAnimation(topAnim);
            mArticleCommentBar.startAnimation(topAnim);
            topAnim.setAnimationListener(this);
        }
    }

    /**
     * Clears the container before adding a fresh comment bar, so calling it again does not stack
     * bars. Its send and comment-count taps are routed to clickCommit and intentToComment.
     */
    private void setCommentBar() {
        comment_Bar = (ViewGroup) this.findViewById(R.id.bottom_comment_bar);
        comment_Bar.removeAllViews();
        mArticleCommentBar = (ArticleCommentBar) getLayoutInflater().inflate(R.layout.article_comment_menu, null, false);
        comment_Bar.addView(mArticleCommentBar);
        mArticleCommentBar.setData(0, mArticleId, 0, this, "#2B2B2B");
        mArticleCommentBar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {

            @Override
            public void setCommentOnClickListener(int seleceId) {
                if (seleceId == R.id.comment_menu_commit) {
                    clickCommit();
                } else if (seleceId == R.id.comment_menu_commit_num_l) {
                    intentToComment(false);
                    mArticleCommentBar.HideInputManager();
                }
            }
        });
    }

    /**
     * Posts a comment in the background and, on success, opens the comment screen with the new
     * comment.
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {

        String commentContent;
        long commitTime;
        DialogFragment dialog;
        List<ContactsInfo> atContactsList;

        public CommitTask(String content) {
            commentContent = content;
            // The mentioned contacts are read from the comment bar when the task is created, on
            // the UI thread, not later in the background.
            atContactsList = mArticleCommentBar.getAtContactsList();

        }


        @Override
        protected void onPreExecute() {
            commitTime = System.currentTimeMillis();
            // The loading dialog opens before the request and is dismissed in onPostExecute
            // whatever the result.
            dialog = AppUtil
                    .showLoadingDialog(getSupportFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... arg0) {
            // Looks up the current user's nickname in the local user table by login id; it stays
            // null when no row matches, and the cursor is always closed.
            String nickname = null;
            Cursor cursor = null;
            try {
                String currUserId = "" + Login.getLoginId(VivaApplication.getAppContext());
                cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{currUserId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            mNickName = nickname;
            // mArticleType must be an integer string here, or parseInt throws on the background
            // thread; type 6 is posted as type 3.
            if (Integer.parseInt(mArticleType) == 6) {
                mArticleType = "3";
            }

            String atMeta = "";
            // With no mention list the at-metadata stays an empty string.
            if(atContactsList!=null){
                atMeta = StringUtil.getContentMeta(atContactsList, commentContent);
            }
            HttpHelper httpHelper = new HttpHelper();
            Result<String> data = httpHelper.commitComment(mArticleId,
                    mArticleType, mNickName, commentContent, mGalleryMeta.getTitle(), "", "", "",
                    1, mTagId, 0, "", "", atMeta);
            return data;
        }


        /**
         * Code 0 clears the input and opens the comment screen; codes -1605 and -1611 clear the
         * input and show their own toasts; any other result, including null, keeps the typed text
         * and shows the failure toast.
         */
        @Override
        protected void onPostExecute(Result<String> result) {
            if (dialog != null)
                dialog.dismissAllowingStateLoss();
            if (result != null && result.getCode() == 0) { // 评论成功
                mArticleCommentBar.HideInputManager();
                mArticleCommentBar.clearText();
                intentToComment(true);
                atContactsList.clear();
            } else if (result != null && result.getCode() == -1605) { // 禁言中
                mArticleCommentBar.HideInputManager();
                mArticleCommentBar.clearText();
                if (getApplicationContext() != null) {
                    Toast.makeText(getApplicationContext(),
                            R.string.commentbanned, Toast.LENGTH_SHORT)
                            .show();
                }

            } else if (result != null && result.getCode() == -1611) { // 拉黑
                mArticleCommentBar.HideInputManager();
                mArticleCommentBar.clearText();
                if (getApplicationContext() != null) {
                    Toast.makeText(getApplicationContext(),
                            R.string.commentcannot, Toast.LENGTH_SHORT)
                            .show();
                }

            } else {
                // 评论失败
                if (getApplicationContext() != null) {
                    Toast.makeText(getApplicationContext(), R.string.commentfail,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Content made of whitespace only, e.g. "  ", trims to empty and is rejected with a toast
     * before any task is started.
     */
    private void clickCommit() {
        String content = mArticleCommentBar.getContent();
        if (TextUtils.isEmpty((content.trim())) || content == null) {
            Toast.makeText(this, R.string.input_comment_articlecotent,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtil.startTask(new CommitTask(content));
        PingBackUtil.JsonToString(new PingBackBean("011730001", "", "01121", ""), this);
    }

    /*
     * 获取评论列表
     * */
    class HttpCountTask extends
            AsyncTask<Void, Void, Result<CommentListNewModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fetches the comment list for the current article id and type.
         */
        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            HttpHelper httpHelper = new HttpHelper();
            Result<CommentListNewModel> data = httpHelper.getCommentList(
                    mArticleId, mArticleType, "1", "1", 3);
            return data;
        }


        /**
         * A null result or null data gives a count of 0, and newModel's list is then left as it
         * was.
         */
        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            int count = 0;
            if (result != null && result.getData() != null) {
                count = result.getData().getCommentCount();
                newModel.setListNewModelItems(result.getData()
                        .getListNewModelItems());
            }
            setCommentCount(count);

        }

    }

    private int countn;
    private String mTagType;

    /**
     * The stored count is capped at 1,000,000, e.g. 2,500,000 is stored as 1,000,000; the comment
     * bar is given the argument as passed.
     */
    public void setCommentCount(int countn) {
        if (countn == 0) {
            this.countn = 0;
        } else if (countn > 1000000) {
            this.countn = 1000000;
        } else if (countn < 1000000) {
            this.countn = countn;
        }
        mArticleCommentBar.setCount(countn);
    }

    /**
     * Closes the keyboard on any touch of the pager and returns false so the pager still handles
     * the swipe.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mArticleCommentBar.HideInputManager();
        return false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    class HttpTask extends
            AsyncTask<Void, Void, Result<ChapterDetailModel>> {

        /**
         * Fetches the chapter by comic id and chapter id.
         */
        @Override
        protected Result<ChapterDetailModel> doInBackground(Void... arg0) {
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getChapterDetail(comicId, mArticleId);
        }


        /**
         * The spinner is hidden for both outcomes; the load counts as successful only when the
         * result and its data are both non-null.
         */
        @Override
        protected void onPostExecute(Result<ChapterDetailModel> result) {
            mProgressBarContainer.setVisibility(View.GONE);
            if (result != null && result.getData() != null) {
                onSucceed(result);
            } else {
                onError();
            }
        }

    }

    /**
     * Forwards to the closing-page fragment once it exists; before that the call does nothing.
     */
    public void showAnimation() {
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

    /**
     * Pausing with the popup open dismisses it and saves the close flag, so the next onResume does
     * not restart the download service.
     */
    @Override
    protected void onPause() {
        if (popupwindow != null && popupwindow.isShowing()) {
            isClose = true;
            popupwindow.dismiss();
            popupwindow = null;
            SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
        }
        super.onPause();
    }

    /**
     * Registers broadcastReciver for the "ComicDownloadService" action and records that it is
     * registered.
     */
    private void registerReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("ComicDownloadService");
        registerReceiver(broadcastReciver, intent);
        isregisterReceiver = true;
    }

    /**
     * Nulls the receiver after unregistering, so a second call only resets the flag.
     */
    private void unregisterReceiver() {
        if (broadcastReciver != null) {
            unregisterReceiver(broadcastReciver);
            broadcastReciver = null;
        }
        isregisterReceiver = false;
    }

    /**
     * Builds a full-width popup anchored at the bottom of parent; both buttons report to this
     * activity's onClick, and touches outside it are not delivered to it.
     */
    public void initPopWindowView() {
        View popupview = LayoutInflater.from(this).inflate(R.layout.view_popwindow_comic_download, null);
        popupwindow = new PopupWindow(popupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnDownLoad = (Button) popupview.findViewById(R.id.pop_comic_down_btn);
        btnDownColse = (Button) popupview.findViewById(R.id.pop_comic_down_btnclose);
        TextView tvSize = (TextView) popupview.findViewById(R.id.pop_comic_down_tvsize);
        tvSize.setText("7.5M");
        btnDownLoad.setOnClickListener(this);
        btnDownColse.setOnClickListener(this);
        popupwindow.setOutsideTouchable(false);
        popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0); //显示PopupWindow
    }

    /**
     * Screen-on restarts the download service unless the popup was closed; screen-off stops the
     * service and, if the popup is showing, dismisses it, saves the close flag and unregisters the
     * receiver.
     */
    private void registerScreenListenerReceiver() {
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
            }

            @Override
            public void onScreenOn() {
                isClose = SharedPreferencesUtil.getComicClose(ComicPictureActivity.this);
                if (!ComicDownLoadUtil.isServiceRunning(ComicPictureActivity.this, "viva.ch.service.ComicDownloadService") && !isClose) { // 开屏
                    startService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
                }
            }

            @Override
            public void onScreenOff() {
                if (ComicDownLoadUtil.isServiceRunning(ComicPictureActivity.this, "viva.ch.service.ComicDownloadService")) {
                    stopService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
                }
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
                    if (isregisterReceiver)
                        unregisterReceiver();
                }

            }

        });
    }

    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS only when the reason extra equals the home-key value: it
     * stops the download service and, if the popup is showing, dismisses it for good.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home key
        String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    if (ComicDownLoadUtil.isServiceRunning(ComicPictureActivity.this, "viva.ch.service.ComicDownloadService")) {
                        stopService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
                    }

                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);

                        if (isregisterReceiver)
                            unregisterReceiver();
                    }
                }
            }
        }
    };

    private boolean isFromPush;

    /**
     * A result code of 100 carries the selected contacts list; with a null intent or missing
     * extra, null is passed to the comment bar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 100) {
            List<ContactsInfo> list = null;
            Serializable bundle = intent != null ? intent.getSerializableExtra("selected_contacts") : null;
            list = bundle != null ? (List<ContactsInfo>) bundle : list;
            mArticleCommentBar.setCommentText(list);
        }
    }
}
