/*
 * Registers each request in a RequestManager under a UUID, runs it over HttpURLConnection on a
 * pool of four daemon threads, and posts the reply to the main thread. On the main thread the
 * entry is removed before the listener is called. URLs come from a ServerConfig that is loaded
 * lazily and retried until it loads. Cookies the server sets, plus a token, go back with every
 * request. Worker threads, the main thread and callers all touch requestManager, so each access
 * synchronizes on it. sendRequest is the only blocking path and skips the request table.
 */
package com.cyvaza.date.service.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.network.NetStatusWatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP引擎: sends each request on a background thread to the server named by its server type in
 * files/http_config.xml, and hands the reply to ResponseListener.onReponse(requestId, body) on the
 * main thread. A request that cannot reach the server dispatches
 * "com.cyvaza.date.http.ConnectionError" through the event bus instead.
 */
public class HttpRequester implements HttpEngine, EventListener {

	/**
	 * Event name dispatched through the error reporter when a request fails with an IOException,
	 * both from execute and from sendRequest.
	 */
	public static final String CONNECTION_ERROR = "com.cyvaza.date.http.ConnectionError";

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	/** Credentials of the auto-login user, set by ServiceManager. */
	public String userName;
	public String password;

	protected Context context;
	protected ServerConfig serverConfig = new ServerConfig();
	/**
	 * Becomes true only after a load succeeds, so a failed load is tried again later.
	 */
	protected boolean configLoaded;
	/**
	 * Maps each UUID request id to its listener and params; every access locks this object.
	 */
	protected RequestManager requestManager = new RequestManager();
	/**
	 * Created by start(), and created again after a shutdown.
	 */
	protected ExecutorService executor;
	/**
	 * Replies and error events are posted here so they reach listeners on the main thread.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Milliseconds, applied to both the connect timeout and the read timeout.
	 */
	protected int timeout = 30000;
	/** Cookies the server set, sent back with every request. */
	protected Map<String, String> cookies = new ConcurrentHashMap<String, String>();

	public void init(Context context) {
		this.context = context.getApplicationContext();
		try {
			loadConfig();
		} catch (Exception e) {
			// A failure is only logged here; buildUrl calls loadConfig again before each request.
			logger.warn("http_config.xml not read yet: " + e);
		}
	}

	/**
	 * The config file is copied at the first start, which may come after the engine was built, so
	 * a failed load is tried again with the next request.
	 */
	protected synchronized void loadConfig() throws Exception {
		if (!configLoaded) {
			serverConfig.loadConfig(context, "http_config.xml");
			configLoaded = true;
		}
	}

