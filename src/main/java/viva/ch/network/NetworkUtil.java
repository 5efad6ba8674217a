/*
 * Static helpers that check connectivity through ConnectivityManager's active network, warn the
 * user when offline, and upload a whole file. A null context falls back to the application context
 * for the checks. postFile reads the file into memory with NetworkManager.readAll and sends it
 * through NetworkManager.execute on the calling thread, so it blocks until the reply arrives.
 */
package viva.ch.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import viva.ch.R;
import viva.ch.app.VivaApplication;

/**
 * 网络状态判断和简单的文件上传.
 */
public class NetworkUtil {

	/** 当前是否有可用的网络连接. */
	public static boolean isNetConnected(Context context) {
		if (context == null) {
			context = VivaApplication.getAppContext();
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager service is treated as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前连接是否为 WiFi. */
	public static boolean isWifiConnected(Context context) {
		if (context == null) {
			context = VivaApplication.getAppContext();
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Mobile data and other transports return false even when connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 有网络时返回 true；没有网络时提示用户并返回 false. */
	public static boolean showToastIfNetDisable(Context context) {
		if (isNetConnected(context)) {
			return true;
		}
		// With a null context the check still runs through the application context, but no toast
		// is shown.
		if (context != null) {
			Toast.makeText(context, R.string.error_net, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * 把文件内容作为请求体 POST 到 url，成功（200）时返回服务器的应答文本，否则返回 null.
	 */
	public static String postFile(String url, File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		byte[] body;
		try {
			// The whole file is held in memory. readAll closes the file stream.
			body = NetworkManager.readAll(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
		VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.POST);
		req.addHeader("Content-Type", "application/octet-stream");
		req.setBody(body);
		VivaHttpResponse response = NetworkManager.execute(VivaApplication.getAppContext(), req, null);
		// Any other code gives null, including -1 from a failed connection.
		if (response.getResponseCode() != 200 || response.getBytes() == null) {
			return null;
		}
		try {
			return new String(response.getBytes(), VivaHttpRequest.CHARSET_UTF8);
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
