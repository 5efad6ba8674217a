/*
 * Shows one brand page: a header with logo, name, description and subscriber count above a
 * pull-to-refresh list of the brand's items, plus a button that subscribes to or unsubscribes from
 * the brand. initView reads the fragment arguments and usually calls loadData, which throttles
 * requests and starts an HttpTask. The task's onPreExecute installs the header and an empty
 * adapter, and onPostExecute passes the fetched Brand to sucessful or failt. mSub, mOrderType and
 * mBrandInfo are shared between the load path, onResume and onClick, which keeps the order button,
 * the header count and the stored subscription in step.
 */
package viva.ch.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.VPlayerActivity;
import viva.ch.activity.WebActivity;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.brand.Brand;
import viva.ch.meta.guidance.Subscription;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

/**
 * The fragment is its own click, refresh and scroll listener, so every view wired in initView and
 * initHeader reports back to onClick, and a pull on the list reaches onRefresh.
 */
public class ResultBrandFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
        XListView.OnXScrollListener {
    private View mHeader;
    private ImageView mHeaderLogo;
    private TextView mCatption;
    private Button mHeaderRecommend;
    private TextView mHeaderSubCount;// 专题关注数
    private TextView mHeaderDesc;
    private ImageView mHeaderIcon;

    private int mBrandId;// 从网络加载的专题id
    private int mOrderType;// 0=订阅或者收藏，1=取消订阅或者取消收藏

    private RelativeLayout mTop;
    private TextView mBack, mOrder;
    private View viewFailed;
    private TextView reFreshTv;
    private CircularProgress progressBar;
    private TextView loadInfoTv;

    private XListView mListView;

    private TopicInfoListAdapter mAdapter;
    /**
     * Holds the most recent load so that onDetach can cancel it; each loadData call replaces it
     * with a new task.
     */
    private HttpTask task;

    /**
     * The subscription shown by the order button; it is null when no subscription was passed in
     * and none has been created by a click yet.
     */
    private Subscription mSub;

    private LoadListener mLoadListener;

    public static final String KEY_SUBSCRIBTION = "subscription_key";
    public static final String KEY_ISLOADDATA = "isLoadData";

    public static final String TAG = "ResultBrandFragment";

    /**
     * Holds the last brand data loaded; it stays null until a load succeeds, and the click
     * handlers branch on that.
     */
    private Brand mBrandInfo;

    /**
     * Starts false and is set true in loadData and onPostExecute; nothing here sets it back, so
     * after the first load only the 5-second gap in loadData decides.
     */
    private boolean mIsLoadAble = false;

    /**
     * Time in milliseconds of the last started request; 0 makes the first loadData call pass both
     * time checks.
     */
    private long mLastLoadTime = 0;
    // 是否添加了头部
    private boolean isAddHeader;

    /**
     * Lets a host react to the request lifecycle: onLoadStart runs in the task's onPreExecute and
     * onLoadEnd at the start of onPostExecute, so each started task produces one of each.
     */
    public interface LoadListener {
        public void onLoadStart();

        public void onLoadEnd();
    }

    public void setLoadListener(LoadListener loadListener) {
        this.mLoadListener = loadListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cancels the running request so that onPostExecute cannot touch views once the fragment
        // has left its activity.
        if (task != null) {
            task.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.result_fragment_brand, null);
        // The arguments are passed as the bundle, so both the brand id and the isLoadData flag
        // come from the same bundle.
        initView(view, getArguments());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 重置PUSH_SOURCE
        ArticleActivity.PUSH_SOURCE = "-1";
        VPlayerActivity.PUSH_SOURCE = "-1";
    }

    public Brand getBrand() {
        return mBrandInfo;
    }

    private void initView(View view, Bundle bundle) {
        boolean showTop = false;
        // The arguments are optional; with none, mBrandId stays 0 and the top bar stays in its
        // layout's default visibility.
        Bundle b = getArguments();
        if (b != null) {
            Subscription subBrand = (Subscription) b.getSerializable(KEY_SUBSCRIBTION);
            if (subBrand != null) {
                // The passed subscription is not kept as is; it is rebuilt through the current
                // user from its id, type and user id, so its subscribed state comes from the user
                // object.
                mSub = VivaApplication.getUser(getActivity()).newSubscription(subBrand.getId(), subBrand.getType(),
                        subBrand.getUser_id());
            }
            mBrandId = b.getInt("brandid");
            // The subscription's id takes the place of "brandid" only when both its id and its
            // user id are non-zero; for example id 42 with user id 0 keeps the "brandid" value.
            if (mSub != null && mSub.getId() != 0 && mSub.getUser_id() != 0) {
                mBrandId = mSub.getId();
            }

            showTop = b.getBoolean("showtop");
        }

        mTop = (RelativeLayout) view.findViewById(R.id.result_fragment_brand_top);
        if (showTop) {
            mTop.setVisibility(View.VISIBLE);
        }
        // 加载失败的view
        viewFailed = view.findViewById(R.id.view_connection_failed);
        reFreshTv = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        // 加载进度
        progressBar = (CircularProgress) view.findViewById(R.id.channel_page_progressbar);
        loadInfoTv = (TextView) view.findViewById(R.id.channel_page_loadinfo);
        viewFailed.setOnClickListener(this);
        reFreshTv.setOnClickListener(this);
        viewFailed.setVisibility(View.GONE);

        mBack = (TextView) view.findViewById(R.id.result_fragment_brand_back_textView);
        // 添加/取消订阅 按钮
        mOrder = (TextView) view.findViewById(R.id.result_fragment_brand_order_textView);
        // Selected means the button shows the subscribe action; it is cleared below when the
        // subscription is already active.
        mOrder.setSelected(true);
        mBack.setOnClickListener(this);
        mOrder.setOnClickListener(this);

        mListView = (XListView) view.findViewById(R.id.result_fragment_brand_listview);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);
        mListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is used; loading more is off, so onLoadMore stays empty.
        mListView.setPullLoadEnable(false);
        if (mSub != null && mSub.isIssubscribed()) {
            mOrderType = 1;
            mOrder.setText(R.string.cancel_order);
            mOrder.setSelected(false);
        }

        // Loading is on by default; the host passes false for isLoadData to build the views
        // without a request and call loadData later.
        boolean isLoadData = bundle == null ? true : bundle.getBoolean(KEY_ISLOADDATA, true);
        if (isLoadData)
            loadData();
    }

    /**
     * Builds the list header once; callers check isAddHeader first, because adding a second header
     * would show the header twice.
     */
    private void initHeader(int brandtype) {
        final int width = getResources().getDisplayMetrics().widthPixels;
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.template_zhuanti_header, null);
        mHeaderLogo = (ImageView) mHeader.findViewById(R.id.template_zhuanti_header_bigimage);
        mHeaderLogo.setOnClickListener(this);
        // The logo keeps a 9:4 ratio to the screen width; for example a 1080-pixel-wide screen
        // gives a 1080 by 480 logo.
        mHeaderLogo.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 4 / 9));
        RelativeLayout.LayoutParams params = null;
        // Type 8 gets a 75 by 70 dp box and any other type a 110 by 70 dp box, both with a 17 dp
        // left margin and a -28 dp bottom margin against the logo.
        if (brandtype == 8) {
            params = new RelativeLayout.LayoutParams((int) (75.0f * getResources().getDisplayMetrics().density),
                    (int) (70.0f * getResources().getDisplayMetrics().density));
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.template_zhuanti_header_bigimage);
            params.bottomMargin = -(int) (28.0f * getResources().getDisplayMetrics().density);
            params.leftMargin = (int) (17.0f * getResources().getDisplayMetrics().density);
        } else {
            params = new RelativeLayout.LayoutParams((int) (110.0f * getResources().getDisplayMetrics().density),
                    (int) (70.0f * getResources().getDisplayMetrics().density));
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.template_zhuanti_header_bigimage);
            params.leftMargin = (int) (17.0f * getResources().getDisplayMetrics().density);
            params.bottomMargin = -(int) (28.0f * getResources().getDisplayMetrics().density);
        }
        mCatption = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_caption);
        mHeaderSubCount = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_ordercount);
        mHeaderRecommend = (Button) mHeader.findViewById(R.id.template_zhuanti_header_recommendbutton);
        mHeaderRecommend.setOnClickListener(this);
        mHeaderDesc = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_desc);
        mListView.addHeaderView(mHeader);
        isAddHeader = true;
    }

    @Override
    public void onResume() {
        // The subscription is rebuilt with the logged-in user's id on every resume, so a login or
        // a subscription change made elsewhere updates the button and mOrderType here.
        if (mSub != null) {
            mSub = VivaApplication.getUser(getActivity()).newSubscription(mSub.getId(), mSub.getType(),
                    Login.getLoginId(getActivity()));

            if (mSub.isIssubscribed()) {
                mOrderType = 1;
                mOrder.setText(R.string.cancel_order);
                mOrder.setSelected(false);
            } else {
                mOrder.setText(R.string.order);
                mOrder.setSelected(true);
                mOrderType = 0;
            }
        }
        super.onResume();
    }

    private void initHeaderData(Brand brand) {
        // 初始化头部内容
        GlideUtil.loadImage(ResultBrandFragment.this, brand.getLogo(), 0.1f, 0, mHeaderLogo, null);
        if (brand.getType() == 2) {
            mHeaderSubCount.setText(getResources().getString(R.string.care_mag) + " "
                    + getFormater(brand.getSubcount()));
        } else {
            mHeaderSubCount.setText(getResources().getString(R.string.orderwithpix) + " "
                    + getFormater(brand.getSubcount()));
        }
        mHeaderDesc.setText(brand.getDesc());
    }

    /**
     * True only once a load has succeeded with a non-empty item list; the empty adapter set in
     * onPreExecute alone does not count, because mBrandInfo is still null.
     */
    public boolean isHasData() {
        return mAdapter != null && mBrandInfo != null && mBrandInfo.getList() != null
                && mBrandInfo.getList().size() != 0;
    }

    /**
     * Throttles reloads: a request starts only when at least 5 seconds have passed since the last
     * one. For example, with a load at 10,000 ms, a call at 13,000 ms shows the refresh_overflow
     * toast and ends the pull, and a call at 15,000 ms starts a new HttpTask.
     */
    public void loadData() {
        long now = System.currentTimeMillis();
        if ((now - mLastLoadTime) > 15 * 1000 && !mIsLoadAble) {
            mIsLoadAble = true;
        }
        if ((now - mLastLoadTime) >= 5 * 1000 && mIsLoadAble) {
            mLastLoadTime = now;
            task = new HttpTask();
            AppUtil.startTask(task, new String[] { String.valueOf(mBrandId) });
        } else {
            ToastUtils.instance().showTextToast(R.string.refresh_overflow, 5000);
            // The rejected call must still end the pull gesture and clear isPullloading, since no
            // task will run to do it.
            mListView.stopRefresh();
            isPullloading = false;
        }

    }

    /**
     * Fetches the brand on a background thread by its id as a string, then updates the views on
     * the main thread.
     */
    class HttpTask extends AsyncTask<String, Integer, Result<Brand>> {

        @Override
        protected Result<Brand> doInBackground(String... params) {
            HttpHelper helper = new HttpHelper();
            return helper.getBrandById(params[0]);
        }

        @Override
        protected void onPostExecute(Result<Brand> result) {
            // The listener, the refresh state and isPullloading are reset before any result check,
            // so they are reset for every outcome, including the early returns below.
            if (mLoadListener != null) {
                mLoadListener.onLoadEnd();
            }
            mIsLoadAble = true;

            mListView.stopRefresh();
            mListView.stopLoadMore();
            isPullloading = false;
            // A response with no data is taken to mean the brand does not exist: a toast is shown
            // and failt is not called, so the failure view stays hidden.
            if (result != null && result.getData() == null && getActivity() != null) {
                ToastUtils.instance().showTextToast(getActivity(), R.string.magnotexsit);
                return;
            }
            // The fragment may have been detached while the request ran; with no activity left,
            // the views are left alone.
            if (getActivity() == null) {
                return;
            }
            if (result != null && result.getData() != null && getActivity() != null) {
                sucessful(result);
            } else {
                failt(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadListener != null) {
                mLoadListener.onLoadStart();
            }

            // A pull refresh or a retry sets isPullloading before loading, so the first-load setup
            // and the list's loading indicator are skipped for those.
            if (!isPullloading) {
                if (mAdapter == null) {
                    if (!isAddHeader) {
                        // Before any data arrives the header is built from the subscription type,
                        // or from type 2 when there is no subscription.
                        initHeader(mSub == null ? 2 : mSub.getType());
                    }
                    // An empty adapter is set so that the header shows while the request runs;
                    // sucessful replaces it.
                    mAdapter = new TopicInfoListAdapter(getActivity(), new ArrayList(), "", true);
                    mListView.setAdapter(mAdapter);
                }
                mListView.startLoading();
            }
            super.onPreExecute();
        }

    }

    /**
     * Applies a loaded brand: the header is built from the brand's own type if it was not built
     * yet, then the caption and header content are filled, and a new adapter is set with the
     * brand's list, id and type.
     */
    private void sucessful(Result<Brand> result) {
        mBrandInfo = result.getData();
        if (mBrandInfo == null) {
            return;
        }
        // When onPreExecute already built the header from the subscription type, this call is
        // skipped and that header is kept.
        if (!isAddHeader) {
            initHeader(mBrandInfo.getType());
        }
        mCatption.setText(mBrandInfo.getName());
        initHeaderData(mBrandInfo);
        // 转换真正的专题id
        mAdapter = new TopicInfoListAdapter(getActivity(), mBrandInfo.getList(), String.valueOf(mBrandInfo.getId()),
                mBrandInfo.getType(), true);
        mListView.setAdapter(mAdapter);
        viewFailed.setVisibility(View.GONE);
        // Hides the spinner and failure view and shows the list; these may have been shown by a
        // retry in onClick.
        progressBar.stopSpinning();
        progressBar.setVisibility(View.GONE);
        loadInfoTv.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    private void failt(final Result<Brand> result) {
        // With a network connection the failure is reported only by a toast and the current
        // content stays on screen; without one, the failure view takes the list's place so the
        // user can tap to retry.
        if (NetworkUtil.isNetConnected(getActivity())) {
            ToastUtils.instance().showTextToast(getActivity(), R.string.guidance_network_error);
        } else {
            viewFailed.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            progressBar.stopSpinning();
            progressBar.setVisibility(View.GONE);
            loadInfoTv.setVisibility(View.GONE);
        }

    }

    /**
     * True while a load was started by a pull or the retry view; it makes onPreExecute skip the
     * first-load setup, and each load path resets it to false.
     */
    private boolean isPullloading;

    @Override
    public void onClick(View v) {
        PingBackBean pingBackBean = null;
        PingBackExtra pingBackExtra;
        switch (v.getId()) {
        // 点击加载失败的View
            case R.id.view_connection_failed:
            case R.id.discover_net_error_flush_text:
                // Retrying is only tried when online; the spinner and loading text are shown
                // again, and isPullloading is set so that onPreExecute does not rebuild the
                // adapter.
                if (NetworkUtil.isNetConnected(getActivity())) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startSpinning();
                    loadInfoTv.setVisibility(View.VISIBLE);
                    loadInfoTv.setText(R.string.homepage_loading);

                    viewFailed.setVisibility(View.GONE);
                    isPullloading = true;
                    loadData();
                } else {
                    ToastUtils.instance().showTextToast(getActivity(), R.string.guidance_network_error);
                }
                break;
            // 返回按钮
            case R.id.result_fragment_brand_back_textView:
                // The activity is closed first and the back event is reported afterwards, still
                // with this fragment's activity.
                getActivity().finish();
                pingBackBean = new PingBackBean("011380001", "", "01137", "");
                PingBackUtil.JsonToString(pingBackBean, getActivity());
                break;
            case R.id.result_fragment_brand_order_textView:
                // mOrderType 1 means the button currently unsubscribes; the brand branch and the
                // subscription-only branch differ only in where the count comes from and whether
                // the header is updated.
                if (mOrderType == 1) {
                    if (mBrandInfo != null) {
                        // With no subscription yet, one is made from the loaded brand's id, name
                        // and type so that the user object can act on it.
                        if (mSub == null) {
                            mSub = new Subscription();
                            mSub.setId(mBrandInfo.getId());
                            mSub.setName(mBrandInfo.getName());
                            mSub.setType(mBrandInfo.getType());
                        }

                        int subcount = mBrandInfo.getSubcount();
                        // The count is clamped at zero, for example 5 becomes 4 and 0 stays 0.
                        // mBrandInfo is updated only after a successful unsubscribe.
                        if (subcount > 0) {
                            subcount = subcount - 1;
                        }
                        mSub.setSubcount(subcount);
                        // A return value of 1 from unSubscribe is treated as success; only then do
                        // the button, mOrderType and the brand's count change.
                        if (1 == VivaApplication.getUser(getActivity()).unSubscribe(mSub, getActivity())) {
                            mOrder.setText(R.string.order);
                            mOrder.setSelected(true);
                            mOrderType = 0;
                            mBrandInfo.setSubcount(subcount);
                            showHeaderSubCount();
                            pingBackExtra = new PingBackExtra();
                            // Only types 1 and 10 fill the report; for other types pingBackBean
                            // stays null and nothing is sent.
                            if (mSub.getType() == 1
                                    || mSub.getType() == 10) {
                                pingBackBean = new PingBackBean("00021008", "", "", "");
                                pingBackExtra.setMap(
                                        "e53",
                                        String.valueOf(mSub.getId()));
                                pingBackExtra.setMap(
                                        "e44",
                                        mSub.getName());
                                pingBackExtra.setMap(
                                        "e61",
                                        "3");
                                pingBackExtra.setMap(
                                        "e66",
                                        mSub.getType() + "");
                                pingBackExtra.setMap(
                                        "e51",
                                        "0");
                            }
                            if (pingBackBean != null) {
                                pingBackBean.setJsonBeanExtra(pingBackExtra);
                                PingBackUtil.JsonToString(pingBackBean, getActivity());
                            }
                        }
                    } else {
                        // Without loaded brand data the count comes from the subscription itself,
                        // and since no header exists to update, only the button changes.
                        int subcount = mSub.getSubcount();
                        if (subcount > 0) {
                            subcount = subcount - 1;
                        }
                        mSub.setSubcount(subcount);
                        if (1 == VivaApplication.getUser(getActivity()).unSubscribe(mSub, getActivity())) {
                            mOrder.setText(R.string.order);
                            mOrder.setSelected(true);
                            mOrderType = 0;
                            pingBackExtra = new PingBackExtra();
                            if (mSub.getType() == 1
                                    || mSub.getType() == 10) {
                                pingBackBean = new PingBackBean("00021008", "", "", "");
                                pingBackExtra.setMap(
                                        "e53",
                                        String.valueOf(mSub.getId()));
                                pingBackExtra.setMap(
                                        "e44",
                                        mSub.getName());
                                pingBackExtra.setMap(
                                        "e61",
                                        "3");
                                pingBackExtra.setMap(
                                        "e66",
                                        mSub.getType() + "");
                                pingBackExtra.setMap(
                                        "e51",
                                        "0");
                            }
                            if (pingBackBean == null) {
                                return;
                            }
                            pingBackBean.setJsonBeanExtra(pingBackExtra);
                            PingBackUtil.JsonToString(pingBackBean, getActivity());

                        }
                    }

                } else {
                    if (mBrandInfo != null) {
                        if (mSub == null) {
                            mSub = new Subscription();
                            mSub.setId(mBrandInfo.getId());
                            mSub.setName(mBrandInfo.getName());
                            mSub.setType(mBrandInfo.getType());
                        }

                        int subcount = mBrandInfo.getSubcount();
                        // The new count is stored on the subscription before the call, so the
                        // subscribe request carries the count that includes this user.
                        subcount = subcount + 1;
                        mSub.setSubcount(subcount);// 增加一个订阅数

                        // subscribe also gets the fragment manager; 1 means success, and on
                        // success the count is written back to mBrandInfo and shown in the header.
                        if (1 == VivaApplication.getUser(getActivity()).subscribe(mSub, getActivity(),
                                getFragmentManager())) {
                            mOrder.setText(R.string.cancel_order);
                            mOrder.setSelected(false);
                            mOrderType = 1;
                            mBrandInfo.setSubcount(subcount);
                            showHeaderSubCount();
                            pingBackExtra = new PingBackExtra();
                            if (mSub.getType() == 1
                                    || mSub.getType() == 10) {
                                pingBackBean = new PingBackBean("00021008", "", "", "");
                                pingBackExtra.setMap(
                                        "e53",
                                        String.valueOf(mSub.getId()));
                                pingBackExtra.setMap(
                                        "e44",
                                        mSub.getName());
                                pingBackExtra.setMap(
                                        "e61",
                                        "3");
                                pingBackExtra.setMap(
                                        "e66",
                                        mSub.getType() + "");
                                pingBackExtra.setMap(
                                        "e51",
                                        "1");
                            }
                            if (pingBackBean == null) {
                                return;
                            }
                            pingBackBean.setJsonBeanExtra(pingBackExtra);
                            PingBackUtil.JsonToString(pingBackBean, getActivity());
                            // Returns from onClick on success, which has the same effect as the
                            // break at the end of this case.
                            return;
                        } else {
                            // On failure the button and count are left as they were and only the
                            // list adapter is refreshed.
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (mSub != null) {
                        // This path needs mSub; with neither brand data nor a subscription, a tap
                        // on subscribe does nothing.
                        int subcount = mSub.getSubcount();
                        subcount = subcount + 1;
                        mSub.setSubcount(subcount);// 增加一个订阅数
                        if (1 == VivaApplication.getUser(getActivity()).subscribe(mSub, getActivity(),
                                getFragmentManager())) {
                            mOrder.setText(R.string.cancel_order);
                            mOrder.setSelected(false);
                            mOrderType = 1;
                            pingBackExtra = new PingBackExtra();
                            if (mSub.getType() == 1
                                    || mSub.getType() == 10) {
                                pingBackBean = new PingBackBean("00021008", "", "", "");
                                pingBackExtra.setMap(
                                        "e53",
                                        String.valueOf(mSub.getId()));
                                pingBackExtra.setMap(
                                        "e44",
                                        mSub.getName());
                                pingBackExtra.setMap(
                                        "e61",
                                        "3");
                                pingBackExtra.setMap(
                                        "e66",
                                        mSub.getType() + "");
                                pingBackExtra.setMap(
                                        "e51",
                                        "1");
                            }
                            if (pingBackBean == null) {
                                return;
                            }
                            pingBackBean.setJsonBeanExtra(pingBackExtra);
                            PingBackUtil.JsonToString(pingBackBean, getActivity());

                        }
                    }
                }

                break;
            case R.id.template_zhuanti_header_bigimage:
                // The logo opens a web page only when the brand has an http or https logo URL and
                // is not type 8.
                if (mBrandInfo != null && mBrandInfo.getLogoUrl() != null
                        && URLUtil.isNetworkUrl(mBrandInfo.getLogoUrl())) {
                    if (mBrandInfo.getType() != 8) {
                        WebActivity.invoke(getActivity(), mBrandInfo.getLogoUrl(), mBrandInfo.getName());
                    }
                }
                break;
            case R.id.template_zhuanti_header_recommendbutton:
                // Sharing needs loaded brand data; without it the tap is ignored.
                if (mBrandInfo == null) {
                    break;
                }
            	 ShareModel shareModel;
                 shareModel = new ShareModel(1);
                 shareModel.title= mBrandInfo.getName();
                 shareModel.content = VivaApplication.config.adShareDefaultContent;
                 // The share picture path points to the cached image file for the logo, while
                 // imageUrl carries the same logo's web address.
                 File file = GlideUtil.getImageCacheFile(mBrandInfo.getLogo());
                 shareModel.picPath = file.getAbsolutePath();
                 shareModel.imageUrl= mBrandInfo.getLogo();
                 ShareMenuFragment.newInstance(shareModel,TAG).show(getActivity().getSupportFragmentManager());
                break;
            default:
                break;
        }
    }

    /**
     * Formats the count with the default locale's grouping, for example 12345 becomes "12,345" in
     * an English locale.
     */
    private String getFormater(int subcount) {
        NumberFormat formater = NumberFormat.getNumberInstance();
        return formater.format(subcount);
    }

    /**
     * Shows mBrandInfo's count in the header after a subscribe or unsubscribe. This uses
     * String.valueOf, while initHeaderData formats the same count with locale grouping.
     */
    private void showHeaderSubCount() {
        // The label follows the subscription's type here, while initHeaderData follows the brand's
        // type.
        if (mSub.getType() == 2) {
            mHeaderSubCount.setText(getResources().getString(R.string.care_mag) + " "
                    + String.valueOf(mBrandInfo.getSubcount()));
        } else {
            mHeaderSubCount.setText(getResources().getString(R.string.orderwithpix) + " "
                    + String.valueOf(mBrandInfo.getSubcount()));
        }
    }

    @Override
    public void onRefresh(XListView view) {
        // A pull refresh sets isPullloading before loading, so onPreExecute keeps the current
        // adapter and header; loadData may still refuse within the 5-second window.
        isPullloading = true;
        loadData();
    }

    @Override
    public void onLoadMore(XListView view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
