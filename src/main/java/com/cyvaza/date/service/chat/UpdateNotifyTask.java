/*
 * Delivers one onUpdate event on its own thread for ChatEventDispatcher.notifyUpdate. It looks
 * listeners up under the first constructor argument, which notifyUpdate supplies from its json
 * parameter, then under "receive_all_message", all while holding the listenerMap lock.
 */
package com.cyvaza.date.service.chat;

import java.util.List;

class UpdateNotifyTask implements Runnable {
    final ChatEventDispatcher dispatcher;
    final String userName;
    final String nickName;
    final String content;

    UpdateNotifyTask(ChatEventDispatcher dispatcher, String uid, String friendId,
            String msg) {
        this.dispatcher = dispatcher;
        this.userName = uid;
        this.nickName = friendId;
        this.content = msg;
    }

    @Override
    public void run() {
        synchronized (dispatcher.listenerMap) {
            List<ChatListener> listeners = dispatcher.listenerMap
                    .get(userName);
            if (listeners != null) {
                for (ChatListener listener : listeners) {
                    // The three stored values go out in the order they came into the constructor.
                    listener.onUpdate(userName, nickName, content);
                }
            }

            // Runs after the key-specific listeners under the same lock, so the all-messages
            // listeners see each update after them.
            listeners = dispatcher.listenerMap.get("receive_all_message");
            if (listeners != null) {
                for (ChatListener listener : listeners) {
                    listener.onUpdate(userName, nickName, content);
                }
            }
        }
    }
}
