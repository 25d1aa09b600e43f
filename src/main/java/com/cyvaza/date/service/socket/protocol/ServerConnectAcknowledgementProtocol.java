/*
 * Stands for a connection acknowledgement that the server sends on its own: nothing is parsed or
 * sent, and only a fixed cmd is reported.
 */
package com.cyvaza.date.service.socket.protocol;

/**
 * 此协议是服务器的回复 属于服务器主动返回 没有方法
 */
public class ServerConnectAcknowledgementProtocol implements Protocol {

	@Override
	public void parseBinary(byte[] byteArray) {
	}

	@Override
	public byte[] getContentData() {
		throw new RuntimeException("no content for this protocol");
	}

	@Override
	public String getFunction() {
		return null;
	}

	@Override
	public String getCmd() {
		return "54";
	}
}
