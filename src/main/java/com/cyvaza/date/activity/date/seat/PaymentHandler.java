/*
 * Routes order-service replies on the payment screen. Every message first dismisses dialog 216.
 * Code 11 goes to parseCreateResult and 21 to parsePayResult. Code 52 also dismisses dialog 233
 * before calling parseUnlockResult, and other codes are ignored.
 */
package com.cyvaza.date.activity.date.seat;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.utils.CommonUtils;

class PaymentHandler extends Handler {

	final ConfirmPayment payment;

	PaymentHandler(ConfirmPayment payment) {
		this.payment = payment;
	}

	@Override
	public void handleMessage(Message msg) {
		CommonUtils.dismissDialog(payment, 216);
		switch (msg.what) {
		case 11:
			String response = msg.obj.toString();
			payment.parseCreateResult(response);
			break;
		case 21:
			String request = msg.obj.toString();
			payment.parsePayResult(request);
			break;
		case 52:
			CommonUtils.dismissDialog(payment, 233);
			response = msg.obj.toString();
			payment.parseUnlockResult(response);
			break;
		}
		
	}

}
