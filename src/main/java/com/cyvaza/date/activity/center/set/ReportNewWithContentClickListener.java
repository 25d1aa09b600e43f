/*
 * Click handler that calls ReportNewWithContent.submitReport only when NetworkUtils.shouldSkip
 * returns false for the application context.
 */
package com.cyvaza.date.activity.center.set;

import android.view.View;

import com.cyvaza.date.utils.NetworkUtils;

class ReportNewWithContentClickListener implements View.OnClickListener {

	final ReportNewWithContent content;

	ReportNewWithContentClickListener(ReportNewWithContent content) {
		this.content = content;
	}

	@Override
	public void onClick(View v) {
		if (!NetworkUtils.shouldSkip(content.getApplication())) {
			content.submitReport();
		}
	}
}
