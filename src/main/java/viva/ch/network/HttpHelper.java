/*
 * Wraps the app's JSON API. Each public method builds form parameters with params and hands them
 * to send: GET appends them to the URL after the shared public parameters, while POST puts them in
 * a form body. request then turns the reply envelope into a Result holding code, msg and data. A
 * Parser decides how data becomes a model: through Gson, through a model's JSONObject constructor
 * called by reflection, as a list of such models, or with a small reader of its own. A null parser
 * means only code and msg matter, and fire sends GETs whose replies are never read.
 */
package viva.ch.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import viva.ch.app.VivaApplication;
import viva.ch.bean.CalendarBean;
import viva.ch.bean.CalendarList;
import viva.ch.bean.CommunityUserListModel;
import viva.ch.download.Download;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.liveroom.bean.LiveInfoModel;
import viva.ch.meta.Login;
import viva.ch.meta.MediaDiscoverModel;
import viva.ch.meta.MessageListModel;
import viva.ch.meta.SkinListModel;
import viva.ch.meta.UserList;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.article.GalleryModel;
import viva.ch.meta.article.NewsModel;
import viva.ch.meta.brand.Brand;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.meta.brand.MagazineListData;
import viva.ch.meta.comic.ChapterDetailModel;
import viva.ch.meta.comic.ComicDetailModel;
import viva.ch.meta.comic.ComicListModel;
import viva.ch.meta.community.CommunityCommentInfo;
import viva.ch.meta.community.CommunityMessageList;
import viva.ch.meta.community.CommunitySquareAllModel;
import viva.ch.meta.community.CommunityTrackListData;
import viva.ch.meta.community.Community_master_Bean;
import viva.ch.meta.guidance.AllTagModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.meta.me.MyContributeModel;
import viva.ch.meta.me.MySignMeta;
import viva.ch.meta.me.PersonalizedInfo;
import viva.ch.meta.me.UpdateInfoModel;
import viva.ch.meta.me.UserSettingModel;
import viva.ch.meta.me.feedback.FeedBackModel;
import viva.ch.meta.me.sub.Sub_Model;
import viva.ch.meta.search.SearchKeyModel;
import viva.ch.meta.search.SearchResultModel;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.meta.topicfeed.TopicGetContentModel;
import viva.ch.meta.topicfeed.TopicListItemModel;
import viva.ch.mine.bean.BindStateBean;
import viva.ch.mine.bean.ChangeNickNameBean;
import viva.ch.mine.bean.PersonalDynamicListBean;
import viva.ch.mine.bean.UnbindDataBean;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.bean.Article;
import viva.ch.recordset.bean.RecordSetBean;
import viva.ch.recordset.bean.RecordSetList;

/**
 * 接口客户端：每个方法向 URL_PREFIX 下的一个接口发出请求（公共参数见 HttpReq），
 * 把应答信封 {"code":0,"msg":"","data":...} 解析成调用方读取的模型。
 * 除 report* 外都是同步调用，须在后台线程（AsyncTask、RxJava io）中使用.
 */
public class HttpHelper {

	private static final String TAG = "HttpHelper";

	/** 接口根地址；StringUtil 取 "/x1" 之前的部分作为站点根. */
	public static final String URL_PREFIX = VivaApplication.SERVER + "/x1/api";

	/**
	 * The methods below build their URLs from literal paths, not from these constants, so editing
	 * a constant does not change what they request.
	 */
	public static final String URL_NEW_USER_INFO = URL_PREFIX + "/user/info";
	public static final String URL_OTHER_INFO = URL_PREFIX + "/user/other";
	public static final String URL_USERPERSONALINFO = URL_PREFIX + "/user/personal";
	public static final String URL_CHANGE_NICKNAME = URL_PREFIX + "/user/setting";
	public static final String URL_CHANGE_IMAGE = URL_PREFIX + "/user/image";
	public static final String URL_CHANGE_BG = URL_PREFIX + "/user/background";
	public static final String URL_UPLOAD_PIC = URL_PREFIX + "/upload/image";
	public static final String URL_RECOMMEND_BG = URL_PREFIX + "/user/background/recommend";
	public static final String URL_FOLLOW = URL_PREFIX + "/follow";
	public static final String URL_FEEDBACK = URL_PREFIX + "/feedback/list";
	public static final String URL_GET_PHONE_CODE = URL_PREFIX + "/user/sms";
	public static final String URL_GET_PHONE_LOGIN = URL_PREFIX + "/user/sms/check";
	public static final String URL_AWARD = URL_PREFIX + "/award/receive";
	public static final String URL_EXP_GOLD = URL_PREFIX + "/user/expgold";
	public static final String URL_MESSAGES_NUMS = URL_PREFIX + "/message/count";
	public static final String URL_SIGNATURE = URL_PREFIX + "/sign/calendar";
	/**
	 * Ends with "?", as URL_MAG_ZAZHIHUI, URL_MAG_ZAZHIHUI_MORE and URL_SENDEXCEPTION do, so
	 * whoever appends parameters must not add another "?".
	 */
	public static final String URL_GET_MY_TASK = URL_PREFIX + "/task/list?";
	public static final String URL_PROPERTY_RETRIEVE = URL_PREFIX + "/property/list";
	public static final String URL_PROPERTY_BUY = URL_PREFIX + "/property/buy";
	public static final String URL_PROPERTY_WEAR = URL_PREFIX + "/property/wear";
	public static final String URL_TOPIC_REPORT = URL_PREFIX + "/report";
	public static final String URL_DONOTLIKE = URL_PREFIX + "/dislike";
	public static final String URL_GET_TOPIC_DETAIL = URL_PREFIX + "/topic/create";
	public static final String URL_CHANGE_MINE_CHANNELNAME = URL_PREFIX + "/channel/rename";
	public static final String URL_ZIXUN_CATEGORY = URL_PREFIX + "/discover/zixun/category";
	public static final String URL_SELFMEDIA_CATEGORY = URL_PREFIX + "/discover/selfmedia/category";
	public static final String URL_MAG_ZAZHIHUI = URL_PREFIX + "/discover/mag/category?";
	public static final String URL_MAG_ZAZHIHUI_MORE = URL_PREFIX + "/discover/mag/more?";
	public static final String URL_LIVE_VERIFY_URL = URL_PREFIX + "/live/verify";
	public static final String URL_SENDEXCEPTION = URL_PREFIX + "/exception?";
	/**
	 * Ends with "uid=", so the user id is appended directly.
	 */
	public static final String URL_GET_CREATE_ARTICLE_URL = VivaApplication.SERVER + "/x1/h5/article/create?uid=";

