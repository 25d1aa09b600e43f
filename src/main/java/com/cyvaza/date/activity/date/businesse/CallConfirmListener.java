/*
 * Dialog click handler that shows dialog 201 on BusinessesDetail, then asks its dateOrderManager
 * to confirm the order for dateDetail and targetUid, whichever button was pressed.
 */
package com.cyvaza.date.activity.date.businesse;

import android.content.DialogInterface;

class CallConfirmListener implements DialogInterface.OnClickListener {
	final BusinessesDetail detail;

	CallConfirmListener(BusinessesDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		detail.showDialog(201);
		detail.dateOrderManager.confirmOrder(detail.dateDetail, detail.targetUid);
	}
}
