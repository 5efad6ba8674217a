/*
 * Builds the home tab: it inflates the layout, asks for location permission, shows an update
 * prompt when the stored user data flags one, and loads the first page of the home feed. setData
 * fetches page 1, parses it into a ChModelHome, and rebuilds the list adapter and the stack of
 * header widgets; creation, pull-to-refresh and the error view's retry button all trigger it.
 * upLoadMore appends later pages to the same records list the adapter shows, so model, adapter and
 * currentpage form shared state that load-more needs a successful first page to have set. Location
 * runs alongside through the application's ChLocationService, writes the converted coordinate into
 * the static mLatLng, then stops.
 */
package viva.ch.fragment.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.mob.tools.utils.DeviceHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.adapter.ChAdapterLVHome;
import viva.ch.app.VivaApplication;
import viva.ch.application.ChUserInfor;
import viva.ch.fragment.ChBaseFragment;
import viva.ch.fragment.appupdate.ChAppUpdateDialog;
import viva.ch.model.ChModelCampaignClassifySon;
import viva.ch.model.ChModelHome;
import viva.ch.service.ChLocationService;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChMapUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.homewidget.ChHomeBanner;
import viva.ch.widget.homewidget.ChHomeGVCampaign;
import viva.ch.widget.homewidget.ChHomeGradualPortfolio;
import viva.ch.widget.homewidget.ChHomeGridFunction;
import viva.ch.widget.homewidget.ChHomeNewCampaign;
import viva.ch.widget.homewidget.ChHomeRVConsult;
import viva.ch.widget.homewidget.ChHomeRVVenue;

/**
 * 首页碎片
 */

public class ChHomeFragment extends ChBaseFragment {
    /**
     * Root view, kept so the network callbacks can show or hide the 404 view on it.
     */
    private View mView;
    /**
     * Last parsed first-page response; upLoadMore appends into its rally records list, which is
     * the list the current adapter displays.
     */
    private ChModelHome model;
    /**
     * Number of the most recently requested page: setData resets it to 1, each load-more raises it
     * before requesting, and a failed load-more lowers it again.
     */
    private int currentpage = 1;

    private ListView firstpageListView;
    private ChAdapterLVHome adapter;
    private RefreshLayout refreshLayout;

    // 顶栏轮播
    private ChHomeBanner topBanner;
    // 功能区
    private ChHomeGridFunction funcationView;
    // 时光瀑布流
    private ChHomeGradualPortfolio portfolioView;
    // 专家咨询
    private ChHomeRVConsult consultView;
    // 活动背书
    private ChHomeGVCampaign campaignView;
    // 场馆推荐
    private ChHomeRVVenue venueView;
    // 发现新活动
    private ChHomeNewCampaign newCampaign;

    // 定位
    //声明LocationManager
    private LocationManager locationManager ;
    private String provider ;
    /**
     * Converted coordinate as "lat,lng", shared statically and left empty until a usable fix
     * arrives; for example a converted pair {31.2, 121.5} is stored as "31.2,121.5".
     */
    public static String mLatLng = "";

