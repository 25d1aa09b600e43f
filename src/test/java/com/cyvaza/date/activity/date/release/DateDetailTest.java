/*
 * Exercises the date detail page and the screens it leads to against a freshly reset stub server,
 * covering joining, quitting, choosing a responder, editing, paying and commenting. The before
 * method logs in with 13800000004 and stores in mid the id of the first date in the
 * activity-type-205 search reply. Tests then switch users with login, which sets who later server
 * calls and opened activities act as. The open helper builds DateDetail for a date id and blocks
 * until dateInfo is loaded, so callers can read it at once. Activities a page starts are rebuilt
 * from shadowOf(...).getNextStartedActivity().
 */
package com.cyvaza.date.activity.date.release;

import static com.cyvaza.date.activity.center.CenterSession.call;
import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.date.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DateDetailTest {

	/**
	 * Id of the date under test, set afresh before every test from the search reply.
	 */
	String mid;

	/** 小雪's coffee date, which nobody has joined yet. */
	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		login("13800000004");
		// Searches activity type 205 in city 3 and takes the first entry of the detail array, so
		// the chosen date depends on the stub's data order.
		JSONArray dates = call("SearchPublishActiveMember?a_t=205&s_t=0&sex_limit=0&pageNo=1&pageSize=30&c_id=3")
				.getJSONObject("data").getJSONArray("detail");
		mid = dates.getJSONObject(0).getString("dateId");
	}

	static DateDetail open(String mid) {
		final DateDetail detail = Robolectric.buildActivity(DateDetail.class, new Intent().putExtra("mid", mid)).setup().get();
		// dateInfo stays null until the detail reply is handled; waiting here keeps callers from
		// reading a page that has not loaded.
		until(() -> detail.dateInfo != null);
		return detail;
	}

	/**
	 * The join button's label serves as the page's join state in the tests below.
	 */
	static String joinText(DateDetail detail) {
		return ((Button) detail.findViewById(R.id.data_detail_btn_join)).getText().toString();
	}

	/** A man joins the date; its host accepts him and the date succeeds. */
	@Test
	public void manJoinsAndTheHostAcceptsHim() {
		final DateDetail detail = open(mid);
		assertEquals("小雪", detail.dateInfo.nickName);
		detail.findViewById(R.id.data_detail_btn_join).performClick();
		until(() -> detail.getString(R.string.date_detail_has_join).equals(joinText(detail)));

		// Logging in as the host and reopening the same mid shows the host's view, with its
		// responder list and accept button.
		login("13800000001");
		final DateDetail host = open(mid);
		// The first responder is expected to be uid 10004, the account that joined in the steps
		// above.
		assertEquals("10004", host.dateInfo.getResponders().get(0).uid);
		host.findViewById(R.id.button_accept).performClick();
		// Polls dateInfo.status until it reaches 12 rather than checking a label.
		until(() -> host.dateInfo.status == 12);
	}

	/** A man who joined quits: the page closes and he may join again. */
	@Test
	public void responderQuits() {
		final DateDetail detail = open(mid);
		detail.findViewById(R.id.data_detail_btn_join).performClick();
		until(() -> detail.getString(R.string.date_detail_has_join).equals(joinText(detail)));
		detail.findViewById(R.id.button_date_cancel).performClick();
		// Quitting asks for confirmation first; only the positive button goes on to finish the
		// page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(detail::isFinishing);
		// A new page instance is opened so that the join label comes from a fresh reply and not
		// from the old activity's state.
		DateDetail again = open(mid);
		assertEquals(again.getString(R.string.date_detail_join), joinText(again));
	}

	/** The host opens the responders of the date, thinks over one and chooses the other. */
	@Test
	public void hostChoosesAResponder() throws Exception {
		// Two users respond through direct server calls, first the account from the before method
		// and then 13800000002, so the host sees two responders when she logs in.
		call("respondmeeting?mid=" + mid);
		login("13800000002");
		call("respondmeeting?mid=" + mid);
		login("13800000001");
		DateDetail host = open(mid);
		host.findViewById(R.id.ll_view_join).performClick();
		final DateResponder responders = Robolectric.buildActivity(DateResponder.class, shadowOf(host).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) responders.findViewById(R.id.gv_date_responder);
		// The first tile's button opens a dialog; its negative button dismisses the dialog without
		// making a choice.
		grid.getChildAt(0).findViewById(R.id.button_operate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		grid.getChildAt(1).findViewById(R.id.button_operate).performClick();
		// The confirmation for the second tile must name that responder, whose nickname is read
		// from the adapter item at the same position.
		String nick = ((DateDetailInfo) grid.getAdapter().getItem(1)).nickName;
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(nick));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(responders::isFinishing);
		// 3010 is the result code DateResponder sets once a responder is chosen.
		assertEquals(3010, shadowOf(responders).getResultCode());
	}

	/** The host edits the declaration of her date. */
	@Test
	public void hostEditsTheDeclaration() throws Exception {
		login("13800000001");
		DateDetail host = open(mid);
		host.findViewById(R.id.button_date_edit).performClick();
		// DateRelease is built from the intent the detail page's edit button started, so it opens
		// on this date.
		final DateRelease edit = Robolectric.buildActivity(DateRelease.class, shadowOf(host).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.text_date_note)).setText("改成周日下午");
		edit.findViewById(R.id.button_finish).performClick();
		until(edit::isFinishing);
		assertEquals(1011, shadowOf(edit).getResultCode());
		// The new note is looked for in the server's meetingdetail reply, which shows the edit was
		// sent and not only shown on screen.
		assertTrue(call("meetingdetail?mid=" + mid).toString().contains("改成周日下午"));
	}

	/** A man's unpaid hot-pot date asks him to pay and goes to the pay page with its order. */
	@Test
	public void unpaidDateGoesToThePayPage() throws Exception {
		login("13800000002");
		// createdate makes a new date for activity 303 with empty json_info; opening its detail
		// page as its owner brings up the payment dialog.
		String unpaid = call("createdate?active_id=303&date_main_type=0&date_sub_type=0&json_info=%7B%7D").getString("dateId");
		DateDetail owner = open(unpaid);
		// The pay page starts only after a background step, hence the wait;
		// peekNextStartedActivity leaves the intent in place for the get call that follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(owner).peekNextStartedActivity() != null);
		Intent pay = shadowOf(owner).getNextStartedActivity();
		assertEquals(PayDateWeb.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getStringExtra("orderId").length() > 0);
	}

	/** The giver of the rose opens who wants it and gives it to the one woman. */
	@Test
	public void giverChoosesTheReceiverOfAGift() throws Exception {
		login("13800000001");
		// The first date of activity type 207 is taken as the rose gift, and 13800000001 responds
		// to it before the giver logs in.
		String gid = call("SearchPublishActiveMember?a_t=207&s_t=0&sex_limit=0&pageNo=1&pageSize=30&c_id=3")
				.getJSONObject("data").getJSONArray("detail").getJSONObject(0).getString("dateId");
		call("responedgift?giftid=" + gid);
		login("13800000002");
		final GiftBookDetail gift = Robolectric.buildActivity(GiftBookDetail.class, new Intent().putExtra("g_id", gid)).setup().get();
		// The responder strip fills only after the gift detail reply arrives, so the click waits
		// for at least one child view.
		until(() -> ((android.view.ViewGroup) gift.findViewById(R.id.ll_view_join)).getChildCount() > 0);
		gift.findViewById(R.id.ll_view_join).performClick();
		final DateResponder responders = Robolectric.buildActivity(DateResponder.class, shadowOf(gift).getNextStartedActivity()).setup().get();
		((GridView) responders.findViewById(R.id.gv_date_responder)).getChildAt(0).findViewById(R.id.button_operate).performClick();
		until(responders::isFinishing);
		assertEquals(3010, shadowOf(responders).getResultCode());
	}

	/** A comment posted on the date shows in its count. */
	@Test
	public void commentIsPostedAndCounted() {
		final DateDetail detail = open(mid);
		// Waits for the count to show 0 once the detail has loaded, so the later wait for 1
		// reflects the posted comment.
		until(() -> detail.commentCountText.getText().toString().startsWith("0"));
		detail.findViewById(R.id.data_detail_btn_post_comment).performClick();
		((EditText) detail.findViewById(R.id.text_message)).setText("我也想去");
		detail.findViewById(R.id.button_send).performClick();
		until(() -> detail.commentCountText.getText().toString().startsWith("1"));
	}
}
