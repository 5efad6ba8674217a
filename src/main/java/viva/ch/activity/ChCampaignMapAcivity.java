/*
 * Shows one campaign or venue location as a marker on a map and, after a single device location
 * fix, asks the server for the distance to it and shows that distance. onCreate reads the extras
 * and converts the target from GCJ-02 to BD-09, then builds the views and centres the map, then
 * checks location permission. Once permission is granted, getLatLot starts the shared location
 * service with the one-shot listener. The listener converts its fix back to GCJ-02 and passes it
 * to getDistance. A zero in mLat or mLng marks a target without coordinates, and the marker, the
 * re-centre button and the distance text all check for it.
 */
package viva.ch.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;

import java.math.BigDecimal;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.map.ChMapChoseDialog;
import viva.ch.model.ChModelCampaignDetail;
import viva.ch.model.ChModelVenueDetail;
import viva.ch.service.ChLocationService;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChMapUtil;
import viva.ch.util.ChUrlHelper;

/**
 * 活动地图
 */

public class ChCampaignMapAcivity extends ChBaseActivity implements View.OnClickListener {

    private MapView mMapView;
    private BaiduMap mBaiduMap = null;
    private ChLocationService locationService;
    private ImageView backIV, fixPositionIV;
    private Button navigationBT;
    /**
     * Target coordinates in BD-09 as drawn on the map; both stay 0 when either the lat or lng
     * extra is empty, and every later check treats that as no target.
     */
    private float mLat = 0;
    private float mLng = 0;
    public LocationClient mLocationClient = null;
    private LocationManager locationManager;
    private Location location;
    private String provider;
    private TextView distanceTV;
    private TextView titleTV;
    private ImageView mapImgIV;
    private double nLat;
    private double nLng;
    /**
     * Distance endpoint taken from the url extra; getDistance appends the device position to it.
     */
    private String distanceUrl;
    private String mTitle, mImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        checkPermission();
    }

    /**
     * The bundle and each of the lat and lng strings must be present, because equals is called on
     * them. The target is converted only when both strings are non-empty, and both must then parse
     * as numbers.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        String lat = bundle.getString("lat");
        String lng = bundle.getString("lng");
        String title = bundle.getString("title");
        distanceUrl = bundle.getString("url");
        String img = bundle.getString("img");
        if (!lat.equals("") && !lng.equals("")) {
            double[] doubles = ChMapUtil.Gcj02_To_Bd09(Double.valueOf(lat), Double.valueOf(lng));
            mLat = (float) doubles[0];
            mLng = (float) doubles[1];
        }

        mTitle = title;
        mImg = img;

    }

    @Override
    protected void onDestroy() {
        // locationService is assigned only in getLatLot, so it is null when permission was never
        // granted and there is no listener to remove.
        if (locationService != null) {
            locationService.unregisterListener(mListener);
            locationService.stop();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Must run after initData, because the title, the image and the target coordinates shown here
     * come from it.
     */
    private void initView() {
        setContentView(R.layout.ch_activity_campaign_map);
        titleTV = (TextView) findViewById(R.id.map_title);
        distanceTV = (TextView) findViewById(R.id.map_distance);
        mapImgIV = (ImageView) findViewById(R.id.map_img);
        navigationBT = (Button) findViewById(R.id.map_navigation);
        // Glide loads the img extra into the header image and shows default_img if the load fails.
        Glide.with(this).load(mImg).error(R.drawable.default_img).into(mapImgIV);
        titleTV.setText(mTitle);

        navigationBT.setOnClickListener(this);
        backIV = (ImageView) findViewById(R.id.map_back);
        fixPositionIV = (ImageView) findViewById(R.id.map_fix_position);
        backIV.setOnClickListener(this);
        fixPositionIV.setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // The marker and camera move happen only for a non-zero target.
        if (mLng != 0 && mLat != 0) {
            showPosition(mLat, mLng);
        } else {
            MapStatus build = new MapStatus.Builder()
                    .zoom(20)
                    .build();
        }
    }

    /**
     * Clears all overlays before adding the campaign marker, so repeated calls from the re-centre
     * button leave one marker, then moves the camera to the target at zoom 16.
     */
    private void showPosition(float Lat, float lng) {
        LatLng ll = new LatLng(Lat, lng);
        MapStatus build = new MapStatus.Builder()
                .target(ll)
                .zoom(16)
                .build();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.clear();
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.map_campaign_icon);
        MarkerOptions option = new MarkerOptions()
                .icon(mCurrentMarker)
                .position(ll);
        mBaiduMap.addOverlay(option);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(build);
        mBaiduMap.setMapStatus(mapStatusUpdate);
    }


    /**
     * Callers must pass a bundle with the lat, lng, title, url and img strings that initData
     * reads; it may also carry the int from that getLatLot reads.
     */
    public static void invoke(Context mContext, Bundle bundle) {
        Intent intent = new Intent(mContext, ChCampaignMapAcivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.map_navigation) {
            ChMapChoseDialog choseDialog = new ChMapChoseDialog(ChCampaignMapAcivity.this, mLat, mLng, mTitle);

        } else if (i == R.id.map_back) {
            finish();
        } else if (i == R.id.map_fix_position && mLat != 0 && mLng != 0) {
            showPosition(mLat, mLng);
        }
    }


    /**
     * This is a one-shot listener. After the first fix that is not a server, network or criteria
     * error it unregisters and stops the service, so the distance is requested once. The BD-09 fix
     * is converted back to GCJ-02 for the server.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // isUsableFix filters out failed fixes; until one passes, the listener stays
            // registered and the service keeps running.
            if (ChLocationService.isUsableFix(location)) {
                double j = location.getLatitude();
                double h = location.getLongitude();
                locationService.unregisterListener(mListener); //注销掉监听
                locationService.stop(); //停止定位服务
                double[] newm = ChMapUtil.bd09_To_Gcj02(j, h);
                // Rounds each coordinate half up to six decimals before building the "lat,lng"
                // string, e.g. 39.12345678 becomes 39.123457.
                BigDecimal bdLat = new BigDecimal(newm[0]);
                BigDecimal b = bdLat.setScale(6, BigDecimal.ROUND_HALF_UP);
                BigDecimal bdLng = new BigDecimal(newm[1]);
                BigDecimal c = bdLng.setScale(6, BigDecimal.ROUND_HALF_UP);
                String latlng = b.doubleValue() + "," + c.doubleValue();
                getDistance(latlng);
            }
        }
    };

    /**
     * Asks only for fine location, and only when neither fine nor coarse location is granted; if
     * either is already granted it goes straight to getLatLot. Request code 1 is the one
     * onRequestPermissionsResult matches.
     */
    private void checkPermission() {
        // Get the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        provider = LocationManager.GPS_PROVIDER;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            getLatLot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty permissions array means the request was interrupted, so nothing happens and
            // no distance is fetched.
            if (permissions.length < 1) {
                return;
            }
            if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLatLot();
            } else {
                Toast.makeText(this, "权限被拒绝，无法获取场馆距离", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Takes the application-wide location service and registers the listener before starting it.
     * The from extra picks the option: 0 (also the default) uses the default client option, 1 uses
     * getOption, and any other value sets no option here.
     */
    private void getLatLot() {
        locationService = ((VivaApplication) getApplication()).locationService;
        //注册监听
        locationService.registerListener(mListener);
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();
    }

    private void getDistance(String latlng) {
        // The device position is appended after an & as the latlng query parameter, and the
        // request carries the app User-Agent.
        final RequestParams requestParams = new RequestParams(distanceUrl + "&latlng=" + latlng);
        requestParams.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // First reads the reply as a campaign (data.rally.distance). Any exception there,
                // such as a missing rally or a non-numeric distance, falls back to reading it as a
                // venue (data.hall.distance); exceptions thrown in that fallback are not caught
                // inside this method.
                try {
                    ChModelCampaignDetail model = ChGsonUtil.jsonToBean(s, ChModelCampaignDetail.class);
                    int distance = Integer.valueOf(model.getData().getRally().getDistance());
                    // Distances are in metres and show as kilometres above 999: 1500 gives 1.5km,
                    // while 999 shows as 999m.
                    if (distance > 999) {
                        float d = distance / 1000f;
                        // A target without coordinates gets empty distance text even when the
                        // server returns a distance.
                        if (mLat != 0 && mLng != 0) {
                            distanceTV.setText(d + "km");
                        } else {
                            distanceTV.setText("");
                        }
                    } else {
                        if (mLat != 0 && mLng != 0) {
                            distanceTV.setText(distance + "m");
                        } else {
                            distanceTV.setText("");
                        }
                    }
                } catch (Exception e) {
                    // The venue path shows the distance without checking the target coordinates.
                    ChModelVenueDetail venueModel = ChGsonUtil.jsonToBean(s, ChModelVenueDetail.class);
                    int distance = Integer.valueOf(venueModel.getData().getHall().getDistance());
                    if (distance > 999) {
                        float c = distance / 1000f;
                        distanceTV.setText(c + "km");
                    } else {
                        distanceTV.setText(distance + "m");
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request is only logged, and the distance text keeps whatever the layout
                // gave it.
                Log.i("aaa", "error");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
