/*
 * Applies seat-screen replies on the handler's thread and dismisses dialog 201 for every message.
 */
package com.cyvaza.date.activity.date.seat;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.utils.CommonUtils;

class MovieSeatHandler extends Handler {

	final SelectMovieSeat seat;

	MovieSeatHandler(SelectMovieSeat seat) {
		this.seat = seat;
	}

	@Override
	public void handleMessage(Message msg) {
		CommonUtils.dismissDialog(seat, 201);
		String[][] seats;
		switch (msg.what) {
		// Code 11 also closes dialog 230 and hands the reply text to updateUI.
		case 11:
			CommonUtils.dismissDialog(seat, 230);
			seat.hallName = msg.obj.toString();
			seat.updateUI(seat.hallName);
			break;
		// Code 51 parses the reply into a seat grid. On a non-null grid, the seat view takes the
		// grid, records its current height and redraws; a null grid changes nothing.
		case 51:
			seat.hallName = msg.obj.toString();
			seats = seat.parseSeat(seat.hallName);
			if (seats != null) {
				seat.seatView.setSeats(seats);
				seat.seatView.viewHeight = seat.seatView.getHeight();
				seat.seatView.invalidate();
			}
			break;
		}

	}
}
