/*
 * Blocking HTTP helpers built on NetworkManager.execute. One downloads bytes and decodes them into
 * a Bitmap. The other compresses a Bitmap to JPEG, wraps it in a single-part multipart/form-data
 * body and posts it. Both report any failure (non-200 status, empty body, encoding error) as null
 * instead of throwing.
 */
package viva.ch.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import viva.ch.app.VivaApplication;
import viva.ch.network.NetworkManager;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;

/**
 * 同步的图片下载和上传（调用方在后台线程调用），经 NetworkManager 发出请求.
 */
public class ChHttpUtil {

	private static final String BOUNDARY = "----ChHttpUtilBoundary";

	/** 下载并解码图片，失败时返回 null. */
	public static Bitmap getBitmapFromNet(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// execute runs synchronously and returns the response on this thread; no callback is
		// passed.
		VivaHttpResponse response = NetworkManager.execute(VivaApplication.getAppContext(),
				new VivaHttpRequest(url, VivaHttpRequest.GET), null);
		byte[] bytes = response.getBytes();
		// A non-200 status or an empty body means there is nothing to decode, so null is returned.
		if (response.getResponseCode() != 200 || bytes == null || bytes.length == 0) {
			return null;
		}
		// decodeByteArray itself returns null when the bytes are not a supported image format.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 把图片按 JPEG 放进 multipart 表单的 file 字段（文件名 fileName.jpg）上传，返回应答文本；失败时返回 null.
	 */
	public static String sendBitmapToNet(String url, Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// The bitmap is encoded at JPEG quality 90 into memory first, so the full image size is
		// known before the body is built.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, image);
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The part header must end with a blank line (two CRLFs) before the raw image bytes,
			// or the server cannot find where the file data starts.
			body.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + ".jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes(VivaHttpRequest.CHARSET_UTF8));
			body.write(image.toByteArray());
			// The closing delimiter is the boundary with a trailing "--", placed on its own line
			// after the image bytes.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(VivaHttpRequest.CHARSET_UTF8));
			VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.POST);
			req.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			req.addHeader("User-Agent", ChUrlHelper.getUA());
			req.setBody(body.toByteArray());
			VivaHttpResponse response = NetworkManager.execute(VivaApplication.getAppContext(), req, null);
			if (response.getResponseCode() != 200 || response.getBytes() == null) {
				return null;
			}
			// The response body is decoded as UTF-8 text.
			return new String(response.getBytes(), VivaHttpRequest.CHARSET_UTF8);
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
}
