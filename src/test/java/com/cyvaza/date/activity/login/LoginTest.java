/*
 * Drives the Login screen against the stub server and checks where each newlogin reply leads. A
 * good login saves the user and closes the screen, a wrong password offers recovery, a frozen
 * account goes to BlackPage, a refused nickname goes to VerifyUnPass, and an account without a
 * phone goes to BindTel. Each test types into the screen and clicks through typeAndLogin, then
 * waits with until for the asynchronous reply; server-side conditions are set beforehand as flags
 * on the stub's user records. The last test rebuilds ServiceManager to check that a location fix
 * taken after login is sent to the server.
 */
package com.cyvaza.date.activity.login;

import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.activity.blacklist.BlackPage;
import com.cyvaza.date.activity.center.set.ForgetPassword;
import com.cyvaza.date.activity.register.VerifyUnPass;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.Encrypter;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/** Logging in from the login screen: newlogin and the routes its reply takes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Each test starts from a reset stub server and the app's initial files, so flags put on user
	 * 10001 by one test don't carry into the next.
	 */
	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns right after the click; the reply arrives later, so callers wait on isFinishing or on
	 * a started activity before checking anything.
	 */
	static Login typeAndLogin(String mobile, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.usernameInput.setText(mobile);
		login.passwordInput.setText(password);
		login.loginButton.performClick();
		return login;
	}

	@Test
	public void goodLoginSavesUserAndClosesScreen() throws Exception {
		Login login = typeAndLogin("13800000001", "abc123");
		// Finishing is the success signal here; a frozen account, for one, leaves the screen open.
		until(login::isFinishing);
		UserManager users = ServiceManager.getInstance(login).getAccountManager();
		assertEquals("10001", users.getCurrentUser().userId);
		assertEquals("10001", users.getLastLogin());
		assertEquals("10001", users.getAutoLogin());
		// The saved password is stored encrypted; decrypting it with a new Encrypter must give
		// back the typed text.
		assertEquals("abc123", new Encrypter().decrypt(AppPreferences.getPassword(login)));
	}

	/** A password with an ampersand, a space and an equals sign reaches the server whole. */
	@Test
	public void passwordWithAmpersandLetsIn() {
		// The stub's user record holds the expected password under _pwd; the &, space and = would
		// break a form field if sent unencoded, so a match proves the login encodes them.
		StubServer.ensureStarted().user("10001").put("_pwd", "ab&c 12=3");
		Login login = typeAndLogin("13800000001", "ab&c 12=3");
		until(login::isFinishing);
		assertEquals("10001", ServiceManager.getInstance(login).getAccountManager().getCurrentUser().userId);
	}

	@Test
	public void wrongPasswordOffersPasswordRecovery() {
		Login login = typeAndLogin("13800000001", "wrong1");
		until(() -> login.forgetPasswordText.getVisibility() == View.VISIBLE);
		assertFalse(login.isFinishing());
		assertEquals(login.getString(R.string.login_user_or_pass_error), toastText());
		Spanned hint = (Spanned) login.forgetPasswordText.getText();
		// Clicks the first clickable span of the recovery hint, as a tap on the link would;
		// ForgetPassword then gets the typed mobile as telnum.
		hint.getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(login.forgetPasswordText);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPassword.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", next.getStringExtra("telnum"));
	}

	@Test
	public void frozenAccountOnlySeesBlackPage() {
		// Flagging the stub account as frozen makes newlogin's reply route to BlackPage instead of
		// logging in.
		StubServer.ensureStarted().user("10001").put("_frozen", true);
		Login login = typeAndLogin("13800000001", "abc123");
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(BlackPage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(login.isFinishing()); // no login_success
	}

	@Test
	public void refusedNicknameIsEnteredAgainThenLetsIn() {
		// Marking nickName under _unchecked makes the reply route to VerifyUnPass to ask for a new
		// nickname.
		StubServer.ensureStarted().user("10001").put("_unchecked", "nickName");
		Login login = typeAndLogin("13800000001", "abc123");
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(VerifyUnPass.class.getName(), next.getComponent().getClassName());
		VerifyUnPass screen = Robolectric.buildActivity(VerifyUnPass.class, next).setup().get();
		((EditText) screen.findViewById(R.id.text_nickname)).setText("小新");
		screen.findViewById(R.id.button_submit).performClick();
		until(login::isFinishing);
		// A fresh login through LoginController then reports route 1, done, so the new nickname
		// was accepted and the account is no longer held back.
		assertEquals(1, AccountSteps.login("13800000001", "abc123"));
	}

	@Test
	public void nicknameRefusedAgainShowsWhyAndKeepsTheScreen() {
		StubServer.ensureStarted().user("10001").put("_unchecked", "nickName");
		Login login = typeAndLogin("13800000001", "abc123");
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		VerifyUnPass screen = Robolectric.buildActivity(VerifyUnPass.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) screen.findViewById(R.id.text_nickname)).setText("赌博");
		screen.findViewById(R.id.button_submit).performClick();
		// The second nickname is refused by the server; the test waits for that refusal toast,
		// then checks the waiting dialog is gone and the screen stays for another try.
		until(() -> "昵称不可用".equals(toastText()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void mobileWithHashIsRefusedWithoutRequest() {
		// The '#' is refused on the device: the toast is there right after the click, with no
		// reply awaited.
		Login login = typeAndLogin("1380000#001", "abc123");
		assertEquals(login.getString(R.string.login_user_or_pass_error), toastText());
		assertFalse(login.isFinishing());
		assertNull(ShadowDialog.getLatestDialog()); // the waiting dialog comes with each request
	}

	@Test
	public void accountWithoutPhoneBindsOneThenLogsIn() throws Exception {
		// This account has no bound mobile, so newlogin's reply routes to BindTel first.
		Login login = typeAndLogin("weixin_10006", "abc123");
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent bind = shadowOf(login).getNextStartedActivity();
		assertEquals(BindTel.class.getName(), bind.getComponent().getClassName());
		BindTel screen = Robolectric.buildActivity(BindTel.class, bind).setup().get();
		((EditText) screen.findViewById(R.id.bind_tel_mobile)).setText("13800000016");
		screen.getCodeButton.performClick();
		// The countdown appearing shows the code request succeeded; only then is the stub's code
		// for that mobile read and typed.
		until(() -> screen.countdownText.getVisibility() == View.VISIBLE);
		((EditText) screen.findViewById(R.id.bind_tel_code)).setText(StubServer.ensureStarted().smsCode("13800000016"));
		screen.findViewById(R.id.bind_tel_submit).performClick();
		until(screen::isFinishing);
		// BindTel finishes with result code 9999; the next step hands exactly that code back to
		// Login.
		assertEquals(9999, shadowOf(screen).getResultCode());

		// The two screens were built separately, so BindTel's result is delivered to Login by
		// hand; Login then completes the login as user 10006.
		shadowOf(login).receiveResult(bind, 9999, null);
		until(login::isFinishing);
		assertEquals("10006", ServiceManager.getInstance(login).getAccountManager().getCurrentUser().userId);
		// The stub now reports the new number as the account's bound mobile.
		assertEquals("13800000016", AccountSteps.post("userinfo", "quid=10006").getJSONObject("userinfo").getString("boundMobile"));
	}

	/** The location client reports every scan span while started, so a fix after login reaches the server. */
	@Test
	public void positionAfterLoginReachesTheServer() {
		// a new process: the location client starts with the app, before anyone logs in
		ReflectionHelpers.setStaticField(ServiceManager.class, "instance", null);
		// Clearing both statics makes the next getInstance build fresh services, as a new process
		// would, so the location client exists before anyone logs in.
		ReflectionHelpers.setStaticField(ServiceManager.class, "accountManager", null);
		AppFlags.isEnabled = false;
		// Setting up MainTab starts the app's services, and with them the location client, while
		// nobody is logged in.
		Robolectric.buildActivity(MainTab.class).setup();
		Login login = typeAndLogin("13800000001", "abc123");
		until(login::isFinishing);
		// These properties give the new position the location client reports on its next scan.
		System.setProperty("qdate.location.lat", "31.2304"); // the user has moved
		System.setProperty("qdate.location.lng", "121.4737");
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // LocationService's scan span
			// The upload is asynchronous, so the test waits for the stub's stored latitude before
			// checking the longitude.
			until(() -> "31.2304".equals(StubServer.ensureStarted().user("10001").getString("lat")));
			assertEquals("121.4737", StubServer.ensureStarted().user("10001").getString("lng"));
		} finally {
			System.clearProperty("qdate.location.lat");
			System.clearProperty("qdate.location.lng");
		}
	}
}
