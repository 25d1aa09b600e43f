/*
 * Receives loaded pages on the handler's thread, puts them in front of the shared message list and
 * positions the list view. Dialog 201 is dismissed for every message, whatever its what code.
 */
package com.cyvaza.date.activity.center.message;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.db.schema.MessageTable;
import com.cyvaza.date.utils.CommonUtils;

import java.util.List;

class MessageListHandler extends Handler {
	final MessageListContext listContext;
	
	MessageListHandler(MessageListContext h) {
		this.listContext = h;
	}
	
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		CommonUtils.dismissDialog(listContext, 201);
		switch (msg.what) {
		case 47: // 消息加载完成
			List<MessageTable> data = (List<MessageTable>) msg.obj;
			// An empty page only calls onRefreshComplete and leaves the list unchanged.
			if (data.size() <= 0) {
				listContext.listView.onRefreshComplete();
				break;
			}
			// Older pages go to the front. During a refresh the view is placed at the row just
			// after the new page; otherwise it jumps to the last row.
			listContext.messages.addAll(0, data);
			listContext.AddDayMessage(listContext.messages);
			if (listContext.loading) {
				listContext.listView.post(new ScrollToBottomTask(this, data));
			} else {
				listContext.listView.setSelection(listContext.messages.size() - 1);
			}
			listContext.listView.onRefreshComplete();
			break;
		}
	}
}
