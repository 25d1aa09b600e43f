/*
 * Dialog click handler that closes the payment screen by calling finish on its ConfirmPayment,
 * whichever button fired it.
 */
package com.cyvaza.date.activity.date.seat;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final ConfirmPayment payment;

	ExitDialogListener(ConfirmPayment payment) {
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		payment.finish();
	}

}
