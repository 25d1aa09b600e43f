package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement backend of the app on 127.0.0.1: HTTP API (/api/, /lbs/, /img/, /ad/, /dianping/)
 * and the chat socket. State lives in memory ({@link Db}), seeded from seed.json beside this file.
 * Endpoints are registered by the area classes (AccountApi, DateApi, GiftApi, SocialApi, MiscApi).
 */
public class StubServer {
	private static StubServer instance;
	public final int httpPort, socketPort;
	volatile Db db;
	public final ChatServer chat;
	private final HttpServer http;
	static final Map<String, Api> routes = new HashMap<>();
	static final Map<String, Api> routesLower = new HashMap<>();
	static final Map<String, String> canon = new HashMap<>();

	interface Api { Object call(Req r) throws Exception; }

	/** Thrown by {@link Req#me()} when the request carries no valid session. */
	static class NoLogin extends RuntimeException { NoLogin() { super("no login"); } }

	static void on(String names, Api a) {
		for (String n : names.split(",")) {
			routes.put(n.trim(), a);
			routesLower.put(n.trim().toLowerCase(), a);
			canon.put(n.trim().toLowerCase(), n.trim());
		}
	}

	/**
	 * Starts the server once per class loader. When a copy loaded by another class loader (e.g. a
	 * second Robolectric sandbox) already listens on the ports, that copy keeps serving and this
	 * one only holds its own state.
	 */
	public static synchronized StubServer ensureStarted() {
		if (instance == null) {
			System.setProperty("java.awt.headless", "true");
			int h = Integer.getInteger("qdate.http.port", 18090), s = Integer.getInteger("qdate.socket.port", 18091);
			try {
				instance = new StubServer(h, s, true);
				System.setProperty("qdate.stub.running", h + ":" + s);
			} catch (java.net.BindException e) {
				if (System.getProperty("qdate.stub.running") == null) throw new IllegalStateException("stub server ports in use", e);
				System.err.println("stub server: already running in another class loader on " + System.getProperty("qdate.stub.running"));
				try { instance = new StubServer(h, s, false); } catch (Exception x) { throw new IllegalStateException(x); }
			} catch (Exception e) {
				throw new IllegalStateException("stub server failed to start", e);
			}
		}
		return instance;
	}

	/** Drops all state and reloads the seed. */
	public synchronized void reset() { synchronized (db) { db = new Db(this); } }

	/** The last SMS code sent to a mobile number (the server "sends" codes by printing them). */
	public String smsCode(String mobile) { return db.smsCodes.get(mobile); }

	/** A stored user record (server-side keys start with "_"), or null. */
	public JSONObject user(String uid) { return db.user(uid); }

	public static void main(String[] args) throws Exception {
		StubServer s = ensureStarted();
		System.out.println("stub server: http 127.0.0.1:" + s.httpPort + ", chat socket 127.0.0.1:" + s.socketPort);
		Thread.currentThread().join();
	}

