/*
 * Forwards a tap on the user's own image bubble to the adapter's item listener, with the ChatItem
 * captured at bind time.
 */
package com.cyvaza.date.chat.adapter;

import android.view.View;

import com.cyvaza.date.service.chat.ChatItem;

class SelfImageClickListener implements View.OnClickListener {
	final ChatListAdapter adapter;
	final ChatItem item;

	SelfImageClickListener(ChatListAdapter adapter, ChatItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		adapter.itemClickListener.onItemClick(item);
	}
}
