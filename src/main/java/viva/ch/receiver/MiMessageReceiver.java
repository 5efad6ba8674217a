/*
 * Receives Xiaomi push callbacks. onReceiveMessage turns a message's extras into a
 * PushMessageModel, and setPushMsgBranch builds an activity intent from its action code;
 * onCommandResult reacts to SDK command outcomes. The instance field messageType is written by
 * onReceiveMessage and read later by showNotify, so the branch must run after that store in the
 * same callback. Only notification-bar messages start an activity; pass-through messages more than
 * a day old are dropped, and fresh ones still reach the branch, where setPushSource may record
 * them in static fields. A successful register saves the registration id and reports it to the
 * server on a new thread.
 */
package viva.ch.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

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
import viva.ch.network.HttpHelper;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.VivaLog;

/**
 * 小米推送的接收消息类
 */
public class MiMessageReceiver extends PushMessageReceiver {

	private static final String TAG = "MiMessageReceiver";
	private int messageType; // 0是通知栏消息,1是透传消息
	
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		Log.v(TAG,"MiMessageArrived" + message.toString());
		messageType = message.getPassThrough();
		PushMessageModel pushMessageModel = new PushMessageModel(message.getExtra());
		long pushTime = pushMessageModel.getPushTime();
		long local = System.currentTimeMillis();
		// The age check runs only for pass-through messages; a notification-bar message (type 0)
		// is branched however old its push time is. Example: a pass-through message pushed 25
		// hours ago returns here and reaches no branch.
		if (messageType==1 && !isNeedShowPushContent(pushTime, local)) {
			return;
		}
		setPushMsgBranch(pushMessageModel, context);
	}

	/**
	 * 根据不同的消息类型加载不同的界面
	 * @param pushMessageModel
	 * @param context
	 */

	private void setPushMsgBranch(PushMessageModel pushMessageModel, Context context) {
		// Unlisted action codes fall into default and do nothing. Every listed case except 120
		// puts content_open_from_push true on its intent.
		final int type = pushMessageModel.getAction();
		switch (type) {
		case 102:
			Intent intent;
			// A tid of 0 passes an empty tag string to genIntent; any other tid is passed as its
			// decimal text.
			if (pushMessageModel.getTid() != 0) {
				intent = PictureActivity.genIntent(context, pushMessageModel.getUrl(), String.valueOf(pushMessageModel.getStypeid()), true, String.valueOf(pushMessageModel.getTid()));
				// NEW_TASK is required because startActivity is called with the receiver's
				// context, which is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("content_open_from_push", true);
			} else {
				intent = PictureActivity.genIntent(context, pushMessageModel.getUrl(), String.valueOf(pushMessageModel.getStypeid()), true, "");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("content_open_from_push", true);
			}
        	showNotify(pushMessageModel, intent, context);
			break;
		case 101:
			intent = new Intent(context, ArticleActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("article_id", pushMessageModel.getUrl());
			intent.putExtra("article_type", String.valueOf(pushMessageModel.getStypeid()));
			intent.putExtra("content_open_from_push", true);
			if (pushMessageModel.getTid() != 0) {
				intent.putExtra("article_tagid", String.valueOf(pushMessageModel.getTid()));
			}
			// For 101 the model is recorded through setPushSource before the launch, so it is
			// already in the static fields of ArticleActivity and VPlayerActivity when that screen
			// starts.
			setPushSource(pushMessageModel);
        	showNotify(pushMessageModel, intent, context);
			break;
		case 116: // 别人回复我的评论推送过来的评论id
			intent = new Intent(context, CommunityCommentFragement.class);
			intent.putExtra("content_open_from_push", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ISFROMMESSAGE", true);
			intent.putExtra("ISFROMANSWER", false);
			intent.putExtra("COMMENTID", pushMessageModel.getUrl());
			showNotify(pushMessageModel, intent, context);
			break;
		case 117:
			intent = new Intent();
			intent.setClass(context, MessagesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("content_open_from_push", true);
			// FROM 0 here and FROM 1 in case 118 are the only difference between the two
			// MessagesActivity cases.
			intent.putExtra("FROM", 0);
			showNotify(pushMessageModel, intent, context);
			break;
		case 118:
			intent = new Intent();
			intent.setClass(context, MessagesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("content_open_from_push", true);
			intent.putExtra("FROM", 1);
			showNotify(pushMessageModel, intent, context);
			break;
		case 112:
			intent = new Intent(context, TopicContentActivity.class);
			Bundle bundle = new Bundle();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("content_open_from_push", true);
			intent.putExtra("type", pushMessageModel.getStypeid());
			intent.putExtra("title", "");
			intent.putExtra("topicId", pushMessageModel.getUrl());
			showNotify(pushMessageModel, intent, context);
			break;
		case 104:
			intent = ReflashListActivity.getIntentFromPush(context, 104, pushMessageModel.getUrl(), true);
			intent.putExtra("content_open_from_push", true);
			showNotify(pushMessageModel, intent, context);
			break;
		case 0:
			// getInvokeIntent may return null, in which case nothing is launched, but
			// setPushSource below still runs.
			intent = RecordSetActivity.getInvokeIntent(context, pushMessageModel.getUrl(), 2);
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("content_open_from_push", true);
				showNotify(pushMessageModel,intent,context);
			}
			setPushSource(pushMessageModel);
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
	 * 判断是否需要显示的在首页时代码主要设置Push Source
	 * @param pushMessageModel
	 */
	private void setPushSource(PushMessageModel pushMessageModel) {
		// These static fields are shared with PushReceiver; each call overwrites the previous
		// values, so only the most recent push is kept.
		ArticleActivity.pushMessage = pushMessageModel;
		VPlayerActivity.pushMessage = pushMessageModel;
		ArticleActivity.PUSH_SOURCE = "2";
		VPlayerActivity.PUSH_SOURCE = "2";
	}

	/**
	 * 通知栏消息时直接打开对应界面
	 * 
	 * @param pushMessageModel
	 */
	private void showNotify(PushMessageModel pushMessageModel, Intent intent, Context context) {
		// Pass-through messages (messageType 1) show nothing. For them the branch only has an
		// effect through setPushSource, in actions 101 and 0.
		if (messageType == 0) {
			context.startActivity(intent);
		} else {
			return;
		}
	}

	// 命令结果的回调
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(TAG,"onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A missing or short argument list leaves cmdArg1 or cmdArg2 null. For the register
		// command, cmdArg1 is the registration id that is saved and sent below.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		String logRes = null;
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			// A result code of 0 means success; on failure no id is saved or sent and only the
			// failure text is built.
			if (message.getResultCode() == 0L) {
				//小米的tocken是在注册回掉写入到本地的 
				SharedPreferencesUtil.savePushRegId(VivaApplication.getAppContext(),cmdArg1);
				VivaLog.e(TAG,"PushReceiver--------------------------regId---"+cmdArg1+",regid="+MiPushClient.getRegId(VivaApplication.getAppContext()));
				sendRegisterId(cmdArg1);
				
				logRes = context.getString(R.string.register_success);
			} else {
				logRes = context.getString(R.string.register_fail);
			}
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			if (message.getResultCode() == 0L) {
				logRes = context.getString(R.string.set_alias_success, cmdArg1);
			} else {
				logRes = context.getString(R.string.set_alias_fail, message.getReason());
			}
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
			if (message.getResultCode() == 0L) {
				logRes = context.getString(R.string.unset_alias_success, cmdArg1);
			} else {
				logRes = context.getString(R.string.unset_alias_fail, message.getReason());
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				logRes = context.getString(R.string.subscribe_topic_success, cmdArg1);
			} else {
				logRes = context.getString(R.string.subscribe_topic_fail, message.getReason());
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				logRes = context.getString(R.string.unsubscribe_topic_success, cmdArg1);
			} else {
				logRes = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
			}
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			if (message.getResultCode() == 0L) {
				logRes = context.getString(R.string.set_accept_time_success, cmdArg1, cmdArg2);
			} else {
				logRes = context.getString(R.string.set_accept_time_fail, message.getReason());
			}
		} else {
			// Any command not listed above takes the reason text from the message.
			logRes = message.getReason();
		}
	}
	
	private void sendRegisterId(final String regId) {
		// 调接口获取用户信息
		new Thread(new Runnable() {
			public void run() {
				HttpHelper helper = new HttpHelper();
				helper.SetOrGetUserinfo(-1, "", "", "-1", "", "", "", regId, true);
			}
		}).start();
	}
	/**
	 * 判断消息是否过期
	 * @return true 表示没有过期，false 表示过期了
	 */
	private boolean isNeedShowPushContent(long pushTime, long local) {
		// 86400000 ms is 24 hours. Example: pushTime 1,000 gives expiredTime 86,401,000; with
		// local 86,401,000 the strict > fails and the message counts as expired, while one
		// millisecond earlier it is still shown.
		long expiredTime =pushTime + 86400000L;
		if (expiredTime > local) { // 没有过期
			return true;
		}
		return false;
	}
}
