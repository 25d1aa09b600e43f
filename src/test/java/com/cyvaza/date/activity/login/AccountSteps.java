package com.cyvaza.date.activity.login;

import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Steps the account tests share: accounts made on the server directly, and logins as the app does them. */
public final class AccountSteps {

	private AccountSteps() {
	}

	/** Posts a form to an endpoint of the stub server, as setup outside the screen under test. */
	public static JSONObject post(String endpoint, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.ensureStarted().base() + "/api/" + endpoint + "?").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A new account with the given mobile and password abc123; returns the regist reply. */
	public static JSONObject newAccount(String mobile) throws Exception {
		post("sendmobilevalidcode", "mobile=" + mobile + "&type=0&vrc=1");
		return post("regist", "mobile=" + mobile + "&password=abc123&mobileValidCode=" + StubServer.ensureStarted().smsCode(mobile));
	}

	/** Logs in through LoginController and returns the route it reports (1 done, 4 refused) or starts. */
	public static int login(String mobile, String password) {
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		final List<Integer> done = new ArrayList<Integer>();
		LoginController controller = new LoginController(host);
		controller.setMobile(mobile);
		controller.setPassword(password);
		controller.login((actionId, bundle) -> done.add(actionId));
		until(() -> !done.isEmpty() || shadowOf(host).peekNextStartedActivity() != null);
		return done.isEmpty() ? 0 : done.get(0);
	}
}
