/*
 * When run, asks the shared socket manager, obtained through the chat activity, to sync.
 */
package com.cyvaza.date.activity.chat;

import com.cyvaza.date.service.ServiceManager;

class SyncTask implements Runnable {
    final Chat chat;

    SyncTask(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void run() {
        ServiceManager.getInstance(chat.activity).getSocketManager().sync();
    }
}
