/*
 * Shows a paged, expandable feed of one user's dynamic items, fetched on an IO thread and handled
 * on the main thread. onCreateView resets the paging state and starts the first fetch, and the
 * scroll listener calls loadMoreMessage when the bottom row is reached. getData hands each
 * response to succeed, or to the empty, error or footer handling, and isRefresh decides whether
 * that response counts as a first load or as a further page. succeed appends items and stores the
 * response's oldTimestamp, which the next request sends back. The flags isRefresh, isLoadingMore
 * and isEnableLoadMore are shared by these paths, and EventBus events remove items or add comments
 * in place.
 */
package viva.ch.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableExpandableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.ch.R;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.Login;
import viva.ch.mine.adapter.PersonalDynamicAdapter;
import viva.ch.mine.bean.CommentBean;
import viva.ch.mine.bean.CommentInfo;
import viva.ch.mine.bean.PersonalDynamicItem;
import viva.ch.mine.bean.PersonalDynamicListBean;
import viva.ch.mine.interf.LoadHeaderListener;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListViewFooter;

public class PersonalDynamicFragment extends BaseFragment implements View.OnClickListener {
    private ObservableExpandableListView mListView;
    private PersonalDynamicAdapter mAdapter;
    private List<PersonalDynamicItem> mList;
    /**
     * Id of the logged-in user, read once in onCreate and sent as the first argument of every feed
     * request.
     */
    private long mUid;
    private Context mContext;
    /**
     * Paging cursor: 0 for the first page, then replaced in succeed by the response's value so the
     * next getData continues after the last page received.
     */
    private long oldTimestamp = 0;
    private long newTimestamp = 0;
    /**
     * Profile id taken from the "uid" argument; it stays 0 without arguments and is compared with
     * the login id to choose the empty-state text.
     */
    private int mCommunityuid = 0;
    private boolean isZiMeiTi = false;
    private CircularProgress mProgressView;
    private LinearLayout noDataView;
    private TextView noDateText;
    private View mConnectionFailedView;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    /**
     * Set on every onScroll; it equals totcl once the last adapter row, footer included, is on
     * screen.
     */
    private int lastVisibleItem = 0;
    /**
     * Page-size threshold: a first page of at least 10 items enables load-more, and the scroll
     * trigger also needs at least 10 groups.
     */
    private static final int REFESH_ITEM_NUM = 10;
    private XListViewFooter mFooterView;
    /**
     * isLoadingMore blocks a second page request while one is in flight, and isEnableLoadMore is
     * cleared once the server returns no more items.
     */
    private boolean isLoadingMore = false;
    private boolean isEnableLoadMore = false;
    private boolean isRefresh = true;
    private int totcl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context for network checks, login lookups and the
        // LoadHeaderListener check in onClick.
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mContext is already set here.
        mUid = Login.getLoginId(mContext);
        Bundle bundle = getArguments();
        if(bundle != null) {
            mCommunityuid = bundle.getInt("uid");
            isZiMeiTi = bundle.getBoolean("isZiMeiTi");
        }
        // Paired with the unregister in onDetach, so events reach this fragment only while it is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_dynamic, container, false);
        final Activity parentActivity = getActivity();
        mListView = (ObservableExpandableListView)view.findViewById(R.id.scroll);
        // Expects the host activity's layout to contain R.id.container.
        mListView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.container));
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            mListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        // Each new view starts from an empty list and the first page, because oldTimestamp is 0
        // and isRefresh is true.
        mList = new ArrayList<PersonalDynamicItem>();
        oldTimestamp = 0;
        isRefresh = true;
        initView(view);
        if (NetworkUtil.isNetConnected(mContext)) {
            getData();
        } else {
            // When offline, the retry controls are shown instead of starting a request.
            showConnectionFailedView();
        }
        return view;
    }

    /**
     * The footer starts hidden; succeed later switches it to its ready, no-more or hidden state.
     */
    private void initFootView(){
        mFooterView = new XListViewFooter(mContext);
        mListView.addFooterView(mFooterView);
        mFooterView.hide();
    }
    public void initView(View v){
        mProgressView = (CircularProgress)v.findViewById(R.id.personal_progressbar);
        mAdapter = new PersonalDynamicAdapter(mContext, mList, this);
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);
        // Returning false keeps the list's default expand and collapse handling.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                return false;
            }
        });
        noDataView=(LinearLayout)v.findViewById(R.id.no_data_view);
        noDateText=(TextView) v.findViewById(R.id.no_data_text);
        // Viewing one's own profile replaces the empty-state text with a different string.
        if (mCommunityuid==Login.getLoginId(getActivity())){
            noDateText.setText(getResources().getString(R.string.personal_dynamic_no_data_1));
        }
        mConnectionFailedView = v.findViewById(R.id.discover_net_error_layout);

        mConnectionFailedView.setVisibility(View.GONE);
        TextView netConnectionFailedText =  (TextView) v
                .findViewById(R.id.discover_net_error_network_text);
        String networkDisconnectTextTmp = getResources().getString(R.string.maybe_something_wrong_with_net);
        netConnectionFailedText.setText(networkDisconnectTextTmp);
        netConnectionFailedImg = (ImageView) v.findViewById(R.id.discover_net_error_image);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText = (TextView) v.findViewById(R.id.discover_net_error_flush_text);
        netReflushText.setOnClickListener(this);

        initFootView();

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
                // The list must be idle with its last row visible, hold at least 10 groups, have
                // no request in flight and still allow more pages. Example: firstVisibleItem 20
                // plus 6 visible rows gives 26, and with 26 rows in total the trigger fires.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && lastVisibleItem == totcl && mAdapter != null && mAdapter.getGroupCount() >= REFESH_ITEM_NUM
                        && !isLoadingMore && (isEnableLoadMore)) {
                    if (mListView.getFooterViewsCount() > 0)
                        mFooterView.setLoadingMore();
                    // Set before the request, so scroll events during the fetch cannot start a
                    // second page.
                    isLoadingMore = true;
                    loadMoreMessage();
                }
            }
            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem,final int visibleItemCount, final int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                totcl = totalItemCount;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        // A pingback is sent each time the fragment becomes visible to the user, before the base
        // class records the hint.
        if(isVisibleHint){
            PingBackBean pb = new PingBackBean("10022001", "", "01205", "");
            PingBackUtil.JsonToString(pb, mContext);
        }
        super.setUserVisibleHint(isVisibleHint);
    }

    /*
 *无数据显示
 */
    private void showEmptyView(){
        noDataView.setVisibility(View.VISIBLE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    /*
     * 加载数据失败
     */
    private void showConnectionFailedView() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.VISIBLE);
    }

    /*
 * 加载数据
 */
    private void loadingData(){
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
    switch (view.getId()) {
        case R.id.discover_net_error_image:
        case R.id.discover_net_error_flush_text:
            // Retrying needs a connection; otherwise a toast appears and the error view stays.
            if(NetworkUtil.isNetConnected(mContext)){
                loadingData();
                isRefresh = true;
                getData();
                // A host that implements LoadHeaderListener reloads its header along with the
                // list.
                if(mContext instanceof LoadHeaderListener){
                    ((LoadHeaderListener)mContext).loadHeader();
                }
            }else{
                ToastUtils.instance().showTextToast(getResources().getString(R.string.me_no_network));
            }
            break;
    }
}
    public void getData(){
        // The request reads mUid, mCommunityuid and oldTimestamp on the IO thread, while all view
        // updates run on the main thread.
        Observable.just(isZiMeiTi).
                map(new Function<Boolean, Result<PersonalDynamicListBean>>() {
                    @Override
                    public Result apply(@NonNull Boolean zimeiti) throws Exception {
                        return new HttpHelper().getNewDynamic(mUid, mCommunityuid, oldTimestamp, 0L, zimeiti);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<PersonalDynamicListBean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Only a first load or retry shows the spinner; pages fetched by scrolling use the
                // footer instead.
                if (isRefresh) {
                    mProgressView.setVisibility(View.VISIBLE);
                    mProgressView.startSpinning();
                }
            }

            @Override
            public void onNext(@NonNull Result<PersonalDynamicListBean> result) {
                if (isRefresh) {
                    mProgressView.setVisibility(View.GONE);
                    mProgressView.stopSpinning();
                }
                // Code 0 with data goes to succeed, and code 0 without data means empty or no more
                // pages. A null result or any other code shows the error view on a first load, or
                // loadMoreFail on a later page.
                if (result != null && result.getCode() == 0) {
                    PersonalDynamicListBean list = result.getData();
                    if (list != null) {
                        succeed(list);
                    } else {
                        if(isRefresh){
                            showEmptyView();
                        }else{
                            isEnableLoadMore = false;
                            mFooterView.setNoLoadMore();
                        }
                    }
                } else {
                    if (isRefresh) {
                        showConnectionFailedView();
                    } else {
                        loadMoreFail();
                    }
                }
                // From here on, any response is treated as a load-more page until onClick or a new
                // view sets isRefresh back to true.
                isRefresh = false;
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // The spinner is stopped here as well, since onNext is not called when the request
                // throws.
                if (isRefresh) {
                    mProgressView.setVisibility(View.GONE);
                    mProgressView.stopSpinning();
                    showConnectionFailedView();
                } else {
                    loadMoreFail();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void succeed(PersonalDynamicListBean list){
        // Both timestamps are stored before the feed is checked, so even an empty page moves the
        // cursor.
        oldTimestamp = list.getOldTimestamp();
        newTimestamp = list.getNewTimestamp();
        List<PersonalDynamicItem> feedList = list.getFeedlist();
        // A null feed list appends nothing. On a load-more page it resets the footer so the next
        // scroll can try again.
        if(feedList == null){
            if(!isRefresh){
                isLoadingMore = false;
                mFooterView.setLoadMoreInit();
            }
            return;
        }
        int mListSize = feedList.size();
        // First load: 10 or more items enable load-more and add the footer if missing, 1 to 9
        // items mark no more pages, and 0 items hide the footer and show the empty view. On a
        // later page any item keeps load-more on, and 0 items turn it off.
        if(isRefresh){
            if(mListSize >= REFESH_ITEM_NUM){
                isEnableLoadMore = true;
                if (mListView.getFooterViewsCount() == 0)
                    initFootView();
                mFooterView.setLoadMoreInit();
            }else if(mListSize > 0 && mListSize < REFESH_ITEM_NUM){
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            }else{
                isEnableLoadMore = false;
                mFooterView.hide();
                showEmptyView();
            }
        }else{
            if(mListSize > 0){
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            }
            isLoadingMore = false;
        }

        // New items are appended after the existing ones, and each group is expanded so its
        // children show.
        if(mListSize > 0){
            mList.addAll(feedList);
            mAdapter.notifyDataSetChanged();
            for(int i = 0; i < mAdapter.getGroupCount(); i++)
                mListView.expandGroup(i);
        }

    }

    @Override
    public void onDetach(){
        super.onDetach();
        // The items are dropped, and the next onCreateView starts a new list from the first page.
        if (mList!=null){
            mList.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the footer back to its ready state and re-enables the scroll trigger, so the same page
     * can be requested again.
     */
    private void loadMoreFail(){
        isEnableLoadMore=true;
        isLoadingMore = false;
        mFooterView.setLoadMoreInit();
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }
public void loadMoreMessage(){
    if (NetworkUtil.isNetConnected(mContext)) {
        isRefresh = false;
        getData();
    } else {
        // Offline, the footer and flags are reset after 100 ms with a toast, so a later idle
        // scroll can try again.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                ToastUtils.instance().showTextToast(R.string.network_not_available1);
                isRefresh = false;
                isEnableLoadMore = true;
                isLoadingMore = false;
                mFooterView.setLoadMoreInit();

            }
        },100L);
    }
}
    @Subscribe
    public void onEvent(VivaApplicationEvent event){
        if (event == null) {
            return;
        }
        int id = event.getEventId();
        switch (id){
            // removes the item at the position carried by the event
            case 10017:
                // The data must be an Integer index into mList, and an out-of-range index throws
                // IndexOutOfBoundsException.
                int position = ((Integer) event.getData()).intValue();
                mList.remove(position);
                mAdapter.notifyDataSetChanged();
                // Groups are expanded again after the change so the children of each remaining
                // item stay visible.
                for(int i = 0; i < mAdapter.getGroupCount(); i++)
                    mListView.expandGroup(i);
                break;
            // adds the comment carried by the event to its item
            case 10018:
                Object obj = event.getData();
                if(obj instanceof CommentBean) {
                    CommentBean bean  = (CommentBean)event.getData();
                    if (bean == null) {
                        return;
                    }
                    int groupPosition = bean.getGroupPosition();
                    // Only an item of dynamic type 2 whose card has comment info accepts the
                    // comment; otherwise a failure toast is shown. The new comment goes first in
                    // the list, and the count grows by one.
                    if (groupPosition != -1 && mList != null && mList.get(groupPosition) != null && mList.get(groupPosition).getDynamicType() == 2
                            && mList.get(groupPosition).getCommunityMessageCardVo() != null && mList.get(groupPosition).getCommunityMessageCardVo().getCommunityCommentInfo() != null) {
                        CommentInfo info = mList.get(groupPosition).getCommunityMessageCardVo().getCommunityCommentInfo();
                        info.getCommentList().add(0, bean);
                        info.setCommentCount(info.getCommentCount() + 1);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.instance().showTextToast(R.string.commentfail);
                    }
                }
                break;
        }
    }
    /**
     * Handles the result of posting a comment: code 0 inserts the comment the same way as event
     * 10018. Codes -1605 and -1611 each show their own message, and any other result, including
     * null, shows the general failure toast.
     */
    public void parseResult(Result result, int groupPosition, CommentBean bean){
        if (result != null && result.getCode() == 0) {
            if (mList != null && mList.get(groupPosition) != null && mList.get(groupPosition).getDynamicType() == 2
                    && mList.get(groupPosition).getCommunityMessageCardVo() != null && mList.get(groupPosition).getCommunityMessageCardVo().getCommunityCommentInfo() != null) {
                CommentInfo info = mList.get(groupPosition).getCommunityMessageCardVo().getCommunityCommentInfo();
                info.getCommentList().add(0, bean);
                info.setCommentCount(info.getCommentCount() + 1);
                mAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }
        } else if (result != null && result.getCode() == -1605) {
            ToastUtils.instance().showTextToast(R.string.commentbanned);
        } else if (result != null && result.getCode() == -1611) {
            ToastUtils.instance().showTextToast(R.string.commentcannot);
        } else {
            ToastUtils.instance().showTextToast(R.string.commentfail);
        }
    }
    /**
     * Jumps to the top only when the list has items and is not already showing its first row.
     */
    public void scrollToFristItem(){
        if(mList.size() > 0 && mListView.getFirstVisiblePosition() > 0) {
            mListView.setSelection(0);
        }
    }
}
