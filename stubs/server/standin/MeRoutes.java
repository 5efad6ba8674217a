/*
 * Part of the API stand-in (stubs/server, see ApiServer): the personal centre's endpoints whose
 * answer is worked out from several collections rather than read from one — the sign-in calendar,
 * sign-in, tasks and their awards, and the prop shop. Everything comes from the data folder's
 * records and the caller's own writes:
 *   signawards  the month's award and the sign-in rules (price of a make-up sign-in, gold and
 *               experience of a sign-in, awardGold of a gold award)
 *   signins     the caller's sign-ins (date yyyyMMdd)
 *   signawardclaims  the caller's claims of the month's award (awardType, name, phone, address)
 *   tasks       tasks (category 0 daily, 1 bounty); completeCount counts the caller's records in
 *               the collection named by "countOf" (today's only, for a daily task)
 *   taskawards  awards taken for tasks
 *   goods       props for sale (name, price, img, type); purchases: what the caller bought
 *   shopgoods   the shop page's goods (title, price; the shop stand-in: nothing paid)
 * The caller's gold, experience and sign-in count live in the users record (currency,
 * experience, signin).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class MeRoutes {

	/** Sign-in errors the app checks: already signed that day, not enough gold. */
	static final int ERR_SIGNED = -6201;
	static final int ERR_GOLD = -7401;
	/** Task award errors: no such task (taken down), not finished or already taken. */
	static final int ERR_TASK_GONE = -7203;
	static final int ERR_TASK = -7204;

	private MeRoutes() {
	}

	private static String day(long millis) {
		return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(millis));
	}

	private static int intOf(JsonObject o, String key) {
		return o == null || !o.has(key) ? 0 : (int) ApiServer.longOf(ApiServer.str(o.get(key)), 0);
	}

	private static JsonObject rules(ApiServer s) {
		List<JsonObject> list = s.coll("signawards");
		return list.isEmpty() ? new JsonObject() : list.get(0);
	}

	private static boolean mine(JsonObject o, ApiServer.Request req) {
		return req.uid().equals(ApiServer.str(o.get("uid")));
	}

	private static JsonObject signinOn(ApiServer s, ApiServer.Request req, String date) {
		for (JsonObject o : s.coll("signins")) {
			if (mine(o, req) && date.equals(ApiServer.str(o.get("date")))) {
				return o;
			}
		}
		return null;
	}

	private static void addTo(JsonObject user, String key, int delta) {
		user.addProperty(key, intOf(user, key) + delta);
	}

	/** A handler for the caller's own users record: "no user" when the caller has none. */
	private abstract static class ForUser implements Route.Handler {
		@Override
		public final JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject user = s.byId("users", req.uid());
			if (user == null) {
				return ApiServer.envelope(Route.ERR_NOT_FOUND, "no user " + req.uid(), null);
			}
			return run(s, req, user);
		}

		abstract JsonObject run(ApiServer s, ApiServer.Request req, JsonObject user);
	}

	/** Adds to coll a record of the caller's: id, uid, key = value and the time; returns it. */
	private static JsonObject record(ApiServer s, String coll, ApiServer.Request req, String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s.nextId(coll));
		o.add("uid", ApiServer.number(req.uid()));
		o.add(key, value);
		o.addProperty("time", System.currentTimeMillis());
		s.coll(coll).add(o);
		return o;
	}

	/**
	 * The caller's calendar of this month: every day with its state (1 signed, 0 missed or today
	 * unsigned, 2 still to come), gold, price, award.
	 */
	static final Route.Handler SIGN_LIST = new ForUser() {
		@Override
		JsonObject run(ApiServer s, ApiServer.Request req, JsonObject user) {
			JsonObject rules = rules(s);
			String today = day(System.currentTimeMillis());
			Calendar cal = Calendar.getInstance();
			int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			JsonArray list = new JsonArray();
			for (int d = 1; d <= days; d++) {
				cal.set(Calendar.DAY_OF_MONTH, d);
				String date = day(cal.getTimeInMillis());
				JsonObject item = new JsonObject();
				item.addProperty("date", date);
				item.addProperty("status", signinOn(s, req, date) != null ? "1" : date.compareTo(today) > 0 ? "2" : "0");
				list.add(item);
			}
			String received = "0";
			for (JsonObject o : s.coll("signawardclaims")) {
				if (mine(o, req)
						&& day(ApiServer.longOf(ApiServer.str(o.get("time")), 0)).startsWith(today.substring(0, 6))) {
					received = "1";
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("today", today);
			data.addProperty("currency", intOf(user, "currency"));
			data.addProperty("price", String.valueOf(intOf(rules, "price")));
			data.add("list", list);
			data.add("award", rules);
			data.addProperty("received", received);
			return ApiServer.ok(data);
		}
	};

	/**
	 * Signs in today (date empty) for gold and experience, or makes up an earlier day of this
	 * month for the price in gold (data is then the gold left).
	 */
	static final Route.Handler SIGN = new ForUser() {
		@Override
		JsonObject run(ApiServer s, ApiServer.Request req, JsonObject user) {
			JsonObject rules = rules(s);
			String date = req.first("date");
			String today = day(System.currentTimeMillis());
			boolean makeUp = date != null && !date.equals(today);
			String on = makeUp ? date : today;
			if (makeUp && (on.compareTo(today) > 0 || !on.startsWith(today.substring(0, 6)))) {
				return ApiServer.envelope(Route.ERR, "not a past day of this month", null);
			}
			if (signinOn(s, req, on) != null) {
				return ApiServer.envelope(ERR_SIGNED, "already signed in", null);
			}
			if (makeUp && intOf(user, "currency") < intOf(rules, "price")) {
				return ApiServer.envelope(ERR_GOLD, "not enough gold", null);
			}
			record(s, "signins", req, "date", new JsonPrimitive(on));
			addTo(user, "signin", 1);
			if (makeUp) {
				addTo(user, "currency", -intOf(rules, "price"));
				return ApiServer.ok(ApiServer.number(String.valueOf(intOf(user, "currency"))));
			}
			addTo(user, "currency", intOf(rules, "gold"));
			addTo(user, "experience", intOf(rules, "experience"));
			JsonObject data = new JsonObject();
			data.addProperty("signin", String.valueOf(intOf(user, "signin")));
			data.addProperty("currency", String.valueOf(intOf(user, "currency")));
			data.addProperty("experience", String.valueOf(intOf(user, "experience")));
			data.addProperty("lvl", String.valueOf(Math.max(1, intOf(user, "lvl"))));
			return ApiServer.ok(data);
		}
	};

	/**
	 * Claims the month's award (awardType, name, phone, address kept in signawardclaims, apart from
	 * the sign-ins that the daily sign-in task counts): a gold award (awardType "1") and the claim of
	 * a prize that has run out (awardType "3") add awardGold of the rules and answer the gold now held,
	 * a prize answers 1; a prize's claim (awardType "2") leaves one fewer (redCount of the rules).
	 */
	static final Route.Handler AWARD = new ForUser() {
		@Override
		JsonObject run(ApiServer s, ApiServer.Request req, JsonObject user) {
			s.store("signawardclaims", req);
			String type = req.first("awardType");
			if ("2".equals(type)) {
				rules(s).addProperty("redCount", String.valueOf(intOf(rules(s), "redCount") - 1));
			}
			if (!"1".equals(type) && !"3".equals(type)) {
				return ApiServer.ok(ApiServer.number("1"));
			}
			addTo(user, "currency", intOf(rules(s), "awardGold"));
			return ApiServer.ok(ApiServer.number(String.valueOf(intOf(user, "currency"))));
		}
	};

	private static boolean awarded(ApiServer s, ApiServer.Request req, JsonObject task, String today) {
		for (JsonObject a : s.coll("taskawards")) {
			if (mine(a, req) && ApiServer.str(task.get("id")).equals(ApiServer.str(a.get("taskId")))
					&& (intOf(task, "category") != 0 || today.equals(day(ApiServer.longOf(ApiServer.str(a.get("time")), 0))))) {
				return true;
			}
		}
		return false;
	}

	private static int completeCount(ApiServer s, ApiServer.Request req, JsonObject task, String today) {
		int n = 0;
		String of = ApiServer.str(task.get("countOf"));
		if (of != null && of.length() > 0) {
			for (JsonObject o : s.coll(of)) {
				if (mine(o, req) && (intOf(task, "category") != 0
						|| today.equals(day(ApiServer.longOf(ApiServer.str(o.get("time")), 0))))) {
					n++;
				}
			}
		}
		return Math.min(n, intOf(task, "completeCondition"));
	}

	/** The caller's daily and bounty tasks with progress and gold; taskId takes a finished task's award first. */
	static final Route.Handler TASKS = new ForUser() {
		@Override
		JsonObject run(ApiServer s, ApiServer.Request req, JsonObject user) {
			String today = day(System.currentTimeMillis());
			String taskId = req.first("taskId");
			if (taskId != null) {
				JsonObject task = s.byId("tasks", taskId);
				if (task == null) {
					return ApiServer.envelope(ERR_TASK_GONE, "no task " + taskId, null);
				}
				if (awarded(s, req, task, today)
						|| completeCount(s, req, task, today) < intOf(task, "completeCondition")) {
					return ApiServer.envelope(ERR_TASK, "task not finished or award taken", null);
				}
				record(s, "taskawards", req, "taskId", ApiServer.number(taskId));
				addTo(user, "currency", intOf(task, "awardCount"));
			}
			JsonArray daily = new JsonArray();
			JsonArray bounty = new JsonArray();
			for (JsonObject t : s.coll("tasks")) {
				JsonObject o = t.deepCopy();
				o.remove("countOf");
				int count = completeCount(s, req, t, today);
				o.addProperty("completeCount", count);
				o.addProperty("status", count >= intOf(t, "completeCondition") ? 1 : 0);
				o.addProperty("awardStatus", awarded(s, req, t, today) ? 1 : 0);
				(intOf(t, "category") == 0 ? daily : bounty).add(o);
			}
			JsonObject data = new JsonObject();
			data.add("dailyTasks", daily);
			data.add("bountyTasks", bounty);
			data.addProperty("currency", intOf(user, "currency"));
			return ApiServer.ok(data);
		}
	};

	/** Gold and experience of the caller. */
	static final Route.Handler EXP_GOLD = new ForUser() {
		@Override
		JsonObject run(ApiServer s, ApiServer.Request req, JsonObject user) {
			JsonObject data = new JsonObject();
			data.addProperty("currency", intOf(user, "currency"));
			data.addProperty("experience", intOf(user, "experience"));
			data.addProperty("lvl", Math.max(1, intOf(user, "lvl")));
			data.addProperty("signin", intOf(user, "signin"));
			data.addProperty("isLimited", intOf(user, "isLimited"));
			return ApiServer.ok(data);
		}
	};

	private static boolean bought(ApiServer s, ApiServer.Request req, String goodsId) {
		for (JsonObject p : s.coll("purchases")) {
			if (mine(p, req) && goodsId.equals(ApiServer.str(p.get("goodsId")))) {
				return true;
			}
		}
		return false;
	}

	/** Props the caller has and those still for sale. */
	static final Route.Handler PROPERTY_LIST = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonArray have = new JsonArray();
			JsonArray notHave = new JsonArray();
			for (JsonObject g : s.coll("goods")) {
				(bought(s, req, ApiServer.str(g.get("id"))) ? have : notHave).add(g.deepCopy());
			}
			JsonObject data = new JsonObject();
			data.add("haveGoods", have);
			data.add("notHaveGoods", notHave);
			return ApiServer.ok(data);
		}
	};

	/** Buys goodids (comma separated) for their price in gold; data = gold left, "-1" when short. */
	static final Route.Handler PROPERTY_BUY = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject user = s.byId("users", req.uid());
			String ids = req.first("goodids");
			if (user == null || ids == null) {
				return ApiServer.envelope(Route.ERR, "user and goodids required", null);
			}
			int total = 0;
			for (String id : ids.split(",")) {
				JsonObject g = s.byId("goods", id.trim());
				if (g == null) {
					return ApiServer.envelope(Route.ERR_NOT_FOUND, "no goods " + id, null);
				}
				if (!bought(s, req, id.trim())) {
					total += intOf(g, "price");
				}
			}
			if (total > intOf(user, "currency")) {
				return ApiServer.ok(ApiServer.number("-1"));
			}
			for (String id : ids.split(",")) {
				if (!bought(s, req, id.trim())) {
					record(s, "purchases", req, "goodsId", ApiServer.number(id.trim()));
				}
			}
			addTo(user, "currency", -total);
			if ("1".equals(req.first("issave")) && req.first("saveids") != null) {
				user.addProperty("wear", req.first("saveids"));
			}
			return ApiServer.ok(ApiServer.number(String.valueOf(intOf(user, "currency"))));
		}
	};

	/** Wears props the caller owns (saveids; empty takes all off); data "1", or "0" for one not owned. */
	static final Route.Handler PROPERTY_WEAR = new ForUser() {
		@Override
		JsonObject run(ApiServer s, ApiServer.Request req, JsonObject user) {
			String ids = req.first("saveids", "goodids");
			if (ids != null) {
				for (String id : ids.split(",")) {
					if (!bought(s, req, id.trim())) {
						return ApiServer.ok(ApiServer.number("0"));
					}
				}
			}
			user.addProperty("wear", ids == null ? "" : ids);
			return ApiServer.ok(ApiServer.number("1"));
		}
	};

	/** The caller's profile (no password) with the props worn (user field wear: goods ids) as props. */
	static final Route.Handler USER_INFO = new ForUser() {
		@Override
		JsonObject run(ApiServer s, ApiServer.Request req, JsonObject user) {
			JsonObject data = profile(user);
			data.add("props", worn(s, user, "image"));
			return ApiServer.ok(data);
		}
	};

	/** A user's profile as the app reads it: no password, uid, lvl at least 1. */
	private static JsonObject profile(JsonObject user) {
		JsonObject data = user.deepCopy();
		data.remove("password");
		data.add("uid", user.get("id"));
		data.addProperty("lvl", Math.max(1, intOf(user, "lvl")));
		return data;
	}

	/** The props a user wears (user field wear: goods ids), the goods' image under imageKey. */
	private static JsonArray worn(ApiServer s, JsonObject user, String imageKey) {
		JsonArray props = new JsonArray();
		String wear = ApiServer.str(user.get("wear"));
		for (String id : wear == null || wear.isEmpty() ? new String[0] : wear.split(",")) {
			JsonObject g = s.byId("goods", id.trim());
			if (g != null) {
				JsonObject p = new JsonObject();
				p.add("id", g.get("id"));
				p.add("name", g.get("name"));
				p.add(imageKey, g.get("img"));
				p.add("type", g.get("type"));
				props.add(p);
			}
		}
		return props;
	}

	/**
	 * A home page in both shapes of MeUserInfo: a brand's (an id no user has: the brand's name, logo,
	 * desc and its subscribers as readers, its shareUrl; subscribe when the caller subscribed to it; with zimeiti=1 the
	 * self-media subscription of that id, as the same shape) or a user's
	 * (communityuid, else the caller: the profile with counts of dynamics, articles, whom the user
	 * follows and who follows the user; subscribe when the caller follows the user; shareUrl, the
	 * record's own or else the page's link on this server, to which the app appends ?uid=-201&id=...).
	 */
	static final Route.Handler USER_HOME = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String id = req.first("communityuid");
			boolean self = "1".equals(req.first("zimeiti"));
			JsonObject user = self ? null : s.byId("users", id == null || "0".equals(id) ? req.uid() : id);
			if (user == null) {
				return brandHome(s, req, id, self ? "subscriptions" : "brands");
			}
			String uid = ApiServer.str(user.get("id"));
			JsonObject data = profile(user);
			data.addProperty("shareUrl", user.has("shareUrl") ? ApiServer.str(user.get("shareUrl")) : "{server}/x1/h5/user/" + uid);
			data.addProperty("dynamicCount", ofUser(s, "dynamics", uid).size());
			data.addProperty("articleCount", ofUser(s, "userarticles", uid).size());
			data.addProperty("subscribeCount", s.count("follows", "uid", uid));
			data.addProperty("readerCount", s.count("follows", "objectId", uid));
			data.addProperty("subscribe", CommunityRoutes.followed(s, req.uid()).contains(uid) ? 1 : 0);
			// one's own page reads the profile at the top with props; another's reads it under user with goods
			data.add("props", worn(s, user, "image"));
			JsonObject other = data.deepCopy();
			other.add("goods", worn(s, user, "img"));
			data.add("user", other);
			return ApiServer.ok(data);
		}
	};

	private static JsonObject brandHome(ApiServer s, ApiServer.Request req, String id, String coll) {
		JsonObject brand = s.byId(coll, id);
		if (brand == null) {
			return ApiServer.envelope(Route.ERR_NOT_FOUND, "no user or brand " + id, null);
		}
		JsonObject user = new JsonObject();
		user.add("uid", brand.get("id"));
		user.add("nickName", brand.get("name"));
		user.add("headIcon", brand.get("logo"));
		user.add("userType", brand.get("type"));
		user.add("goods", new JsonArray());
		int subscribed = 0;
		for (JsonObject u : s.coll("usersubs")) {
			subscribed |= mine(u, req) && id.equals(ApiServer.str(u.get("subId")))
					&& ApiServer.str(u.get("subType")).equals(ApiServer.str(brand.get("type"))) ? 1 : 0;
		}
		JsonObject data = user.deepCopy();
		data.add("summary", brand.get("desc"));
		data.addProperty("shareUrl", brand.has("shareUrl") ? ApiServer.str(brand.get("shareUrl")) : "{server}/x1/h5/brand/" + id);
		data.addProperty("readerCount", ChannelRoutes.subscribers(s, brand));
		data.addProperty("subscribe", subscribed);
		data.add("props", new JsonArray());
		data.add("user", user);
		return ApiServer.ok(data);
	}

	/** Records of coll whose uid is uid, newest first. */
	private static List<JsonObject> ofUser(ApiServer s, String coll, String uid) {
		List<JsonObject> out = new java.util.ArrayList<JsonObject>();
		for (JsonObject o : s.coll(coll)) {
			if (uid.equals(ApiServer.str(o.get("uid")))) {
				out.add(o);
			}
		}
		ApiServer.sortByTimeDesc(out);
		return out;
	}

	/**
	 * The caller's messages, newest first; a follow of the caller in follows first becomes a stored follow message
	 * (type 4, the topic tab's "关注了你") from the follower (as the server tells a user who followed them).
	 */
	private static List<JsonObject> messages(ApiServer s, String uid) {
		for (JsonObject f : s.coll("follows")) {
			String id = "follow" + ApiServer.str(f.get("id"));
			if (uid.equals(ApiServer.str(f.get("objectId"))) && s.count("messages", "messageId", id) == 0) {
				JsonObject fan = s.byId("users", ApiServer.str(f.get("uid")));
				JsonObject m = new JsonObject();
				m.addProperty("messageId", id);
				m.add("uid", ApiServer.number(uid));
				m.addProperty("type", 4);
				m.addProperty("category", 4);
				m.add("relevantUid", f.get("uid"));
				m.addProperty("relevantUserName", fan == null ? "" : ApiServer.str(fan.get("nickName")));
				m.addProperty("status", 0);
				m.add("time", f.get("time"));
				m.add("createTime", f.get("time"));
				s.coll("messages").add(m);
			}
		}
		return ofUser(s, "messages", uid);
	}

	/** Up to size rows older than ot (or newer than nt) into key, with the time range under otKey/ntKey. */
	private static JsonObject page(List<JsonObject> rows, ApiServer.Request req, String key, String otKey, String ntKey, int size) {
		long ot = ApiServer.longOf(req.first("ot"), 0);
		long nt = ApiServer.longOf(req.first("nt"), 0);
		JsonArray list = new JsonArray();
		long oldest = 0;
		long newest = 0;
		for (JsonObject o : rows) {
			long t = ApiServer.longOf(ApiServer.str(o.get("time")), 0);
			if ((ot > 0 && t >= ot) || (nt > 0 && t <= nt) || list.size() >= size) {
				continue;
			}
			list.add(o.deepCopy());
			newest = Math.max(newest, t);
			oldest = oldest == 0 ? t : Math.min(oldest, t);
		}
		JsonObject data = new JsonObject();
		data.add(key, list);
		data.addProperty(otKey, oldest);
		data.addProperty(ntKey, newest);
		return data;
	}

	/**
	 * A user's dynamics (communityuid, else the caller); a comment's card also holds the replies
	 * stored to it (newest first, before the record's own) and the likes stored of it (liked: the
	 * caller's among them), both counted with the record's.
	 */
	static final Route.Handler DYNAMICS = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String id = req.first("communityuid");
			JsonObject data = page(ofUser(s, "dynamics", id == null || "0".equals(id) ? req.uid() : id), req,
					"feedlist", "oldTimestamp", "newTimestamp", 10);
			for (JsonElement e : data.getAsJsonArray("feedlist")) {
				JsonObject card = e.getAsJsonObject().getAsJsonObject("communityMessageCardVo");
				if (card != null && card.has("commentObject")) {
					String object = ApiServer.str(card.getAsJsonObject("commentObject").get("communityMessageId"));
					JsonObject replies = CommunityRoutes.commentInfo(s, object, Integer.MAX_VALUE);
					JsonObject info = card.has("communityCommentInfo") ? card.getAsJsonObject("communityCommentInfo") : new JsonObject();
					if (info.has("commentList")) {
						replies.getAsJsonArray("commentList").addAll(info.getAsJsonArray("commentList"));
					}
					addTo(replies, "commentCount", intOf(info, "commentCount"));
					JsonObject likes = CommunityRoutes.likeInfo(s, req, object);
					JsonObject like = card.has("likeInfo") ? card.getAsJsonObject("likeInfo") : new JsonObject();
					addTo(like, "likeCount", intOf(likes, "likeCount"));
					like.addProperty("liked", likes.get("liked").getAsBoolean() || like.has("liked") && like.get("liked").getAsBoolean());
					card.add("communityCommentInfo", replies);
					card.add("likeInfo", like);
				}
			}
			return ApiServer.ok(data);
		}
	};

	/**
	 * A user's articles on the home page's article tab (communityuid, else the caller; another's
	 * only the published, status 2) as a TopicInfo: one block (templet 103) an article, 10 older
	 * than ot a page.
	 */
	static final Route.Handler USER_ARTICLES = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String id = req.first("communityuid");
			boolean own = id == null || "0".equals(id) || id.equals(req.uid());
			long ot = ApiServer.longOf(req.first("ot"), 0);
			JsonArray blocks = new JsonArray();
			long oldest = 0;
			for (JsonObject a : ofUser(s, "userarticles", own ? req.uid() : id)) {
				long t = ApiServer.longOf(ApiServer.str(a.get("time")), 0);
				if ((own || intOf(a, "status") == 2) && (ot <= 0 || t < ot) && blocks.size() < 10) {
					JsonArray items = new JsonArray();
					items.add(a.deepCopy());
					JsonObject block = new JsonObject();
					block.add("id", a.get("id"));
					block.addProperty("templet", 103);
					block.add("items", items);
					blocks.add(block);
					oldest = t;
				}
			}
			JsonObject data = new JsonObject();
			data.add("topicBlockList", blocks);
			data.addProperty("oldesttimestamp", oldest);
			return ApiServer.ok(data);
		}
	};

	/** The caller's messages of a list (type: the rows' category, 3 system, 4 topics) with the count still unread (status 0). */
	static final Route.Handler MESSAGES = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
			int unread = 0;
			for (JsonObject o : messages(s, req.uid())) {
				if (ApiServer.str(o.get("category")).equals(req.first("type"))) {
					rows.add(o);
					unread += intOf(o, "status") == 0 ? 1 : 0;
				}
			}
			// 20 a page: the message lists take a shorter page as the last
			JsonObject data = page(rows, req, "messageList", "oldTimestamp", "newTimestamp", 20);
			data.addProperty("count", data.getAsJsonArray("messageList").size());
			data.addProperty("status", 0);
			data.addProperty("unreadCount", unread);
			return ApiServer.ok(data);
		}
	};

	/** Marks the caller's messages read: type 1 the one of messageId id (selected: its list), type 2 all. */
	static final Route.Handler MESSAGE_READ = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			for (JsonObject o : messages(s, req.uid())) {
				if ("2".equals(req.first("type")) || ApiServer.str(o.get("messageId")).equals(req.first("id"))) {
					o.addProperty("status", 1);
				}
			}
			return ApiServer.ok(null);
		}
	};

	/** Unread message counts of the caller: system (category 3) and the others. */
	static final Route.Handler MESSAGE_COUNT = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			int sys = 0;
			int other = 0;
			for (JsonObject o : messages(s, req.uid())) {
				if (intOf(o, "status") == 0) {
					if (intOf(o, "category") == 3) {
						sys++;
					} else {
						other++;
					}
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("sysMessageCount", sys);
			data.addProperty("dynamicMessageCount", other);
			return ApiServer.ok(data);
		}
	};

	/** The day labels (calendars), newest first, ot/nt paging. */
	static final Route.Handler CALENDARS = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> rows = new java.util.ArrayList<JsonObject>(s.coll("calendars"));
			java.util.Collections.reverse(rows);
			return ApiServer.ok(page(rows, req, "feedlist", "ot", "nt", 10));
		}
	};

	/** Today's day label: the newest of calendars. */
	static final Route.Handler CALENDAR_TODAY = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject newest = null;
			for (JsonObject o : s.coll("calendars")) {
				if (newest == null || ApiServer.longOf(ApiServer.str(o.get("time")), 0)
						>= ApiServer.longOf(ApiServer.str(newest.get("time")), 0)) {
					newest = o;
				}
			}
			return newest == null ? ApiServer.envelope(Route.ERR_NOT_FOUND, "no calendar", null) : ApiServer.ok(newest.deepCopy());
		}
	};

	/** The shop browser's start address: the stand-in's shop page (a shop stand-in: nothing is paid). */
	static final Route.Handler SHOP = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject data = new JsonObject();
			data.addProperty("url", "{server}/x1/h5/shop");
			return ApiServer.ok(data);
		}
	};

	/** The shop page (/x1/h5/shop): the goods of shopgoods (title, price), none of them paid for. */
	static String page(ApiServer s, String path) {
		if (!"/x1/h5/shop".equals(path)) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>商城</title></head><body><ul>");
		for (JsonObject g : s.coll("shopgoods")) {
			sb.append("<li>").append(ApiServer.str(g.get("title")).replace("<", "&lt;")).append(" ¥")
					.append(ApiServer.str(g.get("price"))).append(" 未付款</li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	/** The caller's contribution record (contributes, by uid); zeros when there is none. */
	static final Route.Handler CONTRIBUTE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			List<JsonObject> mine = ofUser(s, "contributes", req.uid());
			return ApiServer.ok(mine.isEmpty() ? new JsonObject() : mine.get(0).deepCopy());
		}
	};

	/** Which accounts the caller has bound: qq, sina, wechat (1 bound) and the phone. */
	static final Route.Handler BIND = new ForUser() {
		@Override
		JsonObject run(ApiServer s, ApiServer.Request req, JsonObject user) {
			JsonObject data = new JsonObject();
			data.addProperty("qq", intOf(user, "qq"));
			data.addProperty("sina", intOf(user, "sina"));
			data.addProperty("wechat", intOf(user, "wechat"));
			data.addProperty("phone", user.has("phone") ? ApiServer.str(user.get("phone")) : "");
			return ApiServer.ok(data);
		}
	};
	/** Whether phone is free for the caller: -6798 with the owner's nickname when another user has it. */
	static final Route.Handler BIND_PHONE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject owner = phoneOwner(s, req.first("phone"), req.uid());
			JsonObject data = new JsonObject();
			if (owner != null) {
				data.add("nickname", owner.get("nickName"));
				return ApiServer.envelope(-6798, "phone bound", data);
			}
			return ApiServer.ok(data);
		}
	};

	/**
	 * Binds the phone shareId (type 4) to the caller with the last SMS code sent to it: -6405 wrong
	 * code, -6791 the phone belongs to another user. Third-party types are never reached (that
	 * sign-in stand-in answers cancelled) and are refused.
	 */
	static final Route.Handler BIND_ADD = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			String phone = req.first("shareId");
			JsonObject user = s.byId("users", req.uid());
			if (user == null || !"4".equals(req.first("type")) || phone == null) {
				return ApiServer.envelope(-1, "cannot bind", null);
			}
			String sent = null;
			for (JsonObject c : s.coll("smscodes")) {
				sent = phone.equals(ApiServer.str(c.get("phone"))) ? ApiServer.str(c.get("code")) : sent;
			}
			if (sent == null || !sent.equals(req.first("code"))) {
				return ApiServer.envelope(-6405, "wrong code", null);
			}
			if (phoneOwner(s, phone, req.uid()) != null) {
				return ApiServer.envelope(-6791, "phone bound", null);
			}
			user.addProperty("phone", phone);
			return ApiServer.ok(new JsonObject());
		}
	};

	/**
	 * Removes the caller's binding of type (2 sina, 3 qq, 5 wechat): -6797 when it is the last way
	 * left to sign in (no phone and no other binding).
	 */
	static final Route.Handler BIND_REMOVE = new Route.Handler() {
		@Override
		public JsonObject run(ApiServer s, ApiServer.Request req) {
			JsonObject user = s.byId("users", req.uid());
			String type = req.first("type");
			String key = "2".equals(type) ? "sina" : "3".equals(type) ? "qq" : "5".equals(type) ? "wechat" : null;
			if (user == null || key == null || intOf(user, key) != 1) {
				return ApiServer.envelope(-1, "no such binding", null);
			}
			int left = intOf(user, "qq") + intOf(user, "sina") + intOf(user, "wechat") - 1;
			if (left == 0 && !user.has("phone")) {
				return ApiServer.envelope(-6797, "last binding", null);
			}
			user.addProperty(key, 0);
			return ApiServer.ok(new JsonObject());
		}
	};

	private static JsonObject phoneOwner(ApiServer s, String phone, String uid) {
		for (JsonObject u : s.coll("users")) {
			if (phone != null && phone.equals(ApiServer.str(u.get("phone"))) && !ApiServer.str(u.get("id")).equals(uid)) {
				return u;
			}
		}
		return null;
	}
}
