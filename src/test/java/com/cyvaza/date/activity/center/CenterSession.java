package com.cyvaza.date.activity.center;

import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.activity.login.LoginController;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test support for the "Me" tab and the settings screens: logs a seeded user in through the app's
 * LoginController, opens the main tabs and the "Me" tab the way a user taps them, and waits for
 * the replies of the stub server.
 */
public final class CenterSession {

	private CenterSession() {
	}

	/** Logs in a seeded user (password abc123) the way the login screen does. */
	public static void login(String mobile) {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card is in
		try {
			// The splash screen copies the server config and the shipped databases at start.
			FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		final List<Integer> done = new ArrayList<Integer>();
		LoginController controller = new LoginController(host);
		controller.setMobile(mobile);
		controller.setPassword("abc123");
		controller.login((actionId, bundle) -> done.add(actionId));
		until(() -> !done.isEmpty());
	}

	/**
	 * Logs in after storing a profile whose likes, dislikes, hobbies, expectations and work are
	 * given as the app's option codes (res/values/center.xml), as the profile editor saves them.
	 */
	public static void loginWithCodedProfile(String mobile) throws Exception {
		login(mobile);
		call("usereditor?skilled=100,102&didnot=200&hobby=300,301&expectperson=400&work=501");
		login(mobile);
	}

	/** Opens the main tabs, taps the "Me" tab and waits until its header shows the profile. */
	public static OwnerMain openMe() {
		MainTab tabs = mainTab();
		tabs.findViewById(R.id.tab_owner).performClick();
		final OwnerMain me = (OwnerMain) tabs.getLocalActivityManager()
				.getActivity("com.cyvaza.date.activity.center.OwnerMain");
		until(() -> ((TextView) me.findViewById(R.id.tv_age)).getText().length() > 0);
		return me;
	}

	/** The main tabs, started as the app starts them. */
	public static MainTab mainTab() {
		return Robolectric.buildActivity(MainTab.class).setup().get();
	}

	/** The screen the app started last (null when none); earlier ones are dropped. */
	public static Intent started() {
		Intent last = null;
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			last = next;
		return last;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Test setup only: calls an endpoint of the stub server as the app's logged-in user (its token). */
	public static JSONObject call(String endpointAndQuery) throws Exception {
		String token = ServiceManager.getInstance(RuntimeEnvironment.getApplication()).getHttpRequester().getBaseUrl();
		URL url = new URL("http://127.0.0.1:" + StubServer.ensureStarted().httpPort + "/api/" + endpointAndQuery
				+ (endpointAndQuery.contains("?") ? "&" : "?") + "token=" + token);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return new JSONObject(out.toString("UTF-8"));
		}
	}

	/** A record list the stub server keeps (e.g. "feedback", "reports"), read for checks. */
	@SuppressWarnings("unchecked")
	public static List<Object> serverRecords(String name) {
		try {
			Object server = StubServer.ensureStarted();
			Field dbField = StubServer.class.getDeclaredField("db");
			dbField.setAccessible(true);
			Object db = dbField.get(server);
			Field list = db.getClass().getDeclaredField(name);
			list.setAccessible(true);
			return (List<Object>) list.get(db);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A picture on external storage, as the gallery would hand it over. */
	public static File picture() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 80));
		File file = new File(Environment.getExternalStorageDirectory(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
