/*
 * Builds and drives the footer shown under an article or picture gallery: source and channel
 * links, related magazine covers, a related news or gallery grid, a short comment preview, share
 * buttons, a banner ad and a "heat" button that counts presses. newInstance packs the inputs into
 * arguments, onCreate reads them back, and onCreateView inflates the host-specific layout, wires
 * every view, starts HttpTask for comments and adds the ad views. A heat gesture runs
 * longClickStart, whose Timer calls setHotNum every 50 ms, then longClickEnd, whose showAnimation
 * plays the counter animation and commits the total through heat() and HeatTask. The gesture state
 * (hotCount, toastState, taskTipShow, isAdPopViewShow) is shared between timer ticks, posted
 * runnables and animation callbacks.
 */
package viva.ch.fragment.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.VPlayerActivity;
import viva.ch.activity.WebActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.article.CommentAdapter;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.article.ArticleMoreMetaInterface;
import viva.ch.meta.article.ArticleTagLib;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.article.ContentFootVo;
import viva.ch.meta.article.GalleryMeta;
import viva.ch.meta.article.NewMeta_Mag;
import viva.ch.meta.article.NewsMeta;
import viva.ch.meta.guidance.Subscription;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.OpenQQMttLoader;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.HeatButton;
import viva.ch.widget.HeatNumberView;

/**
 * Acts as the click listener for nearly every footer view and as the Callback of its own Handler;
 * that Handler is only used to post runnables, so handleMessage just returns false.
 */
@SuppressLint("ResourceAsColor")
public class ArticleMoreFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback {

    private static final String TAG = "ArticleMoreFragment";

    /**
     * Root view inflated in onCreateView from the layout chosen by comeFrom; getLayout returns it
     * and stays null until then.
     */
    private View mLayout;

    /**
     * Footer data deserialized from the arguments in onCreate; onCreateView dereferences it
     * without a null check, so it must be present by then.
     */
    private ArticleMoreMetaInterface mArticleMoreMeta;

    private HeatButton mHeatButton;

    private HeatNumberView mHeatLabel;

    private ViewGroup mRelativeContainer;

    /**
     * Set only when the host activity is a VPlayerActivity.
     */
    private VPlayerActivity magActivity;

    /**
     * The heat toast currently on screen; each new toast cancels the previous one, and onPause and
     * onDetach cancel it too, so at most one is shown at a time.
     */
    private Toast toast;

    /**
     * Sound id returned by SoundPool.load for the heat sound; it is passed to sp.play in
     * setHotNum.
     */
    private int music;

    /**
     * Pool built anew in each onCreateView and released in onDestroyView.
     */
    private SoundPool sp;

    /**
     * When true, onCreateView adds a 50 dp top margin to the source row.
     */
    private boolean isMoreMargin;

    private Handler handler;

    private static final String KEY_HAS_ANIMATED = "has_animated";

    private boolean hasAnimated = false; // 是否展示了动画，防止旋转多次展示动画

    /**
     * True from onStop until the next onResume; setHotNum and the delayed body of showAnimation do
     * nothing while it is set.
     */
    private boolean isStop = false;

    // ============================Article Comment================================//
    private LinearLayout llCommentContainer;

    private ExpandableListView commentListView;

    private String mArticleId;

    private String mArticleType;

    public CommentAdapter mCommentAdapter;

    /**
     * Number of ticks counted in the current heat gesture, from 0 up to 100. It is incremented on
     * the main thread by the runnable setHotNum posts, reset by longClickStart and cleared again
     * after the animation commits it.
     */
    private int hotCount;

    private String comeFrom = "";

    private TextView toastNum;

    private TextView toastNumD;

    /**
     * 0 until the first heat toast of this fragment has been shown, 1 afterwards; showAnimation
     * picks the toast image from it.
     */
    private int toastState;

    /**
     * Magazine mode when equal to 1: covers, subscribe button and magazine source row are shown
     * instead of the tag and channel row.
     */
    private int magType;

    private List<NewMeta_Mag> mag_List;

    /**
     * Comment colours used when the host is PictureActivity, indexed by the stored background
     * preference; the array has five entries, so only indices 0 to 4 are valid.
     */
    private String[] black = {"#2e2e2e", "#392e2b", "#3c3a33", "#2e2f39",
            "#2e2e2e"};

    /**
     * Running index written into each related news item and reported as property e45; as a field
     * it keeps counting across calls instead of restarting at 1.
     */
    private int position = 0;

    private LinearLayout con;

    private LinearLayout con_mag;

    private TextView source_address;

    private TextView channel_address;

    private TextView channel_category;

    private TextView from;

    private ImageView to_Subscribe;

    private TextView source_mag_address;

    private LinearLayout con_linear_new;

    private ImageView mag_one;

    private ImageView mag_two;

    private ImageView mag_three;

    private boolean taskTipShow = false; // 任务树形提示窗是否在展示

    /**
     * Channel tag id from the arguments, combined with tagType into the ad channel key and
     * forwarded to opened articles and heat reports.
     */
    private String tagid = "";

    /**
     * Passed to the heat button before any ad is known; addSdkHeatView later sets the button flag
     * to true when an ad takes the heat slot.
     */
    private boolean isADImage = false;

    private boolean isAll = false;

    /**
     * Tag type from the arguments; addSdkArticleBannerView or addSdkHeatView overwrite it when it
     * is 0 and tagid is non-empty.
     */
    private int tagType;

    /**
     * True once an ad view has been placed in the heat container; setHotNum plays or resumes the
     * heat sound only while it is false.
     */
    private boolean isAdShow;

    /**
     * Set by an ad popup listener when the ad shows its popup; it suppresses the heat toast and
     * task tip, and is cleared after each commit and at the start of addSdkHeatView.
     */
    private boolean isAdPopViewShow;

    private AdHotView adHotView = null;

    private AdView adView = null;

    private RelativeLayout rlHeatContainer;

    private String newsTitle;

    private String newsSource;

    private ContentFootVo mContentFootVo;

    private LinearLayout bottom_left_share;

    private LinearLayout bottom_center_share;

    private LinearLayout bottom_right_share;

    /**
     * Whether the heat label is considered on screen. It starts true so clicks work before any
     * scroll, and the first onScrollChanged call resets it to false.
     */
    boolean inScreen = true;

    /**
     * Counts scroll events only up to 1, so the reset of inScreen on the first scroll happens
     * once.
     */
    int indexScreen = 0;

    /**
     * Stream id returned by sp.play, or -1 while nothing has been played; pauseMusic only pauses
     * when it is not -1.
     */
    int getMusic = -1;

    /**
     * True until the first play on this view's SoundPool; later gestures resume the paused stream
     * instead of starting a new one.
     */
    boolean isPlay = true;

    /**
     * Set by pauseMusic so that the next setHotNum resumes the paused stream.
     */
    boolean resume = false;

    private boolean isFromZQ = false;

    private LinearLayout rlIntoChannel;

    private TextView channelNameTv;

    public List<CommentListNewModel.CommentListNewModelItem> newModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();

    /**
     * Container for the footer banner ad, looked up in addSdkArticleBannerView and emptied in
     * onDestroyView.
     */
    ViewGroup popularizeContainer;

    /**
     * Host activity when it is a PictureActivity; onSucceed stores the comment list in its
     * newModel.
     */
    private PictureActivity pictureActivity;

    int resId;

    private LinearLayout articleTag;

    /**
     * Time of the last click accepted by isFastDoubleClick, in milliseconds; 0 at first.
     */
    private long lastShowTime;

    //定时器
    private Timer mAdTimer;

    //定时器任务
    private TimerTask mAdTask;

    //计数器
    private int limit;

    /**
     * Heat total captured by heat() and sent to the server by HeatTask.
     */
    private int numCount;

    /**
     * Footer banner ad, stopped in onPause, onStop and onDestroyView.
     */
    AdView adBannerView;

    /**
     * Stores every input in the argument Bundle so it survives fragment recreation; the keys must
     * match the ones onCreate reads.
     */
    public static ArticleMoreFragment newInstance(
            ArticleMoreMetaInterface meta, boolean isMoreMargin,
            String comeFrom, String newsTitle, String newsSource, String tagid,
            int tagType, boolean isFromZQ) {
        ArticleMoreFragment f = new ArticleMoreFragment();
        Bundle args = new Bundle();
        args.putSerializable("articleRelativeMeta", meta);
        args.putBoolean("moreMargin", isMoreMargin);
        args.putString("comeFrom", comeFrom);
        args.putString("newsTitle", newsTitle);
        args.putString("newsSource", newsSource);
        args.putString("tagid", tagid);
        args.putInt("tagtype", tagType);
        args.putBoolean("isFromZQ", isFromZQ);
        f.setArguments(args);
        return f;
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return super.getLayoutInflater(savedInstanceState);
    }

