/*
 * Builds a userinfos request that asks for a fixed list of profile fields for the given quids, and
 * parses the reply. setSendMesage or setSendContent must set the content before getContentData is
 * called. After a successful parse, cmd is "userinfos" whatever the reply holds, and function
 * comes from the reply.
 */
package com.cyvaza.date.service.socket.protocol;

import android.content.Context;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoProtocol implements Protocol {
	/**
	 * getClass() resolves to the runtime class, so a subclass logs under its own name.
	 */
	protected LogSink log = LoggerFactory.getLogger(getClass());
	protected Context context;
	/**
	 * 返回的字符串
	 */
	protected String result;
	/**
	 * 返回命令
	 */
	protected String cmd;
	/**
	 * 命令枚举
	 */
	protected String function;
	protected int q_insk;
	protected String sendContent;
	
	@Override
	public String getCmd() {
		return cmd;
	}
	
	@Override
	public byte[] getContentData() {
		return sendContent.getBytes();
	}
	
	@Override
	public String getFunction() {
		return function;
	}
	
	public String getResult() {
		return result;
	}
	
	public String getSendContent() {
		return sendContent;
	}
	
	@Override
	public void parseBinary(byte[] byteArray) {
		// The raw text is stored before parsing, so getResult still returns it when the JSON is
		// invalid.
		result = new String(byteArray);
		try {
			//解析返回结果
			JSONObject json = new JSONObject(result);
			cmd = JsonUtils.getString(json, "cmd");
			cmd = JsonUtils.getString(json, "function");
			function = JsonUtils.getString(json, "function");
			cmd = "userinfos";// cmd 改为请求名称以加以区分
		} catch (JSONException e) {
			log.error("parse users info ", e);
		}
		
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setSendContent(String sendContent) {
		this.sendContent = sendContent;
	}
	
	public void setSendMesage(Context context, String quids) {
		this.context = context;
		//获取token并封装json
		String token = ServiceManager.getInstance(context).getSocketManager().getToken();
		// q_insk is pre-incremented, so the first request sends "1" and each later call sends one
		// more.
		sendContent = "{"
				+ "\"f\":\"userinfos\", " 
				+ "\"p\":{" 
				+ "\"quids\":\"" + quids + "\"," 
				+ "\"fields\":\"uid,userName,nickName,sex,age,height,income,education,onLine,avatar,distance\", " 
				+ "\"q_insk\":\"" + (++q_insk) + "\"" 
				+ "}," 
				+ "\"token\":\"" + token + "\"" + "}";
	}
}
