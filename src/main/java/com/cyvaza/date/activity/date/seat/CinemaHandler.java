/*
 * On message code -1, marks the cinema screen as loading, finishes its load, shows the list's
 * network-error state and refreshes its load-more footer.
 */
package com.cyvaza.date.activity.date.seat;

import android.os.Handler;
import android.os.Message;

class CinemaHandler extends Handler {

	final SelectCinema cinema;

	CinemaHandler(SelectCinema cinema) {
		this.cinema = cinema;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case -1:
				cinema.loading = true;
				cinema.onLoadFinished();
				cinema.listView.netError();
				cinema.updateLoadMore();
				break;
		}
	}
}
