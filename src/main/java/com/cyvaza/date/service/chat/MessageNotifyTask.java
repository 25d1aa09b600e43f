/*
 * Delivers one onMessage event on the thread started by ChatEventDispatcher.notifyMessage. While
 * holding the dispatcher's listenerMap lock, it calls the listeners registered under the message's
 * recipient uid, then those under "receive_all_message". A listener in both lists hears the event
 * twice.
 */
package com.cyvaza.date.service.chat;

import java.util.List;

/**
 * 消息通知任务。
 */
class MessageNotifyTask implements Runnable {
    final ChatEventDispatcher dispatcher;
    final ChatManager message;
    final String status;

    /**
     * 构造函数。
     * 
     * @param aooItem
     *            对象。
     */
    MessageNotifyTask(ChatEventDispatcher aooItem,
            ChatManager manager, String str) {
        this.dispatcher = aooItem;
        this.message = manager;
        this.status = str;
    }

    @Override
    public void run() {
        synchronized (dispatcher.listenerMap) {
            // The key is the message's toUid, read when the task runs rather than when it was
            // created.
            String key = message
                    .getToUid();
            List<ChatListener> listeners = dispatcher.listenerMap
                    .get(key);

            if (listeners != null) {
                dispatcher.dispatchMessage(listeners, message, status);
            }

            listeners = dispatcher.listenerMap.get("receive_all_message");

            if (listeners != null) {
                dispatcher.dispatchMessage(listeners, message, status);
            }
        }

    }
}
