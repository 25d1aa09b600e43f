/*
 * Turns an incoming JSON message into cmd, uid and nick, where the "data" field holds a second
 * JSON document written as a string and parsed in a second step. A JSONException is only logged,
 * so fields after the failing key stay unset; without "data", even cmd stays null because data is
 * read first. Nothing is sent: getBinary gives null and getContentData throws.
 */
package com.cyvaza.date.service.socket.protocol;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptProtocol implements Protocol {
	String cmd;
	String fromId;
	String fromNick;
	String function;
	
	LogSink log = LoggerFactory.getLogger(AcceptProtocol.class);

	AcceptProtocol() {

	}

	public byte[] getBinary() {
		return null;
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public byte[] getContentData() {
		throw new RuntimeException("the method not implements");
	}

	@Override
	public String getFunction() {
		return function;
	}

	public String getNick() {
		return fromNick;
	}

	public String getUid() {
		return fromId;
	}

	@Override
	public void parseBinary(byte[] msg) {
		try {
			String dataJson = new String(msg);
			JSONObject json = new JSONObject(dataJson);
			String jsonStr = json.getString("data");
			cmd = json.getString("cmd");
			JSONObject jsonObject = new JSONObject(jsonStr);
			fromNick = jsonObject.getString("nick");
			fromId = jsonObject.getString("uid");
		} catch (JSONException e) {
			log.error("split data error:" , e);
		}
	}
	public void setFunction(String function) {
		this.function = function;
	}
}
