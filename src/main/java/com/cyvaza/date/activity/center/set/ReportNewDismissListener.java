/*
 * When ReportNew's dialog is dismissed, this removes any queued message 10 before finishing the
 * activity. A pending 10 therefore cannot dismiss and finish a second time.
 */
package com.cyvaza.date.activity.center.set;

import android.content.DialogInterface;

class ReportNewDismissListener implements DialogInterface.OnDismissListener {

	final ReportNew reportNew;

	ReportNewDismissListener(ReportNew reportNew) {
		this.reportNew = reportNew;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (reportNew.handler
				.hasMessages(10)) {
			reportNew.handler
					.removeMessages(10);
		}
		reportNew.finish();
	}
}
