/*
 * Shows a record set as a ViewPager of pages loaded over the network, with a bottom menu bar for
 * collect, share, comment, comment count and subscription, plus an edit page, a comment panel and
 * reading bookmarks. onCreate builds the views first and then reads the intent, and getData's
 * main-thread callback fills the shared data list and the RecordSetPageAdapter. From then on, the
 * pager's current index into that list drives every button, pingback and share. Subscription
 * changes travel as EventBus events that this activity also receives, while a broadcast receiver
 * and the picture-upload callback update the reward labels and the edit page. Network work runs on
 * RxJava io threads, and all of it is held in one CompositeDisposable.
 */
package viva.ch.recordset.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.bean.ContactsInfo;
import viva.ch.db.DAOFactory;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.fragment.CommentFragment;
import viva.ch.fragment.LoadingDialogFragment;
import viva.ch.meta.CommentModel;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.bean.EventData;
import viva.ch.model.ChShareModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.adapter.RecordSetPageAdapter;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.bean.Article;
import viva.ch.recordset.bean.RecordSetBean;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.recordset.fragment.RecordSetEditTextPaeFragemnt;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.ChShareUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.Log;
import viva.ch.util.LoginUtil;
import viva.ch.util.PicChooseUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.util.VideoHelper;
import viva.ch.widget.AndroidBug5497Workaround;
import viva.ch.widget.ArticleCommentBarNew;
import viva.ch.widget.CollectMenu;
import viva.ch.widget.ToastUtils;

/**
 * Activity for a record set. It is the click listener for every button it shows, and it receives
 * compressed picture bytes from PicChooseUtil so they can be uploaded for the edit page.
 */
public class RecordSetActivity extends BaseFragmentActivity implements View.OnClickListener, PicChooseUtil.onCompressCompletedListener {

    /**
     * Record set kind, taken from the intent or the TopicItem. It stays -1 when the plain intent
     * has no "type" extra, and initData then shows the error view. The values 2 and 20 decide
     * which menu buttons are visible.
     */
    private int type;
    /**
     * 记录集合id
     */
    private String id;
    /**
     * Read from the "iscreat" extra. When false, initData hides the edit button. When true and
     * type is 20, setViewGone shows it on cover, catalog and back-cover pages.
     */
    private boolean isCreat;
    /**
     * 带文章id的专辑
     */
    private String articleId;

    /**
     * 记录集合数据
     */
    private ArrayList<RecordSetBean> data;
    /**
     * 内容加载进度条
     */
    private LinearLayout container;
    /**
     * 记录集合ViewPager
     */
    private ViewPager pager;
    /**
     * 专辑集合实现viewpager的适配器
     */
    private RecordSetPageAdapter mAdaper;

    /**
     * Set only for TopicItem actions 101 and 103. initData splits it on "_" to derive tagId.
     */
    private String blockId;
    /**
     * 目录功能
     */
    private ImageView catalogButton;
    /**
     * Opens the edit page through showEditTextPage once the current page content has loaded.
     */
    private ImageView editTextButton;
    /**
     * Shows "n / total" on article pages and is hidden on cover, catalog and back cover.
     */
    private TextView pageNum;
    /**
     * Pager index saved before an edit or an article add, and restored by getData when it runs
     * with isReload set.
     */
    private int pageIndex;
    /**
     * Non-null only when the launch intent carried a "topicitem" extra. It decides how id, type
     * and articleId are read and whether a missing article redirects.
     */
    private TopicItem item;

    /**
     * Collected state of the whole set, seeded from the first bean after each load. setViewGone
     * copies it onto cover, catalog and back-cover beans.
     */
    private boolean isCollect;
    /**
     * Subscription state used by the order button. It is written only when type is 2, except that
     * the order click flips it for any type.
     */
    private boolean isOrder;

    /**
     * Holds every request this activity starts. onDestroy clears it, and so does cancelling the
     * share loading dialog, which also cancels any other request still pending.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * True while the edit fragment is on screen. onBackPressed then opens the save dialog instead
     * of navigating.
     */
    boolean isEdittextModel = false;

    RecordSetEditTextPaeFragemnt editFragment;

    /**
     * Page type values for the catalog, cover and back cover. isArticleType treats every other
     * value as an article page.
     */
    public static final int CATALOG = 102;
    public static final int COVER = 101;
    public static final int BACKCOVER = 103;

    public static final String TAG = "RecordSetActivity";

    /**
     * Fallback tag id that getTagId uses when neither the bean nor the block id supplies one.
     */
    public static final String ARTICLE_TAGID = "464066";

    private LinearLayout mAniGold;
    private LinearLayout mAniExp;
    private TextView mGoldNum;
    private TextView mExpNum;
    /**
     * Registered in initView and unregistered in onDestroy. It reacts to the "share_ani_action"
     * broadcast.
     */
    private RecordimationReceiver mAniReceiver;

    /**
     * Bookmarked pager index for this user and set, read in initData and updated by setJumpValue.
     * Selecting the catalog re-saves it unless it is -1.
     */
    private int currentItemIndex;// 书签记录
    /**
     * Passed to the adapter's loadReadId when a bookmark is saved.
     */
    public static final int ARTICLE = 1;
    /**
     * Article type whose share also gets the bean image and a video picture path.
     */
    public static final int VIDEO_ARTICLE = 4;
    /**
     * Id of the article page last bookmarked. It is handed to the edit fragment when the edit page
     * opens.
     */
    private String jumpArticleId;
    private String tagId;
    /**
     * Uid of the author last followed or unfollowed. When setViewGone reaches a page by that
     * author, it marks the page subscribed and asks the page to show follow-all.
     */
    private String lastUid;
    private CollectMenu mMenuCollect;
    private ImageView mMenuShare;
    private ImageView mMenuComment;
    private TextView mMenuCount;
    private ImageView mMenuBack;
    private ImageView menu_order;

    /**
     * Comment count shown on mMenuCount for the current article. setCommentCount replaces it or
     * adds to it.
     */
    int countn = 0;
    /**
     * Raised by showRecordsetAnimation and consumed by showAnim.
     */
    private boolean showAnim;
    /**
     * Callback set by a page through setArticleInterface. onActivityResult hands it the article
     * returned for request code 200.
     */
    public interface addArticleInterface {
        void addArticle(Article article);
    }
    private addArticleInterface articleInterface;

    /**
     * Window features must be requested before setContentView. initView must run before initData,
     * because initData changes visibility of views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordset);
        initView();
        initData();
        //注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up and wires all views, installs the page-change listener and registers the broadcast
     * receiver. It must run before any data arrives.
     */
    private void initView() {
        pager = (ViewPager) findViewById(R.id.record_pager);
        container = (LinearLayout) findViewById(R.id.record_progress_container);
        editTextButton = (ImageView) findViewById(R.id.record_edittext);
        catalogButton = (ImageView) findViewById(R.id.record_catalog);
        pageNum = (TextView) findViewById(R.id.record_pagenum);
        // The single-argument setTextSize uses sp units.
        pageNum.setTextSize(11);
        catalogButton.setOnClickListener(this);
        editTextButton.setOnClickListener(this);
        container.setOnClickListener(this);
        // setMargins takes pixels, so this is a 15 px top margin rather than a dp value.
        setMargins(editTextButton, 0, 15, 0, 0);
        setMargins(catalogButton, 0, 15, 0, 0);

        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);

