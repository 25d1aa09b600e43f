/*
 * Exercises the offer detail page against the stub server. One test loads an offer, another
 * switches branch, and the rest check where booking leads: the release screen, web payment or the
 * cinema list, depending on the user and the offer type. An unknown offer must leave the page
 * without data. The shared `open` helper waits for the load to finish, and `StoreListTest` reuses
 * it. Each `getNextStartedActivity` call consumes one queued intent, so the checks read launches
 * in the order they happened.
 */
package com.cyvaza.date.activity.date.businesse;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.date.activity.commendation.AdWeb;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.activity.date.release.DateRelease;
import com.cyvaza.date.activity.date.seat.SelectCinema;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessesDetailTest {

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		// The app's initial files are copied before each test so that the screens find them as in
		// a normal run.
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/**
	 * Starts the page with an empty storeId and the given act_type, then waits until no request is
	 * running and the detail is set. Callers therefore always see a fully loaded offer.
	 */
	static BusinessesDetail open(String activeId, String actType) {
		Intent intent = new Intent().putExtra("activeId", activeId).putExtra("storeId", "").putExtra("act_type", actType);
		final BusinessesDetail detail = Robolectric.buildActivity(BusinessesDetail.class, intent).setup().get();
		until(() -> !detail.requesting && detail.detailInfo != null);
		return detail;
	}

	/**
	 * Reads a TextView's text as a String so that it can be compared with assertEquals.
	 */
	private static String text(BusinessesDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * A man opens the steak offer: its page, its published date (to DateDetail), then booking
	 * through the pay tip creates the date and goes on to the release screen.
	 */
	@Test
	public void manOpensOfferAndBooksIt() {
		login("13800000002");
		BusinessesDetail detail = open("301", "202");
		assertEquals("双人牛排套餐", text(detail, R.id.text_title));
		assertEquals("北京市朝阳区三里屯路19号", text(detail, R.id.text_business_location));
		assertEquals("010-65001234", text(detail, R.id.tv_phone_number));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_branch).getVisibility());
		assertEquals("0元", text(detail, R.id.text_money));
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_commodity_photo)).getAdapter().getCount());
		detail.findViewById(R.id.tv_web_detail).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(AdWeb.class.getName(), web.getComponent().getClassName());
		// The web-detail link must open AdWeb with exactly the offer's webUrl.
		assertEquals(detail.detailInfo.webUrl, web.getStringExtra("url"));

		((LinearLayout) detail.findViewById(R.id.ll_date_list)).getChildAt(0).performClick();
		// The first row of the date list must open the detail of the offer's first date item.
		Intent date = shadowOf(detail).getNextStartedActivity();
		assertEquals(DateDetail.class.getName(), date.getComponent().getClassName());
		assertEquals(detail.detailInfo.dateItems.get(0).dateId, date.getStringExtra("mid"));

		detail.findViewById(R.id.button_book).performClick();
		// The negative button of the pay tip dialog goes on with the booking. The date is then
		// created on the server, so the start of the release screen is awaited.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent release = shadowOf(detail).getNextStartedActivity();
		assertEquals(DateRelease.class.getName(), release.getComponent().getClassName());
		assertEquals("301", release.getStringExtra("activeId"));
		assertEquals("北京市朝阳区三里屯路19号", release.getStringExtra("storeAddress"));
		// A non-empty dateId shows that the date was created before the release screen opened.
		assertTrue(release.getStringExtra("dateId").length() > 0);
	}

	/** A man picks the offer's other branch: the page shows that branch and booking takes it. */
	@Test
	public void pickedBranchIsShownAndBooked() {
		login("13800000002");
		final BusinessesDetail detail = open("301", "202");
		detail.findViewById(R.id.tv_branch).performClick();
		Intent stores = shadowOf(detail).getNextStartedActivity();
		// Simulates the branch list returning result code 3009 with store 402, the same result
		// StoreListTest checks.
		shadowOf(detail).receiveResult(stores, 3009, new Intent().putExtra("storeId", "402"));
		// The branch switch reloads the detail, so this waits for a finished load whose storeId is
		// 402 before reading the new address.
		until(() -> !detail.requesting && "402".equals(detail.detailInfo.storeId));
		assertEquals("北京市朝阳区建国门外大街1号", text(detail, R.id.text_business_location));
		assertEquals("010-65005678", text(detail, R.id.tv_phone_number));

		detail.findViewById(R.id.button_book).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent release = shadowOf(detail).getNextStartedActivity();
		assertEquals(DateRelease.class.getName(), release.getComponent().getClassName());
		assertEquals("402", release.getStringExtra("storeId"));
		assertEquals("北京市朝阳区建国门外大街1号", release.getStringExtra("storeAddress"));
	}

	/** A man who invites someone to an unpaid offer pays for it first on the web pay page. */
	@Test
	public void invitationToUnpaidOfferGoesToPayment() {
		login("13800000002");
		// These preferences are set before the page opens. No dialog button is pressed in this
		// test, so booking must lead straight to the pay page.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("dateTargetUid", "10001").putBoolean("isNotTip", true).commit();
		BusinessesDetail detail = open("303", "202");
		detail.findViewById(R.id.button_book).performClick();
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(PayDateWeb.class.getName(), pay.getComponent().getClassName());
		// A non-empty orderId shows that an order exists before the pay page is opened.
		assertTrue(pay.getStringExtra("orderId").length() > 0);
	}

	/** A film offer is booked through the cinema list. */
	@Test
	public void filmOfferGoesToCinemas() {
		login("13800000002");
		BusinessesDetail detail = open("305", "211");
		// The cinema list opens synchronously on the click, so no wait is needed before reading
		// the intent.
		detail.findViewById(R.id.button_book).performClick();
		Intent cinemas = shadowOf(detail).getNextStartedActivity();
		assertEquals(SelectCinema.class.getName(), cinemas.getComponent().getClassName());
		assertEquals("305", cinemas.getStringExtra("activeId"));
		assertEquals("周末观影", cinemas.getStringExtra("filmName"));
	}

	/** A woman is not shown the pay tip: booking creates the date at once. */
	@Test
	public void womanBooksWithoutPayTip() {
		login("13800000001");
		BusinessesDetail detail = open("302", "205");
		// Clearing the shadow dialog record makes the null check below see only dialogs raised by
		// this click.
		ShadowAlertDialog.reset();
		detail.findViewById(R.id.button_book).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(DateRelease.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** An offer the server does not know shows the no-data toast and no page. */
	@Test
	public void unknownOfferShowsNoData() {
		login("13800000002");
		// Built without act_type, as the server has no offer 999 to load.
		final BusinessesDetail detail = Robolectric.buildActivity(BusinessesDetail.class,
				new Intent().putExtra("activeId", "999").putExtra("storeId", "")).setup().get();
		// Waits until the toast shown equals the no-data string, then checks that no detail was
		// ever stored.
		until(() -> detail.getString(R.string.toast_have_no_data).equals(toastText()));
		assertNull(detail.detailInfo);
	}
}
