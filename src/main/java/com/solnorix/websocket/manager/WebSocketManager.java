/*
 * Manages one shared live-room chat connection. An HTTP login returns a session id. connect uses
 * that id as a SESSION cookie to open a STOMP link. Room subscriptions and message sends then go
 * over that link, while history is loaded over HTTP. getInstance creates the single manager and
 * records the current network state, which reconnect later checks to decide whether to fire the
 * reconnect listener. Hosts are kept in static fields of VivaPlayerConfigUtil and must be set
 * through configLiveBroadcast first. Network work runs on a five-thread pool or an AsyncTask, and
 * the connection flags are shared between those threads and a 15-second Handler check.
 */
package com.solnorix.websocket.manager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;

import cn.fullstacks.websocket.ListenerSubscription;
import cn.fullstacks.websocket.ListenerWSNetwork;
import cn.fullstacks.websocket.Stomp;
import cn.fullstacks.websocket.Subscription;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.MD5;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.websocket.callbacks.LoginStatus;
import com.solnorix.websocket.callbacks.OnConnectListener;
import com.solnorix.websocket.callbacks.OnLoginListener;
import com.solnorix.websocket.callbacks.OnMessageRequestListener;
import com.solnorix.websocket.callbacks.OnReconnectListener;
import com.solnorix.websocket.callbacks.OnSendMessageListener;
import com.solnorix.websocket.callbacks.OnSubscriptionListener;
import com.solnorix.websocket.callbacks.RequestStatus;
import com.solnorix.websocket.callbacks.SendStatus;
import com.solnorix.websocket.model.Message;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

import viva.ch.util.VivaLog;

/**
 * Title:WebSocketManager Description: WebSocket管理类,处理所有WebSocket操作 WebSocket
 * Manager class,manages all WebSocket operations
 * 
 */
public class WebSocketManager {

	/**
	 * ClassName
	 */
	private static final String TAG = "WebSocketManager";

	/**
	 * STOMP
	 */
	private Stomp mStomp;

	/**
	 * Subscription
	 */
	private Subscription mSubscription;

	/**
	 * Context
	 */
	private static Context mContext = null;

	/**
	 * HEAD
	 */
	private Map<String, String> mHeaders;

	/**
	 * Gson
	 */
	private static Gson mGson;

	/**
	 * IsConnected
	 */
	private boolean mIsConnected;

	/**
	 * IsConnecting
	 */
	private boolean mIsConnecting;

	/**
	 * 重连监听
	 */
	private OnReconnectListener mReconnectListener;

	/**
	 * Handler 计时器
	 */
	private Handler mHandler;

	/**
	 * mLastMessage--[过滤两次获取MESSAGE数据的问题]
	 */
	private Message mLastMessage;

	/**
	 * mLastShotMessage
	 */
	private Message mLastShotMessage;

	/**
	 * isOrNotTimeOut
	 */
	private boolean isOrNotTimeOut;

	/**
	 * Shared by login, connect, subscriptions, sends and disconnect, so their tasks may run at the
	 * same time. logout sets it to null, so a manager must not be used after logout.
	 */
	private ExecutorService fixedThreadPool = null;

	/**
	 * @Title: WebSocketManager
	 * @Description: 构造方法
	 * @param context
	 * @throws
	 */
	private WebSocketManager(Context context) {

		// mIsConnecting starts false by Java default. These two flags together make connect ignore
		// repeated calls.
		mIsConnected = false;
		mContext = context;
		// A Handler made with no arguments binds to the looper of the thread that builds the
		// manager, so the 15-second connect check runs on that thread rather than on the pool.
		mHandler = new Handler();
		mLastMessage = null;
		mLastShotMessage = null;
		// True means no socket state has arrived yet. connect resets it, and the first onState
		// callback clears it.
		isOrNotTimeOut = true;
		fixedThreadPool = Executors.newFixedThreadPool(5);
	}

	public void setReconnectListener(OnReconnectListener listener) {
		mReconnectListener = listener;
	}

