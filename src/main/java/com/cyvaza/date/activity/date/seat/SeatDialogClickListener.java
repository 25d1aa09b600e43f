/*
 * Whichever dialog button is pressed, shows progress dialog 230 and then asks the seat's locker to
 * lock the seat.
 */
package com.cyvaza.date.activity.date.seat;

import android.content.DialogInterface;

class SeatDialogClickListener implements android.content.DialogInterface.OnClickListener {

	final SelectMovieSeat seat;

	SeatDialogClickListener(SelectMovieSeat seat) {
		this.seat = seat;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		seat.showDialog(230);
		seat.seatLocker.lockSeat();
	}
}
