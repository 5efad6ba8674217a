/*
 * Started service that, on each start, runs a three-second countdown ticking every second and then
 * broadcasts an Intent whose action is the string ComicDownloadService. Destroying the service
 * cancels a countdown still running.
 */
package viva.ch.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class ComicDownloadService extends Service {
    
	private MyCount mc;
	private final static String TAG = "ComicDownloadService";

	@Override
	public void onCreate() {
		// 3000 ms total with a tick every 1000 ms.
		mc = new MyCount(3000,1000);
		Log.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		mc.cancel();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		mc.start();
		Log.i(TAG, "onStart");
	}
	
	class MyCount extends CountDownTimer{
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish(){
			Intent intent = new Intent();
			// Receivers must filter on the action ComicDownloadService, since TAG doubles as the
			// action.
			intent.setAction(TAG);
			ComicDownloadService.this.sendBroadcast(intent);
			Log.i(TAG, "onFinish");
		}
		
		@Override
		public void onTick(long countDownInterval) {
			// The argument is the time left until finish, as CountDownTimer passes it.
			Log.i(TAG, "millisUntilFinished" + countDownInterval);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
