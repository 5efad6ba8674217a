/*
 * Part of the API stand-in (stubs/server, see ApiServer): the account, collection and comment
 * endpoints of the ch_* "mine" screens whose answer is worked out from several collections:
 *   users, smscodes  registration / password reset by a verified phone (/ch/user/password)
 *   collects         the caller's collects: objectId + objectType (10001 venue, 10002 campaign,
 *                    10003 consult, 10004 portfolio, 10005 video); the app's collect button sends
 *                    articleId + collectionType (1 venue, 2 campaign) + status (1 add, 2 remove)
 *   comments         the caller's comments, shown as "my comments" feed cards
 *   consults         consults: page() serves the page of one (/ch/share/consult/{id})
 *   appversions      releases of the app (version "1.3.7", type, dataType, url, msg): a login
 *                    answer tells the app whether one is newer than the version it sent
 *                    (upgradeInfoVo for the ch logins, upgradeInfo for the reader's)
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ChUserRoutes {

	private static final Route TOGGLE = Route.at("/ch/collect").toggle("collects", "objectId");
	private static final Route LOGIN_ROUTE = Route.at("/ch/user/login").login();

	private ChUserRoutes() {
	}

	private static String s(JsonObject o, String key) {
		return o == null ? null : ApiServer.str(o.get(key));
	}

	/** The collection that holds the objects of a collect's objectType. */
	private static String collectionOf(String objectType) {
		if ("10001".equals(objectType)) {
			return "halls";
		}
		if ("10002".equals(objectType)) {
			return "rallies";
		}
		if ("10003".equals(objectType)) {
			return "consults";
		}
		if ("10004".equals(objectType)) {
			return "portfolios";
		}
		return "articles";
	}

	/** A field of o as HTML text ("" when missing). */
	private static String html(JsonObject o, String key) {
		String v = s(o, key);
		return v == null ? "" : ArticleRoutes.html(v);
	}

	/**
	 * The page of a consult, "/ch/share/consult/{id}" (the fileurl of its records): the title, picture
	 * and text of the consult's item. Null when there is no such consult.
	 */
	static String page(ApiServer s, String path) {
		JsonObject c = path.startsWith("/ch/share/consult/") ? s.byId("consults", path.substring(18)) : null;
		if (c == null || !c.has("items") || c.getAsJsonArray("items").size() == 0) {
			return null;
		}
		JsonObject item = c.getAsJsonArray("items").get(0).getAsJsonObject();
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(html(item, "title")).append("</title></head><body><h1>").append(html(item, "title")).append("</h1>");
		if (!html(item, "img").isEmpty()) {
			sb.append("<img src=\"").append(html(item, "img")).append("\" width=\"100%\">");
		}
		return sb.append("<p>").append(html(item, "desc")).append("</p></body></html>").toString();
	}

	/** The caller's collects of the request's objectType, newest first. */
	private static List<JsonObject> myCollects(ApiServer s, ApiServer.Request req) {
		String type = req.first("objectType");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : s.coll("collects")) {
			if (req.uid().equals(s(c, "uid")) && (type == null || type.equals(s(c, "objectType")))) {
				rows.add(c);
			}
		}
		ApiServer.sortByTimeDesc(rows);
		return rows;
	}

	/** Rows of one page: currentPage (from 1) or pageindex (from 0), pageSize (10); ot keeps rows older than ot. */
	private static List<JsonObject> page(List<JsonObject> rows, ApiServer.Request req) {
		long ot = ApiServer.longOf(req.first("ot"), 0);
		List<JsonObject> kept = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			if (ot <= 0 || ApiServer.longOf(s(o, "time"), 0) < ot) {
				kept.add(o);
			}
		}
		int size = (int) ApiServer.longOf(req.first("pageSize", "size"), 10);
		String index = req.first("pageindex");
		int pageNo = (int) Math.max(1, index != null ? ApiServer.longOf(index, 0) + 1 : ApiServer.longOf(req.first("currentPage", "page"), 1));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = (pageNo - 1) * size; i >= 0 && i < kept.size() && i < pageNo * size; i++) {
			out.add(kept.get(i));
		}
		return out;
	}

	/** {key: rows, count, oldTimestamp, newTimestamp} (times of the source records). */
	private static JsonObject feed(String key, JsonArray rows, List<JsonObject> sources) {
		JsonObject data = new JsonObject();
		data.add(key, rows);
		data.addProperty("count", rows.size());
		long oldest = 0;
		long newest = 0;
		for (JsonObject o : sources) {
			long t = ApiServer.longOf(s(o, "time"), 0);
			oldest = oldest == 0 ? t : Math.min(oldest, t);
			newest = Math.max(newest, t);
		}
		data.addProperty("oldTimestamp", oldest);
		data.addProperty("newTimestamp", newest);
		return data;
	}

	/**
	 * /ch/user/password: step two of registration and password recovery. The phone must have been
	 * verified by /ch/user/sms/check with the same code; its user gets the new password, or a new
	 * user is made for a phone not yet registered.
	 */
	static final Route.Handler PASSWORD = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String phone = req.first("phone", "phoneno");
			String password = req.first("password");
			String code = req.first("code", "phonecode");
			JsonObject last = null;
			for (JsonObject c : s.coll("smscodes")) {
				if (phone != null && phone.equals(s(c, "phone"))) {
					last = c;
				}
			}
			if (last == null || password == null || !last.has("verified") || !s(last, "code").equals(code)) {
				return ApiServer.envelope(Route.ERR_CODE, "phone not verified", null);
			}
			JsonObject user = null;
			for (JsonObject u : s.coll("users")) {
				if (phone.equals(s(u, "phone"))) {
					user = u;
				}
			}
			if (user == null) {
				user = new JsonObject();
				long id = s.nextId("users");
				user.addProperty("id", id);
				user.addProperty("type", 4);
				user.addProperty("phone", phone);
				user.addProperty("nickName", "user" + id);
				user.addProperty("time", System.currentTimeMillis());
				s.coll("users").add(user);
			}
			user.addProperty("password", password);
			JsonObject data = new JsonObject();
			data.add("uid", user.get("id"));
			data.addProperty("phone", phone);
			return ApiServer.ok(data);
		}
	};

	/**
	 * /ch/collect: the app's collect button (articleId, collectionType 1|2, status 1 add | 2 remove)
	 * read as the generic toggle of objectId, objectType 10001|10002 and action.
	 */
	static final Route.Handler COLLECT = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String id = req.first("articleId");
			if (id != null && req.first("objectId") == null) {
				req.params.put("objectId", id);
			}
			String type = req.first("collectionType");
			if (type != null && req.first("objectType") == null) {
				req.params.put("objectType", String.valueOf(10000 + ApiServer.longOf(type, 0)));
			}
			String status = req.first("status");
			if (status != null && req.first("action") == null) {
				req.params.put("action", "2".equals(status) ? "0" : "1");
			}
			return TOGGLE.run(s, req);
		}
	};

	/** /ch/collect/list: the campaigns or venues the caller collected, as {records: objects}. */
	static final Route.Handler COLLECT_LIST = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> rows = page(myCollects(s, req), req);
			JsonArray out = new JsonArray();
			for (JsonObject c : rows) {
				JsonObject o = s.byId(collectionOf(s(c, "objectType")), s(c, "objectId"));
				if (o != null) {
					o = o.deepCopy();
					o.remove("partyList");
					o.remove("roomList");
					out.add(o);
				}
			}
			JsonObject data = feed("records", out, rows);
			data.addProperty("currentPage", ApiServer.longOf(req.first("currentPage"), 1));
			return ApiServer.ok(data);
		}
	};

	/**
	 * /ch/collect/feed: the collected content (consults, portfolios, videos) as feed cards
	 * {templet, items}; the items are the collected object's own (or the object itself).
	 */
	static final Route.Handler COLLECT_FEED = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> rows = page(myCollects(s, req), req);
			JsonArray out = new JsonArray();
			for (JsonObject c : rows) {
				JsonObject card = new JsonObject();
				JsonElement items = c.get("items");
				JsonObject o = "10005".equals(s(c, "objectType")) ? video(s, s(c, "objectId"))
						: s.byId(collectionOf(s(c, "objectType")), s(c, "objectId"));
				if (items == null && o != null) {
					items = o.has("items") ? o.get("items") : one(o);
					card.add("templet", o.get("templet"));
				}
				if (items == null) {
					JsonObject self = c.deepCopy();
					self.add("id", c.get("objectId"));
					items = one(self);
				}
				card.add("items", items);
				out.add(card);
			}
			return ApiServer.ok(feed("feedlist", out, rows));
		}
	};

	private static JsonArray one(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	/** A video item of the video channels by id. */
	private static JsonObject video(ApiServer s, String id) {
		for (JsonObject ch : s.coll("videoChannels")) {
			for (JsonElement r : ch.has("records") ? ch.getAsJsonArray("records") : new JsonArray()) {
				for (JsonElement i : r.getAsJsonObject().has("items") ? r.getAsJsonObject().getAsJsonArray("items") : new JsonArray()) {
					if (id != null && id.equals(s(i.getAsJsonObject(), "id"))) {
						return i.getAsJsonObject();
					}
				}
			}
		}
		return null;
	}

	/**
	 * /ch/comment/mine: the comments the caller posted (/ch/comment/add), newest first, older than
	 * ot, as feed cards {communityMessageCardVo: {communityUser, commentObject}}.
	 */
	static final Route.Handler MY_COMMENTS = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject c : s.coll("comments")) {
				if (req.uid().equals(s(c, "uid"))) {
					mine.add(c);
				}
			}
			ApiServer.sortByTimeDesc(mine);
			List<JsonObject> rows = page(mine, req);
			JsonObject author = s.byId("users", req.uid());
			JsonArray out = new JsonArray();
			for (JsonObject c : rows) {
				JsonObject user = new JsonObject();
				user.add("uid", c.get("uid"));
				user.add("nickName", author != null ? author.get("nickName") : c.get("nickName"));
				user.add("headIcon", author != null ? author.get("headIcon") : null);
				JsonObject object = s.byId(collectionOf(s(c, "objectType")), s(c, "objectId"));
				String title = s(c, "objectName");
				if (title == null && object != null) {
					title = s(object, object.has("name") ? "name" : "title");
				}
				JsonObject comment = new JsonObject();
				comment.add("content", c.get("content"));
				comment.add("createTime", c.get("time"));
				comment.addProperty("objectId", s(c, "objectId"));
				comment.add("objectType", c.get("objectType"));
				comment.addProperty("objectTitle", title);
				comment.add("objectImg", object != null ? object.get(object.has("imgs") ? "imgs" : "img") : null);
				comment.addProperty("status", 1);
				JsonObject card = new JsonObject();
				card.add("communityUser", user);
				card.add("commentObject", comment);
				JsonObject row = new JsonObject();
				row.add("id", c.get("id"));
				row.add("timestamp", c.get("time"));
				row.add("communityMessageCardVo", card);
				out.add(row);
			}
			return ApiServer.ok(feed("feedlist", out, rows));
		}
	};

	/** -1, 0 or 1 as dotted version a is older than, equal to or newer than b. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = ApiServer.longOf(i < x.length ? x[i] : "0", 0) - ApiServer.longOf(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	/** The newest of appversions when it is newer than the version the caller sent, else null. */
	private static JsonObject newerVersion(ApiServer s, ApiServer.Request req) {
		String mine = req.first("version");
		JsonObject newest = null;
		for (JsonObject v : s.coll("appversions")) {
			if (newest == null || compareVersions(s(v, "version"), s(newest, "version")) > 0) {
				newest = v;
			}
		}
		return newest != null && mine != null && compareVersions(s(newest, "version"), mine) > 0 ? newest : null;
	}

	/**
	 * The generic login, whose data also tells whether appversions holds a version newer than the caller's:
	 * /ch/user/login/* as upgradeInfoVo {isUpd, type, msg} (ChModelUserInfo); the reader's /x1/api/user/login
	 * (viva.ch.meta.Login) as upgradeInfo, that version's record (version, type, dataType, url, msg) with upd.
	 */
	static final Route.Handler LOGIN = login(false);
	static final Route.Handler READER_LOGIN = login(true);

	private static Route.Handler login(final boolean reader) {
		return new Route.Handler() {
			@Override
			public JsonObject run(ApiServer s, ApiServer.Request req) {
				JsonObject answer = LOGIN_ROUTE.run(s, req);
				if (answer.has("data") && answer.get("data").isJsonObject()) {
					JsonObject newer = newerVersion(s, req);
					JsonObject vo = reader && newer != null ? newer.deepCopy() : new JsonObject();
					vo.addProperty(reader ? "upd" : "isUpd", newer != null);
					if (!reader) {
						vo.addProperty("type", newer != null ? ApiServer.longOf(s(newer, "type"), 0) : 0);
						vo.addProperty("msg", newer != null ? s(newer, "msg") : "");
					}
					answer.getAsJsonObject("data").add(reader ? "upgradeInfo" : "upgradeInfoVo", vo);
				}
				return answer;
			}
		};
	}
}
