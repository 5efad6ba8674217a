/*
 * Part of the API stand-in (stubs/server, see ApiServer): the comic endpoints (HttpHelper
 * getComicList / getComicDetail / getChapterDetail / getComicShare), worked out from
 *   comics    id, group (1 or 2), name, cover, description, authorName, themes, lastTime, isEnd, isNew
 *   chapters  id, comicId, name, title, imageTotal, isNew, time, images (image urls, in order)
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class ComicRoutes {

	private ComicRoutes() {
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static List<JsonObject> chapters(ApiServer srv, String comicId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : srv.coll("chapters")) {
			if (comicId.equals(s(c, "comicId"))) {
				list.add(c);
			}
		}
		return list;
	}

	/** The comics of one group (any group for a group below 1), from offset "page" on. */
	static final Route.Handler LIST = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			long group = ApiServer.longOf(req.first("group"), 0);
			int from = (int) Math.max(0, ApiServer.longOf(req.first("page"), 0));
			int size = (int) Math.max(1, ApiServer.longOf(req.first("pageSize"), 20));
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject c : srv.coll("comics")) {
				if (group < 1 || String.valueOf(group).equals(s(c, "group"))) {
					all.add(c);
				}
			}
			ApiServer.sortByTimeDesc(all);
			JsonArray list = new JsonArray();
			for (int i = from; i < Math.min(all.size(), from + size); i++) {
				list.add(all.get(i));
			}
			return ApiServer.ok(list);
		}
	};

	/** One comic with its chapters. */
	static final Route.Handler DETAIL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			JsonObject comic = srv.byId("comics", req.pathId);
			if (comic == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no comic " + req.pathId, null);
			}
			JsonArray chapters = new JsonArray();
			for (JsonObject c : chapters(srv, req.pathId)) {
				chapters.add(c);
			}
			JsonObject data = new JsonObject();
			data.add("comicInfo", comic);
			data.add("chapterList", chapters);
			return ApiServer.ok(data);
		}
	};

	/** One chapter: its detail, its pictures and the other comics (newest first). */
	static final Route.Handler CHAPTER = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			JsonObject chapter = srv.byId("chapters", req.pathId);
			if (chapter == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no chapter " + req.pathId, null);
			}
			JsonArray items = new JsonArray();
			JsonElement images = chapter.get("images");
			if (images != null && images.isJsonArray()) {
				for (JsonElement img : images.getAsJsonArray()) {
					JsonObject item = new JsonObject();
					item.add("img", img);
					items.add(item);
				}
			}
			JsonObject detail = chapter.deepCopy();
			detail.remove("images");
			detail.addProperty("count", items.size());
			List<JsonObject> others = new ArrayList<JsonObject>();
			for (JsonObject c : srv.coll("comics")) {
				if (!s(c, "id").equals(s(chapter, "comicId"))) {
					others.add(c);
				}
			}
			ApiServer.sortByTimeDesc(others, "lastTime");
			JsonArray newest = new JsonArray();
			for (JsonObject c : others) {
				JsonObject n = new JsonObject();
				n.add("id", c.get("id"));
				n.addProperty("title", s(c, "name"));
				n.addProperty("cover", s(c, "cover"));
				n.addProperty("lastTime", ApiServer.longOf(s(c, "lastTime"), 0));
				newest.add(n);
			}
			JsonObject data = new JsonObject();
			data.add("detail", detail);
			data.add("items", items);
			data.add("newestList", newest);
			return ApiServer.ok(data);
		}
	};

	/** The share link of a chapter. */
	static final Route.Handler SHARE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			JsonObject chapter = srv.byId("chapters", req.first("id"));
			if (chapter == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no chapter", null);
			}
			return ApiServer.ok(new JsonPrimitive("http://127.0.0.1:" + srv.getPort() + "/x1/api/comic/share?comicId=" + s(chapter, "comicId")
					+ "&id=" + s(chapter, "id")));
		}
	};
}
