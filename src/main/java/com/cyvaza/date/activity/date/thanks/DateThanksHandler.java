/*
 * Routes messages posted back to the DateThanks screen: what 11 carries a path string for
 * showTypeTwoTip, and -1 closes dialogs 201 and 205 and then shows a network-error toast.
 */
package com.cyvaza.date.activity.date.thanks;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class DateThanksHandler extends Handler {

	private DateThanks thanks;
	
	DateThanksHandler(DateThanks thanks) {
		
		this.thanks = thanks;
	}

	@Override
	public void handleMessage(Message msg) {

		switch(msg.what) {
		case 11:
			// msg.obj must be non-null for message 11, since toString is called on it directly.
			String path = msg.obj.toString();
			thanks.showTypeTwoTip(path);
			break;
		case -1:
            CommonUtils.dismissDialog(thanks, 201);
			CommonUtils.dismissDialog(thanks, 205);
			ToastUtils.showIconToast(thanks.context, R.drawable.icon_tip_toast_net_error, thanks.getString(R.string.tip_toast_net_error));
			break;
		}
	}
}
