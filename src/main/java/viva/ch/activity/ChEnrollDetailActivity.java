/*
 * Shows one enrollment record for an event and lets the user sign in to it on site. invoke passes
 * a Bundle whose "json" extra holds a serialized record; initData parses it into mModel, and
 * setData fetches the party's details on every resume and fills the views. The registration status
 * decides which buttons are shown and whether sign-in stays enabled. Tapping sign-in runs
 * checkPermission, then getLatLot, which starts the application's shared location service with
 * mListener. The first usable fix stops that service, converts the coordinates and sends them to
 * doPunch as a PUT; onDestroy unregisters the listener in case no fix ever arrived.
 */
package viva.ch.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelEnrollDetail;
import viva.ch.model.ChModelMineCampaign;
import viva.ch.model.ChModelPunch;
import viva.ch.model.ChModelToolBar;
import viva.ch.service.ChLocationService;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChMapUtil;
import viva.ch.util.ChTimeUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyToolBar;

/**
 * Handles every clickable view itself through onClick, switching on the view id, so each new
 * clickable view needs its own case there.
 */
public class ChEnrollDetailActivity extends ChBaseActivity implements View.OnClickListener{

    /**
     * Despite its name this is the RelativeLayout at the root of the screen, and the toolbar is
     * inserted into it as its first child.
     */
    private RelativeLayout linearLayout;
    //活动标题
    private TextView title;

    //活动费用
    private TextView fee;

    //用户姓名
    private TextView name;

    //用户手机
    private TextView phone;

    //票务说明
    private TextView instruct;

    //活动时间
    private TextView date;

    //活动地点
    private TextView address;

    //活动举办方
    private TextView host;

    //取消报名
    private TextView cancel;

    //签到
    private TextView punch;

    private ImageView hostIV;

    private ImageView addressIV;

    private int mType;

    /**
     * Rebuilt from mModel's party id on each setData call, so it always points at the record being
     * shown.
     */
    private String mUrl;
    /**
     * Record parsed from the "json" extra. It supplies the party id for the detail request, the
     * hall id and coordinates for the map and venue screens, and the ids for sign-in, and it is
     * serialized again for the cancel screen.
     */
    private ChModelMineCampaign.DataBean.RecordsBean mModel;

