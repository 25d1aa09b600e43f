/*
 * Checks the distances shown for an offer and its branches, and that picking a branch returns its
 * store id. The branch list is built from the very intent the offer page launched, so its extras
 * match a real launch. The result code and store id checked here are the same ones
 * `BusinessesDetailTest` feeds back to the offer page.
 */
package com.cyvaza.date.activity.date.businesse;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/**
	 * The offer and its branches show their distance from the user in km (5.6 km from the default
	 * fix in central Beijing); picking the second branch returns its store id to the offer.
	 */
	@Test
	public void branchesShowTheirDistanceInKmAndPickingOneReturnsIt() {
		login("13800000002");
		// Reuses the offer loader from BusinessesDetailTest, so the page is fully loaded before
		// the distance is read.
		BusinessesDetail detail = BusinessesDetailTest.open("301", "202");
		// The offer page shows one decimal plus "km", while the list rows below show two decimals
		// without a unit, e.g. "5.63".
		assertEquals("5.6km", ((TextView) detail.findViewById(R.id.text_distance)).getText().toString());
		detail.findViewById(R.id.tv_branch).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(StoreList.class.getName(), intent.getComponent().getClassName());

		StoreList stores = Robolectric.buildActivity(StoreList.class, intent).setup().get();
		// The store count text is the formatted string resource filled with 2, matching the
		// offer's two branches.
		assertEquals(String.format(stores.getString(R.string.date_store_count), 2),
				((TextView) stores.findViewById(R.id.text_store_count)).getText().toString());
		ListView list = (ListView) stores.findViewById(R.id.date_store_list);
		// Rows 1 and 2 hold the two branches; each row view is built fresh through getView to read
		// its distance.
		assertEquals("5.63", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_distance)).getText().toString());
		assertEquals("5.37", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text_distance)).getText().toString());
		// Picking row 2 must set result 3009 with store "402" and finish the list, which is the
		// result the offer page expects.
		list.performItemClick(null, 2, 0);
		assertEquals(3009, shadowOf(stores).getResultCode());
		assertEquals("402", shadowOf(stores).getResultIntent().getStringExtra("storeId"));
		assertTrue(stores.isFinishing());
	}
}
