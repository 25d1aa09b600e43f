/*
 * Tests the gift offer screen, GiftDetail, which shows an activity and lets the user book it,
 * against a stub server reset before each test. open() starts the screen with an activeId and an
 * empty storeId and waits for packageInfo, which holds the loaded offer. For the man, booking goes
 * through a pay tip dialog to DateRelease with a new dateId. For the woman, booking needs a
 * delivery address. She is first sent to EditAddress; once an address is saved through
 * GiftRequestManager, it is shown in DialogAddressManage, and confirming creates the date. An
 * unknown activity only produces a no-data toast.
 */
package com.cyvaza.date.activity.date.gift;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.cyvaza.date.activity.date.pay.EditAddress;
import com.cyvaza.date.activity.date.release.DateRelease;
import com.cyvaza.date.widget.dialog.DialogAddressManage;
import com.cyvaza.date.widget.dialog.DialogNoAddress;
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
public class GiftDetailTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
	}

	private GiftDetail open(String activeId) {
		Intent intent = new Intent().putExtra("activeId", activeId).putExtra("storeId", "");
		final GiftDetail detail = Robolectric.buildActivity(GiftDetail.class, intent).setup().get();
		until(() -> detail.packageInfo != null);
		return detail;
	}

	/** An offer the server does not know: tapping its web detail link leaves the page as it is. */
	@Test
	public void webDetailOfAnUnknownOfferDoesNothing() {
		login("13800000002");
		// open() is not used here because it waits for packageInfo; this test waits for the
		// no-data toast instead.
		final GiftDetail detail = Robolectric.buildActivity(GiftDetail.class,
				new Intent().putExtra("activeId", "999").putExtra("storeId", "")).setup().get();
		until(() -> detail.getString(R.string.toast_have_no_data).equals(toastText()));
		detail.findViewById(R.id.tv_web_detail).performClick();
		// getNextStartedActivity returns null when no activity was started, so the tap left the
		// page where it was.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** A man books the perfume box: pay tip, "pay now", createdate, then the declaration screen. */
	@Test
	public void manBooksGiftAndGoesOnToTheDeclaration() {
		login("13800000002");
		final GiftDetail detail = open("307");
		assertEquals("香水礼盒", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());

		detail.findViewById(R.id.button_book).performClick();
		// The pay tip is the latest AlertDialog; its negative button is the one that goes on, and
		// DateRelease starts only after the createdate reply.
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);

		Intent release = shadowOf(detail).getNextStartedActivity();
		assertEquals(DateRelease.class.getName(), release.getComponent().getClassName());
		assertEquals("307", release.getStringExtra("activeId"));
		// A non-empty dateId shows that the date was created before the declaration screen opened.
		assertTrue(release.getStringExtra("dateId").length() > 0);
	}

	/**
	 * A woman without a delivery address is sent to EditAddress; once she has one, booking shows
	 * it and confirming creates the date.
	 */
	@Test
	public void womanBooksGiftWithHerDeliveryAddress() {
		login("13800000001");
		final GiftDetail detail = open("306");

		detail.findViewById(R.id.button_book).performClick();
		// With no saved address the first tap shows DialogNoAddress; its right button starts
		// EditAddress immediately, so that Intent is read without waiting.
		until(() -> ShadowDialog.getLatestDialog() instanceof DialogNoAddress);
		Dialog noAddress = ShadowDialog.getLatestDialog();
		noAddress.findViewById(R.id.button_dialog_right).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(EditAddress.class.getName(), edit.getComponent().getClassName());

		// The test saves the address directly rather than driving EditAddress; the telNum value is
		// the consignee the confirm dialog must show.
		AddressVo address = new AddressVo();
		address.setTelNum("小雪");
		address.setPostalCode("13800000001");
		address.setAddressDetail("100020");
		address.setCityName("三里屯路19号");
		address.setCityId("3");
		// The detail activity serves as the Context, and the handler only records that some reply
		// came.
		GiftRequestManager saver = new GiftRequestManager(detail);
		final boolean[] saved = new boolean[1];
		saver.setHandler(new android.os.Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				saved[0] = true;
			}
		});
		saver.saveAddress(address);
		until(() -> saved[0]);

		detail.findViewById(R.id.button_book).performClick();
		// The second tap loads the saved address, so the test waits for the dialog rather than
		// reading it immediately.
		until(() -> ShadowDialog.getLatestDialog() instanceof DialogAddressManage);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("小雪", ((TextView) confirm.findViewById(R.id.text_consignee)).getText().toString());
		confirm.findViewById(R.id.button_dialog_right).performClick();
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(DateRelease.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
