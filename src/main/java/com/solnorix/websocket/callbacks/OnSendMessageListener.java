/*
 * Success carries nothing; failure gives a SendStatus reason for the failed send.
 */
package com.solnorix.websocket.callbacks;

/**
 * 发送消息的回调，在线程池的线程上调用
 */
public interface OnSendMessageListener {
	void onSuccess();

	void onFail(SendStatus code);
}