        setMenuBar();
        findViewById(R.id.record_activity).setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
        // On each page selection, setViewGone first updates the buttons for the new bean. If that
        // page is current and its content state equals 4, and it is an article for which countTask
        // returns false, the reward flag is raised.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                if (data != null) {
                    RecordSetBean recordSet = data.get(arg0);
                    if (recordSet != null) {
                        setViewGone(recordSet, arg0);
                        if(isCurrentItem(recordSet, mAdaper.getContentLoaded(arg0) == 4)) {
                            if(isArticleType(recordSet.getType()) && !CommonUtils.getCommonInstance().countTask(RecordSetActivity.this, CommonUtils.TaskType.task_read)) {
                                showRecordsetAnimation(CommonUtils.CommonAction.common_read);
                            }
                        }
                    }
                }
                // setViewGone has just set commentArticleId for article pages. Any count cached in
                // map for that id is shown again without adding to it.
                if(mMenuCount.isShown() && map != null && map.containsKey(commentArticleId)) {
                    setCommentCount(commentArticleId, map.get(commentArticleId), false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // Stays registered for the activity's whole life and is unregistered in onDestroy.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("share_ani_action");
        mAniReceiver = new RecordimationReceiver();
        registerReceiver(mAniReceiver, myIntentFilter);
    }

    public RecordSetEditTextPaeFragemnt getRecordSetEditTextPaeFragemnt() {
        return editFragment;
    }

    /**
     * True only when the bean is the pager's current page and the caller reports it loaded.
     * indexOf uses equals, so with duplicate beans the first match decides.
     */
    public boolean isCurrentItem(RecordSetBean bean, boolean isLoaded) {
        if(bean == null || pager == null || data == null) {
            return false;
        }
        return pager.getCurrentItem() == data.indexOf(bean) && isLoaded;
    }

    /**
     * Only raises the flag. The action argument is not used here, and showAnim later decides
     * whether the flag survives.
     */
    public void showRecordsetAnimation(CommonUtils.CommonAction action) {
        showAnim = true;
    }

    /**
     * When the flag is raised and the current page is an article, both reward labels are set to
     * "+1". A share action keeps the flag raised, and any other action lowers it, so repeated
     * non-share calls change nothing.
     */
    private void showAnim(CommonUtils.CommonAction action) {
        if(data == null || pager == null) {
            return;
        }
        int currentIndex = pager.getCurrentItem();
        RecordSetBean recordSet = data.get(currentIndex);
        if(showAnim && recordSet != null && isArticleType(recordSet.getType())) {
            mGoldNum.setText("+1");
            mExpNum.setText("+1");
            if(action != CommonUtils.CommonAction.common_share) {
                showAnim = false;
            }
        }
    }


    /**
     * Forwards to the adapter for the current page. It does nothing before the first successful
     * load.
     */
    public void setHot() {
        if (mAdaper != null && pager != null) {
            mAdaper.setHot(pager.getCurrentItem());
        }
    }

    /**
     * Reloads the current page, hides the keyboard, drops cached fragments and refetches with
     * isReload set so pageIndex is restored. It also leaves edit mode and forgets the edit
     * fragment.
     */
    public void reload() {
        if (mAdaper != null && pager != null) {
            int index = pager.getCurrentItem();
            mAdaper.reloadPage(index);
            AndroidUtil.hideSoftInput(this, pager);
            mAdaper.removeCacheFragemnt();
        }
        getData(true);
        isEdittextModel = false;
        editFragment = null;
    }

    /**
     * Same refetch as reload but keeps edit mode and the edit fragment. addAricle calls it after a
     * successful add.
     */
    public void refresh() {
        if (mAdaper != null && pager != null) {
            mAdaper.reloadPage(pager.getCurrentItem());
        }
        getData(true);
    }

    /**
     * Jumps without animation. Negative indices are ignored.
     */
    public void loadCurrentItem(int index) {
        if (pager != null && index >= 0) {
            pager.setCurrentItem(index, false);
        }
    }

    /**
     * Jumps to index data.size(), one past the last bean. A pingback with the set id is sent only
     * when type is 2, and it is sent even when data is still null.
     */
    public void loadBackCover() {
        if (pager != null && data != null) {
            pager.setCurrentItem(data.size(), false);
        }
        if(type == 2) {
            PingBackBean bean = new PingBackBean
                    ("10025002", "", "10025", "10020");
            PingBackExtra extra = new PingBackExtra();
            extra.setMap("e1002", id);
            bean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(bean, this);
        }
    }

    /**
     * Sets up button visibility for the newly selected page and keeps the bean's collect and
     * subscribe flags in step with the activity state.
     */
    private void setViewGone(RecordSetBean recordSetBean, int position) {
        int recordSetType = recordSetBean.getType();
        switch (recordSetType) {
            // The catalog first re-saves the bookmark and then falls through to the cover and
            // back-cover handling, because there is no break.
            case CATALOG:
                if(currentItemIndex != -1) {
                    setJumpValue(currentItemIndex);
                }
            case COVER:
            case BACKCOVER:
                if (isCreat && type == 20) {
                    editTextButton.setVisibility(View.VISIBLE);
                }
                pageNum.setVisibility(View.GONE);
                catalogButton.setVisibility(View.VISIBLE);
                mMenuComment.setVisibility(View.GONE);
                if(type == 2) {
                    mMenuCount.setVisibility(View.GONE);
                    menu_order.setVisibility(View.VISIBLE);
                } else if(type == 20) {
                    mMenuCount.setVisibility(View.GONE);
                    menu_order.setVisibility(View.GONE);
                }
                // Non-article pages share the set-level collected state rather than a per-page
                // one.
                recordSetBean.setCollected(isCollect ? 1 : 0);
                break;

            default:
                // Cover and catalog come first, and three adapter items are not articles. Example:
                // position 3 with an adapter count of 12 shows "2 / 9".
                pageNum.setText(position - 1 + " / " + (mAdaper.getCount() - 3));
                pageNum.setVisibility(View.VISIBLE);
                editTextButton.setVisibility(View.GONE);
                mMenuCount.setVisibility(View.VISIBLE);
                menu_order.setVisibility(View.GONE);
                catalogButton.setVisibility(View.VISIBLE);
                mMenuComment.setVisibility(View.VISIBLE);
                // Comment actions and count restores refer to the article page last selected.
                commentArticleId = recordSetBean.getId();
                break;
        }
        if(type == 2) {
            // For type 2 every page reflects the set-level subscription state.
            recordSetBean.setSubscribed(isOrder ? 1 : 0);
        }
        isCollectOrOrder(recordSetType, recordSetBean.getSubscribed(), recordSetBean.getCollected());
        // A page by the author just followed through setOrder or the order button is marked
        // subscribed, and the adapter tells it to show follow-all.
        if(!StringUtil.isEmpty(lastUid) && lastUid.equals(recordSetBean.getUid()) && isArticleType(recordSetType)) {
            recordSetBean.setSubscribed(1);
            mAdaper.loadAPPtoH5_followAll(position);
        }
    }

    /**
     * Called by pages when they change a follow. Only type 2 stores the state. The event reaches
     * every EventBus subscriber, this activity's onEvent included. If Uid is not numeric, parseInt
     * throws, the event is skipped, and lastUid is still stored.
     */
    public void setOrder(boolean isOrder, String Uid) {
        if(type == 2){
            this.isOrder = isOrder;
        }

        try {
            EventData eventData = new EventData(Integer.parseInt(Uid), isOrder);
            VivaApplicationEvent event = new VivaApplicationEvent<>(10020, eventData);
            EventBus.getDefault().post(event);
        } catch (Exception e) {

        }
        lastUid = Uid;
    }

    /**
     * 根据recordSetType,判断recordSetBean为哪一类,并相应设置menuBar
     *
     * @param recordSetType
     */
    private void isCollectOrOrder(int recordSetType, int order, int isCollect) {
        boolean isArticle = isArticleType(recordSetType);
        if (type == 2 && !isArticle) {
            menu_order.setBackgroundResource(order == 1 ? R.drawable.mag_brand_sub : R.drawable.mag_brand_unsub);
        }
        mMenuCollect.setCollected(isCollect == 1, isArticle);
    }

    /**
     * Only RelativeLayout and LinearLayout params get the margins. Other params are set back
     * unchanged, and the values are used as pixels.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) params;
            p.setMargins(l, t, r, b);
        } else if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) params;
            p.setMargins(l, t, r, b);
        }
        v.setLayoutParams(params);
    }

    /**
     * mMenuBar is the tinted bar itself. menuBar is the outer container that showOrHideMenuBar and
     * the comment flow toggle.
     */
    private void setMenuBar() {
        mMenuBar = (RelativeLayout) findViewById(R.id.menu_layout);
        mMenuCollect = (CollectMenu) findViewById(R.id.menu_collect);
        mMenuShare = (ImageView) findViewById(R.id.menu_share);
        mMenuComment = (ImageView) findViewById(R.id.menu_comment);
        mMenuCount = (TextView) findViewById(R.id.menu_count);
        mMenuBack = (ImageView) findViewById(R.id.menu_back);
        menu_order = (ImageView) findViewById(R.id.menu_order);

        mMenuBack.setOnClickListener(this);
        mMenuShare.setOnClickListener(this);
        mMenuComment.setOnClickListener(this);
        mMenuCount.setOnClickListener(this);
        menu_order.setOnClickListener(this);
        menuBar = (ViewGroup) findViewById(R.id.record_menu_bar_container);
        // Making the container clickable stops taps on the bar from reaching the pager underneath.
        menuBar.setClickable(true);

        // Re-applies the menu's own current state in article style, so the icon is consistent
        // before any data arrives.
        mMenuCollect.setCollected(mMenuCollect.isCollected(), true);
        mMenuCollect.setEnabled(true);
        mMenuCollect.setOnClickListener(this);
        mMenuShare.setOnClickListener(this);
        mMenuBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
        mMenuComment.setVisibility(View.GONE);
    }

    /**
     * Accepts three launch shapes. Plain extras come from the invoke helpers; a TopicItem with
     * action 101 or 103 supplies type, docs id, article url and block id; a TopicItem with action
     * 120 supplies type and a url as the id. Any other TopicItem action leaves id null, which
     * leads to the error view.
     */
    private void initData() {
        Intent intent = getIntent();
        item = (TopicItem) intent.getSerializableExtra("topicitem");
        if (item == null) {
            type = intent.getIntExtra("type", -1);
            id = intent.getStringExtra("id");
            isCreat = intent.getBooleanExtra("iscreat", false);
            articleId = intent.getStringExtra("articleId");
            fromH5 = intent.getBooleanExtra("fromH5", false);
        } else if (item.getAction() == 101 || item.getAction() == 103) {
            type = item.getStypeid();
            id = String.valueOf(item.getDocs());
            articleId = item.getUrl();
            blockId = intent.getStringExtra("blockid");
        } else if (item.getAction() == 120) {
            type = item.getStypeid();
            id = item.getUrl();
        }
        // A block id such as "12_34" gives tagId "12". A value with no "_" leaves tagId null.
        if (!StringUtil.isEmpty(blockId)) {
            try {
                String[] bs = blockId.split("_");
                if (bs.length > 1) {
                    tagId = bs[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!StringUtil.isEmpty(id) && (type != -1)) {
            // The bookmark is keyed by the current user's uid and the record set id.
            currentItemIndex = SharedPreferencesUtil.getBookmark(this, VivaApplication.getUser(this).getUid(), id);
            if (!isCreat) {// 如果不是用户创建的专辑，隐藏记录按钮
                editTextButton.setVisibility(View.GONE);
            }
            if(type == 2) {
                menu_order.setVisibility(View.VISIBLE);
                mMenuCount.setVisibility(View.GONE);
            } else if(type == 20) {
                menu_order.setVisibility(View.GONE);
                mMenuCount.setVisibility(View.VISIBLE);
            }

            // The first load uses isReload false, so a requested articleId can be located and
            // jumped to.
            getData(false);
        } else {
            onErrorM();
        }
    }

    public int getType() {
        return type;
    }

    /**
     * 获取网络记录集合数据
     */
    private void getData(final boolean isReload) {
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(this, R.string.network_not_available);
            onErrorM();
            return;
        }
        final int[] index = new int[1];
        disposables.add(
                Observable.just(id + "-" + type)
                        .map(new Function<String, Result<ArrayList<RecordSetBean>>>() {

                            @Override
                            public Result<ArrayList<RecordSetBean>> apply(@NonNull String s) throws Exception {
                                String[] strs = s.split("-");
                                HttpHelper helper = new HttpHelper();

                                Result<ArrayList<RecordSetBean>> result = helper.getRecordSetBean(strs[0], strs[1]);
                                // Article lookup happens only on a first load. A reload keeps
                                // index at 0 and restores pageIndex instead.
                                if (result != null && !isReload) {
                                    index[0] = hasArticle(result);
                                }
                                // In RxJava 2 a null returned from map is delivered as an error,
                                // so a null result ends in onError and the error view.
                                return result;
                            }


                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Result<ArrayList<RecordSetBean>>>() {
                            @Override
                            public void onNext(@NonNull Result<ArrayList<RecordSetBean>> result) {

                                if (null != result) {
                                    // A non-zero code, or a null or empty list, shows the error
                                    // view and leaves the previous adapter untouched.
                                    if (result.getCode() == 0) {
                                        data = result.getData();
                                        if (null == data || (null != data && data.size() <= 0)) {
                                            onErrorM();
                                            return;
                                        }

                                        // The adapter is created once. Later loads swap its data
                                        // and notify, which keeps fragment state in the existing
                                        // pager.
                                        if (mAdaper == null) {
                                            mAdaper = new RecordSetPageAdapter(getSupportFragmentManager(), data, id, isCreat, RecordSetActivity.this);
                                            pager.setAdapter(mAdaper);
                                        } else {
                                            if (data != null) {
                                                mAdaper.resetData(data);
                                                mAdaper.notifyDataSetChanged();
                                            }
                                        }
                                        container.setVisibility(View.GONE);
                                        // Opening from a TopicItem with action 101 or 103, or from
                                        // H5, on a first load jumps to the located article. If
                                        // none was found and the launch was not from H5, docs is
                                        // zeroed, the item is dispatched again with task id -1,
                                        // and this activity finishes. An article found at index 0
                                        // counts as not found.
                                        if ((item != null && (item.getAction() == 101 || item.getAction() == 103) || fromH5)
                                                && !isReload) {
                                            if (index[0] != 0) {
                                                pager.setCurrentItem(index[0], false);
                                            } else {
                                                if (fromH5) {
                                                    // do nothing, it will use default pager.
                                                } else {
                                                    if (item != null) {
                                                        item.setDocs(0);
                                                        // 重定向，taskid为-1
                                                        TopicItemClickUtil.onFocusClick(item, RecordSetActivity.this, -1, false, blockId);
                                                        finish();
                                                    }
                                                    return;
                                                }
                                            }
                                        }
                                        // Returns to the page that was current before the edit or
                                        // add.
                                        if (isReload) {
                                            pager.setCurrentItem(pageIndex, false);
                                        }
                                        if (null != data && data.size() > 0) {
                                            RecordSetBean recordSetBean = data.get(0);
                                            if (null != recordSetBean && isReload) {
                                                // Three beans are not articles, so 12 beans report 9
                                                // and fewer than 4 report 0. Set id, title, image
                                                // and count are joined with "___" for subscribers
                                                // after a reload.
                                                int count = data.size() - 3;
                                                EventBus.getDefault().post(new VivaApplicationEvent<>(10008, "SUCCESS", id + "___" + recordSetBean.getTitle() + "___" + recordSetBean.getImg() + "___" + (count <= 0 ? 0 : count)));
                                            }

                                            // Collect and subscription state come from the first
                                            // bean. Skipping this while finishing avoids touching
                                            // views of a closing activity.
                                            if (!RecordSetActivity.this.isFinishing()) {
                                                if (null != recordSetBean) {
                                                    isCollect = recordSetBean.getCollected() == 1 ? true : false;
                                                    if(type == 2) {
                                                        isOrder = recordSetBean.getSubscribed() == 1 ? true : false;
                                                    }
                                                    isCollectOrOrder(recordSetBean.getType(), recordSetBean.getSubscribed(), recordSetBean.getCollected());
                                                }
                                            }
                                        }

                                    } else {
                                        onErrorM();
                                    }
                                } else {
                                    onErrorM();
                                }
                            }

                            // Network and parse failures, including a null result from the worker,
                            // all end in the same error view.
                            @Override
                            public void onError(@NonNull Throwable e) {
                                RecordSetActivity.this.onErrorM();
                            }

                            @Override
                            public void onComplete() {

                            }
                        })
        );

    }

    /**
     * Returns the index of the first article-type bean whose id equals articleId. It returns 0
     * when there is no list, no articleId or no match.
     */
    private int hasArticle(Result<ArrayList<RecordSetBean>> result) {
        ArrayList<RecordSetBean> tmp = result.getData();
        if (tmp != null && !StringUtil.isEmpty(articleId)) {
            for (int i = 0, size = tmp.size(); i < size; i++) {
                RecordSetBean bean = tmp.get(i);
                if (bean != null && isArticleType(bean.getType()) && bean.getId().equals(articleId)) {
                    return i;
                }
            }

        }
        return 0;
    }

    /**
     * Replaces the loading content with the retry view. Its image and text route back to onClick,
     * which refetches.
     */
    private void onErrorM() {

        if (isFinishing()) {
            return;
        }

        container.removeAllViews();
        // The container may have been hidden by a successful load, so it is made visible again.
        if (!container.isShown()) {
            container.setVisibility(View.VISIBLE);
        }
        View view = getLayoutInflater().inflate(R.layout.net_connection_failed, container, false);
        ImageView errorImage = (ImageView) view.findViewById(R.id.discover_net_error_image);
        TextView errorText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        errorImage.setOnClickListener(this);
        errorText.setOnClickListener(this);
        container.setBackgroundColor(getResources().getColor(R.color.color_white));
        container.addView(view);
        // The top padding combines 43.3 dp, converted with the app's density, and a header
        // dimension in pixels.
        container.setPadding(0, (int) (43.3 * VivaApplication.config.getDensity())
                + (int) getResources().getDimension(R.dimen.new_me_layout_new_header_experience), 0, 0);
    }

    /**
     * 判断能否返回
     */
    private boolean canBack() {
        if (data != null && pager != null) {
            int currentIndex = pager.getCurrentItem();
            RecordSetBean bean = data.get(currentIndex);
            if (bean != null && currentIndex > 1 && !(bean.getType() == CATALOG) && !(bean.getType() == COVER)) {
                pager.setCurrentItem(1, false);
                setJumpValue(currentIndex);
                return false;
            }
        }
        return true;
    }

    /**
     * While a video is full screen the bar stays hidden. Otherwise, with no comment panel open, a
     * menu bar hidden on pause is shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (VideoHelper.isDetailPageFullScreen)
            return;

        if (isHide) {
            if (menuBar != null && !menuBar.isShown()) {
                menuBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * False while the pages have not loaded, or while the current page's content has not
     * (ArticleActivity.isContentLoaded then says why).
     */
    private boolean isCurrentContentLoaded() {
        // Short-circuits when there is no adapter, so pager.getCurrentItem is not consulted before
        // the first load.
        return mAdaper != null && ArticleActivity.isContentLoaded(this, mAdaper.getContentLoaded(pager.getCurrentItem()));
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The pingback is logged before any guard, so clicks that are then ignored are still
        // reported.
        int vId = v.getId();
        pingback(vId);
        switch (vId) {
            case R.id.record_edittext:// 记录集合记录按钮
                if (!isCurrentContentLoaded()) {
                    return;
                }
                showEditTextPage();
                break;
            case R.id.record_catalog:
                // On any page other than the catalog, this jumps to index 1 and bookmarks the page
                // being left. On the catalog itself it does nothing.
                int index = pager.getCurrentItem();
                if (index != 1) {
                    pager.setCurrentItem(1, false);
                    setJumpValue(index);
                    return;
                }
                break;
            case R.id.discover_net_error_flush_text:
            case R.id.discover_net_error_image:
                // Retry needs a valid id and type from initData. The loading layout replaces the
                // error view, and its padding is reset.
                if (!StringUtil.isEmpty(this.id) && (this.type != -1)) {
                    if (!NetworkUtil.isNetConnected(this)) {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                        return;
                    }
                    getData(false);
                    if (container != null) {
                        container.removeAllViews();
                        View view = getLayoutInflater().inflate(R.layout.loading_layout, container, false);
                        container.addView(view);
                        container.setPadding(0, 0, 0, 0);
                        container.setVisibility(View.VISIBLE);
                    }
                } else {
                    return;
                }
                break;

            case R.id.menu_back://记录集合
                // Back first passes through canBack, so the catalog is shown before the activity
                // closes.
                if (!canBack()) {
                    return;
                }
                finish();
                break;
            case R.id.menu_collect:
                if (!isCurrentContentLoaded()) {
                    return;
                }
                if (!NetworkUtil.isNetConnected(this)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                // Without login, the login flow starts and the collect is not queued.
                if (!LoginUtil.isLogin(this)) {
                    LoginUtil.loginMethod(this);
                } else {
                    collect();
                }
                break;
            case R.id.menu_share:
                if (!isCurrentContentLoaded()) {
                    return;
                }
                if (!NetworkUtil.isNetConnected(this)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                share(false, -1);
                break;
            case R.id.menu_comment:
                // Listening stops before the guards, so even an ignored tap ends the
                // keyboard-state detection.
                AndroidBug5497Workaround.ins(this).clearListener();//界面被点击，停止检测是否评论分享赞三状态改变
                if (!isCurrentContentLoaded()) {
                    return;
                }
                if (!NetworkUtil.isNetConnected(this)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                if (!LoginUtil.isLogin(RecordSetActivity.this)) {
                    PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01121", "01101"), RecordSetActivity.this);
                    LoginUtil.loginMethod(RecordSetActivity.this);
                } else {
                    // Opens or reuses the comment panel for commentArticleId and toggles the menu
                    // bar.
                    initCommentFragment(null);
                    showOrHideMenuBar();
                }
                break;
            case R.id.menu_count:
                if (!isCurrentContentLoaded()) {
                    return;
                }
                // Asks the current page to jump to its comment area.
                mAdaper.loadJparea(pager.getCurrentItem());
                break;
            //关注状态，取消关注
            case R.id.menu_order:
                if (data == null) {
                    break;
                }
                // The flag and icon flip before any request, so the UI does not wait for the
                // server.
                if (isOrder) {
                    isOrder = false;
                    menu_order.setBackgroundResource(R.drawable.mag_brand_unsub);
                } else {
                    isOrder = true;
                    menu_order.setBackgroundResource(R.drawable.mag_brand_sub);
                }
                RecordSetBean bean = data.get(pager.getCurrentItem());
                if(bean != null) {
                    Login user = VivaApplication.getUser(this);
                    int uid = 0;
                    try {
                        // A non-numeric author uid throws here, which skips the request but still
                        // posts the event below with uid 0.
                        lastUid = bean.getUid();
                        uid = Integer.parseInt(lastUid);
                        final Subscription finalSub = user.newSubscription(uid, type, Login.getLoginId(this), bean.getAuthor());
                        int result = isOrder ? user.subscribe(finalSub, this, null) : user.unSubscribe(finalSub, this);
                        // When subscribe or unSubscribe returns 1, the subscription is uploaded on
                        // a background task, and on success its cached failure record is removed.
                        if (finalSub != null && result == 1) {
                            AppUtil.startUnImportTask(new Runnable() {
                                @Override
                                public void run() {
                                    // 关注信息上传成功后，删除本地的失败记录
                                    if (new HttpHelper().submitSub(finalSub).getData()) {
                                        DAOFactory.getSubscriptionDAO().delSubInCache(finalSub, Login.getLoginId(RecordSetActivity.this));
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                    // 刷新前端每个关注状态
                    EventData eventData = new EventData(uid, isOrder);
                    // The activity receives this event too, and onEvent updates the current bean
                    // when its uid matches.
                    VivaApplicationEvent event = new VivaApplicationEvent<>(10020, eventData);
                    EventBus.getDefault().post(event);
                }
                break;
        }

    }

    /**
     * The parameter id shadows the id field, and the local type shadows the type field. Inside,
     * this.id and this.type mean the record set, while type means the current page type. View ids
     * not listed below still send a bean with no page codes.
     */
    private void pingback(int id){
        String currentPage = null;
        String refer = null;
        String elementP1 = null;

        if(pager != null && data != null && (data == null || data.size() > 0)) {
            int currentIndex = pager.getCurrentItem();
            RecordSetBean recordSetBean = data.get(currentIndex);
            if (recordSetBean == null) {
                return;
            }
            int type = recordSetBean.getType();
            PingBackExtra extra = new PingBackExtra();
            switch (id) {
                case R.id.record_catalog://目录
                    // For the catalog button, the refer code follows the type of the page being
                    // left.
                    boolean isMagazine = this.type == 2;
                    currentPage = isMagazine ? "10025001" : "10013002";
                    if(type == COVER) {
                        refer = "10018";
                    } else if(type == CATALOG) {
                        refer = "10025";
                    } else if(type == BACKCOVER) {
                        refer = "10020";
                    } else {
                        refer = "10013";
                    }
                    elementP1 = isMagazine ? "10025" : "10016";
                    if(isMagazine) {
                        extra.setMap("e1002", this.id);
                        extra.setMap("e1003", isArticleType(type) ? recordSetBean.getId() : "");
                    }
                    break;
                case R.id.record_edittext://记录按钮
                    if(type == COVER) {
                        currentPage = "10014001";
                        refer = "10014";
                        elementP1 = "10015";
                    } else if(type == CATALOG) {
                        currentPage = "10016001";
                        refer = "10016";
                        elementP1 = "10017";
                    }
                    extra.setMap("e1002", this.id);
                    break;
                case R.id.menu_share://分享
                    // For type 2 no page codes are set on share; only the set id extra is filled.
                    if(this.type != 2) {//在纸质媒体內不显示
                        if(type == COVER) {
                            currentPage = "10014003";
                            refer = "10014";
                        } else if(type == CATALOG) {
                            currentPage = "10016003";
                            refer = "10016";
                        }
                    }
                    extra.setMap("e1002", this.id);
                    break;
                case R.id.menu_collect://收藏
                    if(type == COVER) {
                        currentPage = this.type == 2 ? "00090002" : "10014002";
                        refer = this.type == 2 ? "10018" : "10014";
                    } else if(type == CATALOG) {
                        currentPage = this.type == 2 ? "00090002" : "10016002";
                        refer = this.type == 2 ? "10025" : "10016";
                    }
                    extra.setMap("e1002", this.id);
                    if(this.type == 2) {
                        extra.setMap("e1003", isArticleType(type) ? recordSetBean.getId() : "");
                        // pingback runs before collect() toggles, so e1004 records the state
                        // before the click: 2 when already collected, 3 otherwise.
                        extra.setMap("e1004",String.valueOf(recordSetBean.getCollected() == 1 ? 2 : 3));
                        if(type == COVER) {
                            extra.setMap("e1005",String.valueOf(2));
                        } else if(type == CATALOG){
                            extra.setMap("e1005",String.valueOf(3));
                        } else if(isArticleType(type)) {
                            extra.setMap("e1005",String.valueOf(4));
                        }
                    }
                    break;
                case R.id.menu_order:
                    currentPage = "00090001";
                    if(type == COVER) {
                        refer = "10018";
                        elementP1 = "10018";
                    } else if(type == CATALOG) {
                        refer = "10025";
                        elementP1 = "10025";
                    }
                    extra.setMap("e1002", this.id);
                    // This runs before the click flips isOrder, so e1004 is the subscription state
                    // before the click.
                    extra.setMap("e1004", String.valueOf(isOrder ? 1 : 0));
                    extra.setMap("e1005", String.valueOf(type == COVER ? 2 : 3));
                    break;
            }
            PingBackBean pingBackBean = new PingBackBean(currentPage, "", refer, elementP1);
            pingBackBean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(pingBackBean, this);
        }
    }


    /**
     * 设置界面添加自定义的页面，适配器里面的判断逻辑需要变化
     */
    public void showEditTextPage() {
        if (data != null) {
            int index = pager.getCurrentItem();
            RecordSetBean bean = data.get(index);
            if (bean != null) {
                editFragment = RecordSetEditTextPaeFragemnt.invoke(id, bean.getEditurl(), bean.getType(), jumpArticleId);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.record_edittext_page, editFragment).addToBackStack(null).commitAllowingStateLoss();
                isEdittextModel = true;
                pageIndex = index;
            }
        }
    }

    /**
     * Forwards to the edit fragment. It does nothing when no edit page is open.
     */
    public void isloadEditFontNumber(boolean isload) {
        if (editFragment != null) {
            editFragment.isloadEditFontNumber(isload);

        }
    }

    /**
     * The adapter cache is cleared before the base finish, and listeners are detached afterwards
     * so late taps do nothing.
     */
    @Override
    public void finish() {
        if (mAdaper != null) {
            mAdaper.clearCache();
        }
        super.finish();
        catalogButton.setOnClickListener(null);
        editTextButton.setOnClickListener(null);
        container.setOnClickListener(null);
        ArticleCommentBarNew.clearText(this);
    }

    /**
     * Full-screen video is zoomed back first, and edit mode asks through the save dialog. When
     * AppUtil.back returns true, the comment fragment is forgotten and canBack decides whether to
     * leave. Otherwise an open comment panel is closed, the bar toggles and the keyboard hides.
     */
    @Override
    public void onBackPressed() {
        if (VideoHelper.isDetailPageFullScreen) {
            mAdaper.zoomIn(pager.getCurrentItem());
        } else {
            if (isEdittextModel) {
                dialogBack(0);
            } else {
                if (AppUtil.back(getSupportFragmentManager())) {
                    fragment = null;
                    if (canBack()) {
                        super.onBackPressed();
                    } else {
                        return;
                    }
                } else {
                    if (fragment != null && !isHide) {
                        showOrHideMenuBar();
                        isHide = true;
                        fragment.HideInputManager();
                    }
                }
            }
        }

    }

    /**
     * EventBus is unregistered first, so no event reaches views being torn down. The receiver
     * registered in initView is released last.
     */
    @Override
    protected void onDestroy() {
        //注销接收事件
        EventBus.getDefault().unregister(this);

        super.onDestroy();
        AndroidBug5497Workaround.ins(this).clearListener();//退出是清楚监听
        if (disposables != null) {
            disposables.clear();
        }
        if (container != null) {
            container.removeAllViews();
        }
        if (map != null) {
            map.clear();
        }
        if (menu_order != null) {
            menu_order.setBackgroundResource(0);
        }
        fragment = null;
        unregisterReceiver(mAniReceiver);
    }


    /**
     * Two distinct containers: mMenuBar is the bar painted in setMenuBar, and menuBar is the outer
     * container shown and hidden.
     */
    private ViewGroup mMenuBar;
    private ViewGroup menuBar;
    /**
     * True while the comment panel is not shown. showFragment and hideFragment check it, so
     * repeated calls do nothing.
     */
    boolean isHide = true;

    /**
     * Toggles rather than sets, so callers rely on pairing. isShown also depends on the parents
     * being visible.
     */
    public void showOrHideMenuBar() {
        if (menuBar == null) {
            return;
        }
        if (!menuBar.isShown()) {
            menuBar.setVisibility(View.VISIBLE);
        } else {
            menuBar.setVisibility(View.GONE);
        }
    }

    /**
     * 评论代码
     */
    private CommentFragment fragment = null;

    /**
     * The comment fragment is created once for commentArticleId. Later calls only re-show it with
     * the new reply model.
     */
    public void initCommentFragment(CommentModel model) {
        if (fragment == null) {
            fragment = CommentFragment.newInstance(commentArticleId, model);
            fragment.showFragment(R.id.record_comment, getSupportFragmentManager());
        } else {
            showFragment(model);
        }
        isHide = false;
    }

    /**
     * New arguments are set each time, so a re-shown panel targets the current article and reply.
     */
    private void showFragment(CommentModel model) {
        if (fragment != null && isHide) {
            isHide = false;
            Bundle bundle = new Bundle();
            bundle.putString("articleId", commentArticleId);
            bundle.putSerializable("model", model);
            fragment.setArguments(bundle);
            fragment.showFragment(R.id.record_comment, getSupportFragmentManager());
        }
    }

    /**
     * Hides the keyboard, removes the panel's view and pops the back stack. Nothing happens when
     * already hidden.
     */
    public void hideFragment() {
        if (fragment != null && !isHide) {
            isHide = true;
            fragment.HideInputManager();
            fragment.removeView();
            AppUtil.back(getSupportFragmentManager());
        }
    }

    /**
     * Comment being replied to. When it is null or lvl is 1, clickCommit posts a top-level comment
     * on the current page.
     */
    CommentModel comdel;
    /**
     * Comment counts by article id. Cleared in onDestroy.
     */
    HashMap<String, Integer> map = new HashMap<>();

    /**
     * Called with a reply target. It reuses the open fragment or creates one, and it always
     * toggles the menu bar.
     */
    public void setCommentMsg(CommentModel comdel) {
        if (fragment != null && comdel != null) {
            this.comdel = comdel;
            showFragment(this.comdel);
        } else if (comdel != null) {
            initCommentFragment(comdel);
            this.comdel = comdel;
        }
        showOrHideMenuBar();
    }

    /**
     * Posts a comment or reply for the current page on an io thread behind a loading dialog.
     * Mentioned contacts are turned into content_meta before the request.
     */
    public void clickCommit(String text) {
        if (fragment == null) {
            return;
        }
        final DialogFragment dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
        final List<ContactsInfo> atContactsList = fragment.getAtContactsList();
        final StringBuilder content_meta = new StringBuilder();
        disposables.add(Observable.just(text)
                .map(new Function<String, Result<String>>() {
                    @Override
                    public Result<String> apply(String content) throws Exception {
                        if (atContactsList != null) {
                            content_meta.append(StringUtil.getContentMeta(atContactsList, content));
                        }

                        int currentIndex = pager.getCurrentItem();
                        // Returning null makes RxJava 2 call onError, which shows the failure
                        // toast.
                        if (data == null || data.size() <= currentIndex) {
                            return null;
                        }
                        RecordSetBean recordSetBean = data.get(currentIndex);
                        if (recordSetBean == null)
                            return null;
                        // A reply goes to comdel.fsid with its level, uid, name and id. A
                        // top-level comment goes to the page id with level 1.
                        if (comdel == null || comdel.lvl == 1) {
                            return new HttpHelper().commitComment(recordSetBean.getId(), String.valueOf(recordSetBean.getType()), VivaApplication.getUser(RecordSetActivity.this).getmUserInfo().getNickName(), content, recordSetBean.getTitle(), "", "", recordSetBean.getAuthor(), 1, "", 0, "", "", content_meta.toString());
                        } else {
                            return new HttpHelper().commitComment(comdel.fsid, String.valueOf(recordSetBean.getType()), VivaApplication.getUser(RecordSetActivity.this).getmUserInfo().getNickName(), content, recordSetBean.getTitle(), "", "", recordSetBean.getAuthor(), comdel.lvl, "", comdel.uid, comdel.name, comdel.id, content_meta.toString());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<String>>() {
                    @Override
                    public void onNext(Result<String> stringResult) {
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                        // On success the new comment is pushed into the page and the count grows.
                        // Codes -1605 and -1611 also close the comment UI but show their own
                        // toasts. Any other code keeps the panel open with a failure toast.
                        if (stringResult != null && (stringResult.getCode() == 0)) {
                            loadAppToH5(stringResult.getData(), text, content_meta.toString());
                            comStateData(atContactsList);
                        } else if (stringResult != null && stringResult.getCode() == -1605) {
                            comStateData(atContactsList);
                            if (getApplicationContext() != null) {
                                ToastUtils.instance().showTextToast(R.string.commentbanned);
                            }
                        } else if (stringResult != null && stringResult.getCode() == -1611) {
                            comStateData(atContactsList);
                            if (getApplicationContext() != null) {
                                ToastUtils.instance().showTextToast(R.string.commentcannot);
                            }
                        } else {
                            if (getApplicationContext() != null) {
                                ToastUtils.instance().showTextToast(R.string.commentfail);
                            }
                        }
                        content_meta.setLength(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                        ToastUtils.instance().showTextToast(R.string.commentfail);
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * Resets the comment UI after a send: panel hidden, bar toggled, typed text and mentions
     * cleared, reply target dropped and level back to 1.
     */
    private void comStateData(List<ContactsInfo> atContactsList) {
        hideFragment();
        showOrHideMenuBar();
        ArticleCommentBarNew.clearText(this);
        if (atContactsList != null) {
            atContactsList.clear();
        }
        if (comdel != null && comdel != null) {
            int lvl = comdel.lvl;
        }
        comdel = null;
        if (fragment != null)
            fragment.setCommentLvl(1);
    }

    /**
     * After a successful send, the new comment goes to the current page and the count is increased
     * through setCommentCount.
     */
    private void loadAppToH5(String commitId, String text, String content_meta) {
        if (mAdaper != null) {
            mAdaper.loadAppToH5(commitId, text, content_meta, comdel, pager.getCurrentItem());
            setCommentCount(commentArticleId, 1,  true);
        }
    }

    /**
     * Read from the "fromH5" extra. It suppresses the redirect when a requested article is
     * missing.
     */
    private boolean fromH5;

    /**
     * 分享步骤
     */
    public void share(boolean isFromThreeButton, int index) {
        int currentIndex = pager.getCurrentItem();
        if (data != null && data.size() > currentIndex) {
            RecordSetBean recordSetBean = data.get(currentIndex);
            if (recordSetBean != null) {
                if (isArticleType(recordSetBean.getType())) {
                    shareArticle(isFromThreeButton, index, recordSetBean, null, null, null);
                } else {
                    RecordSetBean firstPageBean = data.get(0);
                    if (firstPageBean != null) {
                        shareArticle(isFromThreeButton, index, firstPageBean, firstPageBean.getDesc(), firstPageBean.getImg(),
                                firstPageBean.getTitle());
                    }
                }
            } else {
                ToastUtils.instance().showTextToast(this, R.string.share_fail);
            }
        }
    }

    /**
     * With an image URL, from the caller or else from the adapter, the picture is fetched on an io
     * thread behind a loading dialog before sharing. Without one, sharing goes ahead with no
     * picture.
     */
    private void shareArticle(final boolean isFromThreeButton, final int index, final RecordSetBean recordSetBean,
                              String desc, String imgUrl, String title) {
        String shareImageUrl = "";
        shareImageUrl = StringUtil.isEmpty(imgUrl) ? mAdaper.getShareUrl(pager.getCurrentItem()) : imgUrl;
        if (!TextUtils.isEmpty(shareImageUrl)) {//share
            final LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();
            final String mShareUrl = shareImageUrl;
            disposables.add(Observable.just(shareImageUrl)
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String strings) throws Exception {
                            return new HttpHelper().getArticlePic(strings, true);
                        }
                    })
                    .subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            dia.show(getSupportFragmentManager(), "share_loading");
                            // Cancelling clears the whole CompositeDisposable, so any other
                            // pending request is dropped too.
                            dia.setOnCancel(new LoadingDialogFragment.LoadingCancel() {
                                @Override
                                public void onOnCancel() {
                                    //在请求的时候点了取消，直接dispose
                                    disposables.clear();
                                }
                            });
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String path) {
                            if (dia != null) {
                                dia.dismissAllowingStateLoss1();
                            }
                            intentToShare(path, mShareUrl, isFromThreeButton, index, recordSetBean, desc, title);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (dia != null) {
                                dia.dismissAllowingStateLoss1();
                            }
                            ToastUtils.instance().showTextToast(RecordSetActivity.this, R.string.share_fail);
                        }

                        @Override
                        public void onComplete() {

                        }
                    })
            );
        } else {
            intentToShare(null, null, isFromThreeButton, index, recordSetBean, desc, title);
        }
    }

    /**
     * 跳转分享
     */
    private void intentToShare(String shareImageUrl, String oriImageUrl, boolean isFromThreeButton, int index, RecordSetBean recordSetBean, String defaultContent, String defaultTitle) {
        try {
            ShareModel model = new ShareModel(1);
            model.setId(recordSetBean.getId());
            model.setArticleRecordSetMagType(recordSetBean.getType());
            model.setArticleRecordSetMagArticleId(recordSetBean.getId());
            model.setArticleRecordSetMagId(this.id);
            boolean isArticle = isArticleType(recordSetBean.getType());
            if(!isArticle) {
                model.setType(String.valueOf(type));
            } else {
                model.setType(String.valueOf(recordSetBean.getType()));
            }

            if(!isArticle) {
                model.content = StringUtil.isEmpty(defaultContent) ? VivaApplication.config.adShareDefaultContent : defaultContent;
                // For type 2 non-article pages, the title becomes "author-title", and a missing
                // title leaves "author-".
                model.title = type == 2 ? recordSetBean.getAuthor() + "-" + (StringUtil.isEmpty(defaultTitle) ? "" : defaultTitle) : (StringUtil.isEmpty(defaultTitle) ? "" : defaultTitle);
            } else {
                model.content = StringUtil.isEmpty(recordSetBean.getDesc()) ? VivaApplication.config.adShareDefaultContent : recordSetBean.getDesc();
                model.title = StringUtil.isEmpty(recordSetBean.getTitle()) ? "" : recordSetBean.getTitle();
            }
            model.picPath = shareImageUrl == null ? "" : shareImageUrl;
            // A URL without a query gets "?installversion=", and one that has a query gets
            // "&installversion=". Type, action 120 and the set id as assembleId follow, then
            // optional video parameters, and finally "&share=true".
            StringBuilder shareUrl = new StringBuilder(recordSetBean.getUrl());
            if (recordSetBean.getUrl().contains("?")) {
                shareUrl.append("&installversion=");
            } else {
                shareUrl.append("?installversion=");
            }
            shareUrl.append(String.valueOf(VivaApplication.sVersion));
            shareUrl.append("&type=").append(!isArticle ? String.valueOf(type) : recordSetBean.getType());
            shareUrl.append("&action=").append(120);
            shareUrl.append("&assembleId=").append(String.valueOf(id));
            model.link = shareUrl.toString();
            shareUrl.setLength(0);
            if (!StringUtil.isEmpty(recordSetBean.getVideoUrl())) {//视频的分享的link处理
                if(item != null) {
                    // The video URL is URL-encoded as UTF-8. The duration is appended only for
                    // TopicItem launches.
                    model.link = model.link + "&vvideoId=" + URLEncoder.encode(recordSetBean.getVideoUrl(), "utf-8") + "&duration=" + item.getSubCount();//这是视频时长
                } else {
                    model.link = model.link + "&vvideoId=" + URLEncoder.encode(recordSetBean.getVideoUrl(), "utf-8");
                }
                if (recordSetBean.getType() == VIDEO_ARTICLE && !TextUtils.isEmpty(recordSetBean.getImg())){
                    model.imageUrl = recordSetBean.getImg();
                    model.picPath = CommonUtils.getViodePic(String.valueOf(recordSetBean.getId()));
                }
            }

            model.link = model.link + "&share=true";
            // The original image URL is used only when it contains a known image extension.
            if(!StringUtil.isEmpty(oriImageUrl) && isImgUrl(oriImageUrl)) {
                model.imageUrl = oriImageUrl;
            }
            // The three-button path passes the share channel index and a resolved tag id. The menu
            // path opens the generic share sheet.
            if (isFromThreeButton) {
                model.setTagId(getTagId(recordSetBean.getTagid()));
                CommonUtils.share(model, this, index);
            } else {
                ChShareModel shareModel = new ChShareModel(model.link, model.imageUrl, model.title, model.content, model.getId(), model.getType(), model.getTagId());
                ChShareUtil shareUtil = new ChShareUtil();
                shareUtil.doShare(this, shareModel);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Substring match anywhere in the URL against the listed lower- and upper-case extensions.
     * Mixed case such as ".Jpg" is not matched.
     */
    private boolean isImgUrl(String imgUrl) {
        String[] imgstr = {
                ".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".webp", ".WEBP"
        };
        for(String str : imgstr) {
            if(imgUrl.contains(str)) {
               return true;
            }
        }
        return false;
    }

    /**
     * 记录集合收藏
     */
    private void collect() {
        int currentIndex = pager.getCurrentItem();
        if (data != null && data.size() > currentIndex) {
            RecordSetBean recordSetBean = data.get(currentIndex);
            if (recordSetBean != null) {
                if (isArticleType(recordSetBean.getType())) {
                    if (String.valueOf(mAdaper.getUid(pager.getCurrentItem())).equals(String.valueOf(Login.getLoginId(this)))) {
                        ToastUtils.instance().showTextToast(this, R.string.article_unable_collect);
                        return;
                    }
                    boolean isChecked = !mMenuCollect.isCollected();
                    CommonUtils.handleCollect(this, mMenuCollect, isChecked, recordSetBean.getId(), String.valueOf(recordSetBean.getType()), getSupportFragmentManager(), true, 1, getTagId(recordSetBean.getTagid()), true);
                    recordSetBean.setCollected(isChecked ? 1 : 0);
                } else {
                    if (recordSetBean.getUid().equals(String.valueOf(Login.getLoginId(this)))) {
                        ToastUtils.instance().showTextToast(this, R.string.record_set_unable_collect);
                        return;
                    }
                    boolean isChecked = !mMenuCollect.isCollected();
                    CommonUtils.handleCollect(this, mMenuCollect, isChecked, id, String.valueOf(type), getSupportFragmentManager(), false, 1, getTagId(recordSetBean.getTagid()), false);
                    recordSetBean.setCollected(isChecked ? 1 : 0);
                    isCollect = isChecked;
                }
                AppUtil.startUnImportTask(new Runnable() {
                    @Override
                    public void run() {
                        CollectionUtil.submitCollect(VivaApplication.context);
                    }
                });
            }
        }


    }

    /**
     * Article id used by the comment panel and comment count. setViewGone sets it on each article
     * page.
     */
    private String commentArticleId;

    /**
     * Codes 200 and 220 carry an added article, to the page callback or to addAricle, and they
     * save the current page for the refresh. Code 210 only shows a toast. resultCode 100 returns
     * contacts chosen for a mention.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if((requestCode == 200 || requestCode == 220) && data != null) {
                Article article = (Article) data.getSerializableExtra("article");
                if(requestCode == 200 && articleInterface != null) {
                    articleInterface.addArticle(article);
                } else if(requestCode == 220) {
                    addAricle(id, article);
                }
                pageIndex = pager.getCurrentItem();
            }

            if(requestCode == 210) {
                ToastUtils.instance().showTextToast(this, R.string.topic_tuijian);
            }
        } else if (resultCode == 100) {
            if (data != null) {
                Serializable serializable = data.getSerializableExtra("selected_contacts");
                List<ContactsInfo> list = null;
                if (serializable != null) {
                    list = (List<ContactsInfo>) serializable;
                }
                if (fragment != null) {
                    fragment.setCommentText(list);
                }
            }
        }
    }


    /**
     * Landscape enters video full screen and hides the chrome. Portrait restores it with a 46 dp
     * bottom margin for the menu bar, which is toggled rather than forced visible.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前为横屏， 在此处添加额外的处理代码
            VideoHelper.isDetailPageFullScreen = true;
            VideoHelper.hideSystemUi(this, null);
            container.setVisibility(View.GONE);
            menuBar.setVisibility(View.GONE);
            catalogButton.setVisibility(View.GONE);
            pageNum.setVisibility(View.GONE);
            setMargins(pager, 0, 0, 0, 0);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 当前为竖屏， 在此处添加额外的处理代码
            VideoHelper.isDetailPageFullScreen = false;
            container.setVisibility(View.GONE);
            catalogButton.setVisibility(View.VISIBLE);
            pageNum.setVisibility(View.VISIBLE);
            showOrHideMenuBar();
            setMargins(pager, 0, 0, 0, AndroidUtil.dip2px(RecordSetActivity.this, 46));
        }
    }

    /**
     * For the current comment article, isAdd adds the normalised count and otherwise replaces it;
     * the result is shown and cached in map. Counts for other ids are cached raw.
     */
    public void setCommentCount(String fsId, int add, boolean isAdd) {
        if (mMenuCount != null) {
            if(!StringUtil.isEmpty(fsId) && fsId.equals(this.commentArticleId)) {
                if(isAdd) {
                    countn += CommonUtils.getCount(add);
                } else {
                    countn = CommonUtils.getCount(add);
                }
                mMenuCount.setText(getResources().getString(R.string.menu_bar_comment_count) + " " + countn);
                map.put(fsId, countn);
            } else {
                map.put(fsId, add);
            }

        }
    }



    /**
     * Lets a page receive the article returned for request code 200.
     */
    public void setArticleInterface(addArticleInterface articleInterface) {
        this.articleInterface = articleInterface;
    }

    /**
     * 添加文章到专辑
     * @param id
     * @param article
     */
    public void addAricle(final String id, final Article article) {
        if(disposables == null) {
            disposables = new CompositeDisposable();
        }

        if(article == null || StringUtil.isEmpty(id)) {
            ToastUtils.instance().showTextToast(this, R.string.add_fail);
            return;
        }
        disposables.add(Observable.just(article).map(new Function<Article, Result>() {
            @Override
            public Result apply(@NonNull Article article) throws Exception {
                Result result = null;
                if(article.getList() != null) {
                    final ArrayList<Article> articles = article.getList();
                    String[] articleids = new String[articles.size()];
                    for(int i = 0; i < articles.size(); i++) {
                        Article ar = articles.get(i);
                        if(ar != null) {
                            articleids[i] = ar.getId();
                        }
                    }
                    result = new HttpHelper().articleToAlbumSet(RecordSetActivity.this.id, articleids);
                }
                return result;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(@NonNull Result result) {
                        if(result != null) {
                            if(result.getCode() == 0) {
                                ToastUtils.instance().showTextToast(R.string.add_to_album_set_success);
                                refresh();
                            } else {
                                ToastUtils.instance().showTextToast(R.string.add_fail);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils.instance().showTextToast(R.string.add_fail);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * dialogtype 1 deletes the set on the server, posts the result event, sends a pingback and
     * finishes on success. dialogtype 0 leaves edit mode, pops the edit fragment and shows the
     * menu bar. A failed delete request is ignored.
     */
    public void dialogBack(final int dialogtype) {
        RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1
                , getResources().getString(dialogtype == 1 ? R.string.record_set_delete_record : R.string.record_set_exit_save), null, new RecordSetDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(AlbumSet albumSet) {
                        if (dialogtype == 1) {
                            //dialogtype0:返回后不删除更改内容  dialogtype1：取消返回并删除更改内容
                            disposables.add(Observable.just(id)
                                    .map(new Function<String, Result>() {
                                        @Override
                                        public Result apply(@NonNull String s) throws Exception {
                                            return new HttpHelper().deleteCreateRecord(RecordSetActivity.this.id);
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableObserver<Result>() {
                                        @Override
                                        public void onNext(@NonNull Result result) {
                                            if (null != result && result.getCode() == 0) {
                                                EventBus.getDefault().post(new VivaApplicationEvent<>(10006, "SUCCESS", id));
                                                ToastUtils.instance().showTextToast(RecordSetActivity.this, R.string.record_set_delete);
                                                finish();
                                            } else {
                                                EventBus.getDefault().post(new VivaApplicationEvent<>(10007));
                                            }
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    })
                            );
                            PingBackBean pingBackBean = new PingBackBean("10015004", "10014", "10015", "10003");
                            PingBackExtra extra = new PingBackExtra();
                            extra.setMap("e1002", id);
                            pingBackBean.setJsonBeanExtra(extra);
                            PingBackUtil.JsonToString(pingBackBean, RecordSetActivity.this);
                            isEdittextModel = false;
                        } else {
                            //返回后不删除更改内容
                            isEdittextModel = false;
                            AppUtil.back(getSupportFragmentManager());
                            menuBar.setVisibility(View.VISIBLE);
                            editFragment = null;
                        }
                    }
                });
    }

    /**
     * After confirmation the edit page runs its own delete script. Nothing happens without an edit
     * page.
     */
    public void deleteArticleDialogBack() {
        RecordSetDialog.newInstance().showView(getSupportFragmentManager(), RecordSetDialog.DELETE_ARTICLE_DIALOG, getResources().getString(R.string.record_set_delete_article), null, new RecordSetDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(AlbumSet albumSet) {
                if (editFragment != null) {
                    editFragment.deleteArticleJs();
                }
            }
        });
    }

    public String getJumpArticleId() {
        return jumpArticleId;
    }

    public void setJumpArticleId(String jumpArticleId) {
        this.jumpArticleId = jumpArticleId;
    }

    /**
     * 书签
     */
    private void setJumpValue(int index) {
        if(index > 0 && data != null && data.size() > index) {
            RecordSetBean recordSetBean = data.get(index);
            if(recordSetBean != null && isArticleType(recordSetBean.getType())) {
                jumpArticleId = recordSetBean.getId();
                mAdaper.loadReadId(ARTICLE, jumpArticleId);
                SharedPreferencesUtil.setBookmark(this,
                        DAOFactory.getUserDAO().getUser(Login.getLoginId(this)).getId(),
                        id ,index);
                currentItemIndex = index;
            }
        }
    }
    /**
     * 为空时使用默认的tid
     * @param tid
     * @return
     */
    public String getTagId(String tid) {
        if (StringUtil.isEmpty(tid)) {
            if (StringUtil.isEmpty(tagId)) {
                tid = ARTICLE_TAGID;
            } else {
                tid = tagId;
            }
        }
        return tid;
    }

    /**
     * True only when the current page is the cover, catalog or back cover. It is false before data
     * loads.
     */
    public boolean showTaskDaiLog() {
        if(pager != null && data != null && data.size() > pager.getCurrentItem()) {
            RecordSetBean recordSetBean = data.get(pager.getCurrentItem());
            return !isArticleType(recordSetBean.getType());
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context. Each invoke
     * variant fills the extras that initData reads.
     */
    public static void invoke(Context cxt, String id, int type, boolean isCreat) {
        Intent intent = new Intent(cxt, RecordSetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("iscreat", isCreat);
        cxt.startActivity(intent);
    }

    /**
     * Opens the set at articleId. With fromH5 set, a missing article keeps the default page
     * instead of redirecting.
     */
    public static void invoke(Context cxt, String id, int type, String articleId, boolean fromH5) {
        Intent intent = new Intent(cxt, RecordSetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("articleId", articleId);
        intent.putExtra("fromH5", fromH5);
        cxt.startActivity(intent);
    }

    /**
     * TopicItem launch. initData reads type, id and articleId from the item according to its
     * action.
     */
    public static void invoke(Context cxt, TopicItem item, String blockId) {
        Intent intent = new Intent(cxt, RecordSetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topicitem", item);
        intent.putExtra("blockid", blockId);
        cxt.startActivity(intent);
    }

    /**
     * Same extras as the first invoke, returned to the caller instead of started.
     */
    public static Intent getInvokeIntent(Context cxt, String id, int type){
        Intent intent = new Intent(cxt, RecordSetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Any type other than the three fixed page types counts as an article, including unknown
     * values.
     */
    public static boolean isArticleType(int type) {
        return !(type == CATALOG || type == COVER || type == BACKCOVER);
    }


    /**
     * On "share_ani_action" while an article page is current, the reward labels are set to "+3".
     * showAnim may then overwrite them with "+1" if the read flag is still raised.
     */
    public class RecordimationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(data == null || pager == null) {
                return;
            }
            RecordSetBean bean = data.get(pager.getCurrentItem());
            if("share_ani_action".equals(intent.getAction()) && bean != null && isArticleType(bean.getType())) {
                mGoldNum.setText("+3");
                mExpNum.setText("+3");
                showAnim(CommonUtils.CommonAction.common_share);
            }
        }
    }

    /**
     * Uploads the compressed picture bytes with their index. The result comes back through
     * getOnHttpCallback.
     */
    @Override
    public void onCompressCompleted(final byte[] bytes, int index) {
        PicChooseUtil.uploadPic(RecordSetActivity.this, bytes, index, getOnHttpCallback());
    }

    /**
     * 网络请求回调
     *
     * @return
     */
    private VivaHttpRequest.OnHttpCallback getOnHttpCallback() {
        return new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse httpResponse) {
                if (httpResponse.getResponseCode() == 200) {
                    byte[] bytes = httpResponse.getBytes();
                    if (bytes != null && bytes.length > 0) {
                        String result = new String(bytes);
                        try {
                            JSONObject o = new JSONObject(result);
                            if ("0".equals(o.getString("code"))) {
                                JSONArray data = o.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    String url = data.getString(i);
                                    Log.w("TAG", "给h5传的url：" + url);
                                    if (editFragment != null) {
                                        editFragment.onReceiveUrl(url);
                                        hideLoading();
                                    }
                                }
                                PicChooseUtil.deletePicTempFile();
                            } else {
                                hideLoading();
                                PicChooseUtil.showTipMessage(RecordSetActivity.this, R.string.record_set_upload_failed);
                            }
                        } catch (JSONException e) {
                            hideLoading();
                            PicChooseUtil.showTipMessage(RecordSetActivity.this, R.string.record_set_upload_failed);
                            e.printStackTrace();
                        }
                    } else {
                        hideLoading();
                        PicChooseUtil.showTipMessage(RecordSetActivity.this, R.string.record_set_upload_failed);

                    }
                } else {
                    hideLoading();
                    PicChooseUtil.showTipMessage(RecordSetActivity.this, R.string.record_set_upload_failed);
                }
            }
        };
    }


    /**
     * 如果上传失败隐藏加载活动
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editFragment != null) {
                    editFragment.hideLoading();
                }
            }
        });
    }

    /**
     * 视频全屏时拦截滑动事件
     *
     * @param e
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (VideoHelper.isDetailPageFullScreen) {
                return true;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * EventBus delivers on the posting thread by default, and this handler changes views, so
     * events are expected from the main thread.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        int eventId = event.getEventId();
        switch (eventId) {
            case 10020:
                // The local data shadows the bean list, which is why the list is reached through
                // this.data.
                Object data = event.getData();
                if (data != null && data instanceof EventData) {
                    EventData eventData = (EventData) data;
                    // 记录集处理关注全部点击
                    if (this.data != null) {
                        int currentIndex = pager.getCurrentItem();
                        if (currentIndex < this.data.size()) {
                            RecordSetBean bean = this.data.get(currentIndex);

                            // lastUid is overwritten with the current page's author even when the
                            // event's uid does not match.
                            lastUid = bean.getUid();
                            if (lastUid.equals(String.valueOf(eventData.getUid()))) {
                                // For type 2, the order icon follows the event. For article pages,
                                // a new follow asks the page to show follow-all. Either way the
                                // bean's subscribed flag is updated.
                                if (type == 2) {
                                    isOrder = eventData.getIsSubscribed();
                                    menu_order.setBackgroundResource(isOrder ? R.drawable.mag_brand_sub : R.drawable.mag_brand_unsub);
                                }
                                if (isArticleType(bean.getType()) && eventData.getIsSubscribed()) {
                                    //刷新关注全部
                                    mAdaper.loadAPPtoH5_followAll(currentIndex);
                                }
                                bean.setSubscribed(eventData.getIsSubscribed() ? 1 : 0);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
