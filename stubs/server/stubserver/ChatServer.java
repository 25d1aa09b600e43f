/*
 * Imitates the app's chat socket inside the stub server. All messages and notices live in memory
 * in db.chats and db.sysMsgs. Each accepted connection runs on its own daemon thread and handles
 * its frames while holding a lock on srv.db.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.StubServer.J;

/**
 * Chat socket. Frames both ways: 4-byte big-endian length, then the body. Client bodies are
 * {"f":name,"p":{...},"token":t} JSON (text before the first '{' is skipped) or the 1-byte
 * heartbeat "b". Server bodies are JSON with "cmd" and "function". A connection logs in with any
 * "*login*" frame carrying the token of the HTTP login (top level, or p.token or p.hash);
 * the reply is {"cmd":"newlogin","function":"newlogin","status":1,"token":socketToken}.
 * Frames: sendchat (relay, "101" selfMsg/newMsg), chat_chatlist (stored messages), chat_setchatreaded
 * ("102" to the sender), userinfos, screenshot ("104"), heartbeat (answered with cmd "1").
 */
public class ChatServer {
	final StubServer srv;
	final int port;
	private final ServerSocket server;
	private final Map<String, Conn> online = new ConcurrentHashMap<>();

	ChatServer(StubServer srv, int port, boolean listen) throws IOException {
		this.srv = srv;
		// Binds only to the loopback address, so only clients on the same machine can reach it.
		// With port 0 the system picks a free port, which the next line then reads back from the
		// bound socket.
		this.server = listen ? new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")) : null;
		this.port = listen ? server.getLocalPort() : port;
	}