	/**
	 * A Gson instance is thread-safe, so one shared static instance serves concurrent calls from
	 * different background threads.
	 */
	private static final Gson GSON = new Gson();

	/** 把应答中的 data（JSONObject、JSONArray 或数值）解析成模型. */
	private interface Parser<T> {
		/**
		 * root is the whole envelope, and data is root.opt("data"), which is null when the key is
		 * missing. Throwing JSONException makes request report CODE_NET_ERROR instead of a model.
		 */
		T parse(JSONObject root, Object data) throws JSONException;
	}

	/**
	 * Set once in a constructor; a null argument is replaced with VivaApplication.getAppContext(),
	 * and every request uses this context.
	 */
	private final Context mContext;

	public HttpHelper() {
		this(VivaApplication.getAppContext());
	}

	public HttpHelper(Context context) {
		mContext = context != null ? context : VivaApplication.getAppContext();
	}

	// ------------------------------------------------------------------ 请求和解析

	/** 公共参数，不带开头的 "?"（调用者自己接 "?" 或 "&"）. */
	public String buildPublicParams() {
		// substring(1) drops the first character of HttpReq's string, so that string must not be
		// empty, since "".substring(1) throws StringIndexOutOfBoundsException.
		return HttpReq.buildPublicParams(mContext, null, false).substring(1);
	}

