/*
 * Runnable that toggles the chat screen's more-function panel when run.
 */
package com.cyvaza.date.activity.chat;

class ChatLoadTask implements Runnable {
    final Chat chat;

    ChatLoadTask(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void run() {
        chat.toggleMoreFunction();
    }
}