	void start() {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(new Conn(s), "stub-chat");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "stub-chat-accept");
		t.setDaemon(true);
		t.start();
	}

	boolean online(String uid) { return uid != null && online.containsKey(uid); }

	/** Closes a user's connection, as a server restart or a cut line does. */
	public void drop(String uid) {
		Conn c = online.remove(uid);
		if (c != null) try { c.socket.close(); } catch (IOException ignored) { }
	}

	/** Pushes a stored system notice to its receiver when connected. */
	void pushSys(JSONObject m) {
		Conn c = online.get(m.getString("_to"));
		if (c != null && c.send(J("cmd", "sysMsg", "function", "sysMsg", "data", Db.pub(m)))) m.put("_delivered", true);
	}

	/** Socket-side view of a chat message. */
	static JSONObject wire(JSONObject m) {
		return J("id", m.getString("id"), "touid", m.getString("touid"), "fromuid", m.getString("fromuid"), "msg", m.getString("msg"),
				"q_insk", m.getString("q_insk"), "time", m.getString("time"), "read", m.getString("read"), "classid", "0", "dealid", "0",
				"type", "Normal", "withData", m.getJSONObject("withData"));
	}

	/** Sends a new chat message from one user to another, storing it for the offline case. */
	JSONObject relay(String from, String to, String text, String qInsk, int contentType, String fsk) {
		Db db = srv.db;
		int picture = SocialApi.idOf(text); // a picture message carries the upload's id
		JSONObject wd = J("distance", "", "sourcePath", contentType > 0 ? db.imageUrl(picture) : "", "mosaicImgPath", contentType == 2 ? db.mosaicUrl(picture) : "",
				"fsk", fsk == null ? "" : fsk, "contentType", contentType);
		JSONObject m = J("id", db.id(), "touid", to, "fromuid", from, "msg", text, "q_insk", qInsk == null ? "" : qInsk,
				"time", String.valueOf(System.currentTimeMillis() / 1000), "read", "false", "withData", wd);
		db.chats.add(m);
		Conn c = online.get(to);
		if (c != null && c.send(J("cmd", "101", "function", "newMsg", "data", wire(m)))) m.put("_delivered", true);
		return m;
	}

	/** Marks messages read by reader; ids may be message ids or (as some callers send) partner uids. */
	List<JSONObject> markRead(String reader, String ids) {
		List<JSONObject> done = new ArrayList<>();
		for (String id : ids.replace("[", "").replace("]", "").split(",")) {
			for (JSONObject m : srv.db.chats) {
				if (!reader.equals(m.getString("touid")) || "true".equals(m.getString("read"))) continue;
				if (id.trim().equals(m.getString("id")) || id.trim().equals(m.getString("fromuid"))) { m.put("read", "true"); m.put("_delivered", true); done.add(m); }
			}
		}
		for (JSONObject m : done) {
			Conn c = online.get(m.getString("fromuid"));
			if (c != null) c.send(J("cmd", "102", "function", "msgReaded", "rid", UUID.randomUUID().toString(),
					"data", J("fromuid", m.getString("fromuid"), "touid", reader, "ids", "[" + m.getString("id") + "]")));
		}
		return done;
	}

	/** Unread stored messages for a user: chat ("0"/"Normal") or system notices (other types). */
	JSONObject chatList(String uid, String msgType) {
		JSONArray list = new JSONArray();
		boolean chat = "0".equals(msgType) || "Normal".equalsIgnoreCase(msgType);
		for (JSONObject m : chat ? srv.db.chats : srv.db.sysMsgs) {
			if (chat ? uid.equals(m.getString("touid")) && !"true".equals(m.getString("read")) && !m.getBooleanValue("_delivered")
					: uid.equals(m.getString("_to")) && !m.getBooleanValue("_delivered")) {
				list.add(chat ? wire(m) : Db.pub(m));
				m.put("_delivered", true);
			}
		}
		return J("cmd", "chat_chatlist", "function", "chat_chatlist", "msgType", msgType, "status", 1, "statusDetail", "", "list", list);
	}

	class Conn implements Runnable {
		final Socket socket;
		DataOutputStream out;
		String uid;

		Conn(Socket s) { this.socket = s; }

		synchronized boolean send(JSONObject body) {
			try {
				byte[] b = StubServer.json(body);
				out.writeInt(b.length);
				out.write(b);
				out.flush();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				out = new DataOutputStream(s.getOutputStream());
				while (true) {
					int len = in.readInt();
					if (len < 0 || len > 10_000_000) break;
					byte[] b = new byte[len];
					in.readFully(b);
					String text = new String(b, StandardCharsets.UTF_8);
					if (len == 1) { send(J("cmd", "1", "function", "heartbeat")); continue; }
					int brace = text.indexOf('{');
					if (brace < 0) continue;
					JSONObject f;
					try { f = JSON.parseObject(text.substring(brace, text.lastIndexOf('}') + 1)); } catch (Exception e) { continue; }
					synchronized (srv.db) { handle(f); }
				}
			} catch (Exception ignored) {
			} finally {
				if (uid != null) online.remove(uid, this);
			}
		}

		private void handle(JSONObject f) {
			String fn = String.valueOf(f.getString("f"));
			JSONObject p = f.getJSONObject("p") == null ? new JSONObject() : f.getJSONObject("p");
			String token = f.getString("token") != null && !"null".equals(f.getString("token")) ? f.getString("token") : p.getString("token");
			Db db = srv.db;
			boolean loginFrame = fn.toLowerCase().contains("login") || "null".equals(fn);
			if (uid == null || loginFrame) {
				String who = token == null ? null : db.tokens.get(token);
				if (who == null && p.getString("hash") != null) who = db.tokens.get(p.getString("hash"));
				if (who == null) { send(J("cmd", "13", "function", "loginFail", "status", 0, "statusDetail", "invalid token")); return; }
				boolean fresh = !who.equals(uid);
				uid = who;
				Conn old = online.put(uid, this);
				if (old != null && old != this) try { old.socket.close(); } catch (IOException ignored) { }
				String t = db.user(uid).getString("_token");
				if (fresh || loginFrame) send(J("cmd", "newlogin", "function", "newlogin", "status", 1, "statusDetail", "", "token", t, "data", J("uid", uid, "token", t)));
				if (loginFrame) return;
			}
			String q = p.getString("q_insk");
			switch (fn) {
				case "sendchat": {
					String to = p.getString("toUid");
					if (db.user(to) == null || db.blacks.contains(to + ">" + uid)) {
						send(J("cmd", "101", "function", "sendFail", "status", 0, "statusDetail", "cannot send", "q_insk", q));
						return;
					}
					int ct = p.getIntValue("contentType");
					JSONObject m = relay(uid, to, p.getString("message"), q, ct, ct > 0 ? UUID.randomUUID().toString().substring(0, 8) : "");
					send(J("cmd", "101", "function", "selfMsg", "data", wire(m)));
					return;
				}
				case "chat_chatlist":
					send(chatList(uid, String.valueOf(p.getString("msgType"))));
					return;
				case "chat_setchatreaded":
					markRead(uid, String.valueOf(p.getString("msgIds")));
					send(J("cmd", "chat_setchatreaded", "function", "ok", "status", 1, "statusDetail", "", "q_insk", q));
					return;
				case "userinfos": {
					JSONArray list = new JSONArray();
					for (String id : String.valueOf(p.getString("quids")).split(",")) if (db.user(id.trim()) != null) list.add(db.view(db.user(id.trim()), null));
					send(J("cmd", "userinfos", "function", "userinfos", "status", 1, "userinfos", list));
					return;
				}
				case "screenshot":
				case "messageImageScreenshoted":
					screenshot(uid, p.getString("msgId"));
					return;
				default:
					send(J("cmd", fn, "function", "ok", "status", 0, "statusDetail", "unknown function", "q_insk", q));
			}
		}
	}

	/** Tells the sender of an image that the reader took a screenshot of it ("104"). */
	void screenshot(String reader, String msgId) {
		for (JSONObject m : srv.db.chats) {
			if (m.getString("id").equals(msgId)) {
				Conn c = online.get(m.getString("fromuid"));
				if (c != null) c.send(J("cmd", "104", "function", "msg", "rid", UUID.randomUUID().toString(),
						"data", J("fromuid", reader, "touid", m.getString("fromuid"), "id", msgId, "type", "screenshot_chat",
								"time", String.valueOf(System.currentTimeMillis() / 1000), "msg", "")));
			}
		}
	}
}
