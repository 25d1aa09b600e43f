/*
 * Drives HttpRequestManager.openStream against a local HttpServer to show the download-then-cache
 * path. The first call has nothing cached, returns null and hands the bytes to the ResultCallback
 * once the download finishes. The second call for the same url returns a stream straight from the
 * FileManager cache. The handler counts requests so a second network hit would be caught. The
 * server is stopped in finally.
 */
package com.cyvaza.date.service.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyvaza.date.service.http.HttpClientEngine;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	/**
	 * Drains the stream fully and closes it, so a delivered or cached stream is compared byte for
	 * byte.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	/**
	 * openStream downloads a file once: its bytes reach the callback, land in the stream cache,
	 * and the next openStream of that url is served from the cache without a request.
	 */
	@Test
	public void downloadedStreamIsDeliveredAndCached() throws Exception {
		final byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, (byte) 0xe4, 10 };
		final List<String> requests = new ArrayList<String>();
		// Port 0 lets the system pick a free port; the url below reads the real port back from
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/p/a.png", ex -> {
			requests.add(ex.getRequestURI().toString());
			ex.sendResponseHeaders(200, png.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(png); }
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			FileManager files = new FileManager();
			files.init(context);
			HttpClientEngine engine = new HttpClientEngine();
			engine.init(context);
			HttpRequestManager manager = new HttpRequestManager();
			// The fields are wired by hand: FileManager is the cache, and the one HttpClientEngine
			// serves both as request sender and token source.
			manager.cacheManager = files;
			manager.requestSender = engine;
			manager.tokenSource = engine;

			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/p/a.png";
			final List<byte[]> delivered = new ArrayList<byte[]>();
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onFileDownloaded(Object requestId, InputStream stream) {
					try {
						delivered.add(read(stream));
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			};
			// Null means no cached copy exists yet; the download is started and the result only
			// arrives later through onFileDownloaded.
			assertNull(manager.openStream(url, callback, "REQUEST_TYPE_DIRECT"));
			// Polls for at most 500 × 10 ms = 5 s, idling the main looper each round so callbacks
			// posted there actually run under Robolectric.
			for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertArrayEquals(png, delivered.get(0));

			InputStream cached = manager.openStream(url, callback, "REQUEST_TYPE_DIRECT");
			assertNotNull(cached);
			assertArrayEquals(png, read(cached));
			// One recorded request proves the second openStream was served from the cache.
			assertEquals(1, requests.size());
		} finally {
			server.stop(0);
		}
	}
}