	private StubServer(int httpPort, int socketPort, boolean listen) throws Exception {
		http = listen ? HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50) : null;
		this.httpPort = listen ? http.getAddress().getPort() : httpPort;
		try {
			this.chat = new ChatServer(this, socketPort, listen);
		} catch (Exception e) {
			if (http != null) http.stop(0);
			throw e;
		}
		this.socketPort = chat.port;
		this.db = new Db(this);
		AccountApi.register();
		MiscApi.register();
		DateApi.register();
		GiftApi.register();
		SocialApi.register();
		if (!listen) return;
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; }));
		http.start();
		chat.start();
	}

	/** Base URL of the HTTP server, e.g. for image links. */
	public String base() { return "http://127.0.0.1:" + httpPort; }

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			while (path.startsWith("/")) path = path.substring(1);
			String area = "";
			int slash = path.indexOf('/');
			if (slash > 0 && "api lbs img ad dianping".contains(path.substring(0, slash))) {
				area = path.substring(0, slash);
				path = path.substring(slash + 1);
			}
			if (path.endsWith("?")) path = path.substring(0, path.length() - 1);
			if (!routesLower.containsKey(path.toLowerCase()) && path.contains("/") && routesLower.containsKey(path.substring(path.lastIndexOf('/') + 1).toLowerCase()))
				path = path.substring(path.lastIndexOf('/') + 1);
			Api api = routes.get(path);
			if (api == null) api = routesLower.get(path.toLowerCase());
			if (api != null) path = canon.get(path.toLowerCase());
			if (api == null && ("img".equals(area) || path.matches("(.*/)?p/\\d+[^/]*"))) {
				byte[] img = db.image(path);
				reply(ex, img == null ? 404 : 200, img == null ? "".getBytes() : img, Db.mime(img));
				return;
			}
			if (api == null) {
				reply(ex, 404, json(J("status", 0, "statusDetail", "unknown endpoint " + path)), "application/json;charset=utf-8");
				return;
			}
			Req r = new Req(this, ex, path);
			Object res;
			synchronized (db) {
				try {
					res = api.call(r);
				} catch (NoLogin e) {
					res = J("status", 3, "statusDetail", "请先登录", "retcode", -1025, "error", "invalid token");
				}
			}
			if (res instanceof byte[]) reply(ex, 200, (byte[]) res, Db.mime((byte[]) res));
			else reply(ex, 200, json(res), "application/json;charset=utf-8");
		} catch (Throwable t) {
			t.printStackTrace();
			try { reply(ex, 500, json(J("status", 0, "statusDetail", String.valueOf(t))), "application/json"); } catch (Exception ignored) { }
		}
	}

	private static void reply(HttpExchange ex, int code, byte[] body, String type) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(body); }
	}

	static byte[] json(Object o) {
		return JSON.toJSONString(clean(o), SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
	}

	/** Copy with every null replaced by "", since the app reads most values with getString. */
	static Object clean(Object o) {
		if (o == null) return "";
		if (o instanceof Map) {
			JSONObject c = new JSONObject(true);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) c.put(String.valueOf(e.getKey()), clean(e.getValue()));
			return c;
		}
		if (o instanceof List) {
			JSONArray c = new JSONArray();
			for (Object x : (List<?>) o) c.add(clean(x));
			return c;
		}
		return o;
	}

	/** Ordered JSON object from key/value pairs. */
	static JSONObject J(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) o.put(String.valueOf(kv[i]), kv[i + 1]);
		return o;
	}

	static JSONObject ok(Object... kv) {
		JSONObject o = J("status", 1, "statusDetail", "");
		o.putAll(J(kv));
		return o;
	}

	static JSONObject err(int status, String detail, Object... kv) {
		JSONObject o = J("status", status, "statusDetail", detail, "statusMsg", J("errorCode", status, "errorMsg", detail));
		o.putAll(J(kv));
		return o;
	}

	/** One page of a list: returns the sub list for pageNo (1-based unless zeroBased) and pageSize. */
	static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
		if (pageSize <= 0) pageSize = 20;
		if (pageNo < 1) pageNo = 1;
		int from = Math.min(all.size(), (pageNo - 1) * pageSize);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	static int pages(int count, int pageSize) {
		return pageSize <= 0 ? 1 : Math.max(1, (count + pageSize - 1) / pageSize);
	}

	/** A parsed request: query and body parameters, uploaded files, session. */
	static class Req {
		final StubServer srv;
		final HttpExchange ex;
		final String name, method;
		final Map<String, String> p = new LinkedHashMap<>();
		final List<byte[]> files = new ArrayList<>();

		Req(StubServer srv, HttpExchange ex, String name) throws java.io.IOException {
			this.srv = srv;
			this.ex = ex;
			this.name = name;
			this.method = ex.getRequestMethod();
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
			if (body.length == 0) return;
			if (type.contains("multipart/")) multipart(body, type);
			else if (type.contains("json")) {
				JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
				for (String k : o.keySet()) p.put(k, o.getString(k));
			} else if (type.contains("x-www-form-urlencoded") || (!type.contains("image") && !type.contains("audio")
					&& !type.contains("octet") && looksLikeForm(body))) form(new String(body, StandardCharsets.UTF_8));
			else files.add(body);
		}

		private static boolean looksLikeForm(byte[] b) {
			String s = new String(b, StandardCharsets.UTF_8);
			return s.matches("(?s)&?[A-Za-z_][A-Za-z0-9_]*=.*") && !s.contains("\0");
		}

		private void form(String q) {
			if (q == null) return;
			for (String kv : q.split("&")) {
				if (kv.isEmpty()) continue;
				int eq = kv.indexOf('=');
				String k = dec(eq < 0 ? kv : kv.substring(0, eq)), v = eq < 0 ? "" : dec(kv.substring(eq + 1));
				if (!k.isEmpty()) p.put(k, v);
			}
		}

		private static String dec(String s) {
			try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
		}

		private void multipart(byte[] body, String type) {
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			int bi = ct.toLowerCase().indexOf("boundary=");
			if (bi < 0) { files.add(body); return; }
			String boundary = ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, sep, 0);
			while (pos >= 0) {
				int start = pos + sep.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				int next = indexOf(body, sep, start);
				if (next < 0) break;
				int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
				if (hdrEnd < 0 || hdrEnd > next) break;
				String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
				int dataEnd = next - 2 >= hdrEnd + 4 ? next - 2 : next;
				byte[] data = java.util.Arrays.copyOfRange(body, hdrEnd + 4, dataEnd);
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				String field = m.find() ? m.group(1) : "";
				if (headers.contains("filename=") || headers.toLowerCase().matches("(?s).*content-type:\\s*(image|audio|application/octet).*")) files.add(data);
				else p.put(field, new String(data, StandardCharsets.UTF_8));
				pos = next;
			}
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
				return i;
			}
			return -1;
		}

		String s(String k) { String v = p.get(k); return v == null ? "" : v; }
		String s(String k, String def) { String v = p.get(k); return v == null || v.isEmpty() ? def : v; }
		int i(String k, int def) { try { return Integer.parseInt(s(k).trim()); } catch (Exception e) { return def; } }
		boolean has(String k) { return !s(k).isEmpty(); }
		JSONObject obj(String k) { try { JSONObject o = JSON.parseObject(s(k)); return o == null ? new JSONObject() : o; } catch (Exception e) { return new JSONObject(); } }

		/** The session token: parameter, header or cookie. */
		String token() {
			if (has("token")) return s("token");
			String h = ex.getRequestHeaders().getFirst("token");
			if (h != null) return h;
			String c = ex.getRequestHeaders().getFirst("Cookie");
			if (c != null) for (String part : c.split(";")) if (part.trim().startsWith("token=")) return part.trim().substring(6);
			return null;
		}

		/** The calling user, or null when the request carries no token or an unknown one. */
		JSONObject user() { return srv.db.session(token()); }
		JSONObject me() { JSONObject u = user(); if (u == null) throw new NoLogin(); return u; }
		String uid() { JSONObject u = user(); return u == null ? "" : u.getString("uid"); }

		/** Position sent as "a,b" under one of the keys; returns {lat,lng} or null. */
		double[] point(String... keys) {
			for (String k : keys) {
				String[] v = s(k).split(",");
				if (v.length != 2) continue;
				try {
					double a = Double.parseDouble(v[0]), b = Double.parseDouble(v[1]);
					if (Math.abs(a) > 90 || (Math.abs(b) <= 90 && a > b)) return new double[]{b, a};
					return new double[]{a, b};
				} catch (NumberFormatException ignored) { }
			}
			return null;
		}

		void setCookie(String token) { ex.getResponseHeaders().add("Set-Cookie", "token=" + token + "; Path=/"); }
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static JSONArray arr(Iterable<?> items) {
		JSONArray a = new JSONArray();
		for (Object o : items) a.add(o);
		return a;
	}
}
