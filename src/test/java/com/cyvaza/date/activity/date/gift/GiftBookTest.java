/*
 * Tests the gift declaration screen, GiftBook, as the man (13800000002), who is logged in again
 * against a freshly reset stub server before each test. open() starts the screen for an activity
 * id with an empty store and "0" money. fill() sets a finish time through onTimeChanged, types the
 * note and presses finish. A free activity (306) finishes the screen, a paid one (307) starts
 * PayDateWeb with an order id, and an over-long note only shows a toast.
 */
package com.cyvaza.date.activity.date.gift;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.date.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GiftBookTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
		login("13800000002");
	}

	private GiftBook open(String activeId) {
		Intent intent = new Intent().putExtra("activeId", activeId).putExtra("storeId", "")
				.putExtra("activeName", "礼物").putExtra("money", "0");
		return Robolectric.buildActivity(GiftBook.class, intent).setup().get();
	}

	/** The finish time comes from the wheel; the note from the keyboard. */
	private void fill(GiftBook book, String note) {
		// The time is three hours ahead and uses the wheel's "yyyy-MM-dd HH:mm" form; for example,
		// at 10:00 the screen receives 13:00 of the same day.
		book.onTimeChanged(0, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
				.format(new Date(System.currentTimeMillis() + 3 * 3600 * 1000L)));
		((EditText) book.findViewById(R.id.text_date_note)).setText(note);
		book.findViewById(R.id.button_finish).performClick();
	}

	/** A free gift is published at once; a paid one goes on to the pay page with its order. */
	@Test
	public void manGivesGifts() {
		final GiftBook free = open("306");
		fill(free, "送一束花给有缘人");
		// A free gift is done when the screen finishes; a paid one instead stays open and starts
		// the pay page, so the test waits for that Intent.
		until(free::isFinishing);

		final GiftBook paid = open("307");
		fill(paid, "香水送给你");
		until(() -> shadowOf(paid).peekNextStartedActivity() != null);
		Intent pay = shadowOf(paid).getNextStartedActivity();
		assertEquals(PayDateWeb.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getStringExtra("orderId").length() > 0);
	}

	/** A note over 140 characters is refused before anything is sent. */
	@Test
	public void tooLongNoteIsRefused() {
		GiftBook book = open("306");
		// 141 NUL chars are replaced with 花, which gives a note exactly one character over the 140
		// limit.
		fill(book, new String(new char[141]).replace('\0', '花'));
		assertEquals(book.getString(R.string.toast_decl_count_too_long), GiftSession.toastText());
		// The screen does not finish, which shows the refusal stopped the flow after the toast.
		assertFalse(book.isFinishing());
	}
}
