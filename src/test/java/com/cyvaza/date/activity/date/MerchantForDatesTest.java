/*
 * Checks that the list of dates published on an offer loads from the stub server and that tapping
 * a row opens that date's detail. The expected date id is taken from the same search endpoint the
 * screen relies on.
 */
package com.cyvaza.date.activity.date;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cyvaza.date.activity.date.release.DateDetail;
import com.date.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MerchantForDatesTest {

	/** The dates published on the steak offer; a row opens the date. */
	@Test
	public void merchantDatesOpenTheirDetail() throws Exception {
		StubServer.ensureStarted().reset();
		login("13800000001");
		// The first entry of the server's detail list gives the date id the first list row should
		// pass on.
		String mid = com.cyvaza.date.activity.center.CenterSession.call("search_searchmerchantpublishactives?active_id=301")
				.getJSONObject("data").getJSONArray("detail").getJSONObject(0).getString("dateId");
		MerchantForDates dates = Robolectric.buildActivity(MerchantForDates.class, new Intent().putExtra("activeId", "301")
				.putExtra("showType", "1").putExtra("location", "116.45,39.93")).setup().get();
		final ListView list = (ListView) dates.findViewById(R.id.date_list);
		// Waits until the adapter has more rows than its headers and footers combined, i.e. at
		// least one date row has arrived.
		until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Position 1 is taken as the first date row, matching index 0 of the server list read
		// above.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(dates).getNextStartedActivity();
		assertEquals(DateDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(mid, next.getStringExtra("mid"));
	}
}
