/*
 * Loads one page of messages for msgType and posts it to the handler with what code 47.
 */
package com.cyvaza.date.activity.center.message;

import android.os.Message;

import com.cyvaza.date.db.schema.MessageTable;

import java.util.List;

class LoadMessagesTask implements Runnable {

	final MessageListContext context;

	LoadMessagesTask(MessageListContext a) {
		this.context = a;
	}

	public void run() {
		// The offset is pageNo times pageSize, e.g. page 2 of 20 starts at row 40; pageNo then
		// advances, so the next run fetches the following page.
		List<MessageTable> tmp = context.messageManager.loadMessages(context.msgType, context.pageNo * context.pageSize, context.pageSize);
		context.pageNo++;
		Message msg = context.handler.obtainMessage();
		msg.what = 47;
		msg.obj = tmp;
		context.handler.sendMessage(msg);
	}

}
