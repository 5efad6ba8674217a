/*
 * Shows the magazine discovery page: a list of subscription groups, each drawn as a page of up to
 * three subscribable items, optionally headed by a looping banner gallery. Data comes from the
 * logged-in user object held by VivaApplication. When that cache is empty, or the host
 * MagazineActivity reports a login change, getData fetches it over HTTP, stores it on the user and
 * reloads the list through runOnMainThread. Subscribe checkboxes call the user's subscribe or
 * unSubscribe, update the shown count, submit the change in the background and mark matching
 * entries in the user's cached tree. The list's scroll listener pauses the banner's auto-scroll
 * timer, suppresses banner image loads while moving, and toggles the back-to-top button.
 */
package viva.ch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.discover.DiscoverDetailActivity;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.MagazineActivity;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.guidance.SubscriptionSet;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.Log;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.MagPageView;
import viva.ch.widget.TipGallery;
import viva.ch.widget.ToastUtils;

/**
 * initView, the subscribe listener and the reload path cast the host activity to MagazineActivity,
 * so the fragment must be hosted there; only onClick checks the type before casting.
 */
@SuppressLint("ValidFragment")
public class MagRemitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, captured in onAttach; used for resources, subscribe calls and posting work to
     * the UI thread.
     */
    private Activity context;

    // 订阅数据集合
    public ArrayList<SubscriptionSet> mData;
    // banner广告图数据
    private ArrayList<TopicItem> banners = new ArrayList<TopicItem>();

    /**
     * Screen width in pixels from the app config, read in onCreateView; row, banner and cover
     * sizes are all fractions of it.
     */
    private int width;

    private ListView magListView;
    private MagAdapter magAdapter;
    /**
     * Gallery of the current banner header, kept so the scroll listener can stop and restart its
     * auto-scroll timer; null until a banner header is built.
     */
    private TipGallery mTipGallery = null;
    private TextView netReflushText;
    private LinearLayout progressView;
    private ImageView netConnectionFailedImg;
    private LayoutInflater mLayoutInflater;

    private LinearLayout netFailedLayout;

    private ImageView scrollTopBtn;
    private int lastVisibleItemPosition = 0;
    /**
     * Index just past the last row visible when scrolling was first reported; used as the page
     * boundary for the back-to-top button.
     */
    private int secondPageIndex = 0;
    /**
     * Whether the list holds more items than fit on screen, as last seen by onScroll; read through
     * isNeedScroll.
     */
    private boolean isNeedScroll = false;

    private boolean hasBanner;
    /**
     * Root view, inflated once and reused by later onCreateView calls, so the list and its header
     * survive view recreation; initView still rebinds everything each time.
     */
    View layout;
    /**
     * Last clicked gallery position; restored as the selection when the banner header is rebuilt.
     */
    private int bannerPosition;
    /**
     * True while the list is touched or flinging; BannerAdapter skips image loads during that
     * time.
     */
    private boolean mIsFling;

    /**
     * Commands for runOnMainThread: show or hide progress, show or hide the error panel, and
     * reload the list from cached data.
     */
    private static final int showProgressFlag = 1;
    private static final int hideProgressFlag = 2;
    private static final int showErrorFlag = 3;
    private static final int hideErrorFlag = 4;
    private static final int loadFragment = 5;

    /**
     * Values compared with Subscription.getType; MEDIA groups get a shorter page and an invisible
     * more link, every other type gets magazine sizing.
     */
    public static final int MAG = 2;
    public static final int MEDIA = 8;

    /**
     * Redraws the subscription rows so checkbox states and counts are read again from the
     * Subscription objects; does nothing before the adapter exists.
     */
    public void updateUI() {

        if (magAdapter != null) {// 更新杂志订阅状态
            magAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Loads the groups from the logged-in user's cache and reports whether any exist; afterwards
     * mData is never null, because a null or empty result is replaced by a fresh empty list.
     */
    private boolean initData() {
        mData = VivaApplication.getUser(getActivity())
                .getSubscriptionSet();
        if (mData == null || mData.size() == 0) {
            mData = new ArrayList<SubscriptionSet>();
        }
        return mData.size() > 0;
    }

    /**
     * Copies the user's banner items into banners; a block with a null item list leaves banners
     * empty, while a null block leaves the previous list untouched.
     */
    private void initBanner() {
        // 获取banner列表
        TopicBlock topicBlock = VivaApplication.getUser(getActivity())
                .getMagBannerList();
        if (topicBlock != null) {
            banners = topicBlock.getTopicItems();
            if (banners != null) {
                if (banners.size() > 0) {
                    hasBanner = true;
                }
            } else {
                banners = new ArrayList<TopicItem>();
            }
        }
    }

    public MagRemitFragment() {

    }

    public MagRemitFragment(ArrayList<SubscriptionSet> data) {
        // The stored list is replaced when initView calls initData, which reads the user's cached
        // set instead.
        this.mData = data;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept for BannerAdapter, which inflates its item views with it.
        mLayoutInflater = LayoutInflater.from(context);// 获取LayoutInflater对象

        // Inflated with a null parent and only on the first call; later calls return the same view
        // tree.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_discover_mag, null);
        }
        // 获取屏幕宽度
        width = VivaApplication.config.getWidth();

        // Runs on every onCreateView, so data is re-read and listeners reattached even when the
        // cached layout is reused.
        initView();

        return layout;
    }

    /**
     * Binds views, hides the error panel and back-to-top button, then decides: no cached groups
     * means fetch when online or show the error panel offline; cached groups with a login change
     * reported by MagazineActivity means refetch and clear the flag; otherwise the cache is shown
     * directly.
     */
    private void initView() {
        magListView = (ListView) layout.findViewById(R.id.discover_mag_list);
        netFailedLayout = (LinearLayout) layout
                .findViewById(R.id.discover_net_error_layout);// 页面加载失败布局。
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) layout
                .findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) layout
                .findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(MagRemitFragment.this);
        netReflushText.setOnClickListener(MagRemitFragment.this);
        progressView = (LinearLayout) layout.findViewById(R.id.progressbar);
        scrollTopBtn = (ImageView) layout.findViewById(R.id.channel_toTop_img);
        scrollTopBtn.setVisibility(View.GONE);
        scrollTopBtn.setOnClickListener(this);

        boolean b = initData();
        if (!b) {
            if (NetworkUtil.isNetConnected(getActivity())) {
                // getData shows progress itself and reloads the list through setData once a
                // response is stored.
                getData();
            } else {
                hideProgress();
                netFailedLayout.setVisibility(View.VISIBLE);
            }
        } else if (((MagazineActivity) context).isChangeLogin()) {
            if (NetworkUtil.isNetConnected(getActivity())) {
                getData();
            } else {
                hideProgress();
                netFailedLayout.setVisibility(View.VISIBLE);
            }
            ((MagazineActivity) context).setChangeLogin(false);
        } else {
            // Only reached with b true, since empty data is handled by the first branch; banners
            // and list are built straight from the cache.
            if (b) {
                magListView.setVisibility(View.VISIBLE);
                initBanner();
                setList();
                updateUI();
            } else {
                if (NetworkUtil.isNetConnected(getActivity())) {
                    getData();
                } else {
                    hideProgress();
                    netFailedLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Reached through loadFragment after a response was stored on the user: re-reads the cache and
     * shows the list, or the error panel if there are still no groups.
     */
    private void setData() {
        boolean b = initData();
        if (b) {
            magListView.setVisibility(View.VISIBLE);
            initBanner();
            setList();
            updateUI();
        } else {
            hideProgress();
            netFailedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header is added before the first setAdapter, the order older ListView versions require.
     * Header and adapter are each created once, so calling setList again only replaces the scroll
     * listener.
     */
    private void setList() {
        if (banners.size() > 0 && magListView.getHeaderViewsCount() == 0) {
            magListView.addHeaderView(getBannerView());
        }
        if (magAdapter == null) {
            magAdapter = new MagAdapter();
            magListView.setAdapter(magAdapter);
        }
        // Reset because a fresh listener starts with the list idle; left true, banner images would
        // stay unloaded.
        mIsFling = false;
        magListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Touch and fling stop the banner timer and suppress banner image loads, idle
                // restarts both. Without a banner the method returns early, which also skips the
                // back-to-top update below.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动状态
                        if (mTipGallery == null) {
                            return;
                        }
                        mIsFling = true;
                        mTipGallery.stopTimer();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 静止
                        if (mTipGallery == null) {
                            return;
                        }
                        mIsFling = false;
                        mTipGallery.startTimer();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手滑动
                        if (mTipGallery == null) {
                            return;
                        }
                        mIsFling = true;
                        mTipGallery.stopTimer();
                        break;
                    default:
                        if (mTipGallery == null) {
                            return;
                        }
                        mTipGallery.startTimer();
                        mIsFling = false;
                        break;
                }

                // The button appears once row 5 or later is visible and hides when row 0 is
                // showing again; the hide check runs second, so it wins when both hold.
                if (scrollTopBtn != null) {
                    if (magListView.getLastVisiblePosition() >= 5) {
                        scrollTopBtn.setVisibility(View.VISIBLE);
                    }
                    Log.i("channel", magListView.getLastVisiblePosition() + "");
                    if (magListView.getFirstVisiblePosition() == 0) {
                        scrollTopBtn.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Captured once on the first scroll callback: rows 0 to 6 visible gives 7, after
                // which first-visible indices above 7 show the button and 1 to 6 hide it, while
                // exactly 7 or 0 leave it unchanged.
                if (secondPageIndex == 0) {
                    secondPageIndex = magListView.getLastVisiblePosition() + 1;
                }

                if (scrollTopBtn != null) {
                    if (firstVisibleItem > 0
                            && firstVisibleItem > secondPageIndex) {
                        scrollTopBtn.setVisibility(View.VISIBLE);
                    } else if (firstVisibleItem > 0
                            && firstVisibleItem < secondPageIndex) {
                        scrollTopBtn.setVisibility(View.GONE);
                    }
                }

                // For example 12 items with 8 visible sets true; 5 items all visible sets false.
                if (totalItemCount > visibleItemCount) {
                    isNeedScroll = true;
                } else {
                    isNeedScroll = false;
                }

            }

        });
    }

    @Override
    public void onResume() {
        // Refreshed before the super call so rows reflect subscription changes made while the
        // fragment was paused.
        updateUI();
        super.onResume();
    }

    /**
     * Builds the header from a TipGallery and a page indicator. The indicator is made invisible
     * for a single banner, keeping its space, and both gallery and indicator start at
     * bannerPosition so a rebuilt header returns to the last clicked slide.
     */
    private View getBannerView() {
        final Banner banner = new Banner();
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_discover_banner, null);
        banner.gallery = (TipGallery) view
                .findViewById(R.id.discover_banner_gallery);
        banner.radio = (MagPageView) view
                .findViewById(R.id.discover_banner_count);
        banner.radio.setVisibility(View.VISIBLE);
        if (banners.size() == 1) {
            banner.radio.setVisibility(View.INVISIBLE);
        }
        banner.radio.setCount(banners.size());
        banner.gallery.setAdapter(new BannerAdapter());
        banner.gallery.init();
        banner.gallery.setSelection(bannerPosition);
        banner.radio.setSelected(bannerPosition);
        banner.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Gallery positions run past the real count so it can loop, and are folded back:
                // with 3 banners, position 7 selects indicator 1.
                if (banners.size() > 1) {
                    position = position % (banners.size());
                }
                banner.radio.setSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        banner.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TopicItem item = null;
                if (banners.size() > 1) {
                    // Same folding as the indicator; with one banner there is no enlarged range,
                    // so the raw position indexes directly.
                    item = banners.get(position % banners.size());
                } else {
                    item = banners.get(position);
                }
                TopicItemClickUtil.onFocusClick(item, getActivity(), position,
                        true, item.getBlockid());
                // Stored unfolded, which works because the rebuilt gallery uses the same enlarged
                // position range for setSelection.
                bannerPosition = position;
            }
        });

        // Hands this gallery to the scroll listener for timer control; replaced each time a header
        // is built.
        mTipGallery = banner.gallery;
        return view;
    }

    class Banner {
        TipGallery gallery;
        MagPageView radio;
    }

    /**
     * Feeds the banner gallery. With two or more banners the count is enlarged by 500 and every
     * accessor maps a position back with modulo, so 4 banners report 504 positions and position 9
     * shows banner 1.
     */
    class BannerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 多张时放大数量以实现循环滚动
            if (banners.size() > 1) {
                return banners.size() + 500;
            } else {
                return banners.size();
            }
        }

        @Override
        public Object getItem(int position) {
            TopicItem focusNews = null;
            if (banners.size() > 1) {
                focusNews = banners.get(position % banners.size());
            } else {
                focusNews = banners.get(position);
            }
            return focusNews;
        }

        @Override
        public long getItemId(int position) {
            if (banners.size() > 1) {
                position = position % (banners.size());
            }
            return position;
        }

        /**
         * Item views are recycled through a tag keyed by the item layout id; each new image is
         * sized to the full screen width and 0.48 of it, so 1080 px gives 1080 by 518.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (banners.size() > 1) {
                position = position % (banners.size());
            }
            TopicItem focusNews = banners.get(position);
            BannerItem item;
            if (convertView == null) {
                item = new BannerItem();
                convertView = mLayoutInflater.inflate(
                        R.layout.fragment_discover_banner_item, null);
                item.imageView = (ImageView) convertView
                        .findViewById(R.id.discover_banner_image);
                Gallery.LayoutParams param = new Gallery.LayoutParams(
                        width, (int) (width * 0.48f));

                item.imageView.setLayoutParams(param);
                convertView.setTag(R.layout.fragment_discover_banner_item, item);
            } else {
                item = (BannerItem) convertView
                        .getTag(R.layout.fragment_discover_banner_item);
            }
            // Only http or https image URLs are loaded, and not while the list is moving; a
            // recycled view skipped here keeps its previous image until the next getView.
            if (URLUtil.isNetworkUrl(focusNews.getImg())) {
                VivaLog.d("DiscoverMagFragment", "mIsFling is: " + mIsFling);
                if (!mIsFling) {
                    GlideUtil.loadImage(MagRemitFragment.this, focusNews.getImg(),0.1f,0,item.imageView,null);
                }
            }
            return convertView;
        }
    }

    class BannerItem {
        ImageView imageView;
    }

    /**
     * Holder for one subscription row: group title, more link, the three-slot page layout and its
     * bound slot views.
     */
    class MagViewhold {
        TextView title;
        TextView more;
        LinearLayout magPage;
        MagItem item;
    }

    /**
     * One row per group in mData; each row shows the group's first three children through
     * initMagLayout.
     */
    class MagAdapter extends BaseAdapter {

        /**
         * Shared across calls and overwritten by every getMagView, so it only describes the row
         * currently being bound.
         */
        MagViewhold magItem;

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getMagView(position, convertView, parent);
        }

        private View getMagView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it carries the row root id; otherwise a fresh
            // row is inflated, its three slots bound once and the holder stored as the tag.
            if (convertView != null
                    && convertView.getId() == R.id.discover_mag_item_layout) {
                magItem = (MagViewhold) convertView.getTag();
            } else {
                magItem = new MagViewhold();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_discover_mag_item, null);
                magItem.title = (TextView) convertView.findViewById(R.id.title);
                magItem.magPage = (LinearLayout) convertView
                        .findViewById(R.id.mag_page_layout);
                magItem.item = new MagItem();

                // 2 equals MAG, so covers always get magazine proportions here, whatever the row's
                // type.
                findView(magItem.magPage, magItem.item, 2);
                magItem.more = (TextView) convertView.findViewById(R.id.more);
                convertView.setTag(magItem);
            }
            final SubscriptionSet set = mData.get(position);
            magItem.title.setText(set.getName());
            // The first child's type picks the page height: MEDIA gives 0.46 of screen width,
            // anything else 0.66, so 1080 px gives 496 or 712. Groups without children hide the
            // page.
            if (set.getChildCount() > 0
                    && set.getChildren().size() > 0) {
                Subscription sub = (Subscription) set.getChildren().get(0);
                android.view.ViewGroup.LayoutParams lp = magItem.magPage
                        .getLayoutParams();
                if (sub.getType() == MEDIA) {
                    lp.width = width;
                    lp.height = (int) (width * 0.46);
                    magItem.magPage.setLayoutParams(lp);
                } else {
                    lp.width = width;
                    lp.height = (int) (width * 0.66);
                }
                magItem.magPage.setVisibility(View.VISIBLE);
                // initMagLayout reads index 0 without checking, which the size test above
                // guarantees exists.
                initMagLayout(magItem.magPage,
                        set.getChildren(), magItem.item);
            } else {
                magItem.magPage.setVisibility(View.GONE);
            }
            // More link is invisible, keeping its space, for empty or media groups, gone for a
            // named first row, and visible otherwise.
            if (set.getChildCount() == 0
                    || set.getChildren() == null
                    || set.getChildren().size() <= 0) {
                magItem.more.setVisibility(View.INVISIBLE);
            } else {
                if (((Subscription) set.getChildren().get(0)).getType() == MEDIA) {
                    magItem.more.setVisibility(View.INVISIBLE);
                } else if (!TextUtils.isEmpty(set.getName()) && position == 0) {
                    magItem.more.setVisibility(View.GONE);
                } else {
                    magItem.more.setVisibility(View.VISIBLE);
                }
            }

            // A new listener on every bind so a recycled row opens the detail screen of the set it
            // now shows.
            magItem.more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DiscoverDetailActivity.invoke(getActivity(), set);
                }
            });

            return convertView;
        }
    }

    /**
     * Fills the left, middle and right slots from the first three subscriptions; a missing middle
     * or right slot is made invisible so the others keep their positions. A null first entry
     * leaves the page as previously bound. Requires a non-empty list.
     */
    public void initMagLayout(LinearLayout magLayout,
                              ArrayList<Subscription> list, MagItem item) {

        Subscription sub = list.get(0);
        if (sub != null) {
            GlideUtil.loadImage(this,sub.getLogo(),0.1f,0,item.left_mag,null);

            // Count text is the number followed by the sub_count string.
            item.left_title.setText(sub.getName());
            item.left_desc
                    .setText(sub.getSubcount()
                            + getActivity().getResources().getString(
                            R.string.sub_count));

            item.left_sub.setOnClickListener(getOnSubListener(sub,
                    item.left_sub, item.left_desc, 0));
            item.left_mag.setOnClickListener(getOnClickListener(sub));
            // Checked state is reset from the model on every bind, since the view may have been
            // recycled from another subscription.
            if (sub.isIssubscribed()) {
                item.left_sub.setChecked(true);
            } else {
                item.left_sub.setChecked(false);
            }

            if (1 < list.size()) {
                item.middle.setVisibility(View.VISIBLE);
                sub = list.get(1);

                GlideUtil.loadImage(this,sub.getLogo(),0.1f,0,item.middle_mag,null);
                item.middle_title.setText(sub.getName());
                item.middle_desc.setText(sub.getSubcount()
                        + context.getResources().getString(R.string.sub_count));
                item.middle_mag.setOnClickListener(getOnClickListener(sub));
                item.middle_sub.setOnClickListener(getOnSubListener(sub,
                        item.middle_sub, item.middle_desc, 1));
                if (sub.isIssubscribed()) {
                    item.middle_sub.setChecked(true);
                } else {
                    item.middle_sub.setChecked(false);
                }
            } else {
                item.middle = (RelativeLayout) magLayout
                        .findViewById(R.id.middle);
                item.middle.setVisibility(View.INVISIBLE);
            }

            if (2 < list.size()) {
                item.right.setVisibility(View.VISIBLE);
                sub = list.get(2);

                GlideUtil.loadImage(this,sub.getLogo(),0.1f,0,item.right_mag,null);
                item.right_title.setText(sub.getName());
                item.right_desc.setText(sub.getSubcount()
                        + context.getResources().getString(R.string.sub_count));
                item.right_mag.setOnClickListener(getOnClickListener(sub));
                item.right_sub.setOnClickListener(getOnSubListener(sub,
                        item.right_sub, item.right_desc, 2));
                if (sub.isIssubscribed()) {
                    item.right_sub.setChecked(true);
                } else {
                    item.right_sub.setChecked(false);
                }
            } else {
                item.right = (RelativeLayout) magLayout
                        .findViewById(R.id.right);
                item.right.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Child views of the three slots of one page, looked up once by findView.
     */
    class MagItem {
        RelativeLayout left;
        RelativeLayout middle;
        RelativeLayout right;
        ImageView left_mag;
        ImageView middle_mag;
        ImageView right_mag;
        TextView left_title;
        TextView middle_title;
        TextView right_title;
        TextView left_desc;
        TextView middle_desc;
        TextView right_desc;
        CheckBox left_sub;
        CheckBox middle_sub;
        CheckBox right_sub;
    }

    /**
     * Looks up every slot view inside the page layout and sizes each cover through calImageView,
     * with i choosing the proportions.
     */
    private void findView(View layout, MagItem item, int i) {
        item.left = (RelativeLayout) layout.findViewById(R.id.left);
        item.left_mag = (ImageView) layout.findViewById(R.id.left_mag);
        item.left_title = (TextView) layout.findViewById(R.id.left_mag_title);
        item.left_desc = (TextView) layout.findViewById(R.id.left_mag_desc);
        item.left_sub = (CheckBox) layout.findViewById(R.id.left_mag_sub);
        calImageView(item.left_mag, i);

        item.middle = (RelativeLayout) layout.findViewById(R.id.middle);
        item.middle_mag = (ImageView) layout.findViewById(R.id.middle_mag);
        item.middle_title = (TextView) layout
                .findViewById(R.id.middle_mag_title);
        item.middle_desc = (TextView) layout.findViewById(R.id.middle_mag_desc);
        item.middle_sub = (CheckBox) layout.findViewById(R.id.middle_mag_sub);
        calImageView(item.middle_mag, i);

        item.right = (RelativeLayout) layout.findViewById(R.id.right);
        item.right_mag = (ImageView) layout.findViewById(R.id.right_mag);
        item.right_title = (TextView) layout.findViewById(R.id.right_mag_title);
        item.right_desc = (TextView) layout.findViewById(R.id.right_mag_desc);
        item.right_sub = (CheckBox) layout.findViewById(R.id.right_mag_sub);
        calImageView(item.right_mag, i);
    }

    /**
     * Cover width is 0.28 of the screen; MEDIA covers are 0.63 as tall as wide, others 1.33. With
     * 1080 px that gives 302 wide, and 190 high for media or 401 otherwise.
     */
    private void calImageView(ImageView view, int i) {
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (i == MEDIA) {
            lp.width = (int) (width * 0.28);
            lp.height = (int) (lp.width * 0.63);
        } else {
            lp.width = (int) (width * 0.28);
            lp.height = (int) (lp.width * 1.33);
        }
        view.setLayoutParams(lp);
    }

    /**
     * Click handler for a slot's subscribe checkbox. CheckBox toggles itself before onClick runs,
     * so on failure the handlers set it back to the model's state. The subscription's own flag,
     * not the checkbox, decides whether to subscribe or unsubscribe, and afterwards the host
     * MagazineActivity is asked to refresh.
     */
    private View.OnClickListener getOnSubListener(final Subscription sub,
                                                  final CheckBox checkBox, final TextView count, int type) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Type 10 subscriptions pass 6 as the last argument and all others 7; both record
                // a book task when subscribing.
                if (sub != null && sub.getType() == 10) {
                    if (!sub.isIssubscribed()) {// 订阅
                        sub(sub, checkBox, count, R.string.sub_count, 6);
                        CommonUtils.getCommonInstance().countTask(
                                getActivity(), CommonUtils.TaskType.task_book);
                    } else {// 取消订阅
                        unSub(sub, checkBox, count, R.string.sub_count);
                    }
                } else {
                    if (!sub.isIssubscribed()) {// 订阅
                        sub(sub, checkBox, count, R.string.sub_count, 7);
                        CommonUtils.getCommonInstance().countTask(
                                getActivity(), CommonUtils.TaskType.task_book);
                    } else {// 取消订阅
                        unSub(sub, checkBox, count, R.string.sub_count);
                    }
                }
                ((MagazineActivity) getActivity()).reflushData();
            }

            private void sub(final Subscription sub, final CheckBox b,
                             final TextView text, int resid, final int type) {
                // A result of 1 is treated as success; any other value unchecks the box again.
                int result = VivaApplication.getUser(context).subscribe(sub,
                        context,
                        ((FragmentActivity) context).getSupportFragmentManager());
                if (result == 1) {
                    b.setChecked(true);
                    sub.setSubcount(sub.getSubcount() + 1);
                    text.setText(sub.getSubcount() + context.getString(resid));
                    // Server submission runs through startUnImportTask, while the local count and
                    // cache update immediately without waiting for it.
                    AppUtil.startUnImportTask(new Runnable() {

                        @Override
                        public void run() {
                            new HttpHelper().submitSub(sub);
                        }
                    });
                    // Marks matching entries in the user's cached tree so other rows and later
                    // redraws agree.
                    updateSubState(sub, true);
                } else {

                    b.setChecked(false);
                }

            }

            private void unSub(final Subscription sub, final CheckBox b,
                               final TextView text, int resid) {
                int result = VivaApplication.getUser(context).unSubscribe(sub,
                        context);

                if (result == 1) {
                    b.setChecked(false);
                    AppUtil.startUnImportTask(new Runnable() {

                        @Override
                        public void run() {
                            new HttpHelper().submitSub(sub);
                        }
                    });
                    // A count that drops below zero is shown as 0: 0 becomes -1 and displays "0"
                    // plus the suffix, though the stored value stays -1.
                    sub.setSubcount(sub.getSubcount() - 1);
                    if (sub.getSubcount() < 0) {
                        text.setText("0" + context.getString(resid));
                    } else {
                        text.setText(sub.getSubcount()
                                + context.getString(resid));
                    }
                    updateSubState(sub, false);
                } else {
                    b.setChecked(true);
                }
            }
        };
    }

    /**
     * Walks every top-level set in the user's cache and marks each subscription whose id matches;
     * an exception while reading the cache is printed and treated as an empty cache.
     */
    private void updateSubState(Subscription sub, boolean isSub) {
        ArrayList<SubscriptionSet> list=null;
        try {
            list = VivaApplication.getUser(getActivity()).getSubscriptionSet();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list == null || list.size() == 0) {
            return;
        }
        for (SubscriptionSet set : list) {
            if (set != null) {
                updateChrildSub(set, sub, isSub);
            }
        }
    }

    /**
     * Recursive search: a set whose first child is a SubscriptionSet is treated as a set of sets,
     * otherwise as a list of Subscriptions compared by id. Returns true at the first match, which
     * ends the search within that top-level set.
     */
    private boolean updateChrildSub(SubscriptionSet set, Subscription sub,
                                    boolean isSub) {
        if (set.getChildren() == null || set.getChildren().size() <= 0) {
            return false;
        }
        if (set.getChildren().get(0) instanceof SubscriptionSet) {
            for (int i=0; i<set.getChildren().size(); i++) {
                if (updateChrildSub((SubscriptionSet) set.getChildren()
                        .get(i), sub, isSub)) {
                    return true;
                }
            }
        } else {
            for (int i=0; i<set.getChildren().size(); i++) {
                if (((Subscription) set.getChildren().get(i)).getId() == sub.getId()) {
                    ((Subscription) set.getChildren().get(i)).setIssubscribed(isSub);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the item's page: types 1 and 10 go to InterestActivity with that type, any other type
     * goes to PersonalHomePageActivity with 2.
     */
    private View.OnClickListener getOnClickListener(final Subscription sub) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sub != null && sub.getType() == 10) {
                    if (sub.getType() == 1) {
                        InterestActivity.invoke(context, sub.getId(),
                                sub.getType(), sub.getUser_id(), 1, "");
                    } else if (sub.getType() == 10) {
                        InterestActivity.invoke(context, sub.getId(),
                                sub.getType(), sub.getUser_id(), 10, "");
                    } else {
                        PersonalHomePageActivity.invoke(context, sub.getId(),
                                sub.getType(), sub.getUser_id(), 2);
                    }
                } else {
                    if (sub.getType() == 1) {
                        InterestActivity.invoke(context, sub.getId(),
                                sub.getType(), sub.getUser_id(), 1, "");
                    } else {
                        PersonalHomePageActivity.invoke(context, sub.getId(),
                                sub.getType(), sub.getUser_id(), 2);
                    }
                }
            }
        };
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With "firststartdiscover" set true in viva_setting.xml no request is made and the
        // current panels stay as they are.
        SharedPreferences share = getActivity().getSharedPreferences(
                "viva_setting.xml", Context.MODE_PRIVATE);
        boolean discoverdata = share.getBoolean(
                "firststartdiscover", false);
        if (!discoverdata) {
            runOnMainThread(showProgressFlag);
            String url = HttpHelper.URL_MAG_ZAZHIHUI;
            // Task parameters are appended to the base URL, with -1 for both numeric arguments.
            String params = HttpReq.addTaskParams(getActivity(), -1, -1);
            VivaHttpRequest request = new VivaHttpRequest(url + params,
                    VivaHttpRequest.GET);

            request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

                @Override
                public void OnHttpCallback(VivaHttpResponse response) {

                    // Progress is hidden on any response, before the outcome is checked.
                    runOnMainThread(hideProgressFlag);
                    // Only HTTP 200 with a non-empty body holding a "data" object counts as
                    // success; every other path posts showErrorFlag.
                    if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 解析数据
                        byte[] body = response.getBytes();
                        if (body != null && body.length > 0) {
                            String json = new String(body);
                            if (!TextUtils.isEmpty(json)) {

                                try {
                                    JSONObject ob = new JSONObject(json);
                                    if (ob.has("data")) {
                                        JSONObject data = ob
                                                .getJSONObject("data");
                                        // Success order: hide the error, store the object on the
                                        // user, then loadFragment re-reads it through setData.
                                        if (data != null) {// 数据解析成功
                                            runOnMainThread(hideErrorFlag);
                                            VivaApplication
                                                    .getUser(context)
                                                    .setNewDiscoverData(data,
                                                            context);
                                        } else {
                                            runOnMainThread(showErrorFlag);
                                        }
                                        // Posted after storage so setData sees the new data; it
                                        // also runs when data was null, in which case setData
                                        // shows the error panel if the cache is still empty.
                                        runOnMainThread(loadFragment);
                                    } else {
                                        runOnMainThread(showErrorFlag);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    runOnMainThread(showErrorFlag);
                                }
                            } else {
                                runOnMainThread(showErrorFlag);
                            }
                        } else {
                            runOnMainThread(showErrorFlag);
                        }
                    } else {
                        runOnMainThread(showErrorFlag);
                    }
                }
            });
            VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),
                    request);
        }

    }

    /**
     * Drops the command when the fragment is detached; otherwise posts to the host activity's UI
     * thread so view changes triggered by the HTTP callback run there.
     */
    public void runOnMainThread(final int flag) {
        if (getActivity() == null) {
            return;
        }
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (flag) {
                    case showProgressFlag:
                        showProgress();
                        break;
                    case hideProgressFlag:
                        hideProgress();
                        break;
                    case showErrorFlag:
                        showNetError();
                        break;
                    case hideErrorFlag:
                        hideNetError();
                        break;
                    case loadFragment:
                        setData();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Both parts of the error panel retry the fetch.
        switch (v.getId()) {
            case R.id.discover_net_error_image:
                getData();
                break;
            case R.id.discover_net_error_flush_text:
                getData();
                break;
            case R.id.channel_toTop_img:
                // Under MagazineActivity a pingback is logged and the scroll is left to the
                // activity; elsewhere the list jumps to row 0 directly.
                if (getActivity() instanceof MagazineActivity) {
                    PingBackUtil.JsonToString(new PingBackBean("011550010", "",
                            "01153", "01153"), context);
                    ((MagazineActivity) getActivity()).scrollTop();
                } else {
                    setListViewPos(0);
                }
                scrollTopBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void showProgress() {
        // The error panel is hidden first, so progress and error are not shown together from here.
        netFailedLayout.setVisibility(View.GONE);
        if (progressView != null && progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView != null && progressView.getVisibility() != View.GONE) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showLoadError but also shows a network toast.
     */
    public void showNetError() {
        hideProgress();
        netFailedLayout.setVisibility(View.VISIBLE);
        ToastUtils.instance().showTextToast(R.string.network_not_available);
    }

    public void showLoadError() {
        hideProgress();
        netFailedLayout.setVisibility(View.VISIBLE);
    }

    public void hideNetError() {
        netFailedLayout.setVisibility(View.GONE);
        hideProgress();
    }

    /**
     * True only when a user exists and its cached subscription set is non-empty; the user id is
     * logged on the way.
     */
    private boolean isDiscoverDataRight() {
        Login user = VivaApplication.getUser(getActivity());
        if (user == null) {
            Log.d("info", "user==null \t ");
            return false;
        }
        Log.d("info", "user=id \t " + user.getUid());
        ArrayList<SubscriptionSet> subSet = user.getSubscriptionSet();
        if (subSet == null || subSet.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * After initData has run this stays true even for an empty list, since initData never leaves
     * mData null.
     */
    public boolean isHasData() {
        if (mData != null) {
            return true;
        }
        return false;
    }

    /**
     * Also hides the back-to-top button, because the list is now at the chosen row.
     */
    @Override
    public void setListViewPos(int i) {
        magListView.setSelection(i);
        scrollTopBtn.setVisibility(View.GONE);
    }

    /**
     * Reflects the last onScroll callback; false until the list has reported a scroll.
     */
    public boolean isNeedScroll() {
        return isNeedScroll;
    }
}
