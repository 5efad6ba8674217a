/*
 * Implementations must accept a null message and check for it before reading fields.
 */
package com.solnorix.websocket.callbacks;

import com.solnorix.websocket.model.Message;

/**
 * 订阅收到的消息；无法解析的消息回调 null
 */
public interface OnSubscriptionListener {
	void onMessage(Message message);
}
