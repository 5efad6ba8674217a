/*
 * Part of the API stand-in (stubs/server, see ApiServer): the reader's collects (HttpHelper.collect,
 * getNewMyCollection, getMyCollectionTwo) and reading history (getHistoryList, deleteHistory).
 *   collects    one record per collected object: uid, objectId, objectType (1 article, 2 magazine,
 *               20 record set ...; 10001-10005 are the ch_* screens' collects), referId, time
 *               (and detail, the entry it was made from)
 * A write carries detail = "type-id=flag:referId" entries joined by "," (HttpHelper.buildCollectDetail):
 * flag 0 collects, 1 takes the collect back. The lists answer a TopicInfo: one block per collect (or
 * read), whose first item is the content as a TopicItem (url = the content id, stypeid = its type).
 *   reads       what HttpHelper.reportRead sent: uid, objectId, objectType, position, time
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CollectRoutes {

	/** Where the content of a collect is looked up, in this order. */
	private static final String[] CONTENT = { "userarticles", "articles", "feeditems", "magazines", "albumsets" };

	private CollectRoutes() {
	}

	private static String s(JsonObject o, String key) {
		return o == null ? null : ApiServer.str(o.get(key));
	}

	private static boolean same(JsonObject c, String uid, String id, String type) {
		return uid.equals(s(c, "uid")) && id.equals(s(c, "objectId")) && type.equals(s(c, "objectType"));
	}

	/** Stores or removes the caller's collects named by detail. */
	static final Route.Handler COLLECT = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String detail = req.first("detail");
			if (detail == null) {
				return ApiServer.envelope(Route.ERR, "缺少收藏内容", null);
			}
			String uid = req.uid();
			int changed = 0;
			boolean collected = false;
			for (String entry : detail.split(",")) {
				int dash = entry.indexOf('-');
				int eq = entry.indexOf('=');
				if (dash < 0 || eq < dash + 2) {
					continue;
				}
				String[] flag = entry.substring(eq + 1).split(":", 2);
				String[] f = { entry.substring(dash + 1, eq), entry.substring(0, dash), flag[0], flag.length > 1 ? flag[1] : "" };
				List<JsonObject> coll = srv.coll("collects");
				for (Iterator<JsonObject> it = coll.iterator(); it.hasNext();) {
					if (same(it.next(), uid, f[0], f[1])) {
						it.remove();
						changed++;
					}
				}
				if ("0".equals(f[2])) {
					JsonObject c = new JsonObject();
					c.addProperty("id", srv.nextId("collects"));
					c.add("uid", ApiServer.number(uid));
					c.add("objectId", ApiServer.number(f[0]));
					c.add("objectType", ApiServer.number(f[1]));
					c.addProperty("referId", f[3]);
					c.addProperty("detail", entry);
					c.addProperty("time", System.currentTimeMillis());
					coll.add(c);
					changed++;
					collected = true;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("count", changed);
			return ApiServer.envelope(0, collected ? "收藏成功" : "已取消收藏", data);
		}
	};

	/** The caller's reader collects, newest first, from startCount, endCount (or pageSize, 10) of them. */
	static final Route.Handler COLLECT_LIST = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : srv.coll("collects")) {
				if (req.uid().equals(s(c, "uid")) && ApiServer.longOf(s(c, "objectType"), 0) < 10000) {
					rows.add(c);
				}
			}
			ApiServer.sortByTimeDesc(rows);
			int from = (int) Math.max(0, ApiServer.longOf(req.first("startCount"), 0));
			int size = (int) ApiServer.longOf(req.first("endCount", "pageSize"), 10);
			return ApiServer.ok(topicInfo(srv, rows.subList(Math.min(from, rows.size()),
					Math.min(from + size, rows.size()))));
		}
	};

	/**
	 * The caller's reading history (the reads HttpHelper.reportRead stored), the last read of each
	 * object, newest first: pageSize (10) of them older than ot (a time; 0 = the newest).
	 */
	static final Route.Handler HISTORY = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			List<JsonObject> reads = new ArrayList<JsonObject>();
			for (JsonObject r : srv.coll("reads")) {
				if (req.uid().equals(s(r, "uid")) && r.has("objectId")) {
					reads.add(r);
				}
			}
			ApiServer.sortByTimeDesc(reads);
			long ot = ApiServer.longOf(req.first("ot"), 0);
			int size = (int) ApiServer.longOf(req.first("pageSize"), 10);
			List<String> seen = new ArrayList<String>();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject r : reads) {
				String key = s(r, "objectId") + ":" + s(r, "objectType");
				if (!seen.contains(key)) {
					seen.add(key);
					if ((ot <= 0 || ApiServer.longOf(s(r, "time"), 0) < ot) && rows.size() < size) {
						rows.add(r);
					}
				}
			}
			JsonObject data = topicInfo(srv, rows);
			data.addProperty("oldesttimestamp", rows.isEmpty() ? 0 : ApiServer.longOf(s(rows.get(rows.size() - 1), "time"), 0));
			return ApiServer.ok(data);
		}
	};

	/** Removes the caller's reads of object ids (with type, when given); no ids removes them all. */
	static final Route.Handler HISTORY_DELETE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String ids = req.first("ids");
			String type = req.first("type");
			List<String> idList = ids == null ? new ArrayList<String>() : java.util.Arrays.asList(ids.split(","));
			int removed = 0;
			for (Iterator<JsonObject> it = srv.coll("reads").iterator(); it.hasNext();) {
				JsonObject r = it.next();
				if (req.uid().equals(s(r, "uid")) && (idList.isEmpty() || idList.contains(s(r, "objectId")))
						&& (idList.isEmpty() || type == null || type.equals(s(r, "objectType")))) {
					it.remove();
					removed++;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("count", removed);
			return ApiServer.ok(data);
		}
	};

	/**
	 * A TopicInfo of one block per row (a collect or a read: objectId, objectType, time), whose item is
	 * the content as a TopicItem: url = the content id, stypeid = its type, time = the row's time,
	 * action = what a tap opens (TopicItemClickUtil), as feed items carry it.
	 */
	private static JsonObject topicInfo(ApiServer srv, List<JsonObject> rows) {
		JsonArray blocks = new JsonArray();
		for (JsonObject c : rows) {
			JsonObject content = null;
			String found = null;
			for (String name : CONTENT) {
				content = srv.byId(name, s(c, "objectId"));
				if (content != null) {
					found = name;
					break;
				}
			}
			JsonObject item = content == null ? new JsonObject() : content.deepCopy();
			if (!item.has("action")) { // as a feed item: a record set opens its set (0), an article or issue itself (101)
				item.addProperty("action", "albumsets".equals(found) ? 0 : 101);
			}
			if (!item.has("title") && c.has("title")) {
				item.add("title", c.get("title"));
			} else if (!item.has("title") && item.has("brandname")) {
				item.addProperty("title", MagRoutes.title(item)); // an issue (magazines)
			}
			item.add("id", c.get("objectId"));
			item.addProperty("url", s(c, "objectId"));
			item.add("stypeid", c.get("objectType"));
			item.add("time", c.get("time"));
			JsonArray items = new JsonArray();
			items.add(item);
			JsonObject block = new JsonObject();
			block.add("id", c.get("id"));
			block.add("items", items);
			blocks.add(block);
		}
		JsonObject data = new JsonObject();
		data.add("topicBlockList", blocks);
		data.addProperty("timestamp", System.currentTimeMillis());
		return data;
	}
}
