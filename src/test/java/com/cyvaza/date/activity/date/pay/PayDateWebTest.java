package com.cyvaza.date.activity.date.pay;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.date.activity.center.CenterSession;
import com.cyvaza.date.activity.center.OwnerMain;
import com.cyvaza.date.activity.date.gift.GiftSession;
import com.cyvaza.date.service.ServiceManager;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayDateWebTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
		login("13800000002");
	}

	/**
	 * The order's pay page comes from the stub server; paying through the page's Alipay bridge
	 * answers unpaid, so the page stays and the failure is shown; leaving reports paySuc false.
	 */
	@Test
	public void orderStaysUnpaid() throws Exception {
		final PayDateWeb pay = Robolectric.buildActivity(PayDateWeb.class,
				new Intent().putExtra("orderId", "77")).setup().get();
		ShadowWebView web = shadowOf(pay.payWebView);
		String page = web.getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://127.0.0.1:18090/datepage/rechargeview?hash="));
		assertTrue(page, page.contains("&orderId=77&client=android"));

		PayDateWeb.Pay bridge = (PayDateWeb.Pay) web.getJavascriptInterface("sdkpay");
		assertTrue(bridge.check_AliSDK());
		bridge.onClick_pay("partner=1&out_trade_no=77", 1, "http%3A%2F%2F127.0.0.1%3A18090%2Fdatepage%2Fappjump.do%3Faction%3Dczzf%26suc%3D1");
		until(() -> pay.getString(R.string.zhifushibai).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(page, web.getLastLoadedUrl());
		// An outside site opens in the browser, not beside the payment bridge.
		web.getWebViewClient().shouldOverrideUrlLoading(pay.payWebView, "http://example.com/pay");
		assertEquals(page, web.getLastLoadedUrl());
		assertEquals("http://example.com/pay", shadowOf(pay).getNextStartedActivity().getDataString());

		web.getWebViewClient().shouldOverrideUrlLoading(pay.payWebView,
				"http://127.0.0.1:18090/datepage/appjump.do?action=czzf&suc=0");
		assertTrue(pay.isFinishing());
		assertEquals(1001, shadowOf(pay).getResultCode());
		assertFalse(shadowOf(pay).getResultIntent().getBooleanExtra("paySuc", true));
	}

	/** The order's state comes from other_showorderstatus: an order of the server stays unpaid. */
	@Test
	public void payResultShowsTheOrderUnpaid() throws Exception {
		// The perfume box costs 399: giving it leaves an order to pay.
		String orderId = GiftSession.giftReply(Robolectric.buildActivity(Activity.class).create().get(), "307", null)
				.getString("m_oid");
		final PayResult result = Robolectric.buildActivity(PayResult.class,
				new Intent().putExtra("orderId", orderId)).setup().get();
		final TextView state = (TextView) result.findViewById(R.id.text_pay_result);
		until(() -> result.getString(R.string.pay_result_fail).equals(state.getText().toString()));
		assertEquals(orderId, ((TextView) result.findViewById(R.id.text_order_num)).getText().toString());

		result.findViewById(R.id.button_right).performClick();
		assertEquals(1001, shadowOf(result).getResultCode());
		assertEquals(orderId, shadowOf(result).getResultIntent().getStringExtra("orderId"));
	}

	/** The account page, opened from the Me tab's account button as a user does. */
	static PayDateWeb accountPage() {
		OwnerMain me = CenterSession.openMe();
		me.findViewById(R.id.btn_my_account).performClick();
		return Robolectric.buildActivity(PayDateWeb.class, CenterSession.started()).setup().get();
	}

	/** A user of type 0 (an int) gets the withdraw button on the account page while it is on its first page. */
	@Test
	public void accountPageOffersWithdrawalToUserOfType0() {
		PayDateWeb account = accountPage();
		ShadowWebView web = shadowOf(account.payWebView);
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("/datepage/myaccount?hash="));
		assertEquals(View.VISIBLE, account.finishButton.getVisibility());
		assertEquals(account.getString(R.string.pay_retrieve_money), account.finishButton.getText().toString());

		// The button stays only on the account page itself: a link inside it hides it, back shows it again.
		web.pushEntryToHistory(web.getLastLoadedUrl());
		web.getWebViewClient().shouldOverrideUrlLoading(account.payWebView, "http://127.0.0.1:18090/datepage/appjump.do?action=list");
		web.pushEntryToHistory(web.getLastLoadedUrl());
		web.getWebViewClient().onPageFinished(account.payWebView, web.getLastLoadedUrl());
		assertEquals(View.GONE, account.finishButton.getVisibility());
		account.onBackPressed();
		web.getWebViewClient().onPageFinished(account.payWebView, account.payWebView.getOriginalUrl());
		assertEquals(View.VISIBLE, account.finishButton.getVisibility());
	}

	/**
	 * The withdraw button opens the server's withdrawal page for this user; its form, posted as the
	 * page's WebView posts it, records a request up to the balance and refuses more.
	 */
	@Test
	public void withdrawalRecordsUpToTheBalanceAndRefusesMore() throws Exception {
		StubServer.ensureStarted().user("10002").put("balance", "50"); // earned before
		PayDateWeb account = accountPage();
		account.finishButton.performClick();
		RetrieveMoney withdraw = Robolectric.buildActivity(RetrieveMoney.class, shadowOf(account).getNextStartedActivity()).setup().get();
		String hash = ServiceManager.getInstance(withdraw).getAccountManager().getCurrentUser().hash;
		String page = shadowOf(withdraw.pageView).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18090/datepage/withdraw?hash=" + hash + "&client=android", page);
		String form = fetch(page, null);
		assertTrue(form, form.contains("余额: 50") && form.contains("action=\"withdraw\" method=\"post\""));

		String action = "http://127.0.0.1:18090/datepage/withdraw";
		assertTrue(fetch(action, "hash=" + hash + "&amount=80&account=jie%40example.com").contains("余额: 50"));
		assertTrue(fetch(action, "hash=" + hash + "&amount=30&account=jie%40example.com").contains("余额: 20"));
		assertEquals(1, CenterSession.serverRecords("logs").stream().filter(l -> "10002".equals(((java.util.Map<?, ?>) l).get("withdraw"))
				&& "30".equals(((java.util.Map<?, ?>) l).get("amount"))).count());
		assertEquals("20", StubServer.ensureStarted().user("10002").getString("balance"));
	}

	/** A page of the stub server, fetched (form null) or posted as a WebView does. */
	static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
