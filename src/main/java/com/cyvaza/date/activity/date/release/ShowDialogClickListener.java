/*
 * A dialog button listener that shows dialog 205 on the release screen, then asks dateUploader to
 * pay the member order stored in orderId.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class ShowDialogClickListener implements DialogInterface.OnClickListener {
	final DateRelease release;

	ShowDialogClickListener(DateRelease release) {
		super();
		this.release = release;
	}

	@Override
	public void onClick(DialogInterface d, int w) {
		release.showDialog(205);

		release.dateUploader.payMemberOrder(release.orderId);

	}
}
