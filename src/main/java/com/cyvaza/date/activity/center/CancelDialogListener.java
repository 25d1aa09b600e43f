/*
 * Dialog button handler that asks the photo viewer to delete its photo whenever it is pressed,
 * whichever button was used.
 */
package com.cyvaza.date.activity.center;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final PhotoShow activity;

	CancelDialogListener(PhotoShow activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.deletePhoto();
	}
}
