/*
 * Contract every socket message follows: command, function, outgoing bytes, incoming parse.
 */
package com.cyvaza.date.service.socket.protocol;

public interface Protocol {
	public String getCmd();

	public byte[] getContentData();

	public String getFunction();

	public void parseBinary(byte[] data);
}
