/*
 * Schedules or cancels a reminder alarm for one live show per start command. onStartCommand reads
 * liveId, liveRemindState, liveTime and liveInfoModel, then builds a broadcast PendingIntent to
 * LiveRemindReceiver keyed by the numeric id. When the state is true an RTC_WAKEUP alarm is set
 * five minutes before liveTime; otherwise the alarm with that id is cancelled. Cancelling works
 * because it rebuilds a PendingIntent with the same request code and target.
 */
package viva.ch.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import viva.ch.liveroom.bean.LiveInfoModel;
import viva.ch.receiver.LiveRemindReceiver;

public class LiveRemindService extends Service {
    private AlarmManager manager;
    private int id = -1;
    private boolean liveRemindState;
    private long liveTime;
    private LiveInfoModel liveInfoModel;
    /**
     * 300000 ms, the lead time before the live starts.
     */
    private static final long FIVE_MINNUTE = 5 * 60 * 1000;

	public LiveRemindService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched once here so it is ready before any onStartCommand.
		manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing liveId becomes 0. The id is also the PendingIntent request code, so each live
		// has its own alarm. The live id is put as a String (LiveInfoModel.liveId).
		if (intent == null) {
			// A null intent carries no live data, so nothing is scheduled or cancelled.
			return super.onStartCommand(intent, flags, startId);
		}
		String liveId = intent.getStringExtra("liveId");
		// A non-numeric liveId throws NumberFormatException here.
		id = liveId == null ? 0 : Integer.valueOf(liveId);
		liveRemindState = intent.getBooleanExtra("liveRemindState", false);
		liveTime = intent.getLongExtra("liveTime", 0);
		liveInfoModel = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
        PendingIntent pendingIntent = getPendingIntent(id, liveRemindState, liveInfoModel);
        if(liveRemindState){
        	// With liveTime 1,000,000 the alarm fires at 700,000; a time already past makes
        	// AlarmManager fire it right away.
        	manager.set(AlarmManager.RTC_WAKEUP, liveTime - FIVE_MINNUTE, pendingIntent);
        }else{
        	// Extras are not compared when matching, so this cancels whatever alarm was set with
        	// the same id.
        	manager.cancel(pendingIntent);
        }
		return super.onStartCommand(intent, flags, startId);
	}

	public PendingIntent getPendingIntent(int id, boolean liveRemindState, LiveInfoModel liveInfoModel) { 
		Intent intent = new Intent(this,LiveRemindReceiver.class);
		// The receiver gets the id as an int, while this service received it as a String.
		intent.putExtra("liveId", id);
		intent.putExtra("liveRemindState", liveRemindState);
		intent.putExtra("liveInfoModel", liveInfoModel);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id,
		// so the newest state and model win.
		return PendingIntent.getBroadcast(this, id,intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
