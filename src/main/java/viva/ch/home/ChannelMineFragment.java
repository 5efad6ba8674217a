/*
 * Shows one subscription channel's feed in a pull-to-refresh XListView, with a pull-down "mine"
 * panel over it that holds the user's profile, counters, two promoted slots and a share menu.
 * getData fetches a TopicInfo on an RxJava io thread and moves the paging cursors in mSubTime.
 * setShowData then runs on the main thread: it merges the response into mShowData, mirrors each
 * insertion into TopicInfoListAdapter, splices in ad blocks from adDataList and writes the list to
 * a file cache. On creation the cached list and cursors are read back first, so the first pull
 * only asks for newer items. Overlays are added straight to the WindowManager, so closeMine and
 * onDetach must remove them.
 */
package viva.ch.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.MyPersonalityActivity;
import viva.ch.activity.TabHome;
import viva.ch.ad.util.GetAd;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.PersonalizedInfo;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.me.UserPersonalInfo;
import viva.ch.meta.topic.SubTime;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.activity.SubscriptionAndReaderActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.share.QqFriendShare;
import viva.ch.share.QqZoneShare;
import viva.ch.share.TencentShare;
import viva.ch.share.WxShare;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.LoginUtil;
import viva.ch.util.NetHelper;
import viva.ch.util.ScreenUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.util.VideoHelper;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.CircularImage;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;
import viva.ch.wxapi.WXUtil;

/**
 * Acts as its own refresh, load-more and scroll listener for the XListView, and as the click
 * listener for every view registered with it here (feed buttons, mine panel, share menu); onClick
 * dispatches on view id.
 */
public class ChannelMineFragment extends BaseFragment implements XListView.IXListViewListener, XListView.OnXScrollListener, View.OnClickListener {
    public static final String TAG = ChannelMineFragment.class.getSimpleName();
    public static final String KEY_TAGMODEL = "subscription";
    public static final String KEY_ISLOADDATA = "isLoadData";
    public static final String KEY_MAG = "mag";
    public static final String KEY_INITLOAD_STATUS = "initLoadStatus";
    /**
     * Read from the arguments in onCreateView: PULL makes it call pullrefresh, which sends the
     * cached new-cursor so only newer items come back, while ALL calls loadData, a throttled load
     * from timestamp zero.
     */
    public static final int KEY_INITLOAD_STATUS_PULL = 0;
    public static final int KEY_INITLOAD_STATUS_ALL = 1;
    /**
     * Compared with TopicInfo.getStatus(): REPLACEALL means the response is the whole list and
     * clears the current rows (unless loading more), ADD_TOHEADER means its blocks go in at the
     * top, or are appended when loading more.
     */
    public static final int STYPE_REPLACEALL = 0;
    public static final int STYPE_ADD_TOHEADER = 1;
    public static final int STYPE_ADD_TO_POSITION = 2;

    private TextView loadInfoTv;
    private CircularProgress progressBar;
    private TextView mPopMessage;
    private Subscription mTempTagModel;
    private XListView mRefreshListView;
    private CompositeDisposable disposables;
    private boolean isLoadingMore;
    private LinearLayout mVideoLayout;
    private Window mWindow;
    private WindowManager mWindowManager;
    private View shareView;
    private ViewGroup mContentPanel;
    private View mEmptyPanel;

    int lastVisibleItem = 0;
    private int mHeight;
    private int mWidth;
    private int mYPosition;
    private int mXPosition;
    private VivaPlayerView mVivaPlayerView;
    private VivaPlayerFeedView mVivaPlayerFeedView;
    private LinearLayout netFailedLayout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private boolean isNeedScroll = false;
    private ImageView scrollTopBtn;
    private int mRefreshListViewHeaderCount;
    boolean isScrollingDown = false;
    private long timestamp = 0;
    /**
     * The rows on screen, passed to TopicInfoListAdapter when success(true) builds the adapter.
     * Every insertion here is paired with mAdapter.appendData at the same index so both stay
     * aligned. This list is what writeTopicFile persists. setBlockList swaps in the response's
     * list on a full replace, which is why getData rebuilds the adapter in that case.
     */
    private ArrayList<TopicBlock> mShowData = new ArrayList<TopicBlock>();
    private ArrayList<AdData> adDataList = new ArrayList<AdData>();
    /**
     * Blocks this class inserted itself: ad blocks here, channel-143 header blocks in
     * stickDataListRemove. removeAdData takes them out of the list and adapter before fresh ones
     * go in, so repeated refreshes don't stack copies. initLocalFileSetShow refills both from the
     * cache.
     */
    private ArrayList<TopicBlock> adDataListRemove = new ArrayList<>();
    private ArrayList<TopicBlock> stickDataListRemove = new ArrayList<>();
    /**
     * Paging cursors: newtime is sent on refresh, oldtime on load-more, and time is passed as the
     * start time on every request. It is written to the "_subTime" cache entry and updated on the
     * io thread in getData.
     */
    private SubTime mSubTime = new SubTime();
    private final int MESSAGE_VISIABLE_POP_TIP = 100034;
    private final int MESSAGE_TIP_GONE = 100035;
    private Handler mPopTipHandler;
    /**
     * mIsLoadAble gates loadData's throttle and mIsRefersh gates onRefresh so only one pull
     * request runs at a time; both are set back to true when a request delivers, and mIsRefersh
     * also when the 60-second timeout fires or the fragment resumes.
     */
    private boolean mIsLoadAble = false;
    private boolean mIsRefersh = false;
    private long mLastLoadTime = 0;
    /**
     * Adapter position of the row whose video plays inline, or -1 when none; onScroll skips its
     * player tracking at -1, and closePlayer resets it.
     */
    private int mCurrentPosition = -1;
    private View mineView;
    private View blackThemeView;

    private Context context = null;

    private UpdateUserInfoBroadCast updateUserInfoBroadCast;

    /**
     * Index into adDataList where addAdData resumes placing BIZ_DIRECT ads after a load-more; set
     * back to 0 on a full replace, on an ad refresh and in onDestroy.
     */
    int position = 0;

