/*
 * Base activity shared by the app's screens. On creation it makes the system bars transparent on
 * Android M and later, records itself in two static fields, and reads the current network type.
 * onNetChange, the NetEvevt callback, stores a new network type and shows a toast describing it,
 * while isNetConnect maps the stored type to connected or not. show404View and hide404View swap
 * two layout regions for screens that load remote data.
 */
package viva.ch.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import viva.ch.R;
import viva.ch.broastcast.ChNetBroadcastReceiver;
import viva.ch.util.ChAndroidWorkaround;
import viva.ch.util.ChNetWorkUtil;
import viva.ch.util.ChStatusBarUtil;

/**
 * 描述： 统一管理Activity、全局方法与属性<br/>
 */
public class ChBaseActivity extends AppCompatActivity implements ChNetBroadcastReceiver.NetEvevt {


    /**
     * 程序最顶层的Activity
     */
    public static AppCompatActivity TopActivity;

    /**
     * These statics point at the most recently created activity, not necessarily the visible one;
     * every onCreate overwrites them, and that activity's onDestroy clears them.
     */
    public static ChNetBroadcastReceiver.NetEvevt evevt;

    /**
     * 当前网络的状态
     */
    private int netMobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopActivity = this;

        // Clears the translucent flags and lays content out under the status and navigation bars.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the transparent colours set next to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        ChStatusBarUtil.StatusBarLightMode(this, 3);

        // Registers this instance as the static NetEvevt listener, replacing any earlier
        // activity's registration.
        evevt = this;

        // Seeds netMobile so isNetConnect gives a meaningful answer before the first network
        // change arrives; the returned flag is not needed here.
        inspectNet();
        //判断当前手机是否有底部导航栏
        ChAndroidWorkaround.checkDeviceHasNavigationBar(getBaseContext());
    }

    @Override
    protected void onDestroy() {
        // Clearing only when the static still points here keeps references taken by a newer
        // activity. For example, if A opens B, A's later onDestroy leaves TopActivity and evevt
        // pointing at B.
        if (TopActivity == this) {
            TopActivity = null;
        }
        if (evevt == this) {
            evevt = null;
        }
        super.onDestroy();
    }

    /**
     * 检查网络状态
     *
     * @return 当前网络的状态有没有连接
     */
    public boolean inspectNet() {
        //判断网络状态并赋值
        this.netMobile = ChNetWorkUtil.getNetWorkState(this);
        return isNetConnect();
    }

    @Override
    public void onNetChange(int netMobile) {
        //如果当前网络状态变化时执行
        this.netMobile = netMobile;
        isNetConnect();
        // A toast appears on every reported change, including a repeat of the same network type.
        showNetState();
    }

    /**
     * 判断当前网络状态
     */
    public boolean isNetConnect() {
        // Any other value counts as disconnected.
        if (netMobile == ChNetWorkUtil.NETWORK_WIFI) {
            return true;
        } else if (netMobile == ChNetWorkUtil.NETWORK_MOBILE) {
            return true;
        } else if (netMobile == ChNetWorkUtil.NETWORK_NONE) {
            return false;
        }
        return false;
    }

    /**
     * 根据是否联网来显示提示界面
     */
    private void showNetState() {
        // Uses the application context so the toast holds no reference to this activity; values
        // other than the three known types show nothing.
        switch (netMobile) {
            case ChNetWorkUtil.NETWORK_NONE:
                Toast.makeText(getApplicationContext(), "当前无网络", Toast.LENGTH_SHORT).show();
                break;
            case ChNetWorkUtil.NETWORK_MOBILE:
                Toast.makeText(getApplicationContext(), "数据网络已连接", Toast.LENGTH_SHORT).show();
                break;
            case ChNetWorkUtil.NETWORK_WIFI:
                Toast.makeText(getApplicationContext(), "wifi已连接", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    public void show404View(Context context) {
        // The context must be an Activity whose current layout contains both layout_have_data and
        // layout_404; otherwise the cast or the view lookup fails.
        Activity activity = (Activity) context;

        activity.findViewById(R.id.layout_have_data).setVisibility(View.GONE);
        activity.findViewById(R.id.layout_404).setVisibility(View.VISIBLE);
    }

    public void hide404View(Context context) {
        Activity activity = (Activity) context;
        activity.findViewById(R.id.layout_have_data).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.layout_404).setVisibility(View.GONE);
    }
}
