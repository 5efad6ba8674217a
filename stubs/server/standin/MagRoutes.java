/*
 * Part of the API stand-in (stubs/server, see ApiServer): the magazine endpoints that are worked
 * out from several collections (HttpHelper.URL_MAG_ZAZHIHUI read by MagRemitFragment and
 * MediaDiscoverFragment; HttpHelper.getMagazineModel read by VPlayerActivity), from
 *   categories     id, name (the subscription sets)
 *   subscriptions  id, type (2 magazine, 8 brand), name, logo, subCount, category, hot
 *   usersubs       the caller's subscriptions (subId, subType, uid)
 *   magazines      issues: id, brandId, brandname, catpion, img, url, time, hot
 *   feeditems      articles (stypeid 1): the reader's related content and the sets' banner
 *   comments       objectId (the comment count of an issue)
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class MagRoutes {

	private MagRoutes() {
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static boolean isMag(JsonObject sub) {
		return "2".equals(s(sub, "type")) || "8".equals(s(sub, "type"));
	}

	/** A magazine or brand subscription with the caller's state and its subscribers. */
	private static JsonObject sub(ApiServer srv, ApiServer.Request req, JsonObject sub) {
		JsonObject o = sub.deepCopy();
		boolean mine = false;
		for (JsonObject u : srv.coll("usersubs")) {
			mine |= req.uid().equals(s(u, "uid")) && s(sub, "id").equals(s(u, "subId"))
					&& s(sub, "type").equals(s(u, "subType"));
		}
		o.addProperty("subscribed", mine ? 1 : 0);
		o.addProperty("subCount", ChannelRoutes.subscribers(srv, sub));
		return o;
	}

	/**
	 * The magazine sets: hotMag (the hot magazines and brands), mtlist (each category with the
	 * magazines and brands in it as children) and banner (the articles of feeditems).
	 */
	static final Route.Handler SETS = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			JsonArray hot = new JsonArray();
			for (JsonObject sub : srv.coll("subscriptions")) {
				if (isMag(sub) && "true".equals(s(sub, "hot"))) {
					hot.add(sub(srv, req, sub));
				}
			}
			JsonArray sets = new JsonArray();
			for (JsonObject cat : srv.coll("categories")) {
				JsonArray children = new JsonArray();
				for (JsonObject sub : srv.coll("subscriptions")) {
					if (isMag(sub) && s(cat, "id").equals(s(sub, "category"))) {
						children.add(sub(srv, req, sub));
					}
				}
				JsonObject set = cat.deepCopy();
				set.add("children", children);
				sets.add(set);
			}
			JsonObject data = new JsonObject();
			if (hot.size() > 0) {
				JsonObject hotMag = new JsonObject();
				hotMag.addProperty("name", "");
				hotMag.add("children", hot);
				data.add("hotMag", hotMag);
			}
			data.add("mtlist", sets);
			JsonArray focus = new JsonArray();
			for (JsonObject a : srv.coll("feeditems")) {
				if ("1".equals(s(a, "stypeid")) && "101".equals(s(a, "action"))) {
					focus.add(a);
				}
			}
			if (focus.size() > 0) {
				JsonObject banner = new JsonObject();
				banner.add("items", focus);
				data.add("banner", banner);
			}
			return ApiServer.ok(data);
		}
	};

	/** An article (feed item) or an issue in the reader's shape (NewsModel / NewsMeta). */
	private static JsonObject meta(ApiServer srv, JsonObject o, String type, String title, String url) {
		JsonObject m = new JsonObject();
		m.addProperty("id", s(o, "id"));
		m.addProperty("type", type);
		m.addProperty("title", title);
		m.addProperty("time", ApiServer.longOf(s(o, "time"), 0));
		m.addProperty("url", url);
		m.addProperty("priurl", s(o, "id"));
		m.addProperty("hot", ApiServer.longOf(s(o, "hot"), 0));
		int comments = 0;
		for (JsonObject c : srv.coll("comments")) {
			comments += s(o, "id").equals(s(c, "objectId")) ? 1 : 0;
		}
		m.addProperty("commentCount", comments);
		m.addProperty("img", s(o, "img"));
		return m;
	}

	/**
	 * One issue for the reader: the issue, the newest and the hottest articles (related content)
	 * and its brand with the brand's other issues.
	 */
	static final Route.Handler ISSUE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			JsonObject issue = srv.byId("magazines", req.pathId);
			if (issue == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "没有这本杂志", null);
			}
			JsonObject data = meta(srv, issue, "2", title(issue), s(issue, "url"));
			List<JsonObject> articles = new ArrayList<JsonObject>();
			for (JsonObject a : srv.coll("feeditems")) {
				if ("1".equals(s(a, "stypeid")) && "101".equals(s(a, "action"))) {
					articles.add(a);
				}
			}
			ApiServer.sortByTimeDesc(articles);
			data.add("newestList", related(srv, articles));
			Collections.sort(articles, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(ApiServer.longOf(s(b, "hot"), 0), ApiServer.longOf(s(a, "hot"), 0));
				}
			});
			data.add("hotestList", related(srv, articles));
			data.add("brandInfo", brand(srv, issue));
			return ApiServer.ok(data);
		}
	};

	/** An issue's title: its brand's name and its caption. */
	static String title(JsonObject issue) {
		return s(issue, "brandname") + " " + s(issue, "catpion");
	}

	/** The brand of an issue with the brand's other issues (NewsModel's brandInfo). */
	static JsonObject brand(ApiServer srv, JsonObject issue) {
		JsonObject brand = new JsonObject();
		brand.addProperty("id", s(issue, "brandId"));
		brand.addProperty("name", s(issue, "brandname"));
		brand.addProperty("type", "8");
		JsonArray mags = new JsonArray();
		for (JsonObject m : srv.coll("magazines")) {
			if (s(issue, "brandId").equals(s(m, "brandId")) && !s(issue, "id").equals(s(m, "id"))) {
				JsonObject n = new JsonObject();
				n.addProperty("id", s(m, "id"));
				n.addProperty("caption", s(m, "catpion"));
				n.addProperty("img", s(m, "img"));
				n.addProperty("downType", s(m, "vmagtype"));
				n.addProperty("url", s(m, "url"));
				mags.add(n);
			}
		}
		brand.add("magList", mags);
		return brand;
	}

	private static JsonArray related(ApiServer srv, List<JsonObject> articles) {
		JsonArray list = new JsonArray();
		for (int i = 0; i < Math.min(3, articles.size()); i++) {
			JsonObject a = articles.get(i);
			list.add(meta(srv, a, s(a, "stypeid"), s(a, "title"), s(a, "url")));
		}
		return list;
	}
}
