/*
 * Robolectric tests drive OwnerMain, the "Me" screen, against a stub HTTP server whose data is
 * reset before each test. Each test logs a fixture user in through CenterSession, opens the screen
 * and clicks its views. It then checks either the intent the screen started, read with started(),
 * or the server data read back with call(). The activities are built separately, so their results
 * are passed back by calling onActivityResult directly with the screen's request codes.
 * Asynchronous work is awaited with until before any assertion.
 */
package com.cyvaza.date.activity.center;

import static com.cyvaza.date.activity.center.CenterSession.call;
import static com.cyvaza.date.activity.center.CenterSession.login;
import static com.cyvaza.date.activity.center.CenterSession.openMe;
import static com.cyvaza.date.activity.center.CenterSession.picture;
import static com.cyvaza.date.activity.center.CenterSession.started;
import static com.cyvaza.date.activity.center.CenterSession.text;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cyvaza.date.activity.center.set.Setting;
import com.cyvaza.date.activity.clip.ImageFilterCropActivity;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.AppPreferences;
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
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnerMainTest {

	@Before
	public void server() {
		// The stub server is started once and shared by every test, so reset puts back its fixture
		// data and the photo and like counts asserted below start from known values.
		StubServer.ensureStarted().reset();
		// ShadowAlertDialog remembers the latest dialog statically, so clearing it keeps
		// getLatestDialog from returning a dialog left over from an earlier test.
		ShadowAlertDialog.reset();
	}

	/** The "Me" tab shows the own profile in its header and opens settings, the account and editing. */
	@Test
	public void meTabShowsOwnProfileAndOpensItsScreens() throws Exception {
		login("13800000001");
		// The profile is read from the server first so that the age on screen is compared with the
		// server's value, not with a constant.
		JSONObject me = call("userinfo?quid=10001").getJSONObject("userinfo");
		OwnerMain owner = openMe();
		assertEquals("小雪", text(owner, R.id.text_title));
		assertEquals(me.getString("age"), text(owner, R.id.tv_age));
		// After reset the fixture user has no likes, so the header shows the string 0.
		assertEquals("0", text(owner, R.id.tv_likecount));

		owner.findViewById(R.id.button_setting).performClick();
		assertEquals(Setting.class.getName(), started().getComponent().getClassName());
		owner.findViewById(R.id.btn_my_account).performClick();
		assertEquals(PayDateWeb.class.getName(), started().getComponent().getClassName());
		// The introduction button is only pressed here with no started() check; OwnerPagesTest
		// shows that it brings up the introduction tab, and the next intent checked is the profile
		// editor's.
		owner.findViewById(R.id.button_introduction).performClick();
		owner.findViewById(R.id.button_profile_edit).performClick();
		assertEquals(OwnerModifyProfile.class.getName(), started().getComponent().getClassName());
	}

	/** Header tap, gallery pick, crop (turned once) and upload make the picture the avatar on the server. */
	@Test
	public void headPhotoIsPickedCroppedAndUploaded() throws Exception {
		login("13800000001");
		OwnerMain owner = openMe();
		owner.findViewById(R.id.image_backgroud).performClick();
		// The header tap opens a context menu, and the item with id 1 is the gallery choice, as
		// the ACTION_GET_CONTENT intent it starts confirms.
		owner.onContextItemSelected(new RoboMenuItem(1));
		assertEquals(Intent.ACTION_GET_CONTENT, started().getAction());
		// The pick result is handed back under request code 1009 with a file Uri for the fixture
		// picture from CenterSession.picture().
		owner.onActivityResult(1009, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

		// Handling the pick starts the cropper, and its intent is reused to build a real
		// ImageFilterCropActivity so that the app itself produces the crop result.
		Intent crop = started();
		assertEquals(ImageFilterCropActivity.class.getName(), crop.getComponent().getClassName());
		ImageFilterCropActivity cropper = Robolectric.buildActivity(ImageFilterCropActivity.class, crop).setup().get();
		// One press of the right-turn button rotates the crop before it is confirmed, so the
		// rotated path is covered.
		cropper.findViewById(R.id.imagefilter_crop_right).performClick();
		cropper.findViewById(R.id.imagefilter_crop_determine).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The crop result goes back under request code 2000, and OwnerMain then asks for
		// confirmation in a dialog that the next line accepts.
		owner.onActivityResult(2000, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The upload is asynchronous, and the success toast marks its end; only then is the server
		// queried.
		until(() -> owner.getString(R.string.toast_upload_suc).equals(toastText()));
		JSONObject after = call("userinfo?quid=10001").getJSONObject("userinfo");
		// Reset leaves two photos, as OwnerPagesTest also sees, so the upload makes three. The
		// avatar then points to a URL with /img/p/, the same path uploaded album photos get.
		assertEquals(3, after.getJSONArray("photos").length());
		assertTrue(after.getString("avatar").contains("/img/p/"));
	}

	/** Logging out in settings returns 1006; the user is cleared and the next start is logged out. */
	@Test
	public void logoutFromSettingsClearsTheUser() {
		login("13800000001");
		OwnerMain owner = openMe();
		owner.findViewById(R.id.button_setting).performClick();
		// Setting is built from the intent OwnerMain started, just as it would be launched.
		Setting setting = Robolectric.buildActivity(Setting.class, started()).setup().get();
		setting.findViewById(R.id.view_login_out).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout finishes Setting asynchronously, and its result code 1006 is what OwnerMain
		// reacts to below.
		until(() -> setting.isFinishing());
		assertEquals(1006, shadowOf(setting).getResultCode());
		// Auto-login is already off in the preferences before OwnerMain sees the result.
		assertFalse(AppPreferences.isAutoLogin(RuntimeEnvironment.getApplication()));

		// The result is delivered by hand under request code 1001 with no data; OwnerMain then
		// clears the current user and sets MainTab.loggedOutFlag.
		owner.onActivityResult(1001, 1006, null);
		assertNull(ServiceManager.getInstance(owner).getAccountManager().getCurrentUser());
		assertTrue(com.cyvaza.date.activity.MainTab.loggedOutFlag);
	}
}
