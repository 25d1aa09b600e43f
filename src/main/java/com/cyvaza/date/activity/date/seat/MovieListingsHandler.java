/*
 * Dismisses dialog 201 for every message, then on code 74 passes the message's string payload to
 * the listings screen to rebuild its groups.
 */
package com.cyvaza.date.activity.date.seat;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.utils.CommonUtils;

class MovieListingsHandler extends Handler {

	final SelectMovieListings listings;

	MovieListingsHandler(SelectMovieListings listings) {
		this.listings = listings;
	}

	@Override
	public void handleMessage(Message msg) {
		CommonUtils.dismissDialog(listings, 201);
		switch (msg.what) {
		case 74:
			String data = (String) msg.obj;
			listings.updateGroups(data);
			break;
		}
	}
}
