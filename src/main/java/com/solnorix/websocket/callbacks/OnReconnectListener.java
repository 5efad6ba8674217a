/*
 * A single callback with no arguments; the implementer decides how to reconnect.
 */
package com.solnorix.websocket.callbacks;

/**
 * 网络恢复后需要重连时回调
 */
public interface OnReconnectListener {
	void onReconnect();
}
