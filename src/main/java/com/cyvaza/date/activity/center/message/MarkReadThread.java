/*
 * A background thread that marks unread messages as read: type 0 uses the main unread ids, and any
 * other type uses the other unread ids.
 */
package com.cyvaza.date.activity.center.message;

class MarkReadThread extends Thread {
	final int type;
	final MessageListContext context;
	
	MarkReadThread(MessageListContext a, final int b) {
		
		this.context = a;
		this.type = b;
	}
		
	public void run() {
		super.run();
		if (this.type == 0) {
			// The ids are fetched, marked "1" through dataAccess and then cleared in the manager,
			// in that order.
			String s = this.context.messageManager.getUnreadIds();
			this.context.dataAccess.setMsgReaded(s, "1");
			this.context.messageManager.clearUnread();
		} else {
			String s = this.context.messageManager.getOtherUnreadIds();
			this.context.dataAccess.setMsgReaded(s, "1");
			this.context.messageManager.clearOtherUnread();
		}
	}
}
