/*
 * Main-thread handler for Feedback's request results. Message 11 passes its text to
 * showTypeOneTip, -1 shows the network-error toast, and any other code is ignored.
 */
package com.cyvaza.date.activity.center.set;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class FeedbackHandler extends Handler {

	final Feedback feedback;

	FeedbackHandler(Feedback feedback) {
		this.feedback = feedback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Runs before the switch, so dialog 205 closes for every message, including unknown codes.
		CommonUtils.dismissDialog(feedback, 205);
		switch (msg.what) {
		case 11:
			String message = msg.obj.toString();
			feedback.showTypeOneTip(message);
			break;

		case -1:
			ToastUtils.showWithIcon(feedback.context, R.drawable.icon_tip_toast_net_error,
					feedback.getString(R.string.tip_toast_net_error));
			break;

		default:
			break;
		}
	}
}
