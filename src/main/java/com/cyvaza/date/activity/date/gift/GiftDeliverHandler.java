/*
 * Closes progress dialog 201 on the deliver-detail screen when a message with code -1 or 11
 * arrives, and ignores every other code, keeping the screen reference it was built with.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.utils.CommonUtils;

class GiftDeliverHandler extends Handler {
	final GiftDeliverDetail deliverDetail;

	GiftDeliverHandler(GiftDeliverDetail labourDetail) {
		super();
		this.deliverDetail = labourDetail;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case -1:
			CommonUtils.dismissDialog(deliverDetail, 201);
			break;
		case 11:
			CommonUtils.dismissDialog(deliverDetail, 201);
			break;
		}
	}
}
