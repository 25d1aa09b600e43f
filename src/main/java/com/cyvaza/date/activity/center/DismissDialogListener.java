/*
 * Closes the dialog it was built with when its view is clicked, leaving the activity's state
 * untouched.
 */
package com.cyvaza.date.activity.center;

import android.app.Dialog;
import android.view.View;

/**
 * 点击把不感兴趣确情框消除
 * 
 *
 */
class DismissDialogListener implements View.OnClickListener {
	final Dialog dialog;
	final PersonDynamicDetailActivity activity;

	DismissDialogListener(PersonDynamicDetailActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
