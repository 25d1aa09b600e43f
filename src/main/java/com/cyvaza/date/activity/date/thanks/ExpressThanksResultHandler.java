/*
 * Main-thread handler for ExpressThanksResult, and every message first dismisses dialog 201.
 * Message 11 delivers a ThanksRequest to display. Message 50 closes with 3003 once a file path is
 * known. Message -1 toasts a network error and closes the screen only if no photo was loaded yet.
 */
package com.cyvaza.date.activity.date.thanks;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class ExpressThanksResultHandler extends Handler {
	
	private ExpressThanksResult result;
	
	ExpressThanksResultHandler(ExpressThanksResult result) {
		
		this.result = result;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		super.handleMessage(msg);
		
		CommonUtils.dismissDialog(result, 201);
		
		switch(msg.what) {
		case 50:
			if (null != result.filePath) {
				result.setResult(3003);
				result.finish();
			}
			break;
		case 11:
			result.currentThanks = (ThanksRequest)msg.obj;
			result.showThankResult(result.currentThanks);
			break;
		case -1:
			ToastUtils.showIconToast(result.appContext, R.drawable.icon_tip_toast_net_error, result.getString(R.string.tip_toast_net_error));
			if (null == result.photoBitmap) {
				result.finish();
			}
			break;
		}
	}
}
