/*
 * Shows a paged list from the URL given to the constructor, with the page number appended to it.
 * setData reloads page 1 and builds a new model and adapter; it runs on every onResume, on
 * pull-to-refresh and from the error view's refresh text. An empty or failed first page shows the
 * base class's 404 view. upLoadMore requests the next page and appends its records to the same
 * model the adapter reads. currentPage is reset by setData, raised before each load-more request
 * and lowered again if that request fails.
 */
package viva.ch.fragment.minecampaign;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.fragment.ChBaseFragment;
import viva.ch.model.ChModelMineCampaign;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;

/*
 * 我的活动列表的fragment
 * */
@SuppressLint("ValidFragment")
public class ChMineCampaignFragment extends ChBaseFragment {
    private ListView listView;
    private RefreshLayout refreshLayout;
    private ChAdapterMineCampaign adapter;
    /**
     * Null until the first page loads; upLoadMore appends into its record list.
     */
    private ChModelMineCampaign model;
    private int currentPage = 1;
    private String mUrl;
    private View mView;
    private int mType;

    /**
     * The URL and type are kept in fields rather than in arguments, so they are set only when the
     * fragment is built through this constructor.
     */
    public ChMineCampaignFragment(String Url, int type) {
        mUrl = Url;
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.ch_fragment_search_venue, group, false);
        mView = view;
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, for example when the user comes back from the detail
        // screen.
        setData();
    }

    /**
     * 控件的基本设置
     */
    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.search_venue_listview);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                setData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                upLoadMore();
            }
        });
        /*
         * 404页面刷新的点击事件
         * */
        view.findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });

    }

    /**
     * 设置数据
     */
    private void setData() {
        // Resetting to 1 makes the next load-more ask for page 2.
        currentPage = 1;
        // mUrl must already contain a query string, since the page number is added with "&". For
        // example, "...?a=1" becomes "...?a=1&currentPage=1".
        String partUrl = "&currentPage=" + currentPage;
        RequestParams params = new RequestParams(mUrl + partUrl);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The new model replaces the old one, so later load-more pages append to this one.
                model = ChGsonUtil.jsonToBean(result, ChModelMineCampaign.class);

                //如果没有数据那么无论如何都要显示404页面
                if (model.getData().getRecords().size() < 1) {
                    // The adapter is still set on an empty result, so the list is cleared and
                    // upLoadMore finds a non-null model and adapter.
                    ChMineCampaignFragment.super.show404View(mView);
                    adapter = new ChAdapterMineCampaign(getContext(), R.layout.ch_item_lv_search, model, mType);
                    listView.setAdapter(adapter);
                    refreshLayout.finishRefresh();
                    return;
                } else {
                    ChMineCampaignFragment.super.hide404View(mView);
                }
                adapter = new ChAdapterMineCampaign(getContext(), R.layout.ch_item_lv_search, model, mType);
                listView.setAdapter(adapter);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //当接口不通的时候也要显示404的刷新界面
                ChMineCampaignFragment.super.show404View(mView);
                // The refresh indicator is closed on failure as well as on success.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * 上拉加载的配置设置
     */
    private void upLoadMore() {
        // Before the first page has loaded, load-more only closes its indicator.
        if (model == null || adapter == null) {
            refreshLayout.finishLoadmore();
            return;
        }
        // The page number is raised before the request. For example, after page 1 this asks for
        // "&currentPage=2".
        currentPage += 1;
        String partUrl = "&currentPage=" + currentPage;
        RequestParams params = new RequestParams(mUrl + partUrl);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Each record of the new page is appended to the list the adapter already holds,
                // then the adapter is told to redraw.
                ChModelMineCampaign pageModel = ChGsonUtil.jsonToBean(result, ChModelMineCampaign.class);
                for (ChModelMineCampaign.DataBean.RecordsBean item : pageModel.getData().getRecords()) {
                    model.getData().getRecords().add(item);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Lowering the page again makes the next attempt ask for the same page. For
                // example, a failed request for page 3 leaves currentPage at 2.
                currentPage -= 1;
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
