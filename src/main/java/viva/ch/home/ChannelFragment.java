/*
 * Shows one channel's list of topic blocks: it restores the last cached list from disk, loads
 * newer or older pages from the server, merges ads into the list, and writes the result back to
 * the cache. Control runs from onCreateView through initLocalFile to pullrefresh or loadData.
 * Those lead to load and getData, where an RxJava chain fetches a page and the channel's ads on an
 * io thread and moves the paging cursors in mSubTime. The result comes back on the main thread to
 * setShowData, addAdData, writeTopicFile and success. mShowData and the list adapter are kept in
 * step by inserting every block into both at the same index, and the field position records how
 * far through adDataList ads have been placed. The fragment also moves one inline video player so
 * it follows a feed cell while the list scrolls.
 */
package viva.ch.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.TabHome;
import viva.ch.ad.util.GetAd;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.SubTime;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.NetHelper;
import viva.ch.util.ScreenUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.VideoHelper;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

/**
 * 频道页面
 */
public class ChannelFragment extends BaseFragment implements
        XListView.IXListViewListener, XListView.OnXScrollListener, View.OnClickListener {
    public static final String TAG = "ChannelFragment";
    /**
     * 初始化时需要显示的页面状态
     */
    public static final String KEY_INITLOAD_STATUS = "initLoadStatus";

    /**
     * Argument value 0, also the default, makes onCreateView call pullrefresh, which starts from
     * the cached new-edge cursor in mSubTime.
     */
    public static final int KEY_INITLOAD_STATUS_PULL = 0;

    /**
     * Any value other than 0, such as this one, makes onCreateView call loadData instead, which is
     * throttled to one load every 5 seconds.
     */
    public static final int KEY_INITLOAD_STATUS_ALL = 1;

    /**
     * 订阅模型
     */
    public static final String KEY_TAGMODEL = "subscription";

    /**
     * Boolean argument that defaults to true; when false, onCreateView shows only the cached list
     * and starts no network load.
     */
    public static final String KEY_ISLOADDATA = "isLoadData";

    /** 替换 */
    public static final int STYPE_REPLACEALL = 0;

    public static final int STYPE_ADD_TO_POSITION = 2;

    public static final String KEY_MAG = "mag";

    /**
     * Set in onScroll to first plus count minus one; for example, first 5 with 4 visible rows
     * gives 8, and onScrollStateChanged compares it with the adapter count to start loading older
     * data.
     */
    int lastVisibleItem = 0;// 用来标记列表的底部位置

    /**
     * True when the list holds more rows than fit on screen (totalItemCount > visibleItemCount);
     * read by the host through isNeedScroll().
     */
    private boolean isNeedScroll = false;

    /**
     * Taken from the host activity only when a subscription argument exists, and handed to
     * VideoHelper for play, close and detail calls.
     */
    private Window mWindow;

    /**
     * Page status that merges new blocks into the current list instead of replacing it;
     * setBlockList tests the literal 1 for the same case.
     */
    public static final int STYPE_ADD_TOHEADER = 1;

    /**
     * Lets onScrollStateChanged run only one older-page load at a time; cleared by onNext,
     * onComplete, failt and onErrorOrSuccess.
     */
    private boolean isLoadingMore;

    boolean isScrollingDown = false;

    /**
     * Holds the single player view, which play creates lazily the first time the layout is empty.
     */
    private LinearLayout mVideoLayout;
    private VivaPlayerView mVivaPlayerView;
    /**
     * The list cell that is playing; onScroll reads its screen position so the floating player can
     * follow it.
     */
    private VivaPlayerFeedView mVivaPlayerFeedView;

    /**
     * Size and position last given to play and updated on each scroll; forwardDetail reuses them
     * to hand the player to the detail page.
     */
    private int mWidth;
    private int mHeight;
    private int mXPosition;
    private int mYPosition;

    ArrayList<TopicBlock> temp;

    /**
     * Timestamp of the last page, written into the cache file ahead of the block list;
     * readTopicFile reads it back.
     */
    private long timestamp = 0;

    /**
     * The channel read from the arguments. Most methods below dereference it without a null check,
     * so the fragment expects this argument to be present.
     */
    private Subscription mTempTagModel;

    /**
     * Model list mirrored by the adapter. Every insert or remove is applied to both at the same
     * index so their positions match. initLocalFile replaces it with the cached list, and
     * setBlockList can replace it with the server's list.
     */
    private ArrayList<TopicBlock> mShowData = new ArrayList<TopicBlock>();

    /**
     * Ads for this channel as last fetched by getAdData, in the order T_FOCUS, HEAD_NAME,
     * BIZ_DIRECT; addAdData walks it from the index held in position.
     */
    private ArrayList<AdData> adDataList = new ArrayList<AdData>();
    /**
     * Every ad block put into mShowData, including ad blocks restored from the cache, so
     * removeAdData can take them all out before ads are placed again.
     */
    private ArrayList<TopicBlock> adDataListRemove = new ArrayList<TopicBlock>();

    /**
     * Paging cursors: newtime is sent by pull refresh, oldtime by load-more, and time with every
     * request. getData updates them on the io thread, and they are cached next to the list in a
     * separate file.
     */
    private SubTime mSubTime = new SubTime();


    /**
     * Created in onCreateView on the main thread. It shows and hides the new-content tip and runs
     * the refreshR timeout.
     */
    private Handler mPopTipHandler;
    /**
     * What codes for the tip handler: one shows the tip with the count in arg1, the other hides
     * it.
     */
    private final int MESSAGE_VISIABLE_POP_TIP = 100034;
    private final int MESSAGE_TIP_GONE = 100035;

    private XListView mRefreshListView;
    private TextView mPopMessage;

    /**
     * Created lazily by getData. Clearing it cancels an in-flight request, which onDetach and the
     * refreshR timeout both do.
     */
    private CompositeDisposable disposables;

    /**
     * Throttle flag for loadData; it starts false, becomes true after 15 idle seconds, and is set
     * true by every response in onNext.
     */
    private boolean mIsLoadAble = false;
    /**
     * Gate for pull-to-refresh: true after onResume, a response or the timeout; doOnSubscribe sets
     * it false while a request is running, so a second pull is ignored.
     */
    private boolean mIsRefersh = false;

    /**
     * Wall-clock time of the last load that loadData let through, in milliseconds.
     */
    private long mLastLoadTime = 0;
    private TextView loadInfoTv;
    private CircularProgress progressBar;

    /**
     * List position of the item whose inline video is playing, or -1 when none is; onScroll stops
     * tracking and play starts again while it is -1.
     */
    private int mCurrentPosition = -1;
    private LinearLayout netFailedLayout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private ImageView scrollTopBtn;
    private Context context = null;
    /**
     * Top bar height plus status bar height in pixels, computed once in onScroll and subtracted
     * from the player's screen Y.
     */
    int topHeight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for every later call; the many context != null checks below are
        // false only before this runs.
        context = activity;
    }

    @Override
    public void onDetach() {
        // Cancels any pending request so no response updates views after detach; nulling it makes
        // the next getData build a new composite.
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
        if (mPopTipHandler != null) {
            // Drops pending tip messages and the refreshR timeout posted on this handler.
            mPopTipHandler.removeCallbacksAndMessages(null);
        }
        if (mAdapter != null) {
            mAdapter.cancelBannerTimer();
        }
        if (adDataList != null) {
            adDataList.clear();
        }
        // Stops the feed ad video first, then closes the inline player and resets mCurrentPosition
        // to -1.
        stopVideo();
        closePlayer();
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent and cast to RelativeLayout, so the layout's root must be a
        // RelativeLayout.
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.fragment_channel, null);


        mRefreshListView = (XListView) view
                .findViewById(R.id.fragment_homepage_maincontains_refreshlistview);
        // 设置监听器
        mRefreshListView.setXListViewListener(this);

        mRefreshListView.setOnScrollListener(this);
        // Load-more stays off until success finds data to page from.
        mRefreshListView.setPullLoadEnable(false);

        netFailedLayout = (LinearLayout) view.findViewById(R.id.net_connection_channel_linearlayout);
        // Hidden until onErrorOrSuccess(false) runs while mShowData is empty.
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        progressBar = (CircularProgress) view.findViewById(R.id.channel_page_progressbar);
        loadInfoTv = (TextView) view.findViewById(R.id.channel_page_loadinfo);
        mPopMessage = (TextView) view
                .findViewById(R.id.fragment_channel_pop_tips);
        scrollTopBtn = (ImageView) view.findViewById(R.id.channel_toTop_img);
        scrollTopBtn.setOnClickListener(this);
        Bundle b = getArguments();
        if (b != null) {
            mTempTagModel = (Subscription) b.getSerializable(KEY_TAGMODEL);
        }
        // Only sizes the list created with the field; initLocalFile can swap in the cached list
        // right after.
        mShowData.ensureCapacity(500);
        if (mTempTagModel != null) {
            mVideoLayout = (LinearLayout) view.findViewById(R.id.channel_layout_video);
            // For channel type 4 the rows are spaced by a transparent 10dp divider.
            if (mTempTagModel.getType() == 4) {
                int dWidth = AndroidUtil.dip2px(context, 10.0F);
                mRefreshListView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
                mRefreshListView.setDividerHeight(dWidth);
            }

            // The window is needed only by the video calls, so it is fetched only when a channel
            // is set.
            mWindow = ((Activity) context).getWindow();
        }

        // Channel id -2 hides the footer; onLoadMore sends that channel to TabHome instead of
        // paging.
        if (mTempTagModel != null && mTempTagModel.getId() == -2)
            mRefreshListView.setShowFooter(false);

        // Shows the cached list before any network result and builds the adapter, so the merges
        // later in this method have an adapter to update.
        if (mTempTagModel != null)
            initLocalFile();

        // A Handler built here uses the main looper, so both tip messages and refreshR run on the
        // UI thread.
        mPopTipHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_VISIABLE_POP_TIP) {
                    // 显示弹出消息
                    if (mPopMessage != null && context != null) {
                        mPopMessage.setVisibility(View.VISIBLE);
                        // arg1 is the count of blocks setBlockList just inserted; 7 formats the
                        // count string with 7, and 0 picks the no-new-content text.
                        int newsCount = msg.arg1;
                        String tip = "";
                        if (newsCount > 0) {
                            tip = String.format(context.getResources()
                                            .getString(R.string.channel_tip_count_text),
                                    newsCount);
                        } else {
                            tip = context.getResources().getString(R.string.channel_tip_none_text);
                        }
                        mPopMessage.setText(tip);

                    }
                } else if (msg.what == MESSAGE_TIP_GONE) {
                    // 隐藏弹出消息
                    if (mPopMessage != null)
                        mPopMessage.setVisibility(View.GONE);
                }

                super.handleMessage(msg);
            }
        };
        // Without arguments the defaults are: load, using the pull path.
        boolean isLoadData = true;
        int initLoadStatus = KEY_INITLOAD_STATUS_PULL;

        if (b != null) {
            isLoadData = b.getBoolean(KEY_ISLOADDATA, true);
        }
        if (b != null) {
            initLoadStatus = b.getInt(KEY_INITLOAD_STATUS, KEY_INITLOAD_STATUS_PULL);
        }
        if (isLoadData) {
            if (initLoadStatus == KEY_INITLOAD_STATUS_PULL) {
                // Does nothing if no channel was given, so the cached list (if any) is all that
                // shows.
                pullrefresh();
            } else {
                loadData();
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        return view;
    }

    /**
     * 缓存文件名称
     *
     * @param item
     * @return
     */
    private String getCacheFileId(Subscription item) {
        // The name is built from the channel id and type; id 12 and type 3 give "topicinfo_12_3",
        // and the cursors are stored under the same name plus "_subTime".
        StringBuilder sb = new StringBuilder();
        sb.append("topicinfo_");
        sb.append(item.getId());
        sb.append("_");
        sb.append(item.getType());
        String FileName = sb.toString();
        sb.setLength(0);
        return FileName;
    }

    /**
     * Index into adDataList where addAdData resumes. It is reset to 0 on a replace-all page, a
     * header-status page, a failed refresh and in onDestroy, and it moves past each BIZ_DIRECT ad
     * whose target position fits in the list, so a load-more does not place that ad again.
     */
    int position = 0;

    /**
     * 设置所有的展示数据
     *
     * @param info
     * @param isReflushBanner
     * @param cacheFileId
     * @param isMore
     * @param isHeader
     */
    private synchronized void setShowData(TopicInfo info, boolean isReflushBanner,
                             String cacheFileId, boolean isMore, boolean isHeader) {

        // A replace-all page outside load-more clears both the list and the adapter and restarts
        // the ad index, so every insert below starts from an empty list.
        if (info.getStatus() == STYPE_REPLACEALL && isMore == false) {
            // 替换全部数据
            position = 0;
            mShowData.clear();
            if (mAdapter != null) {
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
        }
        // Saved so that writeTopicFile at the end stores it with the merged list.
        this.timestamp = info.getTimestamp();

        // 添加专题的展示数据
        if (info.getId() == 30004) {
            // Channel id 30004 (also fetched by getSelfDataList in getData) is rebuilt here
            // without ads: the banner block first, then the blocks, then one comic block.
            if (info.getBannerBlock() != null && info.getStatus() == STYPE_REPLACEALL && isMore == false
                    && info.getBannerBlock().getTopicItems() != null
                    && info.getBannerBlock().getTopicItems().size() > 0) {
                mShowData.add(0, info.getBannerBlock());
            }
            if (info.getTopicBlockList() != null && info.getStatus() == STYPE_REPLACEALL && isMore == false
                    && info.getTopicBlockList().size() > 0) {
                ArrayList<TopicBlock> list = info.getTopicBlockList();
                if (!list.isEmpty()) {
                    mShowData.addAll(list);
                }
            }

            // A header-status page during load-more appends its blocks at the end of the list.
            if (info.getTopicBlockList() != null && info.getStatus() == STYPE_ADD_TOHEADER && isMore == true
                    && info.getTopicBlockList().size() > 0) {
                ArrayList<TopicBlock> list = info.getTopicBlockList();
                if (!list.isEmpty()) {
                    mShowData.addAll(list);
                }
            }

            // The first comic block goes in at index 1, right after the banner, which needs
            // mShowData to already hold at least one block; channels 3 and 48 skip it.
            if (info.getComicData() != null && info.getComicData().size() > 0
                    && info.getStatus() == STYPE_REPLACEALL && isMore == false) {
                if (mTempTagModel.getId() == 3 || mTempTagModel.getId() == 48) {
                    // 漫画不需要展现运营位
                } else {
                    TopicBlock block = info.getComicData().get(0);
                    mShowData.add(1, block);
                }
            }
            // This branch hands the whole list to the adapter with resetData instead of inserting
            // into it block by block.
            mAdapter.resetData(mShowData);
            mAdapter.notifyDataSetChanged();
        } else {
            // The other channels merge blocks first, then put the header, comic, HEAD_NAME ad and
            // banner at index 0 in that order. A replace-all page therefore ends up as banner,
            // HEAD_NAME ad, comic block, header block, then the server's blocks, with BIZ_DIRECT
            // ads counted into that run.
            setBlockList(info.getTopicBlockList(), info.getStatus(), isMore);
            if (mTempTagModel.getType() != 143 && info.getHeaderList() != null
                    && info.getHeaderList().size() > 0
                    && info.getStatus() == STYPE_REPLACEALL && isMore == false) {
                TopicBlock block = info.getHeaderList().get(0);
                mShowData.add(0, block);
                mAdapter.appendData(info.getHeaderList(), 0);
                mAdapter.notifyDataSetChanged();
            }

            // The first comic block is put at the top of both the list and the adapter whenever
            // the page is not load-more, whatever its status.
            if (info.getComicData() != null && info.getComicData().size() > 0
                    && isMore == false) {
                TopicBlock block = info.getComicData().get(0);
                mShowData.add(0, block);
                mAdapter.appendData(info.getComicData(), 0);
                mAdapter.notifyDataSetChanged();
            } else if (info.getStatus() == STYPE_ADD_TOHEADER && (mTempTagModel.getId() == 48 || mTempTagModel.getId() == 144)) {
                for (int i = 0; i < mShowData.size(); i++) {
                    TopicBlock block = mShowData.get(i);
                    if (block.getTemplate() == 20002
                            || block.getTemplate() == 20003) {
                        // isHeader is true when the list began with a 101 or 201 block before this
                        // merge, so the block goes right after that block.
                        if (isHeader == true) {
                            mShowData.add(1, mShowData.remove(i));

                            mAdapter.appendData(info.getComicData(), 1);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            TopicBlock bk1 = mShowData.get(0);
                            if (bk1.getTemplate() == 101 || bk1.getTemplate() == 201) {
                                mAdapter.appendData(info.getComicData(), 1);
                                mShowData.add(1, mShowData.remove(i));
                            } else {
                                mAdapter.appendData(info.getComicData(), 0);
                                mShowData.add(0, mShowData.remove(i));
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            } else if (info.getStatus() == STYPE_ADD_TOHEADER) {
                for (int i = 0; i < mShowData.size(); i++) {
                    TopicBlock block = mShowData.get(i);

                    if (block.getTemplate() == 20005) {
                        if (isHeader == true) {
                            mShowData.add(1, mShowData.remove(i));

                            mAdapter.appendData(info.getComicData(), 1);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            TopicBlock bk1 = mShowData.get(0);
                            if (bk1.getTemplate() == 101 || bk1.getTemplate() == 201) {
                                mAdapter.appendData(info.getComicData(), 1);
                                mShowData.add(1, mShowData.remove(i));
                            } else {
                                mAdapter.appendData(info.getComicData(), 0);
                                mShowData.add(0, mShowData.remove(i));
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
            // 判断需要加入的广告
            addAdData(mTempTagModel, adDataList, isMore, info, isHeader);

            // 添加运营位
            if (info.getBannerBlock() != null && info.getStatus() == STYPE_REPLACEALL
                    && isMore == false
                    && info.getBannerBlock().getTopicItems() != null) {
                // A banner block with no items is given template 201, the same value the merge
                // code treats as a leading block.
                if (info.getBannerBlock().getTopicItems().size() == 0) {
                    // 如果没有焦点图则使用普通样式
                    info.getBannerBlock().setTemplate(201);
                }
                //添加运营位广告
                ArrayList<TopicBlock> bannerList = new ArrayList<TopicBlock>();

                // T_FOCUS ads go inside the banner's own items at ad.position minus one, or at the
                // end when that index is past the item count. With 3 items, ad.position 2 goes to
                // index 1 and ad.position 6 is appended at index 3. Channel 144 gets none.
                if (adDataList != null && adDataList.size() > 0 && mTempTagModel.getId() != 144) {

                    for (int i = 0; i < adDataList.size(); i++) {
                        AdData ad = adDataList.get(i);
                        if (ad != null && ad.type.equals("T_FOCUS")) {

                            TopicItem item = new TopicItem();
                            item.setAdData(adDataList.get(i));
                            item.setTemplate(201);

                            // A local that shadows the field position; the ad index used by
                            // addAdData is not changed here.
                            int position = ad.position - 1;

                            if (info.getBannerBlock().getTopicItems().size() < position) {
                                info.getBannerBlock().getTopicItems().add(info.getBannerBlock().getTopicItems().size(), item);
                            } else {
                                info.getBannerBlock().getTopicItems().add(position, item);
                            }
                        }
                    }
                }
                // The banner is added only if it holds at least one item once ads are in, and it
                // goes to index 0, ahead of everything inserted above.
                if (info.getBannerBlock().getTopicItems().size() > 0) {
                    bannerList.add(info.getBannerBlock());
                    mAdapter.appendData(bannerList, 0);
                    mShowData.add(0, info.getBannerBlock());
                    mAdapter.notifyDataSetChanged();
                }
            }

        }


        // Serialises the list as it stands, ad blocks included; on restore, initLocalFileSetShow
        // records those ad blocks in adDataListRemove.
        writeTopicFile(cacheFileId, mShowData, timestamp, mSubTime);
    }

    /**
     * 广告添加逻辑 广告SDK返回广告 type=T_FOCUS 添加到运营位 type="HEAD_NAME" 添加到第一条 type="BIZ_DIRECT"
     * 添加到广告位
     */
    private synchronized void addAdData(Subscription subscription,
                                        ArrayList<AdData> adDataList, boolean isMore, TopicInfo info,
                                        boolean isHeader) {
        // These channel type and id pairs, id -2, type 10, id 144, an empty list or a null ad list
        // get no feed ads at all.
        if ((subscription.getType() == 13 && subscription.getId() == -3)
                || (subscription.getType() == -1 && subscription.getId() == -4)
                || adDataList == null || mShowData.size() <= 0 || (subscription.getId() == -2)
                || (subscription.getType() == 10) || (subscription.getId() == 144)) {
            return;
        }
        if (info == null) {
            // A null info (failed refresh or load-more) or a header-status page removes every ad
            // placed so far and places them all again from the first ad, against the new list.
            position = 0;
            removeAdData(mShowData, false);
        } else {
            if (info != null) {
                if (info.getStatus() == STYPE_ADD_TOHEADER) {
                    position = 0;
                    removeAdData(mShowData, false);
                }
            }
        }

        // Starts at position, so on a load-more with replace-all status only ads not yet placed
        // are tried.
        for (int ipop = position; ipop < adDataList.size(); ipop++) {
            AdData ad = adDataList.get(ipop);
            // A HEAD_NAME ad is wrapped in a one-item block with template 10002 and recorded for
            // removal; HEAD_NAME ads never move position forward.
            if (ad != null && ad.type.equals("HEAD_NAME")) {
                // 添加第一条
                ArrayList<TopicBlock> bannerList = new ArrayList<TopicBlock>();
                TopicBlock block = new TopicBlock();
                TopicItem item = new TopicItem();
                item.setAdData(ad);
                item.setTemplate(10002);
                ArrayList<TopicItem> itemList = new ArrayList<TopicItem>();
                itemList.add(item);
                block.setTopicItems(itemList);
                block.setTemplate(10002);
                bannerList.add(block);

                adDataListRemove.add(block);

                // Placement follows the same leading-block rule as the merge code. A header-status
                // page uses index 1 if the list began with a 101 or 201 block or begins with one
                // now, otherwise 0. A replace-all page uses 0, and the banner added later goes in
                // front of it. For any other status the block is only recorded.
                if (info != null && info.getStatus() == STYPE_ADD_TOHEADER) {
                    // 上拉、下拉刷新
                    if (isHeader) {
                        mAdapter.appendData(bannerList, 1);
                        mShowData.add(1, block);
                    } else {
                        TopicBlock bk1 = mShowData.get(0);
                        if (bk1.getTemplate() == 101 || bk1.getTemplate() == 201) {
                            mAdapter.appendData(bannerList, 1);
                            mShowData.add(1, block);
                        } else {
                            mAdapter.appendData(bannerList, 0);
                            mShowData.add(0, block);
                        }
                    }
                } else if (info != null && info.getStatus() == STYPE_REPLACEALL) {
                    mAdapter.appendData(bannerList, 0);
                    mShowData.add(0, block);
                } else if (info == null) {
                    TopicBlock bk1 = mShowData.get(0);
                    if (bk1.getTemplate() == 101 || bk1.getTemplate() == 201) {
                        mAdapter.appendData(bannerList, 1);
                        mShowData.add(1, block);
                    } else {
                        mAdapter.appendData(bannerList, 0);
                        mShowData.add(0, block);
                    }
                }
                mAdapter.notifyDataSetChanged();

            } else if (ad != null
                    && ad.type.equals("BIZ_DIRECT")) {
                // 添加到广告位
                ArrayList<TopicBlock> adList = new ArrayList<TopicBlock>();
                // A BIZ_DIRECT ad is wrapped in a one-item block with template 10001 and recorded
                // for removal.
                TopicBlock block = new TopicBlock();
                TopicItem item = new TopicItem();
                item.setAdData(ad);
                item.setTemplate(10001);
                ArrayList<TopicItem> itemList = new ArrayList<TopicItem>();
                itemList.add(item);
                block.setTopicItems(itemList);
                block.setTemplate(10001);
                adList.add(block);
                adDataListRemove.add(block);

                // 添加到信息流指定位置
                if (mShowData.size() >= ad.position) {
                    // Tried only when the list holds at least ad.position blocks. position then
                    // moves past this ad whether or not addPositionData finds a slot.
                    addPositionData(ad, adList, block, true);
                    position = ipop + 1;
                }
            }
        }
    }

    /**
     * 添加到信息流指定位置
     */
    private void addPositionData(AdData ad, ArrayList<TopicBlock> adList,
                                 TopicBlock block, boolean fromTop) {
        // Only blocks whose template is outside the listed set are counted, and the ad goes right
        // after the block where the count first equals ad.position minus one. For ad.position 3
        // and [banner201, c1, c2, c3] the count reaches 2 at c2, so the ad lands at index 3. For
        // ad.position 1 the count must still be 0, so it is placed only after a leading excluded
        // block. Earlier 10001 ad blocks are counted, and the contains check stops a second
        // insert; nothing happens when fromTop is false.
        int sizeAllData = mShowData.size();
        if (fromTop) {
            // 正向添加
            int positionIndex = 0;
            for (int i = 0; i < sizeAllData; i++) {
                int temp = mShowData.get(i).getTemplate();
                if (temp != 20002 && temp != 101 && temp != 201 && temp != 121 && temp != 20001
                        && temp != 10002 && temp != 20003 && temp != 20005 && temp != 0) {
                    positionIndex += 1;
                }
                if (positionIndex == ad.position - 1) {
                    if (!mShowData.contains(block)) {
                        mAdapter.appendData(adList, i + 1);
                        mShowData.add(i + 1, block);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }
    }

    /**
     * 移除所有的广告
     */
    private void removeAdData(ArrayList<TopicBlock> mShowData,
                              boolean isKeepAdCache) {
        // For each recorded ad block, its items are taken out of the adapter one by one and the
        // block is removed from the given list by equals; the parameter shadows the field but
        // callers pass the field.
        for (int i = 0; i < adDataListRemove.size(); i++) {
            TopicBlock block = adDataListRemove.get(i);

            if (mAdapter != null) {
                ArrayList<TopicItem> topicItems = block.getTopicItems();

                if (topicItems != null && !topicItems.isEmpty()) {
                    for (int j = 0; j < topicItems.size(); j++) {
                        mAdapter.removeTopicAdData(topicItems.get(j));
                    }
                }
            }
            mShowData.remove(block);
        }
        // Passing false also forgets the recorded blocks, so the next ad pass starts a fresh
        // record.
        if (!isKeepAdCache) {
            adDataListRemove.clear();
        }

    }

    /**
     * 取得本地频道列表缓存
     */
    public void initLocalFile() {
        // After this call mShowData is the cached list, or null when there is no cache or it fails
        // to read.
        String fileName = getCacheFileId(mTempTagModel);
        mShowData = readTopicFile(fileName);

        initLocalFileSetShow();

    }

    public void initLocalFileSetShow() {

        // Cached ad blocks (templates 10001 and 10002) are recorded so that the next ad pass
        // removes them before placing current ads. success(true) then builds the adapter over the
        // cached list.
        if (mShowData != null) {
            // 去掉频道中广告的缓存
            for (int i = 0; i < mShowData.size(); i++) {
                TopicBlock block = mShowData.get(i);
                if (block.getTemplate() == 10001
                        || block.getTemplate() == 10002) {
                    adDataListRemove.add(block);
                }
            }
            success(true);
        } else {
            // With no cache, an empty list and adapter are set up instead; this needs the context
            // from onAttach, otherwise it returns and mShowData stays null.
            if (context == null) {
                return;
            }
            mShowData = new ArrayList<TopicBlock>();
            mAdapter = new TopicInfoListAdapter(context, mShowData, String.valueOf(mTempTagModel.getId()) + "_" + String.valueOf(mTempTagModel.getType()), true);

            mRefreshListView.setAdapter(mAdapter);
            mRefreshListView.setPullLoadEnable(false);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }


    }

    private void writeTopicFile(final String fileName,
                                final ArrayList<TopicBlock> datas, final long timestamp,
                                final SubTime subtime) {
        // Serialisation happens now, into memory, so the bytes hold the list as it is at this
        // call. Only the two file writes run later through AppUtil.startUnImportTask. The
        // timestamp goes first and then the list, the order readTopicFile reads them back, and the
        // cursors go into a second file. If serialising throws, the trace is printed and whatever
        // bytes were written are still saved.
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final ByteArrayOutputStream subTimeBytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream o = new ObjectOutputStream(bo);
            ObjectOutputStream subTimeOut = new ObjectOutputStream(subTimeBytes);
            o.writeLong(timestamp);
            o.writeObject(datas);
            o.flush();
            o.close();
            subTimeOut.writeObject(subtime);
            subTimeOut.flush();
            o.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Runnable runnable = new Runnable() {
            public void run() {
                FileUtil.instance().saveXml(fileName, bo.toByteArray());
                FileUtil.instance().saveXml(fileName + "_subTime",
                        subTimeBytes.toByteArray());
            }
        };

        AppUtil.startUnImportTask(runnable);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<TopicBlock> readTopicFile(final String fileName) {
        Log.d(TAG, "readTopicFile=" + fileName);
        // Returns null when the main file is absent or cannot be read. On success it also sets
        // timestamp, and it replaces mSubTime only when the "_subTime" file exists; otherwise the
        // current cursors stay.
        byte[] buf = FileUtil.instance().getXml(fileName);
        byte[] subTimeBuf = FileUtil.instance().getXml(fileName + "_subTime");
        if (buf == null) {
            return null;
        }

        ArrayList<TopicBlock> items = null;
        try {
            ObjectInputStream o = new FileUtil.CheckedObjectInputStream(
                    new ByteArrayInputStream(buf));
            timestamp = o.readLong();
            items = (ArrayList<TopicBlock>) o.readObject();
            if (subTimeBuf != null) {
                ObjectInputStream subTimeIn = new FileUtil.CheckedObjectInputStream(
                        new ByteArrayInputStream(subTimeBuf));
                mSubTime = (SubTime) subTimeIn.readObject();
                subTimeIn.close();
            }
            o.close();
            return items;
        } catch (IOException e) {
            Log.w(TAG, e.toString());
        } catch (ClassNotFoundException e) {
            Log.w(TAG, e.toString());
        }
        return null;
    }

    public void pullrefresh() {
        // A first load from the cached new edge. It is not marked as a refresh, so doOnSubscribe
        // shows the list's loading state, and isFirst makes getAdData fetch ads even when the
        // cursor is still 0.
        if (mTempTagModel != null)
            load(false, 0, mSubTime.getNewtime(), false, true);
    }

    public void init() {
        // Same as pullrefresh but with a new-edge stamp of 0, so the request does not start from
        // the cached cursor.
        load(false, 0, 0, false, true);
    }

    /**
     * 是否已有数据
     */
    public boolean isHasData(int index) {
        // False when there is no adapter or nothing to show; for a non-zero index, setZiMeiTiData
        // first merges pending subscription changes into the list.
        if (mAdapter == null || mShowData == null || mShowData.size() == 0) {
            return false;
        } else {
            if (index != 0) {
                setZiMeiTiData();
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * 添加自媒体
     */
    private void setZiMeiTiData() {
        // Runs only for channel 144 hosted by InterestPageFragmentActivity.
        if (mTempTagModel.getId() == 144) {
            // 自媒体
            if (context != null
                    && context instanceof InterestPageFragmentActivity) {
                if (mShowData != null && mShowData.size() > 0) {
                    ArrayList<Subscription> areaSubList = VivaApplication
                            .getUser(context).getmSelfScriptions();
                    // 新增数据
                    ArrayList<Subscription> templist = new ArrayList<Subscription>();
                    ArrayList<Object> deletelist = new ArrayList<Object>();
                    int position = 0;
                    if (areaSubList != null && !areaSubList.isEmpty()) {

                        // The user's pending changes are copied and the user's list is cleared, so
                        // each change is applied once.
                        templist.addAll(areaSubList);
                        areaSubList.clear();
                        // Each 151 block whose item url equals a changed subscription id queues
                        // that subscription; an unsubscribed one also queues the block for
                        // removal. position takes the index of the first 151 block found, but a
                        // 151 block at index 0 leaves it at 0, so the next 151 block's index is
                        // used.
                        for (TopicBlock item : mShowData) {
                            if (item.getTemplate() == 151) {
                                if (position == 0) {
                                    position = mShowData.indexOf(item);
                                }
                                ArrayList<TopicItem> topicItems = item
                                        .getTopicItems();
                                if (topicItems != null) {
                                    for (TopicItem topicItem : topicItems) {
                                        String id = topicItem.getUrl();
                                        for (Subscription subscription : templist) {
                                            if (id.equals(String
                                                    .valueOf(subscription
                                                            .getId()))) {
                                                if (!subscription
                                                        .isIssubscribed()) {
                                                    // 取消订阅，移除对应的item
                                                    deletelist.add(subscription);
                                                    deletelist.add(item);
                                                } else {
                                                    deletelist.add(subscription);
                                                }
                                            }

                                        }
                                    }
                                }

                            }
                        }
                        // Handled subscriptions drop out of templist, and queued blocks leave both
                        // mShowData and the adapter; a block queued twice is removed once from the
                        // list because of the contains check.
                        for (Object o : deletelist) {
                            if (o instanceof Subscription) {
                                templist.remove(o);
                            } else if (o instanceof TopicBlock) {

                                if (mShowData.contains(o)) {
                                    int index = mShowData.indexOf(o);
                                    mShowData.remove(index);
                                }
                                mAdapter.removeSelfData((TopicBlock) o);
                                mAdapter.notifyDataSetChanged();

                            }
                        }
                        if (position == 0) {
                            position = 1;
                        }
                        // Each remaining subscribed type-10 subscription becomes a new one-item
                        // 151 block inserted at position, 1 if no 151 block was found. Every
                        // insert uses the same index, so with S1 then S2 and position 2 the list
                        // reads S2, S1.
                        for (Subscription item : templist) {
                            if (item.isIssubscribed()) {
                                if (item.getType() == 10) {
                                    ArrayList<TopicBlock> list = new ArrayList<TopicBlock>();
                                    ArrayList<TopicItem> topicItems = new ArrayList<TopicItem>();

                                    TopicBlock temp = new TopicBlock();
                                    TopicItem topicItem = new TopicItem();

                                    topicItem.setUrl(String.valueOf(item
                                            .getId()));
                                    topicItem.setAction(107);
                                    topicItem.setTitle(item.getName());
                                    topicItem.setImg(item.getLogo());
                                    topicItem.setSubtitle(item.getDesc());
                                    topicItem.setStypeid(item.getType());
                                    topicItem
                                            .setTemplate(151);
                                    topicItems.add(topicItem);
                                    temp.setTemplate(151);
                                    temp.setTopicItems(topicItems);
                                    list.add(temp);
                                    mShowData.add(position, temp);
                                    mAdapter.appendData(list, position);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        deletelist.clear();
                        templist.clear();
                    }
                }
            }
        }
    }

    /**
     * An offline load goes straight to onErrorOrSuccess(false), which shows the error layout only
     * when the list is empty.
     */
    private void load(boolean down, long begin, long stamp, boolean isLoadMore,
                      boolean isFirst) {
        if (NetworkUtil.isNetConnected(context)) {
            getData(mTempTagModel, down, begin, stamp, isLoadMore, isFirst);
        } else {
            onErrorOrSuccess(false);
        }
    }

    public void loadData() {
        // 获取当前时间戳
        long curretTime = System.currentTimeMillis();

        // 如果时间间隔为15秒以上，且当前为不可刷新，则设置为可刷新
        if ((curretTime - mLastLoadTime) > 15 * 1000 && !mIsLoadAble) {
            mIsLoadAble = true;
        }

        if ((curretTime - mLastLoadTime) >= 5 * 1000 && mIsLoadAble) {
            // 当距离上次点击已经超过5秒后才能让点击刷新有效
            mLastLoadTime = curretTime;
            load(false, 0, 0, false, true);

        } else {
            ToastUtils.instance().showTextToast(R.string.refresh_overflow,
                    5000);
        }
    }

    private void success(boolean flag) {
        if (context != null) {

            // Paging is switched off for an empty list, for channel -5 once it holds 100 or more
            // blocks, and for channel 144; any other list with data enables load-more.
            if (mShowData.isEmpty()) {
                mRefreshListView.setPullLoadEnable(false);
                mRefreshListView.setShowFooter(false);
            } else if ((mTempTagModel.getId() == -5 && mShowData.size() >= 100) || mTempTagModel.getId() == 144) {
                // 收藏
                // 自媒体
                mRefreshListView.setPullLoadEnable(false);
                mRefreshListView.setShowFooter(false);
            } else {
                mRefreshListView.setPullLoadEnable(true);
            }

            // When flag is true a new adapter is built over mShowData and set on the list; when
            // false the existing adapter is only notified, which needs one to exist.
            if (flag == true) {
                if (mTempTagModel.getType() == 10) {
                    mAdapter = new TopicInfoListAdapter(context, mShowData, String.valueOf(mTempTagModel.getId()) + "_" + String.valueOf(mTempTagModel.getType()), false);

                } else {
                    // For channel 144 each block's unread count grows by how much its update count
                    // changed since the last stored value. For example, stored 5 and now 8 adds 3
                    // to an unread 2, which gives 5, and 8 is stored so an unchanged block adds
                    // nothing next time.
                    if (mTempTagModel.getId() == 144) {
                        int userId = Login.getLoginId(context);
                        for (TopicBlock block : mShowData) {

                            int readCount = SharedPreferencesUtil.getUpdateCount(context, String.valueOf(userId), block.getId() + "");
                            int changeCount = block.getUpdateCount() - readCount;
                            int oldNoReadCount = SharedPreferencesUtil.getChangDuHaoNotReadCount(context, String.valueOf(userId), block.getId() + "");
                            if (changeCount != 0) {
                                SharedPreferencesUtil.setChangDuHaoNotReadCount(context, String.valueOf(userId), block.getId() + "", changeCount + oldNoReadCount);
                            }
                            SharedPreferencesUtil.setUpdateCount(context, String.valueOf(userId), block.getId() + "", block.getUpdateCount());
                        }
                    }

                    mAdapter = new TopicInfoListAdapter(context, mShowData, String.valueOf(mTempTagModel.getId()) + "_" + String.valueOf(mTempTagModel.getType()), true);
                }
                mRefreshListView.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();

        }
    }

    private void setBlockList(ArrayList<TopicBlock> blocks, int status,
                              boolean isMore) {
        if (blocks == null) {
            return;
        }
        // Status 1 on load-more appends at the end. Otherwise the blocks go after a leading 101 or
        // 201 block, or at the top, in both the list and the adapter.
        if (status == 1) {
            if (isMore) {
                mAdapter.appendData(blocks, false);
                mShowData.addAll(blocks);
                mAdapter.notifyDataSetChanged();
            } else {
                if (mShowData.size() > 0) {
                    TopicBlock bk1 = mShowData.get(0);
                    if (bk1.getTemplate() == 101 || bk1.getTemplate() == 201) {
                        mAdapter.appendData(blocks, 1);
                        mShowData.addAll(1, blocks);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // 下拉刷新
                        mAdapter.appendData(blocks, 0);
                        mShowData.addAll(0, blocks);
                        mAdapter.notifyDataSetChanged();

                    }
                } else {
                    mAdapter.appendData(blocks, 0);
                    mShowData.addAll(0, blocks);
                    mAdapter.notifyDataSetChanged();
                }
                // 显示文字提醒
                if (mPopTipHandler != null && blocks != null) {

                    // Posts the count tip and hides it 2.5 seconds later, except on channel -2.
                    if (mTempTagModel.getId() != -2) {
                        Message message = new Message();
                        message.arg1 = blocks.size();
                        message.what = MESSAGE_VISIABLE_POP_TIP;
                        mPopTipHandler.sendMessage(message);
                        mPopTipHandler.sendEmptyMessageDelayed(MESSAGE_TIP_GONE, 2500);
                    }
                }
            }
        } else if (status == 0) {
            if (!isMore) {
                mShowData = blocks;
            }
        }
    }

    private void failt() {

        // The network toast appears only when there is existing content left on screen.
        if (mShowData != null && mShowData.size() > 0) {
            ToastUtils.instance().showTextToast(context,
                    R.string.network_disable);
        }

        if (mRefreshListView != null) {
            mRefreshListView.stopRefresh();
            mRefreshListView.stopLoadMore();
        }
        changeFootViewText(false);

        isLoadingMore = false;
    }

    /**
     * Timeout posted 60 seconds after a pull refresh starts. It stops the header spinner, re-opens
     * pull refresh and cancels the pending request. onNext removes it as soon as a response
     * arrives.
     */
    private Runnable refreshR = new Runnable() {
        @Override
        public void run() {
            mRefreshListView.stopRefresh();

            mIsRefersh = true;
            if (disposables != null) {
                disposables.clear();
            }
        }
    };

    @Override
    public void onRefresh(XListView refreshView) {

        // Offline pulls end at once through failt.
        if (!NetworkUtil.isNetConnected(context)) {
            failt();
            return;
        }
        // The refresh request uses the new-edge cursor and is marked as a refresh, so no list
        // loading state is shown; the tracking event below is sent even when the gate blocks the
        // request.
        if (mIsRefersh) { // 当下拉请求时，先置为不可下拉刷新，防止重复请求
            mIsRefersh = false;
            getData(mTempTagModel, true, 0, mSubTime.getNewtime(), false,
                    false);
            mPopTipHandler.postDelayed(refreshR, 60 * 1000);
        }

        PingBackBean beans = new PingBackBean("011070008", "", "01107", "01107");

        PingBackExtra pingBackExtra = new PingBackExtra();
        pingBackExtra.setMap("tagid", String.valueOf(mTempTagModel.getId()));
        pingBackExtra.setMap("e44", mTempTagModel.getName());
        beans.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(beans, context);
    }

    @Override
    public void onLoadMore(XListView refreshView) {

        // Older pages are loaded from onScrollStateChanged, not from here. This callback only
        // sends channel -2 to TabHome and records a tracking event.
        if (mTempTagModel != null) {
            if (mTempTagModel.getId() == -2) {
                TabHome.invoke(context, false, 3);
            }

            PingBackBean bean = new PingBackBean("011070009", "", "01107", "01107");
            PingBackExtra pingBackExtra = new PingBackExtra();
            pingBackExtra.setMap("tagid", String.valueOf(mTempTagModel.getId() + "_" + mTempTagModel.getType()));
            bean.setJsonBeanExtra(pingBackExtra);
            PingBackUtil.JsonToString(bean, context);
        }
    }

    /**
     * Number of rows on the first screen, taken as last visible position plus one on the first
     * scroll and then kept.
     */
    private int secondPageIndex = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

        if (secondPageIndex == 0) {
            secondPageIndex = mRefreshListView.getLastVisiblePosition() + 1;//初始化一屏最多可见ITEM数量 不含 header
        }

        // The scroll-top button is only hidden here: always in full screen, otherwise while the
        // first visible row is past row 0 and still within the first screen.
        if (context instanceof InterestPageFragmentActivity || context instanceof MagazineActivity || context instanceof AudiovisualActivity) {
            if (!isFullScreen) {
                if (firstVisibleItem > 0 && firstVisibleItem < secondPageIndex && scrollTopBtn.getVisibility() == View.VISIBLE) {
                    scrollTopBtn.setVisibility(View.GONE);
                }
            } else {
                scrollTopBtn.setVisibility(View.GONE);
            }

        }
        if (totalItemCount > visibleItemCount) {
            isNeedScroll = true;
        } else {
            isNeedScroll = false;
        }
        // A feed ad video that is no longer shown is stopped and released.
        if (mAdapter != null && mAdapter.getAdFeedView() != null
                && !mAdapter.getAdFeedView().isShown()) {
            mAdapter.getAdFeedView().stop();
            mAdapter.destoryFeedView();
        }

        // Player tracking for these hosts stops when no video plays, in feed full screen, or when
        // no feed cell is known.
        if ((context != null && context instanceof AudiovisualActivity) || context instanceof InterestPageFragmentActivity || context instanceof InterestActivity) {

            if (mCurrentPosition == -1) {
                return;
            }

            if (VideoHelper.isFeedFullScreen) {
                return;
            }

            if (mVivaPlayerFeedView == null) {
                return;
            }

            int[] loactionPlayer = new int[2];
            mVivaPlayerFeedView.getLocationOnScreen(loactionPlayer);

            if (topHeight == 0) {
                topHeight = (int) getResources().getDimension(
                        R.dimen.top_bar_height)
                        + ScreenUtil.getStatusHeight(getActivity());
            }

            mXPosition = loactionPlayer[0];

            // The player's top is the cell's screen Y minus an offset. With a top height of 200
            // and a cell at Y 600, an AudiovisualActivity host gives 600 - 100 + 20 = 520 and the
            // others give 400.
            if (context instanceof AudiovisualActivity) {
                mYPosition = loactionPlayer[1] - topHeight / 2 + 20;
            } else {
                mYPosition = loactionPlayer[1] - topHeight;
            }

            reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition);

            // List positions run one ahead of mCurrentPosition. With first 3 and last 8, playback
            // continues for mCurrentPosition 2 to 7 and closes otherwise.
            if (mCurrentPosition < firstVisibleItem - 1
                    || mCurrentPosition > lastVisibleItem - 1) {
                closePlayer();
            }

        }


    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Loading of older data starts only when scrolling stops with the last adapter row
        // visible, the adapter holds rows, no load is running and the device is online.
        if (mTempTagModel != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem >= (mAdapter.getCount() - 1) && mAdapter != null && mAdapter.getCount() > 0 && !isLoadingMore) {
            if (NetworkUtil.isNetConnected(context)) {
                // 加载更早的数据
                if ((context != null && context instanceof AudiovisualActivity) || context instanceof InterestPageFragmentActivity || context instanceof InterestActivity) {
                    closePlayer();
                }

                changeFootViewText(true);
                isLoadingMore = true;
                // Uses the old-edge cursor as the start point, marked as load-more and not first,
                // so getAdData skips fetching ads.
                load(false, mSubTime.getOldtime(), 0, true, false);
            }
        }
    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-opens pull refresh after returning to the screen; the banner runs only if this
        // channel is the host's selected one.
        mIsRefersh = true;
        if (mAdapter != null && isCurrentShow()) {
            mAdapter.startBanner();
        }
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        VideoHelper.isADFullScreen = false;
        if (mVivaPlayerView != null) {
            VivaPlayerInstance.onViewResume();
        }

        // For channel 514383 on mobile data, the warning toast appears once; the config flag is
        // cleared so later resumes skip it until something sets it again.
        if (VivaApplication.config.isFeedLive4GShow
                && mTempTagModel.getId() == 514383 && NetHelper.getNetType(context).equals("mobile")) {
            VivaApplication.config.isFeedLive4GShow = false;
            ToastUtils.instance().showTextToast(context, "正在使用移动数据网络");
        }
    }

    @Override
    public void onPause() {
        if (mAdapter != null) {
            mAdapter.stopBanner();
        }
        VivaPlayerInstance.onViewPause();
        stopVideo();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        // Closes the player before the view goes away; clearing the list then leaves the adapter
        // showing nothing, while the cache written earlier stays on disk.
        closePlayer();

        super.onDestroyView();
        if (mShowData != null) {
            mShowData.clear();
        }
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restarts ad placement from the first ad the next time the fragment loads.
        position = 0;
    }

    /**
     * 停止feed视频的播放
     */
    public void stopVideo() {
        // The feed ad video is left running while it is in full screen.
        if (mAdapter != null && mAdapter.getAdFeedView() != null && !VideoHelper.isADFullScreen) {
            mAdapter.getAdFeedView().stop();
            mAdapter.destoryFeedView();
        }

    }

    private void getData(
            final Subscription subscription, final boolean isRefersh,
            final long oldestTime, final long newsttime,
            final boolean isLoadmore, final boolean first) {
        // Without a context only the error or success UI is updated and no request starts.
        if (context == null) {
            onErrorOrSuccess(false);
            return;
        }
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        // Observable.just needs a non-null subscription, and the map runs on an io thread. RxJava
        // 2 treats a null return from map as an error, so every "return null" below reaches
        // onError, which calls onNext(null).
        disposables.add(Observable.just(subscription).map(new Function<Subscription, TopicInfo>() {
            @Override
            public TopicInfo apply(@NonNull Subscription item) throws Exception {
                if (item != null && NetworkUtil.isNetConnected(context)) {
                    HttpHelper helper = new HttpHelper(context);
                    long subtime = mSubTime.getTime();
                    Result<TopicInfo> results = null;
                    // Channel 30004 uses its own request; each request carries the old edge, the
                    // new edge and the cursor time.
                    if (item.getId() == 30004) {
                        results = helper.getSelfDataList(item, oldestTime,
                                newsttime, subtime);

                    } else {
                        results = helper.getDataList(item, oldestTime,
                                newsttime, subtime);
                    }
                    // Ads are fetched before the result is checked, so they are refreshed even
                    // when the page comes back empty.
                    getAdData(isLoadmore, first, item, results);
                    if (results == null) {
                        return null;
                    }
                    TopicInfo info = results.getData();
                    if (info == null) {
                        return null;
                    }
                    // Cursor rules: a load-more moves only the old edge, and any other load (a
                    // pull refresh, or the first load from the cached new edge) moves only the new
                    // edge. Each moves only when the server sends a positive value, so a zero never
                    // rewinds a cursor.
                    if (isLoadmore == true && isRefersh == false && info.getOldesttimestamp() > 0) {
                        mSubTime.setOldtime(info.getOldesttimestamp());
                    }
                    if (isLoadmore == false && info.getNewsttimestamp() > 0) {
                        mSubTime.setNewtime(info.getNewsttimestamp());
                    }
                    // A replace-all page sets both edges to whatever the server sent, zero
                    // included; a 0 new edge then makes the next pull refresh start from 0.
                    if (info.getStatus() == STYPE_REPLACEALL) {
                        mSubTime.setNewtime(info.getNewsttimestamp());
                        mSubTime.setOldtime(info.getOldesttimestamp());
                    }
                    if (info.getTimestamp() > 0) {
                        mSubTime.setTime(info.getTimestamp());
                    }
                    return info;
                }
                return null;

            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@NonNull Disposable disposable) throws Exception {
                // Runs on the thread that calls getData, before the io work starts. Only plain
                // loads show the list loading state, and pull refresh is closed until a response
                // or the timeout.
                if (isRefersh == false && isLoadmore == false) {
                    if (mRefreshListView != null) {
                        mRefreshListView.startLoading();
                    }
                }
                mIsRefersh = false;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<TopicInfo>() {
            @Override
            public void onNext(@NonNull TopicInfo info) {
                if (context != null && context instanceof AudiovisualActivity || context instanceof InterestPageFragmentActivity || context instanceof InterestActivity) {
                    closePlayer();
                }
                // A response cancels the refresh timeout and re-enables both loadData and pull
                // refresh.
                mPopTipHandler.removeCallbacks(refreshR);
                mIsLoadAble = true;
                mIsRefersh = true;
                if (mTempTagModel != null) {
                    changeFootViewText(false);
                }
                boolean isReflushBanner = false;
                // Records, before the merge, whether the list starts with a 101 or 201 block;
                // setShowData and addAdData use it as isHeader.
                if (mShowData != null && mShowData.size() > 0 && (mShowData.get(0).getTemplate() == 101 || mShowData.get(0).getTemplate() == 201)) {
                    isReflushBanner = true;
                }
                // Empty or failed result. Online, an empty non-load-more page shows the
                // no-new-content toast except on channel -5; offline, it ends through failt. A
                // refresh or load-more then re-places all ads against the unchanged list and
                // re-caches it.
                if (info == null) {
                    if (NetworkUtil.isNetConnected(context)) {
                        if (isLoadmore == false && mTempTagModel != null && mTempTagModel.getId() != -5) {
                            ToastUtils.instance().showTextToast(context, R.string.channel_tip_none_text);
                        }
                    } else {
                        failt();
                    }
                    if (isRefersh || isLoadmore) {
                        addAdData(mTempTagModel, adDataList, isLoadmore, info, isReflushBanner);
                    }
                    writeTopicFile(getCacheFileId(mTempTagModel),
                            mShowData, timestamp, mSubTime);
                    isLoadingMore = false;
                    onErrorOrSuccess(false);
                    return;
                }
                // 设置页尾
                onErrorOrSuccess(true);
                try {
                    if (context instanceof InterestActivity) {
                        ((InterestActivity) context).setShareData(info, mTempTagModel);
                    }
                    setShowData(info, false, getCacheFileId(mTempTagModel),
                            isLoadmore, isReflushBanner);
                    // The flag is true, and a new adapter is built, for a replace-all page on a
                    // plain load and for every pull refresh. For example, a pull refresh with
                    // status 1 gives !((false) || false) = true, a plain load with status 1 gives
                    // false, and any load-more gives false.
                    success(!((isRefersh == false && info.getStatus() != STYPE_REPLACEALL) || isLoadmore == true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLoadingMore = false;
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                // Errors, including a null result from the map, are handled exactly as an empty
                // response.
                onNext(null);
            }

            @Override
            public void onComplete() {
                isLoadingMore = false;
            }
        }));
    }

    /**
     * 错误或者成功加载数据之后
     *
     * @param b
     */
    private void onErrorOrSuccess(boolean b) {
        // The list stays visible when there is data or the load succeeded; otherwise the error
        // layout replaces it. Both cases stop the page spinner and reset the footer.
        if (mShowData.size() > 0 || b) {
            mRefreshListView.setVisibility(View.VISIBLE);
            netFailedLayout.setVisibility(View.GONE);
            progressBar.stopSpinning();
            progressBar.setVisibility(View.GONE);
            loadInfoTv.setVisibility(View.GONE);
        } else {
            mRefreshListView.setVisibility(View.GONE);
            netFailedLayout.setVisibility(View.VISIBLE);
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
     * 底部刷新文字变化
     *
     * @param isLoading
     */
    private void changeFootViewText(boolean isLoading) {
        // The footer is read from the list's public field; loading shows the progress and loading
        // text, otherwise the load-more text without progress.
        if (mRefreshListView.mFooterView != null) {
            TextView msg = (TextView) mRefreshListView.mFooterView
                    .findViewById(R.id.xlistview_footer_text);
            CircularProgress pbar = (CircularProgress) mRefreshListView.mFooterView
                    .findViewById(R.id.xlistview_footer_progress);

            if (isLoading == true) {
                msg.setText(R.string.dataloading);
                pbar.setVisibility(View.VISIBLE);

            } else {
                msg.setText(R.string.loadmoretext);
                pbar.setVisibility(View.GONE);

            }
            mRefreshListView.mFooterView.invalidate();
        }
    }

    /**
     * 去之后台拿取广告数据 第一次进入onCreate,下拉刷新重新加载
     */
    private void getAdData(boolean isLoadMore, boolean isFirst,
                           Subscription subscription, Result<TopicInfo> results) {

        // Runs on the io thread inside getData. Ads are fetched only outside load-more, and only
        // when a new-edge cursor exists or this is the first load; T_FOCUS ads are fetched only
        // for a replace-all page.
        if (!isLoadMore && (mSubTime.getNewtime() != 0 || isFirst)) {
            List<AdData> topAdData = null;

            if (results != null && results.getData() != null
                    && results.getData().getStatus() == STYPE_REPLACEALL) {
                // 运营位广告取已有的
                topAdData = GetAd.instance().getAdDataByChannelAndTypeV2(
                        context,
                        String.valueOf(subscription.getType() + "."
                                + subscription.getId()), "T_FOCUS");
            }

            List<AdData> headNameAdData = GetAd.instance()
                    .getAdDataByChannelAndTypeV2(
                            context,
                            String.valueOf(subscription.getType() + "."
                                    + subscription.getId()), "HEAD_NAME");
            List<AdData> bizDirectAdData = GetAd.instance()
                    .getAdDataByChannelAndTypeV2(
                            context,
                            String.valueOf(subscription.getType() + "."
                                    + subscription.getId()), "BIZ_DIRECT");
            // adDataList is refilled only if at least one query returned a list, in the order
            // T_FOCUS, HEAD_NAME, BIZ_DIRECT. Locking on this shares the monitor of the
            // synchronized setShowData and addAdData, so the refill never runs while they are
            // inside.
            if (topAdData != null || bizDirectAdData != null
                    || headNameAdData != null) {
                synchronized (this) {
                    if (adDataList != null && adDataList.size() > 0) {
                        adDataList.clear();
                    } else if (adDataList == null) {
                        adDataList = new ArrayList<AdData>();
                    }
                    if (topAdData != null) {
                        adDataList.addAll(topAdData);
                    }
                    if (headNameAdData != null) {
                        adDataList.addAll(headNameAdData);
                    }
                    if (bizDirectAdData != null) {
                        adDataList.addAll(bizDirectAdData);
                    }
                }
            }
        }
    }

    /**
     * 父页面切换频道时，根据当前是否展示启动或停止轮播
     */
    public void onParentTagChanged() {
        if (mAdapter == null) {
            return;
        }
        // Keeps only the selected channel's banner running when the host switches channels.
        if (isCurrentShow()) {
            mAdapter.startBanner();
        } else {
            mAdapter.stopBanner();
        }
    }

    /**
     * 判断此频道是否为父页面当前选中的频道
     *
     * @return 返回true表示当前正在展示
     */
    public boolean isCurrentShow() {
        // False only inside InterestPageFragmentActivity when the host's selected channel differs
        // in type or id; with no channel, another host or no selection it is true.
        if (mTempTagModel != null
                && context instanceof InterestPageFragmentActivity) {
            Subscription mTagModel = ((InterestPageFragmentActivity) context)
                    .getTagModel();
            if (mTagModel != null) {
                return mTagModel.getType() == mTempTagModel.getType()
                        && mTagModel.getId() == mTempTagModel.getId();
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

        // Landscape marks feed full screen and hides system UI around the player, which makes
        // onScroll stop moving the player; portrait clears the mark.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi((Activity) context, mVideoLayout);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
        }

    }

    /**
     * 去详情页
     */
    public void forwardDetail(int position, TopicItem mTemp) {
        // Passes the player and its last known size and position so VideoHelper can carry playback
        // into the detail page.
        VideoHelper.forwardDetail(position, mTempTagModel, mTemp,
                (Activity) context, mVideoLayout, mVivaPlayerView, mWindow,
                mWidth, mHeight, mYPosition, mXPosition);
    }

    public void play(VivaPlayerFeedView feedView, int currentPosition,
                     int x, int y, int w, int h, VivaVideo video) {
        // The feed cell is updated even when the same row calls again; a repeat call for the
        // playing row returns without restarting.
        mVivaPlayerFeedView = feedView;
        if (mCurrentPosition == currentPosition) {
            return;
        }

        // Closes the previous video and stores the new row and geometry before starting. The
        // player view is created only when the layout is empty, so one instance is reused.
        closePlayer();
        mCurrentPosition = currentPosition;
        mWidth = w;
        mHeight = h;
        mXPosition = x;
        mYPosition = y;

        if (mVideoLayout.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(context);
            mVideoLayout.addView(mVivaPlayerView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mVideoLayout.setEnabled(false);

        }
        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
        VideoHelper.play(mYPosition, mXPosition, mWidth, mHeight, video,
                mVivaPlayerView, (Activity) context, mVideoLayout, mWindow,
                mTempTagModel.getId());
    }

    /**
     * 关闭播放页
     */
    public void closePlayer() {
        // Reset first so onScroll stops moving a player that is closing.
        mCurrentPosition = -1;
        VideoHelper.closePlayer((Activity) context, mWindow, mVideoLayout,
                mVivaPlayerView);
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    /**
     * 重新设置播放器位置
     */
    private void reLayoutPlayerView(int w, int h, int y, int x) {
        // Parameters are passed in the order size, then Y, then X, the order VideoHelper takes
        // them.
        VideoHelper.reLayoutPlayerView(w, h, y, x, mVideoLayout);
    }

    public void zoomIn() {
        if (mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        }
    }


    /**
     * Set by the host through setFullScreen; while true, onScroll keeps the scroll-top button
     * hidden.
     */
    private boolean isFullScreen = false;

    @Override
    public void onClick(View view) {
        Log.d("x", "ffffffff");
        // Retry from the error layout sends a refresh-style request, so the list shows no loading
        // state; the page spinner and loading text are shown here by hand and later hidden by
        // onErrorOrSuccess.
        switch (view.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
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
            case R.id.channel_toTop_img:
                FragmentActivity activity = getActivity();
                PingBackUtil.JsonToString(new PingBackBean("011550010", "", "01107", "01107"), context);
                // Scroll-to-top is delegated to these host activities, and any other host scrolls
                // this list to row 0.
                if (activity instanceof InterestPageFragmentActivity) {
                    ((InterestPageFragmentActivity) activity).scrollTop();
                } else if (activity instanceof MagazineActivity) {
                    ((MagazineActivity) activity).scrollTop();
                } else if (activity instanceof AudiovisualActivity) {
                    ((AudiovisualActivity) activity).scrollTop();
                } else {
                    setListViewPos(0);
                }
                scrollTopBtn.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void setListViewPos(int pos) {
        mRefreshListView.setSelection(pos);
        scrollTopBtn.setVisibility(View.GONE);
    }

    public boolean isNeedScroll() {
        return isNeedScroll;
    }

    @Override
    public boolean isRefreshing() {
        // Also true when the list sits within 10 pixels of its top; for example, a scroll of 8
        // returns true even when no pull is running.
        return mRefreshListView.mPullRefreshing || getScrollY() < 10;
    }


    /**
     * Estimates scroll distance from the first visible child, assuming all rows share its height.
     * With first position 3, a row height of 200 and a top of -50, the result is 50 + 600 = 650;
     * with no children it is 0.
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


    public void setFullScreen(boolean fullScreen) {
        this.isFullScreen = fullScreen;
    }
}
