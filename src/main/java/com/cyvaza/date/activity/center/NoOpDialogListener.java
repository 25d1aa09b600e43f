/*
 * Dialog button handler with an empty body; the photo viewer it holds is never touched.
 */
package com.cyvaza.date.activity.center;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
	final PhotoShow activity;

	NoOpDialogListener(PhotoShow activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
