/*
 * Shows a picture-gallery article as swipeable pages, plus one trailing "more" page, with a page
 * counter, an expandable description and a bottom comment bar. onCreate reads the article id, type
 * and tag from the launching Intent, builds the comment bar and starts HttpTask; onSucceed stores
 * the model, meta and picture list that paging, saving, sharing and commenting read later, so
 * those paths only work after the load succeeds. HttpCountTask loads the comment count, and
 * CommitTask posts a comment and then opens the comment screen. The static mOrgItem, set by
 * genIntent, gets the last page's heat number written back when the activity finishes.
 */
package viva.ch.activity;

import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.bean.ContactsInfo;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.fragment.article.ArticleMoreFragment;
import viva.ch.fragment.article.PicturePageFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.article.GalleryList;
import viva.ch.meta.article.GalleryListItem;
import viva.ch.meta.article.GalleryMeta;
import viva.ch.meta.article.GalleryModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.model.ChShareModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;
import viva.ch.util.ChShareUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.StringUtil;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.CollectMenu;
import viva.ch.widget.CustomViewPager;
import viva.ch.widget.HeatButton;
import viva.ch.widget.ToastUtils;
import viva.ch.zoom.ImageViewTouch;

/**
 * Serves as its own click, page-change, animation and touch listener, so most view events in this
 * screen end up in methods of this class.
 */
public class PictureActivity extends BaseFragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, Animation.AnimationListener, View.OnTouchListener, HeatButton.Host {
    public static final String TAG = "PictureActivity";
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    /**
     * Static, so it is shared by every instance and each genIntent call that passes an orgItem
     * overwrites it; quitArticleActivity writes the heat number into it and then clears it.
     */
    private static TopicItem mOrgItem;
    @SuppressWarnings("unused")
	private ViewGroup mPictureMenuContainer;
    private ShareMenuFragment shareMenuFragment;
    private TextView mMenuComment_count;
    /**
     * Zero-based index of the shown page; setPageNum displays it one-based.
     */
    private int mPageNum;
    private CustomViewPager mViewPager;
    /**
     * Toggled by handlePictureClick; true while the top bar, comment bar and bottom float layer
     * are hidden.
     */
    private boolean isFullScreen;
    private ViewGroup mProgressBarContainer;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private RelativeLayout failed_layout;
    private View mBottonFloatLayer;
    private LinearLayout bottom_bar_container;
    private TextView mPageIndexView;
    private TextView mTitleView;
    private ImageView pageImage;
    private TextView mDesc;
    /**
     * Tracks whether the description shows up to 16 lines (true) or 2 ellipsized lines (false);
     * flipped on each description or float-layer tap.
     */
    private boolean hasExpand;
    LinearLayout mAniGold;
    LinearLayout mAniExp;
    private TextView mGoldNum;
    private TextView mExpNum;
    private RelativeLayout top_bar;
    private CollectMenu mMenuCollect;
    /**
     * These three stay null until onSucceed runs, and every method that dereferences them depends
     * on the gallery load having succeeded.
     */
    private GalleryModel mGalleryModel;
    private GalleryMeta mGalleryMeta;
    private GalleryList mGalleryList;
    private String mArticleId;
    private String mArticleType;
    private PictureAdapter mAdapter;
    private ArticleCommentBar mArticleCommentBar;
    private ViewGroup comment_Bar;
    private int countn;
    /**
     * Only set when the application was not yet running at creation; finish() checks it together
     * with isFromPush.
     */
    private String fromAction;
    private boolean isFromPush;
    private PicAnimationReceiver mAniReceiver;
    private String mTagId;
    private TopicItem mChangeItem;
    private boolean fromPictureActiity;
    /**
     * Written by the background collection check in onCreate; onSucceed applies it to the collect
     * menu only if the check finished before the gallery result arrived.
     */
    private boolean isCollected;
    /**
     * Filled with comment items by HttpCountTask and passed to CommentActivity by intentToComment.
     */
    public CommentListNewModel newModel = new CommentListNewModel();
    
