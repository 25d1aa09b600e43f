/*
 * On message -1, which the fragment posts when a connection-error event arrives, closes the
 * loading dialog, flags a server error and stops the list's loading indicators. Other message
 * codes are ignored.
 */
package com.cyvaza.date.activity.date.home;

import android.os.Handler;
import android.os.Message;

class ConnectionErrorHandler extends Handler {

	final DateListFragment fragment;

	ConnectionErrorHandler(DateListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case -1:
			fragment.dismissLoadingDialog();
			fragment.serverError = true;
			fragment.finishLoading();
			break;
		}
	}
}
