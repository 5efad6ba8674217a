/*
 * Part of the API stand-in (stubs/server, see ApiServer): the record set (文集) endpoints, whose
 * answers are worked out from several collections. Everything comes from the data folder's
 * records and the caller's own writes:
 *   albumsets      record sets: type 20 (made by a user: uid, createName) or 2 (a magazine)
 *   albumarticles  which article is in which record set (albumId, articleId, time)
 *   userarticles   articles the users wrote (uid, type 1 or 4, status 1 saved, 2 published, 6 in review)
 *   articles       other articles a record set or a collect may point at
 *   collects       the caller's collects (objectType 20/2 a record set, 1/4 an article)
 *   follows        the caller's follows (objectId = the followed author's uid)
 *   magazines      issues (id, brandId, brandname, catpion, img): an issue id not in albumsets reads
 *                  as a type-2 set of its brand (subscribed = the caller's usersubs of the brand)
 * A record set reads as pages: cover (101), catalog (102), its articles in the order they were
 * added, back cover (103). Page addresses are "{server}/x1/h5/..." (filled in by ApiServer); page()
 * serves them as plain pages, and the article editor page ("/x1/h5/article/create"), whose form
 * saves to SAVE_ARTICLE.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class RecordSetRoutes {

	static final int COVER = 101;
	static final int CATALOG = 102;
	static final int BACKCOVER = 103;

	private RecordSetRoutes() {
	}

	private static String s(JsonObject o, String key) {
		String v = o == null ? null : ApiServer.str(o.get(key));
		return v == null ? "" : v;
	}

	private static boolean mine(JsonObject o, ApiServer.Request req) {
		return req.uid().equals(s(o, "uid"));
	}

	private static boolean isSet(JsonObject collect) {
		String t = s(collect, "objectType");
		return "20".equals(t) || "2".equals(t);
	}

	private static boolean isArticle(JsonObject collect) {
		String t = s(collect, "objectType");
		return "1".equals(t) || "4".equals(t);
	}

	private static boolean collected(ApiServer s, ApiServer.Request req, String objectId, boolean set) {
		for (JsonObject c : s.coll("collects")) {
			if (mine(c, req) && objectId.equals(s(c, "objectId")) && (set ? isSet(c) : isArticle(c))) {
				return true;
			}
		}
		return false;
	}

	private static boolean follows(ApiServer s, ApiServer.Request req, String uid) {
		for (JsonObject f : s.coll("follows")) {
			if (mine(f, req) && uid.equals(s(f, "objectId"))) {
				return true;
			}
		}
		return false;
	}

	/** Article ids of a record set, in the order they were added. */
	private static List<String> articleIds(ApiServer s, String albumId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject a : s.coll("albumarticles")) {
			if (albumId.equals(s(a, "albumId"))) {
				rows.add(a);
			}
		}
		ApiServer.sortByTimeDesc(rows);
		List<String> ids = new ArrayList<String>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			ids.add(s(rows.get(i), "articleId"));
		}
		return ids;
	}

	private static JsonObject article(ApiServer s, String id) {
		JsonObject a = s.byId("userarticles", id);
		return a != null ? a : s.byId("articles", id);
	}

	private static String nickName(ApiServer s, String uid) {
		return s(s.byId("users", uid), "nickName");
	}

	/** A record set as AlbumSet JSON: the stored fields with count = its number of articles. */
	private static JsonObject albumSet(ApiServer s, JsonObject set) {
		JsonObject o = set.deepCopy();
		o.addProperty("count", articleIds(s, s(set, "id")).size());
		if (!o.has("createName")) {
			o.addProperty("createName", nickName(s, s(set, "uid")));
		}
		return o;
	}

	/** A record set by id: one of albumsets, else a magazine issue as a type-2 set owned by its brand. */
	private static JsonObject set(ApiServer s, String id) {
		JsonObject set = s.byId("albumsets", id);
		JsonObject issue = set == null ? s.byId("magazines", id) : null;
		if (issue != null) {
			set = issue.deepCopy();
			set.addProperty("type", 2);
			set.addProperty("title", MagRoutes.title(issue));
			set.add("uid", issue.get("brandId"));
		}
		return set;
	}

	/** The author of a set: an issue's brand, else the owner's nickname. */
	private static String author(ApiServer s, JsonObject set) {
		return set.has("brandname") ? s(set, "brandname") : nickName(s, s(set, "uid"));
	}

	/** Whether the caller follows the owner of a set: an issue's brand in usersubs, else the user in follows. */
	private static boolean follows(ApiServer s, ApiServer.Request req, JsonObject set) {
		if (!set.has("brandname")) {
			return follows(s, req, s(set, "uid"));
		}
		for (JsonObject u : s.coll("usersubs")) {
			if (mine(u, req) && s(set, "uid").equals(s(u, "subId"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject page(JsonObject set, int type, String name) {
		JsonObject p = new JsonObject();
		p.add("id", set.get("id"));
		p.addProperty("type", type);
		p.add("title", set.get("title"));
		p.add("img", set.get("img"));
		p.addProperty("url", "{server}/x1/h5/recordset/" + s(set, "id") + "/" + name);
		p.addProperty("editurl", "{server}/x1/h5/recordset/" + s(set, "id") + "/" + name + "/edit");
		return p;
	}

	/** The caller's record set page: created and collected sets, article counts, permission. */
	static final Route.Handler MINE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject user = s.byId("users", req.uid());
			if (user == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no user " + req.uid(), null);
			}
			List<JsonObject> created = new ArrayList<JsonObject>();
			for (JsonObject set : s.coll("albumsets")) {
				if (mine(set, req)) {
					created.add(set);
				}
			}
			ApiServer.sortByTimeDesc(created);
			JsonArray createdArr = new JsonArray();
			for (JsonObject set : created) {
				createdArr.add(albumSet(s, set));
			}
			JsonArray collectedArr = new JsonArray();
			int collectArticles = 0;
			List<JsonObject> collects = new ArrayList<JsonObject>(s.coll("collects"));
			ApiServer.sortByTimeDesc(collects);
			for (JsonObject c : collects) {
				if (!mine(c, req)) {
					continue;
				}
				if (isSet(c)) {
					JsonObject set = s.byId("albumsets", s(c, "objectId"));
					if (set != null) {
						collectedArr.add(albumSet(s, set));
					}
				} else if (isArticle(c)) {
					collectArticles++;
				}
			}
			int createArticles = 0;
			for (JsonObject a : s.coll("userarticles")) {
				if (mine(a, req)) {
					createArticles++;
				}
			}
			JsonObject data = new JsonObject();
			data.add("uid", ApiServer.number(req.uid()));
			data.addProperty("permission", "1".equals(s(user, "doc")) ? 1 : 0);
			data.addProperty("myCreateArticleCount", createArticles);
			data.addProperty("myCollectArticleCount", collectArticles);
			data.addProperty("myCreateCollectedworksCount", createdArr.size());
			data.addProperty("myCollectedworksMagazineCount", collectedArr.size());
			data.add("myCreateCollectedworks", createdArr);
			data.add("myCollectCollectedworksMagazine", collectedArr);
			data.addProperty("createUrl", "{server}/x1/h5/article/create?uid=" + req.uid());
			return ApiServer.ok(data);
		}
	};

	/** The pages of one record set (path {id}): cover, catalog, articles, back cover. */
	static final Route.Handler PAGES = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject set = set(s, req.pathId);
			if (set == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no record set " + req.pathId, null);
			}
			String owner = s(set, "uid");
			int collected = collected(s, req, s(set, "id"), true) ? 1 : 0;
			JsonArray list = new JsonArray();
			String[] names = {"cover", "catalog"};
			int[] types = {COVER, CATALOG};
			for (int i = 0; i < 2; i++) {
				JsonObject p = page(set, types[i], names[i]);
				p.addProperty("author", author(s, set));
				p.add("uid", ApiServer.number(owner));
				p.addProperty("collected", collected);
				p.addProperty("subscribed", follows(s, req, set) ? 1 : 0);
				list.add(p);
			}
			for (String id : articleIds(s, s(set, "id"))) {
				JsonObject a = article(s, id);
				if (a == null) {
					continue;
				}
				JsonObject p = new JsonObject();
				p.add("id", a.get("id"));
				p.addProperty("type", "4".equals(s(a, "type")) ? 4 : 1);
				p.add("title", a.get("title"));
				p.add("desc", a.get("desc"));
				p.add("img", a.get("img"));
				p.addProperty("url", a.has("url") ? s(a, "url") : "{server}/x1/h5/article/" + id);
				String author = s(a, "uid");
				p.add("uid", ApiServer.number(author));
				p.addProperty("author", author.length() > 0 ? nickName(s, author) : s(a, "source"));
				p.addProperty("collected", collected(s, req, id, false) ? 1 : 0);
				p.addProperty("subscribed", author.length() > 0 && follows(s, req, author) ? 1 : 0);
				p.add("videoUrl", a.get("videoUrl"));
				p.add("videoDuration", a.get("videoDuration"));
				list.add(p);
			}
			JsonObject back = page(set, BACKCOVER, "backcover");
			back.add("uid", ApiServer.number(owner));
			back.addProperty("collected", collected);
			list.add(back);
			JsonObject data = new JsonObject();
			data.add("list", list);
			return ApiServer.ok(data);
		}
	};

	/** The caller's own record sets to add article articleId to: usable 0 for a set that holds it. */
	static final Route.Handler ALBUMS = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> created = new ArrayList<JsonObject>();
			for (JsonObject set : s.coll("albumsets")) {
				if (mine(set, req)) {
					created.add(set);
				}
			}
			ApiServer.sortByTimeDesc(created);
			String articleId = req.first("articleId");
			JsonArray list = new JsonArray();
			for (JsonObject set : created) {
				JsonObject o = albumSet(s, set);
				o.addProperty("usable", articleIds(s, s(set, "id")).contains(articleId) ? 0 : 1);
				list.add(o);
			}
			return ApiServer.ok(list);
		}
	};

	/** A new record set of the caller named title (a name the caller already uses is refused). */
	static final Route.Handler ADD = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String title = req.first("title");
			if (title == null || title.trim().length() == 0 || s.byId("users", req.uid()) == null) {
				return ApiServer.envelope(Route.ERR, "title and user required", null);
			}
			for (JsonObject set : s.coll("albumsets")) {
				if (mine(set, req) && title.trim().equals(s(set, "title"))) {
					return ApiServer.envelope(Route.ERR, "record set name exists", null);
				}
			}
			JsonObject set = new JsonObject();
			set.addProperty("id", s.nextId("albumsets"));
			set.addProperty("type", 20);
			set.addProperty("title", title.trim());
			set.addProperty("img", "");
			set.add("uid", ApiServer.number(req.uid()));
			set.addProperty("createName", nickName(s, req.uid()));
			set.addProperty("time", System.currentTimeMillis());
			s.coll("albumsets").add(set);
			JsonObject o = albumSet(s, set);
			o.addProperty("usable", 1);
			return ApiServer.ok(o);
		}
	};

	/** Adds articleIds (comma separated) to the caller's record sets id (comma separated). */
	static final Route.Handler ADD_ARTICLES = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String ids = req.first("id");
			String articleIds = req.first("articleIds");
			if (ids == null || articleIds == null) {
				return ApiServer.envelope(Route.ERR, "id and articleIds required", null);
			}
			List<JsonObject> sets = new ArrayList<JsonObject>();
			for (String id : ids.split(",")) {
				JsonObject set = s.byId("albumsets", id.trim());
				if (set == null || !mine(set, req)) {
					return ApiServer.envelope(Route.ERR_NOT_FOUND, "no record set " + id + " of the caller", null);
				}
				sets.add(set);
			}
			List<String> add = new ArrayList<String>();
			for (String a : articleIds.split(",")) {
				if (a.trim().length() > 0 && !"null".equals(a.trim())) {
					if (article(s, a.trim()) == null) {
						return ApiServer.envelope(Route.ERR_NOT_FOUND, "no article " + a, null);
					}
					add.add(a.trim());
				}
			}
			if (add.isEmpty()) {
				return ApiServer.envelope(Route.ERR, "no article to add", null);
			}
			JsonArray list = new JsonArray();
			long time = System.currentTimeMillis();
			for (JsonObject set : sets) {
				List<String> have = articleIds(s, s(set, "id"));
				for (String a : add) {
					if (!have.contains(a)) {
						JsonObject row = new JsonObject();
						row.addProperty("id", s.nextId("albumarticles"));
						row.add("albumId", set.get("id"));
						row.add("articleId", ApiServer.number(a));
						row.addProperty("time", time++);
						s.coll("albumarticles").add(row);
						if (s(set, "img").length() == 0) {
							set.add("img", article(s, a).get("img"));
						}
					}
				}
				list.add(albumSet(s, set));
			}
			return ApiServer.ok(list);
		}
	};

	/** Deletes the caller's record id of coll, and (given linkKey) the albumarticles rows whose linkKey is its id. */
	private static Route.Handler deleteMine(final String coll, final String linkKey, final String what) {
		return new Route.Handler() {
			@Override
			public JsonObject run(ApiServer s, ApiServer.Request req) {
				JsonObject rec = s.byId(coll, req.first("id"));
				if (rec == null || !mine(rec, req)) {
					return ApiServer.envelope(Route.ERR_NOT_FOUND, "no " + what + " of the caller", null);
				}
				s.coll(coll).remove(rec);
				for (Iterator<JsonObject> it = s.coll("albumarticles").iterator(); linkKey != null && it.hasNext();) {
					if (s(rec, "id").equals(s(it.next(), linkKey))) {
						it.remove();
					}
				}
				return ApiServer.ok(null);
			}
		};
	}

	/** Deletes one of the caller's record sets. */
	static final Route.Handler DELETE = deleteMine("albumsets", "albumId", "record set");

	/** Deletes one of the caller's dynamics (RecordSetDialog's delete of a personal page's dynamic). */
	static final Route.Handler DELETE_DYNAMIC = deleteMine("dynamics", null, "dynamic");

	/** For inRecordSet=1 the articles already in record set recordId are left out (a picker). */
	private static boolean skip(ApiServer s, ApiServer.Request req, String articleId) {
		String recordId = req.first("recordId");
		return "1".equals(req.first("inRecordSet")) && recordId != null
				&& articleIds(s, recordId).contains(articleId);
	}

	/** The caller's own articles, newest first. */
	static final Route.Handler CREATED = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject a : s.coll("userarticles")) {
				if (mine(a, req) && !skip(s, req, s(a, "id"))) {
					rows.add(a);
				}
			}
			ApiServer.sortByTimeDesc(rows);
			JsonArray list = new JsonArray();
			for (JsonObject a : rows) {
				list.add(a);
			}
			return ApiServer.ok(list);
		}
	};

	/** The articles the caller collected, newest collect first. */
	static final Route.Handler COLLECTED = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : s.coll("collects")) {
				if (mine(c, req) && isArticle(c) && !skip(s, req, s(c, "objectId"))) {
					rows.add(c);
				}
			}
			ApiServer.sortByTimeDesc(rows);
			JsonArray list = new JsonArray();
			for (JsonObject c : rows) {
				JsonObject a = article(s, s(c, "objectId"));
				JsonObject o = a == null ? new JsonObject() : a.deepCopy();
				o.add("id", c.get("objectId"));
				o.add("type", c.get("objectType"));
				for (String key : Arrays.asList("title", "img", "url")) {
					if (!o.has(key) && c.has(key)) {
						o.add(key, c.get(key));
					}
				}
				o.add("time", c.get("time"));
				list.add(o);
			}
			return ApiServer.ok(list);
		}
	};

	/** Deletes one of the caller's articles (and takes it out of every record set). */
	static final Route.Handler DELETE_ARTICLE = deleteMine("userarticles", "articleId", "article");

	/** Publishes (option 1) or updates (option 2) one of the caller's articles: it goes to review (status 6). */
	static final Route.Handler UPDATE_ARTICLE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject a = s.byId("userarticles", req.first("id"));
			if (a == null || !mine(a, req)) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no article of the caller", null);
			}
			if (!"1".equals(req.first("option")) && !"2".equals(req.first("option"))) {
				return ApiServer.envelope(Route.ERR, "option 1 or 2 required", null);
			}
			a.addProperty("status", 6);
			return ApiServer.ok(a);
		}
	};

	/**
	 * What the article editor page's form sends on save: title and text of a new article of the
	 * caller (stored as a draft to publish, status 1), or with id of one of the caller's articles.
	 */
	static final Route.Handler SAVE_ARTICLE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String title = req.first("title");
			if (title == null || title.trim().length() == 0 || s.byId("users", req.uid()) == null) {
				return ApiServer.envelope(Route.ERR, "title and user required", null);
			}
			JsonObject a;
			if (req.first("id") != null) {
				a = s.byId("userarticles", req.first("id"));
				if (a == null || !mine(a, req)) {
					return ApiServer.envelope(Route.ERR_NOT_FOUND, "no article of the caller", null);
				}
			} else {
				a = new JsonObject();
				long id = s.nextId("userarticles");
				a.addProperty("id", id);
				a.addProperty("type", 1);
				a.addProperty("img", "");
				a.addProperty("url", "{server}/x1/h5/article/" + id);
				a.addProperty("editurl", "{server}/x1/h5/article/" + id + "/edit?id=" + id);
				a.addProperty("status", 1);
				a.add("uid", ApiServer.number(req.uid()));
				a.addProperty("time", System.currentTimeMillis());
				s.coll("userarticles").add(a);
			}
			a.addProperty("title", title.trim());
			String text = req.first("text");
			a.addProperty("desc", text == null ? "" : text);
			return ApiServer.ok(a);
		}
	};

	/** The caller has read the record set user agreement. */
	static final Route.Handler AGREEMENT = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject user = s.byId("users", req.uid());
			if (user == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no user " + req.uid(), null);
			}
			user.addProperty("docsProtocolRead", 1);
			return ApiServer.ok(null);
		}
	};

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The plain page of path: "/x1/h5/recordset/{id}/{cover|catalog|backcover}[/edit]" (the set's
	 * title with its author, or its articles' titles), "/x1/h5/article/{id}[/edit]" of a user's
	 * article, "/x1/h5/article/create" (an empty editor); an edit page holds a form of title and
	 * text. Null for any other path.
	 */
	static String page(ApiServer s, String path) {
		String[] p = path.split("/");
		if (p.length < 5) {
			return null;
		}
		boolean edit = path.endsWith("/edit") || "create".equals(p[4]);
		String title = "";
		String text = "";
		JsonObject set = "recordset".equals(p[3]) && p.length >= 6 ? set(s, p[4]) : null;
		if (set != null) {
			title = s(set, "title");
			text = author(s, set);
			if ("catalog".equals(p[5])) {
				StringBuilder titles = new StringBuilder();
				for (String id : articleIds(s, p[4])) {
					titles.append(article(s, id) == null ? "" : s(article(s, id), "title") + "\n");
				}
				text = titles.toString();
			}
		} else if ("article".equals(p[3]) && s.byId("userarticles", p[4]) != null) {
			title = s(s.byId("userarticles", p[4]), "title");
			text = s(s.byId("userarticles", p[4]), "desc");
		} else if (!"create".equals(p[4])) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title></head><body>");
		if (edit) {
			if (!"article".equals(p[3])) {
				sb.append("<form>");
			} else {
				// an article's editor saves to SAVE_ARTICLE with the page's own query (the caller's uid, sid, token)
				sb.append("<form method=\"post\" action=\"/x1/api/article/save\" onsubmit=\"this.action+=location.search\">");
				if (!"create".equals(p[4])) {
					sb.append("<input type=\"hidden\" name=\"id\" value=\"").append(esc(p[4])).append("\">");
				}
			}
			sb.append("<input name=\"title\" value=\"").append(esc(title)).append("\"><textarea name=\"text\">")
					.append(esc(text)).append("</textarea></form>");
			if ("article".equals(p[3])) {
				// the editor's answers to the app: pageis() says it is still editing, keepon() saves the
				// form and reports the result through the app's bridge
				sb.append("<script>function pageis(){return 'on';}function keepon(){var f=document.forms[0],")
						.append("x=new XMLHttpRequest();x.open('POST',f.action+location.search);x.setRequestHeader(")
						.append("'Content-Type','application/x-www-form-urlencoded');x.onload=function(){")
						.append("Android.keepoff(JSON.parse(x.responseText).code==0?'success':'fail');};")
						.append("x.send(new URLSearchParams(new FormData(f)).toString());}</script>");
			}
		} else {
			sb.append("<h1>").append(esc(title)).append("</h1><pre>").append(esc(text)).append("</pre>");
		}
		return sb.append("</body></html>").toString();
	}

	/**
	 * The record set tab of a personal page: the sets of user communityuid (else the caller), newest
	 * first, as a TopicInfo. The first page opens with a block of the newest set alone (the header),
	 * then up to three blocks of three sets; with ot (a time) the sets older than it, in up to three
	 * blocks of three. oldesttimestamp is the time of the oldest set sent.
	 */
	static final Route.Handler USER_SETS = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String uid = req.first("communityuid");
			if (uid == null || "0".equals(uid)) {
				uid = req.uid();
			}
			long ot = ApiServer.longOf(req.first("ot"), 0);
			List<JsonObject> sets = new ArrayList<JsonObject>();
			for (JsonObject set : s.coll("albumsets")) {
				if (uid.equals(s(set, "uid")) && (ot <= 0 || ApiServer.longOf(s(set, "time"), 0) < ot)) {
					sets.add(set);
				}
			}
			ApiServer.sortByTimeDesc(sets);
			JsonArray blocks = new JsonArray();
			int next = 0;
			for (int b = 0; b < 4 && next < sets.size(); b++) {
				int end = ot <= 0 && b == 0 ? 1 : Math.min(next + 3, sets.size());
				if (ot > 0 && b == 3) {
					break;
				}
				JsonArray items = new JsonArray();
				for (JsonObject set : sets.subList(next, end)) {
					items.add(albumSet(s, set));
				}
				JsonObject block = new JsonObject();
				block.add("id", sets.get(next).get("id"));
				block.add("items", items);
				blocks.add(block);
				next = end;
			}
			JsonObject data = new JsonObject();
			data.add("topicBlockList", blocks);
			data.addProperty("oldesttimestamp", next == 0 ? 0 : ApiServer.longOf(s(sets.get(next - 1), "time"), 0));
			return ApiServer.ok(data);
		}
	};

	/** A fresh token for the editor pages. */
	static final Route.Handler TOKEN = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			return ApiServer.ok(new com.google.gson.JsonPrimitive(ApiServer.newToken()));
		}
	};
}
