/*
 * Builds the query strings that carry the common request parameters and sends a synchronous form
 * POST. publicParams is the shared core: it joins uid, sid, platform, version, channel and model
 * as key=value pairs. The public builders then prepend "?", append caller parameters, or add task,
 * phone or image fields on top. value() turns null into an empty value and can URL-encode with
 * UTF-8, so each caller chooses whether values are encoded. getPostResult can encode a raw form
 * body itself before writing it, and parses the reply as JSON.
 */
package viva.ch.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;

/**
 * 拼接请求的公共参数：当前用户（uid、sid）、平台、版本、渠道和机型.
 */
public class HttpReq {

	private Context mContext;

	public HttpReq() {
	}

	public HttpReq(Context context) {
		mContext = context;
	}

	/**
	 * 同步 POST 表单：body 为 "key=value&..."，encode 为 true 时对各 value 做 URL 编码；
	 * 返回应答的 JSON，失败（网络、非 200、不是 JSON）时为 null. 须在后台线程调用.
	 */
	public JSONObject getPostResult(String url, String body, boolean encode) {
		if (encode && body != null) {
			StringBuilder sb = new StringBuilder();
			// Splits on each '&' and encodes only the text after the first '=' of each pair; a
			// pair without '=' is copied unchanged. For example, "a=x y&b" becomes "a=x+y&b",
			// because URLEncoder turns a space into '+'.
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(eq < 0 ? pair : pair.substring(0, eq + 1) + value(pair.substring(eq + 1), true));
			}
			body = sb.toString();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect waits up to 15 s and each read up to 30 s. A timeout surfaces as an
			// exception, so the method returns null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// A null body is written as an empty body.
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			// Any status but 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			// The reply bytes are decoded as UTF-8. Text that is not a JSON object throws
			// JSONException, which the catch below turns into null.
			return new JSONObject(new String(buf.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is released on every path, including the early null return for a
			// non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以 "?" 开头的公共参数，qParams（不带 "&" 开头的额外参数）接在后面；encode 为 true 时对值做 URL 编码.
	 */
	public static String buildPublicParams(Context context, String qParams, boolean encode) {
		// With qParams "page=2" the result is "?uid=...&sid=...&...&model=...&page=2". A null or
		// empty qParams adds nothing.
		StringBuilder sb = new StringBuilder("?");
		sb.append(publicParams(context, encode));
		if (!TextUtils.isEmpty(qParams)) {
			sb.append('&').append(qParams);
		}
		return sb.toString();
	}

	/** 上传图片地址的参数：公共参数之外说明图片格式. */
	public static String buildUpImamgeParams(Context context, String qParams, boolean encode) {
		// The image type comes after the caller's parameters and is never encoded.
		return buildPublicParams(context, qParams, encode) + "&imgtype=jpg";
	}

	/**
	 * 任务、杂志汇接口的参数，不带开头的 "?"（地址本身以 "?" 或 "&" 结尾）；taskId、taskType 为 -1 时不传.
	 */
	public static String addTaskParams(Context context, int taskId, int taskType) {
		// Values are always encoded here. taskId 5 with taskType -1 gives
		// "uid=...&model=...&taskId=5". Any negative value is left out, not only -1.
		StringBuilder sb = new StringBuilder(publicParams(context, true));
		if (taskId >= 0) {
			sb.append("&taskId=").append(taskId);
		}
		if (taskType >= 0) {
			sb.append("&taskType=").append(taskType);
		}
		return sb.toString();
	}

	/**
	 * 手机号接口的参数：getCode 为 true 时请求发送验证码，否则提交 code 校验；login 表示用于登录（否则绑定）.
	 */
	public static String addPhoneParams(Context context, boolean getCode, boolean login, String phone,
			String code, String password) {
		// The phone, code and password values are always URL-encoded. A null phone is still sent,
		// as an empty "phone=" through value().
		StringBuilder sb = new StringBuilder(buildPublicParams(context, null, true));
		sb.append("&phone=").append(value(phone, true));
		sb.append("&usage=").append(login ? "login" : "bind");
		// code is only added when verifying, so a code passed while requesting one is dropped.
		if (!getCode && code != null) {
			sb.append("&code=").append(value(code, true));
		}
		if (password != null) {
			sb.append("&password=").append(value(password, true));
		}
		return sb.toString();
	}

	/**
	 * A null context falls back to the application context. uid is appended as returned, without
	 * going through value(), so it is never encoded.
	 */
	private static String publicParams(Context context, boolean encode) {
		if (context == null) {
			context = VivaApplication.getAppContext();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("uid=").append(Login.getLoginId(context));
		sb.append("&sid=").append(value(Login.getSessionId(context), encode));
		sb.append("&platform=android");
		sb.append("&version=").append(value(VivaApplication.sVersion, encode));
		sb.append("&channel=").append(value(VivaApplication.sChannel, encode));
		sb.append("&model=").append(value(Build.MODEL, encode));
		return sb.toString();
	}

	/**
	 * Null becomes the empty string, so the key is still sent, with no value. Java guarantees
	 * UTF-8 support, so the catch that returns the raw value is not expected to run.
	 */
	private static String value(String v, boolean encode) {
		if (v == null) {
			return "";
		}
		if (!encode) {
			return v;
		}
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return v;
		}
	}
}
