/*
 * One endpoint of the API stand-in (part of stubs/server, see ApiServer): a path and the generic
 * operation it runs on a collection of records. Built fluently so each route is one line, e.g.
 *   Route.at("/api/comment/list").list("comments").filter("id=objectId").wrap("commentList")
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class Route {

	enum Op { LIST, GET, SELF, ADD, TOGGLE, UPDATE, COMPOSE, SMS, SMS_CHECK, LOGIN, REGISTER, UPLOAD, CUSTOM }

	/** An answer worked out by a part's own code from several collections (e.g. MeRoutes). */
	interface Handler {
		JsonObject run(ApiServer s, ApiServer.Request req);
	}

	/** Codes the app's screens check. */
	static final int ERR = -1;
	static final int ERR_NOT_FOUND = 404;
	static final int ERR_PHONE = -6301;
	static final int ERR_CODE = -6304;

	private final String path;
	private Op op;
	private String collection;
	private String keyField;
	private final List<String[]> filters = new ArrayList<String[]>();
	private String[] searchFields;
	private String searchParam;
	private boolean mine;
	private boolean cycle;
	private boolean whole;
	private String wrap;
	private String[] parts;
	private String storeParam;
	private Handler handler;

	private Route(String path) {
		this.path = path;
	}

	static Route at(String path) {
		return new Route(path);
	}

	// ---- operations ----

	/** Records of the collection, filtered and paged by the request (see page()). */
	Route list(String coll) { op = Op.LIST; collection = coll; return this; }
	/** One record by the path's {id} or the id parameter. */
	Route get(String coll) { op = Op.GET; collection = coll; return this; }
	/** The caller's own user record (by uid). */
	Route self() { op = Op.SELF; collection = "users"; return this; }
	/** Stores a record made of the request's parameters, with id, uid and time; answers it. */
	Route add(String coll) { op = Op.ADD; collection = coll; return this; }
	/** The caller's record for key (e.g. objectId): action=1 sets, action=0 clears, none flips. */
	Route toggle(String coll, String key) { op = Op.TOGGLE; collection = coll; keyField = key; return this; }
	/** Copies the parameters into the record with the id parameter, or the caller's user record. */
	Route update(String coll) { op = Op.UPDATE; collection = coll; return this; }
	/** An object whose keys are lists of collections: "key=coll" or "key=coll>wrapKey". */
	Route compose(String... keyEqualsColl) { op = Op.COMPOSE; parts = keyEqualsColl; return this; }
	/** Sends (stores) a 6-digit code for phone|phoneno|mobile. */
	Route sms() { op = Op.SMS; collection = "smscodes"; return this; }
	/** Checks phone + code against the last code sent; marks the phone verified. */
	Route smsCheck() { op = Op.SMS_CHECK; collection = "smscodes"; return this; }
	/** Login by phone+password, phone+code, a verified phone (type 4) or a third-party/visitor id. */
	Route login() { op = Op.LOGIN; collection = "users"; return this; }
	/** New user by phone+password (refused when the phone exists). */
	Route register() { op = Op.REGISTER; collection = "users"; return this; }
	/** Keeps the uploaded file (multipart part or raw body), answers its url; userField sets it on the user. */
	Route upload(String coll, String userField) { op = Op.UPLOAD; collection = coll; keyField = userField; return this; }
	/** The answer of handler (a computed endpoint). */
	Route custom(Handler h) { op = Op.CUSTOM; handler = h; return this; }

	// ---- options ----

	/** Filters of a list: "param" or "param=field"; an empty or "0" value does not filter. An update writes param to field. */
	Route filter(String... specs) {
		for (String s : specs) {
			int eq = s.indexOf('=');
			filters.add(eq < 0 ? new String[] {s, s} : new String[] {s.substring(0, eq), s.substring(eq + 1)});
		}
		return this;
	}

	/** Only the caller's records (field uid equals the uid parameter). */
	Route mine() { mine = true; return this; }

	/** Pages past the last start again from the first (a batch changed in turn, e.g. "换一批"). */
	Route cycle() { cycle = true; return this; }

	/** The whole list in one answer, for a screen that pages it itself (e.g. the feedback chat). */
	Route whole() { whole = true; return this; }

	/** Substring search of param's value in the given fields. */
	Route search(String param, String... fields) { searchParam = param; searchFields = fields; return this; }

	/** A list that first stores the request as a record when it carries param (e.g. a search word). */
	Route storeIf(String param) { storeParam = param; return this; }

	/** data = {wrapKey: list|record, paging fields} instead of the bare list or record. */
	Route wrap(String key) { wrap = key; return this; }

	// ---- matching and running ----

	/** null if no match; "" for a plain match; the id for a {id} match. */
	String match(String requestPath) {
		if (path.endsWith("{id}")) {
			String prefix = path.substring(0, path.length() - 4);
			if (requestPath.startsWith(prefix) && requestPath.length() > prefix.length()
					&& requestPath.indexOf('/', prefix.length()) < 0) {
				return requestPath.substring(prefix.length());
			}
			return null;
		}
		return path.equals(requestPath) ? "" : null;
	}

	JsonObject run(ApiServer s, ApiServer.Request req) {
		switch (op) {
		case LIST:
			if (storeParam != null && req.first(storeParam) != null && req.first(storeParam).length() > 0) {
				s.store(collection, req);
			}
			return ApiServer.ok(page(s, collection, req, wrap));
		case GET: {
			String id = req.pathId != null ? req.pathId : req.first("id", "objectId");
			JsonObject rec = s.byId(collection, id);
			if (rec == null) {
				return ApiServer.envelope(ERR_NOT_FOUND, "no " + collection + " " + id, null);
			}
			return ApiServer.ok(wrapOne("users".equals(collection) ? publicUser(rec) : rec));
		}
		case SELF: {
			JsonObject user = s.byId("users", req.uid());
			if (user == null) {
				return ApiServer.envelope(ERR_NOT_FOUND, "no user " + req.uid(), null);
			}
			return ApiServer.ok(wrapOne(publicUser(user)));
		}
		case ADD:
			return ApiServer.ok(s.store(collection, req));
		case TOGGLE:
			return toggle(s, req);
		case UPDATE: {
			JsonObject rec = s.byId(collection, "users".equals(collection) ? req.uid() : req.first("id"));
			if (rec == null) {
				return ApiServer.envelope(ERR_NOT_FOUND, "no " + collection + " record", null);
			}
			for (java.util.Map.Entry<String, String> p : req.params.entrySet()) {
				if (!ApiServer.PUBLIC_PARAMS.contains(p.getKey()) && !"id".equals(p.getKey())) {
					String field = p.getKey();
					for (String[] f : filters) {
						field = f[0].equals(p.getKey()) ? f[1] : field;
					}
					rec.add(field, ApiServer.number(p.getValue()));
				}
			}
			if (req.json != null) {
				for (java.util.Map.Entry<String, JsonElement> e : req.json.entrySet()) {
					rec.add(e.getKey(), e.getValue());
				}
			}
			return ApiServer.ok(wrapOne("users".equals(collection) ? publicUser(rec) : rec));
		}
		case COMPOSE: {
			JsonObject data = new JsonObject();
			for (String p : parts) {
				int eq = p.indexOf('=');
				String key = p.substring(0, eq);
				String coll = p.substring(eq + 1);
				String inner = null;
				int gt = coll.indexOf('>');
				if (gt >= 0) {
					inner = coll.substring(gt + 1);
					coll = coll.substring(0, gt);
				}
				data.add(key, page(s, coll, req, inner));
			}
			return ApiServer.ok(data);
		}
		case SMS: {
			String phone = req.first("phone", "phoneno", "mobile", "id");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return ApiServer.envelope(ERR_PHONE, "invalid phone number", null);
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("id", s.nextId(collection));
			rec.addProperty("phone", phone);
			rec.addProperty("code", ApiServer.newSmsCode());
			rec.addProperty("time", System.currentTimeMillis());
			s.coll(collection).add(rec);
			JsonObject data = new JsonObject();
			data.addProperty("phone", phone);
			return ApiServer.ok(data);
		}
		case SMS_CHECK: {
			JsonObject rec = checkCode(s, req.first("phone", "phoneno", "mobile", "id"), req.first("code", "vcode", "phonecode"));
			if (rec == null) {
				return ApiServer.envelope(ERR_CODE, "wrong verification code", null);
			}
			rec.addProperty("verified", true);
			JsonObject data = new JsonObject();
			data.add("phone", rec.get("phone"));
			return ApiServer.ok(data);
		}
		case LOGIN:
			return login(s, req);
		case REGISTER: {
			String phone = req.first("phone", "mobile", "id");
			String password = req.first("password", "pwd");
			if (phone == null || password == null) {
				return ApiServer.envelope(ERR, "phone and password required", null);
			}
			if (userBy(s, "phone", phone) != null) {
				return ApiServer.envelope(ERR, "phone already registered", null);
			}
			JsonObject user = newUser(s, "4", phone);
			user.addProperty("password", password);
			return ApiServer.ok(session(s, user));
		}
		case UPLOAD: {
			String url = s.saveFile(req, keyField);
			if (keyField == null) {
				// a plain picture upload answers the list of stored addresses
				JsonArray urls = new JsonArray();
				urls.add(url);
				return ApiServer.ok(urls);
			}
			JsonObject data = new JsonObject();
			data.addProperty("url", url);
			data.addProperty(keyField, url);
			return ApiServer.ok(data);
		}
		case CUSTOM:
			return handler.run(s, req);
		default:
			return ApiServer.envelope(ERR, "unsupported", null);
		}
	}

	private JsonElement wrapOne(JsonObject rec) {
		if (wrap == null) {
			return rec;
		}
		JsonObject o = new JsonObject();
		o.add(wrap, rec);
		return o;
	}

	private JsonObject toggle(ApiServer s, ApiServer.Request req) {
		String key = req.first(keyField, "id", "objectId");
		String type = req.first("objectType", "type");
		String action = req.first("action", "state", "isLike", "isCollect");
		JsonObject existing = null;
		for (JsonObject o : s.coll(collection)) {
			if (req.uid().equals(ApiServer.str(o.get("uid"))) && key != null && key.equals(ApiServer.str(o.get(keyField)))
					&& (type == null || !o.has("objectType") || type.equals(ApiServer.str(o.get("objectType"))))) {
				existing = o;
				break;
			}
		}
		boolean want = action == null ? existing == null : "1".equals(action) || "true".equalsIgnoreCase(action);
		JsonObject data = new JsonObject();
		if (want && existing == null) {
			existing = s.store(collection, req);
			existing.add(keyField, ApiServer.number(key));
			if (type != null) {
				existing.add("objectType", ApiServer.number(type));
			}
		} else if (!want && existing != null) {
			s.coll(collection).remove(existing);
		}
		int count = key == null ? 0 : s.count(collection, keyField, key);
		data.addProperty("state", want);
		data.addProperty("count", count);
		return ApiServer.ok(data);
	}

	private static JsonObject checkCode(ApiServer s, String phone, String code) {
		if (phone == null || code == null) {
			return null;
		}
		List<JsonObject> codes = s.coll("smscodes");
		for (int i = codes.size() - 1; i >= 0; i--) {
			JsonObject c = codes.get(i);
			if (phone.equals(ApiServer.str(c.get("phone")))) {
				return code.equals(ApiServer.str(c.get("code"))) ? c : null;
			}
		}
		return null;
	}

	private static JsonObject login(ApiServer s, ApiServer.Request req) {
		String type = req.first("type", "user_type");
		String account = req.first("phone", "account", "shareId", "share_id", "id", "mobile");
		String password = req.first("password", "pwd");
		String code = req.first("code", "vcode");
		JsonObject user;
		if (password != null) {
			user = account == null ? null : userBy(s, "phone", account);
			if (user == null || !password.equals(ApiServer.str(user.get("password")))) {
				return ApiServer.envelope(ERR, "wrong account or password", null);
			}
		} else if (code != null) {
			if (checkCode(s, account, code) == null) {
				return ApiServer.envelope(ERR_CODE, "wrong verification code", null);
			}
			user = userBy(s, "phone", account);
			if (user == null) {
				user = newUser(s, "4", account);
			}
		} else if ("4".equals(type)) {
			JsonObject verified = null;
			for (JsonObject c : s.coll("smscodes")) {
				if (account != null && account.equals(ApiServer.str(c.get("phone"))) && c.has("verified")) {
					verified = c;
				}
			}
			if (verified == null) {
				return ApiServer.envelope(ERR_CODE, "phone not verified", null);
			}
			user = userBy(s, "phone", account);
			if (user == null) {
				user = newUser(s, "4", account);
			}
		} else {
			// visitor (no account) or a third-party account id: found or created
			user = account == null ? null : userBy(s, "shareId", account);
			if (user == null) {
				user = newUser(s, type == null ? "1" : type, null);
				if (account != null) {
					user.addProperty("shareId", account);
				}
				String name = req.first("name", "nickName");
				if (name != null) {
					user.addProperty("nickName", name);
				}
			}
		}
		return ApiServer.ok(session(s, user));
	}

	private static JsonObject userBy(ApiServer s, String field, String value) {
		for (JsonObject u : s.coll("users")) {
			if (value.equals(ApiServer.str(u.get(field)))) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject newUser(ApiServer s, String type, String phone) {
		JsonObject u = new JsonObject();
		long id = s.nextId("users");
		u.addProperty("id", id);
		u.add("type", ApiServer.number(type));
		if (phone != null) {
			u.addProperty("phone", phone);
		}
		u.addProperty("nickName", "user" + id);
		u.addProperty("time", System.currentTimeMillis());
		s.coll("users").add(u);
		return u;
	}

	/**
	 * A fresh token for the user; the answer is the user without password, with uid/sid/tokens and
	 * the user's subscriptions (tagLibs, see ChannelRoutes.tagLibs).
	 */
	private static JsonObject session(ApiServer s, JsonObject user) {
		String token = ApiServer.newToken();
		user.addProperty("loginToken", token);
		JsonObject data = publicUser(user);
		data.add("uid", user.get("id"));
		data.addProperty("sid", token);
		data.addProperty("tk", token);
		// the ch_* screens read the user as name / portrait / registerType (ChModelUserInfo)
		data.add("name", user.get("nickName"));
		data.add("portrait", user.get("headIcon"));
		data.add("registerType", user.get("type"));
		data.add("tagLibs", ChannelRoutes.tagLibs(s, ApiServer.str(user.get("id"))));
		return data;
	}

	private static JsonObject publicUser(JsonObject user) {
		JsonObject o = user.deepCopy();
		o.remove("password");
		if (!o.has("uid")) {
			o.add("uid", user.get("id"));
		}
		return o;
	}

	/**
	 * The request's page of a collection: filters, mine, search; sorted newest first when records
	 * have a time; ot/nt keep records older/newer than a time; startCount/endCount or
	 * page (currentPage|page|pageIndex|pageindex|index, from 1) and size (pageSize|pagesize|size, 10).
	 * Returns the bare array, or with inner {inner: array, total, count, currentPage, pageSize,
	 * pages, oldTimestamp, newTimestamp}.
	 */
	private JsonElement page(ApiServer s, String coll, ApiServer.Request req, String inner) {
		List<JsonObject> rows = new ArrayList<JsonObject>(s.coll(coll));
		for (Iterator<JsonObject> it = rows.iterator(); it.hasNext();) {
			JsonObject o = it.next();
			boolean keep = true;
			for (String[] f : filters) {
				String v = req.first(f[0]);
				if (v != null && v.length() > 0 && !"0".equals(v) && !v.equals(ApiServer.str(o.get(f[1])))) {
					keep = false;
				}
			}
			if (mine && !req.uid().equals(ApiServer.str(o.get("uid")))) {
				keep = false;
			}
			if (searchParam != null) {
				String q = req.first(searchParam);
				if (q != null && q.length() > 0) {
					boolean found = false;
					for (String field : searchFields) {
						String v = ApiServer.str(o.get(field));
						found |= v != null && v.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
					}
					keep &= found;
				}
			}
			if (!keep) {
				it.remove();
			}
		}
		ApiServer.sortByTimeDesc(rows);
		long ot = ApiServer.longOf(req.first("ot", "oldTimestamp"), 0);
		long nt = ApiServer.longOf(req.first("nt", "newTimestamp"), 0);
		if (ot > 0 && nt > 0 && ot < nt) {
			// ot..nt is the span the client already holds (load more): what follows it is older than ot
			nt = 0;
		}
		for (Iterator<JsonObject> it = rows.iterator(); it.hasNext();) {
			long t = ApiServer.longOf(ApiServer.str(it.next().get("time")), 0);
			if (ot > 0 && t >= ot || nt > 0 && t <= nt) {
				it.remove();
			}
		}
		int total = rows.size();
		int size = (int) ApiServer.longOf(req.first("pageSize", "pagesize", "size"), 10);
		if (size <= 0 || whole) {
			size = whole ? Math.max(1, total) : 10;
		}
		int pageNo = (int) ApiServer.longOf(req.first("currentPage", "page", "pageIndex", "pageindex", "index"), 1);
		if (pageNo < 1) {
			pageNo = 1;
		}
		if (cycle && total > 0) {
			pageNo = (pageNo - 1) % ((total + size - 1) / size) + 1;
		}
		int from = (pageNo - 1) * size;
		int to = from + size;
		String start = req.first("startCount");
		if (start != null) {
			from = (int) ApiServer.longOf(start, 0);
			to = (int) ApiServer.longOf(req.first("endCount"), from + size);
		}
		JsonArray arr = new JsonArray();
		long oldest = 0;
		long newest = 0;
		for (int i = Math.max(0, from); i < Math.min(total, to); i++) {
			JsonObject o = rows.get(i);
			arr.add(o);
			long t = ApiServer.longOf(ApiServer.str(o.get("time")), 0);
			oldest = oldest == 0 ? t : Math.min(oldest, t);
			newest = Math.max(newest, t);
		}
		if (inner == null) {
			return arr;
		}
		JsonObject o = new JsonObject();
		o.add(inner, arr);
		o.addProperty("total", total);
		o.addProperty("count", arr.size());
		o.addProperty("currentPage", pageNo);
		o.addProperty("pageSize", size);
		o.addProperty("pages", (total + size - 1) / size);
		o.addProperty("oldTimestamp", oldest);
		o.addProperty("newTimestamp", newest);
		return o;
	}
}
