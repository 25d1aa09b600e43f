/*
 * A dialog button listener that finishes the DateRelease activity, whichever button it is attached
 * to.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
	final DateRelease release;

	FinishDialogListener(DateRelease release) {
		super();
		this.release = release;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		release.finish();

	}
}
