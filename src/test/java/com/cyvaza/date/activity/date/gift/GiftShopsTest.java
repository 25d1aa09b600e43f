package com.cyvaza.date.activity.date.gift;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvaza.date.activity.date.ActiveItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GiftShopsTest {

	/** The gift list pages the gifts of the server; a row opens the gift's offer. */
	@Test
	public void giftListOpensAGift() {
		StubServer.ensureStarted().reset();
		login("13800000002");
		final GiftShops shops = Robolectric.buildActivity(GiftShops.class, new Intent()).setup().get();
		until(() -> shops.adapter.getItems().size() == 2);
		int row = 0;
		while (!"香水礼盒".equals(shops.adapter.getItems().get(row).activeName))
			row++;
		ActiveItem perfume = shops.adapter.getItems().get(row);

		// List positions are one ahead of the items (the list has a header row).
		shops.onItemClick(shops.listView, null, row + 1, 0);
		Intent offer = shadowOf(shops).getNextStartedActivity();
		assertEquals(GiftDetail.class.getName(), offer.getComponent().getClassName());
		assertEquals(perfume.activeId, offer.getStringExtra("activeId"));
	}
}