    // --------mine------------
    private CircleProgressBar tempate_mine_bar;
    private CircularImage tempate_mine_icon;
    private TextView tempate_mine_gold;
    private TextView tempate_mine_name;
    private TextView tempate_mine_lv;
    private ImageView tempate_mine_share;
    private TextView tempate_mine_like;
    private TextView tempate_mine_comment;
    private TextView tempate_mine_collection;
    private TextView tempate_mine_friends;
    private TextView tempate_mine_fans;
    private LinearLayout tempate_mine_comment_lay;
    private LinearLayout tempate_mine_collection_lay;
    private LinearLayout tempate_mine_friends_lay;
    private LinearLayout tempate_mine_fans_lay;
    private UserPersonalInfo userPersonalInfo;
    /**
     * Set when the user leaves the mine panel for another screen or a promoted link, so onResume
     * closes the panel on return.
     */
    private Boolean isClick = false;
    public static final int SINA = 1;
    public static final int QQZONE = 2;
    public static final int TENCENT = 3;
    public static final int WEIXIN = 4;
    public static final int QFRIEND = 5;
    // ---personal--
    private RelativeLayout tempate_mine_ad_text;
    private TextView tempate_mine_ad_text_value;
    private ImageView tempate_mine_ad_image;
    //---null------
    private View tempate_mine_null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = activity;
    }

    @Override
    public void onDetach() {
        // Clearing the CompositeDisposable disposes any in-flight getData or getMineData chain so
        // its observer doesn't touch views after detach; nulling it makes the next request create
        // a fresh one.
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
        // Drops pending tip messages and the refreshR timeout so none of them runs after detach.
        if (mPopTipHandler != null) {
            mPopTipHandler.removeCallbacksAndMessages(null);
        }
        if (mAdapter != null) {
            mAdapter.cancelBannerTimer();
        }

        if (adDataList != null) {
            adDataList.clear();
        }

        VivaPlayerInstance.onViewDestroy();
        // The share menu, the mine panel and the dark tint layer are window-level views, not
        // children of the fragment's root, so they outlive the fragment unless they are removed
        // here.
        if (mWindowManager != null && shareView != null) {
            mWindowManager.removeViewImmediate(shareView);
        }
        if (mWindowManager != null && mineView != null) {
            mWindowManager.removeViewImmediate(mineView);
            mineView = null;
        }
        if (mWindowManager != null && blackThemeView != null) {
            mWindowManager.removeViewImmediate(blackThemeView);
            blackThemeView = null;
        }

        // Unregisters through the activity kept from onAttach, which initBroadCast registered
        // with; nulling the field lets initBroadCast register again later.
        if (updateUserInfoBroadCast != null) {
            context.unregisterReceiver(updateUserInfoBroadCast);
            updateUserInfoBroadCast = null;
        }

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ChannelFragment", "add channelFragment");
        // Inflated without a parent; the caller attaches the returned RelativeLayout.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_mine_channel, null);
        userPersonalInfo = new UserPersonalInfo();
        mRefreshListView = (XListView) rootView.findViewById(R.id.fragment_homepage_maincontains_refreshlistview_mine);
        mRefreshListView.setXListViewListener(this);
        mRefreshListView.setOnScrollListener(this);
        mRefreshListView.setPullLoadEnable(false);
        netFailedLayout = (LinearLayout) rootView.findViewById(R.id.discover_net_error_layout);
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) rootView.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) rootView.findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        progressBar = (CircularProgress) rootView.findViewById(R.id.channel_page_progressbar_mine);
        loadInfoTv = (TextView) rootView.findViewById(R.id.channel_page_loadinfo_mine);
        mPopMessage = (TextView) rootView.findViewById(R.id.fragment_channel_pop_tips_mine);
        scrollTopBtn = (ImageView) rootView.findViewById(R.id.channel_toTop_img_mine);
        scrollTopBtn.setOnClickListener(this);

        // The home title bar is hidden while the mine panel is open (see onRefresh), so it is
        // shown again when the view is built with no panel up.
        if (mineView == null) {
            if (TabHome.tabHomeInstance != null) {
                TabHome.tabHomeInstance.showTitle();
            }
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTempTagModel = (Subscription) bundle.getSerializable(KEY_TAGMODEL);
        }

        // initLocalFile below may replace this list with the cached one, in which case this
        // capacity hint is lost.
        mShowData.ensureCapacity(500);

        if (mTempTagModel != null) {
            mVideoLayout = (LinearLayout) rootView.findViewById(R.id.channel_layout_video_mine);
            mWindow = getActivity().getWindow();
        }

        if (mTempTagModel != null && mTempTagModel.getId() == -2) {
            mRefreshListView.setShowFooter(false);
        }

        // Loading the cache before any request shows the last rows at once and restores mSubTime,
        // so the pullrefresh below sends the cached newtime.
        if (mTempTagModel != null) {
            initLocalFile();
        }
        // Handles the pull-result tip: MESSAGE_VISIABLE_POP_TIP shows it with arg1 as the count (a
        // positive count goes into the count string, zero or less uses the "none" string), and
        // MESSAGE_TIP_GONE hides it. setBlockList sends both, the second 2500 ms later.
        mPopTipHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_VISIABLE_POP_TIP) {
                    if (mPopMessage != null && context != null) {
                        mPopMessage.setVisibility(View.VISIBLE);
                        int tipnumber = msg.arg1;
                        String tipStr = "";
                        if (tipnumber > 0) {
                            tipStr = String.format(context.getResources().getString(R.string.channel_tip_count_text), new Object[]{tipnumber});
                        } else {
                            tipStr = context.getResources().getString(R.string.channel_tip_none_text);
                        }
                        mPopMessage.setText(tipStr);
                    }
                } else if (msg.what == MESSAGE_TIP_GONE) {
                    if (mPopMessage != null) {
                        mPopMessage.setVisibility(View.GONE);
                    }
                }
                super.handleMessage(msg);
            }
        };

        // A missing bundle or missing key both mean load now.
        boolean isLoadData = true;
        if (bundle != null) {
            Boolean b = bundle.getBoolean(KEY_ISLOADDATA, true);
            if (b != null) {
                isLoadData = b.booleanValue();
            }
        }
        if (isLoadData) {
            int initLoadStatus = KEY_INITLOAD_STATUS_PULL;
            if (bundle != null) {
                initLoadStatus = bundle.getInt(KEY_INITLOAD_STATUS, KEY_INITLOAD_STATUS_PULL);
            }
            if (initLoadStatus == KEY_INITLOAD_STATUS_PULL) {
                pullrefresh();
            } else {
                loadData();
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Taken once after setup; onScroll subtracts it to turn the first visible list position
        // into an adapter position.
        mRefreshListViewHeaderCount = mRefreshListView.getHeaderViewsCount();

        initBroadCast();
        return rootView;
    }

    /**
     * Listens for the login-changed broadcast to close the mine panel. The null check prevents a
     * second registration when the view is rebuilt while still attached.
     */
    private void initBroadCast() {
        if (updateUserInfoBroadCast != null) {
            return;
        }
        updateUserInfoBroadCast = new UpdateUserInfoBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("viva.ch.login_changed_action_final");
        getActivity().registerReceiver(updateUserInfoBroadCast, intentFilter);
    }

    /**
     * Cache key for the channel: "topicinfo_<id>_<type>", for example id 143 and type 1 give
     * "topicinfo_143_1", which is also the key used for a null model. readTopicFile and
     * writeTopicFile add "_subTime" to it for the cursor entry.
     */
    private String getCacheFileId(Subscription tagModel) {
        if (tagModel == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("topicinfo_");
            builder.append(143);
            builder.append("_");
            builder.append(1);
            String result = builder.toString();
            builder.setLength(0);
            return result;
        }
        return "topicinfo_" + tagModel.getId() + "_" + tagModel.getType();
    }

    /**
     * Merges a response into mShowData on the main thread, in this order: clear on full replace,
     * add the blocks, move the template-20005 block up, add channel 143's header block, place ads,
     * merge the banner block at the top, then persist. synchronized shares the lock with addAdData
     * and getAdData's update of adDataList.
     */
    private synchronized void setShowData(TopicInfo topicInfo, boolean getLatest, String fid, boolean mIsLoadMore, boolean isStick) {
        if (topicInfo.getStatus() == STYPE_REPLACEALL && !mIsLoadMore) {
            position = 0;
            mShowData.clear();
            if (mAdapter != null) {
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
        }
        // Kept so writeTopicFile stores it and readTopicFile restores it with the list.
        timestamp = topicInfo.getTimestamp();

        setBlockList(topicInfo.getTopicBlockList(), topicInfo.getStatus(), mIsLoadMore);
        // After a header insert, the first block with template 20005 is moved to the top: to index
        // 1 when a template-101/201 block leads (or isStick was true before the merge), otherwise
        // to index 0. Only the first match moves.
        if (topicInfo.getStatus() == STYPE_ADD_TOHEADER) {
            for (int i = 0; i < mShowData.size(); i++) {
                if (mShowData.get(i).getTemplate() == 20005) {
                    if (isStick) {
                        mShowData.add(1, mShowData.remove(i));
                        mAdapter.appendData(topicInfo.getComicData(), 1);
                    } else {
                        TopicBlock first = mShowData.get(0);
                        if (first.getTemplate() == 101 || first.getTemplate() == 201) {
                            mAdapter.appendData(topicInfo.getComicData(), 1);
                            mShowData.add(1, mShowData.remove(i));
                        } else {
                            mAdapter.appendData(topicInfo.getComicData(), 0);
                            mShowData.add(0, mShowData.remove(i));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        // Channel 143 gets a single header block from getHeaderList(). On a full replace it goes
        // to index 0; on a header insert the previous header block is removed first. An empty
        // header list only removes the old one.
        if (mTempTagModel.getId() == 143) {
            if (topicInfo != null && topicInfo.getHeaderList() != null && !mIsLoadMore) {
                int type = topicInfo.getStatus();

                ArrayList<TopicBlock> list = topicInfo.getHeaderList();
                if (list.size() > 0) {
                    if (type == STYPE_REPLACEALL) {
                        mAdapter.appendData(list, 0);
                        mShowData.add(0, list.get(0));
                        mAdapter.notifyDataSetChanged();
                        stickDataListRemove.add(list.get(0));
                    } else if (type == STYPE_ADD_TOHEADER) {
                        if (list.get(0).getTemplate() != 0) {
                            if (mShowData.size() > 0) {
                                removeAdData(mShowData, true);
                                if (isStick) {
                                    mAdapter.appendData(list, 1);
                                    mShowData.add(1, list.get(0));
                                } else {
                                    mAdapter.appendData(list, 0);
                                    mShowData.add(0, list.get(0));
                                }
                            } else {
                                mAdapter.appendData(list, 0);
                                mShowData.add(0, list.get(0));
                            }
                            mAdapter.notifyDataSetChanged();
                            stickDataListRemove.add(list.get(0));
                        }
                    }
                } else {
                    removeAdData(mShowData, true);
                }

            }
        }

        // Runs after the blocks are in place because BIZ_DIRECT placement counts content rows in
        // mShowData.
        addAdData(mTempTagModel, adDataList, mIsLoadMore, topicInfo, isStick);

        // Only on a full replace: T_FOCUS ads are spliced into the banner block's items, and if
        // any items remain the whole banner block is put at index 0. An empty banner block is
        // given template 201 first.
        if (topicInfo != null && topicInfo.getBannerBlock() != null) {
            if (topicInfo.getStatus() == STYPE_REPLACEALL && !mIsLoadMore) {
                // 第一步将单独拿出来的焦点图和广告列表做合并处理
                if (topicInfo.getBannerBlock().getTopicItems() != null) {
                    if (topicInfo.getBannerBlock().getTopicItems().size() == 0) {
                        topicInfo.getBannerBlock().setTemplate(201);
                    }
                    ArrayList<TopicBlock> mComicBlock = new ArrayList<TopicBlock>();

                    if (adDataList != null && adDataList.size() > 0 && mTempTagModel.getId() != 144) {
                        AdData adData = null;
                        for (int i = 0; i < adDataList.size(); i++) {
                            adData = adDataList.get(i);
                            if (adData != null && adData.type.equals("T_FOCUS")) {
                                TopicItem topicItem = new TopicItem();
                                topicItem.setAdData(adDataList.get(i));
                                topicItem.setTemplate(201);

                                // adData.position is 1-based. With 3 banner items, position 2
                                // inserts at index 1 (second item); position 6 gives index 5, more
                                // than 3, so the ad is appended at index 3. Channel 144 gets no
                                // T_FOCUS ads.
                                int position = adData.position - 1;
                                if (topicInfo.getBannerBlock().getTopicItems().size() < position) {
                                    topicInfo.getBannerBlock().getTopicItems().add(topicInfo.getBannerBlock().getTopicItems().size(), topicItem);
                                } else {
                                    topicInfo.getBannerBlock().getTopicItems().add(position, topicItem);
                                }
                            }
                        }
                    }
                    if (topicInfo.getBannerBlock().getTopicItems().size() > 0) {
                        mComicBlock.add(topicInfo.getBannerBlock());
                        mAdapter.appendData(mComicBlock, 0);
                        mShowData.add(0, topicInfo.getBannerBlock());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Persists after every merge so the next start shows the same rows and cursors.
        writeTopicFile(fid, mShowData, timestamp, mSubTime);
    }

    /**
     * Turns HEAD_NAME and BIZ_DIRECT ads into one-item blocks (templates 10002 and 10001) and
     * inserts them into mShowData and the adapter. It returns at once for type 13 with id -3 and
     * for type -1 with id -4. It does nothing when there are no rows or for id -2, type 10 or id
     * 144.
     */
    private synchronized void addAdData(Subscription tempTagModel, ArrayList<AdData> adDataList,
                                        boolean mIsLoadMore, TopicInfo topicInfo, boolean isStick) {
        if ((tempTagModel.getType() == 13 && tempTagModel.getId() == -3)
                || (tempTagModel.getType() == -1 && tempTagModel.getId() == -4)) {
            return;
        }
        if (adDataList != null && mShowData.size() > 0 && tempTagModel.getId() != -2 && tempTagModel.getType() != 10 && tempTagModel.getId() != 144) {
            // A null topicInfo (failed refresh or load-more) or a header insert starts placement
            // over: position goes to 0 and the previously inserted ad blocks are removed, so each
            // ad appears once.
            if (topicInfo == null) {
                position = 0;
                removeAdData(mShowData, false);
            } else if (topicInfo != null && topicInfo.getStatus() == STYPE_ADD_TOHEADER) {
                position = 0;
                removeAdData(mShowData, false);
            }

            AdData adData = null;
            // Starts at position so a load-more resumes after the last BIZ_DIRECT ad placed.
            // Example: ads [HEAD_NAME, BIZ pos 5, BIZ pos 30] with 12 rows puts the head ad in,
            // places pos 5 and sets position to 2; pos 30 waits until a later load-more brings 30
            // or more rows.
            for (int i = position; i < adDataList.size(); i++) {
                adData = adDataList.get(i);
                if (adData != null && adData.type.equals("HEAD_NAME")) {
                    ArrayList<TopicBlock> mBlock = new ArrayList<TopicBlock>();
                    TopicBlock block = new TopicBlock();
                    TopicItem topicItem = new TopicItem();
                    topicItem.setAdData(adData);
                    topicItem.setTemplate(10002);
                    ArrayList<TopicItem> mItems = new ArrayList<TopicItem>();
                    mItems.add(topicItem);
                    block.setTopicItems(mItems);
                    block.setTemplate(10002);
                    mBlock.add(block);

                    adDataListRemove.add(block);
                    // The head ad goes at index 1 when a template-101/201 block leads or isStick
                    // is set, so it sits under that block; otherwise at index 0. On a full replace
                    // it goes straight to index 0, before the banner block is added above it.
                    if (topicInfo != null && topicInfo.getStatus() == STYPE_ADD_TOHEADER) {
                        if (isStick) {
                            mAdapter.appendData(mBlock, 1);
                            mShowData.add(1, block);
                        } else {
                            TopicBlock first = mShowData.get(0);
                            if (first.getTemplate() == 101 || first.getTemplate() == 201) {
                                mAdapter.appendData(mBlock, 1);
                                mShowData.add(1, block);
                            } else {
                                mAdapter.appendData(mBlock, 0);
                                mShowData.add(0, block);
                            }
                        }
                    } else if (topicInfo != null && topicInfo.getStatus() == STYPE_REPLACEALL) {
                        mAdapter.appendData(mBlock, 0);
                        mShowData.add(0, block);
                    } else if (topicInfo == null) {
                        TopicBlock first = mShowData.get(0);
                        if (first.getTemplate() == 101 || first.getTemplate() == 201) {
                            mAdapter.appendData(mBlock, 1);
                            mShowData.add(1, block);
                        } else {
                            mAdapter.appendData(mBlock, 0);
                            mShowData.add(0, block);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (adData != null && adData.type.equals("BIZ_DIRECT")) {
                    ArrayList<TopicBlock> mBlock = new ArrayList<TopicBlock>();
                    TopicBlock block = new TopicBlock();
                    TopicItem topicItem = new TopicItem();
                    topicItem.setAdData(adData);
                    topicItem.setTemplate(10001);
                    ArrayList<TopicItem> mItems = new ArrayList<TopicItem>();
                    mItems.add(topicItem);
                    block.setTopicItems(mItems);
                    block.setTemplate(10001);
                    mBlock.add(block);
                    adDataListRemove.add(block);

                    // Placed only once the list has at least adData.position rows; otherwise
                    // position stays put and the ad is tried on a later call.
                    if (mShowData.size() >= adData.position) {
                        addPositionData(adData, mBlock, block, true);
                        position = i + 1;
                    }
                }
            }
        }
    }

    /**
     * Inserts the ad block after the row where the count of content rows reaches adData.position -
     * 1, skipping header, banner, ad and the other listed templates. Example: position 3 over
     * [201, A, B, C]: 201 is skipped, A makes 1, B makes 2, so the block goes in at index 3, after
     * B.
     */
    private void addPositionData(AdData adData, ArrayList<TopicBlock> mBlock, TopicBlock block, boolean pos) {
        int size = mShowData.size();
        if (pos) {
            int count = 0;
            for (int i = 0; i < size; i++) {
                int template = mShowData.get(i).getTemplate();
                if (template != 20002 && template != 101 && template != 201
                        && template != 121 && template != 20001
                        && template != 10002 && template != 20003
                        && template != 20005 && template != 0) {
                    ++count;
                }
                if (count == adData.position - 1) {
                    if (!mShowData.contains(mBlock)) {
                        mAdapter.appendData(mBlock, i + 1);
                        mShowData.add(i + 1, block);
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * isRank picks the tracker: stickDataListRemove for channel-143 header blocks,
     * adDataListRemove for ad blocks. Each block is asked off the adapter first; when
     * removeSelfData returns null, its items are removed one by one through removeTopicAdData. The
     * tracker is cleared only while an adapter exists.
     */
    private void removeAdData(ArrayList<TopicBlock> mDatas, boolean isRank) {
        if (isRank) {
            if (mAdapter != null) {
                for (int i = 0; i < stickDataListRemove.size(); i++) {
                    TopicBlock block = stickDataListRemove.get(i);
                    if (mAdapter.removeSelfData(block) == null) {
                        ArrayList<TopicItem> topicItems = block.getTopicItems();
                        if (topicItems != null && !topicItems.isEmpty()) {
                            for (int j = 0; j < topicItems.size(); j++) {
                                mAdapter.removeTopicAdData(topicItems.get(j));
                            }
                        }
                    }
                    mDatas.remove(block);
                }
                stickDataListRemove.clear();
            }
        } else {
            if (mAdapter != null) {
                for (int i = 0; i < adDataListRemove.size(); i++) {
                    TopicBlock block = adDataListRemove.get(i);
                    if (mAdapter.removeSelfData(block) == null) {
                        ArrayList<TopicItem> topicItems = block.getTopicItems();
                        if (topicItems != null && !topicItems.isEmpty()) {
                            for (int j = 0; j < topicItems.size(); j++) {
                                mAdapter.removeTopicAdData(topicItems.get(j));
                            }
                        }
                    }
                    mDatas.remove(block);
                }
                adDataListRemove.clear();
            }
        }
    }

    /**
     * Loads the cached list for this channel (null if absent or unreadable) and builds the adapter
     * from it.
     */
    public void initLocalFile() {
        mShowData = readTopicFile(getCacheFileId(mTempTagModel));
        initLocalFileSetShow();
    }

    /**
     * With a cache, inserted blocks are re-registered so the next refresh can remove them, and
     * success(true) builds the adapter over the cached list. Without one, an empty list and
     * adapter are installed so later merges have an adapter to append to.
     */
    public void initLocalFileSetShow() {
        if (mShowData != null) {
            for (int i = 0; i < mShowData.size(); i++) {
                TopicBlock block = mShowData.get(i);
                if (block.getTemplate() == 10001
                        || block.getTemplate() == 10002) {
                    adDataListRemove.add(block);
                }
                // A cached block whose first item has corner 102 is treated as a header block;
                // this reads getTopicItems() without a null check.
                if (block.getTopicItems().size() > 0 && block.getTopicItems().get(0).getConer() == 102) {
                    stickDataListRemove.add(block);
                }
            }
            success(true);
        } else {
            if (context == null) {
                return;
            }
            mShowData = new ArrayList<TopicBlock>();
            mAdapter = new TopicInfoListAdapter(context, mShowData, mTempTagModel.getId() + "_" + mTempTagModel.getType(), true);
            mRefreshListView.setAdapter(mAdapter);
            mRefreshListView.setPullLoadEnable(false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The time is written first, then the list; readTopicFile reads them in that order.
     * Serializing into byte arrays on the calling thread captures the list as it is now, so later
     * edits to mShowData don't change what the background task saves.
     */
    private void writeTopicFile(final String fileID, final ArrayList<TopicBlock> list, final long time, final SubTime subTime) {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final ByteArrayOutputStream subTimeOutput = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            final ObjectOutputStream subTimeObjectOutputStream = new ObjectOutputStream(subTimeOutput);
            objectOutputStream.writeLong(time);
            objectOutputStream.writeObject(list);
            objectOutputStream.flush();
            objectOutputStream.close();
            subTimeObjectOutputStream.writeObject(subTime);
            subTimeObjectOutputStream.flush();
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the file writes run on the task AppUtil starts; the entries are the cache id and
        // the id with "_subTime".
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                FileUtil.instance().saveXml(fileID, outputStream.toByteArray());
                FileUtil.instance().saveXml(fileID + "_subTime", subTimeOutput.toByteArray());
            }
        });
    }

    /**
     * Returns null when the main entry is missing or fails to read, which initLocalFileSetShow
     * treats as no cache. It also sets timestamp and, when that entry exists, mSubTime, so cursors
     * restore even though the list is handed back.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<TopicBlock> readTopicFile(String fileid) {
        Log.d(TAG, "readTopicFile=" + fileid);
        byte[] buffer = FileUtil.instance().getXml(fileid);
        byte[] subTimeBuffer = FileUtil.instance().getXml(fileid + "_subTime");
        if (buffer == null) {
            return null;
        }
        try {
            ObjectInputStream objectInputStream = new FileUtil.CheckedObjectInputStream(new ByteArrayInputStream(buffer));
            timestamp = objectInputStream.readLong();
            ArrayList<TopicBlock> list = (ArrayList<TopicBlock>) objectInputStream.readObject();
            if (subTimeBuffer != null) {
                ObjectInputStream objectInput = new FileUtil.CheckedObjectInputStream(new ByteArrayInputStream(subTimeBuffer));
                mSubTime = (SubTime) objectInput.readObject();
                objectInput.close();
            }
            objectInputStream.close();
            return list;
        } catch (IOException e) {
            Log.w(TAG, e.toString());
        } catch (ClassNotFoundException e) {
            Log.w(TAG, e.toString());
        }
        return null;
    }

    /**
     * Asks only for items newer than the stored new-cursor; with no cache the cursor is whatever a
     * fresh SubTime holds.
     */
    public void pullrefresh() {
        if (mTempTagModel != null) {
            long newtime = mSubTime.getNewtime();
            load(false, 0, newtime, false, true);
        }
    }

    /**
     * A first load from timestamp zero with no throttle, unlike loadData.
     */
    public void init() {
        load(false, 0, 0, false, true);
    }

    /**
     * Returns true whenever an adapter exists and mShowData has rows; mState does not change the
     * answer.
     */
    public boolean isHasData(int mState) {
        if (mAdapter != null && mShowData != null && mShowData.size() != 0) {
            if (mState != 0) {
                return true;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Offline goes straight to onErrorOrSuccess(false), which shows the error panel only if there
     * are no rows.
     */
    private void load(boolean mIsRefreshData, long oldestTimestamp, long newestTimestamp, boolean mIsLoadMore, boolean isFirstLoad) {
        if (NetworkUtil.isNetConnected(context)) {
            getData(mTempTagModel, mIsRefreshData, oldestTimestamp, newestTimestamp, mIsLoadMore, isFirstLoad);
        } else {
            onErrorOrSuccess(false);
        }

    }

    /**
     * Throttled full load. mLastLoadTime starts at 0, so the first call passes both checks. A call
     * 3 s after a load gives 3000 < 5000 and shows the refresh_overflow toast. A call 8 s after
     * passes, because mIsLoadAble stays true once set.
     */
    public void loadData() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastLoadTime) > 15000 && !mIsLoadAble) {
            mIsLoadAble = true;
        }
        if (((currentTime - mLastLoadTime) >= 5000) && mIsLoadAble) {
            mLastLoadTime = currentTime;
            load(false, 0, 0, false, true);
        } else {
            ToastUtils.instance().showTextToast(R.string.refresh_overflow, 5000);
        }
    }

    /**
     * Updates load-more state from the row count and, when isSetAdapter, builds a new adapter over
     * the current mShowData instance. It ends with notifyDataSetChanged, which needs mAdapter to
     * be non-null at that point.
     */
    private void success(boolean isSetAdapter) {
        if (context != null) {
            if (mShowData.isEmpty()) {
                mRefreshListView.setPullLoadEnable(false);
                mRefreshListView.setShowFooter(false);
            } else {
                mRefreshListView.setPullLoadEnable(true);
            }

            // adapter
            if (isSetAdapter) {
                if (mTempTagModel.getType() == 10) {
                    mAdapter = new TopicInfoListAdapter(context, mShowData, mTempTagModel.getId() + "_" + mTempTagModel.getType(), false);
                } else {
                    // For channel 144 each block's unread counter grows by how much its update
                    // count changed. Example: stored update count 5, new 8, unread 2 give a
                    // difference of 3, so unread becomes 5 and 8 is stored. A difference of 0
                    // leaves unread unchanged.
                    if (mTempTagModel.getId() == 144) {
                        int uid = Login.getLoginId(context);
                        for (TopicBlock b : mShowData) {
                            int hisupdateCount = SharedPreferencesUtil.getUpdateCount(context, uid + "", b.getId() + "");
                            int newupdateCount = b.getUpdateCount();
                            int diffupdateCount = newupdateCount - hisupdateCount;
                            int notreadCount = SharedPreferencesUtil.getChangDuHaoNotReadCount(context, uid + "", b.getId() + "");
                            if (diffupdateCount != 0) {
                                SharedPreferencesUtil.setChangDuHaoNotReadCount(context, uid + "", b.getId() + "", notreadCount + diffupdateCount);
                            }
                            SharedPreferencesUtil.setUpdateCount(context, uid + "", b.getId() + "", newupdateCount);
                        }
                    }
                    mAdapter = new TopicInfoListAdapter(context, mShowData, mTempTagModel.getId() + "_" + mTempTagModel.getType(), true);
                }
                mRefreshListView.setAdapter(mAdapter);
                // Fewer than 20 rows is treated as a short first page, so load-more and the footer
                // are turned off.
                if (mShowData.size() < 20) {
                    mRefreshListView.setPullLoadEnable(false);
                    mRefreshListView.setShowFooter(false);
                }

                // The first full build of channel 143 also fetches the mine data with
                // isFristGetMineInfo true, so results only feed the list header (setMineData,
                // setAdData), not the panel views.
                if (mTempTagModel.getId() == 143 && VivaApplication.config.isFirstRefreshMine) {// 状态初始化
                    VivaApplication.config.isFirstRefreshMine = false;
                    getMineInfo(true);
                    getMineData(true);
                }

            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On a header insert the new blocks go under a leading template-101/201 block, otherwise at
     * index 0; a load-more appends them instead and returns before the tip is shown. On a full
     * replace the response's list becomes mShowData unless loading more.
     */
    private void setBlockList(ArrayList<TopicBlock> list, int type, boolean mIsLoadMore) {
        if (list != null) {
            if (type == STYPE_ADD_TOHEADER) {
                if (mIsLoadMore) {
                    mAdapter.appendData(list, false);
                    mShowData.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    return;
                } else {
                    if (mShowData.size() > 0) {
                        TopicBlock first = mShowData.get(0);
                        if (first.getTemplate() == 101 || first.getTemplate() == 201) {
                            mAdapter.appendData(list, 1);
                            mShowData.addAll(1, list);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.appendData(list, 0);
                            mShowData.addAll(0, list);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mAdapter.appendData(list, 0);
                        mShowData.addAll(0, list);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Shows the new-item count tip, then hides it 2.5 s later; channel -2 gets no tip.
                if (mPopTipHandler != null && list != null && mTempTagModel.getId() != -2) {
                    Message message = new Message();
                    message.arg1 = list.size();
                    message.what = MESSAGE_VISIABLE_POP_TIP;
                    mPopTipHandler.sendMessage(message);
                    mPopTipHandler.sendEmptyMessageDelayed(MESSAGE_TIP_GONE, 2500);
                }
            } else if (type == STYPE_REPLACEALL) {
                if (!mIsLoadMore) {
                    mShowData = list;
                }
            }
        }
    }

    /**
     * Ends a failed load: the toast shows only when rows are already on screen (an empty list
     * shows the error panel instead), and the footer and isLoadingMore are reset so load-more can
     * fire again.
     */
    private void failt() {
        if (mShowData != null && mShowData.size() > 0) {
            ToastUtils.instance().showTextToast(context, R.string.network_disable);
        }
        if (mRefreshListView != null) {
            mRefreshListView.stopRefresh();
            mRefreshListView.stopLoadMore();
        }
        changeFootViewText(false);
        isLoadingMore = false;
    }

    /**
     * Posted 60 s after a pull refresh starts in onRefresh and removed when a result arrives; if
     * it fires, the header stops, the refresh gate opens again and pending requests are disposed.
     */
    private Runnable refreshR = new Runnable() {
        @Override
        public void run() {
            // 刷新超时，结束刷新
            mRefreshListView.stopRefresh();
            mIsRefersh = true;
            if (disposables != null) {
                disposables.clear();
            }
        }
    };

    // ----xlist--------------
    @Override
    public void onRefresh(XListView view) {
        // Offline pulls end at once without a request.
        if (!NetworkUtil.isNetConnected(context)) {
            failt();
            return;
        }

        // A tagged list view means the pull opens the mine panel instead of refreshing. The
        // panel's refresh button clears the tag and calls back here so the second pass refreshes.
        if (view.getTag() != null) {
            if (mineView == null) {
                showMineView(context);
                TabHome.tabHomeInstance.hideTitle();
                return;
            }
        }

        // Only one pull request at a time: the gate is closed here (and in doOnSubscribe) and
        // opened in onNext, refreshR or onResume.
        if (mIsRefersh) {
            mIsRefersh = false;
            getData(mTempTagModel, true, 0, mSubTime.getNewtime(), false, false);
            mPopTipHandler.postDelayed(refreshR, 60000);
        }

        PingBackBean pingBackBean = new PingBackBean("011070008", "", "01107", "01107");
        PingBackExtra pingBackExtra = new PingBackExtra();
        pingBackExtra.setMap("tagid", String.valueOf(mTempTagModel.getId()));
        pingBackExtra.setMap("e44", mTempTagModel.getName());
        pingBackBean.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(pingBackBean, context);
    }

    /**
     * Channel -2 hands load-more to TabHome.invoke; other channels load more through
     * onScrollStateChanged. Both report a pingback with the id_type tag.
     */
    @Override
    public void onLoadMore(XListView view) {
        if (mTempTagModel != null) {
            if (mTempTagModel.getId() == -2) {
                TabHome.invoke(context, false, 3);
            }

            //pingback
            PingBackBean pingBackBean = new PingBackBean("011070009", "", "01107", "01107");
            PingBackExtra pingBackExtra = new PingBackExtra();
            pingBackExtra.setMap("tagid", String.valueOf(mTempTagModel.getId() + "_" + mTempTagModel.getType()));
            pingBackBean.setJsonBeanExtra(pingBackExtra);
            PingBackUtil.JsonToString(pingBackBean, context);
        }
    }

    /**
     * Position of the first row below the first screenful, taken on the first onScroll and kept
     * from then on.
     */
    private int secondPageIndex = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

        // Example: the first screen shows rows 0 to 6, so secondPageIndex is 7. The top button
        // shows when firstVisibleItem is 8 or more and hides at 1 to 6; at exactly 7 or at 0 it is
        // left as it was. Full screen always hides it.
        if (secondPageIndex == 0) {
            secondPageIndex = mRefreshListView.getLastVisiblePosition() + 1;
        }
        if (!isFullScreen && firstVisibleItem > 0 && firstVisibleItem > secondPageIndex) {
            scrollTopBtn.setVisibility(View.VISIBLE);
        } else if (isFullScreen || firstVisibleItem > 0 && firstVisibleItem < secondPageIndex) {
            scrollTopBtn.setVisibility(View.GONE);
        }

        // The list needs scrolling only when it has more rows than fit on screen; isNeedScroll
        // exposes this.
        if (totalItemCount > visibleItemCount) {
            isNeedScroll = true;
        } else {
            isNeedScroll = false;
        }

        // A feed ad video that has scrolled off screen is stopped and its view destroyed.
        if (mAdapter != null && mAdapter.getAdFeedView() != null) { //信息流视频AdView已不在屏幕上显示时停止并销毁
            if (!mAdapter.getAdFeedView().isShown()) {
                mAdapter.getAdFeedView().stop();
                mAdapter.destoryFeedView();
            }
        }

        // Inline player tracking applies only in the three video-capable host activities, and only
        // while a row plays and the feed is not full screen.
        if (context != null && (context instanceof AudiovisualActivity || context instanceof InterestPageFragmentActivity || context instanceof InterestActivity)) {
            if (mCurrentPosition == -1) {
                return;
            }
            if (VideoHelper.isFeedFullScreen) {
                return;
            }
            if (mVivaPlayerFeedView == null) {
                return;
            }

            int[] vloc = new int[2];
            mVivaPlayerFeedView.getLocationOnScreen(vloc);
            // The top bar plus status bar height is measured once and cached in topHeight; the
            // player layout's y is the feed view's screen y minus that offset.
            if (topHeight == 0) {
                topHeight = (int) getResources().getDimension(R.dimen.top_bar_height) + ScreenUtil.getStatusHeight(getActivity());
            }
            mYPosition = vloc[1] - topHeight;
            reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition);
            // Closes the player when its row leaves the visible range. Example: with 1 header
            // view, firstVisibleItem 4 and lastVisibleItem 10, it closes when mCurrentPosition is
            // 3 or less, or greater than 9.
            if (mCurrentPosition <= firstVisibleItem - mRefreshListViewHeaderCount || mCurrentPosition > (lastVisibleItem - 1)) {
                closePlayer();
            }
        }
    }

    int topHeight;

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {

        // Loads the next page when scrolling stops with the last row visible, there are rows, none
        // is already loading and the channel isn't -2. The request sends mSubTime's old-cursor,
        // and isLoadingMore blocks a second one until it ends.
        if (mTempTagModel != null && mTempTagModel.getId() != -2 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && (lastVisibleItem >= mAdapter.getCount()-1)
                && mAdapter != null && mAdapter.getCount() > 0
                && !isLoadingMore) {
            if (context != null && (context instanceof AudiovisualActivity || context instanceof InterestPageFragmentActivity
                    || context instanceof InterestActivity)) {
                closePlayer();
            }
            changeFootViewText(true);
            isLoadingMore = true;
            load(false, mSubTime.getOldtime(), 0, true, false);
        }
    }

    // ----onResume--------------
    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a screen opened from the mine panel closes the panel.
        if (isClick) {
            closeMine();
        }

        // Opens the refresh gate on each resume in case a request was cut off while paused.
        mIsRefersh = true;
        if (mAdapter != null && isCurrentShow()) {
            mAdapter.startBanner();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        VideoHelper.isADFullScreen = false;
        if (mVivaPlayerView != null) {
            VivaPlayerInstance.onViewResume();
        }

        // The mobile-data toast is shown at most once per app run on channel 514383, since the
        // config flag is cleared after showing it.
        if (VivaApplication.config.isFeedLive4GShow && mTempTagModel.getId() == 514383) {//视频Feed直播TAB上添加4G提示
            if (NetHelper.getNetType(context).equals("mobile")) {
                VivaApplication.config.isFeedLive4GShow = false;
                ToastUtils.instance().showTextToast(context, "正在使用移动数据网络");
            }
        }
    }

    // ----onPause--------------
    @Override
    public void onPause() {
        // Stops the banner timer and any inline and feed-ad video while the fragment isn't
        // visible.
        super.onPause();
        if (mAdapter != null) {
            mAdapter.stopBanner();
        }

        VivaPlayerInstance.onViewPause();
        stopVideo();
    }

    /**
     * Closes the player while views still exist, then empties the list; the cache already holds
     * the last merged rows.
     */
    @Override
    public void onDestroyView() {
        closePlayer();
        super.onDestroyView();
        if (mShowData != null) {
            mShowData.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        position = 0;
    }

    /**
     * Feed ad video keeps playing when it is in full screen.
     */
    public void stopVideo() {
        if (mAdapter != null && mAdapter.getAdFeedView() != null && !VideoHelper.isADFullScreen) {
            mAdapter.getAdFeedView().stop();
            mAdapter.destoryFeedView();
        }
    }

    // ------request-------------------------------
    private void getData(final Subscription tagModel, final boolean isRefreshData, final long oldestTimestamp,
                         final long newestTimestamp, final boolean mIsLoadMore, final boolean isFirstLoad) {
        // Loads a page: the network call and cursor updates run on an io thread, and the merge
        // runs on the main thread. isRefreshData marks a pull refresh, mIsLoadMore a next-page
        // request, and isFirstLoad lets getAdData refresh ads with no cursor yet. Every path ends
        // in onErrorOrSuccess, which hides the loading views.
        if (context == null) {
            onErrorOrSuccess(false);
            return;
        }

        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(Observable.just(tagModel)
                .map(new Function<Subscription, TopicInfo>() {
                    @Override
                    public TopicInfo apply(@NonNull Subscription subscription) throws Exception {
                        // RxJava 2 does not let map return null: each null here fails the chain
                        // with a NullPointerException, so these cases reach onError, which
                        // forwards to onNext(null).
                        if (subscription == null) {
                            return null;
                        }

                        if (!NetworkUtil.isNetConnected(context)) {
                            return null;
                        }

                        HttpHelper httpHelper = new HttpHelper(context);
                        Result<TopicInfo> result = null;
                        long startTime = mSubTime.getTime();
                        // Channel 30004 uses getSelfDataList; all others use getDataList with the
                        // same cursors.
                        if (subscription.getId() == 30004) {
                            result = httpHelper.getSelfDataList(subscription, oldestTimestamp, newestTimestamp, startTime);
                        } else {
                            result = httpHelper.getDataList(subscription, oldestTimestamp, newestTimestamp, startTime);
                        }

                        // Ads are fetched on this io thread before the result is checked, so
                        // adDataList is already refreshed when onNext merges.
                        getAdData(mIsLoadMore, isFirstLoad, subscription, result);

                        TopicInfo mTempTopicInfo = null;
                        if (result == null || (mTempTopicInfo = result.getData()) == null) {
                            return null;
                        }
                        // mSubTime keeps the paging cursors. A load-more moves the old cursor
                        // back, and any other load (a refresh, or the first load from the cached
                        // new cursor) moves the new cursor forward. A full replace resets both to
                        // the server's values. Zero or negative values are ignored, except on a
                        // full replace.
                        if (mIsLoadMore && !isRefreshData && mTempTopicInfo.getOldesttimestamp() > 0) {
                            mSubTime.setOldtime(mTempTopicInfo.getOldesttimestamp());
                        }
                        if (!mIsLoadMore && mTempTopicInfo.getNewsttimestamp() > 0) {
                            mSubTime.setNewtime(mTempTopicInfo.getNewsttimestamp());
                        }
                        if (mTempTopicInfo.getStatus() == STYPE_REPLACEALL) {
                            mSubTime.setNewtime(mTempTopicInfo.getNewsttimestamp());
                            mSubTime.setOldtime(mTempTopicInfo.getOldesttimestamp());
                        }
                        if (mTempTopicInfo.getTimestamp() > 0) {
                            mSubTime.setTime(mTempTopicInfo.getTimestamp());
                        }
                        return mTempTopicInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // Runs on the subscribing (main) thread because it sits below subscribeOn;
                        // only a plain first load shows the big loading view, since pull and
                        // load-more have their own indicators.
                        if (!isRefreshData && !mIsLoadMore) {
                            if (mRefreshListView != null) {
                                mRefreshListView.startMineLoading();
                            }
                        }
                        mIsRefersh = false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<TopicInfo>() {
                    @Override
                    public void onNext(@NonNull TopicInfo topicInfo) {
                        // A merge shifts rows, so any inline player is closed before its row
                        // moves.
                        if (context != null && (context instanceof AudiovisualActivity || context instanceof InterestPageFragmentActivity || context instanceof InterestActivity)) {
                            closePlayer();
                        }
                        // A request finished, so the 60-second refresh timeout is cancelled and
                        // both the throttle and the pull-refresh gate are re-armed.
                        mPopTipHandler.removeCallbacks(refreshR);
                        mIsLoadAble = true;
                        mIsRefersh = true;
                        if (mTempTagModel != null && mTempTagModel.getId() != -2) {
                            changeFootViewText(false);
                        }

                        // Whether a template-101/201 block led the list before this merge;
                        // setShowData and addAdData use it to keep new items under that block.
                        boolean isStick = false;
                        if (mShowData != null && mShowData.size() > 0) {
                            TopicBlock first = mShowData.get(0);
                            if (first.getTemplate() == 101
                                    || first.getTemplate() == 201) {
                                isStick = true;
                            }
                        }
                        // Failure or no data: a toast when online (not for load-more), failt()
                        // when offline.
                        if (topicInfo == null) {
                            if (NetworkUtil.isNetConnected(context)) {
                                if (!isLoadingMore) {
                                    ToastUtils.instance().showTextToast(context, R.string.channel_tip_none_text);
                                }
                            } else
                                failt();

                            // After a failed refresh or load-more the ads are placed again over
                            // the existing rows, and the list is cached.
                            if (isRefreshData || mIsLoadMore) {
                                addAdData(mTempTagModel, adDataList, mIsLoadMore, topicInfo, isStick);
                            }
                            writeTopicFile(getCacheFileId(mTempTagModel), mShowData, timestamp, mSubTime);
                            isLoadingMore = false;
                            onErrorOrSuccess(false);
                            return;
                        }
                        onErrorOrSuccess(true);
                        try {
                            if (context instanceof InterestActivity) {
                                ((InterestActivity) context).setShareData(topicInfo, mTempTagModel);
                            }
                            setShowData(topicInfo, false, getCacheFileId(mTempTagModel), mIsLoadMore, isStick);

                            // The adapter is rebuilt for a pull refresh or a full replace (the
                            // list instance may have changed), but not during a load-more.
                            boolean isSetAdapter = true;
                            if ((!isRefreshData && topicInfo.getStatus() != STYPE_REPLACEALL)
                                    || isLoadingMore) {
                                isSetAdapter = false;
                            }

                            success(isSetAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                            isLoadingMore = false;
                        }
                        isLoadingMore = false;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Handles errors by the same path as an empty result, including the null
                        // results from map.
                        onNext(null);
                        onErrorOrSuccess(false);
                        if (mRefreshListView != null) {
                            mRefreshListView.stopRefresh();
                            mRefreshListView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onComplete() {
                        isLoadingMore = false;
                    }
                }));
    }

    /**
     * With no rows and a failure the error panel replaces the list; otherwise the list is shown.
     * Both paths hide the spinner and reset load-more state.
     */
    private void onErrorOrSuccess(boolean isSuccess) {
        if (mShowData.size() <= 0 && !isSuccess) {
            mRefreshListView.setVisibility(View.GONE);
            netFailedLayout.setVisibility(View.VISIBLE);
            progressBar.stopSpinning();
            progressBar.setVisibility(View.GONE);
            loadInfoTv.setVisibility(View.GONE);
        } else {
            mRefreshListView.setVisibility(View.VISIBLE);
            netFailedLayout.setVisibility(View.GONE);
            progressBar.stopSpinning();
            progressBar.setVisibility(View.GONE);
            loadInfoTv.setVisibility(View.GONE);
        }
        changeFootViewText(false);
        isLoadingMore = false;
        if (mRefreshListView != null) {
            mRefreshListView.stopRefresh();
            mRefreshListView.stopLoadMore();
        }
    }

    /**
     * Footer text and spinner follow the loading flag; only acts once the list has created its
     * footer view.
     */
    private void changeFootViewText(boolean isLoading) {
        if (mRefreshListView.mFooterView != null) {
            TextView mTextView = (TextView) mRefreshListView.mFooterView.findViewById(R.id.xlistview_footer_text);
            CircularProgress progressView = (CircularProgress) mRefreshListView.mFooterView.findViewById(R.id.xlistview_footer_progress);
            if (isLoading) {
                mTextView.setText(R.string.dataloading);
                progressView.setVisibility(View.VISIBLE);
            } else {
                mTextView.setText(R.string.loadmoretext);
                progressView.setVisibility(View.GONE);
            }
            mRefreshListView.mFooterView.invalidate();
        }
    }

    /**
     * Refreshes ads only on non-load-more requests that are first loads or have a new-cursor.
     * T_FOCUS ads are asked for only when the response is a full replace, matching setShowData's
     * banner merge. The channel key is "<type>.<id>".
     */
    private void getAdData(boolean mIsLoadMore, boolean isFirstLoad, Subscription subscription, Result<TopicInfo> result) {
        if (!mIsLoadMore && (isFirstLoad || mSubTime.getNewtime() != 0)) {
            List<AdData> adDatas = null;
            if (result != null && result.getData() != null && result.getData().getStatus() == STYPE_REPLACEALL) {
                adDatas = GetAd.instance().getAdDataByChannelAndTypeV2(context, subscription.getType() + "." + subscription.getId(), "T_FOCUS");
            }
            List<AdData> realAdData = GetAd.instance().getAdDataByChannelAndTypeV2(context, subscription.getType() + "." + subscription.getId(), "HEAD_NAME");
            List<AdData> bizDirectAdData = GetAd.instance().getAdDataByChannelAndTypeV2(context, subscription.getType() + "." + subscription.getId(), "BIZ_DIRECT");
            if (adDatas != null || bizDirectAdData != null || realAdData != null) {
                // Locks on the fragment, like the synchronized setShowData and addAdData, because
                // this runs on the io thread while those read adDataList on the main thread. The
                // list is refilled in the order T_FOCUS, HEAD_NAME, BIZ_DIRECT.
                synchronized (this) {
                    if (adDataList != null && adDataList.size() > 0) {
                        adDataList.clear();
                    } else if (adDataList == null) {
                        adDataList = new ArrayList<AdData>();
                    }
                    if (adDatas != null && adDatas.size() > 0) {
                        adDataList.addAll(adDatas);
                    }
                    if (realAdData != null && realAdData.size() > 0) {
                        adDataList.addAll(realAdData);
                    }
                    if (bizDirectAdData != null && bizDirectAdData.size() > 0) {
                        adDataList.addAll(bizDirectAdData);
                    }
                }
            }
        }
    }

    /**
     * Called when the parent tab changes; the banner runs only while this channel is the one
     * shown.
     */
    public void onParentTagChanged() {
        if (mAdapter == null) {
            return;
        }
        if (isCurrentShow()) {
            mAdapter.startBanner();
        } else {
            mAdapter.stopBanner();
        }
    }

    /**
     * Returns true unless the host is an InterestPageFragmentActivity whose current tag has a
     * different type or id.
     */
    public boolean isCurrentShow() {
        if (mTempTagModel != null && (context instanceof InterestPageFragmentActivity)) {
            Subscription parentInfo = ((InterestPageFragmentActivity) context).getTagModel();
            if (parentInfo != null) {
                return parentInfo.getType() == mTempTagModel.getType() &&
                        parentInfo.getId() == mTempTagModel.getId();
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape marks the feed as full screen, which onScroll checks before moving the player.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi(getActivity(), mVideoLayout);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
        }
    }

    public void forwardDetail(int position, TopicItem topicItem) {
        VideoHelper.forwardDetail(position, mTempTagModel, topicItem, getActivity(), mVideoLayout, mVivaPlayerView, mWindow, mWidth, mHeight, mYPosition, mXPosition);
    }

    /**
     * A repeat call for the playing row only updates the feed view reference. Otherwise the
     * current video is closed, the row geometry is saved for onScroll, and one VivaPlayerView is
     * created the first time and reused after.
     */
    public void play(VivaPlayerFeedView playerView, int position, int X, int Y, int mWidth, int mHeight, VivaVideo vivaVideo) {
        this.mVivaPlayerFeedView = playerView;
        if (mCurrentPosition == position) {
            return;
        }
        closePlayer();
        mCurrentPosition = position;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.mXPosition = X;
        this.mYPosition = Y;

        if (mVideoLayout.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(context);
            mVideoLayout.addView(mVivaPlayerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mVideoLayout.setEnabled(false);
        }

        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
        VideoHelper.play(mYPosition, mXPosition, mWidth, mHeight, vivaVideo, mVivaPlayerView, getActivity(), mVideoLayout, mWindow, mTempTagModel.getId());
    }

    /**
     * Resetting to -1 stops onScroll's tracking until play is called again.
     */
    public void closePlayer() {
        mCurrentPosition = -1;
        VideoHelper.closePlayer(getActivity(), mWindow, mVideoLayout, mVivaPlayerView);
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    private void shareOrLoginSina() {
    }

    /**
     * Moves the floating player layout to follow its row; called from onScroll with the updated y.
     */
    private void reLayoutPlayerView(int W, int H, int Y, int X) {
        VideoHelper.reLayoutPlayerView(W, H, Y, X, mVideoLayout);
    }

    public void zoomIn() {
        if (mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        }
    }

    @Override
    public void setListViewPos(int post) {
        mRefreshListView.setSelection(post);
        scrollTopBtn.setVisibility(View.GONE);
    }

    // 弹出窗口相关定义
    PopupWindow mineWindow;
    ArrayList<TopicBlock> temp;
    private boolean isClickedWx;
    ShareModel mShareModel = new ShareModel(1);

    /**
     * Opens the mine panel as a full-screen application window. A non-null mineView is what marks
     * the panel as open for onRefresh and onCreateView. It first fills the views from the config's
     * cached data, then refreshes them from the network with isFristGetMineInfo false so the
     * results go to the panel views.
     */
    private synchronized void showMineView(Context mContext) {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.CENTER;
        mineView = LayoutInflater.from(mContext).inflate(R.layout.xlistview_mine_lay, null, false);

        tempate_mine_bar = (CircleProgressBar) mineView.findViewById(R.id.xlistview_mine_information_experience);
        tempate_mine_icon = (CircularImage) mineView.findViewById(R.id.xlistview_mine_information_icon);
        tempate_mine_gold = (TextView) mineView.findViewById(R.id.xlistview_mine_information_gold);
        tempate_mine_name = (TextView) mineView.findViewById(R.id.xlistview_mine_information_name);
        tempate_mine_lv = (TextView) mineView.findViewById(R.id.xlistview_mine_information_lv);
        tempate_mine_share = (ImageView) mineView.findViewById(R.id.xlistview_mine_information_share);
        tempate_mine_like = (TextView) mineView.findViewById(R.id.xlistview_mine_information_like);
        tempate_mine_comment_lay = (LinearLayout) mineView.findViewById(R.id.xlistview_mine_information_comment_lay);
        tempate_mine_comment = (TextView) mineView.findViewById(R.id.xlistview_mine_information_comment);
        tempate_mine_collection_lay = (LinearLayout) mineView.findViewById(R.id.xlistview_mine_information_collection_lay);
        tempate_mine_collection = (TextView) mineView.findViewById(R.id.xlistview_mine_information_collection);
        tempate_mine_friends_lay = (LinearLayout) mineView.findViewById(R.id.xlistview_mine_information_subscription_lay);
        tempate_mine_friends = (TextView) mineView.findViewById(R.id.xlistview_mine_information_subscription);
        tempate_mine_fans_lay = (LinearLayout) mineView.findViewById(R.id.xlistview_mine_information_reader_lay);
        tempate_mine_fans = (TextView) mineView.findViewById(R.id.xlistview_mine_information_reader);

        // ---personal--
        tempate_mine_ad_text = (RelativeLayout) mineView.findViewById(R.id.xlistview_mine_ad_text);
        tempate_mine_ad_text_value = (TextView) mineView.findViewById(R.id.xlistview_mine_ad_text_value);
        tempate_mine_ad_image = (ImageView) mineView.findViewById(R.id.xlistview_mine_ad_image);
        //---null------
        tempate_mine_null = mineView.findViewById(R.id.xlistview_mine_null);

        tempate_mine_comment_lay.setOnClickListener(this);
        tempate_mine_collection_lay.setOnClickListener(this);
        tempate_mine_friends_lay.setOnClickListener(this);
        tempate_mine_fans_lay.setOnClickListener(this);
        tempate_mine_share.setOnClickListener(this);
        tempate_mine_icon.setOnClickListener(this);

        setUserInfoDb();
        setAdInfoDb();
        getMineInfo(false);
        getMineData(false);
        isClick = false;
        mineView.findViewById(R.id.xlistview_mine_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMine();
            }
        });

        // Refresh button: closes the panel, then clears the list tag so the onRefresh call
        // refreshes instead of reopening the panel.
        mineView.findViewById(R.id.xlistview_mine_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMine();
                mRefreshListView.setTag(null);
                onRefresh(mRefreshListView);
            }
        });
        mWindowManager.addView(mineView, lp);

        // With the dark theme, a tinted layer that can't take focus or touches is added above the
        // panel; closeMine and onDetach remove it.
        if (SharedPreferencesUtil.getTheme()) {
            WindowManager themeWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams alphaLp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            alphaLp.gravity = Gravity.CENTER; //设置其居中
            blackThemeView = new View(mContext);
            blackThemeView.setEnabled(false);
            blackThemeView.setFocusableInTouchMode(false);
            blackThemeView.setFocusable(false);
            blackThemeView.setBackgroundColor(getResources().getColor(R.color.color_a016160E));
            mWindowManager.addView(blackThemeView, alphaLp);
        }
    }

    /**
     * Fills mShareModel before the menu shows. mWindowManager is assigned in showMineView; the
     * share button lives in that panel.
     */
    private void showShareView() {
        intentToShare();
        if (mWindowManager == null)
            return;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.CENTER;

        shareView = LayoutInflater.from(context).inflate(R.layout.fragment_share_menu_new, null);
        shareView.findViewById(R.id.wx).setOnClickListener(this);
        shareView.findViewById(R.id.qq_zone).setOnClickListener(this);
        shareView.findViewById(R.id.wx_friend).setOnClickListener(this);
        shareView.findViewById(R.id.sina_weibo).setOnClickListener(this);
        shareView.findViewById(R.id.email).setOnClickListener(this);
        shareView.findViewById(R.id.copy_line).setOnClickListener(this);
        shareView.findViewById(R.id.qq_friend).setOnClickListener(this);

        mContentPanel = (ViewGroup) shareView.findViewById(R.id.content_panel);
        shareView.findViewById(R.id.share_text_cancle).setOnClickListener(this);
        mEmptyPanel = shareView.findViewById(R.id.empty_panel);
        mEmptyPanel.setOnClickListener(this);
        mEmptyPanel.setVisibility(View.VISIBLE);

        mWindowManager.addView(shareView, lp);
    }

    /**
     * Removes both overlay layers, resets the list's pull-refresh header and shows the home title
     * that onRefresh hid.
     */
    private void closeMine() {
        isClick = false;
        if (mWindowManager != null && mineView != null) {
            mWindowManager.removeViewImmediate(mineView);
            mineView = null;
        }
        if (mWindowManager != null && blackThemeView != null) {
            mWindowManager.removeViewImmediate(blackThemeView);
            blackThemeView = null;
        }
        mRefreshListView.mPullRefreshing = true;
        mRefreshListView.stopRefresh();
        TabHome.tabHomeInstance.showTitle();
    }

    // --------mine------------
    private void setUserInfoDb() {
        // Fills the panel from the profile cached in config; resetUserInfo does the same from this
        // fragment's copy after getMineInfo.
        UserPersonalInfo userPersonalInfo = VivaApplication.config.mUserPersonalInfo;
        if (userPersonalInfo == null) {
            return;
        }

        String userHeadIcon = userPersonalInfo.getHeadIcon();
        Log.w("TAG", "userHeadIcon：" + userHeadIcon);

        GlideUtil.loadUserImg(this, userPersonalInfo.getHeadIcon(), 0.1f, tempate_mine_icon, VivaApplication.config.isLogin() ? 2 : 0);

        // A status of 1 or less uses color 114 with the flag set; higher statuses get the level's
        // color from CommonUtils.
        if (userPersonalInfo.getStatus() <= 1) {
            tempate_mine_bar.setSignleColor(114, true);
        } else {
            int level = userPersonalInfo.getLvl();
            int color = CommonUtils.getCurColor(level);
            tempate_mine_bar.setSignleColor(color, false);
        }
        tempate_mine_lv.setText("LV" + userPersonalInfo.getLvl());
        tempate_mine_gold.setText(userPersonalInfo.getCurrency() + "");
        tempate_mine_name.setText(userPersonalInfo.getTitle());

        // Counts of one million or more go through CommonUtils.getCount with the "万" suffix;
        // smaller counts show as plain digits. The same rule repeats for each counter.
        int likeCount = userPersonalInfo.getLikeCount();
        if (likeCount >= 1000000) {
            tempate_mine_like.setText(CommonUtils.getCount(likeCount) + "万");
        } else {
            tempate_mine_like.setText(likeCount + "");
        }
        int commentCount = userPersonalInfo.getCommentCount();
        if (commentCount >= 1000000) {
            tempate_mine_comment.setText(CommonUtils.getCount(commentCount) + "万");
        } else {
            tempate_mine_comment.setText(commentCount + "");
        }
        int collectCount = userPersonalInfo.getCollectCount();
        if (collectCount >= 1000000) {
            tempate_mine_collection.setText(CommonUtils.getCount(collectCount) + "万");
        } else {
            tempate_mine_collection.setText(collectCount + "");
        }

        int friendsCount = userPersonalInfo.getFriendsCount();
        if (friendsCount >= 1000000) {
            tempate_mine_friends.setText(CommonUtils.getCount(friendsCount) + "万");
        } else {
            tempate_mine_friends.setText(friendsCount + "");
        }

        int fansCount = userPersonalInfo.getFansCount();
        if (fansCount >= 1000000) {
            tempate_mine_fans.setText(CommonUtils.getCount(fansCount) + "万");
        } else {
            tempate_mine_fans.setText(fansCount + "");
        }

        pingbackThing("01107", "012030011", "01107");
    }

    /**
     * Without cached promotion blocks all three areas get the dim background. Otherwise template
     * 20006 fills the text slot and 20007 the image slot, each from its block's first item. A
     * click sets isClick so the panel closes on return.
     */
    private void setAdInfoDb() {
        if (VivaApplication.config.personalizedInfo == null || VivaApplication.config.personalizedInfo.mTopicBlocks == null) {
            tempate_mine_ad_text.setBackgroundColor(Color.parseColor("#dd000000"));
            tempate_mine_ad_image.setBackgroundColor(Color.parseColor("#dd000000"));
            tempate_mine_null.setBackgroundColor(Color.parseColor("#dd000000"));
            return;
        }
        ArrayList<TopicBlock> mTopicBlocks = VivaApplication.config.personalizedInfo.mTopicBlocks;
        for (int i = 0; i < mTopicBlocks.size(); i++) {
            final TopicBlock topicBlock = mTopicBlocks.get(i);
            if (topicBlock.getTemplate() == 20006) {
                if (topicBlock != null && topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0) {
                    tempate_mine_ad_text.setBackgroundColor(Color.parseColor("#ffffff"));
                    final TopicItem topicItem = topicBlock.getTopicItems().get(0);
                    tempate_mine_ad_text_value.setText(topicItem.getTitle());
                    tempate_mine_ad_text_value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isClick = true;
                            TopicItemClickUtil.onFocusClick(topicItem, VivaApplication.getAppContext(), -1, false, "" + topicBlock.getId());
                            pingbackThing("", "012030009", "01107");
                        }
                    });
                } else {
                    tempate_mine_ad_text.setVisibility(View.GONE);
                }
            } else if (topicBlock.getTemplate() == 20007) {
                if (topicBlock != null && topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0) {
                    final TopicItem topicItem = topicBlock.getTopicItems().get(0);

                    GlideUtil.loadImage(this, topicItem.getImg(), 1.0f, 0, tempate_mine_ad_image, null);
                    tempate_mine_ad_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isClick = true;
                            TopicItemClickUtil.onFocusClick(topicItem, VivaApplication.getAppContext(), -1, false, "" + topicBlock.getId());
                            pingbackThing("", "012030010", "01107");
                        }
                    });
                }
            }
        }

        tempate_mine_null.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Same as setUserInfoDb but reads the fragment's userPersonalInfo filled by getMineInfo, and
     * also pushes the data into the list header.
     */
    private void resetUserInfo() {
        mRefreshListView.setMineData(context);

        GlideUtil.loadUserImg(VivaApplication.getAppContext(), userPersonalInfo.getHeadIcon(), 0.1f, tempate_mine_icon, VivaApplication.config.isLogin() ? 2 : 0);
        if (userPersonalInfo.getStatus() <= 1) {
            tempate_mine_bar.setSignleColor(114, true);
        } else {
            int level = userPersonalInfo.getLvl();
            int color = CommonUtils.getCurColor(level);
            tempate_mine_bar.setSignleColor(color, false);
        }
        tempate_mine_lv.setText("LV" + userPersonalInfo.getLvl());
        tempate_mine_gold.setText(userPersonalInfo.getCurrency() + "");
        tempate_mine_name.setText(userPersonalInfo.getTitle());

        int likeCount = userPersonalInfo.getLikeCount();
        if (likeCount >= 1000000) {
            tempate_mine_like.setText(CommonUtils.getCount(likeCount) + "万");
        } else {
            tempate_mine_like.setText(likeCount + "");
        }
        int commentCount = userPersonalInfo.getCommentCount();
        if (commentCount >= 1000000) {
            tempate_mine_comment.setText(CommonUtils.getCount(commentCount) + "万");
        } else {
            tempate_mine_comment.setText(commentCount + "");
        }
        int collectCount = userPersonalInfo.getCollectCount();
        if (collectCount >= 1000000) {
            tempate_mine_collection.setText(CommonUtils.getCount(collectCount) + "万");
        } else {
            tempate_mine_collection.setText(collectCount + "");
        }

        int friendsCount = userPersonalInfo.getFriendsCount();
        if (friendsCount >= 1000000) {
            tempate_mine_friends.setText(CommonUtils.getCount(friendsCount) + "万");
        } else {
            tempate_mine_friends.setText(friendsCount + "");
        }

        int fansCount = userPersonalInfo.getFansCount();
        if (fansCount >= 1000000) {
            tempate_mine_fans.setText(CommonUtils.getCount(fansCount) + "万");
        } else {
            tempate_mine_fans.setText(fansCount + "");
        }
    }


    /**
     * Same as setAdInfoDb for fresh blocks from getMineData, also passed to the list header.
     * Clicks here open with this fragment's context and index 0.
     */
    private void resetAdInfo(ArrayList<TopicBlock> mTopicBlocks) {
        mRefreshListView.setAdData(mTopicBlocks);
        if (mTopicBlocks == null) {
            tempate_mine_ad_text.setBackgroundColor(Color.parseColor("#dd000000"));
            tempate_mine_ad_image.setBackgroundColor(Color.parseColor("#dd000000"));
            tempate_mine_null.setBackgroundColor(Color.parseColor("#dd000000"));
            return;
        }
        for (int i = 0; i < mTopicBlocks.size(); i++) {
            final TopicBlock topicBlock = mTopicBlocks.get(i);
            if (topicBlock.getTemplate() == 20006) {
                if (topicBlock != null && topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0) {
                    tempate_mine_ad_text.setBackgroundColor(Color.parseColor("#ffffff"));
                    final TopicItem topicItem = topicBlock.getTopicItems().get(0);
                    tempate_mine_ad_text_value.setText(topicItem.getTitle());
                    tempate_mine_ad_text_value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isClick = true;
                            TopicItemClickUtil.onFocusClick(topicItem, context, 0, false, "" + topicBlock.getId());
                            pingbackThing("", "012030009", "01107");
                        }
                    });
                } else {
                    tempate_mine_ad_text.setVisibility(View.GONE);
                }
            } else if (topicBlock.getTemplate() == 20007) {
                if (topicBlock != null && topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0) {
                    final TopicItem topicItem = topicBlock.getTopicItems().get(0);
                    GlideUtil.loadImage(this, topicItem.getImg(), 1.0f, 0, tempate_mine_ad_image, null);
                    tempate_mine_ad_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isClick = true;
                            TopicItemClickUtil.onFocusClick(topicItem, context, 0, false, "" + topicBlock.getId());
                            pingbackThing("", "012030010", "01107");
                        }
                    });
                }
            }
        }
        tempate_mine_null.setBackgroundColor(Color.parseColor("#ffffff"));

    }


    /**
     * Any login change closes the mine panel.
     */
    class UpdateUserInfoBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("viva.ch.login_changed_action_final")) {
                closeMine();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each branch that needs a pingback fills these; it is sent once after the switch, only if
        // one of them is non-empty.
        String mTabId = "";
        String mInfoId = "";
        String mModel = "";

        switch (v.getId()) {
            case R.id.channel_toTop_img_mine:
                PingBackUtil.JsonToString(new PingBackBean("011550010", "", "01107", "01107"), context);
                if (getActivity() instanceof InterestPageFragmentActivity) {
                    ((InterestPageFragmentActivity) getActivity()).scrollTop();
                } else {
                    setListViewPos(0);
                }
                scrollTopBtn.setVisibility(View.GONE);
                break;
            case R.id.discover_net_error_flush_text:
            case R.id.discover_net_error_image:
                // Retry from the error panel: a pull-type request from the new-cursor, with the
                // big spinner shown until onErrorOrSuccess hides it.
                if (context != null) {
                    if (NetworkUtil.isNetConnected(context)) {
                        getData(mTempTagModel, true, 0, mSubTime.getNewtime(), false, false);
                        netFailedLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.startSpinning();
                        loadInfoTv.setVisibility(View.VISIBLE);
                        loadInfoTv.setText(R.string.homepage_loading);
                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                }
                break;
            // The two WeChat buttons differ only in isClickedWx, which shareToWX passes inverted
            // to WxShare. Every share target pauses the video and closes both the share menu and
            // the mine panel.
            case R.id.wx:
                isClickedWx = true;
                shareToWX();
                onPauseVideo();
                if (mWindowManager != null && shareView != null) {
                    mWindowManager.removeViewImmediate(shareView);
                }
                shareView = null;
                closeMine();
                break;
            case R.id.wx_friend:
                isClickedWx = false;
                shareToWX();
                onPauseVideo();
                if (mWindowManager != null && shareView != null) {
                    mWindowManager.removeViewImmediate(shareView);
                }
                shareView = null;
                closeMine();
                break;

            case R.id.email:
                shareToEmail();
                reportShare();
                onPauseVideo();
                if (mWindowManager != null && shareView != null) {
                    mWindowManager.removeViewImmediate(shareView);
                }
                shareView = null;
                closeMine();
                break;

            // QQ shares store mShareModel in the config with its share type before sharing.
            case R.id.qq_zone:
                VivaApplication.config.shareModel = mShareModel;
                VivaApplication.config.shareModel.setQqShareType(QQZONE);
                shareToQQZone();
                onPauseVideo();
                if (mWindowManager != null && shareView != null) {
                    mWindowManager.removeViewImmediate(shareView);
                }
                shareView = null;
                closeMine();
                break;

            case R.id.qq_friend:
                VivaApplication.config.shareModel = mShareModel;
                VivaApplication.config.shareModel.setQqShareType(QFRIEND);
                shareToQQFriend();
                onPauseVideo();
                if (mWindowManager != null && shareView != null) {
                    mWindowManager.removeViewImmediate(shareView);
                }
                shareView = null;
                closeMine();
                break;

            case R.id.sina_weibo:
                shareToSinaWB();
                onPauseVideo();
                if (mWindowManager != null && shareView != null) {
                    mWindowManager.removeViewImmediate(shareView);
                }
                shareView = null;
                closeMine();
                break;
            case R.id.copy_line:
                // Copies the share link, using the platform clipboard API for the device's SDK
                // level.
                if (mShareModel != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将简单文本对象填充到粘贴板中
                        ClipData mClipdata = ClipData.newPlainText("simple text", mShareModel.link);
                        mClipboardManager.setPrimaryClip(mClipdata);
                    } else {
                        // 旧版本系统的复制功能
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(mShareModel.link);
                    }
                    ToastUtils.instance().showTextToast(getActivity(), R.string.copy_line);
                }
                ShareMenuFragment.mHandler.sendEmptyMessage(1);
                if (mWindowManager != null && shareView != null) {
                    mWindowManager.removeViewImmediate(shareView);
                }
                shareView = null;
                closeMine();
                break;
            // Tapping outside or cancel closes only the share menu and leaves the panel open.
            case R.id.content_panel:
            case R.id.empty_panel:
            case R.id.share_text_cancle:
                if (mWindowManager != null && shareView != null) {
                    mWindowManager.removeViewImmediate(shareView);
                }
                shareView = null;
                break;
            case R.id.xlistview_mine_information_comment_lay:
                MyPersonalityActivity.invoke(context, 3);
                isClick = true;
                mTabId = "01107";
                mInfoId = "012030007";
                mModel = "01157";
                break;
            case R.id.xlistview_mine_information_collection_lay:
                MeHandleFragmentActivity.invoke(context, 1);
                isClick = true;
                mTabId = "01107";
                mInfoId = "012030008";
                mModel = "01119";
                break;
            case R.id.xlistview_mine_information_subscription_lay:
                SubscriptionAndReaderActivity.invoke(context, 0, Login.getLoginId(context));
                isClick = true;
                break;
            case R.id.xlistview_mine_information_reader_lay:
                SubscriptionAndReaderActivity.invoke(context, 1, Login.getLoginId(context));
                isClick = true;
                break;
            // The share menu needs the feed share URL from getMineInfo; until it arrives a waiting
            // toast shows.
            case R.id.xlistview_mine_information_share:
                if (StringUtil.isEmpty(userPersonalInfo.getFeedShareUrl())) {
                    ToastUtils.instance().showTextToast(R.string.wait_loading_content);
                } else {
                    showShareView();
                }
                mTabId = "01107";
                mInfoId = "012030003";
                mModel = "";
                break;
            case R.id.xlistview_mine_information_icon:
                if (!LoginUtil.isLogin(getActivity())) {
                    PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"), getActivity());
                    LoginUtil.loginMethod(getActivity());
                } else {
                    PersonalHomePageActivity.invoke(getActivity(), Login.getLoginId(VivaApplication.getAppContext()), 20);
                    isClick = true;
                    mTabId = "01107";
                    mInfoId = "012030002";
                    mModel = "01205";
                }

                break;
            default:
                break;
        }
        if (!"".equals(mModel) || !"".equals(mInfoId) || !"".equals(mTabId)) {
            pingbackThing(mModel, mInfoId, mTabId);
        }
    }

    /**
     * Argument order differs from the callers: the info id goes first, the tab id second, "01204"
     * is fixed, and the model id goes last.
     */
    private void pingbackThing(String model, String infoId, String tabId) {
        PingBackUtil.JsonToString(new PingBackBean(infoId, tabId, "01204", model), getActivity());
    }

    private void onPauseVideo() {
        VivaPlayerInstance.onViewPause();
    }

    // 上报分享内容
    private void reportShare() {
        // Reports a share only when the model has both an id and a type.
        if (mShareModel == null)
            return;

        String id = mShareModel.getId();
        String type = mShareModel.getType();
        String tagId = mShareModel.getTagId();

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type))
            return;

        new HttpHelper().reportShare(id, type, tagId);
    }

    // ---------------分享------
    private void shareToQQZone() {
        if (!NetworkUtil.showToastIfNetDisable(getActivity())) return;
        shareQqZoneOrLoginQQ(getActivity());
    }

    private void shareToQQFriend() {
        if (!NetworkUtil.showToastIfNetDisable(getActivity())) return;
        shareQqFriendOrLoginQQ(getActivity());
    }

    private void shareToWX() {
        if (!NetworkUtil.showToastIfNetDisable(getActivity())) return;
        shareWXOrLoginWX();
    }

    private void shareToSinaWB() {
        if (!NetworkUtil.showToastIfNetDisable(getActivity())) return;
        shareOrLoginSina();
    }

    private void shareToTencentWB() {
        if (!NetworkUtil.showToastIfNetDisable(getActivity())) return;
        shareOrLoginQQ(getActivity());
    }

    private void shareToEmail() {
        if (!NetworkUtil.showToastIfNetDisable(getActivity()))
            return;
        if (mShareModel == null)
            return;

        // Opens a mail app through a mailto: Intent with the share title as subject and content
        // plus link as body; a toast shows when no app can handle it.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mShareModel.title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, mShareModel.content + "\n" + mShareModel.link);
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            String message = getActivity().getResources().getString(R.string.fail_no_email_client);
            ToastUtils.instance().showTextToast(message, Toast.LENGTH_LONG);
        }
    }


    private void shareOrLoginQQ(Context context) {
        new TencentShare(mShareModel, getActivity()).share();
    }

    private void shareWXOrLoginWX() {
        final IWXAPI wechatAPI = WXUtil.getWechatAPI(VivaApplication.getInstance().getApplicationContext());

        // If the API reports the app as not installed or not supporting the API, a download page
        // opens in a new task, because the application context has no task of its own.
        if (wechatAPI.isWXAppInstalled() && wechatAPI.isWXAppSupportAPI()) {
            shareToWX(VivaApplication.getAppContext(), mShareModel);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("http://weixin.qq.com/m"));
            VivaApplication.getAppContext().startActivity(intent);
        }
    }

    /**
     * Public so it can be called with another context or model; the flag passed to WxShare is the
     * inverse of isClickedWx.
     */
    public void shareToWX(Context context, ShareModel shareModel) {
        new WxShare(context, !isClickedWx, shareModel).share();
    }

    private void shareQqZoneOrLoginQQ(Context context) {
        new QqZoneShare(context, mShareModel).share();
    }


    private void shareQqFriendOrLoginQQ(Context context) {
        new QqFriendShare(context, mShareModel).share();
    }

    private void intentToShare() {

        // Builds the share model for this channel: its id and type as tag and id. The title is the
        // channel name, or the user's nickname when the name is empty, followed by a fixed suffix.
        // The image is the user's image or the configured default head icon.
        UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));

        // 此当前频道id
        mShareModel.setTagId("" + mTempTagModel.getId());
        Log.w("TAG", "mShareModel.tagid:" + mTempTagModel.getId() + "");
        // 此当前频道id
        mShareModel.setId("" + mTempTagModel.getId());
        Log.w("TAG", "mShareModel.id:" + mTempTagModel.getId());
        mShareModel.setType("" + mTempTagModel.getType());
        Log.w("TAG", "mShareModel.type:" + mTempTagModel.getType());
        if (StringUtil.isEmpty(mTempTagModel.getName())) {
            mShareModel.title = userInfoModel.getNickName() + "的畅读专属频道";
            Log.w("TAG", "mShareModel.title1:" + mShareModel.title);
        } else {
            mShareModel.title = mTempTagModel.getName() + "的畅读专属频道";
            Log.w("TAG", "mShareModel.title2:" + mShareModel.title);
        }

        mShareModel.content = VivaApplication.config.adShareDefaultContent;
        Log.w("TAG", "mShareModel.content:" + mShareModel.content);
        mShareModel.picPath = "";

        if (StringUtil.isEmpty(userInfoModel.getUser_image())) {
            mShareModel.imageUrl = VivaApplication.config.HeadIcon;
            Log.w("TAG", "mShareModel.imageUrl1:" + mShareModel.imageUrl);
        } else {
            mShareModel.imageUrl = userInfoModel.getUser_image();
            Log.w("TAG", "mShareModel.imageUrl2:" + mShareModel.imageUrl);
        }

        // The link is the feed share URL with type, action 108 and title appended.
        mShareModel.link = userPersonalInfo.getFeedShareUrl() + "&type=" + mTempTagModel.getType() +
                "&action=108" + "&title=" + mShareModel.title;
        Log.w("TAG", "mShareModel.link:" + mShareModel.link);
    }

    /**
     * Fetches the profile and fills this fragment's userPersonalInfo, which intentToShare and the
     * share button read, and stores it in the config. The UI update is posted to the main looper.
     * When isFristGetMineInfo is true, only the list header is updated.
     */
    public void getMineInfo(final Boolean isFristGetMineInfo) {
        StringBuilder urlString = new StringBuilder();
        urlString.append(HttpHelper.URL_USERPERSONALINFO);
        urlString.append(HttpReq.buildPublicParams(context, null, false));
        String url = urlString.toString();
        final VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                // Only HTTP 200 with a body and code "0" is used. A missing field throws
                // JSONException, which is logged; the fields set before it keep their values and
                // the UI isn't updated.
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String ret = new String(response.getBytes());
                    if (!TextUtils.isEmpty(ret)) {
                        try {
                            JSONObject json = new JSONObject(ret);
                            String code = json.getString("code");
                            if ("0".equals(code)) {
                                JSONObject data = json.getJSONObject("data");
                                userPersonalInfo.setUid(data.getInt("uid"));// *用户id
                                userPersonalInfo.setHeadIcon(data.getString("headIcon"));
                                userPersonalInfo.setTitle(data.getString("title"));
                                userPersonalInfo.setLvl(data.getInt("lvl"));
                                userPersonalInfo.setCurrency(data.getInt("currency"));
                                userPersonalInfo.setExp(data.getInt("exp"));
                                userPersonalInfo.setStatus(data.getInt("status"));
                                userPersonalInfo.setFriendsCount(data.getInt("friendsCount"));// *朋友(我关注的人)数
                                userPersonalInfo.setFansCount(data.getInt("fansCount"));// *追随我的人数
                                userPersonalInfo.setCommentCount(data.getInt("commentCount"));// *评论数
                                userPersonalInfo.setCollectCount(data.getInt("collectCount"));// *收藏数
                                userPersonalInfo.setLikeCount(data.getInt("likeCount"));// *喜欢数
                                userPersonalInfo.setIsSignin(data.getInt("isSignin"));
                                userPersonalInfo.setTagName(data.getString("tagName"));
                                userPersonalInfo.setFeedShareUrl(data.getString("feedShareUrl"));
                                VivaApplication.config.mUserPersonalInfo = userPersonalInfo;
                                Handler mHandler = new Handler(Looper.getMainLooper());
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFristGetMineInfo) {
                                            resetUserInfo();
                                        } else {
                                            mRefreshListView.setMineData(context);
                                        }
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
        VivaGeneralUtil.sendHttpRequest(context, request);
        urlString.setLength(0);
    }

    /**
     * Fetches the promotion blocks on an io thread into the config. A non-empty result updates the
     * panel (resetAdInfo) or only the list header on the first fetch. Errors are ignored and the
     * cached blocks stay.
     */
    private void getMineData(final boolean isFristGetMineInfo) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(Observable.just(isFristGetMineInfo)
                .map(new Function<Boolean, Result<PersonalizedInfo>>() {
                    @Override
                    public Result<PersonalizedInfo> apply(@NonNull Boolean aBoolean) throws Exception {
                        HttpHelper httpHelper = new HttpHelper();
                        return httpHelper.getLatestPageant();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<PersonalizedInfo>>() {
                    @Override
                    public void onNext(@NonNull Result<PersonalizedInfo> result) {
                        if (result != null && result.getData() != null) {
                            PersonalizedInfo personalizedInfo = result.getData();
                            VivaApplication.config.personalizedInfo = personalizedInfo;
                            if (VivaApplication.config.personalizedInfo != null && VivaApplication.config.personalizedInfo.mTopicBlocks != null && VivaApplication.config.personalizedInfo.mTopicBlocks.size() > 0) {
                                ArrayList<TopicBlock> mTopicBlocks = personalizedInfo.mTopicBlocks;
                                if (!isFristGetMineInfo) {
                                    resetAdInfo(mTopicBlocks);
                                } else {
                                    mRefreshListView.setAdData(mTopicBlocks);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }


    /**
     * Removes the first row whose first item has the given id, closes the player, refreshes and
     * re-caches the list. It then reloads when the list is empty, or when it has under 15 rows and
     * none of them looks like real content.
     */
    public void deleteMineData(TopicItem topicItem) {
        TopicBlock mTopicBlock = null;
        ArrayList<TopicItem> mTopicItems = null;
        Iterator<TopicBlock> it = mShowData.iterator();
        while (it.hasNext()) {
            TopicBlock topicBlock = it.next();
            mTopicItems = topicBlock.getTopicItems();
            if (mTopicItems.size() <= 0) {
                continue;
            }
            TopicItem mTopicItem = mTopicItems.get(0);
            if (mTopicItem.getId() == topicItem.getId()) {
                mTopicBlock = topicBlock;
                break;
            }
        }
        if (mTopicBlock != null) {
            // Closes the player whenever a row is removed, unless nothing plays, the feed is full
            // screen and no feed view is held.
            if (mCurrentPosition != -1 || !VideoHelper.isFeedFullScreen || mVivaPlayerFeedView != null) {
                closePlayer();
            }
            mShowData.remove(mTopicBlock);
            mAdapter.notifyDataSetChanged();
            writeTopicFile(getCacheFileId(mTempTagModel), mShowData, timestamp, mSubTime);
        }

        if (mShowData != null) {
            if (mShowData.isEmpty()) {
                load(false, 0, 0, false, true);
            } else if (mShowData.size() < 15) {
                // A row counts as filler when it has one of the listed templates, no items, or a
                // first item that is null or has corner 102, action 0, an empty title or style id
                // 0. Example: [201, 10002, item with corner 102] is all filler, so a full load
                // runs.
                boolean isMajorTpl = true;
                for (int i = 0; i < mShowData.size(); i++) {
                    TopicBlock topicBlock = mShowData.get(i);
                    int template = topicBlock.getTemplate();
                    if (template == 201
                            || template == 10001
                            || template == 10002
                            || template == 10003
                            || template == 0) {
                        // do nothing
                    } else {
                        if (topicBlock.getTopicItems().size() > 0) {
                            TopicItem item = topicBlock.getTopicItems().get(0);
                            if (item != null) {
                                int conner = item.getConer();
                                int action = item.getAction();
                                String title = item.getTitle();
                                int styleid = item.getStypeid();
                                if (conner == 102 || action == 0 || TextUtils.isEmpty(title) || styleid == 0) {
                                    // do nothing
                                } else {
                                    isMajorTpl = false;
                                }
                            }
                        }
                    }
                }
                if (isMajorTpl) {
                    load(false, 0, 0, false, true);
                }
            }
        }
    }

    public boolean isNeedScroll() {
        return isNeedScroll;
    }

    private boolean isFullScreen;

    @Override
    public boolean isRefreshing() {
        // Pull-refresh is reported while the list is refreshing or within 10 px of the top, as
        // computed by getScrollY.
        return mRefreshListView.mPullRefreshing || getScrollY() < 10;
    }

    /**
     * Estimates the scroll offset as if every row had the first visible child's height: first
     * visible 2, height 300, top -50 gives 50 + 600 = 650. Returns 0 when there are no children.
     */
    public int getScrollY() {
        View c = mRefreshListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mRefreshListView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Set by the host; full screen hides the scroll-to-top button in onScroll.
     */
    public void setFullScreen(boolean fullScreen) {
        this.isFullScreen = fullScreen;
    }

    @Override
    public void onXScrolling(View view) {
    }
}
