/*
 * Pull-to-refresh hook: it sets loading first, so the handler keeps the current position instead
 * of jumping to the end, and then starts the background load.
 */
package com.cyvaza.date.activity.center.message;

import com.cyvaza.date.widget.MyListView;

class RefreshListener implements MyListView.OnRefreshListener {
	final MessageListContext context;
	
	RefreshListener(MessageListContext a) {
		this.context = a;
	}
	public void onRefresh() {
		context.loading = true;
		context.startBackgroundLoad();
	}
}
