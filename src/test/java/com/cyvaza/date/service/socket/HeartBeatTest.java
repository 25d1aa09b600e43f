/*
 * Logs in against the shared StubServer and waits for the socket token. It then fires the
 * heartbeat alarm broadcast to HeartBeatMsgService and expects a receive-heart-beat broadcast back
 * with no missed beats. After the server drops the line for "10001", repeated ticks must clear the
 * token. After a further 5 s the client is expected to hold a token again, meaning it reconnected
 * and logged in.
 */
package com.cyvaza.date.service.socket;

import static com.cyvaza.date.activity.center.CenterSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvaza.date.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

	/**
	 * The alarm tick sends a heartbeat that the server answers; after the server drops the line,
	 * the next ticks find it lost, and 5 s later the client connects and logs in again.
	 */
	@Test
	public void heartbeatAndReconnectAfterADrop() throws Exception {
		StubServer server = StubServer.ensureStarted();
		// reset clears what earlier tests left on the shared server.
		server.reset();
		login("13800000001");
		final SocketClient socket = ServiceManager.getInstance(RuntimeEnvironment.getApplication()).getSocketManager();
		until(() -> socket.getToken() != null);
		final HeartBeatMsgService beat = Robolectric.buildService(HeartBeatMsgService.class).create().get();
		Intent tick = new Intent("acticon_send_heart_beat");
		beat.sendBroadcast(tick);
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "acticon_receive_heart_beat".equals(i.getAction())));
		// An answered beat leaves the miss counter at zero.
		assertEquals(0, beat.missedCount);

		server.chat.drop("10001");
		// Sends at most 20 ticks, 100 ms apart, stopping as soon as the token is gone.
		for (int i = 0; i < 20 && socket.getToken() != null; i++) {
			beat.sendBroadcast(tick);
			until(() -> true);
			Thread.sleep(100);
		}
		assertNull(socket.getToken());
		// Covers the 5 s reconnect delay before waiting for the new token.
		Thread.sleep(5000);
		until(() -> socket.getToken() != null);
	}
}
