/*
 * Part of the API stand-in (stubs/server, see ApiServer): the community's endpoints, whose answers
 * are put together from several collections:
 *   communitymessages  posts: id, uid (author), time, content, contentMeta, objectType, objectId,
 *                      objectTitle, objectImg, template, tagId ... (the post's commentObject)
 *   comments           replies to a post have objectId = the post id (written by /comment/add)
 *   likes, follows     the caller's marks (written by /like and /follow: objectId = post / user id)
 *   tracks             a user's published or updated articles (uid, type, option, objId, title, img)
 *   topics             topics created or edited by /topic/submit
 * Everything comes from the data folder's records and the requests received.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CommunityRoutes {

	/** Replies shown under a post in a list (the rest behind "more"). */
	private static final int LIST_REPLIES = 10;
	/** Users whose likes are shown under a post. */
	private static final int LIKE_USERS = 3;

	private CommunityRoutes() {
	}

	private static String s(JsonElement e) {
		return ApiServer.str(e);
	}

	private static long time(JsonObject o) {
		return ApiServer.longOf(s(o.get("time")), 0);
	}

	private static String param(ApiServer.Request req, String name) {
		String v = req.first(name);
		return v == null || "0".equals(v) ? null : v;
	}

	/** The user a request is about: communityuid, the caller when absent. */
	private static String who(ApiServer.Request req) {
		String who = param(req, "communityuid");
		return who == null ? req.uid() : who;
	}

	private static JsonObject noUser(String who) {
		return ApiServer.envelope(Route.ERR_NOT_FOUND, "no user " + who, null);
	}

	/** A user as the community models read it (every key present). */
	static JsonObject user(ApiServer s, String uid) {
		JsonObject u = s.byId("users", uid);
		JsonObject o = new JsonObject();
		o.add("uid", ApiServer.number(uid == null ? "0" : uid));
		o.addProperty("nickName", u == null || !u.has("nickName") ? "" : s(u.get("nickName")));
		o.addProperty("headIcon", u == null || !u.has("headIcon") ? "" : s(u.get("headIcon")));
		o.addProperty("title", u == null || !u.has("title") ? "" : s(u.get("title")));
		o.addProperty("summary", u == null || !u.has("summary") ? "" : s(u.get("summary")));
		o.addProperty("lvl", u == null ? 0 : ApiServer.longOf(s(u.get("lvl")), 0));
		o.addProperty("status", u == null ? 0 : ApiServer.longOf(s(u.get("status")), 0));
		o.add("goods", new JsonArray());
		return o;
	}

	/** Ids of the users the given user follows. */
	static List<String> followed(ApiServer s, String uid) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject f : s.coll("follows")) {
			if (uid.equals(s(f.get("uid")))) {
				ids.add(s(f.get("objectId")));
			}
		}
		return ids;
	}

	/** Replies of a post, newest first, as CommentList records. */
	static JsonObject commentInfo(ApiServer s, String postId, int max) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : s.coll("comments")) {
			if (postId.equals(s(c.get("objectId")))) {
				rows.add(c);
			}
		}
		ApiServer.sortByTimeDesc(rows);
		JsonArray list = new JsonArray();
		for (int i = 0; i < rows.size() && i < max; i++) {
			JsonObject c = rows.get(i);
			JsonObject o = new JsonObject();
			o.add("uid", c.get("uid"));
			o.addProperty("nickName", c.has("nickName") ? s(c.get("nickName")) : "");
			o.addProperty("commentContent", c.has("content") ? s(c.get("content")) : "");
			o.addProperty("communityCommentId", s(c.get("id")));
			o.addProperty("grade", c.has("grade") ? ApiServer.longOf(s(c.get("grade")), 2) : 2);
			o.addProperty("replyUid", ApiServer.longOf(s(c.get("replyUid")), 0));
			o.addProperty("replyName", c.has("replyName") ? s(c.get("replyName")) : "");
			o.addProperty("contentMeta", c.has("contentMeta") ? s(c.get("contentMeta")) : "");
			list.add(o);
		}
		JsonObject info = new JsonObject();
		info.addProperty("commentCount", rows.size());
		info.add("commentList", list);
		return info;
	}

	static JsonObject likeInfo(ApiServer s, ApiServer.Request req, String postId) {
		JsonArray users = new JsonArray();
		int count = 0;
		boolean liked = false;
		for (JsonObject l : s.coll("likes")) {
			if (postId.equals(s(l.get("objectId")))) {
				count++;
				String uid = s(l.get("uid"));
				liked |= req.uid().equals(uid);
				if (users.size() < LIKE_USERS) {
					JsonObject u = user(s, uid);
					JsonObject lu = new JsonObject();
					lu.add("uid", u.get("uid"));
					lu.add("headIcon", u.get("headIcon"));
					lu.add("status", u.get("status"));
					users.add(lu);
				}
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("likeCount", count);
		o.addProperty("liked", liked);
		o.add("likeUser", users);
		return o;
	}

	/** A post as a CommunitySquareAllModel. */
	private static JsonObject post(ApiServer s, ApiServer.Request req, JsonObject m, int replies) {
		String id = s(m.get("id"));
		JsonObject object = m.deepCopy();
		object.addProperty("communityMessageId", id);
		if (!object.has("issueTime")) {
			object.addProperty("issueTime", time(m));
		}
		if (!object.has("createTime")) {
			object.addProperty("createTime", time(m));
		}
		JsonObject o = new JsonObject();
		o.add("commentObject", object);
		o.add("communityUser", user(s, s(m.get("uid"))));
		o.add("communityCommentInfo", commentInfo(s, id, replies));
		o.add("likeInfo", likeInfo(s, req, id));
		return o;
	}

	/** Interface of the three post lists: which posts belong to the list. */
	private interface Which {
		boolean keep(ApiServer s, JsonObject post, ApiServer.Request req);
	}

	/**
	 * A page of posts, newest first: ot keeps older ones (next page), nt newer ones (refresh).
	 * oldTimeStamp 0 means nothing older; updateCount counts the posts newer than nt.
	 */
	private static Route.Handler posts(final Which which) {
		return new Route.Handler() {
			@Override
			public JsonObject run(ApiServer s, ApiServer.Request req) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject m : s.coll("communitymessages")) {
					if (which.keep(s, m, req)) {
						rows.add(m);
					}
				}
				ApiServer.sortByTimeDesc(rows);
				long ot = ApiServer.longOf(req.first("ot"), 0);
				long nt = ApiServer.longOf(req.first("nt"), 0);
				int updates = 0;
				for (Iterator<JsonObject> it = rows.iterator(); it.hasNext();) {
					long t = time(it.next());
					if (ot > 0 && t >= ot) {
						it.remove();
					} else if (nt > 0 && t > nt) {
						updates++;
					}
				}
				int size = (int) ApiServer.longOf(req.first("pageSize", "size"), 20);
				JsonArray list = new JsonArray();
				long oldest = 0;
				long newest = 0;
				for (int i = 0; i < rows.size() && i < size; i++) {
					JsonObject m = rows.get(i);
					list.add(post(s, req, m, LIST_REPLIES));
					oldest = oldest == 0 ? time(m) : Math.min(oldest, time(m));
					newest = Math.max(newest, time(m));
				}
				JsonObject data = new JsonObject();
				data.add("communitySquareAllModels", list);
				data.addProperty("oldTimeStamp", oldest);
				data.addProperty("newTimeStamp", newest);
				data.addProperty("updateCount", updates);
				return ApiServer.ok(data);
			}
		};
	}

	/** Every post. */
	static final Route.Handler SQUARE = posts(new Which() {
		@Override
		public boolean keep(ApiServer s, JsonObject post, ApiServer.Request req) {
			return true;
		}
	});

	/** Posts of the caller and of the users the caller follows. */
	static final Route.Handler FRIENDS = posts(new Which() {
		@Override
		public boolean keep(ApiServer s, JsonObject post, ApiServer.Request req) {
			String author = s(post.get("uid"));
			return req.uid().equals(author) || followed(s, req.uid()).contains(author);
		}
	});

	/** Posts of one user (communityuid; the caller when absent). */
	static final Route.Handler HOME = posts(new Which() {
		@Override
		public boolean keep(ApiServer s, JsonObject post, ApiServer.Request req) {
			return who(req).equals(s(post.get("uid")));
		}
	});

	/** All replies of a post (id) as a CommunityCommentInfo. */
	static final Route.Handler REPLIES = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String id = req.first("id");
			if (id == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no post id", null);
			}
			return ApiServer.ok(commentInfo(s, id, Integer.MAX_VALUE));
		}
	};

	/** One post (the path's id) as a CommunitySquareAllModel with all its replies. */
	static final Route.Handler POST = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject m = s.byId("communitymessages", req.pathId);
			if (m == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no post " + req.pathId, null);
			}
			return ApiServer.ok(post(s, req, m, Integer.MAX_VALUE));
		}
	};

	/**
	 * A list of users as Community_master_Bean: {oldTimeStamp, friendsList}, paged by ot on the
	 * mark's time; friends is 1 when the caller follows the user.
	 */
	private static JsonObject users(List<JsonObject> marks, String idField, ApiServer s, ApiServer.Request req) {
		ApiServer.sortByTimeDesc(marks);
		long ot = ApiServer.longOf(req.first("ot"), 0);
		JsonArray list = new JsonArray();
		long oldest = 0;
		List<String> mine = followed(s, req.uid());
		for (JsonObject mark : marks) {
			if (ot > 0 && time(mark) >= ot || list.size() >= 20) {
				continue;
			}
			JsonObject u = user(s, s(mark.get(idField)));
			u.addProperty("friends", mine.contains(s(mark.get(idField))) ? 1 : 0);
			list.add(u);
			oldest = oldest == 0 ? time(mark) : Math.min(oldest, time(mark));
		}
		JsonObject data = new JsonObject();
		data.addProperty("oldTimeStamp", oldest);
		data.add("friendsList", list);
		return data;
	}

	/** The users on the idField side of the follows whose whoField is communityuid (or the caller). */
	private static Route.Handler follows(final String whoField, final String idField) {
		return new Route.Handler() {
			@Override
			public JsonObject run(ApiServer s, ApiServer.Request req) {
				String who = who(req);
				List<JsonObject> marks = new ArrayList<JsonObject>();
				for (JsonObject f : s.coll("follows")) {
					if (who.equals(s(f.get(whoField)))) {
						marks.add(f);
					}
				}
				return ApiServer.ok(users(marks, idField, s, req));
			}
		};
	}

	/** Users that communityuid (or the caller) follows. */
	static final Route.Handler FOLLOWS = follows("uid", "objectId");

	/** Users that follow communityuid (or the caller). */
	static final Route.Handler FANS = follows("objectId", "uid");

	/** Users with a title, highest level first. */
	private static List<JsonObject> masters(ApiServer s) {
		List<JsonObject> masters = new ArrayList<JsonObject>();
		for (JsonObject u : s.coll("users")) {
			if (u.has("title") && s(u.get("title")).length() > 0) {
				masters.add(user(s, s(u.get("id"))));
			}
		}
		java.util.Collections.sort(masters, new java.util.Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("lvl").getAsLong(), a.get("lvl").getAsLong());
			}
		});
		return masters;
	}

	/** The caller's place among the masters (from 1), 0 when not one. */
	static final Route.Handler RANK = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> masters = masters(s);
			int rank = 0;
			for (int i = 0; i < masters.size(); i++) {
				if (req.uid().equals(s(masters.get(i).get("uid")))) {
					rank = i + 1;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("rank", rank);
			return ApiServer.ok(data);
		}
	};

	/** Masters from startCount, endCount of them (the app asks 20 at a time). */
	static final Route.Handler MASTER = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> masters = masters(s);
			int from = (int) ApiServer.longOf(req.first("startCount"), 0);
			int to = from + (int) ApiServer.longOf(req.first("endCount"), 20);
			JsonArray list = new JsonArray();
			List<String> mine = followed(s, req.uid());
			for (int i = Math.max(0, from); i < Math.min(to, masters.size()); i++) {
				JsonObject u = masters.get(i);
				u.addProperty("friends", mine.contains(s(u.get("uid"))) ? 1 : 0);
				list.add(u);
			}
			JsonObject data = new JsonObject();
			data.add("friendsList", list);
			return ApiServer.ok(data);
		}
	};

	/** A user's track (communityuid): {ot, list}, older than ot. */
	static final Route.Handler TRACK = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String who = who(req);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			long ot = ApiServer.longOf(req.first("ot"), 0);
			for (JsonObject t : s.coll("tracks")) {
				if (who.equals(s(t.get("uid"))) && (ot == 0 || time(t) < ot)) {
					rows.add(t);
				}
			}
			ApiServer.sortByTimeDesc(rows);
			JsonArray list = new JsonArray();
			long oldest = 0;
			for (int i = 0; i < rows.size() && i < 20; i++) {
				list.add(rows.get(i));
				oldest = oldest == 0 ? time(rows.get(i)) : Math.min(oldest, time(rows.get(i)));
			}
			JsonObject data = new JsonObject();
			data.addProperty("ot", oldest);
			data.add("list", list);
			return ApiServer.ok(data);
		}
	};

	/** Users the caller can @: the users the caller follows, as {communityUserList: [{user}]}. */
	static final Route.Handler CONTACTS = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonArray list = new JsonArray();
			for (String id : followed(s, req.uid())) {
				JsonObject entry = new JsonObject();
				entry.add("user", user(s, id));
				list.add(entry);
			}
			JsonObject data = new JsonObject();
			data.add("communityUserList", list);
			return ApiServer.ok(data);
		}
	};

	/** Users who liked (type 2) or follow (type 1) objectId, as UserList. */
	static final Route.Handler USER_LIST = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String type = req.first("type");
			String objectId = req.first("objectId");
			List<JsonObject> marks = new ArrayList<JsonObject>();
			for (JsonObject m : s.coll("1".equals(type) ? "topicfollows" : "likes")) {
				if (objectId != null && objectId.equals(s(m.get("objectId")))) {
					marks.add(m);
				}
			}
			ApiServer.sortByTimeDesc(marks);
			long ot = ApiServer.longOf(req.first("ot"), 0);
			JsonArray list = new JsonArray();
			long oldest = 0;
			long newest = 0;
			for (JsonObject m : marks) {
				if (ot > 0 && time(m) >= ot || list.size() >= 20) {
					continue;
				}
				JsonObject entry = new JsonObject();
				entry.add("user", user(s, s(m.get("uid"))));
				list.add(entry);
				oldest = oldest == 0 ? time(m) : Math.min(oldest, time(m));
				newest = Math.max(newest, time(m));
			}
			JsonObject data = new JsonObject();
			data.addProperty("count", marks.size());
			data.addProperty("oldTimestamp", oldest);
			data.addProperty("newTimestamp", newest);
			data.add("userList", list);
			return ApiServer.ok(data);
		}
	};

	/** Creates a topic, or edits topicid (the author's own, still in status 2). */
	static final Route.Handler TOPIC_SUBMIT = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			if ("1".equals(s(userOrEmpty(s, req).get("banned")))) {
				return ApiServer.envelope(-1605, "banned", null);
			}
			String topicId = req.first("topicid");
			JsonObject topic;
			if (topicId == null) {
				topic = s.store("topics", req);
				topic.addProperty("status", 2);
			} else {
				topic = s.byId("topics", topicId);
				if (topic == null || !req.uid().equals(s(topic.get("uid")))) {
					return ApiServer.envelope(-41105, "no such topic", null);
				}
				for (java.util.Map.Entry<String, String> p : req.params.entrySet()) {
					if (!ApiServer.PUBLIC_PARAMS.contains(p.getKey()) && !"topicid".equals(p.getKey())) {
						topic.add(p.getKey(), ApiServer.number(p.getValue()));
					}
				}
			}
			JsonArray imgs = new JsonArray();
			String list = req.first("imgs");
			if (list != null) {
				for (String url : list.split(",")) {
					if (url.length() > 0) {
						imgs.add(url);
					}
				}
			}
			topic.add("imgs", imgs);
			return ApiServer.ok(topic);
		}
	};

	/** One topic to edit (topicid): {topic}. */
	static final Route.Handler TOPIC_DETAIL = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject topic = s.byId("topics", req.first("topicid"));
			if (topic == null) {
				return ApiServer.envelope(-41105, "no such topic", null);
			}
			JsonObject data = new JsonObject();
			topic = topic.deepCopy();
			if (!topic.has("imgs")) {
				topic.add("imgs", new JsonArray());
			}
			data.add("topic", topic);
			return ApiServer.ok(data);
		}
	};

	/**
	 * The caller follows (type 1) or stops following (type 0) the user communityuid; data
	 * {state, count: the user's followers}.
	 */
	static final Route.Handler FOLLOW = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String who = param(req, "communityuid");
			if (who == null || s.byId("users", who) == null) {
				return noUser(who);
			}
			boolean follow = "1".equals(req.first("type"));
			JsonObject mark = null;
			int count = 0;
			for (JsonObject f : s.coll("follows")) {
				if (who.equals(s(f.get("objectId")))) {
					count++;
					mark = req.uid().equals(s(f.get("uid"))) ? f : mark;
				}
			}
			if (follow && mark == null) {
				JsonObject f = new JsonObject();
				f.addProperty("id", s.nextId("follows"));
				f.add("uid", ApiServer.number(req.uid()));
				f.add("objectId", ApiServer.number(who));
				f.addProperty("time", System.currentTimeMillis());
				s.coll("follows").add(f);
				count++;
			} else if (!follow && mark != null) {
				s.coll("follows").remove(mark);
				count--;
			}
			JsonObject data = new JsonObject();
			data.addProperty("state", follow);
			data.addProperty("count", count);
			return ApiServer.ok(data);
		}
	};

	/** Another user's profile (communityuid): {user, friends: 1 when the caller follows them, background}. */
	static final Route.Handler OTHER = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String who = param(req, "communityuid");
			JsonObject u = who == null ? null : s.byId("users", who);
			if (u == null) {
				return noUser(who);
			}
			JsonObject data = new JsonObject();
			data.add("user", user(s, who));
			data.addProperty("friends", followed(s, req.uid()).contains(who) ? 1 : 0);
			data.addProperty("background", u.has("background") ? s(u.get("background")) : "");
			return ApiServer.ok(data);
		}
	};

	/**
	 * The caller's header background: a recommended one by bid (0 = the default, no url), else the
	 * uploaded picture; the user's "background" takes the url.
	 */
	static final Route.Handler BACKGROUND = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String bid = req.first("bid");
			JsonObject bg = bid == null ? null : s.byId("backgrounds", bid);
			if (bid != null && bg == null && !"0".equals(bid)) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no background " + bid, null);
			}
			String url = bid == null ? s.saveFile(req, null) : bg == null ? "" : s(bg.get("url"));
			userOrEmpty(s, req).addProperty("background", url);
			JsonObject data = new JsonObject();
			data.addProperty("url", url);
			data.addProperty("background", url);
			return ApiServer.ok(data);
		}
	};

	private static JsonObject userOrEmpty(ApiServer s, ApiServer.Request req) {
		JsonObject u = s.byId("users", req.uid());
		return u == null ? new JsonObject() : u;
	}
}
