/*
 * Stand-in for the app's own API server, which cannot be had: a small local HTTP server
 * (JDK com.sun.net.httpserver) that loads its records from a data folder and answers the
 * endpoints that the app's client code calls. Used by the tests and the start example only.
 *
 * Data: every <collection>.json in the data folder is a JSON array of records (objects, each
 * with an "id"). Nothing is canned: every answer is built from these records and from the
 * writes received since start (kept in memory; the folder is never written). The files of its
 * files/ folder are served under /files/<name>, like uploads.
 *
 * Answers use the envelope the app's parsers read:
 *   {"code":0,"success":true,"msg":"","message":"","data":...}
 * code 0 = success; errors keep HTTP 200 and carry a non-zero code and a msg.
 *
 * Endpoints are one-line entries of ROUTES (path -> collection + operation); see Route.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class ApiServer {

	/*
	 * The route table. One entry per endpoint; the path may end in "{id}" for one record by id.
	 * Operations (see Route): list, get, self, add, put, remove, toggle, update, compose, sms,
	 * smsCheck, login, register, upload. Any method (GET or POST) matches.
	 * New endpoints go here as one line each; their records go in the data folder.
	 */
	static final Route[] ROUTES = {
			// ---- users: sign-in, registration, SMS codes, profile (HttpHelper, ChUrlHelper) ----
			Route.at("/x1/api/user/login").custom(ChUserRoutes.READER_LOGIN),
			Route.at("/x1/api/user/register").register(),
			Route.at("/x1/api/user/sms").sms(),
			Route.at("/x1/api/user/sms/check").smsCheck(),
			Route.at("/x1/api/user/info").custom(MeRoutes.USER_INFO),
			Route.at("/x1/api/user/setting").update("users").filter("nickname=nickName"),
			Route.at("/x1/api/user/{id}").get("users"),
			Route.at("/ch/user/login/password").custom(ChUserRoutes.LOGIN),
			Route.at("/ch/user/login/phone").custom(ChUserRoutes.LOGIN),
			Route.at("/ch/user/login/third").custom(ChUserRoutes.LOGIN),
			Route.at("/ch/user/login/visitor").custom(ChUserRoutes.LOGIN),
			Route.at("/ch/user/sms").sms(),
			Route.at("/ch/user/sms/check").smsCheck(),
			Route.at("/ch/user/password").custom(ChUserRoutes.PASSWORD),
			Route.at("/ch/user/setting").update("users").wrap("baseInfo"),
			Route.at("/ch/user/icon").upload("uploads", "headIcon"),
			// ---- uploads and ping-back ----
			Route.at("/x1/api/upload/image").upload("uploads", null),
			Route.at("/x1/api/user/image").upload("uploads", "headIcon"),
			Route.at("/x1/api/user/background").custom(CommunityRoutes.BACKGROUND),
			Route.at("/log/interface/ping_back.jsp").add("pingbacks"),
			Route.at("/x1/api/exception").add("exceptions"),
			Route.at("/x1/api/skin/list").list("skins").wrap("skinList"),
			// ---- comments, likes, collects, follows, feedback, sign-ins (HttpHelper) ----
			Route.at("/x1/api/comment/list").custom(ArticleRoutes.COMMENT_LIST),
			Route.at("/x1/api/comment/add").add("comments"),
			Route.at("/x1/api/comment/{id}").custom(CommunityRoutes.POST),
			Route.at("/x1/api/like").toggle("likes", "objectId"),
			Route.at("/x1/api/collect").custom(CollectRoutes.COLLECT),
			Route.at("/x1/api/collect/list").custom(CollectRoutes.COLLECT_LIST),
			Route.at("/x1/api/history/list").custom(CollectRoutes.HISTORY),
			Route.at("/x1/api/history/delete").custom(CollectRoutes.HISTORY_DELETE),
			Route.at("/x1/api/follow").custom(CommunityRoutes.FOLLOW),
			Route.at("/x1/api/feedback").add("feedback"),
			Route.at("/x1/api/feedback/list").list("feedback").mine().whole(),
			Route.at("/x1/api/sign").custom(MeRoutes.AWARD),
			// ---- personal centre: sign-in calendar, tasks, gold, prop shop (MeRoutes) ----
			Route.at("/x1/api/sign/list").custom(MeRoutes.SIGN_LIST),
			Route.at("/x1/api/sign/calendar").custom(MeRoutes.SIGN),
			Route.at("/x1/api/task/list").custom(MeRoutes.TASKS),
			Route.at("/x1/api/user/expgold").custom(MeRoutes.EXP_GOLD),
			Route.at("/x1/api/property/list").custom(MeRoutes.PROPERTY_LIST),
			Route.at("/x1/api/property/buy").custom(MeRoutes.PROPERTY_BUY),
			Route.at("/x1/api/property/wear").custom(MeRoutes.PROPERTY_WEAR),
			Route.at("/x1/api/user/home").custom(MeRoutes.USER_HOME),
			Route.at("/x1/api/user/dynamic").custom(MeRoutes.DYNAMICS),
			Route.at("/x1/api/user/dynamic/delete").custom(RecordSetRoutes.DELETE_DYNAMIC),
			Route.at("/x1/api/user/articles").custom(MeRoutes.USER_ARTICLES),
			Route.at("/x1/api/user/bind").custom(MeRoutes.BIND),
			Route.at("/x1/api/user/bind/phone").custom(MeRoutes.BIND_PHONE),
			Route.at("/x1/api/user/bind/add").custom(MeRoutes.BIND_ADD),
			Route.at("/x1/api/user/bind/remove").custom(MeRoutes.BIND_REMOVE),
			Route.at("/x1/api/message/list").custom(MeRoutes.MESSAGES),
			Route.at("/x1/api/message/read").custom(MeRoutes.MESSAGE_READ),
			Route.at("/x1/api/message/count").custom(MeRoutes.MESSAGE_COUNT),
			Route.at("/x1/api/calendar/list").custom(MeRoutes.CALENDARS),
			Route.at("/x1/api/calendar/today").custom(MeRoutes.CALENDAR_TODAY),
			Route.at("/x1/api/youzan/token").custom(MeRoutes.SHOP),
			Route.at("/x1/api/auth").add("authapplies"),
			Route.at("/x1/api/award/receive").add("awardclaims"),
			Route.at("/x1/api/contribute/list").custom(MeRoutes.CONTRIBUTE),
			// ---- community: posts, replies, follows, masters, track, contacts, topics (CommunityRoutes) ----
			Route.at("/x1/api/community/square").custom(CommunityRoutes.SQUARE),
			Route.at("/x1/api/community/friends").custom(CommunityRoutes.FRIENDS),
			Route.at("/x1/api/community/home").custom(CommunityRoutes.HOME),
			Route.at("/x1/api/comment/replies").custom(CommunityRoutes.REPLIES),
			Route.at("/x1/api/community/follows").custom(CommunityRoutes.FOLLOWS),
			Route.at("/x1/api/community/fans").custom(CommunityRoutes.FANS),
			Route.at("/x1/api/community/master").custom(CommunityRoutes.MASTER),
			Route.at("/x1/api/community/rank").custom(CommunityRoutes.RANK),
			Route.at("/x1/api/community/track").custom(CommunityRoutes.TRACK),
			Route.at("/x1/api/community/users").custom(CommunityRoutes.CONTACTS),
			Route.at("/x1/api/user/list").custom(CommunityRoutes.USER_LIST),
			Route.at("/x1/api/topic/submit").custom(CommunityRoutes.TOPIC_SUBMIT),
			Route.at("/x1/api/topic/create").custom(CommunityRoutes.TOPIC_DETAIL),
			Route.at("/x1/api/user/background/recommend").list("backgrounds"),
			Route.at("/x1/api/user/other").custom(CommunityRoutes.OTHER),
			Route.at("/x1/api/read").add("reads"),
			// ---- record sets: lists, pages, create, add articles; the user's articles (RecordSetRoutes) ----
			Route.at("/x1/api/recordset/mine").custom(RecordSetRoutes.MINE),
			Route.at("/x1/api/recordset/user").custom(RecordSetRoutes.USER_SETS),
			Route.at("/x1/api/recordset/albums").custom(RecordSetRoutes.ALBUMS),
			Route.at("/x1/api/recordset/add").custom(RecordSetRoutes.ADD),
			Route.at("/x1/api/recordset/articles/add").custom(RecordSetRoutes.ADD_ARTICLES),
			Route.at("/x1/api/recordset/delete").custom(RecordSetRoutes.DELETE),
			Route.at("/x1/api/recordset/agreement").custom(RecordSetRoutes.AGREEMENT),
			Route.at("/x1/api/recordset/{id}").custom(RecordSetRoutes.PAGES),
			Route.at("/x1/api/article/created").custom(RecordSetRoutes.CREATED),
			Route.at("/x1/api/article/collected").custom(RecordSetRoutes.COLLECTED),
			Route.at("/x1/api/article/delete").custom(RecordSetRoutes.DELETE_ARTICLE),
			Route.at("/x1/api/article/update").custom(RecordSetRoutes.UPDATE_ARTICLE),
			Route.at("/x1/api/article/save").custom(RecordSetRoutes.SAVE_ARTICLE),
			Route.at("/x1/api/upload/token").custom(RecordSetRoutes.TOKEN),
			Route.at("/x1/api/topic/list").custom(ArticleRoutes.TOPIC_LIST),
			Route.at("/x1/api/topic/follow").toggle("topicfollows", "objectId"),
			Route.at("/x1/api/topic/{id}").custom(ArticleRoutes.TOPIC_GET),
			Route.at("/x1/api/vote/submit").custom(ArticleRoutes.VOTE_SUBMIT),
			Route.at("/x1/api/vote/{id}").custom(ArticleRoutes.VOTE_GET),
			Route.at("/x1/api/report").add("reports"),
			Route.at("/x1/api/share").add("shares"),
			Route.at("/x1/api/heat").add("heats"),
			Route.at("/x1/api/gallery/{id}").get("galleries"),
			// ---- the start: home, campaigns (rallies), venues (halls), comments (ChUrlHelper) ----
			Route.at("/ch/index").custom(ChRoutes.HOME),
			Route.at("/ch/rally/random").list("rallies").cycle().wrap("records"),
			Route.at("/ch/rally/list").list("rallies").filter("rallyTypeId", "dateTypeId", "rallyTitleId").wrap("records"),
			Route.at("/ch/rally/classify").compose("rallyTitleList=rallyTitles", "rallyDateList=rallyDates", "rallyTypeList=rallyTypes"),
			Route.at("/ch/rally/enroll").custom(ChRoutes.ENROLL),
			Route.at("/ch/rally/enroll/detail").custom(ChRoutes.ENROLL_DETAIL),
			Route.at("/ch/rally/enroll/punch").custom(ChRoutes.PUNCH),
			Route.at("/ch/rally/mine").custom(ChRoutes.MINE),
			Route.at("/ch/rally/{id}").custom(ChRoutes.RALLY_DETAIL),
			Route.at("/ch/hall/list").list("halls").wrap("records"),
			Route.at("/ch/hall/all").custom(ChRoutes.HALL_ALL),
			Route.at("/ch/hall/index").compose("topBanner=banners>items", "hallTypeList=hallTypes", "topHallList=halls>records",
					"positionHallList=halls>records", "hallList=halls>records"),
			Route.at("/ch/video/index").compose("banner=banners>items", "channelList=videoChannels"),
			Route.at("/ch/map/list").custom(ChRoutes.MAP),
			Route.at("/ch/map/search").custom(ChRoutes.MAP),
			Route.at("/ch/hall/{id}").custom(ChRoutes.HALL_DETAIL),
			Route.at("/ch/comment/list").custom(ChRoutes.COMMENTS),
			Route.at("/ch/comment/add").custom(ChRoutes.COMMENT_ADD),
			Route.at("/ch/comment/mine").custom(ChUserRoutes.MY_COMMENTS),
			Route.at("/ch/comment/detail").custom(ChRoutes.COMMENT_DETAIL),
			Route.at("/ch/comment/report").add("reports"),
			Route.at("/ch/like").toggle("likes", "thumbsId"),
			Route.at("/ch/collect").custom(ChUserRoutes.COLLECT),
			Route.at("/ch/collect/list").custom(ChUserRoutes.COLLECT_LIST),
			// ---- ch_user: collected content, consults, portfolios, search (ChUrlHelper) ----
			Route.at("/ch/collect/feed").custom(ChUserRoutes.COLLECT_FEED),
			Route.at("/ch/consult/list").compose("feedlist=consults", "banner=banners>items"),
			Route.at("/ch/portfolio/list").list("portfolios").wrap("feedlist"),
			Route.at("/ch/search/history").list("searches").mine().storeIf("keyword"),
			Route.at("/ch/search/rally").list("rallies").search("keyword", "name", "address").wrap("records"),
			Route.at("/ch/search/hall").list("halls").search("keyword", "name", "address").wrap("records"),
			Route.at("/ch/search/content").list("consults").search("keyword", "title").wrap("articleSearchs"),
			// ---- the ad service (com.solnorix AdManager / AdView; AdApi endpoint SERVER + "/corps") ----
			Route.at("/corps/list").list("ads"),
			Route.at("/corps/ad").get("ads"),
			Route.at("/corps/show").add("adshows"),
			Route.at("/corps/click").add("adclicks"),
			// ---- reader home: channels, tags, subscriptions, discovery, search, brands (ChannelRoutes) ----
			Route.at("/x1/api/channel/list").custom(ChannelRoutes.CHANNEL),
			Route.at("/x1/api/selfmedia/list").custom(ChannelRoutes.CHANNEL),
			Route.at("/x1/api/tag/all").custom(ChannelRoutes.TAG_ALL),
			Route.at("/x1/api/tag/recommend").custom(ChannelRoutes.recommend("1")),
			Route.at("/x1/api/tag/recommend/mag").custom(ChannelRoutes.recommend("2")),
			Route.at("/x1/api/subscribe").custom(ChannelRoutes.SUBSCRIBE),
			Route.at("/x1/api/subscribe/model").custom(ChannelRoutes.SUB_MODEL),
			Route.at("/x1/api/discover/zixun/list").custom(ChannelRoutes.discover("1")),
			Route.at("/x1/api/discover/selfmedia/list").custom(ChannelRoutes.discover("10")),
			Route.at("/x1/api/discover/mag/list").custom(ChannelRoutes.discover("2")),
			Route.at("/x1/api/discover/zixun/category").list("categories"),
			Route.at("/x1/api/discover/selfmedia/category").list("categories"),
			Route.at("/x1/api/discover/mag/category").custom(MagRoutes.SETS),
			Route.at("/x1/api/discover/mag/more").custom(ChannelRoutes.MAG_MORE),
			Route.at("/x1/api/search").custom(ChannelRoutes.SEARCH),
			Route.at("/x1/api/search/key").list("searchkeys").wrap("list"),
			Route.at("/x1/api/magazine/list").custom(ChannelRoutes.MAGAZINES),
			// ---- magazines and comics (ComicRoutes, MagRoutes) ----
			Route.at("/x1/api/magazine/item/{id}").get("magazines"),
			Route.at("/x1/api/magazine/{id}").custom(MagRoutes.ISSUE),
			Route.at("/x1/api/comic/list").custom(ComicRoutes.LIST),
			Route.at("/x1/api/comic/share").custom(ComicRoutes.SHARE),
			Route.at("/x1/api/comic/chapter/{id}").custom(ComicRoutes.CHAPTER),
			Route.at("/x1/api/comic/{id}").custom(ComicRoutes.DETAIL),
			Route.at("/x1/api/brand/{id}").get("brands"),
			Route.at("/x1/api/article/hot").custom(ChannelRoutes.feed(null, null, true, 103)),
			Route.at("/x1/api/party/list").custom(ChannelRoutes.feed("action", "105", false, 103)),
			Route.at("/x1/api/user/personal").custom(ChannelRoutes.PERSONAL),
			Route.at("/x1/api/pageant/latest").custom(ChannelRoutes.PAGEANT),
			// ---- the live room: details of a live (HttpHelper.getLiveDetail); its chat is LiveChat ----
			Route.at("/x1/api/live/{id}").get("lives"),
	};

	/** Request parameters that identify the caller or the client and never filter or get stored. */
	static final Set<String> PUBLIC_PARAMS = new HashSet<String>(Arrays.asList("uid", "sid", "tk", "token",
			"platform", "version", "channel", "model", "appname", "t", "imgtype", "User-Agent"));

	private static final Gson GSON = new Gson();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer server;
	private final Map<String, List<JsonObject>> collections = new HashMap<String, List<JsonObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The live room's chat endpoints (LiveChat), started with this server. */
	private LiveChat liveChat;

	private ApiServer(HttpServer server, File dataDir) throws IOException {
		this.server = server;
		File[] jsonFiles = dataDir.listFiles();
		if (jsonFiles != null) {
			for (File f : jsonFiles) {
				if (f.getName().endsWith(".json")) {
					String name = f.getName().substring(0, f.getName().length() - 5);
					JsonArray arr = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
							StandardCharsets.UTF_8)).getAsJsonArray();
					List<JsonObject> records = new ArrayList<JsonObject>();
					for (JsonElement e : arr) {
						records.add(e.getAsJsonObject());
					}
					collections.put(name, records);
				} else if (f.getName().equals("files") && f.isDirectory()) {
					// packages the records point at ("{server}/files/<name>", e.g. a skin archive)
					for (File served : f.listFiles()) {
						files.put(served.getName(), Files.readAllBytes(served.toPath()));
					}
				}
			}
		}
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with the records of dataDir. */
	public static ApiServer start(File dataDir, int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final ApiServer api = new ApiServer(http, dataDir);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				api.handle(ex);
			}
		});
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		api.liveChat = LiveChat.start(http, api);
		return api;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (liveChat != null) {
			liveChat.stop();
		}
		server.stop(0);
	}

	/** A copy of the records of one collection as they are now (for tests that check a write). */
	public synchronized List<JsonObject> records(String collection) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : coll(collection)) {
			out.add(o.deepCopy());
		}
		return out;
	}

	/** The number of records of collection whose field is value (for routes, and tests that check a write). */
	public synchronized int count(String collection, String field, String value) {
		int n = 0;
		for (JsonObject o : coll(collection)) {
			if (value.equals(str(o.get(field)))) {
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/files/")) {
				byte[] bytes;
				synchronized (this) {
					// "/files/<id>" or "/files/<id>/<name>" (a name such as "app.apk" after the id)
					String key = path.substring("/files/".length());
					bytes = files.get(key.indexOf('/') > 0 ? key.substring(0, key.indexOf('/')) : key);
				}
				// "Range: bytes=a-b" (inclusive) answers 206 with that slice (the magazine reader reads by range)
				String range = ex.getRequestHeaders().getFirst("Range");
				if (bytes != null && range != null && range.matches("bytes=\\d+-\\d*")) {
					String[] ab = range.substring(6).split("-", -1);
					int a = Integer.parseInt(ab[0]);
					int b = ab[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ab[1]), bytes.length - 1);
					if (a < bytes.length && a <= b) {
						ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + bytes.length);
						send(ex, 206, Arrays.copyOfRange(bytes, a, b + 1), "application/octet-stream");
						return;
					}
				}
				send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "image/jpeg");
				return;
			}
			if (path.startsWith("/x1/h5/") || path.startsWith("/ch/share/")) {
				// the plain article, topic, record set and consult pages the app's web views load (ArticleRoutes.page, RecordSetRoutes.page, ChUserRoutes.page)
				String page;
				synchronized (this) {
					page = ArticleRoutes.page(this, path);
					page = page != null ? page : RecordSetRoutes.page(this, path);
					page = page != null ? page : MeRoutes.page(this, path);
					page = page != null ? page : ChUserRoutes.page(this, path);
				}
				send(ex, page == null ? 404 : 200, page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8),
						"text/html;charset=UTF-8");
				return;
			}
			Request req = Request.read(ex);
			// exact paths first, then the "{id}" paths
			for (int pass = 0; pass < 2; pass++) {
			for (Route r : ROUTES) {
				String id = r.match(path);
				if (id != null && (pass == 0) == (id.length() == 0)) {
					if (id.length() > 0) {
						req.pathId = id;
					}
					String answer;
					synchronized (this) {
						answer = GSON.toJson(r.run(this, req));
					}
					if (liveChat != null) {
						answer = liveChat.fill(answer, ex.getRequestHeaders().getFirst("Host"));
					}
					send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
					return;
				}
			}
			}
			send(ex, 404, GSON.toJson(envelope(404, "no route for " + path, null)).getBytes(StandardCharsets.UTF_8),
					"application/json;charset=UTF-8");
		} catch (RuntimeException e) {
			send(ex, 500, GSON.toJson(envelope(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8),
					"application/json;charset=UTF-8");
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static JsonObject envelope(int code, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("success", code == 0);
		o.addProperty("msg", msg == null ? "" : msg);
		o.addProperty("message", msg == null ? "" : msg);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	static JsonObject ok(JsonElement data) {
		return envelope(0, "", data);
	}

	List<JsonObject> coll(String name) {
		List<JsonObject> c = collections.get(name);
		if (c == null) {
			c = new ArrayList<JsonObject>();
			collections.put(name, c);
		}
		return c;
	}

	JsonObject byId(String collection, String id) {
		if (id == null) {
			return null;
		}
		for (JsonObject o : coll(collection)) {
			if (o.has("id") && id.equals(str(o.get("id")))) {
				return o;
			}
		}
		return null;
	}

	long nextId(String collection) {
		long max = 0;
		for (JsonObject o : coll(collection)) {
			try {
				max = Math.max(max, Long.parseLong(str(o.get("id"))));
			} catch (NumberFormatException e) {
				// ids that are not numbers do not take part
			}
		}
		return max + 1;
	}

	/** A new record from the request's own parameters, with id, author and time. */
	JsonObject store(String collection, Request req) {
		JsonObject rec = new JsonObject();
		for (Map.Entry<String, String> p : req.params.entrySet()) {
			if (!PUBLIC_PARAMS.contains(p.getKey())) {
				rec.add(p.getKey(), number(p.getValue()));
			}
		}
		if (req.json != null) {
			for (Map.Entry<String, JsonElement> e : req.json.entrySet()) {
				rec.add(e.getKey(), e.getValue());
			}
		}
		rec.addProperty("id", nextId(collection));
		rec.add("uid", number(req.uid()));
		rec.addProperty("time", System.currentTimeMillis());
		JsonObject author = byId("users", req.uid());
		if (author != null && !rec.has("nickName") && author.has("nickName")) {
			rec.add("nickName", author.get("nickName"));
		}
		if (req.body.length > 0 && req.json == null && req.params.isEmpty() && req.multipart == null) {
			rec.addProperty("body", new String(Request.unpacked(req.body), StandardCharsets.UTF_8));
		}
		coll(collection).add(rec);
		return rec;
	}

	String saveFile(Request req, String fieldOrNull) {
		byte[] bytes = req.multipart != null ? req.multipart : req.body;
		JsonObject meta = new JsonObject();
		long id = nextId("uploads");
		meta.addProperty("id", id);
		meta.add("uid", number(req.uid()));
		meta.addProperty("size", bytes.length);
		meta.addProperty("time", System.currentTimeMillis());
		String url = "http://127.0.0.1:" + getPort() + "/files/" + id;
		meta.addProperty("url", url);
		coll("uploads").add(meta);
		files.put(String.valueOf(id), bytes);
		if (fieldOrNull != null) {
			JsonObject user = byId("users", req.uid());
			if (user != null) {
				user.addProperty(fieldOrNull, url);
			}
		}
		return url;
	}

	static String newToken() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	static String newSmsCode() {
		return String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
	}

	// ------------------------------------------------------------------ helpers

	static String str(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Parameters are text; digits-only values are stored as numbers so models read them as such (a leading 0, as in a birthday's 0405, stays text). */
	static JsonElement number(String v) {
		if (v == null) {
			return new JsonPrimitive("");
		}
		if (v.matches("-?(0|[1-9]\\d{0,17})")) {
			return new JsonPrimitive(Long.parseLong(v));
		}
		return new JsonPrimitive(v);
	}

	static long longOf(String v, long def) {
		if (v == null) {
			return def;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static void sortByTimeDesc(List<JsonObject> list) {
		sortByTimeDesc(list, "time");
	}

	/** Newest first by the time (ms) in field. */
	static void sortByTimeDesc(List<JsonObject> list, final String field) {
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				long ta = longOf(str(a.get(field)), 0);
				long tb = longOf(str(b.get(field)), 0);
				return ta == tb ? 0 : ta > tb ? -1 : 1;
			}
		});
	}

	// ------------------------------------------------------------------ request

	/** One request: query, form, multipart and JSON body parameters merged (query first). */
	static final class Request {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];
		JsonObject json;
		byte[] multipart;
		String pathId;

		static Request read(HttpExchange ex) throws IOException {
			Request r = new Request();
			parseQuery(ex.getRequestURI().getRawQuery(), r.params);
			r.body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			type = type == null ? "" : type.toLowerCase(Locale.ROOT);
			if (r.body.length > 0) {
				if (type.startsWith("multipart/form-data")) {
					r.parseMultipart(type);
				} else if (type.startsWith("application/x-www-form-urlencoded")) {
					parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
				} else {
					String text = new String(unpacked(r.body), StandardCharsets.UTF_8).trim();
					if (text.startsWith("{")) {
						try {
							r.json = JsonParser.parseString(text).getAsJsonObject();
						} catch (RuntimeException e) {
							r.json = null;
						}
					}
				}
			}
			return r;
		}

		String get(String name) {
			return params.get(name);
		}

		String first(String... names) {
			for (String n : names) {
				String v = params.get(n);
				if (v != null && v.length() > 0) {
					return v;
				}
				if (json != null && json.has(n)) {
					return str(json.get(n));
				}
			}
			return null;
		}

		String uid() {
			String uid = params.get("uid");
			return uid == null || uid.length() == 0 ? "0" : uid;
		}

		private void parseMultipart(String type) {
			int b = type.indexOf("boundary=");
			if (b < 0) {
				return;
			}
			String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int pos = text.indexOf(boundary);
			while (pos >= 0) {
				int headStart = pos + boundary.length();
				if (text.startsWith("--", headStart)) {
					break;
				}
				int headEnd = text.indexOf("\r\n\r\n", headStart);
				int next = text.indexOf(boundary, headEnd < 0 ? headStart : headEnd);
				if (headEnd < 0 || next < 0) {
					break;
				}
				String head = text.substring(headStart, headEnd);
				int dataEnd = next >= 2 && text.startsWith("\r\n", next - 2) ? next - 2 : next;
				byte[] part = Arrays.copyOfRange(body, headEnd + 4, dataEnd);
				String name = attr(head, "name");
				if (head.contains("filename=") || head.toLowerCase(Locale.ROOT).contains("content-type: image")) {
					multipart = part;
				} else if (name != null) {
					params.put(name, new String(part, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			int i = head.indexOf(key + "=\"");
			if (i < 0) {
				return null;
			}
			int s = i + key.length() + 2;
			int e = head.indexOf('"', s);
			return e < 0 ? null : head.substring(s, e);
		}

		static void parseQuery(String q, Map<String, String> into) {
			if (q == null || q.length() == 0) {
				return;
			}
			for (String pair : q.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
				if (!into.containsKey(k)) {
					into.put(k, v);
				}
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return s;
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		/** A gzip body (the ping-back files) unpacked; any other body as it came. */
		static byte[] unpacked(byte[] body) {
			if (body.length < 2 || body[0] != (byte) 0x1f || body[1] != (byte) 0x8b) {
				return body;
			}
			try {
				return readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
			} catch (IOException e) {
				return body;
			}
		}

		static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
