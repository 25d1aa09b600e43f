/*
 * Covers film booking against the stub server: choosing a cinema and a showtime, locking seats on
 * the seat map, paying, and the lock's release and timeout. The before method resets the server
 * and copies the app's initial files into the Robolectric application. Native graphics mode lets
 * the seat map draw onto a real bitmap. seatScreen builds the seat screen's intent for activity
 * 305 at shop 501 with a chosen show id, so tests can skip the cinema and showtime screens.
 * openSeats waits for the seat grid and draws it once before tap reads the view's origin, offsets
 * and cell sizes.
 */
package com.cyvaza.date.activity.date.seat;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeatBookingTest {

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/**
	 * Only the show id varies between callers; merPrice 45 is the price of one seat, from which
	 * the payment screen's total is worked out.
	 */
	private static Intent seatScreen(String showId) {
		return new Intent().putExtra("activeId", "305").putExtra("storeId", "501").putExtra("showId", showId)
				.putExtra("filmName", "周末观影").putExtra("edition", "2D").putExtra("cinemaName", "光影影城")
				.putExtra("filmShowTime", "2099-01-01 19:30:00").putExtra("merPrice", "45");
	}

	/** Opens the seat map of a show and waits for it. */
	private static SelectMovieSeat openSeats(Intent intent) {
		final SelectMovieSeat seat = Robolectric.buildActivity(SelectMovieSeat.class, intent).setup().get();
		// seats is filled from the seat reply; until its length is positive there is nothing to
		// draw or tap.
		until(() -> seat.seatView.seats.length > 0);
		// The bitmap's size does not limit the taps, which call onTouchEvent directly with
		// computed coordinates.
		seat.seatView.draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		return seat;
	}

	/** Taps the seat in row i, column j of the drawn map. */
	private static void tap(SelectSeat view, int i, int j) {
		// The tap hits the centre of cell (i, j): origin, plus scroll offset, plus j whole cells,
		// plus half a cell. For example, with originX 10, offsetX 0 and cellWidth 20, column 1
		// gives x = 10 + 0 + 20 + 10 = 40.
		float x = view.originX + view.offsetX + view.cellWidth * j + view.cellWidth / 2f;
		float y = view.originY + view.offsetY + view.cellHeight * i + view.cellHeight / 2f;
		// A down and then an up at the same point make one tap; both carry event time 0 and no
		// meta state.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Picks the first two seats of row 1, locks them and returns the payment screen's intent. */
	private static Intent lockFirstSeats(SelectMovieSeat seat) {
		// A single tap on seat (0, 0) is expected to select two adjacent seats, as the 90.0元 total
		// for two seats at 45 confirms later.
		tap(seat.seatView, 0, 0);
		seat.findViewById(R.id.button_finish).performClick();
		// The lock is requested only after the confirm dialog's positive button, and the payment
		// intent appears after the server replies.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(seat).peekNextStartedActivity() != null);
		return shadowOf(seat).getNextStartedActivity();
	}

	/** Picks the first cinema (光影影城, shop 501) and opens its showtimes. */
	static SelectMovieListings showtimes(SelectCinema cinemas) {
		// Position 1 is the first cinema row; its shop id is checked before the showtimes screen
		// is built.
		cinemas.listView.performItemClick(null, 1, 0);
		Intent showtimes = shadowOf(cinemas).getNextStartedActivity();
		assertEquals("501", showtimes.getStringExtra("shopId"));
		return Robolectric.buildActivity(SelectMovieListings.class, showtimes).setup().get();
	}

	/**
	 * A man books the film: cinema, the first showtime of today, two adjacent seats locked, then
	 * paying creates the film date and opens the web pay page.
	 */
	@Test
	public void bookFilmSeatsAndPay() {
		login("13800000002");
		final SelectCinema cinemas = Robolectric.buildActivity(SelectCinema.class,
				new Intent().putExtra("activeId", "305").putExtra("filmName", "周末观影")).setup().get();
		until(() -> cinemas.adapter.getCinemas().size() > 1);
		final SelectMovieListings listings = showtimes(cinemas);
		// The first day fragment is today's, and its times load after the activity has been set
		// up.
		final FilmTimeListFragment today = (FilmTimeListFragment) listings.dayFragments.get(0);
		until(() -> today.filmTimes.size() > 0);
		today.filmTimeList.performItemClick(null, 0, 0);
		Intent seats = shadowOf(listings).getNextStartedActivity();
		assertEquals("2D", seats.getStringExtra("edition"));
		assertEquals("光影影城", seats.getStringExtra("cinemaName"));

		SelectMovieSeat seat = openSeats(seats);
		Intent payment = lockFirstSeats(seat);
		assertEquals(ConfirmPayment.class.getName(), payment.getComponent().getClassName());
		assertTrue(payment.getStringExtra("selfAutoOrderID").length() > 0);

		final ConfirmPayment confirm = Robolectric.buildActivity(ConfirmPayment.class, payment).setup().get();
		// Two seats at merPrice 45 give 90.0元.
		assertEquals("90.0元", ((TextView) confirm.findViewById(R.id.text_film_price)).getText().toString());
		confirm.findViewById(R.id.film_pay_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		assertEquals(PayDateWeb.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getStringExtra("orderId").length() > 0);
	}

	/** Each film lists its own cinemas and showtimes: the late film plays only at 光影影城, at 12:00 and 22:00. */
	@Test
	public void aFilmListsItsOwnCinemasAndShows() {
		login("13800000002");
		final SelectCinema cinemas = Robolectric.buildActivity(SelectCinema.class,
				new Intent().putExtra("activeId", "308").putExtra("filmName", "午夜场")).setup().get();
		until(() -> cinemas.adapter.getCinemas().size() > 0);
		assertEquals(2, cinemas.adapter.getCinemas().size()); // its one cinema and the retry row
		final SelectMovieListings listings = showtimes(cinemas);
		final FilmTimeListFragment today = (FilmTimeListFragment) listings.dayFragments.get(0);
		until(() -> today.filmTimes.size() > 0);
		assertEquals(2, today.filmTimes.size());
		assertEquals("22:00", today.filmTimes.get(1).getShowTime());
	}

	/** Seats locked by one user show as taken to another, who cannot pick them. */
	@Test
	public void seatsLockedByOneAreNotFreeForAnother() {
		login("13800000002");
		// The first user locks two seats on show -0 and leaves the payment open, so the lock
		// remains.
		lockFirstSeats(openSeats(seatScreen("501-20990101-0")));

		login("13800000004");
		SelectMovieSeat seat = openSeats(seatScreen("501-20990101-0"));
		// The locked seat reads "not" on the second user's map; tapping it leaves selectedSeats
		// null, and pressing finish brings the two-seat toast.
		assertEquals("not", seat.seatView.seats[0][0]);
		tap(seat.seatView, 0, 0);
		assertNull(seat.selectedSeats);
		seat.findViewById(R.id.button_finish).performClick();
		assertEquals(seat.getString(R.string.seat_film_select_two_seat), toastText());
	}

	/** Leaving the payment unpaid and confirming releases the locked seats. */
	@Test
	public void leavingUnpaidReleasesTheSeats() {
		login("13800000002");
		Intent payment = lockFirstSeats(openSeats(seatScreen("501-20990101-1")));
		final ConfirmPayment confirm = Robolectric.buildActivity(ConfirmPayment.class, payment).setup().get();
		confirm.findViewById(R.id.rl_bt_back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> confirm.isFinishing());
		assertEquals(confirm.getString(R.string.seat_film_unlock_seat_point), toastText());

		// After the release, a fresh seat map for the same show reads "1" for that seat again.
		assertEquals("1", openSeats(seatScreen("501-20990101-1")).seatView.seats[0][0]);
	}

	/** The seat lock counts down from 15 minutes; at the end the timeout dialog shows. */
	@Test
	public void lockTimesOutAfterFifteenMinutes() {
		login("13800000002");
		ConfirmPayment confirm = Robolectric.buildActivity(ConfirmPayment.class,
				seatScreen("501-20990101-2").putExtra("seat", "1排1座,1排2座").putExtra("selfAutoOrderID", "x")).setup().get();
		assertEquals("请在15分00秒内完成支付", confirm.countdownView.getText().toString());
		// Advancing the main looper by 16 minutes runs the whole countdown and one minute past its
		// end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(confirm.getString(R.string.seat_film_pay_overtime),
				((TextView) timeout.findViewById(R.id.locked_seat_overtime)).getText().toString());
	}

	/** The third day's tab loads its showtimes; marking the cinema as favourite is confirmed and reported back on leaving. */
	@Test
	public void favouriteCinema() {
		login("13800000002");
		final SelectMovieListings listings = Robolectric.buildActivity(SelectMovieListings.class,
				new Intent().putExtra("activeId", "305").putExtra("shopId", "501").putExtra("filmName", "周末观影"))
				.setup().get();
		// The third day's tab must switch the pager to item 2 and load that day's times.
		listings.findViewById(R.id.ll_third_day).performClick();
		final FilmTimeListFragment third = (FilmTimeListFragment) listings.dayFragments.get(2);
		until(() -> third.filmTimes.size() > 0);
		assertEquals(2, listings.viewPager.getCurrentItem());
		listings.findViewById(R.id.film_favorites).performClick();
		// The favourite button becomes selected only after the server confirms, and the toast is
		// checked after that.
		until(() -> listings.findViewById(R.id.film_favorites).isSelected());
		assertEquals(listings.getString(R.string.collect_shop_success), toastText());
		listings.onBackPressed();
		// Going back after marking the favourite sets result code 9007.
		assertEquals(9007, shadowOf(listings).getResultCode());
	}
}
