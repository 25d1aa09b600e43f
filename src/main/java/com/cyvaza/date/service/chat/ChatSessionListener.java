package com.cyvaza.date.service.chat;

/**
 * A ChatListener whose message callback is named onSessionChanged.
 */
public interface ChatSessionListener extends ChatListener {
    public void onSessionChanged(ChatManager session, String action);

    public default void onMessage(ChatManager item, String uid) {
        onSessionChanged(item, uid);
    }
}
