/*
 * Checks that NetStatusWatcher, once registered for connectivity broadcasts, turns a lost network
 * into static offline flags and an event on the error reporter. Two identical broadcasts are sent,
 * and exactly one NETWORK_CONNECTION_OFF is expected. The listener counts only events whose sender
 * is this watcher. The finally block unregisters everything and resets the static flag, so later
 * tests start online.
 */
package com.cyvaza.date.service.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetStatusWatcherTest {

	/** Losing the network sets the offline flags and dispatches NETWORK_CONNECTION_OFF once. */
	@Test
	public void lostNetworkDispatchesOffAndSetsFlags() {
		Context context = RuntimeEnvironment.getApplication();
		ServiceManager services = ServiceManager.getInstance(context);
		final NetStatusWatcher watcher = new NetStatusWatcher();
		watcher.register(context);
		final List<String> events = new ArrayList<String>();
		EventListener listener = (sender, event) -> {
			// Filtering on the sender ignores NETWORK_CONNECTION_OFF events that other watchers
			// may dispatch.
			if (sender == watcher)
				events.add(event);
		};
		services.getErrorReporter().addListener(listener, "NETWORK_CONNECTION_OFF");
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network is how the Robolectric shadow stands in for having no
			// connection.
			shadowOf(cm).setActiveNetworkInfo(null);
			context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Broadcasts are delivered to the receiver only when the main looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			// One event for two broadcasts means a repeated offline state is not reported again.
			assertEquals(1, events.size());
			assertTrue(NetStatusWatcher.isDisconnected && NetStatusWatcher.isOffline && !NetStatusWatcher.isConnected);
			assertEquals("NETWORK_CONNECTION_OFF", watcher.getConnectionState());
		} finally {
			services.getErrorReporter().removeListener(listener, "NETWORK_CONNECTION_OFF");
			watcher.unregister(context);
			// The flags are static and outlive this test in the same JVM, so they are put back
			// explicitly.
			NetStatusWatcher.setDisconnected(false);
		}
	}
}
