/*
 * Shows one page of an article in a WebView, with optional extra sections below it in a scroll
 * view: related items, a heat counter and button, share buttons and a short comment preview.
 * Arguments from newInstance are read in onCreate. onCreateView then builds the views and hides or
 * shows sections according to readline, page number and type. The host later passes the page URL
 * to onLoadFinished, which appends font size, view mode and background color before loading it.
 * Text size and background broadcasts, the video calls and the background callback reach the page
 * as javascript: URLs posted on mVplayerHandler, and mContentState records load progress for
 * getContentState. Heat comes from the ad view's press: a Timer raises hotCount every 50 ms, and
 * on release showAnimation adds the count to the article meta and sends it to the server in a
 * HeatTask.
 */
package viva.ch.magazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.ch.R;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.VPlayerActivity;
import viva.ch.activity.WebActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.article.CommentAdapter;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.article.ArticleSettingFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.article.ArticleMoreMetaInterface;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.article.GalleryMeta;
import viva.ch.meta.article.NewsMeta;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.StringUtil;
import viva.ch.widget.CustomScrollView;
import viva.ch.widget.CustomWebView;
import viva.ch.widget.HeatButton;
import viva.ch.widget.HeatNumberView;

/**
 * The fragment implements the scroll, click, item-click, background and Handler callbacks itself,
 * so views and the settings fragment can register it directly. Because handleMessage returns
 * false, messages sent to mVplayerHandler, which is also handed to the heat button, get no
 * handling here.
 */
public class VPlayerPageFragment extends VPlayerBaseFragment implements OnPageLoadFinishedListener,View.OnClickListener,ArticleSettingFragment.OnBackGroundChangedListener,CustomScrollView.OnScrollChangedListener,AdapterView.OnItemClickListener,Handler.Callback{
    private static final String TAG ="viva.ch.magazine.VPlayerPageFragment";
    /**
     * Null when the host activity is not a VPlayerActivity, and cleared again in onDetach, so
     * every use checks for null first.
     */
    private VPlayerActivity vplayerActivity;
    private LinearLayout mRelative_Mag_Linearlayout;
    private LinearLayout mRelative_Mag_Linear;
    private LinearLayout mPopularize_Container;
    private CustomWebView mWebView;
    private ViewGroup mProgressBarContainer;
    private View mLayout;
    /**
     * Set in onAttach only when the host implements ChangerPage; the up and down buttons do
     * nothing while it is null.
     */
    private ChangerPage changer;
    /**
     * Host bridge exposed to page scripts as "Android" on API 17 and later; WebClient also calls
     * it for the js-actionPopPictures and js-linkArticle URLs.
     */
    private JsInterface mJsInterface;
    private WebSettings settings;
    /**
     * Counts the ticks of the current long-press timer; the task cancels its own timer once this
     * passes 99, so one press runs at most 100 ticks.
     */
    private int limit;
    /**
     * True once addSdkHeatView has placed an ad heat view; while it is true, setHotNum plays no
     * sound.
     */
    private boolean isAdShow;
    private boolean isFromZQ;
    /**
     * Set when an ad view reports a popup; while true, showAnimation shows no heat toast and
     * discards the activity's task tip. It is cleared at the end of every heat animation.
     */
    private boolean isAdPopViewShow;
    private RelativeLayout scrollContentView;
    private TextsizeChangedReceiver mTextsizeChangedReceiver;
    private BackgroundChangedReceiver mBackgroundChangedReceiver;
    /**
     * These action strings must match the ones the senders broadcast through LocalBroadcastManager
     * exactly, or the receivers never fire.
     */
    private IntentFilter mStatusIntentFilter = new IntentFilter("broadcast.action.textsize.changed");
    private IntentFilter mBackgroundIntentFilter = new IntentFilter("broadcast.action.backgroud.changed");
    /**
     * Starts at 9 and is replaced by the configured default in onLoadFinished or by the text-size
     * broadcast; it reaches the page through the URL and through setFontSize.
     */
    private int fontSize = 9;
    private String mArticleId;
    private String mArticleType;
    private ArticleMoreMetaInterface mArticleMoreMeta;
    private boolean mReadLine;
    /**
     * Load state returned by getContentState: 1 before loading, 3 after an empty URL or a WebView
     * error, 4 after onPageFinished.
     */
    private int mContentState = 1;
    /**
     * Page index from the arguments, -1 when there are none. Page 0 hides the extra sections and
     * page 1 stretches the WebView. In readline mode a value above 0 picks the article at index
     * mPageNum-1 for the comment request.
     */
    private int mPageNum = -1;
    private int mPosition = 0;
    /**
     * Together with mPosition this disables the down button on the last page: mPosition 4 with
     * mPageCount 5 is the last index.
     */
    private int mPageCount = 0;
    /**
     * Page type from the arguments: 1 disables the up button, 4 makes the WebView fill its parent,
     * and 7 hides the extra sections in readline mode.
     */
    private int mType = 0;
    private CustomScrollView mScrollview;
    /**
     * Hot value shown when the page becomes visible, clamped at 0; mBaseHot is the logged-in
     * user's default hot count handed to the heat button with it.
     */
    private int mHot;
    private int mBaseHot;
    private LinearLayout mVplayerLinearlayout;
    private LinearLayout mVplayerCon_Linear_New;
    private LinearLayout bottom_left_share;
    private LinearLayout bottom_center_share;
    private LinearLayout bottom_right_share;
    private RelativeLayout mLabel_Relative_Realtivealyout;
    private ViewGroup mVplayerRelativeContainer;
    private RelativeLayout mHeat_Container;
    private Handler mVplayerHandler;
    private HeatButton mVplayerHeatButton;
    private HeatNumberView mVplayerHeatLabel;
    private LinearLayout mSource_Uri_Container_Mag;
    /**
     * Set in onStart and onDestroyView respectively.
     */
    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;
    private RelativeLayout rlHeatContainer;
    private Toast toast;
    private TextView toastNum,toastNumD;
    /**
     * Amount of the last heat, stored by heat() and read by HeatTask on its worker thread.
     */
    private int numCount;
    private long lastShowTime;
    /**
     * Only one press timer runs at a time; longClickStart and longClickEnd cancel and clear it.
     */
    private Timer mAdTimer;
    private TimerTask mAdTask;
    /** 现在当前页面评论条数 */
    private CommentListNewModel listNewModel;
    /**
     * Total comment count from the last successful comment response, 0 until then; read through
     * getTotalComment.
     */
    private int mTotalComents;
    /**
     * Once true, the heat entry animation in onScrollChangedT never runs again for this fragment
     * instance.
     */
    boolean hasAnimated;
    private boolean taskTipShow=false;
    /**
     * indexScreen lets only the first scroll event force inScreen to false, so a heat label
     * already on screen still animates on that first scroll.
     */
    boolean inScreen = true;
    int indexScreen = 0;

    private ExpandableListView commentListView;
    private LinearLayout llCommentContainer;

