/*
 * Socket callbacks: one per decoded protocol, one per connection-state change.
 */
package com.cyvaza.date.service.socket;

import com.cyvaza.date.service.socket.protocol.Protocol;

public interface ProtocolListener {
	void onProtocol(Protocol protocol);
	void showTypeOneTip(String state);
}
