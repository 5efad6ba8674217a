/*
 * Shows a list of subscription items that is filled either from a keyword search or from a
 * category listing. onCreateView builds the views. When the host activity's mSearchContent is
 * "category", it loads that category through RetrieveDiscoverTask; otherwise nothing loads until
 * getData is called with a keyword, which runs RetrieveTask. Each task hides the progress view and
 * then calls either a success handler, which refills mAllItem and marks subscribed entries, or
 * onError, which shows the retry panel. Subscription changes that arrive on EventBus update single
 * entries in place.
 */
package viva.ch.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.ch.R;
import viva.ch.activity.CategoryActivity;
import viva.ch.activity.MediaSearchActivity;
import viva.ch.adapter.MediaDiscoverAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.OrderInfo;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.home.SelfMediaActivity;
import viva.ch.meta.MediaDiscoverModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.search.SearchResultModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.ToastUtils;

public class MediaSearchFragment extends BaseFragment implements View.OnClickListener {
    private ListView mListView;
    /**
     * The list backing the adapter. Every load clears and refills this same object, so the adapter
     * built in onCreateView keeps seeing current data.
     */
    private ArrayList<Subscription> mAllItem = new ArrayList<Subscription>();
    private MediaDiscoverAdapter mAdapter;
    private boolean isLoading = false;
    private RelativeLayout mProgressLoading;
    private RelativeLayout mLoadFail;
    private RelativeLayout rlEmptySearch;
    private ImageView ivEmptyIamge;
    private ImageView ivEmptyTaImage;
    private TextView tvEmptyTips;
    private Button btnFriend;
    private TextView mReload;
    private RetrieveTask httpTask;
    private boolean isFistLoading = true;
    /**
     * Last non-null keyword passed to getData, reused when getData receives null (the retry path).
     */
    private String searchContent;
    /**
     * True for keyword mode and false in category mode; it decides which load the retry button
     * repeats.
     */
    private boolean isSearch = true;
    private String searchAction;
    private int curCategory;
    
