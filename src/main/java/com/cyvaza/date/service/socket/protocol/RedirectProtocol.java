/*
 * Reads a server reply of the form {"cmd":...,"data":...} and keeps the data string as the host to
 * redirect to, together with its cmd. It only parses incoming bytes; asking it for outgoing
 * content throws.
 */
package com.cyvaza.date.service.socket.protocol;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectProtocol implements Protocol {
	LogSink log = LoggerFactory.getLogger(RedirectProtocol.class);
	
	/**
	 * 重定向的域名
	 */
	String redirectHost;
	/**
	 * 命令名称
	 */
	String cmd;
	
	/**
	 * Package-private, so only code in this package can create one.
	 */
	RedirectProtocol() {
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
		return null;
	}

	/**
	 * 获取重定向的域名
	 * @return
	 */
	public String getRedirectHost() {
		return redirectHost;
	}
	
	@Override
	public void parseBinary(byte[] byteArray) {
		try {
			//解析返回结果
			String json = new String(byteArray);
			/*
			 json结构类似于：
			 {"cmd":"redirect","data":"..."}
			*/
			JSONObject jsonObj = new JSONObject(json);
			String data = jsonObj.getString("data");
			String cmdNew = jsonObj.getString("cmd");
			
			// Both fields are assigned only after both keys were read, so a reply missing either
			// key leaves the previous host and cmd unchanged.
			redirectHost = data;
			cmd = cmdNew;
		} catch (JSONException e) {
			log.error("split data error:", e);
		}
	}
}
