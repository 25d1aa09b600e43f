/*
 * On confirmation shows progress dialog 216 and starts payment through ConfirmPayment's
 * orderService. It calls pay with movieId and "0" when fromDateDetail is set, and otherwise calls
 * payOrder with orderId.
 */
package com.cyvaza.date.activity.date.seat;

import android.content.DialogInterface;

class PaymentConfirmListener implements DialogInterface.OnClickListener {

	final ConfirmPayment payment;

	PaymentConfirmListener(ConfirmPayment payment) {
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		payment.showDialog(216);
		if (payment.fromDateDetail) {
			payment.orderService.pay(payment.movieId, "0");
		} else {
			payment.orderService.payOrder(payment.orderId);
		}
	}

}
