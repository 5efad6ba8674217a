package viva.ch.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;

/**
 * 拼接请求的公共参数：当前用户（uid、sid）、平台、版本、渠道和机型.
 */
public class HttpReq {

	/**
	 * 以 "?" 开头的公共参数，qParams（不带 "&" 开头的额外参数）接在后面；encode 为 true 时对值做 URL 编码.
	 */
	public static String buildPublicParams(Context context, String qParams, boolean encode) {
		StringBuilder sb = new StringBuilder("?");
		sb.append(publicParams(context, encode));
		if (!TextUtils.isEmpty(qParams)) {
			sb.append('&').append(qParams);
		}
		return sb.toString();
	}

	/** 上传图片地址的参数：公共参数之外说明图片格式. */
	public static String buildUpImamgeParams(Context context, String qParams, boolean encode) {
		return buildPublicParams(context, qParams, encode) + "&imgtype=jpg";
	}

	/**
	 * 任务、杂志汇接口的参数，不带开头的 "?"（地址本身以 "?" 或 "&" 结尾）；taskId、taskType 为 -1 时不传.
	 */
	public static String addTaskParams(Context context, int taskId, int taskType) {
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
		StringBuilder sb = new StringBuilder(buildPublicParams(context, null, true));
		sb.append("&phone=").append(value(phone, true));
		sb.append("&usage=").append(login ? "login" : "bind");
		if (!getCode && code != null) {
			sb.append("&code=").append(value(code, true));
		}
		if (password != null) {
			sb.append("&password=").append(value(password, true));
		}
		return sb.toString();
	}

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
