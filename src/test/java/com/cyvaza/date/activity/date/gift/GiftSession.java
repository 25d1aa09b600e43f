package com.cyvaza.date.activity.date.gift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaza.date.activity.login.LoginController;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.FileInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support for the gift and pay tests: logs a seeded user in through the app's
 * LoginController, waits for background replies, and gives a gift through GiftRequestManager.
 */
public final class GiftSession {

	private GiftSession() {
	}

	/** Runs the main looper until the condition holds (replies arrive from the HTTP threads). */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Text of the latest toast, a plain one or one with an icon (ToastUtils). */
	public static String toastText() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		if (toast.getView() instanceof ViewGroup) {
			ViewGroup layout = (ViewGroup) toast.getView();
			for (int i = 0; i < layout.getChildCount(); i++)
				if (layout.getChildAt(i) instanceof TextView)
					return ((TextView) layout.getChildAt(i)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts as the app does and logs a seeded user (password abc123) in as the login screen does. */
	public static void login(String mobile) {
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		// What the splash screen does first on every start: the server config and databases.
		try {
			FileInitializer.copyInitialFiles(host);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		final List<Integer> done = new ArrayList<Integer>();
		final UserManager users = ServiceManager.getInstance(host).getAccountManager();
		// The user of an earlier test stays stored; wait for the one this login makes.
		final Object before = users.getCurrentUser();
		LoginController controller = new LoginController(host);
		controller.setMobile(mobile);
		controller.setPassword("abc123");
		controller.login((actionId, bundle) -> done.add(actionId));
		// A seeded profile may lack fields, which sends the login on to another screen instead of
		// the listener; the stored current user is what the other screens need.
		until(() -> !done.isEmpty() || users.getCurrentUser() != before && users.getCurrentUser() != null && mobile.equals(users.getCurrentUser().userName)
				&& users.getCurrentUser().token != null);
	}

	/** Gives a gift of the active (to toUid, or open when null) and returns the server's reply. */
	public static JSONObject giftReply(Activity host, String activeId, String toUid) throws Exception {
		final List<String> replies = new ArrayList<String>();
		GiftRequestManager manager = new GiftRequestManager(host);
		manager.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(String.valueOf(msg.obj));
			}
		});
		manager.setTime("2099-01-01 12:00:00");
		manager.requestGiveGift(activeId, toUid, "一起去吧");
		until(() -> !replies.isEmpty());
		return new JSONObject(replies.get(0));
	}

	/** Gives a gift of the active (to toUid, or open when null) and returns the gift id. */
	public static String giveGift(Activity host, String activeId, String toUid) throws Exception {
		return giftReply(host, activeId, toUid).getString("giftid");
	}
}
