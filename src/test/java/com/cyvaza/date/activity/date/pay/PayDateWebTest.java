package com.cyvaza.date.activity.date.pay;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvaza.date.activity.date.gift.GiftSession;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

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
}
