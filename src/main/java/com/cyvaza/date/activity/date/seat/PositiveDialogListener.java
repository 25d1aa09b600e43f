package com.cyvaza.date.activity.date.seat;

import android.content.DialogInterface;

class PositiveDialogListener implements DialogInterface.OnClickListener {

	final ConfirmPayment payment;

	PositiveDialogListener(ConfirmPayment payment) {
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirming hands control to unlockSeat on the payment screen.
		payment.unlockSeat();
	}

}
