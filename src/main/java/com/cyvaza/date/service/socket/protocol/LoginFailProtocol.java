/*
 * Signals command "13" alone: content and function are null, and parseBinary ignores whatever
 * bytes it gets.
 */
package com.cyvaza.date.service.socket.protocol;

/**
 * 登录失败的协议类
 */
public class LoginFailProtocol implements Protocol{
	@Override
	public String getCmd() {
		return "13";
	}

	@Override
	public byte[] getContentData() {
		return null;
	}

	@Override
	public String getFunction() {
		return null;
	}

	@Override
	public void parseBinary(byte[] bytes) {

	}
}
