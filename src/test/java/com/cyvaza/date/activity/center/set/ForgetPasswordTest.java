/*
 * Tests the forgotten-password screen against the stub server. A code is requested for a prefilled
 * phone, then the code and new password are submitted. Before each test the server is reset and
 * the initial config files are copied, so every test starts with the seeded password abc123.
 * Outcomes are read through AccountSteps.login, whose result these tests compare against 1 and 4.
 */
package com.cyvaza.date.activity.center.set;

import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyvaza.date.activity.login.AccountSteps;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Resetting a forgotten password: a code to the phone (sendmobilevalidcode type 1), then forgetpassword. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		// The screen needs the server addresses that the first start puts into the files dir.
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/** The screen as the login hint opens it, with a code sent to the prefilled phone. */
	static ForgetPassword withCode(String mobile) {
		Intent open = new Intent().putExtra("telnum", mobile).putExtra("userFromType", "0");
		ForgetPassword screen = Robolectric.buildActivity(ForgetPassword.class, open).setup().get();
		screen.getCodeButton.performClick();
		// The countdown shows only after the code request, so when this returns the stub server
		// has a code recorded for the phone.
		until(() -> screen.countdownButton.getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void newPasswordWorksForTheNextLogin() {
		ForgetPassword screen = withCode("13800000004");
		// Reads the code the stub server generated for this phone, standing in for the SMS.
		screen.codeInput.setText(StubServer.ensureStarted().smsCode("13800000004"));
		screen.newPasswordInput.setText("newpw123");
		((EditText) screen.findViewById(R.id.text_password_confirm)).setText("newpw123");
		screen.findViewById(R.id.button_do).performClick();
		until(screen::isFinishing);
		assertEquals(1, AccountSteps.login("13800000004", "newpw123"));
		// The old password no longer logs in and gives 4 instead of 1.
		assertEquals(4, AccountSteps.login("13800000004", "abc123"));
	}

	@Test
	public void mistypedConfirmationKeepsTheOldPassword() {
		ForgetPassword screen = withCode("13800000004");
		screen.codeInput.setText(StubServer.ensureStarted().smsCode("13800000004"));
		screen.newPasswordInput.setText("newpw123");
		((EditText) screen.findViewById(R.id.text_password_confirm)).setText("newpw124");
		screen.findViewById(R.id.button_do).performClick();
		// The mismatch is caught on the phone: the screen stays open and the server password is
		// left as it was.
		assertEquals("passwords do not match", toastText());
		assertFalse(screen.isFinishing());
		assertEquals(1, AccountSteps.login("13800000004", "abc123"));
	}

	@Test
	public void wrongCodeShowsServerMessage() {
		ForgetPassword screen = withCode("13800000004");
		// Picks a code that cannot match the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		screen.codeInput.setText("000000".equals(StubServer.ensureStarted().smsCode("13800000004")) ? "111111" : "000000");
		screen.newPasswordInput.setText("newpw123");
		screen.findViewById(R.id.button_do).performClick();
		// The refusal comes from the server, so the test waits for a toast carrying its message
		// about the verification code.
		until(() -> toastText() != null && toastText().contains("验证码"));
		assertFalse(screen.isFinishing());
	}
}
