package viva.ch.fragment.search;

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
import viva.ch.fragment.search.adapter.ChAdapterSearchVenue;
import viva.ch.model.ChModelSearchVenue;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;

/**
 * 搜索结果：场馆
 */
@SuppressLint("ValidFragment")
public class ChFragmentSearchVenue extends ChBaseFragment {

    private View mView;
    private ListView listView;
    private ChModelSearchVenue model;
    private RefreshLayout refreshLayout; // 下拉刷新
    private ChAdapterSearchVenue adapter;
    private int currentPage = 1; // 当前页数
    private String keyword; // 搜索词

    public ChFragmentSearchVenue(String keyword) {
        this.keyword = keyword;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.ch_fragment_search_venue, container, false);
        this.mView = mView;
        initView(mView);
        setData();
        return mView;
    }

    private void initView(View mView) {
        listView = mView.findViewById(R.id.search_venue_listview);
        refreshLayout = mView.findViewById(R.id.smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                setData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 上拉加载更多
                upLoadMore();
            }
        });

        // 网络请求出错
        mView.findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });
    }

    /**
     * 请求第一页，重建列表
     */
    private void setData() {
        currentPage = 1;
        RequestParams params = new RequestParams(ChUrlHelper.getSearchVenueUrl(keyword, currentPage));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                model = ChGsonUtil.jsonToBean(result, ChModelSearchVenue.class);
                if (model == null || model.getData() == null || model.getData().getRecords() == null
                        || model.getData().getRecords().size() < 1) {
                    ChFragmentSearchVenue.super.show404View(mView);
                    return;
                }
                ChFragmentSearchVenue.super.hide404View(mView);
                adapter = new ChAdapterSearchVenue(getContext(), model);
                if (getActivity() != null)
                    listView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ChFragmentSearchVenue.super.show404View(mView);
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    /**
     * 上拉加载更多：下一页接在已有列表之后
     */
    private void upLoadMore() {
        if (model == null || adapter == null) {
            refreshLayout.finishLoadmore();
            return;
        }
        currentPage++;
        RequestParams params = new RequestParams(ChUrlHelper.getSearchVenueUrl(keyword, currentPage));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChModelSearchVenue newModel = ChGsonUtil.jsonToBean(result, ChModelSearchVenue.class);
                if (newModel != null && newModel.getData() != null && newModel.getData().getRecords() != null) {
                    model.getData().getRecords().addAll(newModel.getData().getRecords());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }
}
