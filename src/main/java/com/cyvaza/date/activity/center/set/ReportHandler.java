/*
 * Handles Report's request results on the main thread. The waiting dialog is dismissed for every
 * message. Then -1 shows the network-error toast and 11 passes the message text to showTypeOneTip.
 */
package com.cyvaza.date.activity.center.set;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class ReportHandler extends Handler {

	final Report report;

	ReportHandler(Report report) {
		this.report = report;
	};

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		report.dismissWaitingDialog();
		switch (msg.what) {
		case -1:
			report.dismissWaitingDialog();
			ToastUtils.showWithIcon(report.context, R.drawable.icon_tip_toast_net_error,
					report.context.getString(R.string.tip_toast_net_error));
			break;
		case 11:
			String message = msg.obj.toString();
			report.showTypeOneTip(message);
			break;
		default:
			break;
		}
	}
}
