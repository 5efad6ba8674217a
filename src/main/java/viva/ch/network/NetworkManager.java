/*
 * Runs VivaHttpRequest objects on a shared thread pool and turns each one into a VivaHttpResponse.
 * execute is the synchronous core: it opens a connection through NetHelper, copies the method and
 * headers, streams a POST body in chunks with progress, and reads the error stream for status
 * codes of 400 and up. sendHttpRequest and uploadFileRequest wrap execute in a pool task and hand
 * the result to deliver. deliver skips aborted requests and posts to the Handler when one was
 * given. The latest upload is tracked through mUploadFuture and mUploadCancelled, and
 * cancelUploadFileRequest clears both.
 */
package viva.ch.network;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import viva.ch.util.Log;
import viva.ch.util.NetHelper;
import viva.ch.util.UploadCallback;

/**
 * 发送 VivaHttpRequest 的单例：在线程池里用 NetHelper 的连接发出请求，把结果作为
 * VivaHttpResponse 交给请求的回调。给了 Handler 时回调投递到它的线程，否则在后台线程回调.
 */
public class NetworkManager {

	private static final String TAG = "NetworkManager";
	/**
	 * 8 * 1024 is 8192 bytes per write. A 20000-byte body goes out as 8192, 8192 and 3616 bytes,
	 * with three progress calls.
	 */
	private static final int UPLOAD_CHUNK = 8 * 1024;

	private static NetworkManager sInstance;

	private final Context mContext;
	private final Handler mHandler;
	private final ExecutorService mExecutor;
	private Future<?> mUploadFuture;
	private AtomicBoolean mUploadCancelled;

	private NetworkManager(Context context, Handler handler, ExecutorService executor) {
		// Holding the application context, when there is one, keeps the singleton from holding on
		// to an Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mHandler = handler;
		// Without a supplied executor, a cached pool creates threads on demand and reuses idle
		// ones.
		mExecutor = executor != null ? executor : Executors.newCachedThreadPool();
	}

	/** 第一次调用时建出单例，之后的参数不再起作用. */
	public static synchronized NetworkManager getInstance(Context context, Handler handler, ExecutorService executor) {
		if (sInstance == null) {
			sInstance = new NetworkManager(context, handler, executor);
		}
		return sInstance;
	}

	/** 异步发送请求. */
	public void sendHttpRequest(final VivaHttpRequest req) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				deliver(req, execute(mContext, req, null));
			}
		});
	}

	/** 异步上传请求体，进度和结果交给 uploadCallback，请求自己的回调也会收到结果. */
	public synchronized void uploadFileRequest(final VivaHttpRequest req, final UploadCallback uploadCallback) {
		// Each task captures its own flag. Starting another upload overwrites both fields, so
		// cancelUploadFileRequest reaches only the most recent upload.
		final AtomicBoolean cancelled = new AtomicBoolean(false);
		mUploadCancelled = cancelled;
		mUploadFuture = mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				VivaHttpResponse response = execute(mContext, req, uploadCallback);
				// execute runs to its end even after a cancel. This check is what stops the finish
				// callback and the response callback.
				if (req.isAborted() || cancelled.get()) {
					return;
				}
				if (uploadCallback != null) {
					uploadCallback.onUploadFinish(response);
				}
				deliver(req, response);
			}
		});
	}

	/** 取消正在进行的上传. */
	public synchronized void cancelUploadFileRequest() {
		// Both fields are cleared, so a second call does nothing.
		if (mUploadFuture != null) {
			mUploadFuture.cancel(true);
			mUploadFuture = null;
		}
		if (mUploadCancelled != null) {
			mUploadCancelled.set(true);
			mUploadCancelled = null;
		}
	}

	private void deliver(final VivaHttpRequest req, final VivaHttpResponse response) {
		final VivaHttpRequest.OnHttpCallback callback = req.getOnHttpResponse();
		// The abort check runs on the worker thread before posting. An abort that comes after the
		// post still lets the callback run.
		if (callback == null || req.isAborted()) {
			return;
		}
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.OnHttpCallback(response);
				}
			});
		} else {
			callback.OnHttpCallback(response);
		}
	}

	/**
	 * 同步执行一次请求。连接失败时返回状态码 -1、无内容的结果，不抛异常.
	 */
	public static VivaHttpResponse execute(Context context, VivaHttpRequest req, UploadCallback progress) {
		VivaHttpResponse response = new VivaHttpResponse();
		// -1 means no response. It stays if no connection could be opened or if an IOException
		// occurs before the status is read.
		response.setResponseCode(-1);
		HttpURLConnection conn = null;
		try {
			conn = NetHelper.getHttpConnection(context, req.getUrl());
			if (conn == null) {
				return response;
			}
			conn.setRequestMethod(req.getMethod());
			conn.setRequestProperty("Accept-Charset", VivaHttpRequest.CHARSET_UTF8);
			for (Map.Entry<String, String> header : req.getHeaders().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] body = req.getBody();
			if (VivaHttpRequest.POST.equals(req.getMethod())) {
				conn.setDoOutput(true);
				// A POST always sends a body, empty if none was set. This gives
				// setFixedLengthStreamingMode a real length, so the body is streamed instead of
				// buffered.
				if (body == null) {
					body = new byte[0];
				}
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				int sent = 0;
				while (sent < body.length) {
					int n = Math.min(UPLOAD_CHUNK, body.length - sent);
					out.write(body, sent, n);
					sent += n;
					if (progress != null) {
						progress.onUploadProgress(sent, body.length);
					}
				}
				out.close();
			}
			int code = conn.getResponseCode();
			response.setResponseCode(code);
			response.setHeaderFields(conn.getHeaderFields());
			// For 4xx and 5xx, getInputStream throws, so the error stream is read instead. That
			// stream can be null, which gives an empty body.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] bytes = in == null ? new byte[0] : readAll(in);
			response.setBytes(bytes);
			// The content length is the number of bytes actually read, not the Content-Length
			// header.
			response.setContentLength(bytes.length);
		} catch (IOException e) {
			Log.w(TAG, "request failed: " + req.getUrl() + " " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	/**
	 * Closes the stream itself, even on failure, so callers hand over ownership of it.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
