/*
 * Click handler that closes its dialog and then opens the Faq screen, using the OtherMain activity
 * as the context.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.center.set.Faq;

class FaqClickListener implements View.OnClickListener {
	final OtherMain activity;
	final Dialog dialog;
	
	FaqClickListener(OtherMain activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		//跳转到FAQ页面
		dialog.dismiss();
		
		// The explicit Intent names Faq directly, and the activity serves as the launching
		// context.
		Intent intent = new Intent(activity, Faq.class);
		activity.startActivity(intent);
	}
}
