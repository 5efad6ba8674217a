/*
 * Fetches the user's message counters from the server, stores them in the app-wide config and can
 * announce the update by broadcast. It also keeps a per-user heartbeat timestamp in the default
 * SharedPreferences. The request URL is the message endpoint plus the public parameters from
 * HttpReq. The request is sent through VivaGeneralUtil.sendHttpRequest, so its results are handled
 * only in the callback set on the request.
 */
package viva.ch.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;

/**
 * 获取网络参数及接口调用工具类
 */
public class VivaHttpUtil {
    private static final String TAG = "RedPointBR";
    private static final String HEART_TIMESTAMP = "heart_";

    /**
     * 获取消息数量并保存到配置中, isSend 为 true 时发送广播
     */
    public static void getMessagesStatus(Boolean isSend) {
        String url = HttpHelper.URL_MESSAGES_NUMS + HttpReq.buildPublicParams(VivaApplication.getAppContext(), null, false);
        VivaLog.d(TAG, "getMessagesStatus---url" + url);
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse vivaHttpResponse) {
                // Only a 200 response is parsed. Any other code, an empty body, a missing data
                // object or malformed JSON leaves the stored counts untouched. The body is decoded
                // with the platform default charset.
                if (vivaHttpResponse.getResponseCode() == 200) {
                    String data = new String(vivaHttpResponse.getBytes());
                    VivaLog.d(TAG, "" + data);
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(data);
                            JSONObject jsonData;
                            jsonData = jsonObject.optJSONObject("data");
                            if (jsonData != null) {
                                // Missing fields are stored as 0, and a missing title as the empty
                                // string that optString returns by default. An earlier value is
                                // therefore overwritten rather than kept.
                                VivaApplication.config.setSysMsgCount(jsonData.optInt("sysMessageCount", 0));
                                VivaApplication.config.setDynamicMessageCount(jsonData.optInt("dynamicMessageCount", 0));
                                VivaApplication.config.setAwardId(jsonData.optInt("awardId", 0));
                                VivaApplication.config.setLatestActivityTitle(jsonData.optString("latestActivityTitle"));
                                // The broadcast goes out only after the config is updated, so
                                // receivers that read the config see the new counts. isSend is
                                // unboxed here and must not be null once data is present.
                                if (isSend) {
                                    Intent intent = new Intent("viva.ch.three_view_header_broadcast_final");
                                    VivaApplication.getAppContext().sendBroadcast(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);

    }

    /**
     * 更新心跳包的更新时间  key为userID
     * @param time
     */
    private static void setHeartTimestamp(String time) {
        // A null or empty time is ignored, so the stored value is never cleared through this
        // method.
        if(TextUtils.isEmpty(time)){
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VivaApplication.getAppContext());
        SharedPreferences.Editor editor = sp.edit();
        // The key is the login id as a string, so each user on the device keeps a separate
        // timestamp.
        editor.putString("" + Login.getLoginId(VivaApplication.getAppContext()), time);
        editor.apply();
    }

    /**
     * 获取该用户上次心跳包的时间戳
     * @return
     */
    private static String getHeartTimestamp() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VivaApplication.getAppContext());
        // Returns "0" when this user has no stored timestamp yet.
        return sp.getString("" + Login.getLoginId(VivaApplication.getAppContext()), "0");
    }


}
