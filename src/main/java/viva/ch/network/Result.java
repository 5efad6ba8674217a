/*
 * Holds one API result: a status code, a message and typed data. A Result made with the
 * no-argument constructor starts at CODE_NET_ERROR until its code is set, so a result that is
 * never filled in reads as a network failure.
 */
package viva.ch.network;

import java.io.Serializable;

/**
 * 接口返回结果：服务器信封 {"code":0,"msg":"","data":...} 中的状态码、提示信息和解析后的数据.
 * code 为 0 表示成功，负数为服务器的错误码（如 -1605 禁言中，-1611 拉黑），网络错误时为 -1.
 */
public class Result<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 网络或解析失败时的状态码. */
	public static final int CODE_NET_ERROR = -1;

	private int code = CODE_NET_ERROR;
	private String msg;
	private T data;

	public Result() {
	}

	public Result(int code, String msg, T data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
