/*
 * Central place for URL strings. Fixed endpoints are static constants built once from
 * VivaApplication.SERVER plus "/ch" when the class loads. Per-request URLs go through url(path),
 * which reads the logged-in user from ChUserInfor at call time and appends uid, tk, platform,
 * version and appname. Extra query parameters are then added with "&", and most values pass
 * through encode. The file also holds the User-Agent string and the form content type used in
 * requests, plus parserResult, which copies an envelope's code and message into a Result.
 */
package viva.ch.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import viva.ch.app.VivaApplication;
import viva.ch.application.ChUserInfor;
import viva.ch.network.Result;

/**
 * 活动、场馆、视频、资讯一侧的接口地址。所有地址都从 VivaApplication.SERVER 拼出；
 * 需要用户身份的地址带上 uid 和 tk（ChUserInfor 中保存的登录信息）.
 */
public class ChUrlHelper {

	/**
	 * BASE is fixed the first time the class is used, so a later change to VivaApplication.SERVER
	 * doesn't affect these constants.
	 */
	private static final String BASE = VivaApplication.SERVER + "/ch";

	/** 分享页、文章页中替换的应用标识. */
	public static final String appname = "viva_ch";

	public static final String HOME_PAGER_URL = BASE + "/index";
	/**
	 * The constants that end in "=" expect the caller to append a value, such as a page number,
	 * directly.
	 */
	public static final String HOME_RANDOM_RALLY_REFRESH = BASE + "/rally/random?currentPage=";
	public static final String CAMPAIGN_CLASSIFY_HOME = BASE + "/rally/classify";
	public static final String CAMPAIGN_CLASSIFY_SON = BASE + "/rally/list?currentPage=";
	public static final String CAMPAIGN_DETAIL_URL = BASE + "/rally/";
	public static final String VENUE_URL = BASE + "/hall/index";
	public static final String VENUE_ALL_URL = BASE + "/hall/all";
	public static final String VENUE_DETAIL_URL = BASE + "/hall/";
	public static final String VIDEO_URL = BASE + "/video/index";

	/** 请求头中的 User-Agent. */
	public static String getUA() {
		// For example, a version of 3.2 on an Android 10 device gives "VivaCh/3.2 (Android 10;
		// <model>; <channel>)".
		return "VivaCh/" + VivaApplication.sVersion + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + "; " + VivaApplication.sChannel + ")";
	}

	/** 接在已有参数之后的公共参数，以 "&" 开头. */
	public static String getUrlCommonParamter() {
		StringBuilder sb = new StringBuilder();
		// The user data is read on every call, so URLs built after a login or logout carry the new
		// uid and token; getData() must not return null here.
		sb.append("&uid=").append(ChUserInfor.instance().getData().getUid());
		// The token is URL-encoded because it may contain characters such as '+' or '/'; uid is
		// appended as is.
		sb.append("&tk=").append(encode(ChUserInfor.instance().getData().getTk()));
		sb.append("&platform=android");
		sb.append("&version=").append(encode(VivaApplication.sVersion));
		sb.append("&appname=").append(appname);
		return sb.toString();
	}

	public static String getContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** 把应答信封中的 code 和 msg（或 message）读入 result. */
	public static void parserResult(Result<?> result, JSONObject json) {
		// When "code" is absent, the code becomes Result.CODE_NET_ERROR, so a malformed envelope
		// counts as a failure.
		result.setCode(json.optInt("code", Result.CODE_NET_ERROR));
		// "msg" is tried first and "message" second, and the result falls back to an empty string
		// when neither key exists.
		String msg = json.optString("msg", null);
		if (msg == null) {
			msg = json.optString("message", "");
		}
		result.setMsg(msg);
	}

