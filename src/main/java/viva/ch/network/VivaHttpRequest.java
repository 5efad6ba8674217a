/*
 * Describes one HTTP request as mutable state that NetworkManager reads when it runs: the URL, the
 * method, ordered headers, the body bytes and the callback. abort sets a volatile flag so that a
 * worker thread sees the change, and NetworkManager checks that flag before delivering results.
 */
package viva.ch.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 HTTP 请求：地址、方法、请求头和请求体，由 NetworkManager 发出，结果以 VivaHttpResponse
 * 交给 OnHttpCallback（在后台线程回调，界面更新须自行切回主线程）.
 */
public class VivaHttpRequest {

	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String CHARSET_UTF8 = "UTF-8";

	/** 服务器返回结果的回调. */
	public interface OnHttpCallback {
		void OnHttpCallback(VivaHttpResponse response);
	}

	private final String mUrl;
	private final String mMethod;
	/**
	 * LinkedHashMap keeps headers in the order they were added. Adding the same name again
	 * replaces its value.
	 */
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private byte[] mBody;
	private OnHttpCallback mCallback;
	private volatile boolean mAborted;

	public VivaHttpRequest(String url, String method) {
		mUrl = url;
		// A null method defaults to GET. Any other string is kept as given.
		mMethod = method == null ? GET : method;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getMethod() {
		return mMethod;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public void setBody(byte[] body) {
		mBody = body;
	}

	public byte[] getBody() {
		return mBody;
	}

	public void setOnHttpResponse(OnHttpCallback callback) {
		mCallback = callback;
	}

	public OnHttpCallback getOnHttpResponse() {
		return mCallback;
	}

	/** 取消后不再回调. */
	public void abort() {
		mAborted = true;
	}

	public boolean isAborted() {
		return mAborted;
	}
}