    public LocationClient mLocationClient = null;
    private LocationManager locationManager;
    private String provider;
    private Location location;
    /**
     * Stays null until the user first taps sign-in, because getLatLot is the only place that
     * assigns it; onDestroy checks for null for that reason.
     */
    private ChLocationService locationService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ch_activity_enroll_detail);

        // initData fills mModel here, before onResume calls setData, which reads mModel's party
        // id.
        initData();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so that coming back from the cancel screen shows the server's
        // current registration status.
        setData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before stopping so the shared service keeps no reference to this activity's
        // listener once the activity is gone.
        if (locationService != null) {
            locationService.unregisterListener(mListener);
            locationService.stop();
        }
        super.onDestroy();
    }

    private void initView() {
        ChModelToolBar bar = new ChModelToolBar();
        bar.setLeftIcon(R.drawable.ch_back);
        bar.setTitle("报名详情");

        linearLayout = (RelativeLayout) findViewById(R.id.enroll_detail_activity);
        linearLayout.addView(new ChMyToolBar(this, bar), 0);

        title = (TextView) findViewById(R.id.enroll_detail_title);
        fee = (TextView) findViewById(R.id.enroll_detail_fee);
        name = (TextView) findViewById(R.id.enroll_detail_name);
        phone = (TextView) findViewById(R.id.enroll_detail_phone);
        instruct = (TextView) findViewById(R.id.enroll_detail_instruct);
        date = (TextView) findViewById(R.id.enroll_detail_date);
        address = (TextView) findViewById(R.id.enroll_detail_address);
        host = (TextView) findViewById(R.id.enroll_detail_host);
        cancel = (TextView) findViewById(R.id.enroll_detail_cancel);
        punch = (TextView) findViewById(R.id.enroll_detail_punch);

        hostIV = (ImageView) findViewById(R.id.enroll_detail_host_IV);
        addressIV = (ImageView) findViewById(R.id.enroll_detail_address_IV);

        hostIV.setOnClickListener(this);
        addressIV.setOnClickListener(this);
        cancel.setOnClickListener(this);
        punch.setOnClickListener(this);
    }

    private void initData() {
        // Precondition: the starting intent must carry extras with a "json" string; invoke is the
        // path that supplies them.
        Bundle bundle = getIntent().getExtras();
        String json = bundle.getString("json");
        mType = bundle.getInt("type");
        mModel = ChGsonUtil.jsonToBean(json, ChModelMineCampaign.DataBean.RecordsBean.class);
    }

    private void setData() {
        // Appending "" turns the party id into a String whatever its declared type.
        mUrl = ChUrlHelper.getEnrollDetailUrl(mModel.getPartyId() + "");

        RequestParams params = new RequestParams(mUrl);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        params.addHeader("Content-type", ChUrlHelper.getContentType());

        org.xutils.x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("enrolldetail", "success==" + result);
                ChModelEnrollDetail detail = ChGsonUtil.jsonToBean(result, ChModelEnrollDetail.class);
                // detail is null when the response cannot be parsed into ChModelEnrollDetail, and
                // then the views keep their old text.
                if (detail != null) {
                    title.setText(detail.getData().getName());
                    fee.setText(detail.getData().getFee());
                    name.setText(detail.getData().getUsername());
                    phone.setText(detail.getData().getUserPhoneNo());
                    instruct.setText(detail.getData().getTicketInfo());
                    // The start date arrives as a numeric string of a timestamp; Long.parseLong
                    // throws if it is not a number.
                    String dateString = ChTimeUtil.dateToStr(ChTimeUtil.stampToTime(Long.parseLong(detail.getData().getParty().getStartDate())));
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    String startTime = sdf.format(ChTimeUtil.stampToTime(Long.parseLong(detail.getData().getParty().getStartDate())));
                    String endTime = sdf.format(ChTimeUtil.stampToTime(Long.parseLong(detail.getData().getParty().getEndDate())));
                    // Shows the date text, a space, then start and end times as HH:mm; for example
                    // a start at 09:30 and an end at 11:00 give "<date> 09:30-11:00".
                    date.setText(dateString + " " + startTime + "-" + endTime);
                    address.setText("活动地点：" + detail.getData().getAddress());
                    host.setText(detail.getData().getOrganization_name());
                    // Status "1" shows the cancel button. Any other status hides it; "-1"
                    // (cancelled) and "2" (attended) also grey out the sign-in button and disable
                    // it, while other values leave sign-in as it is.
                    if("1".equals(detail.getData().getUserRegStatus())){
                        cancel.setVisibility(View.VISIBLE);
                    }else {
                        cancel.setVisibility(View.GONE);
                        if("-1".equals(detail.getData().getUserRegStatus())){
                            punch.setText("已取消");
                            punch.setBackgroundResource(R.color.gainsboro);
                            punch.setClickable(false);
                        }else if("2".equals(detail.getData().getUserRegStatus())){
                            punch.setText("已参加");
                            punch.setBackgroundResource(R.color.gainsboro);
                            punch.setClickable(false);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("enrolldetail", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("enrolldetail", "cancel");
            }

            @Override
            public void onFinished() {
                Log.e("enrolldetail", "finish");
            }
        });
    }

    /**
     * The bundle must hold "json" and "type". An optional "from" int chooses the location option
     * in getLatLot.
     */
    public static void invoke(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ChEnrollDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.enroll_detail_address_IV:
                Bundle addressBundle = new Bundle();
                addressBundle.putString("lat", mModel.getLatitude());
                addressBundle.putString("lng", mModel.getLongitude());
                addressBundle.putString("img", mModel.getImgs());
                addressBundle.putString("title", mModel.getName());
                addressBundle.putString("address", mModel.getAddress());
                // The map screen's venue URL carries calDistanceStatus=1, while the host link
                // below opens the same venue URL without it.
                addressBundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + mModel.getHallId() + "?calDistanceStatus=1");
                ChCampaignMapAcivity.invoke(this, addressBundle);
                break;

            case R.id.enroll_detail_cancel:
                // The cancel screen gets the same record serialized under the key "json", the same
                // key initData reads here.
                String json = new Gson().toJson(mModel);
                Bundle bundle = new Bundle();
                bundle.putString("json", json);
                ChEnrollCancelActivity.invoke(this, bundle);
                break;

            case R.id.enroll_detail_host_IV:
                Bundle hostBundle = new Bundle();
                hostBundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + mModel.getHallId());
                ChVenueDetailActivity.invoke(this, hostBundle);
                break;

            case R.id.enroll_detail_punch:
                checkPermission();

                break;
        }
    }

    private void checkPermission() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        provider = LocationManager.GPS_PROVIDER;
        // Goes on if either fine or coarse location is already granted. Only when both are missing
        // does it ask, and it asks for fine location alone with request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            getLatLot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Matches request code 1 from checkPermission; a result of 0 is
                // PackageManager.PERMISSION_GRANTED. A denial shows a message and closes the
                // screen, not just the sign-in attempt.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                        && grantResults[0] == 0) {
                    getLatLot();
                } else {
                    Toast.makeText(this, "权限被拒绝，无法进行签到", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    /*
     * 定位监听器：拿到位置后停止定位并签到
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that are null or a server, network or criteria error are ignored and the
            // listener keeps waiting for the next one.
            if (ChLocationService.isUsableFix(location)) {
                double lat = location.getLatitude();
                double lot = location.getLongitude();
                //拿到位置后停止定位
                locationService.unregisterListener(mListener); //注销掉监听
                locationService.stop(); //停止定位服务
                // The fix comes in Baidu's BD-09 coordinates and is converted to GCJ-02, the
                // system doPunch documents for its parameters.
                double[] latlng = ChMapUtil.bd09_To_Gcj02(lat, lot);
                doPunch(latlng[0], latlng[1]);
                Log.i("punch-latlng", "定位结果===" + lat + ";" + lot);
            }
        }
    };

    private void getLatLot() {
        // The location service belongs to the application and is shared, so this activity must
        // unregister and stop it itself, in the listener or in onDestroy.
        locationService = ((VivaApplication) getApplication()).locationService;
        locationService.registerListener(mListener);

        // A missing "from" extra reads as 0 and uses the default client option; 1 uses
        // getOption(). Any other value leaves whatever option the service already had.
        int version = getIntent().getIntExtra("from", 0);
        if (version == 0) {
            locationService.setLocationOption(this.locationService.getDefaultLocationClientOption());
        } else if (version == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        // Started only after mListener is registered, so the first fix reaches the listener.
        locationService.start();
    }

    /**
     * 报名签到
     * @param lat 纬度（GCJ-02）
     * @param lng 经度（GCJ-02）
     */
    private void doPunch(double lat, double lng) {
        // rallyId is the enrollment record's own id, and userId comes from the logged-in user
        // singleton, whose data must be present.
        String rallyId = mModel.getId() + "";
        String userId = ChUserInfor.instance().getData().getUid() + "";
        String partyId = mModel.getPartyId();

        ChModelPunch model = new ChModelPunch();
        model.setRallyId(rallyId);
        model.setUserId(userId);
        model.setPartyId(partyId);
        // Status "2" is the same value that setData treats as attended, so after a successful
        // sign-in a reload would show the disabled button.
        model.setStatus("2");

        String json = new Gson().toJson(model);

        // The GCJ-02 coordinates go in the query string as latitude,longitude; for example 39.9
        // and 116.4 give "&latlng=39.9,116.4".
        RequestParams params = new RequestParams(ChUrlHelper.getPunchUrl() + "&latlng=" + lat + "," + lng);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        // The user, party and record ids travel as a JSON body, while the coordinates stay in the
        // URL.
        params.setAsJsonContent(true);
        params.setBodyContent(json);

        org.xutils.x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A "code" of "0" means success and closes the screen. Any other code shows
                    // the server's "message", and a missing key throws JSONException, which gives
                    // the generic retry message.
                    if (object.getString("code").equals("0")) {
                        Toast.makeText(ChEnrollDetailActivity.this, "签到成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ChEnrollDetailActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChEnrollDetailActivity.this, "签到时出现异常，请重试", Toast.LENGTH_LONG).show();
                }
                Log.e("tag", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and server failures show the same retry message as an unreadable
                // response. The screen stays open so the user can tap sign-in again.
                Toast.makeText(ChEnrollDetailActivity.this, "签到时出现异常，请重试", Toast.LENGTH_LONG).show();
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
