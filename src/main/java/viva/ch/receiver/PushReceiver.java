/*
 * Receives JPush broadcasts and acts only on custom messages; every other action is just logged. A
 * custom message goes to a background task, where processCustomMessage checks the push switch in
 * viva_setting.xml and builds a PushMessageModel from the JSON extras. It drops messages older
 * than a day and lets setPushMsgBranch pick a target activity by action code. Unlike
 * MiMessageReceiver, the target is not started directly: showNotify wraps it in a PendingIntent on
 * a system notification, with a big picture downloaded by returnBitMap when on Wi-Fi.
 * setPushSource writes the model into static fields of ArticleActivity and VPlayerActivity.
 */
package viva.ch.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.MessagesActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.activity.VPlayerActivity;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.community.CommunityCommentFragement;
import viva.ch.meta.PushMessageModel;
import viva.ch.network.NetworkUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.AppUtil;
import viva.ch.util.JPushUtil;
import viva.ch.util.Log;
import viva.ch.util.VivaLog;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";
	/**
	 * Read once per receiver instance; showNotify attaches a big picture only when this is above
	 * 15.
	 */
	private int sysVersion = Build.VERSION.SDK_INT;
	@Override
	public void onReceive(final Context context, Intent intent) {
		final Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// The work runs in a background task because showNotify may download an image, and
			// Android forbids network access on the main thread where onReceive runs. context and
			// bundle are final so the anonymous task can capture them.
			AppUtil.startTask(new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					processCustomMessage(context, bundle);
					return null;
				}
			}, new Void[] {});

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.EXTRA_NOTIFICATION_TITLE.equals(intent.getAction())){
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		}else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds a log string with one line per extra. The notification id and connection state
		// are read with their own types, EXTRA_EXTRA is expanded into one line per JSON key, and
		// every other key is read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if(key.equals(JPushInterface.EXTRA_EXTRA)){
				// An empty extra string is skipped with a log entry. Invalid JSON is logged, and
				// any lines appended before the error stay in the result.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				
				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + 
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}
				
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	

	/**
	 * 处理自定义推送消息
	 * @param context
	 * @param bundle
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		SharedPreferences sp = context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		// Push handling stays on unless false has been stored under key_push_able; a missing key
		// counts as on.
		boolean pushOpen = sp.getBoolean("key_push_able", true);
		if(!pushOpen){
			return;
		}
		String title = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		VivaLog.e("TAG", "PushReceiver:extras json:"+extra);
        
		PushMessageModel pushMessageModel = getPushMessageModel(title, extra);
		// A null model (empty extras, invalid JSON or an empty JSON object) ends processing with
		// no notification. Here the 24-hour check applies to every custom message.
		if (pushMessageModel != null) {
			long pushTime = pushMessageModel.getPushTime();
			long local = System.currentTimeMillis();
			if(!isNeedShowPushContent(pushTime, local)){
				return;
			}
			setPushMsgBranch(pushMessageModel,context);
		}
	}

	private PushMessageModel getPushMessageModel(String title, String extra) {
		PushMessageModel model = null;
	    // Returns null when extra is empty by JPushUtil.isEmpty, is not valid JSON, or parses to
	    // an object with no keys. Otherwise the EXTRA_MESSAGE text becomes the model's message,
	    // which showNotify uses as the content text.
	    if (!JPushUtil.isEmpty(extra)) {
	        try {
	            JSONObject extraJson = new JSONObject(extra);
	            if (extraJson.length() > 0) {
	                model = new PushMessageModel(extraJson);
	                model.setMessage(title);//设置消息内容
	            }
	        } catch (JSONException e) {
	        	Log.w(TAG, "JSONException:"+e);
	        }
	    }
	    return model;
	}
	
	private void setPushMsgBranch(PushMessageModel pushMessageModel,
			Context context) {
		final int type = pushMessageModel.getAction();
		switch (type) {
		case 102:
			Intent intent;
			if (pushMessageModel.getTid() != 0) {
				intent = PictureActivity.genIntent(context, pushMessageModel.getUrl(), String.valueOf(pushMessageModel.getStypeid()), true, String.valueOf(pushMessageModel.getTid()));
				// CLEAR_TOP and NEW_TASK are added only while VivaApplication.isRunning is false,
				// and only in cases 102 and 101; the other cases add no flags here. No case starts
				// its intent; showNotify wraps it in a PendingIntent.
				if(!VivaApplication.isRunning) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra("content_open_from_push", true);
				// In case 102 only the tagged branch records the model through setPushSource; the
				// untagged branch does not.
				setPushSource(pushMessageModel);
			} else {
				intent = PictureActivity.genIntent(context, pushMessageModel.getUrl(), String.valueOf(pushMessageModel.getStypeid()), true, "");
				if(!VivaApplication.isRunning) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra("content_open_from_push", true);
			}
			showNotify(pushMessageModel, intent, context);
			break;
		case 101:
			intent = new Intent(context, ArticleActivity.class);
			if(!VivaApplication.isRunning) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("article_id", pushMessageModel.getUrl());
			intent.putExtra("article_type", pushMessageModel.getStypeid());
			if (pushMessageModel.getTid() != 0) {
				intent.putExtra("article_tagid", String.valueOf(pushMessageModel.getTid()));
			}
			intent.putExtra("content_open_from_push", true);
			setPushSource(pushMessageModel);
			showNotify(pushMessageModel, intent, context);
			break;
		case 116: //别人回复我的评论推送过来的评论id
			intent = new Intent(context, CommunityCommentFragement.class);
			intent.putExtra("content_open_from_push", true);
			intent.putExtra("ISFROMMESSAGE", true);
			intent.putExtra("ISFROMANSWER", false);
			intent.putExtra("COMMENTID",pushMessageModel.getUrl());
			showNotify(pushMessageModel,intent,context);
			break;
		case 117: 
			intent = new Intent();
			intent.setClass(context, MessagesActivity.class);
			intent.putExtra("content_open_from_push", true);
			intent.putExtra("FROM", 0);
			showNotify(pushMessageModel,intent,context);
			break;
		case 118: 
			intent = new Intent();
			intent.setClass(context, MessagesActivity.class);
			intent.putExtra("content_open_from_push", true);
			intent.putExtra("FROM", 1);
			showNotify(pushMessageModel,intent,context);
			break;
		case 112:
			intent = new Intent(context, TopicContentActivity.class);
			intent.putExtra("content_open_from_push", true);
			intent.putExtra("type", pushMessageModel.getStypeid());
			intent.putExtra("title", "");
			intent.putExtra("topicId", pushMessageModel.getUrl());
			showNotify(pushMessageModel,intent,context);
			break;
		case 104:
			intent = ReflashListActivity.getIntentFromPush(context, 104,
					pushMessageModel.getUrl(), true);
			intent.putExtra("content_open_from_push", true);
			showNotify(pushMessageModel, intent, context);
			break;
		case 0 :	//0 单个视频
			// A null intent from getInvokeIntent skips the notification entirely.
			intent = RecordSetActivity.getInvokeIntent(context, pushMessageModel.getUrl(),2);
			if (intent != null) {
				intent.putExtra("content_open_from_push", true);
				showNotify(pushMessageModel,intent,context);
			}
			break;
		case 120:	
			intent = RecordSetActivity.getInvokeIntent(context, pushMessageModel.getUrl() , 20);
			showNotify(pushMessageModel, intent, context);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes the same static fields as MiMessageReceiver, so whichever receiver ran last decides
	 * what they hold.
	 */
	private void setPushSource(PushMessageModel pushMessageModel) {
		ArticleActivity.pushMessage = pushMessageModel;
		VPlayerActivity.pushMessage = pushMessageModel;
		ArticleActivity.PUSH_SOURCE = "2";
		VPlayerActivity.PUSH_SOURCE = "2";
	}
	
	/**
	 * 在通知栏中显示通知
	 * @param pushMessageModel
	 */
	@SuppressLint("NewApi")
	private void showNotify(PushMessageModel pushMessageModel,Intent intent, Context context){
			
			NotificationCompat.BigPictureStyle mBigPictureStyle = new NotificationCompat.BigPictureStyle();
			// A big picture needs all three conditions: Wi-Fi, a non-empty image address, and SDK
			// above 15. If any fails, or the download returns null, the style is null and a plain
			// notification is built.
			if(NetworkUtil.isWifiConnected(context)&&!pushMessageModel.getImage().equals("") && sysVersion>15){
				if (returnBitMap(pushMessageModel.getImage()) != null) {
					mBigPictureStyle.bigPicture(returnBitMap(pushMessageModel.getImage()));
				} else {
					mBigPictureStyle = null;
				}
			}else {
				mBigPictureStyle = null;
			}
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentTitle(pushMessageModel.getTitle())
					.setStyle(mBigPictureStyle)
					.setContentText(pushMessageModel.getMessage())
					.setPriority(Notification.PRIORITY_MAX);
			// If getId throws NumberFormatException, the id stays 0, so all such pushes share one
			// notification slot and request code and each replaces the last. The same id is the
			// PendingIntent request code, and FLAG_UPDATE_CURRENT puts the newest intent's extras
			// into an existing pending intent.
			int notifyId = 0;
			try {
				notifyId = pushMessageModel.getId();
			} catch (NumberFormatException e) {
				// 保持默认的通知id 0
			}
			PendingIntent pending = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pending);
			Notification notification = builder.build();
			notificationManager.notify(notifyId, notification);
	}
	
	
	/**
	 * Downloads and decodes an image synchronously, so it has to run off the main thread, as it
	 * does when reached from processCustomMessage. Returns null for a malformed URL, an I/O error,
	 * or data BitmapFactory cannot decode.
	 */
	public Bitmap returnBitMap(String urlString){
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
	/**
	 * 判断消息是否过期
	 * @return true 表示没有过期，false 表示过期了
	 */
	private boolean isNeedShowPushContent(long pushTime, long local) {
		// Same 24-hour window as MiMessageReceiver: a message is shown only while pushTime plus
		// 86,400,000 ms is strictly later than now. Example: a message pushed 23 hours ago is
		// shown; one pushed 24 hours ago or earlier is dropped.
		long expiredTime =pushTime + 86400000L;
		if (expiredTime > local) { // 没有过期
			return true;
		}
		return false;
	}

}
