/*
 * Wraps one Baidu LocationClient built from the application context. The client starts with a
 * lazily built default option, setLocationOption can swap in a custom one, and getOption reports
 * whichever was set last. Callers register a listener and call start, then later unregister and
 * stop. Under one lock, start and stop check isStarted, so calling either twice in a row does
 * nothing the second time. isUsableFix sorts each delivered fix into usable or not by its location
 * type.
 */
package viva.ch.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位：应用里只有一个（VivaApplication.locationService），各页面注册自己的监听再 start，
 * 拿到位置后注销监听并 stop。
 */
public class ChLocationService {

    /**
     * Guards the check-then-act steps on the client in the constructor, start and stop.
     */
    private final Object objLock = new Object();
    private LocationClient client;
    private LocationClientOption mOption;
    private LocationClientOption diyOption;

    /** 可用的定位结果：非空，且不是服务端、网络或条件错误。 */
    public static boolean isUsableFix(BDLocation location) {
        if (location == null) {
            return false;
        }
        // Only these three error types are rejected, so every other type counts as usable,
        // including types this check does not name.
        int type = location.getLocType();
        return type != BDLocation.TypeServerError && type != BDLocation.TypeNetWorkException
                && type != BDLocation.TypeCriteriaException;
    }

    public ChLocationService(Context context) {
        synchronized (objLock) {
            if (client == null) {
                // Using the application context keeps the client from holding on to whatever page
                // or service was passed in.
                client = new LocationClient(context.getApplicationContext());
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /** 定位中不能换参数：先停下再设 */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        if (client.isStarted()) {
            client.stop();
        }
        // Stored so getOption returns it. The client is stopped here but not restarted, so a
        // caller must call start again for a fix under the new option.
        diyOption = option;
        client.setLocOption(option);
        return true;
    }

    /** 默认参数：高精度、百度坐标、单次定位、要地址 */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached. Later calls return the same object, so changes a caller makes to
        // it also change the default.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mOption.setCoorType("bd09ll");
            mOption.setScanSpan(0);
            mOption.setIsNeedAddress(true);
            mOption.setOpenGps(true);
        }
        return mOption;
    }

    /** 自定义的参数（没有设过时为默认参数） */
    public LocationClientOption getOption() {
        if (diyOption == null) {
            // With no custom option set, the default object is cached here as the custom one.
            diyOption = getDefaultLocationClientOption();
        }
        return diyOption;
    }

    public void start() {
        synchronized (objLock) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (objLock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
