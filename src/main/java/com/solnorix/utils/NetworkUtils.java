/*
 * Checks for an active connected network and builds GET URLs by appending URL-encoded name=value
 * pairs.
 */
package com.solnorix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络工具：判断网络是否可用，拼接带参数的 GET 地址.
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		// A null context or a missing service counts as no network.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** uri 后接 URL 编码的参数；uri 已带 "?" 时用 "&" 接续. */
	public static String getUrl(String uri, List<NameValuePair> params) {
		if (params == null || params.isEmpty()) {
			return uri;
		}
		StringBuilder sb = new StringBuilder(uri);
		sb.append(uri.indexOf('?') >= 0 ? '&' : '?');
		boolean first = true;
		for (NameValuePair pair : params) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			try {
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				// A null value gives "name=" with nothing after it.
				sb.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 is reported unsupported, the pair is appended unencoded.
				sb.append(pair.getName()).append('=').append(pair.getValue());
			}
		}
		return sb.toString();
	}
}
