/*
 * Part of the API stand-in (stubs/server, see ApiServer): the campaign (rally) and venue (hall)
 * endpoints of the ch_* screens whose answer is worked out from several collections:
 *   rallies     campaigns (hallId, rallyTitleId, latitude/longitude in GCJ-02, regEndDate in
 *               seconds, partyList: the dates and sessions one can enrol in)
 *   halls       venues (hallTypeId, latitude/longitude, roomList)
 *   hallTypes   venue categories
 *   enrolments  the callers' enrolments (rallyId, partyId, name, phoneNo, nums, userRegStatus:
 *               "1" enrolled, "2" checked in, "-1" cancelled)
 * Times the app reads as stamps are seconds, as ChTimeUtil.stampToTime takes them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ChRoutes {

	/** Markers of the map page: records within this distance of the given place. */
	static final double MAP_RADIUS_M = 20000;

	private ChRoutes() {
	}

	private static String s(JsonObject o, String key) {
		return o == null ? null : ApiServer.str(o.get(key));
	}

	private static boolean mine(JsonObject o, ApiServer.Request req) {
		return req.uid().equals(s(o, "uid"));
	}

	/** A copy of the record without the given keys. */
	private static JsonObject without(JsonObject rec, String... keys) {
		JsonObject c = rec.deepCopy();
		for (String k : keys) {
			c.remove(k);
		}
		return c;
	}

	private static JsonArray arr(JsonObject rec, String key) {
		return rec != null && rec.has(key) && rec.get(key).isJsonArray() ? rec.getAsJsonArray(key) : new JsonArray();
	}

	/** A page of rows: currentPage (from 1) and pageSize (10), as {records, total, currentPage}. */
	private static JsonObject page(List<JsonObject> rows, ApiServer.Request req) {
		int size = (int) ApiServer.longOf(req.first("pageSize", "size"), 10);
		int pageNo = (int) Math.max(1, ApiServer.longOf(req.first("currentPage", "page"), 1));
		JsonArray out = new JsonArray();
		for (int i = (pageNo - 1) * size; i >= 0 && i < rows.size() && i < pageNo * size; i++) {
			out.add(rows.get(i));
		}
		JsonObject o = new JsonObject();
		o.add("records", out);
		o.addProperty("total", rows.size());
		o.addProperty("currentPage", pageNo);
		return o;
	}

	/** The sections of the home page, each a page of its collection (see ApiServer's /ch/index). */
	private static final Route HOME_SECTIONS = Route.at("/ch/index").compose("topBanner=banners>items",
			"midBanner=banners>items", "funcAreaLinkList=funcAreas", "hotHallList=halls", "hotRallyList=rallies",
			"randomArticleList=articles", "randomRallyList=rallies>records", "rallyList=rallies>records");

	/**
	 * The home page as the home tab reads it: the sections above; randomArticleList holds one entry per
	 * article, {id, items: [the article]} (the marquee shows the first item's title and opens the id);
	 * currentTimestamp is the server's clock in seconds (the page shows its month and day).
	 */
	static final Route.Handler HOME = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			JsonObject answer = HOME_SECTIONS.run(srv, req);
			JsonObject data = answer.getAsJsonObject("data");
			JsonArray articles = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("randomArticleList")) {
				JsonObject entry = new JsonObject();
				entry.add("id", e.getAsJsonObject().get("id"));
				JsonArray items = new JsonArray();
				items.add(e);
				entry.add("items", items);
				articles.add(entry);
			}
			data.add("randomArticleList", articles);
			data.addProperty("currentTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
			return answer;
		}
	};

	/**
	 * /ch/rally/{id}: the rally, its dates and sessions, rallies at the same hall, seconds left to enrol;
	 * canbeRegStatus is "1" (enrolled) when the caller holds an open enrolment in it.
	 */
	static final Route.Handler RALLY_DETAIL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject rec = s.byId("rallies", req.pathId != null ? req.pathId : req.first("id"));
			if (rec == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no rally", null);
			}
			JsonObject rally = without(rec, "partyList");
			distanceFrom(rally, req);
			long left = ApiServer.longOf(s(rec, "regEndDate"), 0) - System.currentTimeMillis() / 1000;
			rally.addProperty("expirationTimestamp", String.valueOf(Math.max(0, left)));
			boolean collected = false;
			for (JsonObject c : s.coll("collects")) {
				collected |= mine(c, req) && s(rec, "id").equals(s(c, "objectId"));
			}
			rally.addProperty("userCollStatus", collected ? "1" : "0");
			for (JsonObject e : s.coll("enrolments")) {
				if (mine(e, req) && s(rec, "id").equals(s(e, "rallyId")) && "1".equals(s(e, "userRegStatus"))) {
					rally.addProperty("canbeRegStatus", "1");
				}
			}
			JsonArray others = new JsonArray();
			for (JsonObject o : s.coll("rallies")) {
				if (o != rec && s(rec, "hallId") != null && s(rec, "hallId").equals(s(o, "hallId"))) {
					others.add(without(o, "partyList"));
				}
			}
			JsonObject data = new JsonObject();
			data.add("rally", rally);
			data.add("partyList", arr(rec, "partyList"));
			data.add("rallyList", others);
			return ApiServer.ok(data);
		}
	};

	/** /ch/hall/{id}: the hall, its rooms and the rallies held there. */
	static final Route.Handler HALL_DETAIL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject rec = s.byId("halls", req.pathId != null ? req.pathId : req.first("id"));
			if (rec == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no hall", null);
			}
			JsonArray rallies = new JsonArray();
			for (JsonObject o : s.coll("rallies")) {
				if (s(rec, "id").equals(s(o, "hallId"))) {
					rallies.add(without(o, "partyList"));
				}
			}
			JsonObject data = new JsonObject();
			JsonObject hall = without(rec, "roomList");
			distanceFrom(hall, req);
			boolean collected = false;
			for (JsonObject c : s.coll("collects")) {
				collected |= mine(c, req) && s(rec, "id").equals(s(c, "objectId")) && "10001".equals(s(c, "objectType"));
			}
			hall.addProperty("userCollStatus", collected ? "1" : "0");
			boolean liked = false;
			for (JsonObject l : s.coll("likes")) {
				liked |= mine(l, req) && s(rec, "id").equals(s(l, "thumbsId"));
			}
			hall.addProperty("userThumpStauts", liked ? "1" : "0");
			data.add("hall", hall);
			data.add("roomList", arr(rec, "roomList"));
			data.add("rallyList", rallies);
			return ApiServer.ok(data);
		}
	};

	/** /ch/hall/all: every category with its halls. */
	static final Route.Handler HALL_ALL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonArray types = new JsonArray();
			for (JsonObject t : s.coll("hallTypes")) {
				JsonObject type = t.deepCopy();
				JsonArray halls = new JsonArray();
				for (JsonObject h : s.coll("halls")) {
					if (s(t, "id").equals(s(h, "hallTypeId"))) {
						halls.add(without(h, "roomList"));
					}
				}
				type.add("records", halls);
				types.add(type);
			}
			JsonObject data = new JsonObject();
			data.add("hallTypeList", types);
			return ApiServer.ok(data);
		}
	};

	private static JsonObject enrolment(ApiServer s, ApiServer.Request req, String partyId) {
		for (JsonObject e : s.coll("enrolments")) {
			if (mine(e, req) && partyId != null && partyId.equals(s(e, "partyId"))) {
				return e;
			}
		}
		return null;
	}

	/** The session with this id among the rally's dates, or null. */
	private static JsonObject party(JsonObject rally, String partyId) {
		for (JsonElement day : arr(rally, "partyList")) {
			for (JsonElement p : arr(day.getAsJsonObject(), "records")) {
				if (partyId != null && partyId.equals(s(p.getAsJsonObject(), "id"))) {
					return p.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** /ch/rally/enroll: enrols the caller in a session (JSON body), once per session. */
	static final Route.Handler ENROLL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject rally = s.byId("rallies", req.first("rallyId"));
			if (rally == null || party(rally, req.first("partyId")) == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "没有这个场次", null);
			}
			JsonObject old = enrolment(s, req, req.first("partyId"));
			if (old != null && "1".equals(s(old, "userRegStatus"))) {
				return ApiServer.envelope(Route.ERR, "已报名该场次", null);
			}
			JsonObject rec = s.store("enrolments", req);
			rec.addProperty("userRegStatus", "1");
			return ApiServer.envelope(0, "报名成功", rec);
		}
	};

	/** /ch/rally/mine: the caller's enrolments (status 0 = all) as rally rows, newest first. */
	static final Route.Handler MINE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String status = req.first("status");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			List<JsonObject> list = new ArrayList<JsonObject>(s.coll("enrolments"));
			ApiServer.sortByTimeDesc(list);
			for (JsonObject e : list) {
				if (!mine(e, req) || status != null && !"0".equals(status) && !status.equals(s(e, "userRegStatus"))) {
					continue;
				}
				JsonObject rally = s.byId("rallies", s(e, "rallyId"));
				if (rally == null) {
					continue;
				}
				JsonObject row = without(rally, "partyList");
				row.add("partyId", new com.google.gson.JsonPrimitive(s(e, "partyId")));
				row.addProperty("userRegStatus", s(e, "userRegStatus"));
				rows.add(row);
			}
			return ApiServer.ok(page(rows, req));
		}
	};

	/** /ch/rally/enroll/detail: the caller's enrolment in session partyId. */
	static final Route.Handler ENROLL_DETAIL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject e = enrolment(s, req, req.first("partyId"));
			JsonObject rally = e == null ? null : s.byId("rallies", s(e, "rallyId"));
			if (rally == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no enrolment", null);
			}
			JsonObject data = new JsonObject();
			for (String k : new String[] {"name", "fee", "ticketInfo", "address", "organization_name"}) {
				if (rally.has(k)) {
					data.add(k, rally.get(k));
				}
			}
			data.add("username", e.get("name"));
			data.add("userPhoneNo", e.get("phoneNo"));
			data.addProperty("userRegStatus", s(e, "userRegStatus"));
			data.add("party", party(rally, s(e, "partyId")));
			return ApiServer.ok(data);
		}
	};

	/** /ch/rally/enroll/punch: changes the status of the caller's enrolment (check-in "2", cancel "-1"). */
	static final Route.Handler PUNCH = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject e = enrolment(s, req, req.first("partyId"));
			if (e == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "没有这个报名", null);
			}
			if (!"1".equals(s(e, "userRegStatus"))) {
				return ApiServer.envelope(Route.ERR, "该报名已签到或已取消", null);
			}
			e.addProperty("userRegStatus", req.first("status"));
			for (String k : new String[] {"cancelReason", "cancelType", "latlng"}) {
				if (req.first(k) != null) {
					e.addProperty(k, req.first(k));
				}
			}
			return ApiServer.ok(e);
		}
	};

	/** Sets the record's distance in metres from the caller's latlng ("lat,lng"), when both are known. */
	static void distanceFrom(JsonObject rec, ApiServer.Request req) {
		String[] p = req.first("latlng") == null ? new String[0] : req.first("latlng").split(",");
		try {
			if (p.length == 2 && rec.has("latitude") && rec.has("longitude")) {
				rec.addProperty("distance", String.valueOf(Math.round(distance(Double.parseDouble(p[0].trim()),
						Double.parseDouble(p[1].trim()), Double.parseDouble(s(rec, "latitude")),
						Double.parseDouble(s(rec, "longitude"))))));
			}
		} catch (NumberFormatException e) {
			// no distance for a place that is not a number
		}
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private static JsonArray near(ApiServer s, String coll, double lat, double lng, String keyword) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : s.coll(coll)) {
			if (!o.has("latitude") || !o.has("longitude")) {
				continue;
			}
			double d = distance(lat, lng, Double.parseDouble(s(o, "latitude")), Double.parseDouble(s(o, "longitude")));
			String name = s(o, "name") == null ? "" : s(o, "name").toLowerCase(Locale.ROOT);
			if (d <= MAP_RADIUS_M && (keyword == null || name.contains(keyword.toLowerCase(Locale.ROOT)))) {
				JsonObject row = without(o, "partyList", "roomList");
				row.addProperty("distance", String.valueOf(Math.round(d)));
				rows.add(row);
			}
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(ApiServer.longOf(s(a, "distance"), 0), ApiServer.longOf(s(b, "distance"), 0));
			}
		});
		JsonArray out = new JsonArray();
		for (JsonObject o : rows) {
			out.add(o);
		}
		return out;
	}

	/** /ch/map/list and /ch/map/search: halls and rallies near latlng ("lat,lng"), by keyword when given. */
	static final Route.Handler MAP = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String latlng = req.first("latlng");
			String[] p = latlng == null ? new String[0] : latlng.split(",");
			if (p.length != 2) {
				return ApiServer.envelope(Route.ERR, "latlng required", null);
			}
			double lat;
			double lng;
			try {
				lat = Double.parseDouble(p[0].trim());
				lng = Double.parseDouble(p[1].trim());
			} catch (NumberFormatException e) {
				return ApiServer.envelope(Route.ERR, "bad latlng", null);
			}
			String keyword = req.first("keyword");
			JsonObject data = new JsonObject();
			data.add("hallList", near(s, "halls", lat, lng, keyword));
			data.add("rallyList", near(s, "rallies", lat, lng, keyword));
			return ApiServer.ok(data);
		}
	};

	/** A comment as the detail pages read it: {id, content, communityUser {uid, nickName, headIcon}}. */
	private static JsonObject commentCard(ApiServer s, JsonObject c) {
		JsonObject author = s.byId("users", s(c, "uid"));
		JsonObject user = new JsonObject();
		user.add("uid", c.get("uid"));
		user.add("nickName", author != null ? author.get("nickName") : c.get("nickName"));
		user.add("headIcon", author != null ? author.get("headIcon") : null);
		JsonObject card = new JsonObject();
		card.addProperty("id", s(c, "id"));
		card.add("content", c.get("content"));
		card.add("communityUser", user);
		return card;
	}

	/** /ch/comment/list: the comments on objectId of objectType, newest first, as an array of cards. */
	static final Route.Handler COMMENTS = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : s.coll("comments")) {
				if (String.valueOf(req.first("objectId")).equals(s(c, "objectId"))
						&& String.valueOf(req.first("objectType")).equals(s(c, "objectType"))) {
					rows.add(c);
				}
			}
			ApiServer.sortByTimeDesc(rows);
			JsonArray out = new JsonArray();
			for (JsonObject c : rows) {
				out.add(commentCard(s, c));
			}
			return ApiServer.ok(out);
		}
	};

	/** /ch/comment/add: stores the comment; data is its id. */
	static final Route.Handler COMMENT_ADD = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			if (req.first("content") == null || req.first("objectId") == null) {
				return ApiServer.envelope(Route.ERR, "content and objectId required", null);
			}
			return ApiServer.ok(new com.google.gson.JsonPrimitive(s(s.store("comments", req), "id")));
		}
	};

	/** /ch/comment/detail: one comment as {commentObject {content, communityMessageId}, communityUser}. */
	static final Route.Handler COMMENT_DETAIL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject c = s.byId("comments", req.first("id"));
			if (c == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no comment", null);
			}
			JsonObject card = commentCard(s, c);
			JsonObject object = new JsonObject();
			object.add("content", c.get("content"));
			object.addProperty("communityMessageId", s(c, "id"));
			JsonObject data = new JsonObject();
			data.add("commentObject", object);
			data.add("communityUser", card.get("communityUser"));
			return ApiServer.ok(data);
		}
	};
}
