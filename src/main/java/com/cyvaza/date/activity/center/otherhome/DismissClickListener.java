/*
 * Click handler whose only action is to dismiss the dialog passed in at construction.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final OtherMain activity;
	final Dialog dialog;
	DismissClickListener(OtherMain activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
