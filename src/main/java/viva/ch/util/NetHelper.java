/*
 * Builds HTTP connections and clients that go through a proxy when the device is on mobile data.
 * The preferred APN name is read from the telephony content provider into the static cache sAPN,
 * which the proxy helpers fill on first use. getConnection, getHttpsConnection and the
 * timeout-based getHttpClient check the active network type, and all three call a proxy helper on
 * mobile. A proxy comes from the system default proxy first, then from the http.proxyHost and
 * http.proxyPort system properties, and last from a fixed gateway chosen by APN name. getNetType
 * separately reports whether mobile or Wi-Fi is up.
 */
package viva.ch.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class NetHelper {
	private final static String TAG = NetHelper.class.getSimpleName();
	public final static String USER_AGENT = "WH"; //user-agent标识
	public final static int CONNECTION_TIMEOUT = 1000 * 30;
	public final static int CONNECTION_TIMEOUT_LONG = 1000 * 30; // 连接超时
	/**
	 * Cached preferred APN name. Null means it was not read yet or no preferred row exists, so the
	 * proxy helpers query again on every call while it stays null.
	 */
	private static String sAPN = null;
	private final static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Stores column 1 ("apn") of the preferred-APN row in sAPN. A null cursor sets "wifi" and an
	 * empty cursor sets null. If an exception is thrown, it is logged and sAPN keeps its previous
	 * value.
	 */
	private static void setAPNType(Context ctx) {

		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(PREFERRED_APN_URI,
					new String[] { "_id", "apn", "type" }, null, null, null);

			if (c == null) {
				sAPN = "wifi";
			} else {
				c.moveToFirst();
				if (c.isAfterLast()) {
					sAPN = null;
				} else {
					sAPN = c.getString(1);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "====" + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns the cache without querying, so it stays null until getHttpProxyHost or getHttpProxy
	 * has run setAPNType.
	 */
	public static String getAPN() {
		return sAPN;
	}

	/**
	 * Returns "mobile" if the mobile network is connected or connecting, otherwise "wifi" if Wi-Fi
	 * is, otherwise an empty string. When both are up, mobile wins.
	 */
	public static String getNetType(Context poContext) {
		String loNetType = "";
		ConnectivityManager loCm = (ConnectivityManager) poContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo l3gInfo = loCm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo lWifiInfo = loCm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (l3gInfo != null) {
			l3gInfo = loCm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			l3gInfo.getState();
			lWifiInfo = loCm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (lWifiInfo != null) {
				lWifiInfo.getState();
			}
		}
		if (l3gInfo != null && (l3gInfo.getState() == NetworkInfo.State.CONNECTED || l3gInfo.getState() == NetworkInfo.State.CONNECTING)) {
			loNetType = "mobile";
		} else if (lWifiInfo != null && (lWifiInfo.getState() == NetworkInfo.State.CONNECTED || lWifiInfo.getState() == NetworkInfo.State.CONNECTING)) {
			loNetType = "wifi";
		}

		return loNetType;
	}

	/**
	 * Gives the proxy as an HttpHost for the Apache client, or null when no host is configured and
	 * the APN is neither "cmwap" nor "uinwap".
	 */
	public static HttpHost getHttpProxyHost(Context context) {
		HttpHost proxyHost = null;
		if (sAPN == null) {
			setAPNType(context);
		}
		try {
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if (host == null) {
				host = System.getProperty("http.proxyHost");
				String portStr = System.getProperty("http.proxyPort");
				// For example, if http.proxyHost is set but http.proxyPort is not, the port is 80.
				// A port string that does not parse throws NumberFormatException, which is caught,
				// and null is returned.
				port = (portStr == null ? 80 : Integer.parseInt(portStr));
			}
			// Proxy.getDefaultPort reports -1 when no port is set, so it is mapped to 80.
			if (port == -1) {
				port = 80;
			}
			if (host != null) {
				proxyHost = new HttpHost(host, port);
			} else if (sAPN != null
					&& (sAPN.equalsIgnoreCase("cmwap") || sAPN.equalsIgnoreCase("uinwap"))) {
				port = 80;
				proxyHost = new HttpHost("10.0.0.172", port);
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		return proxyHost;
	}

	/**
	 * Does the same lookup as getHttpProxyHost but returns an HTTP-type java.net.Proxy, and it
	 * also accepts "3gwap". Null tells callers to connect directly.
	 */
	private static java.net.Proxy getHttpProxy(Context context) {
		if (sAPN == null) 
			setAPNType(context);
		InetSocketAddress socketAddress;
		try {
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if(host == null) {
				host = System.getProperty("http.proxyHost");
				String portStr = System.getProperty("http.proxyPort");
				port = (portStr == null ? 80 : Integer.parseInt(portStr));
			}
			if (port == -1) port = 80;
			if (host != null) {
				socketAddress = new InetSocketAddress(host, port);
				return new java.net.Proxy(java.net.Proxy.Type.HTTP, socketAddress);
			} else if (sAPN != null
					&& (sAPN.equalsIgnoreCase("cmwap") || sAPN.equalsIgnoreCase("uinwap") || sAPN.equalsIgnoreCase("3gwap"))){
				port = 80;
				socketAddress = new InetSocketAddress("10.0.0.172", port);
				return new java.net.Proxy(java.net.Proxy.Type.HTTP, socketAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HttpURLConnection getConnection(Context context, String url, int connTimeOut, int readTimeOut)
			throws IOException {
		HttpURLConnection loConn = null;
		// The URL is parsed before the try, so a malformed URL is the only failure that reaches
		// the caller as an IOException.
		URL loURL = new URL(url);
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no active network. The exception
			// this causes is caught below, and the method returns null.
			int type = cm.getActiveNetworkInfo().getType();
			// Only mobile connections look for a proxy. Wi-Fi and other network types connect
			// directly.
			if (type != ConnectivityManager.TYPE_MOBILE) {
				loConn = (HttpURLConnection) loURL
						.openConnection();
			} else {
				java.net.Proxy proxy = getHttpProxy(context);
				if (proxy != null) {
					loConn = (HttpURLConnection) loURL.openConnection(proxy);
				} else {
					loConn = (HttpURLConnection) loURL.openConnection();
				}
			}
			loConn.setReadTimeout(readTimeOut);
			loConn.setConnectTimeout(connTimeOut);
		} catch (Exception e) {
			// Other failures are logged and swallowed, so callers must handle a null return.
			Log.w(TAG, e.getMessage());
		}
		return loConn;
	}

	/**
	 * Both timeout constants are 30,000 ms, so the connect and read limits are each 30 seconds.
	 */
	public static HttpURLConnection getHttpConnection(Context context, String url) throws IOException {
		return NetHelper.getConnection(context, url, CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT_LONG);
	}
	
	public static HttpsURLConnection getHttpsConnection(Context context, String url) {
        HttpsURLConnection loConn = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            // This replaces the default socket factory for every HttpsURLConnection opened
            // afterwards in the process, not only for this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            URL loURL = new URL(url);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // The proxy lookup runs even when the device is not on mobile, so it can still trigger
            // the APN query.
            java.net.Proxy proxy = getHttpProxy(context);
            if (netInfo.getType() != ConnectivityManager.TYPE_MOBILE || proxy == null) {
                loConn = (HttpsURLConnection) loURL.openConnection();
            } else {
                loConn = (HttpsURLConnection) loURL.openConnection(proxy);
            }
            loConn.setConnectTimeout(CONNECTION_TIMEOUT);
            loConn.setReadTimeout(CONNECTION_TIMEOUT);
        } catch (Exception e) {
            // Any failure returns null, with nothing logged.
            loConn = null;
        }
        return loConn;
    }

	@Deprecated
	public static DefaultHttpClient getHttpClient(Context context, int connectTimeout) {
		DefaultHttpClient loClient = null;
		BasicHttpParams loParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(loParams, connectTimeout);
		HttpConnectionParams.setSoTimeout(loParams, CONNECTION_TIMEOUT);
		String model = Build.BRAND;
		model += " " + (Build.MODEL == null ? "" : Build.MODEL);
		HttpProtocolParams.setUserAgent(loParams, USER_AGENT);
		loClient = new DefaultHttpClient(loParams);

		// 是否要添加代理服务器
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			int type = netInfo != null ? netInfo.getType() : -1;
			if (type == ConnectivityManager.TYPE_MOBILE) {
				HttpHost proxy = getHttpProxyHost(context);
				if (proxy != null) {
					loClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, ""+e);
		}
		return loClient;
	}
	
	public static AndroidHttpClient getHttpClient(Context context) {
		// The caller owns this client and should close it when done.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("VIVAANDROID", context);
		SchemeRegistry schemeRegistry = httpClient.getConnectionManager().getSchemeRegistry(); 

		// Registering a scheme under an existing name replaces it, so http uses plain sockets on
		// port 80 and https uses TlsSniSocketFactory on port 443.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		schemeRegistry.register(new Scheme("https", new TlsSniSocketFactory(), 443));

		return httpClient;
    }
}
