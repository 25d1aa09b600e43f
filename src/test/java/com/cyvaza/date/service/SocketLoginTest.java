/*
 * Checks that after an HTTP newlogin the chat socket logs in and takes the same token. The test
 * sends the login through HttpRequester directly, points AppPreferences at the stub server's
 * socket port, rebuilds ServiceManager and sets the current user from the reply. It then starts
 * the socket, dispatches "socket_login_success" by hand and polls the main looper until the token
 * arrives; the socket is disconnected in finally.
 */
package com.cyvaza.date.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.http.HttpRequester;
import com.cyvaza.date.service.http.LoginRequest;
import com.cyvaza.date.service.socket.SocketClient;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.FileInitializer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SocketLoginTest {

	/**
	 * After the HTTP login, the chat socket connects, sends its login frame on
	 * "socket_login_success", and LoginHandler keeps the token of the "newlogin" reply.
	 */
	@Test
	public void socketLoginAfterHttpLoginGetsToken() throws Exception {
		StubServer server = StubServer.ensureStarted();
		Context context = RuntimeEnvironment.getApplication();
		FileInitializer.copyInitialFiles(context);
		HttpRequester requester = new HttpRequester();
		requester.init(context);
		LoginRequest login = new LoginRequest("newlogin?");
		UserInfo account = new UserInfo();
		account.userName = "13800000001";
		account.password = "abc123";
		login.setAccount(account);
		login.setUserName("POST");
		JSONObject reply = new JSONObject(new String(requester.sendRequest(login), "UTF-8"));
		assertEquals(1, reply.getInt("status"));
		assertEquals(reply.getString("token"), requester.getBaseUrl());

		// LoginController keeps the socket address of the reply and the user.
		AppPreferences.setSocketHost("127.0.0.1");
		// The socket connects to the stub server's own socket port on localhost.
		AppPreferences.setSocketHostPort(String.valueOf(server.socketPort));
		ServiceManager.instance = null;
		ServiceManager.accountManager = null; // no auto-login of an earlier test's user racing this start
		ServiceManager services = ServiceManager.getInstance(context);
		UserInfo user = new UserInfo();
		user.userId = reply.getJSONObject("userinfo").getString("uid");
		user.nickName = reply.getJSONObject("userinfo").getString("nickName");
		user.token = reply.getString("token");
		// The reply's uid, nickname and token become the current user before the socket starts.
		services.getAccountManager().setCurrentUser(user);
		SocketClient socket = services.getSocketManager();
		socket.start();
		try {
			assertTrue(socket.connected);
			// Dispatching the event here does LoginController's part, which sends the login frame.
			services.getErrorReporter().dispatch(this, "socket_login_success");
			// Polls up to 300 times with 10 ms sleeps, about 3 s, idling the main looper each
			// round so the handler that stores the token can run.
			for (int i = 0; i < 300 && socket.getToken() == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(reply.getString("token"), socket.getToken());
		} finally {
			// Closes the connection even when an assertion fails.
			socket.disconnect();
		}
	}
}
