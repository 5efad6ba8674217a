/*
 * Shows a two-pane screen: a category list on one side and, for the selected category, a list of
 * subscriptions on the other. getMediaCategory fetches the categories over HTTP and then loads the
 * first category's entries through RetrieveTask, an AsyncTask. The URL, parser and HttpHelper call
 * are chosen by mManageDataType. Each non-empty result is cached per category id in
 * totalDownloadEntries, so selecting a category again reuses its rows instead of fetching them.
 * Subscribed flags on the rows are set from the host activity's list and from EventBus events, and
 * a login broadcast clears everything and starts over. onCreateView registers the receiver and the
 * EventBus subscriber, and onDestroy unregisters both.
 */
package viva.ch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.ch.R;
import viva.ch.activity.CategoryActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.MediaSearchActivity;
import viva.ch.adapter.MediaDiscoverAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.OrderInfo;
import viva.ch.bean.SelfMediaCategoryEntry;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.home.SelfMediaActivity;
import viva.ch.meta.MediaDiscoverModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.util.JsonDataParser;
import viva.ch.util.Log;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;

/**
 * @ClassName: 媒体发现Fragment
 */
public class MediaDiscoverFragment extends BaseFragment implements
        AbsListView.OnScrollListener, View.OnClickListener
{
    /**
     * Argument key under which newInstance stores the OrderInfo; onCreateView reads it back to get
     * the subscription list kept in mList.
     */
    public static final String ORDERINFO = "orderinfo";
    public static final String SYNC_BOOK_STATE_ACTION = "sync_book_state_action";
    public static final String SYNC_BOOK_STATE_KEY = "sync_book_state_key";

    private static final int ITEM_STEP_COUNT = 20;// 搜索步长

    /**
     * Backing list shared with MediaDiscoverAdapter. It is changed in place with clear and addAll
     * so the adapter keeps seeing the same list object; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private ArrayList<Subscription> mAllItem = new ArrayList<Subscription>();

    private RetrieveTask task;

    /**
     * Chooses append versus replace in onSucceed: true appends the new page, false replaces the
     * rows. It is reset in onPostExecute and in the category callback.
     */
    private boolean isLoading = false;
    private boolean isFistLoading = true; // 是否第一次加載

    private ListView mListView;

    private MediaDiscoverAdapter mAdapter;

    private int mStartPos;

    /**
     * Total item count from the latest successful response. It is static, so all instances share
     * it, and it starts at 0 until the first onSucceed sets it.
     */
    private static int mAllNum;

    private TextView mDataLoad;

    /**
     * Set in onScroll to the index just past the last visible row.
     */
    private int mLastVisibleItem;;

    /**
     * Footer container; the RetrieveTask constructor shows it and onPostExecute hides it again.
     */
    private View mView;

    private CircularProgress mProgressBar;
    private RelativeLayout rlSearchContainer;

    private ImageView searchMedia;
    private TextView searchText;

    /* 广播接收者：登录成功后重新加载 */
    private DataReloadAfterLogin dataReloadReceiver;

    /**
     * 缓存分类信息
     */
    private int mCurItem = 0;
    /**
     * Category pane; the row at index mCurItem is drawn highlighted by CategoryAdapter.
     */
    private ListView mCategoryListView;
    private CategoryAdapter mCategoryAdapter;
    /**
     * Filled from the category response and cleared on reload and in onDestroy. CategoryAdapter
     * reads it directly.
     */
    private ArrayList<SelfMediaCategoryEntry> categoryList = new ArrayList<SelfMediaCategoryEntry>(); // 存储category
    private SelfMediaCategoryEntry curEntry;
    /**
     * Static, so it outlives the fragment instance; -1 means no category is selected. onCreateView
     * restores the selection from it when the index is still in range.
     */
    private static int curItemPos = -1;
    /**
     * Cache from category id to that category's rows; onSucceed stores only non-empty results. It
     * is cleared on reload, on login change and in onDestroy.
     */
    private HashMap<Integer, ArrayList<Subscription>> totalDownloadEntries = new HashMap<Integer, ArrayList<Subscription>>();
    private RelativeLayout mProgressLoading;
    private RelativeLayout mLoadFail;
    private TextView mReload;
    /**
     * Subscriptions from the OrderInfo argument; syncItemState uses them when the host is
     * CategoryActivity.
     */
    private ArrayList<Subscription> mList; // 缓存的数据
    /**
     * Read from the "managetypekey" argument. 101 and 102 select their own endpoints and parsers,
     * and any other value, including 0 when the argument is missing, takes the third branch.
     */
    private int mManageDataType;  
    private MediaDiscoverModel mMediaDiscoverModel;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    /**
     * Puts both values in the arguments Bundle, which Android restores when it recreates the
     * fragment, so onCreateView can always read them back from getArguments.
     */
    public static MediaDiscoverFragment newInstance(OrderInfo info,int type)
    {
        MediaDiscoverFragment newFragment = new MediaDiscoverFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable((ORDERINFO), info);
        bundle.putInt("managetypekey", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.fragment_wemedia_discover, null);
        // Without arguments, mList stays null and mManageDataType stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            OrderInfo orderInfo = (OrderInfo) bundle.getSerializable(ORDERINFO);
            if (orderInfo != null) {
                mList = orderInfo.getmList();
            }
            mManageDataType = bundle.getInt("managetypekey");
        }
        
        // The footer starts hidden and is shown only while a RetrieveTask runs.
        mView = layout.findViewById(R.id.comment_footer_content);
         mView.setVisibility(View.GONE);
        mDataLoad =  (TextView) mView.findViewById(R.id.comment_footer_text);
        mDataLoad.setText(R.string.dataloading);
        mProgressBar = (CircularProgress) mView.findViewById(R.id.comment_footer_progress);
        
        mListView = (ListView) layout.findViewById(R.id.media_dis_list_fg);
        mListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // The adapter is bound once to mAllItem; later changes only need notifyDataSetChanged.
        mAdapter = new MediaDiscoverAdapter(getActivity(), mAllItem);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        mCategoryListView = (ListView) layout.findViewById(R.id.media_dis_category_fg);
        mCategoryAdapter = new CategoryAdapter();
        mCategoryListView.setAdapter(mCategoryAdapter);
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
            {// 每个分类的点击事件
                // mCurItem drives the highlight in getView, so the category list is redrawn. The
                // static curItemPos keeps the choice for a later view.
                mCurItem = pos;
                mCategoryAdapter.notifyDataSetChanged();
                
                curItemPos = pos;
                curEntry = MediaDiscoverFragment.this.categoryList.get(pos);
                // 判断数据缓存，如果有则缓存数据
                if (totalDownloadEntries.get(curEntry.getId()) == null) {
                    // 如果没有缓存 则去获取数据
                    mView.setVisibility(View.VISIBLE);
                    // Cache miss: the old category's rows are cleared so they don't stay on screen
                    // while the new ones load.
                    mAllItem.clear();
                    mAdapter.notifyDataSetChanged();
                    getEntryList(curEntry.getId(), false);
                } else {
                    // 缓存了 则读取以前数据
                    mAllItem.clear();
                    // Cache hit: addAll copies references, so the Subscription objects are shared
                    // with the cache and any flag set through mAllItem also shows in the cached
                    // list.
                    mAllItem.addAll(totalDownloadEntries.get((curEntry.getId())));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        searchMedia = (ImageView) layout.findViewById(R.id.media_search_icon_iv);
        searchText = (TextView) layout.findViewById(R.id.media_search_text);

        mProgressLoading = (RelativeLayout) layout.findViewById(R.id.progress_container);
        mProgressLoading.setVisibility(View.GONE);
        mLoadFail = (RelativeLayout) layout.findViewById(R.id.failed_load_refresh_rl);
        mLoadFail.setVisibility(View.GONE);
        mReload = (TextView) layout.findViewById(R.id.discover_net_error_flush_text);
        mReload.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // When offline, the toast is posted 100 ms later; the fragment may be detached by
                // then, so getActivity is checked first.
                if (NetworkUtil.isNetConnected(getActivity()) == false)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            if(getActivity() == null){
                            	return;
                            }
                            ToastUtils.instance().showTextToast(R.string.network_not_available );
                        }
                    }, 100);
                    return;
                }
                // Clears the cache, the selection and the categories so getMediaCategory starts
                // from scratch.
                totalDownloadEntries.clear();
                curItemPos = -1;
                categoryList.clear();
                // The full-screen progress view is shown only when the host is SelfMediaActivity.
                if (getActivity() instanceof SelfMediaActivity) {
                    mProgressLoading.setVisibility(View.VISIBLE);
                }
                mLoadFail.setVisibility(View.GONE);
                getMediaCategory();
            }
        });

        // A new instance always has an empty categoryList, so it fetches. The else branch runs
        // only when the view is built again on an instance that still holds categories.
        if (categoryList.size() <= 0)
        {
            getMediaCategory();
        }
        else
        {
            // Restores the selection and its cached rows when curItemPos is valid. Otherwise the
            // first row is highlighted.
            if (this.curItemPos != -1 && curItemPos < categoryList.size())
            {
                this.mCurItem = curItemPos;

                this.curEntry = categoryList.get(curItemPos);
                if (totalDownloadEntries.get(curEntry.getId()) != null) {
                    mAllItem.clear();
                    mAllItem.addAll(totalDownloadEntries.get((curEntry.getId())));
                }
            }
            else
            {
                this.mCurItem = 0;
            }
            if (getActivity() instanceof CategoryActivity) {
                mProgressLoading.setVisibility(View.GONE);
            }
        }
        
        // A receiver left from an earlier onCreateView is unregistered before the new one is
        // registered, so only one receiver stays active.
        IntentFilter filter = new IntentFilter("viva.ch.login_changed_action_final");
        if (this.dataReloadReceiver != null) {
            getActivity().unregisterReceiver(this.dataReloadReceiver);
        }
        this.dataReloadReceiver = new DataReloadAfterLogin();
        getActivity().registerReceiver(this.dataReloadReceiver, filter);
        rlSearchContainer = (RelativeLayout) layout.findViewById(R.id.media_search_tv);
        rlSearchContainer.setOnClickListener(this);
        // Registering the same subscriber twice makes EventBus throw, so the call is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        
        return layout;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and the EventBus subscriber, and resets the static curItemPos
        // so the next instance starts with no selection.
        getActivity().unregisterReceiver(this.dataReloadReceiver);
        EventBus.getDefault().unregister(this);
        
        totalDownloadEntries.clear();
        curItemPos = -1;
        categoryList.clear();
        
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Before any response, mAllNum is 0, so 0 >= 0 holds and this branch only refreshes the
        // list.
        if (mAllItem.size() >= mAllNum) {
            // 数据已全部加载，直接刷新列表
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Fires on idle when the end is reached. With 20 rows and rows 12 to 19 visible,
        // mLastVisibleItem is 12 + 8 = 20, which is at least 19.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mLastVisibleItem >= mAdapter.getCount() - 1 && !isLoading) {
            isLoading = true;
            
            // 网络判断
            if (NetworkUtil.isNetConnected(getActivity()) == false) {
                // Offline: isLoading is released at once. The footer spins briefly, and after 100
                // ms it shows the load-more text and a toast.
                isLoading = false;
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                mDataLoad.setVisibility(View.VISIBLE);
                mDataLoad.setText(R.string.dataloading);// "正在加载..."
                
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mDataLoad.setText(R.string.loadmoretext_comment);
                        // The footer views are fields and are updated first; only the toast needs
                        // an attached activity.
                        if(getActivity() == null){
                        	return;
                        }
                        ToastUtils.instance().showTextToast(R.string.network_disable);
                    }
                }, 100);
                return;
            }
        }

    }

    @Override
    public void onScroll(AbsListView absListView,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 5 and 10 visible gives 15, one past the last visible index 14.
        mLastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Runs on the main thread from onPostExecute, and only for a non-null result with code 0.
     */
    private void onSucceed(viva.ch.network.Result<MediaDiscoverModel> resp) {
        mMediaDiscoverModel = resp.getData();
        if (this.mMediaDiscoverModel == null) {
            return;
        }
        
        // Cached under the response's sortId, while lookups use curEntry.getId(), so a hit needs
        // these two values to match.
        if(mMediaDiscoverModel.getModel().size() > 0) {
            totalDownloadEntries.put(mMediaDiscoverModel.sortId, mMediaDiscoverModel.getModel());
        }
        
        // Updated even for an empty page, so the onScrollStateChanged check uses the newest total.
        mAllNum =  mMediaDiscoverModel.mAllNum;
        
        if (!mListView.isShown()) {
            mListView.setVisibility(View.VISIBLE);
        }

        // An empty page returns before mAllItem is touched, so whatever rows are there stay on
        // screen.
        if (mMediaDiscoverModel.getModel().size() <= 0) {
            mProgressBar.stopSpinning();
            mProgressBar.setVisibility(View.GONE);
            mDataLoad.setVisibility(View.GONE);
            
            if (mAllItem.size() > 0) {
                mAdapter.notifyDataSetChanged();
            }else{
            	mAdapter.notifyDataSetChanged();
            }
            return;
        }

        // isLoading set means a further page, which is appended; otherwise the rows are replaced.
        if (isLoading) {
            mAllItem.addAll(mMediaDiscoverModel.getModel());
        }
        else {
            mAllItem.clear();
            mAllItem.addAll(mMediaDiscoverModel.getModel());
        }
        
        // && binds tighter than ||, so the second condition reads as (activity non-null and
        // SelfMediaActivity) or InterestActivity.
        if(getActivity() != null && getActivity() instanceof CategoryActivity){
            syncItemState(mList);
        }else if(getActivity() != null && getActivity() instanceof SelfMediaActivity
                || getActivity() instanceof InterestActivity){
            syncItemState(((SelfMediaActivity) getActivity()).mTagModeList);
        }
        
        mAdapter.notifyDataSetChanged();
        mLoadFail.setVisibility(View.GONE);
    }

    /**
     * Hides the host's or the fragment's progress view and shows the reload panel, whose text runs
     * the reload handler.
     */
    private void onError() {
        if(getActivity() != null && getActivity() instanceof CategoryActivity){
            ((CategoryActivity) getActivity()).goneProgress();
        }
            mProgressLoading.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * Resets only the static selection index, not the lists or the cache.
     */
    public static void clearMediaDisData() {
        resetItem();
    }
    
    /**
     * Run by the login receiver: it drops rows, cache and selection, then fetches the categories
     * again.
     */
    public void checkIfLoadData() {
        // 登录状态变化后，重新加载数据。
        mAllItem.clear();
        totalDownloadEntries.clear();
        curItemPos = -1;
        categoryList.clear();
        getMediaCategory();
    }
    
    /**
     * Synchronized on the fragment. Every flag is cleared first, and flags are set again only when
     * the host is CategoryActivity. Example: type 102 maps to subscription type 2, so a type-2
     * subscription with id 57 flags the row with id 57. Subscriptions of other types are ignored.
     */
    public synchronized void syncItemState(ArrayList<Subscription> subscriptions)
    {
        if (subscriptions == null)
        {
            return;
        }
        for (Subscription item : mAllItem)
        {
            item.setIssubscribed(false);
        }
        int subscriptionType = 10;
        if (getActivity() != null && getActivity() instanceof CategoryActivity) {
            if (mManageDataType == 101) { // 资讯
                subscriptionType = 1;
            } else if (mManageDataType == 102) { // 杂志汇
                subscriptionType = 2;
            }
            
            Subscription mSubscription;
            for (int i = 0; i < subscriptions.size(); i++)
            {
                mSubscription = subscriptions.get(i);
                if (mSubscription.getType() == subscriptionType)
                {//需要同步focus状态的订阅对象

                    for (Subscription subscription : mAllItem)
                    {
                        if (mSubscription.getId() == subscription.getId())
                        {
                            subscription.setIssubscribed(true);
                        }
                    }
                }
            }
        }
        // May run before onCreateView has created the adapter, hence the null check.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_search_tv:
                MediaSearchActivity.invoke(getActivity(), null);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * 
    * @Title: getMediaCategory 
    * @Description: [获取媒体发现分类信息] 
    */
    public void getMediaCategory() {
        // The URL is the type's endpoint plus its query parameters; type 102 uses addTaskParams
        // with -1, -1 and the others use buildPublicParams.
        if (getActivity() != null && getActivity() instanceof SelfMediaActivity) {
            mProgressLoading.setVisibility(View.VISIBLE);
        }
        StringBuilder sb = new StringBuilder();
        if (101 == mManageDataType) { // 资讯
            sb.append(HttpHelper.URL_ZIXUN_CATEGORY);
            sb.append(HttpReq.buildPublicParams(getActivity(), null, false));
        } else if (102 == mManageDataType) { // 杂志汇
            sb.append(HttpHelper.URL_MAG_ZAZHIHUI);
            sb.append(HttpReq.addTaskParams(getActivity(), -1, -1));
        } else { // 自媒体
            sb.append(HttpHelper.URL_SELFMEDIA_CATEGORY);
            sb.append(HttpReq.buildPublicParams(getActivity(), null, false));
        }
        
        final String url = sb.toString();
        
        Log.d("info", "getCategory---url" + url);
           
        // A GET request; the callback posts its UI work to the main looper instead of touching
        // views directly.
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                // A non-200 code, an empty body or a parse that yields no entries all end in
                // failToGetCategory.
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String responseStr = new String(response.getBytes());
                    if (!TextUtils.isEmpty(responseStr)) {
                        ArrayList<SelfMediaCategoryEntry> list = new ArrayList<SelfMediaCategoryEntry>();
                        if (mManageDataType == 102) {
                            JsonDataParser.parseMagCategoryEntry(responseStr, list);
                        } else {
                            JsonDataParser.parseSelfmediaCategoryEntry(responseStr, list);
                        }
                        // An empty parse leaves categoryList as it was.
                        if (list.size() < 1) {
                            failToGetCategory();
                            return;
                        }
                        //通知UI显示
                        categoryList.clear();
                        // Replaced in the callback before the post, so getCount returns the new
                        // size on the next redraw.
                        categoryList.addAll(list);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hides the progress view that belongs to the host type.
                                if (getActivity() != null && getActivity() instanceof CategoryActivity) {
                                    ((CategoryActivity) getActivity()).goneProgress();
                                } else if (getActivity() != null && getActivity() instanceof SelfMediaActivity
                                        || getActivity() instanceof InterestActivity) {
                                    mProgressLoading.setVisibility(View.GONE);
                                }
                                
                                // The highlight moves back to the first row, the list scrolls to
                                // the top, and the first category's entries are fetched.
                                mCurItem = 0;
                                mCategoryListView.setSelection(0);
                                mCategoryAdapter.notifyDataSetChanged();
                                //开始获取第一个
                                if (categoryList.size() > 0) {
                                    curEntry = categoryList.get(0);
                                    curItemPos = 0;
                                    getEntryList(curEntry.getId(), false);
                                }else{
                                    // Guards the case where categoryList is empty by the time the
                                    // post runs; it shows the error panel.
                                    mProgressBar.stopSpinning();
                                    mProgressBar.setVisibility(View.GONE);
                                    mDataLoad.setVisibility(View.GONE); 
                                    onError();
                                }
                            }
                        });
                    } else {
                        failToGetCategory();
                    }
                } else {
                    failToGetCategory();
                }
                //记录是否正在加载
                isLoading = false;
            }

        });

        // 采取共同的发送请求方法
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }
    
    /**
     * Each call creates a new task and overwrites the task field, so canleTask reaches only the
     * newest one. The value 4 goes in params[0].
     */
    public void getEntryList(int id, boolean isDataEmpty)
    {
        mListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        task = new RetrieveTask(isDataEmpty);
        task.execute(new Integer[]
            { 4, id }); // 媒体发现 type=4
    }
    
    /**
     * After cancel, AsyncTask skips onPostExecute, so a cancelled task never reaches onSucceed.
     */
    public void canleTask() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
            task = null;
        }
    }
    
    /**
     * Sets the static selection to -1 (none).
     */
    public static void resetItem(){
        curItemPos = -1;
    }
    
    /**
     * The constructor runs on the calling thread, doInBackground does the network call, and
     * onPostExecute hands the result back on the main thread.
     */
    public class RetrieveTask extends AsyncTask<Integer, Void, viva.ch.network.Result<MediaDiscoverModel>>
    {
        private boolean isDataEmpty;

        public RetrieveTask(boolean    isDataEmpty)
        {
            this.isDataEmpty = isDataEmpty;
            // The footer appears as soon as the task is created, before execute; with isDataEmpty
            // true it also shows the loading text.
            mView.setVisibility(View.VISIBLE);
            if(isDataEmpty){
                mDataLoad.setText(R.string.dataloading);
            }
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected viva.ch.network.Result<MediaDiscoverModel> doInBackground(Integer... params)
        {

            // The order of params is fixed by getEntryList: first the category type, then the
            // category id.
            int category = params[0];
            int id = params[1];
            viva.ch.network.Result<MediaDiscoverModel> model;
            // 101 and the default branch pass the two extra "0" arguments; 102 passes only type
            // and id.
            if (101 == mManageDataType) {
                model = new HttpHelper().getZiXunCategoryEntryList(category, id,
                        "0", "0");
            } else if (102 == mManageDataType) {
                model = new HttpHelper().getMagCategoryEntryList(category, id);
            } else {
                model = new HttpHelper().getMdiaCategoryEntryList(category, id,
                        "0", "0");
            }
            return model;
        }

        @Override
        protected void onPostExecute(viva.ch.network.Result<MediaDiscoverModel> result)
        {
            // The footer is hidden for every result. isLoading is cleared after onSucceed, so
            // onSucceed still sees it when it decides between append and replace.
            mView.setVisibility(View.GONE);
            if (result != null && result.getCode() == 0) {
                onSucceed(result);
            }
            isLoading = false;
        }
    }
    
    /**
     * Called from the HTTP callback, so the footer and error-panel updates are posted to the main
     * looper.
     */
    private void failToGetCategory() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mDataLoad.setVisibility(View.GONE);
                onError();
            }
        });
    }
    
    /**
     * Public refresh; the adapter is null before onCreateView.
     */
    public void notifyData() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * View holder stored as the row's tag, so findViewById runs only when a row is inflated.
     */
    public class CategoryHolder {
        public TextView mName;
        public TextView mRedFlag;
    }
    
    /**
     * Reads categoryList directly and highlights the row at mCurItem.
     */
    public class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View mConvertView;
            CategoryHolder holder;
            // Inflates only when there is no view to recycle; otherwise it reuses the holder from
            // the tag.
            if (convertView == null)
            {
                holder = new CategoryHolder();
                mConvertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_discover_category_item, null);
                holder.mName = (TextView) mConvertView.findViewById(R.id.category_text_tv);
                holder.mRedFlag = (TextView)mConvertView.findViewById(R.id.item_focuce_flag);
                
                mConvertView.setTag(holder);
            }
            else
            {
                mConvertView = convertView;
                holder = (CategoryHolder) convertView.getTag();
            }
            // Both branches set the flag, background and text color, because a recycled row still
            // carries the previous row's look. The selected row's background matches the entry
            // list's background.
            if (mCurItem == position) {
                holder.mRedFlag.setVisibility(View.VISIBLE);
                mConvertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                holder.mName.setTextColor(Color.parseColor("#f03737"));
            }else {
                mConvertView.setBackgroundColor(Color.parseColor("#eaeaea"));
                holder.mName.setTextColor(Color.parseColor("#444444"));
                holder.mRedFlag.setVisibility(View.INVISIBLE);
            }
            
            SelfMediaCategoryEntry entry = categoryList.get(position);
            holder.mName.setText(entry.getName()); // Category Name
            return mConvertView;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }
        
    }
    
    /**
     * Registered in onCreateView for the login-changed action; each broadcast runs
     * checkIfLoadData.
     */
    public class DataReloadAfterLogin extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
                checkIfLoadData();
        }
        
    }
    
    // 消息格式："订阅状态_id"，状态为"1"表示已订阅
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        // Example: "1_57" gives state true for id "57", and "0_57" gives false. A message without
        // "_" is ignored, and "1_57_x" uses only the first two parts.
        if (event.getEventId() == 10022) {
            String msg = event.getEventMessage();
            if (TextUtils.isEmpty(msg) ||
                    !msg.contains("_")) {
                return;
            }
            String[] strArray = msg.split("_");
            if(strArray.length > 1) {
                String subId = strArray[0];
                String id = strArray[1];
                boolean state = subId.equals("1");
                checkData(id, state);
            }
            
        }
    }

    /**
     * Updates the first row whose id, as a string, equals id, then stops. The adapter is refreshed
     * even when no row matched.
     */
    private void checkData(String id, boolean state) {
        if(mAllItem == null) {
            return;
        }
        for(Subscription subsription : mAllItem) {
            if(id.equals(String.valueOf(subsription.getId()))) {
                subsription.setIssubscribed(state);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
