/*
 * Shows the user's position and nearby venues and campaigns as markers on a Baidu map, with an
 * optional keyword search. Startup, the locate button and every search go through checkPermission,
 * which, once permission is held, registers mListener and starts the shared location service. The
 * first usable fix stops the service, stores a converted coordinate string in mLatLng, draws the
 * user's marker and fetches the hall and rally lists, whose coordinates are converted back before
 * drawing. mLatLng, mySearchAim, partVenuCampaignTypt and the static IS_MAP_SEARCH carry state
 * between these steps and choose between the list and search endpoints.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.map.ChMapBottomDialogFragment;
import viva.ch.model.ChModelMapList;
import viva.ch.service.ChLocationService;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChMapUtil;
import viva.ch.util.ChUrlHelper;

public class ChMapActivity extends ChBaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView goSearch;
    private RelativeLayout getMore;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private String provider;
    // 当前 经度
    public float mLng;
    // 当前 纬度
    public float mLat;
    private Location location;
    /**
     * Static, so its value outlives this activity and is visible to other classes; onCreate resets
     * it to false and a search sets it true. It selects the endpoint in showDialogFragment and is
     * passed to the dialog as isMapSearch.
     */
    public static Boolean IS_MAP_SEARCH = true;

    private LocationManager locationManager;
    private ChLocationService locationService;
    private ImageView fixPosition;
    private boolean isFixPosition = false;
    private EditText searchEditText;
    /**
     * Keyword from the search field or from the search screen's result; null until a search, and
     * passed to the dialog as aim.
     */
    private String mySearchAim;
    /**
     * 0 makes showPartVenueCampaign fetch the plain list; only onActivityResult sets it to 1,
     * which switches that fetch to the search endpoint.
     */
    private int partVenuCampaignTypt = 0;
    /**
     * Converted position as "lat,lng", written by onReceiveLocation; null until the first fix, and
     * sent with every list, search and dialog request.
     */
    private String mLatLng;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views and mBaiduMap must exist before checkPermission, because a location fix draws
        // on the map.
        initView();
        // Reset because the static flag may still be true from an earlier instance.
        IS_MAP_SEARCH = false;
        isFixPosition = false;
        checkPermission();

    }

    private void initView() {
        //加载布局
        setContentView(R.layout.ch_activity_map);
        back = (ImageView) findViewById(R.id.map_search_back);
        goSearch = (TextView)findViewById(R.id.map_search_gosearch_textview);
        getMore = (RelativeLayout) findViewById(R.id.map_search_getmore);
        fixPosition = (ImageView) findViewById(R.id.map_fixposition);
        mMapView = (MapView) findViewById(R.id.bmapView);
        searchEditText = (EditText) findViewById(R.id.map_search_gosearch_edittext);
        mBaiduMap = mMapView.getMap();
        back.setOnClickListener(this);
        goSearch.setOnClickListener(this);
        getMore.setOnClickListener(this);
        fixPosition.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false lets the
                // default editor action handling run as well.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    IS_MAP_SEARCH = true;
                    mySearchAim = searchEditText.getText().toString();
                    searchMap();
                }
                return false;
            }

        });
    }

    /**
     * Starts the map without a from extra, so getLatLot uses the default location option.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChMapActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_search_back:
                ChMapActivity.this.finish();
                break;

            case R.id.map_search_gosearch_textview:
                ChSearchActivity.invokeForMap(this);
                break;

            case R.id.map_search_getmore:
                showDialogFragment();
                break;
            case R.id.map_fixposition:
                // Re-running the permission check locates again, which redraws the user's marker,
                // re-centres the map and refetches the markers.
                isFixPosition = true;
                checkPermission();
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the same list or search data the current mode uses and shows the bottom dialog only
     * when at least one of the two lists has entries. The arguments bundle holds the values as
     * they were at tap time.
     */
    private void showDialogFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ChMapBottomDialogFragment ChMapDialogFragment = new ChMapBottomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("aim" , mySearchAim);
        bundle.putString("latlng" , mLatLng);
        bundle.putBoolean("isMapSearch" , IS_MAP_SEARCH);

        ChMapDialogFragment.setArguments(bundle);
        String url;
        if(IS_MAP_SEARCH){
            url = ChUrlHelper.getMapSearchUrl(mLatLng,mySearchAim);
        }else{
            url = ChUrlHelper.getMapListUrl(mLatLng);
        }
        RequestParams params = new RequestParams(url);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString turns a numeric 0 into "0"; any other code shows nothing, and
                        // a reply that is not a JSON object throws into the catch.
                        String code = jsonObject.getString("code");
                        if (code.equals("0")) {
                            ChModelMapList mapList = ChGsonUtil.jsonToBean(result, ChModelMapList.class);
                            // When both lists are empty there is nothing to show, so a toast takes
                            // the dialog's place.
                            if (mapList.getData().getHallList().size() < 1 && mapList.getData().getRallyList().size() < 1) {
                                Toast.makeText(ChMapActivity.this, "未搜索到内容，请重新搜索", Toast.LENGTH_LONG).show();
                            } else {
                                ChMapDialogFragment.show(fm, "ch_map_dialog");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }


            });
        }

    /**
     * The from extra picks the option set: 0, also when the extra is absent, uses the default
     * client option, 1 uses getOption, and any other value keeps whatever option the service
     * already had.
     */
    private void getLatLot() {
        locationService = ((VivaApplication) getApplication()).locationService;
        locationService.registerListener(mListener);
        int from = getIntent().getIntExtra("from", 0);
        if(from == 0){
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        }else if(from == 1){
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();
    }


    private void checkPermission() {
        // 获取地理服务
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // 获取服务提供器
        provider = LocationManager.GPS_PROVIDER;
        int RequestCode = 1;
        // Permission is requested only when both fine and coarse location are denied, so coarse
        // alone is enough to proceed; the request asks for fine location only, under code 1.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, RequestCode);
        } else {
            getLatLot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1){
            // Only the first result is checked, and it must be the fine-location grant; a denial
            // or an empty result, as when the request is interrupted, closes the screen.
            if(grantResults.length > 0 && permissions[0].equals(android.Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getLatLot();
            }else{
                Toast.makeText(this,"获取位置权限被拒绝",Toast.LENGTH_LONG).show();
                ChMapActivity.this.finish();
            }
        }
    }

    public LocationClient mLocationClient = null;

    /**
     * Handles one usable fix per start: it unregisters itself and stops the service before
     * drawing, so later fixes do not redraw until checkPermission runs again.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
    @Override
    public void onReceiveLocation(BDLocation location) {
        //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果

        // 无定位结果或服务端定位失败时不处理
        if (!ChLocationService.isUsableFix(location)) {
            return;
        }

        double latitude = location.getLatitude();    //获取纬度信息
        double longitude = location.getLongitude();    //获取经度信息

        // Requests to the server get the converted value, and the code treats index 0 as latitude
        // and 1 as longitude, giving a string such as 39.91,116.40.
        double[] doubles = ChMapUtil.bd09_To_Gcj02(latitude, longitude);
        mLatLng = doubles[0] + "," + doubles[1];

        // Clearing first removes the previous position and all markers before the new set is
        // drawn.
        mBaiduMap.clear();
        locationService.unregisterListener(mListener);
        locationService.stop();
        // The unconverted coordinates are drawn, and the float cast rounds them: for a longitude
        // between 64 and 128 the float step is 2^-17, about 7.6e-6 degrees, under one metre.
        showPosition((float)latitude,(float)longitude);
        showPartVenueCampaign();
    }
    };

    private void showPartVenueCampaign() {
        RequestParams params;
        if (partVenuCampaignTypt == 0) {
            params = new RequestParams(ChUrlHelper.getMapListUrl(mLatLng));
        } else {
            params = new RequestParams(ChUrlHelper.getMapSearchUrl(mLatLng, mySearchAim));
        }

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A failed parse or missing data silently ends the update; when both lists are
                // empty a toast is shown and no markers are drawn.
                ChModelMapList mapList = ChGsonUtil.jsonToBean(result, ChModelMapList.class);
                if (mapList == null || mapList.getData() == null) {
                    return;
                }
                if (mapList.getData().getRallyList().size() < 1 && mapList.getData().getHallList().size() < 1) {
                    Toast.makeText(ChMapActivity.this,"暂无数据，请重新搜索",Toast.LENGTH_LONG).show();
                    return;
                }
                List<ChModelMapList.DataBean.HallListBean> hallList = mapList.getData().getHallList();
                List<ChModelMapList.DataBean.RallyListBean> rallyList = mapList.getData().getRallyList();

                for (int k = 0; k < rallyList.size(); k++) {

                    // Coordinates arrive as strings and are converted back before drawing; rallies
                    // get type 2, the campaign icon. A non-numeric string makes valueOf throw.
                    double[] doubles = ChMapUtil.Gcj02_To_Bd09(
                            Double.valueOf(rallyList.get(k).getLatitude()),
                            Double.valueOf(rallyList.get(k).getLongitude()));
                    addMapOverLay((float) doubles[0], (float) doubles[1], 2);
                }
                for (int j = 0; j < hallList.size(); j++) {

                    // Hall coordinates are parsed as float, so they are rounded before conversion,
                    // unlike rally coordinates; halls get type 1, the venue icon.
                    double[] doubles = ChMapUtil.Gcj02_To_Bd09(
                            Float.valueOf(hallList.get(j).getLatitude()),
                            Float.valueOf(hallList.get(j).getLongitude()));

                    addMapOverLay((float) doubles[0], (float) doubles[1], 1);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Draws one marker with the icon chosen by type: 0 for the user's position, 1 for a venue, any
     * other value for a campaign. The returned status centres on that point at zoom 18; only
     * showPosition uses it.
     */
    private MapStatus addMapOverLay(float latitude, float longitude, int type) {
        LatLng latLng = new LatLng(latitude, longitude);
        // 描述地图状态将要发生的变化
        MapStatus mapStatus = new MapStatus.Builder().target(latLng)
                .zoom(18).build();
        mBaiduMap.setMyLocationEnabled(true);
        BitmapDescriptor bitmapDescriptor = null;
        if (type == 0) {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.sdk_default_icon_passenger);
        } else if (type == 1) {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.map_venue_icon);
        } else {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.map_campaign_icon);
        }
        MarkerOptions option = new MarkerOptions().icon(bitmapDescriptor)
                .position(latLng);
        // 在地图上添加标记
        mBaiduMap.addOverlay(option);
        return mapStatus;
    }

    private void showPosition( float latitude, float longitude) {

        // 构建 MapStatusUpdate对象，用于改变地图状态
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(addMapOverLay(latitude,longitude, 0));
        // 改变地图状态
        mBaiduMap.setMapStatus(mapStatusUpdate);
        // Centring is applied first and the zoom afterwards, so the map ends centred on the user
        // at zoom 16, not 18.
        MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.setMapStatus(zoomUpdate);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MapView must receive the activity's resume, pause and destroy calls to manage its
        // rendering.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // locationService stays null when permission was never granted, since only getLatLot
        // assigns it.
        if (locationService != null) {
            locationService.unregisterListener(mListener);
            locationService.stop();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only request code 2 is handled, and the result code is not checked; a missing intent or
        // extras makes the lookup throw, and the result is then ignored, as it is for an empty
        // aim.
        switch(requestCode){
            case 2:
                    String aim;
                    try{
                        Bundle bundle = data.getExtras();
                        aim = bundle.getString("aim");
                    }catch (Exception e) {
                        break;
                    }
                    if(aim.equals("")){
                        break;
                    }
                    mySearchAim = aim;
                    IS_MAP_SEARCH = true;
                    // The tap-to-search text is swapped for the edit field showing the term, and
                    // setting partVenuCampaignTypt to 1 makes the next marker fetch use the search
                    // endpoint.
                    goSearch.setVisibility(View.GONE);
                    searchEditText.setText(mySearchAim);
                    searchEditText.setVisibility(View.VISIBLE);
                    partVenuCampaignTypt = 1;
                    searchMap();
                    break;
        }
    }
    /**
     * Clears the markers and runs the full permission and locate flow again, so the marker fetch
     * for a search starts only after a fresh fix.
     */
    private void searchMap(){
        mBaiduMap.clear();
        checkPermission();
    }


}
