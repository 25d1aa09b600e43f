/*
 * Dialog click handler whose onClick body is empty, so a click on its button runs no action of its
 * own.
 */
package com.cyvaza.date.activity.date.seat;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
	
	final ConfirmPayment payment;
	
	EmptyDialogListener(ConfirmPayment payment) {
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
