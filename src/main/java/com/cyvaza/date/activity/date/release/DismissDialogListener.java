/*
 * A click listener that dismisses the dialog it was built with, whichever view was clicked.
 */
package com.cyvaza.date.activity.date.release;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final DateRelease release;
	final Dialog dialog;

	DismissDialogListener(DateRelease release, Dialog dialog) {
		super();
		this.release = release;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
