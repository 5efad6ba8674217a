/*
 * Part of the API stand-in (stubs/server, see ApiServer): the reader home's endpoints whose answer
 * is worked out from several collections — channel pages, interest tags, the caller's
 * subscriptions, discovery lists, search, brands with their magazines, hot articles and the
 * exciting-activity list. Everything comes from the data folder's records and the callers' writes:
 *   channels       channel / topic pages: id, type (1 channel, 10 self-media, 104 topic,
 *                  105 exciting activity), name, shareUrl, topicBlockList (blocks with items; an
 *                  item's "time" pages the page by ot/nt)
 *   subscriptions  everything one can subscribe to: id, type (1 channel, 2 magazine, 8 brand,
 *                  10 self-media), name, logo, desc, subCount, tagId (its interest tag),
 *                  category (its discovery category), hot (true = recommended), specialIndex
 *                  (> 0: a fixed channel every user holds, pinned at that place)
 *   tags           interest tags: id, name, desc, icon1, icon2
 *   usersubs       the callers' subscriptions (subId, subType, uid), written by /subscribe
 *   feeditems      articles, galleries, videos, topics and lives as feed items (TopicItem keys)
 *   searchkeys     hot search words (id, name, isMark, ext)
 *   categories     discovery categories (id, name; a subscription's "category" points here)
 *   brands         brands (id, type, name, logo, logoUrl, desc, subCount, publishStatus,
 *                  topicBlockList); magazines: issues (MagazineItem keys + brandId)
 *   pageants       the personal header's picks (id, time, topicBlockList: a 20006 block whose
 *                  first item's title is the text line, a 20007 block whose first item's img is
 *                  the picture); the newest one is shown
 * The personal header ("我的频道") is worked out from the caller's users record and the stored
 * follows, comments, collects, likes and signins.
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

final class ChannelRoutes {

	private ChannelRoutes() {
	}

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) ? "" : ApiServer.str(o.get(key));
	}

	private static long num(JsonObject o, String key) {
		return ApiServer.longOf(s(o, key), 0);
	}

	private static boolean subscribed(ApiServer srv, ApiServer.Request req, JsonObject sub) {
		return subscribed(srv, req.uid(), sub);
	}

	/** A fixed channel (specialIndex > 0) is every user's; others when the user subscribed them. */
	private static boolean subscribed(ApiServer srv, String uid, JsonObject sub) {
		if (num(sub, "specialIndex") > 0) {
			return true;
		}
		for (JsonObject u : srv.coll("usersubs")) {
			if (uid.equals(s(u, "uid")) && s(sub, "id").equals(s(u, "subId"))
					&& s(sub, "type").equals(s(u, "subType"))) {
				return true;
			}
		}
		return false;
	}

	/** The user's subscriptions, as a login answer carries them (tagLibs; Login reads them). */
	static JsonArray tagLibs(ApiServer srv, String uid) {
		JsonArray list = new JsonArray();
		for (JsonObject sub : srv.coll("subscriptions")) {
			if (subscribed(srv, uid, sub)) {
				list.add(sub.deepCopy());
			}
		}
		return list;
	}

	/** A subscription with the caller's state ("subscribed" 0/1) and its subscribers. */
	private static JsonObject withState(ApiServer srv, ApiServer.Request req, JsonObject sub) {
		JsonObject o = sub.deepCopy();
		o.addProperty("subscribed", subscribed(srv, req, sub) ? 1 : 0);
		o.addProperty("subCount", subscribers(srv, sub));
		return o;
	}

	/** The subscribers of a subscription or brand: its subCount (readers beside the records) and the stored usersubs of it. */
	static long subscribers(ApiServer srv, JsonObject sub) {
		long n = num(sub, "subCount");
		for (JsonObject u : srv.coll("usersubs")) {
			n += s(sub, "id").equals(s(u, "subId")) && s(sub, "type").equals(s(u, "subType")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * A channel page by id and type: its blocks, with only the items older than ot / newer than nt
	 * when given, and the oldest/newest item times for the next page.
	 */
	static final Route.Handler CHANNEL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String id = req.first("id");
			String type = req.first("type");
			JsonObject page = null;
			for (JsonObject c : srv.coll("channels")) {
				if (s(c, "id").equals(id) && (type == null || type.length() == 0 || s(c, "type").equals(type))) {
					page = c;
					break;
				}
			}
			if (page == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no channel " + id + "/" + type, null);
			}
			long ot = ApiServer.longOf(req.first("ot"), 0);
			long nt = ApiServer.longOf(req.first("nt"), 0);
			JsonObject data = new JsonObject();
			data.add("id", page.get("id"));
			data.addProperty("shareUrl", s(page, "shareUrl"));
			data.addProperty("status", ot > 0 || nt > 0 ? 1 : 0);
			data.addProperty("timestamp", System.currentTimeMillis());
			JsonArray blocks = new JsonArray();
			long oldest = 0;
			long newest = 0;
			JsonArray source = page.has("topicBlockList") ? page.getAsJsonArray("topicBlockList") : new JsonArray();
			for (JsonElement e : source) {
				JsonObject block = e.getAsJsonObject().deepCopy();
				JsonArray items = new JsonArray();
				JsonArray all = block.has("items") ? block.getAsJsonArray("items") : new JsonArray();
				for (JsonElement ie : all) {
					long t = num(ie.getAsJsonObject(), "time");
					if ((ot > 0 && t >= ot) || (nt > 0 && t <= nt)) {
						continue;
					}
					items.add(ie);
					oldest = oldest == 0 ? t : Math.min(oldest, t);
					newest = Math.max(newest, t);
				}
				if (items.size() > 0) {
					block.add("items", items);
					blocks.add(block);
				}
			}
			data.add("topicBlockList", blocks);
			data.addProperty("oldesttimestamp", oldest);
			data.addProperty("newsttimestamp", newest);
			return ApiServer.ok(data);
		}
	};

	/** All interest tags: the recommended subscriptions (hot) and every tag with its subscriptions. */
	static final Route.Handler TAG_ALL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			JsonArray hot = new JsonArray();
			for (JsonObject sub : srv.coll("subscriptions")) {
				if ("true".equals(s(sub, "hot"))) {
					hot.add(withState(srv, req, sub));
				}
			}
			JsonArray other = new JsonArray();
			for (JsonObject tag : srv.coll("tags")) {
				JsonObject t = tag.deepCopy();
				JsonArray subs = new JsonArray();
				for (JsonObject sub : srv.coll("subscriptions")) {
					if (s(sub, "tagId").equals(s(tag, "id"))) {
						subs.add(withState(srv, req, sub));
					}
				}
				t.add("subscriptionList", subs);
				other.add(t);
			}
			JsonObject data = new JsonObject();
			data.add("hot", hot);
			data.add("other", other);
			return ApiServer.ok(data);
		}
	};

	/** The recommended subscriptions of one type (1 channels, 2 magazines). */
	static Route.Handler recommend(final String type) {
		return new Route.Handler() {
			@Override
			public JsonObject run(ApiServer srv, ApiServer.Request req) {
				JsonArray list = new JsonArray();
				for (JsonObject sub : srv.coll("subscriptions")) {
					if ("true".equals(s(sub, "hot")) && type.equals(s(sub, "type"))) {
						list.add(withState(srv, req, sub));
					}
				}
				JsonObject data = new JsonObject();
				data.add("list", list);
				return ApiServer.ok(data);
			}
		};
	}

	/** detail = "id:type:1|0,..." sets (1) or clears (0) the caller's subscriptions. */
	static final Route.Handler SUBSCRIBE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String detail = req.first("detail");
			if (detail == null || detail.length() == 0) {
				return ApiServer.envelope(Route.ERR, "no detail", null);
			}
			List<JsonObject> mine = srv.coll("usersubs");
			for (String part : detail.split(",")) {
				String[] f = part.trim().split(":");
				if (f.length < 3) {
					continue;
				}
				for (int i = mine.size() - 1; i >= 0; i--) {
					JsonObject u = mine.get(i);
					if (req.uid().equals(s(u, "uid")) && f[0].equals(s(u, "subId")) && f[1].equals(s(u, "subType"))) {
						mine.remove(i);
					}
				}
				if ("1".equals(f[2])) {
					JsonObject rec = new JsonObject();
					rec.addProperty("id", srv.nextId("usersubs"));
					rec.add("uid", ApiServer.number(req.uid()));
					rec.add("subId", ApiServer.number(f[0]));
					rec.add("subType", ApiServer.number(f[1]));
					rec.addProperty("time", System.currentTimeMillis());
					mine.add(rec);
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("state", true);
			return ApiServer.ok(data);
		}
	};

	/**
	 * The caller's subscribed magazines and brands with their newest issue (magazines whose
	 * brandId is the subscription's id): list[0] those with an issue newer than the subscription,
	 * list[1] all of them.
	 */
	static final Route.Handler SUB_MODEL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			JsonArray updated = new JsonArray();
			JsonArray all = new JsonArray();
			for (JsonObject u : srv.coll("usersubs")) {
				String type = s(u, "subType");
				if (!req.uid().equals(s(u, "uid")) || !("2".equals(type) || "8".equals(type))) {
					continue;
				}
				JsonObject sub = null;
				for (JsonObject c : srv.coll("subscriptions")) {
					if (s(c, "id").equals(s(u, "subId")) && s(c, "type").equals(type)) {
						sub = c;
					}
				}
				if (sub == null) {
					continue;
				}
				JsonObject issue = null;
				for (JsonObject m : srv.coll("magazines")) {
					if (s(m, "brandId").equals(s(sub, "id")) && (issue == null || num(m, "time") > num(issue, "time"))) {
						issue = m;
					}
				}
				boolean isUpdated = issue != null && num(issue, "time") > num(u, "time");
				JsonObject i = new JsonObject();
				i.addProperty("id", num(sub, "id"));
				i.addProperty("type", num(sub, "type"));
				i.addProperty("uid", num(u, "uid"));
				i.addProperty("subCount", num(sub, "subCount"));
				i.addProperty("createdAt", num(u, "time") / 1000);
				i.addProperty("lastUpdate", issue == null ? 0 : num(issue, "time") / 1000);
				i.addProperty("magId", issue == null ? 0 : num(issue, "id"));
				i.addProperty("isSubscribed", true);
				i.addProperty("isUpdated", isUpdated);
				i.addProperty("isMark", false);
				i.addProperty("name", s(sub, "name"));
				i.addProperty("cover", issue == null ? "" : s(issue, "img"));
				i.addProperty("logo", s(sub, "logo"));
				i.addProperty("desc", s(sub, "desc"));
				i.addProperty("caption", issue == null ? "" : s(issue, "catpion"));
				i.addProperty("downType", "");
				i.addProperty("url", issue == null ? "" : s(issue, "id"));
				all.add(i);
				if (isUpdated) {
					updated.add(i);
				}
			}
			JsonArray list = new JsonArray();
			list.add(group(1, "新刊登", updated));
			list.add(group(2, "所有刊登", all));
			JsonObject data = new JsonObject();
			data.add("list", list);
			return ApiServer.ok(data);
		}
	};

	private static JsonObject group(int id, String name, JsonArray subscribes) {
		JsonObject g = new JsonObject();
		g.addProperty("id", id);
		g.addProperty("childrenCount", subscribes.size());
		g.addProperty("name", name);
		g.addProperty("seq", id);
		g.add("subscribes", subscribes);
		return g;
	}

	/** Discovery: the subscriptions of one type in a category (id), with allNum. */
	static Route.Handler discover(final String type) {
		return new Route.Handler() {
			@Override
			public JsonObject run(ApiServer srv, ApiServer.Request req) {
				String category = req.first("id");
				JsonArray list = new JsonArray();
				for (JsonObject sub : srv.coll("subscriptions")) {
					if (type.equals(s(sub, "type")) && (category == null || category.length() == 0
							|| "0".equals(category) || category.equals(s(sub, "category")))) {
						list.add(withState(srv, req, sub));
					}
				}
				JsonObject data = new JsonObject();
				data.add("list", list);
				data.addProperty("allNum", list.size());
				return ApiServer.ok(data);
			}
		};
	}

	private static boolean has(JsonObject o, String key, String word) {
		return s(o, key).toLowerCase(Locale.ROOT).contains(word);
	}

	private static JsonObject block(int templet, JsonArray items) {
		JsonObject b = new JsonObject();
		b.addProperty("templet", templet);
		b.add("items", items);
		return b;
	}

	/** A subscription as a search item: url = its id, stypeid = its type. */
	private static JsonObject subItem(JsonObject sub) {
		JsonObject i = new JsonObject();
		i.add("url", ApiServer.number(s(sub, "id")));
		i.add("stypeid", ApiServer.number(s(sub, "type")));
		i.addProperty("title", s(sub, "name"));
		i.addProperty("desc", s(sub, "desc"));
		i.addProperty("img", s(sub, "logo"));
		i.add("subCount", ApiServer.number(s(sub, "subCount").length() == 0 ? "0" : s(sub, "subCount")));
		return i;
	}

	/**
	 * Discovery "more" of one magazine set (sortid): the magazines and brands of that category (the
	 * hot ones for the hot set, which has no id of its own and is 1001 on the client), as an array.
	 */
	static final Route.Handler MAG_MORE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String sortId = req.first("sortid");
			JsonArray list = new JsonArray();
			for (JsonObject sub : srv.coll("subscriptions")) {
				String type = s(sub, "type");
				if (("2".equals(type) || "8".equals(type)) && (s(sub, "category").equals(sortId)
						|| ("1001".equals(sortId) && "true".equals(s(sub, "hot"))))) {
					list.add(withState(srv, req, sub));
				}
			}
			return ApiServer.ok(list);
		}
	};

	/**
	 * Search by keyword in the feed items' titles and the subscriptions' names: articles, topics
	 * (action 104), lives (stypeid 18), channels, magazines and self-media, each as blocks. Type 1
	 * (the channel library's search) answers channels only, type 2 (the magazine library's)
	 * magazines only. Articles come 20 a page: index (from 0) asks one, pageCount tells how many.
	 */
	static final Route.Handler SEARCH = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String word = req.first("keyword");
			word = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
			JsonObject data = new JsonObject();
			int index = (int) Math.max(0, ApiServer.longOf(req.first("index"), 0));
			data.addProperty("pageIndex", index);
			data.addProperty("pageCount", 1);
			if (word.length() == 0) {
				return ApiServer.ok(data);
			}
			JsonArray articles = new JsonArray();
			JsonArray topics = new JsonArray();
			JsonArray lives = new JsonArray();
			for (JsonObject item : srv.coll("feeditems")) {
				if (!has(item, "title", word)) {
					continue;
				}
				if ("104".equals(s(item, "action"))) {
					topics.add(item);
				} else if ("18".equals(s(item, "stypeid"))) {
					lives.add(item);
				} else {
					articles.add(item);
				}
			}
			JsonArray tags = new JsonArray();
			JsonArray mags = new JsonArray();
			JsonArray selfmedia = new JsonArray();
			for (JsonObject sub : srv.coll("subscriptions")) {
				if (!has(sub, "name", word)) {
					continue;
				}
				String type = s(sub, "type");
				if ("2".equals(type)) {
					mags.add(subItem(sub));
				} else if ("10".equals(type)) {
					selfmedia.add(subItem(sub));
				} else {
					tags.add(subItem(sub));
				}
			}
			String type = req.first("type");
			if ("1".equals(type) || "2".equals(type)) {
				addBlocks(data, "1".equals(type) ? "tagSearchs" : "magSearchs", "1".equals(type) ? tags : mags);
				return ApiServer.ok(data);
			}
			data.addProperty("pageCount", (articles.size() + 19) / 20);
			JsonArray page = new JsonArray();
			for (int i = index * 20; i < Math.min(articles.size(), index * 20 + 20); i++) {
				page.add(articles.get(i));
			}
			addBlocks(data, "articleSearchs", page);
			addBlocks(data, "topicSearchs", topics);
			addBlocks(data, "liveSearchs", lives, 154);
			addBlocks(data, "tagSearchs", tags);
			addBlocks(data, "magSearchs", mags);
			addBlocks(data, "selfmediaSearchs", selfmedia);
			return ApiServer.ok(data);
		}
	};

	private static void addBlocks(JsonObject data, String key, JsonArray items) {
		addBlocks(data, key, items, 102);
	}

	/** The items as one block of the template (lives: 154, the live row of search). */
	private static void addBlocks(JsonObject data, String key, JsonArray items, int templet) {
		if (items.size() > 0) {
			JsonArray blocks = new JsonArray();
			blocks.add(block(templet, items));
			data.add(key, blocks);
		}
	}

	/** The channel whose page carries the personal header (ChannelMineFragment, channel 143). */
	private static final String MINE_CHANNEL = "143";

	/**
	 * The caller's personal header: the profile (the nickname as title, level at least 1, gold,
	 * experience) with the counts of the stored relations — friends (whom the caller follows), fans
	 * (who follows the caller), the caller's comments, collects and likes — whether the caller
	 * signed in today, and the share link of the caller's channel page on this server (the app
	 * appends &type=...&action=108&title=...).
	 */
	static final Route.Handler PERSONAL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String uid = req.uid();
			JsonObject user = srv.byId("users", uid);
			if (user == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no user " + uid, null);
			}
			String today = new java.text.SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new java.util.Date());
			int signed = 0;
			for (JsonObject o : srv.coll("signins")) {
				if (uid.equals(s(o, "uid")) && today.equals(s(o, "date"))) {
					signed = 1;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("uid", num(user, "id"));
			data.addProperty("headIcon", s(user, "headIcon"));
			data.addProperty("title", s(user, "nickName"));
			data.addProperty("lvl", Math.max(1, num(user, "lvl")));
			data.addProperty("currency", num(user, "currency"));
			data.addProperty("exp", num(user, "experience"));
			data.addProperty("status", num(user, "status"));
			data.addProperty("friendsCount", srv.count("follows", "uid", uid));
			data.addProperty("fansCount", srv.count("follows", "objectId", uid));
			data.addProperty("commentCount", srv.count("comments", "uid", uid));
			data.addProperty("collectCount", srv.count("collects", "uid", uid));
			data.addProperty("likeCount", srv.count("likes", "uid", uid));
			data.addProperty("isSignin", signed);
			data.addProperty("tagName", s(user, "tagName"));
			data.addProperty("feedShareUrl", "http://127.0.0.1:" + srv.getPort() + "/x1/api/channel/list?id="
					+ MINE_CHANNEL + "&uid=" + uid);
			return ApiServer.ok(data);
		}
	};

	/** The newest pageant (by time) as PersonalizedInfo reads it: {id, topicBlockList}. */
	static final Route.Handler PAGEANT = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			List<JsonObject> rows = new ArrayList<JsonObject>(srv.coll("pageants"));
			if (rows.isEmpty()) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no pageant", null);
			}
			ApiServer.sortByTimeDesc(rows);
			return ApiServer.ok(rows.get(0));
		}
	};

	/** A brand's page: the brand (id) and a page of its magazine issues, newest first. */
	static final Route.Handler MAGAZINES = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String id = req.first("id");
			JsonObject brand = srv.byId("brands", id);
			if (brand == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no brand " + id, null);
			}
			List<JsonObject> issues = new ArrayList<JsonObject>();
			for (JsonObject m : srv.coll("magazines")) {
				if (id.equals(s(m, "brandId"))) {
					issues.add(m);
				}
			}
			ApiServer.sortByTimeDesc(issues);
			// pageIndex is the number of issues already shown (BrandFragment counts them)
			int from = (int) Math.max(0, ApiServer.longOf(req.first("pageIndex"), 0));
			int size = (int) Math.max(1, ApiServer.longOf(req.first("pageSize"), 10));
			JsonArray list = new JsonArray();
			for (int i = from; i < Math.min(issues.size(), from + size); i++) {
				list.add(issues.get(i));
			}
			JsonObject data = new JsonObject();
			data.add("brand", brand);
			data.add("list", list);
			return ApiServer.ok(data);
		}
	};

	/**
	 * Feed items picked by a rule (field == value, or hot > 0 when field is null), as one block of
	 * the given template: hot articles (most read first), exciting activities (newest first).
	 */
	static Route.Handler feed(final String field, final String value, final boolean byHot, final int templet) {
		return new Route.Handler() {
			@Override
			public JsonObject run(ApiServer srv, ApiServer.Request req) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject item : srv.coll("feeditems")) {
					if (field == null ? num(item, "hot") > 0 : value.equals(s(item, field))) {
						rows.add(item);
					}
				}
				if (byHot) {
					Collections.sort(rows, new Comparator<JsonObject>() {
						@Override
						public int compare(JsonObject a, JsonObject b) {
							return Long.compare(num(b, "hot"), num(a, "hot"));
						}
					});
				} else {
					ApiServer.sortByTimeDesc(rows);
				}
				JsonArray items = new JsonArray();
				for (JsonObject r : rows) {
					items.add(r);
				}
				JsonArray blocks = new JsonArray();
				if (items.size() > 0) {
					blocks.add(block(templet, items));
				}
				JsonObject data = new JsonObject();
				data.addProperty("status", 0);
				data.add("topicBlockList", blocks);
				return ApiServer.ok(data);
			}
		};
	}
}
