/*
 * Retry handler for a dialog button: it shows progress dialog 201, then sends the date request
 * again, and GiftDetailHandler closes that dialog when any reply message arrives.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

class GiftDetailRetryListener implements DialogInterface.OnClickListener {
	final GiftDetail giftDetail;

	GiftDetailRetryListener(GiftDetail gd) {
		super();
		this.giftDetail = gd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.giftDetail.showDialog(201);
		this.giftDetail.requestDate();
	}
}
