/*
 * Long-press hook: it stores the pressed position in pendingCount, where DeleteConfirmListener
 * reads it, and then opens dialog 234.
 */
package com.cyvaza.date.activity.center.message;

import android.view.View;

class ShowDeleteDialogListener implements SystemMessageAdapter.ItemLongClickListener {
	final MessageListContext context;
	
	ShowDeleteDialogListener(MessageListContext a) {
		this.context = a;
	}
	public void onItemLongClick(int position, View view) {
		context.pendingCount = position;
		context.showDialog(234);
	}
}
