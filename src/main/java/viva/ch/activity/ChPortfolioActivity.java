/*
 * Lists entries from getPortfolioListUrl through ChAdapterLVPortfolio, with pull-to-refresh and
 * load-more. setData resets the ot and nt cursors to "0", fetches the first page, builds a new
 * adapter on modelPortfolioList and stores the page's newest and oldest timestamps. upLoadMore
 * sends both cursors, adds the next page's rows to modelPortfolioList, notifies the adapter and
 * moves ot back. Tapping a row opens RecordSetActivity for that entry's id.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.adapter.ChAdapterLVPortfolio;
import viva.ch.model.ChModelToolBar;
import viva.ch.model.ModelPortfolioList;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyToolBar;

public class ChPortfolioActivity extends ChBaseActivity implements AdapterView.OnItemClickListener
{

    private RelativeLayout relativeLayout;
    private ListView listView;
    private ChAdapterLVPortfolio adapter;
    /**
     * Shared by setData, upLoadMore and onItemClick; it is null until the first successful parse.
     */
    ModelPortfolioList modelPortfolioList;

    private RefreshLayout refreshLayout;
    /**
     * Cursors are kept as strings for getPortfolioListUrl; "0" for both asks for the first page.
     */
    private String ot = "0";
    private String nt = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // initView calls setContentView itself, so it has to run before setData touches the list
        // or the refresh layout.
        initView();
        setData();
    }

    private void initView()
    {
        setContentView(R.layout.ch_activity_portfolio);
        relativeLayout = findViewById(R.id.portfolio_ll);
        ChModelToolBar toolBar = new ChModelToolBar();
        toolBar.setLeftIcon(R.drawable.ch_back);
        toolBar.setTitle("集创");
        relativeLayout.addView(new ChMyToolBar(this, toolBar), 0);
        listView = findViewById(R.id.portfolio_LV);
        listView.setOnItemClickListener(this);
        refreshLayout = findViewById(R.id.smartLayout);//智能刷新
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
        findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });
        // The error view starts hidden and only shows on an empty first page or a failed
        // first-page request.
        hide404View(this);

    }

    private void setData() {
        // Resetting the cursors makes every refresh or retry start again from the first page
        // instead of continuing from the old ot.
        ot = "0";
        nt = "0";
        RequestParams requestParams = new RequestParams(ChUrlHelper.getPortfolioListUrl(ot,nt));
        requestParams.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                modelPortfolioList = ChGsonUtil.jsonToBean(result, ModelPortfolioList.class);
                // A null parse leaves the list, the cursors and the error view as they were.
                if (modelPortfolioList != null) {
                    if (modelPortfolioList.getData().getFeedlist().size() < 1) {
                        show404View(ChPortfolioActivity.this);
                        return;
                    } else {
                        hide404View(ChPortfolioActivity.this);
                    }
                // A new adapter is built on the freshly parsed model, so rows added by earlier
                // load-mores are no longer shown.
                adapter = new ChAdapterLVPortfolio(ChPortfolioActivity.this,R.layout.ch_item_lv_portfolio,modelPortfolioList);
                listView.setAdapter(adapter);

                // The cursors are updated only after a non-empty page; an empty one returns before
                // reaching here, leaving both at "0".
                nt = String.valueOf(modelPortfolioList.getData().getNewTimestamp());
                ot = String.valueOf(modelPortfolioList.getData().getOldTimestamp());
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed first-page request shows the error view, whose retry text calls
                // setData.
                show404View(ChPortfolioActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh indicator always stops.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Sends the current ot and nt, then appends the results to modelPortfolioList, notifies the
     * adapter and moves ot to the oldest row received.
     */
    private void upLoadMore() {
        // Unlike the first-page request, this sends the stored ot and nt instead of resetting
        // them.
        RequestParams requestParams = new RequestParams(ChUrlHelper.getPortfolioListUrl(ot,nt));
        requestParams.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ModelPortfolioList upLoadModel = ChGsonUtil.jsonToBean(result, ModelPortfolioList.class);
                // The page is used only once setData has produced both a model and an adapter.
                if (upLoadModel != null && modelPortfolioList != null && adapter != null) {
                    for (ModelPortfolioList.DataBean.FeedlistBean feedlistBean : upLoadModel.getData().getFeedlist()) {
                        modelPortfolioList.getData().getFeedlist().add(feedlistBean);
                    }
                    adapter.notifyDataSetChanged();
                    // nt stays the newest held; an empty page leaves ot as it was.
                    if (upLoadModel.getData().getFeedlist().size() > 0) {
                        ot = String.valueOf(upLoadModel.getData().getOldTimestamp());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                refreshLayout.finishLoadmore();
            }
        });
    }

    public static void invoke(Context context)
    {
        context.startActivity(new Intent(context, ChPortfolioActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click position indexes modelPortfolioList's feed list, and the entry's id is passed
        // as a string with 20 and false.
        RecordSetActivity.invoke(ChPortfolioActivity.this,
                String.valueOf(modelPortfolioList.getData().getFeedlist().get(i).getId()),20,false);
    }
}
