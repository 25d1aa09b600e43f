/*
 * Drives the gift date detail screen, GiftBookDetail, against a stub server that is reset before
 * each test. The tests cover a giver cancelling, a man answering a woman's published wish, a woman
 * taking an open gift and commenting, and a gift that does not exist. Each test logs a seeded user
 * in through GiftSession and creates any gift it needs through GiftRequestManager. It then opens
 * the screen with the gift id in the "g_id" extra and clicks views and dialog buttons. After each
 * step GiftSession.until runs the main looper until the HTTP replies have been handled. Which user
 * is logged in at each step decides whose requests the server sees.
 */
package com.cyvaza.date.activity.date.gift;

import static com.cyvaza.date.activity.date.gift.GiftSession.giveGift;
import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.activity.date.release.DateRelease;
import com.cyvaza.date.widget.dialog.DialogAddressManage;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GiftBookDetailTest {

	/**
	 * A bare activity that serves as the Context for giveGift and GiftRequestManager; it is
	 * rebuilt after every reset.
	 */
	private Activity host;

	@Before
	public void server() {
		// Reset runs before every test, so gifts, addresses or comments made by one test do not
		// raise the single-responder and single-comment counts asserted in another.
		StubServer.ensureStarted().reset();
		host = Robolectric.buildActivity(Activity.class).create().get();
	}

	private GiftBookDetail open(String giftId) {
		Intent intent = new Intent().putExtra("g_id", giftId);
		final GiftBookDetail detail = Robolectric.buildActivity(GiftBookDetail.class, intent).setup().get();
		// Waits until either the detail has loaded (giftDetailVo is set) or the activity has
		// finished itself; missingGiftClosesTheScreen depends on the second exit.
		until(() -> detail.giftDetailVo != null || detail.isFinishing());
		return detail;
	}

	/** The giver sees the gift and cancels it; the caller is told to reload (1007). */
	@Test
	public void giverCancelsHisGift() throws Exception {
		// 13800000002 acts as the man who gives the gift; 13800000001 acts as the woman in the
		// other tests.
		login("13800000002");
		// Activity 306 is given with a null recipient, which makes it an open gift; the returned
		// giftid is what the screen loads.
		String giftId = giveGift(host, "306", null);
		final GiftBookDetail detail = open(giftId);
		assertEquals("一束玫瑰", ((TextView) detail.findViewById(R.id.text_gift_name)).getText().toString());

		detail.findViewById(R.id.button_date_cancel).performClick();
		// The cancel button first shows a confirmation; the positive button of that latest
		// AlertDialog sends the cancel request.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes when the cancel reply arrives, so waiting on isFinishing covers the
		// round trip before the result code is read.
		until(detail::isFinishing);
		assertEquals(1007, shadowOf(detail).getResultCode());
	}

	/** Logs the woman in with a saved delivery address. */
	private void womanWithAddress() {
		login("13800000001");
		// These setters receive the values shown here; GiftDetailTest reads the telNum value back
		// as the consignee in the address dialog.
		AddressVo address = new AddressVo();
		address.setTelNum("小雪");
		address.setPostalCode("13800000001");
		address.setCityName("三里屯路19号");
		address.setCityId("3");
		// A one-element array lets the anonymous Handler set a flag; any message counts, and
		// success or failure is not checked.
		final boolean[] saved = new boolean[1];
		GiftRequestManager saver = new GiftRequestManager(host);
		// The no-argument Handler binds to the main looper under Robolectric, so handleMessage
		// runs only while until() idles that looper.
		saver.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				saved[0] = true;
			}
		});
		saver.saveAddress(address);
		until(() -> saved[0]);
	}

	/** A woman wishes for the paid perfume box and publishes it without paying; a man answers it and is sent to pay. */
	@Test
	public void manAnswersAWomansWishAndIsSentToPay() {
		// The wish starts on the woman's side: she books paid activity 307 from its offer screen,
		// confirms her address and is sent to DateRelease with the new date id.
		womanWithAddress();
		final GiftDetail offer = Robolectric.buildActivity(GiftDetail.class,
				new Intent().putExtra("activeId", "307").putExtra("storeId", "")).setup().get();
		// The test waits for the offer to load before it taps book.
		until(() -> offer.packageInfo != null);
		offer.findViewById(R.id.button_book).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof DialogAddressManage);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_right).performClick();
		// The confirm click sends a request, and the started Intent appears only after its reply;
		// the test peeks first so the Intent is not consumed while polling.
		until(() -> shadowOf(offer).peekNextStartedActivity() != null);
		Intent wish = shadowOf(offer).getNextStartedActivity();
		// DateRelease is built from that exact Intent, so the dateId it publishes is the one the
		// man opens below.
		final DateRelease release = Robolectric.buildActivity(DateRelease.class, wish).setup().get();
		((EditText) release.findViewById(R.id.text_date_note)).setText("想要一份香水");
		release.findViewById(R.id.button_finish).performClick();
		// The test waits for the publish reply before it switches users.
		until(release::isFinishing);

		login("13800000002");
		// The wish is opened as the man, using the wish Intent's dateId as the gift id.
		final GiftBookDetail detail = open(wish.getStringExtra("dateId"));
		detail.findViewById(R.id.data_detail_btn_join).performClick();
		// payConfirmDialog is created only after the join reply arrives, so the wait covers both
		// the null case and the not-yet-showing case.
		until(() -> detail.payConfirmDialog != null && detail.payConfirmDialog.isShowing());
		detail.payConfirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(PayDateWeb.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A woman takes a man's open gift: she joins, confirms her delivery address and becomes a
	 * responder; then she comments on it through the comment service.
	 */
	@Test
	public void womanTakesOpenGiftAndComments() throws Exception {
		login("13800000002");
		String giftId = giveGift(host, "306", null);
		// The gift is given as the man first; womanWithAddress then logs the woman in, so the join
		// below is sent as her.
		womanWithAddress();
		final GiftBookDetail detail = open(giftId);
		detail.findViewById(R.id.data_detail_btn_join).performClick();
		// Joining asks her to confirm her delivery address; the dialog's right button sends the
		// response.
		until(() -> ShadowDialog.getLatestDialog() instanceof DialogAddressManage);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_right).performClick();
		until(() -> detail.getString(R.string.toast_response_gift_suc).equals(toastText()));
		// The success toast and the refreshed responder list are awaited one after the other;
		// exactly one responder is expected, with uid 10001.
		until(() -> detail.giftDetailVo.getResponders().size() == 1);
		assertEquals("10001", detail.giftDetailVo.getResponders().get(0).getUid());

		// Opening the comment box makes text_message and button_send usable; the sent comment
		// reaches commentAdapter once the comment service replies.
		detail.findViewById(R.id.data_detail_btn_post_comment).performClick();
		((EditText) detail.findViewById(R.id.text_message)).setText("谢谢你的花");
		detail.findViewById(R.id.button_send).performClick();
		until(() -> detail.commentAdapter.getItems().size() == 1);
		// Only the leading digit is checked, so the count text may carry extra wording after the
		// number.
		assertTrue(detail.commentCountText.getText().toString().startsWith("1"));
	}

	/** A gift that is gone: the server's reason is shown and the screen closes. */
	@Test
	public void missingGiftClosesTheScreen() {
		login("13800000001");
		// No gift with id 999999 exists on the stub server; open() returns because the activity
		// finishes itself.
		GiftBookDetail detail = open("999999");
		assertTrue(detail.isFinishing());
		assertEquals("礼物约会不存在", toastText());
	}
}
