/*
 * Stand-in for the live room's chat service, which cannot be had (part of the API stand-in,
 * started and stopped with ApiServer):
 *  - HTTP on the API server's port:
 *      POST /live/login                      {userId, appId, token, version} -> {"sessionId": ...}
 *      GET  /live/room/{roomId}/message      ?roomType=LIVE|CHAT&limit=&lastId=  -> [message, ...]
 *    (answers are bare JSON, as the live SDK reads them, not the API envelope)
 *  - STOMP 1.1 over WebSocket (org.java_websocket) on the same host, port = API port + 1
 *    (a free port if that one is taken), path /live/stomp. CONNECT, SUBSCRIBE, UNSUBSCRIBE,
 *    SEND, DISCONNECT. A SEND to /app/chat/room/message ({roomId, content, refer:{id}, ...})
 *    becomes a MESSAGE record of that room (sender from the session of the login) and goes to
 *    every subscriber of /topic/chat/room/{roomId} (with or without a "?start=" query); a SEND
 *    to any other destination is echoed to the subscribers of that destination.
 * Records: the collection "livemessages" of the data folder (each with id, roomId, location,
 * type, content, createTime, user{userId,name,avatar,role}); messages received are added to it.
 * In answers of the API server, "{server}" stands for http://<host the client used> and
 * "{stomp}" for ws://<that host>:<STOMP port>/live/stomp, so that live records point the client
 * at this stand-in through the address it was given (VivaApplication.SERVER).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveChat {

	static final String COLLECTION = "livemessages";
	static final String STOMP_PATH = "/live/stomp";

	private final ApiServer api;
	private final Server ws;
	/** session id -> user id, from /live/login */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	private LiveChat(ApiServer api, int port) {
		this.api = api;
		this.ws = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.ws.setReuseAddr(true);
	}

	/** Adds the HTTP contexts to the API server and starts the STOMP endpoint beside it. */
	static LiveChat start(HttpServer http, ApiServer api) throws IOException {
		int port = http.getAddress().getPort() + 1;
		if (!free(port)) {
			port = 0;
		}
		LiveChat chat = new LiveChat(api, port);
		final LiveChat c = chat;
		http.createContext("/live/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				c.handleHttp(ex);
			}
		});
		chat.ws.start();
		try {
			chat.ws.started.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return chat;
	}

	private static boolean free(int port) {
		try {
			ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
			s.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	int getPort() {
		return ws.getPort();
	}

	void stop() {
		try {
			ws.stop(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Fills "{server}" and "{stomp}" in an answer of the API server for the host the client used. */
	String fill(String answer, String hostHeader) {
		if (answer.indexOf('{') < 0 || (!answer.contains("{server}") && !answer.contains("{stomp}"))) {
			return answer;
		}
		String host = hostHeader == null ? "127.0.0.1:" + api.getPort() : hostHeader;
		String name = host.startsWith("[") ? host.substring(0, host.indexOf(']') + 1)
				: host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
		return answer.replace("{server}", "http://" + host).replace("{stomp}", "ws://" + name + ":" + getPort() + STOMP_PATH);
	}

	// ------------------------------------------------------------------ HTTP

	private void handleHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> params = new LinkedHashMap<String, String>();
		ApiServer.Request.parseQuery(ex.getRequestURI().getRawQuery(), params);
		byte[] body = ApiServer.Request.readAll(ex.getRequestBody());
		String answer;
		int status = 200;
		if (path.equals("/live/login")) {
			JsonObject in = parseObject(new String(body, StandardCharsets.UTF_8));
			String userId = in == null ? null : ApiServer.str(in.get("userId"));
			JsonObject out = new JsonObject();
			if (userId == null || userId.length() == 0) {
				out.addProperty("sessionId", "");
			} else {
				String sid = ApiServer.newToken();
				sessions.put(sid, userId);
				out.addProperty("sessionId", sid);
			}
			answer = out.toString();
		} else if (path.startsWith("/live/room/") && path.endsWith("/message")) {
			String roomId = path.substring("/live/room/".length(), path.length() - "/message".length());
			answer = history(roomId, params.get("roomType"), ApiServer.longOf(params.get("lastId"), 0),
					(int) ApiServer.longOf(params.get("limit"), 20)).toString();
		} else {
			status = 404;
			answer = "[]";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Messages of a room for one tab (its own and BOTH), newest first, older than lastId if given. */
	private JsonArray history(String roomId, String roomType, long lastId, int limit) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		synchronized (api) {
			for (JsonObject m : api.coll(COLLECTION)) {
				if (!roomId.equals(ApiServer.str(m.get("roomId")))) {
					continue;
				}
				String location = ApiServer.str(m.get("location"));
				if (roomType != null && location != null && !location.equals("BOTH") && !location.equals(roomType)) {
					continue;
				}
				if (lastId > 0 && ApiServer.longOf(ApiServer.str(m.get("id")), 0) >= lastId) {
					continue;
				}
				found.add(m.deepCopy());
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				long ia = ApiServer.longOf(ApiServer.str(a.get("id")), 0);
				long ib = ApiServer.longOf(ApiServer.str(b.get("id")), 0);
				return ia == ib ? 0 : ia > ib ? -1 : 1;
			}
		});
		JsonArray arr = new JsonArray();
		for (int i = 0; i < found.size() && i < Math.max(limit, 1); i++) {
			arr.add(found.get(i));
		}
		return arr;
	}

	private static JsonObject parseObject(String text) {
		try {
			JsonElement e = JsonParser.parseString(text.trim());
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ STOMP

	/** A message record built from a SEND of a user, stored in the room. */
	private JsonObject newMessage(String userId, JsonObject in) {
		synchronized (api) {
			JsonObject m = new JsonObject();
			m.addProperty("id", api.nextId(COLLECTION));
			for (Map.Entry<String, JsonElement> e : in.entrySet()) {
				if (!e.getKey().equals("refer")) {
					m.add(e.getKey(), e.getValue());
				}
			}
			m.addProperty("type", "MESSAGE");
			if (!m.has("location")) {
				m.addProperty("location", "CHAT");
			}
			m.addProperty("createTime", System.currentTimeMillis());
			JsonObject user = new JsonObject();
			user.addProperty("userId", userId);
			JsonObject known = api.byId("users", userId);
			String name = known == null ? null : ApiServer.str(known.get("nickName"));
			user.addProperty("name", name == null ? userId : name);
			if (known != null && known.has("headIcon")) {
				user.add("avatar", known.get("headIcon"));
			}
			user.addProperty("role", "GENERAL");
			m.add("user", user);
			if (in.has("refer") && in.get("refer").isJsonObject()) {
				JsonObject refer = api.byId(COLLECTION, ApiServer.str(in.getAsJsonObject("refer").get("id")));
				if (refer != null) {
					m.add("refer", refer.deepCopy());
				}
			}
			api.coll(COLLECTION).add(m);
			return m;
		}
	}

	/** One STOMP connection: its session's user and its subscriptions (id -> destination). */
	private static final class Conn {
		String userId;
		final Map<String, String> subscriptions = new ConcurrentHashMap<String, String>();
	}

	private final class Server extends WebSocketServer {
		final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);
		private final Map<WebSocket, Conn> conns = new ConcurrentHashMap<WebSocket, Conn>();

		Server(InetSocketAddress address) {
			super(address);
		}

		@Override
		public void onStart() {
			started.countDown();
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			Conn c = new Conn();
			c.userId = userOf(handshake.getFieldValue("Cookie"));
			conns.put(conn, c);
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			conns.remove(conn);
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn == null) {
				started.countDown();
			}
		}

		@Override
		public void onMessage(WebSocket conn, String text) {
			Conn c = conns.get(conn);
			if (c == null) {
				return;
			}
			for (String raw : text.split("\u0000")) {
				Frame f = Frame.parse(raw);
				if (f != null) {
					frame(conn, c, f);
				}
			}
		}

		private void frame(WebSocket conn, Conn c, Frame f) {
			if (f.command.equals("CONNECT") || f.command.equals("STOMP")) {
				String user = userOf(f.headers.get("Cookie"));
				if (user != null) {
					c.userId = user;
				}
				Map<String, String> h = new LinkedHashMap<String, String>();
				h.put("version", "1.1");
				h.put("heart-beat", "0,0");
				conn.send(Frame.write("CONNECTED", h, ""));
			} else if (f.command.equals("SUBSCRIBE")) {
				String id = f.headers.get("id");
				String dest = f.headers.get("destination");
				if (id != null && dest != null) {
					c.subscriptions.put(id, dest);
				}
			} else if (f.command.equals("UNSUBSCRIBE")) {
				String id = f.headers.get("id");
				if (id != null) {
					c.subscriptions.remove(id);
				}
			} else if (f.command.equals("SEND")) {
				send(conn, c, f);
			} else if (f.command.equals("DISCONNECT")) {
				String receipt = f.headers.get("receipt");
				if (receipt != null) {
					Map<String, String> h = new HashMap<String, String>();
					h.put("receipt-id", receipt);
					conn.send(Frame.write("RECEIPT", h, ""));
				}
				conn.close();
			}
			if (f.headers.containsKey("receipt") && !f.command.equals("DISCONNECT")) {
				Map<String, String> h = new HashMap<String, String>();
				h.put("receipt-id", f.headers.get("receipt"));
				conn.send(Frame.write("RECEIPT", h, ""));
			}
		}

		private void send(WebSocket conn, Conn c, Frame f) {
			String dest = f.headers.get("destination");
			if (dest == null) {
				return;
			}
			String body = f.body;
			String topic = dest;
			if (dest.equals("/app/chat/room/message")) {
				JsonObject in = parseObject(body);
				if (in == null || c.userId == null || !in.has("roomId")) {
					Map<String, String> h = new HashMap<String, String>();
					h.put("message", c.userId == null ? "not logged in" : "bad message");
					conn.send(Frame.write("ERROR", h, ""));
					return;
				}
				JsonObject m = newMessage(c.userId, in);
				topic = "/topic/chat/room/" + ApiServer.str(m.get("roomId"));
				body = m.toString();
			}
			for (Map.Entry<WebSocket, Conn> e : conns.entrySet()) {
				for (Map.Entry<String, String> s : e.getValue().subscriptions.entrySet()) {
					String sub = s.getValue();
					int q = sub.indexOf('?');
					if ((q < 0 ? sub : sub.substring(0, q)).equals(topic)) {
						Map<String, String> h = new LinkedHashMap<String, String>();
						h.put("destination", sub);
						h.put("subscription", s.getKey());
						h.put("message-id", ApiServer.newToken());
						h.put("content-type", "application/json;charset=UTF-8");
						if (e.getKey().isOpen()) {
							e.getKey().send(Frame.write("MESSAGE", h, body));
						}
					}
				}
			}
		}
	}

	private String userOf(String cookie) {
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			String p = part.trim();
			if (p.startsWith("SESSION=")) {
				return sessions.get(p.substring("SESSION=".length()));
			}
		}
		return null;
	}

	/** A STOMP frame: command, headers, body. */
	static final class Frame {
		String command;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		String body = "";

		static Frame parse(String raw) {
			String text = raw;
			while (text.startsWith("\n") || text.startsWith("\r")) {
				text = text.substring(1);
			}
			if (text.length() == 0) {
				return null;
			}
			Frame f = new Frame();
			int headEnd = text.indexOf("\n\n");
			String head = headEnd < 0 ? text : text.substring(0, headEnd);
			f.body = headEnd < 0 ? "" : text.substring(headEnd + 2);
			String[] lines = head.split("\r?\n");
			f.command = lines[0].trim();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon > 0 && !f.headers.containsKey(lines[i].substring(0, colon))) {
					f.headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
				}
			}
			return f;
		}

		static String write(String command, Map<String, String> headers, String body) {
			StringBuilder sb = new StringBuilder(command).append('\n');
			for (Map.Entry<String, String> h : headers.entrySet()) {
				sb.append(h.getKey()).append(':').append(h.getValue()).append('\n');
			}
			return sb.append('\n').append(body).append('\u0000').toString();
		}
	}
}
