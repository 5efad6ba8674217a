/*
 * Success hands over the session id; failure gives a LoginStatus reason.
 */
package com.solnorix.websocket.callbacks;

/**
 * 登录聊天室的回调，在线程池的线程上调用
 */
public interface OnLoginListener {
	void onSuccess(String sessionId);

	void onFail(LoginStatus status);
}