	private static String enc(Object value) {
		// A null value becomes an empty value, so the request sends "name=" rather than
		// "name=null".
		if (value == null) {
			return "";
		}
		try {
			// Form encoding: a space becomes "+" and "&" becomes "%26", so "a b&c" is sent as
			// "a+b%26c" and can't break the parameter list.
			return URLEncoder.encode(String.valueOf(value), VivaHttpRequest.CHARSET_UTF8);
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/** name1, value1, name2, value2 ... 拼成 "&name1=value1&..."（值做 URL 编码）. */
	private static String params(Object... nameValues) {
		StringBuilder sb = new StringBuilder();
		// Reads pairs two at a time, and the i + 1 < length test drops a trailing name that has no
		// value. For example ("id", 5, "type", null, "x") gives "&id=5&type=". Names are used as
		// they are; only values are encoded.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			sb.append('&').append(nameValues[i]).append('=').append(enc(nameValues[i + 1]));
		}
		return sb.toString();
	}

	private VivaHttpResponse send(String method, String path, String params) {
		// The public parameters always go in the query string, even for POST; only the caller's
		// params move into the body. params must not be null, so methods with nothing to send pass
		// "".
		String url = URL_PREFIX + path + "?" + buildPublicParams();
		VivaHttpRequest req;
		if (VivaHttpRequest.POST.equals(method)) {
			req = new VivaHttpRequest(url, VivaHttpRequest.POST);
			req.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try {
				// The body drops the leading "&" that params adds, so "&a=1&b=2" is sent as
				// "a=1&b=2".
				req.setBody((params.startsWith("&") ? params.substring(1) : params).getBytes(VivaHttpRequest.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform's default charset.
				req.setBody(params.getBytes());
			}
		} else {
			// For GET, params starts with "&" and follows the public parameters directly; an empty
			// string adds nothing.
			req = new VivaHttpRequest(url + params, VivaHttpRequest.GET);
		}
		return NetworkManager.execute(mContext, req, null);
	}

	/** 发出请求并解析；网络失败或应答无法解析时 code 为 -1、data 为 null. */
	private <T> Result<T> request(String method, String path, String params, Parser<? extends T> parser) {
		Result<T> result = new Result<T>();
		VivaHttpResponse response = send(method, path, params);
		byte[] bytes = response.getBytes();
		// Returns the fresh Result as it is on a non-200 status or an empty body, so the caller
		// sees Result's defaults.
		if (response.getResponseCode() != 200 || bytes == null || bytes.length == 0) {
			return result;
		}
		try {
			JSONObject root = new JSONObject(new String(bytes, VivaHttpRequest.CHARSET_UTF8));
			// A missing code key counts as CODE_NET_ERROR, so an envelope without code is never
			// read as success.
			int code = root.optInt("code", Result.CODE_NET_ERROR);
			// msg falls back to a "message" key and then to "", so the value passed to setMsg is
			// never null once the envelope parses.
			result.setMsg(root.optString("msg", root.optString("message", "")));
			// Data is parsed only for code 0. A nonzero code leaves data null but keeps the
			// server's code and msg for the caller.
			if (code == 0 && parser != null) {
				result.setData(parser.parse(root, root.opt("data")));
			}
			// Code is set after parsing, so if the parser throws, the catch below records
			// CODE_NET_ERROR instead of the server's 0.
			result.setCode(code);
		} catch (JSONException e) {
			// Only JSONException and UnsupportedEncodingException are caught here. A
			// RuntimeException from a parser, or the IllegalStateException from build, reaches the
			// caller.
			viva.ch.util.Log.w(TAG, path + ": " + e.getMessage());
			result.setCode(Result.CODE_NET_ERROR);
			result.setData(null);
		} catch (UnsupportedEncodingException e) {
			result.setCode(Result.CODE_NET_ERROR);
		}
		return result;
	}

	private <T> Result<T> get(String path, String params, Parser<? extends T> parser) {
		return request(VivaHttpRequest.GET, path, params, parser);
	}

	private <T> Result<T> post(String path, String params, Parser<? extends T> parser) {
		return request(VivaHttpRequest.POST, path, params, parser);
	}

	/** 不关心应答内容的上报：在后台发出. */
	private void fire(String path, String params) {
		// Parameters always go in the query string here, and nothing reads the reply, so a failed
		// report goes unnoticed.
		VivaHttpRequest req = new VivaHttpRequest(URL_PREFIX + path + "?" + buildPublicParams() + params, VivaHttpRequest.GET);
		NetworkManager.getInstance(mContext, null, null).sendHttpRequest(req);
	}

	private static JSONObject obj(Object data) throws JSONException {
		// A JSONArray, a number or missing data makes the parse fail with JSONException, which
		// request turns into CODE_NET_ERROR.
		if (data instanceof JSONObject) {
			return (JSONObject) data;
		}
		throw new JSONException("data is not an object");
	}

	private static JSONArray arr(Object data, String key) throws JSONException {
		// Accepts either shape: data {"list":[...]} and data [...] both return the array.
		// {"list":null} throws, because optJSONArray returns null for a JSON null.
		if (data instanceof JSONArray) {
			return (JSONArray) data;
		}
		if (data instanceof JSONObject && ((JSONObject) data).optJSONArray(key) != null) {
			return ((JSONObject) data).optJSONArray(key);
		}
		throw new JSONException("data has no list");
	}

	private static <T> Parser<T> gson(final Class<T> cls) {
		return new Parser<T>() {
			@Override
			public T parse(JSONObject root, Object data) throws JSONException {
				// Prints the org.json object and has Gson parse it again, so the model's field
				// names must match the reply's keys.
				return GSON.fromJson(obj(data).toString(), cls);
			}
		};
	}

	/** 用模型的公开构造 cls(JSONObject) 建模型；构造抛出的异常照原样抛出. */
	private static <T> T build(Class<T> cls, JSONObject json) throws JSONException {
		try {
			// The model needs a public constructor taking JSONObject, because getConstructor finds
			// only public ones. Without it the call fails with IllegalStateException, not with a
			// CODE_NET_ERROR result.
			return cls.getConstructor(JSONObject.class).newInstance(json);
		} catch (InvocationTargetException e) {
			// Unwraps the constructor's own exception, so a JSONException thrown inside a model is
			// handled by request like any other parse error.
			if (e.getCause() instanceof JSONException) {
				throw (JSONException) e.getCause();
			}
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			// Any other checked cause is wrapped and propagates past request.
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** data 建成的模型. */
	private static <T> Parser<T> model(final Class<T> cls) {
		return new Parser<T>() {
			@Override
			public T parse(JSONObject root, Object data) throws JSONException {
				// Builds the model from data only, so the model never sees code or msg.
				return build(cls, obj(data));
			}
		};
	}

	/** 整个应答建成的模型（模型自己读 data）. */
	private static <T> Parser<T> whole(final Class<T> cls) {
		return new Parser<T>() {
			@Override
			public T parse(JSONObject root, Object data) throws JSONException {
				// Passes root, which still holds code and msg; request calls it only after
				// checking that code is 0.
				return build(cls, root);
			}
		};
	}

	/** data 的 list 数组（或 data 本身为数组）逐项建成的模型. */
	private static <T> Parser<ArrayList<T>> list(final Class<T> cls) {
		return new Parser<ArrayList<T>>() {
			@Override
			public ArrayList<T> parse(JSONObject root, Object data) throws JSONException {
				// An empty array gives an empty list, not null.
				JSONArray a = arr(data, "list");
				ArrayList<T> list = new ArrayList<T>();
				for (int i = 0; i < a.length(); i++) {
					// getJSONObject throws for an entry that is not an object, so one bad entry
					// fails the whole list rather than being skipped.
					list.add(build(cls, a.getJSONObject(i)));
				}
				return list;
			}
		};
	}

	/**
	 * A parser without per-call state is kept as a constant and shared by every request that reads
	 * a TopicInfo.
	 */
	private static final Parser<TopicInfo> TOPIC_INFO = model(TopicInfo.class);

	private static final Parser<Boolean> STATE = new Parser<Boolean>() {
		@Override
		public Boolean parse(JSONObject root, Object data) throws JSONException {
			// Defaults to true: data without state, or data that is not an object (null included),
			// counts as success. For example data 5 gives TRUE, and {"state":false} gives FALSE.
			return data instanceof JSONObject ? ((JSONObject) data).optBoolean("state", true) : Boolean.TRUE;
		}
	};

	private static final Parser<String> TEXT = new Parser<String>() {
		@Override
		public String parse(JSONObject root, Object data) throws JSONException {
			if (data instanceof JSONObject) {
				JSONObject o = (JSONObject) data;
				// Prefers id, then url, then the object's own text: {"id":"7","url":"u"} gives
				// "7", {"url":"u"} gives "u", and {"a":1} gives the text {"a":1}.
				return o.has("id") ? o.optString("id") : o.optString("url", o.toString());
			}
			// A bare value becomes its text, so 42 gives "42". A missing data gives null, but a
			// JSON null gives the string "null" because opt returns JSONObject.NULL.
			return data == null ? null : String.valueOf(data);
		}
	};

	/** data 本身的数值，或 data 对象中 key 下的数值. */
	private static Parser<Integer> number(final String key) {
		return new Parser<Integer>() {
			@Override
			public Integer parse(JSONObject root, Object data) throws JSONException {
				// When data is not an object, optInt reads root's data key, so a missing or
				// non-numeric value gives 0 instead of an error. Data 12 and data "12" both give
				// 12, and {"rank":3} read with key "rank" gives 3.
				return data instanceof JSONObject ? ((JSONObject) data).optInt(key) : root.optInt("data");
			}
		};
	}

	private static final Parser<Community_master_Bean> MASTER = model(Community_master_Bean.class);

	private static final Parser<CommunityMessageList> MESSAGES = model(CommunityMessageList.class);

	private static final Parser<MediaDiscoverModel> discover(final int sortId, final int type) {
		return new Parser<MediaDiscoverModel>() {
			@Override
			public MediaDiscoverModel parse(JSONObject root, Object data) throws JSONException {
				JSONObject o = obj(data);
				// Needs data as an object holding a list. sortId and type are captured when
				// discover is called and handed to MediaDiscoverModel along with allNum, which
				// reads 0 when missing.
				return new MediaDiscoverModel(arr(o, "list"), o.optInt("allNum"), sortId, type);
			}
		};
	}

	private static final Parser<JSONObject> DATA = new Parser<JSONObject>() {
		@Override
		public JSONObject parse(JSONObject root, Object data) throws JSONException {
			// Returns the raw data object for callers that read keys themselves; data that is not
			// an object fails the parse.
			return obj(data);
		}
	};

	// ------------------------------------------------------------------ 用户、登录、绑定

	/** 登录：手机号（type 4，已通过验证码校验）、第三方账号或游客. */
	public Result<Login> login(final AuthorizeModel authorizeModel) {
		// Every field of authorizeModel is sent, and a null field goes out as an empty value
		// because enc turns null into "".
		return post("/user/login", params("type", authorizeModel.getType(), "shareId", authorizeModel.getShare_id(),
				"token", authorizeModel.getToken(), "name", authorizeModel.getName(), "image", authorizeModel.getImage(),
				"expires", authorizeModel.getTime()), new Parser<Login>() {
			@Override
			public Login parse(JSONObject root, Object data) throws JSONException {
				// Login is built from data with this helper's context and the same authorizeModel
				// the request was made with.
				return new Login(obj(data), mContext, authorizeModel);
			}
		});
	}

	/** 取第三方账号的昵称和头像，填入 authorizeModel. */
	public Result<AuthorizeModel> getSinaImage(final AuthorizeModel authorizeModel) {
		return get("/user/third/info", params("type", authorizeModel.getType(), "shareId", authorizeModel.getShare_id()),
				new Parser<AuthorizeModel>() {
					@Override
					public AuthorizeModel parse(JSONObject root, Object data) throws JSONException {
						JSONObject o = obj(data);
						// Keeps the current name or image when the reply lacks nickName or
						// headIcon. The passed model is changed in place, so the caller's object
						// and the result are the same instance.
						authorizeModel.setName(o.optString("nickName", authorizeModel.getName()));
						authorizeModel.setImage(o.optString("headIcon", authorizeModel.getImage()));
						return authorizeModel;
					}
				});
	}

	/** 注销第三方授权，返回应答本身. */
	public JSONObject logoutSinaWB(String accessToken) {
		// Skips request: the whole reply object is returned whatever its code, and null covers a
		// non-200 status, a missing body or text that doesn't parse.
		VivaHttpResponse response = send(VivaHttpRequest.POST, "/user/third/logout", params("token", accessToken));
		if (response.getResponseCode() != 200 || response.getBytes() == null) {
			return null;
		}
		try {
			return new JSONObject(new String(response.getBytes(), VivaHttpRequest.CHARSET_UTF8));
		} catch (JSONException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** 个人主页信息. */
	public Result<MeUserInfo> getUserInfo(final boolean isMine, int communityUid, boolean isZiMeiTi) {
		// isMine is not sent; it is only passed to the MeUserInfo constructor.
		return get("/user/home", params("communityuid", communityUid, "zimeiti", isZiMeiTi ? 1 : 0),
				new Parser<MeUserInfo>() {
					@Override
					public MeUserInfo parse(JSONObject root, Object data) throws JSONException {
						return new MeUserInfo(obj(data), isMine);
					}
				});
	}

	/**
	 * set 为 true 时提交（sex &lt; 0、值为空或 "-1" 的项不提交），为 false 时只读取设置.
	 * master、dynamic、sys 是推送总开关、动态提醒、系统提醒（"1" 开，"0" 关）.
	 */
	public Result<UserSettingModel> SetOrGetUserinfo(int sex, String birthday, String address, String phone,
			String master, String dynamic, String sys, String regId, boolean set) {
		// For a read, p stays empty, so GET /user/info goes out with only the public parameters
		// and the other arguments are ignored.
		StringBuilder p = new StringBuilder();
		if (set) {
			// A negative sex leaves it out, so -1 means "unchanged".
			if (sex >= 0) {
				p.append(params("sex", sex));
			}
			String[][] fields = { { "birthday", birthday }, { "address", address }, { "phone", phone },
					{ "master", master }, { "dynamic", dynamic }, { "sys", sys },
					{ "regId", regId } };
			for (String[] f : fields) {
				// birthday "" and master "-1" are dropped, while sys "0" is sent. "0" can switch a
				// reminder off, but no value here can clear a text field.
				if (!TextUtils.isEmpty(f[1]) && !"-1".equals(f[1])) {
					p.append(params(f[0], f[1]));
				}
			}
		}
		// The same argument picks both the method and the path: POST /user/setting writes, GET
		// /user/info reads, and both parse data into UserSettingModel.
		return request(set ? VivaHttpRequest.POST : VivaHttpRequest.GET, set ? "/user/setting" : "/user/info",
				p.toString(), model(UserSettingModel.class));
	}

	public Result<Void> changeSummary(String summary) {
		return post("/user/setting", params("summary", summary), null);
	}

	public Result<BindStateBean> getUserBindInfo() {
		return get("/user/bind", "", new Parser<BindStateBean>() {
			@Override
			public BindStateBean parse(JSONObject root, Object data) throws JSONException {
				BindStateBean bean = new BindStateBean();
				bean.parseJson(obj(data));
				return bean;
			}
		});
	}

	private static final Parser<UnbindDataBean> UNBIND = new Parser<UnbindDataBean>() {
		@Override
		public UnbindDataBean parse(JSONObject root, Object data) throws JSONException {
			UnbindDataBean bean = new UnbindDataBean();
			// A data that is not an object gives an empty bean rather than a failure.
			if (data instanceof JSONObject) {
				bean.parseJson((JSONObject) data);
			}
			return bean;
		}
	};

	/** 绑定账号：类型、账号、令牌、验证码（手机）. */
	public Result<UnbindDataBean> accountBind(String type, String account, String token, String code) {
		// The account is sent under the name shareId.
		return post("/user/bind/add", params("type", type, "shareId", account, "token", token, "code", code), UNBIND);
	}

	public Result<Void> accountUnBind(int type) {
		return post("/user/bind/remove", params("type", type), null);
	}

	/** 手机号是否已被其他账号绑定. */
	public Result<UnbindDataBean> validatePhone(String phone) {
		return get("/user/bind/phone", params("phone", phone), UNBIND);
	}

	/** 发送验证码. */
	public Result<Void> getVerifyCode(String phone) {
		return post("/user/sms", params("phone", phone), null);
	}

	public Result<String> getToken() {
		// TEXT gives data's id or url, or data itself when it is a plain value.
		return get("/upload/token", "", TEXT);
	}

	// ------------------------------------------------------------------ 评论、点赞、关注、收藏

	/** 发表评论；成功时 data 为新评论的 id. */
	public Result<String> commitComment(String id, String type, String nickName, String content, String title,
			String magId, String pageNo, String sname, int grade, String tagId, int replyUid, String replyName,
			String replyId, String contentMeta) {
		// grade and replyUid are ints, so they are always sent, as 0 when unused. Null String
		// arguments go out empty.
		return post("/comment/add", params("objectId", id, "objectType", type, "nickName", nickName, "content", content,
				"title", title, "magId", magId, "pageNo", pageNo, "sname", sname, "grade", grade, "tagId", tagId,
				"replyUid", replyUid, "replyName", replyName, "replyId", replyId, "contentMeta", contentMeta), TEXT);
	}

	/** 对象的评论列表，cursor/size 为分页的页码和条数. */
	public Result<CommentListNewModel> getCommentList(String id, String type, String cursor, String size,
			int commentType) {
		// cursor and size are sent as page and pageSize.
		return get("/comment/list", params("id", id, "type", type, "page", cursor, "pageSize", size, "commentType",
				commentType), model(CommentListNewModel.class));
	}

	/** 一条评论及其回复. */
	public Result<CommunityCommentInfo> getComments(String commentId) {
		return get("/comment/replies", params("id", commentId), model(CommunityCommentInfo.class));
	}

	public Result<CommunitySquareAllModel> getCommentDetail(String id) {
		// The id is encoded into the path, so a "/" inside it becomes "%2F" instead of a new path
		// segment.
		return get("/comment/" + enc(id), "", model(CommunitySquareAllModel.class));
	}

	/** 点赞（再点一次取消）；data 为点赞后的状态. */
	public Result<Boolean> subLike(String commentId) {
		// Data is read with STATE, so a reply without state reports true.
		return post("/like", params("objectId", commentId), STATE);
	}

	/** type 1 关注，0 取消关注（参数同 TaCommunityActivity 的 URL_FOLLOW 请求）. */
	public Result<Boolean> follow(int type, int communityUid) {
		return post("/follow", params("communityuid", communityUid, "type", type), STATE);
	}

	/** action 1 关注话题，0 取消. */
	public Result<Void> topicFollow(String topicId, int action) {
		return post("/topic/follow", params("objectId", topicId, "action", action), null);
	}

	/** 收藏明细 "类型-id=动作:来源"，动作 0 收藏、1 取消（CollectionUtil.checkIsCollection 照此读本地记录）. */
	public static String buildCollectDetail(String id, String type, boolean collect, String referId) {
		// ("12", "2", true, null) gives "2-12=0:". A null referId leaves the part after ":" empty.
		return type + "-" + id + "=" + (collect ? 0 : 1) + ":" + (referId == null ? "" : referId);
	}

	/** 提交一条或多条收藏明细（buildCollectDetail）. */
	public Result<Void> collect(String... details) {
		// The details are joined with commas, so a detail must not contain a comma itself.
		return post("/collect", params("detail", TextUtils.join(",", details)), null);
	}

	/** 我的收藏，pageSize 为调用方已有的条数（从这一条往后取一页）. */
	public Result<TopicInfo> getNewMyCollection(Context context, boolean fromCache, boolean fromNet, int pageSize) {
		// context, fromCache and fromNet are not used; only pageSize is sent, under the name
		// startCount.
		return get("/collect/list", params("startCount", pageSize), TOPIC_INFO);
	}

	public Result<TopicInfo> getMyCollectionTwo(Context context, boolean fromCache, boolean fromNet, int startCount,
			int endCount, boolean two) {
		// Only startCount and endCount are sent; the other arguments are not used.
		return get("/collect/list", params("startCount", startCount, "endCount", endCount), TOPIC_INFO);
	}

	public Result<Void> putMagazineCollect(Download[] downloads) {
		String[] details = new String[downloads.length];
		for (int i = 0; i < downloads.length; i++) {
			// Each download becomes a type "2" collect detail for its magazine id, with an empty
			// referId, and all of them go in one request. An empty array still posts an empty
			// detail.
			details[i] = buildCollectDetail(String.valueOf(downloads[i].getMagItem().getId()), "2", true, "");
		}
		return collect(details);
	}

	// ------------------------------------------------------------------ 订阅、频道、标签

	private static String subDetail(Subscription s) {
		// Id 5, type 1, subscribed gives "5:1:1".
		return s.getId() + ":" + s.getType() + ":" + (s.isIssubscribed() ? 1 : 0);
	}

	/** 提交订阅变更；data 为是否成功. */
	public Result<Boolean> submitSub(Subscription subscription) {
		return post("/subscribe", params("detail", subDetail(subscription)), STATE);
	}

	public Result<Boolean> submitSub(ArrayList<Subscription> subscriptions) {
		// Delegates with notCity true, so this overload sends city=0.
		return submitSub(subscriptions, true);
	}

	/** notCity 为 false 时为城市订阅. */
	public Result<Boolean> submitSub(ArrayList<Subscription> subscriptions, boolean notCity) {
		List<String> details = new ArrayList<String>();
		for (Subscription s : subscriptions) {
			details.add(subDetail(s));
		}
		// A list of many subscriptions is joined with commas into one detail value and sent in one
		// request.
		return post("/subscribe", params("detail", TextUtils.join(",", details), "city", notCity ? 0 : 1), STATE);
	}

	public Result<Sub_Model> getSubModel() {
		return get("/subscribe/model", "", new Parser<Sub_Model>() {
			@Override
			public Sub_Model parse(JSONObject root, Object data) throws JSONException {
				return new Sub_Model(arr(data, "list"));
			}
		});
	}

	public AllTagModel getAllTag(int uid) {
		// Only the data comes back, so a failure returns null; uid is not sent.
		Result<AllTagModel> r = get("/tag/all", "", model(AllTagModel.class));
		return r.getData();
	}

	private ArrayList<Subscription> subscriptions(String path) {
		Result<ArrayList<Subscription>> r = get(path, "", new Parser<ArrayList<Subscription>>() {
			@Override
			public ArrayList<Subscription> parse(JSONObject root, Object data) throws JSONException {
				JSONArray a = arr(data, "list");
				ArrayList<Subscription> list = new ArrayList<Subscription>();
				// The user and uid are read once per reply, before the loop. Each entry's
				// subscribed flag is true only when the reply's value is 1.
				Login user = VivaApplication.getUser(mContext);
				int uid = Login.getLoginId(mContext);
				for (int i = 0; i < a.length(); i++) {
					list.add(user.newSubscription(a.getJSONObject(i), uid, a.getJSONObject(i).optInt("subscribed") == 1, mContext));
				}
				return list;
			}
		});
		// Returns null on any failure rather than an empty list, so callers must check for null.
		return r.getData();
	}

	public ArrayList<Subscription> getTagRecommendList(int uid) {
		return subscriptions("/tag/recommend");
	}

	public ArrayList<Subscription> getMagRecommendTagList(int uid) {
		return subscriptions("/tag/recommend/mag");
	}

	/** 频道内容：oldest/newest 为翻页的时间戳，subTime 为订阅开始的时间（不随请求发出）. */
	public Result<TopicInfo> getDataList(Subscription subscription, long oldest, long newest, long subTime) {
		return get("/channel/list", params("id", subscription.getId(), "type", subscription.getType(), "ot", oldest,
				"nt", newest), TOPIC_INFO);
	}

	public Result<TopicInfo> getSelfDataList(Subscription subscription, long oldest, long newest, long subTime) {
		return get("/selfmedia/list", params("id", subscription.getId(), "type", subscription.getType(), "ot", oldest,
				"nt", newest), TOPIC_INFO);
	}

	public Result<PersonalizedInfo> getLatestPageant() {
		return get("/pageant/latest", "", model(PersonalizedInfo.class));
	}

	public Result<TopicInfo> getHotArticle(Context context, String extra) {
		// extra is appended as it is, so it must already start with "&" and be encoded; null sends
		// nothing.
		return get("/article/hot", extra == null ? "" : extra, TOPIC_INFO);
	}

	public Result<TopicInfo> getHistoryList(String unused, String ot, String nt, String pageSize) {
		// The first argument is not sent.
		return get("/history/list", params("ot", ot, "nt", nt, "pageSize", pageSize), TOPIC_INFO);
	}

	public Result<Void> deleteHistory(String ids, String type) {
		return post("/history/delete", params("ids", ids, "type", type), null);
	}

	public Result<TopicInfo> getWonderfulPartyList(boolean refresh) {
		return get("/party/list", params("refresh", refresh ? 1 : 0), TOPIC_INFO);
	}

	public void sendWonderfulPartyData(String data) {
		// data is encoded by params and sent in the query string, so a longer payload makes a
		// longer URL.
		fire("/party/read", params("data", data));
	}

	// ------------------------------------------------------------------ 发现、搜索

	/** category 是列表种类（1 推荐、2 热门、3 最新、4 发现），不是订阅类型：这三个列表分别是频道（1）、自媒体（10）、杂志（2）. */
	public Result<MediaDiscoverModel> getZiXunCategoryEntryList(int category, int id, String ot, String nt) {
		// id is sent and is also handed to MediaDiscoverModel as its sortId.
		return get("/discover/zixun/list", params("category", category, "id", id, "ot", ot, "nt", nt),
				discover(id, 1));
	}

	public Result<MediaDiscoverModel> getMdiaCategoryEntryList(int category, int id, String ot, String nt) {
		return get("/discover/selfmedia/list", params("category", category, "id", id, "ot", ot, "nt", nt),
				discover(id, 10));
	}

	public Result<MediaDiscoverModel> getMagCategoryEntryList(int category, int id) {
		return get("/discover/mag/list", params("category", category, "id", id), discover(id, 2));
	}

	/** 热门搜索词. */
	public Result<ArrayList<SearchKeyModel>> getSearchKeys() {
		return get("/search/key", "", list(SearchKeyModel.class));
	}

	public Result<SearchResultModel> getSearchResult(String key, int index, int type) {
		return get("/search", params("keyword", key, "index", index, "type", type), new Parser<SearchResultModel>() {
			@Override
			public SearchResultModel parse(JSONObject root, Object data) throws JSONException {
				return new SearchResultModel(obj(data), mContext);
			}
		});
	}

	// ------------------------------------------------------------------ 文章、图集、杂志、漫画、话题

	/** 阅读上报（后台发出）. */
	public void reportRead(String id, String type, String position) {
		fire("/read", params("objectId", id, "objectType", type, "position", position));
	}

	/** 分享上报（后台发出）. */
	public void reportShare(String id, String type, String tagId) {
		fire("/share", params("objectId", id, "objectType", type, "tagId", tagId));
	}

	public void reportShare(String id, int type, String tagId) {
		// Turns the int type into text with String.valueOf, so 3 becomes "3".
		reportShare(id, String.valueOf(type), tagId);
	}

	public Result<Void> heat(String id, String type, String count, String tagId) {
		return post("/heat", params("objectId", id, "objectType", type, "count", count, "tagId", tagId), null);
	}

	public Result<Void> heatComic(String id, String count) {
		// Uses the fixed object type 111 and sends no tagId.
		return post("/heat", params("objectId", id, "objectType", 111, "count", count), null);
	}

	public Result<GalleryModel> getGallery(String id, String type, String tagId) {
		return get("/gallery/" + enc(id), params("type", type, "tagId", tagId), model(GalleryModel.class));
	}

	public Result<NewsModel> getMagazineModel(String id) {
		// whole gives NewsModel the full envelope, not only data.
		return get("/magazine/" + enc(id), "", whole(NewsModel.class));
	}

	public Result<MagazineItem> getMagDetail(String id, String vmagType) {
		return get("/magazine/item/" + enc(id), params("vmagtype", vmagType), model(MagazineItem.class));
	}

	/** uid 为品牌 id（BrandFragment 传入），作为 id 发出. */
	public Result<MagazineListData> getMaglist(int uid, int pageIndex, int pageSize) {
		return get("/magazine/list", params("id", uid, "pageIndex", pageIndex, "pageSize", pageSize),
				model(MagazineListData.class));
	}

	public Result<Brand> getBrandById(String id) {
		return get("/brand/" + enc(id), "", model(Brand.class));
	}

	public Result<ComicListModel> getComicList(int group, int index, int pageSize) {
		return get("/comic/list", params("group", group, "page", index, "pageSize", pageSize),
				new Parser<ComicListModel>() {
					@Override
					public ComicListModel parse(JSONObject root, Object data) throws JSONException {
						return new ComicListModel(arr(data, "list"));
					}
				});
	}

	public Result<ComicDetailModel> getComicDetail(String id) {
		return get("/comic/" + enc(id), "", whole(ComicDetailModel.class));
	}

	public Result<ChapterDetailModel> getChapterDetail(String comicId, String chapterId) {
		return get("/comic/chapter/" + enc(chapterId), params("comicId", comicId), model(ChapterDetailModel.class));
	}

	/** 漫画章节的分享链接，失败时为 null. */
	public String getComicShare(String comicId, String chapterId) {
		// getData is null on any failure, so null covers both an error and a missing link.
		return get("/comic/share", params("comicId", comicId, "id", chapterId), TEXT).getData();
	}

	public Result<TopicGetContentModel> getTopicData(String topicId) {
		return get("/topic/" + enc(topicId), "", model(TopicGetContentModel.class));
	}

	/** 话题列表：type 0 推荐，1 我关注的，2 我发布的. */
	public Result<ArrayList<TopicListItemModel>> getTopicList(int type, int page, int pageSize) {
		return get("/topic/list", params("type", type, "page", page, "pageSize", pageSize), list(TopicListItemModel.class));
	}

	/** 投票：题目、各题的选项与票数、当前用户是否已投. */
	public Result<JSONObject> getVote(String voteId) {
		return get("/vote/" + enc(voteId), "", DATA);
	}

	/** 提交投票，options 为所选选项 id（逗号分隔）；data 为投票后的结果（同 getVote）. */
	public Result<JSONObject> submitVote(String voteId, String options) {
		return post("/vote/submit", params("voteId", voteId, "options", options), DATA);
	}

	public Result<LiveInfoModel> getLiveDetail(String id) {
		// The id goes into the path without enc, so it must already be URL-safe.
		return get("/live/" + id, "", model(LiveInfoModel.class));
	}

	/**
	 * 把图片下载到缓存目录，返回本地路径；useCache 为 true 时已下载过的直接返回。失败时返回 null.
	 */
	public String getArticlePic(String url, boolean useCache) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Lives under the app's cache directory; if the folder can't be created, the method
		// returns null before any download starts.
		File dir = new File(mContext.getCacheDir(), "article_pic");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// The file name is the hex of url.hashCode(), so a hash of -1 gives "ffffffff.jpg";
		// different URLs with the same hash map to the same file.
		File file = new File(dir, Integer.toHexString(url.hashCode()) + ".jpg");
		// An empty cached file counts as missing and is downloaded again.
		if (useCache && file.isFile() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		// Fetches the given url as it is, without the public parameters.
		VivaHttpResponse response = NetworkManager.execute(mContext, new VivaHttpRequest(url, VivaHttpRequest.GET), null);
		if (response.getResponseCode() != 200 || response.getBytes() == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(response.getBytes());
			// The path is returned only after the whole body has been written.
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	// ------------------------------------------------------------------ 社区

	public Result<CommunityMessageList> getCommunitySquare(long ot, long nt, int manual) {
		// getCommunitySquare, getCommunityFriendes and getCommunityHomePage all parse through
		// MESSAGES and differ only in path and parameters.
		return get("/community/square", params("ot", ot, "nt", nt, "manual", manual), MESSAGES);
	}

	public Result<CommunityMessageList> getCommunityFriendes(long ot, long nt, int manual) {
		return get("/community/friends", params("ot", ot, "nt", nt, "manual", manual), MESSAGES);
	}

	public Result<CommunityMessageList> getCommunityHomePage(long ot, long nt, int userType, int userUid) {
		return get("/community/home", params("ot", ot, "nt", nt, "userType", userType, "communityuid", userUid),
				MESSAGES);
	}

	/** 关注的人. */
	public Result<Community_master_Bean> getCommunityFriends(int userType, long ot, long nt, int userUid) {
		// Shares MASTER with getCommunityVFans and getCommunityMaster, but calls
		// /community/follows.
		return get("/community/follows", params("userType", userType, "ot", ot, "nt", nt, "communityuid", userUid),
				MASTER);
	}

	/** 粉丝. */
	public Result<Community_master_Bean> getCommunityVFans(int userType, long ot, long nt, int userUid) {
		return get("/community/fans", params("userType", userType, "ot", ot, "nt", nt, "communityuid", userUid),
				MASTER);
	}

	public Result<Community_master_Bean> getCommunityMaster(int startCount, int endCount) {
		return get("/community/master", params("startCount", startCount, "endCount", endCount), MASTER);
	}

	/** 当前用户在达人榜上的名次. */
	public Result<Integer> getRank() {
		// Data {"rank":0} and a data object without rank both give 0, so 0 can't be told apart
		// from a missing rank.
		return get("/community/rank", "", number("rank"));
	}

	public Result<CommunityTrackListData> getDynamic(long uid, int communityUid, long ot, long nt) {
		// uid is not sent; only communityUid picks the user.
		return get("/community/track", params("communityuid", communityUid, "ot", ot, "nt", nt),
				model(CommunityTrackListData.class));
	}

	public Result<PersonalDynamicListBean> getNewDynamic(long uid, int communityUid, long ot, long nt,
			boolean zimeiti) {
		// uid is not sent, and the data is parsed by Gson into PersonalDynamicListBean.
		return get("/user/dynamic", params("communityuid", communityUid, "ot", ot, "nt", nt, "zimeiti", zimeiti ? 1 : 0),
				gson(PersonalDynamicListBean.class));
	}

	public Result<Void> deleteDynamic(int dynamicId) {
		return post("/user/dynamic/delete", params("id", dynamicId), null);
	}

	public Result<TopicInfo> getPersonalHomePageArticleTab(int communityUid, long ot, long nt, boolean zimeiti) {
		return get("/user/articles", params("communityuid", communityUid, "ot", ot, "nt", nt, "zimeiti",
				zimeiti ? 1 : 0), TOPIC_INFO);
	}

	public Result<UserList> getUserList(int type, String objId, long ot, long nt) {
		return get("/user/list", params("type", type, "objectId", objId, "ot", ot, "nt", nt), model(UserList.class));
	}

	public Result<CommunityUserListModel> getMycommunityusers() {
		// whole gives CommunityUserListModel the full envelope.
		return get("/community/users", "", whole(CommunityUserListModel.class));
	}

	// ------------------------------------------------------------------ 消息

	public Result<MessageListModel> getMessageList(int type, long ot, long nt) {
		return get("/message/list", params("type", type, "ot", ot, "nt", nt), model(MessageListModel.class));
	}

	/** 标记已读：type 1 只标记 messageId（selected 为它所在的列表 3 系统、4 话题），type 2 全部. */
	public Result<Void> markRead(int type, int selected, String messageId) {
		return post("/message/read", params("type", type, "selected", selected, "id", messageId), null);
	}

	// ------------------------------------------------------------------ 我的：签到、任务、反馈、设置

	public Result<MySignMeta> getSignData() {
		return get("/sign/list", "", model(MySignMeta.class));
	}

	/** 签到领奖；data 为奖励数. name、phone、address 调用者已做 URL 编码，原样发出. */
	public Result<Integer> signAward(String type, String token, String awardType, String name, String phone,
			String address) {
		// name, phone and address are appended after params without enc, so an unencoded "&"
		// starts a new parameter: name "A&B" sends name=A plus an extra key B.
		return post("/sign", params("type", type, "token", token, "awardType", awardType) + "&name=" + name
				+ "&phone=" + phone + "&address=" + address, number("award"));
	}

	/** name、address 调用者已做 URL 编码，原样发出. */
	public Result<Void> getAwardid(String uid, String awardId, String awardType, String name, String phone,
			String address, String receiveType, String token, String userType) {
		// Here phone goes through params and is encoded, while name and address are appended raw.
		// uid is not sent.
		return post("/award/receive", params("awardId", awardId, "awardType", awardType, "phone", phone,
				"receivetype", receiveType, "token", token, "type", userType) + "&name=" + name + "&address=" + address, null);
	}

	public Result<CalendarBean> getDailySignature() {
		return get("/calendar/today", "", new Parser<CalendarBean>() {
			@Override
			public CalendarBean parse(JSONObject root, Object data) throws JSONException {
				CalendarBean bean = new CalendarBean();
				bean.parseJson(obj(data));
				return bean;
			}
		});
	}

	public Result<CalendarList> getCalendarList(String ot, String nt) {
		return get("/calendar/list", params("ot", ot, "nt", nt), new Parser<CalendarList>() {
			@Override
			public CalendarList parse(JSONObject root, Object data) throws JSONException {
				CalendarList list = new CalendarList();
				list.parseJson(obj(data));
				return list;
			}
		});
	}

	/** 意见反馈. */
	public Result<Void> CommitFeedBack(String content, String image, String contact) {
		return post("/feedback", params("content", content, "image", image, "contact", contact), null);
	}

	/** 我提交过的反馈. */
	public Result<ArrayList<FeedBackModel>> feedback() {
		return get("/feedback/list", "", list(FeedBackModel.class));
	}

	public Result<MyContributeModel> getMyContribute() {
		return get("/contribute/list", "", model(MyContributeModel.class));
	}

	public Result<UpdateInfoModel> checkUpdata() {
		return get("/update", "", model(UpdateInfoModel.class));
	}

	public Result<SkinListModel> changeSkin() {
		return get("/skin/list", "", model(SkinListModel.class));
	}

	public Result<Void> submitAuth(String params) {
		// The parameter named params doesn't hide the params method, because Java keeps method and
		// variable names apart; its value is sent as content.
		return post("/auth", params("content", params), null);
	}

	public Result<String> getYouZan() {
		return get("/youzan/token", "", TEXT);
	}

	// ------------------------------------------------------------------ 文集（record set）

	public Result<RecordSetList> getRecordSetList(boolean fromCache, boolean fromNet) {
		// fromCache and fromNet are not used; every call goes to the network.
		return get("/recordset/mine", "", gson(RecordSetList.class));
	}

	public Result<TopicInfo> getRecordSetTab(long uid, long communityUid, long ot, long nt, boolean zimeiti) {
		// uid is not sent; only communityUid picks the user.
		return get("/recordset/user", params("communityuid", communityUid, "ot", ot, "nt", nt, "zimeiti",
				zimeiti ? 1 : 0), new Parser<TopicInfo>() {
			@Override
			public TopicInfo parse(JSONObject root, Object data) throws JSONException {
				// 文集模块：items 是文集（TopicBlock 的文集构造）
				TopicInfo info = new TopicInfo(obj(data));
				JSONArray a = obj(data).optJSONArray("topicBlockList");
				// Clears the list the TopicInfo constructor built and refills it with the
				// two-argument TopicBlock constructor. A missing topicBlockList leaves it empty.
				info.getTopicBlockList().clear();
				for (int i = 0; a != null && i < a.length(); i++) {
					info.getTopicBlockList().add(new TopicBlock(a.getJSONObject(i), true));
				}
				return info;
			}
		});
	}

	public Result<ArrayList<RecordSetBean>> getRecordSetBean(String id, String page) {
		return get("/recordset/" + enc(id), params("page", page), list(RecordSetBean.class));
	}

	/** 文章可加入的文集. */
	public Result<List<AlbumSet>> getAlbumSetList(String articleId) {
		return get("/recordset/albums", params("articleId", articleId), list(AlbumSet.class));
	}

	/** 新建文集：data 为新建的文集. */
	public Result<AlbumSet> createAlbumSet(String name) {
		// The name is sent as title.
		return post("/recordset/add", params("title", name), model(AlbumSet.class));
	}

	/** 修改昵称（文集弹框）：data 为新昵称和改名任务状态. */
	public Result<ChangeNickNameBean> changeNickName(String name) {
		// Posts to the same /user/setting path as SetOrGetUserinfo and changeSummary, differing
		// only in the parameter it sends.
		return post("/user/setting", params("nickName", name), model(ChangeNickNameBean.class));
	}

	/** 把文章加入文集（recordId、articleIds 都可以是逗号分隔的多个 id）：data 为更新后的文集. */
	public Result<List<AlbumSet>> articleToAlbumSet(String recordId, String articleIds) {
		return post("/recordset/articles/add", params("id", recordId, "articleIds", articleIds), list(AlbumSet.class));
	}

	public Result<List<AlbumSet>> articleToAlbumSet(String recordId, String[] articleIds) {
		// Joins the array with commas, so {"1","2"} becomes "1,2", then calls the String overload.
		return articleToAlbumSet(recordId, TextUtils.join(",", articleIds));
	}

	public Result<Void> deleteCreateRecord(String id) {
		return post("/recordset/delete", params("id", id), null);
	}

	public Result<List<Article>> getCreateArticleList(boolean inRecordSet, String recordId) {
		// inRecordSet is sent as 1 or 0, the same as in getCollectArticleList.
		return get("/article/created", params("recordId", recordId, "inRecordSet", inRecordSet ? 1 : 0),
				list(Article.class));
	}

	public Result<List<Article>> getCollectArticleList(boolean inRecordSet, String recordId) {
		return get("/article/collected", params("recordId", recordId, "inRecordSet", inRecordSet ? 1 : 0),
				list(Article.class));
	}

	public Result<Void> deleteCreateArticle(String id) {
		return post("/article/delete", params("id", id), null);
	}

	/** 发表（option 1）或更新（option 2）自己的文章. */
	public Result<Void> updateCreateArticle(String id, String option) {
		return post("/article/update", params("id", id, "option", option), null);
	}

	/** 上报用户已阅读创作公约（后台发出）. */
	public void reportUserAgreementRead() {
		// Sends only the public parameters and never reads the reply.
		fire("/recordset/agreement", "");
	}
}
