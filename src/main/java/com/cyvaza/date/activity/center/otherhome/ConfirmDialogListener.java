/*
 * Dialog button handler that confirms the date through the activity's dateManager, using its
 * dateId and targetUid, and does nothing when dateManager is null.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final OtherMain activity;
	ConfirmDialogListener(OtherMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.dateManager != null) {
			activity.dateManager.confirmDate(activity.dateId, activity.targetUid);
		}
	}

}
