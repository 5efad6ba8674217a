/*
 * Shows the venues the user follows in a pull-to-refresh ListView, with page numbers starting at
 * 1. setData resets to page 1, parses the response into model and attaches a new
 * ChAdapterCollectVenue built from it. upLoadMore requests the next page and appends its records
 * into the same model before notifying the adapter. Tapping a row opens ChVenueDetailActivity with
 * a detail URL built from that record's id.
 */
package viva.ch.fragment.collect;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.fragment.ChBaseFragment;
import viva.ch.fragment.collect.adapter.ChAdapterCollectVenue;
import viva.ch.model.ChModelCollectVenue;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;

/**
 * 关注的操场
 */
public class ChCollectVenueFragment extends ChBaseFragment {

    private ListView listView;
    private View mView;
    /**
     * The record list here is both the source the adapter is built from and the list the click
     * handler indexes, so appended pages must go into this object.
     */
    private ChModelCollectVenue model;
    private RefreshLayout refreshLayout; // 下拉刷新
    private ChAdapterCollectVenue adapter;

    /**
     * Because the field is static, the page counter is shared by every instance of this fragment
     * and outlives each one; setData resets it to 1.
     */
    private static int currentPage = 1; // 当前页数

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.ch_fragment_collect_vennue, container, false);
        this.mView = mView;
        initView(mView);
        setData();
        return mView;
    }

    private void initView(View mView) {
        listView = mView.findViewById(R.id.search_venue_listview);
        listView.setOnItemClickListener(new ListViewListener());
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
     * The clicked position i is used directly as an index into model's records.
     */
    private class ListViewListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Bundle url = new Bundle();
            // The detail activity gets a Bundle whose "url" key holds VENUE_DETAIL_URL followed by
            // the record id.
            url.putString("url", ChUrlHelper.VENUE_DETAIL_URL + model.getData().getRecords().get(i).getId());
            ChVenueDetailActivity.invoke(getContext(), url);
        }
    }

    /**
     * 请求数据
     */
    private void setData() {
        // Used at creation, on pull-to-refresh and by the retry text; it always restarts from page
        // 1.
        currentPage = 1;
        RequestParams params = new RequestParams(ChUrlHelper.getCollectVenueUrl(currentPage));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                model = ChGsonUtil.jsonToBean(result, ChModelCollectVenue.class);
                // An empty first page shows the 404 view and detaches any earlier adapter.
                if (model.getData().getRecords().size() < 1) {
                    // Setting the adapter to null as well makes the next upLoadMore skip its
                    // append instead of adding rows to a list that is no longer shown.
                    adapter = null;
                    listView.setAdapter(null);
                    ChCollectVenueFragment.super.show404View(mView);
                    return;
                }
                ChCollectVenueFragment.super.hide404View(mView);
                // The adapter is built in any case but attached only while getActivity is
                // non-null, that is, while the fragment is still attached.
                adapter = new ChAdapterCollectVenue(getContext(), model);
                if (getActivity() != null)
                    listView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the 404 view is shown and the existing model and adapter are kept.
                ChCollectVenueFragment.super.show404View(mView);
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
     * 上拉加载更多
     */
    private void upLoadMore() {
        // There is no minimum row check before this: each pull advances the page, and onError
        // steps it back, so after page 1 a failed request for page 2 leaves currentPage at 1.
        currentPage++;
        RequestParams params = new RequestParams(ChUrlHelper.getCollectVenueUrl(currentPage));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 首次加载失败时没有可追加的列表
                if (model == null || adapter == null) {
                    return;
                }
                ChModelCollectVenue newModel = ChGsonUtil.jsonToBean(result, ChModelCollectVenue.class);
                List<ChModelCollectVenue.DataBean.RecordsBean> list = newModel.getData().getRecords();
                for (ChModelCollectVenue.DataBean.RecordsBean bean : list) {
                    model.getData().getRecords().add(bean);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                currentPage--;
            }

            @Override
            public void onFinished() {
                // Stops the load-more indicator on every outcome, including the early return in
                // onSuccess.
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });

    }
}
