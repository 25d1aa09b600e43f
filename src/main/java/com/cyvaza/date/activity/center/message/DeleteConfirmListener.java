/*
 * For dialog button index 0, deletes the message at pendingCount from storage by its id, removes
 * the same index from the adapter's list and refreshes the list; other indices do nothing.
 */
package com.cyvaza.date.activity.center.message;

import android.content.DialogInterface;

import com.cyvaza.date.db.schema.MessageTable;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final MessageListContext context;
	
	DeleteConfirmListener(MessageListContext c) {
		this.context = c;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		two_level_switch: switch (which) {
		case 0:
			MessageTable selectedMessage = context.messages.get(context.pendingCount);
			context.messageManager.deleteMessage(selectedMessage.getMsgId());
			context.adapter.getMessages().remove(context.pendingCount);
			context.adapter.notifyDataSetChanged();
			break two_level_switch;
		}
		
	}
}
