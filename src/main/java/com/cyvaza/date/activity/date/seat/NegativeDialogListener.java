package com.cyvaza.date.activity.date.seat;

import android.content.DialogInterface;

class NegativeDialogListener implements DialogInterface.OnClickListener {

	final ConfirmPayment payment;

	NegativeDialogListener(ConfirmPayment payment) {
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This button goes on to submitPay rather than unlocking.
		payment.submitPay();
	}

}
