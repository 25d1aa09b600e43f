/*
 * Drives the hot (commendation) page and the ad web page against the stub server and checks which
 * screens they open. Each test starts after a server reset and a login. `until` repeats a check
 * until it holds, since loads and logging finish asynchronously. `started()` yields the intent
 * most recently launched, so each click is checked before the next one.
 */
package com.cyvaza.date.activity.commendation;

import static com.cyvaza.date.activity.center.CenterSession.started;
import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.activity.center.CenterSession;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.activity.login.Login;
import com.cyvaza.date.activity.register.Register;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommendationTest {

	@Before
	public void server() {
		// Resetting before every test clears records such as the click logs, so an earlier test's
		// records cannot satisfy the wait in the hot-page test.
		StubServer.ensureStarted().reset();
		login("13800000001");
	}

	/** The hot page as a child of the main tabs: a cell opens its target, the publish cell the list, the popup login/register. */
	@Test
	public void hotPageOpensCellsAndItsEntries() {
		MainTab tab = CenterSession.mainTab();
		final Commendation hot = (Commendation) tab.getLocalActivityManager()
				.startActivity("hot", new Intent(tab, Commendation.class)).getContext();
		// The cell gets its tag only after the hot data has loaded, so reading the item earlier
		// would give null.
		until(() -> hot.findViewById(R.id.img_0).getTag() != null);
		View cell = hot.findViewById(R.id.img_0);
		CommendationItem item = (CommendationItem) cell.getTag();
		cell.performClick();
		// The extra checked depends on the item's type: a "meeting" target must arrive as "mid",
		// any other type as "g_id".
		assertEquals(item.targetId, started().getStringExtra("meeting".equals(item.targetType) ? "mid" : "g_id"));
		// The ad click is logged to the server asynchronously, so this waits for a "logs" record
		// whose adClick equals the clicked item's ad id.
		until(() -> CenterSession.serverRecords("logs").stream().anyMatch(l -> item.adId.equals(((java.util.Map<?, ?>) l).get("adClick"))));
		hot.findViewById(R.id.img_layout_2).performClick();
		assertEquals(DateReleaseList.class.getName(), started().getComponent().getClassName());
		// The login and register buttons are reached through the page's popup window content, not
		// through the activity's own views.
		hot.popupWindow.getContentView().findViewById(R.id.button_login).performClick();
		assertEquals(Login.class.getName(), started().getComponent().getClassName());
		hot.popupWindow.getContentView().findViewById(R.id.button_register).performClick();
		assertEquals(Register.class.getName(), started().getComponent().getClassName());
	}

	/** An ad page loads with the user's hash and follows the app links it watches. */
	@Test
	public void adPageAddsHashAndFollowsAppLinks() {
		AdWeb web = Robolectric.buildActivity(AdWeb.class,
				new Intent().putExtra("url", StubServer.ensureStarted().base() + "/datepage/rechargeview?a=1")).setup().get();
		ShadowWebView page = shadowOf(web.webView);
		// The pattern requires the hash to follow the existing query with "&", to be non-empty and
		// to be the last parameter, e.g. "...rechargeview?a=1&hash=xyz".
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches(".*\\?a=1&hash=[^&]+"));
		// An outside site's page gets no hash.
		AdWeb outside = Robolectric.buildActivity(AdWeb.class, new Intent().putExtra("url", "http://example.com/sale?a=1")).setup().get();
		// A URL on an outside host is loaded exactly as given, with its query untouched.
		assertEquals("http://example.com/sale?a=1", shadowOf(outside.webView).getLastLoadedUrl());
		// Calling the client directly stands in for a link tapped in the page; the appjump
		// "active" action must open the offer detail with activeId 301 from the query.
		page.getWebViewClient().shouldOverrideUrlLoading(web.webView,
				"http://127.0.0.1/datepage/appjump.do?action=active&activeId=301&storeId=501&type=MeetingOrder");
		Intent next = started();
		assertEquals(BusinessesDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("301", next.getStringExtra("activeId"));
		// The pay result link must be followed before Back, because Back is what returns the
		// result, and the result must carry paySuc true once suc=1 was seen.
		page.getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://127.0.0.1/datepage/appjump.do?action=czzf&suc=1");
		web.findViewById(R.id.button_back).performClick();
		assertTrue(shadowOf(web).getResultIntent().getBooleanExtra("paySuc", false));
	}
}
