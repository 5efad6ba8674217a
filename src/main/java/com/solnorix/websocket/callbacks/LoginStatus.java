/*
 * Each login failure reason carries a fixed integer code, 1 to 3, returned by getValue.
 */
package com.solnorix.websocket.callbacks;

/**
 * 登录失败的原因
 */
public enum LoginStatus {
	/** 参数不合法 */
	PARAM_INVALID(1),
	/** 网络不可用 */
	NETWORK_UNAVAILABLE(2),
	/** 服务端未返回有效的 sessionId */
	NORMAL_INVALID(3);

	private final int value;

	LoginStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