    /**
     * Root view of the footer, or null before onCreateView has run.
     */
    public View getLayout() {
        return mLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Clears the ad views left from an earlier instance, restores hasAnimated after recreation and
     * copies the arguments into fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHotView = null;
        adView = null;
        // Restoring the flag keeps the heat animation from replaying after a rotation.
        if (null != savedInstanceState) {
            hasAnimated = savedInstanceState.getBoolean(KEY_HAS_ANIMATED);
        }
        Bundle args = getArguments();
        if (null != args) {
            mArticleMoreMeta = (ArticleMoreMetaInterface) args
                    .getSerializable("articleRelativeMeta");
            isMoreMargin = args.getBoolean("moreMargin");
            comeFrom = args.getString("comeFrom");
            newsTitle = args.getString("newsTitle");
            newsSource = args.getString("newsSource");
            tagid = args.getString("tagid");
            tagType = args.getInt("tagtype");
            isFromZQ = args.getBoolean("isFromZQ");
            // pageID depends on the host tag; for any other comeFrom it keeps the value it already
            // had.
            if (comeFrom != null) {
                if (comeFrom.equals(ArticleActivity.TAG)) {
                    pageID = "01121";
                } else if (comeFrom.equals(PictureActivity.TAG)) {
                    pageID = "01127";
                }
            }
        }
    }

    /**
     * Wires the footer in a fixed order: views, source or magazine section, sound, heat button,
     * banner ad, related items, comment request, then the heat ad. addSdkHeatView runs after the
     * heat button is configured because it switches the button's flag when an ad appears.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created here on the main thread, so runnables posted to it from the heat Timer thread
        // run on the UI thread.
        handler = new Handler(this);
        // Precondition: comeFrom must be one of the two host tags; no layout is inflated for any
        // other value and the view lookups below need one.
        if (comeFrom != null) {
            if (comeFrom.equals(ArticleActivity.TAG)) {
                mLayout = inflater.inflate(R.layout.article_more, container, false);
            } else if (comeFrom.equals(PictureActivity.TAG)) {
                mLayout = inflater.inflate(R.layout.article_more_pictrue, container,
                        false);
            }
        }
        con = (LinearLayout) mLayout.findViewById(R.id.source_uri_container);// mag
        con_mag = (LinearLayout) mLayout
                .findViewById(R.id.source_uri_container_mag);
        from = (TextView) mLayout.findViewById(R.id.label_relative_mag);
        to_Subscribe = (ImageView) mLayout.findViewById(R.id.label_relative_dingtye);
        articleTag = (LinearLayout) mLayout.findViewById(R.id.ll_article_tag);
        source_address = (TextView) mLayout.findViewById(R.id.source_uri);
        channel_address = (TextView) mLayout.findViewById(R.id.tv_channel_uri);
        channel_category = (TextView) mLayout.findViewById(R.id.tv_channel_category);
        source_mag_address = (TextView) mLayout
                .findViewById(R.id.source_uri_magazine);//mag
        con_linear_new = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);
        llCommentContainer = (LinearLayout) mLayout
                .findViewById(R.id.article_comment_container_ll);
        commentListView = (ExpandableListView) mLayout
                .findViewById(R.id.article_comment_list_lv);
        rlHeatContainer = (RelativeLayout) mLayout
                .findViewById(R.id.image_ad);
        bottom_left_share = (LinearLayout) mLayout.findViewById(R.id.bottom_left_share);
        bottom_center_share = (LinearLayout) mLayout.findViewById(R.id.bottom_center_share);
        bottom_right_share = (LinearLayout) mLayout.findViewById(R.id.bottom_right_share);
        rlIntoChannel = (LinearLayout) mLayout.findViewById(R.id.article_channel_linalayout);
        channelNameTv = (TextView) mLayout.findViewById(R.id.article_channel_name);
        // The channel entry is shown only for a footer object with a positive id; otherwise it
        // stays as the layout declares it.
        if (mArticleMoreMeta.getContentFootVo() != null) {
            mContentFootVo = mArticleMoreMeta.getContentFootVo();
            if (mContentFootVo.getId() > 0) {
                rlIntoChannel.setVisibility(View.VISIBLE);
                rlIntoChannel.setOnClickListener(this);
                channelNameTv.setText(mContentFootVo.getName() + "频道");
            }
        }
        setShareMenuSize();
        // Comment ids are filled only for a PictureActivity host; for other hosts HttpTask
        // requests comments with null ids.
        mArticleId = null;
        mArticleType = null;
        if (getActivity() != null && getActivity() instanceof PictureActivity) {


            pictureActivity = (PictureActivity) getActivity();
            mArticleId = ((PictureActivity) getActivity()).getArticleId();
            mArticleType = ((PictureActivity) getActivity()).getArticleType();
        } else if (getActivity() != null && getActivity() instanceof VPlayerActivity) {
            magActivity = (VPlayerActivity) getActivity();
        }
        if (comeFrom.equals(PictureActivity.TAG)) {
            mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
        }


        mHeatButton = (HeatButton) mLayout.findViewById(R.id.button_heat);

        // mag
        magType = mArticleMoreMeta.getMagType();
        mag_List = mArticleMoreMeta.getRelativeMag();
        // Magazine mode draws its section only when at least one related magazine exists; an empty
        // list leaves the magazine views untouched and unwired.
        if (magType == 1) {
            if (mag_List != null && mag_List.size() > 0) {
                mag_one = (ImageView) mLayout.findViewById(R.id.relative_mag_one);
                mag_two = (ImageView) mLayout.findViewById(R.id.relative_mag_two);
                mag_three = (ImageView) mLayout.findViewById(R.id.relative_mag_three);
                mLayout.findViewById(R.id.relative_mag_linear).setVisibility(
                        View.VISIBLE);// mag
                mLayout.findViewById(R.id.relative_mag_linearlayout).setVisibility(
                        View.VISIBLE);// mag
                con_mag.setVisibility(View.VISIBLE);// mag
                articleTag.setVisibility(View.GONE);
                source_mag_address.setVisibility(View.VISIBLE);// mag
                // Disables the subscribe button as soon as one subscription matches both the brand
                // id and the type stored in the icon url field; if none matches, the button is
                // left enabled.
                List<Subscription> subscription = VivaApplication
                        .getUser(getActivity()).getmSubScription();
                if (subscription != null) {
                    for (int i = 0; i < subscription.size(); i++) {
                        if (mArticleMoreMeta.getNewMeta_Brand_Mag() != null) {
                            String dingID = mArticleMoreMeta.getNewMeta_Brand_Mag()
                                    .getId();
                            String dingType = mArticleMoreMeta
                                    .getNewMeta_Brand_Mag().getIconUrl();// getIconUrl 返回的是 type
                            int id = subscription.get(i).getId();
                            int type = subscription.get(i).getType();
                            if ((!TextUtils.isEmpty(dingID))
                                    && (!TextUtils.isEmpty(dingType))) {
                                if ((Integer.parseInt(dingID) == id && Integer
                                        .parseInt(dingType) == type)
                                        || (Integer.parseInt(dingID) == id && Integer
                                        .parseInt(dingType) == type)) {
                                    to_Subscribe.setEnabled(false);
                                    break;
                                } else {
                                    to_Subscribe.setEnabled(true);
                                }
                            }
                        }

                    }
                }


                // Width available for three covers: screen width minus the row paddings. For
                // example, a width of 1080 with 30 px removed gives W = 1050, each cover w = 350
                // px and h = 350 * 4 / 3 = 466 px, a 3:4 portrait shape.
                int W = VivaApplication.config.getWidth()
                        - (mLayout.findViewById(R.id.relative_mag_linearlayout)
                        .getPaddingLeft() + mLayout
                        .findViewById(R.id.relative_mag_linearlayout)
                        .getPaddingRight()
                        + mLayout.findViewById(R.id.relative_view_one)
                        .getPaddingLeft() + mLayout
                        .findViewById(R.id.relative_view_two)
                        .getPaddingRight());
                int w = W / 3;
                int h = w * 4 / 3;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        w, h);
                // Only the first three list entries have an image view; any further entries are
                // ignored.
                for (int i = 0; i < mag_List.size(); i++) {
                    if (i == 0) {
                        mag_one.setVisibility(View.VISIBLE);
                        mag_one.setLayoutParams(layoutParams);

                        GlideUtil.loadImage(this, mag_List.get(i).getImg(), 0.1F, 0, mag_one, null);
                    } else if (i == 1) {
                        mag_two.setVisibility(View.VISIBLE);
                        mag_two.setLayoutParams(layoutParams);
                        GlideUtil.loadImage(this, mag_List.get(i).getImg(), 0.1F, 0, mag_two, null);
                    } else if (i == 2) {
                        mag_three.setVisibility(View.VISIBLE);
                        mag_three.setLayoutParams(layoutParams);
                        GlideUtil.loadImage(this, mag_List.get(i).getImg(), 0.1F, 0, mag_three, null);
                    }
                }
                mLayout.findViewById(R.id.seacher_more).setOnClickListener(this);
                if (mArticleMoreMeta.getNewMeta_Brand_Mag() != null) {
                    String name = mArticleMoreMeta.getNewMeta_Brand_Mag().getName();
                    if (!TextUtils.isEmpty(name)) {
                        from.setText("来自《" + name + "》");
                    }
                }
                // These listeners are registered only in this branch, where the three cover views
                // were found, so the click cases for covers and subscribe apply only in magazine
                // mode.
                mag_one.setOnClickListener(this);
                mag_two.setOnClickListener(this);
                mag_three.setOnClickListener(this);
                to_Subscribe.setOnClickListener(this);
                con_mag.setOnClickListener(this);
                source_mag_address.setOnClickListener(this);
                rlHeatContainer.setOnClickListener(this);
            }
        } else {
            // Tag mode: the source row can show a category label, a channel label and the
            // original-source link, depending on what the tag and url provide.
            source_mag_address.setVisibility(View.GONE);//mag
            articleTag.setVisibility(View.VISIBLE);
            ArticleTagLib articleTagLib = mArticleMoreMeta.getArticleTagLib();
            // A tag with a positive id shows its category and channel labels when their texts are
            // non-empty.
            if (articleTagLib != null && articleTagLib.getId() > 0) {
                if (!TextUtils.isEmpty(articleTagLib.getClassifyName())) {
                    channel_category.setVisibility(View.VISIBLE);
                    channel_category.setText(articleTagLib.getClassifyName());
                } else {
                    channel_category.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(articleTagLib.getName()) && articleTagLib.getId() != 0) {
                    channel_address.setText(articleTagLib.getName() + "频道");
                    channel_address.setVisibility(View.VISIBLE);
                } else {
                    channel_address.setVisibility(View.GONE);
                }
                // Without an original url the source link is hidden and the drawable is cleared
                // from the channel label, or failing that the category label; with neither label
                // visible the whole row is hidden.
                if (TextUtils.isEmpty(mArticleMoreMeta.getPriurl())) {
                    source_address.setVisibility(View.GONE);
                    if (channel_address.getVisibility() == View.VISIBLE) {
                        channel_address.setCompoundDrawables(null, null, null, null);
                    } else if (channel_category.getVisibility() == View.VISIBLE) {
                        channel_category.setCompoundDrawables(null, null, null, null);
                    } else {
                        con.setVisibility(View.GONE);
                    }
                } else {
                    source_address.setVisibility(View.VISIBLE);
                }
                source_address.setOnClickListener(this);
                channel_address.setOnClickListener(this);
            } else if (TextUtils.isEmpty(mArticleMoreMeta.getPriurl())) {
                con.setVisibility(View.GONE);
            } else {
                channel_category.setVisibility(View.GONE);
                channel_address.setVisibility(View.GONE);
                source_address.setVisibility(View.VISIBLE);
                source_address.setOnClickListener(this);
            }
        }
        // Example: at density 3.0 the 50 dp margin becomes 150 px.
        if (isMoreMargin) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) con.getLayoutParams();
            layoutParams.topMargin = (int) (50 * getActivity().getResources()
                    .getDisplayMetrics().density);
            con.setLayoutParams(layoutParams);
        }
        mLayout.findViewById(R.id.button_heat).setOnClickListener(this);
        mRelativeContainer = (ViewGroup) mLayout
                .findViewById(R.id.relative_list_container);
        toastNum = (TextView) mLayout
                .findViewById(R.id.label_heat_degree_textview);// 大小正常的红色字体
        toastNumD = (TextView) mLayout
                .findViewById(R.id.label_heat_degree_textview_da);// 大的红色字体
        // isAdShow is cleared here and set only by addSdkHeatView later in this method. The sound
        // is therefore loaded for every new view, before it is known whether an ad holds the heat
        // slot.
        isAdShow = false;
        if (isAdShow == false) {
            // Lollipop and later use the Builder with two concurrent streams on the legacy system
            // stream; older releases use the equivalent constructor.
            if (AppUtil.hasLollipop()) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(2);//这里可以设置同时播放音效的个数
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
                builder.setAudioAttributes(attrBuilder.build());
                sp = builder.build();
            } else {
                sp = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
            }
            // Loading returns a sound id; the flags below reset the play state so a new view
            // starts with a fresh play rather than a resume.
            music = sp.load(getActivity(), R.raw.hott, 1);
            isPlay = true;
            getMusic = -1;
            resume = false;
        }


        mHeatButton.setBoolean(isADImage);
        mHeatButton.setHandler(handler);
        // The button gets both the article's heat and the logged-in user's default heat count from
        // the user DAO.
        int hot = mArticleMoreMeta.getHot();
        int defHotCount = DAOFactory.getUserDAO()
                .getUser(Login.getLoginId(getActivity())).getDefHotCount();
        mHeatButton.setHot(hot, defHotCount);
        mHeatButton.setOnClickListener(this);
        mHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
        mHeatLabel.setTotalNumber(mArticleMoreMeta.getHot());
        // Tag type 10 gets no footer banner ad.
        if (tagType != 10) {
            addSdkArticleBannerView();
        }


        // Related items always come from the latest list here; the hottest list is only used when
        // showRelative is given false.
        showRelative(true);

        // Comments load asynchronously; onSucceed fills the comment list when the request returns.
        AppUtil.startTask(new HttpTask());
        // Runs after addSdkArticleBannerView, which may already have derived tagType from tagid.
        addSdkHeatView();
        return mLayout;
    }

    /**
     * Registers the fragment as click listener on the three share buttons; onClick forwards the
     * clicked id to the host's share method.
     */
    private void setShareMenuSize() {
        bottom_left_share.setOnClickListener(this);
        bottom_center_share.setOnClickListener(this);
        bottom_right_share.setOnClickListener(this);
    }

