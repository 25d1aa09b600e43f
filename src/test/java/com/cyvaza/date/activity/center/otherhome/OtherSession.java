package com.cyvaza.date.activity.center.otherhome;

import static com.cyvaza.date.activity.date.gift.GiftSession.until;

import android.app.Activity;

import com.cyvaza.date.activity.login.LoginController;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.FileInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: logs a seeded user in through the app's LoginController, whatever screen follows. */
public final class OtherSession {

	private OtherSession() {
	}

	/** Seeded user 1380000000N (password abc123) has uid 1000N; the config is copied as at start. */
	public static void login(String mobile) {
		try {
			FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		final String uid = "1000" + mobile.substring(mobile.length() - 1);
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		LoginController controller = new LoginController(host);
		controller.setMobile(mobile);
		controller.setPassword("abc123");
		controller.login((actionId, bundle) -> { });
		until(() -> {
			UserInfo user = ServiceManager.getInstance(RuntimeEnvironment.getApplication()).getAccountManager().getCurrentUser();
			return user != null && uid.equals(user.userId);
		});
	}
}
