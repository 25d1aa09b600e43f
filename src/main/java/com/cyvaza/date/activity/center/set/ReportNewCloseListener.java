/*
 * Click listener that finishes the ReportNew activity directly.
 */
package com.cyvaza.date.activity.center.set;

import android.view.View;

class ReportNewCloseListener implements View.OnClickListener {

	final ReportNew reportNew;

	ReportNewCloseListener(ReportNew reportNew) {
		this.reportNew = reportNew;
	}

	@Override
	public void onClick(View v) {
		reportNew.finish();
	}
}