    public LocationClient mLocationClient = null;
    private ChLocationService locationService;
    private Location location;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        mView = inflater.inflate(R.layout.ch_fragment_home, container,
                false);
        // initView has to run first, since setData calls refreshLayout.autoRefresh and would fail
        // on a null refreshLayout.
        initView(mView);
        // 开启定位
        checkPostitonPermission();
        // Any exception while reading the upgrade info, such as a missing data object, is
        // swallowed so the feed still loads.
        try{
            checkIsAppUpdate();
        }catch (Throwable e){
        }
        setData();
        return mView;
    }

    /**
     * 检查更新信息
     */
    private void checkIsAppUpdate() {
        // A prompt appears only when the upgrade flag is set; type 0 gives an optional update,
        // type 1 a forced one, and any other type shows nothing.
        if (ChUserInfor.instance().getData().getUpgradeInfoVo().isIsUpd()) {
            switch (ChUserInfor.instance().getData().getUpgradeInfoVo().getType()) {
                // Optional update: the user can cancel the prompt or dismiss the download dialog
                // opened from it.
                case 0: {
                    new AlertDialog.Builder(getActivity()).setTitle("更新提示")
                            .setMessage(ChUserInfor.instance().getData().getUpgradeInfoVo().getMsg())
                            .setCancelable(true)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ChAppUpdateDialog appUpdate = new ChAppUpdateDialog(getActivity());
                                    appUpdate.myDialog.setCancelable(true);
                                    appUpdate.myDialog.show();
                                }
                            })
                            .create().show();
                    break;
                }
                // Forced update: no cancel button, and neither the prompt nor the download dialog
                // can be dismissed with back.
                case 1: {
                    new AlertDialog.Builder(getActivity()).setTitle("更新提示")
                            .setMessage(ChUserInfor.instance().getData().getUpgradeInfoVo().getMsg())
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ChAppUpdateDialog appUpdate = new ChAppUpdateDialog(getActivity());
                                    appUpdate.myDialog.setCancelable(false);
                                    appUpdate.myDialog.show();
                                }
                            })
                            .create().show();
                    break;
                }
            }

        }

    }

    /**
     * 初始化视图
     */
    private void initView(View view) {
        // ListView 对象
        firstpageListView = (ListView) view
                .findViewById(R.id.firstpage_listview);

        // 刷新视图
        refreshLayout = (RefreshLayout) view.findViewById(R.id.smartLayout);
        // Pull-down reloads page 1 and rebuilds every header.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 下拉
                setData();

            }
        });
        // Pull-up asks for the next page of rally records.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 上拉

                upLoadMore();

            }
        });
        // 404 视图点击重新加载
        view.findViewById(R.id.discover_net_error_flush_text)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry from the 404 view runs the same full reload as a pull-down.
                        setData();
                    }
                });
    }


    /**
     * 首次加载及下拉刷新调用
     * <p>
     * 网络请求获取数据
     */
    private void setData() {
        // Reset so the next load-more asks for page 2 of the fresh list.
        currentpage = 1;
        // Shows the refresh header; onFinished closes it on both success and error.
        refreshLayout.autoRefresh();
        // Requests HOME_PAGER_URL with "?currentPage=1" followed by the common parameters.
        RequestParams params = new RequestParams(ChUrlHelper.HOME_PAGER_URL
                + "?currentPage=" + currentpage
                + ChUrlHelper.getUrlCommonParamter());
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                model = ChGsonUtil.jsonToBean(result,
                        ChModelHome.class);

                // When every section comes back empty, the response counts as a failure: the 404
                // view is shown and the method returns, leaving the previous adapter and headers
                // in place.
                if ((model.getData().getFuncAreaLinkList() == null || model.getData().getFuncAreaLinkList().size() < 1)
                        && (model.getData().getHotHallList() == null || model.getData().getHotHallList().size() < 1)
                        && model.getData().getHotRallyList().size() < 1
                        && (model.getData().getMidBanner() == null || model.getData().getMidBanner().getItems().size() < 1)
                        && (model.getData().getRandomArticleList() == null || model.getData().getRandomArticleList().size() < 1)
                        && (model.getData().getRandomRallyList() == null || model.getData().getRandomRallyList().getRecords().size() < 1)
                        && model.getData().getRallyList().getRecords().size() < 1) {
                    show404View(mView);
                    return;
                }

                hide404View(mView);

                // A non-null topBanner means an earlier load already added headers; they are
                // removed first so a refresh does not stack duplicates. A section skipped earlier
                // is still null or no longer attached, and removing it just does nothing.
                if (topBanner != null) {
                    firstpageListView.removeHeaderView(topBanner);
                    firstpageListView.removeHeaderView(funcationView);
                    firstpageListView.removeHeaderView(portfolioView);
                    firstpageListView.removeHeaderView(consultView);
                    firstpageListView.removeHeaderView(campaignView);
                    firstpageListView.removeHeaderView(venueView);
                    firstpageListView.removeHeaderView(newCampaign);
                }
                // A new adapter over the new model's records, so pages appended by earlier
                // load-mores are dropped on refresh.
                adapter = new ChAdapterLVHome(getActivity(),
                        R.layout.ch_item_lv_home, model.getData()
                        .getRallyList().getRecords());
                firstpageListView.setAdapter(adapter);
                // 轮播
                topBanner = new ChHomeBanner(getActivity(), model
                        .getData().getTopBanner().getItems(), 0);
                firstpageListView.addHeaderView(topBanner);
                // 功能区
                if (model.getData().getFuncAreaLinkList() != null && model.getData().getFuncAreaLinkList().size() > 0) {
                    funcationView = new ChHomeGridFunction(
                            getActivity(), model.getData().getFuncAreaLinkList());
                    firstpageListView.addHeaderView(funcationView);
                } else {
                    // With no links, the function grid is still added through the no-data
                    // constructor, so that slot never disappears.
                    funcationView = new ChHomeGridFunction(
                            getActivity());
                    firstpageListView.addHeaderView(funcationView);
                }
                // 时光瀑布流
                if (model.getData().getRandomArticleList() != null && model.getData().getRandomArticleList().size() > 0) {
                    // The server's current timestamp is passed along with the articles.
                    portfolioView = new ChHomeGradualPortfolio(
                            getActivity(), model.getData()
                            .getRandomArticleList(), model.getData()
                            .getCurrentTimestamp());
                    firstpageListView.addHeaderView(portfolioView);
                }
                // 专家咨询
                if (model.getData().getMidBanner() != null && model.getData().getMidBanner().getItems().size() > 0) {
                    consultView = new ChHomeRVConsult(getActivity(), model
                            .getData().getMidBanner().getItems());
                    firstpageListView.addHeaderView(consultView);
                }
                // 活动背书
                if (model.getData().getRandomRallyList() != null && model.getData().getRandomRallyList().getRecords().size() > 0) {
                    campaignView = new ChHomeGVCampaign(getActivity(),
                            model.getData().getRandomRallyList()
                                    .getRecords());
                    firstpageListView.addHeaderView(campaignView);
                }
                if (model.getData().getHotHallList() != null && model.getData().getHotHallList().size() > 0) {
                    // 场馆推荐
                    venueView = new ChHomeRVVenue(getActivity(),
                            model.getData().getHotHallList());
                    firstpageListView.addHeaderView(venueView);
                }
                // 发现新活动
                newCampaign = new ChHomeNewCampaign(getActivity());
                firstpageListView.addHeaderView(newCampaign);

            }

            // A failed request shows the 404 view; onFinished still closes the refresh header.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 显示 404 视图
                show404View(mView);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 上拉加载更多
     */
    private void upLoadMore() {
        // Nothing to append to until a first page has loaded, so the load-more indicator is closed
        // at once.
        if (model == null || adapter == null) {
            refreshLayout.finishLoadmore();
            return;
        }
        // Incremented before the request: after a fresh setData the first load-more requests page
        // 2, the next page 3.
        currentpage++;
        // The page number is appended directly to CAMPAIGN_CLASSIFY_SON.
        RequestParams params = new RequestParams(
                ChUrlHelper.CAMPAIGN_CLASSIFY_SON + currentpage);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // Only a "code" of "0" appends records; any other code leaves the list as it
                    // was, while currentpage stays raised.
                    if ("0".equals(resultObject.getString("code"))) {
                        ChModelCampaignClassifySon modelCommonListPage = ChGsonUtil
                                .jsonToBean(result, ChModelCampaignClassifySon.class);
                        if (modelCommonListPage.getData().getRecords().size() > 0) {
                            // Records go into the model's list, which is the adapter's list, so
                            // notifyDataSetChanged is enough to show them.
                            for (ChModelHome.DataBean.RallyListBean.RecordsBeanX records : modelCommonListPage
                                    .getData().getRecords()) {
                                model.getData().getRallyList().getRecords().add(records);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the load-more indicator even after a parse error; onFinished closes
                    // it as well.
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls the page back so the next pull-up retries the same page.
                currentpage--;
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

    /**
     * When neither fine nor coarse location is granted, fine location is requested with code 1 and
     * the answer arrives in onRequestPermissionsResult; otherwise location starts at once.
     */
    private void checkPostitonPermission() {

        //获取定位服务
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        provider = "gps";
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used, so the result is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            getLatLot();
        }


    }

    private void getLatLot() {
        // Uses the service held by the application instance: the listener is registered, default
        // options applied, then the service is started.
        locationService = ((VivaApplication) DeviceHelper.getApplication()).locationService;
        //注册监听
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
    }

    /**
     * A single listener instance is used for register and unregister, so the same reference must
     * be passed to both.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes and fixes with a server, network or criteria error type are ignored, and
            // the listener stays registered until a usable fix arrives.
            if (ChLocationService.isUsableFix(location)) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                // Element 0 is latitude and element 1 longitude in the pair that makes up mLatLng.
                double[] latLng = ChMapUtil.bd09_To_Gcj02(lat, lon);
                mLatLng = latLng[0] + "," + latLng[1];

                // 定位成功后停止定位
                locationService.unregisterListener(mListener);
                locationService.stop();

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationService stays null if getLatLot never ran, such as after a denied permission;
        // otherwise the listener is removed so it cannot fire after the fragment is destroyed.
        if (locationService != null) {
            locationService.unregisterListener(mListener);
            locationService.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in checkPostitonPermission.
        if(requestCode == 1){

            // Only the first entry is checked: a granted fine-location permission starts location,
            // anything else shows the denial toast.
            if(permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(android.Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getLatLot();
            }else{
                Toast.makeText(getActivity(),"获取位置权限被拒绝",Toast.LENGTH_LONG).show();
            }

        }
    }

}
