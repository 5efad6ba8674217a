/*
 * Wraps one BroadcastReceiver that forwards screen-on, screen-off and user-present broadcasts to a
 * single listener. The registered flag keeps registering and unregistering paired, so begin can be
 * called again to swap the listener without registering twice. unregisterListener unregisters the
 * receiver and clears the listener.
 */
package viva.ch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕点亮、熄灭与解锁。begin 注册，unregisterListener 注销。
 */
public class ScreenListener {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

	private final Context mContext;
	private ScreenStateListener mListener;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive after the listener was cleared are dropped.
			if (mListener == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mListener.onUserPresent();
			}
		}
	};
	private boolean registered;

	public ScreenListener(Context context) {
		mContext = context;
	}

	public void begin(ScreenStateListener listener) {
		// A later begin only replaces the listener. The filter is registered once.
		mListener = listener;
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mContext.registerReceiver(mReceiver, filter);
			registered = true;
		}
	}

	public void unregisterListener() {
		if (registered) {
			mContext.unregisterReceiver(mReceiver);
			registered = false;
		}
		mListener = null;
	}
}