	/**
	 * Set by the first getInstance call and cleared by logout. getWebSocket returns it as is, so
	 * it is null before the first getInstance and after logout.
	 */
	private static WebSocketManager sInstance = null;

	/**
	 * 获得WebSocketManager实例
	 * 
	 * @return sInstance
	 */
	public static WebSocketManager getInstance(Context context) {
		// The context is stored only when the manager is first built. Later calls with a different
		// context do not replace it.
		if (null == sInstance) {
			sInstance = new WebSocketManager(context);
		}
		if (null == mGson) {
			mGson = new Gson();
		}
		// Each call records the live network state ("NONE", "WIFI" or "CELLAR"). reconnect
		// compares against this value, so calling getInstance after a network change resets the
		// baseline.
		VivaPlayerConfigUtil.mLastNetState = getNetState();
		return sInstance;
	}

	/**
	 * 
	 * @Title: configLiveBroadcast
	 * @Description: 初始化配置，必须调用
	 * @param mLiveBroadcastLoginHost
	 * @param mLiveBroadcastRoomHost
	 * @param mLiveBroadcastIMHost
	 * @param mLiveBroadcastBarrageHost
	 * @return void 返回类型
	 */
	public void configLiveBroadcast(String mLiveBroadcastLoginHost,
			String mLiveBroadcastRoomHost, String mLiveBroadcastIMHost,
			String mLiveBroadcastBarrageHost) {

		// login, connect and requestMessageList read these static hosts. An empty login host makes
		// login fail with PARAM_INVALID, and an empty room host makes connect return without any
		// callback.
		VivaPlayerConfigUtil.mLiveBroadcastLoginHost = mLiveBroadcastLoginHost;
		VivaPlayerConfigUtil.mLiveBroadcastRoomHost = mLiveBroadcastRoomHost;
		VivaPlayerConfigUtil.mLiveBroadcastIMHost = mLiveBroadcastIMHost;
		VivaPlayerConfigUtil.mLiveBroadcastBarrageHost = mLiveBroadcastBarrageHost;
		VivaPlayerInstance.setBarrageHost(mLiveBroadcastBarrageHost);
	}

	/**
	 * @Title: login
	 * @Description: 登录进入聊天的事件--通过线程池处理
	 * @param userId
	 * @param appId
	 * @param loginToken
	 * @param version
	 * @param listener
	 * @throws
	 */
	public void login(final String userId, final String appId,
			final String version, final String loginToken,
			final OnLoginListener listener) {

		VivaLog.e(TAG, "login()");
		// userId, appId, version and the login host are required. loginToken is optional because a
		// generated token replaces it further down.
		if (StringUtils.getInstance().isNullOrEmpty(userId)
				|| StringUtils.getInstance().isNullOrEmpty(appId)
				|| StringUtils.getInstance().isNullOrEmpty(version)
				|| StringUtils.getInstance()
						.isNullOrEmpty(
								VivaPlayerConfigUtil.mLiveBroadcastLoginHost)) {
			if (null != listener) {
				listener.onFail(LoginStatus.PARAM_INVALID);
			}
			return;
		}

		// 进行网络状态判断
		if (!NetworkUtils.isNetworkAvailable(mContext) && null != listener) {
			listener.onFail(LoginStatus.NETWORK_UNAVAILABLE);
			return;
		}

		VivaLog.e(TAG, "login()_start()");
		// 通过线程池处理
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				// Any exception while building or posting the request leaves this empty, and that
				// later produces NORMAL_INVALID.
				String mResult = "";
				try {
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("userId", userId);
					mJsonObject.put("appId", appId);
					if (!StringUtils.getInstance().isNullOrEmpty(loginToken)) {
						mJsonObject.put("token", loginToken);
					} else {
						// Base64.DEFAULT ends its output with a newline, which trim removes before
						// the token goes into the JSON.
						mJsonObject.put("token", encodeAppToken().trim()
								.toString());
					}
					mJsonObject.put("version", version);

					// Posts {userId, appId, token, version} as JSON to the login host. The result
					// is handled on this pool thread, so the listener is also called off the UI
					// thread.
					mResult = CustomeHttpClient.sendHttpRequestByHttpClientPost(
							mContext,
							VivaPlayerConfigUtil.mLiveBroadcastLoginHost,
							mJsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}

				VivaLog.e(TAG, "login()_start()_result");

				if (!StringUtils.getInstance().isNullOrEmpty(mResult)) {

					try {
						JSONObject jsonObject = new JSONObject(mResult);
						// getString throws when the key is missing. The catch below turns that
						// into NORMAL_INVALID, the same result as an empty sessionId.
						String sessionId = jsonObject.getString("sessionId");

						if (!StringUtils.getInstance().isNullOrEmpty(sessionId)) {

							if (listener != null) {
								VivaLog.e(TAG, "login()_success()");
								// This sessionId is the value connect expects as its sessionId
								// argument.
								listener.onSuccess(sessionId);
							}
						} else {

							if (null != listener) {
								VivaLog.e(TAG,
										"login()_onfail()_LoginStatus.NORMAL_INVALID");
								listener.onFail(LoginStatus.NORMAL_INVALID);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (null != listener) {
							listener.onFail(LoginStatus.NORMAL_INVALID);
						}
					}

				} else {
					if (null != listener) {
						VivaLog.e(TAG,
								"login()_onfail()_LoginStatus.NORMAL_INVALID");
						listener.onFail(LoginStatus.NORMAL_INVALID);
					}
				}

			}
		});
	}

