package com.cyvaza.date.service.socket;

/**
 * The name a screen implements to hear the socket chat handler; it is a ProtocolListener.
 */
public interface SocketListener extends ProtocolListener {
}