    /**
     * 0 until the first heat toast has been shown, then 1; showAnimation uses it to choose which
     * toast image to show.
     */
    private int toastStage;
    /**
     * Inflater and toast view are created lazily once and reused for every later heat toast.
     */
    LayoutInflater toastInflater;
    View toastView;
    private CommentAdapter mCommentAdapter;
    @Override
    public void onBackGroundChange(int state) {
        if(mWebView!=null&&mVplayerHandler!=null) {
            final String color=CommonUtils.getArticleThemeBackGroundColor(getActivity());
            mVplayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:changeBackground('"+color+"')");
                }
            });
            mVplayerLinearlayout.setBackgroundColor(Color.parseColor(color));
            scrollContentView.setBackgroundColor(Color.parseColor(color));
        }
    }
    @Override
    public int getContentState() {
        return mContentState;
    }
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        onScrollChangedT(l, t, oldl, oldt);
    }
    @Override
    public void onTouchScrollChanged(int l, int t, int oldl, int oldt) {}
    /**
     * All arguments travel in the Bundle so the platform can re-create the fragment with them;
     * putSerializable needs the meta type to be Serializable. A null articleMeta makes
     * onCreateView skip the related list, the touch routing and the sound pool.
     */
    public static VPlayerPageFragment newInstance(int pageNum, int pageCount, int pageType,
                                                  boolean readline,ArticleMoreMetaInterface articleMeta,int position,boolean isFromZQ) {
        VPlayerPageFragment fragment = new VPlayerPageFragment();
        Bundle args = new Bundle();

        args.putSerializable("vplayerRelativeMeta", articleMeta);
        args.putInt("pageNum", pageNum);
        args.putInt("pageCount", pageCount);
        args.putInt("pageType", pageType);
        args.putBoolean("readline", readline);
        args.putInt("position", position);
        args.putBoolean("isFromZQ", isFromZQ);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            changer = (ChangerPage) activity;
        } catch (ClassCastException e) {
            changer = null;
        }
        try {
            mJsInterface = (JsInterface)activity;
        } catch (ClassCastException e) {
            mJsInterface = null;
        }
        try {
            vplayerActivity = (VPlayerActivity)activity;
        } catch (Exception e) {
        }
    }
    private long getTimeDuration() {
        long timeDuration = pageLeaveTimeMillis - pageEnterTimeMillis;
        if (timeDuration < 0) {
            timeDuration = 0;
        }
        return timeDuration;
    }
    @Override
    public void onDetach() {
        // Drops the host references so no later callback reaches an activity this fragment has
        // left.
        super.onDetach();
        mJsInterface = null;
        changer = null;
        vplayerActivity =null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to -1 for the page number, 0 for count, type and position, and
        // false for the flags; a missing meta stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPageNum = bundle.getInt("pageNum", -1);
            mPageCount = bundle.getInt("pageCount", 0);
            mType = bundle.getInt("pageType");
            mPosition = bundle.getInt("position", 0);
            mReadLine=bundle.getBoolean("readline");
            mArticleMoreMeta= (ArticleMoreMetaInterface) bundle.getSerializable("vplayerRelativeMeta");
            isFromZQ = bundle.getBoolean("isFromZQ");
        }
        mTextsizeChangedReceiver = new TextsizeChangedReceiver();
        mBackgroundChangedReceiver = new BackgroundChangedReceiver();
        // The receivers are registered in onCreate and unregistered in onDestroy, so they outlive
        // the view; each checks mWebView or the handler before touching it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTextsizeChangedReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBackgroundChangedReceiver, mBackgroundIntentFilter);
        /** 首先初始化 显示默认评论条数 */
        mTotalComents=0;
        // Created empty so getListNewModel returns a model, not null, before the comment request
        // has filled it.
        listNewModel = new CommentListNewModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTextsizeChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBackgroundChangedReceiver);
        if(mVplayerHandler!=null){
            // Removes every runnable still queued on the handler so none runs on views after the
            // fragment is destroyed.
            mVplayerHandler.removeCallbacksAndMessages(null);
        }
    }

    private SoundPool sp;//声明一个SoundPool
    /**
     * Sound id returned by SoundPool.load; getMusic (further down) is the stream id returned by
     * play, which pause and resume need.
     */
    private int music;//定义一个整型用load（）；来设置suondID
    /**
     * Empty as set here, so onCreateView loads the bundled raw sound; a non-empty value would be
     * loaded as a file path instead.
     */
    private String musicPath="";
    private boolean isADImage=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the pager that hosts this fragment adds it.
        mLayout = inflater.inflate(R.layout.fragment_vplayer_page_new,container,false);
        // The Handler binds to the looper of the thread that runs onCreateView, so runnables
        // posted from the Timer thread or the receivers run there.
        mVplayerHandler=new Handler(this);
        mWebView = (CustomWebView)mLayout.findViewById(R.id.page_webview);
        mProgressBarContainer = (ViewGroup)mLayout.findViewById(R.id.progress_container);
        scrollContentView=(RelativeLayout)mLayout.findViewById(R.id.vp_page_scrollview_content);
        mScrollview= (CustomScrollView) mLayout.findViewById(R.id.vplayer_scroll_view);
        mScrollview.setOnScrollChangedListener(this);
        // initWebView reads vplayerActivity and mJsInterface from onAttach, and initBottomView
        // must find the views before the visibility code below uses them.
        initWebView();
        initBottomView();
        // Type 1 pages cannot go up; for other types the down button is disabled only on the last
        // position.
        if (mType == 1) {
            mLayout.findViewById(R.id.vplayer_up).setEnabled(false);
        } else {
            if (mPosition == mPageCount - 1) {
                mLayout.findViewById(R.id.vplayer_down).setEnabled(false);
            }
        }
        // With readline set, page 0 or type 7 hides every extra section, and page 1 or type 4
        // stretches the WebView; without readline every section is hidden in all cases.
        if(mReadLine){
            // Hides all optional blocks under the WebView, including the split line.
            if(mPageNum==0||mType==7){
                mPopularize_Container.setVisibility(View.GONE);
                mRelative_Mag_Linear.setVisibility(View.GONE);
                mRelative_Mag_Linearlayout.setVisibility(View.GONE);
                mSource_Uri_Container_Mag.setVisibility(View.GONE);
                mVplayerCon_Linear_New.setVisibility(View.GONE);
                mVplayerRelativeContainer.setVisibility(View.GONE);
                mHeat_Container.setVisibility(View.GONE);
                mLabel_Relative_Realtivealyout.setVisibility(View.GONE);
                mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
            }
            if(mPageNum==1||mType==4){
                // Replacing the params drops any rules the layout file set on the WebView and
                // makes it match its parent in both directions.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                    , RelativeLayout.LayoutParams.MATCH_PARENT);
                mWebView.setLayoutParams(layoutParams);
            }
        }else{
            mPopularize_Container.setVisibility(View.GONE);
            mRelative_Mag_Linear.setVisibility(View.GONE);
            mRelative_Mag_Linearlayout.setVisibility(View.GONE);
            mSource_Uri_Container_Mag.setVisibility(View.GONE);
            mVplayerCon_Linear_New.setVisibility(View.GONE);
            mVplayerRelativeContainer.setVisibility(View.GONE);
            mHeat_Container.setVisibility(View.GONE);
            mLabel_Relative_Realtivealyout.setVisibility(View.GONE);
            mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
            if(mPageNum==1||mType==4){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , RelativeLayout.LayoutParams.MATCH_PARENT);
                mWebView.setLayoutParams(layoutParams);
            }
        }

        //初始化定义
        DisplayMetrics metric = getResources().getDisplayMetrics();
        // Pixel height of the top banner divided by (density - 0.5) gives the page's top padding:
        // 150 px at density 3 becomes 150 / 2.5 = 60, applied as body padding in onPageFinished.
        topWebViewContentTop = getResources().getDimensionPixelSize(R.dimen.top_ad_baner_height);
        topWebViewContentTop= (int) (topWebViewContentTop/(metric.density-0.5));
        // Only pages with article meta get the related list, touch routing to the activity and the
        // heat sound.
        if(mArticleMoreMeta!=null){
            showRelative(true);
            if(vplayerActivity !=null){
                // Touches on the related list, the root layout and the heat button go to the
                // activity's touch listener.
                mVplayerRelativeContainer.setOnTouchListener(vplayerActivity);
                mLayout.setOnTouchListener(vplayerActivity);
                mVplayerHeatButton.setOnTouchListener(vplayerActivity);
            }
            //区分版本音效
            if (AppUtil.hasLollipop()) {
                // API 21 and later build the pool from AudioAttributes on the system stream; older
                // versions use the deprecated constructor with the same stream and two streams.
                SoundPool.Builder builder=new SoundPool.Builder();
                builder.setMaxStreams(2);//设置这个音池能容纳的音频个数
                AudioAttributes.Builder attr=new AudioAttributes.Builder();//设置音频的属性
                attr.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
                builder.setAudioAttributes(attr.build());
                sp=builder.build();
            } else {
                sp = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);//实例化
            }
            if(TextUtils.isEmpty(musicPath)){
                music = sp.load(getActivity(), R.raw.hott, 1); //加载音频并且设置优先级
            }else{
                music=sp.load(musicPath,1);
            }
        }

        // Both start as null and are set only for readline pages above 0 hosted by
        // VPlayerActivity; HttpTask sends no request while mArticleId is null.
        mArticleId=null;
        mArticleType=null;
        if(mReadLine&&getActivity()!=null&&getActivity() instanceof VPlayerActivity){
            if(mPageNum>0){
                // Page numbers are shifted by one into the activity's article list: page 3 asks
                // for getArticleId(2).
                mArticleId=((VPlayerActivity) getActivity()).getArticleId(mPageNum-1);
                mArticleType=((VPlayerActivity)getActivity()).getArticleType();
                AppUtil.startTask(new HttpTask(), new Void[]{});
            }
        }
        // Runs last because it needs rlHeatContainer and mVplayerHeatButton from initBottomView.
        addSdkHeatView();
        return mLayout;
    }
    @Override
    public void onPause() {
        // Cancels any heat toast and pauses the looping heat sound so neither continues while the
        // page is paused.
        if(toast!=null) {
            toast.cancel();
            toast=null;
        }
        if (sp != null) {
            pauseMusic();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // isComeOne stays true until setUserVisibleHint(true) has set these values, so the first
        // resume fills the heat button and label itself, with negative hot values shown as 0.
        if(isComeOne&&mArticleMoreMeta!=null){
            int hot=mArticleMoreMeta.getHot();
            hot=hot<0?0:hot;
            int defHotCount= DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
            mVplayerHeatButton.setHot(hot,defHotCount);
            mVplayerHeatLabel.setTotalNumber(hot);
        }
        // Readline pages ask the activity to refresh its comment count and list, and redraw the
        // local comment preview if it was built.
        if(mReadLine){
            if(getActivity()!=null){
                ((VPlayerActivity)getActivity()).setCommentCount();
                ((VPlayerActivity)getActivity()).setCommentListNewModel();
            }
            if (mCommentAdapter !=null){
                mCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start of the dwell time, paired with pageLeaveTimeMillis set in onDestroyView.
        pageEnterTimeMillis = System.currentTimeMillis();
    }
    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JavaScript is needed because the page runs video control, background, font and padding
        // functions called through javascript: URLs.
        settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Only page 0 of an old magazine gets a wide viewport and a fixed initial scale chosen by
        // screen density: 3 gives 225, 1.5, 2.5 and 4 give 100, and 2 gives 100. Two device models
        // checked through Build.MODEL override this with 175 and 150.
        if(vplayerActivity!=null&&vplayerActivity.isOldMagazine() && mPageNum == 0){
            settings.setUseWideViewPort(true);

            if (VivaApplication.config.getDensity() == 2.5 || VivaApplication.config.getDensity() == 4 || VivaApplication.config.getDensity() == 1.5) {
                if(Build.MODEL.equals("vivo Xplay3S")){
                    mWebView.setInitialScale(175);
                }else{
                    mWebView.setInitialScale(100);
                }
            }else if (VivaApplication.config.getDensity() == 3) {
                mWebView.setInitialScale(225);
            }else if(VivaApplication.config.getDensity() == 2){
                if(Build.MODEL.equals("LG-D855")){
                    mWebView.setInitialScale(150);
                }else{
                    mWebView.setInitialScale(100);
                }
            }
        }
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // A transparent WebView lets the themed container color show behind the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The WebViewClient handles navigation and load state, and chromeClient handles progress
        // and fullscreen video.
        mWebView.setWebViewClient(new WebClient());
        mWebView.setWebChromeClient(chromeClient);
        // On API 17 and later the bridge is added as "Android"; older versions get the URL-based
        // popArticleImage and linkArticle functions injected in onProgressChanged instead.
        if (Build.VERSION.SDK_INT >= 17 && mJsInterface != null) {
            mWebView.addJavascriptInterface(mJsInterface, "Android");
        }
        // Removes three interface names that older system WebViews register on their own, so page
        // scripts cannot reach them.
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * Top padding for the page body in CSS pixels, computed in onCreateView and applied in
     * onPageFinished.
     */
    private int topWebViewContentTop=0;
    /**
     * Looks up every view this fragment later shows or hides and wires the click targets; it must
     * run after mVplayerHandler exists, since the heat button receives it.
     */
    private void initBottomView(){
        mVplayerHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
        mVplayerHeatButton = (HeatButton) mLayout.findViewById(R.id.button_heat);
        mVplayerLinearlayout=(LinearLayout)mLayout.findViewById(R.id.articlemore_background);
        mVplayerCon_Linear_New=(LinearLayout)mLayout.findViewById(R.id.label_relative_linear);
        mPopularize_Container=(LinearLayout)mLayout.findViewById(R.id.popularize_container);
        mRelative_Mag_Linear=(LinearLayout)mLayout.findViewById(R.id.relative_mag_linear);
        mRelative_Mag_Linearlayout=(LinearLayout)mLayout.findViewById(R.id.relative_mag_linearlayout);
        mSource_Uri_Container_Mag=(LinearLayout)mLayout.findViewById(R.id.source_uri_container_mag);
        bottom_left_share=(LinearLayout)mLayout.findViewById(R.id.bottom_left_share);
        bottom_center_share=(LinearLayout)mLayout.findViewById(R.id.bottom_center_share);
        bottom_right_share=(LinearLayout)mLayout.findViewById(R.id.bottom_right_share);
        mLabel_Relative_Realtivealyout=(RelativeLayout) mLayout.findViewById(R.id.label_relative_realtivealyout);
        mVplayerRelativeContainer=(ViewGroup)mLayout.findViewById(R.id.relative_list_container);
        mHeat_Container=(RelativeLayout)mLayout.findViewById(R.id.heat_container);
        toastNum=(TextView) mLayout.findViewById(R.id.label_heat_degree_textview);
        toastNumD=(TextView) mLayout.findViewById(R.id.label_heat_degree_textview_da);
        rlHeatContainer=(RelativeLayout)mLayout.findViewById(R.id.image_ad);
        llCommentContainer=(LinearLayout)mLayout.findViewById(R.id.article_comment_container_ll);
        commentListView=(ExpandableListView)mLayout.findViewById(R.id.article_comment_list_lv);

        int margin1=AndroidUtil.dip2px(getActivity(),94);
        int sharSize1= AndroidUtil.dip2px(getActivity(),34);
        bottom_left_share.setOnClickListener(this);
        bottom_center_share.setOnClickListener(this);
        bottom_right_share.setOnClickListener(this);
        mVplayerLinearlayout.setOnClickListener(this);
        mVplayerHeatButton.setOnClickListener(this);
        // The shared source container is hidden and the player-specific one shown in its place.
        mLayout.findViewById(R.id.source_uri_container).setVisibility(View.GONE);
        mLayout.findViewById(R.id.vplayer_source_uri_container).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.vplayer_up).setOnClickListener(this);
        mLayout.findViewById(R.id.vplayer_down).setOnClickListener(this);

        mVplayerHeatButton.setHandler(mVplayerHandler);
    }
    /**
     * Posted to the handler so callers on any thread, such as shouldOverrideUrlLoading, can use
     * it. The null check sits inside the runnable because the view may be destroyed before it
     * runs; the page is told to stop all videos and then viewToBack.
     */
    public void pauseVideo() {
        if(mVplayerHandler!=null) {
            mVplayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView == null) {
                        return;
                    }
                    try {
                        mWebView.loadUrl("javascript:stopAllVideos();");
                        mWebView.loadUrl("javascript:viewToBack();");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Posts viewToFront to the page, with the same null check and posting as pauseVideo.
     */
    public void initVideo() {
        if(mVplayerHandler!=null) {
            mVplayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView == null) {
                        return;
                    }
                    try {
                        mWebView.loadUrl("javascript:viewToFront();");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Only sends videoIsPlaying to the page; nothing is returned here, so any answer has to come
     * back through the page's own channel.
     */
    public void isPause() {
        if(mVplayerHandler!=null) {
            mVplayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView == null) {
                        return;
                    }
                    try {
                        mWebView.loadUrl("javascript:videoIsPlaying();");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Back first closes a fullscreen video view if one is showing and consumes the key; otherwise
     * it returns false so the caller handles Back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chromeClient.canBack()) {
                chromeClient.goBack();
                return true;
            }
        }
        return false;
    }
    @Override
    public void onDestroyView() {
        // Loading about:blank before stopLoading ends page scripts and media; nulling mWebView
        // makes queued runnables, receivers and the WebViewClient skip their work.
        super.onDestroyView();
        mLayout = null;
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView = null;
        }
        if(toast!=null){
            toast.cancel();
            toast=null;
        }
        if (sp != null) {
            // Releases the pool's loaded sounds; setHotNum cannot play after this.
            sp.release();//不使用的时候释放SoundPool的资源
        }
        pageLeaveTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onLoadFinished(String url) {
        if(mWebView==null || getActivity()==null){
            return;
        }
        // An empty URL marks the page as failed (state 3) and leaves the WebView as it is.
        if (TextUtils.isEmpty(url)) {
            mContentState = 3;
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (!URLUtil.isNetworkUrl(url)) {
            builder.append("file://");
        }
        builder.append(url);
        fontSize = VivaApplication.config.getDefaultFontSize(getActivity() == null ? VivaApplication.getAppContext() : getActivity());
        builder.append("?setFontSize#" + fontSize).append("&setViewMode#0")
                .append("&changeBackground" + CommonUtils.getArticleThemeBackGroundColor(getActivity()));
        mWebView.loadUrl(builder.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vplayer_down:
                if ( changer != null) {
                    changer.CPage(2);
                    // After the host has switched page, the scroll view is moved to (10,10) 200 ms
                    // later, and only if this fragment's view still exists.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mScrollview != null) {
                                mScrollview.scrollTo(10, 10);
                            }
                        }
                    }, 200);
                }
                break;
            case R.id.vplayer_up:
                if (changer != null) {
                    changer.CPage(1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mScrollview != null) {
                                mScrollview.scrollTo(10, 10);
                            }
                        }
                    }, 200);
                }
                break;
            case R.id.bottom_left_share:
            case R.id.bottom_center_share:
            case R.id.bottom_right_share:
                // All three share buttons go to the activity with the clicked view id, which tells
                // it which button was used.
                if(getActivity()!=null&&getActivity() instanceof VPlayerActivity){
                    ((VPlayerActivity) getActivity()).intentToShare(true, v.getId());
                }
                break;
            // Related-news rows carry their NewsMeta as tag, set in showRelativeNews.
            case R.id.news_relative_item_container:
                NewsMeta newsItem = (NewsMeta)v.getTag();
                forwardArticle(newsItem);
                break;
        }
        pingback(v.getId());
    }
    /**
     * Sends a fixed event bean for the up or down button when the fragment is attached; other ids
     * send nothing.
     */
    private void pingback(int id){
        switch (id) {
            case R.id.vplayer_up:
                PingBackBean pingBackBean05 = new PingBackBean("011300010", "", "01129", "");
                if(getActivity() != null) {
                    PingBackUtil.JsonToString(pingBackBean05, getActivity());
                }

                break;
            case R.id.vplayer_down:
                PingBackBean pingBackBean06 = new PingBackBean("011300011", "", "01129", "");
                if(getActivity() != null) {
                    PingBackUtil.JsonToString(pingBackBean06, getActivity());
                }

                break;
        }
    }
    /**
     * Returns an empty string once the view is destroyed, never null.
     */
    public String getShareTitle(){
        if(mWebView!=null) {
            return mWebView.getTitle();
        }else{
            return "";
        }
    }
    public String getShareContent() {
    	return "";
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Every navigation is intercepted and true is returned in every case, so the WebView itself
     * never leaves the page.
     */
    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The tests run in order and match substrings anywhere in the URL, so any URL
            // containing "isplayer", "onpause" or "null" is swallowed, and "isplayer" also pauses
            // the videos.
            if(url.contains("isplayer")){
                pauseVideo();
                return true;
            }
            if(url.contains("onpause")){
                return true;
            }
            if(url.contains("null")){
                return true;
            }
            // The id is the text after the first "___": "js-actionPopPictures___12" passes "12" to
            // the bridge. The URL is swallowed even when the bridge is null.
            if (url.contains("js-actionPopPictures")) {
                String[] actionPopPictures = url.split("___");
                if (mJsInterface != null) {
                    mJsInterface.actionPopPictures(actionPopPictures[1]);
                }
                return true;
            }
            if (url.contains("js-linkArticle")) {
                String[] linkArticle = url.split("___");
                if (mJsInterface != null) {
                    mJsInterface.actionForwardPage(linkArticle[1]);
                }
                return true;
            }
            // A URL containing .3gp, .mp4 or .flv anywhere is opened through an ACTION_VIEW intent
            // for an external player; any other URL opens in WebActivity.
            int index = url.indexOf(".3gp");
            if(index == -1){
                index = url.indexOf(".mp4");
                if(index == -1){
                    index = url.indexOf(".flv");
                    if(index == -1){
                        WebActivity.invoke(view.getContext(), url, null);
                        return  true;
                    }
                }
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(isDetached() || mWebView == null) {
                return;
            }
            mContentState = 4;
            // Defines setPadding in the page and calls it at once; with topWebViewContentTop 60
            // the body gets padding-top 60px, leaving room for the top banner.
            view.loadUrl("javascript:function setPadding(y){document.body.style.paddingTop=y+'px'}");

            view.loadUrl("javascript:setPadding(" + topWebViewContentTop + ");");
            // Runs the page's switchVideo function after every load.
            view.loadUrl("javascript:switchVideo();");
            if(mWebView!=null) {
                String color=CommonUtils.getArticleThemeBackGroundColor(getActivity());
                mVplayerLinearlayout.setBackgroundColor(Color.parseColor(color));
                scrollContentView.setBackgroundColor(Color.parseColor(color));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mContentState = 3;
        }

    }

    /**
     * Tracks the fullscreen view the page requests; myView is non-null exactly while that view is
     * in the window.
     */
    private class UnbelievableChromeClient extends WebChromeClient {
        private View myView = null;
        private CustomViewCallback myCallback = null;

        /**
         * True while a fullscreen view is showing, which is when onKeyDown lets Back close it.
         */
        public boolean canBack() {
            if (myView != null) {
                return true;
            } else {
                return false;
            }
        }

        public void goBack() {
            onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress >= 100) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mProgressBarContainer.setVisibility(View.GONE);
                    }
                };
                handler.sendEmptyMessageDelayed(1, 1000);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    view.loadUrl("javascript:function popArticleImage(pictureId){var url = 'js-actionPopPictures___'+pictureId;document.location = url;}");
                    view.loadUrl("javascript:function linkArticle(id){var url = 'js-linkArticle___'+id;document.location = url;}");
                }
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            // Fullscreen is done by hiding vp_root and adding the page's view straight to the
            // window content, filling it. onHideCustomView undoes both steps.
            FrameLayout contentView = (FrameLayout)mLayout.getRootView().findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup)contentView.findViewById(R.id.vp_root);
            parent.setVisibility(View.GONE);
            // The video view is made black and stretched to match the content frame.
            view.setBackgroundColor(Color.BLACK);
            ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
            if (layoutParam == null) {
                layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            view.setLayoutParams(layoutParam);
            contentView.addView(view);

            // These references let onHideCustomView and canBack find the view later.
            myView = view;
            myCallback = callback;
            chromeClient = this;
        }

        @Override
        public void onHideCustomView() {
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }
                FrameLayout contentView = (FrameLayout)mLayout.getRootView().findViewById(android.R.id.content);
                ViewGroup parent = (ViewGroup)contentView.findViewById(R.id.vp_root);
                contentView.removeView(myView);
                parent.setVisibility(View.VISIBLE);
                myView = null;
            }
        }

    }

    /**
     * Grid cells are 105 dp high, and the width is the screen minus 25 dp on each side and a 10 dp
     * gap, split in two: 1080 px at density 3 gives (1080 - 150 - 30) / 2 = 450 px.
     */
    class GridAdapter extends BaseAdapter{
        LayoutInflater inflater;
        private int itemWidth,itemHeight;
        List<GalleryMeta> relativeGallery;
        public GridAdapter(List<GalleryMeta> relativeGallery){
            this.relativeGallery = relativeGallery;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemHeight = (int) (105*getActivity().getResources().getDisplayMetrics().density);
            itemWidth = (getActivity().getResources().getDisplayMetrics().widthPixels - (int)(25*getActivity().getResources().getDisplayMetrics().density)*2 - (int)(10*getActivity().getResources().getDisplayMetrics().density))/2;
        }
        @Override
        public int getCount() {
            return relativeGallery.size();
        }

        @Override
        public Object getItem(int position) {
            return relativeGallery.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated for every call, and each cell gets its own click listener
            // that opens the gallery.
            View v = inflater.inflate(R.layout.article_relative_pic_item,parent,false);
            ImageView imageView=(ImageView)v.findViewById(R.id.imageview);
            TextView titleTextView=(TextView)v.findViewById(R.id.title);
            titleTextView.setText(relativeGallery.get(position).getTitle());

            Bundle bundle= new Bundle();
            bundle.putInt("width",itemWidth);
            bundle.putInt("height", itemHeight);
            GlideUtil.loadImage(VPlayerPageFragment.this, relativeGallery.get(position).getCover(),
                    0.1f, 0, imageView,bundle);
            v.setOnClickListener(getOnGalleryClickListener(relativeGallery.get(position), position));
            return v;
        }
    }
    /**
     * Opens PictureActivity with the gallery's id and type turned into strings.
     */
    private View.OnClickListener getOnGalleryClickListener(GalleryMeta item, final int position){
        final GalleryMeta item_copy = item;
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PictureActivity.invoke(getActivity(), item_copy.getId() + "", item_copy.getType() + "", true, "");
            }
        };
    }
    /**
     * Category 1 builds related news rows and category 2 a picture grid; any other category adds
     * nothing. isLatest picks the latest list over the hottest one.
     */
    private void showRelative(boolean isLatest){
        if(mArticleMoreMeta==null){
            return;
        }
        switch (mArticleMoreMeta.getCategory()){
            case 1:
                showRelativeNews(isLatest);
                break;
            case 2:
                showRelativeGallery(isLatest);
                break;
        }
    }
    /**
     * Clears the container, then adds one row per NewsMeta; the row is tagged with its item so
     * onClick can open it. An empty list hides the label and the section instead.
     */
    private void showRelativeNews(boolean isLatest){
        List datalist = null;
        mVplayerRelativeContainer.removeAllViews();
        if(isLatest){
            datalist = mArticleMoreMeta.getRelativeLatest();
        }else{
            datalist = mArticleMoreMeta.getRelativeHotest();
        }
        if(datalist.size()==0){
            mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
            mVplayerCon_Linear_New.setVisibility(View.GONE);
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for(NewsMeta item:(List<NewsMeta>) datalist){
            View item_view = inflater.inflate(R.layout.article_relative_layout,mVplayerRelativeContainer,false);
            item_view.setTag(item);
            item_view.setOnClickListener(this);
            TextView title = (TextView)item_view.findViewById(R.id.relative_list_item_title);
            title.setText(item.getTitle());
            ImageView imageView = (ImageView)item_view.findViewById(R.id.relative_imageview);
            // Rows without an image URL hide the image view, so the title takes the row.
            if(StringUtil.isEmpty(item.getImg())){
                imageView.setVisibility(View.GONE);
            }else{
                imageView.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(this, item.getImg(),0.1f, 0, imageView, null);
            }
            mVplayerRelativeContainer.addView(item_view);
            // Row and title touches go to the activity's touch listener, the same as the rest of
            // the page.
            if(vplayerActivity !=null){
                item_view.setOnTouchListener(vplayerActivity);
                title.setOnTouchListener(vplayerActivity);
            }
        }
    }
    /**
     * Shows related galleries as a two-column GridView filled by GridAdapter; an empty list hides
     * the label and the section, as for news.
     */
    private void showRelativeGallery(boolean isLatest){
        List datalist = null;
        mVplayerRelativeContainer.removeAllViews();
        if(isLatest){
            datalist = mArticleMoreMeta.getRelativeLatest();
        }else{
            datalist = mArticleMoreMeta.getRelativeHotest();
        }
        if(datalist.size()==0){
            mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
            mVplayerCon_Linear_New.setVisibility(View.GONE);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridView gridView = (GridView)inflater.inflate(R.layout.article_relative_pic_layout,mVplayerRelativeContainer,false);
        gridView.setOnItemClickListener(VPlayerPageFragment.this);
        GridAdapter adapter = new GridAdapter(datalist);
        gridView.setAdapter(adapter);
        mVplayerRelativeContainer.addView(gridView);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    /**
     * Opens the related article in RecordSetActivity only when it has a URL; otherwise the click
     * does nothing.
     */
    private void forwardArticle(NewsMeta item){
        String url = item.getUrl();
        if(!TextUtils.isEmpty(url)){
            RecordSetActivity.invoke(getActivity(), url, 2, false);
        }
    }
    /**
     * Unlike onBackGroundChange, this receiver colors the scroll content with the fixed day_014
     * resource and only the outer layout with the theme color.
     */
    private class BackgroundChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mWebView != null && mVplayerHandler!=null) {
                final String color=CommonUtils.getArticleThemeBackGroundColor(getActivity());
                mVplayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:changeBackground('"+color+"')");
                    }
                });
                mVplayerLinearlayout.setBackgroundColor(Color.parseColor(color));
                scrollContentView.setBackgroundColor(getResources().getColor(R.color.day_014));
            }
        }

    }
    /**
     * Runs the heat entry animation once, the first time the heat label is inside the screen's
     * height after scrolling. On the first scroll inScreen is forced false, so a label already at
     * y = 800 on a 1920 px screen animates then; a label off screen resets inScreen and is checked
     * again on the next scroll.
     */
    public void onScrollChangedT(int l, int t, int oldl, int oldt)
    {
        if(indexScreen==0){
            inScreen=false;
            indexScreen+=1;
        }
        if(mVplayerHeatLabel != null){
            if(!hasAnimated){
                int loc[] = new int[2];
                mVplayerHeatLabel.getLocationInWindow(loc);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                if(loc[1] > 0 && loc[1] < screenHeight){
                    if(!inScreen){
                        // The entry animation uses 1500 ms; a heat from the press uses 800 ms in
                        // heat().
                        mVplayerHeatButton.setAnimDuration(1500);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVplayerHeatButton.startAnimation();
                                mVplayerHeatLabel.perfromWholeAnim();
                            }
                        });
                        inScreen = true;
                        hasAnimated = true;
                    }

                }else{
                    inScreen = false;
                }
            }
        }

    }
    /**
     * Heat units counted in the current press, from 0 up to at most 100; reset by longClickStart
     * and after each animation.
     */
    private int hotCount;
    /**
     * True until setUserVisibleHint(true) has filled the heat views, which tells onResume whether
     * it must fill them.
     */
    private boolean isComeOne=true;
    /**
     * Called from the Timer thread. The increment runs in a runnable posted to the handler, so the
     * 99 check sees the count as of the last run. The text grows for the first four counts: 1
     * gives size 26, 4 gives 29.
     */
    public void setHotNum(){
        if(hotCount>99){
            return;
        }
        mVplayerHandler.post(new Runnable() {
            @Override
            public void run() {
                hotCount++;
                if(hotCount<5){
                    toastNum.setTextSize(hotCount+25);
                }
                if(!toastNum.isShown()){
                    toastNum.setVisibility(View.VISIBLE);
                }
                toastNum.setText(hotCount+"");
                toastNumD.setText(hotCount+"");
            }
        });
        // While an ad heat view is shown no sound plays. The first press plays the sound looping
        // (loop -1) until paused; later presses resume the paused stream once pauseMusic has set
        // resume.
        if(!isAdShow) {
            if (isPlay) {
                isPlay = false;
                getMusic = sp.play(music, 1, 1, 0, -1, 1);
            }
            if (resume) {
                resume = false;
                sp.resume(getMusic);
            }
        }
    }
    //动画效果
    public void showAnimation(){
        // Runs 30 ms later so the count increments already queued on the handler are applied
        // first. It stops the sound and hides the counters, and ends there when the press counted
        // nothing.
        mVplayerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseMusic();
                if (toastNum == null || toastNumD == null || getActivity() == null) {
                    return;
                }
                toastNum.setVisibility(View.GONE);
                toastNumD.setVisibility(View.GONE);
                if (hotCount == 0) {
                    return;
                }
                taskTipShow=false;
                // The ad flag is set around the activity call so the activity knows an ad popup is
                // up, then cleared; a shown task tip or popup then suppresses the heat toast.
                if(isAdPopViewShow){
                    CommonUtils.getCommonInstance().setIfAdShow(true);
                }
                if (getActivity() instanceof VPlayerActivity) {
                    if(true==((VPlayerActivity) getActivity()).showVplAnimation(CommonUtils.CommonAction.common_heat)){
                        taskTipShow=true;
                    }
                }
                CommonUtils.getCommonInstance().setIfAdShow(false);
                if(isAdPopViewShow){
                    taskTipShow=false;
                }
                toastNum.setVisibility(View.GONE);
                toastNumD.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    // The big counter floats away with hot_num_long and stays at its end frame; at
                    // the end the heat is applied and a toast may be shown.
                    final Animation myTranslateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.hot_num_long); //载入动画效果
                    toastNumD.setAnimation(myTranslateAnim);
                    myTranslateAnim.setFillAfter(true);//动画结束后停留在最后地方
                    myTranslateAnim.setAnimationListener(new Animation.AnimationListener() {   //监听动画
                        @Override
                        public void onAnimationEnd(Animation contextPopShareVi) {//动画结束
                            toastNumD.setVisibility(View.GONE);
                            // The counted heat is added to the article and sent to the server only
                            // after the animation ends.
                            heat(hotCount);
                            if (toast != null) {
                                toast.cancel();
                                toast = null;
                            }
                            // Toast image choice: a full 100 count shows the third image;
                            // otherwise the first toast of this fragment shows the first image and
                            // sets toastStage 1, and every later toast shows the second image.
                            if (hotCount == 100) {
                                if (toastInflater == null) {
                                    toastInflater = getActivity().getLayoutInflater();
                                }
                                if (toastView == null) {
                                    toastView = toastInflater.inflate(R.layout.toast_font, null);
                                }
                                ImageView imageThree = (ImageView) toastView.findViewById(R.id.toast_font_imageview_three);
                                ImageView imageTwo = (ImageView) toastView.findViewById(R.id.toast_font_imageview_two);
                                ImageView imageOne = (ImageView) toastView.findViewById(R.id.toast_font_imageview);
                                if (imageThree.getVisibility() == View.GONE) {
                                    imageThree.setVisibility(View.VISIBLE);
                                }
                                if (imageThree.getVisibility() == View.VISIBLE) {
                                    imageTwo.setVisibility(View.GONE);
                                    imageOne.setVisibility(View.GONE);
                                }
                                if (!taskTipShow && !isAdPopViewShow) {
                                    toast = new Toast(getActivity());
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.setView(toastView);
                                    toast.show();
                                } else {
                                    taskTipShow = false;
                                }
                                toastStage = 1;
                            } else {
                                if (toastStage == 0) {
                                    if (toastInflater == null) {
                                        toastInflater = getActivity().getLayoutInflater();
                                    }
                                    if (toastView == null) {
                                        toastView = toastInflater.inflate(R.layout.toast_font, null);
                                    }
                                    toastView.findViewById(R.id.toast_font_imageview_three).setVisibility(View.GONE);
                                    toastView.findViewById(R.id.toast_font_imageview_two).setVisibility(View.GONE);
                                    toastView.findViewById(R.id.toast_font_imageview).setVisibility(View.VISIBLE);
                                    if (!taskTipShow && !isAdPopViewShow) {
                                        toast = new Toast(getActivity());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.setView(toastView);
                                        toast.show();
                                    } else {
                                        taskTipShow = false;
                                    }
                                    toastStage = 1;
                                } else {
                                    if (toastStage == 1) {
                                        if (toastInflater == null) {
                                            toastInflater = getActivity().getLayoutInflater();
                                        }
                                        if (toastView == null) {
                                            toastView = toastInflater.inflate(R.layout.toast_font, null);
                                        }
                                        ImageView imageThree = (ImageView) toastView.findViewById(R.id.toast_font_imageview_three);
                                        ImageView imageTwo = (ImageView) toastView.findViewById(R.id.toast_font_imageview_two);
                                        ImageView imageOne = (ImageView) toastView.findViewById(R.id.toast_font_imageview);
                                        if (imageTwo.getVisibility() == View.GONE) {
                                            imageTwo.setVisibility(View.VISIBLE);
                                        }
                                        if (imageTwo.getVisibility() == View.VISIBLE) {
                                            imageThree.setVisibility(View.GONE);
                                            imageOne.setVisibility(View.GONE);
                                        }
                                        if (!taskTipShow && !isAdPopViewShow) {
                                            toast = new Toast(getActivity());
                                            toast.setDuration(Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.setView(toastView);
                                            toast.show();
                                        } else {
                                            taskTipShow = false;
                                        }
                                    }
                                }
                            }
                            // Reset so the next press starts from zero without a popup.
                            isAdPopViewShow = false;
                            hotCount = 0;
                        }

                        @Override
                        public void onAnimationStart(Animation contextPopShareVi) {//动画开始

                        }

                        @Override
                        public void onAnimationRepeat(Animation contextPopShareVi) {//动画重复

                        }
                    });

                    toastNum.setVisibility(View.GONE);
                }
            }
        },30);
    }
    boolean isPlay=true;
    boolean resume=false;
    int getMusic=-1;
    /**
     * Sets resume so the next setHotNum resumes the stream; getMusic stays -1 until the first
     * play, so pausing before that touches nothing.
     */
    public void pauseMusic(){
        resume=true;
        if (sp!=null&&getMusic!=-1){
            sp.pause(getMusic);
        }
    }
    /**
     * Adds the count to the meta's hot value locally and then sends it: hot 120 plus a press of 30
     * gives 150 on screen, and 30 goes to the server.
     */
    private void heat(int heatNum){
        if(mArticleMoreMeta==null){
            return;
        }
        numCount=heatNum;
        int hot=mArticleMoreMeta.getHot()+heatNum;
        mArticleMoreMeta.setHot(hot);
        mVplayerHeatButton.setAnimDuration(800);
        mVplayerHeatButton.heat();
        mVplayerHeatLabel.handleHeat(heatNum);
        AppUtil.startTask(new HeatTask(), new Void[]{});
    }
    /**
     * Sends the heat to the server on a worker thread, skipping it once the fragment is detached
     * or its view is gone; the response is not read.
     */
    private class HeatTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if(isDetached() || mWebView==null) {
                return null;
            }
            HttpHelper helper = new HttpHelper();
            helper.heat(mArticleMoreMeta.getId(), mArticleMoreMeta.getType(), numCount+"", "");
            return null;
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser){
            if(mArticleMoreMeta==null)
                return;
            mHot=mArticleMoreMeta.getHot();
            mHot=mHot<0?0:mHot;
            mBaseHot= DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
            mVplayerHeatButton.setHot(mHot,mBaseHot);
            mVplayerHeatLabel.setTotalNumber(mHot);
            isComeOne=false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastShowTime;
        if (0 < timeD && timeD < 8000) {
            return true;
        }
        lastShowTime = time;
        return false;
    }
    /**
     * Handles a successful comment response. It stores the count and items, marks the activity's
     * mHotFinish and refreshes its comment views, then shows the preview only when there is at
     * least one item.
     */
    private void onSucceed(Result<CommentListNewModel> result) {
        if (getActivity() == null) {
            /** 为了防止退出当前界面时崩溃 */
            return;
        }
        // Hidden first, so a response with no items leaves the preview hidden.
        llCommentContainer.setVisibility(View.GONE);

        CommentListNewModel mCommentListNewModel=result.getData();
        if(mCommentListNewModel!=null&&getActivity()!=null&&getActivity() instanceof VPlayerActivity ){
            mTotalComents=mCommentListNewModel.getCommentCount();
            listNewModel.setListNewModelItems(mCommentListNewModel.getListNewModelItems());
            ((VPlayerActivity)getActivity()).mHotFinish=true;
            ((VPlayerActivity)getActivity()).setCommentCount();
            ((VPlayerActivity)getActivity()).setCommentListNewModel();
        }
        if (mCommentListNewModel==null || mCommentListNewModel.getListNewModelItems().size() <= 0){
            return;
        } else {
            llCommentContainer.setVisibility(View.VISIBLE);
        }
        if (getActivity() == null || !(getActivity() instanceof VPlayerActivity)){
            return;
        }
        // The adapter gets the response's item list directly, and group taps open the full comment
        // screen instead of expanding the group.
        mCommentAdapter = new CommentAdapter(getActivity(), mCommentListNewModel.getListNewModelItems(), null);
        mCommentAdapter.setArticleFlag(true);
        commentListView.setAdapter(mCommentAdapter);
        commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 拦截group的点击事件
                if (getActivity() != null && getActivity() instanceof VPlayerActivity) {
                    ((VPlayerActivity) getActivity()).intentToComment(false);
                    PingBackBean pingBackBean04 = new PingBackBean("011300012", "", "01129", "");
                    PingBackUtil.JsonToString(pingBackBean04, getActivity());
                }
                return true;
            }
        });

    }

    private void onError() {
    }

    public int getTotalComment(){
        return mTotalComents;
    }

    public CommentListNewModel getListNewModel() {
        return listNewModel;
    }

    /**
     * Fetches the first five comments of the article (arguments "0" and "5") off the main thread;
     * code 0 counts as success, and a null result or any other code goes to onError.
     */
    class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            if(mArticleId != null && !isDetached()) {
                HttpHelper helper = new HttpHelper();
                return helper.getCommentList(mArticleId, mArticleType, "0", "5",3);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            // A detached fragment ignores the result, so onSucceed never runs without a host.
            if(isDetached()) {
                return;
            }
            if (result != null && result.getCode() == 0 ) {
                onSucceed(result);
            }
            else {
                onError();
            }
        }
    }

    /**
     * Adds the ad heat view into rlHeatContainer. When isFromZQ is set and prefetched views exist,
     * the first one is used; otherwise GetAd builds one. Both routes wire the same popup, press
     * and share listeners.
     */
    private void addSdkHeatView() {
        isAdShow=false;
        isAdPopViewShow=false;
        if (getActivity() == null) {
            return;
        }
        AdView hotView = null;
        AdHotView adHotView = null;
        if (isFromZQ && GetAd.instance().getmHotViewList() != null && GetAd.instance().getmHotViewList().size() > 0) {
            adHotView = new AdHotView(getActivity());
            adHotView.setAdData(GetAd.instance().getmHotViewList().get(0));
            adHotView.create();

            adHotView.setListener(new AdHotView.OnShowPopupListener() {
                @Override
                public void onPopupShow(View view) {
                    if(view != null) {
                        isAdPopViewShow = true;
                    }
                }
            }, new AdHotView.OnHotAdViewListener() {
                @Override
                public void onLongClickStart() {
                    longClickStart();
                }

                @Override
                public void onLongClickEnd() {
                    longClickEnd();
                }

                // A tap is handled as a 50 ms press: the timer's first tick fires at once, so a
                // tap normally counts at least one heat.
                @Override
                public void onClick() {
                    longClickStart();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            longClickEnd();
                        }
                    }, 50);
                }
            });
        } else {
            hotView = GetAd.instance().getHotView(getActivity(), "", new AdHotView.OnShowPopupListener() {
                @Override
                public void onPopupShow(View view) {
                    if(view != null) {
                        isAdPopViewShow = true;
                    }
                }
            }, new AdHotView.OnHotAdViewListener() {
                @Override
                public void onLongClickStart() {
                    longClickStart();
                }

                @Override
                public void onLongClickEnd() {
                    longClickEnd();
                }

                @Override
                public void onClick() {
                    longClickStart();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            longClickEnd();
                        }
                    }, 50);
                }
            });
        }

        // The container stays hidden when neither view could be made; otherwise it is shown, the
        // heat button gets setBoolean(true) and isAdShow is set.
        rlHeatContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (null != adHotView) {
            adHotView.setShareListener(new OnShareListener() {
                @Override
                public void onShare(AdData data) {
                    GetAd.instance().adShare(getActivity(), data);
                }

                @Override
                public void onJumpApp(Context context, AdData data) {

                }

            });
        } else if (null != hotView) {
            hotView.setShareListener(new OnShareListener() {
                @Override
                public void onShare(AdData data) {
                    GetAd.instance().adShare(getActivity(), data);
                }

                @Override
                public void onJumpApp(Context context, AdData data) {

                }

            });
        }
        if (adHotView != null) {
            rlHeatContainer.addView(adHotView, lp);
            rlHeatContainer.setVisibility(View.VISIBLE);
            mVplayerHeatButton.setBoolean(true);
            isAdShow = true;
        } else if (hotView != null) {
            rlHeatContainer.addView(hotView, lp);
            rlHeatContainer.setVisibility(View.VISIBLE);
            mVplayerHeatButton.setBoolean(true);
            isAdShow = true;
        }
    }
    /**
     * Cancels any running timer, resets the counters and ticks setHotNum every 50 ms from now.
     * After the 100th tick (limit passes 99) the task cancels its timer, so a press counts at most
     * about five seconds.
     */
    private void longClickStart() {
        if (null != mAdTimer) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
        limit = 0;
        hotCount = 0;
        // The task captures this local timer, so it cancels its own timer even after mAdTimer has
        // been replaced or cleared.
        final Timer timer = new Timer();
        mAdTimer = timer;
        mAdTask = new TimerTask() {
            @Override
            public void run() {
                setHotNum();
                limit++;
                if (limit > 99) {
                    timer.cancel();
                }
            }
        };
        mAdTimer.schedule(mAdTask, 0, 50);
    }

    /**
     * The animation is queued first; then the timer is cancelled so no further ticks change
     * hotCount.
     */
    private void longClickEnd() {
        /**show动画*/
        showAnimation();
        if (null != mAdTimer) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
    }
    /**
     * Created with the fragment so initWebView and onKeyDown share the same instance and its
     * fullscreen state.
     */
    private UnbelievableChromeClient chromeClient = new UnbelievableChromeClient();
    /**
     * Reads "textsize" (0 when missing) and posts setFontSize with the value quoted as a string,
     * e.g. setFontSize('18'); a null mWebView at run time skips it.
     */
    private class TextsizeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            fontSize = intent.getIntExtra("textsize", 0);
            if (mVplayerHandler != null){
                mVplayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null){
                            mWebView.loadUrl("javascript:setFontSize(" + "'" + fontSize +  "'" + ")");
                        }
                    }
                });
            }
        }
    }
}
