/*
 * All three callbacks take no arguments; a failure carries no reason.
 */
package com.solnorix.websocket.callbacks;

/**
 * 连接 WebSocket 的回调：连上、15秒内未连上、连接断开
 */
public interface OnConnectListener {
	void onSuccess();

	void onFail();

	void onDisconnect();
}
