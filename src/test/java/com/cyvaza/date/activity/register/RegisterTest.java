/*
 * Runs registration and the profile steps that follow it against the stub server. fill starts
 * Register, requests an SMS code, reads that code back from the stub and types it with the
 * password; completeProfile fills PrefectRegister; pickPhoto walks the gallery and crop screens to
 * hand an avatar to the screen that asked. The login helper signs in accounts made directly on the
 * stub, so the tests can check that an unfinished profile leads to PrefectRegister, and a missing
 * avatar to LoginUploadHead, before the login completes.
 */
package com.cyvaza.date.activity.register;

import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.cyvaza.date.activity.center.CenterSession;
import com.cyvaza.date.activity.clip.ImageFilterCropActivity;
import com.cyvaza.date.activity.login.AccountSteps;
import com.cyvaza.date.activity.login.Login;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** Registering (sendmobilevalidcode, regist), completing the profile, adding a missing avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

	/**
	 * Reset per test; the tests also use distinct mobiles (…21 to …25), so the accounts they
	 * create never clash.
	 */
	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	static Register fill(String mobile, String password) {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		register.telnumInput.setText(mobile);
		register.activeCodeButton.performClick();
		// The code is sent asynchronously; the timer button appearing means the stub has issued
		// it, so smsCode can be read on the next line.
		until(() -> register.activeCodeTimerButton.getVisibility() == View.VISIBLE);
		register.activationCodeInput.setText(StubServer.ensureStarted().smsCode(mobile));
		register.passwordInput.setText(password);
		return register;
	}

	@Test
	public void registerThenCompleteProfile() throws Exception {
		Register register = fill("13800000021", "abc123");
		// One click turns the licence agreement on; without it regist is refused, as
		// badPasswordOrNoAgreementIsRefusedBeforeRegist shows.
		register.findViewById(R.id.check_license).performClick();
		register.loginButton.performClick();
		until(() -> shadowOf(register).peekNextStartedActivity() != null);
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(PrefectRegister.class.getName(), next.getComponent().getClassName());
		// Registration has already made the new account the current user, and PrefectRegister is
		// opened for that same uid.
		String uid = ServiceManager.getInstance(register).getAccountManager().getCurrentUser().userId;
		assertEquals(uid, next.getStringExtra("uid"));

		completeProfile(next);
		until(register::isFinishing);

		JSONObject user = AccountSteps.post("userinfo", "quid=" + uid).getJSONObject("userinfo");
		assertEquals("小明", user.getString("nickName"));
		assertEquals("0", user.getString("sex"));
		assertEquals("1995-05-05", user.getString("birth"));
		// The avatar picked in completeProfile was uploaded; the stub's stored avatar path
		// contains /img/p/.
		assertTrue(user.getString("avatar").contains("/img/p/"));
		// Route 1 means the finished account now logs in with no further screen.
		assertEquals(1, AccountSteps.login("13800000021", "abc123"));
	}

	static void completeProfile(Intent open) {
		PrefectRegister profile = Robolectric.buildActivity(PrefectRegister.class, open).setup().get();
		profile.nickNameEdit.setText("小明");
		profile.sexText.setText(R.string.register_sex_male); // what the sex popup writes
		profile.onTimeChanged(1, "1995-05-05"); // what the birth wheel reports
		assertEquals(View.VISIBLE, profile.headPhoto.getVisibility()); // a new user has no avatar yet
		pickPhoto(profile, profile.headPhoto);
		// finishButton submits the profile; the caller then waits for its own screen, which closes
		// after this one.
		profile.finishButton.performClick();
		until(profile::isFinishing);
	}

	/** The user taps the photo, takes the gallery item, picks a picture file there and confirms the crop screen. */
	static void pickPhoto(Activity screen, View photo) {
		// Marks external storage as mounted before the tap, as a picture pick on a device would
		// see it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo.performClick();
		// Menu item id 1 is the gallery choice, as the ACTION_GET_CONTENT check below confirms.
		screen.onContextItemSelected(new RoboMenuItem(1));
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		try {
			// The gallery's reply is a local picture file's Uri; any exception from building it is
			// rethrown as an AssertionError, so pickPhoto needs no throws clause.
			shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(CenterSession.picture())));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageFilterCropActivity.class.getName(), crop.getComponent().getClassName());
		// The crop screen is built from the intent the caller started; its determine button sets
		// the result that is passed back on the next line.
		ImageFilterCropActivity cropper = Robolectric.buildActivity(ImageFilterCropActivity.class, crop).setup().get();
		cropper.findViewById(R.id.imagefilter_crop_determine).performClick();
		// The crop screen's own result code and intent go back to the caller unchanged, which
		// gives it the avatar.
		shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** Logs in on the login screen and returns it once it has opened the next screen. */
	static Login login(String mobile) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_text_telnum)).setText(mobile);
		((EditText) login.findViewById(R.id.login_text_password)).setText("abc123");
		login.findViewById(R.id.login_button_login).performClick();
		// Waits for the next screen rather than for finishing, since these accounts are routed on
		// to a profile or avatar step first.
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	@Test
	public void loginWithUnfinishedProfileCompletesItThenLetsIn() throws Exception {
		// An account made straight through regist has no profile yet, so the login routes to
		// PrefectRegister.
		AccountSteps.newAccount("13800000024");
		Login login = login("13800000024");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(PrefectRegister.class.getName(), next.getComponent().getClassName());
		completeProfile(next);
		// Completing the profile lets the waiting Login screen finish.
		until(login::isFinishing);
	}

	@Test
	public void backOnProfileAsksBeforeLeaving() throws Exception {
		AccountSteps.newAccount("13800000025");
		Intent next = shadowOf(login("13800000025")).getNextStartedActivity();
		PrefectRegister profile = Robolectric.buildActivity(PrefectRegister.class, next).setup().get();
		// A full back press, down then up, is dispatched; the screen must show a confirm dialog
		// instead of finishing.
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(profile.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void badPasswordOrNoAgreementIsRefusedBeforeRegist() {
		// The '#' makes the password fail the format check; the toast is there right after the
		// click, with no request awaited.
		Register register = fill("13800000022", "abc#12");
		register.findViewById(R.id.check_license).performClick();
		register.loginButton.performClick();
		assertEquals(register.getString(R.string.send_reg_vali_pwd_format_error), toastText());
		register.passwordInput.setText("abc123");
		// This second click turns the agreement off again (the one above turned it on), so the
		// valid password now fails on the licence.
		register.findViewById(R.id.check_license).performClick();
		register.loginButton.performClick();
		assertEquals(register.getString(R.string.register_licence_tip), toastText());
		// Neither refusal started another screen.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void loginWithoutAvatarAsksForOneThenLetsIn() throws Exception {
		String token = AccountSteps.newAccount("13800000023").getString("token");
		// The regist token lets the profile be edited straight on the stub: nickname, sex and
		// birth are set but no avatar, so the login routes to LoginUploadHead.
		AccountSteps.post("usereditor", "nickName=阿明&sex=0&birth=1990-01-01&token=" + token);
		Login login = login("13800000023");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LoginUploadHead.class.getName(), next.getComponent().getClassName());

		LoginUploadHead upload = Robolectric.buildActivity(LoginUploadHead.class, next).setup().get();
		pickPhoto(upload, upload.findViewById(R.id.verify_head_photo));
		upload.submitButton.performClick();
		until(upload::isFinishing);
		// Login finishes after the avatar upload screen has closed.
		until(login::isFinishing);
		assertEquals(1, AccountSteps.login("13800000023", "abc123"));
	}
}
