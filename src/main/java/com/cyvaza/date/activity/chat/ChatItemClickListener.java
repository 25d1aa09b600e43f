/*
 * Handles a long press on a chat row by storing the pressed ChatItem and its position on the Chat
 * screen, then asking Chat to show dialog 234. The dialog's actions later work on that stored
 * selection.
 */
package com.cyvaza.date.activity.chat;

import android.view.View;

import com.cyvaza.date.chat.adapter.ChatListAdapter;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.utils.StringUtils;

class ChatItemClickListener implements ChatListAdapter.OnItemLongClickListener {
    final Chat chat;

    ChatItemClickListener(Chat c) {
        this.chat = c;
    }

    @Override
    public void onItemLongClick(int position, View v) {
        ChatItem chatItem = chat.chatAdapter.getChatItems().get(position);
        chat.selectedItem = chatItem;
        chat.selectedIndex = position;
        // Only items with upload progress 1 or 2 and an empty avatar URL are queued, and the clear
        // first leaves this position as the only entry.
        if ((chatItem.getUploadProgress() == 1 || chatItem.getUploadProgress() == 2) && StringUtils.isEmpty(chatItem.getAvatarUrl())) {
            chat.pendingIndexes.clear();
            chat.pendingIndexes.add(position);
        }
        // Status 1000 with progress 1 or 2 returns without a dialog, but the selection fields
        // above have already been updated.
        if (1000 == chatItem.getStatus()
                && (chatItem.getUploadProgress() == 1 || chatItem.getUploadProgress() == 2)) {
            // 不弹出任何对话框
            return;
        }
        chat.showDialog(234);
    }
}
