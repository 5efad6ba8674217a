/*
 * Part of the API stand-in (stubs/server, see ApiServer): the article part's endpoints whose answer
 * is worked out from several collections — an object's comments with their authors and replies,
 * topic lists and topic details with their followers, and votes with their counts. Everything
 * comes from the data folder's records and the callers' own writes:
 *   comments      comments (objectId, objectType, content, contentMeta, uid, time); a reply is a
 *                 comment whose objectId is the id of the comment it answers (grade 2 or 3,
 *                 replyUid, replyName)
 *   likes         likes on comments (objectId = comment id)
 *   topics        topics (title, content, img, type, uid = creator, topicArticleUrl)
 *   topicfollows  the callers' follows of topics (objectId = topic id)
 *   votes         votes (title, desc, titles: [{id, title, inputs: [{id, name}]}])
 *   votecasts     the callers' votes (voteId, options = option ids separated by commas)
 *   articles      articles (title, img, type, time; magType 1 with priurl: an issue of magazines)
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ArticleRoutes {

	private ArticleRoutes() {
	}

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) ? "" : ApiServer.str(o.get(key));
	}

	private static int intOf(String v, int def) {
		return (int) ApiServer.longOf(v, def);
	}

	private static boolean isReply(JsonObject c) {
		return intOf(s(c, "grade"), 1) > 1;
	}

	private static JsonObject user(ApiServer srv, String uid) {
		JsonObject u = srv.byId("users", uid);
		JsonObject o = new JsonObject();
		o.add("uid", ApiServer.number(uid));
		o.addProperty("nickName", u != null ? s(u, "nickName") : "");
		o.addProperty("headIcon", u != null ? s(u, "headIcon") : "");
		return o;
	}

	private static List<JsonObject> page(List<JsonObject> rows, ApiServer.Request req) {
		int page = Math.max(1, intOf(req.first("page", "currentPage", "pageIndex"), 1));
		int size = Math.max(1, intOf(req.first("pageSize", "size"), 10));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** One comment in the shape of the app's CommentListNewModelItem. */
	private static JsonObject commentItem(ApiServer srv, JsonObject c, String caller) {
		String id = s(c, "id");
		JsonObject item = new JsonObject();
		item.addProperty("id", id);
		item.addProperty("content", s(c, "content"));
		item.addProperty("contentMeta", s(c, "contentMeta"));
		item.add("createdAt", ApiServer.number(s(c, "time")));
		item.add("communityUser", user(srv, s(c, "uid")));
		// newest first, as the replies page lists them (CommunityRoutes.commentInfo): the app takes a reply by its row there
		List<JsonObject> rows = new ArrayList<JsonObject>(srv.coll("comments"));
		ApiServer.sortByTimeDesc(rows);
		JsonArray replies = new JsonArray();
		for (JsonObject r : rows) {
			if (isReply(r) && id.equals(s(r, "objectId"))) {
				JsonObject o = new JsonObject();
				o.add("uid", ApiServer.number(s(r, "uid")));
				o.addProperty("nickName", s(user(srv, s(r, "uid")), "nickName"));
				o.addProperty("commentContent", s(r, "content"));
				o.addProperty("communityCommentId", s(r, "id"));
				o.add("grade", ApiServer.number(s(r, "grade")));
				o.add("replyUid", ApiServer.number(s(r, "replyUid").isEmpty() ? "0" : s(r, "replyUid")));
				o.addProperty("replyName", s(r, "replyName"));
				o.addProperty("contentMeta", s(r, "contentMeta"));
				replies.add(o);
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("commentCount", replies.size());
		info.add("commentList", replies);
		item.add("communityCommentInfo", info);
		int likes = 0;
		boolean liked = false;
		for (JsonObject l : srv.coll("likes")) {
			if (id.equals(s(l, "objectId"))) {
				likes++;
				liked |= caller.equals(s(l, "uid"));
			}
		}
		JsonObject likeInfo = new JsonObject();
		likeInfo.addProperty("likeCount", likes);
		likeInfo.addProperty("liked", liked);
		likeInfo.add("likeUser", new JsonArray());
		item.add("likeInfo", likeInfo);
		return item;
	}

	/** An object's top-level comments, newest first, paged: {commentCount, listNewModelItems}. */
	static final Route.Handler COMMENT_LIST = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String id = req.first("id", "objectId");
			String type = req.first("type", "objectType");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : srv.coll("comments")) {
				if (!isReply(c) && id != null && id.equals(s(c, "objectId"))
						&& (type == null || type.equals(s(c, "objectType")))) {
					rows.add(c);
				}
			}
			ApiServer.sortByTimeDesc(rows);
			JsonArray items = new JsonArray();
			for (JsonObject c : page(rows, req)) {
				items.add(commentItem(srv, c, req.uid()));
			}
			JsonObject data = new JsonObject();
			data.addProperty("commentCount", rows.size());
			data.add("listNewModelItems", items);
			return ApiServer.ok(data);
		}
	};

	private static int followers(ApiServer srv, String topicId) {
		int n = 0;
		for (JsonObject f : srv.coll("topicfollows")) {
			if (topicId.equals(s(f, "objectId"))) {
				n++;
			}
		}
		return n;
	}

	private static boolean follows(ApiServer srv, String topicId, String uid) {
		for (JsonObject f : srv.coll("topicfollows")) {
			if (topicId.equals(s(f, "objectId")) && uid.equals(s(f, "uid"))) {
				return true;
			}
		}
		return false;
	}

	/** A topic's comments: the app comments on a topic with the topic's type as objectType. */
	private static int comments(ApiServer srv, String topicId, String type) {
		int n = 0;
		for (JsonObject c : srv.coll("comments")) {
			if (!isReply(c) && topicId.equals(s(c, "objectId")) && type.equals(s(c, "objectType"))) {
				n++;
			}
		}
		return n;
	}

	/** Topics: type 0 all, 1 those the caller follows, 2 those the caller created. */
	static final Route.Handler TOPIC_LIST = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			int type = intOf(req.first("type"), 0);
			String caller = req.uid();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject t : srv.coll("topics")) {
				String id = s(t, "id");
				if (type == 0 || (type == 1 && follows(srv, id, caller)) || (type == 2 && caller.equals(s(t, "uid")))) {
					rows.add(t);
				}
			}
			ApiServer.sortByTimeDesc(rows);
			JsonArray list = new JsonArray();
			for (JsonObject t : page(rows, req)) {
				String id = s(t, "id");
				JsonObject o = new JsonObject();
				o.addProperty("url", id);
				o.addProperty("action", 112);
				o.addProperty("title", s(t, "title"));
				o.addProperty("content", s(t, "content"));
				o.addProperty("img", s(t, "img"));
				String topicType = s(t, "type").isEmpty() ? "1" : s(t, "type");
				o.add("type", ApiServer.number(topicType));
				o.addProperty("followCount", followers(srv, id));
				o.addProperty("commentCount", comments(srv, id, topicType));
				list.add(o);
			}
			return ApiServer.ok(list);
		}
	};

	/** One topic in the shape of the app's TopicGetContentModel. */
	static final Route.Handler TOPIC_GET = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String id = req.pathId != null ? req.pathId : req.first("id", "topicId");
			JsonObject t = srv.byId("topics", id);
			if (t == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no topic " + id, null);
			}
			JsonObject o = new JsonObject();
			o.addProperty("topicId", id);
			o.addProperty("title", s(t, "title"));
			o.addProperty("content", s(t, "content"));
			o.addProperty("img", s(t, "img"));
			// The topic's page is served by this stand-in unless the record names one.
			String page = s(t, "topicArticleUrl");
			o.addProperty("topicArticleUrl", page.isEmpty() ? "http://127.0.0.1:" + srv.getPort() + "/x1/h5/topic/" + id : page);
			o.add("creatorUid", ApiServer.number(s(t, "uid").isEmpty() ? "0" : s(t, "uid")));
			o.add("status", ApiServer.number(s(t, "status").isEmpty() ? "1" : s(t, "status")));
			o.add("isAnonymous", ApiServer.number(s(t, "isAnonymous").isEmpty() ? "0" : s(t, "isAnonymous")));
			JsonObject follow = new JsonObject();
			follow.addProperty("follow", follows(srv, id, req.uid()) ? 1 : 0);
			follow.addProperty("followCount", followers(srv, id));
			JsonArray users = new JsonArray();
			for (JsonObject f : srv.coll("topicfollows")) {
				if (id.equals(s(f, "objectId")) && users.size() < 3) {
					JsonObject u = user(srv, s(f, "uid"));
					u.addProperty("status", 0);
					users.add(u);
				}
			}
			follow.add("userModelList", users);
			o.add("followInfoModel", follow);
			return ApiServer.ok(o);
		}
	};

	/** A vote with every option's count and whether the caller has voted. */
	private static JsonObject vote(ApiServer srv, JsonObject v, String caller) {
		String id = s(v, "id");
		JsonObject o = v.deepCopy();
		boolean voted = false;
		List<String> chosen = new ArrayList<String>();
		for (JsonObject c : srv.coll("votecasts")) {
			if (id.equals(s(c, "voteId"))) {
				voted |= caller.equals(s(c, "uid"));
				for (String opt : s(c, "options").split(",")) {
					chosen.add(opt.trim());
				}
			}
		}
		JsonElement titles = o.get("titles");
		if (titles != null && titles.isJsonArray()) {
			for (JsonElement t : titles.getAsJsonArray()) {
				JsonElement inputs = t.getAsJsonObject().get("inputs");
				if (inputs == null || !inputs.isJsonArray()) {
					continue;
				}
				for (JsonElement in : inputs.getAsJsonArray()) {
					JsonObject input = in.getAsJsonObject();
					int count = 0;
					for (String opt : chosen) {
						if (opt.equals(s(input, "id"))) {
							count++;
						}
					}
					input.addProperty("count", count);
				}
			}
		}
		o.addProperty("voted", voted);
		return o;
	}

	static final Route.Handler VOTE_GET = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String id = req.pathId != null ? req.pathId : req.first("id", "voteId");
			JsonObject v = srv.byId("votes", id);
			if (v == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no vote " + id, null);
			}
			return ApiServer.ok(vote(srv, v, req.uid()));
		}
	};

	/** Stores the caller's choice once (a second vote is refused) and answers the new counts. */
	static final Route.Handler VOTE_SUBMIT = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer srv, ApiServer.Request req) {
			String id = req.first("voteId", "id");
			JsonObject v = srv.byId("votes", id);
			if (v == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no vote " + id, null);
			}
			if (req.first("options") == null) {
				return ApiServer.envelope(Route.ERR, "no option chosen", null);
			}
			for (JsonObject c : srv.coll("votecasts")) {
				if (id.equals(s(c, "voteId")) && req.uid().equals(s(c, "uid"))) {
					return ApiServer.envelope(Route.ERR, "already voted", null);
				}
			}
			JsonObject cast = srv.store("votecasts", req);
			cast.addProperty("voteId", id);
			cast.addProperty("options", req.first("options"));
			return ApiServer.ok(vote(srv, v, req.uid()));
		}
	};
	static String html(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The plain pages the app's web views load: /x1/h5/article/{id} (built from the article record; its
	 * script hands the article to the app's JS bridge, window.Android.articleInfo, and the comment
	 * count to rynum, as the real page does) and /x1/h5/topic/{id}. Null when there is no such record.
	 */
	static String page(ApiServer srv, String path) {
		String[] parts = path.split("/");
		if (parts.length != 5) {
			return null;
		}
		String kind = parts[3];
		String id = parts[4];
		JsonObject r = srv.byId("article".equals(kind) ? "articles" : "topic".equals(kind) ? "topics" : "", id);
		if (r == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(html(s(r, "title"))).append("</title></head><body><h1>").append(html(s(r, "title")))
				.append("</h1>");
		if (!s(r, "img").isEmpty()) {
			sb.append("<img src=\"").append(html(s(r, "img"))).append("\" width=\"100%\">");
		}
		sb.append("<p>").append(html(s(r, "content"))).append("</p>");
		if ("article".equals(kind)) {
			JsonObject info = articleInfo(srv, r);
			JsonArray newest = new JsonArray();
			for (JsonObject a : srv.coll("articles")) {
				if (!id.equals(s(a, "id")) && newest.size() < 3) {
					newest.add(articleInfo(srv, a));
				}
			}
			info.add("newestList", newest);
			sb.append("<script>if (window.Android) { Android.articleInfo(encodeURIComponent(")
					.append(jsString(info)).append(")); Android.rynum(").append(s(info, "commentCount")).append("); }</script>");
		}
		return sb.append("</body></html>").toString();
	}

	/** An article record in the shape the article page hands to the app (NewsModel, NewsMeta). */
	private static JsonObject articleInfo(ApiServer srv, JsonObject a) {
		String id = s(a, "id");
		int count = 0;
		for (JsonObject c : srv.coll("comments")) {
			if (!isReply(c) && id.equals(s(c, "objectId")) && s(a, "type").equals(s(c, "objectType"))) {
				count++;
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("id", id);
		info.addProperty("type", s(a, "type"));
		info.addProperty("title", s(a, "title"));
		info.add("time", ApiServer.number(s(a, "time").isEmpty() ? "0" : s(a, "time")));
		info.addProperty("url", "http://127.0.0.1:" + srv.getPort() + "/x1/h5/article/" + id);
		info.addProperty("priurl", s(a, "priurl"));
		// the record's heat plus the presses the callers reported (/x1/api/heat)
		long hot = ApiServer.longOf(s(a, "hot"), 0);
		for (JsonObject h : srv.coll("heats")) {
			if (id.equals(s(h, "objectId"))) {
				hot += ApiServer.longOf(s(h, "count"), 0);
			}
		}
		info.addProperty("hot", hot);
		info.addProperty("commentCount", count);
		info.addProperty("img", s(a, "img"));
		// an article of a magazine issue (magType 1, priurl the issue's id) names the issue's brand
		JsonObject issue = "1".equals(s(a, "magType")) ? srv.byId("magazines", s(a, "priurl")) : null;
		if (issue != null) {
			info.addProperty("magType", 1);
			info.add("brandInfo", MagRoutes.brand(srv, issue));
		}
		return info;
	}

	/** The object as a JavaScript string literal. */
	private static String jsString(JsonObject o) {
		return new com.google.gson.Gson().toJson(o.toString()).replace("</", "<\\/");
	}
}
