/*
 * Sends JSON POST and parameterised GET requests through one lazily built, shared Apache
 * HttpClient, returning the response body as a string. getHttpClient creates that client on first
 * use with a thread-safe connection manager and a custom https socket factory, and both request
 * methods go through it. The GET path also keeps an offline cache under the caller's key: a
 * non-empty 200 body is saved, and with no network the saved text is returned without sending a
 * request. POST catches its errors and returns an empty string, while GET lets request exceptions
 * reach the caller.
 */
package com.solnorix.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.webkit.WebSettings;

import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.CacheFile;
import com.solnorix.utils.FileUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * Custom HTTP client class.
 * 
 */
public class CustomeHttpClient {

	/**
	 * Used for the request entity and default content charset; response bodies are read with
	 * InputStreamReader's platform default charset.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Created once under the class lock in getHttpClient and reused by every request afterwards.
	 */
	private static HttpClient customHttpClient;

	private CustomeHttpClient() {
	}

	/**
	 * Get HttpClient instance.
	 * 
	 * @return HttpClient
	 */
	private synchronized static HttpClient getHttpClient(Context context) {
		// The Context matters only on this first call, where it supplies the user agent; later
		// calls ignore it.
		if (null == customHttpClient) {
			final HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			HttpProtocolParams.setUseExpectContinue(params, true);
			// From API 17 the WebView's default user agent is used; older devices get the string
			// from AppConfigUtils.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				HttpProtocolParams.setUserAgent(params, WebSettings.getDefaultUserAgent(context));
			} else {
				HttpProtocolParams.setUserAgent(params, AppConfigUtils.getUa(context));
			}

			// Waits at most 1000 ms for a pooled connection, while connecting and reading may each
			// take up to 20 seconds.
			ConnManagerParams.setTimeout(params, 1000);
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);

			// Set the client support for http and https two modes
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// https goes through TlsSniSocketFactory so the server name is sent and the
			// certificate hostname is checked.
			schReg.register(new Scheme("https", new TlsSniSocketFactory(), 443));

			// use multithreaded version HttpClient
			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			// The thread-safe manager lets several threads run requests on this single shared
			// client at once.
			customHttpClient = new DefaultHttpClient(conMgr, params);
		}

		return customHttpClient;
	}

	/**
	 * Send a post request with a JSON body to the specified page, return text content
	 * 
	 * @param context
	 * @param uri
	 * @param params
	 * @return the response body, or "" on failure
	 */
	public static String sendHttpRequestByHttpClientPost(Context context, String uri,
			JSONObject params) {
		String body = null;
		HttpPost post = null;

		try {
			// A null params throws here and is caught below, so the method returns "".
			StringEntity entity = new StringEntity(params.toString(), CHARSET);
			entity.setContentType("application/json");

			post = new HttpPost(uri);
			post.setEntity(entity);
			HttpClient customHttpClient = getHttpClient(context);
			HttpResponse response = customHttpClient.execute(post);


			// Only 200 counts as success; for example a 204 or 302 aborts the request and yields
			// "".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						resEntity.getContent()));
				StringBuffer sb = new StringBuffer();
				String line = "";
				// readLine drops line terminators, so a body "a\nb" comes back as "ab".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				body = sb.toString();
			} else {
				post.abort();
				return "";
			}

		} catch (Exception localException) {
			localException.printStackTrace();
			// post is still null if the failure happened while building the entity, so there is
			// nothing to abort.
			if (post != null) {
				post.abort();
			}
			return "";
		}

		return body;
	}

	/**
	 * get接口
	 * 
	 * @param context
	 * @param uri
	 * @param params
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String sendHttpRequestByHttpClientGet(Context context, String uri,
			ArrayList<NameValuePair> params, String key) throws Exception {
		String result = "";

		// Offline, the cached text for key is returned; an empty key, a missing cache entry or
		// empty cached content each give "".
		if (!NetworkUtils.isNetworkAvailable(context)) {
			if (StringUtils.getInstance().isNullOrEmpty(key)) {
				return "";
			}
			CacheFile cacheFile = null;
			cacheFile = FileUtils.getStringCache(key, context);
			if (cacheFile == null) {
				return "";
			}
			if (StringUtils.getInstance().isNullOrEmpty(cacheFile.fileContent)) {
				return "";
			}
			return cacheFile.fileContent;
		}
		// NetworkUtils.getUrl merges params into the request URL.
		String urls = NetworkUtils.getUrl(uri, params);
		HttpGet httpget = new HttpGet(urls);
		HttpResponse response = getHttpClient(context).execute(httpget);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity resEntity = response.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent()));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
			// Only non-empty bodies are cached, so an empty reply leaves the earlier cached text
			// in place.
			if (!StringUtils.getInstance().isNullOrEmpty(result)) {
				FileUtils.saveStringToCache(context, key, result);
			}

		} else {
			// A non-200 status aborts the request and returns the initial "".
			httpget.abort();
		}

		return result;
	}

	public static String sendHttpRequestByHttpClientPostImage(String url, JSONObject json) {
		return postImage(url, json);
	}

	public static String sendHttpRequestByHttpClientPostImage(String uri,
			ArrayList<NameValuePair> params) {
		return postImage(uri, params);
	}

	private static String postImage(String uri, JSONObject json) {
		return "";
	}

	private static String postImage(String uri, ArrayList<NameValuePair> params) {
		return null;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	static class TlsSniSocketFactory implements LayeredSocketFactory {
		private static final String TAG = "davdroid.SNISocketFactory";

		final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

		@Override
		public boolean isSecure(Socket socket) throws java.lang.IllegalArgumentException {
			// Only an SSLSocket that is still connected counts as secure.
			if (socket instanceof SSLSocket) {
				return ((SSLSocket) socket).isConnected();
			}
			return false;
		}

		@Override
		public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress,
				int localPort, HttpParams params) throws IOException {
			return null;
		}

		@Override
		public Socket createSocket() throws IOException {
			return null;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
				throws IOException, UnknownHostException {
			// The plain socket is closed because a fresh TLS connection to the host is opened
			// below instead of layering on it.
			if (autoClose)
				// we don't need the plainsocket
				socket.close();

			// prepare the SSL socket factory
			SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
					.getDefault(0);

			// The handshake timeout argument 0 means this factory sets no handshake timeout.
			SSLSocket ssl = (SSLSocket) factory.createSocket(InetAddress.getByName(host), port);
			// enable all supported protocols
			ssl.setEnabledProtocols(ssl.getSupportedProtocols());

			// set up SNI before the handshake
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Before API 17 the code falls back to calling the socket's setHostname by
				// reflection, and if that call fails it silently continues without SNI.
				factory.setHostname(ssl, host);
			} else
			try {
				Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
				setHostnameMethod.invoke(ssl, host);
			} catch (Exception e) {
			}

			// verify hostname and certificate
			SSLSession session = ssl.getSession();
			// getSession runs the handshake, and a certificate whose name does not strictly match
			// host closes the socket and throws SSLPeerUnverifiedException.
			if (!hostnameVerifier.verify(host, session)) {
				ssl.close();
				throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
			}


			return ssl;
		}
	}

}
