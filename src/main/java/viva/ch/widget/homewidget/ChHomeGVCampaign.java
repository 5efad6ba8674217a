/*
 * Shows recommended campaigns in a two-column grid, starting from the list given to the
 * constructor. Tapping the refresh row fetches the next page over HTTP with xUtils, replaces the
 * grid adapter with the returned records, and moves on to the following page. A failed request
 * shows a toast and keeps the current page number.
 */
package viva.ch.widget.homewidget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.model.ChModelHome;
import viva.ch.model.ChModelHomeRandomRally;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyGridView;

/**
 * 首页推荐活动
 */
public class ChHomeGVCampaign extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private ChAdapterHomeCampagin adapter;
    private ChMyGridView gridView;
    private List<ChModelHome.DataBean.RandomRallyListBean.RecordsBean> mData;
    private LinearLayout refresh;
    private int[] to = { R.id.first_grid_five_img, R.id.first_grid_five_txt,
            R.id.first_grid_txt_five_date };

    /**
     * Page number for the next refresh request; it starts at 2 and rises by one after each
     * successful response.
     */
    private int currentPage = 2;
    public ChHomeGVCampaign(Context context, List<ChModelHome.DataBean.RandomRallyListBean.RecordsBean> list){
        super(context);
        mContext = context;
        mData = list;
        initView();
        setData();
    }

    private void setData() {
        adapter = new ChAdapterHomeCampagin(mContext, mData, R.layout.ch_item_gv_home_five);
        gridView.setAdapter(adapter);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ch_home_grid_five, this);
        gridView = (ChMyGridView) view.findViewById(R.id.first_gridview_five);
        refresh = (LinearLayout) view.findViewById(R.id.home_hot_rally_refresh);
        refresh.setOnClickListener(this);

        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int displayWidth = mWindowManager.getDefaultDisplay().getWidth();

        // Each column is half of what is left after 150 px is taken from the screen width; a 1080
        // px screen gives (1080 - 150) / 2 = 465.
        int columnWidth = (displayWidth - 150) / 2;

        gridView.setColumnWidth(columnWidth);
    }

    @Override
    public void onClick(View view) {
        // The page number is appended directly to the refresh URL.
        RequestParams params = new RequestParams(ChUrlHelper.HOME_RANDOM_RALLY_REFRESH+currentPage);
        Log.i("aaa", "首页推荐活动刷新=="+ChUrlHelper.HOME_RANDOM_RALLY_REFRESH+currentPage);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("randomRally", "首页活动推荐刷新成功");
                ChModelHomeRandomRally beanRR = ChGsonUtil.jsonToBean(result, ChModelHomeRandomRally.class);
                // If parsing yields null, the grid keeps its old adapter, but currentPage still
                // advances below.
                if (beanRR != null) {
                    adapter = new ChAdapterHomeCampagin(mContext, beanRR.getData().getRecords(), R.layout.ch_item_gv_home_five);
                    gridView.setAdapter(adapter);
                }
                currentPage++;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The page counter is not changed on error, so the next tap requests the same
                // page.
                Toast.makeText(mContext, "暂无网络，请稍后重试", Toast.LENGTH_SHORT).show();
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