	/**
	 * Subscribed items taken from the "orderinfo" argument. It stays null without that argument,
	 * and then syncItemState leaves the flags as loaded.
	 */
	private ArrayList<Subscription> mList;
    public static final String SYNC_BOOK_STATE_ACTION = "sync_book_state_action";
    public static final String SYNC_BOOK_STATE_KEY = "sync_book_state_key";
	//搜索来源 默认103
	private int mManageType = 103;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_wemdia_search, null);
       
        mListView = (ListView) view.findViewById(R.id.media_dis_list_fg);
        mAdapter = new MediaDiscoverAdapter(getActivity(), mAllItem);
        mListView.setAdapter(mAdapter);
        
        mProgressLoading = (RelativeLayout) view.findViewById(R.id.progress_container);
        mProgressLoading.setVisibility(View.GONE);

        mLoadFail = (RelativeLayout) view.findViewById(R.id.failed_load_refresh_rl);
        mLoadFail.setVisibility(View.GONE);

        mReload = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is posted 100 ms later and skipped if the fragment has been detached
                // by then.
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                        }
                    }, 100);
                    return;
                }
                // Clearing the list and showing progress first keeps stale results off screen
                // while the reload runs.
                mAllItem.clear();
                mAdapter.notifyDataSetChanged();
                mProgressLoading.setVisibility(View.VISIBLE);
                mLoadFail.setVisibility(View.GONE);
                // A null key repeats the last stored search term; category mode reloads its category.
                if (isSearch) {
                    getData(null);
                } else {
                    getDiscoverData(curCategory);
                }
            }
        });
        
        rlEmptySearch = (RelativeLayout) view.findViewById(R.id.void_load_refresh_rl);
        ivEmptyIamge = (ImageView) view.findViewById(R.id.image_empty);
        ivEmptyTaImage = (ImageView) view.findViewById(R.id.ta_image_empty);
        tvEmptyTips = (TextView) view.findViewById(R.id.text_empty);
        btnFriend = (Button) view.findViewById(R.id.community_friends_to_botton);
        rlEmptySearch.setVisibility(View.GONE);
        btnFriend.setVisibility(View.GONE);
        
        
        // The cast requires the host to be a MediaSearchActivity; its mSearchContent selects
        // category mode.
        searchAction = ((MediaSearchActivity) getActivity()).mSearchContent;
       
        Bundle args = getArguments();
        if (args != null) {
        	// getInt returns 0 when the key is absent, replacing the default 103; 0 then takes the
        	// same default branches as 103.
        	mManageType = args.getInt("managetype");
        	OrderInfo orderInfo =(OrderInfo) args.getSerializable("orderinfo");
        	if(orderInfo != null){
        		mList = orderInfo.getmList();
        	}
        }
        // Only category mode loads here; search mode waits for the activity to call getData.
        if("category".equals(searchAction)) {
            isSearch = false;
            curCategory = ((MediaSearchActivity) getActivity()).recommendId;
            getDiscoverData(curCategory);
        }
        
     // 发生订阅状态改变时同步更新
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        
        return view;
    }
    

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
    	
    }

    /**
     * Replaces the list with the search hits. An empty hit list shows the empty panel with text
     * chosen by mManageType (101 channel, 102 magazine, else the default string). Otherwise it
     * marks subscriptions against mList or the SelfMediaActivity's tag list, depending on the host
     * type.
     */
    private void onSucceed(Result<SearchResultModel> result) {

        SearchResultModel item = result.getData();
        if (!mListView.isShown()) mListView.setVisibility(View.VISIBLE);
        mAllItem.clear();
        rlEmptySearch.setVisibility(View.GONE);
        
        if (item.getChannelSearchs().size() < 1) {
            // The adapter is notified before the panel appears so the cleared list is drawn empty.
            mAdapter.notifyDataSetChanged();
            rlEmptySearch.setVisibility(View.VISIBLE);
            if(mManageType == 101) {
            	tvEmptyTips.setText("暂时没有这个频道");
            } else if(mManageType == 102) {
            	tvEmptyTips.setText("暂时没有这个杂志");
            } else {
            	tvEmptyTips.setText(R.string.media_search_empty);
            }
        }else {
        	mAllItem.addAll(item.getChannelSearchs());
        	if (getActivity() != null && getActivity() instanceof CategoryActivity) {
        		syncItemState(mList);
        	}else if (getActivity() != null && getActivity() instanceof SelfMediaActivity){
        		syncItemState(((SelfMediaActivity)getActivity()).mTagModeList);
        	}
        	mAdapter.notifyDataSetChanged();
        }
        mLoadFail.setVisibility(View.GONE);
    }
    private void onError() {
        rlEmptySearch.setVisibility(View.GONE);
        mProgressLoading.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.VISIBLE);
    }
   
    /**
     * First resets every flag, then sets the flag on each item whose id matches one in list. For
     * example, items 5, 7 and 9 with list [7] leave only 7 subscribed. A null list returns before
     * the reset.
     */
    public synchronized void syncItemState(ArrayList<Subscription> list) {

        if (list == null) return;
        for (Subscription item : mAllItem) {
            item.setIssubscribed(false);
        }
        for (Subscription model : list) {
            for (Subscription item : mAllItem) {
                if (model.getId() == item.getId()) {
                    item.setIssubscribed(true);
                }

            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

 // 数据请求
    public void getData(String key) {
        // A null key reuses searchContent, and a non-null key becomes the new searchContent. If
        // the result is empty or was never set, no request is made.
        if (key == null) {
            key = searchContent;
        } else {
            searchContent = key;
        }
        if (TextUtils.isEmpty(key)) return;
        // Cancelling the previous task means AsyncTask skips its onPostExecute, so an older
        // response cannot overwrite the newer one.
        if (this.httpTask != null) {
            httpTask.cancel(true);
            httpTask = null;
        }
        this.httpTask = new RetrieveTask(false);
        // mManageType and the key arrive in doInBackground as params[0] and params[1].
        AppUtil.startTask(this.httpTask, mManageType, key);
    }
    
    public void cancelTask() {
        if (httpTask != null) {
            httpTask.cancel(true);
        }
    }
   
    
    /**
     * The constructor runs on the caller's thread and shows progress unless isDataEmpty is true;
     * getData always passes false.
     */
    public class RetrieveTask extends AsyncTask<Object, Void, Result<SearchResultModel>> {
        private boolean isDataEmpty;
        
        public RetrieveTask(boolean isDataEmpty) {
            this.isDataEmpty = isDataEmpty;
            if (!isDataEmpty) {
                mProgressLoading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           
        }

        @Override
        protected Result<SearchResultModel> doInBackground(Object... params) {
            // The second parameter holds the search keyword despite its local name.
            int searchType = (Integer) params[0];
            String url = (String) params[1];
            
            // 保存最近搜索的关键字
            VivaApplication.config.mSearchKeyWord = url;
            
            // Type 101 requests kind 1, type 102 requests kind 2, and any other value, including
            // the default 103, requests kind 5.
            if (searchType == 101) {
            	
            	 return new HttpHelper().getSearchResult(url, 0, 1);
            	
            }else if(searchType == 102) {
            	return new HttpHelper().getSearchResult(url, 0, 2);
            }else {
            	 return new HttpHelper().getSearchResult(url, 0, 5);
            }
        }

        @Override
        protected void onPostExecute(Result<SearchResultModel> result) {

            mProgressLoading.setVisibility(View.GONE);
            // A null result or any non-zero code counts as a failure and shows the retry panel.
            if (result == null || result.getCode() != 0) {
                onError();
            } else {
                onSucceed(result);
            }
            isLoading = false;
        }
    }
    
    /**
     * Returns early when the data is null, leaving the previous list and the already-hidden
     * progress view as they were. For CategoryActivity or MediaSearchActivity hosts, flags are
     * synced against mList.
     */
    private void onDiscoverSucceed(Result<MediaDiscoverModel> result) {
    	
    	MediaDiscoverModel item = result.getData();
    	
        if (item == null) return;
        mAllItem.clear();
        if (!mListView.isShown()) mListView.setVisibility(View.VISIBLE);
        rlEmptySearch.setVisibility(View.GONE);
        mAllItem.addAll(item.getModel());
        
        if (getActivity() != null
            		&& (getActivity() instanceof CategoryActivity || getActivity() instanceof MediaSearchActivity)) {
            	syncItemState(mList);
        } else if(getActivity() != null && getActivity() instanceof SelfMediaActivity) {
        	syncItemState(((SelfMediaActivity)getActivity()).mTagModeList);
        }
        
        mAdapter.notifyDataSetChanged();
        mLoadFail.setVisibility(View.GONE);
    }
    
    /**
     * Loads one category's entries. Its instance is not kept in the httpTask field, so cancelTask
     * and getData do not affect it.
     */
    public class RetrieveDiscoverTask extends AsyncTask<Integer, Void, Result<MediaDiscoverModel>> {
        private boolean isDataEmpty;

        public RetrieveDiscoverTask(boolean isDataEmpty) {
            this.isDataEmpty = isDataEmpty;
            if (!isDataEmpty) {
                mProgressLoading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<MediaDiscoverModel> doInBackground(Integer... params) {
            int categoryId = params[0];
            // Only the category id varies; the other three arguments are fixed.
            return new HttpHelper().getMdiaCategoryEntryList(categoryId, -1, "0", "0");
        }

        @Override
        protected void onPostExecute(Result<MediaDiscoverModel> result) {
            mProgressLoading.setVisibility(View.GONE);
            if (result == null || result.getCode() != 0) {
                onError();
            } else {
                onDiscoverSucceed(result);
            }
            isLoading = false;
        }
    }
    
    /**
     * This local httpTask is separate from the field of the same name.
     */
    private void getDiscoverData(int categoryId) {
        RetrieveDiscoverTask httpTask = new RetrieveDiscoverTask(false);
        httpTask.execute(categoryId);    
    }
    
    public void notifyData(){
    	 if (mAdapter != null) {
             mAdapter.notifyDataSetChanged();
         }
    }

    /**
     * Event 10022 carries "status_id". For example, "1_42" splits into ["1", "42"] and marks item
     * 42 subscribed, while any status other than "1" unmarks it. Parts after the second one are
     * ignored.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event.getEventId() == 10022) {
            String str = event.getEventMessage();
            if (!TextUtils.isEmpty(str) && str.contains("_")) {
                String[] message = str.split("_");
                if (message.length > 1) {
                    String status = message[0];
                    checkData(message[1], status.equals("1"));
                }
            }
        }
    }

    /**
     * Matches by comparing the id as a string, updates only the first match, and refreshes the
     * adapter even when nothing matched.
     */
    private void checkData(String tid, boolean isSubed) {
        if (mAllItem == null) return;
        for (Subscription entry : mAllItem) {
            if (tid.equals(String.valueOf(entry.getId()))) {
                entry.setIssubscribed(isSubed);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