	public synchronized void start() {
		// The pool is rebuilt when it is missing or shut down, so a submit after shutdown() still
		// runs. Daemon threads do not keep the process alive.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "http-requester");
					t.setDaemon(true);
					return t;
				}
			});
		}
	}

	@Override
	public synchronized void shutdown() {
		if (executor != null) {
			// shutdownNow interrupts requests that are running. reset() then empties the table, so
			// replies that were already posted find no entry and are dropped.
			executor.shutdownNow();
		}
		reset();
	}

	@Override
	public void reset() {
		synchronized (requestManager) {
			requestManager.clearAll();
		}
	}

	@Override
	public Object uploadFile(ResponseListener callback, String[] paramNames, String requestType,
			String serverType, String method) {
		// No body stream here: send puts paramNames[1] in the URL for a GET and in a form body for
		// a POST.
		return submit(callback, paramNames, null, requestType, serverType, method);
	}

	/**
	 * paramNames: {path, params[, mime type]}. A stream goes to the image server as the request
	 * body, the params in the query; without a stream this is a form POST.
	 */
	@Override
	public Object uploadStream(ResponseListener callback, String[] paramNames, InputStream stream,
			String requestType, String serverType) {
		// Example: paramNames {"up", "a=1", "image/jpeg"} with a stream become a POST to the image
		// server at ".../up?a=1", with the stream as an image/jpeg body.
		return submit(callback, paramNames, stream, requestType, stream != null ? "SERVER_TYPE_IMAGE" : serverType, "POST");
	}

	@Override
	public Object requestWithParams(ResponseListener callback, String url, Map<String, String> params,
			String requestType, String serverType, String method) {
		// The query is built as encoded "k=v&k2=v2"; a null value becomes the text "null" through
		// String.valueOf.
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0)
					query.append('&');
				query.append(encodeValue(entry.getKey())).append('=').append(encodeValue(String.valueOf(entry.getValue())));
			}
		}
		// For a POST the already encoded query goes out as the body stream, with an empty param
		// string, so send neither encodes it again nor adds it to the URL.
		if (method != null && "POST".equals(method.toUpperCase()))
			return submit(callback, new String[] { url, "", "application/x-www-form-urlencoded; charset=UTF-8" },
					new ByteArrayInputStream(query.toString().getBytes(StandardCharsets.UTF_8)), requestType, serverType, method);
		// For a GET the query is put into the URL here, and paramNames[1] stays empty so send
		// appends nothing more.
		return uploadFile(callback, new String[] { withQuery(url, query.toString()), "" }, requestType, serverType, method);
	}

	private static String encodeValue(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	protected Object submit(ResponseListener callback, String[] paramNames, InputStream stream,
			final String requestType, String serverType, String method) {
		final HttpParams params = new HttpParams();
		params.paramNames = paramNames;
		params.method = method == null ? "GET" : method.toUpperCase();
		params.fileStream = stream;
		// The MIME type is the optional third entry; send falls back to application/octet-stream.
		params.mimeType = paramNames.length > 2 ? paramNames[2] : null;
		params.requestUrl = buildUrl(paramNames[0], serverType);
		final UUID id;
		synchronized (requestManager) {
			// The request is registered before it is scheduled, because the worker treats a
			// missing entry as cancelled.
			id = requestManager.addRequest(callback, params);
		}
		start();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute(id, params, requestType);
			}
		});
		// The id is the handle for cancelRequest and the first argument passed to onReponse.
		return id;
	}

	/**
	 * Runs on a worker thread. A GET of a file (request type other than REQUEST_TYPE_DATA) hands
	 * its bytes over as ISO-8859-1 text, one char per byte, so the receiver can store them
	 * unchanged.
	 */
	protected void execute(final UUID id, HttpParams params, String requestType) {
		synchronized (requestManager) {
			// A request cancelled before a thread picked it up never touches the network.
			if (requestManager.getRequest(id) == null)
				return; // 已取消
		}
		// A GET with a null request type or REQUEST_TYPE_DATA is a data request; a body stream or
		// a POST is never treated as a download.
		boolean download = params.fileStream == null && "GET".equals(params.method)
				&& requestType != null && !"REQUEST_TYPE_DATA".equals(requestType);
		byte[] body;
		try {
			body = send(params, download);
			NetStatusWatcher.setServerError(false);
		} catch (IOException e) {
			logger.error("request failed: " + params.requestUrl, e);
			NetStatusWatcher.setServerError(true);
			synchronized (requestManager) {
				// On failure the entry is removed, so the listener is never called; the
				// ConnectionError event is the only signal.
				requestManager.cancelRequest(id);
			}
			postConnectionError();
			return;
		}
		// ISO-8859-1 maps each byte 0–255 to exactly one char, so getBytes(ISO_8859_1) gives back
		// the bytes. Decoding them as UTF-8 would replace invalid sequences.
		final String text = new String(body, download ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ResponseListener listener;
				synchronized (requestManager) {
					// The check is repeated because a cancel can arrive while the reply waits in
					// the queue. Removing the entry first means each listener is called at most
					// once. The listener runs outside the lock, so it can issue new requests.
					if (requestManager.getRequest(id) == null)
						return;
					listener = requestManager.findListener(id);
					requestManager.cancelRequest(id);
				}
				if (listener != null)
					listener.onReponse(id, text);
			}
		});
	}

	protected void postConnectionError() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ServiceManager.getInstance(context).getErrorReporter().dispatch(HttpRequester.this, CONNECTION_ERROR);
			}
		});
	}

	/**
	 * Blocking login request. LoginRequest carries the HTTP method in its user name.
	 */
	@Override
	public byte[] sendRequest(LoginRequest loginRequest) {
		HttpParams params = new HttpParams();
		String[] login = loginRequest.buildLoginParams(context, new StringBuilder(), 0);
		// With no user name the login request is a POST.
		params.method = loginRequest.getUserName() == null ? "POST" : loginRequest.getUserName().toUpperCase();
		// LoginRequest encodes its values itself, so they go out as built, not encoded again.
		if ("POST".equals(params.method)) {
			params.paramNames = new String[] { login[0], "" };
			params.fileStream = new ByteArrayInputStream(login[1].getBytes(StandardCharsets.UTF_8));
			params.mimeType = "application/x-www-form-urlencoded; charset=UTF-8";
		} else
			params.paramNames = new String[] { login[0] + login[1], "" };
		// Login always goes to the normal server.
		params.requestUrl = buildUrl(params.paramNames[0], "SERVER_TYPE_NORMAL");
		try {
			// This runs on the caller's thread and blocks it until the reply is read or times out.
			byte[] body = send(params, false);
			NetStatusWatcher.setServerError(false);
			return body;
		} catch (IOException e) {
			logger.error("login request failed", e);
			NetStatusWatcher.setServerError(true);
			postConnectionError();
			// Returns null on failure, so callers must check for it.
			return null;
		}
	}

	protected byte[] send(HttpParams params, boolean download) throws IOException {
		// paramNames[1] is encoded here; when it is missing or null the query is empty.
		String query = encodeParams(params.paramNames.length > 1 ? params.paramNames[1] : null);
		// A body stream forces a POST even when the method given was GET.
		boolean post = "POST".equals(params.method) || params.fileStream != null;
		String url = params.requestUrl;
		// The query goes into the URL for a GET and for a stream upload; a form POST carries it in
		// the body. Example: a GET to "/a" with "x=1" becomes "/a?x=1".
		if (!post || params.fileStream != null)
			url = withQuery(url, query);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(post ? "POST" : "GET");
			String cookie = cookieHeader();
			if (cookie != null)
				conn.setRequestProperty("Cookie", cookie);
			if (params.fileStream != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.mimeType != null ? params.mimeType : "application/octet-stream");
				OutputStream out = conn.getOutputStream();
				copy(params.fileStream, out);
				out.close();
			} else if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int code = conn.getResponseCode();
			// Cookies are kept even from error replies.
			keepCookies(conn);
			// For codes of 400 and up, getInputStream throws, so getErrorStream is read instead;
			// it can be null, which gives an empty body.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, data);
				in.close();
			}
			// A data request returns the error body as its reply, while a download throws, so an
			// error page is never handed over as file bytes.
			if (download && (code < 200 || code >= 300))
				throw new IOException("HTTP " + code + " for " + url);
			return data.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/** The url with an encoded query appended after '?' or '&', as the url needs. */
	private static String withQuery(String url, String query) {
		if (query.length() == 0)
			return url;
		// Examples: "a" with "b=2" gives "a?b=2"; "a?x=1" gives "a?x=1&b=2"; "a?" gives "a?b=2".
		return url + (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&")) + query;
	}

	/**
	 * "k=v&k2=v2" as the callers write it, with each key and value URL-encoded.
	 */
	protected static String encodeParams(String params) throws UnsupportedEncodingException {
		StringBuilder out = new StringBuilder();
		if (params == null)
			return "";
		for (String pair : params.split("&")) {
			// Empty pairs left by "&&" or a trailing "&" are skipped.
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (out.length() > 0)
				out.append('&');
			// Example: "name=a b&x" becomes "name=a+b&x=".
			out.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return out.toString();
	}

	protected static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at end of stream, which ends the loop.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}

	protected void keepCookies(HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey()))
				continue;
			for (String cookie : header.getValue()) {
				// Example: "token=abc; Path=/" stores token=abc, and its attributes are dropped. A
				// later cookie with the same name overwrites the earlier one.
				String pair = cookie.split(";")[0];
				int eq = pair.indexOf('=');
				// eq > 0 skips entries that have no '=' or an empty name.
				if (eq > 0)
					cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	protected String cookieHeader() {
		// Working on a copy means adding the token does not change the stored cookies. Example
		// output: "a=1; token=xyz".
		Map<String, String> all = new java.util.LinkedHashMap<String, String>(cookies);
		String token = getBaseUrl();
		if (token != null && token.length() > 0)
			all.put("token", token);
		// Returning null means no Cookie header is sent at all.
		if (all.isEmpty())
			return null;
		StringBuilder header = new StringBuilder();
		for (Map.Entry<String, String> entry : all.entrySet()) {
			if (header.length() > 0)
				header.append("; ");
			header.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return header.toString();
	}

	/**
	 * The base of the server a request goes to. A full URL is used as it is.
	 */
	protected String buildUrl(String path, String serverType) {
		// A full URL skips the config entirely.
		if (path.startsWith("http://") || path.startsWith("https://"))
			return path;
		try {
			loadConfig();
		} catch (Exception e) {
			logger.error("http_config.xml could not be read", e);
		}
		ServerConfig c = serverConfig;
		// The dianping address is used as it is, with no port or base path added.
		if ("SERVER_TYPE_DIANPING".equals(serverType))
			return c.dianpingServerAddress + path;
		if ("SERVER_TYPE_NORMAL_URL".equals(serverType))
			return base(c.adServerAddress, c.adServerPort, c.adServerBasePath) + path;
		if ("SERVER_TYPE_IMAGE".equals(serverType))
			return base(c.imageServerAddress, c.imageServerPort, c.imageServerBasePath) + path;
		if ("SERVER_TYPE_LBS".equals(serverType))
			return base(c.locationServerAddress, c.locationServerPort, c.locationServerBasePath) + path;
		// Any other type, null included, goes to the main server.
		return base(c.serverAddress, c.serverPort, c.serverBasePath) + path;
	}

	protected static String base(String address, int port, String basePath) {
		String path = basePath == null ? "/" : basePath;
		if (!path.startsWith("/"))
			path = "/" + path;
		if (!path.endsWith("/"))
			path = path + "/";
		return "http://" + address + ":" + port + path;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	/**
	 * The session token: the one the server last set, else the current user's.
	 */
	@Override
	public String getBaseUrl() {
		// A token cookie set by the server wins over the user's stored token.
		String token = cookies.get("token");
		if (token != null && token.length() > 0)
			return token;
		try {
			UserInfo user = ServiceManager.getInstance(context).getAccountManager().getCurrentUser();
			return user == null ? null : user.token;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void cancelRequest(Object requestId) {
		// Ids that are not UUIDs are ignored.
		if (requestId instanceof UUID) {
			synchronized (requestManager) {
				requestManager.cancelRequest((UUID) requestId);
			}
		}
	}

	@Override
	public void cancelByListener(ResponseListener listener) {
		synchronized (requestManager) {
			requestManager.cancelByListener(listener);
		}
	}

	@Override
	public void onEvent(Object sender, String event) {
		// The event is only logged here.
		logger.debug("connection error reported by " + sender);
	}
}
