/*
 * Checks that a giver can deliver his open gift to a responder from the responder grid. Three
 * logins run in order against a reset stub server. First the man gives gift 306, then the woman
 * responds to it through GiftRequestManager. Finally the man opens GiftBookDetail, taps through to
 * DateResponder and presses the first cell's operate button. load() then polls the server's gift
 * detail until the first responder's replyStatus is 1.
 */
package com.cyvaza.date.activity.date.gift;

import static com.cyvaza.date.activity.date.gift.GiftSession.giveGift;
import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.cyvaza.date.activity.date.release.DateResponder;
import com.date.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RespondedGiftAdapterTest {

	/** The latest gift detail as the server gives it to the current user. */
	private static GiftDetailVo load(Activity host, String giftId) {
		// Each call builds a new manager and returns the first reply; because load runs inside
		// until() below, every poll is a fresh request.
		final List<GiftDetailVo> replies = new ArrayList<GiftDetailVo>();
		GiftRequestManager manager = new GiftRequestManager(host);
		manager.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The cast expects the detail reply to carry a GiftDetailVo in msg.obj.
				replies.add((GiftDetailVo) msg.obj);
			}
		});
		manager.requestGiftDetail(giftId);
		until(() -> !replies.isEmpty());
		return replies.get(0);
	}

	/** The giver opens the responders of his open gift and delivers it to the one who asked. */
	@Test
	public void giverDeliversToAResponder() throws Exception {
		StubServer.ensureStarted().reset();
		// host is built once before any login and reused across user switches; only the logged-in
		// user changes.
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		login("13800000002");
		String giftId = giveGift(host, "306", null);
		login("13800000001");
		final boolean[] asked = new boolean[1];
		GiftRequestManager woman = new GiftRequestManager(host);
		woman.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				asked[0] = true;
			}
		});
		// Any reply to the response request sets the flag; its content is not checked.
		woman.requestResponseGift(giftId);
		until(() -> asked[0]);

		login("13800000002");
		final GiftBookDetail detail = Robolectric.buildActivity(GiftBookDetail.class,
				new Intent().putExtra("g_id", giftId)).setup().get();
		until(() -> detail.giftDetailVo != null);
		detail.findViewById(R.id.ll_view_join).performClick();
		// Tapping the join area starts DateResponder straight away, without a server round trip.
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(DateResponder.class.getName(), open.getComponent().getClassName());

		DateResponder responders = Robolectric.buildActivity(DateResponder.class, open).setup().get();
		GridView grid = (GridView) responders.findViewById(R.id.gv_date_responder);
		// The cell is built directly from the grid's adapter; position 0 is the only responder the
		// woman created.
		View cell = grid.getAdapter().getView(0, null, grid);
		cell.findViewById(R.id.button_operate).performClick();
		// The status is read from a fresh server load, not from the screen, so the test confirms
		// the delivery reached the server.
		until(() -> load(host, giftId).getResponders().get(0).replyStatus == 1);
	}
}
