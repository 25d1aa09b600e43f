/*
 * Handles list screen messages: 99999 shows a waiting dialog and refreshes, and -1 closes the
 * dialog, stops load-more and turns pull-to-load off.
 */
package com.cyvaza.date.activity.center;

import android.os.Handler;
import android.os.Message;

/**
 * 个人动态列表handler
 * 
 *
 */
class PersonDynamicListHandler extends Handler {
	final PersonDynamicListActivity activity;

	PersonDynamicListHandler(PersonDynamicListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 99999:
			this.activity.showWaitingDialog(this.activity);
			this.activity.onRefresh();
			break;
		case -1:
			this.activity.dismissWaitingDialog();
			this.activity.listView.stopLoadMore();
			// With pull-to-load off after an error, no further page is asked for until it is
			// enabled again.
			this.activity.listView.setPullLoadEnable(Boolean.valueOf(false));
			break;
		}
	}
}
