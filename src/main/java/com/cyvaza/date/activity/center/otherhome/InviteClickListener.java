/*
 * Click handler for the invite action. It reports the UserInvite statistics event, closes its
 * dialog, and then has the activity open its date release list.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.app.Dialog;
import android.view.View;

import com.date.R;
import com.cyvaza.date.service.statistics.StatisticsReporter;

class InviteClickListener implements View.OnClickListener {
	final OtherMain activity;
	final Dialog dialog;
	InviteClickListener(OtherMain activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		StatisticsReporter
		.report(activity, "UserInvite", activity.getString(R.string.UserInvite));
		//隐藏当前对话框
		dialog.dismiss();
		activity.openDateReleaseList();
	}

}