    /**
     * Re-applies the theme each time the page is resumed and clears isStop so heat presses count
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        isStop = false;
        if (comeFrom != null) {
            if (comeFrom.equals(ArticleActivity.TAG)) {
                String color = CommonUtils
                        .getArticleThemeBackGroundColor(getActivity());
                mLayout.setBackgroundColor(Color.parseColor(color));
                // Example: for #2e2e2e each channel is 46/255, whose luminance is about 0.03,
                // below 0.5, so the layout is activated.
                mLayout.setActivated(ColorUtils.calculateLuminance(Color.parseColor(color)) < 0.5); // light words on a dark page
                if (mCommentAdapter != null) {
                    mCommentAdapter.setArticleColor(Color.parseColor(color));
                }

            } else if (comeFrom.equals(PictureActivity.TAG)) {
                // The picture host always uses a #212121 background; only the comment colour
                // follows the stored preference index.
                int blackBackgroud = SharedPreferencesUtil.getBlackBackgound(getActivity());
                mLayout.setBackgroundColor(Color.parseColor("#212121"));
                if (mCommentAdapter != null) {
                    mCommentAdapter.setArticleColor(Color.parseColor(black[blackBackgroud]));
                }

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_HAS_ANIMATED, hasAnimated);
    }

    /**
     * Plays the heat animation once, the first time the heat label scrolls into the window after
     * having been off screen. The first call marks the label as off screen, so a label already
     * visible plays when the next scroll event sees it inside the window.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (indexScreen == 0) {
            inScreen = false;
            indexScreen++;
        }
        if (mHeatLabel != null && !hasAnimated) {
            int[] location = new int[2];
            mHeatLabel.getLocationInWindow(location);
            int windowHeight = getResources().getDisplayMetrics().heightPixels;
            // On screen means the label's top lies strictly between 0 and the display height in
            // window coordinates.
            if (location[1] > 0 && location[1] < windowHeight) {
                // View is in screen
                if (!inScreen) {
                    mHeatButton.setAnimDuration(1500);
                    mHeatButton.startAnimation();
                    mHeatLabel.perfromWholeAnim();
                    inScreen = true;
                    hasAnimated = true;
                }
            } else {
                // View is not in screen now
                inScreen = false;
            }
        }
    }

    /**
     * Performs the navigation or action for the clicked view, then reports the click through
     * dataReporting.
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored while the heat label has scrolled out of view and its animation has
        // not yet played.
        if (!hasAnimated && !inScreen) {
            return;
        }

        PingBackBean bean = null;
        PingBackExtra extra = null;

        int id = v.getId();
        switch (id) {
            case R.id.news_relative_item_container:
                NewsMeta meta = (NewsMeta) v.getTag();
                forwardArticle(meta);
                break;
            case R.id.bottom_center_share:
            case R.id.bottom_left_share:
            case R.id.bottom_right_share:
                // The clicked share button id is passed on, so the host can tell which of the
                // three was pressed.
                if (getActivity() != null && getActivity() instanceof ArticleActivity) {
                    ((ArticleActivity) getActivity()).share(true, id);
                } else if (getActivity() != null && getActivity() instanceof PictureActivity) {
                    ((PictureActivity) getActivity()).intentToShare(true, id);
                }
                break;
            case R.id.source_uri:
                // Outside magazine mode the original url opens in a browser; in magazine mode it
                // opens in the player with the brand id, and the report carries the heat count
                // instead of the url.
                if (magType != 1) {
                    VivaPlayerInstance.onViewPause();
                    linkUrl(mArticleMoreMeta.getPriurl());
                    bean = new PingBackBean(
                            "00021007",
                            "", "", "");
                    extra = new PingBackExtra();
                    extra.setMap("e52", mArticleMoreMeta.getId());
                    extra.setMap("e53", newsSource);
                    extra.setMap("e64", mArticleMoreMeta.getPriurl());
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, getActivity());
                } else {
                    VPlayerActivity.invokeOnline(getActivity(), mArticleMoreMeta.getPriurl(), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
                    bean = new PingBackBean(
                            "00021007",
                            "", "", "");
                    extra = new PingBackExtra();
                    extra.setMap("e52", mArticleMoreMeta.getId());
                    extra.setMap("e53", newsSource);
                    extra.setMap("e64", mArticleMoreMeta.getHot()
                            + "");
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, getActivity());
                }
                break;
            case R.id.tv_channel_uri:
                ArticleTagLib articleTagLib = mArticleMoreMeta.getArticleTagLib();
                if (articleTagLib != null) {
                    int types = articleTagLib.getType();
                    // A tag of type 10 opens a personal home page; any other type opens the
                    // interest page with the article type parsed as an integer.
                    if (types == 10) {
                        PersonalHomePageActivity.invoke(getActivity(),
                                articleTagLib.getId(),
                                20);
                    } else {
                        InterestActivity.invoke(getActivity(),
                                articleTagLib.getId(), Integer
                                        .parseInt(mArticleMoreMeta.getType()),
                                Login.getLoginId(getActivity()),
                                108, "",
                                articleTagLib.getName(), true);

                    }
                }
                break;
            case R.id.article_channel_linalayout:
                // The article type must parse as an integer here, otherwise parseInt throws.
                int type = Integer.parseInt(mArticleMoreMeta.getType());
                InterestActivity.invoke(getActivity(), mContentFootVo.getId(), type, Login.getLoginId(getActivity()), 108, "", mContentFootVo.getName(), true);
                break;
            case R.id.source_uri_magazine:
            case R.id.source_uri_container_mag:
                // The container opens the player through genIntent without reporting; the label
                // opens it online, reports the click and finishes the host.
                if (id == R.id.source_uri_container_mag) {
                    VPlayerActivity.genIntent(getActivity(), mArticleMoreMeta.getPriurl(), mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
                } else {
                    VPlayerActivity.invokeOnline(getActivity(), mArticleMoreMeta.getPriurl(), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
                    bean = new PingBackBean(
                            "00021007",
                            "", "", "");
                    extra = new PingBackExtra();
                    extra.setMap("e52", mArticleMoreMeta.getId());
                    extra.setMap("e53", newsSource);
                    extra.setMap("e64", mArticleMoreMeta.getHot()
                            + "");
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, getActivity());
                    getActivity().finish();
                }
                break;
            // Each cover opens its own magazine id and finishes the host; the list index matches
            // the view because covers were filled in order.
            case R.id.relative_mag_one:
                VPlayerActivity.invokeOnline(getActivity(), String.valueOf(mag_List.get(0).getId()), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
                getActivity().finish();
                break;
            case R.id.relative_mag_two:
                VPlayerActivity.invokeOnline(getActivity(), String.valueOf(mag_List.get(1).getId()), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
                getActivity().finish();
                break;
            case R.id.relative_mag_three:
                VPlayerActivity.invokeOnline(getActivity(), String.valueOf(mag_List.get(2).getId()), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
                getActivity().finish();
                break;
            case R.id.label_relative_dingtye:
                // Subscribes to the brand as type 2. A return value of 1 bumps the local
                // subscription count, and the button is disabled whatever the result.
                if (!TextUtils.isEmpty(mArticleMoreMeta.getNewMeta_Brand_Mag().getId())) {
                    Subscription sub = VivaApplication.getUser(getActivity()).newSubscription(
                            Integer.parseInt(mArticleMoreMeta.getNewMeta_Brand_Mag().getId()), 2, Login.getLoginId(getActivity()));
                    int ret = VivaApplication.getUser(getActivity())
                            .subscribe(sub, getActivity(),
                                    getActivity()
                                            .getSupportFragmentManager());
                    if (ret == 1) {
                        sub.setSubcount(sub.getSubcount() + 1);
                    }
                    RelativeLayout.LayoutParams plsubscribe = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    plsubscribe.addRule(11, R.id.relative_mag_linear);
                    to_Subscribe.setLayoutParams(plsubscribe);

                    to_Subscribe.setEnabled(false);
                }
                break;
            case R.id.seacher_more:
                // Opens the brand's personal home page; a non-numeric id throws inside the try and
                // is only logged, so the host is not finished.
                String idString = mArticleMoreMeta.getNewMeta_Brand_Mag().getId();
                if (!TextUtils.isEmpty(idString)) {
                    try {
                        PersonalHomePageActivity.invoke(getActivity(),
                                Integer.parseInt(idString),
                                2,
                                Login.getLoginId(getActivity()),
                                2);
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        // Runs after the switch, so reporting also happens for clicks that finished the host
        // activity.
        dataReporting(v);
    }

    /**
     * Maps a clicked view to a report. Page and action ids depend on the host and the view id;
     * views with no mapping send nothing.
     */
    private void dataReporting(View v) {
        String from = "";
        String to = "";
        String action = null;
        String property = null;
        String value = null;
        if (comeFrom.equals(ArticleActivity.TAG)) {
            from = "01121";
            switch (v.getId()) {
                case R.id.news_relative_item_container: {
                    NewsMeta meta = (NewsMeta) v.getTag();
                    property = "e45";
                    value = String.valueOf(meta.getPosition());

                    action = "011210009";

                }
                break;


                case R.id.relative_mag_one: {
                    to = "01132";
                    action = "011210011";

                    property = "e42";
                    value = String.valueOf(mag_List.get(0).getId());
                }
                break;
                case R.id.relative_mag_two: {
                    to = "01132";
                    action = "011210011";

                    property = "e42";
                    value = String.valueOf(mag_List.get(1).getId());
                }
                break;
                case R.id.relative_mag_three: {
                    to = "01132";
                    action = "011210011";

                    property = "e42";
                    value = String.valueOf(mag_List.get(2).getId());
                }
                break;
                // Sends its own report at once and leaves action null; the target page depends on
                // whether the subscribe button is still enabled.
                case R.id.seacher_more: {
                    PingBackBean bean;
                    if (to_Subscribe.isEnabled()) {
                        bean = new PingBackBean("011210010", "", "01121", "01137");
                    } else {
                        bean = new PingBackBean("011210010", "", "01121", "01145");
                    }
                    PingBackExtra extra = new PingBackExtra();
                    extra.setMap("e67", mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, getActivity());
                }
                break;
                case R.id.article_channel_linalayout: {
                    property = "e52";
                    value = mArticleMoreMeta.getId();
                    action = "011210015";
                }
                break;

                case R.id.button_heat:
                    action = "011210004";
                    break;
            }

        } else if (comeFrom.equals(PictureActivity.TAG)) {
            from = "01127";
            switch (v.getId()) {
                case R.id.news_relative_item_container: {
                    NewsMeta meta = (NewsMeta) v.getTag();
                    property = "e45";
                    value = String.valueOf(meta.getPosition());
                    action = "011270003";
                }
                break;
                case R.id.button_heat: {
                    action = "011270001";
                }
                break;
                case R.id.source_uri: {
                    action = "011270002";

                }
                break;
            }
        }
        // A report is sent only when an action was chosen, and extra data is attached only when
        // both property and value are set.
        if (null != action) {
            PingBackExtra extra = null;
            PingBackBean bean = new PingBackBean(action, "", from, to);
            if (null != property && null != value) {
                extra = new PingBackExtra();
                extra.setMap(property, value);
                bean.setJsonBeanExtra(extra);
            }
            PingBackUtil.JsonToString(bean, getActivity());
        }
    }