    /**
     * Assigned when the adapter builds the last page; stays null until the user's paging makes the
     * adapter create that page.
     */
    public ArticleMoreFragment mArticleMoreFragment;
    private String mTagType;
    private boolean isFromZQ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The check runs before super.onCreate, so it sees the application state from before this
        // screen starts; a push-opened article launched this way reopens the interest page from
        // finish().
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_new);
        mAniGold = (LinearLayout)findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout)findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView)findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView)findViewById(R.id.me_layout_ani_exp_number);
        top_bar = (RelativeLayout)findViewById(R.id.top_bar);
        // Registered for the whole lifetime of the activity and unregistered in onDestroy; the
        // receiver plays the share reward animation.
        IntentFilter intenFilter = new IntentFilter("share_ani_action");
        mAniReceiver = new PicAnimationReceiver();
        registerReceiver(mAniReceiver, intenFilter);
        Intent intent = getIntent();
        mArticleId = intent.getStringExtra(KEY_ID);
        mArticleType = intent.getStringExtra(KEY_TYPE);
        isFromZQ = intent.getBooleanExtra("isFromZQ", false);
        fromPictureActiity = intent.getBooleanExtra("from", false);
        isFromPush = intent.getBooleanExtra("content_open_from_push", false);
        mTagId = intent.getStringExtra("tagid");
        mTagType=intent.getStringExtra("tagType");
        // Present only when genIntent was given a non-null orgItem; quitArticleActivity compares
        // its id with mOrgItem.
        mChangeItem = (TopicItem) intent.getSerializableExtra("topic_item");
        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
        failed_layout = (RelativeLayout) findViewById(R.id.net_connection_layout);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        mBottonFloatLayer = findViewById(R.id.bottom_float_layer);
        mBottonFloatLayer.setOnClickListener(this);
        pageImage = (ImageView) findViewById(R.id.page_index_num_image);
        bottom_bar_container = (LinearLayout) findViewById(R.id.bottom_bar_container);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.comment).setVisibility(View.GONE);
        findViewById(R.id.share).setOnClickListener(this);
        mMenuComment_count = (TextView) findViewById(R.id.magazine_comment_count);
        mMenuComment_count.setVisibility(View.GONE);
        mMenuCollect = (CollectMenu) findViewById(R.id.collect);
        mMenuCollect.setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        mPageIndexView = (TextView) findViewById(R.id.page_index);
        mTitleView = (TextView) findViewById(R.id.title);
        mDesc = (TextView) findViewById(R.id.desc);
        mDesc.setOnClickListener(this);
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOnTouchListener(this);
        // Must run before the tasks below, because HttpCountTask's result calls setCommentCount,
        // which dereferences mArticleCommentBar.
        setCommentBar();
        // The gallery load starts whether or not the network is up; a failed or empty result shows
        // the error layout through onError.
        AppUtil.startTask(new HttpTask());
        
        if (NetworkUtil.isNetConnected(this)) {
        	AppUtil.startTask(new HttpCountTask(), new Void[0]);
        	// Runs off the main thread: the article counts as collected when it is in the
        	// collection list and not recorded in the un-collect table.
        	AppUtil.startUnImportTask(new Runnable() {

				@Override
				public void run() {
					List<String> list = CollectionUtil.checkIsCollection(PictureActivity.this);
					if (list != null && list.contains(mArticleId)) {
						if (DAOFactory.getUnCollectDAO().selectUnCollect(mArticleId)) {
							isCollected = false;
						} else {
							isCollected = true;						
						}
					}
				}
        		
        	});
        }
        // Reports a read each time the activity is created, independent of whether the gallery
        // load succeeds.
        new HttpHelper().reportRead(mArticleId, mArticleType, "");
    }

    /**
     * Shows the failure layout and an extra back button; a retry comes from tapping the error
     * image or text in onClick.
     */
    private void onError() {
        findViewById(R.id.net_fail_back_LinearLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.net_fail_line).setVisibility(View.VISIBLE);
        findViewById(R.id.net_fail_back).setOnClickListener(this);
        failed_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores results that arrive after finish(), because isfinish is set at the start of finish.
     */
    private void onSucceed(Result<GalleryModel> result) {
        if (isfinish) {
            return;
        }
        failed_layout.setVisibility(View.GONE);
        if (isCollected) {
        	mMenuCollect.setCollected(true, true);
        }

        mGalleryModel = result.getData();
        // The meta must be stored before setPageNum, which reads its page count.
        mGalleryMeta = mGalleryModel.getGalleryData();
        mGalleryList = mGalleryModel.getGalleryList();
        if (!isfinish) {
			GlideUtil.downLoadOnly(this, mGalleryList);
        }
        // On the first load mPageNum is 0, so the counter shows "1 / n", where n comes from the
        // meta's count, not from the list size.
        setPageNum(mPageNum);

        String title = mGalleryMeta.getTitle();
        if (title == null) {
            title = "";
        }
        mTitleView.setText(title);

        if (!TextUtils.isEmpty(mGalleryMeta.getTag())
                || !TextUtils.isEmpty(mGalleryMeta.getSource())
                || !TextUtils.isEmpty(mGalleryMeta.getAuthor())
                || !TextUtils.isEmpty(mGalleryMeta.getTime())) {
        }
        setDescViewNarrow();
        // The adapter is created only now because its endIndex initializer reads
        // mGalleryList.size() at construction time.
        mAdapter = new PictureAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The read reward animation plays when countTask returns false for the read task.
        if(!CommonUtils.getCommonInstance().countTask(this, CommonUtils.TaskType.task_read)){
        	showPicAnimation(CommonUtils.CommonAction.common_read);
        }
    }

    /**
     * Keeps the value returned by CommonUtils.getCount in countn, while the comment bar gets the
     * raw count.
     */
    public void setCommentCount(int count) {
    	countn = CommonUtils.getCount(count);
        mArticleCommentBar.setCount(count);
    }

    private void setDescViewNarrow() {
        mDesc.setMaxLines(2);
        mDesc.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Only the line limit is raised; the end ellipsis set by setDescViewNarrow remains for text
     * longer than 16 lines.
     */
    private void setDescViewExpand() {
        mDesc.setMaxLines(16);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share menu by popping its back stack; only when no share menu
        // is shown does it finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareMenuFragment != null && shareMenuFragment.isShow) {
                shareMenuFragment.getFragmentManager().popBackStack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set by finish() and read by onSucceed so a late gallery result does not touch the screen.
     */
    private boolean isfinish;

    /**
     * isfinish is set first so late gallery results are dropped; the push branch clears isFromPush
     * and fromAction so the interest page opens at most once per instance.
     */
    @Override
    public void finish() {
        isfinish = true;
        quitArticleActivity();

        if (isFromPush) {
            if (!TextUtils.isEmpty(fromAction)) {
                isFromPush = false;
                fromAction = null;
                InterestPageFragmentActivity.invokeFromOdp(this);
            }
        }
        super.finish();
        // After the activity finishes, the typed comment text in the bar and CommentActivity's
        // stored user input are both discarded.
        mArticleCommentBar.clearText();
        CommentActivity.clearUserInput(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.back:
        case R.id.net_fail_back:
            PingBackUtil.JsonToString(new PingBackBean("011250001", "", "01125",
                    ""), this);
            finish();
            break;
        case R.id.download:
            // Saving waits for VivaApplication.isFinish and for the gallery's pictures. Until then
            // only a toast is shown.
            if (VivaApplication.isFinish && mGalleryList != null) {
                saveImage();
                PingBackUtil.JsonToString(new PingBackBean("011250008", "01125",
                        "01125", ""), this);
            } else {
                ToastUtils.instance().showTextToast("请等待内容加载完成");
            }
            break;
        case R.id.collect:
            // Toggles collection relative to the menu's current state; without loaded meta the
            // click does nothing but the reward check below.
            if (mGalleryMeta != null) {
                boolean isCurrentCollected = mMenuCollect.isCollected();
                CommonUtils.handleCollect(this, mMenuCollect, !isCurrentCollected,
                        mGalleryMeta.getId(), mGalleryMeta.getType(), getSupportFragmentManager(),
                        true, 1, mTagId, false);
                PingBackUtil.JsonToString(new PingBackBean("011250004", "", "01125",
                        ""), this);
            }
            // Checked after handleCollect so the +1 gold and experience animation plays only when
            // the menu ends up collected.
            if(mMenuCollect.isCollected()){
            	mGoldNum.setText("+" + 1);
                mExpNum.setText("+" + 1);
                showPicAnimation(CommonUtils.CommonAction.common_collect);
            }
            
            break;
        case R.id.desc:
            if (!hasExpand) {
                Log.d(TAG, "expand desc" + mDesc.isInTouchMode());
                pageImage.setBackgroundResource(R.drawable.picture_pickup);
                setDescViewExpand();
            } else {
                Log.d(TAG, "narrow desc" + mDesc.isInTouchMode());
                pageImage.setBackgroundResource(R.drawable.picture_unfoid);
                setDescViewNarrow();
            }
            hasExpand = !hasExpand;
            break;
        // A tap on the bottom float layer toggles the description exactly like a tap on the
        // description itself.
        case R.id.bottom_float_layer:
            if (!hasExpand) {
                Log.d(TAG, "expand desc");
                pageImage.setBackgroundResource(R.drawable.picture_pickup);
                setDescViewExpand();
            } else {
                Log.d(TAG, "narrow desc");
                pageImage.setBackgroundResource(R.drawable.picture_unfoid);
                setDescViewNarrow();
            }
            hasExpand = !hasExpand;
            break;
        case R.id.share:
            PingBackUtil.JsonToString(new PingBackBean("011250005", "", "01125",
                    ""), this);
            intentToShare(false, 0);
            break;
        case R.id.discover_net_error_image:
        case R.id.discover_net_error_flush_text:
            // Retrying hides the failure layout, shows the progress view and starts a fresh
            // HttpTask; offline, only a toast is shown.
            if (NetworkUtil.isNetConnected(this)) {
                failed_layout.setVisibility(View.GONE);
                mProgressBarContainer.setVisibility(View.VISIBLE);
                AppUtil.startTask(new HttpTask());
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
            break;
        case R.id.comment_menu_commit_num_l:
            intentToComment(false);
            mArticleCommentBar.HideInputManager();
            break;
        case R.id.comment_menu_commit:
            clickCommit();
            break;
        case R.id.share_picture:
            intentToShare(false, 0);
            break;
        default:
            break;
        }
    }

    /**
     * When the comment bar's isHide() is false, each picture tap switches between normal and
     * full-screen mode by showing or hiding the float layers with animation; otherwise the tap
     * only hides the keyboard.
     */
    public void handlePictureClick() {
        PingBackUtil.JsonToString(
                new PingBackBean("011250006", "", "01125", "01125"), this);
        if(!mArticleCommentBar.isHide()) {
            if (isFullScreen) {
                // 已经全屏显示，现在要显示正常模式
                showFloatLayer(true);
                hideSaveBar();
                mArticleCommentBar.HideInputManager();
            } else {
                // 已经正常模式，现在要显示全屏模式
                hideFloatLayer(true);
                showSaveBar();
                mArticleCommentBar.HideInputManager();
            }
            isFullScreen = !isFullScreen;
        } else {
            mArticleCommentBar.HideInputManager();
        }

    }

    private void showSaveBar() {
    }

    private void hideSaveBar() {
    }

    /**
     * Saves the current page's picture from Glide's cache file. The current item must be a picture
     * page, not the trailing "more" page; onPageSelected disables the download button on that
     * page.
     */
    private void saveImage() {
        int item = mViewPager.getCurrentItem();
        GalleryListItem article = mGalleryList.get(item);
        String url = article.getImg();
        File srcFile = GlideUtil.getImageCacheFile(url);
        VPlayerGalleryActivity.saveImg(this, srcFile.getAbsolutePath(), article.getImg());
    }

    /**
     * With hideAdvertise the first picture is shared through CommonUtils.share using platformCode;
     * otherwise the current page's picture goes through ChShareUtil with "/tp4/" in the link
     * replaced by "/tp_cy/". The share text is the first item's description, or the configured
     * default when it is empty or the list is empty.
     */
    public void intentToShare(boolean hideAdvertise, int platformCode) {
        if (mGalleryMeta == null) {
            ToastUtils.instance().showTextToast(R.string.data_error, Toast.LENGTH_LONG);
            return;
        }

        ShareModel model = new ShareModel(1);
        model.setId(mGalleryMeta.getId());
        model.setType(mGalleryMeta.getType());
        model.title = mGalleryMeta.getTitle();
        if (mGalleryList.size() > 0) {
            GalleryListItem item = mGalleryList.get(0);
            if (TextUtils.isEmpty(item.getDesc())) {
                model.content = VivaApplication.config.adShareDefaultContent;
            } else {
                model.content = item.getDesc();
            }
        } else {
            model.content = VivaApplication.config.adShareDefaultContent;
        }

        String imgUrl;
        if (hideAdvertise) {
            if (mGalleryList.size() <= 0) {
                return;
            }
            imgUrl = mGalleryList.get(0).getImg();
        } else {
            int item = mViewPager.getCurrentItem();
            // Returns without sharing on the "more" page: with 5 pictures the adapter has 6 pages,
            // and item 5 is not less than the list size of 5.
            if (item >= mGalleryList.size()) {
                return;
            }
            GalleryListItem article = mGalleryList.get(item);
            imgUrl = article.getImg();
        }
        File imageCacheFile = GlideUtil.getImageCacheFile(imgUrl);
        model.picPath = imageCacheFile.getAbsolutePath();
        // The share link is the meta URL with the install version, id, type, action and share flag
        // appended as further query parameters.
        model.link = mGalleryMeta.getUrl() + "&installversion=" + VivaApplication.sVersion + "&id="
                + mGalleryMeta.getId() + "&type=" + mGalleryMeta.getType()
                + "&action=102&share=true";
        model.imageUrl = imgUrl;

        if (hideAdvertise) {
            CommonUtils.share(model, this, platformCode);
        } else {
            String link = model.link.replace("/tp4/", "/tp_cy/");
            ChShareModel chshare = new ChShareModel(link, model.imageUrl,
                    model.title, model.content, model.getId(),
                    model.getType(), model.getTagId());
            new ChShareUtil().doShare(this, chshare);
        }
    }

    /**
     * Opens the comment screen for this article with the comment items already loaded; updataData
     * is true after a successful post.
     */
    public void intentToComment(boolean updataData) {
        String articleTitle;
        if (mGalleryMeta != null) {
            articleTitle = mGalleryMeta.getTitle();
        } else {
            articleTitle = "";
        }
        // Integer.parseInt throws if mArticleType is null or not numeric; type 6 is rewritten to
        // "3" in the field itself, so later requests also use "3".
        int type = Integer.parseInt(mArticleType);
        if (type == 6) {
            mArticleType = "3";
        }
        CommentActivity.invoke(this, mArticleId, mArticleType, "01127", articleTitle, mTagId,
                newModel, 2, updataData);
    }

    /**
     * Refreshes the comment count on every resume while online, and resets both reward animations
     * to invisible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtil.isNetConnected(this)) {
        	AppUtil.startTask(new HttpCountTask(), new Void[0]);
		}
        if(mAniGold!=null){
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if(mAniExp!=null){
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The reward animations are cleared and the task prompt dialog closed before super.onStop.
     */
    @Override
    protected void onStop(){
        if(mAniGold!=null){
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if(mAniExp!=null){
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    /**
     * A RESULT_OK for request 200 shows the recommend toast; result code 100 passes the selected
     * contacts, or null when no data came back, to the comment bar.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200) {
				ToastUtils.instance().showTextToast(this,
						R.string.topic_tuijian);
			}
		} else if (resultCode == 100) { // 处理@用户
			List<ContactsInfo> contactsList = null;
			if (data != null) {
				contactsList = (List<ContactsInfo>) data
						.getSerializableExtra("selected_contacts");
			}
			mArticleCommentBar.setCommentText(contactsList);
		}
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unregisters the receiver registered in onCreate; the two containers are emptied of their
     * child views before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mAniReceiver);
        if (mProgressBarContainer != null) {
            mProgressBarContainer.removeAllViews();
        }
        if (comment_Bar != null) {
            comment_Bar.removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * Lets the first onPageSelected call skip the page ping-back, so only later page changes are
     * reported.
     */
    private boolean first = true;
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * On the "more" page all bars are hidden and the share, comment, download and collect actions
     * are disabled; on a picture page they are re-enabled and that picture's description is shown,
     * or the description is hidden when it is empty.
     */
    @Override
    public void onPageSelected(int position) {
        setPageNum(position);
        
        if(!first){
            PingBackUtil.JsonToString(new PingBackBean("011250007", "", "01125",
                    "01125"), this);
        }
        
        first = false;
        if (isLastPage()) {
            mBottonFloatLayer.setVisibility(View.GONE);
            mPageIndexView.setVisibility(View.GONE);
            bottom_bar_container.setVisibility(View.GONE);
            mArticleCommentBar.setVisibility(View.GONE);
            findViewById(R.id.share).setEnabled(false);
            findViewById(R.id.comment).setEnabled(false);
            findViewById(R.id.download).setEnabled(false);
            mMenuCollect.setEnabled(false);
        } else {
            bottom_bar_container.setVisibility(View.VISIBLE);
            mPageIndexView.setVisibility(View.VISIBLE);
            findViewById(R.id.share).setEnabled(true);
            findViewById(R.id.comment).setEnabled(true);
            findViewById(R.id.download).setEnabled(true);
            mMenuCollect.setEnabled(true);
            GalleryListItem item = mGalleryList.get(position);
            if (item != null && !TextUtils.isEmpty(item.getDesc())) {
                mDesc.setText(item.getDesc());
                mDesc.setVisibility(View.VISIBLE);
            } else {
                mDesc.setVisibility(View.GONE);
            }
        }
        int adapterLastIndex = mAdapter.getCount() - 1;
        // Leaving the "more" page for the one before it restores the layers that the "more" page
        // hid, matching the current mode without animation. With 5 pictures, the last index is 5,
        // so moving from 5 to 4 triggers this.
        if (preSelectedPage == adapterLastIndex && position == adapterLastIndex - 1) {
            if (isFullScreen) {
                hideFloatLayer(false);
                showSaveBar();
            } else {
                showFloatLayer(false);
                hideSaveBar();
            }
        }

        if (!isLastPage() && mGalleryList != null) {
			GalleryListItem item = mGalleryList.get(position);
			if (item != null) {
				try {
					// The page's view is found by the item used as its tag and given the pager; a
					// tagged view that is not an ImageViewTouch is skipped by the empty catch.
					View view = mViewPager.findViewWithTag(item);
					if (view != null) {
						ImageViewTouch touch = (ImageViewTouch) view;
						touch.setViewPager(mViewPager);
					}
				} catch (ClassCastException e) {
				}
			}
		}

        preSelectedPage = position;
    }

    /**
     * Starts at -1 so the restore check above cannot match before a page has been selected.
     */
    private int preSelectedPage = -1;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * For example, pageNum 2 with a meta count of 8 shows "3 / 8".
     */
    private void setPageNum(int pageNum) {
        mPageNum = pageNum;
        int count = mGalleryMeta.getCount();
        mPageIndexView.setText((pageNum + 1) + " / " + count);
    }

    /**
     * With is set, one loaded animation is started on all three views; its listener callbacks in
     * this class are empty.
     */
    private void showFloatLayer(boolean is) {
        mBottonFloatLayer.setVisibility(View.VISIBLE);
        top_bar.setVisibility(View.VISIBLE);
        mArticleCommentBar.setVisibility(View.VISIBLE);
        if (is) {
            Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.picture_layer_in);
            top_bar.startAnimation(inAnim);
            mArticleCommentBar.startAnimation(inAnim);
            mBottonFloatLayer.startAnimation(inAnim);
            inAnim.setAnimationListener(this);
        }
    }

    private void hideFloatLayer(boolean is) {
        mBottonFloatLayer.setVisibility(View.GONE);
        top_bar.setVisibility(View.GONE);
        mArticleCommentBar.setVisibility(View.GONE);
        if (is) {
            Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.picture_layer_out);
            top_bar.startAnimation(outAnim);
            mArticleCommentBar.startAnimation(outAnim);
            mBottonFloatLayer.startAnimation(outAnim);
            outAnim.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The last adapter index is always the trailing "more" page, one past the final picture.
     */
    private boolean isLastPage() {
        return mViewPager.getCurrentItem() == (mAdapter.getCount() - 1);
    }

    /**
     * Fetches the gallery in the background; onPostExecute always hides the progress view and
     * treats a null result or null data as failure.
     */
    class HttpTask extends AsyncTask<Void, Void, Result<GalleryModel>> {

        @Override
        protected Result<GalleryModel> doInBackground(Void... arg0) {
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getGallery(mArticleId, mArticleType, mTagId);
        }

        @Override
        protected void onPostExecute(Result<GalleryModel> result) {
            mProgressBarContainer.setVisibility(View.GONE);
            if (result != null && result.getData() != null) {
                onSucceed(result);
            } else {
                onError();
            }
        }
    }
    
	/**
	 * Loads the comment list for this article; when the result or its data is null, the count
	 * falls back to 0 and the comment bar is still updated.
	 */
	class HttpCountTask extends
			AsyncTask<Void, Void, Result<CommentListNewModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Void... arg0) {

			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.getCommentList(mArticleId, mArticleType, "1", "1", 3);
		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			int count = 0;
			if (result != null && result.getData() != null) {
				count = result.getData().getCommentCount();
				newModel.setListNewModelItems(result.getData().getListNewModelItems());
			}
			setCommentCount(count);
		}
	}

    /**
     * One page per picture plus a final ArticleMoreFragment. endIndex is fixed at construction, so
     * the page count does not follow later changes to mGalleryList.
     */
    private class PictureAdapter extends FragmentStatePagerAdapter {
        private int endIndex = mGalleryList.size();

        public PictureAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return endIndex + 1;
        }

        @Override
        public Fragment getItem(int position) {
            // tagType stays -1 when mTagType is empty and parseInt throws on a non-numeric value;
            // the two branches differ only in passing isFromZQ as the last argument.
            if (position == endIndex) {
                Fragment fragment = null;
                int tagType = -1;
                if(!TextUtils.isEmpty(mTagType)){
                	tagType=Integer.parseInt(mTagType);
                }
                if (!isFromZQ) {
					fragment = ArticleMoreFragment
							.newInstance(mGalleryModel, true, TAG, mGalleryModel
									.getGalleryData().getTitle(),
									mGalleryModel.getGalleryData().getSource(),
									mTagId, tagType, false);
				} else {
					fragment = ArticleMoreFragment
							.newInstance(mGalleryModel, true, TAG, mGalleryModel
									.getGalleryData().getTitle(),
									mGalleryModel.getGalleryData().getSource(),
									mTagId, tagType,true);
				}
                mArticleMoreFragment = (ArticleMoreFragment)fragment;
                return fragment;
            } else {
                GalleryListItem gallery = mGalleryList.get(position);
                return PicturePageFragment.newInstance(gallery, true);
            }
        }

    }

    /**
     * Delegates to CommonUtils with both animation views and returns its result.
     */
    public boolean showPicAnimation(CommonUtils.CommonAction aType){
    	return CommonUtils.getCommonInstance().aniCommonAction(this,aType,mAniGold,mAniExp);
    }
    /**
     * Copies the "more" page's heat number into the static original item only when that page was
     * built, both items exist and their ids match; the static reference is cleared only when both
     * items are present.
     */
    public void quitArticleActivity() {
        if (mArticleMoreFragment == null) {
            return;
        }
        if (mChangeItem == null || mOrgItem == null) {
            return;
        }
        if (mChangeItem.getId() == mOrgItem.getId()) {
            mOrgItem.setHot(mArticleMoreFragment.getHeatNumber());
        }
        mOrgItem = null;
    }

    public String getArticleId() {
        return mArticleId;
    }
    
    public String getArticleType() {
        return mArticleType;
    }

    /**
     * Replaces any earlier child of the bottom container with a newly inflated comment bar; its
     * click listener routes commit and count taps the same way onClick does.
     */
    private void setCommentBar() {
        comment_Bar = (ViewGroup) findViewById(R.id.bottom_comment_bar);
		comment_Bar.removeAllViews();
        mArticleCommentBar = (ArticleCommentBar) getLayoutInflater().inflate(
                R.layout.article_comment_menu, null, false);
        comment_Bar.addView(mArticleCommentBar);
        mArticleCommentBar.setData(0, mArticleId, 0, this,
                "#2B2B2B");
        
        mArticleCommentBar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
			
			@Override
			public void setCommentOnClickListener(int vid) {
				 if (vid == R.id.comment_menu_commit) { 
			            clickCommit();
			     }else if(vid == R.id.comment_menu_commit_num_l){
			    	 intentToComment(false);
			         mArticleCommentBar.HideInputManager();
			     }
			}
		});
    }

    /**
     * A blank or whitespace-only comment only shows a toast; otherwise the post runs in CommitTask
     * and a ping-back is sent.
     */
    private void clickCommit() {

        String commentContent = mArticleCommentBar.getContent();
        if (TextUtils.isEmpty(commentContent.trim()) || commentContent == null) {
            Toast.makeText(PictureActivity.this, R.string.input_comment_articlecotent,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        AppUtil.startTask(new CommitTask(commentContent));
        PingBackUtil
                .JsonToString(new PingBackBean("011730001", "", "01121", ""),
                        this);
    }

    /**
     * Takes the text and the @-mentioned contacts on the main thread at construction, posts the
     * comment with a loading dialog shown, and maps the response code to a result.
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {

        private DialogFragment dialog;
        String commentContent;
        long commitTime;
        List<ContactsInfo> atContactsList;
        public CommitTask(String content) {
        	this.commentContent = content;
        	atContactsList = mArticleCommentBar.getAtContactsList();
        }

        @Override
        protected void onPreExecute() {
            commitTime = System.currentTimeMillis();
            dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());

        }

        @Override
        protected Result<String> doInBackground(Void... params) {
            // Looks up the nickname of the logged-in user in the local user table; on failure or
            // no row the nickname stays null.
            Cursor cursor = null;
            String nickname = null;
            try {
                String userId = "";
                userId += Login.getLoginId(VivaApplication.getAppContext());
                cursor = PictureActivity.this.getContentResolver().query(VivaDBContract.USER_URI,
                        null, "user_id =?", new String[] {
                            "" + userId
                        }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    nickname = cursor
                            .getString(cursor.getColumnIndex("nickname"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            mNickName = nickname;
            int type = Integer.parseInt(mArticleType);
            if (type == 6) {
                mArticleType = "3";
            }
            //内容@信息
            String contentMeta = "";
			// Mention metadata is built only when the bar returned a contact list; otherwise an
			// empty string is sent.
			if (atContactsList != null) {
				contentMeta = StringUtil.getContentMeta(atContactsList, commentContent);
			}
			
            return new HttpHelper().commitComment(mArticleId, mArticleType, mNickName,
                    commentContent, mGalleryMeta == null ? "" : mGalleryMeta.getTitle(), "", "", mGalleryModel == null ? ""
                            : mGalleryModel.getGalleryData().getSource(), 1, mTagId, 0, "", "", contentMeta);
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            // Code 0 clears the bar and reopens the comment screen with updated data; -1605 and
            // -1611 clear the bar and show the commentbanned and commentcannot messages; any other
            // result, including null, shows commentfail.
            if (result != null && result.getCode() == 0) {
            	mArticleCommentBar.HideInputManager();
            	mArticleCommentBar.clearText();
                intentToComment(true);
                atContactsList.clear();
            } else if (result != null && result.getCode()== -1605) {
            	mArticleCommentBar.HideInputManager();
            	mArticleCommentBar.clearText();
            	if(getApplicationContext()!=null){
                Toast.makeText(getApplicationContext(), R.string.commentbanned,
                         Toast.LENGTH_SHORT).show();
            	}
            }else if (result != null && result.getCode() == -1611) {
            	mArticleCommentBar.HideInputManager();
            	mArticleCommentBar.clearText();
            	if(getApplicationContext()!=null){
                Toast.makeText(getApplicationContext(), R.string.commentcannot,
                        Toast.LENGTH_SHORT).show();
            	}
            }else {
            	if(getApplicationContext()!=null){
                Toast.makeText(getApplicationContext(), R.string.commentfail, Toast.LENGTH_SHORT)
                        .show();
            	}
            }

        }
    }

    /**
     * Set by CommitTask from the user table before each post.
     */
    private String mNickName = "";

    /**
     * Any touch on the pager hides the keyboard; returning false leaves the touch to the pager's
     * normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        mArticleCommentBar.HideInputManager();
        return false;
    }
    /**
     * On the share action broadcast, shows +3 gold and experience and plays the share reward
     * animation.
     */
    public class PicAnimationReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("share_ani_action".equals(intent.getAction())){
                mGoldNum.setText("+3");
                mExpNum.setText("+3");
                showPicAnimation(CommonUtils.CommonAction.common_share);
            }
        }
    }

    /**
     * Starts the screen with no original item, isFromZQ false and no tag type.
     */
    public static void invoke(Context context, String articleId, String type, boolean fromPicture,
            String tagId) {
        invoke(context, articleId, type, fromPicture, tagId, null, false, null);
    }

    public static void invoke(Context context, String articleId, String type, boolean fromPicture,
            String tagId, TopicItem orgItem, boolean isFromZQ, String tagType) {
        Intent intent = genIntent(context, articleId, type, fromPicture, tagId, orgItem, isFromZQ, tagType);
        context.startActivity(intent);
    }

    /**
     * This overload sets no isFromZQ, tag type or topic item, and leaves the static mOrgItem
     * unchanged.
     */
    public static Intent genIntent(Context context, String articleId, String type,
            boolean fromPicture, String tagId) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra(KEY_ID, articleId);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra("from", fromPicture);
        intent.putExtra("tagid", tagId);
        return intent;
    }

    /**
     * Building the intent alone stores a non-null orgItem in the static mOrgItem, before any
     * activity starts.
     */
    public static Intent genIntent(Context context, String articleId, String type,
            boolean fromPicture, String tagId, TopicItem orgItem, boolean isFromZQ, String tagType) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra(KEY_ID, articleId);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra("from", fromPicture);
        intent.putExtra("tagid", tagId);
        intent.putExtra("isFromZQ", isFromZQ);
        intent.putExtra("tagType", tagType);
        if (orgItem != null) {
            intent.putExtra("topic_item", orgItem);
            mOrgItem = orgItem;
        }
        return intent;
    }

    
    /**
     * This and the two methods below do nothing until the "more" page fragment has been created.
     */
    public void showAnimation() {
        if(mArticleMoreFragment != null) {
        	mArticleMoreFragment.showAnimation();
        }
    }
    
    public void setHotNum(){
        if(mArticleMoreFragment != null) {
        	mArticleMoreFragment.setHotNum();
        }
    }
    
	public void pauseMusic() {
		if (mArticleMoreFragment != null) {
			mArticleMoreFragment.pauseMusic();
		}
	}
}
