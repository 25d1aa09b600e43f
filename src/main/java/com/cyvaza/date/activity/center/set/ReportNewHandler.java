/*
 * Main-thread handler for ReportNew. It closes the waiting dialog for every message. Then -1 shows
 * the network-error toast, 11 passes the text to showTypeOneTip, and 10 dismisses the dialog if it
 * is showing and finishes the screen.
 */
package com.cyvaza.date.activity.center.set;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class ReportNewHandler extends Handler {

	final ReportNew reportNew;

	ReportNewHandler(ReportNew reportNew) {
		this.reportNew = reportNew;
	};

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		reportNew.dismissWaitingDialog();
		switch (msg.what) {
		case -1:
			reportNew.dismissWaitingDialog();
			ToastUtils.showWithIcon(reportNew.getApplication(),
					R.drawable.icon_tip_toast_net_error, reportNew
							.getApplication().getString(R.string.tip_toast_net_error));
			break;
		case 11:
			String message = msg.obj.toString();
			reportNew.showTypeOneTip(message);
			break;
		case 10:
			// The null and isShowing checks let message 10 arrive before the dialog exists or
			// after it has been closed.
			if (reportNew.dialog != null && reportNew.dialog.isShowing()) {
				reportNew.dialog.dismiss();
			}
			reportNew.finish();
			break;
		default:
			break;
		}
	}
}
