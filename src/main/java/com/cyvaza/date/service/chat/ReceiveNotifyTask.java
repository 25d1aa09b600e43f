/*
 * Delivers one onReceive event on its own thread for ChatEventDispatcher.notifyReceive. It looks
 * listeners up under the first constructor argument, which notifyReceive supplies from its json
 * parameter, then under "receive_all_message", all while holding the listenerMap lock.
 */
package com.cyvaza.date.service.chat;

import java.util.List;

class ReceiveNotifyTask implements Runnable {
    final ChatEventDispatcher dispatcher;
    final String peerId;
    final String txt;
    final String msgType;

    ReceiveNotifyTask(ChatEventDispatcher dispatcher, String uid, String friendId, String msg) {
        this.dispatcher = dispatcher;
        this.peerId = uid;
        this.txt = friendId;
        this.msgType = msg;
    }

    @Override
    public void run() {
        synchronized (dispatcher.listenerMap) {
            List<ChatListener> listeners = dispatcher.listenerMap.get(peerId);
            if (listeners != null) {
                for (ChatListener listener : listeners) {
                    // The three stored values go out in the order they came into the constructor.
                    listener.onReceive(peerId, txt, msgType);
                }
            }
            listeners = dispatcher.listenerMap.get("receive_all_message");
            if (listeners != null) {
                for (ChatListener listener : listeners) {
                    listener.onReceive(peerId, txt, msgType);
                }
            }
        }
    }
}