	/**
	 * @Title: connect
	 * @Description: 连接WebSocket服务，通过线程池处理
	 * @param sessionId
	 * @param listener
	 * @throws
	 */
	public void connect(final String sessionId, final OnConnectListener listener) {

		// Both guards return without calling the listener, so a caller gets no failure callback
		// for an empty session or an empty room host.
		if (StringUtils.getInstance().isNullOrEmpty(sessionId) || StringUtils.getInstance().isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastRoomHost)) {
			return;
		}

		if (mIsConnected || mIsConnecting) {
			return;
		}
		// Set before the task is queued, so a second connect made while this one waits in the pool
		// is ignored by the check above.
		mIsConnecting = true;
		VivaLog.e(TAG, "connect()");
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				mIsConnected = false;
				// These headers are kept on the manager because send and sendEmjoi pass the same
				// Cookie header with every frame.
				mHeaders = new HashMap<String, String>();
				mHeaders.put("Cookie", "SESSION=" + sessionId);
				mStomp = new Stomp(VivaPlayerConfigUtil.mLiveBroadcastRoomHost, mHeaders,
						new ListenerWSNetwork() {

							@Override
							public void onState(int state) {

								// Any state callback counts as an answer, so the timeout check
								// below will not report onFail once a state has arrived.
								isOrNotTimeOut = false;

								VivaLog.e(TAG, "State=" + state);
								// 状态4或3回调断开，状态1回调连接成功
								if (state == 4
										|| state == 3) {
									// States 3 and 4 both end the attempt and report onDisconnect.
									// State 1 reports onSuccess, and other states only clear the
									// timeout flag. The connected flag changes only when a
									// listener was supplied.
									mIsConnecting = false;
									VivaLog.e(TAG, "listener=" + mIsConnected);
									if (listener != null) {
										mIsConnected = false;
										VivaLog.e(TAG, "onDisconnect()_mIsConnected=" + mIsConnected);
										listener.onDisconnect();
									}
								} else if ((state == 1)) {
									mIsConnecting = false;
									if (listener != null) {
										mIsConnected = true;
										VivaLog.e(TAG, "CONNECTED_Success()_mIsConnected=" + mIsConnected);
										listener.onSuccess();
									}
								}
							}
						});

				// This is reset after the Stomp object is built and before connect is called, so a
				// callback fired during connect can still clear it.
				isOrNotTimeOut = true;
				mStomp.connect();

