/*
 * Each send failure reason maps to a fixed integer code, 1 to 3, through getValue.
 */
package com.solnorix.websocket.callbacks;

/**
 * 发送消息失败的原因
 */
public enum SendStatus {
	/** 参数不合法 */
	PARAM_INVALID(1),
	/** 网络不可用 */
	NETWORK_UNAVAILABLE(2),
	/** 发送出错 */
	NORMAL_INVALID(3);

	private final int value;

	SendStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
