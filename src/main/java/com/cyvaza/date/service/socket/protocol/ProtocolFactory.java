package com.cyvaza.date.service.socket.protocol;

import android.content.Context;
import android.content.Intent;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.utils.Md5Util;

import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame codec of the chat socket. A frame is a 4-byte big-endian length and then the body, a
 * UTF-8 JSON text. Received bodies become the Protocol their "cmd" / "function" names.
 */
public class ProtocolFactory {
	private static final ProtocolFactory instance = new ProtocolFactory();

	LogSink log = LoggerFactory.getLogger(ProtocolFactory.class);

	public static ProtocolFactory getInstance() {
		return instance;
	}

	/**
	 * Reads one frame; null when no protocol class reads it. A heartbeat reply is also broadcast
	 * to HeartBeatMsgService as "acticon_receive_heart_beat".
	 */
	public Protocol parseData(DataInputStream input, Context context) throws IOException {
		int length = input.readInt();
		byte[] data = new byte[length];
		input.readFully(data);
		Protocol protocol = create(new String(data, "UTF-8"));
		if (protocol == null) {
			log.debug("no protocol for: " + new String(data, "UTF-8"));
			return null;
		}
		protocol.parseBinary(data);
		if (protocol instanceof HeartbeatProtocol) {
			context.sendBroadcast(new Intent("acticon_receive_heart_beat").setPackage(context.getPackageName()));
		}
		return protocol;
	}

	protected Protocol create(String text) {
		JSONObject json;
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
		String cmd = json.optString("cmd");
		String function = json.optString("function");
		if ("1".equals(cmd))
			return new HeartbeatProtocol();
		if ("13".equals(cmd))
			return new LoginFailProtocol();
		if ("54".equals(cmd))
			return new ServerConnectAcknowledgementProtocol();
		if ("101".equals(cmd))
			return new ChatProtocol();
		if ("102".equals(cmd))
			return new MsgReadedProtocol();
		if ("104".equals(cmd))
			return new ScreenShotMsgProtocol();
		if ("redirect".equals(cmd))
			return new RedirectProtocol();
		if ("newlogin".equals(cmd) || "newlogin".equals(function))
			return new LoginProtocol();
		if ("sysMsg".equals(function))
			return new MessageProtocol();
		if ("chat_chatlist".equals(function))
			return new OffLineMessageProtocol();
		if ("userinfos".equals(cmd) || "userinfos".equals(function))
			return new UserInfoProtocol();
		if ("chat_setchatreaded".equals(cmd))
			return new SetChatReadedProtocol();
		if (json.opt("data") instanceof String)
			return new AcceptProtocol();
		return null;
	}

	/**
	 * The body to send: prefixed with the MD5 fingerprint of body and socket token when a token
	 * is held; sent as plain text otherwise.
	 */
	public static byte[] fingerprintAndunSecret(byte[] data, int offset, int length, String token) {
		byte[] body = new byte[length];
		System.arraycopy(data, offset, body, 0, length);
		if (token == null) {
			return body;
		}
		byte[] print = Md5Util.md5(new String(body) + token).getBytes();
		byte[] out = new byte[print.length + length];
		System.arraycopy(print, 0, out, 0, print.length);
		System.arraycopy(body, 0, out, print.length, length);
		return out;
	}

	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
