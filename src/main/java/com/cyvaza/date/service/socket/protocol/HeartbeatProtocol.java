/*
 * Constant heartbeat message: command "1", function "heartbeat", one-byte body "b"; incoming data
 * ignored.
 */
package com.cyvaza.date.service.socket.protocol;

public class HeartbeatProtocol implements Protocol {

	@Override
	public String getCmd() {
		return "1";
	}

	@Override
	public byte[] getContentData() {
		return "b".getBytes();
	}

	@Override
	public String getFunction() {
		return "heartbeat";
	}

	@Override
	public void parseBinary(byte[] data) {

	}

}
