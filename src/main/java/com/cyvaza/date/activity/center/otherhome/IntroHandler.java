/*
 * Handler for OwnerIntroFragment. Every message first dismisses the fragment's loading dialog;
 * message code 11 carries a UserInfo that is bound into the fragment's views, and other codes are
 * ignored.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.service.account.UserInfo;

class IntroHandler extends Handler {
	final OwnerIntroFragment owner;
	IntroHandler(OwnerIntroFragment owner) {
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		owner.dismissLoadingDialog();
		switch (msg.what) {
		case 11:
			UserInfo info = (UserInfo)msg.obj;
			owner.bindOwnerInfo(info);
			break;
		default:
			break;
		}
	}
}
