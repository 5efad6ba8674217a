/*
 * Receives connectivity broadcasts and forwards the current network state to the listener held in
 * ChBaseActivity.evevt.
 */
package viva.ch.broastcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import viva.ch.activity.ChBaseActivity;
import viva.ch.util.ChNetWorkUtil;

/**
 * 网络变化广播：把新的网络状态（ChNetWorkUtil.getNetWorkState）交给最近创建的 ChBaseActivity。
 */
public class ChNetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int netWorkState = ChNetWorkUtil.getNetWorkState(context);
            // With no listener set, the change is dropped.
            if (ChBaseActivity.evevt != null) {
                ChBaseActivity.evevt.onNetChange(netWorkState);
            }
        }
    }

    /** 网络状态变化的回调 */
    public interface NetEvevt {
        void onNetChange(int netWorkState);
    }
}
