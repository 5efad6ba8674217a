/*
 * Success delivers the loaded history list; failure gives a RequestStatus reason, including EMPTY.
 */
package com.solnorix.websocket.callbacks;

import com.solnorix.websocket.model.Message;

import java.util.List;

/**
 * 加载历史消息的回调
 */
public interface OnMessageRequestListener {
	void onSuccess(List<Message> messages);

	void onFail(RequestStatus status);
}
