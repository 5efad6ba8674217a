/*
 * Shows a list of text news items with an optional banner header; pulling down refreshes it and
 * loading more at the bottom extends it. setData loads the first page for the window from 0 to the
 * current time and rebuilds the adapter and banner. upLoadMore asks for the window from latestTime
 * to now and appends the results to consultModel's feed list, the list the adapter was built with.
 * consultModel, adapter and latestTime are shared by both paths, so load-more does nothing until a
 * first load has succeeded.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.adapter.ChAdapterLVConsult;
import viva.ch.model.ChModelBanner;
import viva.ch.model.ChModelConsult;
import viva.ch.model.ChModelToolBar;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChTimeUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChWidgetUtil;
import viva.ch.widget.ChMyToolBar;
import viva.ch.widget.homewidget.ChHomeBanner;

/**
 * 文字资讯
 */

public class ChConsultActivity extends ChBaseActivity implements View.OnClickListener {

    private LinearLayout linearLayout;
    private ListView listView;
    private RefreshLayout refreshLayout;
    /**
     * Bounds of the time window passed to getConsultUrl; latestTime is the upper end of the last
     * successful request and the lower end of the next load-more.
     */
    private String previousTime = "0";
    private String latestTime = "0";
    private ChModelConsult consultModel;
    private ChAdapterLVConsult adapter;
    private ChHomeBanner banner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setData();
    }

    /**
     * Resets the window to run from 0 to now, so a pull-to-refresh replaces the whole list instead
     * of merging into it.
     */
    private void setData() {
        previousTime = "0";
        latestTime = (ChTimeUtil.getSystemTimeStamp());
        ChUrlHelper.getConsultUrl(previousTime, latestTime);
        RequestParams params = new RequestParams(ChUrlHelper.getConsultUrl(previousTime, latestTime));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // A reply whose code is not 0, or that is not JSON, stops the spinner and
                    // keeps the current list.
                    if (!"0".equals(new JSONObject(s).getString("code"))) {
                        refreshLayout.finishRefresh();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLayout.finishRefresh();
                    return;
                }
                consultModel = ChGsonUtil.jsonToBean(s, ChModelConsult.class);
                adapter = new ChAdapterLVConsult(ChConsultActivity.this, R.layout.ch_item_lv_consult, consultModel.getData().getFeedlist());
                // Removes the previous banner header so repeated refreshes do not stack headers.
                if (banner != null) {
                    listView.removeHeaderView(banner);
                }
                if (consultModel.getData().getBanner().getItems().size() != 0) {
                    List<ChModelBanner> list = new ArrayList<>();
                    for (int i = 0; i < consultModel.getData().getBanner().getItems().size(); i++) {
                        ChModelBanner banner = new ChModelBanner();
                        banner.setImg(consultModel.getData().getBanner().getItems().get(i).getImg());
                        banner.setFileurl(consultModel.getData().getBanner().getItems().get(i).getFileurl());
                        list.add(banner);
                    }
                    banner = new ChHomeBanner(ChConsultActivity.this, consultModel.getData().getBanner().getItems(), 1);
                    // The header is added before setAdapter, which older ListView versions
                    // require.
                    listView.addHeaderView(banner);
                }
                // A new adapter is set on each successful refresh, built over the freshly parsed
                // feed list.
                listView.setAdapter(adapter);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Offsets the content 26dp from the top and inserts the toolbar titled 资讯 as the first child.
     * Pulling down reloads from scratch and reaching the bottom loads more.
     */
    private void initView() {
        setContentView(R.layout.ch_activity_consult);
        linearLayout = (LinearLayout) findViewById(R.id.consult_activity_ll);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, ChWidgetUtil.dip2px(this, 26), 0, 0);
        linearLayout.setLayoutParams(layoutParams);
        ChModelToolBar model = new ChModelToolBar();
        model.setTitle("资讯");
        model.setLeftIcon(R.drawable.ch_back);
        ChMyToolBar toolBar = new ChMyToolBar(this, model);
        linearLayout.addView(toolBar, 0);
        listView = (ListView) findViewById(R.id.consult_listview);
        refreshLayout = (RefreshLayout) findViewById(R.id.smartLayout);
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
    }

    private void upLoadMore() {
        // Before the first successful load there is no list to extend, so the load-more state ends
        // at once.
        if (consultModel == null || adapter == null) {
            refreshLayout.finishLoadmore();
            return;
        }
        // Captured as final so the success callback records the end of the window it actually
        // requested, not a later time.
        final String requestLatestTime = (ChTimeUtil.getSystemTimeStamp());
        RequestParams requestParams = new RequestParams(ChUrlHelper.getConsultUrl(latestTime, requestLatestTime));
        requestParams.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Only code "0" appends items; other codes just end the load-more state.
                    if ("0".equals(object.getString("code"))) {
                        // The window advances only on success. With latestTime at T1, a load at T2
                        // asks for T1 to T2 and then sets both times to T2; a failed load leaves
                        // T1, so the next attempt repeats the same window.
                        latestTime = requestLatestTime;
                        previousTime = latestTime;
                        ChModelConsult model = ChGsonUtil.jsonToBean(s, ChModelConsult.class);
                        // Appends to the list the adapter was built with, so notifyDataSetChanged
                        // shows the new rows after the existing ones.
                        for (ChModelConsult.DataBean.FeedlistBean feedlistBean : model.getData().getFeedlist()) {
                            consultModel.getData().getFeedlist().add(feedlistBean);
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network failure just ends the load-more state and leaves the window unchanged.
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The activity reads no extras, so the bundle is not attached to the intent.
     */
    public static void invoke(Context mContext, Bundle bundle) {
        Intent intent = new Intent(mContext, ChConsultActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }
}
