/*
 * Dialog button handler that logs the UserLikeBothDate statistics event against the activity's
 * context and then opens the activity's date release list.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.content.DialogInterface;

import com.date.R;
import com.cyvaza.date.service.statistics.StatisticsReporter;

class LikeBothDialogListener implements DialogInterface.OnClickListener {
	final OtherMain activity;
	LikeBothDialogListener(OtherMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		StatisticsReporter.report(
				activity.context,
				"UserLikeBothDate",
				activity.getString(R.string.UserLikeBothDate));
		activity.openDateReleaseList();
	}

}
