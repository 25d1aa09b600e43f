package com.cyvaza.date.service.chat;

/**
 * The type the chat screen holds the chat event dispatcher under; ChatEventDispatcher implements
 * it.
 */
public interface EventDispatcher {
    public boolean addListener(String key, ChatListener listener);

    public boolean removeListener(ChatListener listener, String key);
}
