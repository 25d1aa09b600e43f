/*
 * Selects the row whose index equals the size of the loaded page and places it 10 pixels below the
 * list's top edge.
 */
package com.cyvaza.date.activity.center.message;

import java.util.List;

class ScrollToBottomTask implements Runnable {
	final MessageListHandler handler;
	final List messages;

	ScrollToBottomTask(MessageListHandler h, List l) {
		this.handler = h;
		this.messages = l;
	}

	public void run() {
		this.handler.listContext.listView.setSelectionFromTop(
				messages.size(), 10);
	}
}
