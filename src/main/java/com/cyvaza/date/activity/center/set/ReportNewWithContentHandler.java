/*
 * Main-thread handler for ReportNewWithContent. It closes the waiting dialog for every message.
 * Then -1 shows the network-error toast, 11 passes the text to showTypeOneTip, and 10 dismisses
 * the dialog if it is showing and finishes the screen.
 */
package com.cyvaza.date.activity.center.set;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class ReportNewWithContentHandler extends Handler {

	final ReportNewWithContent content;

	ReportNewWithContentHandler(ReportNewWithContent content) {
		this.content = content;
	};

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		content.dismissWaitingDialog();
		switch (msg.what) {
		case -1:
			content.dismissWaitingDialog();
			ToastUtils.showWithIcon(content.getApplication(),
					R.drawable.icon_tip_toast_net_error, content
							.getApplication().getString(R.string.tip_toast_net_error));
			break;
		case 11:
			String message = msg.obj.toString();
			content.showTypeOneTip(message);
			break;
		case 10:
			// The null and isShowing checks keep message 10 harmless when the dialog was never
			// created or is already closed.
			if (content.dialog != null && content.dialog.isShowing()) {
				content.dialog.dismiss();
			}
			content.finish();
			break;
		default:
			break;
		}
	}
}
