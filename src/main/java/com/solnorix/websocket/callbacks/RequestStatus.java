/*
 * Codes 1 to 4 come from getValue; EMPTY (3) is reported apart from unparsable content (4).
 */
package com.solnorix.websocket.callbacks;

/**
 * 加载历史消息失败的原因
 */
public enum RequestStatus {
	/** 参数不合法 */
	PARAM_INVALID(1),
	/** 网络不可用 */
	NETWORK_UNAVAILABLE(2),
	/** 没有消息 */
	EMPTY(3),
	/** 返回内容无法解析 */
	NORMAL_INVALID(4);

	private final int value;

	RequestStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