	private static String url(String path) {
		// substring(1) removes the leading "&" so the first common parameter follows "?"; for
		// example, url("/user/sms") gives BASE + "/user/sms?uid=…&tk=…&platform=android…".
		return BASE + path + "?" + getUrlCommonParamter().substring(1);
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// The UTF-8 charset always exists on the JVM, so the catch branch is not expected to
			// run; null becomes an empty string rather than "null".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// ---- 登录、验证码、用户资料 ----

	public static String getPasswordLoginUrl() {
		return url("/user/login/password");
	}

	public static String getPhoneLoginUrl() {
		return url("/user/login/phone");
	}

	public static String getThirdPartLoginUrl(Context context, String id) {
		// The third-party id is appended after the common parameters and is encoded.
		return url("/user/login/third") + "&id=" + encode(id);
	}

	public static String getFirstLoginUrl(Context context) {
		return url("/user/login/visitor");
	}

	/** 发送验证码，调用方再接 "&phoneno=". */
	public static String getVertifyUrl(Context context) {
		return url("/user/sms");
	}

	public static String getVertifyCheckUrl() {
		return url("/user/sms/check");
	}

	public static String getChangePasswordUrl() {
		return url("/user/password");
	}

	/** area 由调用方编码. */
	public static String getPutSettingUrl(String phone, String nickname, String area, String birthday) {
		// Only non-null arguments are appended, so passing null leaves that field out of the
		// request.
		StringBuilder sb = new StringBuilder(url("/user/setting"));
		if (phone != null) {
			sb.append("&phone=").append(encode(phone));
		}
		if (nickname != null) {
			sb.append("&nickName=").append(encode(nickname));
		}
		if (area != null) {
			// area is appended without encode(), so it must already be encoded, or it would be
			// encoded twice.
			sb.append("&area=").append(area);
		}
		if (birthday != null) {
			sb.append("&birthday=").append(encode(birthday));
		}
		return sb.toString();
	}

	public static String getPutNickNameUrl(String nickName) {
		return url("/user/setting") + "&nickName=" + encode(nickName);
	}

	/** 上传头像；icon 为第三方头像地址，为 null 时请求体带图片. */
	public static String getPutIconUrl(String uid, String tk, String icon) {
		// This URL carries uid and tk passed in by the caller instead of the common parameters, so
		// it can be built with credentials other than those in ChUserInfor.
		StringBuilder sb = new StringBuilder(BASE + "/user/icon?uid=" + encode(uid) + "&tk=" + encode(tk));
		if (icon != null) {
			sb.append("&headIcon=").append(encode(icon));
		}
		return sb.toString();
	}

	// ---- 活动、场馆、资讯、作品、视频 ----

	public static String getVenueMoreUrl(int currentPage) {
		// currentPage is an int and is appended without encoding.
		return url("/hall/list") + "&currentPage=" + currentPage;
	}

	/** 调用方传入时间窗口（上次的最新时间, 现在）：取比前者新、比后者旧的资讯. */
	public static String getConsultUrl(String ot, String nt) {
		return url("/consult/list") + "&nt=" + ot + "&ot=" + nt;
	}

	public static String getPortfolioListUrl(String ot, String nt) {
		// ot and nt are appended raw, so they must not contain characters that need escaping.
		return url("/portfolio/list") + "&ot=" + ot + "&nt=" + nt;
	}

	public static String getMapListUrl(String latlng) {
		// latlng is encoded because it contains a comma.
		return url("/map/list") + "&latlng=" + encode(latlng);
	}

	public static String getMapSearchUrl(String latlng, String keyword) {
		return url("/map/search") + "&latlng=" + encode(latlng) + "&keyword=" + encode(keyword);
	}

	public static String getSearchHistoryListUrl() {
		return url("/search/history");
	}

	/** 搜索活动，第 currentPage 页. */
	public static String getSearchCampaignUrl(String keyword, int currentPage) {
		// The three search URLs differ only in path; each encodes the keyword and appends the page
		// number.
		return url("/search/rally") + "&keyword=" + encode(keyword) + "&currentPage=" + currentPage;
	}

	/** 搜索场馆，第 currentPage 页. */
	public static String getSearchVenueUrl(String keyword, int currentPage) {
		return url("/search/hall") + "&keyword=" + encode(keyword) + "&currentPage=" + currentPage;
	}

	/** 搜索内容（资讯、作品、视频），第 currentPage 页. */
	public static String getSearchContentUrl(String keyword, int currentPage) {
		return url("/search/content") + "&keyword=" + encode(keyword) + "&currentPage=" + currentPage;
	}

	public static String getCampaignEnrollUrl() {
		return url("/rally/enroll");
	}

	public static String getEnrollDetailUrl(String partyId) {
		// partyId is encoded before it is appended.
		return url("/rally/enroll/detail") + "&partyId=" + encode(partyId);
	}

	/** 签到（打卡），调用方可再接 "&latlng=". */
	public static String getPunchUrl() {
		return url("/rally/enroll/punch");
	}

	/** 我的活动：status 0 全部，1、2、-1、-2 为各报名状态. */
	public static String getMineCampaingUrl(int status) {
		// status is appended as a plain number; see the method comment for the values.
		return url("/rally/mine") + "&status=" + status;
	}

	public static String getRallyShareUrl(int id) {
		// Share links carry no user parameters, so they can be passed to other people as they are.
		return BASE + "/share/rally/" + id;
	}

	public static String getHallShareUrl(int id) {
		return BASE + "/share/hall/" + id;
	}

	// ---- 评论、点赞、收藏 ----

	/** 对象的评论列表，objectType 10001 场馆，10002 活动. */
	public static String getCommentUrl(String objectId, String objectType) {
		// Both the object id and the type are encoded.
		return url("/comment/list") + "&objectId=" + encode(objectId) + "&objectType=" + encode(objectType);
	}

	/** 发表评论，content 和 objectName 由调用方编码. */
	public static String getDoCommentUrl(String objectId, String objectType, String content, String objectName) {
		return url("/comment/add") + "&objectId=" + encode(objectId) + "&objectType=" + encode(objectType)
				+ "&content=" + content + "&objectName=" + objectName;
	}

	/** 刚发表的一条评论. */
	public static String getMyCommentUrl(String commentId) {
		return url("/comment/detail") + "&id=" + encode(commentId);
	}

	/** 我的评论列表. */
	public static String getMyCommentUrl(Context context, long ot, long nt) {
		// Time bounds ot and nt are appended as longs without encoding.
		return url("/comment/mine") + "&ot=" + ot + "&nt=" + nt;
	}

	public static String getCommentReportUrl(String commentId, String reason, String type) {
		// Each of the three report fields is encoded.
		return url("/comment/report") + "&commentId=" + encode(commentId) + "&reason=" + encode(reason)
				+ "&type=" + encode(type);
	}

	public static String getLikeUrl() {
		return url("/like");
	}

	public static String getDoCollectUrl() {
		return url("/collect");
	}

	public static String getCollectCampaignUrl(int currentPage) {
		// The two list URLs differ only in the fixed objectType: 10002 here and 10001 below,
		// matching the types listed at getCommentUrl.
		return url("/collect/list") + "&objectType=10002&currentPage=" + currentPage;
	}

	public static String getCollectVenueUrl(int currentPage) {
		return url("/collect/list") + "&objectType=10001&currentPage=" + currentPage;
	}

	public static String getCollectContextConsultUrl() {
		// The three feed URLs share one path and differ only in the objectType they fix: 10003,
		// 10004 or 10005.
		return url("/collect/feed") + "&objectType=10003";
	}

	public static String getCollectContextPortfolioUrl() {
		return url("/collect/feed") + "&objectType=10004";
	}

	public static String getCollectContextVideoUrl() {
		return url("/collect/feed") + "&objectType=10005";
	}
}