				// 15秒后判断是否连接成功
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						VivaLog.e(TAG, "postDelayed()_mIsConnected=" + mIsConnected);
						mIsConnecting = false;
						if (!mIsConnected && null != listener && isOrNotTimeOut) {
							listener.onFail();
						}
					}
				}, 1000 * 15);
			}
		});
	}

	/**
	 * @Title: encodeAppToken
	 * @Description: 进入直播间token
	 * @return
	 * @throws
	 */
	private String encodeAppToken() {

		// The plaintext is the current time in milliseconds followed by the MD5 of that same digit
		// string.
		String tempString = String.valueOf(System.currentTimeMillis());
		String encodeTpken = tempString + MD5.encode(tempString);
		String backEncodeTpken = "";

		try {

			SecureRandom sr = new SecureRandom();
			// The DES key is built from a fixed string. SecureRandom is passed to init as its
			// random source.
			DESKeySpec dks = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);

			byte[] data = encodeTpken.getBytes();

			byte[] encryptedData = cipher.doFinal(data);

			// Base64.DEFAULT can add line breaks. Any exception above leaves the result as "", so
			// login would then send a blank token.
			backEncodeTpken = Base64.encodeToString(encryptedData,
					Base64.DEFAULT);

			if (StringUtils.getInstance().isNullOrEmpty(backEncodeTpken)) {
				backEncodeTpken = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return backEncodeTpken;
	}

	/**
	 * @Title: subscrip
	 * @Description: 订阅
	 * @param roomId
	 * @param listener

	 */
	public void subscrip(final int roomId,
			final OnSubscriptionListener listener) {

		// A room id of 0, a missing listener or no Stomp object from connect makes this return
		// without any callback.
		if (roomId == 0 || null == listener || null == mStomp) {
			return;
		}

		// For example, roomId 42 gives the destination "/topic/chat/room/42". This Subscription is
		// the one that disconnect later unsubscribes.
		mSubscription = new Subscription(String.format(
				"/topic/chat/room/%s", roomId), new ListenerSubscription() {
			@Override
			public void onMessage(Map<String, String> headers, String body) {

				VivaLog.e(TAG, "onMessage()_body=" + body.toString());
				// An empty body, or a body that fails to parse, is reported as onMessage(null) so
				// the caller can tell a bad frame from no frame.
				if (StringUtils.getInstance().isNullOrEmpty(body)) {
					// 非法消息
					listener.onMessage(null);
				} else {
					try {
						// 解析成一个Message
						Message message = mGson.fromJson(body,
								new TypeToken<Message>() {
								}.getType());

						if (null != message) {

							// 排除客服端接受到服务端的数据，存在同一个消息会收到服务端两次的bug
							if (null != mLastMessage
									&& message.equals(mLastMessage)) {
								return;
							} else {
								mLastMessage = message;
								listener.onMessage(message);
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
						VivaLog.e(TAG, "onMessage()_message=null");
						listener.onMessage(null);
					}

				}
			}
		});

		// The subscribe call is queued on the pool, so this method returns before the subscription
		// exists.
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (null != mStomp) {
					mStomp.subscribe(mSubscription);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: requestMessageList
	 * @Description: 加载消息
	 * @param roomId
	 * @param roomType
	 * @param lastId
	 * @param limit
	 * @param deleted
	 * @param listener
	 * @return void 返回类型
	 */
	public void requestMessageList(final Context context, final int roomId,
			final String roomType, final int lastId, final int limit,
			final boolean deleted, final OnMessageRequestListener listener) {

		// Here the caller's context is checked, but the network check and the HTTP call below use
		// mContext and context respectively.
		if (null == context || roomId == 0 || StringUtils.getInstance().isNullOrEmpty(roomType)) {
			if (null != listener) {
				listener.onFail(RequestStatus.PARAM_INVALID);
			}

			return;
		}

		// 进行网络状态判断
		if (!NetworkUtils.isNetworkAvailable(mContext) && null != listener) {
			listener.onFail(RequestStatus.NETWORK_UNAVAILABLE);
			return;
		}

		new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {

				String mResult = "";
				try {

					// lastId 0 means no lastId parameter. For example, roomId 12, roomType "LIVE",
					// lastId 30, limit 20 and deleted false give IMHost +
					// "/12/message?roomType=LIVE&lastId=30&limit=20&deleted=false".
					if (lastId != 0) {
						String path = VivaPlayerConfigUtil.mLiveBroadcastIMHost + "/%s/message?roomType=%s&lastId=%d&limit=%d&deleted=%b";
						String mGetUrl = String.format(path, roomId, roomType,
								lastId, limit, deleted);

						mResult = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, mGetUrl, null, null);

					} else {
						String path = VivaPlayerConfigUtil.mLiveBroadcastIMHost + "/%s/message?roomType=%s&limit=%d&deleted=%b";
						String mGetUrl = String.format(path, roomId, roomType,
								limit, deleted);

						mResult = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, mGetUrl, null, null);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return mResult;
			}

			@Override
			protected void onPostExecute(String result) {

				// onPostExecute runs on the main thread. An empty reply and an empty list both
				// give EMPTY, and JSON that fails to parse gives NORMAL_INVALID.
				if (!StringUtils.getInstance().isNullOrEmpty(result)) {
					try {
						List<Message> messageList = mGson.fromJson(result,
								new TypeToken<List<Message>>() {
								}.getType());

						if (null != messageList && messageList.size() != 0) {
							if (null != listener) {
								listener.onSuccess(messageList);
							}
						} else {
							if (null != listener) {
								listener.onFail(RequestStatus.EMPTY);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();

						if (null != listener) {
							listener.onFail(RequestStatus.NORMAL_INVALID);
						}
					}

				} else {
					if (null != listener) {
						listener.onFail(RequestStatus.EMPTY);
					}
				}
			}
		}.execute();
	}

	/**
	 * @Title: send
	 * @Description: 发送消息
	 * @param roomId
	 * @param content
	 * @param listener
	 * @throws
	 */
	public void send(final int roomId, final String content,
			final Message refer, final File file,
			final OnSendMessageListener listener, final VivaOnAirVideo vivaOnAirVideo) {

		VivaLog.e(TAG, "SEND()------------roomId=" + roomId + ",content=" + content);
		// Without a listener the send is skipped, because success or failure could not be
		// reported.
		if (null == listener) {
			return;
		}

		// 进行网络状态判断
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			listener.onFail(SendStatus.NETWORK_UNAVAILABLE);
			return;
		}

		if (roomId == 0) {
			VivaLog.e(TAG, "SEND()----onfail--------roomId==0");
			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}

		// Content may be empty only when a file is attached. The file is not checked for existence
		// until the background task runs.
		if (StringUtils.getInstance().isNullOrEmpty(content) && file == null) {
			VivaLog.e(TAG, "SEND()----onfail--------content==''");
			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}

		// 发送数据--通过线程池进行处理
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				boolean sent = false;
				try {
					JSONObject job = new JSONObject();
					job.put("roomId", roomId);
					job.put("content", content);
					// The playback position is added only when the video status is "STOPPED".
					if (null != vivaOnAirVideo && "STOPPED".equals(vivaOnAirVideo.videoStatus)){
						job.put("position", VivaPlayerInstance.getCurrentPosition());
					}
					if (file != null && file.exists()) {
						// The file is passed to ImageUtils.getBitmap with 720 and 1280, decoded,
						// and added to the JSON as a string under "image".
						job.put("image", ImageUtils.bitmapToString(
								BitmapFactory.decodeStream(ImageUtils.getBitmap(file, 720, 1280))));
					}

					// Only a referenced message with a positive id is attached, and only its id is
					// sent.
					if (null != refer && refer.id > 0) {
						JSONObject jsonRefer = new JSONObject();
						jsonRefer.put("id", refer.id);
						job.put("refer", jsonRefer);
					}

					// If mStomp is null or the send throws, the exception is caught and reported
					// as NORMAL_INVALID. Success means only that this call returned, not that the
					// server accepted the message.
					mStomp.send("/app/chat/room/message", mHeaders,
							job.toString());
					sent = true;
				} catch (Exception e) {
					sent = false;
					e.printStackTrace();
				}

				if (!sent) {
					listener.onFail(SendStatus.NORMAL_INVALID);
				} else {
					listener.onSuccess();

				}
			}
		});
	}

	/**
	 * 
	 * @Title: sendEmjoi
	 * @Description: 发送表情信息
	 * @param roomId
	 * @param refer
	 * @param messageImagePackageId
	 * @param messageImageId
	 * @param listener
	 * @return void 返回类型
	 */
	public void sendEmjoi(final int roomId, final Message refer,
			final String messageImagePackageId, final String messageImageId,
			final OnSendMessageListener listener, final VivaOnAirVideo vivaOnAirVideo) {
		if (null == listener) {
			return;
		}

		// 进行网络状态判断
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			listener.onFail(SendStatus.NETWORK_UNAVAILABLE);
			return;
		}

		if (roomId == 0) {
			VivaLog.e(TAG, "SEND()----onfail--------roomId==0");
			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}

		// A sticker needs both a package id and an image id, and there is no text content.
		if (StringUtils.getInstance().isNullOrEmpty(messageImagePackageId)
				|| StringUtils.getInstance().isNullOrEmpty(messageImageId)) {

			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}

		// 发送数据--通过线程池进行处理
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				// This starts as true, unlike in send, and only the catch clears it. The result is
				// the same: success only when mStomp.send returns without an exception.
				boolean sent = true;
				try {
					JSONObject job = new JSONObject();
					job.put("roomId", roomId);
					job.put("messageImage", true);
					job.put("messageImagePackageId", messageImagePackageId);
					job.put("messageImageId", messageImageId);

					if (null != vivaOnAirVideo && "STOPPED".equals(vivaOnAirVideo.videoStatus)) {
						job.put("position", VivaPlayerInstance.getCurrentPosition());
					}

					if (null != refer && refer.id > 0) {
						JSONObject jsonRefer = new JSONObject();
						jsonRefer.put("id", refer.id);
						job.put("refer", jsonRefer);
					}
					mStomp.send("/app/chat/room/message", mHeaders,
							job.toString());
				} catch (Exception e) {
					sent = false;
					e.printStackTrace();
				}

				if (!sent) {
					listener.onFail(SendStatus.NORMAL_INVALID);
				} else {
					listener.onSuccess();

				}
			}
		});
	}

	/**
	 * @Title: disconnect
	 * @Description: 断开WebSocket服务对象
	 * @throws
	 */
	public void disconnect() {

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				try {
					VivaLog.e(TAG, "disconnect()");
					if (mStomp != null) {

						VivaLog.e(TAG, "mStom != null");
						// The subscription is removed only if it holds a non-empty id. The Stomp
						// object is then disconnected and dropped, so a later subscrip call
						// returns until connect runs again.
						if (null != mSubscription
								&& !StringUtils.getInstance().isNullOrEmpty(
										mSubscription.getId())) {

							VivaLog.e(TAG, "unsubscribe()");
							mStomp.unsubscribe(mSubscription.getId());
							mSubscription = null;
						}

						VivaLog.e(TAG, "disconnect()");
						mStomp.disconnect();
						mStomp = null;
						mIsConnected = false;
					}

					// Clearing the remembered message means the first message after a fresh
					// connection is not dropped as a duplicate.
					if (mLastMessage != null) {
						mLastMessage = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 释放WebSocket相关资源
	 * 1.移除Handler中的延时任务
	 * 2.将已连接的WebSocket关闭
	 * 3.关闭线程池并释放WebSocketManager单例
	 */
	public void logout() {
		VivaLog.e(TAG, "logout()_start");
		// 移除所有延时任务
		mHandler.removeCallbacksAndMessages(null);
		// 关闭所有的WebSocket操作
		disconnect();
		// 关闭线程池
		fixedThreadPool.shutdown();
		fixedThreadPool = null;
		// 释放重连监听
		mReconnectListener = null;
		// 释放WebSocket单例
		sInstance = null;
		VivaLog.e(TAG, "logout()_end");
	}

	/**
	 * 
	 * @Title: getWebSocket
	 * @Description: 外部调用获取WebSocketManager对象的引用
	 * @return WebSocketManager
	 * @throws
	 */
	public static WebSocketManager getWebSocket() {
		return sInstance;
	}

	/**
	 * 重连当前的WebSocket连接对象
	 * 网络可用、上次记录的网络状态为NONE且当前未连接时，回调重连监听
	 */
	public void reconnect() {

		// 没有网络，不需要重连
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			// While offline, the stored state is set to "NONE" so the next call made with the
			// network back can fire the reconnect listener.
			VivaPlayerConfigUtil.mLastNetState = "NONE";
			return;
		}

		// 当前网络连接方式
		String mIntent = AppConfigUtils.getNet(mContext);
		if (StringUtils.getInstance().isNullOrEmpty(mIntent)) {
			VivaPlayerConfigUtil.mLastNetState = "NONE";
			return;
		}

		// 上次网络状态不是NONE，不进行回调
		if (!VivaPlayerConfigUtil.mLastNetState.equals("NONE")) {
			return;
		}

		if (null != mReconnectListener && !mIsConnected) {
			mReconnectListener.onReconnect();
		}
	}

	/**
	 * 返回当前网络状态 1.当前网络不可用 返回NONE 2. 获取当前的网络状态
	 * 
	 * @return NONE WIFI CELLAR
	 */
	private static String getNetState() {
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			return "NONE";
		}

		String mIntent = AppConfigUtils.getNet(mContext);
		if (StringUtils.getInstance().isNullOrEmpty(mIntent)) {
			return "NONE";
		}

		// Any non-empty network type other than "WIFI" is reported as "CELLAR".
		return mIntent.equals("WIFI") ? "WIFI"
				: "CELLAR";
	}

	public String getLiveBroadcastBarrageHost() {
		return VivaPlayerConfigUtil.mLiveBroadcastBarrageHost;
	}

	/**
	 * @param roomId
	 * @param startTime
	 * @param listener
	 * @return boolean
	 * @Description: 在已连接状态下按起始时间订阅聊天室，获取这段时间内聊天室的消息
	 */
	public boolean subscribeShotSocket(final int roomId, final long startTime,
			final OnSubscriptionListener listener) {

		// 非连接，不执行订阅操作
		if (!mIsConnected) {
			return false;
		}

		// For example, roomId 42 with startTime 5000 gives "/topic/chat/room/42?start=5000".
		String path = String.format("/topic/chat/room/%s?start=%s", roomId,
				startTime);
		final Subscription subscription = new Subscription(path,
				new ListenerSubscription() {

					@Override
					public void onMessage(Map<String, String> headers,
							String body) {
						if (StringUtils.getInstance().isNullOrEmpty(body)) {
							// 非法消息
							listener.onMessage(null);
						} else {
							try {

								// 解析成一个Message
								Message message = mGson.fromJson(body,
										new TypeToken<Message>() {
										}.getType());

								// Unlike subscrip, frames are forwarded only when their type is
								// "MESSAGE". Duplicates are tracked in mLastShotMessage, so this
								// stream and the main room stream do not suppress each other's
								// messages.
								if (null != message
										&& !StringUtils.getInstance()
												.isNullOrEmpty(message.type)
										&& message.type.equals("MESSAGE")) {

									if (null != mLastShotMessage
											&& message.equals(mLastShotMessage)) {
										return;
									} else {
										mLastShotMessage = message;

										listener.onMessage(message);

									}

								}

							} catch (Exception e) {
								e.printStackTrace();
								listener.onMessage(null);
							}

						}
					}
				});

		// The subscription object is held only by this task and the Stomp object. The manager
		// keeps no field for it, unlike the one from subscrip.
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				if (null != mStomp) {
					mStomp.subscribe(subscription);
				}
			}
		});

		// True means the subscribe was queued while connected, not that the server confirmed it.
		return true;
	}
}
