/*
 * Marker interface with no methods, implemented by ChatManager.
 */
package com.cyvaza.date.service.chat;

public interface ChatMessageListener {
}
