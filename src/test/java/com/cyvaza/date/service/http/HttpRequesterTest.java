/*
 * Runs HttpRequester against a local HttpServer whose address comes from a generated
 * http_config.xml. One test sends a form POST and checks that the body arrives intact and the
 * reply returns on the main thread with the request id as tag. Another sends a GET with Chinese
 * and ampersand values and checks that each arrives as one whole parameter. The last points the
 * config at a closed port and expects a ConnectionError event on the error reporter instead of a
 * reply. Each test writes the config before calling init, then idles the main looper until a
 * result appears.
 */
package com.cyvaza.date.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventListener;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Points files/http_config.xml (as the app copies it at start) at the given port. */
	private void writeConfig(int port) throws Exception {
		// Every server section points at the same local port and differs only in its basic path,
		// so "pointset?" on the normal server lands on /api/pointset. The dianping section instead
		// carries a full URL.
		String server = "<address>127.0.0.1</address><port>" + port + "</port>";
		String xml = "<config><server>" + server + "<basicPath>/api/</basicPath></server>"
				+ "<locationBasedServer>" + server + "<basicPath>/lbs/</basicPath></locationBasedServer>"
				+ "<imageServer>" + server + "<basicPath>/img/</basicPath></imageServer>"
				+ "<adServer>" + server + "<basicPath>/ad/</basicPath></adServer>"
				+ "<DianpingServer><address>http://127.0.0.1:" + port + "/dianping/</address></DianpingServer></config>";
		// getFileStreamPath resolves to the app's private files directory, so init reads this file
		// as written here.
		try (FileOutputStream out = new FileOutputStream(context.getFileStreamPath("http_config.xml"))) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Waits at most 5 s, sleeping 10 ms between rounds and idling the main looper so that replies
	 * posted there are delivered and fill the list.
	 */
	private static void idleUntil(List<?> results) throws InterruptedException {
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A form POST reaches "/api/endpoint?" and its reply comes back to onReponse on the main thread. */
	@Test
	public void replyReachesListenerOnMainThread() throws Exception {
		final List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/pointset", ex -> {
			// Records the method and the URL-decoded body. "POST point=116.39,39.90&note=a b"
			// therefore holds only if the space is encoded on the way out and restored here.
			seen.add(ex.getRequestMethod() + " " + URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
			byte[] body = "{\"status\":1,\"statusDetail\":\"好\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(body); }
		});
		server.start();
		try {
			writeConfig(server.getAddress().getPort());
			HttpRequester requester = new HttpRequester();
			requester.init(context);
			requester.start();
			final List<String> replies = new ArrayList<String>();
			final List<Object> ids = new ArrayList<Object>();
			// The array holds the endpoint and the parameter string. The returned id is expected
			// back as the callback's tag.
			Object id = requester.uploadFile((tag, body) -> {
				// An assertion failure inside the callback is thrown while the looper is idled, so
				// the test thread sees it and fails.
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				ids.add(tag);
				replies.add(body);
			}, new String[] { "pointset?", "point=116.39,39.90&note=a b" }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
			idleUntil(replies);
			assertEquals("{\"status\":1,\"statusDetail\":\"好\"}", replies.get(0));
			assertEquals(id, ids.get(0));
			assertEquals("POST point=116.39,39.90&note=a b", seen.get(0));
		} finally {
			server.stop(0);
		}
	}

	/** A dianping search whose keyword holds an ampersand reaches the server as one whole parameter. */
	@Test
	public void paramValueWithAmpersandArrivesWhole() throws Exception {
		final Map<String, String> seen = new LinkedHashMap<String, String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/dianping/business/find_businesses", ex -> {
			// The raw query is split on '&' before decoding. If "咖啡&茶" were sent unencoded, "茶"
			// would become a pair without '=' and index [1] would throw, so the map only matches
			// when the ampersand is percent-encoded.
			for (String pair : ex.getRequestURI().getRawQuery().split("&"))
				seen.put(URLDecoder.decode(pair.split("=", 2)[0], "UTF-8"), URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
			byte[] body = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(body); }
		});
		server.start();
		try {
			writeConfig(server.getAddress().getPort());
			HttpRequester requester = new HttpRequester();
			requester.init(context);
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("city", "北京");
			params.put("keyword", "咖啡&茶");
			final List<String> replies = new ArrayList<String>();
			requester.requestWithParams((tag, body) -> replies.add(body), "business/find_businesses?", params,
					"REQUEST_TYPE_DATA", "SERVER_TYPE_DIANPING", "GET");
			idleUntil(replies);
			assertEquals("{\"status\":\"OK\"}", replies.get(0));
			// Map.equals ignores insertion order, so this checks only that the names and values
			// match exactly.
			assertEquals(params, seen);
		} finally {
			server.stop(0);
		}
	}

	/** A refused connection dispatches ConnectionError through the event bus instead of a reply. */
	@Test
	public void refusedConnectionDispatchesConnectionError() throws Exception {
		int port;
		// Binds a free port and closes it again at once, leaving a port where connections should
		// be refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		writeConfig(port);
		final List<String> events = new ArrayList<String>();
		EventListener listener = (sender, event) -> events.add(event);
		// The listener is removed in finally so it does not stay registered on the reporter held
		// by ServiceManager after this test.
		ServiceManager.getInstance(context).getErrorReporter().addListener(listener, "com.cyvaza.date.http.ConnectionError");
		try {
			HttpRequester requester = new HttpRequester();
			requester.init(context);
			final List<String> replies = new ArrayList<String>();
			requester.uploadFile((tag, body) -> replies.add(body), new String[] { "clientQdhm?", "ver=1" },
					"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
			idleUntil(events);
			assertEquals("com.cyvaza.date.http.ConnectionError", events.get(0));
			// A failed connection must produce the event only, never a call to the reply callback.
			assertTrue(replies.isEmpty());
		} finally {
			ServiceManager.getInstance(context).getErrorReporter().removeListener(listener, "com.cyvaza.date.http.ConnectionError");
		}
	}
}
