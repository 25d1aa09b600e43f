/*
 * Tests posting on the share-life screen. A system property names the picture file the album
 * returns; while it is unset, a click on the image acts as the user backing out of the album. The
 * after method clears the property so no picture carries over into the next test. Each test resets
 * the stub server, logs in with 13800000001, and checks the outcome both on screen and in the stub
 * server's record of user 10001, including its photos array.
 */
package com.cyvaza.date.activity.date.release;

import static com.cyvaza.date.activity.center.CenterSession.call;
import static com.cyvaza.date.activity.center.CenterSession.picture;
import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.date.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareLifeTest {

	/**
	 * Runs after every test, passing or failing, since a leftover property would make a later
	 * album click return a picture.
	 */
	@After
	public void noPictureChosen() {
		System.clearProperty("qdate.tusdk.album");
	}

	/** The day's topic shows; backing out of the album adds nothing; a post with an album photo: a blocked word is refused, then it is published on the profile. */
	@Test
	public void postWithTopicAndPhoto() throws Exception {
		StubServer.ensureStarted().reset();
		login("13800000001");
		final ShareLife life = Robolectric.buildActivity(ShareLife.class).setup().get();
		final TextView topic = (TextView) life.findViewById(R.id.tv_topic);
		// The day's topic arrives from the server; its text starts with # once it has loaded.
		until(() -> topic.getText().toString().startsWith("#"));
		life.findViewById(R.id.share_life_image).performClick(); // the user backs out of the album
		// Runs the queued main-thread work, so any upload dialog would already exist before the
		// null check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog()); // no upload started
		System.setProperty("qdate.tusdk.album", picture().getPath()); // the picture the user chooses
		life.findViewById(R.id.share_life_image).performClick();
		// The upload counts as done when the delete button shows and the progress dialog has been
		// created and has closed again.
		until(() -> life.findViewById(R.id.bt_delete_photo).isShown() && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()); // uploaded
		// append adds to the current text; the second attempt uses setText to replace the blocked
		// text entirely.
		life.contentView.append("今天去赌博");
		life.findViewById(R.id.button_do).performClick();
		// The refusal is a dialog with a bt_know button, and the page stays open for another try.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_know) != null);

		life.contentView.setText("今天去爬山");
		life.findViewById(R.id.button_do).performClick();
		until(() -> life.getString(R.string.share_life_release_success).equals(ShadowToast.getTextOfLatestToast()));
		// The page finishes after the success toast, so the clock is moved on one second before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(life.isFinishing());
		assertTrue(call("getusertrends?uid=10001").toString().contains("今天去爬山"));
		assertEquals(3, StubServer.ensureStarted().user("10001").getJSONArray("photos").size());
	}

	/** A photo that is chosen and then deleted is not published with the post. */
	@Test
	public void deletedPhotoIsNotPublished() throws Exception {
		StubServer.ensureStarted().reset();
		login("13800000001");
		// Photos are counted after the reset and before the upload, so the comparison does not
		// depend on the stub's starting count.
		int photos = StubServer.ensureStarted().user("10001").getJSONArray("photos").size();
		final ShareLife life = Robolectric.buildActivity(ShareLife.class).setup().get();
		System.setProperty("qdate.tusdk.album", picture().getPath());
		life.findViewById(R.id.share_life_image).performClick();
		until(() -> life.findViewById(R.id.bt_delete_photo).isShown() && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()); // uploaded
		// The photo is deleted after its upload has finished, so the post that follows goes out
		// without it.
		life.findViewById(R.id.bt_delete_photo).performClick();
		life.contentView.append("今天去爬山");
		life.findViewById(R.id.button_do).performClick();
		until(() -> life.getString(R.string.share_life_release_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(photos, StubServer.ensureStarted().user("10001").getJSONArray("photos").size());
	}
}
