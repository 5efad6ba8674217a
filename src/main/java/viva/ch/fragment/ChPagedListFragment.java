/*
 * Subclasses supply the layout, the page urls, the model class, and how to get a list and an
 * adapter from a model. setData fetches page 1, parses it into model and builds a new adapter.
 * upLoadMore fetches the next page and appends its items into the list inside the first page's
 * model, so it relies on the model and adapter set by a successful first load. currentPage is
 * shared by both paths and is reset to 1 on every refresh.
 */
package viva.ch.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

import viva.ch.R;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;

/**
 * 分页列表（收藏、搜索结果）：下拉刷新请求第一页，上拉加载下一页接在已有列表之后，
 * 没有数据或网络出错时显示 404 页，点击重新请求。
 *
 * @param <M> 接口返回的模型
 */
public abstract class ChPagedListFragment<M> extends ChBaseFragment {

    private View mView;
    private ListView listView;
    private M model;
    private RefreshLayout refreshLayout; // 下拉刷新
    private BaseAdapter adapter;
    /**
     * Counts from 1; it is raised before each load-more request and lowered again if that request
     * fails.
     */
    private int currentPage = 1; // 当前页数

    /** 页面布局，含 search_venue_listview、smartLayout 与 404 页 */
    protected abstract int getLayoutId();

    /** 第 page 页的地址 */
    protected abstract String getUrl(int page);

    protected abstract Class<M> getModelClass();

    /** 模型里的列表，没有时为 null */
    protected abstract List getList(M model);

    protected abstract BaseAdapter createAdapter(M model);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(getLayoutId(), container, false);
        // Kept in a field because the request callbacks need the root view to show or hide the 404
        // page.
        this.mView = mView;
        initView(mView);
        // The first page is requested as soon as the view is built, without waiting for a pull.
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
        // Resetting to 1 means a refresh always starts over, whatever page load-more had reached.
        currentPage = 1;
        RequestParams params = new RequestParams(getUrl(currentPage));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A parse that yields null is treated like an empty list.
                model = ChGsonUtil.jsonToBean(result, getModelClass());
                List list = model == null ? null : getList(model);
                if (list == null || list.size() < 1) {
                    // An empty first page shows the 404 page and keeps whatever adapter was set
                    // before.
                    ChPagedListFragment.super.show404View(mView);
                    return;
                }
                ChPagedListFragment.super.hide404View(mView);
                // A fresh adapter replaces the old one, dropping any pages loaded earlier.
                adapter = createAdapter(model);
                // Skips attaching the adapter when the fragment is no longer attached to an
                // activity.
                if (getActivity() != null)
                    listView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ChPagedListFragment.super.show404View(mView);
            }

            @Override
            public void onFinished() {
                // Stops the pull-to-refresh spinner after success or error.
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
        // Load-more needs a first page to append to; without one, the spinner is stopped and no
        // request is made.
        if (model == null || adapter == null) {
            refreshLayout.finishLoadmore();
            return;
        }
        currentPage++;
        // Saved so that the error path can tell whether currentPage has moved on since this
        // request started.
        final int requestedPage = currentPage;
        RequestParams params = new RequestParams(getUrl(currentPage));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(String result) {
                M newModel = ChGsonUtil.jsonToBean(result, getModelClass());
                List more = newModel == null ? null : getList(newModel);
                if (more != null) {
                    // Items go into the list held by the first page's model, which createAdapter
                    // received, and the adapter is then told to redraw.
                    getList(model).addAll(more);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps back only if no refresh or later load changed currentPage meanwhile; for
                // example, page 3 failing while currentPage is still 3 returns it to 2, so the
                // same page is requested next time.
                if (currentPage == requestedPage)
                    currentPage--;
            }

            @Override
            public void onFinished() {
                // Stops the load-more spinner after success or error.
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }
}