    /**
     * Commits one heat gesture: the stored article heat rises by one, the button and label
     * animate, and the label receives the gesture total. HeatTask then sends numCount. Example: a
     * 20-tick gesture adds 1 to the meta's hot value, passes 20 to the label and sends 20.
     */
    private void heat(int hotcount) {
        numCount = hotcount;
        int count = mArticleMoreMeta.getHot() + 1;
        mArticleMoreMeta.setHot(count);
        mHeatButton.setAnimDuration(800);
        mHeatButton.heat();
        mHeatLabel.handleHeat(hotcount);
        AppUtil.startTask(new HeatTask());
    }

    /**
     * Hides any counter still visible and stops the ad views; isStop makes pending counter
     * runnables do nothing until onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
        if (toastNumD != null && toastNum != null) {
            if (toastNumD.isShown()) {
                toastNumD.setVisibility(View.GONE);
            }
            if (toastNum.isShown()) {
                toastNum.setVisibility(View.GONE);
            }
        }
        if (adHotView != null) {
            adHotView.stop();
        }
        if (adView != null) {
            adView.stop();
        }

        if (adBannerView != null) {
            adBannerView.stop();
        }


    }

    /**
     * Category 1 shows related news, as a video grid when the type parses to 4; category 2 shows a
     * gallery grid. Other categories, or a non-numeric type, show nothing.
     */
    private void showRelative(boolean isLatest) {
        int category = mArticleMoreMeta.getCategory();
        switch (category) {
            case 1:
                String typeStr = mArticleMoreMeta.getType();
                if (!TextUtils.isEmpty(typeStr)) {
                    try {
                        int type = Integer.parseInt(typeStr);
                        if (type == 4) {
                            showRelativeNews(isLatest, true);
                        } else {
                            showRelativeNews(isLatest, false);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                showRelativeGallery(isLatest);
                break;
            default:
                break;
        }
    }

    /**
     * Shows at most six items from the chosen list. Video items go into a two-column grid; other
     * items become inflated rows that carry their NewsMeta as the tag and report to onClick.
     */
    private void showRelativeNews(boolean isLatest, boolean isVideo) {
        mRelativeContainer.removeAllViews();
        List list = null;
        if (isLatest) {
            list = mArticleMoreMeta.getRelativeLatest();

        } else {
            list = mArticleMoreMeta.getRelativeHotest();
        }
        ArrayList<NewsMeta> newsList = new ArrayList<NewsMeta>();
        // Example: a list of 9 keeps items 0 to 5; a list of 4 is copied whole.
        if (list.size() > 6) {
            for (int i = 0; i < 6; i++) {
                newsList.add((NewsMeta) (list.get(i)));
            }
        } else {
            newsList.addAll(list);
        }
        // With nothing to show, the divider, heading and row container are hidden, but an empty
        // grid may still be added below for video.
        if (newsList.size() == 0) {
            mLayout.findViewById(R.id.splitline_gone)
                    .setVisibility(View.GONE);
            mLayout.findViewById(R.id.label_relative)
                    .setVisibility(View.GONE);
            con_linear_new.setVisibility(View.GONE);
        }
        if (isVideo) {// 加上视频图片
            LayoutInflater mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            GridView mAutoLazyLoadGridView = (GridView) mInflater.inflate(
                    R.layout.article_relative_pic_layout, mRelativeContainer, false);
            mAutoLazyLoadGridView.setOnItemClickListener(this);
            mAutoLazyLoadGridView.setAdapter(new GridAdapter(newsList));
            mRelativeContainer.addView(mAutoLazyLoadGridView);
        } else {
            LayoutInflater mInflater = getActivity()
                    .getLayoutInflater();
            for (NewsMeta news : newsList) {
                View moreNews = mInflater.inflate(R.layout.article_relative_layout,
                        mRelativeContainer, false);
                // Each row gets the next running position, and onClick reports it as e45.
                news.setPosition(++position);
                moreNews.setTag(news);
                moreNews.setOnClickListener(this);
                TextView title = (TextView) moreNews
                        .findViewById(R.id.relative_list_item_title);
                title.setText(news.getTitle());
                TextView subtitle = (TextView) moreNews
                        .findViewById(R.id.relative_list_item_subtitle);
                subtitle.setText(DateUtil.getDistanceTimeForList(news.getTime()));
                ImageView img = (ImageView) moreNews
                        .findViewById(R.id.relative_imageview);
                // Any host other than ArticleActivity gets the dark placeholder and dark text
                // colours.
                if (!comeFrom.equals(ArticleActivity.TAG)) {
                    img.setImageResource(R.drawable.night_default_image);
                    title.setTextColor(getActivity().getResources().getColor(R.color.night_139));
                    subtitle.setTextColor(getActivity().getResources().getColor(R.color.night_140));
                }

                if (StringUtil.isEmpty(news.getImg())) {
                    img.setVisibility(View.GONE);
                } else {
                    img.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(this, news.getImg(), 0.1F, 0, img, null);
                }
                mRelativeContainer.addView(moreNews);
            }
        }
    }

    /**
     * Same as showRelativeNews but always as an image grid of at most six gallery items.
     */
    private void showRelativeGallery(boolean isLatest) {
        mRelativeContainer.removeAllViews();
        List list = null;
        if (isLatest) {
            list = mArticleMoreMeta.getRelativeLatest();
        } else {
            list = mArticleMoreMeta.getRelativeHotest();
        }
        List<GalleryMeta> glist = new ArrayList<GalleryMeta>();
        if (list.size() > 6) {
            for (int i = 0; i < 6; i++) {
                glist.add((GalleryMeta) (list.get(i)));
            }
        } else {
            glist.addAll(list);
        }
        if (glist.size() == 0) {
            mLayout.findViewById(R.id.splitline_gone)
                    .setVisibility(View.GONE);
            mLayout.findViewById(R.id.label_relative)
                    .setVisibility(View.GONE);
            con_linear_new.setVisibility(View.GONE);
        }
        LayoutInflater mInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridView mAutoLazyLoadGridView = (GridView) mInflater.inflate(
                R.layout.article_relative_pic_layout, mRelativeContainer, false);
        mAutoLazyLoadGridView.setOnItemClickListener(this);
        mAutoLazyLoadGridView.setAdapter(new GridAdapter(glist));
        mRelativeContainer.addView(mAutoLazyLoadGridView);
    }

    /**
     * Builds the click action for one grid cell. It reports the position, then opens a picture
     * gallery for GalleryMeta or an article with a prepared video for NewsMeta.
     */
    private View.OnClickListener getOnGalleryClickListener(final Object meta,
                                                           final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 上报数据
                PingBackBean bean = new PingBackBean("011270003", "", "01127", "01127");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e45", String.valueOf(position));
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, getActivity());

                if (meta != null && meta instanceof GalleryMeta) {
                    GalleryMeta item = (GalleryMeta) meta;
                    PictureActivity.invoke(getActivity(), String.valueOf(item.getId()), String.valueOf(item.getType()), true, tagid);
                } else if (meta != null && meta instanceof NewsMeta) {
                    NewsMeta item = (NewsMeta) meta;
                    VivaVideo vivaVideo = new VivaVideo();
                    vivaVideo.videoSource = item.getVideo_id();
                    vivaVideo.videoCoverUrl = item.getImg();
                    vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(item.getVideo_duration());
                    vivaVideo.videoTitle = item.getTitle();
                    VivaPlayerInstance.onBackInit();
                    // An unparsable type stays -1; the finally block still opens the article with
                    // it.
                    int type = -1;
                    try {
                        type = Integer.parseInt(item.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ArticleActivity.invoke(getActivity(),
                                item.getId(),
                                type,
                                false,
                                item.getResouce(),
                                tagid, vivaVideo, item.getUrl(), false, null, false, tagType + "");
                    }
                }
            }
        };
    }

    /**
     * Serves either gallery items or video news items to the grid, whichever constructor was used;
     * the other list stays null and getCount checks gallery first.
     */
    class GridAdapter extends BaseAdapter {
        LayoutInflater inflater;

        private List<NewsMeta> mNewsMeta;

        private List<GalleryMeta> mGalleryMeta;

        private int h;

        private int w;

        public GridAdapter(List<GalleryMeta> meta) {
            this.mGalleryMeta = meta;
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Cell size: fixed 105 dp high, and half of the screen width after two 25 dp margins
            // and a 10 dp gap. Example at 1080 px and density 3: (1080 - 150 - 30) / 2 = 450 px
            // wide, 315 px high.
            h = (int) (105 * getActivity().getResources().getDisplayMetrics().density);
            w = (getActivity().getResources().getDisplayMetrics().widthPixels - (int) (25 * getActivity().getResources().getDisplayMetrics().density) * 2 - (int) (10 * getActivity().getResources().getDisplayMetrics().density)) / 2;

        }

        public GridAdapter(ArrayList<NewsMeta> mNewsMeta) {
            this.mNewsMeta = mNewsMeta;
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            h = (int) (105 * getActivity().getResources().getDisplayMetrics().density);
            w = (getActivity().getResources().getDisplayMetrics().widthPixels - (int) (25 * getActivity().getResources().getDisplayMetrics().density) * 2 - (int) (10 * getActivity().getResources().getDisplayMetrics().density)) / 2;
        }

        @Override
        public int getCount() {
            if (mGalleryMeta != null) {
                return mGalleryMeta.size();
            } else if (mNewsMeta != null) {
                return mNewsMeta.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mGalleryMeta != null) {
                return mGalleryMeta.get(position);
            } else if (mNewsMeta != null) {
                return mNewsMeta.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses cells through a ViewHolder stored as the view tag; the click listener is replaced
         * on every bind so a recycled cell opens its current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.article_relative_pic_item,
                        parent, false);
                holder.coverView = (ImageView) convertView
                        .findViewById(R.id.imageview);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.play_layout = (RelativeLayout) convertView
                        .findViewById(R.id.play_layout);
                holder.subtitleView = (TextView) convertView
                        .findViewById(R.id.time);
                holder.play_text = (TextView) convertView.findViewById(R.id.play_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (!comeFrom.equals(ArticleActivity.TAG)) {
                holder.coverView.setBackgroundResource(R.drawable.night_default_image);
                holder.titleView.setTextColor(getActivity().getResources().getColor(R.color.night_139));
                holder.subtitleView.setTextColor(getActivity().getResources().getColor(R.color.night_140));
            }
            if (mGalleryMeta != null) {
                holder.play_layout.setVisibility(View.GONE);
                GalleryMeta item = mGalleryMeta.get(position);
                holder.titleView.setText(item.getTitle());
                // GalleryMeta keeps the time as text (milliseconds).
                long time = TextUtils.isEmpty(item.getTime()) || !TextUtils.isDigitsOnly(item.getTime())
                        ? 0 : Long.parseLong(item.getTime());
                // A missing or non-numeric time becomes 0 and shows as an empty subtitle.
                if (time > 0) {
                    holder.subtitleView.setText(DateUtil.getDistanceTime(time));
                } else {
                    holder.subtitleView.setText("");
                }
                Bundle bundle = new Bundle();
                bundle.putInt("width", w);
                bundle.putInt("height", h);
                GlideUtil.loadImage(ArticleMoreFragment.this, item.getCover(), 0.1F, 0, holder.coverView, bundle);
                convertView.setOnClickListener(getOnGalleryClickListener(item,
                        position));
            } else if (mNewsMeta != null) {
                // Video cells show the play overlay with the duration formatted from
                // item.getVideo_duration().
                holder.play_layout.setVisibility(View.VISIBLE);
                NewsMeta item = mNewsMeta.get(position);
                holder.titleView.setText(item.getTitle());
                if (item.getTime() > 0) {
                    holder.subtitleView.setText(DateUtil.getDistanceTime(item
                            .getTime()));
                } else {
                    holder.subtitleView.setText("");
                }
                holder.play_text.setTextColor(Color.parseColor("#ffffff"));
                holder.play_text.setText(DateUtil.parserTimeLongToHMS(item.getVideo_duration()));
                Bundle bundle = new Bundle();
                bundle.putInt("width", w);
                bundle.putInt("height", h);
                GlideUtil.loadImage(ArticleMoreFragment.this, item.getImg(), 0.1F, 0, holder.coverView, bundle);
                convertView.setOnClickListener(getOnGalleryClickListener(item,
                        position));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView coverView;

            TextView titleView;

            TextView subtitleView;

            TextView play_text;

            RelativeLayout play_layout;
        }
    }

    /**
     * Grid cells handle their own clicks through the listeners set in getView, so this callback
     * does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Opens the article with type -1 when its type is not numeric, reports the click for the
     * picture page, then records the read with code 101.
     */
    private void forwardArticle(NewsMeta meta) {
        ArticleActivity.SOURCE = "1";
        int type = -1;
        try {
            type = Integer.parseInt(meta.getType());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ArticleActivity.invoke(getActivity(), meta.getId(), type, false, newsSource, tagid, null, meta.getUrl(), tagType + "");
        }
        // user reporting
        if (pageID.equals("01127")) {
            PingBackBean bean = new PingBackBean(
                    "011270003",
                    "", "01127", "");
            PingBackExtra extra = new PingBackExtra();
            extra.setMap("e40", "");
            bean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(bean, getActivity());
        }
        new HttpHelper().reportRead(meta.getId(), String.valueOf(101), "");
    }

    /**
     * Uses the external browser loader when it reports a browser installed, otherwise the in-app
     * web page; an empty url does nothing.
     */
    private void linkUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (OpenQQMttLoader.isBrowserInstalled(getActivity())) {
                OpenQQMttLoader.loadUrl(getActivity(), url, null);
            } else {
                WebActivity.invoke(getActivity(), url, "");
            }
        }
    }

    /**
     * Loads the comment preview off the UI thread and returns to onSucceed or onError on the main
     * thread.
     */
    class HttpTask extends
            AsyncTask<Void, Void, Result<CommentListNewModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            // Requests the first page, from cursor 0, with five comments.
            String cursor = "0";
            String cursorSize = "5";
            return new HttpHelper().getCommentList(mArticleId, mArticleType,
                    cursor, cursorSize, 3);

        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            // Only a result whose code is 0 counts as success.
            if (result != null && result.getCode() == 0) {
                onSucceed(result);
            } else {
                onError();
            }
        }
    }

    /**
     * A failed comment request changes nothing on screen.
     */
    private void onError() {

    }

    /**
     * Passes the total comment count to a PictureActivity host, then shows the comment list only
     * when at least one comment came back.
     */
    private void onSucceed(Result<CommentListNewModel> result) {
        // The task can finish after the fragment has left its activity; nothing is updated then.
        if (getActivity() == null) {
            return;
        }
        CommentListNewModel model = result.getData();
        int commentSize = 0;
        if (null != model) {
            commentSize = model.getCommentCount();
        }
        if (getActivity() != null && getActivity() instanceof PictureActivity) {
            ((PictureActivity) getActivity()).setCommentCount(commentSize);
        }
        if (model == null || model.getListNewModelItems().size() <= 0) {
            return;
        } else {
            llCommentContainer.setVisibility(View.VISIBLE);
            // New items are appended to the public list, so a second load would add to the first.
            newModelItems.addAll(model.getListNewModelItems());
            // For a picture host the items are stored in the activity's model, and the adapter is
            // built over that model's list; for other hosts the existing mCommentAdapter is set on
            // the list as it is.
            if (getActivity() != null && getActivity() instanceof PictureActivity) {
                pictureActivity.newModel.setListNewModelItems(model.getListNewModelItems());
                mCommentAdapter = new CommentAdapter(getActivity(), pictureActivity.newModel.getListNewModelItems(), null);
            }
            commentListView.setAdapter(mCommentAdapter);
            mCommentAdapter.setArticleFlag(true);
            if (!comeFrom.equals(ArticleActivity.TAG)) {
                mCommentAdapter.setFromPicture(true);
            }
        }
        // Registered only when comments were shown, because the empty case returned above.
        commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (getActivity() != null && getActivity() instanceof PictureActivity) {
                    ((PictureActivity) getActivity()).intentToComment(false);
                    String action = "011250009";
                    PingBackUtil.JsonToString(new PingBackBean(action, "", "01125", ""), getActivity());
                } else if (getActivity() != null && getActivity() instanceof VPlayerActivity) {
                    ((VPlayerActivity) getActivity()).intentToComment(false);

                }
                // Returning true consumes the click, so the group never expands or collapses; the
                // host's comment screen opens instead.
                return true;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Removes every pending runnable from the handler, including delayed showAnimation bodies and
     * counter updates, so none runs after detaching.
     */
    @Override
    public void onDetach() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        isAll = false;
        super.onDetach();
    }

    /**
     * Releases the sound pool made for this view; a new one is built by the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popularizeContainer != null) {
            popularizeContainer.removeAllViews();
        }
        if (adBannerView != null) {
            adBannerView.stop();
        }
        if (rlHeatContainer != null) {
            rlHeatContainer.removeAllViews();
        }
        if (sp != null) {
            sp.release();
        }
    }

    @Override
    public void onPause() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (adBannerView != null) {
            adBannerView.stop();
        }
        super.onPause();
    }

    /**
     * Ends a heat gesture. After 30 ms it hides both counters and, when presses were counted and
     * the fragment is not stopped, shows the host's task tip, plays the large counter animation
     * and commits the count when that animation ends.
     */
    public void showAnimation() {
        if (toastNum == null || toastNumD == null || getActivity() == null) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                toastNum.setVisibility(View.GONE);// 大小一般的字体
                toastNumD.setVisibility(View.GONE);// 大字红
                // A gesture with zero ticks, or one ending after onStop, leaves the counters
                // hidden and commits nothing.
                if (hotCount != 0 && !isStop) {
                    taskTipShow = false;
                    // The common ad flag is raised only while the host decides whether to show its
                    // heat task tip, then lowered again.
                    if (isAdPopViewShow) {
                        CommonUtils.getCommonInstance().setIfAdShow(true);
                    }
                    // taskTipShow records whether the host showed its tip; a tip or an ad popup
                    // then replaces the toast below.
                    if (getActivity() instanceof ArticleActivity) {
                        if (true == ((ArticleActivity) getActivity()).showArticleAnimation(CommonUtils.CommonAction.common_heat)) {
                            taskTipShow = true;
                        }
                    } else if (getActivity() instanceof PictureActivity) {
                        if (true == ((PictureActivity) getActivity()).showPicAnimation(CommonUtils.CommonAction.common_heat)) {
                            taskTipShow = true;
                        }
                    }
                    CommonUtils.getCommonInstance().setIfAdShow(false);
                    // With an ad popup showing, the tip flag is cleared; the popup flag alone
                    // still suppresses the toast.
                    if (isAdPopViewShow) {
                        taskTipShow = false;
                    }

                    toastNum.setVisibility(View.GONE);// 大小一般的字体
                    toastNumD.setVisibility(View.VISIBLE);// 大字红
                    if (getActivity() != null) {
                        Animation animation = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.hot_num_long);
                        toastNumD.setAnimation(animation);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            // Commits the gesture through heat(hotCount) and chooses the toast: a
                            // full 100-tick gesture shows the third image, the first other gesture
                            // shows the default layout, and later ones show the second image.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                toastNumD.setVisibility(View.GONE);
                                toastNum.setVisibility(View.GONE);// 大小一般的字体
                                heat(hotCount);
                                if (toast != null) {
                                    toast.cancel();
                                    toast = null;
                                }
                                // 100 ticks is the most setHotNum can count, about five seconds of
                                // pressing at one tick per 50 ms.
                                if (hotCount == 100) {// 超级热度或超热,在听
                                    View toastInflate = getActivity()
                                            .getLayoutInflater().inflate(
                                                    R.layout.toast_font, null);
                                    ImageView imageThree = (ImageView) toastInflate
                                            .findViewById(R.id.toast_font_imageview_three);
                                    ImageView imageTwo = (ImageView) toastInflate
                                            .findViewById(R.id.toast_font_imageview_two);
                                    ImageView imageOne = (ImageView) toastInflate
                                            .findViewById(R.id.toast_font_imageview);
                                    if (imageThree.getVisibility() == View.GONE) {
                                        imageThree.setVisibility(View.VISIBLE);
                                    }
                                    if (imageThree.getVisibility() == View.VISIBLE) {// 超级热度 or "超热" or "在听"
                                        imageTwo.setVisibility(View.GONE);
                                        imageOne.setVisibility(View.GONE);
                                    }
                                    if (!taskTipShow && !isAdPopViewShow) {
                                        toast = new Toast(getActivity());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.setView(toastInflate);
                                        toast.show();
                                    } else {
                                        taskTipShow = false;
                                    }
                                    toastState = 1;// 第一个toast状态标记为1
                                } else if (toastState == 0) {// 听到或 上热燥，赞
                                    // First toast of this fragment, using the layout with its
                                    // default image visibility.
                                    View toastInflate = getActivity()
                                            .getLayoutInflater().inflate(
                                                    R.layout.toast_font, null);
                                    if (!taskTipShow && !isAdPopViewShow) {
                                        toast = new Toast(getActivity());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.setView(toastInflate);
                                        toast.show();
                                    } else {
                                        taskTipShow = false;
                                    }
                                    toastState = 1;// 第一个toast状态标记为1
                                } else if (toastState == 1) {// 听到或 上热燥，赞
                                    // Later toasts force the second image on and hide the other
                                    // two.
                                    View toastInflate = getActivity()
                                            .getLayoutInflater().inflate(
                                                    R.layout.toast_font, null);
                                    ImageView imageThree = (ImageView) toastInflate
                                            .findViewById(R.id.toast_font_imageview_three);
                                    ImageView imageTwo = (ImageView) toastInflate
                                            .findViewById(R.id.toast_font_imageview_two);
                                    ImageView imageOne = (ImageView) toastInflate
                                            .findViewById(R.id.toast_font_imageview);
                                    if (imageTwo.getVisibility() == View.GONE) {
                                        imageTwo.setVisibility(View.VISIBLE);
                                    }
                                    if (imageTwo.getVisibility() == View.VISIBLE) { // "上热燥" or "赞" or "听到"
                                        imageThree.setVisibility(View.GONE);
                                        imageOne.setVisibility(View.GONE);
                                    }
                                    if (!taskTipShow && !isAdPopViewShow) {
                                        toast = new Toast(getActivity());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.setView(toastInflate);
                                        toast.show();
                                    } else {
                                        taskTipShow = false;
                                    }
                                }
                                // Both flags reset here, so the next gesture starts with no popup
                                // and a zero count.
                                isAdPopViewShow = false;

                                hotCount = 0;
                            }
                        });
                    }

                    // The press report is sent as soon as the animation starts, not when it ends.
                    String initiative = "";
                    String eventId = null;
                    if (comeFrom.equals(ArticleActivity.TAG)) {
                        initiative = "01121";
                        eventId = "011210004";
                    } else if (comeFrom.equals(PictureActivity.TAG)) {
                        initiative = "01127";
                        eventId = "011270001";
                    }
                    if (null != eventId) {
                        PingBackBean bean = new PingBackBean(eventId, "",
                                initiative, "");
                        PingBackExtra extra = new PingBackExtra();
                        bean.setJsonBeanExtra(extra);
                        PingBackUtil.JsonToString(bean, getActivity());
                    }


                    toastNum.setVisibility(View.GONE);
                }

            }
        }, 30);
    }

    /**
     * One timer tick of a heat gesture. It is called from the Timer thread, so the counter update
     * is posted to the main-thread handler; the sound calls are made from the calling thread.
     */
    public void setHotNum() {
        // Stops counting at 100 or while stopped. The check reads hotCount before posted
        // increments have run, so the final value depends on those posts.
        if (hotCount > 99 || isStop) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                hotCount++;
                // The small counter grows with the first presses: 1 gives 26, 4 gives 29, and from
                // 5 on the size stays at 29.
                if (hotCount < 5) {
                    toastNum.setTextSize(25 + hotCount);
                }
                if (!toastNum.isShown())
                    toastNum.setVisibility(View.VISIBLE);
                toastNum.setText(hotCount + "");
                toastNumD.setText(hotCount + "");
            }
        });

        // Without an ad in the heat slot the sound starts once, looping forever (loop -1), and
        // later gestures resume it only after pauseMusic has paused it.
        if (isAdShow == false) {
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

    /**
     * Marks the stream for resumption and pauses it only if one was started.
     */
    public void pauseMusic() {
        resume = true;
        if (sp != null && getMusic != -1) {

            sp.pause(getMusic);
        }
    }

    /**
     * 判断是否在短时间内多次点击 防止点击过快，一堆红色的数字 导致toast绘制多次
     *
     * @return true:快速点击，false:点击不快
     */
    private boolean isFastDoubleClick() {
        // Example: with lastShowTime 0 the difference is huge, so false is returned and the time
        // recorded. A call 3000 ms later returns true without updating the time, so the 8000 ms
        // window runs from the last accepted call.
        long time = System.currentTimeMillis();
        long timeD = time - lastShowTime;
        if (0 < timeD && timeD < 8000L) {
            return true;
        }
        lastShowTime = time;
        return false;
    }

    /**
     * Returns 0 before the heat label has been created.
     */
    public int getHeatNumber() {
        return mHeatLabel == null ? 0 : mHeatLabel.getTotalNumber();
    }

    /**
     * Places a heat ad over the heat slot when one is available. A preloaded ad is used when the
     * page came with isFromZQ; otherwise the ad helper is asked for one by channel key. Press,
     * release and tap on the ad drive the same gesture methods as the heat button.
     */
    private void addSdkHeatView() {
        isAdShow = false;
        isAdPopViewShow = false;
        if (getActivity() == null) {
            return;
        }

        String channel = "";
        VivaLog.d(TAG, "tag id: " + tagid);
        VivaLog.d(TAG, "tag type: " + tagType);
        // Channel key is "tagType.tagid"; for example type 3 and id "42" give "3.42". A zero type
        // is first derived from the id, and an empty id leaves the key empty.
        if (tagType != 0 && !TextUtils.isEmpty(tagid)) {
            channel = tagType + "." + tagid;
        } else if (!TextUtils.isEmpty(tagid)) {
            tagType = CommonUtils.getTagType(tagid);
            channel = tagType + "." + tagid;
        }

        VivaLog.d(TAG, "addSdkHeatView(). channel: " + channel);

        // Only the first preloaded heat ad is used.
        if (isFromZQ && GetAd.instance().getmHotViewList() != null && GetAd.instance().getmHotViewList().size() > 0) {
            adHotView = new AdHotView(getActivity());
            adHotView.setAdData(GetAd.instance().getmHotViewList().get(0));
            adHotView.create();
            adHotView.setListener(new
                                          AdHotView.OnShowPopupListener() {
                                              @Override
                                              public void onPopupShow(View view) {
                                                  if (view != null) {
                                                      isAdPopViewShow = true;
                                                  }
                                              }
                                          },
                    new AdHotView.OnHotAdViewListener() {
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
                    }
            );
        } else {
            adView = GetAd.instance().getHotView(getActivity(), channel, new
                                                         AdHotView.OnShowPopupListener() {
                                                             @Override
                                                             public void onPopupShow(View view) {
                                                                 if (view != null) {
                                                                     isAdPopViewShow = true;
                                                                 }

                                                             }
                                                         },

                    new AdHotView.OnHotAdViewListener() {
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
                    }
            );
        }
        // Hidden until an ad view is actually added below.
        rlHeatContainer.setVisibility(View.GONE);


        RelativeLayout.LayoutParams heatParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (adHotView != null) {
            adHotView.setShareListener(new OnShareListener() {

                @Override
                public void onShare(AdData data) {
                    GetAd.instance().adShare(getActivity(), data);
                }

                @Override
                public void onJumpApp(Context context, AdData data) {

                }
            });
        } else if (adView != null) {
            adView.setShareListener(new OnShareListener() {

                @Override
                public void onShare(AdData data) {
                    GetAd.instance().adShare(getActivity(), data);
                }

                @Override
                public void onJumpApp(Context context, AdData data) {

                }
            });
        }
        // With an ad in place the heat button is switched into its ad mode and isAdShow turns off
        // the heat sound for later gestures.
        if (adHotView != null) {
            rlHeatContainer.addView(adHotView, heatParams);
            rlHeatContainer.setVisibility(View.VISIBLE);
            mHeatButton.setBoolean(true);
            isAdShow = true;
        } else if (adView != null) {
            rlHeatContainer.addView(adView, heatParams);
            rlHeatContainer.setVisibility(View.VISIBLE);
            mHeatButton.setBoolean(true);
            isAdShow = true;
        }
    }

    /**
     * Adds a footer banner from the first ad returned for the channel, or from the preloaded
     * banner list when the page came with isFromZQ. The container stays hidden when no ad or ad
     * view results.
     */
    private void addSdkArticleBannerView() {
        if (getActivity() == null) {
            return;
        }

        popularizeContainer = (ViewGroup) mLayout.findViewById(R.id.popularize_container);
        popularizeContainer.setVisibility(View.GONE);

        adBannerView = null;

        String channel = "";
        VivaLog.d(TAG, "tag id: " + tagid);
        VivaLog.d(TAG, "tag type: " + tagType);
        // Same channel key rule as addSdkHeatView; a zero tagType is overwritten here first.
        if (tagType != 0 && !TextUtils.isEmpty(tagid)) {
            channel = tagType + "." + tagid;
        } else if (!TextUtils.isEmpty(tagid)) {
            tagType = CommonUtils.getTagType(tagid);
            channel = tagType + "." + tagid;
        }

        VivaLog.d(TAG, "addSdkArticleBannerView(). channel: " + channel);

        List<AdData> bannerViewList = null;
        if (isFromZQ && GetAd.instance().getmBannerViewList() != null) {
            bannerViewList = GetAd.instance().getmBannerViewList();
        } else {
            bannerViewList = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), channel, "FOOT_BAN");
        }
        // Only the first entry is used, and a null first entry means no banner.
        if (bannerViewList != null && bannerViewList.size() > 0 && bannerViewList.get(0) != null) {
            AdData data = bannerViewList.get(0);
            adBannerView = AdView.getAdViewByAdViewType(getActivity(), data.type);
            if (adBannerView != null) {
                adBannerView.setAdData(data);
                adBannerView.setShareListener(new OnShareListener() {
                    @Override
                    public void onShare(AdData data) {
                        GetAd.instance().adShare(getActivity(), data);
                    }

                    @Override
                    public void onJumpApp(Context context, AdData data) {
                        TopicItemClickUtil.adOnClick(getActivity(), data, "");
                    }
                });
                adBannerView.create();
            }
        }


        // The banner is pinned to the bottom of its container at full width.
        if (adBannerView != null) {
            RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            popularizeContainer.addView(adBannerView, sParams);
            popularizeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a heat gesture: cancels any running tick timer, resets the counts and ticks setHotNum
     * immediately and then every 50 ms.
     */
    private void longClickStart() {
        VivaLog.d(TAG, "longClickStart(). current time: "
                + System.currentTimeMillis());

        if(mAdTimer != null){
            mAdTimer.cancel();
            mAdTimer = null;
        }

        hotCount = 0;
        limit = 0;

        // The task cancels the timer captured here, so it stops its own timer even after mAdTimer
        // has been replaced or cleared.
        final Timer timer = new Timer();
        mAdTimer = timer;
        mAdTask = new TimerTask(){
            @Override
            public void run() {
                setHotNum();
                limit++;
                // After the hundredth tick the timer cancels itself, capping a gesture at 100
                // ticks.
                if (limit > 99) {
                    timer.cancel();
                }
            }
        };
        mAdTimer.schedule(mAdTask,0,50);
    }

    /**
     * Shows the result before stopping the timer; a tick already running may still post one more
     * increment.
     */
    private void longClickEnd() {
        VivaLog.d(TAG, "longClickEnd(). current time: "
                + System.currentTimeMillis());
        showAnimation();
        if(mAdTimer != null){
            mAdTimer.cancel();
            mAdTimer = null;
        }
    }

    /**
     * Sends the committed heat count with the article id, type and tag id; the request result is
     * not used.
     */
    private class HeatTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            new HttpHelper().heat(mArticleMoreMeta.getId(),
                    mArticleMoreMeta.getType(), numCount + "", tagid);
            return null;
        }

    }
}
